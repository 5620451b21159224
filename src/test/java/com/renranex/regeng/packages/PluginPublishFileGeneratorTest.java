/*
 * Checks PluginPublishFileGenerator.write, which wraps a plugin APK into a publish file, by
 * reading the output back field by field with DataInputStream, and then checks that a missing
 * source makes write return false.
 */
package com.renranex.regeng.packages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class PluginPublishFileGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesHeaderMd5LengthAndContent() throws Exception {
        byte[] apk = new byte[10000];
        for (int i = 0; i < apk.length; i++) {
            // i * 31 cut to a byte repeats only every 256 bytes, so any shifted or reordered copy
            // fails the content check.
            apk[i] = (byte) (i * 31);
        }
        File src = tmp.newFile("plugin.apk");
        Files.write(src.toPath(), apk);
        // The "out" directory does not exist yet, so reading the file back shows that write
        // created it.
        File out = new File(tmp.getRoot(), "out/plugin.pub");

        assertTrue(PluginPublishFileGenerator.write(src.getPath(), out.getPath(), 2, 46, 0x1234abcd));

        try (DataInputStream in = new DataInputStream(new FileInputStream(out))) {
            assertEquals(2, in.readInt());
            assertEquals(46, in.readInt());
            assertEquals(0x1234abcd, in.readInt());
            // The digest is expected as 32 lowercase hex digits, zero-padded by %032x and read
            // with readUTF; readAllBytes then proves that nothing follows the content.
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
            assertEquals(md5, in.readUTF());
            assertEquals(0, in.readInt());
            assertEquals(apk.length, in.readInt());
            assertArrayEquals(apk, in.readAllBytes());
        }
        assertFalse(PluginPublishFileGenerator.write(new File(tmp.getRoot(), "missing.apk").getPath(),
                new File(tmp.getRoot(), "missing.pub").getPath(), 2, 46, 0));
    }
}
