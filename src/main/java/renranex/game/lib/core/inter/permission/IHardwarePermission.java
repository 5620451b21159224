package renranex.game.lib.core.inter.permission;

/**
 * Contract for checking and requesting runtime permissions; results come back asynchronously
 * through ICallback rather than as a return value.
 */
public interface IHardwarePermission {

    /**
     * Whether already has the permission
     *
     * @param permission permission name
     * @return true:yes,false:no
     */
    boolean hasPermission(String permission);

    /**
     * request system permission
     *
     * @param permissions permission name
     * @param callback    callback result
     */
    void requestPermissions(String[] permissions, ICallback callback);

    /**
     * permission callback
     */
    interface ICallback {
        /**
         * request permission callback
         *
         * @param permissions  permission name
         * @param grantResults permission grantResults
         */
        void onPermissionResult(String[] permissions, int[] grantResults);
    }
}
