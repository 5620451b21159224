/*
 * Bridges a native streaming session and its Java callers: public methods forward input, sensor,
 * media and configuration calls to native methods, and every native call in this class is made
 * while holding the inherited lock, so native calls never overlap. Native code reports events
 * through postEventFromNative, which first adjusts statistics and error codes on the calling
 * thread and then posts a Message to EventHandler on a private HandlerThread. EventHandler turns
 * each event into listener, session and tracking callbacks. After construction, startPlay chooses
 * the endpoint and sends login parameters, then play parameters and video levels; stopInternal
 * tears down the handlers, timers and worker thread. Optional no-operation timers, restarted by
 * input and by foreground or background changes, stop the session when they expire.
 */
package com.nortetec.play;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;

import com.baidu.armvm.av.AVUtils;
import com.baidu.armvm.av.MediaCallback;
import com.baidu.armvm.log.SWLog;
import com.baidu.armvm.mciwebrtc.AndroidVideoDecoder;
import com.baidu.armvm.tracking.TrackingHelper;
import com.baidu.armvm.videodecoder.format.VideoFormatBuilder;
import com.nortetec.base.SWDataSourceListener;
import com.nortetec.base.SWPlayInfo;
import com.nortetec.base.sensor.SensorRelay;
import com.nortetec.base.stat.DelayTracker;
import com.nortetec.base.stat.PlayStats;
import com.nortetec.base.stat.StatLogger;
import com.nortetec.base.util.CommonUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.common.timer.TimerUtils;

/**
 * Implements PlayCallbacks and returns itself from getSelf, so the base session calls back into
 * this instance for frame pops, decode timing and motion events.
 */
public class SWDataSource extends PlaySessionBase implements PlayCallbacks {
    private static final int[] SAMPLE_RATES = {};

    /**
     * Native handle exposed through getNativeContext; it starts at zero and nothing in this class
     * assigns it afterwards.
     */
    private long mNativeContext = 0;
    /**
     * Receives most user-facing callbacks. It is public and cleared in releaseInternal before
     * nativeRelease, so most uses check it for null first.
     */
    public SWDataSourceListener listener = null;
    /**
     * Worker thread whose Looper runs both EventHandler and the timeout handler; stopInternal
     * quits it and sets the field to null.
     */
    private HandlerThread handlerThread;
    /**
     * Carries native events onto the worker thread; once stopInternal nulls it,
     * postEventFromNative and sendMessageToHandler drop new messages silently.
     */
    private EventHandler eventHandler = null;
    /**
     * Bound to the main Looper and only handles WHAT_MAIN_EVENT, which it hands to
     * onMainThreadEvent.
     */
    private MainThreadHandler mainHandler = null;
    /**
     * Static, so every instance shares one logger: startPlay creates it lazily, the static
     * handleNativeEvent reads it, and any instance's releaseInternal releases it for all.
     */
    private static SdkLogger sdkLogger;

    /**
     * Both timeouts hold milliseconds after setNoOpsTimeOut multiplies its arguments by 1000; a
     * value of zero or less means that timer is never created.
     */
    private long foregroundTimeOut;     //ms
    private long backgroundTimeOut;     //ms

    /**
     * Runs on the worker Looper and owns the creation and restarting of the two timers; it stays
     * null until setNoOpsTimeOut gets a positive timeout.
     */
    private Handler timeoutHandler;
    /**
     * Type 2 timer, restarted by input and foreground resumes and cancelled when the session goes
     * to the background.
     */
    private TimeoutTimer foregroundTimer;
    /**
     * Type 1 timer, restarted when the session goes to the background and cancelled on foreground
     * activity.
     */
    private TimeoutTimer backgroundTimer;

    /**
     * Static, so all instances share it; nativeOnVideoStreamChanged overwrites it on each accepted
     * stream change.
     */
    public static String decodeType;
    /**
     * Codec configuration bytes built by nativeOnVideoStreamChanged: SPS followed by PPS for the
     * H.265 case, or the result of Util.addH264Heads otherwise.
     */
    public byte[] codecConfig = null;
    /**
     * Starts at -1 and is set from startPlay's mode; EventHandler skips sendSdkInformation on
     * connect when it is 4, and routes play info to handlePlayInfo when it is 3 or 4.
     */
    public int streamMode = -1;

    /**
     * Decode type last reported to sessionCallback, so onDecodeTypeChanged fires only when the
     * value changes.
     */
    private String lastDecodeType;
    /**
     * When loginIp is non-null and loginPort is positive, setLoginParams sends this pair instead
     * of the address it is given.
     */
    private String loginIp = null;
    private int loginPort = 0;
    /**
     * Mirrors the value sent by setBusinessType: 1 makes startPlay use playInfo's own video
     * parameters, and 0 or 2 enables ACTION_POINTER_UP handling in onMotionEvent.
     */
    protected int businessType = 0;

    /**
     * The worker thread is started before EventHandler is built on its Looper, and nativeSetup
     * runs last under the lock, so eventHandler already exists when native code can first post
     * events.
     */
    public SWDataSource(int mode, SWDataSourceListener listener) {
        super();
        handlerThread = new HandlerThread("SWDataSourceHandlerThread");
        handlerThread.start();
        eventHandler = new EventHandler(this, handlerThread.getLooper());
        Looper looper = Looper.getMainLooper();
        // Without a main Looper mainHandler stays null, and messages aimed at the main thread are
        // dropped by sendMessageToHandler.
        if (looper != null) {
            mainHandler = new MainThreadHandler(looper);
        }

        this.listener = listener;

        synchronized (lock) {
            nativeSetup(mode);
        }
    }

    @Override
    protected PlayCallbacks getSelf() {
        return this;
    }

    @Override
    protected long getNativeContext() {
        return mNativeContext;
    }

    @Override
    void setId(int id) {
        // The base class records the id first, and then the same id is passed to the native
        // session under the lock.
        super.setId(id);
        synchronized (lock) {
            nativeSetId(id);
        }
    }

    // 由native层回调，事件转到工作线程处理
    protected static void postEventFromNative(Object weakThiz, int what, int arg1, int arg2, String obj, String msg) {
        // Runs on the native caller's thread before anything is posted: handleNativeEvent updates
        // shared statistics and, for events 201 and 2011, may replace arg1 with the logger's error
        // code; the returned value travels as msg.arg1.
        int ext1 = handleNativeEvent(what, arg1, arg2);
        // The object is cast straight to SWDataSource; a null object, or an eventHandler already
        // cleared by stopInternal, means the event is dropped.
        SWDataSource source = (SWDataSource) weakThiz;
        if (source != null && source.eventHandler != null) {
            // The second string rides in the Bundle under the key msg, where EventHandler reads it
            // as screenshot text, a video URL or a transparent-message extension, while obj
            // becomes msg.obj.
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            Message message = source.eventHandler.obtainMessage(what, ext1, arg2, obj);
            message.setData(bundle);
            source.eventHandler.sendMessage(message);
        }
    }

    public int sendKeyboardSwitch(int mode) {
        synchronized (lock) {
            return nativeSendKeyboardSwitch(mode);
        }
    }

    public int sendInputString(byte[] buf) {
        synchronized (lock) {
            return nativeSendInputString(buf);
        }
    }

    public void setExtraData(int key, String value) {
        synchronized (lock) {
            nativeSetExtraData(key, value);
        }
    }

    public int sendEmptyInput() {
        synchronized (lock) {
            return nativeSendInputEmpty(new byte[8]);
        }
    }

    public void saveVideo(String path) {
        synchronized (lock) {
            nativeSaveVideo(path);
        }
    }

    public int sendProximity(float value) {
        synchronized (lock) {
            return nativeSendInputProximity(value);
        }
    }

    public int sendLight(float value) {
        synchronized (lock) {
            return nativeSendInputLight(value);
        }
    }

    public int sendAccelerometer(float x, float y, float z) {
        synchronized (lock) {
            return nativeSendInputAccelerometer(x, y, z);
        }
    }

    public int sendGyro(float x, float y, float z) {
        synchronized (lock) {
            return nativeSendInputGyro(x, y, z);
        }
    }

    public int sendGravity(float x, float y, float z) {
        synchronized (lock) {
            return nativeSendInputGravity(x, y, z);
        }
    }

    public int sendCompass(float x, float y, float z) {
        synchronized (lock) {
            return nativeSendInputCompass(x, y, z);
        }
    }

    public int sendPressure(float value) {
        synchronized (lock) {
            return nativeSendInputPressure(value);
        }
    }

    public int sendMagnetometer(float x, float y, float z) {
        synchronized (lock) {
            return nativeSendInputMagnetometer(x, y, z);
        }
    }

    public int sendAltimeter(float value, float accuracy) {
        synchronized (lock) {
            return nativeSendInputAltimeter(value, accuracy);
        }
    }

    public int sendStepDetector(float value) {
        synchronized (lock) {
            return nativeSendInputStepDetector(value);
        }
    }

    public int sendTemperature(float value) {
        synchronized (lock) {
            return nativeSendInputTemperature(value);
        }
    }

    public int sendStepCount(float value) {
        synchronized (lock) {
            return nativeSendInputStepCount(value);
        }
    }

    public void sendWebrtcSdp(String sdp) {
        synchronized (lock) {
            nativeSendWebrtcSdp(sdp);
        }
    }

    public int setSessionId(String sessionId) {
        synchronized (lock) {
            return nativeSetSessionId(sessionId);
        }
    }

