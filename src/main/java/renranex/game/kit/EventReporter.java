/*
 * Static helpers turn app events into analytics ActionEvents and expose session and init ids. Each
 * is gated on BaseEvent.BASE having a corp key, which the code treats as the sign that init has
 * run. Event names must split into exactly three underscore-separated parts and are sent with an
 * APP_ prefix.
 */
package renranex.game.kit;

import renranex.game.lib.core.analytics.BaseEvent;
import renranex.game.lib.core.analytics.event.ActionEvent;
import renranex.game.lib.core.log.Logger;

import org.json.JSONObject;

/**
 * 用于对接后台统计功能
 *
 */
public class EventReporter {
    public static void sendEvent(String evtName) {
        sendEvent(evtName, null);
    }

    public static void sendEvent(String evtName, JSONObject ext) {
        Logger.Info("Client send event "+evtName+", "+ext);
        // split drops trailing empty parts but keeps inner ones. So "A_B_C" passes, "A_B_" yields
        // two parts and fails, and "A__B" yields three and passes.
        if (evtName !=null && evtName.split("_").length == 3){
            if (BaseEvent.BASE.getCorpKey() == null){
                Logger.Error("SendEvent失败，请先调用init!");
                return;
            }
            try {
                ActionEvent event = new ActionEvent();
                event.setEvt("APP_"+ evtName);
                if (ext != null){
                    event.setExt(ext);
                }
                event.send();
            }catch (Exception e){
                Logger.Error("SendEvent失败，error: "+e.getLocalizedMessage());
            }
        }else {
            Logger.Error("SendEvent失败，event格式错误！");
        }
    }

    /**
     * 统计用户身份id
     * @param uid  用户身份id
     */
    public static void setUserGuid(String uid){
        if (BaseEvent.BASE.getCorpKey() == null){
            Logger.Error("SendEvent失败，请先调用init!");
            return;
        }
        BaseEvent.BASE.setUserGuid(uid);
    }


    /**
     * 获取sessionId，未初始化时返回null
     * @return sessionId
     */
    public static String getSessionId(){
        if (BaseEvent.BASE.getCorpKey() == null){
            Logger.Error("SendEvent失败，请先调用init!");
            return null;
        }
        return BaseEvent.BASE.getSessionId();
    }


    public static String getInitId(){
        if (BaseEvent.BASE.getCorpKey() == null){
            Logger.Error("SendEvent失败，请先调用init!");
            return null;
        }
        return BaseEvent.BASE.getInitId();
    }
}
