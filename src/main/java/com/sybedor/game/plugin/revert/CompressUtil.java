/*
 * Unpacks a gzip-compressed tar archive into a directory with Apache Commons Compress. The gzip
 * stream feeds the tar reader, which yields the entries in order. Each file entry is copied from
 * the tar stream to disk before the next entry is read.
 */
package com.sybedor.game.plugin.revert;

import android.util.Log;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CompressUtil {

    private static final String TAG = "CompressUtil";

    /**
     * Extracts a .tar.gz into destDir (made if missing). Entries that would land outside destDir
     * are skipped. Returns false when the archive cannot be read.
     */
    public static boolean untarGZip(File tarGz, String destDir) {
        File dest = new File(destDir);
        try (TarArchiveInputStream tar = new TarArchiveInputStream(
                new GzipCompressorInputStream(new BufferedInputStream(new FileInputStream(tarGz))))) {
            // Canonical form with a trailing separator, so a sibling directory such as
            // "dest-other" cannot pass the prefix check below.
            String base = dest.getCanonicalPath() + File.separator;
            TarArchiveEntry entry;
            while ((entry = tar.getNextTarEntry()) != null) {
                File out = new File(dest, entry.getName());
                // Canonicalising resolves "..", so an entry such as "../x" gives a path outside
                // base and is logged and skipped.
                if (!out.getCanonicalPath().startsWith(base)) {
                    Log.e(TAG, "entry outside of dest dir: " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parents are made here because a file entry can come before its directory
                    // entry, or without one.
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        byte[] buf = new byte[8192];
                        int len;
                        // read returns -1 at the end of the current entry, not at the end of the
                        // archive.
                        while ((len = tar.read(buf)) != -1) {
                            os.write(buf, 0, len);
                        }
                    }
                }
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "untar error " + e.getMessage());
            return false;
        }
    }
}
