/*
 * Runs one cloud-game session inside an activity. It reads the launch extras and builds a play UI
 * controller from a class name. It then starts three startup steps: fetching game info,
 * initialising the SDK, and a play-time step. Each step posts a bit flag to RunCloudGameHandler,
 * which ORs them together and applies for a cloud device once all three are present. The
 * controller's play-state callbacks move mRunStatus between PREPARE, APPLY, START, PLAYING,
 * RELEASE and ERROR, and reload or game switching restart the same pipeline only from ERROR or
 * RELEASE. Alongside play, a DownloadManager can fetch the game's APK, starting on its own over
 * Wi-Fi when allowed, while loading and error updates reach the UI on the main thread.
 */
package kp.cloud.game.activity;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.renranex.kputils.common.util.FileUtil;
import com.renranex.xsupport.databus.DataBus;
import com.renranex.xsupport.databus.DataBusObserver;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kp.cloud.game.BuildConfig;
import kp.cloud.game.GameInfo;
import kp.cloud.game.Params;
import kp.cloud.game.R;
import kp.cloud.game.analytic.MonitorEvent;
import kp.cloud.game.download.DownloadManager;
import kp.cloud.game.language.LocaleManager;
import kp.cloud.game.msg.ThirdMsgHandler;
import kp.cloud.game.net.AppInfoConfig;
import kp.cloud.game.net.IRequestCallback;
import kp.cloud.game.net.NetExecutorManager;
import kp.cloud.game.net.RequestGameExitListTask;
import kp.cloud.game.receiver.NetworkConnChangeReceiver;
import kp.cloud.game.utils.AppUtils;
import kp.cloud.game.utils.ChannelUtils;
import kp.cloud.game.utils.DensityUtil;
import kp.cloud.game.utils.DeviceUtils;
import kp.cloud.game.utils.Logger;
import kp.cloud.game.utils.NetUtils;
import kp.cloud.game.utils.ProferencesUtils;
import kp.cloud.game.utils.StringUtil;
import kp.cloud.game.widget.TToast;

import renranex.game.kit.APICallback;
import renranex.game.kit.APIConstants;
import renranex.game.kit.EventReporter;
import renranex.game.kit.GameBoxManager;
import renranex.game.kit.GameController;
import renranex.game.kit.PlayDataListener;
import renranex.game.kit.PlayStateListener;
import renranex.game.lib.core.analytics.BaseEvent;
import renranex.mini.ui.ViewControllerHelper;
import renranex.mini.ui.controller.IPlayViewController;
import renranex.mini.ui.operator.IDownloadOperator;
import renranex.mini.ui.operator.IGameOperator;
import renranex.mini.ui.operator.IPlayOperator;
import renranex.mini.ui.param.PlayConfig;
import renranex.mini.ui.param.UIConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements both listener interfaces so that startGame can register this activity for play-state,
 * ping and no-operation callbacks from the GameController.
 */
public class PlayActivity extends Activity implements PlayStateListener, PlayDataListener {
    private static final String TAG = PlayActivity.class.getSimpleName();

    /**
     * Keys for the launching Intent's extras. initParams requires EXTRA_CORPID and EXTRA_GAME; a
     * missing channel, params or UI entry falls back to null, a default Params or the built-in
     * controller class.
     */
    public static final String EXTRA_CORPID = "extra.corpid"; //廠商ID
    public static final String EXTRA_CHANNEL = "extra.channel"; //渠道ID
    public static final String EXTRA_GAME = "extra.game"; //遊戲資訊
    public static final String EXTRA_PARAMS = "extra.params"; //其他參數
    public static final String EXTRA_UI_ENTRY = "extra.ui.entry"; //自定義UI入口
    /**
     * Preference key whose value is a JSON object mapping a "yyyy-MM-dd" day to how many times the
     * exit-list dialog was shown that day.
     */
    private static final String KEY_EXIT_NUM = "kp_game_exit_dialog_num";

    /**
     * What codes for MainHandler, used when a loading or error view update is requested off the
     * main thread.
     */
    private static final int MSG_UPDATE_LOADING_VIEW = 1;
    private static final int MSG_UPDATE_PLAYING_ERROR_VIEW = 2;

    /**
     * Bit flags, one per startup step. 1 | 2 | 4 equals 0x07, so RUN_GAME_OPT_FINISHED is reached
     * only after all three have been ORed in, in any order.
     */
    private static final int RUN_GAME_OPT_INFO_LOADED = 1; //遊戲資訊已加載
    private static final int RUN_GAME_OPT_INIT = 2; //初始化SDK
    private static final int RUN_GAME_CHECK_TIME = 4; //檢查遊戲時長
    private static final int RUN_GAME_OPT_FINISHED = 0x07; //遊戲請求全部完成

    /**
     * These three messages carry one of the bit flags above in Message.obj; RunCloudGameHandler
     * casts obj to Integer for them.
     */
    private static final int MSG_RUN_GAME_INIT = 101;
    private static final int MSG_RUN_GAME_INFO = 102;
    private static final int MSG_RUN_GAME_TIME= 103;
    /**
     * Besides being handler messages, these values are also passed as the status argument of
     * updatePlayingErrorView, so the UI receives 201 or 202 depending on the error.
     */
    private static final int MSG_START_GAME = 201;
    private static final int MSG_RELOAD_GAME = 202;

    /**
     * The numeric order matters: runCloudGame treats every value from 201 to 204 as a run in
     * progress. The field's initial 0 means no run has started yet.
     */
    private static final int STATUS_PREPARE = 201;
    private static final int STATUS_APPLY = 202;
    private static final int STATUS_START = 203;
    private static final int STATUS_PLAYING = 204;
    private static final int STATUS_RELEASE = 301;
    private static final int STATUS_ERROR = 401;

    /**
     * Applied to the decor view whenever the system UI visibility changes, and again once play
     * succeeds.
     */
    private int systemUi = 5895;
    /**
     * Written from the SDK callbacks, the handlers and the lifecycle methods, and read by reload,
     * back handling and the network receiver to decide what is allowed.
     */
    private int mRunStatus;
    protected GameInfo mGameInfo;
    public String mCorpID;
    public String mChannel;
    private Params mParams;
    private ThirdMsgHandler mCloudMsgHandler;
    private NetworkConnChangeReceiver mNetChangeReceiver;
    private DataBusObserver<String> mThirdMsgObserver;
    private DownloadManager mDownloadManager;
    /**
     * Read from the launch param "wifiAutoDownload" and true when it is absent. It gates automatic
     * APK download in handleDownload and in the network receiver.
     */
    private boolean mIsWifiAutoDownload;

    /**
     * Lets onCreateFinished run its body only once; onCreate clears it right before the call.
     */
    private boolean mCreateFinished;

    protected boolean checkGamePlayTime = false;

    /**
     * Running statistics for the current window of up to 10 ping samples. rttMin starts at
     * Integer.MAX_VALUE so the first sample always replaces it.
     */
    private int rttTotalValue;
    private int rttMax;
    private int rttMin = Integer.MAX_VALUE;

    /**
     * Null until the applyCloudDevice callback delivers a controller, so every caller null-checks
     * it.
     */
    protected GameController mDeviceControl;
    protected ViewGroup mContentView;
    private FrameLayout mVideoContainer;
    protected IPlayViewController mViewHelper;
    private MainHandler mMainHandler;
    /**
     * A new instance is created on each runCloudGame, so its accumulated bits and running flag
     * start fresh for each run.
     */
    private RunCloudGameHandler mRunCloudGameHandler;

