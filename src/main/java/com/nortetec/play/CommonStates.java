package com.nortetec.play;

/**
 * State shared by a session and its owner: connection state, platform, input switch and the error
 * that ended the session (0 none).
 */
public class CommonStates {
    /** Platform id sent at login: 1 Android. */
    public static final int PLATFORM_ANDROID = 1;

    private final NetState netState = new NetState();
    private volatile boolean inputEnabled = true;
    /**
     * Never set in this class, so isTestMode reports false unless it is changed elsewhere.
     */
    private volatile boolean testMode;
    private volatile int errorCode;
    /**
     * -1 marks no reconnect in progress.
     */
    private volatile long reconnectStartTime = -1L;

    public NetState getNetState() {
        return netState;
    }

    public int getPlatform() {
        return PLATFORM_ANDROID;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public boolean hasError() {
        // Any non-zero code, negative ones included, counts as an error.
        return errorCode != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** -1 while connected. */
    public void setReconnectStartTime(long time) {
        reconnectStartTime = time;
    }
}
