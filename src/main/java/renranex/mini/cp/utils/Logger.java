/*
 * Every line goes under the tag "kpcp", with the caller's tag put before the message. For example,
 * error("PayActivity", "x") logs "PayActivity: x".
 */
package renranex.mini.cp.utils;

import android.util.Log;

/**
 * The mini CP plug-in's log, under one tag.
 */
public class Logger {
    private static final String TAG = "kpcp";

    public static void info(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    public static void error(String tag, String msg) {
        Log.e(TAG, tag + ": " + msg);
    }

    public static void error(String tag, Throwable e) {
        // The throwable also goes to Log.e, so its stack trace is logged.
        Log.e(TAG, tag + ": " + e, e);
    }
}
