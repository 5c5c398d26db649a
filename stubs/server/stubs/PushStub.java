package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the push server (servers.push.domain), on StubServer: requests and replies in
 * StubServer's form (AES bodies, AUTH checked, a bad AUTH answers 403). It keeps, per user, the
 * registered device and the subscribed topics.
 * <p>
 * POST /apiv2/register {app_id, user_id, device_token, lang, channel, bundle_id, device_type};
 * POST /apiv2/subscribe and /apiv2/unsubscribe {app_id, user_id, topics, bundle_id}. A user not
 * logged in (no user_id) is kept as "". Code 0 answers success; a wrong app_id or a missing field
 * answers 400 {code, msg}.
 */
public final class PushStub {

    private final StubServer server;
    private final String appId = System.getProperty("stub.app_id", "com.obterex.lproject.global");
    /** user id → the registration's fields. */
    public final Map<String, JSONObject> devices = new LinkedHashMap<>();
    /** user id → topics. */
    public final Map<String, Set<String>> topics = new LinkedHashMap<>();

    PushStub(StubServer server) {
        this.server = server;
        server.route("/apiv2/register", this::register);
        server.route("/apiv2/subscribe", ex -> topics(ex, true));
        server.route("/apiv2/unsubscribe", ex -> topics(ex, false));
    }

    private void register(HttpExchange ex) throws Exception {
        JSONObject req = check(ex, "device_token");
        if (req == null) return;
        devices.put(req.optString("user_id"), req);
        System.out.println("push server: registered " + req.optString("user_id") + " " + req.getString("device_token"));
        server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok"));
    }

    private void topics(HttpExchange ex, boolean subscribe) throws Exception {
        JSONObject req = check(ex, "topics");
        if (req == null) return;
        JSONArray list = req.optJSONArray("topics");
        if (list == null) {
            server.reply(ex, 400, new JSONObject().put("code", 400).put("msg", "topics is no list"));
            return;
        }
        Set<String> mine = topics.computeIfAbsent(req.optString("user_id"), k -> new LinkedHashSet<>());
        for (int i = 0; i < list.length(); i++) {
            if (subscribe) mine.add(list.getString(i));
            else mine.remove(list.getString(i));
        }
        System.out.println("push server: topics of " + req.optString("user_id") + " " + mine);
        server.reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONArray(mine)));
    }

    /**
     * The request, when its AUTH, app_id and the field are right; else answered and null.
     */
    private JSONObject check(HttpExchange ex, String field) throws Exception {
        JSONObject req = server.readRequest(ex);
        if (req == null) return null;
        String error = !appId.equals(req.optString("app_id")) ? "unknown app_id"
                : !req.has(field) ? field + " is missing" : null;
        if (error != null) {
            server.reply(ex, 400, new JSONObject().put("code", 400).put("msg", error));
            return null;
        }
        return req;
    }
}
