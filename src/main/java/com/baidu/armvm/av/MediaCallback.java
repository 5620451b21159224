package com.baidu.armvm.av;

/**
 * Receives the camera and microphone uplink: AVUtils hands over each packaged frame through
 * onAvData and its log lines through onLog; a session implements sendAVData and onInfo, to which
 * those two forward.
 */
public abstract class MediaCallback {

    /**
     * @param type    211 audio, 212 back camera, 199 front camera
     * @param subType video: 0 SPS, 1 PPS, 2 IDR frame, 3 other frame; audio: 0 config, 1 frame
     */
    public abstract void sendAVData(int type, int subType, byte[] data);

    public abstract void onInfo(String msg);

    public abstract void onError(String msg);

    public abstract void onException(Exception e, String msg);

    /** A capture needs the permission named (e.g. android.permission.CAMERA). */
    public abstract void onRequestPermission(String msg);

    /**
     * By default a frame goes straight to sendAVData. A subclass may override this to see each
     * frame before the session does.
     */
    public void onAvData(int type, int subType, byte[] data) {
        sendAVData(type, subType, data);
    }

    /**
     * Forwards to onInfo, so log lines and info messages reach the session through one method.
     */
    public void onLog(String msg) {
        onInfo(msg);
    }
}
