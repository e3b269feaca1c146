package support;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.help.AppContainer;
import app.pos.pairing.PosPairing;
import app.pos2.PosConnection;

import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStoreStandIn;

import org.robolectric.shadows.ShadowLooper;

import pos.StubPosServer;

/** What every test starts from: the keystore stand-in, a fresh container, and waiting helpers. */
public final class TestEnv {
    private TestEnv() {}

    public static AppContainer fresh() {
        AndroidKeyStoreStandIn.install();
        AppContainer old = AppContainer.instance;
        if (old != null) {
            // Work a previous test left queued must not reach this test's container.
            for (java.util.concurrent.ExecutorService executor : new java.util.concurrent.ExecutorService[]{old.ioExecutor, old.backgroundExecutor}) {
                executor.shutdown();
                try {
                    executor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            old.pairingStore.close();
        }
        AppContainer.instance = null;
        return container();
    }

    public static android.app.Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static AppContainer container() {
        return AppContainer.factory.getContainer(context());
    }

    /** Pairs with the stand-in POS as the pair dialog's task does, and stores the connection. */
    public static PosConnection pairAndStore(StubPosServer server) throws Exception {
        PosConnection connection = PosPairing.INSTANCE.pair(server.origin(), server.code(), "test-request");
        AppContainer container = container();
        container.settingsStore.setConnection(connection);
        container.settingsStore.prefs.edit().putLong("verified_at", System.currentTimeMillis()).putString("connection_issue", "").commit();
        return connection;
    }

    /** Waits up to ten seconds for the condition, running the main looper meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Runs everything queued on the executor so far. */
    public static void drain(java.util.concurrent.ExecutorService executor) throws Exception {
        executor.submit(() -> { }).get();
    }
}
