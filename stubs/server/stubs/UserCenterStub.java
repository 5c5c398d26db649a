package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the account servers' user-center endpoints (they can't be had here), over the
 * shared Users: binding an e-mail or phone, changing it, the identity check, reset login, and the
 * FPX account server's account bind and new game. A code is six random digits, printed when sent
 * ("passport stand-in: code … for <address>") and good for one check; the codes of /api/send_code
 * (LoginStub) count too. An address is the e-mail, or "+csc mobile".
 * <p>
 * Passport (success 0; a user object answers as AccountStub.passportUser):
 * /api/send_code_session {session_key, bind_type} (a code to the bound address),
 * /api/send_code_fpuid {fp_uid, bind_type} (the same by uid), /api/code_check {fp_uid, code,
 * bind_type}, /api/bind {session_key, bind_type, email | mobile+csc, code} (110004 when another
 * user holds the address), /api/switch_check {session_key, bind_type, code} (the bound address's
 * code, then /api/switch_bind {…, the new address, its code} replaces it),
 * /api/reset_login_by_code {fp_uid, bind_type, code} and /api/reset_login_by_social {fp_uid,
 * bind_type, social_id} (a new session; the old one ends). A wrong code answers 110005, an
 * unknown session 110002.
 * <p>
 * FPX account server (success 1): /api/account/bind {session_key (passport), device_uuid}: the
 * guest account of that player becomes formal under the passport user (Users.User.passport),
 * unless that user has a game account already (played, or another guest bound to it), or the guest
 * is bound to another user: 110004 (no data: a failed bind carries none). /api/account/new_game {session_key
 * (FPX), device_uuid}: a new guest account for the (new) player.
 */
public final class UserCenterStub {

    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Set<String> SWITCH_CHECKED = ConcurrentHashMap.newKeySet();
    private static final SecureRandom RANDOM = new SecureRandom();
    private final StubServer server;

    UserCenterStub(StubServer server) {
        this.server = server;
        route("/api/send_code_session", (ex, req) -> sendCode(ex, req, AccountStub.userOfSession(req.optString("session_key"))));
        route("/api/send_code_fpuid", (ex, req) -> sendCode(ex, req, Users.byChannelUid(req.optString("fp_uid"))));
        route("/api/code_check", (ex, req) -> check(ex, req, false));
        route("/api/reset_login_by_code", (ex, req) -> check(ex, req, true));
        route("/api/reset_login_by_social", this::resetBySocial);
        route("/api/bind", this::bind);
        route("/api/switch_check", this::switchCheck);
        route("/api/switch_bind", this::bind);
        route("/api/account/bind", this::accountBind);
        route("/api/account/new_game", this::newGame);
    }

    interface Handler {
        void serve(HttpExchange ex, JSONObject req) throws Exception;
    }

    /**
     * An endpoint that gets the decrypted request (StubServer.readRequest answers a bad one).
     */
    private void route(String path, Handler handler) {
        server.route(path, ex -> {
            JSONObject req = server.readRequest(ex);
            if (req != null) handler.serve(ex, req);
        });
    }

