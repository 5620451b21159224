/*
 * Singleton entry point that initializes the game SDK, leases cloud devices and, when none are
 * free, runs a waiting queue. preInit sets up logging, app info and analytics. init then does the
 * same checks, opens the message connection and loads remote config through InitConfig. It passes
 * the merged parameters to the delegate, whose result reaches InitCallback, which sets isInited
 * and relays to the stored mCallback. applyCloudDevice requires isInited; a busy result with
 * queueing enabled goes to pushQueue, after which the caller polls fetchQueueInfo until allocation
 * flows through handleQueueBeatResult and buildDeviceController. Queue state lives in
 * mIsEnterQueue plus the static tickets on BaseDeviceManager, and exitQueue or any terminal result
 * clears it.
 */
package renranex.game.kit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renranex.game.kit.delegate.GameBoxManagerDelegate;
import renranex.game.kit.net.GameListTask;
import renranex.game.kit.net.InitConfig;
import renranex.game.lib.core.analytics.BaseEvent;
import renranex.game.lib.core.analytics.ErrorMsg;
import renranex.game.lib.core.analytics.event.ActionEvent;
import renranex.game.lib.core.analytics.event.AppEvent;
import renranex.game.lib.core.analytics.event.DeviceEvent;
import renranex.game.lib.core.bean.AppInfo;
import renranex.game.lib.core.err.ErrorCode;
import renranex.game.lib.core.inter.BaseDeviceManager;
import renranex.game.lib.core.inter.IDeviceManager;
import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.kp.net.JsonUtils;
import renranex.game.lib.core.kp.net.KpPassCMWManager;
import renranex.game.lib.core.kp.net.ModleUtils;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;
import renranex.game.lib.core.log.Logger;

import org.json.JSONObject;

/**
 * @brief GameBox Manager
 */
public class GameBoxManager {
    private static final String TAG = "GameBoxManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile GameBoxManager box;

    /**
     * Static, so setDebug can run before getInstance; it is read when preInit picks the log level
     * and when init configures CloudMessage and SDKParams, so it must be set before those calls to
     * take effect.
     */
    private static boolean mDebug = false;
    /**
     * Set to true only by InitCallback on INIT_SDK_SUCCESS and cleared on config or SDK init
     * failure; it gates applyCloudDevice and lets a repeat init with the same key return at once.
     */
    private boolean isInited = false;
    /**
     * Guards the app and device events so they go out once per instance even if preInit runs
     * again.
     */
    private boolean isSendEvent = false;
    private String mCorpKey;
    private String mChannel;
    private Context mApplication;

    /**
     * True from pushQueue until the enqueue fails, the user exits, or a queue result ends the
     * wait; while true, applyCloudDevice only shows a toast.
     */
    private boolean mIsEnterQueue;
    /**
     * Callback of the latest init call that passed validation; InitCallback reports success or SDK
     * failure to it, so a later init replaces the receiver.
     */
    private APICallback<String> mCallback;

    /**
     * Created once and reused by every later init, so the delegate always reports to the same
     * InitCallback.
     */
    private InitCallback mLibInitCallback;
    /**
     * Built from the first init's base context and kept; corp key and callback are overwritten on
     * each init.
     */
    private InitConfig mConfig;

    private GameBoxManager() {
    }

    /**
     * Locks only on first creation; the second null check stops two racing threads from each
     * building an instance.
     */
    public static GameBoxManager getInstance() {
        if (box == null) {
            synchronized (GameBoxManager.class) {
                if (box == null) {
                    box = new GameBoxManager();
                }
            }
        }

        return box;
    }

    public static void setDebug(boolean debug) {
        mDebug = debug;
    }

    public String getCorpKey() {
        return mCorpKey;
    }

