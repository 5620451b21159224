/*
 * Device manager reporting type "MCC" and flag 0x10, built on PlayMCISdkManagerV2. init keeps the
 * Application, reads syncDeviceInfo and starts the SDK preload. It reports success or failure to
 * the caller only when the preload listener fires. buildDeviceControl reads the package name from
 * the game JSON and wraps it, the stored Application and the pass data in an MccV2DeviceControl,
 * which it hands back through the callback. init should run first, or the control receives a null
 * Application.
 */
package renranex.game.lib.pass.bdmcc;

import android.app.Activity;
import android.app.Application;

import com.nortetec.commonplaysdk.PlayMCISdkManagerV2;
import com.nortetec.commonplaysdk.PreLoadListener;

import java.util.HashMap;

import renranex.game.lib.core.inter.BaseDeviceManager;
import renranex.game.lib.core.inter.Constants;
import renranex.game.lib.core.inter.IDeviceManager;
import renranex.game.lib.core.inter.SDKParams;
import renranex.game.lib.core.kp.net.PassDeviceResponseBean;

import org.json.JSONObject;

public class MccV2DeviceManager extends BaseDeviceManager {

    /**
     * Set to true only inside the preload listener when code is 0, and never set back to false.
     */
    private boolean isInited = false;
    /**
     * Assigned at the start of init, before the params check, so it is stored even when params is
     * null.
     */
    private Application mApplication;
    private String kpck;
    private JSONObject kpPassJson;
    private String syncDeviceInfo;
    private static final String TAG = "DeviceManager";


    @Override
    public String sdkType() {
        return "MCC";
    }

    @Override
    public int sdkFlag() {
        return 0x10;
    }

    @Override
    public void init(Application app, SDKParams params, final IDeviceManager.ICallback callback) {
        mApplication = app;
        logger.info("Init params " + params);
        if (params == null) {
            if (callback != null) {
                callback.onCallback(Constants.INIT_SDK_ERROR, "Error params");
            }
            logger.info("Error params " + callback);
            return;
        }
        // Read before the preload starts; it stays null when params has no syncDeviceInfo entry.
        syncDeviceInfo = params.get("syncDeviceInfo", null);

        HashMap<String, Object> preLoadParamMap = new HashMap<>();
        // Options handed to preLoad: a log level of 3 and the listener below, which carries the
        // init outcome.
        preLoadParamMap.put("logLevel", 3);
        preLoadParamMap.put("preLoadListener", new PreLoadListener() {
            /**
             * 预加载回调
             *
             * @param code     0：预加载成功。其他：预加载失败
             * @param errorMsg 预加载失败的信息
             */
            @Override
            public void onLoad(int code, String errorMsg) {
                // The caller learns the init result only here, not from init's return. For
                // example, code 5 with message "x" yields INIT_SDK_ERROR with "code = 5; errorMsg
                // = x".
                if (code == 0) {
                    isInited = true;
                    if (callback != null) {
                        callback.onCallback(Constants.INIT_SDK_SUCCESS, "");
                    }
                    logger.info("Init execute " + callback);
                } else {
                    errorMsg = "code = " + code + "; errorMsg = " + errorMsg;
                    if (callback != null) {
                        callback.onCallback(Constants.INIT_SDK_ERROR, errorMsg);
                    }
                }
            }
        });
        PlayMCISdkManagerV2.preLoad(mApplication, preLoadParamMap);
    }

    @Override
    public void applyCloudDevice(final Activity act, String gameJson, final IDeviceManager.ApplyDeviceCallback callback) {
    }

    @Override
    public void buildDeviceControl(String gameJson, PassDeviceResponseBean.PassData passResData, IDeviceManager.ApplyDeviceCallback callback) {
        String pkgName = null;
        try {
            // A malformed gameJson is only logged; pkgName stays null and the control is still
            // built and returned with 1201.
            JSONObject passJsonObject = new JSONObject(gameJson);
            // optString gives an empty string, not null, when the key is absent from valid JSON.
            pkgName = passJsonObject.optString("pkgName");
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        MccV2DeviceControl mccV2DeviceControl = new MccV2DeviceControl(mApplication, pkgName, passResData);
        if (callback != null) {
            callback.onCallback(Constants.APPLY_DEVICE_SUCCESS, mccV2DeviceControl, null);
        }
    }
}
