/*
 * Keeps a debug flag and a crash callback on a singleton. register installs a default
 * uncaught-exception handler for every thread of the process; it logs the crash when the flag is
 * on, then calls the callback if one is set. Both values are read when a crash happens, so setting
 * them after register still takes effect.
 */
package com.sybedor.game;

import android.app.Application;
import android.util.Log;

/**
 * Installs one process-wide handler for uncaught exceptions that hands each crash to the app's
 * handler; in debug mode the crash is also logged.
 */
public class NeverCrashUtils {

    private static final String TAG = "NeverCrashUtils";
    private static final NeverCrashUtils INSTANCE = new NeverCrashUtils();

    private boolean debugMode;
    private UncaughtCrashHandler uncaughtCrashHandler;

    public interface UncaughtCrashHandler {
        void uncaughtException(Thread thread, Throwable throwable);
    }

    public static NeverCrashUtils getInstance() {
        return INSTANCE;
    }

    public NeverCrashUtils setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public NeverCrashUtils setUncaughtCrashHandler(UncaughtCrashHandler handler) {
        this.uncaughtCrashHandler = handler;
        return this;
    }

    public void register(Application application) {
        // Replaces any default handler installed before this call; the earlier handler is not
        // called from here.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            if (debugMode) {
                Log.e(TAG, "uncaught exception in " + thread.getName() + " of " + application.getPackageName(), throwable);
            }
            if (uncaughtCrashHandler != null) {
                uncaughtCrashHandler.uncaughtException(thread, throwable);
            }
        });
    }
}
