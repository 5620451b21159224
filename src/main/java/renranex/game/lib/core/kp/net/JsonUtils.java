/*
 * Reads from a JSONObject that may be null: a missing value gives null for strings and 0 for
 * numbers.
 */
package renranex.game.lib.core.kp.net;

import org.json.JSONObject;

/**
 * Null-tolerant reads: a missing object or key gives null, 0 or 0L.
 */
public class JsonUtils {

    public static String optString(JSONObject json, String key) {
        // Without these checks, JSONObject.optString would give empty text for a missing key and
        // the text "null" for a JSON null.
        if (json == null || key == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    public static int optInt(JSONObject json, String key) {
        return json == null || key == null ? 0 : json.optInt(key);
    }

    public static long optLong(JSONObject json, String key) {
        return json == null || key == null ? 0L : json.optLong(key);
    }
}
