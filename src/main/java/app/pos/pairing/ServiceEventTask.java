/*
 * Applies one service event to the owner's state. Kind 0 removes the service by name and
 * republishes, and kind 1 queues it for resolving. Any other kind stores the resolved addresses
 * and continues the queue. Each branch skips its work once the owner is stopped, apart from the
 * resolved branch clearing the resolving flag. Stored lists replace the service's whole entry, and
 * publishAll then hands the listener every entry of every service flattened into one list.
 */
package app.pos.pairing;

import android.net.nsd.NsdServiceInfo;
import android.os.Build;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Handles a lost (0), found (1) or resolved (any other kind) service on the
 * main thread. A resolved service is turned into one entry per IPv4 address,
 * with duplicate origins dropped.
 */
public final class ServiceEventTask implements Runnable {
    public final NsdServiceInfo info;
    public final int kind;
    public final PosDiscoverer owner;

    public ServiceEventTask(PosDiscoverer owner, NsdServiceInfo info, int opcode) {
        this.kind = opcode;
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void run() {
        var owner = this.owner;
        var service = this.info;
        switch (this.kind) {
            case 0:
                if (!owner.stopped) {
                    // Removing by name drops every address of that service at once. The listener
                    // is notified even if the name was absent.
                    owner.discovered.remove(service.getServiceName());
                    PosDiscoverer.publishAll(owner);
                    return;
                }
                return;
            case 1:
                // The resolve queue holds at most 32 services.
                if (!owner.stopped && owner.pending.size() < 32) {
                    owner.pending.addLast(service);
                    // resolveNext starts a resolve only when none is running, so a service found
                    // mid-resolve waits in the queue.
                    owner.resolveNext();
                    return;
                }
                return;
            default:
                // The resolve is over whether or not the result is used, so the flag is cleared
                // before the stopped check.
                owner.resolving = false;
                if (!owner.stopped) {
                    Iterable hostAddresses;
                    // From API 34 every address of the service is available; earlier versions
                    // expose only a single host, or none.
                    if (Build.VERSION.SDK_INT >= 34) {
                        hostAddresses = service.getHostAddresses();
                    } else {
                        InetAddress host = service.getHost();
                        if (host != null) {
                            hostAddresses = Collections.singletonList(host);
                        } else {
                            hostAddresses = Collections.emptyList();
                        }
                    }
                    var identityBytes = service.getAttributes().get("identity");
                    // A missing identity attribute yields an empty identity rather than null.
                    String identity = identityBytes != null ? new String(identityBytes, StandardCharsets.UTF_8) : "";
                    // At most 32 services are tracked; known ones are always updated.
                    if (owner.discovered.size() < 32 || owner.discovered.containsKey(service.getServiceName())) {
                        var map = owner.discovered;
                        String serviceName = service.getServiceName();
                        ArrayList candidates = new ArrayList();
                        Iterator it = hostAddresses.iterator();
                        while (it.hasNext()) {
                            String hostAddress = ((InetAddress) it.next()).getHostAddress();
                            DiscoveredPos discoveredPos = null;
                            if (hostAddress != null) {
                                // IPv6 addresses are skipped.
                                if (hostAddress.indexOf(':') >= 0) {
                                    hostAddress = null;
                                }
                                if (hostAddress != null) {
                                    String posName = service.getServiceName();
                                    discoveredPos = new DiscoveredPos(posName, "https://" + hostAddress + ":" + service.getPort(), identity);
                                }
                            }
                            if (discoveredPos != null) {
                                candidates.add(discoveredPos);
                            }
                        }
                        // Keep only the first entry for each origin.
                        HashSet seenOrigins = new HashSet();
                        // Example: two addresses that both render as the same text keep only the
                        // first entry, so origins are unique within one service.
                        ArrayList unique = new ArrayList();
                        Iterator candidateIt = candidates.iterator();
                        while (candidateIt.hasNext()) {
                            Object next = candidateIt.next();
                            if (seenOrigins.add(((DiscoveredPos) next).origin)) {
                                unique.add(next);
                            }
                        }
                        // The new list replaces the old one, so addresses no longer reported
                        // disappear. An empty list is stored when no IPv4 address remains, and
                        // that name still counts toward the limit.
                        map.put(serviceName, unique);
                        PosDiscoverer.publishAll(owner);
                    }
                    // The queue moves on even when the size limit kept this result out.
                    owner.resolveNext();
                    return;
                }
                return;
        }
    }
}
