package renranex.game.lib.pass.bdmcc;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels: the real metrics cover the whole display, the window ones only the area
 * the app's window gets (without system bars).
 */
public class DeviceUtils {

    public static int getRealMetricWidth(Activity activity) {
        return realMetrics(activity).widthPixels;
    }

    public static int getRealMetricHeight(Activity activity) {
        return realMetrics(activity).heightPixels;
    }

    public static int getWindowWidth(Activity activity) {
        return windowMetrics(activity).widthPixels;
    }

    public static int getWindowHeigh(Activity activity) {
        return windowMetrics(activity).heightPixels;
    }

    private static DisplayMetrics realMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Real metrics include the system bars. Both kinds follow the current rotation, so width
        // and height swap in landscape.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    private static DisplayMetrics windowMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Can be smaller than the real metrics by the size of the system bars, so do not mix the
        // two kinds in one calculation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
