/*
 * Immutable value for one reachable address of a discovered service. It is compared and hashed on
 * all three fields, so two entries are equal only when name, origin and identity all match, and a
 * null field is handled by Objects.
 */
package app.pos.pairing;

import java.util.Objects;

/**
 * A point-of-sale found on the network over mDNS: its service name, the
 * HTTPS origin it answers on and the identity it advertises.
 */
public final class DiscoveredPos {
    public final String name;
    public final String origin;
    public final String identity;

    public DiscoveredPos(String name, String origin, String identity) {
        this.name = name;
        this.origin = origin;
        this.identity = identity;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class is final, so instanceof also rules out subclasses with different equality.
        if (!(o instanceof DiscoveredPos)) {
            return false;
        }
        DiscoveredPos other = (DiscoveredPos) o;
        if (!Objects.equals(name, other.name)) {
            return false;
        }
        if (!Objects.equals(origin, other.origin)) {
            return false;
        }
        if (!Objects.equals(identity, other.identity)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is (h(name)*31 + h(origin))*31 + h(identity), where a null field hashes to 0.
        // For example, hashes 1, 2 and 3 give (31+2)*31+3 = 1026.
        int result = Objects.hashCode(name) * 31;
        result = (Objects.hashCode(origin) + result) * 31;
        return Objects.hashCode(identity) + result;
    }

    @Override
    public final String toString() {
        return "DiscoveredPos(name=" + name + ", origin=" + origin + ", identity=" + identity + ")";
    }
}
