package kp.cloud.game.utils;

import android.app.Activity;
import android.content.Intent;

public class AppUtils {

    /** Starts the app again from its launcher activity in a fresh task and ends this one. */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            Logger.error("AppUtils", "no launch intent for " + activity.getPackageName());
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finishAffinity();
    }
}
