/*
 * Tests pairing by QR code. The pair dialog's "Scan POS QR" starts PairingScanActivity for a
 * result, and the tests hand a scan result back through receiveResult as the scanner would.
 * MainActivity then parses the result and pairs with the StubPosServer, or shows a dialog when the
 * QR has expired or camera permission is missing. The last test calls PosHelper.parsePairingQr
 * directly to check which strings it accepts and the message it gives for an expired QR.
 */
package com.alrera.mobilehelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.help.AppContainer;
import app.pos2.PairingInfo;

import com.alrera.mobilehelper.pairing.PairingScanActivity;
import com.google.zxing.client.android.Intents;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import pos.StubPosServer;
import support.TestEnv;
import support.Views;

@RunWith(RobolectricTestRunner.class)
public class QrPairingTest {
    private AppContainer container;
    private MainActivity activity;
    private StubPosServer server;

    @Before
    public void setUp() throws Exception {
        container = TestEnv.fresh();
        server = new StubPosServer();
        // The server is started before the activity, so pairing can reach it as soon as a result
        // arrives.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the pair dialog, taps the scan button and returns the intent started for a result, so
     * tests can check its extras and answer it.
     */
    private Intent scan() {
        Views.find(activity.pageLayout, "Connect POS").performClick();
        ShadowLooper.idleMainLooper();
        Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Scan POS QR").performClick();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * Reads a TextView of the latest dialog by id, such as the message or the AppCompat title.
     */
    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void aScannedQrPairsWithTheStandIn() throws Exception {
        Intent scanner = scan();
        assertEquals(PairingScanActivity.class.getName(), scanner.getComponent().getClassName());
        // The scanner is limited to QR codes and has its beep turned off.
        assertEquals("QR_CODE", scanner.getStringExtra(Intents.Scan.FORMATS));
        assertFalse(scanner.getBooleanExtra(Intents.Scan.BEEP_ENABLED, true));
        assertEquals("Scan the pairing QR shown on your Zentrova POS", scanner.getStringExtra(Intents.Scan.PROMPT_MESSAGE));
        // Kept before the result is delivered, so the wait below watches this same dialog.
        AlertDialog pair = activity.pairDialog;
        // RESULT_OK with the server's pairing QR in Intents.Scan.RESULT stands in for a successful
        // scan.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, server.pairingQr()));
        ShadowLooper.idleMainLooper();
        // Pairing ends by closing the dialog once the connection is stored.
        TestEnv.waitFor(() -> !pair.isShowing());
        assertEquals("stub-pos-1", container.settingsStore.getConnection().adapterId);
    }

    @Test
    public void expiredQrAndMissingCameraShowTheirDialogs() throws Exception {
        Intent scanner = scan();
        // Builds a pairing URI with the real code and address but with expiresAt five seconds in
        // the past; Instant.toString gives ISO-8601 text, and the address is URL-encoded as a
        // query value.
        String expired = "alrera-helper://pair?=1&code=" + server.code() + "&expiresAt=" + Instant.now().minusSeconds(5)
                + "&address=" + URLEncoder.encode(server.origin(), StandardCharsets.UTF_8);
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, expired));
        ShadowLooper.idleMainLooper();
        assertEquals("This QR expired. Create a new QR on your POS.", dialogText(android.R.id.message));
        // The pair dialog stays open after the error, so scanning is started again from it.
        Views.find(activity.pairDialog.getWindow().getDecorView(), "Scan POS QR").performClick();
        scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result flagged MISSING_CAMERA_PERMISSION leads to the camera access dialog.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_CANCELED, new Intent().putExtra(Intents.Scan.MISSING_CAMERA_PERMISSION, true));
        ShadowLooper.idleMainLooper();
        assertEquals("Allow camera access to scan", dialogText(androidx.appcompat.R.id.alertTitle));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Skips other started activities until the app details settings intent appears; null means
        // it was never started.
        while (opened != null && !"android.settings.APPLICATION_DETAILS_SETTINGS".equals(opened.getAction())) {
            opened = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(opened);
    }

    @Test
    public void theParserChecksVersionKeysAlphabetExpiryAndAddresses() {
        // A 20-character code used by every variant below.
        String code = "ABCDEFGHJKMNPQRSTVWX";
        String future = Instant.now().plusSeconds(60).toString();
        String good = "alrera-helper://pair?=1&code=" + code + "&expiresAt=" + future + "&address=https%3A%2F%2F10.0.0.5%3A3172";
        PairingInfo info = app.pos.PosHelper.parsePairingQr(good);
        assertEquals(code, info.code);
        assertEquals(java.util.List.of("https://10.0.0.5:3172"), info.addresses);
        // A code written in lower case with dashes parses to the same 20 characters.
        assertEquals("lower case and look-alikes are normalized", code,
                app.pos.PosHelper.parsePairingQr(good.replace(code, "abcd-efgh-jkmn-pqrs-tvwx")).code);
        // Each string must throw: version 2, an unknown key in place of address, an extra key, a U
        // as the last code character, plain http, a loopback address, and another scheme.
        for (String bad : new String[]{
                good.replace("?=1", "?=2"),
                good.replace("&address=", "&host="),
                good + "&extra=1",
                good.replace(code, code.substring(0, 19) + "U"),
                good.replace("https%3A%2F%2F10.0.0.5%3A3172", "http%3A%2F%2F10.0.0.5"),
                good.replace("https%3A%2F%2F10.0.0.5%3A3172", "https%3A%2F%2F127.0.0.1"),
                good.replace("alrera-helper://pair", "https://pair")}) {
            assertThrows(bad, IllegalArgumentException.class, () -> app.pos.PosHelper.parsePairingQr(bad));
        }
        // good already has one address and the loop adds 8 more, so nine addresses must be
        // refused.
        StringBuilder nine = new StringBuilder(good);
        for (int i = 0; i < 8; i++) nine.append("&address=https%3A%2F%2F10.0.0.").append(i);
        assertThrows(IllegalArgumentException.class, () -> app.pos.PosHelper.parsePairingQr(nine.toString()));
        // An expiry one second in the past gives the message that the expired-QR dialog shows.
        IllegalArgumentException expired = assertThrows(IllegalArgumentException.class,
                () -> app.pos.PosHelper.parsePairingQr(good.replace(future, Instant.now().minusSeconds(1).toString())));
        assertEquals("This QR expired. Create a new QR on your POS.", expired.getMessage());
    }
}
