/*
 * Routes runtime permission checks and requests through one registered IHardwarePermission
 * handler, held weakly by a static singleton. setPermissionHandlerImpl must be called first; until
 * then, or once the handler is garbage-collected, hasPermissions reports true and
 * requestPermission does nothing. isPermissionsGranted judges request result arrays without the
 * handler.
 */
package renranex.game.lib.pass.bdmcc.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import renranex.game.lib.core.inter.permission.IHardwarePermission;
import renranex.game.lib.core.log.Logger;

public class PermissionHelper {

    /**
     * Weak reference, so the caller must keep the handler strongly reachable or it silently
     * disappears.
     */
    private WeakReference<IHardwarePermission> mHandlerRef;
    private static final PermissionHelper helper = new PermissionHelper();

    public static void setPermissionHandlerImpl(IHardwarePermission handler){
        // A null handler is ignored and any previously registered handler stays in place.
        if(handler == null) return;
        helper.mHandlerRef = new WeakReference<>(handler);
    }

    public static boolean isPermissionsGranted(String[] permission, int[] grants) {
        // Null or empty arrays are treated as all granted; a single denied entry yields false.
        if(permission != null && grants != null && permission.length > 0 && grants.length > 0) {
            for (int i = 0; i < permission.length; i++) {
                Logger.Info("requestPermission " + permission[i] + ": " + grants[i]);
                if(grants[i] == PackageManager.PERMISSION_DENIED){
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean hasPermissions(Context context, String... permission) {
        // Before Android M, permissions are granted at install time, so no check is needed.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return true;
        }
        if(helper.mHandlerRef != null && helper.mHandlerRef.get() != null) {
            List<String> perList = new ArrayList<>();
            for (String p : permission) {
                boolean result = helper.mHandlerRef.get().hasPermission(p);
                Logger.Info("checkPermission: " + p + ", result: " + result);
                if (!result){
                    perList.add(p);
                }
            }
            // Any denied permission makes the result false; with two permissions and one denied,
            // the list holds one entry.
            if(perList.size() > 0){
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(String[] permission, IHardwarePermission.ICallback handler) {
        Logger.Info("requestPermission permission: " + Arrays.asList(permission));
        if(helper.mHandlerRef != null && helper.mHandlerRef.get() != null) {
            helper.mHandlerRef.get().requestPermissions(permission, handler);
        }
    }
}
