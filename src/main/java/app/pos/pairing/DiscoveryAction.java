/*
 * Applies one discovery step chosen by opcode to the owner's shared fields. Opcode 0 tears
 * discovery down and 1 starts it. Opcode 2 only releases the lock, 3 clears the discovering flag
 * and requests a full stop, and 4 clears the flag and releases the lock. Any other opcode ends a
 * failed resolve and moves the resolve queue on.
 */
package app.pos.pairing;

import android.net.wifi.WifiManager;

import app.result.ErrorResult;
import app.result.ResultUtils;

import kotlin.Unit;

/**
 * One step of the discovery lifecycle, run on the main thread and selected
 * by its opcode.
 */
public final class DiscoveryAction implements Runnable {
    public final int opcode;
    public final PosDiscoverer owner;

    public DiscoveryAction(PosDiscoverer owner, int opcode) {
        this.opcode = opcode;
        this.owner = owner;
    }

    @Override
    public void run() {
        PosDiscoverer owner = this.owner;
        switch (this.opcode) {
            case 0:
                // Queued services are dropped so nothing is resolved after teardown.
                owner.pending.clear();
                if (owner.discovering) {
                    try {
                        // NSD is asked to stop only if a start was requested. Any exception is
                        // swallowed so the flag and the lock are still cleared.
                        owner.nsdManager.stopServiceDiscovery(owner.discoveryListener);
                    } catch (Throwable ignored) {
                    }
                }
                owner.discovering = false;
                owner.releaseMulticastLock();
                return;
            case 1:
                // Starting is a no-op once a stop was requested or discovery is already running.
                if (owner.stopped || owner.discovering) {
                    return;
                }
                Object result;
                try {
                    var wifiManager = owner.wifiManager;
                    WifiManager.MulticastLock lock = null;
                    // A multicast lock is needed to receive mDNS packets.
                    WifiManager.MulticastLock createdLock = wifiManager != null ? wifiManager.createMulticastLock("acme-pos-discovery") : null;
                    if (createdLock != null) {
                        // Without reference counting, one release frees the lock however many
                        // times it was acquired.
                        createdLock.setReferenceCounted(false);
                        createdLock.acquire();
                        lock = createdLock;
                    }
                    // This is stored even when null, so releaseMulticastLock finds nothing to
                    // release when WifiManager is unavailable.
                    owner.multicastLock = lock;
                    // The protocol argument 1 is NsdManager.PROTOCOL_DNS_SD.
                    owner.nsdManager.discoverServices("_alrera._tcp.", 1, owner.discoveryListener);
                    owner.discovering = true;
                    result = Unit.INSTANCE;
                } catch (Throwable th) {
                    result = new ErrorResult(th);
                }
                // A failure in creating or acquiring the lock, or in starting discovery, goes
                // through stopDiscovery. That marks the owner stopped and posts opcode 0 to undo
                // any lock taken.
                if (ResultUtils.exceptionOrNull(result) != null) {
                    owner.stopDiscovery();
                    return;
                }
                return;
            case 2:
                owner.releaseMulticastLock();
                return;
            case 3:
                // The flag is cleared first, so the opcode 0 posted by stopDiscovery does not call
                // stopServiceDiscovery for a start that failed.
                owner.discovering = false;
                owner.stopDiscovery();
                return;
            case 4:
                owner.discovering = false;
                owner.releaseMulticastLock();
                return;
            default:
                // Clearing resolving lets resolveNext start the next queued service.
                owner.resolving = false;
                owner.resolveNext();
                return;
        }
    }
}
