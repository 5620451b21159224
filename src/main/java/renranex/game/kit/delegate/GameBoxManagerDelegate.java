/*
 * Single shared entry point that initializes all registered device managers and routes cloud
 * device requests. init starts each manager's library and merges their answers through
 * InitCallback into one result. It also stores the key later sent to the device service.
 * applyCloudDevice may hand the request straight to a BD manager. Otherwise it asks
 * KpPassCMWManager for a device, and the manager matching the returned iaas builds the device
 * control. The applyLoading flag, shared between a call and its async callback, keeps one such
 * request pending at a time.
 */
package renranex.game.kit.delegate;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.List;

import renranex.game.kit.initer.Initer;
import renranex.game.lib.core.err.ErrorCode;
import renranex.game.lib.core.inter.BaseDeviceManager;
import renranex.game.lib.core.inter.Constants;
import renranex.game.lib.core.inter.IDeviceManager;
import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.kp.net.ExtraParams;
import renranex.game.lib.core.kp.net.KpPassCMWManager;
import renranex.game.lib.core.kp.net.ModleUtils;
import renranex.game.lib.core.kp.net.PassCMWCallback;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;
import renranex.game.lib.core.log.Logger;

import org.json.JSONObject;

public class GameBoxManagerDelegate {

    /**
     * Created eagerly at class load, so every getInstance call returns the same object and state.
     */
    private static GameBoxManagerDelegate instance = new GameBoxManagerDelegate();
    /**
     * True from the moment a device request is sent until its callback runs.
     */
    private boolean applyLoading;

    /**
     * Key sent with each device request. It comes from the kpck field of the kpPass JSON, or else
     * from corpKey.
     */
    private String kpck;

    public static GameBoxManagerDelegate getInstance() {
        return instance;
    }

    public void init(Application app, SDKParams params, IDeviceManager.ICallback callback) {
        if(params != null) {
            params.get("enableLog", false);
        }
        // logging of the init libraries is always enabled
        Initer.init(app, true);

        List containers = BaseDeviceManager.getContainer();
        Logger.Info("BaseDeviceMananger size: " + containers.size());
        if (containers == null || containers.size() <= 0) {
            if (callback != null) {
                callback.onCallback(Constants.INIT_SDK_ERROR, "No supported game lib");
            }
            return;
        }

        if (containers != null) {
            // One shared counter for all managers. It reports to the caller once every manager
            // counted here has answered.
            InitCallback initCallback = new InitCallback(containers.size(), callback);
            Iterator iterator = containers.iterator();
            while (iterator.hasNext()) {
                BaseDeviceManager manager = (BaseDeviceManager)iterator.next();
                if(manager != null) {
                    Logger.Info("manager init " + manager.sdkType());
                    manager.initLib(app, params, initCallback);
                }
            }
        }
        try {
            // kpPass holds a JSON string. Malformed JSON is logged and skipped, leaving the
            // corpKey fallback below.
            if(params.contains("kpPass")) {
                String kpPass = params.get("kpPass", null);
                if(kpPass != null) {
                    JSONObject jo = new JSONObject(kpPass);
                    kpck = jo.optString("kpck", null);
                }
            }
        } catch(Exception e) {
            Logger.Info(e.getMessage());
        }
        // The fallback also applies when kpPass parsed but had no kpck field, since optString
        // returns the null default.
        if(kpck == null && params != null)
            kpck = params.get("corpKey", null);

    }

    /**
     * ORs every manager's sdkFlag into one bitmask. For example, managers reporting 0x1 and 0x4
     * give 0x5, and no managers give 0.
     */
    private int getSupportFlag() {
        int flags = 0;
        List<BaseDeviceManager> containers = BaseDeviceManager.getContainer();
        if (containers != null && containers.size() > 0) {
            Iterator<BaseDeviceManager> iterator = containers.iterator();
            while (iterator.hasNext()) {
                BaseDeviceManager manager = iterator.next();
                if(manager != null) {
                    flags = flags | manager.sdkFlag();
                }
            }
        }
        return flags;
    }

