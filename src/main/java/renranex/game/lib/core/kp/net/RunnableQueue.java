/*
 * Runs one queue HTTP call, either push, heartbeat or pop depending on which constructor built the
 * instance, and delivers the outcome on the main thread. run builds a JSON body holding the ticket
 * and the current time. executeQueueTask then picks the endpoint from Urls by queueType, POSTs the
 * body and turns the HTTP response into a QueueResult. That result is posted to a Handler on the
 * main looper, which calls the callback set by the constructor. Type and callback are fixed at
 * construction, so each instance serves one operation.
 */
package renranex.game.lib.core.kp.net;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import renranex.game.lib.core.log.Logger;

import org.json.JSONObject;

/**
 * Executes a queue HTTP request and posts the result back to the main looper.
 */
public class RunnableQueue implements Runnable {
    /**
     * Error text handed to callbacks for any non-200 status or exception; the parameter check in
     * executeQueueTask reports its own message instead.
     */
    private static final String defaultErrorMsg = "服务异常，请稍后再试";

    /**
     * Carries the outcome from the worker thread to the callback: code 0 when a 200 response has a
     * first line, -2 for a 408 or a 200 with no line, -1 for anything else; error is null only for
     * a 200.
     */
    public static class QueueResult {
        public int code;
        public String ret;
        public String error;
    }

    /**
     * Decides both which Urls endpoint executeQueueTask calls and which callback field run
     * invokes.
     */
    private static final int TYPE_QUEUE_PUSH = 1;
    private static final int TYPE_QUEUE_HEARTBEAT = 2;
    private static final int TYPE_QUEUE_POP = 3;

    /**
     * The three callback interfaces share one signature; having separate types is what lets the
     * three constructor overloads tell the operations apart.
     */
    public interface IQueuePushCallback {
        /**
         * @param error {@code null} if success otherwise error message
         * @param ret   {@code null} if error otherwise api return as JSON String
         */
        void onResult(int code, String ret, String error);
    }

    public interface IQueueHeatBeatCallback {
        /**
         * @param error {@code null} if success otherwise error message
         * @param ret   {@code null} if error otherwise api return as JSON String
         */
        void onResult(int code, String ret, String error);
    }

    public interface IQueuePopCallback {
        /**
         * @param error {@code null} if success otherwise error message
         * @param ret   {@code null} if error otherwise api return as JSON String
         */
        void onResult(int code, String ret, String error);
    }

    /**
     * Bound to the main looper at construction, so callbacks run on the UI thread no matter which
     * thread executes run.
     */
    private final Handler mHandler;
    private final String mTicket;
    private final int queueType;

    /**
     * Only the field matching queueType is assigned; the other two stay null and are never called.
     */
    private IQueueHeatBeatCallback mQueueHeartBeatCallback;
    private IQueuePushCallback mQueuePushCallback;
    private IQueuePopCallback mQueuePopCallback;

    /**
     * A null callback is tolerated: the request still runs and run skips delivery, though a bare
     * null argument needs a cast to pick an overload.
     */
    public RunnableQueue(String ticket, IQueueHeatBeatCallback heartBeatCallback) {
        mHandler = new Handler(Looper.getMainLooper());
        mTicket = ticket;
        mQueueHeartBeatCallback = heartBeatCallback;
        queueType = TYPE_QUEUE_HEARTBEAT;
    }

    public RunnableQueue(String ticket, IQueuePopCallback queuePopCallback) {
        mHandler = new Handler(Looper.getMainLooper());
        mTicket = ticket;
        mQueuePopCallback = queuePopCallback;
        queueType = TYPE_QUEUE_POP;
    }

    public RunnableQueue(String ticket, IQueuePushCallback queuePushCallback) {
        mHandler = new Handler(Looper.getMainLooper());
        mTicket = ticket;
        mQueuePushCallback = queuePushCallback;
        queueType = TYPE_QUEUE_PUSH;
    }

