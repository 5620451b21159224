package kp.cloud.game.utils;

import android.content.Context;

/**
 * The kit's DeviceUtils (the device id is the Android id) under the name the play module uses.
 */
public class DeviceUtils extends renranex.game.lib.core.utils.DeviceUtils {

    public static String getAndroidId(Context context) {
        // Same value as getDeviceId; only the name differs.
        return getDeviceId(context);
    }
}
