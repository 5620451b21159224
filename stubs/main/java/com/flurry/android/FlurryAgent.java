// Stand-in for Flurry analytics' FlurryAgent (com.flurry.android:analytics, an analytics service
// that is not served here). It keeps the session settings, logs error reports and the uncaught
// exceptions it is asked to capture (then hands them on to the handler that was there before);
// nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    private static volatile boolean logEnabled;
    private static volatile int logLevel = Log.WARN;

    private FlurryAgent() {
    }

    public static void onError(String errorId, String message, Throwable throwable) {
        // Logs whenever logging is on or the level is ERROR or below, as with the WARN default;
        // Flurry reports the error instead.
        if (logEnabled || logLevel <= Log.ERROR) {
            Log.e(TAG, "error " + errorId + ": " + message, throwable);
        }
    }

    public static final class Builder {
        private boolean captureUncaughtExceptions;
        private int logLevel = Log.WARN;
        private boolean logEnabled;
        private boolean reportLocation;

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            this.captureUncaughtExceptions = capture;
            return this;
        }

        public Builder withLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder withLogEnabled(boolean enabled) {
            this.logEnabled = enabled;
            return this;
        }

        /**
         * Only changes the session log text here; Flurry uses it to decide on location reports.
         */
        public Builder withReportLocation(boolean reportLocation) {
            this.reportLocation = reportLocation;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (apiKey == null || apiKey.trim().isEmpty()) {
                throw new IllegalArgumentException("API key not specified");
            }
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.logLevel = logLevel;
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            if (captureUncaughtExceptions && !(previous instanceof Capture)) {
                Thread.setDefaultUncaughtExceptionHandler(new Capture(previous));
            }
            if (logEnabled) {
                Log.println(logLevel, TAG, "session started for " + context.getPackageName()
                        + (reportLocation ? " (location reports on)" : ""));
            }
        }
    }

    private static final class Capture implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        Capture(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            onError("uncaught", String.valueOf(throwable.getMessage()), throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
