/*
 * Pairs the app with a POS using a short code and a LAN address, and returns the PosConnection
 * that later calls reuse. pairWithAnyAddress tries each distinct address through pair, which
 * normalises the address and opens an HTTPS connection. That connection's trust manager and
 * hostname verifier share a certificate holder. pair posts the code and request id, then compares
 * the certificate in the returned configuration with the one in that holder. Each attempt
 * registers its connection with PosConnectionHolder and releases it in finally.
 */
package app.pos.pairing

import app.help.ActiveCallCheck
import app.pos2.PosConnection
import app.pos.PosHelper
import app.pos.connection.ConnectionCloser
import app.pos.connection.NamedThreadFactory
import app.pos.connection.PinningHostnameVerifier
import app.pos.connection.PinningTrustManager
import app.pos.connection.PosConnectionHolder
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URI
import java.net.URL
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import kotlin.jvm.internal.Ref
import org.json.JSONObject

object PosPairing {
    @JvmField
    val scheduler: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor(NamedThreadFactory(2))

    fun fingerprintCode(certificate: X509Certificate): String {
        val hash = MessageDigest.getInstance("SHA-256").digest(certificate.encoded)
        val alphabet = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"
        // Takes the first 60 bits of the SHA-256 hash as twelve 5-bit digits, in a base-32
        // alphabet that leaves out I, L, O and U.
        return (0 until 12).map { group ->
            val fiveBits = group * 5
            val first = hash[fiveBits / 8].toInt() and 0xFF
            val second = hash[fiveBits / 8 + 1].toInt() and 0xFF
            // Reads the two bytes around the bit offset as 16 bits and shifts the wanted five bits
            // down. For example, group 1 has offset 5, reads bytes 0 and 1 and shifts right by 11
            // - 5 = 6. Group 11 reads bytes 6 and 7, well inside the 32-byte hash.
            val value = ((first shl 8) or second shr (11 - fiveBits % 8)) and 0x1F
            alphabet[value]
        }.joinToString("")
    }

    @JvmStatic
    fun normalizeAddress(value: String): String {
        val text = value.trim().trimEnd('/').let { if (it.contains("://")) it else "https://$it" }
        val uri = URI(text)
        require(
            uri.scheme == "https" &&
                !uri.host.isNullOrBlank() &&
                uri.userInfo == null &&
                uri.query == null &&
                uri.fragment == null &&
                uri.path.isNullOrEmpty() &&
                uri.port in -1..65_535 &&
                uri.port != 0,
        ) { "Enter the POS address shown beside the code." }
        return URI("https", null, uri.host, if (uri.port == -1) 3172 else uri.port, null, null, null)
            .toASCIIString()
    }

