/*
 * Checks the server for newer versions of the host app and of its plugin, then shows an update
 * dialog, installs a plugin file that is already on disk, or starts a plugin download.
 * checkNewVersion stores the activity, application and callback in the singleton, shows a spinner
 * and sends the request. mRequestCallback then handles the host ("mini") entry before the plugin
 * entry, on the UI thread. Downloads run through PluginUpdateService: binding it hands over
 * mDownloadCallback and then starts it. Installs go out as a local broadcast, and
 * PluginInstallReceiver turns the status replies into dialogs.
 */
package com.sybedor.game.update;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.sybedor.game.BuildConfig;
import com.sybedor.game.Enviroment;
import com.sybedor.game.KpApplication;
import com.sybedor.game.R;
import com.sybedor.game.utils.Logger;
import com.sybedor.game.utils.SharedUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import java.io.File;
import java.lang.ref.WeakReference;

import kp.cloud.game.broadcase.KpLocalBroadcastManager;
import kp.cloud.game.net.IRequestCallback;
import kp.cloud.game.net.NetExecutorManager;
import kp.cloud.game.net.bean.NewVersionBean;
import kp.cloud.game.utils.AppUtils;
import kp.cloud.game.widget.Loading;

import renranex.game.kit.EventReporter;

/**
 * Process-wide singleton whose fields carry one check's state from the request through the dialogs
 * to the download callbacks, so each new check replaces the activity and callback held from the
 * previous one.
 */
public class AppUpdateHelper {
    private static final String TAG = "AppUpdateHelper";

    /**
     * Created on first use by getInstance, which checks for null again inside the class lock so
     * two threads racing there end up with one object.
     */
    private static AppUpdateHelper instance;
    /**
     * Non-null only between bindService and unbindService; bindService returns early while it is
     * set, so a second bind is skipped.
     */
    MyServiceConnection serviceConnection;

    /**
     * The mNewPlugin* fields are copied from the server's plugin entry in checkPluginAndShowAlert
     * and read later by startUpdateService and the download callbacks.
     */
    private String mNewPluginUrl;
    private int mNewPluginVerCode;
    private String mNewPluginMd5;
    private String mNewPluginFilePath;

    private Activity mActivity;
    private Application mApplication;
    private ICallback mCallback;

    private PluginInstallReceiver mPluginInstallReceiver;
    private Loading mLoading;
    /**
     * True from checkNewVersion until the request callback runs; any call made in between returns
     * without doing anything.
     */
    private boolean isLoading;
    /**
     * Stay null and 0 when no plugin is installed, so any positive plugin code from the server
     * counts as newer.
     */
    private String mCurPluginVerName;
    private int mCurPluginVerCode;

    public static AppUpdateHelper getInstance() {
        if (instance == null) {
            synchronized (AppUpdateHelper.class) {
                if (instance == null) {
                    instance = new AppUpdateHelper();
                }
            }
        }
        return instance;
    }

    private AppUpdateHelper() {
    }

    // 检测版本
    public void checkNewVersion(Activity activity, ICallback callback) {
        // A second check while one is in flight is dropped, and its activity and callback are not
        // stored.
        if (isLoading) {
            return;
        }
        isLoading = true;
        this.mApplication = activity.getApplication();
        this.mActivity = activity;
        this.mCallback = callback;
        showLoading(null);

        if (KpApplication.getInstance().hasPlugin()) {
            PackageInfo info = KpApplication.getInstance().getPluginPackageInfo();
            if (info != null) {
                mCurPluginVerName = info.versionName;
                mCurPluginVerCode = info.versionCode;
            }
        }
        // The main version name is fixed text here, while the main version code comes from the
        // build config.
        String corpkey = Enviroment.getInstance().getmCorpKey();
        String channel = "googleplay";
        String mainVerName = "2.1.5";
        int mainVerCode = BuildConfig.VERSION_CODE;
        NetExecutorManager.getInstance().requestCheckVersion(activity, corpkey, channel, mainVerName, mainVerCode, mCurPluginVerName, mCurPluginVerCode, "com.nata.refantasia.mini", mRequestCallback);
    }

