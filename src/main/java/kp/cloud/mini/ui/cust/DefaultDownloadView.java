/*
 * Shows the progress of one download in a circular indicator, with an action button whose meaning
 * follows the download state. Progress and status arrive through the IDownloadView methods.
 * updateStatus sets texts, an icon and a string tag on the button, and the click handler reads
 * that tag to install, restart the app, do nothing, or restart the download through the operator.
 * Progress of 100 or more is shown as the finished state rather than as a percentage.
 */
package kp.cloud.mini.ui.cust;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import kp.cloud.mini.ui.R;
import kp.cloud.mini.ui.cust.utils.FastRepeatClickManager;
import kp.cloud.mini.ui.cust.utils.NetUtils;
import kp.cloud.mini.ui.cust.view.CircularProgressView;

import renranex.mini.ui.operator.IDownloadOperator;
import renranex.mini.ui.param.UIConstants;
import renranex.mini.ui.view.IDownloadView;

public class DefaultDownloadView extends FrameLayout implements IDownloadView {

    private final Context mContext;
    private CircularProgressView mProgressView;
    private ImageView mIvDownStatusIcon;
    private TextView mTvDownProgress;
    private TextView mTvDownDesc;
    private TextView mTvDownRetry;

    /**
     * May stay null; each button action checks it, so without it a click only updates the view or
     * does nothing.
     */
    private IDownloadOperator mOperater;

    public void setDownloadViewOperater(IDownloadOperator operater) {
        mOperater = operater;
    }

    /**
     * The only constructor takes an AttributeSet, so instances come from layout inflation or from
     * a caller that supplies attributes; the children are inflated at once.
     */
    public DefaultDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initDownView(mContext);
    }

    @Override
    public void updateDownloadProgress(int progress) {
        updateProgress(progress);
    }

    @Override
    public void updateDownloadStatus(int status, String msg) {
        // The message is dropped; only the status code affects the view.
        updateStatus(status);
    }

    private void initDownView(Context context) {
        // Inflating with this view as root attaches the layout's children to this frame, so the
        // lookups below search the attached tree.
        View view = inflate(context, R.layout.cust_dialog_load_down, this);
        mProgressView = view.findViewById(R.id.circularProgress);
        mIvDownStatusIcon = view.findViewById(R.id.ivDownStatusIcon);
        mTvDownProgress = view.findViewById(R.id.tvDownloadProgress);
        mTvDownDesc = view.findViewById(R.id.tvDownDesc);
        mTvDownRetry = view.findViewById(R.id.tvDownRetry);
        initEvent();
    }

    private void initEvent() {
        mTvDownRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeat clicks on the same view id are dropped before the tag is read.
                if (FastRepeatClickManager.getInstance().isFastDoubleClick(v.getId())) {
                    return;
                }
                // The button's action depends on the tag set in updateStatus. "installing" does
                // nothing, and tags other than "install" and "install_success" restart the
                // download from zero.
                if (v.getTag() == "installing") {
                    return;
                }
                if (v.getTag() == "install"){
                    if (mOperater != null){
                        mOperater.downloadInstall();
                    }
                }else if (v.getTag() == "install_success") {
                    if (mOperater != null){
                        mOperater.downloadRestartApp();
                    }
                }else {
                    // The view is reset to 0% with the download icon before the operator call, so
                    // the restarted look appears even when no operator is set.
                    mTvDownRetry.setVisibility(GONE);
                    updateProgress(0);
                    mIvDownStatusIcon.setImageResource(R.mipmap.cust_ic_dialog_download);
                    if (mOperater!= null){
                        mOperater.downloadStart();
                    }
                }
            }
        });
    }

    public void updateProgress(int progress) {
        // For example, 100 or 120 shows the finished state with 100% and the install button, while
        // 42 shows 42% in the indicator, the label and the description.
        if (progress >= 100) {
            updateStatus(UIConstants.DOWNLOAD_STATE_FINISHED);
            return;
        }
        mProgressView.setProgress(progress);
        mTvDownProgress.setText(progress + "%");
        // The description puts the same percent text into a formatted string resource.
        mTvDownDesc.setText(getContext().getString(R.string.game_update_play_info, progress + "%"));
    }

    public void updateStatus(int status) {
        switch (status){
            // Finished, installing, install success and install error each hold the indicator at
            // 100% and show the button with its own text and tag; error shows the button with the
            // retry tag, and started hides it.
            case UIConstants.DOWNLOAD_STATE_FINISHED:
                //下载完成
                mTvDownDesc.setText(R.string.game_update_success_desc);
                mProgressView.setProgress(100);
                mTvDownProgress.setText("100%");
                mTvDownRetry.setText(R.string.game_update_install_now);
                mTvDownRetry.setVisibility(VISIBLE);
                mTvDownRetry.setTag("install");
                break;
            case UIConstants.DOWNLOAD_STATE_ERROR:
                //下载失败
                mTvDownRetry.setVisibility(VISIBLE);
                mIvDownStatusIcon.setImageResource(R.mipmap.cust_ic_dialog_error);
                // The progress label shows the retry text instead of a percent until the next
                // updateProgress overwrites it.
                mTvDownProgress.setText(R.string.retry);
                mTvDownRetry.setTag("retry");
                // The message depends on connectivity: a network-failure text when offline,
                // otherwise a retry text.
                if (NetUtils.isNetworkAvailable(mContext)) {
                    mTvDownDesc.setText(R.string.game_update_fail_retry);
                } else {
                    mTvDownDesc.setText(R.string.game_update_fail_network);
                }
                break;
            case UIConstants.DOWNLOAD_STATE_STARTED:
                // 继续下載
                mTvDownRetry.setVisibility(GONE);
                mIvDownStatusIcon.setImageResource(R.mipmap.cust_ic_dialog_download);
                break;
            case UIConstants.DOWNLOAD_STATE_WAITING:
                mIvDownStatusIcon.setImageResource(R.mipmap.cust_ic_dialog_download);
                break;
            case UIConstants.DOWNLOAD_STATE_INSTALLING:
                mTvDownDesc.setText(R.string.game_update_success_desc);
                mProgressView.setProgress(100);
                mTvDownProgress.setText("100%");
                mTvDownRetry.setText(R.string.game_update_installing);
                mTvDownRetry.setVisibility(VISIBLE);
                mTvDownRetry.setTag("installing");
                break;
            case UIConstants.DOWNLOAD_STATE_INSTALL_SUCCESS:
                mTvDownDesc.setText(R.string.game_update_install_success);
                mProgressView.setProgress(100);
                mTvDownProgress.setText("100%");
                mTvDownRetry.setText(R.string.game_update_restart);
                mTvDownRetry.setVisibility(VISIBLE);
                mTvDownRetry.setTag("install_success");
                break;
            case UIConstants.DOWNLOAD_STATE_INSTALL_ERROR:
                mTvDownDesc.setText(R.string.game_update_install_failed);
                mProgressView.setProgress(100);
                mTvDownProgress.setText("100%");
                // The button shows the failure text, and on click its install_error tag falls
                // through to the branch that restarts the download.
                mTvDownRetry.setText(R.string.game_update_install_failed);
                mTvDownRetry.setVisibility(VISIBLE);
                mTvDownRetry.setTag("install_error");
                break;
            // Unknown codes leave the view unchanged.
            default:
                break;
        }
    }
}
