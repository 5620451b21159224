package com.baidu.armvm.tracking;

import com.nortetec.base.stat.PlayStats;

/**
 * The client's device and OS, as nested in the tracking record.
 */
public class ClientOsInfo {

    /** JSON object text: sdkInt, brand, model, cpuAbi, board, fingerprint, product, version, maker, hardware. */
    @Override
    public String toString() {
        // Delegates to PlayStats; this class holds no state of its own.
        return PlayStats.getDeviceInfo().toString();
    }
}
