/*
 * Wraps a message helper proxy in a lazily created singleton so a game can exchange typed cmd
 * messages with the cloud platform. init must run first, and until then getInstance returns null.
 * If the factory yields no proxy, the proxy-backed methods return early. After init, connect opens
 * the link, start passes the package name and callback and begins on a pad code, and stop ends the
 * service and detaches the callback. Incoming traffic goes through one shared callback that
 * forwards messages to the listener and tracks connection state from the proxy's events.
 */
package renranex.game.kit;

import android.app.Application;

import java.util.HashMap;

import renranex.game.kit.initer.msg.IMessageCallback;
import renranex.game.kit.initer.msg.IMessageHelperProxy;
import renranex.game.kit.initer.msg.MessageEvent;
import renranex.game.kit.initer.msg.MessageHelperFactroy;
import renranex.game.lib.core.log.Logger;

/**
 * 云游戏平台消息工具，用于第三方游戏收发cmd消息给云平台
 *
 */
public class CloudMessage {

    private static CloudMessage mMsgManager;
    private IMessageHelperProxy helperProxy;
    /**
     * Written only by messageCallback: it becomes true on onConnect and false on onFailure or
     * onClose, and other events leave it unchanged.
     */
    private boolean isConnected = false;//连接状态
    private IMsgListener mMsgListener;

    interface IMsgListener {
        /**
         * 收到游戏发来的消息
         *
         * @param data 消息内容
         */
        void onMessage(String data);

        void onMessage(String Msgtype, String data);
    }

    public static void init(Application application, boolean isDebug) {
        // Later init calls find the instance already set and ignore their arguments, so the first
        // call's application and debug flag stick.
        if (mMsgManager == null) {
            synchronized (CloudMessage.class) {
                if (mMsgManager == null) {
                    mMsgManager = new CloudMessage(application, isDebug);
                }
            }
        }
    }

    public static CloudMessage getInstance() {
        return mMsgManager;
    }

    private CloudMessage(Application application, boolean isDebug) {
        helperProxy = MessageHelperFactroy.getProxy(application);
        // With no proxy the constructor stops here and helperProxy stays null, which the
        // proxy-backed methods check before acting.
        if (helperProxy == null) {
            Logger.Error("Message not support!");
            return;
        }
        helperProxy.init(application, isDebug);
        helperProxy.setCallback(messageCallback);
        Logger.Info("Init success ");
    }


    /**
     * 切换消息类型，type 取 1 或 2，其他值忽略
     * @param type
     */
    public void setTypeVersion(int type){
        if (helperProxy == null) {
            return;
        }
        if (type == 1){
            helperProxy.changeType(1);
        }else if (type == 2){
            helperProxy.changeType(2);
        }
    }

    /**
     * 销毁资源，退出程序时调用，用于释放资源，断开云平台连接等
     */
    public void destory() {
        if (helperProxy != null) {
            helperProxy.destory();
        }
        //释放引用
        mMsgListener = null;
        // Nulling helperProxy makes later connect, start, stop and send calls return early. The
        // singleton itself stays set, so a second init cannot build a fresh instance.
        helperProxy = null;
    }

    /**
     * 判断是否与云平台的连接状态正常
     *
     * @return true：正常
     */
    public boolean isConnected() {
        // Stays false until the first onConnect event, and destory does not reset it, so it keeps
        // its last value afterwards.
        return isConnected;
    }

    /**
     * 与云平台建立连接
     */
    public void connect() {
        if (helperProxy == null) {
            return;
        }
        helperProxy.connect();
    }

    /**
     * 启动CMD消息服务
     *
     * @param padCode 设备编号
     * @param pkgName 游戏包名
     */
    public void start(String padCode, String pkgName) {
        if (helperProxy == null) {
            return;
        }
        // Only pkgName is sent as a param. padCode goes to start directly.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pkgName", pkgName);
        helperProxy.setParams(params);
        helperProxy.setCallback(messageCallback);
        helperProxy.start(padCode);
    }

    /**
     * 停止CMD消息服务
     */
    public void stop() {
        if (helperProxy == null) {
            return;
        }
        helperProxy.stop();
        // Once stop has run, the callback is detached until the next start attaches it again.
        helperProxy.setCallback(null);//解除回调
    }

    /**
     * 从游戏主动发cmd消息到云平台
     *
     * @param msg 需要发送到云平台的消息，普通消息类型：third
     */
    public void send(String msg) {
        // For example, send("hi") becomes sendEvent("third", 1, null, "hi").
        sendEvent("third", msg);
    }

    public void sendEvent(String type, String msg) {
        sendEvent(type, 1, null, msg);
    }

    /**
     * 发送cmd消息到云平台
     *
     * @param code        异常码
     * @param error       异常信息
     * @param type        消息类型
     * @param msg         消息内容由type定义
     */
    public void sendEvent(String type, int code, String error, String msg) {
        if (helperProxy == null) {
            Logger.Error("sendCloudMessage, helper null return");
            return;
        }
        Logger.Info("sendCloudMessage, event: " + type + ", code: " + code + ", err: " + error + ", data: " + msg);
        helperProxy.sendMessage(type, code, error, msg);
    }

    /**
     * 设置云平台CMD消息监听
     *
     * @param listener 监听器，传null释放引用
     */
    public void setMsgListener(IMsgListener listener) {
        mMsgListener = listener;
    }

    //云平台消息回调
    private IMessageCallback messageCallback = new IMessageCallback() {
        @Override
        public void onMessageReceived(String event, String data) {
            // Messages that arrive while no listener is set are dropped, not queued.
            if (mMsgListener != null) {
                mMsgListener.onMessage(event, data);
            }
        }

        @Override
        public void onEvent(MessageEvent event, int code, String data) {
            if (event == MessageEvent.onConnect) {
                isConnected = true;
            } else if (event == MessageEvent.onFailure || event == MessageEvent.onClose) {
                isConnected = false;
            }
        }
    };
}
