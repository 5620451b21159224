package kp.cloud.mini.ui.cust.utils;

import android.os.SystemClock;

/**
 * Drops a second tap on the same view that comes within the repeat interval of the first.
 */
public class FastRepeatClickManager {

    private static final long REPEAT_INTERVAL_MS = 800;
    /**
     * One shared instance, so a tap on any view replaces the record for all views.
     */
    private static final FastRepeatClickManager INSTANCE = new FastRepeatClickManager();

    private int mLastViewId;
    private long mLastClickTime;

    public static FastRepeatClickManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isFastDoubleClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        // Every tap becomes the new reference, even a dropped one. Taps kept under 800 ms apart on
        // one view keep being dropped.
        boolean fast = viewId == mLastViewId && now >= mLastClickTime && now - mLastClickTime < REPEAT_INTERVAL_MS;
        mLastViewId = viewId;
        mLastClickTime = now;
        return fast;
    }
}