    @Override
    protected void attachBaseContext(Context base) {
        //设置语言
        super.attachBaseContext(LocaleManager.updateLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.setEnableLog(true);
        //初始化参数
        if(!initParams()){
            // The method returns before setContentView, so no layout, handler, receiver or
            // download manager callback is set up. onDestroy null-checks each of these, so
            // teardown still works.
            Toast.makeText(getApplicationContext(), getString(R.string.kp_play_params_error), Toast.LENGTH_LONG).show();
            return;
        }
        //设置方向
        setOrientation();
        //设置全屏
        setFullScreen();
        //初始化消息处理
        mMainHandler = new MainHandler(this);
        //初始化下载管理器，默认下载地址，初始化在sdk之后进行
        mDownloadManager = new DownloadManager(getApplication());
        // Download state, progress and rate all come back through mDownloadCallback. The manager
        // itself is initialised only later, in initDownloadManager, once the game info is merged.
        mDownloadManager.setCallback(mDownloadCallback);

        // setFullScreen, called above, uses requestWindowFeature, which Android accepts only
        // before content is set, so this order must be kept.
        setContentView(R.layout.activity_play);
        mContentView = findViewById(R.id.content_view);
        mVideoContainer = findViewById(R.id.play_container);

        String uiEntry = getIntent().getStringExtra(EXTRA_UI_ENTRY);
        // Falls back to the built-in controller class name when the extra is missing or empty;
        // ViewControllerHelper resolves the controller from this string.
        if(uiEntry == null || uiEntry.length() <= 0) {
            uiEntry = "kp.cloud.mini.ui.MiniViewController";
        }
        mViewHelper = ViewControllerHelper.getViewController(uiEntry);
        // Both operators are attached before onCreateView, so the UI can call back into the
        // activity as soon as it is built.
        mViewHelper.setGameOperator(mLoadingOperater);
        mViewHelper.setDownloadOperator(mDownloadOperater);
        mViewHelper.onCreateView(this, mContentView);

        // Registers the network receiver and the third-party message observer; onDestroy undoes
        // both through unregisterReceiver.
        registerReceiver();
        mCreateFinished = false;
        onCreateFinished();
    }

    /**
     * Loads the app config, starts the cloud-game pipeline and reports a display event with the
     * current network type. It does nothing if it already completed for this creation.
     */
    protected void onCreateFinished() {
        if(mCreateFinished) {
            return;
        }
        // Runs before runCloudGame, so later config reads made during the run (exit alert limit,
        // RTT hiding, menu and record settings) come after it.
        AppInfoConfig.loadConfig(this, mCorpID);
        //运行云游戏
        runCloudGame();

        // Tags later analytics events with the package name; initParams already guarantees
        // mGameInfo is non-null here.
        if(mGameInfo != null && !StringUtil.isEmpty(mGameInfo.pkgName)) {
            BaseEvent.BASE.setPkgName(mGameInfo.pkgName);
        }
        EventReporter.sendEvent("ACTIVITY_PLAYGAME_DISPLAY", null);
        // Reports the network type at display time with position "onDisplay". The network receiver
        // sends the same event with "onChange". JSON errors are ignored.
        try {
            boolean wifi = NetUtils.isWiFi(this);
            JSONObject data = new JSONObject();
            data.put("wifi", wifi ? 1 : 0);
            data.put("position", "onDisplay");
            EventReporter.sendEvent("INFO_NET_TYPE", data);
        } catch (Exception e) {
        }
        mCreateFinished = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the controller only after a device has been applied
        // for.
        if(mDeviceControl != null) {
            mDeviceControl.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mDeviceControl != null) {
            mDeviceControl.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered first, so a late network change cannot start a download while the rest is
        // being torn down.
        unregisterReceiver();
        if(mDeviceControl != null) {
            // Releases the cloud device. A controller that arrives after this point is stopped
            // inside the applyCloudDevice callback instead.
            mDeviceControl.stopGame();
        }
        if(mViewHelper != null) {
            mViewHelper.onDestroyView();
        }
        if(mDownloadManager != null) {
            // Reports that a download was still running at destroy time, before deinit.
            if(mDownloadManager.getDownloadState() == DownloadManager.STATE_STARTED) {
                EventReporter.sendEvent("SERVICE_DOWNLOAD_BEHIND");
            }
            mDownloadManager.deinit();
        }
        EventReporter.sendEvent("ACTIVITY_PLAYGAME_DESTORY", null);
    }

    @Override
    public void onBackPressed() {
        // The exit dialog is offered only while a game is playing. If showExitDialog returns true,
        // the back press is consumed; otherwise, or when not playing, the activity finishes.
        if(mRunStatus == STATUS_PLAYING && mViewHelper != null) {
            JSONArray exitGames = getExitGameArray();
            if (mViewHelper.showExitDialog(exitGames)) {
                // Only a non-empty game list counts toward today's exit-dialog limit, so a dialog
                // shown without suggestions is not counted.
                if(exitGames != null && exitGames.length() > 0) {
                    addExitShowNum();
                    EventReporter.sendEvent("EXITLIST_DIALOG_DISPLAY");
                }
                return;
            }
        }
        finish();
    }

    /**
     * Reads the launch extras into fields and returns false when the corp ID or game info is
     * missing. The channel may stay null.
     */
    private boolean initParams(){
        mCorpID = getIntent().getStringExtra(EXTRA_CORPID);
        mChannel = getIntent().getStringExtra(EXTRA_CHANNEL);
        mGameInfo = getIntent().getParcelableExtra(EXTRA_GAME);
        if(getIntent().hasExtra(EXTRA_PARAMS)) {
            try {
                // A Params extra that cannot be cast is ignored, and the code falls through to an
                // empty Params, so every later mParams.get returns its default.
                mParams = (Params)getIntent().getSerializableExtra(EXTRA_PARAMS);
            } catch (Exception e) {}
        }
        if(mParams == null) {
            mParams = new Params();
        }
        mIsWifiAutoDownload = mParams.get("wifiAutoDownload", true);
        return !(mCorpID == null || mGameInfo == null);
    }


    /**
     * 运行云游戏
     */
    private void runCloudGame() {
        // Starts a run by marking PREPARE, telling the UI, creating a fresh step handler and
        // launching the three startup steps, whose completion order does not matter.
        Logger.info(TAG, "Run cloud game");
        // Re-entry is ignored while a run is between PREPARE (201) and PLAYING (204). A new run
        // starts only from the initial 0, ERROR (401) or RELEASE (301).
        if(mRunStatus > 0 && mRunStatus >= STATUS_PREPARE && mRunStatus <= STATUS_PLAYING) {
            Logger.error(TAG, "Run cloud game return " + mRunStatus);
            return;
        }
        // Set before any step starts, so a second call made during the steps hits the re-entry
        // guard above.
        mRunStatus = STATUS_PREPARE;
        //通知界面开始游戏
        mViewHelper.playStart();
        mRunCloudGameHandler = new RunCloudGameHandler(this);
        // Pushes the generic start status before the per-step loading messages that follow.
        updateLoadingView(UIConstants.LOADING_STATUS_START, "");
        //获取游戏信息
        loadGameInfo();
        //初始化sdk
        initSdk();
        //检测运行时间已到
        checkGamePlayTime();
    }

    /**
     * 初始化SDK
     */
    private APICallback<String> initCallback;
    /**
     * Starts SDK initialisation and arms a 20-second fallback. If no callback arrives, the delayed
     * MSG_RUN_GAME_INIT sets the init bit anyway; a callback removes the pending fallback first.
     * On failure the bit is never set, so this run stops in ERROR until a reload.
     */
    private void initSdk() {
        Logger.info(TAG, "Init sdk start");
        // The step's message code, 101, is passed to the UI as the loading status, together with
        // the loading text.
        updateLoadingView(MSG_RUN_GAME_INIT, getString(R.string.kp_play_init_loading));
        initCallback = new APICallback<String>() {
            @Override
            public void onAPICallback(int code, String msg) {
                Logger.info(TAG, "Init sdk code :" + code + ", msg:" + msg);
                // Dropping the pending 20-second fallback prevents a second init bit. On success
                // the bit is posted at once; on error none is posted.
                if(mRunCloudGameHandler.hasMessages(MSG_RUN_GAME_INIT)) {
                    mRunCloudGameHandler.removeMessages(MSG_RUN_GAME_INIT);
                }
                if(code == APIConstants.INIT_SDK_SUCCESS) {
                    Logger.info(TAG, msg == null ? "success" : msg);
                    mRunCloudGameHandler.sendMessage(Message.obtain(mRunCloudGameHandler, MSG_RUN_GAME_INIT, RUN_GAME_OPT_INIT));
                } else {
                    // updateLoadingView picks direct or posted delivery itself, so this works
                    // whichever thread the SDK calls back on.
                    mRunStatus = STATUS_ERROR;
                    Logger.error(TAG, "Init sdk error, code = "
                            + code + ", msg = " + msg);
                    updateLoadingView(UIConstants.LOADING_STATUS_ERROR, getString(R.string.kp_play_init_game_failed));
                }
            }
        };
        GameBoxManager.getInstance().init(getApplication(), mCorpID,  mChannel,initCallback);
        // 20000 ms, so the run continues after 20 s without an init callback.
        mRunCloudGameHandler.sendMessageDelayed(Message.obtain(mRunCloudGameHandler, MSG_RUN_GAME_INIT, RUN_GAME_OPT_INIT), 20000);
    }

    /**
     * 加载游戏信息
     */
    private void loadGameInfo() {
        try {
            Logger.info(TAG, "Load game info");
            updateLoadingView(MSG_RUN_GAME_INFO, getString(R.string.kp_play_game_info_loading));
            // A previously stored preference value, or null when none exists, is sent along with
            // the request.
            String gamepaas = ProferencesUtils.getString(this,"kp_kit_gamepaas", null);
            NetExecutorManager.getInstance().requestGameInfo(
                mCorpID, mGameInfo.pkgName, gamepaas, gameInfoCallback);
            Logger.info(TAG, "Load game info 1");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, e.getLocalizedMessage());
        }
        // Armed even when the request throws, so after 20 s the pipeline continues using only the
        // game info that came with the Intent.
        mRunCloudGameHandler.sendMessageDelayed(Message.obtain(mRunCloudGameHandler, MSG_RUN_GAME_INFO, RUN_GAME_OPT_INFO_LOADED), 20000);
    }

    /**
     * 加载游戏信息完成回调
     */
    private IRequestCallback gameInfoCallback = new IRequestCallback<GameInfo>() {
        // Merges the server's game info into the Intent's copy, initialises the downloader and
        // sets the info bit. A null result skips only the merge.
        @Override
        public void onResult(GameInfo gameInfo, int result) {
            Logger.info(TAG, "Load game info onResult " + result + ", " + gameInfo);
            if(gameInfo != null) {
                try {
                    // Server values replace the Intent's values only when meaningful: a positive
                    // gid and non-null strings.
                    if (gameInfo.gid > 0) mGameInfo.gid = gameInfo.gid;
                    if (gameInfo.pkgName != null) mGameInfo.pkgName = gameInfo.pkgName;
                    if (gameInfo.name != null) mGameInfo.name = gameInfo.name;
                    if (gameInfo.iconUrl != null) mGameInfo.iconUrl = gameInfo.iconUrl;
                    if (gameInfo.coverUrl != null)
                        mGameInfo.coverUrl = gameInfo.coverUrl;
                    // A non-empty download URL from the Intent wins over the server's URL.
                    if ((mGameInfo.downloadUrl == null || mGameInfo.downloadUrl.length() <= 0))
                        mGameInfo.downloadUrl = gameInfo.downloadUrl;
                    // The fields from here to playCount, usedTime, kpGameId and the other numeric
                    // and flag values are taken from the server unconditionally.
                    mGameInfo.downloadMd5 = gameInfo.downloadMd5;
                    mGameInfo.downloadApkSize = gameInfo.downloadApkSize;
                    mGameInfo.playCount = gameInfo.playCount;
                    mGameInfo.totalTime = gameInfo.totalTime;
                    mGameInfo.usedTime = gameInfo.usedTime;
                    mGameInfo.kpGameId = gameInfo.kpGameId;
                    mGameInfo.enableDownload = gameInfo.enableDownload;
                    mGameInfo.mockSleepTime = gameInfo.mockSleepTime;
                    mGameInfo.kpUnionGame = gameInfo.kpUnionGame;
                    mGameInfo.recoverCloudData = gameInfo.recoverCloudData;
                    if (gameInfo.enterRemind != null) mGameInfo.enterRemind = gameInfo.enterRemind;

                    if (gameInfo.exitRemind != null) mGameInfo.exitRemind = gameInfo.exitRemind;
                    // The Intent's SDK choice wins unless it is DEFAULT, and showAd takes the
                    // server value only when the Intent asked for AUTO.
                    mGameInfo.useSDK = mGameInfo.useSDK == GameInfo.SdkType.DEFAULT ? gameInfo.useSDK : mGameInfo.useSDK;
                    if (mGameInfo.showAd == GameInfo.GAME_AD_SHOW_AUTO)
                        mGameInfo.showAd = gameInfo.showAd;
                    // Server extras are copied only when the Intent supplied none; a non-empty
                    // Intent map is kept as is.
                    if(mGameInfo.ext == null || mGameInfo.ext.size() <= 0) {
                        mGameInfo.ext = new HashMap<>();
                        if(gameInfo.ext != null) {
                            mGameInfo.ext.putAll(gameInfo.ext);
                        }
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e.getLocalizedMessage());
                }
            }
            // Logged unconditionally, because initParams refused to start without mGameInfo.
            Logger.info(TAG, "Load game info " + mGameInfo.toString());
            //加载游戏信息完成
            try {
                // Done after the merge, because it depends on the final downloadUrl and
                // enableDownload. Its failure is only logged, so it cannot block the info bit
                // below.
                initDownloadManager();
            } catch (Exception e) {
                Logger.error(TAG, "Init download manager error: " + e.getLocalizedMessage());
            }
            // Cancels the 20-second fallback before posting the bit, so a normal result sets the
            // bit once.
            if(mRunCloudGameHandler.hasMessages(MSG_RUN_GAME_INFO)) {
                mRunCloudGameHandler.removeMessages(MSG_RUN_GAME_INFO);
            }
            mRunCloudGameHandler.sendMessage(Message.obtain(mRunCloudGameHandler, MSG_RUN_GAME_INFO, RUN_GAME_OPT_INFO_LOADED));
            Logger.info(TAG, "Load game info finished");
        }
    };

    /**
     * 初始化下载管理器
     */
    private void initDownloadManager() {
        // Prepares the APK downloader when the game allows downloading, first substituting the
        // app's channel into the URL.
        Logger.info(TAG, "Init download manager ");
        // Downloads need both a non-empty URL and enableDownload equal to 1; any other value
        // leaves the manager uninitialised, and handleDownload then does nothing.
        if(!StringUtil.isEmpty(mGameInfo.downloadUrl) && mGameInfo.enableDownload == 1) {
            /** 注入渠道号 */
            String channelId = ChannelUtils.getChannel(this);
            if (!StringUtil.isEmpty(channelId)) {
                try {
                    // The URL is decoded before the literal "{CHANNEL}" is replaced. For example,
                    // "a?c=%7BCHANNEL%7D" with channel "x" becomes "a?c=x". With no channel, the
                    // URL is left encoded and untouched.
                    String url = URLDecoder.decode(mGameInfo.downloadUrl, "UTF-8");
                    String newUrl = url.replace("{CHANNEL}", channelId);
                    Logger.info(TAG, "newUrl:" + newUrl);
                    mGameInfo.downloadUrl = newUrl;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            /** 初始化下载器 */
            if (mDownloadManager != null && !mDownloadManager.isInited()) {
                mDownloadManager.init(mGameInfo, null);
            }
        }
    }

    /**
     * Sets the time bit at once by posting MSG_RUN_GAME_TIME with flag 4. No timer is involved, so
     * this step never delays the run.
     */
    protected void checkGamePlayTime() {
        //启动检测游戏播放时间
        mRunCloudGameHandler.sendMessage(Message.obtain(mRunCloudGameHandler, MSG_RUN_GAME_TIME, RUN_GAME_CHECK_TIME));
        Logger.info(TAG, "Check game play time finish");
    }

    /**
     * Requests a cloud device for the merged game info. On success it schedules MSG_START_GAME
     * after the optional "startGameDelayTime" delay in ms; otherwise it marks ERROR and shows the
     * mapped error text.
     */
    private void applyCloudPhone() {
        mRunStatus = STATUS_APPLY;
        // The SDK's own GameInfo type is filled from ours, with the numeric gid turned into a
        // string ID.
        renranex.game.kit.GameInfo gameInfo = new renranex.game.kit.GameInfo();
        gameInfo.name = mGameInfo.name;
        gameInfo.id = "" + mGameInfo.gid;
        gameInfo.pkgName = mGameInfo.pkgName;
        // The foreground timeout defaults to 300 s and the background one to 3 * 60 = 180 s,
        // unless the launch params override them.
        gameInfo.foregroundTimeout = mParams.get("gameTimeoutFont", 300);
        gameInfo.backgroundTimeout = mParams.get("gameTimeoutBack", 3 * 60);

        updateLoadingView(UIConstants.LOADING_STATUS_APPLYDEVICE, getString(R.string.kp_play_apply_device_loading));
        Logger.info(TAG, "Apply device start");
        GameBoxManager.getInstance().applyCloudDevice(
            PlayActivity.this, gameInfo, new APICallback<GameController>() {

            @Override
            public void onAPICallback(int code, GameController control) {
                // The controller is stored even on failure, so onDestroy can still call stopGame
                // on whatever the SDK returned. One that arrives after onDestroy is stopped here,
                // since that stopGame has already run.
                mDeviceControl = control;
                if(isDestroyed() && mDeviceControl != null) {
                    mDeviceControl.stopGame();
                    return;
                }
                Logger.error(TAG, "Apply device code: " + code);
                // Success requires both the success code and a controller. With the default delay
                // of 0, MSG_START_GAME is queued right away.
                if(code == APIConstants.APPLY_DEVICE_SUCCESS && mDeviceControl != null) {
                    int delay = mParams.get("startGameDelayTime", 0);
                    mRunCloudGameHandler.sendEmptyMessageDelayed(MSG_START_GAME, delay);
                } else {
                    mRunStatus = STATUS_ERROR;
                    updateLoadingView(UIConstants.LOADING_STATUS_ERROR, getErrorMsg(code));
                }
            }
        });
    }

    /**
     * Called only by RunCloudGameHandler while the status is still APPLY. It wires up the
     * listeners, sends device mock info and starts streaming into the play container.
     */
    private void startGame() {
        Logger.info(TAG, "start game");
        if(mDeviceControl != null) {
            mRunStatus = STATUS_START;
            mCloudMsgHandler = new ThirdMsgHandler(this);
            // Listeners are registered before startGame, so the first play-state callback already
            // reaches onPlayState.
            mDeviceControl.registerPlayStateListener(this);
            mDeviceControl.registerPlayDataListener(this);
            mDeviceControl.registerCloudMessageListener(mCloudMsgHandler);

            try {
                // The "vmsMockInfo" launch param must be a JSON object string. If it is absent, an
                // empty object is used; either way the Android ID is added before sending.
                String mockInfo = mParams.get("vmsMockInfo", (String) null);
                final JSONObject vjson = mockInfo != null ? new JSONObject(mockInfo) : new JSONObject();
                try {
                    vjson.put("androidId", DeviceUtils.getAndroidId(getApplicationContext()));
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage());
                }
                // If the first send returns false, one more attempt is made 500 ms later on the
                // step handler, and its result is not checked.
                boolean res = mDeviceControl.sendVmsMockMsg(vjson.toString());
                if(!res) {
                    mRunCloudGameHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDeviceControl.sendVmsMockMsg(vjson.toString());
                        }
                    }, 500);
                }
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
            updateLoadingView(UIConstants.LOADING_STATUS_RUNGAME, getString(R.string.kp_play_start_loading));
            // The controller renders into R.id.play_container, the view that initVideoSize and
            // resizeVideoContainer later size.
            mDeviceControl.startGame(PlayActivity.this, R.id.play_container);
        }
    }

