// Stand-in for the SDK's Camera2 capture with its H.264 encoder, which cannot be had here (no
// camera): once started it hands the encoder's output (H264Source) for the capture size to the
// AvDataListener at the capture frame rate, on a thread of its own, until stopped. Nothing is drawn
// into the preview view.
package com.baidu.armvm.av.camera2;

import android.hardware.camera2.CameraManager;
import android.view.TextureView;

import com.baidu.armvm.av.AvDataListener;


public class Camera2Handler {
    private final boolean needSpsPpsInfo;
    private AvDataListener listener;
    private Camera2Params params;
    private volatile Thread capture;

    public Camera2Handler(boolean needSpsPpsInfo, TextureView preview) {
        this.needSpsPpsInfo = needSpsPpsInfo;
    }

    public void setAvDataListener(AvDataListener listener) {
        this.listener = listener;
    }

    public void initCamera(CameraManager manager, Camera2Params params) {
        this.params = params;
    }

    public synchronized void startCamera() {
        if (capture != null || params == null) {
            return;
        }
        capture = new H264Source(params.width, params.height, params.fps, needSpsPpsInfo).capture(() -> listener, "camera2-standin");
    }

    public synchronized void stopCamera() {
        Thread t = capture;
        capture = null;
        if (t != null) {
            t.interrupt();
        }
    }
}
