/*
 * Drives one remote cloud-device session through a streaming SDK manager and adapts it to the
 * BaseDeviceControl interface. The constructor reads the pass data's app config into timeouts, a
 * default picture grade and a four-entry video level table. startGame queues a main-thread message
 * that mounts an SdkView in the host container and calls init with a parameter map. The SDK then
 * answers through MyPlaySdkCallback: onInit applies settings and calls play, onConnected reports
 * success and may arm the available-time timer, and disconnects or timeouts queue a release. The
 * main-thread handler serialises start, release and timeout, and the isReleased flag makes release
 * one-shot.
 */
package renranex.game.lib.pass.bdmcc;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.baidu.armvm.api.SdkView;
import com.nortetec.base.SWPlayInfo;
import com.nortetec.commonplaysdk.PlayMCISdkManagerV2;
import com.nortetec.commonplaysdk.PlaySdkCallbackInterfaceV2;
import com.nortetec.commonplaysdk.VideoParam;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import renranex.game.lib.core.bean.AppInfo;
import renranex.game.lib.core.err.Error;
import renranex.game.lib.core.err.ErrorCode;
import renranex.game.lib.core.inter.BaseDeviceControl;
import renranex.game.lib.core.inter.Constants;
import renranex.game.lib.core.inter.IDeviceControl;
import renranex.game.lib.core.inter.PlayInfo;
import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.inter.permission.IHardwarePermission;
import renranex.game.lib.core.kp.net.KpPassCMWManager;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;
import renranex.game.lib.core.log.Logger;
import renranex.game.lib.pass.bdmcc.hardware.HardwareManager;
import renranex.game.lib.pass.bdmcc.permission.PermissionHelper;

import org.json.JSONObject;

public class MccV2DeviceControl extends BaseDeviceControl {

    private static final int useSSL = 0;
    private static final int apiLevel = 2;
    private static final boolean mIsUseSfDecode = false;

    private static final int MSG_START_GAME = 2;
    private static final int MSG_DEVICE_RELEASE = 3;
    private static final int MSG_AVAILABLE_TIMEOUT = 4;

    private String mDeviceId;
    private WeakReference<Activity> mActivityRef;
    private int mContainerId;
    private PlayMCISdkManagerV2 mPlayMCISdkManager;
    private String mPicQuality = null;
    private boolean mIsSoundEnable = true;
    private String mDeviceContent;
    /**
     * Default idle timeouts, replaced by loadConfig whenever the pass data carries an app config;
     * both are passed to the SDK at init and again through setNoOpsTimeOut in onInit.
     */
    private long mFrontTimeout = 5 * 60;
    private long mBackTimeout = 180;
    /**
     * Stays 0 when there is no app config, and onConnected arms the timer only for values above 0.
     */
    private long mAvailableTimeout;
    /**
     * Set only in doRelease and never cleared, so a released instance cannot start again:
     * execStartGame returns at once once this is true.
     */
    private AtomicBoolean isReleased;
    private IHardwarePermission mPermisssionHandler;
    /**
     * Read only in onInit, so enableMicrophone and enableCamera must be called before the SDK
     * reports a successful init to take effect.
     */
    private boolean mSensorMic;
    private boolean mSensorCamera;
    private HardwareManager mHardwareManager;
    private SDKParams mMediaConfig;
    private PassDeviceResponseBean.PassData mPassData;
    /**
     * Built by loadConfig with four levels whose videoQuality runs 1 to 4; scaleResolution may
     * later rewrite their heights to the screen's aspect ratio.
     */
    private SWPlayInfo.VideoLevel[] mVideoQualityList;
    /**
     * These level numbers map to grade strings in both directions: getPicQuality and
     * getVideoQuality read a level into a name, and switchQuality turns a name back into a level.
     */
    private static final int VIDEO_QUALITY_AUTO = -1;
    private static final int VIDEO_QUALITY_FHD = 1;
    private static final int VIDEO_QUALITY_HD = 2;
    private static final int VIDEO_QUALITY_SD = 3;
    private static final int VIDEO_QUALITY_LS = 4;

    private String mPadcode;

