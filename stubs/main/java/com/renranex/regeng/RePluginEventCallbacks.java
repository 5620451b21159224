// Stand-in for the RePlugin host framework's event callbacks (com.renranex.regeng, a fork of
// Qihoo360 RePlugin), which cannot be had here: RePlugin fires them on install and activity start.
package com.renranex.regeng;

import android.content.Context;

public class RePluginEventCallbacks {

    /** Why an install was refused. */
    public enum InstallResult {
        READ_PKG_INFO_FAIL,
        VERIFY_VER_FAIL
    }

    /** An install that failed with an exception (its message comes with it). */
    public enum InstallError {
        COPY_APK_FAIL
    }

    protected final Context mContext;

    public RePluginEventCallbacks(Context context) {
        mContext = context;
    }

    public void onInstallPluginFailed(String path, InstallResult code) {
    }

    public void onInstallPluginError(String path, InstallError code, String error) {
    }

    /** Fired when plugin code ends the process; the stand-in runs no plugin code. */
    public void onPluginProcessExitCalled(int code) {
    }

    public void onStartActivityCompleted(String plugin, String activity, boolean result) {
    }
}
