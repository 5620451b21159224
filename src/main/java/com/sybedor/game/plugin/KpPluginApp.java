/*
 * Connects the host Application to RePlugin and installs the game plugin from an APK path. Every
 * query reads the current plugin name from PluginUtils. attachBaseContext builds the
 * RePluginConfig with host class fallback, version management and both callback sets before
 * onCreate runs RePlugin.App.onCreate. onCreate also registers a local receiver for
 * "action_apk_install" that calls installPluginApk. That method broadcasts status 1, installs on a
 * worker thread, then posts status 2 or 3 to a main-looper Handler that rebroadcasts it as
 * "action_apk_install_status", with events reported at each stage. The isPluginApkInstalling flag,
 * shared by caller and worker, drops overlapping install requests.
 */
package com.sybedor.game.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renranex.regeng.RePlugin;
import com.renranex.regeng.RePluginCallbacks;
import com.renranex.regeng.RePluginConfig;
import com.renranex.regeng.RePluginEventCallbacks;
import com.renranex.regeng.model.PluginInfo;
import com.sybedor.game.BuildConfig;
import com.sybedor.game.IPluginApp;
import com.sybedor.game.plugin.revert.RevertCloudBackTask;
import com.sybedor.game.plugin.revert.RevertHelper;
import com.sybedor.game.utils.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kp.cloud.game.broadcase.KpLocalBroadcastManager;
import kp.cloud.game.plugin.PluginUtils;
import kp.cloud.game.utils.AppUtils;

import renranex.game.kit.EventReporter;

import org.json.JSONObject;

public class KpPluginApp implements IPluginApp {
    public static final String TAG = "KpPluginApplication";

    private Application application;

    public KpPluginApp(Application app) {
        application = app;
    }

    @Override
    public ClassLoader fetchClassLoader() {
        // With no saved plugin name this returns null, and the same pattern gives false or null in
        // the two queries below.
        String pluginName = PluginUtils.getPluginName(application);
        if (pluginName != null) {
            return RePlugin.fetchClassLoader(pluginName);
        }

        return null;
    }

    @Override
    public boolean isPluginInstalled() {
        String pluginName = PluginUtils.getPluginName(application);
        if (pluginName != null) {
            return RePlugin.isPluginInstalled(pluginName);
        }

        return false;
    }

    @Override
    public PackageInfo getPluginPackageInfo() {
        String pluginName = PluginUtils.getPluginName(application);
        if (pluginName != null) {
            return RePlugin.fetchPackageInfo(pluginName);
        }

        return null;
    }

    @Override
    public boolean launchPlugin(Activity activity) {
        return KpPluginLauncher.launchPlugin(activity);
    }

    /**
     * 移除插件名字
     */
    @Override
    public void removePluginName() {
        // Removal happens only when a name is currently saved.
        String pluginName = PluginUtils.getPluginName(application);
        if (pluginName != null) {
            PluginUtils.removePluginName(application);
        }
    }

    @Override
    public void updateNewVersion(int code, String path) {
        // Records a pending version code and APK path, which hasNewVersion later compares against
        // the installed package.
        PluginUtils.saveNewVersion(application, code, path);
    }

    @Override
    public String getNewVersionPath(int code) {
        return PluginUtils.getNewVersionPath(application, code);
    }

    /**
     * 是否有新版本，灰度更新只能每次点击的时候检测
     */
    public boolean hasNewVersion() {
        // For example, a saved code of 12 against an installed versionCode of 10 gives true. A
        // saved code of 0 or less, or a missing package info, gives false.
        int newVer = PluginUtils.getNewVersion(application);
        if (newVer > 0) {
            PackageInfo info = getPluginPackageInfo();
            if (info != null) {
                // 本处需要进行灰度更新的判断
                return newVer > info.versionCode;
            }
        }

        return false;
    }

