// Stand-in for the RePlugin host framework (com.renranex.regeng, a fork of Qihoo360 RePlugin),
// which loads plugin APKs into this process and cannot be had here. It keeps installed plugins
// (name, version, a copy of the APK) across starts, reads their package info from the APK, gives
// each a context with its own data folder and starts a declared plugin activity in the host's pit
// activity (PluginPitActivity). It loads no plugin code.
package com.renranex.regeng;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.renranex.i.IPluginManager;
import com.renranex.loader2.PluginContext;
import com.renranex.loader2.PluginPitActivity;
import com.renranex.regeng.component.ComponentList;
import com.renranex.regeng.helper.LogDebug;
import com.renranex.regeng.model.PluginInfo;
import com.renranex.regeng.utils.CloseableUtils;
import com.renranex.regeng.utils.FileUtils;
import com.renranex.regeng.utils.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RePlugin {

    private static final String TAG = "RePlugin";
    private static final String PREFS = "regeng_plugins";

    private static volatile Application sHost;
    private static volatile RePluginConfig sConfig = new RePluginConfig();
    private static final Map<String, PluginContext> sContexts = new ConcurrentHashMap<>();

    /**
     * Reads the APK's package info, keeps a copy of it and records the plugin under its package
     * name. Null (with onInstallPluginFailed / onInstallPluginError) when the APK cannot be read,
     * is older than the installed one under setUsePluginVersion, or cannot be copied.
     */
    public static PluginInfo install(String path) {
        Application host = host();
        PackageInfo pi = host.getPackageManager().getPackageArchiveInfo(path, 0);
        if (pi == null) {
            installFailed(path, RePluginEventCallbacks.InstallResult.READ_PKG_INFO_FAIL);
            return null;
        }
        String name = pi.packageName;
        PluginInfo old = installed(name);
        if (sConfig.isUsePluginVersion() && old != null && old.getVersion() > pi.versionCode) {
            installFailed(path, RePluginEventCallbacks.InstallResult.VERIFY_VER_FAIL);
            return null;
        }
        File dest = new File(host.getDir("plugins", Context.MODE_PRIVATE), name + ".apk");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = FileUtils.openInputStream(new File(path));
            out = FileUtils.openOutputStream(dest);
            IOUtils.copy(in, out);
        } catch (IOException e) {
            RePluginEventCallbacks cb = sConfig.getEventCallbacks();
            if (cb != null) {
                cb.onInstallPluginError(path, RePluginEventCallbacks.InstallError.COPY_APK_FAIL, e.getMessage());
            }
            return null;
        } finally {
            CloseableUtils.closeQuietly(in);
            CloseableUtils.closeQuietly(out);
        }
        PluginInfo info = new PluginInfo(name, pi.packageName, pi.versionCode, dest.getAbsolutePath());
        prefs().edit().putString(name, info.toJson()).commit();
        sContexts.remove(name);
        LogDebug.d(TAG, "installed " + info);
        return info;
    }

    /** Checks that the kept APK still reads and makes the plugin's context ready. */
    public static boolean preload(PluginInfo info) {
        return info != null && fetchContext(info.getName()) != null;
    }

    public static boolean isPluginInstalled(String name) {
        return installed(name) != null;
    }

    public static PackageInfo fetchPackageInfo(String name) {
        return packageInfo(installed(name), 0);
    }

    /** No plugin code is loaded here: an installed plugin's classes come from the host. */
    public static ClassLoader fetchClassLoader(String name) {
        return isPluginInstalled(name) && sConfig.isUseHostClassIfNotFound() ? RePlugin.class.getClassLoader() : null;
    }

    /** The plugin's context (its own data folder), or null when it is not installed. */
    public static Context fetchContext(String name) {
        PluginInfo info = installed(name);
        if (packageInfo(info, 0) == null) {
            return null;
        }
        return sContexts.computeIfAbsent(name, n -> new PluginContext(host(), n));
    }

    public static boolean uninstall(String name) {
        PluginInfo info = installed(name);
        if (info == null) {
            return false;
        }
        new File(info.getPath()).delete();
        prefs().edit().remove(name).commit();
        sContexts.remove(name);
        return true;
    }

    public static Intent createIntent(String pluginName, String activityClass) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pluginName, activityClass));
        return intent;
    }

    /**
     * Starts the plugin activity the intent names (plugin as package, activity as class) in the pit
     * activity when the plugin is installed and declares it; a plugin that is not installed goes to
     * onPluginNotExistsForActivity.
     */
    public static boolean startActivity(Context context, Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            return false;
        }
        String plugin = cn.getPackageName();
        String activity = cn.getClassName();
        PluginInfo info = installed(plugin);
        if (info == null) {
            RePluginCallbacks cb = sConfig.getCallbacks();
            return cb != null && cb.onPluginNotExistsForActivity(context, plugin, intent, IPluginManager.PROCESS_AUTO);
        }
        PackageInfo pi = packageInfo(info, PackageManager.GET_ACTIVITIES);
        boolean started = false;
        if (pi != null && new ComponentList(pi).getActivity(activity) != null) {
            Intent pit = new Intent(intent);
            pit.setComponent(new ComponentName(context, PluginPitActivity.class));
            pit.putExtra(IPluginManager.KEY_PLUGIN, plugin);
            pit.putExtra(IPluginManager.KEY_ACTIVITY, activity);
            if (!(context instanceof Activity)) {
                pit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(pit);
            started = true;
        }
        RePluginEventCallbacks cb = sConfig.getEventCallbacks();
        if (cb != null) {
            cb.onStartActivityCompleted(plugin, activity, started);
        }
        return started;
    }

    /** Host application hooks. */
    public static class App {

        public static void attachBaseContext(Application app, RePluginConfig config) {
            sHost = app;
            sConfig = config != null ? config : new RePluginConfig();
            sContexts.clear();
            LogDebug.LOG = sConfig.isPrintDetailLog();
        }

        /** Gets the app plugin (RePluginConfig.setAppPluginName) ready when it is installed. */
        public static void onCreate() {
            String appPlugin = sConfig.getAppPluginName();
            if (appPlugin != null) {
                preload(installed(appPlugin));
            }
        }

        // No plugin code runs in the stand-in, so there is no plugin application to forward these to.
        public static void onLowMemory() {
        }

        public static void onTrimMemory(int level) {
        }

        public static void onConfigurationChanged(Configuration newConfig) {
        }
    }

    private static Application host() {
        if (sHost == null) {
            throw new IllegalStateException("RePlugin.App.attachBaseContext was not called");
        }
        return sHost;
    }

    private static SharedPreferences prefs() {
        return host().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The recorded plugin whose kept APK is still there, or null. */
    private static PluginInfo installed(String name) {
        if (name == null) {
            return null;
        }
        PluginInfo info = PluginInfo.fromJson(prefs().getString(name, null));
        return info != null && new File(info.getPath()).isFile() ? info : null;
    }

    private static PackageInfo packageInfo(PluginInfo info, int flags) {
        return info == null ? null : host().getPackageManager().getPackageArchiveInfo(info.getPath(), flags);
    }

    private static void installFailed(String path, RePluginEventCallbacks.InstallResult result) {
        RePluginEventCallbacks cb = sConfig.getEventCallbacks();
        if (cb != null) {
            cb.onInstallPluginFailed(path, result);
        }
    }
}
