/*
 * Turns login data into a LoginInfo and keeps one login record as a JSON string in private
 * SharedPreferences. cacheLoginData writes the record under a single key, getLoginData reads it
 * back as a map, and clearCacheLoginData removes it. Before saving, cacheLoginData renames
 * access_token to token and copies phone to userphone. Because of this, a map read back by
 * getLoginData and passed to buildLoginInfo yields the same token and phone. All three storage
 * methods use the same file name and key, so they act on one shared record.
 */
package renranex.mini.cp.model;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import renranex.mini.cp.utils.Logger;

import org.json.JSONObject;

public class LoginInfo {
    private static final String TAG = "LoginInfo";
    private static final String PROFERENCE_FILE_NAME = "kp_mini_cp_login";
    public static final String KEY_GAME_USER_LOGIN_DATA_PRE = "kp_kit_userlogin_";

    public String uninqueId;
    public String guid;
    public String token;
    public String phone;

    /**
     * Returns null when the map is null or has no guid key. Values are turned into strings with
     * toString, and null values leave the field null.
     */
    public static LoginInfo buildLoginInfo(Map<String, Object> params) {
        if (params == null) {
            return null;
        }

        if (!params.containsKey("guid")) {//校验必传参数
            return null;
        }

        LoginInfo loginInfo = new LoginInfo();
        if (params.containsKey("guid")) {
            Object obj = params.get("guid");
            if (obj != null) {
                loginInfo.guid = obj.toString();
            }
        }

        // Prefers token over access_token. If the token key exists but maps to null, access_token
        // is not checked.
        if (params.containsKey("token")) {
            Object obj = params.get("token");
            if (obj != null) {
                loginInfo.token = obj.toString();
            }
        } else if (params.containsKey("access_token")) {
            Object obj = params.get("access_token");
            if (obj != null) {
                loginInfo.token = obj.toString();
            }
        }

        // Prefers phone over userphone, the copy that cacheLoginData adds, so a cached record
        // gives the same value either way.
        if (params.containsKey("phone")) {
            Object obj = params.get("phone");
            if (obj != null) {
                loginInfo.phone = obj.toString();
            }
        } else if (params.containsKey("userphone")) {
            Object obj = params.get("userphone");
            if (obj != null) {
                loginInfo.phone = obj.toString();
            }
        }

        if (params.containsKey("uninqueId")) {
            Object obj = params.get("uninqueId");
            if (obj != null) {
                loginInfo.uninqueId = obj.toString();
            }
        }
        return loginInfo;
    }

    /**
     * Returns an empty map when nothing is stored or the JSON fails to parse. The error is only
     * logged, so callers cannot tell these two cases apart.
     */
    public static Map<String, Object> getLoginData(Context context) {
        Map<String, Object> loginData = new HashMap<>();
        try {
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences prefs = context.getSharedPreferences(PROFERENCE_FILE_NAME, 0);
            String loginJsonStr = prefs.getString(KEY_GAME_USER_LOGIN_DATA_PRE, null);

            if (loginJsonStr != null) {
                JSONObject json = new JSONObject(loginJsonStr);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Values keep their JSON types, such as Integer, Boolean, or nested
                    // JSONObject, so readers must use toString as buildLoginInfo does.
                    loginData.put(key, json.get(key));
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }

        return loginData;
    }

    /**
     * Changes the caller's map in place. For example, {guid:g, access_token:t, phone:p} becomes
     * {guid:g, token:t, phone:p, userphone:p} before it is written. A null map does nothing.
     */
    public static void cacheLoginData(Context context, Map loginData) {
        if (loginData != null) {
            try {
                // If both keys are present, access_token overwrites any existing token.
                if (loginData.containsKey("access_token")) {
                    loginData.put("token", loginData.get("access_token"));
                    loginData.remove("access_token");
                }
                if (loginData.containsKey("phone")) {
                    loginData.put("userphone", loginData.get("phone"));
                }
                JSONObject loginJson = new JSONObject(loginData);
                SharedPreferences pref = context.getSharedPreferences(PROFERENCE_FILE_NAME, 0);
                // commit writes synchronously and replaces any earlier record.
                pref.edit().putString(KEY_GAME_USER_LOGIN_DATA_PRE, loginJson.toString()).commit();
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * Unlike the other methods, this has no try block, so a failure here reaches the caller.
     */
    public static void clearCacheLoginData(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PROFERENCE_FILE_NAME, 0);
        pref.edit().remove(KEY_GAME_USER_LOGIN_DATA_PRE).commit();
    }
}
