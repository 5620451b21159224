// Stand-in for the RePlugin host framework's list of a plugin's components (com.renranex.regeng,
// a fork of Qihoo360 RePlugin), which cannot be had here: read from the plugin APK's package info.
package com.renranex.regeng.component;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

public class ComponentList {

    private final PackageInfo packageInfo;

    public ComponentList(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public ApplicationInfo getApplication() {
        return packageInfo.applicationInfo;
    }

    /** The plugin's declared activity of that class, or null. */
    public ActivityInfo getActivity(String className) {
        if (packageInfo.activities != null) {
            for (ActivityInfo a : packageInfo.activities) {
                if (a.name.equals(className)) {
                    return a;
                }
            }
        }
        return null;
    }
}
