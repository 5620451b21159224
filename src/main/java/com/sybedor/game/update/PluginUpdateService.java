/*
 * Runs an Android foreground service that downloads an update APK for one package, keeps a custom
 * progress notification in step with the download, and reports outcomes to a bound client and to
 * analytics events. A "start" command records the url, package, optional MD5 and display data,
 * loads any earlier state for that url from the shared download manager, enters the foreground and
 * hands off to startHttp. The manager then calls back through DownloadExtCallback. Each callback
 * sets mStatus through updateStatus, which redraws the notification, and forwards to the weakly
 * held DataCallback. The close button's broadcast pauses a running download and stops the service,
 * while rate samples are summarised ten at a time and elapsed download time is summed in
 * preferences across sessions.
 */
package com.sybedor.game.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.renranex.kputils.download.DownloadExtCallback;
import com.renranex.kputils.download.DownloadInfo;
import com.renranex.kputils.download.DownloadManager;
import com.renranex.kputils.download.DownloadState;
import com.renranex.kputils.ex.DbException;
import com.renranex.xsupport.XNotificationCompat;
import com.sybedor.game.R;
import com.sybedor.game.utils.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;

import kp.cloud.game.BuildConfig;
import kp.cloud.game.analytic.MonitorEvent;
import kp.cloud.game.utils.FileUtils;
import kp.cloud.game.utils.GameUtils;
import kp.cloud.game.utils.ProferencesUtils;
import kp.cloud.game.utils.StringUtil;

import renranex.game.kit.EventReporter;

import org.json.JSONObject;

/**
 * The service is itself the download listener, so it owns the manager's single listener slot:
 * onCreate sets it and onDestroy clears it.
 */
public class PluginUpdateService extends Service implements DownloadExtCallback {
    private static final String TAG = "DownloadService";
    private static final String CHANNEL_ID = "kpCloudGameDownload";
    /**
     * One id is shared by startForeground, notify and cancel, so all of them address the same
     * notification.
     */
    private static final int NOTIFICATION_ID = 1223;
    /**
     * 点击通知 action
     */
    public static final String BROADCAST_ACTION_CLICK = "servicetask";
    /**
     * 通信 value
     */
    private final int REQUEST_CODE_BROADCAST = 17;
    /**
     * 点击通知关闭，action
     */
    public static final String BROADCAST_ACTION_CLICKCLOSE = "kp_close";

    /**
     * Absolute path <external files>/download/<pkg>.apk, set on an accepted start command;
     * startHttp deletes this file when the package's recorded url differs.
     */
    private String mSavePath;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private RemoteViews mRemoteViews;
    // 通知更新计算
    private String mGameName;
    private int mGameIconRes;
    private String mDownloadUrl;
    private String mDownloadMd5;
    /**
     * Gates start commands (only NONE, PAUSE and FAIL accept a new job) and picks the button and
     * message text in updateRemoteView.
     */
    private Status mStatus = Status.NONE;
    private String mPkgName;
    /**
     * Held weakly so the service does not keep the client alive; every use checks get() for null,
     * so a collected client simply receives no callbacks.
     */
    private WeakReference<DataCallback> mDataCallbackRef;
    private DownloadManager mDownloadInstance;
    // 限速支持
    private boolean speedLimitEnable = false;
    /**
     * Only read here: true hides the close button, and its value is sent with the completion
     * event.
     */
    private boolean activityAlive = false;
    private boolean mRunning = false;

    private boolean mIsPluginApk = BuildConfig.pluginApp;
    /**
     * Set after startForeground; updateRemoteView draws nothing until then, so callbacks arriving
     * before a start command post no notification.
     */
    private boolean isStartForeground;

    /**
     * Replaces any earlier client, so only the most recently set callback receives events.
     */
    public void setDataCallback(DataCallback callback) {
        mDataCallbackRef = new WeakReference<DataCallback>(callback);
    }

    /**
     * 通过Binder实现调用者（Client）与Service之间的通信
     */
    private DownloadBinder mBinder = new DownloadBinder();

    /**
     * Returned from onBind; a bound client calls getService and then setDataCallback to receive
     * download events.
     */
    public class DownloadBinder extends Binder {
        public PluginUpdateService getService() {
            return PluginUpdateService.this; // 返回当前的Service实例
        }
    }

    public PluginUpdateService() {
        super();
    }

