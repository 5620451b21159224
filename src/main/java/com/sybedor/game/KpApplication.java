/*
 * Application host that pairs itself with an optional plugin app. The constructor builds an
 * IPluginApp by reflection. attachBaseContext, onCreate, the memory callbacks and configuration
 * changes forward to it after their own work whenever it exists. attachBaseContext first installs
 * a crash handler that appends the stack trace to a daily cache log and kills the process when
 * handleCrash returns true. Without a plugin, the plugin query methods return null or false, or do
 * nothing.
 */
package com.sybedor.game;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.renranex.kputils.x;
import com.renranex.xsupport.XMultiDex;
import com.sybedor.game.utils.ActivityUtils;
import com.sybedor.game.utils.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;

import kp.cloud.game.language.LocaleManager;
import kp.cloud.game.utils.ChannelUtils;
import kp.cloud.game.utils.StringUtil;

import renranex.game.kit.CloudMessage;
import renranex.game.kit.GameBoxManager;

public class KpApplication extends Application {

    public static final String TAG = "KpPluginApplication";

    /**
     * Null when initPlugin failed; each forwarding method checks for that first.
     */
    private IPluginApp pluginApp;


    private static KpApplication mAPP;
    public static KpApplication getInstance() {
        return mAPP;
    }

    /**
     * Creates the singleton for an externally supplied Application, using double-checked locking
     * on the CloudMessage class. The static application is assigned first, so the constructor
     * hands that Application, not the new object, to the plugin.
     */
    public static void init(Application application) {
        if (mAPP == null) {
            synchronized (CloudMessage.class) {
                if (mAPP == null) {
                    KpApplication.application = application;
                    mAPP = new KpApplication();
                }
            }
        }
    }

    /**
     * Passed to the plugin constructor and used in onCreate for the activity callbacks and x.Ext.
     * A constructed instance claims it only when init() has not already set it.
     */
    private static Application application;

    /**
     * The system constructs an Application before calling attachBaseContext, so the plugin already
     * exists, or has failed, by the time that method forwards to it.
     */
    public KpApplication() {

        if (application == null) {
            application = this;
        }
        initPlugin();
    }

    public IPluginApp getPluginApp() {
        return this.pluginApp;
    }

