/*
 * Wraps an IDeviceControl backend for one cloud game session and pairs it with the shared
 * CloudMessage channel. The constructor installs inner listeners on both, and each holds this
 * controller only weakly. Device events and cloud messages therefore flow back through the
 * controller to whichever app listeners are set when they arrive. Play-state and no-operation
 * timeout callbacks are posted to the main looper, while ping, play info, screen and cloud message
 * callbacks run on the thread that delivers them. startGame may load a CP message service that
 * sees each cloud message first; stopGame shuts down the backend, the channel, the app message
 * listeners and that service.
 */
package renranex.game.kit;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import renranex.game.kit.cp.proxy.CpMessageServiceProxy;
import renranex.game.kit.cp.proxy.ICpMessageService;
import renranex.game.lib.core.analytics.BaseEvent;
import renranex.game.lib.core.analytics.ErrorMsg;
import renranex.game.lib.core.analytics.event.ActionEvent;
import renranex.game.lib.core.analytics.event.BeetEvent;
import renranex.game.lib.core.inter.IDeviceControl;
import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.inter.permission.IHardwarePermission;
import renranex.game.lib.core.log.Logger;

import org.json.JSONObject;

/**
 * Description ：游戏控制器.
 */

public class GameController {
    /**
     * Backend behind every query and command below. It is set once in the constructor and never
     * checked for null afterwards.
     */
    private IDeviceControl mInnerControl;
    /**
     * Comes from CloudMessage.getInstance() rather than being created here. stopGame stops it and
     * detaches this controller's listener from it.
     */
    private CloudMessage mCloudMessage;
    private GameInfo mGameInfo;

    /**
     * Each of the three app listeners is a single slot: registering replaces the previous one, and
     * null turns forwarding off because the inner listeners check for null.
     */
    private PlayStateListener mStateListener;
    private PlayDataListener mDataListener;
    private PlayScreenListener mScreenListener;
    /**
     * Cloud message listeners in registration order. Duplicates are refused on registration, and
     * only stopGame empties the list.
     */
    private List<CloudMessageListener> mMsgListeners;
    /**
     * Bound to the main looper, so play-state and no-operation timeout callbacks reach the app on
     * the UI thread whatever thread the backend uses.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private SensorListener mSensorListener;
    /**
     * Null until startGame loads it. It stays null if loading returns nothing or throws before the
     * assignment.
     */
    private ICpMessageService mCpMessageService;

    /**
     * 构造控制器并注册内部监听器.
     *
     * @param controller 控制器
     */
    protected GameController(IDeviceControl controller, GameInfo gameInfo) {
        // Copied on write: the app registers listeners while cloud messages are delivered.
        this.mMsgListeners = new CopyOnWriteArrayList<>();
        // gameInfo must be non-null, because its pkgName is read below when the channel starts.
        this.mGameInfo = gameInfo;
        this.mInnerControl = controller;

        // The inner listeners keep only weak references, so the backend holding them does not keep
        // this controller alive on its own.
        this.mInnerControl.setPlayStateListener(new InnerPlayStateListener(this));
        this.mInnerControl.setPlayDataListener(new InnerPlayDataListener(this));
        this.mInnerControl.setPlayScreenListener(new InnerPlayScreenListener(this));

        //cloudMessage
        this.mCloudMessage = CloudMessage.getInstance();
        this.mCloudMessage.setMsgListener(new InnerCloudMsgListener(this));
        // The channel is started with the backend's device code, the same value getPadcode
        // returns, together with the game's package name.
        this.mCloudMessage.start(controller.getDeviceCode(), gameInfo.pkgName);
        Logger.Info("created");
    }

