package app.sdk.common.timer;

import android.os.Handler;

/**
 * Timer helpers of the vendor SDK.
 */
public class TimerUtils {

    /** Posts an empty message with what to handler (nothing when there is no handler). */
    public static void sendMessage(Handler handler, int what) {
        // Passing null is allowed, so a caller can hand over a handler that has not been created
        // yet.
        if (handler != null) {
            // Only what is set on the message; arg1, arg2 and obj stay empty.
            handler.sendEmptyMessage(what);
        }
    }
}
