package kp.cloud.game.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

public class AppUtils {

    /** Starts the app again from its launcher activity in a fresh task and ends this one. */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // Without a launcher activity the app keeps running unchanged.
        if (intent == null) {
            Logger.error("AppUtils", "no launch intent for " + activity.getPackageName());
            return;
        }
        // CLEAR_TASK with NEW_TASK removes the old task's activities before the launcher starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    /** Ends the app: its activities, then its process. */
    public static void exitApp(Activity activity) {
        activity.finishAffinity();
        // Kills only this process; a sub-process keeps running.
        Process.killProcess(Process.myPid());
    }

    /**
     * Called as each process of the app starts: a process other than the main one (the game's
     * sub-process, "pkg:name") records its pid for getSubPid.
     */
    public static void initProcessPid(Application application) {
        String name = processName(application, Process.myPid());
        // The main process is named after the package; any other records its pid, the last one
        // started winning.
        if (name != null && !name.equals(application.getPackageName())) {
            ProferencesUtils.setInt(application, "kp_sub_pid", Process.myPid());
        }
    }

    /** The pid of the app's sub-process while it runs, else 0. */
    public static int getSubPid(Context context) {
        int pid = ProferencesUtils.getInt(context, "kp_sub_pid", 0);
        // The pid is checked by name again, since it may be stale or reused; otherwise 0.
        String name = pid > 0 ? processName(context, pid) : null;
        return name != null && !name.equals(context.getPackageName()) ? pid : 0;
    }

    private static String processName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