    /**
     * Bound to the main looper, so starting, releasing and the available-time timeout all run on
     * the UI thread one at a time, whatever thread stopGame or an SDK callback is called from.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_GAME:
                    execStartGame();
                    break;
                case MSG_DEVICE_RELEASE:
                    doRelease();
                    break;
                case MSG_AVAILABLE_TIMEOUT:
                    if (null != playStateListener) {
                        // The timeout is reported before doRelease, because doRelease clears
                        // playStateListener at its end.
                        playStateListener.onPlayState(1304, Error.newInstance(1304, "available time out"));
                    }
                    doRelease();
                    break;
            }

        }
    };

    protected IDeviceControl.PlayStateListener playStateListener;
    protected IDeviceControl.PlayDataListener playDataListener;
    protected IDeviceControl.PlayScreenListener playScreenListener;
    private MyPlaySdkCallback myPlaySdkCallback;

    /**
     * The pass data's resource must be a JSONObject; its serialized text becomes the deviceInfo
     * entry handed to the SDK at init.
     */
    public MccV2DeviceControl(Context context,
                              String pkgName, PassDeviceResponseBean.PassData passData) {
        super(context, pkgName, passData.deviceid);
        mPassData = passData;

        JSONObject jsonObject = (JSONObject) mPassData.resource;
        mDeviceContent = jsonObject.toString();

        isReleased = new AtomicBoolean(false);
        mDeviceId = passData.deviceid;
        mPadcode = passData.devicenum;
        loadConfig(passData.appConfig);
    }

    @Override
    public void startGame(Activity activity, int containerId) {
        // Only a weak reference is kept, so the session does not hold the Activity alive; a
        // collected Activity makes the start fail with the view error.
        mActivityRef = new WeakReference<>(activity);
        mContainerId = containerId;

        // The SDK manager is built once and reused on a later startGame; doRelease nulls it, but
        // execStartGame refuses to run after release anyway.
        if (null == mPlayMCISdkManager) {
            mPlayMCISdkManager = new PlayMCISdkManagerV2(activity);
        }
        // Posted, not called, so execStartGame runs on the main thread after this call returns.
        mHandler.sendEmptyMessage(MSG_START_GAME);
    }

    @Override
    public void resumeGame() {
        if (null != mPlayMCISdkManager) {
            mPlayMCISdkManager.resume();
        }
    }

    @Override
    public void pauseGame() {
        if (null != mPlayMCISdkManager) {
            mPlayMCISdkManager.pause();
        }
    }

    @Override
    public void stopGame() {
        mHandler.sendEmptyMessage(MSG_DEVICE_RELEASE);
    }

    @Override
    public boolean isAudioEnable() {
        // Before the SDK manager exists, audio reports as enabled.
        return null != mPlayMCISdkManager ? mPlayMCISdkManager.isAudioResume() : true;
    }

    @Override
    public void setAudioSwitch(boolean audioEnabled) {
        if (null != mPlayMCISdkManager) {
            mPlayMCISdkManager.audioPauseOrResume(audioEnabled);
        }
    }

    @Override
    public String getVideoQuality() {
        // loadConfig always fills mPicQuality when an app config is present, so the SDK is asked
        // for its level only without one; an SDK level outside the five constants leaves the
        // result null.
        if (null == mPicQuality && null != mPlayMCISdkManager) {
            switch (mPlayMCISdkManager.getVideoLevel()) {
                case VIDEO_QUALITY_AUTO:
                    mPicQuality = "GRADE_LEVEL_AUTO";
                    break;
                case VIDEO_QUALITY_FHD:
                    mPicQuality = "GRADE_LEVEL_FHD";
                    break;
                case VIDEO_QUALITY_HD:
                    mPicQuality = "GRADE_LEVEL_HD";
                    break;
                case VIDEO_QUALITY_SD:
                    mPicQuality = "GRADE_LEVEL_SD";
                    break;
                case VIDEO_QUALITY_LS:
                    mPicQuality = "GRADE_LEVEL_FLUENCY";
                    break;
            }
        }
        logger.info("当前视频画质:" + mPicQuality);
        return mPicQuality;
    }

