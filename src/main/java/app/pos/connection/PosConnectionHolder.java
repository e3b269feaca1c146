package app.pos.connection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

/**
 * The HTTPS connections open to the POS. The master switch is pushed here: switching off drops
 * every open connection, and prune stops any exchange that reaches it while forwarding is off.
 */
public final class PosConnectionHolder {
    public static final Set<HttpsURLConnection> connections = new HashSet<>();
    private static volatile boolean enabled = true;

    private PosConnectionHolder() {}

    public static void setEnabled(boolean on) {
        enabled = on;
        if (!on) dropAll();
    }

    /** While forwarding is off, closes every open connection and refuses to go on. */
    public static void prune() {
        if (enabled) return;
        dropAll();
        throw new IllegalStateException("Forwarding is off.");
    }

    private static void dropAll() {
        List<HttpsURLConnection> open;
        synchronized (connections) {
            open = new ArrayList<>(connections);
            connections.clear();
        }
        for (HttpsURLConnection http : open) http.disconnect();
    }

    public static void release(HttpsURLConnection http) {
        synchronized (connections) {
            connections.remove(http);
        }
        http.disconnect();
    }
}
