// Stand-in for the vendor cloud-phone streaming SDK's session callback (see PlayMCISdkManagerV2).
// The stand-in calls these on the main thread.
package com.nortetec.commonplaysdk;

public abstract class PlaySdkCallbackInterfaceV2 {

    /** Answer to init: 0 ready to play, else an error code and message. */
    public abstract void onInit(int code, String msg);

    public abstract void onReconnecting(int count);

    public abstract void onConnected();

    public abstract void onDisconnected(int code);

    /** 20004 / 20005: no input for the foreground / background no-ops time. */
    public abstract void onDisconnected(int code, String msg);

    public abstract void onScreenRotation(int rotation);

    /** The cloud phone asks for a local permission (microphone, camera); the base does nothing. */
    public void onRequestPermission(String permission) {
    }

    public abstract void onGameScreenshots(String requestUrl, byte[] data);

    /** JSON with delayTime (ms) and videoFps. */
    public abstract void onPlayInfo(String json);

    public abstract void onControlVideo(int type, int state);

    public abstract void onTransparentMsg(int type, String msg, String extra);

    public abstract void onTransparentMsgFail(int type, String msg, String extra);

    public abstract void onRenderedFirstFrame(int width, int height);

    public abstract void onVideoSizeChanged(int width, int height);

    public abstract void onSensorInput(int type, int state, String param);
}
