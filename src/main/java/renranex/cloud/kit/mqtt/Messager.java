/*
 * Wraps one MQTT connection behind an app-wide singleton that only init creates, and only in the
 * app's main process. The constructor starts a send thread and a receive thread, each with its own
 * Handler, and then builds a Connection from a config. Public calls such as connect, start,
 * subscriptions and send either act on the Connection directly or, while config setup or a connect
 * is still in progress, post themselves to the send-thread EventHandler to run again after 200 ms.
 * The Connection reports back through CallbackHandler, which turns each event into a Message
 * carrying a String array of code and text. handleMessage then passes that on, on the receive
 * thread, to every registered ICallback that is still reachable. The flags isInitConfigLoading and
 * isConnectLoading and the counter retryTimes are shared between the public methods and these
 * callback paths.
 */
package renranex.cloud.kit.mqtt;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import renranex.cloud.kit.mqtt.connect.ClientID;
import renranex.cloud.kit.mqtt.connect.Connection;
import renranex.cloud.kit.mqtt.connect.IConnectionCallback;
import renranex.cloud.kit.mqtt.modle.ReceivedMessage;
import renranex.cloud.kit.mqtt.modle.Subscription;
import renranex.cloud.kit.mqtt.utils.Logger;

public class Messager {
    /**
     * Codes are strings because they travel inside the String[] payload; handleMessage turns
     * element 0 back into an int, so "401" reaches onFailure as 401.
     */
    private static final String ERROR_CODE_FAILURE_CONNECT_1 = "401";
    private static final String ERROR_CODE_FAILURE_CONNECT_2 = "402";
    private static final String ERROR_CODE_FAILURE_SUBSCRIBE_1 = "501";
    private static final String ERROR_CODE_FAILURE_DISCONNECT = "701";
    private static final String ERROR_CODE_FAILURE_PUBLISH_1 = "601";
    private static final String ERROR_CODE_FAILURE_PUBLISH_2 = "602";
    private static final String ERROR_CODE_FAILURE_PUBLISH_3 = "603";
    private static final String ERROR_CODE_SUCCESS = "1";
    private static final String TAG = "Messager";
    /**
     * Message "what" values 1 to 4 for the receive-side CallbackHandler.
     */
    private static final int MSG_CONNECTED = 1;
    private static final int MSG_MESSAGE = MSG_CONNECTED + 1;
    private static final int MSG_DISCONNECTED = MSG_MESSAGE + 1;
    private static final int MSG_FAILED = MSG_DISCONNECTED + 1;

    /**
     * Message "what" values 100 to 104 for the send-side EventHandler.
     */
    private static final int EVENT_MSG_INIT_CONF = 100;
    private static final int EVENT_MSG_DELAY_START = EVENT_MSG_INIT_CONF + 1;
    private static final int EVENT_MSG_DELAY_CONNECT = EVENT_MSG_DELAY_START + 1;
    private static final int EVENT_MSG_RETRY_CONNECT = EVENT_MSG_DELAY_CONNECT + 1;
    private static final int EVENT_MSG_DELAY_UPDATE_CONF = EVENT_MSG_RETRY_CONNECT + 1;

    /**
     * Values 1, 2 and 3, passed to DataBuilder, which supplies the client-ID prefix and answers
     * getClientType.
     */
    public static final int MESSAGER_CLIENT_TYPE_VMSERVICE = 1;
    public static final int MESSAGER_CLIENT_TYPE_ANDROID = MESSAGER_CLIENT_TYPE_VMSERVICE + 1;
    public static final int MESSAGER_CLIENT_TYPE_WEBSERVER = MESSAGER_CLIENT_TYPE_ANDROID + 1;

    /**
     * Set by the first init in the main process and cleared by destory.
     */
    private static Messager mManager;
    // Copied on write: callers add and remove callbacks while the receive thread iterates it.
    private List<WeakReference<ICallback>> mCallbackList = new CopyOnWriteArrayList<>();
    /**
     * Replaced by each initConfig and nulled by destory; connect, subscriptions and send report
     * failure codes 402, 501, 602 or 603 when it is null.
     */
    private Connection mConnection;
    private HandlerThread mSendThread;
    private EventHandler mSendHandler;
    private HandlerThread mReceiveThread;
    private CallbackHandler mReceiveHandler;
    private DataBuilder mDataBuilder;
    private String clientID;
    private Application mContext;

