package app.pos2;

import java.time.Instant;
import java.util.List;

/** What a pairing QR carries: the normalized code, when it expires and the POS origins. */
public final class PairingInfo {
    public final String code;
    public final Instant expiresAt;
    public final List<String> addresses;

    public PairingInfo(String code, Instant expiresAt, List<String> addresses) {
        this.code = code;
        this.expiresAt = expiresAt;
        this.addresses = addresses;
    }
}