    /**
     * Sends a new code to the address (printed) and returns it.
     */
    static String sendCode(String address) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        CODES.put(address, code);
        System.out.println("passport stand-in: code " + code + " for " + address);
        return code;
    }

    /**
     * The code the player reads at the address: the one this stand-in sent last and is not yet
     * used, else the last of the login stand-in's (LoginStub, /api/send_code); "" for none.
     */
    public static String codeFor(StubServer server, String address) {
        return CODES.getOrDefault(address, server.login.lastCode(address));
    }

    /**
     * Uses up the code: one this stand-in sent, or one that /api/send_code sent (for a bind or a
     * new address).
     */
    private boolean checkCode(String address, String code) {
        return address != null && !code.isEmpty() && (CODES.remove(address, code) || server.login.useCode(address, code));
    }

    static String address(JSONObject req) {
        return req.optInt("bind_type") == 101 ? "+" + req.optString("csc") + " " + req.optString("mobile") : req.optString("email");
    }

    private void sendCode(HttpExchange ex, JSONObject req, Users.User user) throws Exception {
        String address = user == null ? null : user.bindings.get(req.optInt("bind_type"));
        if (address == null) {
            fail(ex, user == null ? 110002 : 110006, user == null ? "session invalid" : "nothing of this type is bound");
            return;
        }
        sendCode(address);
        server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok"));
    }

    /**
     * The code of the user's bound address: the user (code_check), or a new session (reset login).
     */
    private void check(HttpExchange ex, JSONObject req, boolean newSession) throws Exception {
        Users.User user = Users.byChannelUid(req.optString("fp_uid"));
        if (user == null || !checkCode(user.bindings.get(req.optInt("bind_type")), req.optString("code"))) {
            fail(ex, 110005, "wrong verification code");
            return;
        }
        answerUser(ex, newSession ? newSession(user) : user);
    }

    private void resetBySocial(HttpExchange ex, JSONObject req) throws Exception {
        Users.User user = Users.byChannelUid(req.optString("fp_uid"));
        String socialId = req.optString("social_id");
        if (user == null || socialId.isEmpty() || !socialId.equals(user.bindings.get(req.optInt("bind_type")))) {
            fail(ex, 110003, "this account is not bound to that user");
            return;
        }
        answerUser(ex, newSession(user));
    }

    /**
     * /api/bind and /api/switch_bind: the code of the new address; a switch needs its check first.
     */
    private void bind(HttpExchange ex, JSONObject req) throws Exception {
        Users.User user = AccountStub.userOfSession(req.optString("session_key"));
        int type = req.optInt("bind_type");
        String address = address(req);
        boolean change = ex.getRequestURI().getPath().endsWith("switch_bind");
        Users.User holder = Users.byBinding(type, address);
        if (user == null || change && !SWITCH_CHECKED.remove(user.sessionKey + type)) {
            fail(ex, 110002, user == null ? "session invalid" : "verify the bound address first");
        } else if (holder != null && holder != user) {
            fail(ex, 110004, "this address belongs to another account");
        } else if (!change && user.bindings.containsKey(type)) {
            fail(ex, 110007, "an address of this type is bound already");
        } else if (!checkCode(address, req.optString("code"))) {
            fail(ex, 110005, "wrong verification code");
        } else {
            user.bindings.put(type, address);
            answerUser(ex, user);
        }
    }

    private void switchCheck(HttpExchange ex, JSONObject req) throws Exception {
        Users.User user = AccountStub.userOfSession(req.optString("session_key"));
        int type = req.optInt("bind_type");
        if (user == null) {
            fail(ex, 110002, "session invalid");
        } else if (!checkCode(user.bindings.get(type), req.optString("code"))) {
            fail(ex, 110005, "wrong verification code");
        } else {
            SWITCH_CHECKED.add(user.sessionKey + type);
            server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok"));
        }
    }

    private void accountBind(HttpExchange ex, JSONObject req) throws Exception {
        Users.User passport = AccountStub.userOfSession(req.optString("session_key"));
        Users.User guest = Users.byDevice(req.optString("device_uuid"));
        if (passport == null || guest == null) {
            fail(ex, 110002, passport == null ? "session invalid" : "no guest account for this player");
        } else if (guest.passport == passport) {
            server.reply(ex, 200, new JSONObject().put("code", 1).put("msg", "ok").put("data", guest.toJson()));
        } else if (guest.passport != null || !passport.isNew || Users.gameOf(passport) != passport) {
            fail(ex, 110004, "an account exists for this user already");
        } else {
            guest.passport = passport;
            server.reply(ex, 200, new JSONObject().put("code", 1).put("msg", "ok").put("data", guest.toJson()));
        }
    }

    private void newGame(HttpExchange ex, JSONObject req) throws Exception {
        String player = req.optString("device_uuid");
        Users.User old = Users.bySessionKey(req.optString("session_key"));
        if (old == null || player.isEmpty()) {
            fail(ex, 110002, "session invalid");
            return;
        }
        Users.User user = Users.byDevice(player);
        if (user == null) {
            user = Users.create(player);
        }
        server.reply(ex, 200, new JSONObject().put("code", 1).put("msg", "ok").put("data", user.toJson()));
    }

    private static Users.User newSession(Users.User user) {
        user.sessionKey = "fp|" + user.channelUid + "|" + UUID.randomUUID();
        return user;
    }

    private void answerUser(HttpExchange ex, Users.User user) throws Exception {
        server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok").put("data", AccountStub.passportUser(user)));
    }

    private void fail(HttpExchange ex, int code, String msg) throws Exception {
        server.reply(ex, 200, new JSONObject().put("code", code).put("msg", msg));
    }
}
