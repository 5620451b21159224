// Stand-in for the RePlugin host framework's debug log (com.renranex.regeng, a fork of Qihoo360
// RePlugin), which cannot be had here: LOG follows RePluginConfig.setPrintDetailLog.
package com.renranex.regeng.helper;

import android.util.Log;

public class LogDebug {

    public static boolean LOG;

    public static void d(String tag, String msg) {
        if (LOG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG) {
            Log.e(tag, msg);
        }
    }
}
