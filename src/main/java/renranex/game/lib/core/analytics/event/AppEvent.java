/*
 * Builds an "app" analytics event that describes the client. The head carries the ids, client
 * time, tenant key, user id and channel. The body carries the platform, SDK version and type, user
 * agent and app version, all read from AppInfo. sendAppEvent creates and sends one event in a
 * single call.
 */
package renranex.game.lib.core.analytics.event;

import android.content.Context;

import renranex.game.lib.core.analytics.BaseEvent;
import renranex.game.lib.core.bean.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEvent extends BaseEvent<AppEvent> {

    private static final String CLIENT_INFO_FILE = "MobClickAgent_ClientInfo.txt";

    public static void sendAppEvent( Context context){
        new AppEvent(context).send();
    }

    public AppEvent(Context context) {
        // The context argument is not used; the identity fields come only from BASE.
        super(BASE);
    }

    @Override
    public synchronized JSONObject getP() {
        // The payload is cached after the first build. The method is synchronized, so concurrent
        // callers share a single build.
        if (mReqParams != null && mReqParams.length() > 0) {
            return mReqParams;
        }

        try {
            mReqParams = new JSONObject();

            JSONObject head = new JSONObject();
            head.put("initid", initid);
            head.put("sessionid", sessionid);
            head.put("deviceid", deviceid);
            // This event names its client time key clttm, while ActionEvent uses clnttm.
            head.put("clttm", System.currentTimeMillis());
            head.put("corpkey", corpKey);
            head.put("userid", AppInfo.getAppUuid() != null ? AppInfo.getAppUuid() : "");
            head.put("channel", AppInfo.getChannel() != null ? AppInfo.getChannel() : "");

            JSONObject body = new JSONObject();
            body.put("from", "android");
            String sdkver = AppInfo.getSdkVerName();
            // Missing AppInfo values become empty strings, so every body key is always present.
            body.put("sdkver", (sdkver != null) ? sdkver : "");
            String sdktype = AppInfo.getSdkVerType();
            body.put("sdktype", (sdktype != null) ? sdktype : "");
            String ua = AppInfo.getUserAgent();
            body.put("ua", ua != null ? ua : "");
            String appver = AppInfo.getAppVersionName();
            body.put("appver", appver != null ? appver : "");

            mReqParams.put("head", head);
            mReqParams.put("body", body);
            return mReqParams;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getF() {
        return "app";
    }
}
