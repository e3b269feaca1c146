/*
 * Tests PosMonitorService's connection check and CallStateManager's health status against a
 * StubPosServer that is paired and stored through TestEnv.pairAndStore. The check writes its
 * results into the settings preferences ("verified_at", "health_checked_at" and the connection
 * issue) and posts a notification. When the service runs the check itself, the tests poll those
 * values with TestEnv.waitFor. CallStateManager is built with only the settings store and monitor,
 * and its status follows the stored switch, connection, issue and check time.
 */
package com.alrera.mobilehelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import app.callstate.CallStateManager;
import app.help.AppContainer;
import app.pos2.PosConnection;

import com.alrera.mobilehelper.monitor.PosMonitorService;

import netmonitor.ConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import pos.StubPosServer;
import support.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    /**
     * Started in setUp for every test; some tests stop it early to make the POS unreachable.
     */
    private StubPosServer server;
    private AppContainer container;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        container = TestEnv.fresh();
        prefs = container.settingsStore.prefs;
        server = new StubPosServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the notification posted under PosMonitorService.NOTIFICATION_ID, or null before the
     * service has posted one.
     */
    private Notification posted() {
        NotificationManager manager = TestEnv.context().getSystemService(NotificationManager.class);
        return shadowOf(manager).getNotification(PosMonitorService.NOTIFICATION_ID);
    }

    @Test
    public void checkNowThroughTheServiceTurnsTheNotificationGreenThenRed() throws Exception {
        PosConnection connection = TestEnv.pairAndStore(server);
        // Removing verified_at means the wait below passes only after this check writes a new
        // value.
        prefs.edit().remove("verified_at").commit();
        ServiceController<PosMonitorService> service = Robolectric.buildService(PosMonitorService.class,
                new Intent(PosMonitorService.ACTION_CHECK)).create().startCommand(0, 1);
        TestEnv.waitFor(() -> prefs.getLong("verified_at", 0) > 0);
        // Reaching the POS makes the health status CONNECTED.
        assertEquals(ConnectionState.CONNECTED, new CallStateManager(container.settingsStore, container.monitor, null, null, null).getHealthStatus());
        TestEnv.waitFor(() -> posted() != null && "POS connected".equals(posted().extras.getString(Notification.EXTRA_TITLE)));
        // A reachable POS gives the notification the color rgb(17, 107, 80).
        assertEquals(android.graphics.Color.rgb(17, 107, 80), posted().color);

        server.stop();
        // The previous check time is kept and the thread sleeps 5 ms, so the next millisecond
        // timestamp is strictly greater and the wait can tell the new check from the old one.
        long checked = prefs.getLong("health_checked_at", 0);
        Thread.sleep(5);
        service.startCommand(0, 2);
        TestEnv.waitFor(() -> prefs.getLong("health_checked_at", 0) > checked);
        assertEquals("Could not reach the POS. Check Wi-Fi and that the POS is running.", container.settingsStore.getConnectionIssue());
        TestEnv.waitFor(() -> "POS disconnected".equals(posted().extras.getString(Notification.EXTRA_TITLE)));
        // An unreachable POS sets the issue text and gives the notification the color rgb(200, 40,
        // 30).
        assertEquals(android.graphics.Color.rgb(200, 40, 30), posted().color);

        container.settingsStore.setForwarding(false);
        // With forwarding off, a new start command makes the service stop itself.
        service.startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertNotNull(connection);
    }

    @Test
    public void healthStatusFollowsSwitchPairingIssueAndThirtySecondFreshness() throws Exception {
        CallStateManager health = new CallStateManager(container.settingsStore, container.monitor, null, null, null);
        assertEquals(ConnectionState.UNPAIRED, health.getHealthStatus());
        PosConnection connection = TestEnv.pairAndStore(server);
        // A check time of now gives CONNECTED; 31 000 ms ago is past the 30-second window, so the
        // status falls back to CHECKING.
        prefs.edit().putLong("health_checked_at", System.currentTimeMillis()).commit();
        assertEquals(ConnectionState.CONNECTED, health.getHealthStatus());
        prefs.edit().putLong("health_checked_at", System.currentTimeMillis() - 31_000).commit();
        assertEquals(ConnectionState.CHECKING, health.getHealthStatus());
        prefs.edit().putString("connection_issue", "broken").commit();
        // A stored issue outranks freshness and gives FAILED.
        assertEquals(ConnectionState.FAILED, health.getHealthStatus());
        container.settingsStore.setForwarding(false);
        // Turning forwarding off outranks the stored issue and gives OFF.
        assertEquals(ConnectionState.OFF, health.getHealthStatus());
        assertNotNull(connection);
    }

    @Test
    public void aCheckWhoseSettingsChangeMeanwhileStoresNothing() throws Exception {
        PosConnection connection = TestEnv.pairAndStore(server);
        server.stop();
        ServiceController<PosMonitorService> service = Robolectric.buildService(PosMonitorService.class).create();
        // The POS is gone, so the check waits for discovery to offer its new address.
        Thread check = new Thread(service.get()::check);
        check.start();
        // 500 ms lets the check reach its wait before the connection is written again.
        Thread.sleep(500);
        // Storing the connection again, even the same one, counts as a change, and the check's
        // result is then discarded.
        container.settingsStore.setConnection(connection);
        check.join();
        service.destroy();
        // Nothing was stored: the check time stays 0 and the issue stays empty.
        assertEquals(0, prefs.getLong("health_checked_at", 0));
        assertEquals("", container.settingsStore.getConnectionIssue());
    }

    @Test
    public void aRejectedTokenIsStoredAsTheReason() throws Exception {
        PosConnection paired = TestEnv.pairAndStore(server);
        // A copy of the paired connection with only the token replaced.
        container.settingsStore.setConnection(new PosConnection(paired.endpoint, paired.adapterId, "wrong-token-0123456789",
                paired.whatsappEndpoint, paired.serverCertificate));
        ServiceController<PosMonitorService> service = Robolectric.buildService(PosMonitorService.class).create();
        // check() runs synchronously on the test thread, so its result is read without waiting.
        service.get().check();
        service.destroy();
        assertEquals("Source token was rejected. Replace it in the POS and pair again.", container.settingsStore.getConnectionIssue());
        assertEquals(ConnectionState.FAILED, new CallStateManager(container.settingsStore, container.monitor, null, null, null).getHealthStatus());
    }
}
