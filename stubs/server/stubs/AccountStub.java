package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the account servers (they can't be had here), on StubServer's transport: the
 * passport (servers.fp_account) and the FPX account server (servers.account). Users live in
 * memory for the server's life.
 * <p>
 * Passport (success code 0): POST /api/get_config (login and bind type lists, default type,
 * flags), /api/session_login {session_key} (the user of a session this server issued, else
 * 110002), /api/get_user_login_type_list {fp_uid} (that user's bindings).
 * <p>
 * FPX account server (success code 1): POST /api/account/guest_login {device_uuid}: that
 * player's guest account, a new one (is_new true) the first time. Setting stub.account.guest_code
 * (e.g. 110018 blocked, 130001 stopped) makes it answer that code instead.
 */
final class AccountStub {

    /** A passport user. */
    static final class User {
        final long fpUid;
        final String sessionKey;
        final long ctime = System.currentTimeMillis() / 1000;
        final JSONArray bindInfos = new JSONArray();
        String displayName = "";

        User(long fpUid) {
            this.fpUid = fpUid;
            this.sessionKey = "fp|" + fpUid + "|" + UUID.randomUUID();
        }
    }

    private static AccountStub current;

    private final AtomicLong nextId = new AtomicLong(10001);
    private final Map<Long, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    /** FPX accounts by player (device_uuid) for guests and by "fp:" + fp_uid for passport users. */
    private final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private final StubServer server;

    AccountStub(StubServer server) {
        this.server = server;
        current = this;
        server.route("/api/get_config", this::getConfig);
        server.route("/api/session_login", this::sessionLogin);
        server.route("/api/get_user_login_type_list", this::userLoginTypeList);
        server.route("/api/account/guest_login", this::guestLogin);
    }

    /** The stand-in of the running StubServer. */
    static AccountStub current() {
        return current;
    }

    /** A new passport user. */
    User addUser(String displayName) {
        User user = new User(nextId.getAndIncrement());
        user.displayName = displayName;
        users.put(user.fpUid, user);
        sessions.put(user.sessionKey, user);
        return user;
    }

    /** The user of a session key this server issued, or null. */
    User userOfSession(String sessionKey) {
        return sessionKey == null ? null : sessions.get(sessionKey);
    }

    /** The FPX account of a passport user (made the first time). */
    JSONObject accountOf(User user) {
        return account("fp:" + user.fpUid, user.fpUid, true);
    }

    private void getConfig(HttpExchange ex) throws Exception {
        if (server.readRequest(ex) == null) return;
        JSONObject data = new JSONObject()
                .put("default_login_type", 102)
                .put("default_mobile_csc", "1")
                .put("mobile_csc_country_list_url", "")
                .put("privacy_agreement", server.url() + "/privacy.html")
                .put("user_agreement", server.url() + "/terms.html")
                .put("show_start_new_game", true)
                .put("show_account_delete", true)
                .put("show_login_toast", true)
                .put("show_device_login", true)
                .put("login_support_type_list", new JSONArray().put(102).put(101).put(13).put(10))
                .put("bind_support_type_list", new JSONArray().put(102).put(101).put(13).put(10))
                .put("location", new JSONObject().put("continent", "EU").put("country", "DE"))
                .put("minor", new JSONObject().put("show_confirm", false));
        server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }

    private void sessionLogin(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        User user = userOfSession(req.optString("session_key"));
        if (user == null) {
            server.reply(ex, 200, new JSONObject().put("code", 110002).put("msg", "session expired, please log in again"));
            return;
        }
        server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok").put("data", userJson(user, false)));
    }

    private void userLoginTypeList(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        User user = users.get(req.optLong("fp_uid"));
        if (user == null) {
            server.reply(ex, 200, new JSONObject().put("code", 110003).put("msg", "no such user"));
            return;
        }
        server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok").put("data", userJson(user, false)));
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
        boolean isNew = !accounts.containsKey(player);
        JSONObject account = account(player, nextId.getAndIncrement(), false);
        server.reply(ex, 200, new JSONObject().put("code", 1).put("msg", "ok")
                .put("data", new JSONObject(account.toString()).put("is_new", isNew)));
    }

    private JSONObject account(String key, long channelUid, boolean formal) {
        return accounts.computeIfAbsent(key, k -> {
            try {
                long fpid = 900000 + channelUid;
                return new JSONObject()
                        .put("channel_uid", String.valueOf(channelUid))
                        .put("account_id", "acc-" + channelUid)
                        .put("ticket", UUID.randomUUID().toString())
                        .put("session_key", "fpx|" + UUID.randomUUID())
                        .put("current_fpid", fpid)
                        .put("fpid_list", new JSONArray().put(fpid))
                        .put("is_formal", formal)
                        .put("account_create_ts", System.currentTimeMillis() / 1000)
                        .put("delete_time_left", 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private JSONObject userJson(User user, boolean isNew) throws Exception {
        return new JSONObject()
                .put("fp_uid", user.fpUid)
                .put("session_key", user.sessionKey)
                .put("session_key_timeout", user.ctime + 30L * 24 * 3600)
                .put("is_new", isNew)
                .put("ctime", user.ctime)
                .put("bind_display_name", user.displayName)
                .put("user_display_name", user.displayName)
                .put("bind_infos", user.bindInfos);
    }
}