    public void setAutoControlVideoQuality(int mode) {
        synchronized (lock) {
            nativeSetAutoControlVideoQuality(mode);
        }
    }

    public void setInstanceType(int type) {
        synchronized (lock) {
            nativeSetInstanceType(type);
        }
    }

    public int getCurrentControlMode() {
        synchronized (lock) {
            return nativeCurrentControlMode();
        }
    }

    @Override
    protected int startInternal() {
        synchronized (lock) {
            resetStats();
            resetTimeout(true);
            disconnected = false;
            return nativeStart();
        }
    }

    @Override
    protected void releaseInternal() {
        super.releaseInternal();
        if (sdkLogger != null) {
            sdkLogger.release();
            sdkLogger = null;
        }

        listener = null;
        synchronized (lock) {
            nativeRelease();
        }
    }

    /**
     * 是否超过最大分辨率，超过则按比例缩放
     */
    private int[] verifyWidthHeight(int encodeType, int videoWidth, int videoHeight) {
        // Returns a new two-element array {width, height}. Only encodeType 2, checked against the
        // H.264 limits, and encodeType 10, checked against the H.265 limits, are scaled, and only
        // when both limits are non-zero and either side exceeds its limit; any other input comes
        // back unchanged.
        SWLog.d("SWDataSourcer-j", "verifyWidthHeight: type = " + encodeType + " width = " + videoWidth + ", height = " + videoHeight);
        int[] widthAndHeight = new int[2];
        widthAndHeight[0] = videoWidth;
        widthAndHeight[1] = videoHeight;
        if (encodeType == 2) {
            if (CommonUtils.h264MaxWidth != 0 && CommonUtils.h264MaxHeight != 0 &&
                    (videoWidth > CommonUtils.h264MaxWidth || videoHeight > CommonUtils.h264MaxHeight)) {
                // Portrait: fit the height first. With limits 1920x1080, an input of 1080x2400
                // gives width 1080*1080/2400 = 486, which fits, so the result is 486x1080. With
                // limits 720x1280, an input of 1000x1100 gives 1163, which is over 720, so width
                // becomes 720 and height 1100*720/1000 = 792.
                if (videoWidth < videoHeight) {// 竖屏
                    widthAndHeight[0] = videoWidth * CommonUtils.h264MaxHeight / videoHeight;

                    if (widthAndHeight[0] > CommonUtils.h264MaxWidth) {
                        widthAndHeight[0] = CommonUtils.h264MaxWidth;
                        widthAndHeight[1] = videoHeight * CommonUtils.h264MaxWidth / videoWidth;
                    } else {
                        widthAndHeight[1] = CommonUtils.h264MaxHeight;
                    }
                } else {
                    // Landscape or square: fit the width first. With limits 1920x1080, an input of
                    // 2560x1440 gives 1920x1080; 2000x1800 first gives height 1728, which is over
                    // 1080, so it becomes 2000*1080/1800 = 1200 by 1080. Integer division
                    // truncates every result.
                    widthAndHeight[0] = CommonUtils.h264MaxWidth;
                    widthAndHeight[1] = videoHeight * CommonUtils.h264MaxWidth / videoWidth;
                    if (widthAndHeight[1] > CommonUtils.h264MaxHeight) {
                        widthAndHeight[0] = videoWidth * CommonUtils.h264MaxHeight / videoHeight;
                        widthAndHeight[1] = CommonUtils.h264MaxHeight;
                    }
                }
            }

        } else if (encodeType == 10) {
            if (CommonUtils.h265MaxWidth != 0 && CommonUtils.h265MaxHeight != 0 &&
                    (videoWidth > CommonUtils.h265MaxWidth || videoHeight > CommonUtils.h265MaxHeight)) {
                if (videoWidth < videoHeight) {// 竖屏
                    widthAndHeight[0] = videoWidth * CommonUtils.h265MaxHeight / videoHeight;

                    if (widthAndHeight[0] > CommonUtils.h265MaxWidth) {
                        widthAndHeight[0] = CommonUtils.h265MaxWidth;
                        widthAndHeight[1] = videoHeight * CommonUtils.h265MaxWidth / videoWidth;
                    } else {
                        widthAndHeight[1] = CommonUtils.h265MaxHeight;
                    }
                } else {
                    widthAndHeight[0] = CommonUtils.h265MaxWidth;
                    widthAndHeight[1] = videoHeight * CommonUtils.h265MaxWidth / videoWidth;
                    if (widthAndHeight[1] > CommonUtils.h265MaxHeight) {
                        widthAndHeight[0] = videoWidth * CommonUtils.h265MaxHeight / videoHeight;
                        widthAndHeight[1] = CommonUtils.h265MaxHeight;
                    }
                }
            }
        }
        SWLog.d("SWDataSourcer-j", "verifyWidthHeight after: width = " + widthAndHeight[0] + ", height = " + widthAndHeight[1]);
        StatLogger.reportErrorCode(20007);
        return widthAndHeight;
    }

    public int setLoginParams(String ip, int port, int userId, String sessionId, String padCode, int platform) {
        // startPlay calls this after choosing the endpoint; the address finally chosen, including
        // any override, is what the logger and PlayStats record and what native code receives.
        synchronized (lock) {
            if (loginIp != null && loginPort > 0) {
                ip = loginIp;
                port = loginPort;
            }
            if (sdkLogger != null) {
                sdkLogger.setAddress(ip + ":" + port);
            }
            PlayStats.reportPlayerConfig(padCode, sessionId, ip, port, userId, platform);

            return nativeSetLoginParams(ip, port, userId, sessionId, padCode, platform);
        }
    }