    @Override
    public void run() {
        Logger.Info("队列任务：mTicket = " + mTicket + ";queueType = " + queueType);

        // If building the JSON throws, queueParams stays null and executeQueueTask returns code -1
        // without opening a connection.
        String queueParams = null;
        try {
            JSONObject queueParamsJson = new JSONObject();
            queueParamsJson.put("ticket", mTicket);
            queueParamsJson.put("ts", System.currentTimeMillis());
            queueParams = queueParamsJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Blocking network call, so run has to execute on a worker thread; Android throws
        // NetworkOnMainThreadException for network access on the main thread.
        QueueResult mQueueResult = executeQueueTask(queueParams);

        // The lambda captures the effectively final result object and reads it on the main thread
        // after this method has returned.
        mHandler.post(() -> {
            switch (queueType) {
                case TYPE_QUEUE_HEARTBEAT:
                    if (mQueueHeartBeatCallback != null) {
                        mQueueHeartBeatCallback.onResult(mQueueResult.code, mQueueResult.ret, mQueueResult.error);
                    }
                    break;
                case TYPE_QUEUE_POP:
                    if (mQueuePopCallback != null) {
                        mQueuePopCallback.onResult(mQueueResult.code, mQueueResult.ret, mQueueResult.error);
                    }
                    break;
                case TYPE_QUEUE_PUSH:
                    if (mQueuePushCallback != null) {
                        mQueuePushCallback.onResult(mQueueResult.code, mQueueResult.ret, mQueueResult.error);
                    }
                    break;
            }
        });
    }

    private QueueResult executeQueueTask(String queueParams) {

        // Stays empty if queueType matched no case, which the check below turns into a -1 result.
        String url = "";
        switch (queueType) {
            case TYPE_QUEUE_HEARTBEAT:
                url = Urls.getQueueHeatBeatUrl();
                break;
            case TYPE_QUEUE_POP:
                url = Urls.getQueuePopUrl();
                break;
            case TYPE_QUEUE_PUSH:
                url = Urls.getQueuePushUrl();
                break;
        }
        Logger.Info("executeQueueTask - url : " + url);
        QueueResult mQueueResult = new QueueResult();
        // Rejects the call before any I/O, with code -1 and a descriptive error rather than the
        // generic message.
        if (url.isEmpty() || queueParams == null || queueParams.isEmpty()) {
            mQueueResult.code = -1;
            mQueueResult.ret = null;
            mQueueResult.error = "params == null || params.isEmpty() || url.isEmpty()";
            return mQueueResult;
        }

        InputStreamReader in = null;
        BufferedReader reader = null;
        OutputStream out = null;
        try {
            URL requestUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            // Connect and read each wait up to 15 seconds; a timeout throws and is mapped to code
            // -1 by the catch.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type",
                    "application/json" + "; charset=" + "UTF-8");
            conn.setRequestProperty("accept", "application/json");
            // Content-Length is taken from the byte count of this array, so it matches exactly
            // what is written below.
            byte[] data = queueParams.getBytes();
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            out = conn.getOutputStream();
            out.write(data);
            out.flush();
            // Blocks until the status line arrives, sending the request first if it has not gone
            // out yet.
            int code = conn.getResponseCode();
            Logger.Info("code:" + code);
            if (code == 200) {
                in = new InputStreamReader(conn.getInputStream());
                reader = new BufferedReader(in);
                // Only the first line of the body becomes ret; an empty body gives null here,
                // which maps to code -2.
                String result = reader.readLine();
                Logger.Info("result=" + result);
                mQueueResult.code = result != null ? 0 : -2;
                mQueueResult.ret = result;
                mQueueResult.error = null;
            } else if (code == 408) {
                mQueueResult.code = -2;
                mQueueResult.ret = null;
                mQueueResult.error = defaultErrorMsg;
            } else {
                mQueueResult.code = -1;
                mQueueResult.ret = null;
                mQueueResult.error = defaultErrorMsg;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mQueueResult.code = -1;
            mQueueResult.ret = null;
            mQueueResult.error = defaultErrorMsg;
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
                if (reader != null) reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mQueueResult;
    }

}
