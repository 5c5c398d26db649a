package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the passport's code login (the passport can't be had here), on StubServer's
 * transport and over the shared Users: an address is an e-mail, or "+csc mobile" for a phone.
 * <p>
 * POST /api/send_code {bind_type, email | mobile+csc}: makes a 6-digit code for the address,
 * remembers it and prints "passport stand-in: code NNNNNN for ADDRESS" (a run types it in).
 * POST /api/login {bind_type, email | mobile+csc, code}: the right code logs in that address's
 * passport user (a new one the first time); a wrong one answers 110005 and its message.
 * POST /api/mobile_quick_login {mobile_quick_login_token "richauth-token-NUMBER", carrier}: the
 * user of "+86 NUMBER". POST /api/behavior_verify {verify_data {rid}}: a new rid of the captcha
 * stand-in ("sm-rid-…") passes this device's captcha. POST /api/send_code_to_parent {parent_email}: a
 * message to the parent, printed. GET /api/csc_list: the country codes of the phone page.
 * <p>
 * Captcha (110011) is asked of a device that has passed none, on send_code and login of an
 * address containing "captcha", or of every address with the setting stub.login.captcha=true.
 * Minors confirmation (120001) is asked on login of an address containing "minor" (or every one,
 * stub.login.minors=true) until the request says is_adult=1, or child_finish_valid=1 once a
 * parent's consent was asked for that address.
 */
public final class LoginStub {

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> sent = new ConcurrentHashMap<>();
    private final Set<String> usedRids = ConcurrentHashMap.newKeySet();
    private final Set<String> passedDevices = ConcurrentHashMap.newKeySet();
    private final Set<String> parentAsked = ConcurrentHashMap.newKeySet();

    LoginStub(StubServer server) {
        this.server = server;
        server.route("/api/send_code", this::sendCode);
        server.route("/api/login", this::login);
        server.route("/api/mobile_quick_login", this::quickLogin);
        server.route("/api/behavior_verify", this::behaviorVerify);
        server.route("/api/send_code_to_parent", this::sendCodeToParent);
        server.route("/api/csc_list", this::cscList);
    }

    /**
     * Uses up the code /api/send_code sent to the address (a passport code is good once, here or
     * at the user center's endpoints): whether it was that one.
     */
    boolean useCode(String address, String code) {
        return codes.remove(address, code);
    }

    /**
     * The last code sent to the address (what its owner reads in the mail or text), or "".
     */
    public String lastCode(String address) {
        return sent.getOrDefault(address, "");
    }

    private static String address(JSONObject req) {
        return req.optInt("bind_type") == 101
                ? "+" + req.optString("csc") + " " + req.optString("mobile")
                : req.optString("email");
    }

    /**
     * 110011 when this request's address asks for a captcha and its device has passed none.
     */
    private boolean needsCaptcha(JSONObject req, String address) {
        return (Boolean.getBoolean("stub.login.captcha") || address.contains("captcha"))
                && !passedDevices.contains(req.optString("device_uuid"));
    }

    private void sendCode(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        String address = address(req);
        if (address.isEmpty() || address.endsWith(" ")) {
            server.reply(ex, 200, error(110001, "address missing"));
            return;
        }
        if (needsCaptcha(req, address)) {
            server.reply(ex, 200, error(110011, "please complete the captcha"));
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(address, code);
        sent.put(address, code);
        System.out.println("passport stand-in: code " + code + " for " + address);
        server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok"));
    }

    private void login(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        String address = address(req);
        if (needsCaptcha(req, address)) {
            server.reply(ex, 200, error(110011, "please complete the captcha"));
            return;
        }
        String code = codes.get(address);
        if (code == null || !code.equals(req.optString("code"))) {
            server.reply(ex, 200, error(110005, "The verification code is wrong or has expired."));
            return;
        }
        if ((Boolean.getBoolean("stub.login.minors") || address.contains("minor"))
                && req.optInt("is_adult") != 1 && !(req.optInt("child_finish_valid") == 1 && parentAsked.contains(address))) {
            server.reply(ex, 200, error(120001, "Are you 16 or older?"));
            return;
        }
        codes.remove(address);
        answerUser(ex, address, req.optInt("bind_type"));
    }

    private void quickLogin(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        String token = req.optString("mobile_quick_login_token");
        if (!token.startsWith("richauth-token-") || token.length() <= "richauth-token-".length()) {
            server.reply(ex, 200, error(110006, "one-tap token invalid"));
            return;
        }
        answerUser(ex, "+86 " + token.substring("richauth-token-".length()), 101);
    }

    private void behaviorVerify(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        JSONObject verify = req.optJSONObject("verify_data");
        String rid = verify == null ? "" : verify.optString("rid");
        if (!"sm".equals(req.optString("captcha_channel")) || !rid.startsWith("sm-rid-") || !usedRids.add(rid)) {
            server.reply(ex, 200, error(110012, "captcha not passed"));
            return;
        }
        passedDevices.add(req.optString("device_uuid"));
        server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok"));
    }

    private void sendCodeToParent(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        String parent = req.optString("parent_email");
        if (!parent.contains("@")) {
            server.reply(ex, 200, error(110001, "parent e-mail missing"));
            return;
        }
        parentAsked.add(address(req));
        System.out.println("passport stand-in: consent request for " + address(req) + " sent to " + parent);
        server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok").put("data", true));
    }

    private void cscList(HttpExchange ex) throws Exception {
        byte[] body = new JSONArray()
                .put(new JSONObject().put("csc", "1").put("name", "United States"))
                .put(new JSONObject().put("csc", "44").put("name", "United Kingdom"))
                .put(new JSONObject().put("csc", "49").put("name", "Germany"))
                .put(new JSONObject().put("csc", "81").put("name", "Japan"))
                .put(new JSONObject().put("csc", "86").put("name", "China"))
                .toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    /**
     * The passport user of the address (a new one the first time, bound to it), with its bindings.
     */
    private void answerUser(HttpExchange ex, String address, int bindType) throws Exception {
        Users.User user = Users.byBinding(bindType, address);
        boolean isNew = user == null;
        if (isNew) {
            user = AccountStub.addPassportUser();
            user.bindings.put(bindType, address);
        }
        JSONObject data = AccountStub.passportUser(user).put("is_new", isNew)
                .put("bind_display_name", address).put("user_display_name", address);
        server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }
}
