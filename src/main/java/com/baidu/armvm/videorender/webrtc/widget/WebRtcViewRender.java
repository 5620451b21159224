/*
 * Extends the WebRTC surface renderer to pass frame and touch events to one optional
 * RenderListener and to record video and surface sizes in the RenderStats singleton. The frame and
 * surface overrides call the superclass first. Detaching from the window drops the listener, so
 * later events go nowhere.
 */
package com.baidu.armvm.videorender.webrtc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.baidu.armvm.videorender.stats.RenderStats;
import com.baidu.armvm.videorender.webrtc.drawer.SurfaceViewRenderer;

public class WebRtcViewRender extends SurfaceViewRenderer {
    private RenderListener iTouch;

    public WebRtcViewRender(Context context) {
        super(context);
    }

    public WebRtcViewRender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        iTouch = null;
    }

    @Override
    public void onFirstFrameRendered() {
        super.onFirstFrameRendered();
        // Local copy: the listener may be cleared on detach from another thread
        RenderListener listener = iTouch;
        if (listener != null) {
            listener.onFirstFrameRendered();
        }
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight,
                                         int rotation) {
        super.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        // The video size is recorded whether or not a listener is set.
        RenderStats.getInstance().setVideoSize(videoWidth, videoHeight);
        RenderListener listener = iTouch;
        if (listener != null) {
            listener.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RenderListener listener = iTouch;
        if (listener != null) {
            listener.onTouch(event, isPc());
        }
        // Returning true takes every touch, even with no listener. The view then receives the rest
        // of the gesture (moves and ups), and parent views do not handle it.
        return true;
    }

    public void setITouch(RenderListener listener) {
        this.iTouch = listener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        super.surfaceChanged(holder, format, width, height);
        // This is the drawing surface's size, which is kept apart from the decoded video size
        // recorded in onFrameResolutionChanged.
        RenderStats.getInstance().setSurfaceSize(width, height);
    }
}
