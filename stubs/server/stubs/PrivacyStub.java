/*
 * register builds one instance and binds its three handlers, and every link they hand out starts
 * from the server's url. deleteAccount picks its page from the end of the path, and the delete
 * step adds the session key to the deleted set before it redirects. The success page therefore
 * reports a deletion only when the same session_key went through delete first. info checks
 * stub.privacy.down before it reads the body.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the privacy server (plain JSON and pages, on StubServer's address):
 * <ul>
 * <li>POST /api/privacy/info {app_id, channel_id, sub_channel_id, package_id, company_id, lang}
 * → {code 0, data {version (stub.privacy.version, "2"), title, content, content_subscription,
 * updated_content, agree, agree_all, disagree, confirm_content, confirm_agree, confirm_exit,
 * subscription, terms [{type, name, link}], delete_account_url}}; a missing field gives code 400.
 * With stub.privacy.down=true it answers 503, as a server that is down.</li>
 * <li>GET /privacy/doc/{type}: the document's page.</li>
 * <li>GET /privacy/delete-account?app_id&amp;session_key&amp;server_id&amp;lang: the delete-account
 * page; its "Delete" (/privacy/delete-account/delete) deletes the account of that FPX session
 * (Users; else 400) and leads on to
 * /privacy/delete-account/deleteAccountSuccess, the page that says so, with a close link
 * (fp_closeH5View).</li>
 * </ul>
 */
final class PrivacyStub {

    private static final String[][] TERMS = {
            {"privacyPolicy", "Privacy Policy"},
            {"userAgreement", "Terms of Service"},
            {"subscriptionTerm", "Subscription Terms"}};

    private final StubServer server;
    /** The session keys of the deleted accounts. */
    private final Set<String> deleted = ConcurrentHashMap.newKeySet();

    private PrivacyStub(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        PrivacyStub stub = new PrivacyStub(server);
        server.route("/api/privacy/info", stub::info);
        server.route("/privacy/doc/", stub::doc);
        server.route("/privacy/delete-account", stub::deleteAccount);
    }

    private void info(HttpExchange ex) throws Exception {
        if (Boolean.getBoolean("stub.privacy.down")) {
            ex.sendResponseHeaders(503, -1);
            return;
        }
        JSONObject req = CommonStub.body(ex);
        for (String field : new String[]{"app_id", "channel_id", "sub_channel_id", "package_id", "company_id", "lang"}) {
            if (req.optString(field).isEmpty()) {
                CommonStub.json(ex, new JSONObject().put("code", 400).put("msg", "missing " + field));
                return;
            }
        }
        JSONArray terms = new JSONArray();
        for (String[] term : TERMS) {
            terms.put(new JSONObject().put("type", term[0]).put("name", term[1])
                    .put("link", server.url() + "/privacy/doc/" + term[0] + "?lang=" + req.optString("lang")));
        }
        JSONObject data = new JSONObject()
                .put("version", System.getProperty("stub.privacy.version", "2"))
                .put("title", "L Project privacy")
                .put("content", "Welcome to L Project. Please read our Privacy Policy and Terms of Service, then tap Agree to play.")
                .put("content_subscription", "Welcome to L Project. Please read our Privacy Policy, Terms of Service and Subscription Terms, then tap Agree to play.")
                .put("updated_content", "We have updated our Privacy Policy and Terms of Service. Please read them and tap Agree to go on playing.")
                .put("agree", "Agree")
                .put("agree_all", "Agree to all")
                .put("disagree", "Disagree")
                .put("confirm_content", "Without agreeing to the Privacy Policy and Terms of Service you can't play. Agree now?")
                .put("confirm_agree", "Agree")
                .put("confirm_exit", "Exit game")
                .put("subscription", true)
                .put("terms", terms)
                .put("delete_account_url", server.url() + "/privacy/delete-account");
        CommonStub.json(ex, new JSONObject().put("code", 0).put("msg", "ok").put("data", data));
    }

    private void doc(HttpExchange ex) throws Exception {
        String type = ex.getRequestURI().getPath().substring("/privacy/doc/".length());
        for (String[] term : TERMS) {
            if (term[0].equals(type)) {
                CommonStub.html(ex, 200, "<h1>" + term[1] + "</h1><p>The " + term[1] + " of L Project.</p>");
                return;
            }
        }
        CommonStub.html(ex, 404, "<h1>No such document</h1>");
    }

    private void deleteAccount(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = CommonStub.query(ex);
        String session = q.getOrDefault("session_key", "");
        String base = server.url() + "/privacy/delete-account";
        if (path.endsWith("/delete")) {
            Users.User account = Users.bySessionKey(session);
            if (account == null) {
                CommonStub.html(ex, 400, "<h1>No account</h1>");
                return;
            }
            Users.delete(account);
            deleted.add(session);
            ex.getResponseHeaders().set("Location", base + "/deleteAccountSuccess?session_key=" + enc(session));
            ex.sendResponseHeaders(302, -1);
        } else if (path.endsWith("/deleteAccountSuccess")) {
            CommonStub.html(ex, 200, "<h1>Account deleted</h1><p>" + (deleted.contains(session) ? "Your account was deleted."
                    : "No account was deleted.") + "</p><a href=\"" + base + "/fp_closeH5View\">Close</a>");
        } else {
            CommonStub.html(ex, 200, "<h1>Delete account</h1><p>Deleting your account removes your game data for good.</p>"
                    + "<a href=\"" + base + "/delete?session_key=" + enc(session) + "&server_id=" + enc(q.getOrDefault("server_id", ""))
                    + "\">Delete</a> <a href=\"" + base + "/fp_closeH5View\">Cancel</a>");
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
