// Stand-in for the vendor cloud-phone streaming SDK facade (com.nortetec.commonplaysdk), which
// cannot be had here. It runs the SDK's own session: it parses the device info with
// InstanceInfo, builds the SWPlayInfo, creates the SWDataSource, starts it and maps its listener to
// PlaySdkCallbackInterfaceV2; keys, quality, audio, sensors, AV data and the no-ops timeouts go to
// the session's own methods. It keeps what the app asked for (keys, AV data, levels, audio switch)
// and frees the device on the stand-in server when the stream ends. Callbacks arrive on the main
// thread.
package com.nortetec.commonplaysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.baidu.armvm.api.SdkView;
import com.baidu.armvm.av.AVUtils;
import com.nortetec.base.PlayerListeners;
import com.nortetec.base.SWDataSourceListener;
import com.nortetec.base.SWPlayInfo;
import com.nortetec.base.bean.ControlGroup;
import com.nortetec.base.bean.ControlInfo;
import com.nortetec.base.bean.InstanceInfo;
import com.nortetec.base.bean.RemoteEndpoint;
import com.nortetec.base.decoder.H265Decoder;
import com.nortetec.base.sensor.SensorRelay;
import com.nortetec.base.util.CommonUtils;
import com.nortetec.play.PlaySessionBase;
import com.nortetec.play.SWDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.StandInServer;

public class PlayMCISdkManagerV2 {

    /** onDisconnected codes: no input in the foreground / background for the no-ops time. */
    public static final int DISCONNECT_NO_OPS_FOREGROUND = 20004;
    public static final int DISCONNECT_NO_OPS_BACKGROUND = 20005;
    /** SWDataSource's timeout types. */
    private static final int TIMEOUT_FOREGROUND = 2;
    private static final int KEY_DOWN = 1;
    private static final int KEY_UP = 2;
    private static final int PLAY_MODE = 0;
    private static final String SDK_PARAMS = "com.nortetec.play.SharedSdkParams";
    private static volatile boolean decoderChecked;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SWDataSource dataSource;
    private InstanceInfo instance;
    private SdkView sdkView;
    private PlaySdkCallbackInterfaceV2 callback;
    private String packageName;
    private int width, height, fps, bitrate;
    private volatile boolean playing, ended;
    private boolean audioResume = true;
    private int videoLevel = -1;
    private boolean videoLevelChosen;
    private SWPlayInfo.VideoLevel[] videoLevels;
    private final List<int[]> keyEvents = new ArrayList<>();
    private final List<int[]> avData = new ArrayList<>();

    public PlayMCISdkManagerV2(Activity activity) {
    }

