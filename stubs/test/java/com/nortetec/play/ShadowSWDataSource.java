// Stand-in for the streaming SDK's native library (the JNI half of SWDataSource), which is not
// here: a Robolectric shadow answering SWDataSource's native methods. It records what the session
// sends up (login and play parameters, video levels, SDK info, touches, keys, sensors, camera and
// microphone data) and, once started, acts as the connected cloud phone: it opens a TCP connection
// to the login address, posts 255 (TCP connected) and 200 (connected), announces the video stream
// (H.264 SPS/PPS for the play size) and hands out its frames to the session's decoders, then posts
// 204 play info with the measured connect delay at intervals. A failed connection posts a network
// disconnect; stopping posts DISCONNECT_CLOSED.
package com.nortetec.play;

import com.baidu.armvm.av.camera2.H264Source;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Records each call in public fields and lists for inspection; calls return 0 except where they
 * check input or state. nativeSetup stores a new handle in mNativeContext and makes this shadow
 * latest(). nativeStart returns -1 unless nativeSetPlayParams and nativeSetLoginParams came first
 * and no session is running, and it sets up the frame source it reads. Video frames are handed out
 * under the instance lock at most one per frame interval (1 s / maxFps, at least 1 fps), while
 * audio pops give 0. nativeStop clears the session field, which ends the session loop, and posts
 * DISCONNECT_CLOSED only when a session existed; nativeRelease also sets the handle back to 0.
 */
@Implements(SWDataSource.class)
public class ShadowSWDataSource {
    /** Disconnect code of a session the client stopped. */
    public static final int DISCONNECT_CLOSED = 20003;
    static final long PLAY_INFO_PERIOD_MS = 1000;
    private static final AtomicLong HANDLES = new AtomicLong();
    private static volatile ShadowSWDataSource latest;

    /** One packet sent up: its type (key action, video/audio sub type ...) and data. */
    public static final class Sent {
        public final int type;
        public final int value;
        public final byte[] data;

        Sent(int type, int value, byte[] data) {
            this.type = type;
            this.value = value;
            this.data = data;
        }
    }

    @RealObject
    private SWDataSource real;

    public volatile int mode = -1;
    public volatile String loginIp;
    public volatile int loginPort;
    public volatile String padCode;
    /** encodeType, width, height, maxFps, minFps, rate, gop, resolutionLevel, videoQuality, audio, mode, isVerifyDomain */
    public volatile int[] playParams;
    public volatile byte[] videoLevels;
    public volatile int videoLevelCount;
    public volatile int videoLevel = -1;
    public volatile String sdkInformation;
    public volatile boolean started;
    public final List<Sent> keys = Collections.synchronizedList(new ArrayList<>());
    public final List<Sent> touches = Collections.synchronizedList(new ArrayList<>());
    public final List<Sent> video = Collections.synchronizedList(new ArrayList<>());
    public final List<Sent> audio = Collections.synchronizedList(new ArrayList<>());
    public final List<String> sensors = Collections.synchronizedList(new ArrayList<>());
    public final List<Integer> videoLevelsSet = Collections.synchronizedList(new ArrayList<>());

    private volatile Thread session;
    private H264Source stream;
    private long frameIntervalNs;
    private long nextFrameAt;

    /** The shadow of the SWDataSource created last. */
    public static ShadowSWDataSource latest() {
        return latest;
    }

    @Implementation
    protected void nativeSetup(int mode) {
        this.mode = mode;
        ReflectionHelpers.setField(real, "mNativeContext", HANDLES.incrementAndGet());
        latest = this;
    }

    @Implementation
    protected void nativeSetId(int id) {
    }

    @Implementation
    protected int nativeSetLoginParams(String ip, int port, int userId, String sessionId, String padCode, int platformId) {
        loginIp = ip;
        loginPort = port;
        this.padCode = padCode;
        return ip != null && port > 0 ? 0 : -1;
    }

    @Implementation
    protected int nativeSetPlayParams(String padCode, int encodeType, int width, int height, int maxFps, int minFps, int rate, int gop, int resolutionLevel, int videoQuality, int audio, int mode, int isVerifyDomain) {
        playParams = new int[]{encodeType, width, height, maxFps, minFps, rate, gop, resolutionLevel, videoQuality, audio, mode, isVerifyDomain};
        videoLevel = videoQuality;
        return 0;
    }

    @Implementation
    protected int nativeSetVideoLevels(byte[] buf, int nLevelNum) {
        videoLevels = buf;
        videoLevelCount = nLevelNum;
        return 0;
    }

    @Implementation
    protected int nativeSetVideoLevel(int level) {
        videoLevel = level;
        videoLevelsSet.add(level);
        return 0;
    }

    @Implementation
    protected int nativeGetVideoLevel() {
        return videoLevel;
    }

    @Implementation
    protected int nativeSendSdkInformation(String info) {
        sdkInformation = info;
        return 0;
    }

    @Implementation
    protected int nativeGetNavBarState() {
        return 0;
    }