    /**
     * The listener and notification must exist before onStartCommand runs, because startForeground
     * needs mNotification and startHttp triggers callbacks.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mServiceStoped = false;
        mDownloadInstance = DownloadManager.getInstance();
        mDownloadInstance.setOnDownloadListener(this);
        createNotification(this);
        registerBroadCast();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DownloadTask", "onStartCommand  ");

        // A null intent, as in a system restart, leaves the action null and the command does
        // nothing.
        String action = null;
        if (intent != null) {
            action = intent.getStringExtra(EXTRA_ACTION);
        }
        Log.d("DownloadTask", "action: " + action);
        if ("start".equals(action)) {
            String url = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
            String pkgName = intent.getStringExtra(EXTRA_PKG_NAME);
            String md5 = intent.getStringExtra(EXTRA_DOWNLOAD_MD5);
            // Name and icon are replaced on every "start", even one rejected below, so they show
            // on the next redraw of a download already running.
            mGameName = intent.getStringExtra(EXTRA_GAME_NAME);
            mGameIconRes = intent.getIntExtra(EXTRA_GAME_ICON, 0);
            if (mStatus == Status.NONE || mStatus == Status.PAUSE || mStatus == Status.FAIL) {
                mDownloadUrl = url;
                // An empty MD5 is stored as null, which turns off the check in onSuccess.
                mDownloadMd5 = md5 != null && md5.length() > 0 ? md5 : null;
                mPkgName = pkgName;
                mSavePath = getSavedPath(this, mPkgName);
                // The gate above used the in-memory status; it is now replaced with the manager's
                // record for the new url, so a STOPPED record gives PAUSE and no record gives
                // NONE.
                mStatus = loadStatus();
                // Entering the foreground before startHttp sets isStartForeground, so the
                // callbacks it triggers can already redraw the notification.
                startForeground(NOTIFICATION_ID, mNotification);
                isStartForeground = true;
                startHttp();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public Status loadStatus() {
        // Reads mDownloadUrl, so it must be set first. WAITING and states not listed map to NONE,
        // the same as having no record.
        DownloadInfo downloadInfo = mDownloadInstance.getDownloadInfo(mDownloadUrl);
        if (downloadInfo != null) {
            Status status = Status.NONE;
            switch (downloadInfo.getState()) {
                case WAITING:
                    status = Status.NONE;
                    break;
                case STOPPED:
                    status = Status.PAUSE;
                    break;
                case STARTED:
                    status = Status.DOWNLOADING;
                    break;
                case ERROR:
                    status = Status.FAIL;
                    break;
                case FINISHED:
                    status = Status.SUCCESS;
                    break;
            }
            return status;
        } else {
            return Status.NONE;
        }
    }

    private void registerBroadCast() {
        // Both actions are filtered, but the receiver acts only on the close action.
        myBroadcastReceiver = new MyBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_ACTION_CLICK);
        filter.addAction(BROADCAST_ACTION_CLICKCLOSE);
        // Not exported: only this app (its notification's close button) reaches the receiver.
        // Before API 33 a dynamic receiver is always exported, so the sender needs this app's
        // signature permission instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myBroadcastReceiver, filter, getPackageName() + ".permission.DOWNLOAD_CONTROL", null);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before the stop flag and the listener are cleared.
        if (myBroadcastReceiver != null) {
            unregisterReceiver(myBroadcastReceiver);
            myBroadcastReceiver = null;
        }
        // Set before the listener is cleared, so any update that still reaches updateRemoteView
        // posts nothing.
        mServiceStoped = true;
        // The download manager is a singleton: it drops its reference to this service.
        mDownloadInstance.setOnDownloadListener(null);
        super.onDestroy();
        stopForeground(true);
        isStartForeground = false;
    }

    private MyBroadcastReceiver myBroadcastReceiver;

    /**
     * Static with a weak reference, so the registered receiver does not hold the service; every
     * access goes through ref.get().
     */
    private static class MyBroadcastReceiver extends BroadcastReceiver {
        WeakReference<PluginUpdateService> ref;