    @Override
    public void switchQuality(String quality) {
        logger.info("设置视频画质:" + quality);
        // The name is stored even with no SDK manager yet, and onInit re-applies it after a
        // successful init; an unknown name is stored but sends nothing to the SDK.
        mPicQuality = quality;
        if (null != mPlayMCISdkManager) {
            switch (quality) {
                case "GRADE_LEVEL_AUTO":
                    mPlayMCISdkManager.setVideoLevel(VIDEO_QUALITY_AUTO);
                    break;
                case "GRADE_LEVEL_FHD":
                    mPlayMCISdkManager.setVideoLevel(VIDEO_QUALITY_FHD);
                    break;
                case "GRADE_LEVEL_HD":
                    mPlayMCISdkManager.setVideoLevel(VIDEO_QUALITY_HD);
                    break;
                case "GRADE_LEVEL_SD":
                    mPlayMCISdkManager.setVideoLevel(VIDEO_QUALITY_SD);
                    break;
                case "GRADE_LEVEL_FLUENCY":
                    mPlayMCISdkManager.setVideoLevel(VIDEO_QUALITY_LS);
                    break;
            }
        }
    }

    @Override
    public void sendPadKey(int keyevent) {
        // Only menu, back and home are mapped, each to its own fixed numeric key code; any other
        // pad key is ignored.
        if (null == mPlayMCISdkManager) return;
        if (keyevent == Constants.PAD_KEY_MENU) {
            sendKeyEvent(139);
        } else if (keyevent == Constants.PAD_KEY_BACK) {
            sendKeyEvent(158);
        } else if (keyevent == Constants.PAD_KEY_HOME) {
            sendKeyEvent(172);
        }
    }

    public void sendKeyEvent(int code) {
        // Each key is sent as a down then an up event so the remote side sees a complete press.
        mPlayMCISdkManager.sendKeyEvent(KeyEvent.ACTION_DOWN, code);
        mPlayMCISdkManager.sendKeyEvent(KeyEvent.ACTION_UP, code);
    }

    @Override
    public Object getInnerDeviceControl() {
        return mPlayMCISdkManager;
    }

    @Override
    public PassDeviceResponseBean.PassData getDeviceInfo() {
        return mPassData;
    }

    /**
     * The device number is returned only for pass data with mqtt equal to 1 and a non-empty
     * number; in every other case the device id is used.
     */
    @Override
    public String getDeviceCode() {
        if (mPassData != null &&
                mPassData.mqtt == 1 &&
                mPadcode != null && mPadcode.length() > 0) {
            return mPadcode;
        }
        return mDeviceId;

    }

    @Override
    public boolean isReleased() {
        return isReleased.get();
    }

    @Override
    public void enableMicrophone(boolean enable) {
        mSensorMic = enable;
    }

    @Override
    public boolean isEnableMicrophone() {
        return mSensorMic;
    }

    @Override
    public void enableCamera(boolean enable) {
        mSensorCamera = enable;
    }

    @Override
    public boolean isEnableCamera() {
        return mSensorCamera;
    }

    @Override
    public void setMediaConfig(SDKParams config) {
        // Read only by execStartGame, so this must be called before the start message queued by
        // startGame runs.
        logger.info("setMediaConfig: " + config);
        mMediaConfig = config;
    }

    public void sendSensorInputData(int typeCode, int length, byte[] data) {
        // Only the three listed type codes are forwarded, each under its own code; data with any
        // other type code is dropped.
        if (211 == typeCode) {
            mPlayMCISdkManager.sendAVData(211, length, data);
        } else if (199 == typeCode) {
            mPlayMCISdkManager.sendAVData(199, length, data);
        } else if (212 == typeCode) {
            mPlayMCISdkManager.sendAVData(212, length, data);
        }
    }

    public void sendSensorInputData(int typeCode, int sensorCode, float... params) {
        // Type 201 with exactly eight values becomes a location update stamped with the current
        // time in milliseconds as text; any other call with exactly three values goes to
        // sendSensorData under sensorCode, and other lengths are ignored.
        if (typeCode == 201 && params != null && params.length == 8) {
            float latitude = params[0];
            float longitude = params[1];
            float elevation = params[2];
            float cross = params[3];
            float crossCos = params[4];
            float crossSin = params[5];
            float speed = params[6];
            float direction = params[7];
            String mstime = String.valueOf(System.currentTimeMillis());
            mPlayMCISdkManager.sendLocationData(latitude, longitude, elevation, cross, crossCos, crossSin, speed, direction, mstime);
        } else if (params != null && params.length == 3) {
            mPlayMCISdkManager.sendSensorData(sensorCode, params);
        }
    }

