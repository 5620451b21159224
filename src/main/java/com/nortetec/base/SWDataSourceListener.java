/*
 * Base class for receiving cloud game session events: every callback has an empty default except
 * onPlayError, which subclasses must implement. Several overloads forward to a shorter form, so a
 * subclass can override whichever one it needs: onReconnecting drops the cause, onVideoSizeChanged
 * drops the listener, onSensorInput drops the mock info, and the String form of onTransparentMsg
 * decodes Base64 into the byte[] form. The four-argument onGameScreenshots starts a background
 * download whose bytes come back through the two-argument onGameScreenshots.
 */
package com.nortetec.base;

import android.util.Base64;

import com.nortetec.base.stat.PlayStats;

/**
 * 游戏回调事件处理
 */
public abstract class SWDataSourceListener implements PlayerListeners.VideoListener,
        PlayerListeners.PlayErrorListener {
    private static final String TAG = "SWDataSourceListener";

    public static final int STREAMING_PROTOCOL_WEBRTC = 0x02;

    public static final int STREAMING_PROTOCOL_TCP = 0x01;

    public void onTimeOut(int code, long expired) {
    }

    public void onConnected() {
    }

    public void onDisconnected(int code) {
    }

    public void onDisconnected(boolean createOk, int retcode, String mockInfo) {
    }

    public void onDisconnected(boolean createOk, int retcode) {
    }

    public void onReconnecting(int retrycode, int cause) {
        onReconnecting(retrycode);
    }

    public void onReconnecting(int retrycode) {
    }

    public void onRequestPermission(String mockInfo) {
    }

    /**
     * 收到的剪切板内容
     *
     * @param content 剪切板内容
     */
    public void onCopyFromRemote(String content) {
    }

    public void onTransparentMsg(int cmd, String data, String mockinfo) {
    }

    @Deprecated
    public void onTransparentMsg(int cmd, int type, int len, String data, String mockinfo) {
        try {
            // Data that is not valid Base64 makes decode throw, and the message is then dropped
            // without reaching the byte[] form; cmd, type, len and mockinfo pass through
            // unchanged.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            onTransparentMsg(cmd, type, len, bytes, mockinfo);
        } catch (Exception e) {
        }
    }

    @Deprecated
    public void onTransparentMsg(int cmd, int type, int len, byte[] data, String mockinfo) {
    }

    public void onTransparentMsgFail(int cmd, String json, String mockinfo) {
    }

    public void onKeyboardType(int type) {
    }

    public void onControlUserCount(int num) {
    }

    public void onCopyToRemoteRes(int remoteRet) {
    }

    public void onCloudAppNotification(String content) {
    }

    public void onCloudNotify(int type, String content) {
    }

    public void onControlTime(int type) {
    }


    public void onDecodeVideoType(int decodetype) {
    }

    public void onControlVideo(int on_off, int intervalTime) {
    }


    public void onControlAuthChangeNotify(int type) {
    }

    public void onControlQueryAuthReq(int type) {
    }


    public void onOutputBright(float brightness) {
    }

    public void onCloudAppEvent(int type, int ret) {
    }

    public void onScreenSharing(boolean isSharing, boolean isOwnerSharing) {
    }

    public void onStreamingProtocol(int stype) {
    }

    /**
     * Starts a new thread on every call, and the download runs on that thread. The arguments map
     * in order onto the task: json becomes the download url, requestUrl the target path, picmd the
     * retry count, and retryCount the extra value sent with error reports.
     */
    public void onGameScreenshots(String json, String requestUrl,
                                  int picmd, int retryCount) {
        PlayStats.reportCodecName(json);
        DownloadTask task = new DownloadTask(this, json, requestUrl, picmd,
                this, retryCount);
        new Thread(task).start();
    }

    @Override
    public void onScreenRotation(PlayerListeners listeners, int rotationDegree) {
    }

    public void onScreenRotation(int rotationDegree) {
    }

    public void onNavBarState(int on_off) {
    }

    /**
     * Called by DownloadCallback with the request url and a non-empty byte array; null or empty
     * downloads never reach it.
     */
    public void onGameScreenshots(String json, byte[] picData) {

    }

    @Override
    public abstract void onPlayError(PlayerListeners listeners, int errorcode, String errorMsg);

    @Override
    public void onRenderedFirstFrame(PlayerListeners listeners, int height, int width) {
    }

    @Override
    public void onVideoSizeChanged(PlayerListeners listener, int width, int height) {
        onVideoSizeChanged(width, height);
    }

    public void onVideoSizeChanged(int width, int height) {
    }

    public void onGameVideo(String json,
                            String url, int result) {

    }

    public void onTelphoneCall(String json) {

    }

    public void onSensorInput(int type, int index, String mockInfo) {
        onSensorInput(type, index);
    }

    public void onPlayInfo(String data) {
    }

    public void onSensorInput(int type, int index) {

    }
}