    /**
     * start game with start type
     *
     * @param activity 上下文
     */
    public void startGame(Activity activity, int startType) {
        Logger.Info("startGame");

        // Analytics for the start request; the matching success event is sent by
        // InnerPlayStateListener when GAME_START_SUCCESS arrives.
        ActionEvent.Normal.CREATOR("SDK_VIDEO_PLAYING_START").send();

        //加载CP扩展功能的能力.
        try {
            // A loading failure is only logged and never stops the start below. If init throws,
            // the field still holds the loaded service, so handleMessage and destroy are still
            // called on it later.
            mCpMessageService = CpMessageServiceProxy.loadCpMessageServiceImpl(activity);
            if (mCpMessageService != null) {
                mCpMessageService.init(activity, this, GameBoxManager.getInstance());
            }
        } catch (Exception e) {
            Logger.Error(e.getMessage());
        }

        // Runs after the CP service setup whatever its outcome.
        mInnerControl.startGame(activity, startType);
    }

    /**
     * stop game and release cloud device.
     */
    public void stopGame() {
        Logger.Info("stopGame");
        mInnerControl.stopGame();
        // After this, the channel has no listener from this controller and the app list is empty,
        // so no further cloud messages reach the app through this instance.
        mCloudMessage.stop();
        mCloudMessage.setMsgListener(null);
        mMsgListeners.clear();
        try {
            if (mCpMessageService != null) {
                // Errors from destroy are only logged. The field is not cleared, so the service
                // stays referenced after stopping.
                mCpMessageService.destroy();
            }
        } catch (Exception e) {
            Logger.Error(e.getMessage());
        }
    }

    /**
     * 设置媒体配置.
     */
    public void setMediaConfig(HashMap<String, Object> mediaConfig) {
        // The map is logged as JSON; a null map logs an empty suffix.
        Logger.Info("setMediaConfig " + (mediaConfig != null ? new JSONObject(mediaConfig).toString() : ""));

        // A null map is ignored and the backend is not called. An empty map still produces a call
        // with empty params.
        if (mediaConfig != null) {
            SDKParams queryMediaConfig = new SDKParams();
            queryMediaConfig.putAll(mediaConfig);
            mInnerControl.setMediaConfig(queryMediaConfig);
        }
    }

    /**
     * Activity.onResume
     */
    public void onResume() {
        Logger.Info("onResume");
        mInnerControl.resumeGame();
    }

    /**
     * Activity.onPause
     */
    public void onPause() {
        Logger.Info("onPause");
        mInnerControl.pauseGame();
    }

    /**
     * 获取当前实例的 padcode信息
     *
     * @return the pad code
     */
    public String getPadcode() {
        // Same device code that was passed to CloudMessage.start in the constructor.
        return mInnerControl.getDeviceCode();
    }


    /**
     * return whether audio switch are enable
     *
     * @return the boolean
     */
    public boolean isAudioEnable() {
        return mInnerControl.isAudioEnable();
    }

    /**
     * get current video quality
     *
     * @return the video quality
     */
    public String getVideoQuality() {
        return mInnerControl.getVideoQuality();
    }


    /**
     * switch video quality
     *
     * @param definition the definition id.
     */
    public void switchQuality(String definition) {
        Logger.Info("switchQuality " + definition);
        mInnerControl.switchQuality(definition);
    }


    /**
     * set audio on/off
     *
     * @param enable 是否播放音频
     */
    public void setAudioSwitch(boolean enable) {
        Logger.Info("setAudioSwitch " + enable);
        mInnerControl.setAudioSwitch(enable);
    }


    public void sendPadKey(int keyCode) {
        // Logs the key code, then forwards it to the backend unchanged.
        Logger.Info("sendPadKey " + keyCode);
        mInnerControl.sendPadKey(keyCode);
    }

    /**
     * get gameInfo details.
     *
     * @return the gameInfo
     */
    public GameInfo getGameInfo() {
        return mGameInfo;
    }

    /**
     * get inner device controller
     *
     * @return inner device controller
     */
    public Object getInnerDeviceController() {
        // Returns the backend's own object typed as Object, so callers have to cast it to the
        // concrete type they expect.
        return mInnerControl.getInnerDeviceControl();
    }

    /**
     * 资源是否已经释放
     *
     * @return the boolean
     */
    public boolean isReleased() {
        return this.mInnerControl.isReleased();
    }

