package kp.cloud.game.utils;

import android.net.Uri;

import java.util.Locale;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** True when the URL is missing or is no http(s) address with a host. */
    public static boolean isDownloadUrlError(String url) {
        if (isEmpty(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) || isEmpty(uri.getHost());
    }

    /** A byte count for people: 512B, 1.50KB, 23.04MB, 1.20GB. */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        // Example: 1536 bytes gives "1.50KB". Units stop at TB, so bigger counts show as thousands
        // of TB.
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        // Locale.US keeps the decimal point a dot on every device.
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }
}
