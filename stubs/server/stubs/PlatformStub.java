package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

/**
 * Stand-in for the FPX account server's login checks that the platform module makes
 * (PlatformApi), over the accounts in Users. Code 0 is success.
 * <p>
 * POST /api/login_verify {user_id (channel_uid), token}: the account, when token is the session
 * key issued to that user; else 110002.
 * POST /api/check_guest_login {account_id, ticket, code, msg (the guest login's answer)}: the
 * account, when ticket is the one issued to it; else 110002.
 */
final class PlatformStub {

    private final StubServer server;

    PlatformStub(StubServer server) {
        this.server = server;
        server.route("/api/login_verify", this::loginVerify);
        server.route("/api/check_guest_login", this::checkGuestLogin);
    }

    private void loginVerify(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        Users.User user = Users.byChannelUid(req.optString("user_id"));
        answer(ex, user != null && user.sessionKey != null && user.sessionKey.equals(req.optString("token")) ? Users.gameOf(user) : null);
    }

    private void checkGuestLogin(HttpExchange ex) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return;
        Users.User user = Users.byAccount(req.optString("account_id"));
        answer(ex, user != null && user.ticket != null && user.ticket.equals(req.optString("ticket")) ? user : null);
    }

    /**
     * The account (no longer new once answered), or 110002 for none.
     */
    private void answer(HttpExchange ex, Users.User user) throws Exception {
        if (user == null) {
            server.reply(ex, 200, new JSONObject().put("code", 110002).put("msg", "session invalid"));
            return;
        }
        JSONObject data = user.toJson();
        user.isNew = false;
        server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }
}
