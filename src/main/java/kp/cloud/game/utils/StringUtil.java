package kp.cloud.game.utils;

import android.net.Uri;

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
}
