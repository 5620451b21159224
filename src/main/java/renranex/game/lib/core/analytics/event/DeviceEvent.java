/*
 * Builds one ext object with brand, model, OS release, API level and the display's pixel size and
 * density. It sends this as SDK_DEVICE_INFO under f "device".
 */
package renranex.game.lib.core.analytics.event;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one event describing the device: maker, model, OS and screen.
 */
public class DeviceEvent extends ActionEvent {

    public static void sendDeviceEvent(Context context) {
        // Resource display metrics follow the current orientation, so width and height swap
        // between a portrait and a landscape send.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JSONObject ext = new JSONObject();
        try {
            ext.put("brand", Build.BRAND);
            ext.put("model", Build.MODEL);
            ext.put("osver", Build.VERSION.RELEASE);
            ext.put("sdkint", Build.VERSION.SDK_INT);
            ext.put("width", metrics.widthPixels);
            ext.put("height", metrics.heightPixels);
            ext.put("density", metrics.densityDpi);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DeviceEvent event = new DeviceEvent();
        event.setEvt("SDK_DEVICE_INFO");
        event.setExt(ext);
        event.send();
    }

    @Override
    public String getF() {
        return "device";
    }
}
