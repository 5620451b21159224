// Stand-in for the SDK's WebRTC video decoder (a fork of org.webrtc.AndroidVideoDecoder), which
// cannot be had here: only its switch for the evaluation log, which the session sets.
package com.baidu.armvm.mciwebrtc;

public class AndroidVideoDecoder {
    /** Log each decoded frame's evaluation data (test mode). */
    public static volatile boolean sAllowPrintEvaLog;
}
