package com.nortetec.play;

/**
 * Connection state of a session: 0 not yet connected, 1 reconnecting, 2 connected.
 */
public class NetState {
    /**
     * volatile, so a state written on one thread is seen on others without a lock.
     */
    private volatile int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
