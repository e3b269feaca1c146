/*
 * Opens HTTPS connections to a paired POS and runs the check that confirms the POS still accepts
 * this source. confirmSource gets its connection from openPinnedConnection. When the PosConnection
 * holds a certificate, openPinnedConnection trusts only that certificate. It also registers the
 * connection in PosConnectionHolder.connections. confirmSource then posts the adapter id,
 * validates a bounded JSON reply and passes the connection to PosConnectionHolder.release in its
 * finally block. A single-thread scheduler runs a ConnectionCloser for any check still open at its
 * cutoff.
 */
package app.pos.connection

import app.pos2.PosConnection
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.URL
import java.security.KeyStore
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import org.json.JSONObject

object PosConnector {
    val scheduler: ScheduledExecutorService =
        Executors.newSingleThreadScheduledExecutor(NamedThreadFactory(1))

    @JvmStatic
    fun confirmSource(connection: PosConnection): String {
        val adapterId = connection.adapterId
        val endpoint = connection.checkEndpoint
        val http = openPinnedConnection(connection, endpoint)
        // Overrides the 5-second timeouts that openPinnedConnection sets, so connect and each read
        // get 3 seconds here.
        http.connectTimeout = 3_000
        http.readTimeout = 3_000
        // Scheduled before any network I/O and cancelled in finally, so the ConnectionCloser runs
        // only if the whole exchange takes longer than 8 seconds.
        val cutoff = scheduler.schedule(ConnectionCloser(http, 1), 8, TimeUnit.SECONDS)
        try {
            http.requestMethod = "POST"
            http.doOutput = true
            http.setRequestProperty("Authorization", "Bearer ${connection.token}")
            http.setRequestProperty("Content-Type", "application/json")
            val body = JSONObject().put("adapterId", adapterId).toString().toByteArray(Charsets.UTF_8)
            http.setFixedLengthStreamingMode(body.size)
            PosConnectionHolder.prune()
            http.outputStream.use { it.write(body) }
            // Any status other than 200 becomes an IllegalStateException with a message for the
            // user, and the finally block still releases the connection.
            if (http.responseCode != 200) {
                val message = when (http.responseCode) {
                    401 -> "Source token was rejected. Replace it in the POS and pair again."
                    403 -> "Enable the Caller ID add-on on the POS."
                    404 -> "Update the POS server to support connection checks."
                    else -> "POS connection check failed (HTTP ${http.responseCode})."
                }
                throw IllegalStateException(message)
            }
            // The acknowledgement may be at most 8 KiB.
            val response = BufferedReader(InputStreamReader(http.inputStream, Charsets.UTF_8), 8 * 1024).use { reader ->
                val chunk = CharArray(8 * 1024 + 1)
                val text = StringBuilder()
                while (true) {
                    val read = reader.read(chunk)
                    if (read < 0) break
                    // The limit counts chars and is checked before appending. Reads of 5,000 and
                    // then 4,000 chars total 9,000, which is over 8,192, so the check throws
                    // before the text is parsed.
                    check(text.length + read <= 8 * 1024) { "POS acknowledgement is too large." }
                    text.append(chunk, 0, read)
                }
                JSONObject(text.toString())
            }
            val data = response.optJSONObject("data")
            // Accepts only success true, an adapterId equal to the one sent and protocolVersion 1.
            // A missing data object also fails the check.
            check(
                response.optBoolean("success") &&
                    data?.optString("adapterId") == adapterId &&
                    data.optInt("protocolVersion") == 1,
            ) { "The server did not confirm this source. Pair again with the correct POS." }
            // Falls back to "POS" when the reply has no name.
            return data.optString("name", "POS")
        } finally {
            cutoff.cancel(false)
            PosConnectionHolder.release(http)
        }
    }

    fun openPinnedConnection(connection: PosConnection, endpoint: String): HttpsURLConnection {
        PosConnectionHolder.prune()
        // Rejects any URL other than the three endpoints stored in the connection by throwing
        // IllegalArgumentException.
        require(endpoint in listOf(connection.endpoint, connection.whatsappEndpoint, connection.checkEndpoint))
        val http = URL(endpoint).openConnection() as HttpsURLConnection
        // With no stored certificate the connection keeps the default TLS settings. With one, an
        // expired or not-yet-valid certificate throws before anything is sent.
        connection.parseServerCertificate()?.let { certificate ->
            certificate.checkValidity()
            // An in-memory key store holding only the paired certificate, so the trust manager
            // built from it trusts that certificate alone.
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType()).apply {
                load(null, null)
                setCertificateEntry("paired-pos", certificate)
            }
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(keyStore)
            // first() throws NoSuchElementException if the factory yields no X509TrustManager.
            val system = factory.trustManagers.filterIsInstance<X509TrustManager>().first()
            val trustManager = PinningTrustManager(certificate, system, 0)
            val context = SSLContext.getInstance("TLS")
            context.init(null, arrayOf<TrustManager>(trustManager), null)
            http.sslSocketFactory = context.socketFactory
            http.hostnameVerifier = PinningHostnameVerifier(0, certificate)
        }
        // Redirects are not followed, so the request cannot move beyond the allowed endpoints.
        http.instanceFollowRedirects = false
        http.connectTimeout = 5_000
        http.readTimeout = 5_000
        // Prune and add run under the list's monitor, the same lock that pair takes.
        synchronized(PosConnectionHolder.connections) {
            PosConnectionHolder.prune()
            PosConnectionHolder.connections.add(http)
        }
        return http
    }
}
