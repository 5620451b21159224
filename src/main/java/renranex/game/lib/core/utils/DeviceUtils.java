package renranex.game.lib.core.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device's id: its Android id, or where the system gives none a new random id (AppInfo keeps it).
 */
public class DeviceUtils {

    public static String getDeviceId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            // no settings provider
        }
        // With no Android id every call makes a new id, so it stays stable only where a stored
        // copy is kept. A UUID minus its 4 dashes is 32 hex chars.
        return androidId == null || androidId.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : androidId;
    }
}
