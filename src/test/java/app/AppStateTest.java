/*
 * Robolectric tests of settings and the event store, each on a fresh AppContainer. They check that
 * the pairing is stored without the plain token and that each setting change moves the epoch. They
 * check that enabling a source sets its cut-off. They check that the store rejects a repeated id,
 * does not store payloads as written, and caps waiting events.
 */
package app;

import static org.junit.Assert.*;

import app.events.EventSummary;
import app.events.QueueCounts;
import app.help.AppContainer;
import app.pos2.AlertSource;
import app.pos2.PosConnection;
import app.settings.AppSettings;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class AppStateTest {
    private AppContainer container;
    private final PosConnection connection = new PosConnection("https://pos.example.com:3172/v1/caller-id/events",
            "adapter-1", "token-0123456789abcdef", "https://pos.example.com:3172/v1/mobile-helper/whatsapp/events", null);

    @Before
    public void setUp() {
        // Rebuilt before each test so no settings or stored events carry over between tests.
        container = TestEnv.fresh();
    }

    @Test
    public void settingsKeepTheConnectionEncryptedAndMoveTheEpoch() {
        AppSettings settings = container.settingsStore;
        long epoch = settings.getEpoch();
        settings.setConnection(connection);
        // Reading through a freshly fetched container shows the connection round-trips through
        // storage. The raw "connection" preference must still not contain the token text.
        assertEquals(connection, AppContainer.factory.getContainer(TestEnv.context()).settingsStore.getConnection());
        assertFalse(settings.prefs.getString("connection", "").contains("token-0123456789abcdef"));
        // Pairing must move the epoch strictly forward, and turning forwarding off must move it
        // again.
        assertTrue(settings.getEpoch() > epoch);
        long paired = settings.getEpoch();
        settings.setForwarding(false);
        assertFalse(settings.isEnabled());
        assertTrue(settings.getEpoch() > paired);
        settings.clearPairing();
        assertNull(settings.getConnection());
    }

    @Test
    public void enablingStartsTheCutOffAndSourcesFollowTheirSwitches() throws Exception {
        AppSettings settings = container.settingsStore;
        // With nothing enabled, even the call source is off.
        assertFalse(settings.isSourceEnabled(AlertSource.CALL, null, false));
        long before = System.currentTimeMillis();
        settings.setForwarding("business", true);
        // Turning a source on records a cut-off no earlier than the time taken just before the
        // call.
        assertTrue(settings.getCutoff("business") >= before);
        // The business source accepts only the package com.whatsapp.w4b, rejects com.whatsapp, and
        // is refused when the last argument is true.
        assertTrue(settings.isSourceEnabled(AlertSource.WHATSAPP_BUSINESS, "com.whatsapp.w4b", false));
        assertFalse(settings.isSourceEnabled(AlertSource.WHATSAPP_BUSINESS, "com.whatsapp", false));
        assertFalse(settings.isSourceEnabled(AlertSource.WHATSAPP_BUSINESS, "com.whatsapp.w4b", true));
        settings.setForwarding(false);
        // The 5 ms pause makes the re-enable time strictly later than before, so the calls cut-off
        // must exceed it.
        Thread.sleep(5);
        settings.setForwarding(true);
        assertTrue(settings.getCutoff("calls") > before);
        // The business cut-off is no earlier than the "enabled_since" time written when forwarding
        // was turned back on.
        assertTrue(settings.getCutoff("business") >= settings.prefs.getLong("enabled_since", 0));
        settings.setForwarding(false);
        assertFalse(settings.isSourceEnabled(AlertSource.WHATSAPP_BUSINESS, "com.whatsapp.w4b", false));
    }

    @Test
    public void eventStoreRefusesRepeatsAndCountsWaiting() throws Exception {
        assertTrue(container.pairingStore.enqueueEvent("e1", AlertSource.CALL, "{\"n\":1}", "binding"));
        // A second enqueue with the same id returns false, so only one event is waiting.
        assertFalse(container.pairingStore.enqueueEvent("e1", AlertSource.CALL, "{\"n\":1}", "binding"));
        assertEquals(new QueueCounts(1, 0, 0), container.pairingStore.queueCounts());
        List<EventSummary> events = container.pairingStore.listEvents();
        assertEquals(1, events.size());
        assertEquals("CALL", events.get(0).kind);
        assertEquals("waiting", events.get(0).state);
        android.database.Cursor stored = container.pairingStore.getReadableDatabase().rawQuery("SELECT payload FROM events", null);
        assertTrue(stored.moveToFirst());
        // The payload column must not contain the plain "n" key, so the stored form differs from
        // the payload as given.
        assertFalse(stored.getString(0).contains("\"n\""));
        stored.close();
    }

    @Test
    public void eventStoreCapsUnacknowledgedEventsAndKeepsMarkersSevenDays() throws Exception {
        // Inserts 5001 rows directly: old0 is sent and old1 to old5000 are waiting. All were
        // created and sent at time 1, long ago.
        for (int i = 0; i <= 5000; i++) {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put("id", "old" + i);
            row.put("source", "CALL");
            row.put("binding", "b");
            row.put("state", i == 0 ? "sent" : "waiting");
            row.put("created_at", 1L);
            row.put("sent_at", 1L);
            container.pairingStore.getWritableDatabase().insert("events", null, row);
        }
        // With 5000 events already waiting, the store refuses a new one.
        assertFalse(container.pairingStore.enqueueEvent("over", AlertSource.CALL, "{}", "b"));
        // Marking old1 sent brings waiting down to 4999. That leaves room for "fits", which brings
        // waiting back up to 5000.
        container.pairingStore.markSent("old1");
        assertTrue(container.pairingStore.enqueueEvent("fits", AlertSource.CALL, "{}", "b"));
        // The marker of old0 is older than seven days and was dropped; the fresh one of old1 stays.
        assertEquals(new QueueCounts(5000, 0, 1), container.pairingStore.queueCounts());
    }
}