    //开始处理游戏
    private void execStartGame() {
        // A start still queued when the control was released (stopGame during the start delay) is
        // dropped: the device is gone with its SDK.
        if (isReleased()) return;
        // A finishing Activity stops the start early; a collected Activity instead fails inside
        // the try below and is reported as the view error.
        if (mActivityRef != null && mActivityRef.get() != null && mActivityRef.get().isFinishing()) {
            if (null != playStateListener) {
                playStateListener.onPlayState(
                        Constants.GAME_START_ERROR,
                        Error.newInstance(ErrorCode.CODE_MCC_START_GAME_ACTIVITY, "activity erorr"));
            }
            return;
        }

        SdkView sdkView = null;
        try {
            // Any existing children of the container are removed so only the new SdkView renders
            // there.
            ViewGroup viewGroup = mActivityRef.get().findViewById(mContainerId);
            viewGroup.removeAllViews();

            sdkView = new SdkView(mActivityRef.get());
            viewGroup.addView(sdkView);
        } catch (Exception e) {
            logger.error(e.getLocalizedMessage());
            if (null != playStateListener) {
                playStateListener.onPlayState(
                        Constants.GAME_START_ERROR,
                        Error.newInstance(ErrorCode.CODE_MCC_START_GAME_VIEW, "add video view error"));
            }
            return;
        }

        //clarity grade
        SWPlayInfo.VideoLevel defaultVideoLevel = null;
        // With a configured level table the first entry, grade 1, becomes the starting video size
        // after the table is fitted to the screen.
        if (mVideoQualityList != null && mVideoQualityList.length > 0) {
            scaleResolution(mActivityRef.get());
            mPlayMCISdkManager.setVideoLevels(mVideoQualityList);
            defaultVideoLevel = mVideoQualityList[0];
        }

        boolean useSoftDecode = false;
        if (mMediaConfig != null) {
            if (mMediaConfig.contains("soft_decode")) {
                // The soft_decode key is read only when present, so a media config without it
                // keeps hardware decoding.
                useSoftDecode = mMediaConfig.get("soft_decode", false);
            }
        }

        myPlaySdkCallback = new MyPlaySdkCallback();
        VideoParam videoParam = null;
        if (defaultVideoLevel != null) {
            videoParam = new VideoParam(defaultVideoLevel.width, defaultVideoLevel.height,
                    defaultVideoLevel.maxFps, defaultVideoLevel.bitrate,
                    defaultVideoLevel.videoQuality);
        } else {//默认为1080x1920
            // Without a level table the stream starts at 1080 by 1920, 60 fps, bitrate value 6000,
            // grade 1.
            videoParam = new VideoParam(1080, 1920, 60, 6000, 1);
        }
        // These keys are what init reads; its result arrives asynchronously in
        // MyPlaySdkCallback.onInit rather than as a return value.
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceInfo", mDeviceContent); //jsonString
        params.put("sdkView", sdkView);//视图渲染层
        params.put("uuid", AppInfo.getDeviceId()); //本地唯一码
        params.put("width", videoParam.getWidth()); //视频宽度
        params.put("height", videoParam.getHeight());//视频高度
        params.put("bitrate", videoParam.getBitrate()); //视频码率
        params.put("fps", videoParam.getFps()); //视频帧率
        params.put("sdkCallback", myPlaySdkCallback);//sdk回调
        if (pkgName != null && pkgName.length() > 0) {
            params.put("packageName", pkgName); //透传给APP的packageName
        }
        params.put("useSWDecode", useSoftDecode); //是否使用软解码，否则使用硬解码
        params.put("foregroundTimeOut", mFrontTimeout); //前台超时时间
        params.put("backgroundTimeOut", mBackTimeout);//后台超时时间

        mPlayMCISdkManager.init(params);
    }

