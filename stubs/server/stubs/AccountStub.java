package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the account servers (they can't be had here), on StubServer's transport: the
 * passport (servers.fp_account) and the FPX account server (servers.account). Users live in
 * memory (Users, shared with PlatformStub's login checks): a passport user is the account whose
 * channel_uid is its fp_uid and whose session key ("fp|…") its passport session.
 * <p>
 * Passport (success code 0): POST /api/get_config (login and bind type lists, default type,
 * flags), /api/session_login {session_key} (the user of a session this server issued, else
 * 110002), /api/get_user_login_type_list {fp_uid} (that user's bindings).
 * <p>
 * FPX account server (success code 1): POST /api/account/guest_login {device_uuid}: that
 * player's guest account, a new one (is_new true) the first time. Setting stub.account.guest_code
 * (e.g. 110018 blocked, 130001 stopped) makes it answer that code instead.
 * <p>
 * Setting stub.account.down=true: every account endpoint answers 503, as a server that is down.
 */
public final class AccountStub {

    private final StubServer server;

    AccountStub(StubServer server) {
        this.server = server;
        route("/api/get_config", this::getConfig);
        route("/api/session_login", this::sessionLogin);
        route("/api/get_user_login_type_list", this::userLoginTypeList);
        route("/api/account/guest_login", this::guestLogin);
    }

    /**
     * With the setting stub.account.down=true every account endpoint answers 503 without a body,
     * as a server that is down.
     */
    private void route(String path, StubServer.Route route) {
        server.route(path, ex -> {
            if (Boolean.getBoolean("stub.account.down")) {
                ex.sendResponseHeaders(503, -1);
                return;
            }
            route.serve(ex);
        });
    }

    /**
     * A new passport user, with its passport session.
     */
    public static Users.User addPassportUser() {
        Users.User user = Users.create(null);
        user.sessionKey = "fp|" + user.channelUid + "|" + UUID.randomUUID();
        return user;
    }

    /**
     * The passport user of a session key this server issued, or null.
     */
    static Users.User userOfSession(String sessionKey) {
        String[] parts = String.valueOf(sessionKey).split("\\|");
        Users.User user = parts.length == 3 && "fp".equals(parts[0]) ? Users.byChannelUid(parts[1]) : null;
        return user != null && sessionKey.equals(user.sessionKey) ? user : null;
    }

    private void getConfig(HttpExchange ex) throws Exception {
        if (server.readRequest(ex) == null) return;
        JSONObject data = new JSONObject()
                .put("default_login_type", 102)
                .put("default_mobile_csc", "1")
                .put("mobile_csc_country_list_url", server.url() + "/api/csc_list")
                .put("privacy_agreement", server.url() + "/privacy.html")
                .put("user_agreement", server.url() + "/terms.html")
                .put("show_start_new_game", true)
                .put("show_account_delete", true)
                .put("show_login_toast", true)
                .put("show_device_login", true)
                .put("login_support_type_list", new JSONArray().put(102).put(101).put(13).put(10).put(21).put(18).put(20).put(22).put(16).put(12).put(11))
                .put("bind_support_type_list", new JSONArray().put(102).put(101).put(13).put(10).put(21).put(18).put(20).put(22).put(16).put(12).put(11))
                .put("location", new JSONObject().put("continent", "EU").put("country", "DE"))
                .put("minor", new JSONObject().put("show_confirm", false));
        server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }

    private void sessionLogin(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        Users.User user = userOfSession(req.optString("session_key"));
        if (user == null) {
            server.reply(ex, 200, new JSONObject().put("code", 110002).put("msg", "session expired, please log in again"));
            return;
        }
        server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok").put("data", passportUser(user)));
    }

    private void userLoginTypeList(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        Users.User user = Users.byChannelUid(req.optString("fp_uid"));
        if (user == null) {
            server.reply(ex, 200, new JSONObject().put("code", 110003).put("msg", "no such user"));
            return;
        }
        server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok").put("data", passportUser(user)));
    }

    private void guestLogin(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        Integer forced = Integer.getInteger("stub.account.guest_code");
        if (forced != null) {
            server.reply(ex, 200, new JSONObject().put("code", forced).put("msg", "guest login refused (" + forced + ")"));
            return;
        }
        String player = req.optString("device_uuid");
        if (player.isEmpty()) {
            server.reply(ex, 200, new JSONObject().put("code", 10106).put("msg", "device_uuid missing"));
            return;
        }
        Users.User user = Users.byDevice(player);
        if (user == null) {
            user = Users.create(player);
        }
        JSONObject data = user.toJson();
        user.isNew = false;
        server.reply(ex, 200, new JSONObject().put("code", 1).put("msg", "ok").put("data", data));
    }

    /**
     * A passport user as the passport answers it (FPUser's fields), with its bindings (shown by
     * their address; a phone's country code in its info's name).
     */
    static JSONObject passportUser(Users.User user) throws Exception {
        JSONArray bindInfos = new JSONArray();
        for (java.util.Map.Entry<Integer, String> binding : user.bindings.entrySet()) {
            String address = binding.getValue();
            JSONObject social = SocialStub.binding(binding.getKey(), address);
            bindInfos.put(social != null ? social : new JSONObject().put("bind_type", binding.getKey()).put("bind_display_name", address)
                    .put("bind_info", new JSONObject().put("id", address)
                            .put("name", binding.getKey() == 101 ? address.substring(1).split(" ")[0] : address)
                            .put("email", binding.getKey() == 102 ? address : "")));
        }
        return new JSONObject()
                .put("fp_uid", Long.parseLong(user.channelUid))
                .put("session_key", user.sessionKey)
                .put("session_key_timeout", user.createTs + 30L * 24 * 3600)
                .put("is_new", false)
                .put("ctime", user.createTs)
                .put("bind_display_name", "")
                .put("user_display_name", "Player " + user.channelUid)
                .put("bind_infos", bindInfos);
    }
}
