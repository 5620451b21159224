/*
 * Operations on a download: start, stop, install, restart the app, toggle a speed limit, and query
 * state, progress and needed space.
 */
package renranex.mini.ui.operator;

/**
 * @Description: 下载操作定义
 */
public interface IDownloadOperator {

    void downloadStart();

    void downloadStop();

    void downloadRestartApp();

    void downloadInstall();

    boolean isSpeedLimit();

    void setSpeedLimit(boolean limit);

    int  getDownloadState();

    int  getDownloadProgress();

    String  getDownloadNeedSpace();
}
