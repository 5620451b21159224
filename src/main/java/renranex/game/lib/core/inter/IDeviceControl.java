package renranex.game.lib.core.inter;

import android.app.Activity;

import renranex.game.lib.core.inter.permission.IHardwarePermission;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;

/**
 * Contract for one cloud game session on a remote device. Listeners should be set before startGame
 * so early events are not missed.
 */
public interface IDeviceControl {

    /**
     * 设置事件监听
     *
     * @param listener
     */
    void setPlayStateListener(PlayStateListener listener);

    void setPlayDataListener(PlayDataListener listener);

    void setPlayScreenListener(PlayScreenListener listener);

    /**
     * 设置媒体配置
     *
     * @param mediaConfig
     */
    void setMediaConfig(SDKParams mediaConfig);

    void setPermissionHandler(IHardwarePermission handler);

    /**
     * 开始游戏
     *
     * @param activity
     * @param displayId
     */
    void startGame(Activity activity, int displayId);

    /**
     * 停止游戏，释放 DeviceControl
     *
     */
    void stopGame();

    /**
     * 设备释放状态
     *
     * @return
     */
    boolean isReleased();

    /**
     * Returns the underlying backend control object; callers must cast it themselves and the base
     * returns null.
     */
    Object getInnerDeviceControl();


    /**
     * Sends a press of the specified key to the actual terminal where the game is running.
     *
     * @param key
     */
    void sendPadKey(int key);

    /**
     * 设置无操作超时时间
     *
     * @param type
     * @param seconds
     */
    void setNoOpsTimeout(int type, int seconds);

    /**
     * 设置媒体开关
     *
     * @param enable
     */
    void setAudioSwitch(boolean enable);


    /**
     * 暂停游戏
     */
    void pauseGame();

    void resumeGame();


    /**
     * 麦克风是否开启。该功能在有些平台上是默认自动开启的。
     *
     * @return true开启麦克风，false关闭麦克风
     */
    boolean isAudioEnable();


    /**
     * 远程应用的Activity状态改变通知
     *
     * @param activity
     */
    void remoteActivityChanged(String activity);


    /**
     * 获得当前视频质量等级
     *
     * @return
     */
    String getVideoQuality();


    /**
     *  切换视频质量等级
     *
     * @param videoQuality
     * @see #getVideoQuality()
     */
    void switchQuality(String videoQuality);


    /**
     *  开启或关闭摄像头，如果开启会影响音频。
     * @param enable
     */
    void enableCamera(boolean enable);


    /**
     *  开启或关闭麦克风。如果开启会影响视频。
     * @param enable
     */
    void enableMicrophone(boolean enable);


    /**
     * 摄像头是否开启。
     *
     * @return
     */
    boolean isEnableCamera();

    /**
     * 麦克风是否开启。
     *
     * @return
     */
    boolean isEnableMicrophone();


    /**
     *  远程应用所在的终端机器代码
     *
     * @return
     */
    String getDeviceCode();

    /**
     *  远程应用所在的终端机器信息
     *
     * @return
     */
    PassDeviceResponseBean.PassData getDeviceInfo();

    interface PlayStateListener {

        /**
         * Reports a play state change; kind is one of the Constants codes, such as
         * GAME_START_SUCCESS.
         */
        void onPlayState(int kind, renranex.game.lib.core.err.Error error);
    }

    interface PlayDataListener {

        void onPlayInfo(String info);

        /**
         * Reports a ping value as an int, most likely in milliseconds.
         */
        void onPingUpdate(int ping);

        /**
         * 无操作超时回调，通过{@link #setNoOpsTimeout(int, int)}
         * 设置无操作超时时间，当超时时，此方法被调用
         *
         * @param type
         * @param duration 超时持续时长
         * @return 是否继续保持连接
         */
        boolean onNoOpsTimeout(int type, long duration);
    }

    interface PlayScreenListener {
        /**
         * 手机方向变化
         *
         * @param orientation {@link Configuration#ORIENTATION_PORTRAIT}
         *                                      {@link Configuration#ORIENTATION_LANDSCAPE}
         */
        void onOrientationChange(int orientation);

        //通知当前应用视频分辨率
        void onVideoSizeChange(int width, int height);
    }
}