    /**
     * True only while initConfig runs; while it is set, connect and subscriptions defer themselves
     * instead of touching mConnection.
     */
    private boolean isInitConfigLoading;
    /**
     * Set by connect just before mConnection.connect(); cleared by connect success, by a connect
     * failure that is not retried, and by either disconnect outcome.
     */
    private boolean isConnectLoading;


    public interface ICallback {
        void onFailure(int code, String msg);
        void onMessage(String msg);
        void onConnect(int code, String msg);
        void onClose(int code, String msg);
    }

    /**
     * 回调处理
     */
    class CallbackHandler extends Handler implements IConnectionCallback {

        /**
         * Held weakly so the handler does not keep the Messager alive; if it has been collected,
         * queued events are dropped.
         */
        private WeakReference<Messager> messagerRef;

        public CallbackHandler(Messager messager,Looper looper) {
            super(looper);
            messagerRef =  new WeakReference(messager);
        }

        @Override
        public void handleMessage(Message msg) {
            if (messagerRef == null || messagerRef.get() == null) {
                Logger.error(TAG, "handleMessage ref is null");
                return;
            }
            List<WeakReference<ICallback>> callbackList = messagerRef.get().mCallbackList;
            // With no registered callbacks, the event is logged and discarded rather than kept for
            // later listeners.
            if (callbackList == null || callbackList.size() <= 0) {
                Logger.error(TAG, "handleMessage mCallbackList is empty");
                return ;
            }
            // Payload layout: [0] numeric code string, [1] text or topic, [2] message body, which
            // only MSG_MESSAGE carries.
            String[] msgArr = (String[]) msg.obj;
            switch (msg.what) {
                case MSG_CONNECTED :
                    for (WeakReference<ICallback> item : callbackList) {
                        if (item.get() != null) {
                            item.get().onConnect(Integer.parseInt(msgArr[0]), msgArr[1]);
                        }
                    }
                    break;
                case MSG_DISCONNECTED :
                    for (WeakReference<ICallback> item : callbackList) {
                        if (item.get() != null) {
                            item.get().onClose(Integer.parseInt(msgArr[0]), msgArr[1]);
                        }
                    }
                    break;
                case MSG_MESSAGE:
                    for (WeakReference<ICallback> item : callbackList) {
                        if (item.get() != null) {
                            // Only the body is passed on; the topic in msgArr[1] is not forwarded
                            // to listeners.
                            item.get().onMessage(msgArr[2]);
                        }
                    }
                    break;
                case MSG_FAILED :
                    for (WeakReference<ICallback> item : callbackList) {
                        if (item.get() != null) {
                            item.get().onFailure(Integer.parseInt(msgArr[0]), msgArr[1]);
                        }
                    }
                    break;
            }
        }


        @Override
        public void onMessageReceived(ReceivedMessage message) {
            Logger.info(TAG,"onMessageReceived" +  message.toString());
            // Posts to itself so listeners run on MessageReceiveThread, whatever thread the
            // Connection calls from.
            this.sendMessage(this.obtainMessage(MSG_MESSAGE, new String[]{ERROR_CODE_SUCCESS, message.getTopic(), message.getMessage().toString()}));
        }

        @Override
        public void onConnectSuccess() {
            Logger.info(TAG, "onConnectSuccess " + System.currentTimeMillis());
            // Listeners are not told here; onConnect fires only after subscribing succeeds.
            // Resetting retryTimes makes the next failure retry with no delay.
            messagerRef.get().isConnectLoading = false;
            messagerRef.get().retryTimes = 0;
        }

