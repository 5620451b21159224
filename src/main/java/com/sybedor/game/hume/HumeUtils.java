package com.sybedor.game.hume;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * The channel stamped into the installed package by the ad platform's sub-packaging (written as the
 * APK's zip comment, so the signature stays valid). Null when the package carries none.
 */
public class HumeUtils {

    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null) {
            return null;
        }
        // A failure to open or read the APK gives null, as does a blank comment; any other comment
        // is returned trimmed.
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return comment == null || comment.trim().isEmpty() ? null : comment.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
