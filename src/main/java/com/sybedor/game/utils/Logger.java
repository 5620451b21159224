/*
 * Thin wrappers over Android Log; String.valueOf turns a null message into "null" instead of
 * passing null to Log.
 */
package com.sybedor.game.utils;

import android.util.Log;

public class Logger {

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
