package com.baidu.armvm.log;

import android.util.Log;

/**
 * Log of the streaming SDK; the module number goes into the tag.
 */
public class SWLog {

    private static final String TAG = "SWLog";

    public static void d(int module, String msg) {
        Log.d(TAG + "-" + module, msg);
    }
}
