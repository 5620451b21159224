/*
 * Runs one account-server request as an AsyncTask. doInBackground builds a JSON body from the
 * shared fields (corpKey, pkgName, channelId, ts) plus the execute() arguments named by the type,
 * then posts it through request. onPostExecute hands the resulting map to the callback. The static
 * request and post are also used by PayActivity's ServerTask, so both share one answer format.
 */
package renranex.mini.cp.net;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import renranex.mini.cp.utils.Logger;

import org.json.JSONObject;

/**
 * One request to the account server, by type: "1" phone login (phone, smsCode, smsCodeId, userSign),
 * "5" send an SMS code (phone, smsType), "11" check a third-party user (guid, token, phone),
 * "12" auth login (uninqueId, ak, sign, time, phone). The server answers {code, msg, data}; the
 * callback gets data's fields on code 0, {"error": msg} otherwise, and null when the server cannot
 * be reached. It runs on the main thread.
 */
public class AccountTask extends AsyncTask<String, Void, Map<String, Object>> {
    private static final String TAG = "AccountTask";

    /**
     * Kept from the constructor; nothing in this class reads it.
     */
    private final Context mContext;
    private final String mType;
    private String mCorpKey;
    private String mPkgName;
    private String mChannelId;
    private ICallback mCallback;

    public interface ICallback {
        void onResult(Map<String, Object> result);
    }

    public AccountTask(Context context, String type) {
        mContext = context;
        mType = type;
    }

    public AccountTask setCorpKey(String corpKey) {
        mCorpKey = corpKey;
        return this;
    }

    public AccountTask setPkgName(String pkgName) {
        mPkgName = pkgName;
        return this;
    }

    public AccountTask setChannelId(String channelId) {
        mChannelId = channelId;
        return this;
    }

    public AccountTask setCallback(ICallback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    protected Map<String, Object> doInBackground(String... params) {
        try {
            JSONObject body = new JSONObject();
            body.put("corpKey", mCorpKey);
            body.put("pkgName", mPkgName);
            body.put("channelId", mChannelId);
            // The current time in milliseconds is added to every body.
            body.put("ts", System.currentTimeMillis());
            String url;
            String[] names;
            // Types are compared with equals, so a null or unknown type ends in the else branch
            // with a null result.
            if ("1".equals(mType)) {
                url = Urls.getPhoneLoginUrl();
                names = new String[]{"phone", "smsCode", "smsCodeId", "userSign"};
            } else if ("5".equals(mType)) {
                url = Urls.getSendSmsCodeUrl();
                names = new String[]{"phone", "smsType"};
            } else if ("11".equals(mType)) {
                url = Urls.getCheckUserUrl();
                names = new String[]{"guid", "token", "phone"};
            } else if ("12".equals(mType)) {
                url = Urls.getAuthLoginUrl();
                names = new String[]{"uninqueId", "ak", "sign", "time", "phone"};
            } else {
                Logger.error(TAG, "unknown task type " + mType);
                return null;
            }
            // Arguments are matched to names by position. Extra arguments are ignored, and missing
            // ones leave their names out of the body. For example, type "5" run as execute("p")
            // sends phone "p" and no smsType.
            for (int i = 0; i < names.length && i < params.length; i++) {
                body.put(names[i], params[i]);
            }
            return request(url, body);
        } catch (Exception e) {
            Logger.error(TAG, "task " + mType + " failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        if (mCallback != null) {
            mCallback.onResult(result);
        }
    }

    /**
     * Posts the body to one of the account or pay endpoints and reads the answer as the callback gets it.
     */
    public static Map<String, Object> request(String url, JSONObject body) throws Exception {
        // The body is parsed whatever the HTTP status was, since post also reads error responses.
        JSONObject json = new JSONObject(post(url, body.toString()));
        Map<String, Object> result = new HashMap<>();
        // A missing code reads as -1 and is treated as an error. For example, {"code":3} with no
        // msg gives {"error":"error 3"}.
        if (json.optInt("code", -1) != 0) {
            result.put("error", json.optString("msg", "error " + json.optInt("code", -1)));
            return result;
        }
        // Code 0 with no data object gives an empty map, which still counts as success.
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, data.get(key));
            }
        }
        return result;
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Connect and read each time out after 15 seconds, and a timeout surfaces as an
            // exception to the caller.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            StringBuilder sb = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    // readLine drops the line breaks and the lines are joined directly. That is
                    // harmless for JSON, where line breaks are only whitespace.
                    sb.append(line);
                }
            }
            return sb.toString();
        } finally {
            // disconnect sits in finally, so the connection is released on both success and
            // exception.
            conn.disconnect();
        }
    }
}