    /**
     * Routes controller states: start success goes to onPlaySuccess, device release to
     * onPlayRelease, and every other code is treated as an error.
     */
    @Override
    public void onPlayState(int status, String msg) {
        Logger.info(TAG, "play state code: " + status + ", msg: " + msg);
        if(status == APIConstants.GAME_START_SUCCESS) {
            onPlaySuccess();
        } else if(status == APIConstants.DEVICE_RELEASE_SUCCESS) {
            onPlayRelease();
        } else {
            onPlayError(status);
        }
    }

    /**
     * Info strings from the controller are ignored.
     */
    @Override
    public void onPlayInfo(String info) {

    }

    /**
     * 游戏开始成功
     */
    private void onPlaySuccess(){
        mRunStatus = STATUS_PLAYING;
        // The PlayOperator reads config and game flags at this moment, so the UI's PlayConfig
        // reflects the values after the game info merge.
        mViewHelper.playSuccess(new PlayOperator());
        initVideoSize();
        try{
            // Re-applies the immersive flags, because the play view has just become visible.
            this.getWindow().getDecorView().setSystemUiVisibility(systemUi);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(mGameInfo != null) {
            // The exit list is fetched only once playing starts; onBackPressed uses it only if the
            // reply has arrived by then.
            requestExitGameList(mCorpID, mGameInfo.kpGameId);
        }
        if(mGameInfo != null) {
            handleDownload();
        }
    }

    /**
     * 游戏释放
     */
    private void onPlayRelease() {
        // Tears down the message handler for this session. If changeGame stopped a running game,
        // the new game is loaded here with the replaced mGameInfo.
        mRunStatus = STATUS_RELEASE;
        mViewHelper.playStop();
        if(mCloudMsgHandler != null) {
            mCloudMsgHandler.destory();
            mCloudMsgHandler = null;
        }

        // mChangeGame is cleared before reloadGame, so one release triggers at most one switch.
        if(mChangeGame){
            mChangeGame = false;
            reloadGame();
        }
    }

    /**
     * Marks ERROR, picks the UI path by code and stops the device, which lets reloadGame restart
     * the run.
     */
    private void onPlayError(int code) {
        mRunStatus = STATUS_ERROR;

        // GAME_START_ERROR is shown on the loading view. Code 1304 is sent to the playing-error
        // view with MSG_RELOAD_GAME (202), and any other code with MSG_START_GAME (201).
        if(code == APIConstants.GAME_START_ERROR) {
            updateLoadingView(UIConstants.LOADING_STATUS_ERROR, getString(R.string.kp_play_start_failed, code));
        }else if( code == 1304){
            updatePlayingErrorView(MSG_RELOAD_GAME, getErrorMsg(code));
        }
        else {
            updatePlayingErrorView(MSG_START_GAME, getErrorMsg(code));
        }

        if(mDeviceControl != null) {
            mDeviceControl.stopGame();
        }
    }


    /**
     * Restarts the pipeline only from ERROR or RELEASE; the handler checks the status again when
     * the message runs.
     */
    public void reloadGame(){
        if(mRunStatus == STATUS_ERROR || mRunStatus == STATUS_RELEASE) {
            //发送开始游戏逻辑
            mRunCloudGameHandler.sendEmptyMessage(MSG_RELOAD_GAME);
            EventReporter.sendEvent("ACTIVITY_PLAYERROR_RELOAD");
        }
    }
    /**
     * Switches to another game. Entries with gid 0 are ignored. During play it stops the device
     * and lets onPlayRelease reload; otherwise reloadGame runs directly, which only acts in ERROR
     * or RELEASE.
     */
    public void changeGame(GameInfo gameInfo){
        try{
            if(gameInfo != null && gameInfo.gid != 0){
                EventReporter.sendEvent("EXITLIST_GAME_CLICK");
                mChangeGame = true;
                mGameInfo = gameInfo;
                if(mDeviceControl != null && mRunStatus == STATUS_PLAYING){
                    mDeviceControl.stopGame();
                }else{
                    reloadGame();
                }
            }
        }catch (Exception e){
            Logger.error(TAG, e.getMessage());
        }
    }

    /*-------------------退出游戏相关方法---------------------*/
    private List<GameInfo>mExitGameList = null;
    /**
     * Fetches other games to suggest on exit, storing them when the reply arrives. The list is
     * cleared first, so a stale list from an earlier game is never shown.
     */
    public void requestExitGameList(String corpId,String gameId){
        try{
            mExitGameList = null;
            int showNum = AppInfoConfig.getExitAlertNum(this);
            int curNum = getExitShowNum();
            // Skips the request once today's count has reached the configured limit; for example,
            // a limit of 2 with 2 shows today sends nothing.
            if(curNum >= showNum){
                return;
            }

            RequestGameExitListTask requestTask = new RequestGameExitListTask(this);
            requestTask.setRequestCallback(new IRequestCallback<List<GameInfo>>() {
                @Override
                public void onResult(List<GameInfo> gameInfos, int status) {
                    // An empty or null reply leaves the list null, and onBackPressed then sees no
                    // suggestions.
                    if(gameInfos != null && gameInfos.size() > 0) {
                        mExitGameList = new ArrayList<GameInfo>();
                        mExitGameList.addAll(gameInfos);
                    }
                }
            });
            requestTask.execute(corpId,gameId);
        }catch (Exception e){
            Logger.error("GamePlay", e.getMessage());
        }

    }

    /**
     * Builds the exit dialog payload: pkgName, name, iconUrl and coverUrl for each game. It
     * returns null when there is no list or today's limit is reached, so the limit is checked
     * again at display time.
     */
    private JSONArray getExitGameArray(){
        if(mExitGameList == null || mExitGameList.size() == 0){
            return null;
        }
        int showNum = AppInfoConfig.getExitAlertNum(this);
        int curNum = getExitShowNum();
        if(curNum >= showNum){
            return null;
        }

        JSONObject item = null;
        JSONArray array = new JSONArray();
        try{
            for(GameInfo gameInfo : mExitGameList){
                item = new JSONObject();
                item.put("pkgName", gameInfo.pkgName);
                item.put("name", gameInfo.name);
                item.put("iconUrl", gameInfo.iconUrl);
                item.put("coverUrl", gameInfo.coverUrl);
                array.put(item);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Returns today's exit-dialog count from the stored JSON. A missing value, a missing day key
     * or unparsable JSON yields 0, so the count resets when the day changes.
     */
    private int getExitShowNum(){
        try{
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String today = format.format(new Date());
            String showInfo = ProferencesUtils.getString(this,KEY_EXIT_NUM,null);
            if(showInfo == null || showInfo.isEmpty()){
                return 0;
            }
            JSONObject json = new JSONObject(showInfo);
            if(json.has(today)) {
                return json.getInt(today);
            } else {
                return 0;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    private void addExitShowNum(){
        try{
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String today = format.format(new Date());
            int showNum = getExitShowNum();
            // A fresh map replaces the stored JSON, so only today's key remains. A count of 1
            // becomes {today: 2}, and earlier days are dropped.
            HashMap<String,Integer> showInfo = new HashMap<String,Integer>();
            showInfo.put(today,showNum + 1);
            ProferencesUtils.setString(this,KEY_EXIT_NUM,new JSONObject(showInfo).toString());
        }catch (Exception e){
            Log.e("GamePlay",e.getMessage());
        }
    }
    /*-------------------相关方法---------------------*/

    int resizeWidth = 0;
    int resizeHeight = 0;
    /**
     * Computes a portrait-oriented size for the container that fits a 1080x1920 video inside the
     * content view without distortion, then applies it if the game enables scaling.
     */
    private void initVideoSize()  {
        try {
            if(mDeviceControl == null) {
                return;
            }
            int[] videoSize = new int[] { 1080, 1920 };
            //必须是在onResume之后才能初始化，否则view的大小可能还未初始
            int videoWidth = videoSize[0];
            int videoHeight = videoSize[1];
            int viewWidth = mContentView.getWidth();
            int viewHeight = mContentView.getHeight();
            // Before layout has measured the view, its size is 0, so the screen size is used
            // instead.
            if(viewWidth <= 0 || viewHeight <= 0) {
                viewWidth = DensityUtil.getScreenWidth(this);
                viewHeight = DensityUtil.getScreenHeight(this);
            }
            // The view size is normalised to portrait (width smaller than height), so the math
            // below is independent of orientation; resizeVideoContainer swaps the sides back for
            // landscape.
            if(viewHeight < viewWidth) {
                int temp = viewHeight;
                viewHeight = viewWidth;
                viewWidth = temp;
            }

            //是竖屏，宽度最小
            float vw = videoWidth < videoHeight ? videoWidth : videoHeight;//视频较小的边
            float vh = videoWidth < videoHeight ? videoHeight : videoWidth;//视频较大的边
            float ratio = vw / vh;
            // Fits whichever side is tighter. For a 1200x1920 view, 1080/1200 = 0.9 < 1920/1920 =
            // 1.0, so the height fills 1920 and the width is (int)(1920 * 0.5625) = 1080. For a
            // 1080x2400 view, the width fills 1080 and the height is 1920.
            if (vw / viewWidth < vh / viewHeight) {
                resizeHeight = viewHeight;//高占满
                resizeWidth = (int) (viewHeight * ratio);
            } else {
                resizeWidth = viewWidth;//宽占满
                resizeHeight = (int) (viewWidth / ratio);
            }
            // Only gameVideoScale 1 applies the computed size; any other value makes the container
            // fill its parent.
            resizeVideoContainer(mGameInfo.gameVideoScale == 1);

        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * With isResize, the portrait-based size is applied, swapped in landscape (1080x1920 becomes
     * 1920 wide by 1080 high). Without it, the container matches its parent.
     */
    public void resizeVideoContainer(boolean isResize){
        try{
            if(isResize){
                int orientation = getResources().getConfiguration().orientation;
                // Leaves the layout unchanged until initVideoSize has computed a positive size. An
                // orientation that is neither landscape nor portrait also changes nothing.
                if(resizeWidth <= 0 || resizeHeight <= 0){
                    return;
                }
                if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ViewGroup.LayoutParams params = mVideoContainer.getLayoutParams();
                    params.width = resizeHeight;
                    params.height = resizeWidth;
                    mVideoContainer.setLayoutParams(params);
                } else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ViewGroup.LayoutParams params = mVideoContainer.getLayoutParams();
                    params.width = resizeWidth;
                    params.height = resizeHeight;
                    mVideoContainer.setLayoutParams(params);
                }
            }else {
                ViewGroup.LayoutParams params = mVideoContainer.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mVideoContainer.setLayoutParams(params);
            }
        }catch (Exception e){
            Logger.error(TAG, e.getMessage());
        }

    }

    /**
     * Only reports the click event; no recording is started here.
     */
    public void recordCloudVideo() {
        EventReporter.sendEvent("RECORD_CLICK_STARTBTN");
    }

    /**
     * Set by changeGame and consumed by onPlayRelease, linking a stop request to the reload that
     * follows.
     */
    private boolean mChangeGame = false;

    /**
     * Runs once play succeeds. A finished or installed APK is reported to the UI. Otherwise, on
     * Wi-Fi only, free disk space is checked and the download starts if automatic download is
     * enabled.
     */
    private void handleDownload() {
        if(mDownloadManager != null && mDownloadManager.isInited()){
            int downloadState = mDownloadManager.getDownloadState();
            if( downloadState == DownloadManager.STATE_FINISHED ||
                    downloadState == DownloadManager.STATE_INSTALL_SUCCESS){
                if(mViewHelper != null) {
                    mViewHelper.onDownloadStatus(downloadState, "");
                }
            }else if(NetUtils.isWiFi(this)){
                if(downloadState != DownloadManager.STATE_FINISHED
                        && downloadState != DownloadManager.STATE_INSTALL_SUCCESS){

                    if (mGameInfo != null && mGameInfo.downloadApkSize != 0) {
                        // downloadApkSize is scaled by 1024 * 1024 in long arithmetic; for
                        // example, 200 requires 209,715,200 free bytes, with no int overflow for
                        // large sizes.
                        if(!FileUtil.isDiskAvailable(mGameInfo.downloadApkSize * 1024L * 1024L)){
                            mViewHelper.onDownloadStatus(DownloadManager.STATE_ERROR,
                                    "[sdCard is not available]");
                            return;
                        }
                    }
                    if(mIsWifiAutoDownload){
                        TToast.showCenterToast(getApplicationContext(),getString(R.string.kp_play_down_wifi_auto_start_tips),Toast.LENGTH_SHORT);
                        mDownloadManager.startDownload();
                    }
                }
            }

        }
    }


    /**
     * Lets a subclass hide the download view; it is one of the conditions for showDownloadView.
     */
    protected boolean isDownloadViewVisible = true;

    /**
     * Hands the UI a snapshot PlayConfig built at construction, plus pass-through controls that do
     * nothing, or return defaults, until a controller exists.
     */
    private class PlayOperator implements IPlayOperator {
        PlayConfig config = new PlayConfig();

        public PlayOperator() {
            boolean hideRtt = AppInfoConfig.getGameDelayHide(PlayActivity.this);
            config.put("hideRtt", hideRtt);

            boolean showDownloadRate = AppInfoConfig.getGameDownRateShow(PlayActivity.this);
            config.put("showDownloadRate", showDownloadRate);

            // The download view appears only when downloading is enabled, the URL passes
            // StringUtil.isDownloadUrlError, and isDownloadViewVisible is true.
            boolean showDownloadView = (mGameInfo != null && mGameInfo.enableDownload == 1)
                    && !StringUtil.isDownloadUrlError(mGameInfo.downloadUrl) && isDownloadViewVisible;
            config.put("showDownloadView", showDownloadView);
            // When the view is hidden, the event includes the enable flag, and the bad URL if that
            // was the cause, so the reason can be read from analytics.
            try {
                JSONObject log = new JSONObject();
                if(!showDownloadView) {
                    if(mGameInfo != null) {
                        log.put("enableDownload", mGameInfo.enableDownload);
                        if(StringUtil.isDownloadUrlError(mGameInfo.downloadUrl)) {
                            log.put("downloadUrl", mGameInfo.downloadUrl);
                        }
                    } else {
                        log.put("gameInfo", "null");
                    }
                }
                log.put("show", showDownloadView ? 1 : 0);
                EventReporter.sendEvent("ACTIVITY_DOWNLOAD_VIEW", log);
            } catch (Exception e) {}

            config.put("enableVideoScale", mGameInfo.gameVideoScale);

            String showMenu = AppInfoConfig.getMenuConf(PlayActivity.this);
            // Only the exact config string "false" hides the back button; null or any other value
            // shows it.
            if(showMenu != null && "false".equals(showMenu)) {
                config.put("showBackBtn", false); //关闭标题栏
            } else {
                config.put("showBackBtn", true); //显示标题栏
            }

            // The record-screen config string is passed through unparsed for the UI to interpret.
            String recordScreenConf =  AppInfoConfig.getRecordScreenConf(PlayActivity.this);
            config.put("recordScreenConfig", recordScreenConf);
        }
        @Override
        public PlayConfig getPlayConfig() {
            return config;
        }

        @Override
        public void switchAudio(boolean enable) {
            // Each switch both changes the stream and reports an analytics event; the event is
            // sent even when no controller exists yet.
            if(mDeviceControl != null) {
                mDeviceControl.setAudioSwitch(enable);
            }
            try {
                JSONObject data = new JSONObject();
                data.put("audio", enable ? "open" : "close");
                EventReporter.sendEvent("SETTING_AUDIO_SWITCH", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void switchVideoQuality(String quality) {
            if(mDeviceControl != null) {
                mDeviceControl.switchQuality(quality);
            }
            try {
                JSONObject data = new JSONObject();
                data.put("level", quality);
                EventReporter.sendEvent("SETTING_VIDEO_SWITCH", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only resizes locally using the size computed in initVideoSize; nothing is sent to the
         * device.
         */
        @Override
        public void switchVideoScale(boolean isResize) {
            resizeVideoContainer(isResize);
        }

        @Override
        public void sendPadKey(int keyCode) {
            if(mDeviceControl != null) {
                mDeviceControl.sendPadKey(keyCode);
            }
            //返回键
            if(keyCode == APIConstants.PAD_KEY_BACK) {
                // Every key goes to the device, but only the back key is also reported.
                try {
                    EventReporter.sendEvent("SETTING_BACKBTN_SEND");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Empty string, null and false are the answers given before a device has been applied for.
         */
        @Override
        public String getDeviceId(){
            if(mDeviceControl != null) {
                return mDeviceControl.getPadcode();
            }
            return "";
        }

        @Override
        public String getVideoQuality(){
            if(mDeviceControl != null){
                return mDeviceControl.getVideoQuality();
            }
            return null;
        }

        @Override
        public boolean isAudioEnable() {
            if(mDeviceControl != null){
                return mDeviceControl.isAudioEnable();
            }
            return false;
        }
    };

    /**
     * 下载管理器回调
     */
    private DownloadManager.ICallback mDownloadCallback = new DownloadManager.ICallback() {
        private int preStatus;
        @Override
        public void updateDownloadStatus(int status, String url, String msg) {
            // A callback with no URL is dropped entirely.
            if(url == null) {
                return;
            }
            Logger.info(TAG, "updateDownloadStatus:" + status + "， msg: " + msg);
            // Matching on the current downloadUrl means events for another URL, for example one
            // left over after changeGame replaced mGameInfo, are not shown.
            if(mGameInfo != null && url.equals(mGameInfo.downloadUrl)) {
                try {
                    if(mViewHelper != null) {
                        mViewHelper.onDownloadStatus(status, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //下载完成
            if(status == DownloadManager.STATE_INSTALL_SUCCESS) {
                // The install-success toast is shown regardless of which URL reported it.
                TToast.showCenterToast(PlayActivity.this, getString(R.string.kp_play_down_finish_remind_tips), Toast.LENGTH_SHORT);
            }
            preStatus = status;
        }

        @Override
        public void updateDownloadProgress(long max /* byte */, long progress, String url) {
            if(url == null) {
                return;
            }

            // Percent of bytes done: 512 of 2048 gives 25. With max 0, the double division yields
            // NaN or Infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
            int resultProgress = (int)(Double.parseDouble("" + progress) / Double.parseDouble("" + max) * 100);
            if(mGameInfo != null && url.equals(mGameInfo.downloadUrl)) {
                if(mViewHelper != null) {
                    mViewHelper.onDownloadProgress(resultProgress);
                }
            }
        }

        @Override
        public void updateDownloadRate(long rate /* byte */) {
            // The speed is forwarded without a URL check.
            if(mViewHelper != null) {
                mViewHelper.onDownloadSpeed(rate);
            }
        }
    };

    private int rttIndex = 0;

    @Override
    public void onPingUpdate(int rtt) {
        // Samples after finish has started are ignored. The UI update is posted to the UI thread,
        // while statistics and download throttling run on the calling thread.
        if(!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mViewHelper.onRttChanged(rtt);
                }
            });
            doRttValue(rtt);
            if(mDownloadManager != null) {
                // Debug builds cap the reported delay at 50, so an RTT of 80 is passed as 50;
                // release builds pass it unchanged.
                if (BuildConfig.isDebug) {
                    mDownloadManager.updateGameDelay((rtt > 50 ? 50 : rtt));
                } else {
                    mDownloadManager.updateGameDelay((rtt));
                }
            }
        }
    }

    @Override
    public boolean onNoOpsTimeout(int type, long noOpsTime) {
        Logger.info("GamePlay", "onNoOpsTimeout() type = " + type + ", timeout = " + noOpsTime);
        if(mDeviceControl != null) {
            mDeviceControl.stopGame();
        }
        updatePlayingErrorView(MSG_START_GAME, getString(R.string.kp_play_timeout_no_ops));
        return true;
    }

    /**
     * Both overloads do nothing until a controller exists.
     */
    public void sendCloudMessage(String message) {
        if(mDeviceControl != null) {
            mDeviceControl.sendCloudMessage(message);
        }
    }

    public void sendCloudMessage(String type, String body) {
        if(mDeviceControl != null) {
            mDeviceControl.sendCloudMessage(type, body);
        }
    }

    /*------------------------- 注册/注销系统相关广播 ---------------------------*/
    private void registerReceiver() {
        // Paired with unregisterReceiver in onDestroy; both the system receiver and the forever
        // observer must be removed to stop callbacks.
        registerNetReceiver();
        registerThirdMsgObserver();
    }

    private void unregisterReceiver() {
        unregisterNetChangeReceiver();
        unregisterThirdMsgObserver();
    }

    private void registerThirdMsgObserver() {
        if(mThirdMsgObserver == null) {
            // Created once and reused. Messages on "thirdMsgSend" that parse as a JSON object are
            // re-serialised and sent to the cloud; anything else is dropped without notice.
            mThirdMsgObserver = msg ->  {
                JSONObject json = null;
                try {
                    json = new JSONObject(msg);
                } catch (Exception e) {}
                if (json != null) {
                    sendCloudMessage(json.toString());
                    try{
                        JSONObject data = new JSONObject();
                        data.put("data", msg);
                        EventReporter.sendEvent("THIRDMSG_SEND_START", data);
                    }catch (Exception e) {}
                }
            };
        }
        // observeForever is not tied to the activity lifecycle, so unregisterThirdMsgObserver must
        // remove it.
        DataBus.get().with("thirdMsgSend", String.class).observeForever(mThirdMsgObserver);
    }

    private void unregisterThirdMsgObserver() {
        if(mThirdMsgObserver != null) {
            DataBus.get().with("thirdMsgSend", String.class).removeObserver(mThirdMsgObserver);
            mThirdMsgObserver = null;
        }
    }


    /**
     * 注册网络变化广播
     */
    private void registerNetReceiver() {
        // On each network change, reports the new type and, when Wi-Fi arrives during play,
        // resumes an initialised, unfinished download if automatic download is allowed.
        mNetChangeReceiver = new NetworkConnChangeReceiver((networkState, isWifi, isMobileToWifi) -> {
            try {
                JSONObject data = new JSONObject();
                data.put("wifi", isWifi ? 1: 0);
                data.put("position", "onChange");
                data.put("mobileToWifi", isMobileToWifi ? 1 : 0);
                EventReporter.sendEvent("INFO_NET_TYPE", data);
            } catch (Exception e) {}

            if(isWifi
                    && mRunStatus == STATUS_PLAYING
                && mDownloadManager != null && mGameInfo != null
                    && mGameInfo.downloadUrl != null
                    && mDownloadManager.isInited() ){
                int downloadState = mDownloadManager.getDownloadState();
                if(mIsWifiAutoDownload
                        && downloadState != DownloadManager.STATE_FINISHED){
                    mDownloadManager.startDownload();
                }
            }
        });
        // Listens to Wi-Fi state, network state and general connectivity changes, so one switch
        // can fire the callback more than once.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetChangeReceiver, intentFilter);
    }

    private void unregisterNetChangeReceiver() {
        // unregisterReceiver throws when the receiver was never registered; that exception is
        // swallowed here.
        try {
            if(mNetChangeReceiver != null) {
                unregisterReceiver(mNetChangeReceiver);
                mNetChangeReceiver = null;
            }
        } catch (Exception e) {}
    }
    /*------------------------------------------------------*/

    private String getErrorMsg(int code) {
        // Maps SDK error codes to localised strings. Any code not listed falls back to the generic
        // service error text.
        switch (code) {
            case APIConstants.INIT_SDK_SUCCESS:
                return getString(R.string.kp_play_init_sdk_success);
            case APIConstants.INIT_SDK_NOT_INIT:
                return getString(R.string.kp_play_init_sdk_failed);
            case APIConstants.APPLY_DEVICE_ERROR:
                return getString(R.string.kp_play_device_error);
            case APIConstants.APPLY_DEVICE_BUSY:
                return getString(R.string.kp_play_no_device);
            // The same literal code 1304 that onPlayError sends to the reload path.
            case 1304:
                return getString(R.string.kp_play_timeout_remind);
            case APIConstants.ERROR_SDK_PARAMS:
                return getString(R.string.kp_play_sdk_params_error);
            case APIConstants.ERROR_GAME_INFO:
                return getString(R.string.kp_play_game_info_error);
            case APIConstants.ERROR_NETWORK:
                return getString(R.string.kp_play_net_error);
            case APIConstants.ERROR_CALL_API:
                return getString(R.string.kp_play_api_error);
        }
        return getString(R.string.kp_play_service_error);
    }

    /**
     * Hides the title and navigation bar, then re-applies systemUi every time the visibility
     * changes, so the bars do not stay visible.
     */
    private void setFullScreen() {
        try{
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                getWindow().getDecorView().setSystemUiVisibility(systemUi);
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setOrientation() {
        //0：横屏，1：竖屏
        int value = mParams.get("gameOrientation", 0);
        // 0 selects landscape and 1 portrait; any other value leaves the orientation unset.
        if (value == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (value == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Collects 10 ping samples per window and reports their max, min and integer average. For
     * example, a total of 455 gives an average of 45.
     */
    private void doRttValue(int value) {
        // The reset happens at the start of the 11th call, so the stats of a completed window stay
        // intact until the next sample arrives.
        if(rttIndex >= 10) {
            rttIndex = 0;
            rttMax = 0;
            rttMin = Integer.MAX_VALUE;
            rttTotalValue = 0;
        }
        if(value > rttMax) {
            rttMax = value;
        }
        if(value < rttMin) {
            rttMin = value;
        }
        rttTotalValue += value;
        rttIndex++;
        if(rttIndex >= 10) {
            int average = rttTotalValue / 10;
            HashMap<String, String> map = new HashMap<>();
            map.put("rttMax", "" + rttMax);
            map.put("rttMin", "" + rttMin);
            map.put("rttAvg", "" + average);
            MonitorEvent.sendGmNetEvent(map);
        }
    }

    private void updateLoadingView(int status, String msg) {
        // On the main thread, the UI is updated directly; otherwise the status and text are posted
        // as strings and re-dispatched by MainHandler.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            mViewHelper.onLoadingStatus(status, msg);
        } else {
            mMainHandler.sendMessage(Message.obtain(mMainHandler, MSG_UPDATE_LOADING_VIEW,
                    new String[] { "" + status, msg}));
        }
    }

    /**
     * Same thread routing as updateLoadingView, but for errors shown during play.
     */
    private void updatePlayingErrorView(int status, String msg) {
        if(Looper.myLooper() == Looper.getMainLooper()) {
            mViewHelper.onPlayingError(status, msg);
        } else {
            mMainHandler.sendMessage(Message.obtain(mMainHandler, MSG_UPDATE_PLAYING_ERROR_VIEW,
                    new String[] { "" + status, msg}));
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages, including 20-second fallbacks,
     * do not keep the activity alive.
     */
    static class RunCloudGameHandler extends Handler {
        private final WeakReference<PlayActivity> ref;
        /**
         * succOpt collects the step bits, and running lets applyCloudPhone run at most once per
         * handler. If a fallback fires and the real callback later posts the same bit, the OR
         * leaves 7 unchanged and running blocks a second apply.
         */
        private int succOpt = 0;
        private boolean running = false;

        private RunCloudGameHandler(PlayActivity activity) {
            super(Looper.getMainLooper());
            ref = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            Logger.error(TAG, "Run cloud game handler " + msg.what);
            if(msg.what == MSG_RUN_GAME_INIT
                    || msg.what == MSG_RUN_GAME_INFO
                    || msg.what == MSG_RUN_GAME_TIME) {
                succOpt |= (Integer)msg.obj;
                if(succOpt == RUN_GAME_OPT_FINISHED) {
                    if(!running) {
                        if(ref != null && ref.get() != null) {
                            running = true;
                            ref.get().applyCloudPhone();
                        }
                    }
                }
            } else if(msg.what == MSG_START_GAME){
                // The start is dropped if the status moved away from APPLY while the delay was
                // pending.
                if(ref != null && ref.get() != null && ref.get().mRunStatus == STATUS_APPLY) {
                    ref.get().startGame();
                }
            } else if( msg.what == MSG_RELOAD_GAME){
                // Rechecks ERROR or RELEASE at run time; runCloudGame then installs a new handler
                // with cleared bits.
                if(ref != null && ref.get() != null && (ref.get().mRunStatus == STATUS_ERROR || ref.get().mRunStatus == STATUS_RELEASE)){
                    ref.get().mRunCloudGameHandler = null;
                    ref.get().runCloudGame();
                }
            }
        }
    }

    private static class MainHandler extends Handler {
        private final WeakReference<PlayActivity> ref;

        private MainHandler(PlayActivity activity) {
            super(Looper.getMainLooper());
            ref = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // Updates are dropped once the activity is gone or finishing. The re-call now runs on
            // the main thread and takes the direct branch.
            if(ref != null && ref.get() != null && !ref.get().isFinishing()) {
                if (msg.what == MSG_UPDATE_LOADING_VIEW) {
                    String[] data = (String[]) msg.obj;
                    ref.get().updateLoadingView(Integer.parseInt(data[0]), data[1]);
                } else if (msg.what == MSG_UPDATE_PLAYING_ERROR_VIEW) {
                    String[] data = (String[]) msg.obj;
                    ref.get().updatePlayingErrorView(Integer.parseInt(data[0]), data[1]);
                }
            }
        }
    }

	
	/**
	 * UI-facing operator for loading-screen actions: cover image, reload, switching to a game from
	 * the exit list, and exit.
	 */
	private IGameOperator mLoadingOperater = new IGameOperator() {
        /**
         * 获取背景cover
         * @return cover资源ID
         */
        @Override
        public int getGameCoverRes(){
            // Returns 0 when there is no game info.
            if(mGameInfo != null){
                return mGameInfo.gameLoadingCover;
            }
            return 0;
        }

        /**
         * 游戏重载
         */
        @Override
        public void gameReload() {
            // Same status guard as reloadGame, so a reload request during a healthy run is
            // ignored.
            if(mRunStatus == STATUS_ERROR || mRunStatus == STATUS_RELEASE) {
                reloadGame();
            }
        }

        /**
          * 游戏切换
         */
        @Override
        public void changeGame(String pkgName) {
            // The game is looked up by package name in the exit list; an unknown name or an empty
            // list does nothing.
            if(mExitGameList != null && mExitGameList.size() > 0){
                GameInfo game = null;
                for(GameInfo info : mExitGameList){
                    if(info.pkgName.equals(pkgName)){
                        game = info;
                        break;
                    }
                }
                if(game != null){
                    PlayActivity.this.changeGame(game);
                }
            }
        }

         /**
         * 退出游戏
         */
        @Override
        public void exitGame() {
        	finish();
        } 
	};
	
	/**
	 * UI-facing operator for the APK download. With no manager, it returns false, 0 or null and
	 * ignores commands, but still reports click events.
	 */
	private IDownloadOperator mDownloadOperater = new IDownloadOperator() {
		/**
         * 获取下载限速状态
         */
        @Override
        public boolean isSpeedLimit() {
        	if(mDownloadManager != null) {
        		return mDownloadManager.isSpeedLimitEnable();
        	}
        	return false;
        }

        /**
         * 设置下载限速
         */
        @Override
        public void setSpeedLimit(boolean isLimit) {
            if(mDownloadManager != null) {
                mDownloadManager.setSpeedLimitEnable(isLimit);
            }
            try{
                EventReporter.sendEvent(isLimit ? "DOWNLOAD_LIMITSPEED_CLICK" : "DOWNLOAD_FULLSPEED_CLICK");
            }catch (Exception e) {}
        }

        /**
         * 获取下载的状态
         */
        @Override
        public int getDownloadState(){
            if(mDownloadManager != null) {
                return mDownloadManager.getDownloadState();
            }
            return 0;
        }

        /**
         * 获取下载的进度
         */
        @Override
        public int getDownloadProgress(){
            if(mDownloadManager != null) {
                return mDownloadManager.getDownloadProgress();
            }
            return 0;
        }

        /**
         * 获取下载所需空间
         */
        @Override
        public String getDownloadNeedSpace(){
            if(mDownloadManager != null) {
                return mDownloadManager.getDownNeedSpace();
            }
            return null;
        }

        /**
         * 下载开始
         */
        @Override
        public void downloadStart() {
            if(mDownloadManager != null) {
                // A finished download is only re-reported to the UI; otherwise the download starts
                // and the current progress is pushed right away.
                if(mDownloadManager.getDownloadState() == DownloadManager.STATE_FINISHED){
                    mViewHelper.onDownloadStatus(DownloadManager.STATE_FINISHED, "");
                }else{
                    mDownloadManager.startDownload();
                    int progress = mDownloadOperater.getDownloadProgress();
                    // A negative progress value is shown as 0.
                    if(progress < 0){
                        progress = 0;
                    }
                    mViewHelper.onDownloadProgress(progress);
                }
            }
            try{
                EventReporter.sendEvent("DOWNLOAD_RESUME_CLICK");
            }catch (Exception e) {}
        }

        /**
         * 停止下载
         */
        @Override
        public void downloadStop() {
            if(mDownloadManager != null) {
                mDownloadManager.stopDownload();
            }
            try{
                EventReporter.sendEvent("DOWNLOAD_STOP_CLICK");
            }catch (Exception e) {}
        }

        /**
         * 安装游戏
         */
        @Override
        public void downloadInstall(){
            if(mDownloadManager != null) {
                mDownloadManager.doInstallApk();
            }
        }

        /**
         * 重启APP
         */
        @Override
        public void downloadRestartApp(){
            AppUtils.restartApp(PlayActivity.this);
        }
	};
	
}
