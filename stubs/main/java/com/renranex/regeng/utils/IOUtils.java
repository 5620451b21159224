// Stand-in for the RePlugin host framework's stream helpers (com.renranex.regeng, a fork of
// Qihoo360 RePlugin), which cannot be had here.
package com.renranex.regeng.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils {

    /** Copies all bytes; returns the count, or -1 past Integer.MAX_VALUE. */
    public static int copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        long count = 0;
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count > Integer.MAX_VALUE ? -1 : (int) count;
    }
}
