/*
 * Floating download button that starts, resumes, installs or restarts an update and shows its
 * progress. The layout's FloatingDownBtn reports presses here. The choice of action then comes
 * from the button's tag and the state of the operator set by setDownloadOperator. The download
 * side pushes status and progress through the IDownloadView callbacks, which refresh the button
 * text and any play-while-downloading dialog that is open. Each of the two dialogs exists only
 * once at a time, clears its field when dismissed, and is closed when this view is hidden.
 */
package kp.cloud.mini.ui.cust.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import kp.cloud.mini.ui.R;
import kp.cloud.mini.ui.cust.dialog.PlayWhenDownDialog;
import kp.cloud.mini.ui.cust.dialog.StorageInsuffDialog;

import renranex.mini.ui.operator.IDownloadOperator;
import renranex.mini.ui.param.UIConstants;
import renranex.mini.ui.view.IDownloadView;

public class FloatDownView extends FrameLayout implements IDownloadView, FloatingDownBtn.OnFloatBtnClickListener {

    private FloatingDownBtn mDownBtn;

    /**
     * Stays null until setDownloadOperator is called; until then a press with tag "0" does
     * nothing.
     */
    private IDownloadOperator mDownloadOperater;
    /**
     * Non-null only while the dialog exists; the dismiss listener resets it so the next press
     * builds a new one.
     */
    private PlayWhenDownDialog mPlayWhenDownDialog;
    private StorageInsuffDialog mStorageInsuffDialog;

    public FloatDownView(Activity context) {
        super(context);
        // Inflation must happen here, because every other method relies on mDownBtn having been
        // found in the layout.
        initView();
    }

    public FloatDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setDownloadOperator(IDownloadOperator operator){
        mDownloadOperater = operator;
    }

    private void initView() {
        inflate(getContext(), R.layout.cust_view_float_down, this);
        mDownBtn = findViewById(R.id.down_btn);
        mDownBtn.setOnDownListener(this);
    }

    @Override
    public void onFloatBtnClick(View v,String game,int level) {
        downloadViewPressed(v,game,level);
    }

    @Override
    public void updateDownloadStatus(int status, String errDesc) {
        updateViewStatus(status,errDesc);
        if (mPlayWhenDownDialog != null && mPlayWhenDownDialog.isShowing()) {
            mPlayWhenDownDialog.updateDownStatus(status);
        }
    }

    @Override
    public void updateDownloadProgress(int progressValue) {
        if (mDownBtn != null) {
            // Below 100 the bar shows the value with a label, so 42 gives the loading text
            // followed by " 42%". At 100 or more the bar resets to 0 and the install prompt is
            // shown.
            if (progressValue < 100) {
                String progress = " "+progressValue + "%";
                mDownBtn.setProgress(progressValue, getContext().getString(R.string.game_update_loading)+progress);
            } else {
                mDownBtn.setProgress(0, getContext().getString(R.string.game_update_install_now));
            }
        }
        if (mPlayWhenDownDialog != null && mPlayWhenDownDialog.isShowing()) {
            mPlayWhenDownDialog.updateProgress(progressValue);
        }
    }

