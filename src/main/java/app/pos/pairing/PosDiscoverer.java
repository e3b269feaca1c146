package app.pos.pairing;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Discovers point-of-sale machines advertising over mDNS on the current
 * network and reports every [DiscoveredPos] to a listener. Holds the
 * [WifiManager.MulticastLock] needed to receive mDNS while discovering.
 */
public final class PosDiscoverer {
    public final Function1<? super List<DiscoveredPos>, Unit> listener;
    public final NsdManager nsdManager;
    public final WifiManager wifiManager;
    public final Handler handler;

    /**
     * Every POS currently answering, keyed by mDNS service name so a
     * re-resolve updates in place and a "lost" event removes by key.
     */
    public final LinkedHashMap<String, List<DiscoveredPos>> discovered;

    public WifiManager.MulticastLock multicastLock;

    /**
     * Services waiting to be resolved; at most one resolve runs at a time.
     */
    public final ArrayDeque<NsdServiceInfo> pending;
    public final DiscoveryCallbacks discoveryListener;
    public boolean discovering;
    public boolean resolving;
    /**
     * Volatile because stopDiscovery may run on any thread. This class only ever sets it to true,
     * so a stopped instance cannot restart.
     */
    public volatile boolean stopped;

    public PosDiscoverer(Context context, Function1<? super List<DiscoveredPos>, Unit> listener) {
        this.listener = listener;
        nsdManager = context.getSystemService(NsdManager.class);
        // The application context keeps the WifiManager from holding on to the caller's context.
        wifiManager = context.getApplicationContext().getSystemService(WifiManager.class);
        // All tasks run on the main looper, so discovering, resolving, pending and discovered need
        // no locking.
        handler = new Handler(Looper.getMainLooper());
        discovered = new LinkedHashMap<>();
        pending = new ArrayDeque<>();
        discoveryListener = new DiscoveryCallbacks(this);
    }

    /**
     * Sends a new flat list in map insertion order, with entries of one service together; an empty
     * map sends an empty list.
     */
    public static final void publishAll(PosDiscoverer posDiscoverer) {
        Function1<? super List<DiscoveredPos>, Unit> listener = posDiscoverer.listener;
        ArrayList<DiscoveredPos> all = new ArrayList<>();
        for (List<DiscoveredPos> entries : posDiscoverer.discovered.values()) {
            all.addAll(entries);
        }
        listener.invoke(all);
    }

    public final void releaseMulticastLock() {
        WifiManager.MulticastLock lock = multicastLock;
        if (lock != null && lock.isHeld()) {
            lock.release();
        }
        // Cleared even when the lock was not held, so a repeated release does nothing.
        multicastLock = null;
    }

    public final void resolveNext() {
        // Keeps at most one resolve in flight; the next one starts from the result handlers.
        if (stopped || resolving || pending.isEmpty()) return;
        resolving = true;
        NsdServiceInfo service = (NsdServiceInfo) pending.removeFirst();
        try {
            nsdManager.resolveService(service, new ResolveCallbacks(this));
        } catch (Exception cause) {
            resolving = false;
            resolveNext();
        }
    }

    public final void stopDiscovery() {
        // Set before posting, so tasks already queued see it and skip their work. The teardown
        // itself runs on the main thread.
        stopped = true;
        handler.post(new DiscoveryAction(this, 0));
    }
}
