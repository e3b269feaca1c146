/*
 * End-to-end call tests. Each test pairs with a StubPosServer, turns call forwarding on, grants
 * the phone-state permission and syncs the call state. ring screens an incoming call through
 * CallScreener. phoneState broadcasts a phone-state change. statuses runs a kind-3 ContextTask and
 * lists the status of every call the server received. The last test drives CallState directly,
 * with no server involved.
 */
package com.alrera.mobilehelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.telecom.Call;
import android.telephony.TelephonyManager;

import app.events.EventSummary;
import app.events.QueueCounts;
import app.help.AppContainer;
import app.pos2.CallState;
import app.pos2.CallState2;

import com.alrera.mobilehelper.calls.CallScreener;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowLooper;

import pos.StubPosServer;
import support.TestEnv;
import tasks.ContextTask;

@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private StubPosServer server;
    private AppContainer container;

    @Before
    public void setUp() throws Exception {
        container = TestEnv.fresh();
        server = new StubPosServer();
        TestEnv.pairAndStore(server);
        container.settingsStore.setForwarding("calls", true);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        container.sessionManager.syncCallState();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private CallScreener ring(String number) throws Exception {
        CallScreener screener = Robolectric.buildService(CallScreener.class).create().get();
        screener.onScreenCall(CallDetailsBuilder.newBuilder().setHandle(Uri.parse("tel:" + number))
                .setCallDirection(Call.Details.DIRECTION_INCOMING).build());
        // Drains the io executor so the work queued by screening has finished before the store is
        // checked.
        TestEnv.drain(container.ioExecutor);
        return screener;
    }

    private void phoneState(String state) throws Exception {
        TestEnv.context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // The broadcast is handled on the main looper, so the looper is idled before draining the
        // executor.
        ShadowLooper.idleMainLooper();
        TestEnv.drain(container.ioExecutor);
    }

    private List<String> statuses() throws Exception {
        // Waiting on the future ensures the server has received every queued event before the
        // statuses are read.
        container.ioExecutor.submit(new ContextTask(TestEnv.context(), 3)).get();
        List<String> statuses = new ArrayList<>();
        for (org.json.JSONObject call : server.calls) statuses.add(call.getString("status"));
        return statuses;
    }

    @Test
    public void anIncomingCallIsQueuedRingsNormallyAndReachesThePos() throws Exception {
        CallScreener screener = ring("+15550001");
        // The call is not disallowed; screening only records it.
        assertFalse(shadowOf(screener).getLastRespondToCallInput().get().getCallResponse().getDisallowCall());
        assertEquals(new QueueCounts(1, 0, 0), container.pairingStore.queueCounts());
        // One queued event gives one "ringing" status at the POS.
        assertEquals(List.of("ringing"), statuses());
        assertEquals("+15550001", server.calls.get(0).getString("phoneNumber"));
    }

    @Test
    public void answeredEndedAndMissedCallsAreReported() throws Exception {
        ring("+15550001");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        ring("+15550002");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // The first call rings, goes off-hook, then goes idle, giving answered then ended. The
        // second goes idle without going off-hook, giving missed.
        assertEquals(List.of("ringing", "answered", "ended", "ringing", "missed"), statuses());
    }

    @Test
    public void withCallsOffNothingIsQueued() throws Exception {
        container.settingsStore.setForwarding("calls", false);
        ring("+15550001");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
        phoneState(TelephonyManager.EXTRA_STATE_IDLE);
        // With call forwarding off, neither screening nor the state changes queue anything.
        assertEquals(new QueueCounts(0, 0, 0), container.pairingStore.queueCounts());
    }

    @Test
    public void theCallStateMachineLeavesOverlappingCallsUnclassified() {
        // Starts idle with no tracked call.
        CallState state = new CallState(CallState2.IDLE, false, null, false, false);
        // Going off-hook with no tracked ring gives no status, and a ring during that call is not
        // tracked.
        assertNull(state.onStateChanged(CallState2.OFFHOOK));
        assertFalse("a ring during another call is not tracked", state.onRinging("r1"));
        assertNull(state.onStateChanged(CallState2.IDLE));
        // Back at idle, a new ring id is tracked once; the same id again returns false.
        assertTrue(state.onRinging("r2"));
        assertFalse("the same ring twice", state.onRinging("r2"));
        assertNull(state.onStateChanged(CallState2.RINGING));
        // Ringing followed by off-hook reports "answered"; a further off-hook reports nothing.
        assertEquals("answered", state.onStateChanged(CallState2.OFFHOOK));
        assertNull("answered once", state.onStateChanged(CallState2.OFFHOOK));
        assertNull(state.onStateChanged(CallState2.RINGING));
        // A second ring during the answered call means the following idle reports no status and
        // clears callId. A further idle then also reports nothing.
        assertNull("call waiting makes the end unclassified", state.onStateChanged(CallState2.IDLE));
        assertNull(state.callId);
        assertNull("idle without a tracked ring", state.onStateChanged(CallState2.IDLE));
    }
}
