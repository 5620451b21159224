/*
 * Fetches a URL into memory with HttpURLConnection, optionally writes it to a file and reports
 * through IHttp, all blocking the calling thread. Each attempt in download runs get, then save;
 * the first attempt to finish both reports success and returns, otherwise the last error is
 * reported.
 */
package com.nortetec.base.http;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP downloads of the streaming SDK.
 */
public class HttpUtils {
    private static final int TIMEOUT_MS = 10000;
    private static final long RETRY_DELAY_MS = 500;

    /**
     * GETs url on the calling thread, trying again up to retryCount times; the bytes are also
     * written to path when one is given. The callback gets the bytes or the last error.
     */
    public static void download(String url, String path, int retryCount, IHttp callback) {
        String error = "empty url";
        // Attempts number max(0, retryCount) + 1: a retryCount of 2 gives 3 attempts and a
        // negative count gives 1. A null or empty url skips the loop, so the failure callback gets
        // "empty url".
        for (int attempt = 0; !TextUtils.isEmpty(url) && attempt <= Math.max(0, retryCount); attempt++) {
            if (attempt > 0) {
                try {
                    Thread.sleep(RETRY_DELAY_MS);
                } catch (InterruptedException e) {
                    // An interrupt during the pause ends the retries; the failure callback then
                    // gets the previous attempt's error.
                    break;
                }
            }
            try {
                byte[] data = get(url);
                // A failed save counts as a failed attempt, so the whole download is repeated and
                // no success is reported for that try.
                if (!TextUtils.isEmpty(path)) {
                    save(data, new File(path));
                }
                if (callback != null) {
                    callback.onGameScreenshots(url, data);
                }
                return;
            } catch (IOException e) {
                error = e.getMessage();
            }
        }
        if (callback != null) {
            callback.onGameScreenshotsFail(error);
        }
    }

    private static byte[] get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Any status other than 200 becomes an IOException, so it is retried like a network
            // error.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return out.toByteArray();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void save(byte[] data, File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