    private void doRelease() {
        // Release is one-shot: a second MSG_DEVICE_RELEASE, such as stopGame after a disconnect
        // has already released, returns here.
        if (isReleased()) return;
        logger.info("doRelease");

        isReleased.set(true);
        // Cancels a pending available-time timeout so it cannot report 1304 for a session that is
        // already gone.
        mHandler.removeMessages(MSG_AVAILABLE_TIMEOUT);

        if (null != mPlayMCISdkManager) {
            // The manager is stopped before it is released, then dropped so the null checks
            // elsewhere treat the session as having no SDK.
            mPlayMCISdkManager.stop();
            mPlayMCISdkManager.release();
            mPlayMCISdkManager = null;
        }

        // The container is cleared only while the Activity is still alive; a finishing or
        // collected Activity is left untouched.
        if (mActivityRef != null
                && mActivityRef.get() != null
                && !mActivityRef.get().isFinishing()) {
            ViewGroup viewGroup = mActivityRef.get().findViewById(mContainerId);
            viewGroup.removeAllViews();
        }

        if (null != playStateListener) {
            // The release success goes out before the listeners are cleared, so the caller still
            // receives it.
            playStateListener.onPlayState(Constants.DEVICE_RELEASE_SUCCESS, null);
        }

        playDataListener = null;
        playScreenListener = null;
        playStateListener = null;
    }

    @Override
    public void setPermissionHandler(IHardwarePermission impl) {
        mPermisssionHandler = impl;
        // The handler is installed into PermissionHelper, which onRequestPermission later goes
        // through when the SDK asks for a permission.
        PermissionHelper.setPermissionHandlerImpl(mPermisssionHandler);
    }

    @Override
    public void setPlayStateListener(IDeviceControl.PlayStateListener playStateListener) {
        this.playStateListener = playStateListener;
    }

    @Override
    public void setPlayDataListener(IDeviceControl.PlayDataListener playDataListener) {
        this.playDataListener = playDataListener;
    }

    @Override
    public void setPlayScreenListener(IDeviceControl.PlayScreenListener playScreenListener) {
        this.playScreenListener = playScreenListener;
    }

    /**
     * 是否为主线程
     */
    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Receives every SDK event and turns it into listener calls or handler messages; it also
     * serves as the permission callback passed to PermissionHelper.
     */
    public class MyPlaySdkCallback extends PlaySdkCallbackInterfaceV2 implements IHardwarePermission.ICallback {

        @Override
        public void onInit(int code, String msg) {
            logger.info("onInit " + code + " " + msg);
            // A code of 0 means init succeeded; any other code is passed on unchanged as a start
            // error with the SDK's own message.
            if (code == 0) {
                //init success
                mPlayMCISdkManager.getPadCode();

                //超时时间
                mPlayMCISdkManager.setNoOpsTimeOut(mFrontTimeout, mBackTimeout);

                //开启采集音频和视频的开关
                if (mSensorMic || mSensorCamera) {
                    // Audio and video capture are switched on separately, each only when its flag
                    // was enabled before init.
                    if (mSensorMic) {
                        mPlayMCISdkManager.setUseSdkCollectAudio(true);
                    }
                    if (mSensorCamera) {
                        mPlayMCISdkManager.setUseSdkCollectVideo(true);
                    }
                }

                //设置画质
                if (mPicQuality != null) {
                    switchQuality(mPicQuality);
                }

                mPlayMCISdkManager.audioPauseOrResume(mIsSoundEnable);

                // A non-zero play result is reported as a start error carrying the returned value;
                // success is reported later, in onConnected.
                int result = mPlayMCISdkManager.play();
                if (result != 0) {
                    //play fail
                    if (null != playStateListener) {
                        playStateListener.onPlayState(
                                Constants.GAME_START_ERROR,
                                Error.newInstance(ErrorCode.CODE_MCC_START_GAME_RETURN, "return " + result));
                    }
                }
            } else {
                //初始化失败
                if (null != playStateListener) {
                    playStateListener.onPlayState
                            (
                                    Constants.GAME_START_ERROR,
                                    Error.newInstance(code, msg)
                            );
                }
            }
        }

        @Override
        public void onReconnecting(int count) {
            logger.info("onReconnecting " + count);
        }

        @Override
        public void onConnected() {
            logger.info("onConnected ");
            // The play time the server allows (trialDuration, in seconds) ends in 1304.
            if (mAvailableTimeout > 0) {
                // The configured value is multiplied by 1000 into a handler delay; for example 600
                // arms the timeout 600000 ms after the connection.
                mHandler.sendEmptyMessageDelayed(MSG_AVAILABLE_TIMEOUT, mAvailableTimeout * 1000);
            }
            if (null != playStateListener) {
                playStateListener.onPlayState
                        (
                                Constants.GAME_START_SUCCESS,
                                null
                        );
            }
        }

