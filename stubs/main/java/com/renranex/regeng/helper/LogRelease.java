// Stand-in for the RePlugin host framework's release log (com.renranex.regeng, a fork of Qihoo360
// RePlugin), which cannot be had here: errors are always logged.
package com.renranex.regeng.helper;

import android.util.Log;

public class LogRelease {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
