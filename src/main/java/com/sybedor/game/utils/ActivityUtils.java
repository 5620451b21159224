/*
 * Keeps only a weak handle to the current Activity so it can still be garbage collected.
 * getCurrentActivity returns null if none was set or the Activity has been collected.
 */
package com.sybedor.game.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityUtils {
    private static WeakReference<Activity> ref;

    public static Activity getCurrentActivity() {
        return ref == null || ref.get() == null ? null : ref.get();
    }

    public static void setCurrentActivity(Activity activity) {
        ActivityUtils.ref = new WeakReference<>(activity);
    }
}
