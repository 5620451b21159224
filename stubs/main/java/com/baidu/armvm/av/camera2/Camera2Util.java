// Stand-in for the SDK's Camera2 helpers, which cannot be had here: the capture clock the camera
// stand-ins stamp their frames with.
package com.baidu.armvm.av.camera2;

import android.os.SystemClock;

public class Camera2Util {
    private static long startUs = -1;

    /** A new capture: frame times start again from 0. */
    public static synchronized void reset() {
        startUs = -1;
    }

    static synchronized long presentationTimeUs() {
        long now = SystemClock.elapsedRealtimeNanos() / 1000;
        if (startUs < 0) {
            startUs = now;
        }
        return now - startUs;
    }
}
