/*
 * Starts the installed game plugin's Unity main activity from a host activity. When RevertHelper
 * reports revert enabled but the activity has no revert data, it restores cloud data first
 * instead. That path shows a loading dialog, then restarts the app on success rather than starting
 * the plugin. A failed revert or a refused start reports an event and shows PluginFailedDialog.
 * After a successful start, a main-looper Handler finishes the host activity one second later.
 */
package com.sybedor.game.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renranex.regeng.RePlugin;
import com.sybedor.game.R;
import com.sybedor.game.loading.DialogMiniLoading;
import com.sybedor.game.plugin.revert.RevertCloudBackTask;
import com.sybedor.game.plugin.revert.RevertHelper;

import kp.cloud.game.plugin.PluginUtils;
import kp.cloud.game.utils.AppUtils;

import renranex.game.kit.EventReporter;

import org.json.JSONObject;

public class KpPluginLauncher {
    /**
     * Returns true only when startActivity accepts the intent. The result is false with no saved
     * name, on a refused start, and on the revert path, whose outcome arrives later in the
     * callback.
     */
    public static boolean launchPlugin(Activity activity) {
        String pluginName = PluginUtils.getPluginName(activity.getApplication());
        if (pluginName != null) {
            EventReporter.sendEvent("PLUGIN_ACTIVITY_MAIN");

            if (RevertHelper.isRevertEnabled() && !RevertHelper.hasRevertData(activity)) {
                DialogMiniLoading loading = DialogMiniLoading.build(activity);
                loading.show();
                RevertHelper.revertCloudData(activity.getApplication(), pluginName, new RevertCloudBackTask.ICallback() {
                    @Override
                    public void onResult(boolean success, String err) {
                        // The loading dialog is dismissed before either outcome is handled.
                        loading.dismiss();
                        if (success) {
                            AppUtils.restartApp(activity);
                        } else {
                            JSONObject eventObj = new JSONObject();
                            try {
                                eventObj.put("pluginName", pluginName);
                                eventObj.put("err", err);
                                eventObj.put("type", "revertCloudData");
                            } catch (Exception ex) {}
                            EventReporter.sendEvent("PLUGIN_ACTIVITY_MAINERROR", eventObj);
                            PluginFailedDialog faildDialog = new PluginFailedDialog(activity, pluginName);
                            faildDialog.setMsg(activity.getString(R.string.kp_sdk_failure_revert_data));
                            faildDialog.show();
                        }
                    }
                });
            } else {
                return startPlugin(activity, pluginName);
            }
        }
        return false;
    }

    private static boolean startPlugin(Activity activity, String pluginName) {
        // The plugin is always started at the fixed com.unity3d.player.MainActivity component.
        boolean startRet = RePlugin.startActivity(activity,
                RePlugin.createIntent(pluginName, "com.unity3d.player.MainActivity"));

        if (!startRet) {
            JSONObject eventObj = new JSONObject();
            try {
                eventObj.put("pluginName", pluginName);
                eventObj.put("pluginLauncher", "com.unity3d.player.MainActivity");
                eventObj.put("type", "startActivity");
            } catch (Exception ex) {}
            EventReporter.sendEvent("PLUGIN_ACTIVITY_MAINERROR", eventObj);

            PluginFailedDialog faildDialog = new PluginFailedDialog(activity, pluginName);
            faildDialog.show();
            return false;
        }

        EventReporter.sendEvent("PLUGIN_ACTIVITY_MAINSUCC");

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        };
        // Finishes the host after 1000 ms, unless it is already finishing by then.
        handler.sendEmptyMessageDelayed(1, 1000);
        return true;
    }
}
