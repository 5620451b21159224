/*
 * Drives one game's APK download through the bound DownloadTask service. init stores the GameInfo
 * and binds; once connected, the service connection attaches downloadDataCallback, hands over the
 * game info, marks the activity alive, loads the saved state and fires the init callback.
 * Downloads are started by sending a "start" intent, while stop, install, speed limit and delay
 * calls go straight to the bound service and do nothing before binding. Service events update the
 * cached status, are passed to a weakly held ICallback, and finished or failed downloads are also
 * posted on the DataBus "downloadState" channel. deinit removes throttling, detaches and unbinds.
 */
package kp.cloud.game.download;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.renranex.kputils.download.DownloadInfo;
import com.renranex.xsupport.databus.DataBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import kp.cloud.game.GameInfo;
import kp.cloud.game.utils.Logger;

public class DownloadManager {
    /**
     * Buffer sizes in bytes: 524288, 1048576 and 2097152; these fields are not final, so other
     * code can reassign them.
     */
    public static long BUF_SIZE_L = 512 * 1024;
    public static long BUF_SIZE_M = 1024 * 1024;
    public static long BUF_SIZE_H = 2 * 1024 * 1024;

    /**
     * Values stored in status and passed to ICallback.updateDownloadStatus; -1 means no known
     * state, 0 to 4 mirror DownloadInfo states through loadStatus, and 5 to 7 come only from
     * install events.
     */
    public static final int STATE_NONE = -1;
    public static final int STATE_WAITING = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_INSTALLING = 5; //开始安装
    public static final int STATE_INSTALL_SUCCESS = 6; //安装成功
    public static final int STATE_INSTALL_ERROR = 7; //安装失败

    private static final String TAG = "DownloadManager";
    private Context context;
    /**
     * Null until onServiceConnected runs and again after deinit; every forwarding method checks
     * it, so calls made before binding have no effect.
     */
    private DownloadTask service;
    private GameInfo gameInfo;
    private MyServiceConnection serviceConnection;
    /**
     * Held weakly so the manager does not keep the listener alive; each notification re-reads
     * get() and skips a listener that has been collected.
     */
    private WeakReference<ICallback> callbackRef;
    public interface ICallback {
        /**
         * 更新存储空间相关状态
         * @param state 下载的状态
         * @param url url
         * @param error 错误信息
         */
        void updateDownloadStatus(int state, String url, String error);

        /**
         * 更新存储空间相关进度
         * @param total 总大小
         * @param current 已下载的大小
         * @param url url
         */
        void updateDownloadProgress(long total, long current, String url);

        /**
         * 更新下载速率
         * @param rate 下载的速率
         */
        void updateDownloadRate(long rate);
    }

    public interface IInitCallback {
        void onInited();
    }

    private IInitCallback initCallback;
    private DownloadController mController;
    /**
     * Space figure taken from an sdCard error message, after the %%% separator; reset to empty by
     * any other download error.
     */
    private String downNeedSpace;
    private int status = STATE_NONE;
    /**
     * Taking an Application means the stored context lives as long as the process, so no Activity
     * is kept by the manager.
     */
    public DownloadManager(Application context) {
        this.context = context;
    }

    /**
     * 是否启用带宽(限速)
     */
    public boolean isSpeedLimitEnable() {
        if (service != null) {
            return service.isSpeedLimitEnable();
        }
        return false;
    }

    /**
     * 设定是否启用带宽(限速)
     */
    public void setSpeedLimitEnable(boolean enable) {
        if (service != null) {
            service.setSpeedLimitEnable(enable);
        }
    }

    /**
     * 更新游戏相关延迟时间
     * @param timeDelay 游戏相关延迟时间
     */
    public void updateGameDelay(int timeDelay) {
        if(service != null) {
            service.updateGameDelay(timeDelay);
        }
    }

    public boolean isInited() {
        return service != null;
    }

    /**
     * Each call replaces the previous listener; the caller must keep its own strong reference or
     * notifications stop once it is collected.
     */
    public void setCallback(ICallback callback) {
        this.callbackRef = new WeakReference<ICallback>(callback);
    }