        @Override
        public void onDisconnected(int code) {
            onDisconnected(code, "");
        }

        @Override
        public void onDisconnected(int code, String msg) {
            logger.info("onDisconnected " + code + " " + msg);
            // Code 20004 reports the foreground idle timeout as type 1 and code 20005 the
            // background one as type 2; every other code becomes a playing error.
            if (code == 20004) {
                if (null != playDataListener) {
                    playDataListener.onNoOpsTimeout(1, mFrontTimeout);
                }
            } else if (code == 20005) {
                if (null != playDataListener) {
                    playDataListener.onNoOpsTimeout(2, mBackTimeout);
                }
            } else {
                if (null != playStateListener) {
                    playStateListener.onPlayState(
                            Constants.GAME_PALYING_ERROR,
                            Error.newInstance(code, "")
                    );
                }
            }
            // Every disconnect, timeout or not, ends in a release posted to the main thread.
            mHandler.sendEmptyMessage(MSG_DEVICE_RELEASE);
        }

        @Override
        public void onScreenRotation(int rotation) {
            logger.info("onScreenRotation rotation = " + rotation);

            if (null != playScreenListener) {
                // Rotation 1 is passed on as 1 and every other value as 0.
                playScreenListener.onOrientationChange(rotation != 1 ? 0 : 1);
            }
        }

        @Override
        public void onRequestPermission(String permission) {
            super.onRequestPermission(permission);
            // The single requested permission is wrapped in an array, and this callback object
            // receives the outcome.
            PermissionHelper.requestPermission(new String[]{permission}, this);
        }

        @Override
        public void onGameScreenshots(String requestUrl, byte[] data) {

        }

