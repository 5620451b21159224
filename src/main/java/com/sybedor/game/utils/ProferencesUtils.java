/*
 * Reads and writes string values in one private SharedPreferences file, looked up by name on each
 * call.
 */
package com.sybedor.game.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the launcher keeps between starts, in the "kpmini-prefs" preferences file.
 */
public class ProferencesUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("kpmini-prefs", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static void setString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getString right
        // after this already sees the value.
        prefs(context).edit().putString(key, value).apply();
    }
}