    private int getNewVersionCode() {
        int newVer = PluginUtils.getNewVersion(application);
        if (newVer > 0) {
            PackageInfo info = getPluginPackageInfo();
            if (info != null) {
                // Same comparison as hasNewVersion, but it yields the code itself: 12 against 10
                // returns 12, and 10 against 10 returns 0.
                return newVer > info.versionCode ? newVer : 0;
            }
        }
        return 0;
    }

    /**
     * RePlugin平台初始化，支持：Application 的 attachBaseContext() 回调中
     */
    @Override
    public void attachBaseContext(Context base) {
        String pluginName = PluginUtils.getPluginName(application);
        // pluginName may be null here and is passed into the config as it is.
        Logger.info(TAG, "App attachBaseContext, pluginName: "+pluginName);
        // 创建出RePluginConfig
        RePluginConfig config = createConfig(pluginName);
        // 配置无效时使用默认配置
        if (config == null) {
            // createConfig as written never returns null; this fallback only matters for a
            // subclass override that does.
            config = new RePluginConfig();
        }

        // 设置自己的Callbacks给宿主使用
        RePluginCallbacks callbacks = createCallbacks();
        if (callbacks != null) {
            config.setCallbacks(callbacks);
        }

        try {
            // A failure is only logged, and Application startup continues.
            RePlugin.App.attachBaseContext(application, config);
        }
        catch (Exception ex) {
            Logger.error(TAG, "App attachBaseContext error: "+ex.getLocalizedMessage());
        }
    }

