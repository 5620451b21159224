// Stand-in for the vendor cloud-phone streaming SDK (com.nortetec.commonplaysdk), which cannot be
// had here: no video is decoded. It keeps the session state it is given (video level and levels,
// audio switch, keys and AV data sent), measures the delay to the stream endpoint named in the
// device info, runs the no-ops timers and frees the device on the stand-in server when the stream
// ends. Callbacks arrive on the main thread.
package com.nortetec.commonplaysdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.baidu.armvm.api.SdkView;
import com.nortetec.base.SWPlayInfo;

import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

public class PlayMCISdkManagerV2 {

    /** onDisconnected codes: the app stopped the stream; no input in the foreground / background. */
    public static final int DISCONNECT_STOPPED = 0;
    public static final int DISCONNECT_NO_OPS_FOREGROUND = 20004;
    public static final int DISCONNECT_NO_OPS_BACKGROUND = 20005;

    static final long PLAY_INFO_PERIOD_MS = 1000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private JSONObject deviceInfo;
    private SdkView sdkView;
    private PlaySdkCallbackInterfaceV2 callback;
    private int width, height, fps;
    private boolean playing, ended, background;
    private boolean audioResume = true;
    private int videoLevel = -1;
    private SWPlayInfo.VideoLevel[] videoLevels;
    private long foregroundTimeOut, backgroundTimeOut;
    private ScheduledExecutorService timer;
    private ScheduledFuture<?> noOpsTask;
    private final List<int[]> keyEvents = new ArrayList<>();
    private final List<int[]> avData = new ArrayList<>();

    public PlayMCISdkManagerV2(Activity activity) {
    }

