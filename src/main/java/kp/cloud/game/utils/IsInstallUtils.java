/*
 * Reports whether either of two fixed app packages is installed. It asks the package manager for
 * that package's info and treats a not-found error as absent.
 */
package kp.cloud.game.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class IsInstallUtils {
    private static final String ALIPAY = "com.eg.android.AlipayGphone";
    private static final String WEIXIN = "com.tencent.mm";

    public static boolean isAliPayInstalled(Context context) {
        return isInstalled(context, ALIPAY);
    }

    public static boolean isWeixinInstalled(Context context) {
        return isInstalled(context, WEIXIN);
    }

    /**
     * Flag 0 asks for no extra package details, since only whether the lookup throws
     * NameNotFoundException matters here.
     */
    private static boolean isInstalled(Context context, String pkgName) {
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