    /**
     * 启用或禁用麦克风
     */
    public void enableMic(boolean enable) {
        mInnerControl.enableMicrophone(enable);
    }

    /**
     * 当前麦克风是否可用
     */
    public boolean isEnableMicrophone() {
        return mInnerControl.isEnableMicrophone();
    }

    /**
     * 开启或关闭摄像头
     */
    public void enableCamera(boolean enable) {
        mInnerControl.enableCamera(enable);
    }

    /**
     * 当前摄像头是否开启
     */
    public boolean isEnableCamera() {
        return mInnerControl.isEnableCamera();
    }

    /**
     * 设置权限处理器.
     *
     * @param handler PermissionHandler
     */
    public void setPermissionHandler(PermissionHandler handler) {
        // The wrapper keeps only a weak reference, so the app must hold its own reference to the
        // handler for it to keep answering.
        mInnerControl.setPermissionHandler(new InnerPermissionHandler(handler));
    }

    /**
     * Adapts the app's PermissionHandler to the backend's IHardwarePermission, forwarding checks
     * and routing results back through a weakly held callback.
     */
    private static class InnerPermissionHandler implements IHardwarePermission {
        private final WeakReference<PermissionHandler> ref;
        /**
         * Holds the callback of the most recent request that passed a non-null one.
         */
        private WeakReference<IHardwarePermission.ICallback> callbackRef;

        public InnerPermissionHandler(PermissionHandler handler) {
            this.ref = new WeakReference<>(handler);
        }

        @Override
        public boolean hasPermission(String permission) {
            // When no handler was given or it has been collected, every permission is reported as
            // granted.
            if (ref != null && ref.get() != null) {
                return ref.get().hasPermission(permission);
            }
            return true;
        }

        @Override
        public void requestPermissions(String[] permissions, ICallback callback) {
            if (callback != null) {
                // A null callback keeps the previous callbackRef, so results of this request go to
                // an earlier callback if it is still reachable.
                this.callbackRef = new WeakReference<>(callback);
            }
            // If the handler is gone the request is dropped, and no callback is ever invoked.
            if (ref != null && ref.get() != null) {
                ref.get().requestPermissions(permissions, new PermissionHandler.PermissionCallback() {
                    @Override
                    public void onPermissionResult(String[] permissions, int[] grantResults) {
                        // callbackRef is read when the result arrives, not when the request was
                        // made. A newer request made meanwhile therefore receives the result of an
                        // earlier pending one.
                        if (callbackRef != null && callbackRef.get() != null) {
                            callbackRef.get().onPermissionResult(permissions, grantResults);
                        }
                    }
                });
            }
        }
    }


    /**
     * 注册游戏状态监听器.
     *
     * @param listener PlayStateListener
     */
    public void registerPlayStateListener(PlayStateListener listener) {
        // Replaces any previous listener; the main-looper runnable reads this field when it runs,
        // not when it was posted.
        this.mStateListener = listener;
    }

    /**
     * 注册游戏屏幕监听器.
     *
     * @param listener PlayScreenListener
     */
    public void registerScreenListener(PlayScreenListener listener) {
        this.mScreenListener = listener;
    }

    /**
     * 注册游戏数据监听器.
     *
     * @param listener PlayDataListener
     */
    public void registerPlayDataListener(PlayDataListener listener) {
        this.mDataListener = listener;
    }

    /**
     * 注册云端消息监听器,回调不切换到主线程.
     * @param listener 消息回调
     */
    public void registerCloudMessageListener(CloudMessageListener listener) {
        // contains uses equals, so registering the same listener twice leaves one entry. Listeners
        // added while a message is being delivered are not called for that message, because the
        // list is copy-on-write.
        if (!mMsgListeners.contains(listener)) {
            mMsgListeners.add(listener);
        }
    }

    public void sendCloudMessage(String text) {
        // Sends the raw text without logging.
        mCloudMessage.send(text);
    }

    public void sendCloudMessage(String event, String jsonstring) {
        Logger.Info("sendCloudMessage  event:" + event + "," + jsonstring);
        mCloudMessage.sendEvent(event, jsonstring);
    }

