package com.nortetec.play;

import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.armvm.log.SWLog;
import com.baidu.armvm.tracking.BaseInfo;
import com.baidu.armvm.tracking.DecodeChangeInfo;
import com.baidu.armvm.tracking.TrackingContext;
import com.nortetec.base.PlayerListeners;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * One play session of a cloud phone: its life cycle (start, stop, release), its shared state and
 * listeners, and the frame pump that pulls the stream's frames from the native side into the
 * decoders (StreamRenderer) on the session's worker thread.
 */
public abstract class PlaySessionBase extends PlayerListeners {

    public interface SessionCallback {
        void onDecodeTypeChanged(String decodeType);

        void onDisconnected(int code);

        /** e.g. "requestH264": the stream should be asked for again in H.264. */
        void onCommand(String command);
    }

    /** Rotation and size of the video, for the view that shows it. */
    public interface VideoListener {
        void onRotation(PlaySessionBase session, int rotation);

        void onVideoSizeChanged(PlaySessionBase session, int width, int height, boolean changed);
    }

    public interface StateListener {
        void onFormatChanged(PlaySessionBase session);
    }

    /**
     * what codes of the main and worker messages; MAIN_EVENT_FIRST_FRAME travels in arg1.
     */
    static final int WHAT_MAIN_EVENT = 10001;
    static final int WHAT_WORKER_EVENT = 10002;
    static final int MAIN_EVENT_FIRST_FRAME = 1;
    /**
     * Delay between pump steps: at most about 66 steps a second, and fewer when popVideoFrame
     * waits.
     */
    private static final int FRAME_INTERVAL_MS = 15;
    /**
     * Longest wait for a video frame in one step. With the step delay, one step can take about 115
     * ms.
     */
    private static final int VIDEO_LATENCY_MS = 100;
    /**
     * Shared by all sessions, so each gets a distinct tag: session#1, session#2 and so on.
     */
    private static final AtomicInteger SESSION_IDS = new AtomicInteger();

    protected final Object lock = new Object();
    protected final CommonStates commonStates = new CommonStates();
    protected final TrackingContext trackingContext = new TrackingContext();
    protected BaseInfo baseInfo = trackingContext.getBaseInfo();
    protected boolean needStreamReport = true;
    protected SessionCallback sessionCallback;
    protected VideoListener videoListener;
    protected StateListener stateListener;
    /** Told when the first frame is shown. */
    protected PlayerListeners.VideoListener playerListener;
    protected String instanceTag;
    protected int videoWidth;
    protected int videoHeight;
    /**
     * volatile because setMediaFormat writes it and the worker thread reads it.
     */
    protected volatile MediaFormatFactory mediaFormat;
    protected volatile MediaFormatFactory audioFormat;
    protected volatile boolean disconnected;
    protected String streamProtocol;
    protected boolean skipDomainVerify;

    private final StreamRenderer renderer = new StreamRenderer();
    private final DecoderInputBuffer videoBuffer = new DecoderInputBuffer();
    private final DecoderInputBuffer audioBuffer = new DecoderInputBuffer();
    private volatile boolean started;
    /**
     * Set while a WHAT_WORKER_EVENT chain runs, so a second video format does not start a second
     * chain.
     */
    private volatile boolean pumping;
    /**
     * Touched only in the pump and never reset, so the first frame is reported once per session
     * object.
     */
    private boolean firstFrameShown;

    protected abstract PlayCallbacks getSelf();

    /** Handle of the native session, 0 when there is none. */
    protected long getNativeContext() {
        return 0;
    }

    void setId(int id) {
        instanceTag = "session#" + id;
    }

    protected int startInternal() {
        return 0;
    }

    protected void stopInternal() {
    }

    protected void releaseInternal() {
        // Clearing started makes the next pump step exit. An override should call this so the pump
        // stops and the listeners are dropped.
        started = false;
        sessionCallback = null;
        videoListener = null;
        stateListener = null;
        playerListener = null;
    }

    /** Fills buffer with the next video frame; returns its size, or 0 / negative when none came within latencyMs. */
    protected int popVideoFrame(DecoderInputBuffer buffer, int latencyMs) {
        // The base version never yields a frame, so the pump idles until a subclass supplies
        // frames.
        return -1;
    }

    protected int popAudioFrame(DecoderInputBuffer buffer, int latencyMs) {
        return -1;
    }

    /** Time taken to decode one frame, in ms, for the native side's statistics. */
    protected void collectDecodeTime(int decodeTime) {
    }

    protected abstract void sendMessageToHandler(boolean isMain, Message msg);

    protected abstract void sendMessageToHandlerDelayed(boolean isMain, Message msg, long delay);

    /** Connects the session prepared by startPlay; 0 when it is under way. */
    public int start() {
        if (instanceTag == null) {
            // The tag is assigned on the first start only; a restart keeps the same id.
            setId(SESSION_IDS.incrementAndGet());
        }
        baseInfo.setStartPlayTime(System.currentTimeMillis());
        // started is set before startInternal, so a pump step that runs during it is not dropped.
        // It is cleared again when startInternal fails.
        started = true;
        int result = startInternal();
        if (result != 0) {
            started = false;
        }
        return result;
    }

