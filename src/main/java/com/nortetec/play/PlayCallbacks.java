package com.nortetec.play;

import android.view.MotionEvent;

/**
 * The input side of a play session: what the render view hands over from touches, mouse and pads.
 */
public interface PlayCallbacks {

    /**
     * One call per controller report; the meaning of the int result is left to the implementing
     * session.
     */
    int sendGameController(int type, int usageKey, int connected, int wButtons, int leftX, int leftY, int rightX, int rightY, int triggerL);

    /**
     * @param x, y   stream coordinates of the pointers, pressNum of them
     * @param steps  per-pointer values (scroll: step and count)
     */
    void onMotionEvent(int eventAction, int pressNum, int[] x, int[] y, float[] steps, MotionEvent event);
}
