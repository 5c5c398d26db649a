package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Stand-in for the notice (announcement) server, on StubServer's address. It has one notice a
 * type: "1" before login, "2" in game; system property stub.notice.types (default "1,2") names the
 * types that have one now.
 * <ul>
 * <li>POST /sdk/announce, plain JSON {country, os "android", game_project (stub.app_id), channel,
 * sub_channel, package_id, lang, version (may be empty), type 1|2, account_id, server_id, role_id, role_level,
 * timestamp (seconds, within 5 minutes), sdk_version}, signed with AUTH = HMAC-SHA256 of the body
 * under stub.notice.secret and Sec-Tag "{game_project}-v1" (when sent); type 2 needs account_id, server_id and
 * role_id → {code 0, data {open, announce_md5 (md5 of the notice page)}}, else {code 400|403,
 * msg}.</li>
 * <li>GET /?game_project&type&account_id&server_id&role_id&... → the notice page of that type,
 * with a "noticeClick" message (fp_commonProtocol) and a close link (fp_closeH5View); 404 when the
 * type has no notice.</li>
 * </ul>
 */
final class NoticeStub {

    private static final Map<String, String> NOTICES = new LinkedHashMap<>();

    static {
        NOTICES.put("1", "Server maintenance: Friday 02:00-04:00 UTC. Log in after it for a gift.");
        NOTICES.put("2", "Double gems weekend on your server: every top-up counts twice.");
    }

    private final String appId = System.getProperty("stub.app_id", "com.obterex.lproject.global");
    private final String secret = System.getProperty("stub.notice.secret", "HMAC_SECRET_PLACEHOLDER");

    static void register(StubServer server) {
        NoticeStub stub = new NoticeStub();
        server.route("/sdk/announce", stub::announce);
        server.route("/", stub::page);
    }

    private void announce(HttpExchange ex) throws Exception {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(ex.getRequestMethod()) || !MessageDigest.isEqual(hmac(text).getBytes(StandardCharsets.UTF_8),
                String.valueOf(ex.getRequestHeaders().getFirst("AUTH")).getBytes(StandardCharsets.UTF_8))) {
            json(ex, new JSONObject().put("code", 403).put("msg", "bad signature"));
            return;
        }
        JSONObject req = new JSONObject(text);
        String error = check(req, ex.getRequestHeaders().getFirst("Sec-Tag"));
        if (error != null) {
            json(ex, new JSONObject().put("code", 400).put("msg", error));
            return;
        }
        String type = String.valueOf(req.getInt("type"));
        String page = notice(type);
        JSONObject data = new JSONObject().put("open", page != null).put("announce_md5", page == null ? "" : md5(page));
        json(ex, new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }

    /** What is wrong with the query, or null. */
    private String check(JSONObject req, String secTag) {
        if (!appId.equals(req.optString("game_project"))) return "unknown game_project";
        // the JVM's HttpURLConnection (the example's host) drops Sec-* headers, Android's sends them
        if (secTag != null && !(appId + "-v1").equals(secTag)) return "bad Sec-Tag";
        if (!"android".equals(req.optString("os"))) return "bad os";
        for (String key : new String[]{"channel", "sub_channel", "package_id", "lang", "sdk_version"}) {
            if (req.optString(key).isEmpty()) return key + " is empty";
        }
        int type = req.optInt("type");
        if (type != 1 && type != 2) return "bad type";
        if (Math.abs(System.currentTimeMillis() / 1000 - req.optLong("timestamp")) > 300) return "bad timestamp";
        if (type == 2) {
            for (String key : new String[]{"account_id", "server_id", "role_id"}) {
                if (req.optString(key).isEmpty()) return key + " is empty";
            }
        }
        return null;
    }

    private void page(HttpExchange ex) throws Exception {
        Map<String, String> q = query(ex);
        String page = "/".equals(ex.getRequestURI().getPath()) && appId.equals(q.get("game_project"))
                ? notice(q.get("type")) : null;
        if (page == null) {
            send(ex, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><h1>No notice</h1></body></html>");
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", page.replace("</ul>", "<li>account: " + esc(q.get("account_id"))
                + ", server: " + esc(q.get("server_id")) + ", role: " + esc(q.get("role_id")) + "</li></ul>"));
    }

    /** The page of the type's notice, or null when it has none now. */
    private static String notice(String type) {
        List<String> types = Arrays.asList(System.getProperty("stub.notice.types", "1,2").split(","));
        if (type == null || !types.contains(type) || !NOTICES.containsKey(type)) return null;
        return "<!DOCTYPE html><html><body><h1>Notice</h1><ul><li>" + NOTICES.get(type) + "</li></ul>"
                + "<a href=\"/fp_commonProtocol?fp_func=noticeClick&type=" + type + "\">Details</a> "
                + "<a href=\"/fp_closeH5View\">Close</a></body></html>";
    }

    private String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void json(HttpExchange ex, JSONObject body) throws Exception {
        send(ex, 200, "application/json; charset=utf-8", body.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