        @Override
        public void onConnectFailure(String err) {
            Logger.error(TAG, "onConnectFailure err: " + err);
            // When a retry has been scheduled, the failure stays silent and isConnectLoading stays
            // true, so public connect calls return early until the retry ends. Only when a delayed
            // connect or retry is already queued do listeners get code 401.
            if (messagerRef.get().retryConnect() == true) {
                return;
            }
            messagerRef.get().isConnectLoading = false;
            this.sendMessage(this.obtainMessage(MSG_FAILED, new String[]{ERROR_CODE_FAILURE_CONNECT_1, err}));
        }

        @Override
        public void onDisconnectSuccess() {
            Logger.info(TAG, "onDisconnectSuccess");
            messagerRef.get().isConnectLoading = false;
            this.sendMessage(this.obtainMessage(MSG_DISCONNECTED, new String[]{ERROR_CODE_SUCCESS, "disconnect success"}));
        }

        @Override
        public void onDisconnectFailure(String err) {
            Logger.error(TAG, "onDisconnectFailure  err: " + err);
            messagerRef.get().isConnectLoading = false;
            this.sendMessage(this.obtainMessage(MSG_FAILED, new String[]{ERROR_CODE_FAILURE_DISCONNECT, err}));
        }

        @Override
        public void onPublishSuccess(String topic, String message) {
            Logger.info(TAG, "onPublishSuccess  topic: " + topic + ", msg: " + message);
        }

        @Override
        public void onPublishFailure(String topic, String message, String err) {
            Logger.error(TAG, "onPublishFailure  topic: " + topic + ", msg: " + message + ", err: " + err);
            this.sendMessage(this.obtainMessage(MSG_FAILED, new String[]{ERROR_CODE_FAILURE_PUBLISH_1, err}));
        }

        @Override
        public void onSubscribeSuccess(String[] topics) {
            Logger.info(TAG, "onSubscribeSuccess  topic: " + (topics != null ? Arrays.toString(topics) : "[]"));
            // This is where listeners' onConnect comes from, so "connected" means connected and
            // subscribed.
            this.sendMessage(this.obtainMessage(MSG_CONNECTED, new String[]{ERROR_CODE_SUCCESS, "connect success"}));
        }

        @Override
        public void onSubscribeFailure(String[] topics, String err) {
            Logger.error(TAG, "onSubscribeFailure  topic: " + (topics != null ? Arrays.toString(topics) : "[]") + ", err: " + err);
            this.sendMessage(this.obtainMessage(MSG_FAILED, new String[]{ERROR_CODE_FAILURE_SUBSCRIBE_1, err}));
        }
    }

    /**
     * 响应请求处理
     */
    class EventHandler extends Handler {

        /**
         * Runs deferred requests on MessageSendThread and holds the Messager weakly, like
         * CallbackHandler.
         */
        private WeakReference<Messager> messagerRef;

        public EventHandler(Messager messager, Looper looper) {
            super(looper);
            messagerRef =  new WeakReference(messager);
        }

        @Override
        public void handleMessage(Message msg) {
            if (messagerRef == null || messagerRef.get() == null) {
                return;
            }
            switch (msg.what) {
                case EVENT_MSG_DELAY_START:
                    // obj is the same list that subscriptions deferred, so a retry subscribes
                    // exactly that list.
                    messagerRef.get().subscriptions((ArrayList<Subscription>) msg.obj);
                    break;
                case EVENT_MSG_DELAY_CONNECT:
                    messagerRef.get().connect();
                    break;
                case EVENT_MSG_RETRY_CONNECT:
                    messagerRef.get().reconnect();
                    break;
                case EVENT_MSG_INIT_CONF:
                    ConnConfig config = msg.obj == null ? null : (ConnConfig) msg.obj;
                    messagerRef.get().initConfig(config);
                    break;
                case EVENT_MSG_DELAY_UPDATE_CONF:
                    // A config refresh, queued 5 s after each connect attempt.
                    messagerRef.get().asyncRequestConfig();
                    break;
            }
        }
    }

