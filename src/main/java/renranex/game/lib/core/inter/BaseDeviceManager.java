/*
 * Base for device managers. Every constructed instance registers itself in one shared static list,
 * and initLib handles the common setup: it validates its inputs, reads the corp key and the log
 * flag from SDKParams, then hands off to the subclass's init. The queue and device methods are
 * empty defaults, and two static tickets are shared by all instances and cleared together by
 * resetTicket.
 */
package renranex.game.lib.core.inter;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import renranex.game.lib.core.kp.net.PassDeviceResponseBean;
import renranex.game.lib.core.log.Logger;

public abstract class BaseDeviceManager implements IDeviceManager {
    protected String corpKey;
    protected boolean enableLog;
    protected Logger logger;
    public static String pushQueueTicket;
    public static String applyDeviceTicket;
    /**
     * A CopyOnWriteArrayList lets callers of getContainer iterate while instances are added or
     * detached without a ConcurrentModificationException. The returned list is the live container,
     * not a copy.
     */
    static CopyOnWriteArrayList<BaseDeviceManager> mContainer ;

    static {
        mContainer = new CopyOnWriteArrayList<>();
    }

    /**
     * Registration happens in the constructor, so an instance stays in the list until detach is
     * called.
     */
    public BaseDeviceManager(){
        mContainer.add(this);
        logger = Logger.getLogger();
    }

    public abstract String sdkType();

    public abstract int sdkFlag();

    public abstract void init(Application application, SDKParams params, ICallback listener);

    public void detach(){
        mContainer.remove(this);
    }

    public static List<BaseDeviceManager> getContainer(){
        return mContainer;
    }

    public static void resetTicket(){
        applyDeviceTicket = null;
        pushQueueTicket = null;
    }

    @Override
    public void initLib(Application application, SDKParams params, ICallback listener) {
        // A null application or null params reports INIT_SDK_ERROR (1102) to the listener, if one
        // is given, and skips init, so corpKey and enableLog keep their previous values.
        if(params == null || application == null){
            if(listener != null)
                listener.onCallback(Constants.INIT_SDK_ERROR, "params is null");
            return;
        }
        // When a key is absent, corpKey falls back to null and logging stays off.
        corpKey = params.get(SDKParamKey.INIT_CORP_KEY, null);
        enableLog = params.get(SDKParamKey.INIT_DEBUG_LOG, false);
        init(application, params, listener);
    }

    @Override
    public void applyCloudDevice(Activity activity, String gameJson, ApplyDeviceCallback listener) {
    }


    public void buildDeviceControl(String gameJson, PassDeviceResponseBean.PassData gameDeviceData, ApplyDeviceCallback listener) {
    }

    @Override
    public void fetchQueueInfo(String gameId, int count, ICallback listener) {

    }

    @Override
    public void startSession() {

    }

    @Override
    public void exitQueue() {

    }

}
