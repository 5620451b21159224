/*
 * Helpers for the device-apply flow. getManager picks a registered device manager by SDK type.
 * buildPassDeviceDataBean parses the data part of an apply response into a PassData bean,
 * including its optional appConfig and list of video settings. Parse errors are logged rather than
 * thrown, so callers get either a full bean, a partly filled bean or null.
 */
package renranex.game.lib.core.kp.net;

import java.util.ArrayList;
import java.util.List;

import renranex.game.lib.core.inter.BaseDeviceManager;
import renranex.game.lib.core.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModleUtils {

    /**
     * Returns the first manager in the container whose sdkType() equals sdkType. It returns null
     * when nothing matches or the container is null or empty. sdkType must not be null, or equals
     * throws.
     */
    public static BaseDeviceManager getManager(String sdkType) {
        List<BaseDeviceManager> containers = BaseDeviceManager.getContainer();
        if (containers != null && containers.size() > 0) {
            for (BaseDeviceManager deviceManager : containers) {
                if (deviceManager != null && sdkType.equals(deviceManager.sdkType())) {
                    return deviceManager;
                }
            }
        }
        return null;
    }

    /**
     * 构建PassDevice.data成员对象
     *
     * @param json
     * @return
     */
    public static PassDeviceResponseBean.PassData buildPassDeviceDataBean(String json) {
        try {
            PassDeviceResponseBean.PassData passDeviceDataBean = new PassDeviceResponseBean.PassData();
            JSONObject jsonObject = new JSONObject(json);
            passDeviceDataBean.iaas = JsonUtils.optString(jsonObject, "iaas");
            passDeviceDataBean.deviceid = JsonUtils.optString(jsonObject, "deviceid");
            passDeviceDataBean.devicetype = JsonUtils.optString(jsonObject, "devicetype");
            passDeviceDataBean.devicenum = JsonUtils.optString(jsonObject, "devicenum");
            passDeviceDataBean.direction = JsonUtils.optInt(jsonObject, "direction");
            passDeviceDataBean.ticket = JsonUtils.optString(jsonObject, "ticket");
            passDeviceDataBean.mqtt = JsonUtils.optInt(jsonObject, "mqtt");
            // resource is stored as the raw parsed value, whether object, array or scalar, and is
            // not parsed further.
            if (jsonObject.has("resource")) {
                passDeviceDataBean.resource = jsonObject.get("resource");
            }
            if (jsonObject.has("appConfig")) {
                try {
                    // If appConfig is not an object, getJSONObject throws and the inner catch logs
                    // it. The bean is still returned with appConfig null, and the top-level fields
                    // above stay filled.
                    JSONObject appConfig = jsonObject.getJSONObject("appConfig");
                    passDeviceDataBean.appConfig = new PassDeviceResponseBean.AppConfig();

                    passDeviceDataBean.appConfig.quality = JsonUtils.optInt(appConfig, "quality");

                    passDeviceDataBean.appConfig.voiceStatus = JsonUtils.optInt(appConfig, "voiceStatus");

                    // Server keys differ from the bean fields: trialDuration fills
                    // availableTimeOut, touchTimeOut fills foregroundTimeout and gameTimeOut fills
                    // backgroundTimeout.
                    passDeviceDataBean.appConfig.availableTimeOut = JsonUtils.optInt(appConfig, "trialDuration");

                    passDeviceDataBean.appConfig.foregroundTimeout = JsonUtils.optInt(appConfig, "touchTimeOut");

                    passDeviceDataBean.appConfig.backgroundTimeout = JsonUtils.optInt(appConfig, "gameTimeOut");

                    JSONArray videoConfigs = appConfig.optJSONArray("videoConfigs");
                    if (videoConfigs != null) {

                        List<PassDeviceResponseBean.VideoConfig> videoConfigList = new ArrayList<>();
                        for (int i = 0; i < videoConfigs.length(); i++) {
                            // An element that is not an object throws here. That drops the whole
                            // list, because videoConfigs is assigned only after the loop, and
                            // leaves appConfig partly filled.
                            JSONObject videoConfigJsonObj = videoConfigs.getJSONObject(i);
                            PassDeviceResponseBean.VideoConfig videoConfig = new PassDeviceResponseBean.VideoConfig();

                            // optInt turns a missing or non-numeric field into 0, so a config such
                            // as {"quality":1} yields width, height and frame rates of 0.
                            videoConfig.quality = videoConfigJsonObj.optInt("quality");
                            videoConfig.width = videoConfigJsonObj.optInt("width");
                            videoConfig.height = videoConfigJsonObj.optInt("height");
                            videoConfig.codeRate = videoConfigJsonObj.optInt("codeRate");
                            videoConfig.minFrameRate = videoConfigJsonObj.optInt("minFrameRate");
                            videoConfig.maxFrameRate = videoConfigJsonObj.optInt("maxFrameRate");
                            videoConfig.minDropFrame = videoConfigJsonObj.optInt("minDropFrame");
                            videoConfig.maxDropFrame = videoConfigJsonObj.optInt("maxDropFrame");
                            videoConfigList.add(videoConfig);
                        }

                        passDeviceDataBean.appConfig.videoConfigs = videoConfigList;
                    }

                } catch (Exception e) {
                    Logger.Error(e.getMessage());
                }
            }

            return passDeviceDataBean;

        } catch (Exception e) {
            Logger.Error(e.getMessage());
        }

        // Reached when json is not a valid JSON object, for example an empty string or "null".
        return null;
    }
}
