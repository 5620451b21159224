/*
 * Exposes static init, start and exception-report entry points that do nothing, with hasSdk always
 * reporting false.
 */
package com.sybedor.game.bdmtj;

import android.content.Context;

public class BdMtjHelper {
    private static boolean isSupport;

    private static boolean hasSdk() {
        return false;
    }

    public static void init(Context context) {
    }

    public static void start(Context context) {
    }

    public static void reportException(Context context, Throwable error) {
    }
}
