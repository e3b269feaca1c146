package app.pos.pairing;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

/**
 * Receives the result of a single resolve and posts it to the main thread
 * handler.
 */
public final class ResolveCallbacks implements NsdManager.ResolveListener {
    /**
     * A new instance is created for every resolveService call.
     */
    public final PosDiscoverer owner;

    public ResolveCallbacks(PosDiscoverer owner) {
        this.owner = owner;
    }

    @Override
    public void onResolveFailed(NsdServiceInfo service, int errorCode) {
        var owner = this.owner;
        // Opcode 5 frees the resolve slot so later queued services still get resolved.
        owner.handler.post(new DiscoveryAction(owner, 5));
    }

    @Override
    public void onServiceResolved(NsdServiceInfo service) {
        var owner = this.owner;
        owner.handler.post(new ServiceEventTask(owner, service, 2));
    }
}