    /**
     * The controller is created once and reused. A second init before deinit replaces gameInfo and
     * initCallback but does not rebind, so onInited is not called again for it.
     */
    public void init(GameInfo game, IInitCallback callback) {
        gameInfo = game;
        initCallback = callback;

        if (mController == null) {
            mController = new DownloadController(context);
        }

        // 绑定service
        bindService();
    }

    public void startDownload() {
        if (service != null) {
            // Returns early only when the service is bound, running and the cached status is
            // STARTED; in every other case, including before binding, the status is reloaded and a
            // start command is sent.
            if (service.isRunning() && status == STATE_STARTED) {
                // 正在执行的
                return;
            }
        }

        // 加载一下状态
        loadStatus();

        // 将下载指令改由service管理
        commandService("start");
    }

    public void stopDownload() {
        // The status is set to STOPPED and reported even when no service is bound; a bound service
        // may report onStop again afterwards.
        updateStatus(STATE_STOPPED);
        if (service != null) {
            service.stopDownload();
        }
    }

    //真正的执行安装
    public void doInstallApk() {
        if (service != null) {
            service.installAPk();
        }
    }

    /**
     * Reset the speed limit and game delay before unbinding, so a download that keeps running in
     * the started service is no longer throttled for the game. The service is then let go with its
     * data callback, so isInited reports false.
     */
    public void deinit() {
        if (service != null) {
            service.setActivityAlive(false);
            service.setSpeedLimitEnable(false);
            service.updateGameDelay(1);
            service.setDataCallback(null);
            service = null;
        }

        unbindService();
        if (callbackRef != null) {
            // Clearing the reference makes every later notification skip the listener until
            // setCallback is called again.
            callbackRef.clear();
        }
    }

    public String getDownNeedSpace() {
        return downNeedSpace;
    }

    public int getDownloadState() {
        return status;
    }

    /**
     * Returns 0 when no DownloadInfo exists, as before binding or without a download URL.
     */
    public int getDownloadProgress() {
        DownloadInfo info = getDownloadInfo();
        if (info != null) {
            return info.getProgress();
        }
        return 0;
    }

    // 状态保存在downloader utils中
    private void loadStatus() {
        // When no info exists, nothing changes and status keeps its last value. For example, a
        // FINISHED info sets status to 2 and the listener gets (2, the game URL, "").
        DownloadInfo info = getDownloadInfo();
        if (info != null) {
            int st;
            switch (info.getState()) {
                case WAITING:
                    st = STATE_WAITING;
                    break;
                case STARTED:
                    st = STATE_STARTED;
                    break;
                case STOPPED:
                    st = STATE_STOPPED;
                    break;
                case ERROR:
                    st = STATE_ERROR;
                    break;
                case FINISHED:
                    st = STATE_FINISHED;
                    break;
                default:
                    st = STATE_NONE;
                    break;
            }
            updateStatus(st);
        }
    }

    private void updateStatus(int state) {
        // Falls back to an empty URL when no game has been set.
        String s = gameInfo != null ? gameInfo.downloadUrl : "";
        updateStatus(state, s, "");
    }

    private void updateStatus(int state, String url, String message) {
        // The status is stored even when no listener is attached, so getDownloadState stays
        // current.
        this.status = state;
        if (callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().updateDownloadStatus(status, url, message);
        }
    }

    public DownloadInfo getDownloadInfo() {
        // Needs a bound service and a game with a non-null download URL; otherwise null.
        if (service != null && gameInfo != null && gameInfo.downloadUrl != null) {
            return service.getDownloadInfo(gameInfo.downloadUrl);
        }

        return null;
    }

