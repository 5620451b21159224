/*
 * Reads and writes strings in the private kp_kit_base preferences, with def returned for a missing
 * key. setString uses apply(), so the disk write happens later, but a following getString already
 * sees the value.
 */
package renranex.game.lib.core.utils;

import android.content.Context;

/**
 * String values in the SDK's shared preferences.
 */
public class PreferencesUtils {

    private static final String PREFS_NAME = "kp_kit_base";

    public static String getString(Context context, String key, String def) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void setString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
