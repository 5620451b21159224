// Stand-in for the RePlugin host framework's settings (com.renranex.regeng, a fork of Qihoo360
// RePlugin), which cannot be had here: it holds what the host sets; RePlugin reads it.
package com.renranex.regeng;

public class RePluginConfig {

    private RePluginCallbacks callbacks;
    private RePluginEventCallbacks eventCallbacks;
    private boolean useHostClassIfNotFound;
    private boolean verifySign = true;
    private boolean printDetailLog;
    private boolean usePluginVersion;
    private String appPluginName;

    public RePluginConfig setCallbacks(RePluginCallbacks callbacks) {
        this.callbacks = callbacks;
        return this;
    }

    public RePluginConfig setEventCallbacks(RePluginEventCallbacks eventCallbacks) {
        this.eventCallbacks = eventCallbacks;
        return this;
    }

    public RePluginConfig setUseHostClassIfNotFound(boolean useHostClassIfNotFound) {
        this.useHostClassIfNotFound = useHostClassIfNotFound;
        return this;
    }

    /**
     * Read nowhere in this stub: install checks no signature; RePlugin refuses a wrongly signed
     * APK when this is on.
     */
    public RePluginConfig setVerifySign(boolean verifySign) {
        this.verifySign = verifySign;
        return this;
    }

    public RePluginConfig setPrintDetailLog(boolean printDetailLog) {
        this.printDetailLog = printDetailLog;
        return this;
    }

    /** With it an install of a lower version than the installed one is refused. */
    public RePluginConfig setUsePluginVersion(boolean usePluginVersion) {
        this.usePluginVersion = usePluginVersion;
        return this;
    }

    /** The plugin that is the app: App.onCreate preloads it. */
    public RePluginConfig setAppPluginName(String appPluginName) {
        this.appPluginName = appPluginName;
        return this;
    }

    RePluginCallbacks getCallbacks() { return callbacks; }
    RePluginEventCallbacks getEventCallbacks() { return eventCallbacks; }
    boolean isUseHostClassIfNotFound() { return useHostClassIfNotFound; }
    boolean isVerifySign() { return verifySign; }
    boolean isPrintDetailLog() { return printDetailLog; }
    boolean isUsePluginVersion() { return usePluginVersion; }
    String getAppPluginName() { return appPluginName; }
}
