/*
 * Reads a delay value from JSON and compares delays with a stored last value, which is -1 after a
 * reset.
 */
package com.nortetec.base.stat;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DelayTracker {
    private static int lastDelay = -1;

    public static void resetLastDelay() {
        lastDelay = -1;
    }

    /**
     * Returns 0 for null or empty input, malformed JSON, a non-integer value or a missing
     * "delayTime" key; {"delayTime":120} yields 120.
     */
    public static int parseDelayTime(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject obj = new JSONObject(json);
                if (obj.has("delayTime")) {
                    return obj.getInt("delayTime");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public static void setDelayEnabled(boolean enabled) {
    }

    public static void setDelayFlag(boolean flag) {
    }

    public static void setDelayState(boolean state, int delay) {
    }

    public static void clearDelayState() {
    }

    /**
     * After a reset, any delay other than -1 counts as changed.
     */
    public static boolean isDelayChanged(int delay) {
        return delay != lastDelay;
    }
}