    /**
     * Clears isLoading before checking the activity, so a finished activity does not block later
     * checks. The host entry is handled first, and a forced host update stops plugin handling. Any
     * exception in either check falls through to noNewVersion.
     */
    private IRequestCallback<NewVersionBean> mRequestCallback = new IRequestCallback<NewVersionBean>() {
        @Override
        public void onResult(NewVersionBean bean, int code) {
            AppUpdateHelper.this.isLoading = false;
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            mActivity.runOnUiThread(() -> {
                dismissLoading();
                try {
                    if (bean != null && bean.mini != null) {
                        if (checkMiniAndShowAlert(bean.mini)) {
                            return;
                        }
                    }
                    if (bean != null && bean.plugin != null) {
                        if (checkPluginAndShowAlert(bean.plugin)) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when neither entry produced a dialog, install or download, or when a
                // check threw.
                noNewVersion();
            });
        }
    };

    // 版本判断
    private boolean checkMiniAndShowAlert(NewVersionBean.MiniNewVersion newVersion) {
        Logger.error(TAG, "New mini version, " + newVersion);
        if (newVersion.code > BuildConfig.VERSION_CODE && newVersion.isForce == 1) {
            MiniNewVersionAlert newVersionAlert = new MiniNewVersionAlert(mActivity);
            newVersionAlert.setUpdateInfo(newVersion);
            new XPopup.Builder(mActivity)
                    .isDestroyOnDismiss(true)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asCustom(newVersionAlert).show();
            EventReporter.sendEvent("UPDATE_MINI_SHOW");
            return true;
        }
        return false;
    }

    private boolean checkPluginAndShowAlert(NewVersionBean.PluginNewVersion newVersion) {
        // The server code must be positive and above the installed plugin's code. With 5
        // installed, code 7 goes on and code 0 returns false.
        if (newVersion.code > 0 && newVersion.code > mCurPluginVerCode) {
            mNewPluginUrl = newVersion.downloadUrl;
            mNewPluginVerCode = newVersion.code;
            mNewPluginMd5 = newVersion.downloadMd5;

            // Holds the code the user accepted in an earlier prompt. The prompt is shown only for
            // a non-forced update whose code differs from that value. If the user accepted 7
            // earlier, a later non-forced 7 skips the prompt and goes straight to install or
            // download.
            int curCode = SharedUtils.readDownloadingCode(mApplication);
            if (newVersion.isForce == 0 && newVersion.code != curCode) {
                PluginNewVersionAlert newVersionAlert = new PluginNewVersionAlert(mActivity);
                newVersionAlert.setUpdateInfo(newVersion);
                newVersionAlert.setListener(new PluginNewVersionAlert.UpdateListener() {
                    @Override
                    public void onUpdate() {
                        EventReporter.sendEvent("UPDATE_PLUGIN_BTNCONFIM");
                        // Saved before the download starts, so the next check for this code skips
                        // the prompt.
                        SharedUtils.saveDownloadingCode(mApplication, newVersion.code);
                        pluginUpdate(newVersion);
                    }

                    @Override
                    public void onCancel() {
                        EventReporter.sendEvent("UPDATE_PLUGIN_BTNCANCEL");
                        cancelUpdate();
                    }
                });
                new XPopup.Builder(mActivity)
                        .isDestroyOnDismiss(true)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .asCustom(newVersionAlert).show();
                EventReporter.sendEvent("UPDATE_PLUGIN_SHOW");
                return true;
            } else {
                // 有文件要直接安装新的
                String file = KpApplication.getInstance().getNewVersionPath(mNewPluginVerCode);
                if (file != null && file.length() > 0) {
                    if (new File(file).exists()) {
                        installPlugin(file);
                        return true;
                    }
                }
                pluginUpdate(newVersion);
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the helper through a weak reference, so each callback first checks that it is still
     * there.
     */
    private static class MyServiceConnection implements ServiceConnection {
        WeakReference<AppUpdateHelper> ref;

        public MyServiceConnection(AppUpdateHelper helper) {
            this.ref = new WeakReference<>(helper);
        }

        /**
         * The download callback is set on the service before startUpdateService sends the start
         * intent, so download results reach mDownloadCallback.
         */
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (ref != null && ref.get() != null) {
                PluginUpdateService.DownloadBinder service = (PluginUpdateService.DownloadBinder) binder;
                service.getService().setDataCallback(ref.get().mDownloadCallback);
                ref.get().startUpdateService();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            if (ref != null && ref.get() != null) {
                ref.get().stopUpdateService();
            }
        }
    }

    /**
     * Only success and error do work: both unbind and stop the service, then show a toast through
     * the application context.
     */
    private PluginUpdateService.DataCallback mDownloadCallback = new PluginUpdateService.DataCallback() {
        @Override
        public void onStart(String url) {
        }

        @Override
        public void onSuccess(String filePath, String url) {
            // Records the downloaded file for the new version code, then unbinds before stopping.
            // A service that was both started and bound keeps running until it is unbound and
            // stopped.
            KpApplication.getInstance().updateNewVersion(mNewPluginVerCode, filePath);
            unbindService();
            stopUpdateService();

            Toast.makeText(mApplication, mApplication.getString(R.string.app_update_download_success_restart), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStop(String url) {

        }

        @Override
        public void onError(String error, String url) {
            unbindService();
            stopUpdateService();

            Toast.makeText(mApplication, mApplication.getString(R.string.app_update_download_failure), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The extras tell the service which URL to fetch, the expected MD5, and the name and icon to
     * show. From Android O on, a service started this way must be a foreground service.
     */
    private void startUpdateService() {
        Intent localIntent = new Intent(mApplication, PluginUpdateService.class);
        localIntent.putExtra("extra.action", "start");
        localIntent.putExtra("extra.url", mNewPluginUrl);
        localIntent.putExtra("extra.pkg", "com.nata.refantasia.mini");
        localIntent.putExtra("extra.name", mApplication.getString(R.string.app_name));
        localIntent.putExtra("extra.icon", R.mipmap.app_icon);
        localIntent.putExtra("extra.md5", mNewPluginMd5);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mApplication.startForegroundService(localIntent);
        } else {
            mApplication.startService(localIntent);
        }
    }

    private void stopUpdateService() {
        Intent localIntent = new Intent(mApplication, PluginUpdateService.class);
        mApplication.stopService(localIntent);
    }

    /**
     * Dismisses any earlier spinner so only one is shown. The message row is shown only when text
     * is non-null, and checkNewVersion passes null.
     */
    private void showLoading(String text) {
        dismissLoading();
        mLoading = new Loading.Builder(mActivity)
                .setMessage(text)
                .setShowMessage(text != null)
                .setCancelable(false)
                .create();
        mLoading.show();
    }

    private void dismissLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
            mLoading = null;
        }
    }

    /**
     * noNewVersion and cancelUpdate both report false to the caller.
     */
    private void noNewVersion() {
        if (mCallback != null) {
            mCallback.onFinished(false);
        }
    }

    private void cancelUpdate() {
        if (mCallback != null) {
            mCallback.onFinished(false);
        }
    }

    /**
     * A forced update removes the plugin, ends the plugin's process if its pid is positive, and
     * reports false. Otherwise it binds the download service and reports true.
     */
    private void pluginUpdate(NewVersionBean.PluginNewVersion newVersion) {
        Logger.error(TAG, "New version plugin info " + newVersion);
        if (newVersion.isForce == 1) {
            // 强制更新：清除插件并结束游戏进程
            EventReporter.sendEvent("UPDATE_PLUGIN_FORCESTART");

            KpApplication.getInstance().removePluginName();
            try {
                // Failures while finding or killing the process are swallowed, so the callback
                // below still runs.
                int pid = AppUtils.getSubPid(mApplication);
                if (pid > 0) {
                    android.os.Process.killProcess(pid); // 杀死游戏进程
                }
            } catch (Exception e) {
            }
            if (mCallback != null) {
                mCallback.onFinished(false);
            }
        } else {
            // Returns at once; the download is started later in onServiceConnected.
            bindService();
            if (mCallback != null) {
                mCallback.onFinished(true);
            }
        }
    }

    /**
     * Registers the status receiver before sending the install request, because sendBroadcastSync
     * delivers right away. Any earlier receiver is unregistered first, so only one listens.
     */
    private void installPlugin(String filePath) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        this.mNewPluginFilePath = filePath;
        if (mPluginInstallReceiver != null) {
            KpLocalBroadcastManager.getInstance(mApplication).unregisterReceiver(mPluginInstallReceiver);
        }
        mPluginInstallReceiver = new PluginInstallReceiver(this);
        IntentFilter filter = new IntentFilter("action_apk_install_status");
        KpLocalBroadcastManager.getInstance(mApplication).registerReceiver(mPluginInstallReceiver, filter);

        Intent intent = new Intent();
        intent.setAction("action_apk_install");
        intent.putExtra("filePath", mNewPluginFilePath);
        KpLocalBroadcastManager.getInstance(mApplication).sendBroadcastSync(intent);
    }

    /**
     * Maps status 1 to an installing popup, 2 to success and 3 to failure; any other value,
     * including a missing extra read as 0, is ignored. The progress popup is kept so a later
     * result can dismiss it.
     */
    private static class PluginInstallReceiver extends BroadcastReceiver {
        WeakReference<AppUpdateHelper> ref;
        LoadingPopupView loading;

        private PluginInstallReceiver(AppUpdateHelper helper) {
            this.ref = new WeakReference<>(helper);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || ref == null || ref.get() == null) {
                return;
            }

            if (intent.getAction().equals("action_apk_install_status")) {
                int status = intent.getIntExtra("status", 0);
                if (status == 1) {
                    showInstallDialog(ref.get().mActivity);
                } else if (status == 2) {
                    showInstallSuccess(ref.get().mActivity);
                } else if (status == 3) {
                    showInstallFailure(ref.get().mActivity);
                }
            }
        }

        public void showInstallDialog(Activity activity) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            loading = new XPopup.Builder(activity)
                    .isDestroyOnDismiss(true)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asLoading(activity.getString(R.string.app_update_new_version_installing));
            loading.show();
        }

        /**
         * Success and failure both close the progress popup and show a confirm dialog whose only
         * action restarts the app. Back press and outside taps are disabled, and the last argument
         * true hides the cancel button.
         */
        public void showInstallSuccess(Activity activity) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (loading != null) {
                loading.dismiss();
                loading = null;
            }
            new XPopup.Builder(activity)
                    .isDestroyOnDismiss(true)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asConfirm(null, activity.getString(R.string.app_update_new_version_success),
                            "", activity.getString(R.string.kp_sdk_faile_restart_app),
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    AppUtils.restartApp(activity);
                                }
                            }, null, true)
                    .show();
        }

        public void showInstallFailure(Activity activity) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (loading != null) {
                loading.dismiss();
                loading = null;
            }
            new XPopup.Builder(activity)
                    .isDestroyOnDismiss(true)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .asConfirm(null, activity.getString(R.string.app_update_new_version_failure),
                            "", activity.getString(R.string.kp_sdk_faile_restart_app),
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    AppUtils.restartApp(activity);
                                }
                            }, null, true)
                    .show();
        }
    }

    /**
     * Binding with BIND_AUTO_CREATE creates the service if needed; the work itself begins when the
     * connection callback fires.
     */
    private void bindService() {
        if (serviceConnection != null) {
            return;
        }
        serviceConnection = new MyServiceConnection(this);
        Intent localIntent = new Intent(mApplication, PluginUpdateService.class);
        mApplication.bindService(localIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Clears the field after unbinding, so a later update can bind again.
     */
    private void unbindService() {
        if (serviceConnection != null) {
            mApplication.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * isStartDownload is true only when a non-forced plugin update has bound the download service.
     */
    public interface ICallback {
        void onFinished(boolean isStartDownload);
    }
}
