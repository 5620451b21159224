// Stand-in for the RePlugin host framework's close helper (com.renranex.regeng, a fork of Qihoo360
// RePlugin), which cannot be had here.
package com.renranex.regeng.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseableUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // quietly
            }
        }
    }
}
