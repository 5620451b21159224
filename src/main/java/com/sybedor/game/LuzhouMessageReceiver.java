/*
 * Reads the action field from JSON messages and hands each action known to SocialHelper, together
 * with the raw message, to one lazily created helper. Null, non-JSON or action-less messages are
 * ignored.
 */
package com.sybedor.game;

import android.app.Activity;

import com.renranex.xsupport.databus.DataBusObserver;
import com.sybedor.game.social.SocialHelper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 游戏消息接收器
 */
public class LuzhouMessageReceiver implements DataBusObserver<String> {

    public static final String Action_GetShanYanPhoneNum = "shanyan";

    /**
     * Held weakly so the receiver does not keep the activity alive; get() may return null once the
     * activity is collected.
     */
    private final WeakReference<Activity> mRef;

    public LuzhouMessageReceiver(Activity activity) {
        mRef = new WeakReference<>(activity);
    }

    private SocialHelper socialHelper;

    @Override
    public void onChanged(String msg) {
        String action = null;
        if (msg != null) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                if (jsonObject.has("action")) {
                    action = jsonObject.optString("action");
                }
            } catch (Exception e) {

            }
        }
        if(action == null){
            return;
        }
        try {

            if(SocialHelper.contains(action)){
                // The helper is built once, bound to whatever activity the reference held at the
                // first matching action, and reused afterwards.
                if(socialHelper == null){
                    socialHelper = new SocialHelper(mRef.get());
                }
                socialHelper.execute(action,msg);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
