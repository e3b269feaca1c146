/*
 * Forwards every NsdManager discovery callback to the owner's handler, so the owner's fields are
 * changed only by tasks run there. A start confirmation is handled inline. A stop becomes
 * DiscoveryAction opcode 4, a start failure opcode 3 and a stop failure opcode 2. Found and lost
 * services become ServiceEventTask kinds 1 and 0.
 */
package app.pos.pairing;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

/**
 * Receives NsdManager discovery events and posts each of them to the main
 * thread handler.
 */
public final class DiscoveryCallbacks implements NsdManager.DiscoveryListener {
    public final PosDiscoverer owner;

    public DiscoveryCallbacks(PosDiscoverer owner) {
        this.owner = owner;
    }

    @Override
    public void onDiscoveryStarted(String type) {
        var owner = this.owner;
        owner.handler.post(() -> {
            // NSD confirmed the start. A stop that arrived meanwhile tears the discovery down now.
            owner.discovering = true;
            if (owner.stopped) new DiscoveryAction(owner, 0).run();
        });
    }

    @Override
    public void onDiscoveryStopped(String type) {
        var owner = this.owner;
        // The system ended discovery, so only the flag and the lock are cleared, without another
        // stop request.
        owner.handler.post(new DiscoveryAction(owner, 4));
    }

    @Override
    public void onServiceFound(NsdServiceInfo info) {
        var owner = this.owner;
        owner.handler.post(new ServiceEventTask(owner, info, 1));
    }

    @Override
    public void onServiceLost(NsdServiceInfo info) {
        var owner = this.owner;
        owner.handler.post(new ServiceEventTask(owner, info, 0));
    }

    @Override
    public void onStartDiscoveryFailed(String type, int errorCode) {
        var owner = this.owner;
        owner.handler.post(new DiscoveryAction(owner, 3));
    }

    @Override
    public void onStopDiscoveryFailed(String type, int errorCode) {
        var owner = this.owner;
        // Stopping failed, so only the multicast lock is released.
        owner.handler.post(new DiscoveryAction(owner, 2));
    }
}
