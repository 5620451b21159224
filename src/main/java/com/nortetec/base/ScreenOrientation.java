/*
 * Maps a remote screen rotation to the requested orientation of an Activity unless orientation has
 * been locked. Both flags are static, so every caller shares them.
 */
package com.nortetec.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.nortetec.base.util.CommonUtils;

/**
 * 云游戏横竖屏
 */
public class ScreenOrientation {
    private static boolean lockOrientation;
    private static boolean reverseLandscape;

    public static synchronized void setLockOrientation(boolean lock) {
        lockOrientation = lock;
    }

    public static void setReverseLandscape(boolean reverse) {
        reverseLandscape = reverse;
    }

    /**
     * Does nothing when locked or when the context is not an Activity. Even rotations give
     * portrait and odd ones landscape: rotation 1 or 3 yields landscape, and with reverse
     * landscape set the sensor may pick either landscape side.
     */
    public static synchronized void applyOrientation(Context context, int rotation) {
        if (lockOrientation) return;

        if (context instanceof Activity) {
            Activity act = (Activity) context;
            // When the force flag is set, portrait is requested regardless of rotation.
            if(CommonUtils.getForcePortrait())
            {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            else if (rotation % 2 == 0) {
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (reverseLandscape) {
                // 反向全屏
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                // 正向全屏
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }
}
