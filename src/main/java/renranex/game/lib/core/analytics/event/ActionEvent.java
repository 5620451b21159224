/*
 * Builds "action" analytics events. The payload head holds the ids, a sequence number shared
 * across the process, the event code and the client time. The body holds the package, pad code and
 * user guid when set, plus any extra keys. Instances come from Normal.CREATOR or Error.CREATOR and
 * take their identity fields from BASE. getP builds the payload once and returns the cached object
 * on later calls. The string constants are the event codes passed as evt.
 */
package renranex.game.lib.core.analytics.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import renranex.game.lib.core.analytics.BaseEvent;
import renranex.game.lib.core.bean.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionEvent extends BaseEvent<ActionEvent> {

    /**
     * Shared by every ActionEvent in the process and starting at 0, so the first payload built
     * gets seqnum 1.
     */
    private static AtomicInteger mSerialNumGenerator = new AtomicInteger(0);

    private String evt;
    private JSONObject ext;

    /**
     * Copies the BASE fields, so an instance made before BaseEvent.init carries null ids.
     */
    public ActionEvent() {
        super(BASE);
    }

    public void setExt(JSONObject ext) {
        this.ext = ext;
    }

    public void setEvt(String evt) {this.evt = evt;}

    public static class Normal {
        public static ActionEvent CREATOR(@NormalCode String evt) {
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setEvt(evt);
            return actionEvent;
        }

    }

    /**
     * Error events carry an ext object whose entries are merged into the payload body.
     */
    public static class Error {
        public static ActionEvent CREATOR(@ErrorCode String evt, JSONObject ext) {
            ActionEvent actionEvent = new ActionEvent();
            actionEvent.setEvt(evt);
            actionEvent.setExt(ext);
            return actionEvent;
        }
    }

    @Override
    public JSONObject getP() {
        // Once the payload is built, its seqnum and clnttm stay fixed, so a retry sends the same
        // values again. Setters called after the first getP no longer change the payload.
        if (mReqParams != null && mReqParams.length() > 0) {
            return mReqParams;
        }

        try {
            mReqParams = new JSONObject();

            JSONObject head = new JSONObject();
            head.put("initid", initid);
            head.put("sessionid", sessionid);
            // The number is taken when the payload is built, not when the event is created, so
            // numbers follow build order.
            head.put("seqnum", mSerialNumGenerator.incrementAndGet());
            head.put("event", this.evt);
            head.put("clnttm", System.currentTimeMillis());
            head.put("deviceid", deviceid);
            head.put("corpkey", corpKey);
            // userid is read from AppInfo at build time, not from the uid copied from BASE. It is
            // an empty string if AppInfo was never initialised.
            head.put("userid", AppInfo.getAppUuid() != null ? AppInfo.getAppUuid() : "");
            head.put("channel", AppInfo.getChannel() != null ? AppInfo.getChannel() : "");

            JSONObject body = new JSONObject();
            if(pkgName!=null){
                body.put("pkgname", pkgName);
            }
            if(padCode!=null){
                body.put("padcode", padCode);
            }
            if(userGuid!=null){
                body.put("guid", userGuid);
            }
            // ext entries are copied after pkgname, padcode and guid, so an ext key with one of
            // those names replaces that value.
            if (this.ext != null && this.ext.length() > 0) {
                Iterator it = ext.keys();
                while (it.hasNext()) {
                    String key = (String) it.next();
                    Object value = ext.opt(key);
                    body.put(key, value);
                }
            }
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
        return "action";
    }

    /**
     * Source-retention markers for the evt parameters of the creators; they have no effect at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NormalCode {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
    }

    //SDK初始化_开始
    public static final String SDK_SDK_INIT_START = "SDK_SDK_INIT_START";
    //SDK初始化失败
    public static final String SDK_SDK_INIT_ERROR = "SDK_SDK_INIT_ERROR";
    //SDK初始化成功
    public static final String SDK_SDK_INIT_OK = "SDK_SDK_INIT_OK";
    //排队流程_开始
    public static final String SDK_QUEUE_QUERY_START = "SDK_QUEUE_QUERY_START";
    //排队流程失败
    public static final String SDK_QUEUE_QUERY_ERROR = "SDK_QUEUE_QUERY_ERROR";
    //获取会话id_开始
    public static final String SDK_QUEUE_ENTER_START = "SDK_QUEUE_ENTER_START";
    //获取会话id失败
    public static final String SDK_QUEUE_ENTER_ERROR = "SDK_QUEUE_ENTER_ERROR";
    //获取会话id成功
    public static final String SDK_QUEUE_ENTER_OK = "SDK_QUEUE_ENTER_OK";
    //退出会话id
    public static final String SDK_QUEUE_EXIT_OK = "SDK_QUEUE_EXIT_OK";
    //申请设备_开始
    public static final String SDK_DEVICE_APPLY_START = "SDK_DEVICE_APPLY_START";
    //申请设备失败
    public static final String SDK_DEVICE_APPLY_ERROR = "SDK_DEVICE_APPLY_ERROR";
    //申请设备成功
    public static final String SDK_DEVICE_APPLY_OK = "SDK_DEVICE_APPLY_OK";
    public static final String SDK_DEVICE_APPLY_BUSY = "SDK_DEVICE_APPLY_BUSY";
    //视频流程_开始
    public static final String SDK_VIDEO_PLAYING_START = "SDK_VIDEO_PLAYING_START";
    //视频流程正常结束
    public static final String SDK_VIDEO_PLAYING_OK = "SDK_VIDEO_PLAYING_OK";
    //主动关闭视频流程
    public static final String SDK_VIDEO_PLAYING_CLOSE = "SDK_VIDEO_PLAYING_CLOSE";
    //视频流程失败
    public static final String SDK_VIDEO_PLAYING_ERROR = "SDK_VIDEO_PLAYING_ERROR";
    //用户离开排队流程或视频流程
    public static final String SDK_VIDEO_PLAYING_USERLEAVE = "SDK_VIDEO_PLAYING_USERLEAVE";
}
