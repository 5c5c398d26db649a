package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the BI log server (it can't be had here), on the StubServer. POST /api/bi with a
 * plain JSON array of events, each an object with "event" and "event_ts": keeps them, prints
 * one line an event ("bi event: <event> [<event_tag>]") and answers {"code":0}. Anything else
 * answers 400 {"code":400}.
 */
public final class BiStub {

    private final List<JSONObject> received = new ArrayList<>();

    BiStub(StubServer server) {
        server.route("/api/bi", this::report);
    }

    /**
     * The events received so far, oldest first.
     */
    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    private void report(HttpExchange ex) throws Exception {
        JSONArray events;
        try {
            events = new JSONArray(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                if (!event.has("event") || !event.has("event_ts")) {
                    throw new IllegalArgumentException("event " + i + " has no event or event_ts");
                }
            }
            if (!"POST".equals(ex.getRequestMethod()) || events.length() == 0) {
                throw new IllegalArgumentException("no events");
            }
        } catch (Exception e) {
            reply(ex, 400, new JSONObject().put("code", 400).put("msg", "bad request: " + e.getMessage()));
            return;
        }
        synchronized (this) {
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                received.add(event);
                System.out.println("bi event: " + event.optString("event") + " [" + event.optString("event_tag") + "]");
            }
        }
        reply(ex, 200, new JSONObject().put("code", 0).put("msg", "ok"));
    }

    private static void reply(HttpExchange ex, int status, JSONObject body) throws Exception {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
