package offlinemap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Replacement for the offline-map server that OlmUtil posts to (outside code that can't be had).
 * It serves HTTPS on loopback with a self-signed certificate that the JDK's keytool makes for it,
 * and makes HttpsURLConnection trust that certificate, as the phone would. Its RSA key also opens
 * the posted content: the app encrypts with publicKey() (RsaUtils.publicKey, "your own key").
 * <ul>
 * <li>POST /api/amapoffline/license: the licence server; it always refuses (403).</li>
 * <li>POST /api/amapoffline/merge, form field content = the request JSON encrypted in RSA blocks:
 * the licensed map data for a request whose "sig" the licence server issued; it issues none, so
 * each well-formed request is refused (403).</li>
 * <li>GET /tiles/zoom/x/y: the bytes of a tile it holds (file root/zoom/x/y).</li>
 * </ul>
 */
public class OfflineMapServer implements AutoCloseable {

    private final File root;
    private final String host = InetAddress.getLoopbackAddress().getHostAddress();
    private final RSAPublicKey publicKey;
    private final PrivateKey privateKey;
    private final HttpsServer server;

    public OfflineMapServer(File root) throws IOException, GeneralSecurityException, InterruptedException {
        this.root = root;
        char[] password = "olm-server".toCharArray();
        File store = Files.createTempDirectory("olm-server").resolve("server.p12").toFile();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + host,
                "-ext", "SAN=ip:" + host, "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(password), "-keypass", new String(password)).redirectErrorStream(true).start();
        String keytoolOutput = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + keytoolOutput);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        store.delete();
        store.getParentFile().delete();
        privateKey = (PrivateKey) keyStore.getKey("server", password);
        publicKey = (RSAPublicKey) keyStore.getCertificate("server").getPublicKey();

        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/amapoffline/license", exchange -> reply(exchange, 403, "{\"code\":403,\"msg\":\"licence refused\"}"));
        server.createContext("/api/amapoffline/merge", this::merge);
        server.createContext("/tiles/", this::tile);
        server.start();
    }

    /** https://host:port of the server, to stand where the app's server address does */
    public String baseUrl() {
        return "https://" + host + ":" + server.getAddress().getPort();
    }

    /** the X.509 public key, Base64, as RsaUtils.publicKey takes it */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(publicKey.getEncoded());
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void merge(HttpExchange exchange) throws IOException {
        try {
            decrypt(form(exchange).get("content"));
        } catch (RuntimeException | GeneralSecurityException e) {
            reply(exchange, 400, "{\"code\":400,\"msg\":\"bad content\"}");
            return;
        }
        // the licence server issues no sig, so the request's sig is not one it issued
        reply(exchange, 403, "{\"code\":403,\"msg\":\"sig not issued\"}");
    }

    private void tile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/tiles/".length());
        File file = new File(root, path);
        if (!path.matches("\\d+/\\d+/\\d+") || !file.isFile()) {
            reply(exchange, 404, "");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    // the blocks of RsaUtils.encryptInBlocks: each one Base64 of one RSA/PKCS1 ciphertext
    private String decrypt(String content) throws GeneralSecurityException {
        int block = (publicKey.getModulus().bitLength() / 8 + 2) / 3 * 4;
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey);
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < content.length(); i += block) {
            byte[] part = Base64.getDecoder().decode(content.substring(i, Math.min(content.length(), i + block)));
            json.append(new String(rsa.doFinal(part), StandardCharsets.UTF_8));
        }
        return json.toString();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