    public void stop() {
        // Cleared before stopInternal, so the worker's next step ends the pump.
        started = false;
        stopInternal();
        baseInfo.setStopPlayTime(System.currentTimeMillis());
    }

    public void release() {
        releaseInternal();
    }

    public PlayCallbacks getPlayCallbacks() {
        return getSelf();
    }

    public CommonStates getCommonStates() {
        return commonStates;
    }

    public TrackingContext getTrackingContext() {
        return trackingContext;
    }

    public void setSessionCallback(SessionCallback sessionCallback) {
        this.sessionCallback = sessionCallback;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setPlayerListener(PlayerListeners.VideoListener playerListener) {
        this.playerListener = playerListener;
    }

    /** Whether the stream's audio is played (it keeps coming either way). */
    public void setAudioPlaying(boolean playing) {
        renderer.setAudioPlaying(playing);
    }

    public boolean isAudioPlaying() {
        return renderer.isAudioPlaying();
    }

    public long getRenderedFrames() {
        return renderer.getVideoFrames();
    }

    /** A new stream format: video formats start the frame pump, audio ones are kept for the audio decoder. */
    void setMediaFormat(MediaFormatFactory format) {
        if (format == null) {
            return;
        }
        // Audio and video formats both reach the renderer before either is stored.
        renderer.configure(format);
        if (!format.isVideo()) {
            audioFormat = format;
            return;
        }
        MediaFormatFactory old = mediaFormat;
        // Only a change of mime is recorded, e.g. video/hevc to video/avc; a change of size is
        // not.
        if (old != null && !TextUtils.equals(old.mime, format.mime)) {
            baseInfo.setDecodeChangeInfo(new DecodeChangeInfo(old.mime, format.mime, System.currentTimeMillis()));
        }
        mediaFormat = format;
        // Only a video format arriving while no chain runs starts the pump. Later ones just
        // replace mediaFormat, which the running chain picks up.
        if (!pumping) {
            pumping = true;
            Message msg = Message.obtain();
            msg.what = WHAT_WORKER_EVENT;
            sendMessageToHandler(false, msg);
        }
    }

    /** One step of the frame pump, on the worker thread: a video frame, the audio frames due, then the next step. */
    void onWorkerEvent() {
        // Exiting clears pumping, so the next video format starts a new chain. Without that, a
        // stop and restart would never pump again.
        if (!started || mediaFormat == null) {
            pumping = false;
            return;
        }
        long begin = SystemClock.uptimeMillis();
        // The measured time includes the wait in popVideoFrame, not only decoding. It is counted
        // only for frames the renderer took.
        if (popVideoFrame(videoBuffer, VIDEO_LATENCY_MS) > 0 && renderer.renderVideo(videoBuffer)) {
            collectDecodeTime((int) (SystemClock.uptimeMillis() - begin));
            // The first-frame notice goes to the main thread, where the time since start is
            // measured.
            if (!firstFrameShown) {
                firstFrameShown = true;
                Message msg = Message.obtain();
                msg.what = WHAT_MAIN_EVENT;
                msg.arg1 = MAIN_EVENT_FIRST_FRAME;
                sendMessageToHandler(true, msg);
            }
        }
        if (audioFormat != null) {
            // Audio is drained without waiting (latency 0) until no frame is ready, so it cannot
            // hold up the next video step.
            while (popAudioFrame(audioBuffer, 0) > 0) {
                renderer.playAudio(audioBuffer);
            }
        }
        Message next = Message.obtain();
        next.what = WHAT_WORKER_EVENT;
        // Reposted after every step whatever its outcome; the chain ends only through the check at
        // the top.
        sendMessageToHandlerDelayed(false, next, FRAME_INTERVAL_MS);
    }

    void onMainThreadEvent(int event) {
        if (event == MAIN_EVENT_FIRST_FRAME) {
            // Stored as a duration, e.g. a start at 1000 and a first frame at 1850 give 850 ms.
            baseInfo.setFirstFrameTime(System.currentTimeMillis() - baseInfo.getStartPlayTime());
            if (playerListener != null) {
                playerListener.onRenderedFirstFrame(this, videoHeight, videoWidth);
            }
        }
    }

    /*
     * The WebSocket / gateway half of a session (stream modes 3 and 4) and the cloud's parameter
     * messages: they are logged.
     */

    void onSignalConnected() {
        SWLog.i("PlaySessionBase", instanceTag + " signal connected");
    }

    void handlePlayInfo(String playInfo) {
        SWLog.i("PlaySessionBase", instanceTag + " play info " + playInfo);
    }

    void onParamValue(String value) {
        SWLog.i("PlaySessionBase", instanceTag + " param value " + value);
    }

    void onParamCallback(String json) {
        SWLog.i("PlaySessionBase", instanceTag + " param callback " + json);
    }
}
