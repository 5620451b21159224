/*
 * Starts the cloud data revert for a plugin and exposes an enable switch and the stored revert
 * flag that a successful RevertCloudBackTask sets.
 */
package com.sybedor.game.plugin.revert;

import android.app.Application;
import android.content.Context;

import com.sybedor.game.Enviroment;
import com.sybedor.game.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import kp.cloud.game.plugin.PluginUtils;

import renranex.game.lib.core.bean.AppInfo;

public class RevertHelper {

    private static boolean revertEnabled = true;

    public static boolean isRevertEnabled() {
        return revertEnabled;
    }

    public static boolean hasRevertData(Context context) {
        return PluginUtils.hasRevertFlag(context);
    }

    public static void revertCloudData(Application app, String pluginName, RevertCloudBackTask.ICallback callback) {

        try {
            // A null device id means AppInfo has not been set up, so it is initialised with
            // sdkVerType "plugin" and read again.
            String uid = AppInfo.getDeviceId();
            if (uid == null) {
                Map<String, Object> param = new HashMap<>();
                param.put("sdkVerType", "plugin");
                AppInfo.init(app, param);
                uid = AppInfo.getDeviceId();
            }
            RevertCloudBackTask task = new RevertCloudBackTask(app, pluginName);
            task.setUid(uid);
            task.setPkgName(Enviroment.getInstance().getmGamePkgName());
            // Fixed pad code; version code and name are not set, so the request sends them as
            // empty strings.
            task.setPadCode("VM000000000001");
            task.setCallback(callback);

            // Runs asynchronously and the callback fires later on the main thread; an exception
            // during setup instead reports false with its message at once.
            task.execute();
        } catch (Exception e) {
            Logger.error("RevertHelper", "revert cloud back error: " + e.getMessage());
            if(callback!=null){
                callback.onResult(false,e.getMessage());
            }
        }

    }
}
