/*
 * Sends a heartbeat to the server every 30 seconds on an AsyncTask background thread until it is
 * stopped. doInBackground builds a JSON payload from the device and session ids plus the two
 * strings passed to execute, and hands it to requestBeet. requestBeet sends the payload as a
 * URL-encoded GET query and returns the response body or an empty string; the loop then checks the
 * reply's code field. The volatile flag, cleared by stop() from any thread, decides when the loop
 * ends. onPostExecute then reports to the optional callback whether any heartbeat succeeded.
 */
package kp.cloud.game.net;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kp.cloud.game.utils.Logger;

import renranex.game.lib.core.analytics.BaseEvent;
import renranex.game.lib.core.bean.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestTimeBeetTask extends AsyncTask<String, Void, Boolean> {

    private static final String TAG = "RequestBeetTask";
    /**
     * Heartbeat period in seconds. It sets the sleep length (30 × 1000 = 30000 ms) and is also
     * sent to the server as the interval field, so the two stay in step.
     */
    private static final int BEET_TIME = 30; //30s
    private Context mContext;
    private ICallback mCallback;

    /**
     * Read by the background loop and written from other threads, so it is volatile and a stop() is
     * seen by the next pass.
     */
    private volatile boolean isBeeting;

    public RequestTimeBeetTask(Context context) {
        // Set here rather than in doInBackground, so a stop() made before the task starts running
        // is kept.
        isBeeting = true;
        mContext = context;
    }

    public RequestTimeBeetTask(Context context, ICallback callback) {
        this(context);
        mCallback = callback;
    }

    /**
     * Only asks the loop to end. A pass already under way finishes its request and its sleep
     * before the flag is read again, which can take up to 30 s plus the network timeouts.
     */
    public void stop() {
        isBeeting = false;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Becomes true once any pass gets code 0 and is never reset, so a later failing heartbeat
        // does not turn the final result back to false.
        boolean result = false;
        while (isBeeting) {
            try {
                String initId = BaseEvent.BASE.getInitId();
                String sessionId = BaseEvent.BASE.getSessionId();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceid", AppInfo.getDeviceId());
                jsonObject.put("uid", AppInfo.getAppUuid());
                // execute must be given at least two strings: params[0] is sent as corpkey and
                // params[1] as gmpkg. With fewer, the lookup throws outside the JSONException
                // catch and ends the task.
                jsonObject.put("corpkey", params[0]);
                jsonObject.put("gmpkg", params[1]);

                // Null ids are sent as empty strings, so these keys are always present in the
                // payload.
                sessionId = sessionId == null ? "" : sessionId;
                jsonObject.put("sessionid", sessionId);
                initId = initId == null ? "" : initId;
                jsonObject.put("initsid", initId);
                jsonObject.put("customeruid", "");

                // Taken fresh on every pass, so each heartbeat carries its own send time.
                long timestamp = System.currentTimeMillis();
                jsonObject.put("clnttm", timestamp); // 毫秒时间戳
                jsonObject.put("ostype", "andr");

                JSONObject thirddata = new JSONObject();
                jsonObject.put("thirddata", thirddata);

                jsonObject.put("interval", BEET_TIME);

                String content = requestBeet(jsonObject);
                Logger.info(TAG, "requestTimeBeet:" + content);

                // When requestBeet fails it returns an empty string, and parsing that throws
                // JSONException. The catch below logs it, and the loop still sleeps and tries
                // again.
                JSONObject jObject = new JSONObject(content);
                int code = jObject.getInt("code");
                if (code == 0) {
                    result = true;
                } else {
                    Logger.error(TAG, "requestTimeBeet faile:" + jObject.getString("msg"));
                }

            } catch (JSONException e) {

                e.printStackTrace();
            }
            try {
                // The first heartbeat goes out at once, and each later one 30 seconds after the
                // previous pass ended. An interrupt here, such as from cancel(true), breaks out of
                // the loop even while the flag is still set.
                Thread.sleep(BEET_TIME * 1000);
            } catch (Exception e) {
                break;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread after the loop ends. AsyncTask does not call onPostExecute when
        // the task was cancelled.
        super.onPostExecute(result);
        // Clears the flag and hands the result to the callback, if one was given.
        isBeeting = false;
        if (mCallback != null) {
            mCallback.onResult(result);
        }
    }

    /**
     * Returns the raw body on HTTP 200 and an empty string on any other status or any exception,
     * so the caller handles a single failure value.
     */
    private String requestBeet(JSONObject jsonObject) {
        String url = "https://api.cloudgame.example/wdapp/tm/beet";
        Logger.info(TAG, "url:" + url);

        HttpURLConnection urlConnection = null;

        String content = jsonObject.toString();
        try {
            // The JSON is URL-encoded, so its characters cannot split the query.
            String reqParam = "&p=" + URLEncoder.encode(content, "UTF-8");
            URL urlPath = new URL(url + "?f=WDAPP_BEET" + reqParam + "&version=2.3.9");
            urlConnection = (HttpURLConnection) urlPath.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setDoInput(true);

            StringBuffer strBuffer = new StringBuffer();
            final int code = urlConnection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    strBuffer.append(line);
                }
                return strBuffer.toString();

            } else {
                // The error body is read only for the log. If the error stream is null or cannot
                // be read, msg stays null.
                String msg = null;
                try {
                    InputStream inputStream = urlConnection.getErrorStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        strBuffer.append(line);
                    }
                    msg = strBuffer.toString();
                } catch (Exception ignored) {

                }

                Logger.error(TAG, "timeBeet response code:" + code + "msg:" + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnecting closes the response or error stream and the connection with it.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return "";
    }

    public interface ICallback {
        void onResult(boolean result);
    }

}
