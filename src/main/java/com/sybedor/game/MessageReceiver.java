/*
 * Reads the action field from JSON messages and, for the shanyan action, starts a fresh ShanYan
 * login with the weakly held activity and the corp key. Other, malformed or action-less messages
 * are ignored.
 */
package com.sybedor.game;

import android.app.Activity;

import com.renranex.xsupport.databus.DataBusObserver;
import com.sybedor.game.shanyan.ShanYan;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 游戏消息接收器
 */
public class MessageReceiver implements DataBusObserver<String> {

    public static final String Action_GetShanYanPhoneNum = "shanyan";

    private final WeakReference<Activity> mRef;

    public MessageReceiver(Activity activity) {
        mRef = new WeakReference<>(activity);
    }

    @Override
    public void onChanged(String msg) {
        String action = null;
        if(msg != null){
            try {
                JSONObject jsonObject = new JSONObject(msg);
                if(jsonObject.has("action")){
                    action = jsonObject.optString("action");
                }
            }catch (Exception e){

            }
        }
        if(action == null){
            return;
        }
        try {
            if (action.equals(Action_GetShanYanPhoneNum)){
                // The login runs only when BuildConfig.SHANYAN_appId is non-null; any exception
                // thrown during it is printed, not propagated.
                if (BuildConfig.SHANYAN_appId != null) {
                    new ShanYan(mRef.get(), Enviroment.getInstance().getmCorpKey()).loginMethod();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
