/*
 * Fetches a remote app configuration and caches selected fields from it locally through
 * ProferencesUtils under fixed keys. loadConfig only queues the request on the shared
 * NetExecutorManager pool and returns at once. saveConfig copies each field of a given JSON object
 * into storage, and the getters read those keys back with defaults. Each field is parsed in its
 * own try block, so a bad value in one field does not stop the fields after it.
 */
package kp.cloud.game.net;

import android.content.Context;

import kp.cloud.game.utils.Logger;
import kp.cloud.game.utils.ProferencesUtils;

import org.json.JSONObject;

/** App Remote Config Info */
public class AppInfoConfig {
  private static final String TAG = AppInfoConfig.class.getSimpleName();

  /**
   * Asynchronous: nothing is stored by the time this returns.
   */
  public static void loadConfig(Context context, String corpId) {
    NetExecutorManager.getInstance().requestAppConfigInfo(context, corpId);
  }

  public static void saveConfig(Context context, JSONObject json) {
    // A null object leaves every previously stored value untouched.
    if (json == null) {
      return;
    }

    String payConf = null;
    try {
      payConf = json.has("payConf") ? json.getString("payConf") : null;
      // A missing payConf removes the stored key, so getPayConf returns null instead of a stale
      // value.
      if (payConf != null) {
        ProferencesUtils.setString(context, "kp_kit_payconf", payConf);
      } else {
        ProferencesUtils.remove(context, "kp_kit_payconf");
      }
    } catch (Exception e) {
      Logger.error(TAG, "Config pay info error: " + e.getMessage());
    }

    try {
      String exitAlert = json.has("detentionNum")
              ? json.getString("detentionNum") : null;
      // A missing detentionNum removes the key, and getExitAlertNum then falls back to 0.
      if (exitAlert == null) {
        ProferencesUtils.remove(context, "kp_kit_game_exitalert");
      } else {
        try {
          // "3" is stored as 3. A non-numeric value such as "abc" is dropped silently by the inner
          // catch and leaves the earlier value in place.
          int num = Integer.parseInt(exitAlert);
          ProferencesUtils.setInt(context, "kp_kit_game_exitalert", num);
        } catch (Exception e) { }
      }
    } catch (Exception e) {
      Logger.error(TAG, "Config exit dialog info error: " + e.getMessage());
    }

    try {
      String recordScreen = json.has("recordScreen")
              ? json.getString("recordScreen") : "";
      ProferencesUtils.setString(context, "kp_kit_record_screen", recordScreen);
    } catch (Exception e) {
      Logger.error(TAG, "Config record screen info error: " + e.getMessage());
    }

    try {
      String menuItem = json.has("menuItemControlShow")
              ? json.getString("menuItemControlShow") : "true";
      ProferencesUtils.setString(context, "kp_kit_menuitem_control", menuItem);
    } catch (Exception e) {
      Logger.error(TAG, "Config cloud device control error: " + e.getMessage());
    }

    //游戏画质操作提示栏是否展示, 默认不展示
    try {
      String isShowDownRate = json.has("gameDownRateShow") ? json.getString("gameDownRateShow") : "0";
      // Only the exact string "1" enables this. Values such as "true" or "01" store false.
      if (isShowDownRate.equals("1")) {
        //展示
        ProferencesUtils.setBoolean(context, "gameDownRateShow", true);
      } else {
        ProferencesUtils.setBoolean(context, "gameDownRateShow", false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    //是否隐藏延迟指标, 默认不隐藏
    try {
      String isHideDelay = json.has("gameDelayHide") ? json.getString("gameDelayHide") : "0";
      if (isHideDelay.equals("1")) {
        //不展示
        ProferencesUtils.setBoolean(context, "gameDelayHide", true);
      } else {
        ProferencesUtils.setBoolean(context, "gameDelayHide", false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      // Unlike the fields above, a missing downloadSpeed leaves the previously stored value
      // unchanged.
      String downloadSpeed = json.has("downloadSpeed") ? json.getString("downloadSpeed") : null;
      if (downloadSpeed != null) {
        ProferencesUtils.setString(context, "downloadSpeed", downloadSpeed);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static String getPayConf(Context context) {
    return ProferencesUtils.getString(context, "kp_kit_payconf", null);
  }

  /**
   * Returns 0 when nothing has been stored or the key was removed.
   */
  public static int getExitAlertNum(Context context) {
    return ProferencesUtils.getInt(context, "kp_kit_game_exitalert", 0);
  }

  public static String getRecordScreenConf(Context context) {
    return ProferencesUtils.getString(context, "kp_kit_record_screen", null);
  }

  public static String getMenuConf(Context context) {
    return ProferencesUtils.getString(context, "kp_kit_menuitem_control", "true");
  }

  public static boolean getGameDownRateShow(Context context) {
    return ProferencesUtils.getBoolean(context, "gameDownRateShow", false);
  }

  public static boolean getGameDelayHide(Context context) {
    return ProferencesUtils.getBoolean(context, "gameDelayHide", false);
  }

  public static String getDownloadSpeed(Context context) {
    return ProferencesUtils.getString(context, "downloadSpeed", null);
  }
}
