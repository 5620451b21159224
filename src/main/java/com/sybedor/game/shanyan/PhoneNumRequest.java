/*
 * Performs one form-encoded HTTPS POST on an AsyncTask background thread, sending the corp key and
 * token passed to execute, and turns the reply into a map. On HTTP 200 with body field "c" equal
 * to 200, the map holds every entry of the "d" object. Any other outcome leaves a single "error"
 * entry. onPostExecute then passes the map to the callback on the main thread, so setCallback must
 * be called before execute for the result to arrive.
 */
package com.sybedor.game.shanyan;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PhoneNumRequest extends AsyncTask<String,Void , Map<String, Object>> {

    static private final String TAG = "AccountTask";
    /**
     * Receives the result map on the main thread; when null, the result is dropped.
     */
    private ICallback mCallback;

    /**
     * Returns this so setting the callback and starting the task chain, as in new
     * PhoneNumRequest().setCallback(cb).execute(corpKey, token).
     */
    public PhoneNumRequest setCallback(ICallback callback) {
        this.mCallback = callback;
        return this;
    }

    @Override
    protected Map doInBackground(String... params) {
        // Expects at least two params, corp key first and token second; fewer throws
        // ArrayIndexOutOfBoundsException on the worker thread.
        final String corpKey = params[0];
        String token = params[1];

        return request(corpKey, token);
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        if (mCallback != null) {
            mCallback.onResult(result);
        }
    }

    /**
     * Never returns null: every path returns resultMap, either filled from "d" or holding an
     * "error" entry.
     */
    private Map request(String corpKey, String token) {


        HttpURLConnection conn = null;
        String path = "https://app.example/h5demo/Toc/shanyan_android.php";
        Map resultMap = new HashMap<String, Object>();
        String strReader = null;

        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // 10 * 1000 ms gives 10 seconds each for connecting and for reading.
            conn.setConnectTimeout(10*1000);
            conn.setReadTimeout(10*1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            String packageName = "com.example.app";
            // URLEncoder turns a space into '+', so token "a b" is sent as token=a+b.
            String postStr = "token="+URLEncoder.encode(token, "UTF-8") +"&corpkey="+URLEncoder.encode(corpKey, "UTF-8") +"&package="+packageName;

            Log.i(TAG, "req: " + path);
            OutputStream os = conn.getOutputStream();
            os.write(postStr.getBytes());
            os.flush();

            StringBuffer strBuf = new StringBuffer();
            // Blocks until the status line arrives, sending the written body first.
            int code = conn.getResponseCode();
            if(code == HttpURLConnection.HTTP_OK){
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                // readLine drops line terminators, so a multi-line body is joined without newlines
                // before JSON parsing.
                while((line = reader.readLine()) != null){
                    strBuf.append(line);
                }
                strReader = strBuf.toString();
                Log.i(TAG,"resp:" + strReader );

                JSONObject jsonObj= new JSONObject(strReader);
                // "c" is the status inside the body, separate from the HTTP code; if it is
                // missing, JSONException reaches the outer catch.
                int status = jsonObj.getInt("c");
                if (status == 200) {
                    //200表示获取成功
                    JSONObject dataMap = null;
                    dataMap = jsonObj.getJSONObject("d");
                    if (dataMap != null) {
                        // Values are copied as org.json objects, so a nested object stays a
                        // JSONObject in the map.
                        Iterator<String> keys = dataMap.keys();
                        while(keys.hasNext()) {
                            String key = keys.next();
                            Object value = dataMap.get(key);
                            resultMap.put(key, value);
                        }
                    }
                    return resultMap;
                } else {
                    // A non-200 "c" yields a map whose only entry is "error", holding the body's
                    // "m" message.
                    String msg = jsonObj.getString("m");
                    Log.e(TAG,"resp msg:" +msg );
                    resultMap.put("error", msg);
                    return resultMap;
                }

            }else{
                String errorReader = null;
                // Read failures here are swallowed, leaving errorReader null, so "error" then maps
                // to null.
                try {
                    //得到错误流
                    InputStream is=conn.getErrorStream();
                    //封装输入流is
                    BufferedReader br=new BufferedReader(new InputStreamReader(is));
                    //存放数据
                    String line=null;
                    while((line=br.readLine())!=null){
                        strBuf.append(line);
                    }
                    errorReader =  strBuf.toString();
                } catch (Exception e) {

                }

                Log.e(TAG,"resp code:" + code + ", msg:" +errorReader);
                resultMap.put("error", errorReader);

            }

        } catch (Exception e) {
            // Malformed replies, timeouts and I/O failures land here; getMessage may be null,
            // giving a null "error" value.
            Log.e(TAG, "request exception: " + e.getMessage());
            resultMap.put("error", e.getMessage());
        } finally {
            // Runs on every path, including the early returns above.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return resultMap;
    }

    public static interface ICallback {
        void onResult(Map<String, Object> result);
    }
}
