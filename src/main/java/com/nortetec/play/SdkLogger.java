/*
 * Collects the identity of one streaming session through its setters and writes one info line to
 * the SDK log at each lifecycle event. Every line ends with the same description of those values.
 * The connect event resets the kept error code to 0 and the disconnect event stores the new code,
 * so getErrorCode reports the latest disconnect since the last connect.
 */
package com.nortetec.play;

import com.baidu.armvm.log.SWLog;

/**
 * Session log of the streaming SDK: who and where the session is, its connects, reconnects and the
 * error that ended it, written to the SDK log.
 */
public class SdkLogger {
    private static final String TAG = "SdkLogger";

    private final NetState netState;
    private String address;
    private String padCode;
    private String userId;
    private String sessionId;
    private String traceServer;
    /**
     * Volatile so a code written on one thread is seen by getErrorCode on another thread; it is 0
     * before any disconnect and after each connect.
     */
    private volatile int errorCode;

    public SdkLogger(NetState netState) {
        this.netState = netState;
    }

    public NetState getNetState() {
        return netState;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPadCode(String padCode) {
        this.padCode = padCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTraceServer(String traceServer) {
        this.traceServer = traceServer;
    }

    public void onConnected() {
        errorCode = 0;
        SWLog.i(TAG, "connected " + describe());
    }

    public void onReconnecting(int count, int cause) {
        SWLog.i(TAG, "reconnecting #" + count + " cause " + cause + " " + describe());
    }

    public void setErrorCode(int code) {
        errorCode = code;
        SWLog.i(TAG, "disconnected " + code + " " + describe());
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void release() {
        SWLog.i(TAG, "released " + describe());
    }

    private String describe() {
        // Setters that were never called print as "null", since string concatenation writes a null
        // reference that way.
        return "pad " + padCode + ", user " + userId + ", session " + sessionId + ", address " + address
                + ", trace " + traceServer;
    }
}