    /** Keys: logLevel, preLoadListener. Loads the SDK (and probes the host's decoders once); answers onLoad on the main thread. */
    public static void preLoad(Application app, HashMap<String, Object> params) {
        PreLoadListener listener = (PreLoadListener) params.get("preLoadListener");
        if (app != null) {
            CommonUtils.sApplication = app;
            if (!decoderChecked) {
                decoderChecked = true;
                H265Decoder.checkDecoder();
            }
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (app != null) {
                    listener.onLoad(0, "");
                } else {
                    listener.onLoad(-1, "application is null");
                }
            });
        }
    }

    /** Keys: deviceInfo (instance JSON), sdkView, sdkCallback, width, height, fps, bitrate, packageName ...; answers onInit. */
    public void init(HashMap<String, Object> params) {
        callback = (PlaySdkCallbackInterfaceV2) params.get("sdkCallback");
        sdkView = (SdkView) params.get("sdkView");
        width = (Integer) params.get("width");
        height = (Integer) params.get("height");
        fps = (Integer) params.get("fps");
        bitrate = (Integer) params.get("bitrate");
        packageName = (String) params.get("packageName");
        instance = InstanceInfo.parse((String) params.get("deviceInfo"));
        if (instance != null) {
            AVUtils.clearState();
            dataSource = new SWDataSource(PLAY_MODE, new SessionListener());
            dataSource.setPlayerListener(dataSource.listener);
            dataSource.setVideoListener(new ViewUpdater());
            dataSource.setAudioPlaying(audioResume);
        }
        String error = instance == null ? "no instance in deviceInfo" : null;
        post(() -> callback.onInit(error == null ? 0 : -1, error == null ? "" : error));
    }

    /** Starts the session: 0 when it is under way (onConnected follows), else the session's error. */
    public int play() {
        if (dataSource == null || ended) {
            return -1;
        }
        int result = dataSource.startPlay(playInfo(), packageName, streamMode(instance.getConnectionType()), 0, requestedLevel());
        if (result == 0) {
            result = dataSource.start();
        }
        playing = result == 0;
        if (playing && videoLevelChosen) {
            dataSource.setVideoLevel(videoLevel);
        }
        return result;
    }

    public void resume() {
        if (dataSource != null) {
            dataSource.resetTimeout(true);
        }
    }

    public void pause() {
        if (dataSource != null) {
            dataSource.resetTimeout(false);
        }
    }

    public void stop() {
        if (dataSource != null) {
            dataSource.stop();
        }
        end();
    }

    public void release() {
        stop();
        if (dataSource != null) {
            dataSource.release();
            dataSource = null;
        }
        AVUtils.releaseAV();
        sdkView = null;
    }

    public boolean isAudioResume() {
        return audioResume;
    }

    public void audioPauseOrResume(boolean resume) {
        audioResume = resume;
        if (dataSource != null) {
            dataSource.setAudioPlaying(resume);
        }
    }

    public int getVideoLevel() {
        return playing ? dataSource.getVideoLevel() : videoLevel;
    }

    public void setVideoLevel(int level) {
        videoLevel = level;
        videoLevelChosen = true;
        if (playing) {
            dataSource.setVideoLevel(level);
        }
    }

    public void setVideoLevels(SWPlayInfo.VideoLevel[] levels) {
        videoLevels = levels;
    }

    public SWPlayInfo.VideoLevel[] getVideoLevels() {
        return videoLevels;
    }

    /** action KeyEvent.ACTION_DOWN / ACTION_UP, code a Linux scan code. */
    public void sendKeyEvent(int action, int code) {
        synchronized (keyEvents) {
            keyEvents.add(new int[]{action, code});
        }
        if (dataSource != null) {
            dataSource.sendKeyEvent(action == KeyEvent.ACTION_DOWN ? KEY_DOWN : KEY_UP, code);
        }
    }

    /** type 211 audio, 212 / 199 back / front camera; subType as AVUtils packs them. */
    public void sendAVData(int type, int subType, byte[] data) {
        synchronized (avData) {
            avData.add(new int[]{type, subType});
        }
        if (dataSource == null) {
            return;
        }
        if (type == AVUtils.SENSOR_TYPE_AUDIO) {
            dataSource.sendAudio(subType, data);
        } else if (type == AVUtils.SENSOR_TYPE_BACK_VIDEO || type == AVUtils.SENSOR_TYPE_FRONT_VIDEO) {
            dataSource.sendVideo(subType, data);
        }
    }

    public void sendLocationData(float latitude, float longitude, float elevation, float cross, float crossCos,
                                 float crossSin, float speed, float direction, String mstime) {
        if (dataSource != null) {
            dataSource.sendLocation(latitude, longitude, elevation, cross, speed, direction, crossCos, crossSin, mstime);
        }
    }

    /** sensor: an android.hardware.Sensor type; values x, y, z. */
    public void sendSensorData(int sensor, float[] values) {
        if (dataSource == null || values == null || values.length < 3) {
            return;
        }
        if (sensor == Sensor.TYPE_ACCELEROMETER) {
            dataSource.sendAccelerometer(values[0], values[1], values[2]);
        } else if (sensor == Sensor.TYPE_GYROSCOPE) {
            dataSource.sendGyro(values[0], values[1], values[2]);
        } else if (sensor == Sensor.TYPE_MAGNETIC_FIELD) {
            dataSource.sendMagnetometer(values[0], values[1], values[2]);
        } else if (sensor == Sensor.TYPE_GRAVITY) {
            dataSource.sendGravity(values[0], values[1], values[2]);
        }
    }

    /** The key events sent so far, each {action, code}. */
    public List<int[]> getSentKeyEvents() {
        synchronized (keyEvents) {
            return new ArrayList<>(keyEvents);
        }
    }

    /** The AV data sent so far, each {type, subType}. */
    public List<int[]> getSentAvData() {
        synchronized (avData) {
            return new ArrayList<>(avData);
        }
    }

    public String getPadCode() {
        return instance != null ? instance.getInstanceCode() : null;
    }

    /** Seconds without input, in the foreground and in the background, before the stream ends (<= 0: never). */
    public void setNoOpsTimeOut(long foreground, long background) {
        if (dataSource != null) {
            dataSource.setNoOpsTimeOut(foreground, background);
        }
    }

    public void setUseSdkCollectAudio(boolean use) {
        SensorRelay.setCollectAudio(use);
    }

    public void setUseSdkCollectVideo(boolean use) {
        SensorRelay.setCollectVideo(use);
    }

    /** SWDataSource's stream modes: 1 TCP, 2 TCP P2P, 3 WebSocket P2P, 4 gateway. */
    private static int streamMode(String connectionType) {
        switch (connectionType) {
            case "tcpP2P":
                return 2;
            case "p2p":
                return 3;
            case "gw":
                return 4;
            default:
                return 1;
        }
    }

    private SWPlayInfo playInfo() {
        SWPlayInfo info = new SWPlayInfo();
        info.padCode = instance.getInstanceCode();
        info.sessionId = instance.getSessionId();
        info.webrtcMode = instance.getConnectionType();
        ControlInfo control = firstControl(instance.getControlList());
        if (control != null) {
            info.controlIp = control.getControlIp();
            info.controlPort = control.getControlPort();
            info.traceServer = control.getTraceServer();
        }
        ControlInfo webRtcControl = firstControl(instance.getWebRtcControlList());
        if (webRtcControl != null) {
            info.webRtcControlIp = webRtcControl.getControlIp();
            info.webRtcControlPort = webRtcControl.getControlPort();
            ControlGroup group = instance.getWebRtcControlList().get(0);
            if (group.getGateway() != null) {
                info.webRtcGatewayIp = group.getGateway().getGatewayIp();
                info.webRtcGatewayPort = group.getGateway().getGatewayPort();
            }
        }
        List<RemoteEndpoint> remotes = instance.getRemoteList();
        if (remotes != null) {
            info.webrtcRemoteLists = new SWPlayInfo.WebrtcRemoteList[remotes.size()];
            for (int i = 0; i < remotes.size(); i++) {
                RemoteEndpoint r = remotes.get(i);
                SWPlayInfo.WebrtcRemoteList remote = new SWPlayInfo.WebrtcRemoteList();
                remote.remoteTcpIp = r.getRemoteTcpIp();
                remote.remoteTcpPort = r.getRemoteTcpPort();
                remote.remoteWsIp = r.getRemoteWsIp();
                remote.remoteWsPort = r.getRemoteWsPort();
                remote.isComplete = r.getRemoteWsIp() != null && r.getRemoteUdpIp() != null;
                info.webrtcRemoteLists[i] = remote;
            }
        }
        SWPlayInfo.VideoLevel level = requestedLevel();
        info.width = level.width;
        info.height = level.height;
        info.bitrate = level.bitrate;
        info.encodeType = level.encodeType;
        info.maxFPS = level.maxFps;
        info.minFPS = level.minFps;
        info.gop = level.gop;
        info.videoQuality = level.videoQuality;
        info.playAudio = 1;
        info.videoLevels = videoLevels;
        return info;
    }

    /** The stream the app asked for, in the codec the host decodes best (H265Decoder's result, else H.264). */
    private SWPlayInfo.VideoLevel requestedLevel() {
        SWPlayInfo.VideoLevel level = new SWPlayInfo.VideoLevel();
        level.width = width;
        level.height = height;
        level.bitrate = bitrate;
        level.maxFps = fps;
        level.minFps = videoLevels != null && videoLevels.length > 0 && videoLevels[0] != null ? videoLevels[0].minFps : fps;
        level.gop = fps;
        level.videoQuality = videoLevels != null && videoLevels.length > 0 && videoLevels[0] != null ? videoLevels[0].videoQuality : 1;
        Application app = CommonUtils.sApplication;
        level.encodeType = app != null ? app.getSharedPreferences(SDK_PARAMS, Context.MODE_PRIVATE).getInt("autoEncodeType", 2) : 2;
        return level;
    }

    private static ControlInfo firstControl(List<ControlGroup> groups) {
        if (groups == null || groups.isEmpty() || groups.get(0).getInfoList().isEmpty()) {
            return null;
        }
        return groups.get(0).getInfoList().get(0);
    }

    /** The stream ended: the cloud phone's device is free again on the stand-in server. */
    private void end() {
        synchronized (this) {
            if (ended) {
                return;
            }
            ended = true;
            playing = false;
        }
        StandInServer server = StandInServer.current();
        if (server != null && instance != null) {
            server.device().releaseDevice(instance.getInstanceCode());
        }
    }

    private void disconnected(int code, String msg) {
        PlaySdkCallbackInterfaceV2 cb = callback;
        post(() -> {
            end();
            cb.onDisconnected(code, msg == null ? "" : msg);
        });
    }

    /** Runs on the main thread unless the stream has ended by then. */
    private void post(Runnable r) {
        mainHandler.post(() -> {
            if (!ended && callback != null) {
                r.run();
            }
        });
    }

    /** The session's events, handed to the app's callback on the main thread. */
    private class SessionListener extends SWDataSourceListener {

        @Override
        public void onConnected() {
            post(() -> {
                if (sdkView != null) {
                    sdkView.setUsingSoftDecode(STREAMING_PROTOCOL_TCP);
                }
                callback.onConnected();
            });
        }

        @Override
        public void onReconnecting(int retrycode) {
            post(() -> callback.onReconnecting(retrycode));
        }

        @Override
        public void onDisconnected(boolean createOk, int retcode, String mockInfo) {
            disconnected(retcode, mockInfo);
        }

        @Override
        public void onTimeOut(int code, long expired) {
            disconnected(code == TIMEOUT_FOREGROUND ? DISCONNECT_NO_OPS_FOREGROUND : DISCONNECT_NO_OPS_BACKGROUND, "no operation for " + expired + " ms");
        }

        @Override
        public void onPlayError(PlayerListeners listeners, int errorcode, String errorMsg) {
            disconnected(errorcode, errorMsg);
        }

        @Override
        public void onRenderedFirstFrame(PlayerListeners listeners, int height, int width) {
            post(() -> callback.onRenderedFirstFrame(width, height));
        }

        @Override
        public void onPlayInfo(String data) {
            post(() -> callback.onPlayInfo(data));
        }

        @Override
        public void onScreenRotation(int rotationDegree) {
            post(() -> callback.onScreenRotation(rotationDegree));
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            post(() -> callback.onVideoSizeChanged(width, height));
        }

        @Override
        public void onRequestPermission(String permission) {
            post(() -> callback.onRequestPermission(permission));
        }

        @Override
        public void onSensorInput(int type, int index, String mockInfo) {
            post(() -> callback.onSensorInput(type, index, mockInfo));
        }

        @Override
        public void onGameScreenshots(String requestUrl, byte[] picData) {
            post(() -> callback.onGameScreenshots(requestUrl, picData));
        }

        @Override
        public void onControlVideo(int onOff, int intervalTime) {
            post(() -> callback.onControlVideo(onOff, intervalTime));
        }

        @Override
        public void onTransparentMsg(int cmd, String data, String mockinfo) {
            post(() -> callback.onTransparentMsg(cmd, data, mockinfo));
        }

        @Override
        public void onTransparentMsgFail(int cmd, String json, String mockinfo) {
            post(() -> callback.onTransparentMsgFail(cmd, json, mockinfo));
        }
    }

    /** The video's rotation and size, for the SdkView. */
    private class ViewUpdater implements PlaySessionBase.VideoListener {

        @Override
        public void onRotation(PlaySessionBase session, int rotation) {
            mainHandler.post(() -> {
                if (sdkView != null) {
                    sdkView.setOrientation(rotation);
                }
            });
        }

        @Override
        public void onVideoSizeChanged(PlaySessionBase session, int width, int height, boolean changed) {
            mainHandler.post(() -> {
                if (sdkView != null) {
                    sdkView.setVideoSize(width, height);
                    sdkView.setVideoOrientation(width > height ? 1 : 0);
                }
            });
        }
    }
}
