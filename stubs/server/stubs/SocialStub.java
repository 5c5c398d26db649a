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

import org.json.JSONObject;

/**
 * Stand-in for the passport's social logins and bindings (the passport can't be had here), on
 * StubServer's transport, over the shared Users: a social account (bind_type and id) is a binding
 * of at most one passport user (Users.User.bindings); its name, e-mail and avatar are kept here
 * for the user's bind_infos (AccountStub.passportUser). Each request's access_token must be one a
 * platform's stand-in gave (StandInIdentity) for that platform (and for social_id, when sent);
 * else 110006. Success code 0; each answers the passport user as AccountStub.passportUser.
 * <p>
 * POST /api/social_login {bind_type, social fields}: the passport user the social account is bound
 * to, else a new one (is_new) that it is bound to. /api/social_bind {session_key, bind_type,
 * social fields}: binds it to the session's user (110002 for an unknown session; 110004 when it
 * is bound to another user, 110009 when the user has another account of that type).
 * /api/social_unbind {session_key, bind_type, social fields}: removes that binding (110007 when
 * the user has no such binding; 110012 for the user's last one). /api/social_check {fp_uid,
 * bind_type, social fields}: refreshes the binding's name, e-mail and avatar (110007 when not
 * bound to that user). A guest account becomes the passport user's game account through the FPX
 * account bind (UserCenterStub).
 * <p>
 * Discord's OAuth page: GET /oauth2/authorize {state, redirect_uri} redirects to redirect_uri
 * with code (the token of the setting stub.social.discord's identity) and state, or with
 * error=access_denied when the setting says cancel or fail.
 */
final class SocialStub {

    private static final Map<Integer, String> PLATFORMS = Map.of(13, "google", 10, "facebook", 21, "discord",
            19, "huawei", 18, "line", 20, "qq", 22, "tiktok", 16, "twitter", 12, "vk", 11, "wechat");
    /** "bind_type:id" → the binding as bind_infos shows it */
    private static final Map<String, JSONObject> PROFILES = new ConcurrentHashMap<>();

    private final StubServer server;

    SocialStub(StubServer server) {
        this.server = server;
        server.route("/api/social_login", this::socialLogin);
        server.route("/api/social_bind", this::socialBind);
        server.route("/api/social_unbind", this::socialUnbind);
        server.route("/api/social_check", this::socialCheck);
        server.route("/oauth2/authorize", this::authorize);
    }

    /**
     * The social binding as bind_infos shows it, or null for another kind of binding.
     */
    static JSONObject binding(int type, String id) {
        return PROFILES.get(type + ":" + id);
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

    /**
     * Binds the social account to the user, with the name, e-mail and avatar the request gives.
     */
    private static void bind(Users.User user, int type, StandInIdentity identity, JSONObject req) throws Exception {
        String name = req.optString("social_name");
        PROFILES.put(type + ":" + identity.id, new JSONObject().put("bind_type", type)
                .put("bind_display_name", name.isEmpty() ? identity.id : name)
                .put("bind_info", new JSONObject().put("id", identity.id).put("name", name)
                        .put("email", req.optString("social_email")).put("avatar", req.optString("social_avatar"))));
        user.bindings.put(type, identity.id);
    }

    private void socialLogin(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        StandInIdentity identity = identity(ex, req);
        if (identity == null) return;
        int type = req.optInt("bind_type");
        Users.User user = Users.byBinding(type, identity.id);
        boolean isNew = user == null;
        if (isNew) {
            user = AccountStub.addPassportUser();
            bind(user, type, identity, req);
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
        Users.User owner = Users.byBinding(type, identity.id);
        if (owner != null && owner != user) {
            answer(ex, 110004, "this " + identity.platform + " account is bound to another account", null);
        } else if (owner == null && user.bindings.containsKey(type)) {
            answer(ex, 110009, "another " + identity.platform + " account is bound already", null);
        } else {
            bind(user, type, identity, req);
            answer(ex, 0, "ok", AccountStub.passportUser(user));
        }
    }

    private void socialUnbind(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        Users.User user = sessionUser(ex, req);
        StandInIdentity identity = user == null ? null : identity(ex, req);
        if (identity == null) return;
        int type = req.optInt("bind_type");
        if (!identity.id.equals(user.bindings.get(type))) {
            answer(ex, 110007, "this " + identity.platform + " account is not bound", null);
        } else if (user.bindings.size() <= 1) {
            answer(ex, 110012, "the last login method can't be unbound", null);
        } else {
            user.bindings.remove(type);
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
        if (!identity.id.equals(user.bindings.get(type))) {
            answer(ex, 110007, "this " + identity.platform + " account is not bound", null);
            return;
        }
        bind(user, type, identity, req);
        answer(ex, 0, "ok", AccountStub.passportUser(user));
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
