/*
 * Thin wrappers over android.util.Log at debug, info and error level: calls without a tag use
 * "SWLog", tagged calls pass their tag through, and ex attaches the exception's stack trace.
 */
package com.baidu.armvm.log;

import android.util.Log;

/**
 * Log of the streaming SDK; the module number goes into the tag.
 */
public class SWLog {

    private static final String TAG = "SWLog";

    public static void d(int module, String msg) {
        // Module 3 logs under the tag "SWLog-3".
        Log.d(TAG + "-" + module, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void ex(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
