package kp.cloud.game.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public class ChannelUtils {
    private static final String TAG = "ChannelUtils";

    /** The "channel" key of the asset kp_mini_channel.ini, or null when there is none. */
    public static String getChannel(Context context) {
        try (InputStream is = context.getAssets().open("kp_mini_channel.ini")) {
            Properties properties = new Properties();
            properties.load(is);
            return properties.getProperty("channel", null);
        } catch (Exception e) {
            Logger.error(TAG, "channel not read: " + e.getMessage());
            return null;
        }
    }
}
