// Stand-in for the MSA OAID SDK (com.bun.miitmdid.core.MdidSdkHelper), a vendor device-identifier SDK
// shipped as a local aar that cannot be had here. The real SDK asks the phone maker's identifier
// service; no such service is on this device, so InitSdk answers with the SDK's "not supported" codes
// and never calls the listener.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;

import com.bun.miitmdid.interfaces.IIdentifierListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MdidSdkHelper {

    /** The phone maker is not one the SDK knows. */
    public static final int INIT_ERROR_MANUFACTURER_NOSUPPORT = 1008611;
    /** The maker is known but this device has no identifier service. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    /** The result comes later through the listener. */
    public static final int INIT_ERROR_RESULT_DELAY = 1008614;

    private static final List<String> MANUFACTURERS = Arrays.asList(
            "HUAWEI", "HONOR", "XIAOMI", "REDMI", "OPPO", "ONEPLUS", "REALME", "VIVO", "SAMSUNG",
            "LENOVO", "MOTOROLA", "MEIZU", "NUBIA", "ASUS", "ZTE");

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase(Locale.ROOT);
        if (!MANUFACTURERS.contains(maker)) {
            return INIT_ERROR_MANUFACTURER_NOSUPPORT;
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
