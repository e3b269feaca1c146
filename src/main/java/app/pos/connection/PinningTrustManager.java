/*
 * Decides during the TLS handshake whether the POS certificate is accepted. pin and target change
 * meaning with kind and are cast at each use. For pairing, target is a Ref that receives the
 * accepted leaf, which the kind 1 hostname verifier reads afterwards.
 */
package app.pos.connection;

import app.pos.pairing.PosPairing;

import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import kotlin.jvm.internal.Ref;

/**
 * Kind 1 (pairing): the server is trusted only when the fingerprint code of its certificate
 * equals the first twelve characters of the pairing code; that certificate is then recorded.
 * Kind 0 (paired): only the paired certificate is trusted.
 */
public final class PinningTrustManager implements X509TrustManager {
    /**
     * Kind 1: the pairing code String. Kind 0: the paired X509Certificate.
     */
    public final Object pin;
    /**
     * Kind 1: a Ref.ObjectRef for the accepted leaf. Kind 0: an X509TrustManager used only for its
     * issuer list.
     */
    public final Object target;
    public final int kind;

    public PinningTrustManager(Object pin, Object target, int kind) {
        this.pin = pin;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length == 0) throw new CertificateException("The POS sent no certificate.");
        X509Certificate leaf = chain[0];
        // Only the leaf is checked. An expired or not-yet-valid certificate fails here before any
        // pin test.
        leaf.checkValidity();
        // Kind 0 compares DER encodings byte for byte with MessageDigest.isEqual.
        if (kind == 1) {
            if (!PosPairing.INSTANCE.fingerprintCode(leaf).equals(((String) pin).substring(0, 12))) {
                throw new CertificateException("The POS certificate does not match the pairing code.");
            }
            ((Ref.ObjectRef<X509Certificate>) target).element = leaf;
        } else if (!MessageDigest.isEqual(leaf.getEncoded(), ((X509Certificate) pin).getEncoded())) {
            throw new CertificateException("The POS certificate is not the paired one.");
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Client certificates are rejected in every case.
        throw new CertificateException("Client certificates are not trusted.");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // During pairing, no issuers are advertised.
        return kind == 1 ? new X509Certificate[0] : ((X509TrustManager) target).getAcceptedIssuers();
    }
}
