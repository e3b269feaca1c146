/*
 * Delivery tests through ContextTask against a StubPosServer paired in setUp. Events are queued
 * straight into the pairing store under the connection's signature. deliverNow then runs a kind-3
 * task on the io executor and waits for it. The tests cover order across both endpoints, and a
 * refusal that is blocked with its reason and later delivered via MainActivity. They also cover
 * network failure, paused and disabled forwarding, and disconnect.
 */
package com.alrera.mobilehelper;

import static org.junit.Assert.*;

import app.events.QueueCounts;
import app.help.AppContainer;
import app.help.MainTask;
import app.pos2.AlertSource;
import app.pos2.PosConnection;
import app.util.AppUtils;

import kotlin.Pair;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pos.StubPosServer;
import support.TestEnv;
import tasks.ContextTask;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {
    private StubPosServer server;
    private AppContainer container;
    private PosConnection connection;

    @Before
    public void setUp() throws Exception {
        container = TestEnv.fresh();
        server = new StubPosServer();
        connection = TestEnv.pairAndStore(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void queueCall(String phone, long time) throws Exception {
        Pair<String, String> event = AppUtils.createCallEvent(connection, phone, time, "ringing");
        // Queued under this pairing's signature, so deliver treats the event as meant for the
        // paired POS.
        assertTrue(container.pairingStore.enqueueEvent(event.getFirst(), AlertSource.CALL, event.getSecond(), connection.pairedSignature()));
    }

    private void queueWhatsApp(String id) throws Exception {
        String payload = new JSONObject().put("eventId", id).put("sender", "Ana").put("text", "Table for two?").toString();
        assertTrue(container.pairingStore.enqueueEvent(id, AlertSource.WHATSAPP_BUSINESS, payload, connection.pairedSignature()));
    }

    /**
     * Returns the task so its retry flag can be read after the run.
     */
    private ContextTask deliverNow() throws Exception {
        ContextTask task = new ContextTask(TestEnv.context(), 3);
        container.ioExecutor.submit(task).get();
        return task;
    }

    @Test
    public void queuedEventsReachTheirEndpointsInOrder() throws Exception {
        queueCall("+15550001", 1000);
        queueWhatsApp("w1");
        queueCall("+15550002", 2000);
        // All three events are sent without setting retry, and the counts move to three sent.
        assertFalse(deliverNow().retry);
        assertEquals(new QueueCounts(0, 0, 3), container.pairingStore.queueCounts());
        // Calls arrive in queue order at the call endpoint, while the WhatsApp event goes to its
        // own endpoint.
        assertEquals("+15550001", server.calls.get(0).getString("phoneNumber"));
        assertEquals("+15550002", server.calls.get(1).getString("phoneNumber"));
        assertEquals("Table for two?", server.whatsapp.get(0).getString("text"));
        // A delivered event keeps its marker, so the same id is refused.
        assertFalse(container.pairingStore.enqueueEvent("w1", AlertSource.WHATSAPP_BUSINESS, "{}", connection.pairedSignature()));
    }

    @Test
    public void aRefusedEventIsBlockedWithItsReasonAndRetryDeliversIt() throws Exception {
        queueCall("+15550001", 1000);
        // The server refuses with this reason, so the event is blocked and the same text becomes
        // lastError.
        server.refuseReason = "Caller ID add-on is disabled.";
        deliverNow();
        assertEquals(new QueueCounts(0, 1, 0), container.pairingStore.queueCounts());
        assertEquals("Caller ID add-on is disabled.", container.pairingStore.listEvents().get(0).error);
        assertEquals("Caller ID add-on is disabled.", container.settingsStore.getLastError());

        server.refuseReason = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After MainTask kind 1 runs and the executor drains, the blocked event is sent and
        // lastError is empty again.
        new MainTask(activity, 1).run();
        TestEnv.drain(container.ioExecutor);
        assertEquals(new QueueCounts(0, 0, 1), container.pairingStore.queueCounts());
        assertEquals("", container.settingsStore.getLastError());
    }

    @Test
    public void networkFailuresLeaveEventsWaitingAndPausedOrOffSendsNothing() throws Exception {
        queueCall("+15550001", 1000);
        server.stop();
        // With the server stopped, the connection fails, retry is set and the event stays waiting.
        assertTrue(deliverNow().retry);
        assertEquals(new QueueCounts(1, 0, 0), container.pairingStore.queueCounts());
        container.settingsStore.prefs.edit().putBoolean("paused", true).commit();
        // While paused, the run returns before sending anything, so retry stays false.
        assertFalse(deliverNow().retry);
        container.settingsStore.prefs.edit().putBoolean("paused", false).commit();
        container.settingsStore.setForwarding(false);
        // With forwarding off, nothing is sent either, and one event is still waiting.
        deliverNow();
        assertEquals(new QueueCounts(1, 0, 0), container.pairingStore.queueCounts());
    }

    @Test
    public void disconnectRemovesPairingEventsAndCallState() throws Exception {
        queueCall("+15550001", 1000);
        // Records call state that the disconnect must remove.
        container.sessionManager.recordCallEvent(connection, "+15550001", 1000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainTask kind 3 clears the pairing, the queued events and the "call-state" preferences.
        new MainTask(activity, 3).run();
        ShadowLooper.idleMainLooper();
        assertNull(container.settingsStore.getConnection());
        assertEquals(new QueueCounts(0, 0, 0), container.pairingStore.queueCounts());
        assertFalse(TestEnv.context().getSharedPreferences("call-state", 0).contains("state"));
        // Uses true as the default, so this passes only if "paused" was stored as false, not just
        // removed.
        assertFalse(container.settingsStore.prefs.getBoolean("paused", true));
    }
}
