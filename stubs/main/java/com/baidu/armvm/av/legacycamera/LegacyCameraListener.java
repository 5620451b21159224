// Stand-in for the SDK's android.hardware.Camera listener (see LegacyCamera).
package com.baidu.armvm.av.legacycamera;

public interface LegacyCameraListener {
    void onClose();

    /** res 0: the camera is open. */
    void onOpen(int res);
}