    private Messager(Application context, int clientType, ConnConfig config) {
        mContext = context;
        Logger.info(TAG, "create messager.  type: " + clientType);
        // Set up before the threads and connection, because clientID below depends on it.
        mDataBuilder = new DataBuilder(clientType);
        // The client ID is the builder's prefix, an underscore, then the value ClientID.get
        // returns for this context.
        clientID = mDataBuilder.getClientIdPrefix() + "_" + ClientID.get(context);

        mSendThread = new HandlerThread("MessageSendThread");
        mSendThread.start();
        mSendHandler = new EventHandler(this, mSendThread.getLooper());

        mReceiveThread = new HandlerThread("MessageReceiveThread");
        mReceiveThread.start();
        // Both handlers must exist before initConfig, which hands mReceiveHandler to the new
        // Connection as its callback.
        mReceiveHandler = new CallbackHandler(this, mReceiveThread.getLooper());

        initConfig(config);
    }


    public static void init(Application context) {
        Messager.init(context, MESSAGER_CLIENT_TYPE_ANDROID, null);
    }

    public static void init(Application context, int clientType) {
        Messager.init(context, clientType, null);
    }

    public static void init(Application context, int clientType, ConnConfig config) {
        // In any other process init does nothing, so getInstance there throws.
        if (!isMainProcess(context)) {
            Logger.error(TAG, "init return on other process " + android.os.Process.myPid());
            return;
        }
        if (mManager == null) {
            synchronized (Messager.class) {
                // Only the first init builds the instance; later calls with another client type or
                // config are ignored until destory clears it.
                if (mManager == null) {
                    mManager = new Messager(context, clientType, config);
                }
            }
        }
    }