    private void updateViewStatus(int status,String desc){
        mDownBtn.setDownloadStatus(status);
        // Only STARTED turns the button's timeout on; it leaves the label as it was, so progress
        // updates provide the text.
        switch (status) {
            case UIConstants.DOWNLOAD_STATE_STARTED:
                mDownBtn.setEnableTimeout(true);
                break;
            case UIConstants.DOWNLOAD_STATE_FINISHED:
                mDownBtn.setProgress(0, getContext().getString(R.string.game_update_install_now));
                mDownBtn.setEnableTimeout(false);
                break;
            case UIConstants.DOWNLOAD_STATE_STOPPED:
                mDownBtn.setProgress(0, getContext().getString(R.string.game_update_resume));
                mDownBtn.setEnableTimeout(false);
                break;
            case UIConstants.DOWNLOAD_STATE_ERROR:
                try {
                    // The error description is searched for fixed markers to pick a storage or
                    // checksum message. A null or unmatched description falls back to the resume
                    // text.
                    if (desc != null && desc.contains("[sdCard is not available]"))
                        mDownBtn.setProgress(0, getContext().getString(R.string.storage_low));
                    else if (desc != null && desc.contains("[check md5 error]"))
                        mDownBtn.setProgress(0, getContext().getString(R.string.game_update_error));
                    else
                        mDownBtn.setProgress(0, getContext().getString(R.string.game_update_resume));
                    mDownBtn.setEnableTimeout(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case UIConstants.DOWNLOAD_STATE_INSTALLING:
                mDownBtn.setProgress(0, getContext().getString(R.string.game_update_installing));
                mDownBtn.setEnableTimeout(false);
                break;
            case UIConstants.DOWNLOAD_STATE_INSTALL_SUCCESS:
                mDownBtn.setProgress(0, getContext().getString(R.string.game_update_restart));
                mDownBtn.setEnableTimeout(false);
                break;
            case UIConstants.DOWNLOAD_STATE_INSTALL_ERROR:
                mDownBtn.setProgress(0, getContext().getString(R.string.game_update_install_failed));
                mDownBtn.setEnableTimeout(false);
                break;
            default:
                mDownBtn.setProgress(0, getContext().getString(R.string.game_update_start));
                mDownBtn.setEnableTimeout(false);
                break;
        }
    }

    public void downloadViewPressed(View view ,String url,int screenOrientation) {
        try {
            // A tag other than "0", including no tag at all, is treated as a lack of storage, and
            // the operator is not consulted.
            String tag = (String) view.getTag();
            String downCode = "0";
            if (!downCode.equals(tag)) {
                showStorageInsuffDialog();
            } else if (mDownloadOperater != null) {
                // Maps the operator's state to the press action: install success restarts,
                // finished or install error installs, and stopped resumes. Any other state opens
                // the play-while-downloading dialog.
                int downState = mDownloadOperater.getDownloadState();
                if (downState == UIConstants.DOWNLOAD_STATE_INSTALL_SUCCESS) {
                    mDownloadOperater.downloadRestartApp();
                } else if (downState == UIConstants.DOWNLOAD_STATE_INSTALL_ERROR) {
                    mDownloadOperater.downloadInstall();
                } else if (downState == UIConstants.DOWNLOAD_STATE_FINISHED) {
                    mDownloadOperater.downloadInstall();
                }else if (downState == UIConstants.DOWNLOAD_STATE_STOPPED) {
                    mDownloadOperater.downloadStart();
                } else {
                    showPlayWhenDownDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPlayWhenDownDialog() {
        // Returns without creating a second dialog while one is showing, or when there is no
        // operator to give it.
        if (mPlayWhenDownDialog != null && mPlayWhenDownDialog.isShowing()) {
            return;
        } else if (mDownloadOperater == null) {
            return;
        }
        mPlayWhenDownDialog = new PlayWhenDownDialog(getContext(),mDownloadOperater);
        mPlayWhenDownDialog.setOnDismissListener(dialog -> {
            mPlayWhenDownDialog = null;
        });
        mPlayWhenDownDialog.showDialog();
    }

    public void showStorageInsuffDialog() {
        // The guard checks only that the field is set, so a dialog that exists but is not showing
        // also blocks a new one until its dismiss listener clears the field.
        if (mStorageInsuffDialog != null) {
            return;
        }
        mStorageInsuffDialog = new StorageInsuffDialog(getContext());
        mStorageInsuffDialog.setOnDismissListener(dialog -> {
            mStorageInsuffDialog = null;
        });
        String needSpace = mDownloadOperater != null ? mDownloadOperater.getDownloadNeedSpace() : "";
        // A space-padded size from the operator is shown when there is one; when the operator
        // reports null, the generic "more" string is used instead.
        String desc = needSpace != null ? " "+needSpace+" ": getContext().getString(R.string.more);
        mStorageInsuffDialog.showDialog(desc);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Both INVISIBLE and GONE close any open dialog, and their dismiss listeners then null the
        // fields.
        if (visibility != VISIBLE) {
            if (mPlayWhenDownDialog != null && mPlayWhenDownDialog.isShowing()) {
                mPlayWhenDownDialog.dismiss();
            }
            if (mStorageInsuffDialog != null && mStorageInsuffDialog.isShowing()) {
                mStorageInsuffDialog.dismiss();
            }
        }
    }
}
