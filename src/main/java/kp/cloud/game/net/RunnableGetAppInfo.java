/*
 * Fetches channel configuration for a corp key and stores it through AppInfoConfig.saveConfig, on
 * whatever thread runs it. requestAppInfo sends a GET and returns the body or an empty string.
 * run() parses the reply and saves the d object only when c is 0. Nothing is reported back:
 * failures, including an empty reply that fails to parse, are only logged.
 */
package kp.cloud.game.net;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import kp.cloud.game.constants.Urls;
import kp.cloud.game.utils.Logger;

import org.json.JSONObject;

public class RunnableGetAppInfo implements Runnable {
    private static final String TAG = "RunnableGetAppInfo";
    private Context context;
    private String corpId;

    public RunnableGetAppInfo(Context context, String corpId) {
        this.corpId = corpId;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String content = requestAppInfo(corpId);
            Logger.info(TAG, "requestAppinfo:" + content);
            JSONObject jObject = new JSONObject(content);
            int code = jObject.getInt("c");
            if (code == 0) {
                JSONObject obj = jObject.getJSONObject("d");
                // The context is used only here, passed to saveConfig together with the server's d
                // object.
                AppInfoConfig.saveConfig(context, obj);
            } else {
                Logger.error(TAG, "requestAppInfo faile:" + jObject.getString("m"));
            }
        } catch (Exception e) {
            Logger.error(TAG, "requestAppInfo error:" + e.getMessage());
        }
    }

    private String requestAppInfo(String corpKey) {
        String url = Urls.getEnvUrl("/kp/api/cp/resource/channel/data");
        Logger.info(TAG, "url:" + url);

        HttpURLConnection urlConnection = null;

        try {
            // The corp key is appended to the query exactly as given, without URL encoding, so it
            // must contain only characters that are valid in a query.
            String reqParam = "?corpKey=" + corpKey;
            URL urlPath = new URL(url + reqParam + "&version=2.3.9");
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

                Logger.error(TAG, "appInfo response code:" + code + "msg:" + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Disconnecting closes the response or error stream and the connection with it.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Reached on a non-200 status or any exception. The empty string makes the JSON parse in
        // run() throw, and run() logs that.
        return "";
    }

}
