package renranex.game.lib.core.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * The device's id: its Android id, or null where the system gives none.
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return androidId == null || androidId.isEmpty() ? null : androidId;
        } catch (Exception e) {
            return null;
        }
    }
}
