/*
 * One CommonStub is made in register and serves every route, so the help pages and /api/unread
 * share its unread map. The static helpers body, query, json and html read requests and write
 * replies, and json always sends HTTP status 200, even when the body carries code 403 or 404. As
 * an example of the store price, 4.99 × 0.9 = 4.491 is formatted with two decimals as "$4.49".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the common module's servers (plain JSON, on StubServer's address):
 * <ul>
 * <li>FunPay: POST /api/sdk/inappproducts {game_project, country, source} → {code 0, data [{product_id,
 * price, currency, currency_symbol}]} for the known game project; GET /sdk/pay?openid&oid&l&g&s&tc → the
 * pay page of the order, openid decrypted (AES/CBC, key stub.funpay.key, iv stub.funpay.iv, as in
 * fpx_config.json's servers.funpay).</li>
 * <li>FunStore: POST /api/direct/init → {code 0, message, data {images, primary_color, status "open",
 * is_mj, popup_msg, open_type, store_name}}; POST /api/direct/product {product_id, order_id, ...} →
 * {code 0, message, data {display_price, lang_contents {content_1, content_1_style, content_2,
 * content_2_style}}}, the store's price 10% under the in-app one.</li>
 * <li>Help center: GET /help-center and /tickets (its pages, the tickets page marks the account's
 * messages read); POST /api/unread, signed with HMAC-SHA256 of stub.help.secret in header "sign" →
 * {code 0, data {unread}}: each account starts with one unread welcome message.</li>
 * </ul>
 */
final class CommonStub {

    /** The game project it sells for, and its products: id → price in USD. */
    static final String GAME_PROJECT = "lproject";
    private static final Map<String, String> PRODUCTS = new LinkedHashMap<>();

    static {
        PRODUCTS.put("lproject.gem.60", "0.99");
        PRODUCTS.put("lproject.gem.300", "4.99");
        PRODUCTS.put("lproject.gem.980", "14.99");
    }

    private final String payKey = System.getProperty("stub.funpay.key", "fp-funpay-key-16");
    private final String payIv = System.getProperty("stub.funpay.iv", "fp-funpay-iv-016");
    private final String helpSecret = System.getProperty("stub.help.secret", "stub-help-secret");
    /** Unread messages by account; absent means the welcome message is still unread. */
    private final Map<String, Integer> unread = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        CommonStub stub = new CommonStub();
        server.route("/api/sdk/inappproducts", stub::products);
        server.route("/sdk/pay", stub::payPage);
        server.route("/api/direct/init", stub::storeInit);
        server.route("/api/direct/product", stub::storeProduct);
        server.route("/help-center", ex -> stub.helpPage(ex, "Help center"));
        server.route("/tickets", ex -> stub.helpPage(ex, "Tickets"));
        server.route("/api/unread", stub::unread);
    }

    private void products(HttpExchange ex) throws Exception {
        JSONObject req = body(ex);
        if (!GAME_PROJECT.equals(req.optString("game_project"))) {
            json(ex, new JSONObject().put("code", 404).put("msg", "unknown game_project"));
            return;
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, String> p : PRODUCTS.entrySet()) {
            data.put(new JSONObject().put("product_id", p.getKey()).put("price", p.getValue())
                    .put("currency", "USD").put("currency_symbol", "$"));
        }
        json(ex, new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }

    private void payPage(HttpExchange ex) throws Exception {
        Map<String, String> q = query(ex);
        String uid;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(payKey.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(payIv.getBytes(StandardCharsets.UTF_8)));
            uid = new String(cipher.doFinal(Base64.getDecoder().decode(q.getOrDefault("openid", ""))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            html(ex, 400, "<h1>Bad openid</h1>");
            return;
        }
        html(ex, 200, "<h1>Pay order " + esc(q.get("oid")) + "</h1><p>uid: " + esc(uid) + "</p><p>game: "
                + esc(q.get("g")) + ", lang: " + esc(q.get("l")) + ", source: " + esc(q.get("s")) + "</p><p>cargo: "
                + esc(q.get("tc")) + "</p><button onclick=\"JsHandler.callSdk('close_webview')\">Close</button>");
    }

    private void storeInit(HttpExchange ex) throws Exception {
        JSONObject req = body(ex);
        if (!GAME_PROJECT.equals(req.optString("game_project"))) {
            json(ex, new JSONObject().put("code", 404).put("message", "unknown game_project"));
            return;
        }
        JSONObject data = new JSONObject().put("images", new JSONObject()).put("primary_color", 0)
                .put("status", "open").put("is_mj", 0).put("open_type", "external").put("store_name", "Obterex Store")
                .put("popup_msg", "Pay in the store and get a bonus gift");
        json(ex, new JSONObject().put("code", 0).put("message", "ok").put("data", data));
    }

    private void storeProduct(HttpExchange ex) throws Exception {
        JSONObject req = body(ex);
        String price = PRODUCTS.get(req.optString("product_id"));
        if (price == null || !GAME_PROJECT.equals(req.optString("game_project"))) {
            json(ex, new JSONObject().put("code", 404).put("message", "unknown product"));
            return;
        }
        String storePrice = String.format(java.util.Locale.ROOT, "%.2f", Double.parseDouble(price) * 0.9);
        JSONObject lang = new JSONObject().put("content_1", "$" + price).put("content_1_style", "line-through")
                .put("content_2", "10% off for order " + req.optString("order_id")).put("content_2_style", "underline");
        json(ex, new JSONObject().put("code", 0).put("message", "ok")
                .put("data", new JSONObject().put("display_price", "$" + storePrice).put("lang_contents", lang)));
    }

    private void helpPage(HttpExchange ex, String title) throws Exception {
        Map<String, String> q = query(ex);
        if ("Tickets".equals(title)) {
            unread.put(q.getOrDefault("accountId", ""), 0);
        }
        StringBuilder page = new StringBuilder("<h1>" + title + "</h1><ul>");
        for (Map.Entry<String, String> e : q.entrySet()) {
            page.append("<li>").append(esc(e.getKey())).append(": ").append(esc(e.getValue())).append("</li>");
        }
        html(ex, 200, page.append("</ul>").toString());
    }

    private void unread(HttpExchange ex) throws Exception {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(helpSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sign = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) sign.append(String.format("%02x", b));
        if (!MessageDigest.isEqual(sign.toString().getBytes(StandardCharsets.UTF_8),
                String.valueOf(ex.getRequestHeaders().getFirst("sign")).getBytes(StandardCharsets.UTF_8))) {
            json(ex, new JSONObject().put("code", 403).put("msg", "bad sign"));
            return;
        }
        int count = unread.getOrDefault(new JSONObject(text).optString("accountId"), 1);
        json(ex, new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONObject().put("unread", count)));
    }

    static JSONObject body(HttpExchange ex) throws Exception {
        return new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            // '+' is a Base64 character in openid, not a space: only %-escapes are decoded there
            String value = i < 0 ? "" : pair.substring(i + 1);
            q.put(key, URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return q;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void json(HttpExchange ex, JSONObject body) throws Exception {
        send(ex, 200, "application/json; charset=utf-8", body.toString());
    }

    static void html(HttpExchange ex, int status, String body) throws Exception {
        send(ex, status, "text/html; charset=utf-8", "<!DOCTYPE html><html><body>" + body + "</body></html>");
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
