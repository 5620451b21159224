/*
 * Forwards to the androidx MultiDex install for the given context.
 */
package com.renranex.xsupport;

import android.content.Context;

import androidx.multidex.MultiDex;

public class XMultiDex {
    public static void install(Context context) {
        MultiDex.install(context);
    }
}
