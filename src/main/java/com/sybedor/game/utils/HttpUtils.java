/*
 * Sends one form-encoded POST naming a function and its JSON parameters. It reads the whole answer
 * body as UTF-8 and parses it as a JSON object. The status and the parsed body come back together
 * in Result. Any exception on the way is logged and gives null. The connection is disconnected in
 * finally whenever it was opened.
 */
package com.sybedor.game.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * One blocking call to a function of a service script: POST f=&lt;func&gt;&amp;p=&lt;JSON params&gt;
 * (form-encoded). Call it off the main thread.
 */
public class HttpUtils {

    /**
     * A Result is returned once the server answers with a status, so a 4xx or 5xx answer still
     * gives a Result rather than null.
     */
    public static class Result {
        /** HTTP status of the answer. */
        public int code;
        /** The answer's JSON body, null when it is not a JSON object. */
        public JSONObject data;
    }

    /** Null when the service cannot be reached. */
    public static Result request(String url, String func, JSONObject params) {
        HttpURLConnection conn = null;
        try {
            String body = "f=" + URLEncoder.encode(func, "UTF-8")
                    + "&p=" + URLEncoder.encode(params == null ? "{}" : params.toString(), "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            Result result = new Result();
            result.code = conn.getResponseCode();
            // For a status of 400 and above, getInputStream throws, so the body comes from the
            // error stream instead. That stream can be null when there is no body, and data then
            // stays null.
            InputStream is = result.code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (is != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = is.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                is.close();
                try {
                    result.data = new JSONObject(out.toString("UTF-8"));
                } catch (Exception notJson) {
                    result.data = null;
                }
            }
            return result;
        } catch (Exception e) {
            Logger.error("HttpUtils", func + ": " + e.getMessage());
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
