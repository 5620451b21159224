/*
 * Gives a default for every IDeviceControl method. It stores the context, package name, device id,
 * logger and three listener references, and each other method either has an empty body or returns
 * a fixed default: true from isReleased, false from the other boolean queries and null from the
 * object and string getters. Subclasses override only what their backend supports, and a call that
 * is not overridden has no effect.
 */
package renranex.game.lib.core.inter;

import android.app.Activity;
import android.content.Context;

import renranex.game.lib.core.inter.permission.IHardwarePermission;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;
import renranex.game.lib.core.log.Logger;

public abstract class BaseDeviceControl implements IDeviceControl{
    /**
     * The listener fields are set only through the setters below and can stay null, so a subclass
     * that fires them must check for null first.
     */
    protected PlayStateListener playStateListener;
    protected PlayDataListener playDataListener;
    protected PlayScreenListener playScreenListener;
    protected Logger logger;
    protected String pkgName;
    protected String deviceId;
    protected Context context;

    /**
     * The arguments are stored as given with no null checks, and the logger comes from the shared
     * Logger.getLogger().
     */
    public BaseDeviceControl(Context context, String pkgName, String deviceId){
        this.context = context;
        this.deviceId = deviceId;
        this.pkgName = pkgName;
        this.logger = Logger.getLogger();
    }

    @Override
    public void setPlayStateListener(PlayStateListener listener) {
        playStateListener = listener;
    }

    @Override
    public void setPlayDataListener(PlayDataListener listener) {
        playDataListener = listener;
    }

    @Override
    public void setPlayScreenListener(PlayScreenListener listener) {
        playScreenListener = listener;
    }

    /**
     * The media config and the permission handler are dropped here and nothing keeps them, so a
     * subclass that needs them must override these setters and keep its own reference.
     */
    @Override
    public void setMediaConfig(SDKParams mediaConfig) {}

    @Override
    public void setPermissionHandler(IHardwarePermission handler) {

    }

    @Override
    public void startGame(Activity activity, int displayId) {

    }

    /**
     * Returns true by default, so a control that does not override this always reads as released,
     * even before startGame.
     */
    @Override
    public boolean isReleased() {
        return true;
    }

    @Override
    public void stopGame() {

    }

    /**
     * Null means no wrapped backend object, so callers must check for null before casting the
     * result.
     */
    @Override
    public Object getInnerDeviceControl() {
        return null;
    }

    @Override
    public void sendPadKey(int key) {

    }

    @Override
    public void setNoOpsTimeout(int type, int outSeconds) {

    }

    @Override
    public void setAudioSwitch(boolean enable) {

    }

    @Override
    public void pauseGame() {

    }

    @Override
    public void resumeGame() {

    }

    /**
     * The audio, camera and microphone queries all answer false here whatever was passed to the
     * matching setters, because those setters store nothing.
     */
    @Override
    public boolean isAudioEnable() {
        return false;
    }

    @Override
    public void remoteActivityChanged(String activityName) {

    }

    @Override
    public String getVideoQuality() {
        return null;
    }

    @Override
    public void switchQuality(String videoQuality) {

    }

    @Override
    public void enableCamera(boolean enable) {

    }

    @Override
    public void enableMicrophone(boolean enable) {

    }

    @Override
    public boolean isEnableCamera() {
        return false;
    }

    @Override
    public boolean isEnableMicrophone() {
        return false;
    }

    @Override
    public String getDeviceCode() {
        return null;
    }

    /**
     * Returns null when no device data is held, and getDeviceCode likewise returns null.
     */
    @Override
    public PassDeviceResponseBean.PassData getDeviceInfo() {
        return null;
    }

}