        private MyBroadcastReceiver(PluginUpdateService service) {
            ref = new WeakReference<>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ref != null && ref.get() != null) {
                String pkgName = intent.getStringExtra("pkgName");
                // Only broadcasts tagged with this app's package name are handled. Other apps
                // cannot reach the receiver (see registerBroadCast).
                if (pkgName != null && pkgName.equals(ref.get().getPackageName())) {
                    // 自己的广播
                    if (intent.getAction().equals(BROADCAST_ACTION_CLICKCLOSE)) {

                        // Only a running download is stopped and marked PAUSE, but any matching
                        // close broadcast stops the service.
                        if (ref.get().mStatus == Status.DOWNLOADING) {
                            ref.get().stopHttp();
                            ref.get().updateStatus(Status.PAUSE);
                        }
                        ref.get().downloadStopService(context);
                    }
                }
            }
        }
    }

    /**
     * False from onCreate, true from onDestroy; updateRemoteView reads it.
     */
    private boolean mServiceStoped;

    /**
     * Synchronized with stopHttp. Every manager record labelled with mPkgName is checked. A record
     * for a different url has the file at mSavePath deleted and is removed, while one for the same
     * url is kept as oldDown. For example, a record for url A followed by a start for url B
     * deletes <pkg>.apk, drops A and downloads B. A failure in the scan, such as a record whose
     * label is null, is printed and ends the scan, but the download below still starts.
     */
    private synchronized void startHttp() {
        if (mDownloadInstance != null) {
            DownloadInfo oldDown = null;
            try {
                List<DownloadInfo> list = mDownloadInstance.getDownloadInfoList();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // 找到包名相同的任务
                        if (list.get(i).getLabel().equals(mPkgName)) {
                            // 校验url
                            if (!mDownloadUrl.equals(list.get(i).getUrl())) {
                                File destFile = new File(mSavePath);
                                if (destFile.exists()) {
                                    destFile.delete();
                                }
                                mDownloadInstance.removeDownload(list.get(i));
                            } else {
                                oldDown = list.get(i);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A finished record whose file still exists is reported as success without
                // downloading; if the file is gone, the download is started again.
                if (oldDown != null && oldDown.getState() == DownloadState.FINISHED) {
                    File destFile = new File(oldDown.getFileSavePath());
                    if (destFile.exists()) {
                        // 已下载成功
                        updateStatus(Status.SUCCESS);

                        if (mDataCallbackRef != null && mDataCallbackRef.get() != null) {
                            mDataCallbackRef.get().onSuccess(oldDown.getFileSavePath(), oldDown.getUrl());
                        }
                        return;
                    }
                }
                Logger.info(TAG, "startDownload:" + mDownloadUrl);
                // The package name is passed as the label, which is what the scan above matches on
                // the next start.
                mDownloadInstance.startDownload(mDownloadUrl, mPkgName, mSavePath);
                // Set here but not read within this class.
                mRunning = true;
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
    }

    private synchronized void stopHttp() {
        if (mDownloadInstance != null) {
            // Stops by the current url only; status changes arrive through the pause or cancel
            // callbacks.
            mDownloadInstance.stopDownload(mDownloadUrl);
        }
    }

    /**
     * 获取保存路径，保存在外部存储的 download 目录下
     */
    public String getSavedPath(Context context, String pkgName) {
        // One file per package, so a new url for the same package reuses the same path, for
        // example .../download/com.x.apk for package com.x; mkdir creates only the last directory
        // level.
        File dirPlugins = context.getExternalFilesDir("download");
        if (!dirPlugins.exists()) {
            dirPlugins.mkdir();
        }
        File apkFile = new File(dirPlugins, pkgName + ".apk");
        Logger.info(TAG, "apkFile:" + apkFile.getAbsolutePath());
        return apkFile.getAbsolutePath();
    }


    /**
     * 停止service
     *
     * @param context
     */
    private void downloadStopService(Context context) {
        // The notification is cancelled before stopSelf; onDestroy then leaves the foreground.
        mNotificationManager.cancel(NOTIFICATION_ID);
        stopSelf();
    }

    private void updateStatus(Status status) {
        // Every status change from the callbacks passes through here, so the notification always
        // matches mStatus while the service is in the foreground.
        mStatus = status;
        Log.i(TAG, "updateStatus: " + status.name());
        updateRemoteView();
    }

    private void updateRemoteView() {
        // Nothing is drawn before the service enters the foreground or after onDestroy.
        if (mServiceStoped || !isStartForeground) {
            return;
        }
        if (activityAlive) {
            mRemoteViews.setViewVisibility(R.id.bt_close, View.INVISIBLE);
        } else {
            mRemoteViews.setViewVisibility(R.id.bt_close, View.VISIBLE);
        }
        try {
            // Name and icon are reapplied on each redraw because a later start command may change
            // them; an icon id of 0, the intent default, keeps the current image.
            mRemoteViews.setTextViewText(R.id.tv_name, mGameName);
            if (mGameIconRes > 0) {
                mRemoteViews.setImageViewResource(R.id.iv, mGameIconRes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // NONE and INSTALLED leave the button and message text as they were.
        switch (mStatus) {
            case NONE:

                break;
            case DOWNLOADING:
                mRemoteViews.setTextViewText(R.id.bt, getString(R.string.kp_down_pause));
                mRemoteViews.setTextViewText(R.id.tv_message, getString(R.string.kp_down_updating));
                break;
            case PAUSE:
                mRemoteViews.setTextViewText(R.id.bt, getString(R.string.kp_down_continue));
                mRemoteViews.setTextViewText(R.id.tv_message, getString(R.string.kp_down_paused));
                break;
            case FAIL:
                mRemoteViews.setTextViewText(R.id.bt, getString(R.string.kp_down_retry));
                mRemoteViews.setTextViewText(R.id.tv_message, getString(R.string.kp_down_upload_failed));
                break;
            case SUCCESS:
                mRemoteViews.setTextViewText(R.id.bt, getString(R.string.kp_down_install));
                mRemoteViews.setTextViewText(R.id.tv_message, getString(R.string.kp_down_finished));
                break;
            case INSTALLED:
                break;
        }
        // The same Notification object is re-posted, and it carries the RemoteViews just changed.
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    /**
     * Wall-clock time in milliseconds of the last progress redraw.
     */
    private long lastTime = 0;

    private void updateProgress(long total, long current) {
        if (mStatus != Status.DOWNLOADING) {
            return;
        }
        // Percentage rounded to the nearest whole number; for example, 3 MB of 12 MB gives
        // round(25.0) = 25.
        int progress = Math.round((float) current / (float) total * 100);
        long now = new Date().getTime();
        // 如果当前大于更新的最小间隔或者下载结束
        if ((now - lastTime) > 1000 || total == current) {
            String str_current = StringUtil.formatSize(current);
            String str_total = StringUtil.formatSize(total);
            mRemoteViews.setTextViewText(R.id.tv_size, str_current + "/" + str_total);
            mRemoteViews.setProgressBar(R.id.pb, 100, progress, false);
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
            lastTime = now;
        }
    }

    public void createNotification(Context context) {
        // Runs once from onCreate; later updates change mRemoteViews and re-post mNotification
        // instead of building a new one.
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // from targetCompatVersionCode 24 can use this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mNotificationManager.areNotificationsEnabled();
        }
        // On Android 8 and later the channel is required; lights, vibration and sound are turned
        // off for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.kp_down_notify_push_title), importance);
            mChannel.setDescription(getString(R.string.kp_down_notify_push_desc));
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            mChannel.setVibrationPattern(new long[]{0});
            mChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // 创建自定义view通知
        XNotificationCompat.Builder builder = new XNotificationCompat.Builder(context, CHANNEL_ID);
        // 常驻通知
        builder.setOngoing(true);
        // Falls back to 0 when the app icon lookup fails, and the icon view is then left unset
        // below.
        int iconResId = 0;
        try {
            iconResId = getPackageManager().getApplicationInfo(getPackageName(), 0).icon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setSmallIcon(iconResId);
        builder.setTicker(getString(R.string.kp_down_start));
        builder.setVibrate(new long[]{0});
        builder.setSound(null);
        // 自定义的Rmote View
        mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.kp_download_notification);
        // 进度
        mRemoteViews.setProgressBar(R.id.pb, 100, 0, false);
        // 当前 %
        mRemoteViews.setTextViewText(R.id.tv_message, getString(R.string.kp_down_loading));
        mRemoteViews.setTextViewText(R.id.bt, getString(R.string.kp_down_pause));
        // The action button starts GONE; updateRemoteView changes its text but not its visibility.
        mRemoteViews.setViewVisibility(R.id.bt, View.GONE);
        if (iconResId > 0) {
            try {
                mRemoteViews.setImageViewResource(R.id.iv, iconResId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intentClick = new Intent(BROADCAST_ACTION_CLICK);
        // The package-name extra matches the check made by MyBroadcastReceiver for the close
        // intent.
        intentClick.putExtra("pkgName", getPackageName());
        // PendingIntent上具有一个识别其封装内容的令牌（如果使用同一个Intent调用PendingIntent.getService()方法，
        // 则可能会返回相同的对象，而之前对该对象发送的任何广播都会被取消）
        PendingIntent pendingIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getService(this, REQUEST_CODE_BROADCAST,
                    intentClick, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(this, REQUEST_CODE_BROADCAST,
                    intentClick, PendingIntent.FLAG_ONE_SHOT);
        }
        mRemoteViews.setOnClickPendingIntent(R.id.bt, pendingIntent);

        Intent intentClose = new Intent(BROADCAST_ACTION_CLICKCLOSE);
        intentClose.putExtra("pkgName", getPackageName());
        // 关闭按钮发送广播，由 MyBroadcastReceiver 接收
        PendingIntent pendingIntentClose;
        // Android 12 and later require an explicit mutability flag; FLAG_UPDATE_CURRENT replaces
        // the extras of any matching pending intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentClose = PendingIntent.getBroadcast(this, REQUEST_CODE_BROADCAST,
                    intentClose, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntentClose = PendingIntent.getBroadcast(this, REQUEST_CODE_BROADCAST,
                    intentClose, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        mRemoteViews.setOnClickPendingIntent(R.id.bt_close, pendingIntentClose);
        builder.setContent(mRemoteViews);
        mNotification = builder.build();
    }

    /**
     * Download Callbacks
     *
     * @param downloadUrl
     */
    @Override
    public void onStarted(String downloadUrl) {
        updateStatus(Status.DOWNLOADING);
        if (mDataCallbackRef != null && mDataCallbackRef.get() != null)
            mDataCallbackRef.get().onStart(downloadUrl);
        EventReporter.sendEvent("SERVICE_UPDATE_ONSTART");
        // Timing restarts on each start: this session's start time plus the total saved by earlier
        // sessions, which updateDownTime adds together.
        downStartTime = System.currentTimeMillis();
        lastDurationTime = ProferencesUtils.getLong(this, "kp_update_totaltime", 0);
    }

    @Override
    public void onPaused(String downloadUrl) {
        // Pausing keeps the manager record, so a later start resumes through loadStatus and
        // startHttp.
        updateStatus(Status.PAUSE);
        if (mDataCallbackRef != null && mDataCallbackRef.get() != null)
            mDataCallbackRef.get().onStop(downloadUrl);
        EventReporter.sendEvent("SERVICE_UPDATE_ONSTOP");
    }

    @Override
    public void onProgress(long totalSize, long currentSize, String downloadUrl) {
        // Throttling and the DOWNLOADING check are done by updateProgress.
        updateProgress(totalSize, currentSize);
    }

    @Override
    public void onSuccess(File file, String downloadUrl) {
        // The MD5 is compared case-insensitively, and only when the start command supplied one.
        String md5 = FileUtils.getFileMD5ToString(file);
        if (mDownloadMd5 != null && !mDownloadMd5.equalsIgnoreCase(md5)) {
            // md5 校验失败，上报并移除下载任务
            try {
                JSONObject jo = new JSONObject();
                jo.put("url", downloadUrl);
                jo.put("md5", mDownloadMd5);
                jo.put("fileMd5", md5);
                EventReporter.sendEvent("SERVICE_UPDATE_MD5ERROR", jo);
            } catch (Exception ignore) {

            }
            if (file != null) {
                // The bad file is deleted and the download record removed, so the next start
                // downloads again instead of reusing or resuming it.
                file.delete();
            }
            // Removed by url, so the next startHttp finds no record and downloads again from the
            // beginning.
            mDownloadInstance.removeDownload(mDownloadUrl);
            updateStatus(Status.FAIL);
            if (mDataCallbackRef != null && mDataCallbackRef.get() != null)
                mDataCallbackRef.get().onError("[check md5 error]", downloadUrl);
            return;
        }
        updateStatus(Status.SUCCESS);
        if (mDataCallbackRef != null && mDataCallbackRef.get() != null)
            mDataCallbackRef.get().onSuccess(file.getAbsolutePath(), downloadUrl);
        try {
            // The completion event is sent only when time was recorded; the key is then removed,
            // so the next download's total starts from zero.
            long totalTime = ProferencesUtils.getLong(this, "kp_update_totaltime", 0);
            if (totalTime > 0) {
                String duration = GameUtils.getDownCostTime(totalTime);
                JSONObject jo = new JSONObject();
                jo.put("duration", duration);
                jo.put("activityAlive", activityAlive ? 1 : 0);
                EventReporter.sendEvent("SERVICE_UPDATE_ONCOMPLETE", jo);

                ProferencesUtils.remove(this, "kp_update_totaltime");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onError(String error, String downloadUrl) {
        // Failure keeps the record, so a later start command can retry through startHttp.
        updateStatus(Status.FAIL);
        if (mDataCallbackRef != null && mDataCallbackRef.get() != null)
            mDataCallbackRef.get().onError(error, downloadUrl);
        try {
            JSONObject jo = new JSONObject();
            jo.put("error", error);
            EventReporter.sendEvent("SERVICE_UPDATE_ONERROR", jo);
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onCancelled(String downloadUrl, String msg) {
        // Cancellation is shown as a pause but, unlike onPaused, the client is not notified.
        updateStatus(Status.PAUSE);
        EventReporter.sendEvent("SERVICE_UPDATE_ONSTOP");
    }

    /**
     * Implemented by a bound client; methods are called on the thread that delivers the download
     * callbacks.
     */
    public interface DataCallback {
        void onStart(String downloadUrl);

        void onSuccess(String filePathDest, String downloadUrl);

        void onStop(String downloadUrl);

        void onError(String error, String downloadUrl);
    }

    /**
     * INSTALLED is not assigned in this class and draws no text in updateRemoteView.
     */
    public enum Status {
        NONE, DOWNLOADING, PAUSE, FAIL, SUCCESS, INSTALLED
    }

    /**
     * Intent extra keys read by onStartCommand; EXTRA_ACTION must be "start" for anything to
     * happen.
     */
    public static final String EXTRA_PKG_NAME = "extra.pkg";
    public static final String EXTRA_ACTION = "extra.action";
    public static final String EXTRA_DOWNLOAD_URL = "extra.url";
    public static final String EXTRA_DOWNLOAD_MD5 = "extra.md5";
    public static final String EXTRA_GAME_NAME = "extra.name";
    public static final String EXTRA_GAME_ICON = "extra.icon";

    @Override
    public void onReqRate(long rate) {
        try {
            // Each rate sample also saves the elapsed time, so the stored total stays current if
            // the process dies; exceptions are swallowed so statistics cannot break the callback.
            doRateValue(rate);
            updateDownTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private long downStartTime;
    private long lastDurationTime;

    private void updateDownTime() {
        long downFinished = System.currentTimeMillis();
        // For example, 60000 ms saved earlier and 30000 ms into this session stores 90000.
        long duration = downFinished - downStartTime;
        if (duration > 0) {
            long totalTime = lastDurationTime + duration;
            ProferencesUtils.setLong(this, "kp_update_totaltime", totalTime);
        }
    }

    private int rateIndex = 0;
    private long rateTotalValue = 0;
    private long rateMax = 0;
    /**
     * Starts at Integer.MAX_VALUE so the first sample of a window always becomes the minimum.
     */
    private long rateMin = Integer.MAX_VALUE;

    private void doRateValue(long rate) {

        // Samples below 2048 are raised to 2048 before use, so ten samples of 1000 report min, max
        // and average all as 2048.
        if (rate < 2048L) {
            rate = 2048L;
        }
        // A window is reset at the start of the eleventh call rather than right after reporting,
        // so the last window's values remain until the next sample.
        if (rateIndex >= 10) {
            rateIndex = 0;
            rateTotalValue = 0;
            rateMax = 0;
            rateMin = Integer.MAX_VALUE;
        }

        if (rate > rateMax) {
            rateMax = rate;
        }
        if (rate < rateMin) {
            rateMin = rate;

        }

        rateTotalValue = rateTotalValue + rate;
        ++rateIndex;
        // 每 10 次上报一次速率统计
        if (rateIndex >= 10) {

            // Integer division by a fixed 10, which is reached only once ten samples are in the
            // window.
            long avg = rateTotalValue / 10;
            MonitorEvent.sendUserNetEvent(GameUtils.getRateEventStr(rateMax, rateMin, avg));
        }
    }


}