    /**
     * 通过反射创建插件工程中的 KpPluginApp 实例，作为 IPluginApp 接口的实现。
     */
    private void initPlugin() {
        try {
            // Any failure (class absent, no constructor taking an Application, wrong type) is only
            // logged, leaving pluginApp null so the app runs without a plugin.
            Class<?> clazz = Class.forName("com.sybedor.game.plugin.KpPluginApp");
            Constructor<?> ctor = clazz.getConstructor(Application.class);
            this.pluginApp = (IPluginApp) ctor.newInstance(application);
        } catch (Exception e) {
            Logger.error(TAG, "Class KpPluginApp instance error: " + e.getMessage());
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        //as early in attachBaseContext() as possible so that the crash log can be written when a crash occurs
        uncaughtCrashHandler(base);
        // Only the superclass gets the locale-adjusted context; multidex and the plugin receive
        // the original base.
        super.attachBaseContext(LocaleManager.updateLocale(base));
        XMultiDex.install(base);
        if (this.pluginApp != null) {
            this.pluginApp.attachBaseContext(base);
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps an instance created through init(); otherwise the system-created application
        // becomes the singleton.
        if (mAPP == null) {
            mAPP = this;
        }
        Logger.info(TAG, "App onCreate");
        Enviroment.init(this);
        String channel = ChannelUtils.getChannel(getApplicationContext());
        Logger.error("channel", "channel:" + (StringUtil.isEmpty(channel) ? "" : channel));
        // 开启 SDK 调试状态
        GameBoxManager.setDebug(BuildConfig.isDebug);
        registActivityCallback(this.application);
        if (this.pluginApp != null) {
            this.pluginApp.onCreate();
        }

        x.Ext.init(this.application);
        x.Ext.setDebug(BuildConfig.isDebug);
    }


    /**
     * @return true 时结束进程
     */
    public boolean handleCrash(Thread thread,Throwable throwable) {
        return true;
    }

    public void onLowMemory() {
        super.onLowMemory();
        if (this.pluginApp != null) {
            this.pluginApp.onLowMemory();
        }
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (this.pluginApp != null) {
            this.pluginApp.onTrimMemory(level);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.pluginApp != null) {
            this.pluginApp.onConfigurationChanged(newConfig);
        }
    }

    private void uncaughtCrashHandler(final Context ctx) {
        /*
         * 崩溃时回调：写入日志文件，必要时结束进程
         */
        NeverCrashUtils.getInstance()
                .setDebugMode(BuildConfig.isDebug)
                .setUncaughtCrashHandler((thread, throwable) -> {
                    // The trace is written to the cache log before the kill, so the record
                    // survives the crash.
                    throwable.printStackTrace();
                    writeCacheFile(ctx, throwable);
                    if (handleCrash(thread, throwable)) {
                        try {
                            // 退出进程
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } catch (Exception e) {
                        }
                    }
                })
                .register(this);
    }

    /**
     * Appends one record to cacheDir/log/error_<yyyyMMdd>.log, so all crashes of one day share a
     * file. Each record is a start line with the time, the pid and, from Android 13 on, the
     * process name, then the trace, then an end marker. Only IOException is caught and logged.
     */
    public void writeCacheFile(Context ctx, Throwable throwable){
        BufferedWriter bwriter = null;
        try {
            String path = ctx.getCacheDir().getPath();

            File f = new File(path, "log");
            if (!f.exists()) {
                f.mkdirs();
            }

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String filename = "error_" + format.format(new Date()) + ".log";
            File log_file = new File(f, filename);

            FileWriter writer = new FileWriter(log_file, true);
            bwriter = new BufferedWriter(writer);
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            bwriter.write("-------start ");
            bwriter.write(format.format(new Date()) + " ");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                bwriter.write(android.os.Process.myPid() + " " + android.os.Process.myProcessName() + "\r\n");
            } else {
                bwriter.write(android.os.Process.myPid() + "\r\n");
            }
            // The buffered header must reach the file now. printStackTrace writes straight to the
            // FileWriter through its own auto-flushing PrintWriter, so the trace would otherwise
            // land before the header.
            bwriter.flush();

            throwable.printStackTrace(new PrintWriter(writer, true));
            bwriter.write("-------end \r\n\r\n");
            bwriter.close();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            try {
                if (bwriter != null) {
                    bwriter.close();
                }
            } catch (IOException e) {
            }
        }
    }





    /**
     * Here and in the plugin methods below, a missing plugin yields null, false or nothing;
     * otherwise the call goes straight to the plugin.
     */
    public PackageInfo getPluginPackageInfo() {
        if (this.pluginApp != null) {
            return this.pluginApp.getPluginPackageInfo();
        }
        return null;
    }

    public boolean hasPlugin() {
        if (this.pluginApp != null) {
            return this.pluginApp.isPluginInstalled();
        }
        return false;
    }

    public boolean launchPlugin(Activity act) {
        if (this.pluginApp != null) {
            return this.pluginApp.launchPlugin(act);
        }

        return false;
    }

    public void removePluginName() {
        if (this.pluginApp != null) {
            this.pluginApp.removePluginName();
        }
    }

    public void updateNewVersion(int newVersion, String path) {
        if (this.pluginApp != null) {
            this.pluginApp.updateNewVersion(newVersion, path);
        }
    }

    public String getNewVersionPath(int newVersion) {
        if (this.pluginApp != null) {
            return this.pluginApp.getNewVersionPath(newVersion);
        }
        return null;
    }

    /**
     * Only onActivityResumed acts: it stores each resumed activity in ActivityUtils, so that
     * holder tracks the foreground activity.
     */
    private void registActivityCallback(Application app) {
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {


            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityUtils.setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
