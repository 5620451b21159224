/*
 * Writes a plugin publish file: a header of pack type, version, CRC32, the source's MD5, a zero
 * int and the source length, then the source's raw bytes. It returns true only when every step
 * completes.
 */
package com.renranex.regeng.packages;

import android.text.TextUtils;

import com.renranex.regeng.utils.CloseableUtils;
import com.renranex.regeng.utils.FileUtils;
import com.renranex.regeng.utils.IOUtils;
import com.renranex.regeng.utils.basic.SecurityUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class PluginPublishFileGenerator {
    static boolean write(String filePath, String outFilePath, int packType, int version, int crc32) {
        FileInputStream fileInputStream = null;
        FileOutputStream os = null;
        DataOutputStream dos = null;

        try {
            // Both streams are opened before the MD5 check, so an empty MD5 still leaves a created
            // output file holding only the first twelve header bytes.
            fileInputStream = FileUtils.openInputStream(new File(filePath));
            os = FileUtils.openOutputStream(new File(outFilePath));
            dos = new DataOutputStream(os);
            dos.writeInt(packType);
            dos.writeInt(version);
            dos.writeInt(crc32);

            String md5 = SecurityUtil.getFileMD5(filePath);
            if (TextUtils.isEmpty(md5)) {
                return false;
            }

            // writeUTF puts a two-byte length before the string, so a reader must call readUTF
            // right after the three ints.
            dos.writeUTF(md5);
            dos.writeInt(0);
            // The length is stored as a four-byte int.
            dos.writeInt((int)(new File(filePath).length()));

            IOUtils.copy(fileInputStream, dos);
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        } finally {
            CloseableUtils.closeQuietly(dos);
            CloseableUtils.closeQuietly(os);
            CloseableUtils.closeQuietly(fileInputStream);
        }

        return true;
    }

}
