package stubs;

import com.obterex.sdk.plugin.social.platform.StandInIdentity;
import com.sun.net.httpserver.HttpExchange;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the passport's social logins and bindings and for the FPX account server's
 * account bind (the servers can't be had here), on StubServer's transport, over Users and
 * AccountStub's passport users. A social account (bind_type and id) belongs to at most one
 * passport user. Each request's access_token must be one a platform's stand-in gave
 * (StandInIdentity) for that platform (and for social_id, when sent); else 110006.
 * <p>
 * Passport (success code 0): POST /api/social_login {bind_type, social fields}: the passport user
 * the social account belongs to, else a new one (is_new) that it is bound to.
 * /api/social_bind {session_key, bind_type, social fields}: binds it to the session's user (110002
 * for an unknown session; 110004 when it belongs to another user, 110009 when the user has
 * another account of that type). /api/social_unbind {session_key, bind_type, social fields}:
 * removes that binding (110007 when the user has no such binding; 110012 for the user's last
 * one). /api/social_check {fp_uid, bind_type, social fields}: refreshes the binding's name,
 * e-mail and avatar (110007 when not bound to that user). Each answers the passport user with
 * its bind_infos.
 * <p>
 * FPX account server (success code 1): POST /api/account/bind {session_key (passport), fp_uid,
 * device_uuid}: the device's guest account becomes the passport user's game account (its
 * channel_uid is then the fp_uid), answered as FPXUserData; 110004 when the passport user
 * already has a game account (it has logged in to the game), 110002 for a session not of fp_uid,
 * 110003 for a device without a guest account.
 * <p>
 * Discord's OAuth page: GET /oauth2/authorize {state, redirect_uri} redirects to redirect_uri
 * with code (the token of the setting stub.social.discord's identity) and state, or with
 * error=access_denied when the setting says cancel or fail.
 */
final class SocialStub {

    private static final Map<Integer, String> PLATFORMS = Map.of(13, "google", 10, "facebook", 21, "discord",
            19, "huawei", 18, "line", 20, "qq", 22, "tiktok", 16, "twitter", 12, "vk", 11, "wechat");
    /** fp_uid → its bindings, by bind_type */
    private static final Map<String, Map<Integer, JSONObject>> BINDINGS = new ConcurrentHashMap<>();

    private final StubServer server;

    SocialStub(StubServer server) {
        this.server = server;
        server.route("/api/social_login", this::socialLogin);
        server.route("/api/social_bind", this::socialBind);
        server.route("/api/social_unbind", this::socialUnbind);
        server.route("/api/social_check", this::socialCheck);
        server.route("/api/account/bind", this::accountBind);
        server.route("/oauth2/authorize", this::authorize);
    }

    /**
     * The user's bindings as the passport answers them (bind_infos).
     */
    static JSONArray bindInfos(String fpUid) {
        JSONArray infos = new JSONArray();
        Map<Integer, JSONObject> bindings = BINDINGS.get(fpUid);
        if (bindings != null) bindings.values().forEach(infos::put);
        return infos;
    }

    private static Map<Integer, JSONObject> bindingsOf(String fpUid) {
        return BINDINGS.computeIfAbsent(fpUid, k -> new LinkedHashMap<>());
    }

    /**
     * The fp_uid the platform's account id is bound to, or null.
     */
    private static String ownerOf(int type, String id) {
        for (Map.Entry<String, Map<Integer, JSONObject>> e : BINDINGS.entrySet()) {
            JSONObject binding = e.getValue().get(type);
            if (binding != null && id.equals(binding.optJSONObject("bind_info").optString("id"))) return e.getKey();
        }
        return null;
    }

    /**
     * The identity of the request's token for its bind_type, or null (answered 110006).
     */
    private StandInIdentity identity(HttpExchange ex, JSONObject req) throws Exception {
        String platform = PLATFORMS.get(req.optInt("bind_type"));
        StandInIdentity identity = StandInIdentity.ofToken(req.optString("access_token"));
        String socialId = req.optString("social_id");
        if (platform == null || identity == null || !platform.equals(identity.platform)
                || !(socialId.isEmpty() || "empty".equals(socialId) || socialId.equals(identity.id))) {
            answer(ex, 110006, "invalid social token", null);
            return null;
        }
        return identity;
    }

    private static JSONObject binding(int type, StandInIdentity identity, JSONObject req) throws Exception {
        String name = req.optString("social_name", identity.name);
        return new JSONObject().put("bind_type", type).put("bind_display_name", name.isEmpty() ? identity.id : name)
                .put("bind_info", new JSONObject().put("id", identity.id).put("name", name)
                        .put("email", req.optString("social_email")).put("avatar", req.optString("social_avatar")));
    }

    private void socialLogin(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        StandInIdentity identity = identity(ex, req);
        if (identity == null) return;
        int type = req.optInt("bind_type");
        String owner = ownerOf(type, identity.id);
        Users.User user = owner == null ? null : Users.byChannelUid(owner);
        boolean isNew = user == null;
        if (isNew) {
            user = AccountStub.addPassportUser();
            bindingsOf(user.channelUid).put(type, binding(type, identity, req));
        }
        answer(ex, 0, "ok", AccountStub.passportUser(user).put("is_new", isNew));
    }

    private void socialBind(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        Users.User user = sessionUser(ex, req);
        StandInIdentity identity = user == null ? null : identity(ex, req);
        if (identity == null) return;
        int type = req.optInt("bind_type");
        String owner = ownerOf(type, identity.id);
        if (owner != null && !owner.equals(user.channelUid)) {
            answer(ex, 110004, "this " + identity.platform + " account belongs to another account", null);
            return;
        }
        JSONObject bound = bindingsOf(user.channelUid).get(type);
        if (bound != null && owner == null) {
            answer(ex, 110009, "another " + identity.platform + " account is bound already", null);
            return;
        }
        bindingsOf(user.channelUid).put(type, binding(type, identity, req));
        answer(ex, 0, "ok", AccountStub.passportUser(user));
    }

    private void socialUnbind(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        Users.User user = sessionUser(ex, req);
        StandInIdentity identity = user == null ? null : identity(ex, req);
        if (identity == null) return;
        int type = req.optInt("bind_type");
        Map<Integer, JSONObject> bindings = bindingsOf(user.channelUid);
        if (!user.channelUid.equals(ownerOf(type, identity.id))) {
            answer(ex, 110007, "this " + identity.platform + " account is not bound", null);
        } else if (bindings.size() <= 1) {
            answer(ex, 110012, "the last login method can't be unbound", null);
        } else {
            bindings.remove(type);
            answer(ex, 0, "ok", AccountStub.passportUser(user));
        }
    }

    private void socialCheck(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        Users.User user = Users.byChannelUid(req.optString("fp_uid"));
        if (user == null) {
            answer(ex, 110003, "no such user", null);
            return;
        }
        StandInIdentity identity = identity(ex, req);
        if (identity == null) return;
        int type = req.optInt("bind_type");
        if (!user.channelUid.equals(ownerOf(type, identity.id))) {
            answer(ex, 110007, "this " + identity.platform + " account is not bound", null);
            return;
        }
        bindingsOf(user.channelUid).put(type, binding(type, identity, req));
        answer(ex, 0, "ok", AccountStub.passportUser(user));
    }

    private void accountBind(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        Users.User passport = AccountStub.userOfSession(req.optString("session_key"));
        if (passport == null || !passport.channelUid.equals(req.optString("fp_uid"))) {
            answer(ex, 110002, "session invalid", null);
            return;
        }
        Users.User guest = Users.byDevice(req.optString("device_uuid"));
        if (!passport.isNew) {
            answer(ex, 110004, "this account has a game account already", null);
            return;
        }
        if (guest == null) {
            answer(ex, 110003, "no guest account on this device", null);
            return;
        }
        Users.remove(passport);
        guest.channelUid = passport.channelUid;
        guest.sessionKey = passport.sessionKey;
        guest.device = null;
        answer(ex, 1, "ok", guest.toJson());
    }

    private void authorize(HttpExchange ex) throws Exception {
        Map<String, String> query = new LinkedHashMap<>();
        URI uri = ex.getRequestURI();
        for (String pair : String.valueOf(uri.getRawQuery()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        StandInIdentity identity = StandInIdentity.current("discord");
        String redirect = query.getOrDefault("redirect_uri", "");
        String state = URLEncoder.encode(query.getOrDefault("state", ""), StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Location", redirect + (redirect.contains("?") ? "&" : "?")
                + (identity == null ? "error=access_denied" : "code=" + URLEncoder.encode(identity.token, StandardCharsets.UTF_8))
                + "&state=" + state);
        ex.sendResponseHeaders(302, -1);
    }

    private Users.User sessionUser(HttpExchange ex, JSONObject req) throws Exception {
        Users.User user = AccountStub.userOfSession(req.optString("session_key"));
        if (user == null) answer(ex, 110002, "session expired, please log in again", null);
        return user;
    }

    private void answer(HttpExchange ex, int code, String msg, JSONObject data) throws Exception {
        JSONObject body = new JSONObject().put("code", code).put("msg", msg);
        if (data != null) body.put("data", data);
        server.reply(ex, 200, body);
    }
}
