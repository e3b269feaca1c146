package app.pos.connection;

import app.pos2.PosHelper;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import kotlin.jvm.internal.Ref;

/**
 * The POS is reached by address, so its name is checked by certificate instead: kind 0 against the
 * paired certificate, kind 1 against the one pinned during this pairing handshake.
 */
public final class PinningHostnameVerifier implements HostnameVerifier {
    public final int kind;
    public final Object pin;

    public PinningHostnameVerifier(int kind, Object pin) {
        this.kind = kind;
        this.pin = pin;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        X509Certificate certificate = kind == 0 ? (X509Certificate) pin : ((Ref.ObjectRef<X509Certificate>) pin).element;
        return PosHelper.certificateMatches(session, certificate);
    }
}
