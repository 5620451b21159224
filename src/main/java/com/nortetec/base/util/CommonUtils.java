package com.nortetec.base.util;

/**
 * Settings shared by the streaming SDK's classes.
 */
public class CommonUtils {

    /** Whether the stream is shown in portrait whatever the remote orientation (off by default). */
    public static volatile boolean forcePortrait = false;

    public static boolean getForcePortrait() {
        return forcePortrait;
    }
}
