package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in for the FPX servers (they can't be had here), on 127.0.0.1. It answers as the SDK's
 * FunRequestHelper expects: the request body is Base64 AES/CBC text of the JSON, signed with
 * AUTH = HMAC-SHA256(app_secret, json), and the reply is Base64 AES/CBC text of the answer.
 * <p>
 * Settings (system properties): stub.port (18080), stub.app_secret, stub.api_key, stub.api_iv
 * (as in src/main/assets/fpx_config.json and FunRequestHelper), stub.config.version (1), the
 * version of the config it serves.
 * <p>
 * POST /api/config {channel_id, package_id, app_id}: code 0 and data {version, servers (each
 * server this stand-in serves, at its own address), extends {client_ip, server_time}}.
 * The push server's endpoints: PushStub; the payment server's: PayStub.
 */
public final class StubServer {

    private final HttpServer server;
    private final String appSecret = System.getProperty("stub.app_secret", "stub-app-secret");
    private final String apiKey = System.getProperty("stub.api_key", "YOUR_FPX_API_KEY");
    private final String apiIv = System.getProperty("stub.api_iv", "1234567890abcdef");
    public final BiStub bi;
    public final PushStub push;
    public final LoginStub login;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/api/config", this::config);
        new AccountStub(this);
        login = new LoginStub(this);
        new PlatformStub(this);
        new SocialStub(this);
        new UploadStub(this);
        new UserCenterStub(this);
        bi = new BiStub(this);
        CommonStub.register(this);
        PrivacyStub.register(this);
        push = new PushStub(this);
        NoticeStub.register(this);
        new PayStub(this);
        server.start();
    }

    /**
     * One endpoint; a failure answers 500.
     */
    interface Route {
        void serve(HttpExchange ex) throws Exception;
    }

    void route(String path, Route route) {
        server.createContext(path, ex -> {
            try {
                route.serve(ex);
            } catch (Exception e) {
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public static int port() {
        return Integer.getInteger("stub.port", 18080);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void config(HttpExchange ex) throws Exception {
        if (readRequest(ex) == null) return;
        JSONObject data = new JSONObject()
                .put("version", Integer.getInteger("stub.config.version", 1))
                .put("servers", new JSONObject().put("sdk_config_server", new JSONObject().put("domain", url()))
                        .put("push", new JSONObject().put("domain", url())))
                .put("extends", new JSONObject()
                        .put("client_ip", ex.getRemoteAddress().getAddress().getHostAddress())
                        .put("server_time", System.currentTimeMillis()));
        reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }

    /**
     * The decrypted JSON of a POST whose AUTH matches; else answers 403 and returns null.
     */
    JSONObject readRequest(HttpExchange ex) throws Exception {
        try {
            String plain = new String(aes(Cipher.DECRYPT_MODE,
                    Base64.getDecoder().decode(read(ex.getRequestBody()))), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("AUTH");
            if (!"POST".equals(ex.getRequestMethod()) || !MessageDigest.isEqual(
                    hmac(plain).getBytes(StandardCharsets.UTF_8), String.valueOf(auth).getBytes(StandardCharsets.UTF_8))) {
                reply(ex, 403, new JSONObject().put("code", 403).put("msg", "bad signature"));
                return null;
            }
            return new JSONObject(plain);
        } catch (Exception e) {
            reply(ex, 400, new JSONObject().put("code", 400).put("msg", "bad request: " + e.getMessage()));
            return null;
        }
    }

    void reply(HttpExchange ex, int status, JSONObject body) throws Exception {
        byte[] bytes = Base64.getEncoder().encode(aes(Cipher.ENCRYPT_MODE, body.toString().getBytes(StandardCharsets.UTF_8)));
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private byte[] aes(int mode, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(apiKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(apiIv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(input);
    }

    String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
