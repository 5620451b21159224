/*
 * Checks for newer versions of two components, named mini and plugin in the reply, on whatever
 * thread runs it. run() calls requestNewVersion, which POSTs the JSON from getRequestParams and
 * returns the response body or an empty string. run() then parses the reply and hands a
 * NewVersionBean and a status to the callback. The callback is called on every path: with a bean
 * and status 1 only when the reply's c field is 0, and with null and 0 otherwise.
 */
package kp.cloud.game.net;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import kp.cloud.game.constants.Urls;
import kp.cloud.game.net.bean.NewVersionBean;
import kp.cloud.game.utils.Logger;

import org.json.JSONObject;

public class RunnableCheckVersion implements Runnable {
    private static final String TAG = "RunnableCheckVersion";
    private Context context;
    private String corpId;
    private String channel;
    private String m_name;
    private int m_code;
    private String p_name;
    private int p_code;
    private String pkgname;

    private IRequestCallback<NewVersionBean> callback;

    public RunnableCheckVersion(Context context, String corpId, String channel, String m_name, int m_code, String p_name, int p_code, String pkgname, IRequestCallback<NewVersionBean> callback) {
        this.context = context;
        this.channel = channel;
        this.corpId = corpId;

        this.m_name = m_name;
        this.m_code = m_code;
        this.p_name = p_name;
        this.p_code = p_code;
        this.pkgname = pkgname;

        this.callback = callback;
    }

    @Override
    public void run() {
        // Stays 0 unless the whole success branch completes. Any exception during parsing,
        // including the one from an empty reply or a missing d object, leaves status 0 and result
        // null.
        int status = 0;
        NewVersionBean result = null;
        try {
            String content = requestNewVersion();
            Logger.info(TAG, "checkNewVersion:" + content);
            JSONObject jObject = new JSONObject(content);
            int code = jObject.getInt("c");
            if (code == 0) {
                JSONObject obj = jObject.getJSONObject("d");
                result = new NewVersionBean();
                // Either section may be absent from d, and its field on the bean then stays null,
                // so the callback must check each before use. Missing numbers default to 0 and
                // missing strings to empty.
                JSONObject mini = obj.optJSONObject("mini");
                if (mini != null) {
                    result.mini = new NewVersionBean.MiniNewVersion();
                    result.mini.name = mini.optString("name");
                    result.mini.code = mini.optInt("code", 0);
                    result.mini.desc = mini.optString("desc");
                    result.mini.downloadUrl = mini.optString("download");
                    result.mini.marketUrl = mini.optString("market");
                    result.mini.isForce = mini.optInt("force", 0);
                }
                JSONObject plugin = obj.optJSONObject("plugin");
                if (plugin != null) {
                    result.plugin = new NewVersionBean.PluginNewVersion();
                    result.plugin.name = plugin.optString("name");
                    result.plugin.code = plugin.optInt("code", 0);
                    result.plugin.desc = plugin.optString("desc");
                    result.plugin.downloadUrl = plugin.optString("download");
                    // The explicit empty default matches what optString already returns for a
                    // missing key.
                    result.plugin.downloadMd5 = plugin.optString("md5", "");
                    result.plugin.isForce = plugin.optInt("force", 0);
                }
                status = 1;
            } else {
                Logger.error(TAG, "checkNewVersion failure:" + jObject.getString("m"));
            }
        } catch (Exception e) {
            Logger.error(TAG, "checkNewVersion error:" + e.getMessage());
        }

        if (callback != null) {
            callback.onResult(result, status);
        }
    }


    /**
     * If a put throws, the keys added so far are still returned, and the request goes out with
     * them. lang is the device's current language code from Locale.getDefault().
     */
    private String getRequestParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("corpkey", corpId);
            params.put("channel", channel);

            params.put("mcode", m_code);
            params.put("mname", m_name);
            params.put("pcode", p_code);
            params.put("pname", p_name);
            params.put("pkgname", pkgname);
            params.put("lang", Locale.getDefault().getLanguage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params.toString();
    }

    private String requestNewVersion() {
        HttpURLConnection urlConnection = null;

        String content = getRequestParams();
        // Uses the platform default charset, which is UTF-8 on Android and matches the
        // Content-Type header. Content-Length is set from this byte count rather than the
        // character count, so a value such as "é" counts as 2 bytes, not 1.
        byte[] body = content.getBytes();
        OutputStream outStream = null;
        try {
            String url = Urls.getEnvUrl("/kp/api/micro/app/new/version/info");
            URL urlPath = new URL(url);
            urlConnection = (HttpURLConnection) urlPath.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);

            // Every request property must be set before getOutputStream, because that call starts
            // the connection.
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("accept", "application/json");
            urlConnection.setRequestProperty("Content-Length", String.valueOf(body.length));


            outStream = urlConnection.getOutputStream();
            outStream.write(body);
            outStream.flush();

            StringBuffer strBuffer = new StringBuffer();
            // The body must be fully written before this call. getResponseCode completes the
            // request and waits for the reply.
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
            // The output stream is closed, and disconnecting closes the response or error stream
            // and the connection.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (Exception ignored) {

                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return "";
    }
}