    /**
     * True only when a running-process entry has this pid and its name equals the package name; a
     * null list gives false.
     */
    static private boolean isMainProcess (Application context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Messager getInstance() {
        if (mManager == null) {
            // Thrown when init never ran here, was skipped outside the main process, or after
            // destory.
            throw new RuntimeException("未调用init");
        }
        return mManager;
    }

    /**
     * 设置日志等级
     * @param debug
     */
    public static void setDebug(boolean debug) {
        Logger.setDebug(debug);
    }

    /**
     * 释放资源
     */
    public void destory() {
        if (mConnection != null) {
            // Disconnects first, while the handlers still exist to receive the result.
            mConnection.disconnect();
            mConnection = null;
        }
        // Emptying the list first means events still queued find no listeners and handleMessage
        // drops them.
        mCallbackList.clear();

        try {
            if (mReceiveThread != null) {
                mReceiveThread.quit();
                mReceiveThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mSendThread != null) {
                mSendThread.quit();
                mSendThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mSendHandler = null;
        mReceiveHandler = null;
        mDataBuilder = null;
        // After this, getInstance throws until init is called again.
        mManager = null;
    }

    private void initConfig(ConnConfig config) {
        // The body runs synchronously, so this flag can only be seen as true by a call from
        // another thread, such as the send thread, while it runs.
        if (isInitConfigLoading) {
            return;
        }
        Logger.info(TAG, "Init config start " + System.currentTimeMillis());
        isInitConfigLoading = true;
        // A null config falls back to ConnConfig.load on the application context.
        ConnConfig newConfig = config == null ? ConnConfig.load(mContext) : config;
        Logger.info(TAG, "Init connect start " + System.currentTimeMillis());
        mConnection = Connection.createConnection(mContext, newConfig, clientID);
        mConnection.setCallback(mReceiveHandler);
        isInitConfigLoading = false;
    }
    private void asyncRequestConfig() {
        try {
            ConnConfig.asyncRequestConfig(mContext);
        } catch (Exception e) {
            Logger.error(TAG, e.getLocalizedMessage());
        }
    }
    /**
     * 添加全局回调
     * @param cb
     */
    public void addCallback(ICallback cb) {
        // 判断是否已经添加过
        for (int i=0; i<mCallbackList.size(); i++) {
            // Match by identity, so adding the same listener twice keeps a single entry.
            if (mCallbackList.get(i).get() == cb) {
                return ;
            }
        }
        mCallbackList.add(new WeakReference<ICallback>(cb));
        Logger.info(TAG, "addCallback");
    }

    /**
     * 移除全局回调
     * @param cb
     */
    public void removeCallback(ICallback cb) {
        for (int i=0; i< mCallbackList.size(); i++) {
            if (mCallbackList.get(i).get() == cb) {
                // Only the first match is removed; each removal copies the copy-on-write list.
                mCallbackList.remove(i);
                Logger.info(TAG, "removeCallback");
                break;
            }
        }
    }

    public int getClientType () {
        return mDataBuilder.getClientType();
    }

    /**
     * 连接Mqtt
     */
    public void connect() {
        Logger.info(TAG, "connect");
        // Goes ahead only when there is no connection object or it reports not connected.
        if ( mConnection == null || isConnected() == false) {
            if (isConnectLoading) {
                Logger.info(TAG, "connect loading return");
                return;
            }
            if (isInitConfigLoading) {
                // At most one delayed connect is queued; it keeps coming back every 200 ms until
                // initConfig finishes.
                if (!mSendHandler.hasMessages(EVENT_MSG_DELAY_CONNECT)) {
                    Logger.info(TAG, "delay connect ");
                    mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(EVENT_MSG_DELAY_CONNECT, null), 200);
                }
                return;
            }
            if (mConnection != null) {
                isConnectLoading = true;
                mConnection.connect();
                // Each connect that reaches the Connection also queues a config refresh 5 s later.
                mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(EVENT_MSG_DELAY_UPDATE_CONF), 5000);
            } else {
                if (mReceiveHandler != null) {
                    // Code 402 goes to listeners when there is no connection object to connect.
                    mReceiveHandler.sendMessage(mReceiveHandler.obtainMessage(MSG_FAILED, new String[]{ERROR_CODE_FAILURE_CONNECT_2, "未初始化"}));
                }
            }
        } else {
            Logger.info(TAG, "connect already return");
        }
    }

    /**
     * Failed attempts since the last successful connect; a success resets the back-off.
     */
    int retryTimes = 0;
    /**
     * Called only from EventHandler for scheduled retries; unlike connect, it ignores
     * isConnectLoading, which is still true during a retry.
     */
    private void reconnect() {
        Logger.info(TAG, "reconnect");
        if (mConnection != null && mConnection.isConnected() == false) {
            mConnection.connect();
        } else {
            Logger.info(TAG, "reconnect return " + (mConnection == null ? "connect is null" : "is connected"));
        }
    }

    private boolean retryConnect() {
        Logger.info(TAG, "retry connect " + retryTimes);
        // Only one delayed connect or retry may be pending; if one exists, this returns false so
        // onConnectFailure reports the error instead.
        if (mSendHandler != null && !mSendHandler.hasMessages(EVENT_MSG_DELAY_CONNECT) && !mSendHandler.hasMessages(EVENT_MSG_RETRY_CONNECT)) {
            // Linear back-off capped at 5 s: attempts 0, 1, 2 wait 0, 200 and 400 ms; from
            // retryTimes 25 on, every wait is 5000 ms.
            long delay = retryTimes*200;
            delay = delay > 5000 ? 5000 : delay;
            retryTimes++;
            mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(EVENT_MSG_RETRY_CONNECT, null), delay);
            return true;
        }
        return false;
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        Logger.info(TAG, "disconnect");
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }


    /**
     * 停止主题订阅
     */
    public void stop() {
        // During config setup only a pending delayed subscription is dropped; nothing is
        // unsubscribed.
        if (isInitConfigLoading) {
            if (mSendHandler.hasMessages(EVENT_MSG_DELAY_START)) {
                Logger.info(TAG, "remove delay connect");
                mSendHandler.removeMessages(EVENT_MSG_DELAY_START);
            }
            return;
        }
        Logger.info(TAG, "stop");
        if (mConnection != null) {
            mConnection.unsubscribe();
        }
    }

    /**
     * 停止主题订阅
     *
     */
    public void close() {
        stop();
    }

    /**
     * 连接mqtt服务并订阅主题
     *
     * @param padCode : 设备编号
     */
    public void start(String padCode) {
        start(padCode, null, null);
    }

