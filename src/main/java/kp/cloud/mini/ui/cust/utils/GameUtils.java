package kp.cloud.mini.ui.cust.utils;

import java.util.Locale;

public class GameUtils {

    /**
     * The download speed as the label shows it: prefix plus KB/s below 1 MB/s, else MB/s with one
     * decimal, e.g. "Downloading 1.5MB/s".
     */
    public static String getDownBufSizeDesc(long bytesPerSec, String prefix) {
        if (bytesPerSec >= 1024 * 1024) {
            // Example: 1572864 B/s gives "1.5MB/s".
            return prefix + String.format(Locale.US, "%.1fMB/s", bytesPerSec / (1024f * 1024f));
        }
        // Integer division: 1536 B/s gives "1KB/s", and negative values show "0KB/s".
        return prefix + (Math.max(0, bytesPerSec) / 1024) + "KB/s";
    }
}
