// Stand-in for the SDK's android.hardware.Camera capture (API < 21) with its H.264 encoder, which
// cannot be had here (no camera): startPreview reports the camera open, startRecord hands the
// encoder's output (H264Source) to the AvDataListener at the frame rate until release.
package com.baidu.armvm.av.legacycamera;

import android.view.TextureView;

import com.baidu.armvm.av.AvDataListener;
import com.baidu.armvm.av.camera2.H264Source;


public class LegacyCamera {
    private static final LegacyCamera INSTANCE = new LegacyCamera();

    private int width = 640;
    private int height = 480;
    private int fps = 15;
    private LegacyCameraListener cameraListener;
    private AvDataListener avDataListener;
    private volatile Thread capture;

    public static LegacyCamera getInstance() {
        return INSTANCE;
    }

    public LegacyCamera setPreviewSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** 0 front, 1 back. */
    public LegacyCamera setCameraFacing(int facing) {
        return this;
    }

    public LegacyCamera setFps(int fps) {
        this.fps = fps;
        return this;
    }

    public LegacyCamera setCameraListener(LegacyCameraListener listener) {
        this.cameraListener = listener;
        return this;
    }

    public LegacyCamera setAvDataListener(AvDataListener listener) {
        this.avDataListener = listener;
        return this;
    }

    public boolean startPreview(TextureView preview) {
        if (cameraListener != null) {
            cameraListener.onOpen(0);
        }
        return true;
    }

    public synchronized void startRecord() {
        if (capture != null) {
            return;
        }
        capture = new H264Source(width, height, fps, false).capture(() -> avDataListener, "legacy-camera-standin");
    }

    public synchronized void release() {
        Thread t = capture;
        capture = null;
        if (t != null) {
            t.interrupt();
        }
        if (cameraListener != null) {
            cameraListener.onClose();
        }
    }
}
