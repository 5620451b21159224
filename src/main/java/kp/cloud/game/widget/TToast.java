package kp.cloud.game.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class TToast {

    /** A toast in the middle of the screen. */
    public static void showCenterToast(Context context, String msg, int duration) {
        // The application context lets any context show the toast, including an activity that is
        // closing.
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
