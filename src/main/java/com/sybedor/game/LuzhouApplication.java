/*
 * Application that starts FlurryAgent, with uncaught-exception capture and location reporting,
 * before KpApplication's own startup. It exposes itself through a static instance set after
 * super.onCreate, and reports each crash to Flurry before deferring to the base kill decision.
 */
package com.sybedor.game;

import android.util.Log;

import com.flurry.android.FlurryAgent;

public class LuzhouApplication extends KpApplication {
    @Override
    public void onCreate() {
        String apiKey = "YOUR_FLURRY_API_KEY";
        new FlurryAgent.Builder()
                .withCaptureUncaughtExceptions(true)
                .withLogLevel(Log.VERBOSE)
                .withLogEnabled(BuildConfig.isDebug)
                .withReportLocation(true)
                .build(this, apiKey);
        super.onCreate();
        // getApp returns null until this line has run.
        instance = this;
    }

    public static LuzhouApplication getApp() {
        return instance;
    }

    public static LuzhouApplication instance;

    @Override
    public boolean handleCrash(Thread thread,Throwable throwable) {
        FlurryAgent.onError("1",throwable.getMessage(),throwable);
        // 返回值决定是否结束进程

        return super.handleCrash(thread,throwable);
    }




}
