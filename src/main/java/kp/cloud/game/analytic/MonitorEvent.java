package kp.cloud.game.analytic;

import org.json.JSONObject;

import java.util.HashMap;

import renranex.game.kit.EventReporter;

/**
 * Network-quality reports to analytics.
 */
public class MonitorEvent {

    /** The game stream's round-trip times of the last window (rttMax, rttMin, rttAvg). */
    public static void sendGmNetEvent(HashMap<String, String> values) {
        EventReporter.sendEvent("MONITOR_GM_NET", new JSONObject(values));
    }

    /** The download rate of the last window, as GameUtils.getRateEventStr writes it. */
    public static void sendUserNetEvent(String values) {
        try {
            // Text that is not a JSON object is logged and dropped, so no event is sent.
            EventReporter.sendEvent("MONITOR_USER_NET", new JSONObject(values));
        } catch (Exception e) {
            kp.cloud.game.utils.Logger.error("MonitorEvent", "user net event: " + e.getMessage());
        }
    }
}
