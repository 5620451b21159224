/*
 * Holds camera state as static fields. videoState tracks the camera's actual phase, outVideoState
 * the phase last requested through AVUtils, and nextState the last external open or stop request.
 * Only videoState's accessors are synchronized, and both video-state setters log through AVUtils.
 */
package com.baidu.armvm.av;

public class AvState {
    private static int nextState;
    private static int outVideoState;
    private static volatile boolean paused = false;
    private static int videoState;

    public static int getNextState() {
        return nextState;
    }

    public static int getOutVideoState() {
        return outVideoState;
    }

    public static synchronized int getVideoState() {
        return videoState;
    }

    public static boolean isPaused() {
        return paused;
    }

    /**
     * State 1 for both is a state that internalOpenCamera accepts as openable.
     */
    public static synchronized void resetStates() {
        videoState = 1;
        outVideoState = 1;
    }

    public static void setNextState(int nextState) {
        AvState.nextState = nextState;
    }

    public static void setOutVideoState(int outVideoState) {
        AvState.outVideoState = outVideoState;
        AVUtils.handlerLog("setOutVideoState state: " + outVideoState);
    }

    public static void setPaused(boolean paused) {
        AvState.paused = paused;
    }

    public static synchronized void setVideoState(int videoState) {
        AvState.videoState = videoState;
        AVUtils.handlerLog("setsVideoState state: " + videoState);
    }
}