    public void applyCloudDevice(final Activity activity, final String game, final IDeviceManager.ApplyDeviceCallback callback) {
        List<BaseDeviceManager> containers = BaseDeviceManager.getContainer();
        if (containers == null || containers.size() <= 0) {
            Logger.Error("Apply device return, manager is null");
            if (callback != null) {
                callback.onCallback(Constants.APPLY_DEVICE_ERROR, null, renranex.game.lib.core.err.Error.newInstance(ErrorCode.CODE_APPLY_DEVICE_UNSUPPORT, "manager is null"));
            }
            return;
        }

        // With exactly one manager of type BD, the request goes straight to it, skipping the
        // device service and the loading guard.
        if(containers.size() == 1) {
            BaseDeviceManager m = containers.get(0);
            if("BD".equals(m.sdkType())) {
                m.applyCloudDevice(activity, game, callback);
                return;
            }
        }

        String pass = null;
        try {
            JSONObject gameJson = new JSONObject(game);
            // getString throws when the field is missing or the game text is not JSON. The
            // exception is swallowed and pass stays null, so the BD route is skipped.
            pass = gameJson.getString("pass");
        }catch(Exception e){}
        if("BD".equals(pass)) {
            IDeviceManager m = ModleUtils.getManager(pass);
            if(m != null) {
                m.applyCloudDevice(activity, game, callback);
                return;
            }
        }

        // A second request while one is pending returns silently, without calling its callback.
        if (applyLoading)
            return;
        applyLoading = true;
        String pkgName = null, deviceId = null;
        JSONObject jo = null;
        try {
            jo = new JSONObject(game);
            pkgName = jo.optString("pkgName", null);
            deviceId = jo.optString("deviceId", null);
        } catch (Exception e) {
            Logger.Error(e.getLocalizedMessage());
        }
        int flags = getSupportFlag();
        ExtraParams eParams = ExtraParams.readApplyParams(jo);
        PassCMWCallback pcb = new PassCMWCallback() {
            @Override
            public void callback(int infoType, PassDeviceResponseBean.PassData data, int errCode, String errMsg) {
                // Cleared first, so every outcome, including errors, allows the next request.
                applyLoading = false;
                if (data == null) {
                    if (callback != null) {
                        callback.onCallback(infoType, null, renranex.game.lib.core.err.Error.newInstance(errCode, errMsg));
                    }
                    return;
                }
                // The ticket goes into shared static state before the result type is checked, so
                // it is set even for non-success answers that carry data.
                BaseDeviceManager.applyDeviceTicket = data.ticket;
                if (infoType == Constants.APPLY_DEVICE_SUCCESS) {
                    // The manager is chosen by the iaas the service returned, not by the caller's
                    // pass field.
                    BaseDeviceManager manager = ModleUtils.getManager(data.iaas);
                    if (manager == null) {
                        Logger.Error("Apply device return, manager is null");
                        if (callback != null) {
                            callback.onCallback(Constants.APPLY_DEVICE_ERROR, null, renranex.game.lib.core.err.Error.newInstance(ErrorCode.CODE_APPLY_DEVICE_UNSUPPORT,
                                    "Unsupport iaas " + data.iaas));
                        }
                        return;
                    }
                    manager.buildDeviceControl(game, data, callback);
                } else {
                    if (callback != null) {
                        callback.onCallback(infoType, null, renranex.game.lib.core.err.Error.newInstance(errCode, errMsg));
                    }
                }
            }
        };
        KpPassCMWManager.getInstance().applyDevice(kpck, deviceId, pkgName, flags, eParams, pcb);
    }

    /**
     * Merges the answers of initTotal managers into one caller callback. The result is success if
     * at least one manager succeeded, and error only when all failed, with failure messages joined
     * by commas.
     */
    private static class InitCallback implements IDeviceManager.ICallback {

        private int initTotal;
        private int successNum;
        private int failedNum;
        private String errMsg = null;
        private boolean returned;
        /**
         * Held strongly until the managers have answered, so a caller callback with no other
         * reference still gets the result.
         */
        private IDeviceManager.ICallback callback;

        private InitCallback(int initTotal, IDeviceManager.ICallback callback) {
            this.initTotal = initTotal;
            this.callback = callback;
        }

        @Override
        public void onCallback(int state, String info) {
            // After the combined result is sent, further answers are ignored.
            if (returned) {
                return;
            }
            if (state == Constants.INIT_SDK_ERROR) {
                Logger.Error("code:" + state + ", msg:" + info);
                // Joins failure texts with commas. After a failure with info "x", errMsg is "x"; a
                // later "y" first adds the comma, giving "x,", and then "x,y".
                errMsg = (errMsg != null) ? (errMsg + ",") : errMsg;
                errMsg = (errMsg != null) ? (errMsg + info) : info;
                failedNum += 1;
            }
            if (state == Constants.INIT_SDK_SUCCESS) {
                successNum += 1;
            }
            // States other than INIT_SDK_SUCCESS and INIT_SDK_ERROR are not counted toward the
            // total.
            if ((successNum + failedNum) >= initTotal) {
                returned = true;
                // With three managers, two succeeding and one failing, the caller gets success
                // with the failed manager's message as info.
                if (successNum > 0) {
                    if (callback != null) {
                        callback.onCallback(Constants.INIT_SDK_SUCCESS, errMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onCallback(Constants.INIT_SDK_ERROR, errMsg);
                    }
                }
            }
        }
    }
}