    public String getChannel() {
        return mChannel;
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * SDK 预初始化
     * @param context
     * @param corpKey
     * @param channel
     * @return
     */
    public boolean preInit(Application context, String corpKey, String channel) {
        // Returns false without touching any state on null context or blank key; for example
        // corpKey "  " trims to "" and is rejected.
        if (context == null) {
            return false;
        }

        if (corpKey == null || "".equals(corpKey.trim())) {
            return false;
        }

        // A null channel is stored and reported as an empty string.
        if (channel == null) {
            channel = "";
        }

        mApplication = context;
        mCorpKey = corpKey;
        mChannel = channel;

        Logger.init(context, "kpgame");
        // Debug maps to INFO, otherwise ERROR, so the next Error line prints in both modes while
        // the Info lines only print in debug.
        Logger.getLogger().setLevel(mDebug ? Logger.LEVEL_INFO : Logger.LEVEL_ERROR);
        Logger.Error("Init debug: " + mDebug);
        Logger.Info("CorpKey: " + corpKey);
        Logger.Info("Channel: " + channel);

        Map<String, Object> params = new HashMap<>();
        // Same version string that getVersion returns.
        params.put("sdkVerName", "2.3.9");
        params.put("sdkVerCode", 1);
        params.put("sdkVerType", "mini");
        params.put("channel", channel);
        AppInfo.init(context, params);
        Logger.Info("AppInfo init: " + AppInfo.getInstance());

        // The analytics base is given the corp key before the first events below are sent.
        BaseEvent.BASE.init(corpKey);
        if (!isSendEvent) {
            isSendEvent = true;
            AppEvent.sendAppEvent(context);
            DeviceEvent.sendDeviceEvent(context);
        }

        return true;
    }

    /**
     * 初始化 SDK
     * @param context
     * @param corpKey
     * @param callback
     */
    public void init(final Application context, final String corpKey, final APICallback<String> callback) {
        // Passes a null channel, which preInit turns into "".
        init(context, corpKey, null, callback);
    }

    /**
     * 初始化 SDK
     * @param context
     * @param corpKey
     * @param channel
     * @param callback
     */
    public void init(final Application context, final String corpKey, final String channel,
                     final APICallback<String> callback) {

        // Validation errors go straight to the given callback and leave mCallback unchanged.
        if (context == null) {
            if (callback != null) {
                callback.onAPICallback(APIConstants.INIT_SDK_ERROR, "Application is null");
            }
            return ;
        }

        if (corpKey == null || "".equals(corpKey.trim())) {
            if (callback != null) {
                callback.onAPICallback(APIConstants.INIT_SDK_ERROR, "CorpKey is null");
            }
            return ;
        } else if (isInited() && mCorpKey != null && corpKey.equals(mCorpKey)) {
            if (callback != null) {
                callback.onAPICallback(APIConstants.INIT_SDK_SUCCESS, "");
            }
            return ;
        }

        // Stored before any asynchronous work so InitCallback can find the receiver later.
        mCallback = callback;

        // Return value ignored because the checks above already cover its false cases.
        preInit(context, corpKey, channel);

        //开启messager长链接
        CloudMessage.init(context, mDebug);
        CloudMessage.getInstance().connect();
        Logger.Info("Messager init");

        ActionEvent.Normal.CREATOR("SDK_SDK_INIT_START").send();

        if (mLibInitCallback == null) {
            mLibInitCallback = new InitCallback(this);
        }

        // Key and callback are set on the reused config before load, so the latest call's failure
        // handler is the one that runs.
        if (mConfig == null) {
            mConfig = new InitConfig(context.getBaseContext());
        }
        mConfig.setCorpKey(corpKey);
        mConfig.setCallback(new InitConfig.ICallback() {
            @Override
            public void onSuccess(InitConfig.Bean bean) {
                Logger.Info("InitConfig success " + (bean != null ? bean.toString() : ""));

                SDKParams params = new SDKParams();
                params.put("enableLog", mDebug);
                params.put("corpKey", mCorpKey);
                if (bean != null) {
                    params.putAll(bean.getParams());
                }

                GameBoxManagerDelegate.getInstance().init(context, params, mLibInitCallback);
            }

            @Override
            public void onFailure(String msg) {
                // Config failure is reported directly to this call's callback, not through
                // mCallback.
                Logger.Error("InitConfig failure " + msg);
                isInited = false;

                ActionEvent.Error.CREATOR("SDK_SDK_INIT_ERROR", ErrorMsg.toJsonString(ErrorCode.CODE_INIT_API_ERROR, msg)).send();

                if (callback != null) {
                    callback.onAPICallback(APIConstants.INIT_SDK_ERROR, msg);
                }
            }
        });

        // Starts the config request only after both handlers are in place.
        mConfig.load();
    }

    public List<GameInfo> queryGameList(int skip, int limit) {
        // Returns null until a corp key has been stored by preInit.
        if (mCorpKey == null || "".equals(mCorpKey)) {
            return null;
        }

        return GameListTask.queryGameList(mCorpKey, skip, limit);
    }

    /**
     * 申请云设备
     * @param activity
     * @param gameInfo
     * @param callback
     */
    public void applyCloudDevice(Activity activity, GameInfo gameInfo, final APICallback<GameController> callback) {
        // Without queueing, a busy result is reported to the callback as an error code.
        applyCloudDevice(activity, gameInfo, false, callback);
    }

    /**
     * 申请云设备
     * @param activity
     * @param gameInfo
     * @param option 是否进入排队
     * @param callback
     */
    public void applyCloudDevice(Activity activity,
                                 GameInfo gameInfo,
                                 boolean option,
                                 final APICallback<GameController> callback) {
        // Checks run in order: not initialized, already queued, then the new session. gameInfo
        // must be non-null, as its pkgName is read below.
        if (!isInited) {

            Logger.Error("Apply device return,sdk not init ");

            if (callback != null) {
                callback.onAPICallback(APIConstants.INIT_SDK_NOT_INIT, null);
            }
            return;
        }

        if (mIsEnterQueue) {
            Toast.makeText(activity, "正在排队中...", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each application starts a fresh analytics session, clears the user guid and tags events
        // with the game package.
        BaseEvent.BASE.setSessionId(BaseEvent.createSessionId());
        BaseEvent.BASE.setUserGuid(null);
        BaseEvent.BASE.setPkgName(gameInfo.pkgName);

        ActionEvent.Normal.CREATOR("SDK_DEVICE_APPLY_START").send();

        Logger.Info("Apply device queue: " + option + ", game:" + gameInfo);

        // Clears any old ticket so the ticket checked after the result belongs to this request.
        BaseDeviceManager.resetTicket();
        GameBoxManagerDelegate.getInstance().applyCloudDevice(activity, gameInfo.toJsonString(), (code, controller, err) -> {

            if (code == APIConstants.APPLY_DEVICE_SUCCESS) {
                // Records the device code for later events, then adds the iaas name to the OK
                // event; a failure building that extra data is ignored so the event is still sent.
                BaseEvent.BASE.setPadCode(controller.getDeviceCode());

                ActionEvent event = ActionEvent.Normal.CREATOR("SDK_DEVICE_APPLY_OK");
                try {
                    PassDeviceResponseBean.PassData data = controller.getDeviceInfo();
                    if (data != null) {
                        JSONObject extObj = new JSONObject();
                        extObj.put("iaas", data.iaas);
                        event.setExt(extObj);
                    }
                } catch (Exception e) {

                }
                event.send();

                if (callback != null) {
                    callback.onAPICallback(APIConstants.APPLY_DEVICE_SUCCESS, new GameController(controller, gameInfo));
                }
            } else if (option && code == APIConstants.APPLY_DEVICE_BUSY
                    && BaseDeviceManager.applyDeviceTicket != null && !BaseDeviceManager.applyDeviceTicket.isEmpty()) {//资源不足，进入排队
                pushQueue(BaseDeviceManager.applyDeviceTicket, callback);
            } else {
                // Busy and other failures get different event names, but the callback receives the
                // raw code with no controller either way.
                if (code == APIConstants.APPLY_DEVICE_BUSY) {
                    ActionEvent.Error.CREATOR("SDK_DEVICE_APPLY_BUSY", ErrorMsg.toJsonString(err)).send();
                } else {
                    ActionEvent.Error.CREATOR("SDK_DEVICE_APPLY_ERROR", ErrorMsg.toJsonString(err)).send();
                }

                Logger.Error("Apply device code: " + code + ", err: " + err);
                if (callback != null) {
                    callback.onAPICallback(code, null);
                }
            }

        });
    }

    //---------------------------------------------
    //------            排队逻辑              ------
    //---------------------------------------------

    /**
     * 申请设备，设备资源不足，进排队凭证入队
     * @param ticket 排队凭证
     * @param callback
     */
    public void pushQueue(String ticket, final APICallback<GameController> callback) {
        // Set before the request goes out so applyCloudDevice is blocked while the enqueue is in
        // flight.
        mIsEnterQueue = true;

        ActionEvent.Normal.CREATOR("SDK_QUEUE_ENTER_START").send();
        KpPassCMWManager.getInstance().pushQueue(ticket, (code, jsonRet, error) -> {
            Logger.Info("pushQueue:" + "code = " + code + ";jsonRet = " + jsonRet + ";error = " + error);

            // Transport success needs code 0 and a non-empty body. Then the body's own code and
            // msg replace code and error. For example, a body of {"code":5,"msg":"x"} falls
            // through to the failure path, and the event reports 5 and "x".
            boolean succ = (code == 0 && jsonRet != null && !jsonRet.isEmpty());
            if (succ) {
                ActionEvent.Normal.CREATOR("SDK_QUEUE_ENTER_OK").send();
                try {
                    JSONObject jsonObj = new JSONObject(jsonRet);
                    code = jsonObj.optInt("code");
                    error = jsonObj.optString("msg");
                    JSONObject dataObj = jsonObj.optJSONObject("data");
                    if (dataObj != null && code == 0) {
                        String qTicket = JsonUtils.optString(dataObj, "ticket");
                        if (qTicket != null && !qTicket.isEmpty()) {
                            // Stores the queue ticket that fetchQueueInfo polls with and exitQueue
                            // pops; returning here keeps mIsEnterQueue true.
                            BaseDeviceManager.pushQueueTicket = qTicket;
                            if (callback != null) {
                                callback.onAPICallback(APIConstants.QUEUE_ENTER_SUCCESS, null);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            //入队失败，回调
            mIsEnterQueue = false;
            ActionEvent.Error.CREATOR("SDK_QUEUE_ENTER_ERROR", ErrorMsg.toJsonString(code, error)).send();
            if (callback != null) {
                callback.onAPICallback(APIConstants.QUEUE_ENTER_ERROR, null);
            }
        });
    }

    /**
     * 排队状态查询
     * @param gameInfo 游戏bean
     * @param beatTime 心跳间隔时间
     * @param callback 回调结果
     */
    public void fetchQueueInfo(final GameInfo gameInfo, int beatTime, final QueueAPICallback callback) {
        // Needs the ticket stored by a successful pushQueue and a non-null gameInfo; otherwise the
        // else branch reports error -10006.
        String tempTicket = BaseDeviceManager.pushQueueTicket;
        if (tempTicket != null && !tempTicket.isEmpty() && gameInfo != null) {

            ActionEvent.Normal.CREATOR("SDK_QUEUE_QUERY_START").send();

            Logger.Info("Fetch queue info delay: " + beatTime);

            // beatTime is passed through as the heartbeat interval argument alongside a 0L first
            // argument.
            KpPassCMWManager.getInstance().getQueueInfo(tempTicket, 0L, beatTime, (code, jsonRet, error) -> {
                boolean succ = (code == 0 && jsonRet != null && !jsonRet.isEmpty());
                try {
                    if (succ) {
                        QueueInfo queueInfo = new QueueInfo();

                        JSONObject jsonObj = new JSONObject(jsonRet);
                        int retCode = JsonUtils.optInt(jsonObj, "code");
                        String msg = JsonUtils.optString(jsonObj, "msg");
                        JSONObject json = jsonObj.optJSONObject("data");
                        // A non-zero body code ends the wait: the error is reported, mIsEnterQueue
                        // is cleared and the schedule is shut down.
                        boolean jsonRetSucc = (retCode == 0); //请求是否成功
                        boolean success = false;
                        String applyResult = "";
                        if (jsonRetSucc && (json != null)) {
                            queueInfo.status = JsonUtils.optInt(json, "status");
                            queueInfo.totalNum = JsonUtils.optInt(json, "totalNum");
                            queueInfo.currentNum = JsonUtils.optInt(json, "currentNum");
                            applyResult = JsonUtils.optString(json, "applyResult");
                            // Allocation counts only when status is STATUS_ALLOCA_SUCCESS and
                            // applyResult is non-empty. Any other status is passed to the caller
                            // as a progress update with totalNum and currentNum.
                            success = queueInfo.status == QueueInfo.STATUS_ALLOCA_SUCCESS && applyResult != null && !applyResult.isEmpty(); // 排队成功
                        }

                        if (jsonRetSucc) {
                            if (success) {
                                //出队心跳逻辑, applyResult确定拿到结果了
                                handleQueueBeatResult(gameInfo, applyResult, callback);
                            } else {
                                //排队中回调
                                if (callback != null) {
                                    callback.onQueueBateCallback(APIConstants.QUEUE_UPDATE_INFO, queueInfo, null);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onQueueBateCallback(APIConstants.QUEUE_UPDATE_ERROR, queueInfo, null);
                            }
                            mIsEnterQueue = false;
                            KpPassCMWManager.getInstance().shutDownScheduleExecutor();

                            ActionEvent.Error.CREATOR("SDK_QUEUE_QUERY_ERROR", ErrorMsg.toJsonString(retCode, msg)).send();
                        }
                    } else {
                        if (callback != null) {
                            callback.onQueueBateCallback(APIConstants.QUEUE_UPDATE_ERROR, new QueueInfo(QueueInfo.STATUS_ERROR_QUEUE, error), null);
                        }

                        ActionEvent.Error.CREATOR("SDK_QUEUE_QUERY_ERROR", ErrorMsg.toJsonString(code, error)).send();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors clear the queued flag without calling back.
                    mIsEnterQueue = false;
                }
            });
        } else {//无效参数
            String errMsg = "入队凭证错误, 请重新申请设备";
            Logger.Error(errMsg);
            if (callback != null) {
                callback.onQueueBateCallback(APIConstants.QUEUE_ENTER_ERROR, new QueueInfo(QueueInfo.STATUS_ERROR_QUEUE, errMsg), null);
            }

            ActionEvent.Error.CREATOR("SDK_QUEUE_QUERY_ERROR", ErrorMsg.toJsonString(-10006, errMsg)).send();
            mIsEnterQueue = false;
        }
    }

    /**
     * 退出队列
     */
    public void exitQueue() {

        // Does nothing unless queued. The popQueue result is only logged, and the schedule is shut
        // down right away without waiting for it.
        if (mIsEnterQueue) {//结束掉用户想退出排队
            Logger.Info("Exit queue");
            mIsEnterQueue = false;

            String tempTicket = BaseDeviceManager.pushQueueTicket;
            if (tempTicket != null && !tempTicket.isEmpty()) {
                KpPassCMWManager.getInstance().popQueue(tempTicket, (code, jsonRet, error) -> {
                    Logger.Info("exitQueue-result: code: " + code + ";jsonRet: " + jsonRet + ";error: " + error);
                });
                //排队结束
                KpPassCMWManager.getInstance().shutDownScheduleExecutor();
                
                ActionEvent.Normal.CREATOR("SDK_QUEUE_EXIT_OK").send();
            } else {
                // Clears the queued flag even when no ticket exists to pop.
                String errMsg = "入队凭证错误, 请重新申请设备";
                Logger.Error(errMsg);
            }
        }
    }

    /**
     * 同步发送事件 （不推荐）
     * @param eventName 事件名称
     * @param eventJson 事件参数
     */
    @Deprecated
    public void sendEvent(String eventName, String eventJson) {
        try {
            JSONObject json = null;
            // A null or empty eventJson is sent as a null object.
            if (eventJson != null && eventJson.length() > 0) {
                json = new JSONObject(eventJson);
            }

            // Drops a leading "DATA_", so "DATA_login" is sent as "login". Any exception is
            // swallowed, including bad JSON or a null eventName.
            if (eventName.startsWith("DATA_")) {
                eventName = eventName.substring(5);
            }

            EventReporter.sendEvent(eventName, json);
        } catch (Exception e) {
            
        }
    }

    //---------------------------------------------
    //------            辅助方法               ------
    //---------------------------------------------

    /**
     * 队列获取申请到结果了，需要处理申请到设备返回的信息。
     * @param gameInfo 游戏bean
     * @param applyResult 开通设备时返回的结果
     * @param callback 回调结果
     */
    private void handleQueueBeatResult(GameInfo gameInfo, String applyResult, final QueueAPICallback callback) {

        try {
            Logger.Info("handleQueueBeatResult:" + applyResult);

            // The allocation result is parsed into device data, and its iaas name picks the device
            // manager. If the data, iaas or manager is missing, the queue ends with
            // APPLY_DEVICE_ERROR so the caller can apply again.
            PassDeviceResponseBean.PassData data = ModleUtils.buildPassDeviceDataBean(applyResult);
            if (data != null && data.iaas != null && !data.iaas.isEmpty()) {
                BaseDeviceManager deviceManager = ModleUtils.getManager(data.iaas);
                if (deviceManager != null) {
                    //拿到了申请结果
                    buildDeviceController(gameInfo, deviceManager, data, callback);
                    return;
                }
            }

            mIsEnterQueue = false;
            //队列心跳获取结果为空，说明结果错误，需要回调给业务重新申请
            KpPassCMWManager.getInstance().shutDownScheduleExecutor();
            if (callback != null) {
                callback.onQueueBateCallback(APIConstants.APPLY_DEVICE_ERROR, new QueueInfo(QueueInfo.STATUS_ERROR_QUEUE, "PassDeviceResponseBean is error"), null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A thrown exception only clears the flag and does not call back or stop the schedule.
            mIsEnterQueue = false;
        }
    }

    /**
     * 队列获取申请到设备，需要构造出 GameController
     * @param gameInfo 游戏bean
     * @param deviceManager iaas服务
     * @param data 设备申请结果
     * @param callback 回调结果
     */
    private void buildDeviceController(GameInfo gameInfo, BaseDeviceManager deviceManager, PassDeviceResponseBean.PassData data, final QueueAPICallback callback) {
        try {
            // Whatever the result, the callback ends by clearing mIsEnterQueue and shutting the
            // schedule down, so the queue ends after a single build attempt.
            deviceManager.buildDeviceControl(gameInfo.toJsonString(), data, (code, deviceControl, error) -> {

                if (code == APIConstants.APPLY_DEVICE_SUCCESS) {
                    BaseEvent.BASE.setPadCode(deviceControl.getDeviceCode());

                    //申请到设备回调
                    ActionEvent event = ActionEvent.Normal.CREATOR("SDK_DEVICE_APPLY_OK");
                    if (callback != null) {
                        // The caller gets the controller before the OK event is built and sent, so
                        // an exception there cannot stop delivery.
                        callback.onQueueBateCallback(APIConstants.APPLY_DEVICE_SUCCESS, null, new GameController(deviceControl, gameInfo));
                    }

                    try {
                        PassDeviceResponseBean.PassData deviceInfo = deviceControl.getDeviceInfo();
                        if (deviceInfo != null) {
                            JSONObject extObj = new JSONObject();
                            extObj.put("iaas", deviceInfo.iaas);
                            event.setExt(extObj);
                        }
                        event.send();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (callback != null) {
                    //申请设备失败，需要重试
                    callback.onQueueBateCallback(APIConstants.APPLY_DEVICE_ERROR,
                            new QueueInfo(QueueInfo.STATUS_ERROR_QUEUE, error != null ? error.msg : ""), null);
                }
                mIsEnterQueue = false;
                KpPassCMWManager.getInstance().shutDownScheduleExecutor();
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Covers exceptions thrown synchronously by buildDeviceControl, which leave the
            // schedule running.
            mIsEnterQueue = false;
        }
    }

    /**
     * 获取 SDK Version
     */
    public static String getVersion() {
        // Kept equal to the sdkVerName sent in preInit.
        return "2.3.9";
    }

    /**
     * 初始化回调
     */
    private static class InitCallback implements IDeviceManager.ICallback {
        /**
         * A weak reference, so a delegate holding this callback does not by itself keep the
         * manager reachable.
         */
        WeakReference<GameBoxManager> ref;

        private InitCallback(GameBoxManager box) {
            ref = new WeakReference<>(box);
        }

        @Override
        public void onCallback(int code, String msg) {
            Logger.Info("InitCallback start");
            // No code is relayed if the manager reference has been cleared.
            if (ref == null || ref.get() == null) {
                Logger.Error("InitCallback ref null");
                return;
            }

            // Any code other than INIT_SDK_SUCCESS counts as failure. Either way the code and msg
            // are passed unchanged to the most recent init callback.
            if (code == APIConstants.INIT_SDK_SUCCESS) {
                ref.get().isInited = true;

                ActionEvent.Normal.CREATOR("SDK_SDK_INIT_OK").send();
            } else {
                ref.get().isInited = false;
                ActionEvent.Error.CREATOR("SDK_SDK_INIT_ERROR", ErrorMsg.toJsonString(ErrorCode.CODE_INIT_SDK_ERROR, msg)).send();
            }

            if (ref.get().mCallback != null) {
                ref.get().mCallback.onAPICallback(code, msg);
            }

            Logger.Info("Gamebox init code: " + code + ", msg: " + msg);
        }
    }
}