    @Implementation
    protected int nativeSendKeyEvent(int type, int scanCode) {
        keys.add(new Sent(type, scanCode, null));
        return 0;
    }

    @Implementation
    protected int nativeSendTouchEvent(int type, int pointCount, int[] x, int[] y, float[] steps) {
        touches.add(new Sent(type, pointCount, null));
        return 0;
    }

    @Implementation
    protected int nativeSendVideo(int type, byte[] data) {
        video.add(new Sent(type, data.length, data));
        return 0;
    }

    @Implementation
    protected int nativeSendAudio(int type, byte[] data) {
        audio.add(new Sent(type, data.length, data));
        return 0;
    }

    @Implementation
    protected int nativeSendInputAccelerometer(float x, float y, float z) {
        sensors.add("accelerometer " + x + " " + y + " " + z);
        return 0;
    }

    @Implementation
    protected int nativeSendInputGyro(float x, float y, float z) {
        sensors.add("gyro " + x + " " + y + " " + z);
        return 0;
    }

    @Implementation
    protected int nativeSendInputMagnetometer(float x, float y, float z) {
        sensors.add("magnetometer " + x + " " + y + " " + z);
        return 0;
    }

    @Implementation
    protected int nativeSendInputLocation(float latitude, float longitude, float altitude, float accuracy, float speed, float bearing, float verticalAccuracyMeters, float horizontalAccuracyMeters, String providerName) {
        sensors.add("location " + latitude + " " + longitude);
        return 0;
    }

    @Implementation
    protected void nativeCollectDecodeTime(int decodeTime) {
    }

    @Implementation
    protected int nativeStart() {
        final int[] params = playParams;
        if (params == null || loginIp == null || session != null) {
            return -1;
        }
        final int width = params[1];
        final int height = params[2];
        final int fps = Math.max(1, params[3]);
        final boolean withAudio = params[9] == 3;
        synchronized (this) {
            stream = new H264Source(width, height, fps, false);
            frameIntervalNs = 1_000_000_000L / fps;
            nextFrameAt = System.nanoTime();
        }
        started = true;
        session = new Thread(() -> runSession(width, height, fps, withAudio), "native-session-standin");
        session.setDaemon(true);
        session.start();
        return 0;
    }

    private void runSession(int width, int height, int fps, boolean withAudio) {
        long delay = measureDelay();
        if (delay < 0) {
            post(201, Util.ERROR_CONNECT_FAILED, 0, null, "connect to " + loginIp + ":" + loginPort + " failed");
            return;
        }
        post(255, 0, 0, null, null);
        post(200, 0, 0, null, null);
        synchronized (this) {
            stream.next(); // the codec-config buffer: announced below
        }
        real.nativeOnVideoStreamChanged(width, height, stream.spsNal(), stream.ppsNal());
        if (withAudio) {
            real.nativeOnAudioStreamChanged(1, 2, 44100, 2);
        }
        while (session == Thread.currentThread()) {
            post(204, 0, 0, "{\"delayTime\":" + delay + ",\"videoFps\":" + fps + "}", null);
            try {
                Thread.sleep(PLAY_INFO_PERIOD_MS);
            } catch (InterruptedException e) {
                return;
            }
            delay = measureDelay();
            if (delay < 0 && session == Thread.currentThread()) {
                post(201, Util.ERROR_CONNECTION_LOST, 0, null, "connection lost");
                return;
            }
        }
    }

    /** Time to open a TCP connection to the login address, in whole ms (at least 1); -1 when it fails. */
    private long measureDelay() {
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(loginIp, loginPort), 2000);
        } catch (Exception e) {
            return -1;
        }
        return Math.max(1, (System.nanoTime() - start + 999_999) / 1_000_000);
    }

    @Implementation
    protected synchronized int nativePopVideoFrame(DecoderInputBuffer buffer, int latencyMs) {
        if (!started || stream == null || System.nanoTime() < nextFrameAt) {
            return 0;
        }
        nextFrameAt += frameIntervalNs;
        byte[] frame = stream.next();
        buffer.ensureCapacity(frame.length);
        buffer.data.put(frame);
        buffer.data.flip();
        buffer.size = frame.length;
        buffer.timeUs = System.nanoTime() / 1000;
        buffer.flags = (frame[4] & 0x1F) == 5 ? DecoderInputBuffer.FLAG_KEY_FRAME : 0;
        return frame.length;
    }

    @Implementation
    protected int nativePopAudioFrame(DecoderInputBuffer buffer, int latencyMs) {
        return 0;
    }

    @Implementation
    protected void nativeStop() {
        Thread t = session;
        session = null;
        started = false;
        if (t != null) {
            t.interrupt();
            post(201, DISCONNECT_CLOSED, 0, null, "stopped");
        }
    }

    @Implementation
    protected void nativeRelease() {
        nativeStop();
        ReflectionHelpers.setField(real, "mNativeContext", 0L);
    }

    private void post(int what, int arg1, int arg2, String obj, String msg) {
        SWDataSource.postEventFromNative(real, what, arg1, arg2, obj, msg);
    }
}