    /** Keys: logLevel, preLoadListener; answers onLoad on the main thread. */
    public static void preLoad(Application app, HashMap<String, Object> params) {
        PreLoadListener listener = (PreLoadListener) params.get("preLoadListener");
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

    /** Keys: deviceInfo (JSON), sdkView, sdkCallback, width, height, fps, ...; answers onInit. */
    public void init(HashMap<String, Object> params) {
        callback = (PlaySdkCallbackInterfaceV2) params.get("sdkCallback");
        sdkView = (SdkView) params.get("sdkView");
        width = (Integer) params.get("width");
        height = (Integer) params.get("height");
        fps = (Integer) params.get("fps");
        String error = null;
        try {
            deviceInfo = new JSONObject((String) params.get("deviceInfo"));
        } catch (Exception e) {
            error = "bad deviceInfo: " + e.getMessage();
        }
        String result = error;
        post(() -> callback.onInit(result == null ? 0 : -1, result == null ? "" : result));
    }

    /** Connects the stream: 0 and then onConnected and onRenderedFirstFrame, or -1 before a good init. */
    public int play() {
        if (deviceInfo == null || ended) {
            return -1;
        }
        playing = true;
        post(() -> {
            sdkView.setUsingSoftDecode(1);
            callback.onConnected();
            callback.onRenderedFirstFrame(width, height);
        });
        timer().scheduleAtFixedRate(this::reportPlayInfo, PLAY_INFO_PERIOD_MS, PLAY_INFO_PERIOD_MS, TimeUnit.MILLISECONDS);
        armNoOps();
        return 0;
    }

    public void resume() {
        background = false;
        armNoOps();
    }

    public void pause() {
        background = true;
        armNoOps();
    }

    public void stop() {
        end(DISCONNECT_STOPPED);
    }

    public void release() {
        end(DISCONNECT_STOPPED);
        sdkView = null;
    }

    public boolean isAudioResume() {
        return audioResume;
    }

    public void audioPauseOrResume(boolean resume) {
        audioResume = resume;
    }

    public int getVideoLevel() {
        return videoLevel;
    }

    public void setVideoLevel(int level) {
        videoLevel = level;
    }

    public void setVideoLevels(SWPlayInfo.VideoLevel[] levels) {
        videoLevels = levels;
    }

    public SWPlayInfo.VideoLevel[] getVideoLevels() {
        return videoLevels;
    }

    public void sendKeyEvent(int action, int code) {
        synchronized (keyEvents) {
            keyEvents.add(new int[]{action, code});
        }
        armNoOps();
    }

    public void sendAVData(int type, int length, byte[] data) {
        synchronized (avData) {
            avData.add(new int[]{type, length});
        }
        armNoOps();
    }

    public void sendLocationData(float latitude, float longitude, float elevation, float cross, float crossCos,
                                 float crossSin, float speed, float direction, String mstime) {
        armNoOps();
    }

    public void sendSensorData(int sensor, float[] values) {
        armNoOps();
    }

    /** The key events sent so far, each {action, code}. */
    public List<int[]> getSentKeyEvents() {
        synchronized (keyEvents) {
            return new ArrayList<>(keyEvents);
        }
    }

    /** The AV data sent so far, each {type, length}. */
    public List<int[]> getSentAvData() {
        synchronized (avData) {
            return new ArrayList<>(avData);
        }
    }

    public String getPadCode() {
        return deviceInfo != null ? deviceInfo.optString("padCode", null) : null;
    }

    /** Seconds without input, in the foreground and in the background, before the stream ends (<= 0: never). */
    public void setNoOpsTimeOut(long foreground, long background) {
        foregroundTimeOut = foreground;
        backgroundTimeOut = background;
        armNoOps();
    }

    public void setUseSdkCollectAudio(boolean use) {
    }

    public void setUseSdkCollectVideo(boolean use) {
    }

    /** (Re)starts the no-ops timer of the current side; any input sent starts it again. */
    private synchronized void armNoOps() {
        if (noOpsTask != null) {
            noOpsTask.cancel(false);
            noOpsTask = null;
        }
        long seconds = background ? backgroundTimeOut : foregroundTimeOut;
        if (!playing || ended || seconds <= 0) {
            return;
        }
        int code = background ? DISCONNECT_NO_OPS_BACKGROUND : DISCONNECT_NO_OPS_FOREGROUND;
        noOpsTask = timer().schedule(() -> mainHandler.post(() -> end(code)), seconds, TimeUnit.SECONDS);
    }

    /** Ends the stream once: timers stop, the cloud phone's device is free again, onDisconnected follows. */
    private void end(int code) {
        synchronized (this) {
            if (ended) {
                return;
            }
            ended = true;
            playing = false;
            if (timer != null) {
                timer.shutdownNow();
            }
        }
        StandInServer server = StandInServer.current();
        if (server != null && deviceInfo != null) {
            server.device().releaseDevice(deviceInfo.optString("deviceId", deviceInfo.optString("padCode")));
        }
        PlaySdkCallbackInterfaceV2 cb = callback;
        if (cb != null) {
            mainHandler.post(() -> cb.onDisconnected(code));
        }
    }

    /** Delay = time to open a connection to the stream endpoint (resource host/port), in whole ms. */
    private void reportPlayInfo() {
        String host = deviceInfo.optString("host", null);
        int port = deviceInfo.optInt("port", -1);
        if (host == null || port <= 0) {
            return;
        }
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 2000);
        } catch (Exception e) {
            return;
        }
        long delay = (System.nanoTime() - start + 999_999) / 1_000_000;
        String json = "{\"delayTime\":" + delay + ",\"videoFps\":" + fps + "}";
        post(() -> callback.onPlayInfo(json));
    }

    /** Runs on the main thread unless the stream has ended by then. */
    private void post(Runnable r) {
        mainHandler.post(() -> {
            if (!ended) {
                r.run();
            }
        });
    }

    private synchronized ScheduledExecutorService timer() {
        if (timer == null) {
            timer = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "stand-in-stream");
                t.setDaemon(true);
                return t;
            });
        }
        return timer;
    }
}