    public void sendCloudMessage(int requestCode, String jsonstring) {
        // Sends with an empty event name, the request code as the numeric argument and null as the
        // third argument.
        mCloudMessage.sendEvent("", requestCode, null, jsonstring);
    }


    /**
     * Fed from cloud messages with the key "activity"; the value is passed to the backend as the
     * package name.
     */
    private void remoteActivityChanged(String packageName) {
        this.mInnerControl.remoteActivityChanged(packageName);
    }

    /**
     * Returns false only when the channel is missing or not connected. When connected it returns
     * true even if nothing was sent. For example, '{"a":1}' sends {"a":1}, while null, "{}" or
     * unparsable text sends nothing and still returns true.
     */
    public boolean sendVmsMockMsg(String vmsMockMsg) {
        if (mCloudMessage != null && mCloudMessage.isConnected()) {
            Logger.Info("sendVmsMockMsg: " + vmsMockMsg);
            JSONObject json_gamebox = new JSONObject();
            if (vmsMockMsg != null) {
                try {
                    JSONObject json_vmsMock = new JSONObject(vmsMockMsg);
                    Iterator<String> iterator = json_vmsMock.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Top-level keys are copied one at a time. If an error occurs part way,
                        // the object keeps what was copied before it.
                        json_gamebox.put(key, json_vmsMock.get(key));
                    }
                } catch (Exception e) {
                    Logger.Error(e.getLocalizedMessage());
                }
            }
            if (json_gamebox.length() > 0) {
                // The string "200071" and the number 200071 are passed as the event name and code.
                mCloudMessage.sendEvent("200071", 200071, null, json_gamebox.toString());
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Routes each cloud message first to the CP service and then, unless it was consumed, to the
     * backend and the app listeners.
     */
    private static class InnerCloudMsgListener implements CloudMessage.IMsgListener {
        private WeakReference<GameController> ref;

        private InnerCloudMsgListener(GameController controller) {
            ref = new WeakReference<>(controller);
        }

        @Override
        public void onMessage(String key, String value) {
            // Messages that arrive after the controller has been collected are dropped.
            if (ref != null && ref.get() != null) {
                try {
                    if (ref.get().mCpMessageService != null) {
                        // Returning true consumes the message, so neither the activity handling
                        // nor the app listeners see it. If the service throws, the exception is
                        // logged and the message continues as if not consumed.
                        if (ref.get().mCpMessageService.handleMessage(key, value)) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    Logger.Error(e.getMessage());
                }

                // Activity messages update the backend and still go on to the app listeners below.
                if ("activity".equals(key)) {
                    ref.get().remoteActivityChanged(value);
                }

                List<CloudMessageListener> list = ref.get().mMsgListeners;
                if (list != null && list.size() > 0) {
                    // Runs on the delivering thread over a snapshot of the copy-on-write list, so
                    // a slow listener delays the next message.
                    for (CloudMessageListener m : list) {
                        m.onMessage(key, value);
                    }
                }
            }
        }

        /**
         * The type-only variant is ignored, and nothing is forwarded for it.
         */
        @Override
        public void onMessage(String type) {

        }
    }

    private static class InnerPlayStateListener implements IDeviceControl.PlayStateListener {
        private WeakReference<GameController> ref;

        private InnerPlayStateListener(GameController controller) {
            ref = new WeakReference<>(controller);
        }

        @Override
        public void onPlayState(final int code, final renranex.game.lib.core.err.Error msg) {
            Logger.Info("onPlayState code: " + code + ", msg: " + msg);
            // Success starts the BeetEvent timer. Release stops it and clears the pad code held
            // for analytics. Every other code, 1304, DEVICE_CONNECT_LOST and GAME_PALYING_ERROR
            // included, sends the same error event with msg serialized.
            if (code == APIConstants.GAME_START_SUCCESS) {
                ActionEvent.Normal.CREATOR("SDK_VIDEO_PLAYING_OK").send();
                BeetEvent.startTime();
            } else if (code == APIConstants.DEVICE_RELEASE_SUCCESS) {
                ActionEvent.Normal.CREATOR("SDK_VIDEO_PLAYING_CLOSE").send();
                BeetEvent.stopTime();
                BaseEvent.BASE.setPadCode(null);//clear the padcode
            } else if (code == 1304) {
                ActionEvent.Error.CREATOR("SDK_VIDEO_PLAYING_ERROR", ErrorMsg.toJsonString(msg)).send();
            } else if (code == APIConstants.DEVICE_CONNECT_LOST) {
                ActionEvent.Error.CREATOR("SDK_VIDEO_PLAYING_ERROR", ErrorMsg.toJsonString(msg)).send();
            } else if (code == APIConstants.GAME_PALYING_ERROR) {
                ActionEvent.Error.CREATOR("SDK_VIDEO_PLAYING_ERROR", ErrorMsg.toJsonString(msg)).send();
            } else {
                ActionEvent.Error.CREATOR("SDK_VIDEO_PLAYING_ERROR", ErrorMsg.toJsonString(msg)).send();
            }
            // The listener is posted to the main looper; the runnable checks the controller and its
            // listener again, as either may be gone by the time it runs.
            if (ref != null && ref.get() != null && ref.get().handler != null && ref.get().mStateListener != null) {
                ref.get().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GameController controller = ref.get();
                        if (controller != null && controller.mStateListener != null) {
                            // The app receives only the error's text, and a null error becomes an
                            // empty string.
                            controller.mStateListener.onPlayState(code, msg != null ? msg.msg : "");
                        }
                    }
                });
            }
        }
    }

