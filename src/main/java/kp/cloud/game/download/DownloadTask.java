/*
 * Runs an APK download in the foreground and reports each step to one DataCallback. A start
 * command or setInfo picks the game. startHttp then either reports an earlier finished file or
 * asks the shared kputils downloader to fetch it, and that downloader's callbacks on this service
 * flow out through callback(). onSuccess checks the MD5 before reporting, installAPk opens the
 * installer, and the package receiver reports the install. The service stops once mRunning and
 * mActivityAlive are both false, whichever turns false last.
 */
package kp.cloud.game.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.renranex.kputils.common.util.FileUtil;
import com.renranex.kputils.download.DownloadExtCallback;
import com.renranex.kputils.download.DownloadInfo;
import com.renranex.kputils.download.DownloadState;
import com.renranex.kputils.ex.DbException;
import com.renranex.xsupport.provider.FileProviderAdapter;

import java.io.File;
import java.lang.ref.WeakReference;

import kp.cloud.game.GameInfo;
import kp.cloud.game.utils.FileUtils;
import kp.cloud.game.utils.Logger;
import kp.cloud.game.utils.StringUtil;

import renranex.game.kit.EventReporter;

import org.json.JSONObject;

/**
 * Foreground service that downloads the full game APK (GameInfo.downloadUrl), checks its MD5
 * (downloadMd5) and hands it to the system installer. DownloadManager binds to it and starts it
 * with the action "start". Progress goes out as onProgress(total, current, url).
 */
public class DownloadTask extends Service implements DownloadExtCallback {
    private static final String TAG = "DownloadTask";
    private static final String CHANNEL_ID = "kpGameDownload";
    private static final int NOTIFICATION_ID = 1224;
    public static final String FILE_PROVIDER_SUFFIX = ".kp.fileprovider";

    /**
     * Events for the bound client; each goes through callback(), so it is dropped when no client
     * is set or the client was garbage-collected.
     */
    public interface DataCallback {
        void onStart(String url);

        void onStop(String url);

        void onSuccess(String path, String url);

        void onInstalling(String url);

        void onInstallSuccess(String url);

        void onError(String error, String url);

        void onInstallError(String error, String url);

        void onProgress(long total, long current, String url);

        void onSpeedRate(long rate);
    }

    public class DownloadBinder extends Binder {
        public DownloadTask getService() {
            return DownloadTask.this;
        }
    }

    private final DownloadBinder mBinder = new DownloadBinder();
    private com.renranex.kputils.download.DownloadManager mDownloader;
    /**
     * Held weakly so the service does not keep the client alive; the client must keep its own
     * strong reference or events stop arriving.
     */
    private WeakReference<DataCallback> mCallbackRef;
    private GameInfo mGameInfo;
    private boolean mSpeedLimitEnable;
    /**
     * Starts at 1, so with the limit on and no delay reported yet, applyRate picks BUF_SIZE_H.
     */
    private int mGameDelay = 1;
    private boolean mActivityAlive;
    /**
     * True from startDownload or onStarted until a pause, cancel, success or error callback; read
     * together with mActivityAlive to decide when to stop.
     */
    private boolean mRunning;
    private BroadcastReceiver mInstallReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        mDownloader = com.renranex.kputils.download.DownloadManager.getInstance();
        mDownloader.setOnDownloadListener(this);
        // The installer reports a new package by broadcast; the one for this game ends the install.
        mInstallReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                // The data is a package: URI whose scheme-specific part is the package name, e.g.
                // package:com.example.game gives com.example.game; broadcasts for other packages
                // are ignored.
                if (mGameInfo != null && data != null && data.getSchemeSpecificPart().equals(mGameInfo.pkgName)) {
                    callback(c -> c.onInstallSuccess(mGameInfo.downloadUrl));
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, and a filter without this data scheme would not
        // match them.
        filter.addDataScheme("package");
        registerReceiver(mInstallReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getStringExtra("extra.action") : null;
        Logger.info(TAG, "action: " + action);
        if ("start".equals(action)) {
            // Without a game extra, the game set earlier by setInfo or an earlier start is kept.
            GameInfo game = intent.getParcelableExtra("extra.game");
            if (game != null) {
                mGameInfo = game;
            }
            // Started with startForegroundService, it must go to the foreground at once.
            startForeground(NOTIFICATION_ID, buildNotification());
            // When startHttp returns without starting a download, mRunning stays false and the
            // service remains in the foreground until setActivityAlive(false).
            startHttp();
        }
        // A killed service is not recreated, so an interrupted download goes on only after a new
        // start command.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mInstallReceiver != null) {
            unregisterReceiver(mInstallReceiver);
            mInstallReceiver = null;
        }
        mDownloader.setOnDownloadListener(null);
        super.onDestroy();
    }

