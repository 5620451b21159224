package renranex.game.kit;

/**
 * Description ：权限处理.
 */

public interface PermissionHandler {
    /**
     * 权限是否已经获取到.
     * @param permission 权限名
     * @return true权限已经被授权,否则需要申请.
     */
    boolean hasPermission(String permission);

    /**
     * 申请权限.
     * @param permissions 权限名列表
     * @param callback Callback for the result from requesting permissions.
     */
    void requestPermissions(String[] permissions, PermissionCallback callback);

    /**
     * Passed to requestPermissions. grantResults line up with permissions by index.
     */
    interface PermissionCallback {
        /**
         * Callback for the result from requesting permissions.
         * @param permissions The requested permissions.
         * @param grantResults The grant results for the corresponding permissions.
         */
        void onPermissionResult(String[] permissions, int[] grantResults);
    }
}