    /**
     * 连接server
     *
     * @param padCode  : 设备编号
     * @param vmGroupId     :
     * @param vmManufacturer :
     */
    public void start(String padCode, String vmGroupId, String vmManufacturer) {
        Logger.info(TAG, "device, id: " + padCode + ", group: " + vmGroupId + ", manufacturer: " + vmManufacturer);
        // 1. 设置padCode
        if (padCode != null && !"".equals(padCode.trim())) {
            mDataBuilder.setDeviceId(padCode);
        }
        if (vmGroupId != null && !"".equals(vmGroupId.trim())) {
            mDataBuilder.setVmGroupId(vmGroupId);
        }
        if (vmManufacturer != null && !"".equals(vmManufacturer.trim())) {
            mDataBuilder.setVmManufacturer(vmManufacturer);
        }

        if (isConnected() == false) {
            // This leaves isConnectLoading true, so the subscriptions call below defers itself in
            // 200 ms steps until connect succeeds or stops retrying.
            this.connect();
        }

        // 2. 订阅主题
        subscriptions(mDataBuilder.getSubscriptions());
    }

    public void subscriptions(ArrayList<Subscription> subs) {
        if (subs == null || subs.size() <= 0) {
            Logger.error(TAG, "connectWithSubscriptions return, err: subs is empty");
            return;
        }

        if (isInitConfigLoading || isConnectLoading) {
            // Only one deferred subscription is queued; a second list passed while loading is
            // dropped, not merged.
            if (!mSendHandler.hasMessages(EVENT_MSG_DELAY_START)) {
                Logger.info(TAG, "delay connectWithSubscriptions: " + subs.toString());
                mSendHandler.sendMessageDelayed(mSendHandler.obtainMessage(EVENT_MSG_DELAY_START, subs), 200);
            }
            return;
        }

        if (mConnection != null) {
            mConnection.subscribe(subs);
        } else {
            String[] msgArr = {ERROR_CODE_FAILURE_SUBSCRIBE_1, "订阅失败"};
            // Code 501 reaches listeners when there is no connection to subscribe on.
            mReceiveHandler.sendMessage(mReceiveHandler.obtainMessage(MSG_FAILED, msgArr));
        }
    }

    public void start(int type, String serverUri) {
        // The type is not used; the string goes on to start(String).
        start(serverUri);
    }

     /**
     * 发送指定主题消息
     *
     * @param topic :   主题
     * @param message:  消息
     */
    public void send(String topic, String message, int priority, boolean shouldBeRetained) {
        Logger.info(TAG, "send topic: " + topic + ", message: " + message
                            + ", qos: " + priority + ", retain: " + shouldBeRetained);
        if (mConnection != null) {
            // QoS and retain flag are passed through unchanged.
            mConnection.publish(topic, message, priority, shouldBeRetained);
        } else {
            // Code 602 goes to listeners when there is no connection object.
            String[] msgArr = {ERROR_CODE_FAILURE_PUBLISH_2, "未连接"};
            mReceiveHandler.sendMessage(mReceiveHandler.obtainMessage(MSG_FAILED, msgArr));
        }
    }

    public void send(String message, int priority, boolean shouldBeRetained) {
        // The builder's target topic is passed on without a null check, unlike send(String).
        String topic =  mDataBuilder.getTargetTopic();
        send(topic, message, priority, shouldBeRetained);
    }

    /**
     * 发送消息到目标主题
     *
     * @param message
     */
    public void send(String message) {
        String topic = mDataBuilder.getTargetTopic();
        Logger.info(TAG, "send topic: " + topic + ", message: " + message);
        if (mConnection != null) {
            // With a null target topic nothing is published and no failure is reported.
            if (topic != null) {
                mConnection.publish(topic, message);
            }
        } else {
            // Code 603 marks this overload's no-connection failure, distinct from 602.
            String[] msgArr = {ERROR_CODE_FAILURE_PUBLISH_3, "未连接"};
            mReceiveHandler.sendMessage(mReceiveHandler.obtainMessage(MSG_FAILED, msgArr));
        }
    }

    /**
     * 查询连接状态
     * @return
     */
    public boolean isConnected() {
        // Reports false, not an error, when there is no connection object.
        return mConnection == null ? false : mConnection.isConnected();
    }

    /**
     * 获取padCode
     * @return
     */
    public String getPadCode() {
        return mDataBuilder.getDeviceId();
    }
}