    public void setDataCallback(DataCallback callback) {
        mCallbackRef = new WeakReference<>(callback);
    }

    public void setInfo(GameInfo gameInfo) {
        mGameInfo = gameInfo;
    }

    public void setActivityAlive(boolean alive) {
        mActivityAlive = alive;
        // Stops at once only when no download runs; otherwise downloadEnded stops the service when
        // the download ends.
        if (!alive && !mRunning) {
            finishService();
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    public boolean isSpeedLimitEnable() {
        return mSpeedLimitEnable;
    }

    public void setSpeedLimitEnable(boolean enable) {
        mSpeedLimitEnable = enable;
        applyRate();
    }

    /** The game's latest round trip in ms; with the speed limit on, a slower game gets less bandwidth. */
    public void updateGameDelay(int delay) {
        mGameDelay = delay;
        applyRate();
    }

    /**
     * Over 100 ms gives BUF_SIZE_L, over 50 up to 100 gives BUF_SIZE_M, 50 or less gives
     * BUF_SIZE_H, e.g. 120 → L, 80 → M, 50 → H; with the limit off 0 is passed. Both setters call
     * it, so a change applies at once.
     */
    private void applyRate() {
        long rate = 0;
        if (mSpeedLimitEnable) {
            rate = mGameDelay > 100 ? DownloadManager.BUF_SIZE_L
                    : mGameDelay > 50 ? DownloadManager.BUF_SIZE_M : DownloadManager.BUF_SIZE_H;
        }
        mDownloader.setMaxRate(rate);
    }

    public DownloadInfo getDownloadInfo(String url) {
        return mDownloader.getDownloadInfo(url);
    }

    public void stopDownload() {
        // Does nothing without a game or URL; mRunning is left as is here, since only the
        // downloader callbacks clear it.
        if (mGameInfo != null && mGameInfo.downloadUrl != null) {
            mDownloader.stopDownload(mGameInfo.downloadUrl);
        }
    }

    /** Opens the system installer on the downloaded APK. */
    public void installAPk() {
        if (mGameInfo == null) {
            return;
        }
        final String url = mGameInfo.downloadUrl;
        DownloadInfo info = mDownloader.getDownloadInfo(url);
        // Only a FINISHED record whose file still exists counts, so a partial or deleted download
        // reports [apk not found].
        File apk = info != null && info.getState() == DownloadState.FINISHED ? new File(info.getFileSavePath()) : null;
        if (apk == null || !apk.exists()) {
            callback(c -> c.onInstallError("[apk not found]", url));
            return;
        }
        try {
            // The authority is the package name plus FILE_PROVIDER_SUFFIX, e.g. com.example.app
            // gives com.example.app.kp.fileprovider; the installer gets a content URI rather than
            // a file path.
            Uri uri = FileProviderAdapter.getUriForFile(this, getPackageName() + FILE_PROVIDER_SUFFIX, apk);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because the activity is started from a service context; the read
            // grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            EventReporter.sendEvent("SERVICE_DOWNLOAD_INSTALL");
            // This only means the installer screen was opened; onInstallSuccess comes later from
            // the package receiver.
            callback(c -> c.onInstalling(url));
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            callback(c -> c.onInstallError(String.valueOf(e.getMessage()), url));
        }
    }

    private void startHttp() {
        if (mGameInfo == null || StringUtil.isEmpty(mGameInfo.downloadUrl)) {
            return;
        }
        final String url = mGameInfo.downloadUrl;
        DownloadInfo info = mDownloader.getDownloadInfo(url);
        // An earlier finished file that still exists is reported at once, with no network use and
        // mRunning left false.
        if (info != null && info.getState() == DownloadState.FINISHED && new File(info.getFileSavePath()).exists()) {
            callback(c -> c.onSuccess(info.getFileSavePath(), url));
            return;
        }
        // downloadApkSize is in MB and is turned into bytes, e.g. 350 → 367,001,600; a size of 0
        // or less skips the check. The error text puts the size after a %%% separator.
        if (mGameInfo.downloadApkSize > 0 && !FileUtil.isDiskAvailable(mGameInfo.downloadApkSize * 1024L * 1024L)) {
            callback(c -> c.onError("[sdCard is not available]%%%" + mGameInfo.downloadApkSize + "MB", url));
            return;
        }
        try {
            mDownloader.startDownload(url, mGameInfo.pkgName, getSavePath());
            // Set here as well as in onStarted, so isRunning is true before the first downloader
            // callback; a DbException leaves it false.
            mRunning = true;
        } catch (DbException e) {
            callback(c -> c.onError(e.getMessage(), url));
        }
    }

    private String getSavePath() {
        // The name depends only on pkgName, so each game always downloads to the same file, e.g.
        // com.example.game.apk; internal storage is used when the external dir is unavailable.
        File dir = getExternalFilesDir("download");
        if (dir == null) {
            dir = new File(getFilesDir(), "download");
        }
        return new File(dir, mGameInfo.pkgName + ".apk").getAbsolutePath();
    }

    private Notification buildNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Android 8.0 and later need a channel before the notification can be posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Download", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(mGameInfo != null ? mGameInfo.name : null)
                .setOngoing(true)
                .build();
    }

    /** Ends the service once no download runs and no activity is bound. */
    private void finishService() {
        stopForeground(true);
        stopSelf();
    }

    private void downloadEnded() {
        mRunning = false;
        // While an activity is alive the service stays, and a later setActivityAlive(false) stops
        // it.
        if (!mActivityAlive) {
            finishService();
        }
    }

    private interface Call {
        void on(DataCallback c);
    }

    private void callback(Call call) {
        DataCallback c = mCallbackRef != null ? mCallbackRef.get() : null;
        if (c != null) {
            call.on(c);
        }
    }

    /* ---------------- downloader callbacks (main thread) ---------------- */

    @Override
    public void onStarted(String url) {
        mRunning = true;
        EventReporter.sendEvent("SERVICE_DOWNLOAD_ONSTART");
        callback(c -> c.onStart(url));
    }

    @Override
    public void onPaused(String url) {
        // Pause and cancel both report onStop and end the run; only a pause sends an event.
        EventReporter.sendEvent("SERVICE_DOWNLOAD_ONSTOP");
        callback(c -> c.onStop(url));
        downloadEnded();
    }

    @Override
    public void onCancelled(String url, String msg) {
        callback(c -> c.onStop(url));
        downloadEnded();
    }

    @Override
    public void onProgress(long total, long current, String url) {
        callback(c -> c.onProgress(total, current, url));
    }

    @Override
    public void onReqRate(long rate) {
        callback(c -> c.onSpeedRate(rate));
    }

    @Override
    public void onSuccess(File file, String url) {
        // The expected MD5 applies only when the finished url is the current game's download; any
        // other url, or an empty downloadMd5, is accepted unchecked.
        String expected = mGameInfo != null && url.equals(mGameInfo.downloadUrl) ? mGameInfo.downloadMd5 : null;
        String md5 = FileUtils.getFileMD5ToString(file);
        // Case is ignored because getFileMD5ToString returns lower-case hex; a null md5 from an
        // unreadable file counts as a mismatch.
        if (!StringUtil.isEmpty(expected) && !expected.equalsIgnoreCase(md5)) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("url", url);
                jo.put("md5", expected);
                jo.put("fileMd5", md5);
                EventReporter.sendEvent("SERVICE_DOWNLOAD_MD5ERROR", jo);
            } catch (Exception ignore) {
            }
            // The bad file and its record go, so the next start downloads again.
            file.delete();
            mDownloader.removeDownload(url);
            callback(c -> c.onError("[check md5 error]", url));
        } else {
            EventReporter.sendEvent("SERVICE_DOWNLOAD_ONCOMPLETE");
            callback(c -> c.onSuccess(file.getAbsolutePath(), url));
        }
        // Runs on both branches, so a failed check also ends the run and may stop the service.
        downloadEnded();
    }

    @Override
    public void onError(String error, String url) {
        try {
            JSONObject jo = new JSONObject();
            jo.put("error", error);
            EventReporter.sendEvent("SERVICE_DOWNLOAD_ONERROR", jo);
        } catch (Exception ignore) {
        }
        callback(c -> c.onError(error, url));
        downloadEnded();
    }
}
