/*
 * Callback contract for a controller of the play UI. It receives game and download operators
 * through setters, view creation and destruction, and playback start, stop and success with an
 * IPlayOperator. It also receives loading and error statuses, rtt changes, download status,
 * progress and speed, and an exit request that returns a boolean.
 */
package renranex.mini.ui.controller;

import android.app.Activity;
import android.view.ViewGroup;

import renranex.mini.ui.operator.IDownloadOperator;
import renranex.mini.ui.operator.IGameOperator;
import renranex.mini.ui.operator.IPlayOperator;

import org.json.JSONArray;

/**
 * @Description: 定义播放可控制ui的定义
 */
public interface IPlayViewController {

    void setGameOperator(IGameOperator gameOperator);
    void setDownloadOperator(IDownloadOperator downloadOperator);

    void onCreateView(Activity activity, ViewGroup contentView);

    void onDestroyView();

    void playSuccess(IPlayOperator playOperator);

    void playStart();

    void playStop();

    void onLoadingStatus(int loadingStatus,String errorReason);

    void onPlayingError(int errorCode,String errorReason);

    void onRttChanged(int rtt);

    void onDownloadStatus(int downloadStatus, String errorReason);

    void onDownloadProgress(int progress);

    void onDownloadSpeed(long speed);

    boolean showExitDialog(JSONArray playInfo);

}
