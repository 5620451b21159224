/*
 * Sends each event as a JSON POST on one background thread, in submit order, so a slow request
 * delays the events queued after it. On success it calls the event's onSendSuccess. On failure it
 * calls the event's send again while its retry count is positive.
 */
package renranex.game.lib.core.analytics;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import renranex.game.lib.core.log.Logger;

/**
 * Posts events to their collector off the main thread as {"f", "p"}; a failed send is tried
 * again while the event has retries left.
 */
public class MobClickAgent {

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    public static void sendEvent(BaseEvent<?> ev) {
        sExecutor.execute(() -> {
            if (post(ev)) {
                ev.onSendSuccess();
            } else if (ev.getRetryTimes() > 0) {
                ev.send();
            }
        });
    }

    private static boolean post(BaseEvent<?> ev) {
        HttpURLConnection conn = null;
        try {
            JSONObject data = new JSONObject();
            data.put("f", ev.getF());
            data.put("p", ev.getP());
            // The body is {"f": getF(), "p": getP()}; for example, a BeetEvent gives f "beet".
            byte[] body = data.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(ev.getRequestUrl()).openConnection();
            // Connect and read timeouts of 10 s each bound how long one event can hold the single
            // sender thread.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // Only status 200 counts as success. A 204 or a redirect is a failure and may lead to
            // a retry.
            return conn.getResponseCode() == 200;
        } catch (Exception e) {
            Logger.Error("MobClickAgent send failed: " + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
