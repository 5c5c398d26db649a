package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the picture review server (servers.pic_upload_review): plain JSON POSTs signed
 * with AUTH = HMAC-SHA256(app_secret, body), as the SDK's Uploader sends them; the answer is
 * {code (0 accepted), msg, data}. A wrong signature answers 403 {code 403}.
 * <p>
 * POST /api/upload/image {app_id, file_name, image (Base64)}: stores the picture and answers
 * {url, review_status "pending"}. POST /api/upload/avatar: the same, and the role_id, account_id
 * and server_id fields must be there (else code 400). GET /upload/files/&lt;name&gt; serves a stored picture.
 */
final class UploadStub {

    private final StubServer server;
    private final Path dir;

    UploadStub(StubServer server) throws IOException {
        this.server = server;
        this.dir = Files.createTempDirectory("upload-stub");
        dir.toFile().deleteOnExit();
        server.route("/api/upload/image", ex -> upload(ex, false));
        server.route("/api/upload/avatar", ex -> upload(ex, true));
        server.route("/upload/files/", this::file);
    }

    private void upload(HttpExchange ex, boolean avatar) throws Exception {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String auth = String.valueOf(ex.getRequestHeaders().getFirst("AUTH"));
        if (!"POST".equals(ex.getRequestMethod())
                || !MessageDigest.isEqual(server.hmac(body).getBytes(StandardCharsets.UTF_8), auth.getBytes(StandardCharsets.UTF_8))) {
            reply(ex, 403, new JSONObject().put("code", 403).put("msg", "bad signature"));
            return;
        }
        JSONObject request = new JSONObject(body);
        for (String field : avatar ? new String[]{"role_id", "account_id", "server_id", "image"} : new String[]{"image"}) {
            if (request.optString(field).isEmpty()) {
                reply(ex, 400, new JSONObject().put("code", 400).put("msg", field + " is missing"));
                return;
            }
        }
        String name = UUID.randomUUID() + "_" + request.optString("file_name").replaceAll("[^\\w.-]", "");
        Path file = dir.resolve(name);
        Files.write(file, Base64.getDecoder().decode(request.getString("image")));
        file.toFile().deleteOnExit();
        reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONObject()
                .put("url", server.url() + "/upload/files/" + name)
                .put("review_status", avatar && request.optInt("is_manual_review") == 0 ? "approved" : "pending")));
    }

    private void file(HttpExchange ex) throws Exception {
        Path file = dir.resolve(ex.getRequestURI().getPath().substring("/upload/files/".length())).normalize();
        if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void reply(HttpExchange ex, int status, JSONObject body) throws Exception {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
