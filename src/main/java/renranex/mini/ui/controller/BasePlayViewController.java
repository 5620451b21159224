/*
 * Adapter base for play view controllers. Every callback is an empty default, so subclasses
 * override only what they need, and showExitDialog returns false. Only initView is abstract, and
 * onCreateView stores the activity and content view before calling it, so initView can use
 * mActivity and mContentView.
 */
package renranex.mini.ui.controller;

import android.app.Activity;
import android.view.ViewGroup;

import renranex.mini.ui.operator.IDownloadOperator;
import renranex.mini.ui.operator.IGameOperator;
import renranex.mini.ui.operator.IPlayOperator;

import org.json.JSONArray;

public abstract class BasePlayViewController implements IPlayViewController {

    /**
     * These fields are null until onCreateView or the matching operator setter has run.
     */
    protected Activity mActivity;
    protected ViewGroup mContentView;
    protected IGameOperator mGameOperator;
    protected IDownloadOperator mDownloadOperator;

    @Override
    public void setGameOperator(IGameOperator gameOperator) {
        mGameOperator = gameOperator;
    }

    @Override
    public void setDownloadOperator(IDownloadOperator downloadOperator) {
        mDownloadOperator = downloadOperator;
    }

    @Override
    public void onCreateView(Activity act, ViewGroup contentView) {
        mActivity = act;
        mContentView = contentView;
        initView();
    }

    @Override
    public void onDestroyView() {

    }

    public abstract void initView();

    @Override
    public void playSuccess(IPlayOperator playOperator) {
    }

    @Override
    public void playStart() {
    }

    @Override
    public void playStop() {
    }

    @Override
    public void onLoadingStatus(int loadingStatus, String errorReason) {
    }

    @Override
    public void onPlayingError(int errorCode, String errorReason) {
    }

    @Override
    public void onRttChanged(int rtt) {
    }

    @Override
    public void onDownloadStatus(int downloadStatus, String errorReason) {
    }

    @Override
    public void onDownloadProgress(int progress) {
    }

    @Override
    public void onDownloadSpeed(long speed) {
    }

    @Override
    public boolean showExitDialog(JSONArray array) {
        return false;
    }
}
