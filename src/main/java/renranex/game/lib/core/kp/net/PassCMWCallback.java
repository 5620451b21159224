package renranex.game.lib.core.kp.net;

/**
 * The answer of a device apply: the reported code, the device data, the server's code and message.
 */
public interface PassCMWCallback {
    /**
     * infoType is the reported code, kept apart from the server's errCode.
     */
    void callback(int infoType, PassDeviceResponseBean.PassData data, int errCode, String errMsg);
}
