/*
 * Checks that PosDiscoverer, fed a resolved NSD service through ResolveCallbacks, publishes one
 * origin per distinct IPv4 address. It also checks that losing the service empties the list, and
 * that a start confirmed after stopDiscovery does not leave discovery running. Each check idles
 * the main looper first, so published holds what the discoverer has posted.
 */
package app.pos;

import static org.junit.Assert.*;

import android.net.nsd.NsdServiceInfo;

import app.pos.pairing.DiscoveredPos;
import app.pos.pairing.PosDiscoverer;
import app.pos.pairing.ResolveCallbacks;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import support.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
    /**
     * Every list the discoverer has published, in order; the assertions read the last one.
     */
    private final List<List<DiscoveredPos>> published = new ArrayList<>();

    private NsdServiceInfo service(String name, String... addresses) throws Exception {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType("_alrera._tcp");
        info.setPort(3172);
        info.setAttribute("identity", "K3M9P2Q7R4T8");
        List<InetAddress> hosts = new ArrayList<>();
        for (String address : addresses) hosts.add(InetAddress.getByName(address));
        info.setHostAddresses(hosts);
        return info;
    }

    @Test
    public void aResolvedServicePublishesItsIpv4OriginsOnce() throws Exception {
        PosDiscoverer discoverer = new PosDiscoverer(TestEnv.context(), found -> { published.add(found); return Unit.INSTANCE; });
        new ResolveCallbacks(discoverer).onServiceResolved(service("Counter", "fe80::1", "192.168.1.20", "192.168.1.20", "10.0.0.7"));
        ShadowLooper.idleMainLooper();
        List<DiscoveredPos> last = published.get(published.size() - 1);
        assertEquals(Arrays.asList(new DiscoveredPos("Counter", "https://192.168.1.20:3172", "K3M9P2Q7R4T8"),
                new DiscoveredPos("Counter", "https://10.0.0.7:3172", "K3M9P2Q7R4T8")), last);
        // A DiscoveredPos with all fields null must still hash and compare equal, so a set lookup
        // finds it.
        assertTrue("null fields hash", new HashSet<>(Arrays.asList(new DiscoveredPos(null, null, null))).contains(new DiscoveredPos(null, null, null)));
        // The service is lost by name alone, with no addresses, and that is enough to publish an
        // empty list.
        discoverer.discoveryListener.onServiceLost(service("Counter"));
        ShadowLooper.idleMainLooper();
        assertTrue(published.get(published.size() - 1).isEmpty());
        discoverer.stopDiscovery();
        // Simulates the platform confirming a start only after stopDiscovery was called.
        discoverer.discoveryListener.onDiscoveryStarted("_alrera._tcp");
        ShadowLooper.idleMainLooper();
        assertFalse("a start confirmed after the stop is torn down", discoverer.discovering);
    }
}