    /**
     * RePlugin平台初始化，支持：常用其他回调
     */
    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            closeDetectedProblemApiDialog();
        }

        AppUtils.initProcessPid(application);
        try {
            RePlugin.App.onCreate();
        }
        catch (Exception ex) {
            Logger.error(TAG, "OnCreate error: "+ex.getLocalizedMessage());
        }

        // The filter already limits this to the install action; the action check in onReceive
        // repeats that test.
        KpLocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    if ("action_apk_install".equals(intent.getAction())) {
                        String filePath = intent.getStringExtra("filePath");
                        installPluginApk(filePath);
                    }
                }
            }
        }, new IntentFilter("action_apk_install"));
    }

    /**
     * RePlugin平台初始化，支持：资源相关回调
     */
    @Override
    public void onLowMemory() {
        RePlugin.App.onLowMemory();
    }

    /**
     * RePlugin平台初始化，支持：资源相关回调
     */
    @Override
    public void onTrimMemory(int level) {
        RePlugin.App.onTrimMemory(level);
    }

    /**
     * RePlugin平台初始化，支持：资源相关回调
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        RePlugin.App.onConfigurationChanged(newConfig);
    }

    /**
     * 创建出RePlugin的配置文件，可根据各BuildConfig进行相应配置
     *
     * @return 返回RePluginConfig，如果返回值为null，将采取默认配置
     */
    protected RePluginConfig createConfig(String pluginName) {
        RePluginConfig c = new RePluginConfig();

        // 插件中找不到的类从宿主中加载
        c.setUseHostClassIfNotFound(true);

        // 安装和加载插件时不校验签名
        c.setVerifySign(false);
        // 设置自己的EventCallbacks给宿主使用
        c.setEventCallbacks(new HostEventCallbacks(application));

        // 使用插件版本管理功能
        c.setUsePluginVersion(true);
        // Ties RePlugin's app plugin to the name saved by PluginUtils, which can be null.
        c.setAppPluginName(pluginName);

        // 打印日志信息
        c.setPrintDetailLog(BuildConfig.isDebug);

        return c;
    }

    protected RePluginCallbacks createCallbacks() {
        return new HostCallbacks(application);
    }

    /**
     * 关闭 Android 9.0 及以上的隐藏API警告弹窗
     */
    private void closeDetectedProblemApiDialog() {
        // Returning early below API 28 lets callers skip their own version check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            // Makes the String constructor of PackageParser$Package accessible. It then sets
            // mHiddenApiWarningShown to true on the current ActivityThread, so the platform treats
            // its hidden-API warning as already shown. Any reflection failure is only logged.
            Class.forName("android.content.pm.PackageParser$Package")
                    .getDeclaredConstructor(String.class)
                    .setAccessible(true);
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            Logger.error(TAG, "closeDetectedProblemApiDialog" + e.getMessage());
        }
    }

    /**
     * RePlugin的事件回调，记录日志并上报事件
     */
    private class HostEventCallbacks extends RePluginEventCallbacks {
        private static final String TAG = "HostEventCallbacks";

        public HostEventCallbacks(Context context) {
            super(context);
        }

        @Override
        public void onInstallPluginFailed(String path, InstallResult code) {
            Logger.info(TAG, "Plugin onInstallPluginFailed: path=" + path + "; r=" + code);
            // The parent handler runs first, and a JSON failure only skips the event. Failures and
            // errors are both reported as PLUGIN_INSTALL_FAILED.
            super.onInstallPluginFailed(path, code);
            try {
                JSONObject object = new JSONObject();
                object.put("path", path);
                object.put("code", code);
                EventReporter.sendEvent("PLUGIN_INSTALL_FAILED", object);
            }
            catch (Exception ex) {}
        }

        @Override
        public void onInstallPluginError(String path, InstallError code, String error) {
            super.onInstallPluginError(path, code, error);
            try {
                JSONObject object = new JSONObject();
                object.put("path", path);
                object.put("code", code);
                object.put("error", error);
                EventReporter.sendEvent("PLUGIN_INSTALL_FAILED", object);
            }
            catch (Exception ex) {}
        }

        @Override
        public void onPluginProcessExitCalled(int code) {
            super.onPluginProcessExitCalled(code);
            try {
                JSONObject object = new JSONObject();
                object.put("code", code);
                EventReporter.sendEvent("PLUGIN_PROCESS_EXIT", object);
            }
            catch (Exception ex) {}
        }

        public void onStartActivityCompleted(String plugin, String activity, boolean result) {
            Logger.info(TAG, "Plugin onStartActivityCompleted, activity:"+activity+", result="+result);

            // The object is sent even if put fails, in which case it goes out empty; the parent
            // handler runs after the report.
            JSONObject object = new JSONObject();
            try {
                object.put("activity", activity);
            }
            catch (Exception ex) {}
            EventReporter.sendEvent("PLUGIN_ACTIVITY_COMPLETED", object);

            super.onStartActivityCompleted(plugin, activity, result);
        }
    }

    /**
     * RePlugin的回调接口接管者
     */
    private class HostCallbacks extends RePluginCallbacks {
        private static final String TAG = "HostCallbacks";

        private HostCallbacks(Context context) {
            super(context);
        }

        @Override
        public boolean onPluginNotExistsForActivity(Context context, String plugin, Intent intent, int process) {
            Logger.info(TAG, "onPluginNotExistsForActivity: Start download... p=" + plugin + "; i=" + intent);
            // Only logs, then defers to RePlugin's default handling.
            return super.onPluginNotExistsForActivity(context, plugin, intent, process);
        }
    }

    private static final int MSG_INSTALL_STATE = 1;
    /**
     * Runs on the main looper, so status broadcasts go out synchronously on the main thread
     * whichever thread posted them. msg.obj must be an Integer: 2 is posted after success and 3
     * after failure.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INSTALL_STATE) {
                Intent intent = new Intent("action_apk_install_status");
                intent.putExtra("status", ((Integer)msg.obj).intValue());
                KpLocalBroadcastManager.getInstance(application).sendBroadcastSync(intent);
            }
        }
    };

    /**
     * Set on entry and cleared by the worker thread at its end, or by the revert callback when the
     * revert path is taken.
     */
    boolean isPluginApkInstalling;
    public void installPluginApk(String pluginFilePath) {
        // A second request while one is running is dropped without broadcasting any status.
        if (isPluginApkInstalling) {
            return;
        }
        isPluginApkInstalling = true;

        // Status 1 goes out through the asynchronous sendBroadcast, while later statuses use
        // sendBroadcastSync from the Handler.
        Intent intent = new Intent("action_apk_install_status");
        intent.putExtra("status", 1);
        KpLocalBroadcastManager.getInstance(application).sendBroadcast(intent);

        // Both values are read on the calling thread before the worker starts, and the worker
        // captures them.
        boolean updateNewVersion = hasNewVersion();
        int updateCode = getNewVersionCode();

        JSONObject eventObj = null;
        try {
            eventObj = new JSONObject();
            eventObj.put("code", updateCode);
        }
        catch (Exception ex) {}
        EventReporter.sendEvent("PLUGIN_INSTALL_START", eventObj);

        Thread thread = new Thread() {
            @Override
            public void run() {
                String pluginName = PluginUtils.getPluginName(application);
                PluginInfo info = null;
                String errorMsg = "";

                // Installs when there is no saved name, when a newer version is pending, or when
                // the saved plugin is missing. Otherwise it goes straight to the installed check
                // with the saved name.
                if (pluginName == null || updateNewVersion || !RePlugin.isPluginInstalled(pluginName)) {
                    File file = new File(pluginFilePath);
                    if (file.exists()) {
                        try {
                            info = RePlugin.install(pluginFilePath);
                        }
                        catch (Exception ex) {
                            errorMsg = ex.getMessage();
                        }
                    }
                    else {
                        errorMsg = "File not existes";
                    }

                    // A failed install sets pluginName to null even if a name had been saved,
                    // which sends the flow to the error branch.
                    pluginName = info != null ? info.getName() : null;
                    if (pluginName != null) {
                        try {
                            RePlugin.preload(info);
                        } catch (Exception ex) {}
                    }
                    else if (errorMsg == null || errorMsg.isEmpty()) {
                        errorMsg = "Info is null";
                    }
                }

                // Success requires RePlugin to report the plugin as installed, not just a non-null
                // install result.
                if (pluginName != null && RePlugin.isPluginInstalled(pluginName)) {
                    PluginUtils.savePluginName(application, pluginName);

                    JSONObject eventObj = null;
                    try {
                        eventObj = new JSONObject();
                        eventObj.put("pluginName", pluginName);
                        eventObj.put("code", updateCode);
                    }
                    catch (Exception ex) {}
                    EventReporter.sendEvent("PLUGIN_INSTALL_SUCCESS", eventObj);

                    // Status 2 is posted immediately for updates or when revert is disabled.
                    // Otherwise cloud data is restored first and the result decides between status
                    // 2 and 3. The return skips the flag reset below, so the flag stays set until
                    // the revert callback clears it.
                    if (updateNewVersion || !RevertHelper.isRevertEnabled()) {
                        Message.obtain(mHandler, MSG_INSTALL_STATE, 2).sendToTarget();
                    }
                    else {
                        RevertHelper.revertCloudData(application, pluginName, new RevertCloudBackTask.ICallback() {
                            @Override
                            public void onResult(boolean success, String err) {
                                isPluginApkInstalling = false;
                                if (success) {
                                    Message.obtain(mHandler, MSG_INSTALL_STATE, 2).sendToTarget();
                                }
                                else {
                                    Message.obtain(mHandler, MSG_INSTALL_STATE, 3).sendToTarget();
                                }
                            }
                        });
                        return;
                    }
                }
                else {
                    JSONObject eventObj = null;
                    try {
                        eventObj = new JSONObject();
                        eventObj.put("pluginName", pluginName != null ? pluginName : "");
                        eventObj.put("code", updateCode);
                        if (pluginName != null) {
                            eventObj.put("isPluginInstalled", RePlugin.isPluginInstalled(pluginName));
                        }
                        eventObj.put("error", errorMsg);
                    }
                    catch (Exception ex) {}
                    EventReporter.sendEvent("PLUGIN_INSTALL_ERROR", eventObj);

                    // Failure is reported with the error text, and the isPluginInstalled field is
                    // included only when a name exists.
                    Message.obtain(mHandler, MSG_INSTALL_STATE, 3).sendToTarget();
                }

                isPluginApkInstalling = false;
            }
        };

        thread.start();
    }
}
