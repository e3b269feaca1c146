// Stand-in for the POS: a small HTTPS server on this machine doing the POS's side of pairing, the
// connection check and event intake. It makes its own self-signed certificate at start (with the
// JDK's keytool), and its pairing code is that certificate's fingerprint code followed by a secret
// part; a code is good for one pairing within five minutes. Tests and runs reach it by a host name
// that the JDK hosts file (-Djdk.net.hosts.file) maps to 127.0.0.1, since the app refuses localhost.
package pos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public final class StubPosServer {
    public static final String HOST = "pos.test";
    static final String ALPHABET = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";

    public final X509Certificate certificate;
    public final List<JSONObject> calls = new CopyOnWriteArrayList<>();
    public final List<JSONObject> whatsapp = new CopyOnWriteArrayList<>();
    /** With WhatsApp on, pairing hands out a WhatsApp endpoint too. */
    public volatile boolean whatsappEnabled = true;
    /** When set, events are refused (HTTP 422) with this reason. */
    public volatile String refuseReason;
    private final HttpsServer server;
    private final SecureRandom random = new SecureRandom();
    private volatile String code;
    private volatile Instant codeExpiresAt;
    private volatile String token;

    public StubPosServer() throws Exception {
        File store = File.createTempFile("stub-pos", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "pos",
                "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=" + HOST, "-validity", "30", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", "stubpass", "-keypass", "stubpass").redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IOException("keytool could not make the stub POS certificate");
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "stubpass".toCharArray());
        }
        store.delete();
        certificate = (X509Certificate) keys.getCertificate("pos");
        KeyManagerFactory managers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        managers.init(keys, "stubpass".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
        newCode();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String origin() {
        return "https://" + HOST + ":" + port();
    }

    public String code() {
        return code;
    }

    /** Issues a new five-minute pairing code: the certificate's fingerprint code and 8 secret symbols. */
    public String newCode() throws Exception {
        StringBuilder secret = new StringBuilder();
        for (int i = 0; i < 8; i++) secret.append(ALPHABET.charAt(random.nextInt(32)));
        code = fingerprintCode(certificate) + secret;
        codeExpiresAt = Instant.now().plusSeconds(300);
        return code;
    }

    /** The pairing QR the POS shows: version, code, expiry and its address. */
    public String pairingQr() {
        return "alrera-helper://pair?=1&code=" + code + "&expiresAt=" + codeExpiresAt
                + "&address=" + URLEncoder.encode(origin(), StandardCharsets.UTF_8);
    }

    public void stop() {
        server.stop(0);
    }

    /** Twelve 5-bit groups of the certificate's SHA-256, in the code alphabet. */
    static String fingerprintCode(X509Certificate certificate) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
        StringBuilder text = new StringBuilder();
        for (int bit = 0; bit < 60; bit += 5) {
            int pair = ((hash[bit / 8] & 0xFF) << 8) | (hash[bit / 8 + 1] & 0xFF);
            text.append(ALPHABET.charAt((pair >> (11 - bit % 8)) & 0x1F));
        }
        return text.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, new JSONObject().put("success", false));
            } else if (path.equals("/v1/mobile-helper/pair")) {
                pair(exchange, body);
            } else if (token == null || !("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, new JSONObject().put("success", false).put("error", "Unknown source token."));
            } else if (path.equals("/v1/caller-id/check")) {
                reply(exchange, 200, new JSONObject().put("success", true).put("data", new JSONObject()
                        .put("adapterId", body.optString("adapterId")).put("protocolVersion", 1).put("name", "Stub POS")));
            } else if (path.equals("/v1/caller-id/events") || path.equals("/v1/mobile-helper/whatsapp/events")) {
                if (refuseReason != null) {
                    reply(exchange, 422, new JSONObject().put("success", false).put("error", refuseReason));
                    return;
                }
                (path.contains("whatsapp") ? whatsapp : calls).add(body);
                reply(exchange, 200, new JSONObject().put("success", true));
            } else {
                reply(exchange, 404, new JSONObject().put("success", false));
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        }
    }

    private void pair(HttpExchange exchange, JSONObject body) throws Exception {
        if (code == null || !code.equals(body.optString("code")) || Instant.now().isAfter(codeExpiresAt)) {
            reply(exchange, 400, new JSONObject().put("success", false).put("error", "Code expired or incorrect."));
            return;
        }
        code = null;
        byte[] secret = new byte[24];
        random.nextBytes(secret);
        token = Base64.getUrlEncoder().withoutPadding().encodeToString(secret);
        JSONObject data = new JSONObject().put("protocolVersion", 1).put("adapterId", "stub-pos-1").put("token", token)
                .put("endpoint", "/v1/caller-id/events")
                .put("serverCertificate", Base64.getEncoder().encodeToString(certificate.getEncoded()));
        if (whatsappEnabled) data.put("whatsappEndpoint", "/v1/mobile-helper/whatsapp/events");
        reply(exchange, 200, new JSONObject().put("success", true).put("data", data));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        String text = buffer.toString(StandardCharsets.UTF_8);
        return text.isEmpty() ? "{}" : text;
    }

    private static void reply(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
