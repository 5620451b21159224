/*
 * Does one blocking POST of the ticket and the current millis to the report-state URL, so it must
 * run off Android's main thread. Every outcome, including HTTP or parse failures, ends in exactly
 * one onResult call when a callback is set.
 */
package renranex.game.lib.core.kp.net;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import renranex.game.lib.core.log.Logger;

/**
 * Reports the first rendered frame of a session: POST {ticket, ts}; errno 0 means the server took it.
 */
public class RunnableReportState implements Runnable {

    public interface ICallback {
        void onResult(int errno, String errmsg);
    }

    private final String mTicket;
    private final ICallback mCallback;

    public RunnableReportState(String ticket, ICallback callback) {
        mTicket = ticket;
        mCallback = callback;
    }

    @Override
    public void run() {
        // Every branch below assigns both values, so the callback after finally always has them.
        int errno;
        String errmsg;
        HttpURLConnection conn = null;
        try {
            JSONObject params = new JSONObject();
            params.put("ticket", mTicket);
            params.put("ts", System.currentTimeMillis());
            conn = (HttpURLConnection) new URL(Urls.getReportStateUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.toString().getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            if (code == 200) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    // Only the first line of the body is parsed. A body spread over several lines
                    // fails to parse and lands in the catch with errno -1.
                    JSONObject result = new JSONObject(reader.readLine());
                    // A body without code gives -1, the same errno as a thrown failure.
                    errno = result.optInt("code", -1);
                    errmsg = result.optString("msg");
                }
            } else {
                // A non-200 status becomes errno itself, so a 500 gives errno 500 and errmsg "http
                // 500".
                errno = code;
                errmsg = "http " + code;
            }
        } catch (Exception e) {
            Logger.Error("report state failed: " + e);
            errno = -1;
            // valueOf turns a null exception message into the text null.
            errmsg = String.valueOf(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The callback runs on whatever thread runs this Runnable.
        if (mCallback != null) {
            mCallback.onResult(errno, errmsg);
        }
    }
}
