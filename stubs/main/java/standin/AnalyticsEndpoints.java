// Stand-in for the app's analytics collector (/v3/collect); part of StandInServer.
package standin;

import static standin.StandInServer.obj;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class AnalyticsEndpoints {

    public static final String COLLECT_PATH = "/v3/collect";

    /** One received event: its kind f ("action", "app", ...) and its payload p {head, body}. */
    public static final class Event {
        public final String f;
        public final JSONObject p;

        Event(String f, JSONObject p) {
            this.f = f;
            this.p = p;
        }

        /** p.head.event, or "" when absent. */
        public String name() {
            JSONObject head = p.optJSONObject("head");
            return head == null ? "" : head.optString("event");
        }

        @Override
        public String toString() { return "{\"f\":" + JSONObject.quote(f) + ",\"p\":" + p + "}"; }
    }

    private final List<Event> events = new CopyOnWriteArrayList<>();
    private final AtomicInteger rejected = new AtomicInteger();
    private volatile boolean failing;

    AnalyticsEndpoints(StandInServer server) {
        server.route(COLLECT_PATH, this::collect);
    }

    public List<Event> events() { return new ArrayList<>(events); }
    public void clearEvents() { events.clear(); }

    /** Events whose p.head.event equals evt. */
    public List<Event> eventsNamed(String evt) {
        return events.stream().filter(e -> e.name().equals(evt)).collect(Collectors.toList());
    }

    /** While failing, every post answers HTTP 500 and nothing is recorded. */
    public void setFailing(boolean failing) { this.failing = failing; }

    /** How many posts were answered 500 while failing. */
    public int rejectedCount() { return rejected.get(); }

    /** Accepts one event object, or a JSON array of them. */
    private void collect(HttpExchange ex) throws IOException {
        String body = StandInServer.readBody(ex).trim();
        if (failing) {
            rejected.incrementAndGet();
            StandInServer.sendJson(ex, 500, obj("code", 500, "msg", "failing"));
            return;
        }
        List<Event> got = new ArrayList<>();
        try {
            JSONArray items = body.startsWith("[") ? new JSONArray(body) : new JSONArray().put(new JSONObject(body));
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                JSONObject p = o.optJSONObject("p");
                got.add(new Event(o.optString("f"), p == null ? new JSONObject() : p));
            }
        } catch (JSONException e) {
            StandInServer.sendJson(ex, 400, obj("code", 1, "msg", "bad JSON: " + e.getMessage()));
            return;
        }
        events.addAll(got);
        StandInServer.sendJson(ex, 200, obj("code", 0));
    }
}
