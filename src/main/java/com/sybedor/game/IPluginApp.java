/*
 * Contract for a plugin host: it checks installation and package info, launches the plugin from an
 * activity and supplies its class loader. It also forwards Application lifecycle callbacks and
 * records or locates newer plugin versions by number.
 */
package com.sybedor.game;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;

public interface IPluginApp {
    boolean isPluginInstalled();

    PackageInfo getPluginPackageInfo();

    void removePluginName();

    boolean launchPlugin(Activity activity);

    ClassLoader fetchClassLoader();

    void onCreate();

    void onConfigurationChanged(Configuration newConfig);

    void onLowMemory();

    void onTrimMemory(int level);

    void attachBaseContext(Context base);

    void updateNewVersion(int newVersion, String fileUri);

    String getNewVersionPath(int newVersion);
}
