package kp.cloud.game.utils;

import android.content.Context;
import android.content.SharedPreferences;

import renranex.game.lib.core.utils.PreferencesUtils;

/**
 * The SDK's shared preferences (the same file as the kit's PreferencesUtils, whose string getter
 * and setter it inherits), with the int, boolean and remove operations the play module needs.
 */
public class ProferencesUtils extends PreferencesUtils {

    /**
     * This must match the file the parent PreferencesUtils uses. If it differs, the inherited
     * string values and these values end up in different files.
     */
    private static final String PREFS_NAME = "kp_kit_base";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void setInt(Context context, String key, int value) {
        // apply() updates memory at once and writes to disk in the background. A read right after
        // sees the new value, but a failed write is never reported.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * Removing a key that is not there does nothing. Afterwards the getters return the caller's
     * default.
     */
    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