    /**
     * Returns -1 when playInfo is null or no logger can be built, the server result code when that
     * is non-zero, the login result when that is non-zero, and otherwise the setPlayParams result;
     * the setVideoLevels and gateway calls that follow do not change the returned value.
     */
    public int startPlay(SWPlayInfo playInfo, String packageName, int mode, int isVerifyDomain, SWPlayInfo.VideoLevel prm) {
        if (playInfo == null) {
            SWLog.e("SWPlayInfo is null");
            return -1;
        }
        if (playInfo.getResultCode() != 0) {
            return playInfo.getResultCode();
        }
        // Set before the endpoint is chosen so that setPlayParams later receives it; the WebRTC
        // branches below may overwrite it.
        streamMode = mode;
        // The logger needs commonStates' network state, so a missing commonStates aborts before
        // any native call; once built, the static logger is reused by later calls and instances.
        if (sdkLogger == null) {
            if (commonStates == null) {
                SWLog.e("commonStates is null");
                return -1;
            }
            sdkLogger = new SdkLogger(commonStates.getNetState());
        }
        // Logger setup failures are only logged, so a bad trace field never blocks playback.
        try {
            sdkLogger.setPadCode(playInfo.getPadCode());
            sdkLogger.setUserId(String.valueOf(playInfo.getUserId()));
            sdkLogger.setSessionId(playInfo.getSessionId());
            sdkLogger.setTraceServer(playInfo.getTraceServer());
        } catch (Exception e) {
            SWLog.ex("SWDataSourcer-j", e);
        }

        // Defaults to the control endpoint with protocol tcp. The first WebRTC branch below
        // switches to the first remote-list entry's TCP address and clears the protocol, but only
        // when that entry is non-null, has a non-empty IP and a positive port.
        String ip = playInfo.getControlIp();
        int port = playInfo.getControlPort();
        streamProtocol = "tcp";
        if ("".equals(playInfo.getWebrtcMode())) {
            SWPlayInfo.WebrtcRemoteList[] remoteLists = playInfo.getWebrtcRemoteLists();
            if (remoteLists != null && remoteLists.length > 0) {
                SWPlayInfo.WebrtcRemoteList remoteList = remoteLists[0];
                if (remoteList != null && !TextUtils.isEmpty(remoteList.remoteTcpIp) && remoteList.remoteTcpPort > 0) {
                    ip = remoteList.remoteTcpIp;
                    port = remoteList.remoteTcpPort;
                    streamProtocol = "";
                }
            }
        } else if ("".equals(playInfo.getWebrtcMode())) {
            SWPlayInfo.WebrtcRemoteList[] remoteLists = playInfo.getWebrtcRemoteLists();
            if (remoteLists != null && remoteLists.length > 0) {
                SWPlayInfo.WebrtcRemoteList remoteList = remoteLists[0];
                if (remoteList != null && remoteList.isComplete && !TextUtils.isEmpty(remoteList.remoteWsIp) && remoteList.remoteWsPort > 0) {
                    ip = remoteList.remoteWsIp;
                    port = remoteList.remoteWsPort;
                }
            }
            isVerifyDomain = !skipDomainVerify ? 1 : 0;
            streamMode = 3;
            streamProtocol = "";
        } else if ("".equals(playInfo.getWebrtcMode())) {
            ip = playInfo.getWebRtcGatewayIp();
            port = playInfo.getWebRtcGatewayPort();
            isVerifyDomain = !skipDomainVerify ? 1 : 0;
            streamMode = 4;
            streamProtocol = "";
        }
        // The chosen protocol string goes to PlayStats.reportDevice and, later, into baseInfo.
        PlayStats.reportDevice(streamProtocol);
        int platform = commonStates != null ? commonStates.getPlatform() : 0;
        int result = setLoginParams(ip, port, playInfo.getUserId(), playInfo.getSessionId(), playInfo.getPadCode(), platform);

        if (result == 0) {
            // Video parameters are resolved in layers: playInfo's own values, then the first video
            // level's size and bitrate, then prm when default levels are not allowed (also forcing
            // videoQuality 1), then, for businessType 1, playInfo again plus its resolution level.
            // The last layer that applies wins.
            int width = playInfo.getWidth();
            int height = playInfo.getHeight();
            int bitrate = playInfo.getBitrate();
            int encodeType = playInfo.getEncodeType();
            int fps = playInfo.getMaxFPS();
            int minFPS = playInfo.getMinFPS();
            int gop = playInfo.getGop();
            String padCode = playInfo.getPadCode();
            int videoQuality = playInfo.getVideoQuality();
            boolean playAudio = playInfo.getPlayAudio() == 1;
            int resolutionLevel = 0;

            // Only width, height and bitrate come from the first level; encode type, fps and gop
            // keep playInfo's values here.
            SWPlayInfo.VideoLevel[] levels = playInfo.getVideoLevels();
            if (levels != null && levels.length > 0 && levels[0] != null) {
                width = levels[0].width;
                height = levels[0].height;
                bitrate = levels[0].bitrate;
            }

            // prm replaces every video value, including encodeType and the fps range, when
            // CommonUtils disallows default levels.
            if (!CommonUtils.isAllowDefaultVideoLevels() && prm != null) {
                encodeType = prm.encodeType;
                width = prm.width;
                height = prm.height;
                fps = prm.maxFps;
                minFPS = prm.minFps;
                bitrate = prm.bitrate;
                gop = prm.gop;
                videoQuality = 1;
            }

            // businessType 1 undoes both earlier overrides and also picks up playInfo's resolution
            // level and audio flag.
            if (1 == businessType && playInfo != null) {
                encodeType = playInfo.getEncodeType();
                width = playInfo.getWidth();
                height = playInfo.getHeight();
                fps = playInfo.getMaxFPS();
                minFPS = playInfo.getMinFPS();
                bitrate = playInfo.getBitrate();
                gop = playInfo.getGop();
                videoQuality = playInfo.getVideoQuality();
                playAudio = playInfo.getPlayAudio() == 1;
                resolutionLevel = playInfo.getResolutionLevel();
            }

            //是否超过最大分辨率，超过则按比例缩放
            int[] widthAndHeight = verifyWidthHeight(encodeType, width, height);
            // verifyWidthHeight always returns two elements, so this guard only protects the
            // assignments.
            if (widthAndHeight != null && widthAndHeight.length == 2) {
                width = widthAndHeight[0];
                height = widthAndHeight[1];
            }
            // Width, height, fps and bitrate go, in that order, to these PlayStats reporters after
            // clamping, so the stats show the size actually requested.
            PlayStats.reportPlayCount(width);
            PlayStats.reportHeight(height);
            PlayStats.reportFrameCount(fps);
            PlayStats.reportRetryCount(bitrate);
            if (baseInfo != null) {
                baseInfo = trackingContext.getBaseInfo();
                baseInfo.setPackageName(packageName);
                baseInfo.setPadCode(padCode);
                baseInfo.setCloudEncodeType(encodeType);
                baseInfo.setResolution(width + "" + height);
                baseInfo.setFps(fps);
                baseInfo.setBitrate(bitrate);
                if(playInfo != null) {
                    baseInfo.setSessionId(playInfo.getSessionId());
                }
                baseInfo.setStreamingProtocol(streamProtocol);
            }
            // packageName fills setPlayParams' padCode slot, and fps and minFPS fill its maxDelay
            // and minDelay slots.
            result = setPlayParams(packageName, encodeType, width, height, fps, minFPS, bitrate, gop, resolutionLevel, videoQuality, playAudio, streamMode, isVerifyDomain);
            if (playInfo != null) {
                // All of playInfo's levels are pushed after the play parameters, and gateway
                // control info is sent only when streamMode is 4; both results are ignored.
                setVideoLevels(playInfo.getVideoLevels());
                if (streamMode == 4) {
                    setGateWayControlInfo(playInfo.getWebRtcControlIp(), playInfo.getWebRtcControlPort());
                }
            }
        }

        return result;
    }

    public void sendWebrtcCandidate(String sdp, int mIndex, String mid) {
        synchronized (lock) {
            nativeSendWebrtcCandidate(sdp, mIndex, mid);
        }
    }

    public void sendSdkInformation() {
        // Sends version, platform 1, play mode 0, device info as a nested JSON string and a work
        // mode to native code. EventHandler calls this on connect when streamMode is not 4, and
        // for event 253 with sub-type 13.
        JSONObject reqParams = new JSONObject();
        try {
            // sdk版本号
            reqParams.put("sdkVersion", PlayStats.getMediaId());
            // sdk平台
            reqParams.put("sdkPlatform", 1);
            // 播放模式
            reqParams.put("playMode", 0);
            // 客户端信息
            JSONObject clientInfo = PlayStats.getDeviceInfo();
            if (clientInfo != null) {
                reqParams.put("clientInfo", clientInfo.toString());
            }
            int workMode = 0;
            // Test mode turns on the static decoder evaluation log for every decoder and sets work
            // mode 1; otherwise the flag is reset to false on each call.
            AndroidVideoDecoder.sAllowPrintEvaLog = false;
            if (commonStates != null && commonStates.isTestMode()) {
                AndroidVideoDecoder.sAllowPrintEvaLog = true;
                workMode = 1;
            }
            reqParams.put("", workMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sdkInfo = reqParams.toString();
        if (!TextUtils.isEmpty(sdkInfo)) {
            synchronized (lock) {
                nativeSendSdkInformation(sdkInfo);
            }
        }
    }

    /**
     * Zeroes the reconnect count and timestamps that handleNativeEvent and EventHandler read;
     * called at start and after each connected event.
     */
    private static void resetStats() {
        PlayStats.setBufferCount(0);
        PlayStats.reportSeekCount(0);
        PlayStats.setElapsedTime(0L);
        PlayStats.reportStartTime(0L);
        PlayStats.reportLoadTime(0L);
    }

    // 发送视频直播
    public int sendVideo(int type, byte[] data) {
        synchronized (lock) {
            return nativeSendVideo(type, data);
        }
    }

    // 发送音频直播
    public int sendAudio(int type, byte[] data) {
        synchronized (lock) {
            return nativeSendAudio(type, data);
        }
    }

    public int copyToRemote(byte[] data) {
        synchronized (lock) {
            return nativeCopyToRemote(data);
        }
    }

    public int setScreenSharing(int screenSharing) {
        synchronized (lock) {
            return nativeScreenSharing(screenSharing);
        }
    }

    public int setPlayParams(String padCode, int encodeType, int width, int height, int maxDelay, int minDelay, int rate, int gop, int resolutionLevel, int videoQuality, boolean audio, int mode, int isVerifyDomain) {
        synchronized (lock) {
            // The boolean becomes 3 when audio is wanted and 1 when it is not; the native layer
            // receives only these two values from here.
            int playAudio = 3;
            if (!audio) {
                playAudio = 1;
            }
            Log.d("SWDataSourcer-j", "setPlayParams resolutionLevel : " + resolutionLevel + ", videoQuality : " + videoQuality);
            return nativeSetPlayParams(padCode, encodeType, width, height, maxDelay, minDelay, rate, gop, resolutionLevel, videoQuality, playAudio, mode, isVerifyDomain);
        }
    }

    public int setVideoLevel(int level) {
        synchronized (lock) {
            return nativeSetVideoLevel(level);
        }
    }

    public int getVideoLevel() {
        synchronized (lock) {
            return nativeGetVideoLevel();
        }
    }

    public int setVideoLevels(SWPlayInfo.VideoLevel[] videoLevels) {
        synchronized (lock) {
            if (videoLevels != null) {
                // 每个档位11个int
                ByteBuffer buffer = ByteBuffer.allocate(videoLevels.length * 11 * 4);
                buffer.order(ByteOrder.nativeOrder());
                int num = 0;
                for (int i = 0; i < videoLevels.length; ++i) {
                    if (videoLevels[i] != null) {
                        // The caller's level objects are changed in place: every non-null level
                        // gets maxDelay 150 and minDelay 100 before serialization.
                        videoLevels[i].maxDelay = 150;
                        videoLevels[i].minDelay = 100;
                        buffer.putInt(videoLevels[i].getEncodeType());
                        buffer.putInt(videoLevels[i].getWidth());
                        buffer.putInt(videoLevels[i].getHeight());
                        buffer.putInt(videoLevels[i].getMaxFps());
                        buffer.putInt(videoLevels[i].minFps);
                        buffer.putInt(videoLevels[i].getBitrate());
                        buffer.putInt(videoLevels[i].getGop());
                        buffer.putInt(videoLevels[i].getResolutionLevel());
                        buffer.putInt(videoLevels[i].getVideoQuality());
                        buffer.putInt(videoLevels[i].getMaxDelay());
                        buffer.putInt(videoLevels[i].minDelay);
                        num++;
                    }
                }
                return nativeSetVideoLevels(buffer.array(), num);
            }
            // A null array sends nothing and returns -1; an empty array sends a zero-length buffer
            // with num 0.
            return -1;
        }
    }

    public int setVideoLevel2(int encodeType, int videoQuality, int width, int height, int maxDelay, int minDelay, int rate) {
        synchronized (lock) {
            // minDelay, rate and maxDelay go to PlayStats first; then the size is clamped as in
            // startPlay, and the clamped size is reported before the native call.
            PlayStats.reportRetryCount(minDelay);
            PlayStats.reportFrameCount(rate);
            PlayStats.reportVideoLevel(maxDelay);

            int[] widthAndHeight = verifyWidthHeight(encodeType, width, height);
            if (widthAndHeight != null && widthAndHeight.length == 2) {
                width = widthAndHeight[0];
                height = widthAndHeight[1];
            }
            PlayStats.reportPlayCount(width);
            PlayStats.reportHeight(height);
            return nativeSetVideoLevel2(encodeType, videoQuality, width, height, maxDelay, minDelay, rate);
        }
    }

    public int setNavBarState(int state) {
        synchronized (lock) {
            return nativeSetNavBarState(state);
        }
    }

    public void setFixedResolution(boolean fixed) {
        synchronized (lock) {
            nativeSetFixedResolution(fixed);
        }
    }

    public void setReconnectable(boolean reconnectable) {
        synchronized (lock) {
            nativeSetReconnectable(reconnectable);
        }
    }

    public void setBusinessType(int type) {
        // The Java copy is set under the same lock as the native call, so startPlay and
        // onMotionEvent see the value that native code has.
        synchronized (lock) {
            businessType = type;
            nativeSetBusinessType(type);
        }
    }

    public void setDiscardVideoFrameNum(int num) {
        synchronized (lock) {
            nativeSetDiscardVideoFrameNum(num);
        }
    }

    public int getNavBarState() {
        synchronized (lock) {
            return nativeGetNavBarState();
        }
    }

    public int requestReconnect() {
        SWLog.i("requestReconnect!");
        synchronized (lock) {
            return nativeRequestReconnect();
        }
    }

    public void setGateWayControlInfo(String controlIp, int controlPort) {
        synchronized (lock) {
            nativeSetGateWayControlInfo(controlIp, controlPort);
        }
    }

    public void setNoOpsTimeOut(long foregroundTimeOut, long backgroundTimeOut) {
        // Both arguments are multiplied by 1000 into the millisecond fields; for example, 300
        // becomes 300000. The worker-thread handler is built only when at least one result is
        // positive.
        this.foregroundTimeOut = foregroundTimeOut * 1000;
        this.backgroundTimeOut = backgroundTimeOut * 1000;
        SWLog.d(14, "setNoOpsTimeOut mForeGroundTimeOut: " + this.foregroundTimeOut + ", mBackgroundTimeOut: mBackgroundTimeOut" + this.backgroundTimeOut);
        if (this.foregroundTimeOut > 0 || this.backgroundTimeOut > 0) {
            // The timers are built inside this handler because a CountDownTimer schedules on the
            // Looper of the thread that constructs it, so both count down on the worker thread
            // instead of the caller's.
            timeoutHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    SWLog.d(14, "msg.what: " + msg.what + ", msg.obj： " + msg.obj + ", mForeGroundCountDownTimer: " + foregroundTimer + ", mBackgroundCountDownTimer: " + backgroundTimer);
                    switch (msg.what) {
                        // what 0 creates the timers: type 2 from the foreground timeout and type 1
                        // from the background timeout, each ticking every 1000 ms, with ticks used
                        // only for logging.
                        case 0:
                            // 创建前台和后台无操作计时器
                            if (SWDataSource.this.foregroundTimeOut > 0) {
                                foregroundTimer = new TimeoutTimer(2, SWDataSource.this.foregroundTimeOut, 1000);
                            }
                            if (SWDataSource.this.backgroundTimeOut > 0) {
                                backgroundTimer = new TimeoutTimer(1, SWDataSource.this.backgroundTimeOut, 1000);
                            }
                            break;
                        // what 1 restarts the timer for the reported state with cancel then start,
                        // so each input resets the full countdown, and it cancels the other timer
                        // so only one runs at a time.
                        case 1:
                            boolean foreground = (Boolean) msg.obj;
                            if (foreground) {
                                if (foregroundTimer != null) {
                                    foregroundTimer.cancel();
                                    foregroundTimer.start();
                                }

                                if (backgroundTimer != null) {
                                    backgroundTimer.cancel();
                                }
                            } else {
                                if (foregroundTimer != null) {
                                    foregroundTimer.cancel();
                                }
                                if (backgroundTimer != null) {
                                    backgroundTimer.cancel();
                                    backgroundTimer.start();
                                }
                            }
                            break;
                    }
                }
            };

            // Queued ahead of any later resetTimeout message on the same handler, so the timers
            // exist before the first restart is handled.
            TimerUtils.sendMessage(timeoutHandler, 0);
        }
    }


