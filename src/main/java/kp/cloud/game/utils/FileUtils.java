/*
 * Computes a file's MD5 by streaming it through MessageDigest, used to check downloads against an
 * expected hash.
 */
package kp.cloud.game.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils {

    /** The file's MD5 as lower-case hex, or null when it cannot be read. */
    public static String getFileMD5ToString(File file) {
        if (file == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads 8 KB at a time, so a large APK is never held in memory whole.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking gives 0–255, so each byte prints as two digits, e.g. -1 → ff, 10 → 0a;
                // the result is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.error("FileUtils", "md5 of " + file + " failed: " + e.getMessage());
            return null;
        }
    }
}
