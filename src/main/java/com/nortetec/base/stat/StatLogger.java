/*
 * Tracks logging flags in static fields and decides which statistics and errors go on to
 * checkLogDirSet. markErrorOccurred sets a flag that filters out "videoInfo" stats and switches
 * error reports from "APP_ERROR" to "ERROR_INFO". setLogDir stores the directory and triggers the
 * one-time "supportH265" report. getDefaultLogDir locates the log folder, and cleanOldLogs prunes
 * it.
 */
package com.nortetec.base.stat;

import android.text.TextUtils;

import com.nortetec.base.util.CommonUtils;

import java.io.File;

public class StatLogger {
    private static String logDir;
    private static boolean errorFlag;
    /**
     * Guards reportH265SupportOnce; nothing shown resets it.
     */
    private static boolean supportReported;

    public static void markErrorOccurred(String msg) {
        errorFlag = true;
    }

    public static String getLogDir() {
        return logDir;
    }

    public static void cleanOldLogs() {
        try {
            File dir = new File(getDefaultLogDir());
            if (dir.isDirectory()) {
                File[] files = dir.listFiles();
                long now = System.currentTimeMillis();
                // 86400000 ms is 24 hours, so files untouched for a full day are deleted; a null
                // directory path or null listing throws into the empty catch and ends the sweep.
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.exists() && now - file.lastModified() >= 86400000) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static void reportH265SupportOnce() {
        // The flag is set after the check on every call, so only the first call sends the report.
        if (!supportReported) {
            reportStat("supportH265");
        }
        supportReported = true;
    }

    public static void reportStat(String action) {
        // Only the combination of errorFlag set and action "videoInfo" is dropped; "checkDecoder",
        // for example, passes either way.
        if (!errorFlag || !TextUtils.equals(action, "videoInfo")) {
            checkLogDirSet("STAT_INFO", action);
        }
    }

    /**
     * Falls back to a path built from the package name when external files are unavailable. The
     * result ends with "log/"; it is null while the application is not set.
     */
    public static String getDefaultLogDir() {
        String dir = null;
        try {
            // A null application or a null external directory throws here and is swallowed,
            // leaving dir null for the fallback.
            dir = CommonUtils.sApplication.getExternalFilesDir(null).getPath();
        } catch (Exception e) {
        }
        if (dir == null && CommonUtils.sApplication != null) {
            dir = "/sdcard/Android/data/" + CommonUtils.sApplication.getPackageName() + "/files/";
        }
        if (dir != null && !dir.endsWith("/")) {
            dir = dir + "/";
        }
        return dir == null ? null : dir + "log/";
    }

    public static void setLogDir(String dir) {
        logDir = dir;
        reportH265SupportOnce();
    }

    private static void checkLogDirSet(String type, String msg) {
        if (TextUtils.isEmpty(logDir)) {
        }
    }

    public static void reportErrorMessage(int code, String msg) {
        reportError(code, msg, 2);
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void reportErrorCode(int errorCode) {
        reportError(errorCode, null, 2);
    }

    public static void reportUserAction(String action) {
    }

    public static void recordEvent(String event) {
    }

    public static void recordMessage(String message) {
    }

    public static void reportErrorLevel(int errorCode, int level) {
        reportError(errorCode, null, level);
    }

    /**
     * Records the code in PlayStats first, then picks the category by errorFlag;
     * reportErrorMessage and reportErrorCode both pass level 2.
     */
    public static void reportError(int errorCode, String errorMsg, int level) {
        PlayStats.setErrorCode(errorCode, errorMsg);
        if (errorFlag) {
            checkLogDirSet("ERROR_INFO", null);
        } else {
            checkLogDirSet("APP_ERROR", null);
        }
    }
}