    public void resetTimeout(boolean foreground) {
        // Does nothing before setNoOpsTimeOut builds a handler or after stopInternal clears it;
        // otherwise the worker thread restarts the timer matching foreground.
        SWLog.d(14, "resetTime isResume: " + foreground + ", mTimeOutHandler: " + timeoutHandler);
        Handler handler = timeoutHandler; // stop may clear the field meanwhile
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.obj = foreground;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void stopInternal() {
        // Steps run in order under the lock: main and timeout deliveries stop first, then native
        // playback, then the timers, then the event handler and worker thread. Each step checks
        // for null, so a repeated call only runs nativeStop again.
        synchronized (lock) {
            // Logs the calling stack by creating an Exception without throwing it.
            SWLog.ex("hard decode stop stack: ", new Exception("stop track"));

            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler = null;
            }

            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacksAndMessages(null);
                timeoutHandler = null;
            }

            // Native stop comes after the Java handlers are cleared, so no timeout or main-thread
            // message is handled while native teardown runs.
            nativeStop();


            if (backgroundTimer != null) {
                backgroundTimer.cancel();
                backgroundTimer = null;
            }

            if (foregroundTimer != null) {
                foregroundTimer.cancel();
                foregroundTimer = null;
            }

            if (eventHandler != null) {
                eventHandler.removeCallbacksAndMessages(null);
                eventHandler = null;
            }
            if (handlerThread != null) {
                // On JELLY_BEAN_MR2 and later, quitSafely lets messages that are already due
                // finish before the Looper ends; quit on older releases drops every pending
                // message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    handlerThread.quitSafely();
                } else {
                    handlerThread.quit();
                }
                handlerThread = null;
            }
        }
    }

    @Override
    protected int popVideoFrame(DecoderInputBuffer buffer, int latencyMs) {
        synchronized (lock) {
            return nativePopVideoFrame(buffer, latencyMs);
        }
    }

    @Override
    protected int popAudioFrame(DecoderInputBuffer buffer, int latencyMs) {
        synchronized (lock) {
            return nativePopAudioFrame(buffer, latencyMs);
        }
    }

    protected void nativeOnVideoStreamChanged(int videoWidth, int videoHeight, byte[] sps, byte[] pps) {
        // Width and height must each lie in 1..65535, and SPS and PPS both need at least five
        // bytes because index 4 is read below; any failed check logs and keeps the previous
        // format.
        if (videoWidth <= 0 || videoWidth > 0xFFFF || videoHeight <= 0 || videoHeight > 0xFFFF) {
            SWLog.i("SWDataSourcer-j", "" + instanceTag + ", onVideoStreamChanged, videoWidth("
                    + videoWidth + ") or videoHeight(" + videoHeight + ") invalid");
            return;
        }

        if (sps == null) {
            SWLog.i("SWDataSourcer-j", "" + instanceTag + ", onVideoStreamChanged, sps = null");
            return;
        }
        if (sps.length < 5) {
            SWLog.i("SWDataSourcer-j", "" + instanceTag + ", onVideoStreamChanged, sps size is " + sps.length);
            return;
        }
        if (pps == null) {
            SWLog.i("SWDataSourcer-j", "" + instanceTag + ", onVideoStreamChanged, pps = null");
            return;
        }
        if (pps.length < 5) {
            SWLog.i("SWDataSourcer-j", "" + instanceTag + ", onVideoStreamChanged, pps size is " + pps.length);
            return;
        }

        SWLog.d(19, "nativeOnVideoStreamChanged videoWidth: " + videoWidth + ", videoHeight: " + videoHeight);

        PlayStats.reportPlayCount(videoWidth);
        PlayStats.reportHeight(videoHeight);
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        // NAL头中的类型：32为VPS，33为SPS时按H265处理
        int spsType = (sps[4] & 0x7E) >> 1;
        int ppsType = (pps[4] & 0x7E) >> 1;
        boolean videoSizeChanged = false;
        SWLog.i("nativeOnVideoStreamChanged spsType: " + spsType + "" + ppsType);
        // The H.265 path stores the two arrays back to back as codecConfig and tags baseInfo with
        // the H.265 decode label.
        if (32 == spsType && 33 == ppsType) {
            codecConfig = new byte[sps.length + pps.length];
            System.arraycopy(sps, 0, codecConfig, 0, sps.length);
            System.arraycopy(pps, 0, codecConfig, sps.length, pps.length);
            decodeType = "";
            if (baseInfo != null) {
                baseInfo.setSdkDecodeType("H265HardDecode");
            }
        } else {
            // Any other pair is treated as H.264: codecConfig comes from Util.addH264Heads applied
            // to the SPS, and baseInfo gets the H.264 label.
            codecConfig = Util.addH264Heads(sps);
            Util.addH264Heads(pps);
            decodeType = "";
            if (baseInfo != null) {
                baseInfo.setSdkDecodeType("H264HardDecode");
            }
        }
        // The stream result is reported at most once per flag: a successful stream change sends
        // true here, while EventHandler's disconnect case sends false if no stream came first.
        if (needStreamReport) {
            TrackingHelper.reportStreamResult(baseInfo, true);
            needStreamReport = false;
        }

        // sessionCallback hears about the decode type only when it differs from the last one;
        // videoSizeChanged is true only when a non-empty earlier type existed.
        if (!decodeType.equals(lastDecodeType)) {
            videoSizeChanged = !TextUtils.isEmpty(lastDecodeType);
            lastDecodeType = decodeType;
            if (sessionCallback != null) {
                sessionCallback.onDecodeTypeChanged(lastDecodeType);
            }
        }

        // VideoFormatBuilder gets the arrays in SPS then PPS order, as unmodified copies of what
        // native code passed in.
        List<byte[]> sps_pps = new ArrayList<>(2);
        sps_pps.add(sps);
        sps_pps.add(pps);
        PlayStats.reportSessionId(videoWidth + "" + videoHeight);
        Util.setVideoWidth(videoWidth);
        Util.setVideoHeight(videoHeight);
        MediaFormatFactory mediaFormat = VideoFormatBuilder.createVideoFormat(decodeType, videoWidth, videoHeight, 0.0F, sps_pps);
        setMediaFormat(mediaFormat);

        // what 999 carries the new size so the listener's onVideoSizeChanged runs on the worker
        // thread rather than the native caller's.
        if (eventHandler != null) {
            Message msg = eventHandler.obtainMessage();
            msg.what = 999;
            msg.arg1 = videoWidth;
            msg.arg2 = videoHeight;
            eventHandler.sendMessage(msg);
        }

        // A landscape stream always reports rotation 1; only portrait or square streams use the
        // stored screen rotation that EventHandler's case 202 sets.
        int rotation = 1;
        if (videoWidth <= videoHeight) {
            rotation = Util.getVideoScreenRotation();
        }
        if (videoListener != null) {
            SWLog.d(20, "nativeOnVideoStreamChanged videoWidth: " + videoWidth + ", videoHeight: " + videoHeight);
            videoListener.onRotation(this, rotation);
        }
        if (null != videoListener) {
            videoListener.onVideoSizeChanged(this, videoWidth, videoHeight, videoSizeChanged);
        }
    }

    protected void nativeOnAudioStreamChanged(int streamType, int audioObjectType, int samplingFrequency, int channelCount) {
        // Rejects sampling rates outside 8000..96000 Hz and channel counts other than 1 or 2
        // before any format is built.
        if (samplingFrequency < 8000 || samplingFrequency > 96000
                || channelCount <= 0 || channelCount > 2) {
            SWLog.i("SWDataSourcer-j", "" + instanceTag + ", onAudioStreamChanged, "
                    + "sampleRate(" + samplingFrequency + ") or channelCount("
                    + channelCount + ") invalid");
            return;
        }

        int sampleRateIndex = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == samplingFrequency) {
                sampleRateIndex = i;
                break;
            }
        }

        byte[] buff = new byte[] {};

        List<byte[]> extraInfo = new ArrayList<>(1);
        extraInfo.add(buff);
        // Builds an AAC LATM format from the reported values and replaces the current media
        // format, then tells stateListener about the change.
        MediaFormatFactory mediaFormat = MediaFormatFactory.createAudioFormat("audio/mp4a-latm", channelCount, samplingFrequency, audioObjectType, extraInfo);
        setMediaFormat(mediaFormat);
        if (stateListener != null) {
            stateListener.onFormatChanged(this);
        }
    }

    protected void notifyReconnecting(int reconnectNum, int status) {
        // Runs on the worker thread from case 199; an exception thrown by the listener is logged
        // and does not reach the Looper.
        try {
            if (listener != null) {
                listener.onReconnecting(reconnectNum, status);
            }
        } catch (Exception e) {
            SWLog.ex("SWDataSourcer-j", e);
        }
    }

    public void notifyDisconnected(int errorCode, String errorMsg) {
        // disconnected is set first so that later 201 or 2011 events skip reporting;
        // sessionCallback is told before the listener, and a listener exception cannot stop that.
        disconnected = true;
        if (sessionCallback != null) {
            sessionCallback.onDisconnected(errorCode);
        }

        try {
            if (listener != null) {
                listener.onDisconnected(false, errorCode, errorMsg);
            }
        } catch (Exception e) {
            SWLog.ex("SWDataSourcer-j", e);
        }
    }

    protected void onGameScreenshotsNative(byte[] nativeCloudPackageName, byte[] data) {
        try {
            if (listener != null) {
                // The package name bytes are decoded with the platform default charset.
                listener.onGameScreenshots(new String(nativeCloudPackageName), data);
            }
        } catch (Exception e) {
            SWLog.ex("SWDataSourcer-j", e);
        }
    }

    protected void sendMessageToHandler(boolean isMain, Message msg) {
        // Routes to the main or worker handler; after stopInternal both are null and the message
        // is dropped without error.
        if (isMain) {
            if (mainHandler != null) {
                mainHandler.sendMessage(msg);
            }
        } else if (eventHandler != null) {
            eventHandler.sendMessage(msg);
        }
    }

    protected void sendMessageToHandlerDelayed(boolean isMain, Message msg, long delay) {
        if (isMain) {
            if (mainHandler != null) {
                mainHandler.sendMessageDelayed(msg, delay);
            }
        } else if (eventHandler != null) {
            eventHandler.sendMessageDelayed(msg, delay);
        }
    }

    private static void recordReconnectInfo(boolean reconnected) {
        // Only acts when a reconnect attempt count is positive: true stamps the start time and
        // seek count 1, false stamps the load time and seek count 0, and either way a
        // reconnectInfo stat is sent.
        if (PlayStats.getBufferCount() > 0) {
            long time = System.currentTimeMillis();
            if (reconnected) {
                PlayStats.reportStartTime(time);
                PlayStats.reportSeekCount(1);
            } else {
                PlayStats.reportLoadTime(time);
                PlayStats.reportSeekCount(0);
            }
            StatLogger.reportStat("reconnectInfo");
        }
    }


    private static int handleNativeEvent(int what, int ext1, int ext2) {
        // Static, so it sees only shared PlayStats and the static logger; it runs on the native
        // thread, and its return value becomes msg.arg1 for EventHandler.
        switch (what) {
            // Reconnecting: ext1 is the attempt number, so attempt 1 stamps the time the reconnect
            // began and every attempt stores the count that the connected case later reads.
            case 199:
                if (ext1 == 1) {
                    PlayStats.setElapsedTime(System.currentTimeMillis());
                }
                PlayStats.setBufferCount(ext1);
                if (sdkLogger != null) {
                    sdkLogger.onReconnecting(ext1, ext2);
                }
                return ext1;
            case 201:
            // Disconnect: network errors record a failed reconnect. Unless the network state is 1,
            // which EventHandler's case 199 sets while reconnecting, the code goes through the
            // logger and is replaced by its getErrorCode result.
            case 2011:
                boolean isNetError = Util.checkIsNetworkError(ext1);
                if (isNetError) {
                    recordReconnectInfo(false);
                }
                try {
                    int netState = 0;
                    if (sdkLogger != null && sdkLogger.getNetState() != null) {
                        netState = sdkLogger.getNetState().getState();
                    }
                    if (netState != 1) {
                        if (sdkLogger != null) {
                            sdkLogger.setErrorCode(ext1);
                            ext1 = sdkLogger.getErrorCode();
                        }
                    }
                } catch (Exception e) {
                    SWLog.ex("netCheckSetParams PLAY_ONDISCONNECTED", e);
                }
                return ext1;

            // Connected after at least one reconnect attempt: stamps the start time and seek
            // count, and recordReconnectInfo(true) repeats both and sends the stat; the logger is
            // told either way.
            case 200:
                if (PlayStats.getBufferCount() > 0) {
                    PlayStats.reportStartTime(System.currentTimeMillis());
                    PlayStats.reportSeekCount(1);
                    recordReconnectInfo(true);
                }
                if (sdkLogger != null) {
                    sdkLogger.onConnected();
                }
                return ext1;
            default:
                return ext1;
        }
    }

    // 透传消息
    public int sendTransparentMsgReq(int type, String text, String extension) {
        synchronized (lock) {
            return nativeSendTransparentMsgReq(type, text, extension);
        }
    }

    // 透传消息Base64
    public int sendTransparentMsgReqBase64(int type, byte[] data, String extension) {
        synchronized (lock) {
            // Base64.DEFAULT inserts line breaks into long output, so large payloads reach native
            // code with embedded newlines.
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            return nativeSendTransparentMsgReq(type, base64, extension);
        }
    }

    @Override
    public int sendGameController(int type, int usageKey, int connected, int wButtons, int leftX, int leftY, int rightX, int rightY, int triggerL) {
        // Returns -5 without sending while commonStates reports input disabled; a null
        // commonStates lets the input through.
        if (commonStates != null && !commonStates.isInputEnabled()) {
            return -5;
        }
        synchronized (lock) {
            return nativeSendInputGameController(type, usageKey, connected, wButtons, leftX, leftY, rightX, rightY, triggerL);
        }
    }

    @Override
    public void onMotionEvent(int eventAction, int pressNum, int[] x, int[] y, float[] steps, MotionEvent event) {
        // Any touch restarts the foreground timer, even when input is disabled and sendTouchEvent
        // drops the event. The log line reads x[0] and y[0], so both arrays must be non-empty.
        resetTimeout(true);
        SWLog.d(16, "eventAction: " + eventAction + "" + x[0] + "" + y[0]);
        // Touch types sent natively: 0 for down, 1 for up, 2 for move and 4 for scroll.
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                sendTouchEvent(0, pressNum, x, y, steps);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On up or cancel the first pressNum entries of all three arrays become -1 before
                // the event is sent, so the caller's arrays are overwritten.
                Arrays.fill(x, 0, pressNum, -1);
                Arrays.fill(y, 0, pressNum, -1);
                Arrays.fill(steps, 0, pressNum, -1);
                sendTouchEvent(1, pressNum, x, y, steps);
                break;
            case MotionEvent.ACTION_MOVE:
                sendTouchEvent(2, pressNum, x, y, steps);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Handled only for businessType 0 or 2. The lifted pointer's id indexes the
                // arrays; for example, id 1 of 2 pointers sets x[1], y[1] and steps[1] to -1 and
                // keeps pointer 0. An id outside 0..pressNum-1 sends the arrays unchanged.
                if (businessType == 0 || businessType == 2) {
                    int actionIndex = event.getPointerId(event.getActionIndex());
                    if (actionIndex >= 0 && actionIndex < pressNum) {
                        x[actionIndex] = -1;
                        y[actionIndex] = -1;
                        steps[actionIndex] = -1;
                    }
                    sendTouchEvent(1, pressNum, x, y, steps);
                }
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                // With mouse mode on, hover sends a game-controller event with connected 22,
                // placing x in the leftY slot and y in the rightX slot; the nested lock is
                // reentrant, so this does not block.
                if (Util.isUseMouse()) {
                    synchronized (lock) {
                        SWLog.d(16, "mouse move x: " + x[0] + "" + y[0]);
                        sendGameController(0, 0, 22, 0, 0, x[0], y[0], 0, 0);
                    }
                }
                break;

            case MotionEvent.ACTION_SCROLL:
                // steps must hold at least two entries: they carry the roller step and count, and
                // index 3, or 2 for a negative vertical scroll, goes into the pointCount slot.
                steps[0] = Util.getRollerStep();
                steps[1] = Util.getRollerNum();
                int index = 3;
                float value = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                if (value < 0) {
                    index = 2;
                }
                SWLog.d(16, "ACTION_SCROLL step: " + steps[0] + ", num: " + steps[1] + ", index: " + index);

                sendTouchEvent(4, index, x, y, steps);
                break;
            default:
                break;
        }
    }

    public int sendBackKey() {
        // Sends press (type 1) then release (type 2) with one scan code; only the release result
        // is returned, and either call can be refused with -5.
        sendKeyEvent(1, 158);
        return sendKeyEvent(2, 158);
    }

    public int sendHomeKey() {
        sendKeyEvent(1, 172);
        return sendKeyEvent(2, 172);
    }

    public int sendMenuKey() {
        sendKeyEvent(1, 139);
        return sendKeyEvent(2, 139);
    }

    public int sendKeyEvent(int type, int scanCode) {
        // A disabled input returns -5 before the lock is taken, so it neither sends anything nor
        // restarts the foreground timer.
        if (commonStates != null && !commonStates.isInputEnabled()) {
            return -5;
        }
        synchronized (lock) {
            SWLog.i("SWDataSourcer-j", "action : " + type + ", scanCode : " + scanCode);
            resetTimeout(true);
            return nativeSendKeyEvent(type, scanCode);
        }
    }

    public int avTransReq(int type) {
        synchronized (lock) {
            return nativeAVTransReq(type);
        }
    }

    protected void collectVideoRenderer() {
        synchronized (lock) {
            nativeCollectVideoRenderer();
        }
    }

    @Override
    protected void collectDecodeTime(int decodeTime) {
        synchronized (lock) {
            nativeCollectDecodeTime(decodeTime);
        }
    }

    public int avTransReqAlt(int type) {
        // Makes the same native call as avTransReq.
        synchronized (lock) {
            return nativeAVTransReq(type);
        }
    }

    public int sendControlGrant(boolean remoteControl) {
        synchronized (lock) {
            return nativeSendControlGrant(remoteControl);
        }
    }

    public int sendLocation(float latitude, float longitude, float altitude, float accuracy, float speed, float bearing, float verticalAccuracyMeters, float horizontalAccuracyMeters, String providerName) {
        synchronized (lock) {
            return nativeSendInputLocation(latitude, longitude, altitude, accuracy, speed, bearing, verticalAccuracyMeters, horizontalAccuracyMeters, providerName);
        }
    }

    protected void sendTouchEvent(int type, int pointCount, int[] x, int[] y, float[] steps) {
        // Unlike the key and controller paths, a disabled input is dropped here with no return
        // code.
        if (commonStates != null && !commonStates.isInputEnabled()) {
            return;
        }
        synchronized (lock) {
            nativeSendTouchEvent(type, pointCount, x, y, steps);
        }
    }

    public void requestTimeStamp(boolean timeStamp, boolean isShowLog) {
        synchronized (lock) {
            nativeRequestTimeStamp(timeStamp, isShowLog);
        }
    }

    /**
     * Type 1 uses the background timeout and any other type the foreground one; the type is also
     * the error code set on expiry.
     */
    private final class TimeoutTimer extends CountDownTimer {
        private int timeoutType = -1;

        public TimeoutTimer(int type, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.timeoutType = type;
        }

        @Override
        public void onFinish() {
            try {
                if (listener != null) {
                    long timeout = foregroundTimeOut;
                    if (timeoutType == 1) {
                        timeout = backgroundTimeOut;
                    }
                    SWLog.d(14, "MyCountDownTimer onFinish mType: " + timeoutType + ", milliSecond: " + timeout);
                    stopInternal();
                    if (commonStates != null && !commonStates.hasError()) {
                        commonStates.setErrorCode(timeoutType);
                        listener.onTimeOut(timeoutType, timeout);
                    }
                }
            } catch (Exception e) {
                SWLog.ex("SWDataSourcer-j", e);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks only log; expiry is handled entirely in onFinish.
            SWLog.d(14, "MyCountDownTimer onTick mType: " + timeoutType + ", millisUntilFinished: " + millisUntilFinished);
        }

    }

    /**
     * Static nested handler holding a strong reference to its source; every case runs on the
     * worker thread, and most wrap listener calls in try/catch so one failing callback does not
     * end the Looper.
     */
    private static class EventHandler extends Handler {
        private SWDataSource dataSource;

        EventHandler(SWDataSource source, Looper looper) {
            super(looper);
            dataSource = source;
            // Counts sensor-capture errors across every MediaCallback this handler creates, so
            // only the first error over the handler's life is reported.
            errorCount = 0;
        }

        int errorCount = 0;

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String text = null;
            switch (msg.what) {
                // Screenshot result: arg1 is passed as the type, obj as the text and the Bundle
                // string as the message, with a fixed 2 as the last argument.
                case 240:
                    int type = msg.arg1;
                    text = null;
                    if (msg.obj != null && msg.obj instanceof String) {
                        text = (String) msg.obj;
                    }
                    String msgStr = msg.getData().getString("msg", null);
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onGameScreenshots(text, msgStr, type, 2);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                // Game video result: arg1 is the result, obj the text and the Bundle string the
                // URL.
                case 241:
                    Log.d("game_video", "receive Event");
                    int result = msg.arg1;
                    text = null;
                    if (msg.obj != null && msg.obj instanceof String) {
                        text = (String) msg.obj;
                    }
                    String url = msg.getData().getString("msg", null);
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onGameVideo(text, url, result);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 201:
                // Disconnect handling stops early once an error is recorded or the listener or
                // commonStates is gone, so only the first disconnect sets the error code and
                // reports.
                case 2011: {
                    try {
                        if (dataSource.listener == null || dataSource.commonStates == null || dataSource.commonStates.hasError()) {
                            return;
                        }

                        if (dataSource.needStreamReport) {
                            TrackingHelper.reportStreamResult(dataSource.baseInfo, false);
                            dataSource.needStreamReport = false;
                        }

                        // The error code is stored before the checks below, so any later
                        // disconnect event ends at the hasError test above.
                        dataSource.commonStates.setErrorCode(msg.arg1);
                        int net = dataSource.commonStates.getNetState() != null ? dataSource.commonStates.getNetState().getState() : 0;
                        // No report while reconnecting (state 1) or after notifyDisconnected has
                        // already run. Code 65520 with SDK handling enabled asks sessionCallback
                        // for H.264 instead of disconnecting.
                        if (net != 1 && !dataSource.disconnected) {
                            StatLogger.reportErrorCode(msg.arg1);
                            if (65520 == msg.arg1 && Util.isSdkHandleNotSupportVideo()) {
                                if(dataSource != null && dataSource.sessionCallback != null){
                                    dataSource.sessionCallback.onCommand("requestH264");
                                }
                            } else {
                                if (msg.obj != null) {
                                    text = (String) msg.obj;
                                }
                                if (dataSource != null) {
                                    dataSource.notifyDisconnected(msg.arg1, text);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
                // Forwards the size posted by nativeOnVideoStreamChanged to the listener.
                case 999:
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onVideoSizeChanged(msg.arg1, msg.arg2);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    return;
                // WHAT_WORKER_EVENT is forwarded to onWorkerEvent whenever a data source is held.
                case WHAT_WORKER_EVENT:
                    if (dataSource != null) {
                        dataSource.onWorkerEvent();
                    }
                    return;
                // Reconnecting: sets the network state to 1, which the disconnect checks here and
                // in handleNativeEvent read. Attempt 1 stamps the reconnect start, and the delay
                // tracker is enabled before the listener is told.
                case 199:
                    try {
                        if (dataSource != null && dataSource.commonStates != null && dataSource.commonStates.getNetState() != null) {
                            dataSource.commonStates.getNetState().setState(1);
                        }
                        if (msg.arg1 == 1) {
                            if (dataSource != null && dataSource.commonStates != null) {
                                dataSource.commonStates.setReconnectStartTime(System.currentTimeMillis());
                            }
                        }
                        if (dataSource != null && dataSource.listener != null) {
                            DelayTracker.setDelayEnabled(true);
                            dataSource.notifyReconnecting(msg.arg1, msg.arg2);
                        }
                    } catch (Exception e) {
                        SWLog.ex("PLAY_ONRECONNECTING", e);
                    }
                    return;
                // Connected: sends SDK information and queries the navigation bar unless
                // streamMode is 4, clears the reconnect start, and reports reconnect tracking when
                // attempts were counted; the elapsed time runs from the stamp set by
                // handleNativeEvent's case 199.
                case 200:
                    if (dataSource != null) {
                        if (dataSource.streamMode != 4) {
                            dataSource.sendSdkInformation();
                            dataSource.getNavBarState();
                        }

                        try {
                            if (dataSource != null && dataSource.commonStates != null) {
                                dataSource.commonStates.setReconnectStartTime(-1L);
                            }

                            if (PlayStats.getBufferCount() > 0) {
                                TrackingHelper.reportReconnect(dataSource.trackingContext, PlayStats.getBufferCount(),
                                        System.currentTimeMillis() - PlayStats.getElapsedTime());
                            }

                            int netStatus = 0;
                            if (dataSource != null && dataSource.commonStates != null && dataSource.commonStates.getNetState() != null) {
                                netStatus = dataSource.commonStates.getNetState().getState();
                            }

                            // A state of 1 set during reconnect is left as it is; any other state
                            // becomes 2 before the listener's onConnected.
                            if (netStatus != 1) {
                                if (dataSource != null && dataSource.commonStates != null && dataSource.commonStates.getNetState() != null) {
                                    dataSource.commonStates.getNetState().setState(2);
                                }
                            }

                            if (dataSource != null && dataSource.listener != null) {
                                dataSource.listener.onConnected();
                            }
                        } catch (Exception e) {
                            SWLog.ex("SWDataSourcer-j", e);
                        }
                    }

                    // Runs even when the data source is null, clearing the counters that the
                    // tracking report above has just read.
                    resetStats();
                    break;
                case 202:
                    // Folds the rotation to 0 or 1, for example 3 becomes 1, and stores it for
                    // nativeOnVideoStreamChanged. A landscape media format still reports rotation
                    // 1 to videoListener, while the listener always gets the folded value.
                    msg.arg1 %= 2;
                    Util.setVideoScreenRotation(msg.arg1);
                    if (dataSource.videoListener != null) {
                        if (dataSource.mediaFormat != null && dataSource.mediaFormat.width > dataSource.mediaFormat.height) {
                            SWLog.d(20, "PLAY_ONSCREENROTATION width：" + dataSource.mediaFormat.width + ", height: " + dataSource.mediaFormat.height);
                            dataSource.videoListener.onRotation(dataSource, 1);
                        } else {
                            SWLog.d(20, "PLAY_ONSCREENROTATION rotation: " + msg.arg1);
                            dataSource.videoListener.onRotation(dataSource, msg.arg1);
                        }
                    }

                    try {
                        if (dataSource.listener != null) {
                            dataSource.listener.onScreenRotation(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    return;
                case 203:
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onSensorInput(msg.arg1, msg.arg2);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 204:
                    // Play info: the parsed delay is sent to PlayStats and the text to tracking.
                    // Stream modes 3 and 4 handle it internally through handlePlayInfo; other
                    // modes pass it to the listener.
                    text = (String) msg.obj;
                    String delayTime = String.valueOf(DelayTracker.parseDelayTime(text));
                    PlayStats.reportDevice(delayTime);


                    try {
                        if (dataSource != null) {
                            TrackingHelper.reportPlayInfo(dataSource.trackingContext, text);
                            if (dataSource != null &&
                                    (dataSource.streamMode == 3 || dataSource.streamMode == 4)) {
                                dataSource.handlePlayInfo(text);
                            } else if (dataSource != null && dataSource.listener != null) {
                                dataSource.listener.onPlayInfo(text);
                            }
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;

                case 205:
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onControlUserCount(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 206:
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onControlQueryAuthReq(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 207:
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onControlAuthChangeNotify(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 208:
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onControlTime(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 209:
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onCopyToRemoteRes(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 210:
                    // The video level is reported only for a positive id that DelayTracker sees as
                    // changed; the listener is told in every case.
                    int videoId = msg.arg1;
                    if (videoId > 0 && DelayTracker.isDelayChanged(videoId)) {
                        PlayStats.reportVideoLevel(msg.arg1);
                        StatLogger.reportStat("videoInfo");
                    }
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onControlVideo(msg.arg1, msg.arg2);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 211:
                    // Screen sharing flags: any non-zero arg1 means shown and any non-zero arg2
                    // means admin.
                    boolean isShow = msg.arg1 != 0;
                    boolean isAdmin = msg.arg2 != 0;
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onScreenSharing(isShow, isAdmin);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 249:
                    if (msg.obj != null && msg.obj instanceof String) {
                        SWLog.i("PLAY_ONSDKINFO_RES：" + msg.obj);
                    }
                    break;
                case 231:
                    // Transparent message: the listener gets both overloads, the second also
                    // carrying the event code and a 0; the extension comes from the Bundle string.
                    int cmd = msg.arg1;
                    String payload = null;
                    if (msg.obj instanceof String) {
                        payload = (String) msg.obj;
                    }
                    String extension = data.getString("msg", null);

                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onTransparentMsg(cmd, payload, extension);
                            dataSource.listener.onTransparentMsg(msg.what, 0, cmd, payload, extension);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 232:
                    // The failure is passed on only when arg1 is 1, with arg2 as the sub-type and
                    // arg1 as a string.
                    int subType = msg.arg2;
                    text = null;
                    if (msg.obj instanceof String) {
                        text = (String) msg.obj;
                    }
                    try {
                        if (dataSource != null && dataSource.listener != null && msg.arg1 == 1) {
                            dataSource.listener.onTransparentMsgFail(subType, "" + msg.arg1, text);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 247:
                    SWLog.i("PLAY_ONKEYBOARDTYPE：" + msg.arg1);
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onKeyboardType(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 248:
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onCloudNotify(msg.arg1, (String) msg.obj);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 233:
                // 233 passes the text on as a cloud notification; 235 first runs it through
                // CommonUtils.parseClipper and passes the result as clipboard data from the remote
                // side.
                case 235:
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            if (msg.obj != null && msg.obj instanceof String) {
                                text = (String) msg.obj;
                            }
                            if (233 == msg.what) {
                                dataSource.listener.onCloudAppNotification(text);
                            } else {
                                String copy = CommonUtils.parseClipper(text);
                                dataSource.listener.onCopyFromRemote(copy);
                            }
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 234:
                    // Brightness arrives scaled by one million, so 500000 becomes 0.5; SensorRelay
                    // gets the value even without a listener.
                    float brightness = msg.arg1 / 1000000f;
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onOutputBright(brightness);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    SensorRelay.setOutputBright(brightness);
                    break;
                case 250:
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onCloudAppEvent(msg.arg1, msg.arg2);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 251:
                    // The listener is passed to CommonUtils without a null check here.
                    if (dataSource != null) {
                        CommonUtils.handleCloudPhoneEvent(dataSource.listener, (String) msg.obj);
                    }
                    break;
                case 257:
                    SWLog.i("PLAY_NAV_BAR_STATE：" + msg.arg1);
                    try {
                        if (dataSource != null && dataSource.listener != null) {
                            dataSource.listener.onNavBarState(msg.arg1);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 253:
                    // Sub-type 6 carries a JSON string: a matching field goes to onParamValue, and
                    // the whole string goes to onParamCallback even when parsing fails. Sub-type
                    // 13 sends SDK information again and queries the navigation bar.
                    switch (msg.arg1) {
                        case 6:
                            if (msg.obj instanceof String && dataSource != null) {
                                String msgType = (String) msg.obj;
                                if (!TextUtils.isEmpty(msgType)) {
                                    try {
                                        JSONObject json = new JSONObject(msgType);
                                        if (json.has("")) {
                                            String value = json.getString("");
                                            if (dataSource != null) {
                                                dataSource.onParamValue(value);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    if (dataSource != null) {
                                        dataSource.onParamCallback(msgType);
                                    }
                                }
                            }
                            break;
                        case 13:
                            if (dataSource != null) {
                                dataSource.sendSdkInformation();
                                dataSource.getNavBarState();
                            }
                            break;
                    }
                    break;
                case 254:
                    // Sub-type 4 passes the string to onParamValue and sub-type 7 passes it to
                    // onParamCallback; other sub-types are ignored.
                    switch (msg.arg1) {
                        case 4:
                            if (msg.obj instanceof String && dataSource != null) {
                                dataSource.onParamValue((String) msg.obj);
                            }
                            break;
                        case 7:
                            if (msg.obj instanceof String && dataSource != null) {
                                dataSource.onParamCallback((String) msg.obj);
                            }
                            break;
                    }
                    break;
                case 246:
                    // Sensor off: SensorRelay gets the first chance, and the listener is told only
                    // when SensorRelay does not handle it.
                    SWLog.d(12, "PLAY_ONSENSORINPUT_OFF type:" + msg.arg1 + " off param:" + msg.obj);
                    try {
                        if (dataSource != null && dataSource.listener != null && !SensorRelay.handleSensorRequest(msg.arg1, 0, (String) msg.obj, null)) {
                            dataSource.listener.onSensorInput(msg.arg1, 0, (String) msg.obj);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 245:
                    // Sensor on: SensorRelay gets a callback that streams captured audio through
                    // sendAudio and front or back camera video through sendVideo; when SensorRelay
                    // does not handle the request, the listener is told instead.
                    SWLog.d(12, "PLAY_ONSENSORINPUT_ON type:" + msg.arg1 + " on param:" + msg.obj);
                    if (dataSource != null && dataSource.listener != null) {
                        if (!SensorRelay.handleSensorRequest(msg.arg1, 1, (String) msg.obj, new MediaCallback() {
                            @Override
                            public void sendAVData(int type, int subType, byte[] data) {
                                SWLog.d(12, "sendAVData avType: " + type + ", frameType: " + subType + ", len: " + data.length);
                                switch (type) {
                                    case AVUtils.SENSOR_TYPE_AUDIO:
                                        if (dataSource != null) {
                                            dataSource.sendAudio(subType, data);
                                        }
                                        break;

                                    case AVUtils.SENSOR_TYPE_FRONT_VIDEO:
                                    case AVUtils.SENSOR_TYPE_BACK_VIDEO:

                                        if (dataSource != null) {
                                            dataSource.sendVideo(subType, data);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onException(Exception e, String msg) {
                                SWLog.ex("SWDataSourcer-j " + msg, e);
                            }

                            @Override
                            public void onRequestPermission(String msg) {
                                try {
                                    if (dataSource != null && dataSource.listener != null) {
                                        dataSource.listener.onRequestPermission(msg);
                                    }
                                } catch (Exception e) {
                                    SWLog.ex("SWDataSourcer-j", e);
                                }
                            }


                            @Override
                            public void onInfo(String msg) {
                                SWLog.i("SWDataSourcer-j", msg);
                            }

                            @Override
                            public void onError(String msg) {
                                SWLog.i("SWDataSourcer-j", "onErr sErrNum: " + errorCount);
                                // 只上报第一次错误
                                if (errorCount == 0) {
                                    StatLogger.reportErrorMessage(10009, "SWDataSourcer-j " + msg);
                                }
                                errorCount++;
                            }
                        })) {
                            try {
                                if (dataSource != null && dataSource.listener != null) {
                                    dataSource.listener.onSensorInput(msg.arg1, 1, (String) msg.obj);
                                }
                            } catch (Exception e) {
                                SWLog.ex("SWDataSourcer-j", e);
                            }
                        }
                    }
                    break;
                case 255:
                    // TCP link result: baseInfo stores the state, and for state 0 also the time
                    // since play started.
                    try {
                        if (dataSource != null && dataSource.baseInfo != null) {
                            SWLog.i("SWDataSourcer-j", "PLAY_TCP_CONNECTED state: " + msg.arg1 + ", reconnectNum: " + msg.arg2);
                            dataSource.baseInfo.setTcpLinkConnectResult(msg.arg1);
                            if (msg.arg1 == 0) {
                                if (dataSource != null) {
                                    dataSource.baseInfo.setTcpConnectTime(System.currentTimeMillis() - dataSource.baseInfo.getStartPlayTime());
                                }
                            }
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 252:
                    // Signal link result: state 0 with arg2 equal to 1 triggers onSignalConnected,
                    // and state 0 also records the signal connect time since play started.
                    if (msg.arg1 == 0 && msg.arg2 == 1) {
                        if (dataSource != null) {
                            dataSource.onSignalConnected();
                        }
                    }
                    try {
                        if (dataSource != null && dataSource.baseInfo != null) {
                            SWLog.i("SWDataSourcer-j", "PLAY_ONWSSHAKE_SUCCESSED state: " + msg.arg1 + ", reconnectNum: " + msg.arg2);
                            dataSource.baseInfo.setSignalLinkConnectResult(msg.arg1);
                            if (msg.arg1 == 0) {
                                dataSource.baseInfo.setSignalConnectTime(System.currentTimeMillis() - dataSource.baseInfo.getStartPlayTime());
                            }
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
                case 256:
                    // Passes the event text to tracking when a tracking context exists.
                    try {
                        if (dataSource != null && dataSource.trackingContext != null) {
                            TrackingHelper.reportEvent(dataSource.trackingContext, (String) msg.obj);
                        }
                    } catch (Exception e) {
                        SWLog.ex("SWDataSourcer-j", e);
                    }
                    break;
            }
        }
    }

    /**
     * Inner, not static, so it calls onMainThreadEvent on the enclosing instance; every other
     * message code is ignored.
     */
    private class MainThreadHandler extends Handler {
        public MainThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_MAIN_EVENT:
                    onMainThreadEvent(msg.arg1);
                    break;
            }
        }
    }

    /**
     * Native entry points; every caller in this class invokes them while holding lock.
     */
    private native int nativeAVTransReq(int type);

    private native void nativeCollectDecodeTime(int decodeTime);

    private native void nativeCollectVideoRenderer();

    private native int nativeCopyToRemote(byte[] data);

    private native int nativeCurrentControlMode();

    private native int nativeGetAudioFrameCount();

    private native int nativeGetNavBarState();

    private native int nativeGetVideoFrameCount();

    private native int nativeGetVideoLevel();

    private native int nativePopAudioFrame(DecoderInputBuffer buffer, int latencyMs);

    private native int nativePopVideoFrame(DecoderInputBuffer buffer, int latencyMs);

    private native void nativeRelease();

    private native int nativeRequestReconnect();

    private native void nativeRequestTimeStamp(boolean timestamp, boolean isShow);

    private native void nativeSaveAV(String path);

    private native void nativeSaveAudio(String path);

    private native void nativeSaveVideo(String path);

    private native int nativeScreenSharing(int isScreenSharing);

    private native int nativeSendAudio(int type, byte[] data);

    private native int nativeSendControlGrant(boolean remoteControl);

    private native int nativeSendInputAccelerometer(float x, float y, float z);

    private native int nativeSendInputAltimeter(float value, float accuracy);

    private native int nativeSendInputCompass(float x, float y, float z);

    private native int nativeSendInputEmpty(byte[] buf);

    private native int nativeSendInputGameController(int type, int usageKey, int connected, int wButtons, int leftX, int leftY, int rightX, int rightY, int triggerL);

    private native int nativeSendInputGravity(float x, float y, float z);

    private native int nativeSendInputGyro(float x, float y, float z);

    private native int nativeSendInputLight(float value);

    private native int nativeSendInputLocation(float latitude, float longitude, float altitude, float accuracy, float speed, float bearing, float verticalAccuracyMeters, float horizontalAccuracyMeters, String providerName);

    private native int nativeSendInputMagnetometer(float x, float y, float z);

    private native int nativeSendInputPressure(float value);

    private native int nativeSendInputProximity(float value);

    private native int nativeSendInputStepCount(float value);

    private native int nativeSendInputStepDetector(float value);

    private native int nativeSendInputString(byte[] buf);

    private native int nativeSendInputTemperature(float value);

    private native int nativeSendKeyEvent(int type, int scanCode);

    private native int nativeSendKeyboardSwitch(int keyboardSwitch);

    private native int nativeSendSdkInformation(String info);

    private native int nativeSendTouchEvent(int type, int pointCount, int[] x, int[] y, float[] steps);

    private native int nativeSendTransparentMsgReq(int type, String text, String extension);

    private native int nativeSendTransparentMsgRes(int type, int subType, String text);

    private native int nativeSendVideo(int type, byte[] data);

    private native void nativeSendWebrtcCandidate(String sdp, int mLineIndex, String mid);

    private native void nativeSendWebrtcSdp(String sdp);

    private native void nativeSetAutoControlVideoQuality(int mode);

    private native void nativeSetBusinessType(int type);

    private native void nativeSetDiscardVideoFrameNum(int num);

    private native void nativeSetExtraData(int key, String value);

    private native void nativeSetFixedResolution(boolean fixedResolution);

    private native void nativeSetGateWayControlInfo(String ip, int port);

    private native void nativeSetId(int id);

    private native void nativeSetInstanceType(int type);

    private native int nativeSetLoginParams(String ip, int port, int userId, String sessionId, String padCode, int platformId);

    private native int nativeSetNavBarState(int state);

    private native int nativeSetPlayParams(String padCode, int encodeType, int width, int height, int maxDelay, int minDelay, int rate, int gop, int resolutionLevel, int videoQuality, int audio, int mode, int isVerifyDomain);

    private native void nativeSetReconnectable(boolean stream);

    private native int nativeSetSessionId(String sessionId);

    private native int nativeSetVideoLevel(int level);

    private native int nativeSetVideoLevel2(int encodeType, int videoQuality, int width, int height, int maxDelay, int minDelay, int rate);

    private native int nativeSetVideoLevels(byte[] buf, int nLevelNum);

    private native void nativeSetup(int mode);

    private native int nativeStart();

    private native void nativeStop();
}
