/*
 * Callbacks a renderer sends to its owner: changes in video size and rotation, the first drawn
 * frame, raw YUV frame buffers and touches.
 */
package com.baidu.armvm.videorender.webrtc.widget;

import android.view.MotionEvent;

public interface RenderListener {

    void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);

    void onFirstFrameRendered();

    void onFrameBuffers(int width, int height, int[] yuvStrides,
                        int[] yuvPlanes, float[] transformMatrix);

    void onTouch(MotionEvent event, boolean isPc);
}
