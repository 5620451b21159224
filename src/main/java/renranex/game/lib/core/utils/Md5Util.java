/*
 * Hashes the UTF-8 bytes with MD5 into 32 lowercase hex characters. Null input or any digest
 * failure returns null.
 */
package renranex.game.lib.core.utils;

import java.security.MessageDigest;

/**
 * MD5 of a string as lower-case hex.
 */
public class Md5Util {

    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0-255 gives each byte exactly two digits, so byte -1 prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
