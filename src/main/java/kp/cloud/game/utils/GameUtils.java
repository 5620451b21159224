package kp.cloud.game.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values of the update download reported to analytics.
 */
public class GameUtils {

    /** A download's total time in whole seconds, rounded. */
    public static String getDownCostTime(long ms) {
        // Dividing by 1000.0 keeps the fraction for rounding: 1499 ms gives "1", 1500 ms gives
        // "2".
        return String.valueOf(Math.round(ms / 1000.0));
    }

    /** The download rate window (bytes per second) as the JSON MonitorEvent.sendUserNetEvent sends. */
    public static String getRateEventStr(long max, long min, long avg) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("rateMax", max);
            jo.put("rateMin", min);
            jo.put("rateAvg", avg);
        } catch (JSONException e) {
            Logger.error("GameUtils", e.getMessage());
        }
        return jo.toString();
    }
}
