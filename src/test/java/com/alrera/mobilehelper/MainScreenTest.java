/*
 * Drives MainActivity under Robolectric against a fresh AppContainer from TestEnv. Each test
 * clicks page views found by their label or description, answers the dialogs those clicks open,
 * and then asserts on the settings store, the pairing queue and the texts shown on the page. The
 * helpers idle the main looper after each click, so work the handlers post to it has run before
 * the next assertion. Work handed to the container's executors is waited out with TestEnv.drain or
 * TestEnv.waitFor. A StubPosServer is started only by the tests that pair, and tearDown stops it.
 */
package com.alrera.mobilehelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.help.AppContainer;
import app.pos2.AlertSource;
import app.pos2.PosConnection;
import app.util.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.alrera.mobilehelper.monitor.PosMonitorService;

import kotlin.Pair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import pos.StubPosServer;
import support.TestEnv;
import support.Views;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Rebuilt by TestEnv.fresh for each test; the stores and executors the assertions read are
     * reached through it.
     */
    private AppContainer container;
    /**
     * Kept so theMonitorNotificationBringsThePageToTheTop can deliver a new intent to the same
     * running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Set only by tests that pair, so it stays null elsewhere, which is why tearDown checks it
     * before stopping.
     */
    private StubPosServer server;

    @Before
    public void setUp() {
        container = TestEnv.fresh();
        // setup() takes the activity through its creation lifecycle, and idling the looper
        // afterwards runs whatever the first page render posted, so every test begins from a
        // settled page.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /**
     * Looks the view up by label inside the page layout; on a miss, the assertion message lists
     * every text on the page, which shows what the label actually reads.
     */
    private View view(String label) {
        View found = Views.find(activity.pageLayout, label);
        assertNotNull("no view " + label + " in " + Views.texts(activity.pageLayout), found);
        return found;
    }

    /**
     * Collection.contains on the list of page texts, so it matches a whole text exactly, not a
     * substring of one.
     */
    private boolean shows(String text) {
        return Views.texts(activity.pageLayout).contains(text);
    }

    /**
     * The looper is idled after the click so any dialog or page refresh the click handler posts
     * exists before the caller inspects it.
     */
    private void click(String label) {
        view(label).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns Robolectric's most recently shown dialog, cast to the AppCompat AlertDialog; a
     * BottomSheetDialog is read directly instead, as in the help test.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the AppCompat alertTitle view of the latest dialog.
     */
    private String title() {
        return ((android.widget.TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * Taps the MaterialSwitch found under this description, then idles the looper so a
     * confirmation dialog or a page update has appeared.
     */
    private void flip(String description) {
        Views.find(activity.pageLayout, description, com.google.android.material.materialswitch.MaterialSwitch.class).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds a ringing call event from a fixed number with time 1000 and enqueues it under the
     * connection's paired signature. The returned pair's first element is the id that enqueueEvent
     * and markBlocked take.
     */
    private Pair<String, String> queueCall(PosConnection connection) throws Exception {
        Pair<String, String> event = AppUtils.createCallEvent(connection, "+15550001", 1000, "ringing");
        container.pairingStore.enqueueEvent(event.getFirst(), AlertSource.CALL, event.getSecond(), connection.pairedSignature());
        return event;
    }

    /** Opens the pair dialog and types the stand-in's address and this code. */
    private TextInputLayout pairForm(String code) {
        // Needs server to be set, because the address typed below is server.origin().
        click("Connect POS");
        // The form lives in the dialog's window, not in the page layout, so lookups search its
        // decor view.
        View form = dialog().getWindow().getDecorView();
        // Clicked before the "POS address" input is read from the form.
        Views.find(form, "Enter POS address").performClick();
        Views.input(form, "POS address").getEditText().setText(server.origin());
        TextInputLayout field = Views.input(form, "Pairing code");
        field.getEditText().setText(code);
        return field;
    }

    /**
     * The argument is a DialogInterface button constant such as BUTTON_POSITIVE or
     * BUTTON_NEGATIVE, clicked on the latest dialog.
     */
    private void press(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    // Header: master switch and help.

    @Test
    public void theMasterSwitchAsksBeforeTurningOffAndTurnsOnAtOnce() {
        assertTrue(shows("Connect your POS"));
        // Turning the enabled helper off asks first; the negative button leaves it enabled.
        flip("Relaya Helper");
        assertEquals("Turn off Zentrova Helper?", title());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(container.settingsStore.isEnabled());
        flip("Relaya Helper");
        // Cancelling the dialog instead of pressing a button also leaves the helper on.
        dialog().cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(container.settingsStore.isEnabled());
        flip("Relaya Helper");
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(container.settingsStore.isEnabled());
        assertTrue(shows("Everything is paused"));
        assertTrue(shows("Off — your choices and saved events are kept."));
        // With alerts_prompted reset to false, turning the helper back on requests a permission,
        // and the assertion below expects request code 21.
        container.settingsStore.prefs.edit().putBoolean("alerts_prompted", false).commit();
        // Turning on takes effect at once, with no confirmation dialog.
        flip("Relaya Helper");
        assertTrue(container.settingsStore.isEnabled());
        assertTrue(shows("Connect your POS"));
        assertEquals("the alerts prompt comes once", 21, shadowOf(activity).getLastRequestedPermission().requestCode);
        flip("Relaya Helper");
        press(DialogInterface.BUTTON_POSITIVE);
        // The paused page's "Turn on helper" button is a second way back on.
        click("Turn on helper");
        assertTrue(container.settingsStore.isEnabled());
    }

    @Test
    public void helpOpensItsTopicsAndLinksOpenTheOtherSections() {
        click("Help and privacy");
        // The help sheet is a BottomSheetDialog, so it is taken from ShadowDialog directly rather
        // than through dialog().
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        View content = sheet.getWindow().getDecorView();
        assertNotNull(Views.find(content, "Master switch"));
        // Choosing a topic closes the sheet and opens that topic's own dialog, which then becomes
        // the latest dialog.
        Views.find(content, "WhatsApp alerts").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(sheet.isShowing());
        View whatsapp = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Views.find(whatsapp, "Choose your apps"));
        Views.find(whatsapp, "Close help").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Status card: pairing, checks, the connection menu.

    @Test
    public void connectPosPairsByTypedCodeAndAddressThenShowsTheCheck() throws Exception {
        server = new StubPosServer();
        // Types the server's real code, so pairing should succeed.
        TextInputLayout code = pairForm(server.code());
        assertEquals("the theme's outlined field", TextInputLayout.BOX_BACKGROUND_OUTLINE, code.getBoxBackgroundMode());
        AlertDialog pair = dialog();
        press(DialogInterface.BUTTON_POSITIVE);
        // Pairing finishes off the main thread, so waitFor polls until the dialog has closed
        // before the stored connection is read.
        TestEnv.waitFor(() -> !pair.isShowing());
        assertEquals("stub-pos-1", container.settingsStore.getConnection().adapterId);
        assertTrue(shows("Your POS is connected"));
        assertTrue(shows("Checking connection…"));
        // Walks the started-services list until it reaches an ACTION_CHECK intent, skipping any
        // other services started on the way; null means no check was started.
        Intent monitor = shadowOf(TestEnv.context()).getNextStartedService();
        while (monitor != null && !PosMonitorService.ACTION_CHECK.equals(monitor.getAction())) monitor = shadowOf(TestEnv.context()).getNextStartedService();
        assertNotNull(monitor);
        // Runs check() directly on a newly created service, then refreshes the page so it reflects
        // the finished check and shows "Manage connection".
        org.robolectric.android.controller.ServiceController<PosMonitorService> service = Robolectric.buildService(PosMonitorService.class).create();
        service.get().check();
        service.destroy();
        activity.refreshPage();
        assertTrue(shows("Manage connection"));
    }

    @Test
    public void aWrongCodeShowsThePosAnswerInTheDialog() throws Exception {
        server = new StubPosServer();
        // A four-character code is rejected inside the dialog; the error is set synchronously, so
        // it is read without waiting.
        TextInputLayout code = pairForm("ABCD");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Enter the complete code shown on your POS.", code.getError().toString());
        // Keeps the first 12 characters of the real code and pads them with 8 zeros, giving a
        // 20-character code that the POS answers asynchronously with a "Code expired" error.
        code.getEditText().setText(server.code().substring(0, 12) + "00000000");
        press(DialogInterface.BUTTON_POSITIVE);
        TestEnv.waitFor(() -> code.getError() != null && code.getError().toString().startsWith("Code expired"));
        // A refused code stores no connection.
        assertNull(container.settingsStore.getConnection());
    }

    @Test
    public void anotherPosIsRefusedWhileEventsWaitForThePairedOne() throws Exception {
        server = new StubPosServer();
        PosConnection connection = TestEnv.pairAndStore(server);
        // Leaves one waiting event tied to the first connection's signature.
        Pair<String, String> event = queueCall(connection);
        server.stop();
        server = new StubPosServer();
        TextInputLayout code = pairForm(server.code());
        press(DialogInterface.BUTTON_POSITIVE);
        TestEnv.waitFor(() -> code.getError() != null);
        // Pairing with a second server is refused while that event waits, and the first connection
        // stays stored.
        assertEquals("Deliver saved events or disconnect before changing POS.", code.getError().toString());
        assertEquals(connection, container.settingsStore.getConnection());
    }

    @Test
    public void theConnectionMenuChecksAndDisconnects() throws Exception {
        server = new StubPosServer();
        PosConnection connection = TestEnv.pairAndStore(server);
        Pair<String, String> event = queueCall(connection);
        // lastItems is cleared before refreshPage, and the page then shows the DELIVERY section
        // with the single queued event counted as waiting.
        activity.lastItems = null;
        activity.refreshPage();
        assertTrue(shows("DELIVERY"));
        assertTrue(shows("1 waiting  ·  0 need attention  ·  0 sent"));
        click("Manage connection");
        AlertDialog menu = dialog();
        // Clicks position 2, the third entry of the connection menu, which leads to the disconnect
        // confirmation.
        menu.getListView().performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals("Disconnect this POS?", title());
        press(DialogInterface.BUTTON_POSITIVE);
        // Disconnecting runs on backgroundExecutor, so it is drained and the looper idled before
        // the emptied connection, queue and page are checked.
        TestEnv.drain(container.backgroundExecutor);
        ShadowLooper.idleMainLooper();
        assertNull(container.settingsStore.getConnection());
        assertEquals(0, container.pairingStore.queueCounts().waiting);
        assertTrue(shows("Connect your POS"));
    }

    @Test
    public void retryDeliveryReturnsBlockedEventsToTheQueue() throws Exception {
        server = new StubPosServer();
        PosConnection connection = TestEnv.pairAndStore(server);
        Pair<String, String> event = queueCall(connection);
        // Marking the event blocked moves it to "need attention" with this reason, which the page
        // then shows.
        container.pairingStore.markBlocked(event.getFirst(), "Caller ID add-on is disabled.");
        activity.lastItems = null;
        activity.refreshPage();
        // The message argument prints every page text if the reason is missing.
        assertTrue(Views.texts(activity.pageLayout).toString(), shows("Caller ID add-on is disabled."));
        click("Retry delivery");
        // Retry work runs on backgroundExecutor and delivery on ioExecutor, drained in that order
        // so the delivery has finished.
        TestEnv.drain(container.backgroundExecutor);
        TestEnv.drain(container.ioExecutor);
        // The page refreshes itself every second while shown, so the delivery shows up.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, container.pairingStore.queueCounts().sent);
        assertTrue(Views.texts(activity.pageLayout).toString(), shows("0 waiting  ·  0 need attention  ·  1 sent"));
        click("Help with Delivery status");
        // Opening the Delivery status help dialog confirms that the section's help button works.
        assertNotNull(Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Saved until delivered"));
    }

    // Calls and WhatsApp cards, and the access rows.

    @Test
    public void forwardingCallsAsksFirstThenRequestsTheCallerIdRole() {
        // Registers the call screening role as available, so accepting the dialog starts the role
        // request read at the assertion after "calls" is set.
        shadowOf(TestEnv.context().getSystemService(android.app.role.RoleManager.class)).addAvailableRole("android.app.role.CALL_SCREENING");
        click("Forward incoming calls. Show who’s calling on the POS screen");
        assertEquals("Forward incoming calls?", title());
        // Declining leaves the "calls" preference false.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(container.settingsStore.prefs.getBoolean("calls", false));
        click("Forward incoming calls. Show who’s calling on the POS screen");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(container.settingsStore.prefs.getBoolean("calls", false));
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(shows("Allow call status"));
        click("Allow call status");
        assertEquals("Allow call status?", title());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming the call status dialog requests a permission with request code 22.
        assertEquals(22, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void contactsAndWhatsAppTogglesStoreTheirFlags() {
        click("Include saved contacts. Off: only unsaved numbers are forwarded");
        assertEquals("Include saved contacts?", title());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming contacts requests a permission with request code 20.
        assertEquals(20, shadowOf(activity).getLastRequestedPermission().requestCode);
        click("WhatsApp Business. Customer orders and questions");
        // Cancelling the WhatsApp Business dialog leaves the "business" flag unset; only the
        // positive button stores it.
        dialog().cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(container.settingsStore.prefs.getBoolean("business", false));
        click("WhatsApp Business. Customer orders and questions");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(container.settingsStore.prefs.getBoolean("business", false));
        click("Include group messages. Off: only direct chats are forwarded");
        // The group messages toggle takes effect with no dialog, and the row text changes to its
        // "On" wording.
        assertTrue(container.settingsStore.isGroupsEnabled());
        assertTrue(shows("On: group chats are included"));
    }

    @Test
    public void accessRowsOpenTheirSettings() {
        click("Manage Notification access needed");
        assertEquals("Allow notification access?", title());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // Disabling app notifications makes "Allow connection alerts" appear once the page is
        // refreshed.
        shadowOf(TestEnv.context().getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
        activity.refreshPage();
        click("Allow connection alerts");
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        click("Manage Caller ID access needed");
        // No caller ID role is registered in this test, unlike in the call forwarding test, so the
        // dialog's message says the device does not support it.
        assertTrue(((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString().startsWith("This device does not support the caller ID role."));
    }

    @Test
    public void theMonitorNotificationBringsThePageToTheTop() {
        activity.scrollView.scrollTo(0, 500);
        // An intent carrying focus_connection, delivered to the running activity, must scroll the
        // page back to the top.
        controller.newIntent(new Intent(activity, MainActivity.class).putExtra("focus_connection", true));
        ShadowLooper.idleMainLooper();
        assertEquals(0, activity.scrollView.getScrollY());
    }
}
