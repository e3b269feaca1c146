/*
 * Pairing tests against a StubPosServer that is started for each test and stopped afterwards. A
 * correct code gives a connection pinned to the server's certificate. A wrong or malformed code is
 * refused, and so is a code whose leading part does not match the certificate. A paired connection
 * refuses a different server. Addresses are normalized, and pairWithAnyAddress skips unreachable
 * addresses and stops once the active-call check is cancelled.
 */
package app.pos;

import static org.junit.Assert.*;

import app.help.AppContainer;
import app.pos.connection.PosConnector;
import app.pos.pairing.PosPairing;
import app.pos2.PosConnection;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import app.help.ActiveCallCheck;
import com.alrera.mobilehelper.MainActivity;
import org.robolectric.Robolectric;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pos.StubPosServer;
import support.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    private StubPosServer server;
    private AppContainer container;

    @Before
    public void setUp() throws Exception {
        container = TestEnv.fresh();
        server = new StubPosServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pairsWithTheStandInAndConfirmsTheSource() throws Exception {
        PosConnection connection = PosPairing.INSTANCE.pair(server.origin(), server.code(), "r1");
        // The connection must keep exactly the server's certificate, compared by its encoded
        // bytes.
        assertArrayEquals(server.certificate.getEncoded(), connection.parseServerCertificate().getEncoded());
        assertEquals(server.origin() + "/v1/caller-id/events", connection.endpoint);
        assertEquals("Stub POS", PosConnector.confirmSource(connection));
        // The token must not appear in toString output.
        assertFalse("the token stays out of logs", connection.toString().contains(connection.token));
        container.settingsStore.setConnection(connection);
        assertEquals(connection, container.settingsStore.getConnection());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        // Keeps the first 12 characters and replaces the rest with zeros; the server rejects it
        // with the message checked next.
        String wrong = server.code().substring(0, 12) + "00000000";
        IllegalStateException refused = assertThrows(IllegalStateException.class,
                () -> PosPairing.INSTANCE.pair(server.origin(), wrong, "r1"));
        assertEquals("Code expired or incorrect. Create a new code on the POS.", refused.getMessage());
        // A four-character code fails with IllegalArgumentException instead of the server's
        // refusal message.
        assertThrows(IllegalArgumentException.class, () -> PosPairing.INSTANCE.pair(server.origin(), "ABCD", "r1"));
    }

    @Test
    public void aServerWhoseCertificateDoesNotMatchTheCodeIsRefusedBeforeTheCodeIsSent() throws Exception {
        // Zeros replace the first 12 characters and the rest are kept, so the TLS check fails with
        // an SSLException.
        String otherPos = "0000000000000000000000".substring(0, 12) + server.code().substring(12);
        assertThrows(javax.net.ssl.SSLException.class, () -> PosPairing.INSTANCE.pair(server.origin(), otherPos, "r1"));
        // The real code still works: nothing reached the server with the wrong one.
        assertNotNull(PosPairing.INSTANCE.pair(server.origin(), server.code(), "r2"));
    }

    @Test
    public void aPairedConnectionTrustsOnlyItsOwnCertificate() throws Exception {
        PosConnection connection = PosPairing.INSTANCE.pair(server.origin(), server.code(), "r1");
        StubPosServer other = new StubPosServer();
        try {
            // The same pairing pointed at a second server's origin fails the handshake, because
            // that server has a different certificate.
            PosConnection moved = connection.withResolvedBase(other.origin());
            assertThrows(javax.net.ssl.SSLException.class, () -> PosConnector.confirmSource(moved));
        } finally {
            other.stop();
        }
    }

    @Test
    public void addressesAreNormalizedAndLoopbackIsRefused() {
        // Whitespace and a trailing slash are removed, and https and port 3172 are added when they
        // are missing.
        assertEquals("https://10.1.2.3:3172", PosPairing.normalizeAddress(" 10.1.2.3/ "));
        assertEquals("https://pos.test:8443", PosPairing.normalizeAddress("https://pos.test:8443"));
        // Plain http is refused, and so is an address with a path.
        assertThrows(IllegalArgumentException.class, () -> PosPairing.normalizeAddress("http://pos.test"));
        assertThrows(IllegalArgumentException.class, () -> PosPairing.normalizeAddress("https://pos.test/path"));
        assertThrows(IllegalArgumentException.class,
                () -> app.pos2.PosHelper.parseConnectionConfig("{\"endpoint\":\"https://127.0.0.1/v1/caller-id/events\","
                        + "\"adapterId\":\"a\",\"token\":\"0123456789abcdef0\"}", ""));
    }

    @Test
    public void anyAddressMovesPastUnreachableOnesAndStopsOnceCancelled() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        AtomicBoolean active = new AtomicBoolean(true);
        // The check captures the epoch at this point. setForwarding(false) moves the epoch later,
        // and after that the check counts as cancelled.
        ActiveCallCheck check = new ActiveCallCheck(active, activity, container.settingsStore.getEpoch());
        // Port 1 on pos.test cannot be reached, so pairing moves on to the server's origin.
        PosConnection connection = PosPairing.pairWithAnyAddress(Arrays.asList("https://pos.test:1", server.origin()), server.code(), "r", check);
        assertEquals("stub-pos-1", connection.adapterId);
        // With only the unreachable address, the attempt ends in IOException.
        assertThrows(java.io.IOException.class, () -> PosPairing.pairWithAnyAddress(Arrays.asList("https://pos.test:1"), server.newCode(), "r", check));
        container.settingsStore.setForwarding(false);
        IllegalStateException cancelled = assertThrows(IllegalStateException.class,
                () -> PosPairing.pairWithAnyAddress(Arrays.asList(server.origin()), server.newCode(), "r", check));
        assertEquals("Pairing cancelled. Try again.", cancelled.getMessage());
    }
}
