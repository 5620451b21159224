/*
 * Switches the overlays of a play screen in response to lifecycle and download callbacks from the
 * base controller. initView must run first: it creates the loading, error, menu and floating
 * download views and a download-rate label, hides them all, and adds them to the content view.
 * playStart shows loading and playSuccess shows the menu. Loading-status and playing-error calls
 * each show their own view and hide the others. Download status, progress and speed go only to
 * overlays that are currently shown. The exit dialog is created on demand and dropped when it is
 * dismissed.
 */
package kp.cloud.mini.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import kp.cloud.mini.ui.R;
import kp.cloud.mini.ui.cust.DefaultErrorView;
import kp.cloud.mini.ui.cust.DefaultLoadingView;
import kp.cloud.mini.ui.cust.DefaultMenuView;
import kp.cloud.mini.ui.cust.dialog.ExitGameListDialog;
import kp.cloud.mini.ui.cust.utils.DensityUtil;
import kp.cloud.mini.ui.cust.utils.GameUtils;
import kp.cloud.mini.ui.cust.view.FloatDownView;

import renranex.mini.ui.controller.BasePlayViewController;
import renranex.mini.ui.operator.IPlayOperator;
import renranex.mini.ui.param.PlayConfig;
import renranex.mini.ui.param.UIConstants;

import org.json.JSONArray;

public final class MiniViewController extends BasePlayViewController {

    private DefaultLoadingView mLoadingView;
    private DefaultErrorView mErrorView;
    private DefaultMenuView mMenuView;
    private FloatDownView mFloatDownView;
    /**
     * Null until showExitDialog needs it, and set back to null by its dismiss listener, so each
     * dismissal makes the next call build a fresh dialog.
     */
    private ExitGameListDialog mExitGameListDialog;
    /**
     * Built in code rather than from a layout; onDownloadStatus sets its visibility, and
     * onDownloadSpeed refreshes its text only while it is shown.
     */
    private TextView mTvDownloadRate;

    @Override
    public void initView() {
        // Overlays get the base controller's operators before they are added, so their buttons can
        // act on the game or the download; the menu view gets none, and the floating download view
        // gets only the download operator.
        mLoadingView = new DefaultLoadingView(mActivity);
        mLoadingView.setGameOperator(mGameOperator);
        mLoadingView.setDownloadOperator(mDownloadOperator);
        mLoadingView.setVisibility(View.GONE);
        mContentView.addView(mLoadingView);

        mErrorView = new DefaultErrorView(mActivity);
        mErrorView.setGameOperator(mGameOperator);
        mErrorView.setDownloadOperator(mDownloadOperator);
        mErrorView.setVisibility(View.GONE);
        mContentView.addView(mErrorView);

        mMenuView = new DefaultMenuView(mActivity);
        mMenuView.setVisibility(View.GONE);
        mContentView.addView(mMenuView);

        mFloatDownView = new FloatDownView(mActivity);
        mFloatDownView.setDownloadOperator(mDownloadOperator);
        mFloatDownView.setVisibility(View.GONE);
        mContentView.addView(mFloatDownView);

        mTvDownloadRate = new TextView(mActivity);
        mContentView.addView(mTvDownloadRate);
        // WRAP_CONTENT for both width and height. The label is centred horizontally with an
        // 8dp top margin.
        FrameLayout.LayoutParams topLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        topLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        topLayoutParams.topMargin = DensityUtil.dip2px(mActivity, 8);
        mTvDownloadRate.setLayoutParams(topLayoutParams);
        mTvDownloadRate.setPaddingRelative(DensityUtil.dip2px(mActivity, 12), DensityUtil.dip2px(mActivity, 4), DensityUtil.dip2px(mActivity, 12), DensityUtil.dip2px(mActivity, 4));
        // A bare number in setTextSize is in scaled pixels, so 14 follows the user's font-size
        // setting.
        mTvDownloadRate.setTextSize(14);
        mTvDownloadRate.setTextColor(Color.parseColor("#ffffff"));
        mTvDownloadRate.setGravity(Gravity.CENTER);
        mTvDownloadRate.setVisibility(View.GONE);
        mTvDownloadRate.setBackgroundResource(R.drawable.cust_download_rate_bg);
    }

    @Override
    public void playStart() {
        // These null checks let playStart run before initView has created the views.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
        if (mMenuView != null) {
            mMenuView.setVisibility(View.GONE);
        }

        if (mFloatDownView != null) {
            mFloatDownView.setVisibility(View.GONE);
        }
        // Dismissing also fires the dismiss listener set in showExitDialog, which destroys the
        // dialog and clears the field.
        if (mExitGameListDialog != null) {
            mExitGameListDialog.dismiss();
        }
    }

