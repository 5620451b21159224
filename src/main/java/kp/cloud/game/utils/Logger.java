package kp.cloud.game.utils;

import android.util.Log;

/**
 * The play module's log; errors always go out, info only while logging is enabled.
 */
public class Logger {
    /**
     * Volatile, so a switch made on one thread is seen by logging on every other thread.
     */
    private static volatile boolean enableLog = false;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void info(String tag, String msg) {
        if (enableLog) {
            // String.valueOf turns a null message into "null", because Log needs a non-null
            // message.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
