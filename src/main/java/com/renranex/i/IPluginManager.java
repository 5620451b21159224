/*
 * Shared keys and process codes for plugin management. All process codes are negative, and the
 * auto code is Integer.MIN_VALUE.
 */
package com.renranex.i;

public interface IPluginManager {
    String KEY_PLUGIN = "plugin";
    String KEY_ACTIVITY = "activity";
    String KEY_PROCESS = "process";
    String KEY_COMPATIBLE = "compatible";
    int PROCESS_UI = -1;
    int PROCESS_PERSIST = -2;
    int PROCESS_AUTO = Integer.MIN_VALUE;
}