    @Override
    public void playSuccess(IPlayOperator playopt) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
        if (mMenuView != null) {
            mMenuView.setVisibility(View.VISIBLE);
            mMenuView.getSettingsView().setPlayOperator(playopt);
        }
        //是否隐藏延迟显示
        boolean isHideRtt = false;
        //是否显示下载进度
        boolean isShowDownload = false;
        // Without an operator both flags stay false, so setHideDelayView receives false and the
        // floating download view is hidden; a config that lacks either key gives the same false.
        if (playopt != null) {
            PlayConfig config = playopt.getPlayConfig();
            isHideRtt = config.get("hideRtt", false).booleanValue();
            isShowDownload = config.get("showDownloadView", false).booleanValue();
        }
        mMenuView.setHideDelayView(isHideRtt);

        mFloatDownView.setVisibility(isShowDownload ? View.VISIBLE : View.GONE);
    }

    @Override
    public void playStop() {
        if (mMenuView != null) {
            // Stopping play only closes the menu's dialog; the menu view and the other overlays
            // keep their visibility.
            mMenuView.dismissMenuDialog();
        }
    }

    @Override
    public void onLoadingStatus(int status, String errmsg) {
        // The loading view is shown before it is updated, and the menu and error views are hidden
        // only if isShown reports them on screen; the floating download view and the exit dialog
        // are left as they are, unlike in onPlayingError.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.updateLoadingView(status, errmsg);
        }
        if (mMenuView != null && mMenuView.isShown()) {
            mMenuView.setVisibility(View.GONE);
        }
        if (mErrorView != null && mErrorView.isShown()) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayingError(int status, String errmsg) {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.VISIBLE);
            mErrorView.updateErrorView(status, errmsg);
        }
        if (mMenuView != null && mMenuView.isShown()) {
            mMenuView.setVisibility(View.GONE);
        }
        if (mLoadingView != null && mLoadingView.isShown()) {
            mLoadingView.setVisibility(View.GONE);
        }

        // A playing error also closes the exit dialog and hides the floating download view, so
        // only the error view remains.
        if (mExitGameListDialog != null && mExitGameListDialog.isShowing()) {
            mExitGameListDialog.dismiss();
        }
        if (mFloatDownView != null && mFloatDownView.isShown()) {
            mFloatDownView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRttChanged(int pingms) {
        if (mMenuView != null) {
            mMenuView.onPingChanged(pingms);
        }
    }

    @Override
    public boolean showExitDialog(JSONArray games) {
        if (mExitGameListDialog == null) {
            mExitGameListDialog = new ExitGameListDialog(mActivity);
            mExitGameListDialog.setGameOperator(mGameOperator);
            // Clearing the field on dismiss makes a later call build a new dialog instead of
            // reusing a destroyed one.
            mExitGameListDialog.setOnDismissListener(dialog -> {
                mExitGameListDialog.destory();
                mExitGameListDialog = null;
            });
        }
        //显示退出对话框
        if (!mExitGameListDialog.showExitGameListDialog(games)) {
            return false;
        }
        return true;
    }

    @Override
    public void onDownloadStatus(int status, String errmsg) {
        // Status 1 shows the rate label reset to 0KB/s, and any other status hides it.
        if (mTvDownloadRate != null) {
            if (status == UIConstants.DOWNLOAD_STATE_STARTED) {
                // The fixed 0KB/s text fills the gap until the first onDownloadSpeed call replaces
                // it.
                mTvDownloadRate.setText(mActivity.getString(R.string.game_download) + "0KB/s");
                mTvDownloadRate.setVisibility(View.VISIBLE);
            } else {
                mTvDownloadRate.setVisibility(View.GONE);
            }
        }
        // Status goes only to overlays on screen, so a hidden loading or error view keeps its last
        // download state.
        if (mLoadingView != null && mLoadingView.isShown()) {
            mLoadingView.updateDownloadStatus(status, errmsg);
        }
        if (mErrorView != null && mErrorView.isShown()) {
            mErrorView.updateDownloadStatus(status, errmsg);
        }
        if (mFloatDownView != null && mFloatDownView.isShown()) {
            mFloatDownView.updateDownloadStatus(status, errmsg);
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        // Progress follows the same rule as status: only overlays currently shown receive it.
        if (mLoadingView != null && mLoadingView.isShown()) {
            mLoadingView.updateDownloadProgress(progress);
        }
        if (mErrorView != null && mErrorView.isShown()) {
            mErrorView.updateDownloadProgress(progress);
        }
        if (mFloatDownView != null && mFloatDownView.isShown()) {
            mFloatDownView.updateDownloadProgress(progress);
        }
    }

    @Override
    public void onDownloadSpeed(long speed) {
        // Speed is ignored unless the label is on screen, which onDownloadStatus controls;
        // GameUtils builds the text from the speed and the download string.
        if (mTvDownloadRate != null && mTvDownloadRate.isShown()) {
            String downloadRateStr = GameUtils.getDownBufSizeDesc(speed, mActivity.getString(R.string.game_download));
            mTvDownloadRate.setText(downloadRateStr);
        }
    }

    /**
     * Nothing is released here; the exit dialog is released only through its dismiss listener.
     */
    @Override
    public void onDestroyView() {
    }


}
