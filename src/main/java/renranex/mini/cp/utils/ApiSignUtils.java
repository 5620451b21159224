/*
 * Builds a request signature by joining fixed labels with corpKey, ts and userSign, with no
 * separators, then appending salt. The MD5 digest of the UTF-8 bytes is returned as 32 lowercase
 * hex characters, or an empty string if hashing throws.
 */
package renranex.mini.cp.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class ApiSignUtils {

    public static String getAuthUserSign(String userSign,String corpKey,String ts,String salt){
        StringBuilder sb = new StringBuilder();
        sb.append("corpkey=");
        sb.append(corpKey);
        sb.append("ts=");
        sb.append(ts);
        sb.append("usersign=");
        sb.append(userSign);
        sb.append(salt);
        String signSource = sb.toString();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(signSource.getBytes(StandardCharsets.UTF_8));
            byte[] digest = messageDigest.digest();
            StringBuilder digestBuilder = new StringBuilder();
            for (byte b : digest) {
                // Masking maps a signed byte to 0..255, so -1 becomes 255 and prints ff. Values
                // under 16 get a leading zero, so 5 prints 05 and each byte takes two characters.
                int temp = b & 0xff;
                if (temp < 0x10) {
                    digestBuilder.append('0');
                }
                digestBuilder.append(Integer.toHexString(temp));
            }
            return digestBuilder.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