        @Override
        public void onPlayInfo(String json) {
            // The JSON is parsed in two separate blocks, so a failure while sending the ping does
            // not stop the play info from being sent.
            if (null != playDataListener) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int ping = jsonObject.optInt("delayTime", -1);
                    // A missing or non-positive delayTime, which optInt turns into -1 or leaves at
                    // 0, sends no ping update.
                    if (ping > 0 && null != playDataListener) {
                        playDataListener.onPingUpdate(ping);
                    }
                } catch (Exception e) {
                    logger.error("onPingUpdate: " + e.getMessage());
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    PlayInfo playInfo = new PlayInfo();
                    // Missing fields read as 0 here; packet loss and bitrate are always sent as 0.
                    playInfo.rtt = jsonObject.optInt("delayTime");
                    playInfo.packetLoss = 0;
                    playInfo.videoFps = jsonObject.optInt("videoFps");
                    playInfo.videoBitrate = 0;
                    playDataListener.onPlayInfo(playInfo.toJsonString());
                } catch (Exception e) {
                    logger.error("onPlayInfo: " + e.getMessage());
                }
            }


        }

        @Override
        public void onControlVideo(int type, int state) {

        }

        @Override
        public void onTransparentMsg(int type, String msg, String extra) {

        }

        @Override
        public void onTransparentMsgFail(int type, String msg, String extra) {

        }

        @Override
        public void onRenderedFirstFrame(int width, int height) {
            logger.info("onRenderedFirstFrame w = " + width + ", h = " + height);
            if (mPassData != null) {
                // A pass with no ticket skips the status report; the report result is only logged.
                String ticket = mPassData.ticket;
                if (ticket != null) {
                    Logger.Info("Report state " + ticket);
                    KpPassCMWManager.getInstance().reportStatus(ticket, (errno, errmsg) -> {
                        if (errno != 0) {
                            Logger.Error("Report state error code: " + errno + " , msg: " + errmsg);
                        } else {
                            Logger.Info("Report state success ");
                        }
                    });
                }
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            logger.info("onVideoSizeChanged w = " + width + ", h = " + height);
            // Only forwards the new stream size when a screen listener is set; nothing is resized
            // here.
            if (null != playScreenListener) {
                playScreenListener.onVideoSizeChange(width, height);
            }
        }

        @Override
        public void onSensorInput(int type, int state, String param) {
            logger.info("onSensorInput type = " + type + ", state = " + state);

        }

        @Override
        public void onPermissionResult(String[] permissions, int[] grantResults) {

        }
    }

    private void loadConfig(PassDeviceResponseBean.AppConfig appConfig) {
        if (appConfig == null) {
            logger.error("load app config null");
            return;
        }
        // These replace the field defaults; a null app config leaves the default timeouts, no
        // available-time timer and no picture grade.
        mBackTimeout = appConfig.backgroundTimeout;
        mFrontTimeout = appConfig.foregroundTimeout;
        mAvailableTimeout = appConfig.availableTimeOut;

        mPicQuality = getPicQuality(appConfig.quality);
        mIsSoundEnable = appConfig.voiceStatus == 1;

        List<PassDeviceResponseBean.VideoConfig> videoConfigList = appConfig.videoConfigs;
        if (videoConfigList != null && videoConfigList.size() > 0) {
            // Four levels are always built from one or more configs, and a short list repeats its
            // last entry; for example two configs fill grades 1 to 4 from entries 0, 1, 1, 1.
            mVideoQualityList = new SWPlayInfo.VideoLevel[4];
            for (int i = 0; i < mVideoQualityList.length; i++) {
                PassDeviceResponseBean.VideoConfig videoConfig = videoConfigList.get(i >= videoConfigList.size() ? videoConfigList.size() - 1 : i);
                SWPlayInfo.VideoLevel item = new SWPlayInfo.VideoLevel();
                item.width = videoConfig.width;
                item.height = videoConfig.height;
                item.maxFps = videoConfig.maxFrameRate;
                item.minFps = videoConfig.minFrameRate;
                item.bitrate = videoConfig.codeRate;
                item.videoQuality = i + 1;
                mVideoQualityList[i] = item;
            }
        }
    }

    private void scaleResolution(Activity activity) {
        if (activity == null) {
            return;
        }
        if (mVideoQualityList == null || mVideoQualityList.length <= 0) {
            return;
        }
        int width = DeviceUtils.getRealMetricWidth(activity);
        if (width <= 0) {
            width = DeviceUtils.getWindowWidth(activity);
        }
        int height = DeviceUtils.getRealMetricHeight(activity);
        if (height <= 0) {
            height = DeviceUtils.getWindowHeigh(activity);
        }

        boolean keepLevels = false;
        int shortSide = Math.min(width, height);
        int longSide = Math.max(width, height);
        // The ratio is short side over long side, so rotation does not change it.
        BigDecimal screenRatio = new BigDecimal(Float.valueOf(shortSide).floatValue() / Float.valueOf(longSide).floatValue());
        logger.info("screen width: " + shortSide + ", height: " + longSide + ", scale: " + screenRatio.floatValue());
        BigDecimal defaultRatio = new BigDecimal(Float.valueOf(1080).floatValue() / Float.valueOf(1920).floatValue());
        // Screens with a short side of 720 or less, or exactly the 1080 to 1920 ratio, keep the
        // configured sizes.
        if (shortSide <= 720) {
            keepLevels = true;
        } else if (screenRatio.compareTo(defaultRatio) == 0) {
            keepLevels = true;
        }

        if (keepLevels) {
            return;
        }

        for (int i = 0; i < mVideoQualityList.length; i++) {
            SWPlayInfo.VideoLevel item = mVideoQualityList[i];
            int tempWidth = item.getWidth();
            item.setWidth(tempWidth);
            // Each height becomes width divided by the screen ratio, rounded half up; on a 1080 by
            // 2400 screen the ratio is 0.45, so a 720-wide level gets height 1600.
            item.setHeight(new BigDecimal(tempWidth).divide(screenRatio, 0, BigDecimal.ROUND_HALF_UP).intValue());
        }
    }

    /**
     * Unknown values fall back to FHD; for example a configured quality of 0 yields
     * GRADE_LEVEL_FHD.
     */
    private String getPicQuality(int value) {
        String quality;
        switch (value) {
            case VIDEO_QUALITY_AUTO:
                quality = "GRADE_LEVEL_AUTO";
                break;
            case VIDEO_QUALITY_FHD:
                quality = "GRADE_LEVEL_FHD";
                break;
            case VIDEO_QUALITY_HD:
                quality = "GRADE_LEVEL_HD";
                break;
            case VIDEO_QUALITY_SD:
                quality = "GRADE_LEVEL_SD";
                break;
            case VIDEO_QUALITY_LS:
                quality = "GRADE_LEVEL_FLUENCY";
                break;
            default:
                quality = "GRADE_LEVEL_FHD";
                break;
        }
        return quality;
    }
}
