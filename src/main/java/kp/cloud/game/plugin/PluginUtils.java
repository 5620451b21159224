package kp.cloud.game.plugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Plugin bookkeeping in prefs: the installed plugin's name, a downloaded new version (code and
 * file path) and whether the cloud data was restored (revert flag).
 */
public class PluginUtils {
    private static final String PREFS = "kp_plugin";
    private static final String KEY_PLUGIN_NAME = "kp_plugin_name";
    private static final String KEY_NEW_VERSION = "kp_plugin_new_version";
    private static final String KEY_NEW_VERSION_PATH = "kp_plugin_new_version_path";
    private static final String KEY_REVERT_FLAG = "kp_plugin_revert_flag";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getPluginName(Context context) {
        return prefs(context).getString(KEY_PLUGIN_NAME, null);
    }

    public static void savePluginName(Context context, String pluginName) {
        // commit writes to disk before returning, so the value survives a process kill right
        // after.
        prefs(context).edit().putString(KEY_PLUGIN_NAME, pluginName).commit();
    }

    public static void removePluginName(Context context) {
        prefs(context).edit().remove(KEY_PLUGIN_NAME).commit();
    }

    public static void saveNewVersion(Context context, int code, String filePath) {
        // Code and path go in one commit, so they are always stored together.
        prefs(context).edit().putInt(KEY_NEW_VERSION, code).putString(KEY_NEW_VERSION_PATH, filePath).commit();
    }

    /** 0 when none was saved. */
    public static int getNewVersion(Context context) {
        return prefs(context).getInt(KEY_NEW_VERSION, 0);
    }

    /** The file saved for that version code, or null when the saved version is another one. */
    public static String getNewVersionPath(Context context, int code) {
        SharedPreferences prefs = prefs(context);
        // A path only for the saved code: with 12 saved, asking for 13 gives null.
        return prefs.getInt(KEY_NEW_VERSION, 0) == code ? prefs.getString(KEY_NEW_VERSION_PATH, null) : null;
    }

    public static boolean hasRevertFlag(Context context) {
        return prefs(context).getBoolean(KEY_REVERT_FLAG, false);
    }

    public static void saveRevertFlag(Context context) {
        // Only ever sets true; no method of this class clears the flag.
        prefs(context).edit().putBoolean(KEY_REVERT_FLAG, true).commit();
    }
}
