/*
 * Holds and checks the settings for sending caller-ID and optional WhatsApp events to a POS.
 * validate checks the fields, and withResolvedBase rewrites both URLs against a detected base and
 * validates the copy. The signatures and sameRouteAs ignore the token. When a certificate is
 * present, pairedSignature and sameRouteAs ignore the URL text and keep only whether a WhatsApp
 * URL exists, so a rebased connection still matches.
 */
package app.pos2

import java.io.ByteArrayInputStream
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64

data class PosConnection(
    @JvmField val endpoint: String,
    @JvmField val adapterId: String,
    @JvmField val token: String,
    @JvmField val whatsappEndpoint: String?,
    @JvmField val serverCertificate: String?
) {
    val checkEndpoint: String
        get() = endpoint.removeSuffix("/events") + "/check"

    /**
     * Joins adapterId, endpoint, the WhatsApp URL (empty when null) and any
     * certificateSignatureParts with newlines, then passes the result to sha256Hex.
     */
    fun signature(): String = buildList {
        add(adapterId)
        add(endpoint)
        add(whatsappEndpoint.orEmpty())
        serverCertificate?.let { addAll(certificateSignatureParts(it)) }
    }.joinToString("\n").sha256Hex()

    /**
     * The fixed first line keeps these hashes apart from signature(), and the literal certificate
     * text takes the place of the URLs.
     */
    fun pairedSignature(): String = when (val des = serverCertificate) {
        null -> signature()
        else -> listOf(
            "paired-pos-v2",
            adapterId,
            des,
            (whatsappEndpoint != null).toString()
        ).joinToString("\n").sha256Hex()
    }

    fun sameRouteAs(other: PosConnection): Boolean =
        adapterId == other.adapterId &&
            serverCertificate == other.serverCertificate &&
            (serverCertificate != null || endpoint == other.endpoint) &&
            (if (serverCertificate != null) (whatsappEndpoint == null) == (other.whatsappEndpoint == null)
            else whatsappEndpoint == other.whatsappEndpoint)

    fun parseServerCertificate(): X509Certificate? = serverCertificate?.let { des ->
        try {
            // Caps the Base64 text at 16,384 characters, and leftover bytes after the certificate
            // are rejected; every failure becomes the same IllegalArgumentException.
            require(des.length <= 16_384)
            val bytes = ByteArrayInputStream(Base64.getDecoder().decode(des))
            val cert = CertificateFactory.getInstance("X.509").generateCertificate(bytes) as X509Certificate
            require(bytes.available() == 0)
            cert
        } catch (_: Exception) {
            throw IllegalArgumentException("Import the complete server certificate from the POS connection details.")
        }
    }

    fun withResolvedBase(base: String): PosConnection {
        require(serverCertificate != null) {
            "Pair with the POS before detecting its address."
        }
        val desEndpoint = app.pos.PosHelper.buildEndpointUrl(endpoint, base)
        val desWhatsapp = whatsappEndpoint?.let { content ->
            app.pos.PosHelper.buildEndpointUrl(content, base)
        }
        return copy(endpoint = desEndpoint, whatsappEndpoint = desWhatsapp).also {
            it.validate()
        }
    }

    fun validate() {
        require(Regex("[A-Za-z0-9_-]{1,100}").matches(adapterId)) {
            "Use the source ID supplied by the POS."
        }
        // ' ' is inside the range but rejected as whitespace, so only visible ASCII characters
        // pass.
        require(token.length in 16..512 && token.all { !it.isWhitespace() && it in ' '..'~' }) {
            "Use the full source token supplied by the POS."
        }
        val callUri = app.pos.PosHelper.parsePosUri(endpoint, "/v1/caller-id/events")
        try {
            // checkValidity reports expired or not-yet-valid dates with CertificateException
            // subclasses; a bad encoding has already thrown IllegalArgumentException from
            // parseServerCertificate.
            parseServerCertificate()?.checkValidity()
        } catch (_: CertificateException) {
            throw IllegalArgumentException(
                "The POS certificate is outside its valid dates. " +
                    "Check the phone's date and import current POS connection details."
            )
        }
        whatsappEndpoint?.let { content ->
            val messageUri = app.pos.PosHelper.parsePosUri(content, "/v1/mobile-helper/whatsapp/events")
            require(app.pos.PosHelper.originKey(callUri) == app.pos.PosHelper.originKey(messageUri)) {
                "Calls and messages must go to the same POS."
            }
        }
    }

    /**
     * Masks only the token; the certificate text is printed in full.
     */
    override fun toString(): String =
        "Connection(endpoint=$endpoint, adapterId=$adapterId, token=***, whatsappEndpoint=$whatsappEndpoint" +
            ", serverCertificate=$serverCertificate)"
}
