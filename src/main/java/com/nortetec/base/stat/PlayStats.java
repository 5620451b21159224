/*
 * Keeps playback statistics in static fields shared by every caller: a media id, a buffer count,
 * an error code and an elapsed time, along with a builder for a device description. reset clears
 * all four fields, while resetCounters clears only the two counters. The report methods each take
 * a single value and, as shown, leave the stored fields unchanged.
 */
package com.nortetec.base.stat;

import android.os.Build;

import com.nortetec.base.SWPlayInfo;

import org.json.JSONObject;

public class PlayStats {
    private static String mediaId;
    private static int bufferCount;
    private static int errorCode;
    private static long elapsedTime;

    /**
     * Only the code is kept and msg is dropped, so getErrorCode returns the last code passed in,
     * for example from StatLogger.reportError.
     */
    public static void setErrorCode(int code, String msg) {
        errorCode = code;
    }

    public static void resetCounters() {
        bufferCount = 0;
        elapsedTime = 0L;
    }

    public static int getErrorCode() {
        return errorCode;
    }

    /**
     * Builds a fresh object on each call; a failing put is swallowed, so the result is never null
     * but may lack the keys after the failure.
     */
    public static JSONObject getDeviceInfo() {
        JSONObject device = new JSONObject();
        try {
            device.put("sdkInt", Build.VERSION.SDK_INT);
            device.put("brand", Build.BRAND);
            device.put("model", Build.MODEL);
            device.put("cpuAbi", Build.CPU_ABI);
            device.put("board", Build.BOARD);
            device.put("fingerprint", Build.FINGERPRINT);
            device.put("product", Build.PRODUCT);
            device.put("version", Build.VERSION.RELEASE);
            device.put("maker", Build.MANUFACTURER);
            device.put("hardware", Build.HARDWARE);
        } catch (Exception e) {
        }
        return device;
    }

    public static int getBufferCount() {
        return bufferCount;
    }

    public static long getElapsedTime() {
        return elapsedTime;
    }

    public static String getMediaId() {
        return mediaId;
    }

    public static void setBufferCount(int count) {
        bufferCount = count;
    }

    public static void setMediaId(String id) {
        mediaId = id;
    }

    /**
     * Restores the starting state: a null id, error code 0 and zeroed counters.
     */
    public static void reset() {
        mediaId = null;
        errorCode = 0;
        resetCounters();
    }

    /**
     * Order matters: resetCounters runs first, so the new time survives while bufferCount drops to
     * 0; a count of 5 and a time of 2000 become 0 and the given time.
     */
    public static void setElapsedTime(long time) {
        resetCounters();
        elapsedTime = time;
    }

    /**
     * The report methods here return without storing anything, so none of them changes the fields
     * above.
     */
    public static void reportUrl(String url) {
    }

    public static void reportDevice(String device) {
    }

    public static void reportDuration(long duration) {
    }

    public static void reportSessionId(String sessionId) {
    }

    public static void reportPlayerConfig(String padCode, String sessionId, String ip, int port, int userId, int platform) {
    }

    public static void reportCdnHost(String cdnHost) {
    }

    public static void reportPlayCount(int count) {
    }

    public static void reportSource(String source) {
    }

    public static void reportStallCount(int count) {
    }

    public static void reportFormat(String format) {
    }

    public static void reportCodecName(String codecName) {
    }

    public static void reportWidth(int width) {
    }

    public static void reportVideoLevels(SWPlayInfo.VideoLevel[] levels) {
    }

    public static void reportVideoLevel(int level) {
    }

    public static void reportBufferTime(long bufferTime) {
    }

    public static void reportProtocol(String protocol) {
    }

    public static void reportLoadTime(long loadTime) {
    }

    public static void reportTitle(String title) {
    }

    public static void reportVersion(String version) {
    }

    public static void reportBitrate(int bitrate) {
    }

    public static void reportStartTime(long startTime) {
    }

    public static void reportAppVersion(String appVersion) {
    }

    public static void reportRetryCount(int retryCount) {
    }

    public static void reportSeekCount(int seekCount) {
    }

    public static void reportHeight(int height) {
    }

    public static void reportStatusCode(int statusCode) {
    }

    public static void reportQuality(int quality) {
    }

    public static void reportDroppedFrames(int droppedFrames) {
    }

    public static void reportFrameCount(int frameCount) {
    }

    public static void reportNetworkType(int networkType) {
    }

    public static void reportFps(int fps) {
    }
}
