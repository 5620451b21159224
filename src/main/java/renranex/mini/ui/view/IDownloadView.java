/*
 * Receives download status changes with a message, and download progress values.
 */
package renranex.mini.ui.view;

/**
 * 功能描述: 游戏下载界面
 */
public interface IDownloadView {

    void updateDownloadStatus(int status, String msg);
    void updateDownloadProgress(int progress);

}