    private void commandService(String action) {
        Logger.info(TAG, "Service command: " + action);

        // The intent carries the game and the action; "start" is the only action this class sends.
        Intent i = new Intent(context, DownloadTask.class);
        i.putExtra("extra.game", gameInfo);
        i.putExtra("extra.action", action);

        // From API 26 the platform requires a service started this way to call startForeground
        // promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }

    /**
     * Static and weakly referencing the manager, so a pending binding does not keep the manager
     * alive; events that arrive after it is collected are ignored.
     */
    private static class MyServiceConnection implements ServiceConnection {
        WeakReference<DownloadManager> ref;

        public MyServiceConnection(DownloadManager manager) {
            ref = new WeakReference<DownloadManager>(manager);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "Service connected");
            if (ref == null || ref.get() == null) {
                return;
            }

            // The order matters: the service field is set first, so loadStatus can fetch the
            // DownloadInfo and onInited sees isInited as true with a current status.
            ref.get().service = ((DownloadTask.DownloadBinder)service).getService();
            ref.get().service.setDataCallback(ref.get().downloadDataCallback);
            ref.get().service.setInfo(ref.get().gameInfo);
            ref.get().service.setActivityAlive(true);
            ref.get().loadStatus();
            if (ref.get().initCallback != null) {
                ref.get().initCallback.onInited();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; the service field is left as it is until deinit.
            Logger.info(TAG, "Service disconnected");
        }
    }
    /**
     * 下载进行相关的回调
     */
    private DownloadTask.DataCallback downloadDataCallback = new DownloadTask.DataCallback() {

        @Override
        public void onStart(String url) {
            updateStatus(STATE_STARTED, url, "");
        }

        @Override
        public void onStop(String url) {
            updateStatus(STATE_STOPPED, url, "");
        }

        @Override
        public void onSuccess(String path, String url) {
            updateStatus(STATE_FINISHED, url, "");
            //回调通知gamekit游戏下载完成
            Map<String, Object> map= new HashMap<>();
            // State 1 marks a finished download for DataBus observers; errors post state 2 along
            // with the error text.
            map.put("state", 1);
            DataBus.get()
                    .with("downloadState", Map.class)
                    .setValue(map);
        }

        @Override
        public void onInstalling(String url) {
            updateStatus(STATE_INSTALLING, url, "");
        }

        @Override
        public void onInstallSuccess(String url) {
            updateStatus(STATE_INSTALL_SUCCESS, url, "");
        }

        @Override
        public void onError(String error, String url) {
            try {
                // For example, "x [sdCard is not available]%%%120MB" splits into two parts and
                // sets downNeedSpace to "120MB"; if the marker is present but there is no %%%, the
                // previous value is kept. A null error takes the else branch.
                if (error != null && error.contains("[sdCard is not available]")) {
                    String[] errorSplit = error.split("%%%");
                    if (errorSplit.length > 1) {
                        downNeedSpace = errorSplit[1];
                    }
                } else {
                    downNeedSpace = "";
                }
                updateStatus(STATE_ERROR, url, error);
                Map<String, Object> map= new HashMap<>();
                map.put("state", 2);
                map.put("error", error);
                DataBus.get()
                        .with("downloadState", Map.class)
                        .setValue(map);
            } catch (Exception e) {
                // Exceptions thrown by the listener or DataBus are caught here, so they do not
                // reach the service that raised the error.
                e.printStackTrace();
            }

        }

        @Override
        public void onInstallError(String error, String url) {
            // Unlike a download error, an install error is not posted to DataBus.
            updateStatus(STATE_INSTALL_ERROR, url, error);
        }

        @Override
        public void onProgress(long total, long current, String url) {

            // Progress and rate go straight to the listener without changing the cached status.
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().updateDownloadProgress(total, current, url);
            }

        }

        @Override
        public void onSpeedRate(long rate) {
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().updateDownloadRate(rate);
            }
        }

    };
    private void bindService() {
        Logger.info(TAG, "Service bind");
        // A second bind while a connection exists does nothing, so the service is bound only once
        // per connection.
        if (serviceConnection != null) {
            return;
        }

        serviceConnection = new MyServiceConnection(this);

        Intent i = new Intent(context, DownloadTask.class);
        // The flag Context.BIND_AUTO_CREATE makes binding create the service if it is
        // not already running. Downloads are started separately through commandService, so they
        // are not tied to this binding.
        context.bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    private void unbindService() {
        Logger.info(TAG, "Service unbind");
        // The guard matters because unbinding a connection that was never bound makes Android
        // throw IllegalArgumentException.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }
}
