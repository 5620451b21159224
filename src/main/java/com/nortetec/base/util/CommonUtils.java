package com.nortetec.base.util;

import android.app.Application;
import android.content.Context;

import com.nortetec.base.SWDataSourceListener;

/**
 * Settings shared by the streaming SDK's classes.
 */
public class CommonUtils {

    /** Whether the stream is shown in portrait whatever the remote orientation (off by default). */
    public static volatile boolean forcePortrait = false;

    /** The application, set when the SDK is loaded. */
    public static volatile Application sApplication;

    /** Largest stream sizes the host's H.264 / H.265 decoders take (0: not probed). */
    public static volatile int h264MaxWidth;
    public static volatile int h264MaxHeight;
    public static volatile int h265MaxWidth;
    public static volatile int h265MaxHeight;

    /** Whether the server's video levels are kept instead of the app's stream parameters (off by default). */
    public static volatile boolean allowDefaultVideoLevels = false;

    public static boolean getForcePortrait() {
        return forcePortrait;
    }

    public static boolean isAllowDefaultVideoLevels() {
        return allowDefaultVideoLevels;
    }

    /** The clipboard text of the cloud phone's clipboard message ("" for none). */
    public static String parseClipper(String text) {
        return text == null ? "" : text;
    }

    /** A cloud-phone event (JSON): telephone events of the cloud phone go to the listener. */
    public static void handleCloudPhoneEvent(SWDataSourceListener listener, String json) {
        if (listener != null && json != null) {
            // The JSON is passed on unparsed; every event given here goes to onTelphoneCall.
            listener.onTelphoneCall(json);
        }
    }

    public static void saveEncodeType(String prefsName, String key, int value) {
        // The volatile field is read once, so a concurrent change cannot null it between the check
        // and its use.
        Application app = sApplication;
        if (app != null) {
            // Nothing is saved before sApplication is set. apply writes in the background, so the
            // value may not be on disk when this returns.
            app.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
        }
    }
}