    private static class InnerPlayDataListener implements IDeviceControl.PlayDataListener {
        private WeakReference<GameController> ref;

        private InnerPlayDataListener(GameController controller) {
            ref = new WeakReference<>(controller);
        }

        @Override
        public void onPingUpdate(int delay) {
            // Forwarded synchronously on the backend's thread, unlike timeouts.
            if (ref != null && ref.get() != null && ref.get().mDataListener != null) {
                ref.get().mDataListener.onPingUpdate(delay);
            }
        }

        @Override
        public boolean onNoOpsTimeout(final int type, final long timeoutSecond) {
            // The user-leave event is sent for every timeout, whether or not an app listener is
            // set.
            ActionEvent.Error.CREATOR("SDK_VIDEO_PLAYING_USERLEAVE", ErrorMsg.toJsonString(type, "timeout " + timeoutSecond)).send();
            if (ref != null && ref.get() != null && ref.get().handler != null && ref.get().mDataListener != null) {
                ref.get().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        GameController controller = ref.get();
                        if (controller != null && controller.mDataListener != null) {
                            controller.mDataListener.onNoOpsTimeout(type, timeoutSecond);
                        }
                    }
                });
            }
            // The app listener runs later on the main looper, so nothing it does can change this
            // value returned to the backend.
            return false;
        }

        @Override
        public void onPlayInfo(String info) {
            // Forwarded directly on the calling thread when a data listener is set.
            if (ref != null && ref.get() != null && ref.get().mDataListener != null) {
                ref.get().mDataListener.onPlayInfo(info);
            }
        }
    }

    private static class InnerPlayScreenListener implements IDeviceControl.PlayScreenListener {
        private WeakReference<GameController> ref;

        private InnerPlayScreenListener(GameController controller) {
            ref = new WeakReference<>(controller);
        }

        @Override
        public void onVideoSizeChange(int width, int height) {
            // Both screen callbacks are forwarded directly on the backend's thread and skipped
            // when no screen listener is set.
            if (ref != null && ref.get() != null && ref.get().mScreenListener != null) {
                ref.get().mScreenListener.onVideoSizeChange(width, height);
            }
        }

        @Override
        public void onOrientationChange(int orientation) {
            if (ref != null && ref.get() != null && ref.get().mScreenListener != null) {
                ref.get().mScreenListener.onOrientationChange(orientation);
            }
        }
    }

}
