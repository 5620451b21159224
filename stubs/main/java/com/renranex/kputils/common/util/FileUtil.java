// Stand-in for the company's repackaged download library (com.renranex.kputils): its file helper.
package com.renranex.kputils.common.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /** True when the storage downloads go to (external if mounted, else internal) has size bytes free. */
    public static boolean isDiskAvailable(long size) {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        return dir.getUsableSpace() > size;
    }
}
