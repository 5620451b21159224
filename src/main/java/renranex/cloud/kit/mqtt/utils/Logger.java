package renranex.cloud.kit.mqtt.utils;

import android.util.Log;

/**
 * The MQTT module's log: info only in debug mode, errors always.
 */
public class Logger {

    private static final String TAG = "mqtt";
    /**
     * False until setDebug(true), so info lines are silent by default. Every line goes under the
     * single tag "mqtt".
     */
    private static boolean debug;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(TAG, tag + ": " + msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }
}
