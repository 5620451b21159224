// Stand-in for the vendor's fork of WebRTC's SurfaceViewRenderer (a GL renderer of decoded
// frames), which cannot be had here: a SurfaceView that follows its surface and keeps the frame
// size and orientation it is told; it draws nothing.
package com.baidu.armvm.videorender.webrtc.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements SurfaceHolder.Callback {

    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private int orientation;
    private boolean firstFrameRendered;

    public SurfaceViewRenderer(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Renderer event: the first decoded frame was drawn. */
    public void onFirstFrameRendered() {
        firstFrameRendered = true;
    }

    /** Renderer event: the decoded frames changed size or rotation. */
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        frameWidth = videoWidth;
        frameHeight = videoHeight;
        frameRotation = rotation;
        post(this::requestLayout);
    }

    /** Whether the remote end is a PC stream (touches are then sent as mouse input); this one is a phone. */
    public boolean isPc() {
        return false;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