    fun pair(address: String, code: String, requestId: String): PosConnection {
        PosConnectionHolder.prune()
        val normalizedCode = PosHelper.normalizeCode(code)
        // Runs after PosHelper.normalizeCode, so the code must be 20 characters, all from the
        // alphabet fingerprintCode uses.
        require(
            normalizedCode.length == 20 &&
                normalizedCode.all { it in "0123456789ABCDEFGHJKMNPQRSTVWXYZ" },
        ) { "Enter the complete pairing code from your POS." }
        val baseUrl = normalizeAddress(address)
        // Shared with the trust manager and hostname verifier below. After the response, its
        // element must be non-null and equal to the certificate in the returned configuration.
        val pinnedCertificate = Ref.ObjectRef<X509Certificate?>()
        val trustManager = PinningTrustManager(normalizedCode, pinnedCertificate, 1)
        val http = URL("$baseUrl/v1/mobile-helper/pair").openConnection() as HttpsURLConnection
        val context = SSLContext.getInstance("TLS")
        context.init(null, arrayOf<TrustManager>(trustManager), null)
        http.sslSocketFactory = context.socketFactory
        http.hostnameVerifier = PinningHostnameVerifier(1, pinnedCertificate)
        http.instanceFollowRedirects = false
        http.connectTimeout = 4_000
        http.readTimeout = 4_000
        synchronized(PosConnectionHolder.connections) {
            PosConnectionHolder.prune()
            PosConnectionHolder.connections.add(http)
        }
        // Cancelled in finally, so the ConnectionCloser runs only if the attempt lasts longer than
        // 10 seconds.
        val cutoff = scheduler.schedule(ConnectionCloser(http, 2), 10, TimeUnit.SECONDS)
        try {
            http.requestMethod = "POST"
            http.doOutput = true
            http.setRequestProperty("Content-Type", "application/json")
            val body = JSONObject()
                .put("code", normalizedCode)
                .put("requestId", requestId)
                .toString()
                .toByteArray(Charsets.UTF_8)
            http.setFixedLengthStreamingMode(body.size)
            PosConnectionHolder.prune()
            http.outputStream.use { it.write(body) }
            val status = http.responseCode
            // A null error stream yields an empty body. Each read asks for at most 24 KiB + 1
            // minus the current size, so the buffer stops at 24,577 bytes and the check below
            // rejects anything over 24,576.
            val response = (if (status == 200) http.inputStream else http.errorStream)?.use { stream ->
                val buffer = ByteArrayOutputStream()
                val chunk = ByteArray(4 * 1024)
                while (buffer.size() <= 24 * 1024) {
                    val read = stream.read(chunk, 0, minOf(chunk.size, 24 * 1024 + 1 - buffer.size()))
                    if (read < 0) break
                    buffer.write(chunk, 0, read)
                }
                buffer.toByteArray()
            } ?: ByteArray(0)
            check(response.size <= 24 * 1024) { "Invalid POS response." }
            // A body that does not parse becomes null and falls into the status-based error below.
            val json = runCatching {
                JSONObject(String(response, Charsets.UTF_8))
            }.getOrNull()
            // These errors are IllegalStateException rather than IOException, so
            // pairWithAnyAddress stops at the first address that refuses and does not try the next
            // one.
            if (status != 200 || json?.optBoolean("success") != true) {
                throw IllegalStateException(
                    when (status) {
                        403 -> "Enable this source and the Caller ID add-on on your POS."
                        401 -> "Enable this source and the Caller ID add-on on your POS."
                        400 -> "Code expired or incorrect. Create a new code on the POS."
                        429 -> "Too many attempts. Wait a minute and try again."
                        else -> "Could not pair. Check the POS is open and try again."
                    },
                )
            }
            val payload = json.getJSONObject("data").toString()
            val connection = app.pos2.PosHelper.parseConnectionConfig(payload, baseUrl)
            val received = connection.parseServerCertificate()?.encoded
            val verified = pinnedCertificate.element?.encoded
            // Fails when either certificate is missing or their bytes differ.
            check(received != null && verified != null && MessageDigest.isEqual(received, verified)) {
                "POS identity changed. Create a new pairing code."
            }
            return connection
        } finally {
            cutoff.cancel(false)
            PosConnectionHolder.release(http)
        }
    }

    @JvmStatic
    fun pairWithAnyAddress(
        addresses: List<String>,
        code: String,
        requestId: String,
        activeCall: ActiveCallCheck,
    ): PosConnection {
        require(addresses.isNotEmpty()) {
            "No POS address found. Use the same Wi-Fi as your POS."
        }
        // The deadline is checked only before each attempt, so a pair call started just before 35
        // seconds can run until its own cutoff.
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(35)
        var lastError: IOException? = null
        // Each address is tried once, and every attempt sends the same requestId. Only an
        // IOException moves on to the next address; any other exception ends the loop.
        for (address in addresses.distinct()) {
            if (!activeCall.invoke()) {
                throw IllegalStateException("Pairing cancelled. Try again.")
            }
            if (System.nanoTime() >= deadline) break
            try {
                return pair(address, code, requestId)
            } catch (error: IOException) {
                lastError = error
            }
        }
        // Throws the last network failure, or a generic unreachable error when no attempt recorded
        // one.
        throw lastError ?: IOException("POS unreachable. Check Wi-Fi and try again.")
    }
}
