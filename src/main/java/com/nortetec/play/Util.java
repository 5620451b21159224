package com.nortetec.play;

/**
 * Stream-wide values and helpers of the play sessions.
 */
public class Util {
    /** Disconnect codes of the native transport for a link that could not be made or was lost. */
    public static final int ERROR_CONNECT_FAILED = 20001;
    public static final int ERROR_CONNECTION_LOST = 20002;

    private static final byte[] START_CODE = {0, 0, 0, 1};

    private static volatile int videoWidth;
    private static volatile int videoHeight;
    private static volatile int videoScreenRotation;
    /** Mouse hover is sent as pointer movement. */
    public static volatile boolean useMouse;
    /** Scroll wheel: distance of one notch, and notches per scroll event. */
    public static volatile float rollerStep = 1f;
    public static volatile float rollerNum = 1f;
    /** On "video format not supported" (65520) the session asks its owner for H.264 instead of disconnecting. */
    public static volatile boolean sdkHandleNotSupportVideo;

    /** The NAL unit with an Annex-B start code in front, added when it has none. */
    public static byte[] addH264Heads(byte[] nal) {
        // Null, and input that already starts with the four-byte 00 00 00 01, come back as the
        // same array; a three-byte 00 00 01 start does not count and gets the four-byte code in
        // front.
        if (nal == null || nal.length >= 4 && nal[0] == 0 && nal[1] == 0 && nal[2] == 0 && nal[3] == 1) {
            return nal;
        }
        // For example, a 10-byte NAL unit gives a 14-byte array.
        byte[] out = new byte[nal.length + START_CODE.length];
        System.arraycopy(START_CODE, 0, out, 0, START_CODE.length);
        System.arraycopy(nal, 0, out, START_CODE.length, nal.length);
        return out;
    }

    public static void setVideoWidth(int width) {
        videoWidth = width;
    }

    public static void setVideoHeight(int height) {
        videoHeight = height;
    }

    public static int getVideoScreenRotation() {
        return videoScreenRotation;
    }

    public static void setVideoScreenRotation(int rotation) {
        videoScreenRotation = rotation;
    }

    public static boolean checkIsNetworkError(int code) {
        // True for exactly these two codes; every other code, including 0, is not a network error.
        return code == ERROR_CONNECT_FAILED || code == ERROR_CONNECTION_LOST;
    }

    public static boolean isUseMouse() {
        return useMouse;
    }

    public static float getRollerStep() {
        return rollerStep;
    }

    public static float getRollerNum() {
        return rollerNum;
    }

    public static boolean isSdkHandleNotSupportVideo() {
        return sdkHandleNotSupportVideo;
    }
}
