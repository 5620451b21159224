/*
 * The operator's integer download state drives both the texts set by updateDownStatus and the
 * operator call made by the action button. Views exist only after onCreate, which Dialog runs on
 * the first show. Updates made before that only record the state. showDialog shows the dialog
 * first and then pulls the current progress and state from the operator.
 */
package kp.cloud.mini.ui.cust.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import kp.cloud.mini.ui.R;

import renranex.mini.ui.operator.IDownloadOperator;

/**
 * Download panel over the running game: progress, state, a speed limit that keeps the stream
 * smooth, and one action button for the state (pause while downloading, install when done,
 * restart when installed, else download). Leaves the dismiss listener to its owner.
 */
public class PlayWhenDownDialog extends Dialog {

    private final IDownloadOperator mOperator;
    private ProgressBar mProgressBar;
    private TextView mTvProgress;
    private TextView mTvStatus;
    private TextView mTvAction;
    private CheckBox mCbSpeedLimit;
    /**
     * The value -1 falls to the default case in both switches, so until a state arrives the action
     * starts a download.
     */
    private int mStatus = -1;

    public PlayWhenDownDialog(Context context, IDownloadOperator operator) {
        super(context, R.style.MyTheme_CustomDialog_Background);
        mOperator = operator;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cust_dialog_play_when_down);
        mProgressBar = findViewById(R.id.play_down_progress);
        mTvProgress = findViewById(R.id.play_down_progress_text);
        mTvStatus = findViewById(R.id.play_down_status);
        mTvAction = findViewById(R.id.play_down_action);
        mCbSpeedLimit = findViewById(R.id.play_down_speed_limit);
        // The box starts from the operator's setting, and each click writes the new checked state
        // back.
        mCbSpeedLimit.setChecked(mOperator.isSpeedLimit());
        mCbSpeedLimit.setOnClickListener(v -> mOperator.setSpeedLimit(mCbSpeedLimit.isChecked()));
        findViewById(R.id.play_down_close).setOnClickListener(v -> dismiss());
        mTvAction.setOnClickListener(v -> {
            // The codes match updateDownStatus: 1 pauses, 2 and 7 install, 5 (installing) does
            // nothing, and 6 restarts the app. All others, including paused 3 and error 4, start
            // or resume the download.
            switch (mStatus) {
                case 1:
                    mOperator.downloadStop();
                    break;
                case 2:
                case 7:
                    mOperator.downloadInstall();
                    break;
                case 5:
                    break;
                case 6:
                    mOperator.downloadRestartApp();
                    break;
                default:
                    mOperator.downloadStart();
                    break;
            }
        });
    }

    public void showDialog() {
        // show() must come first so onCreate has found the views; otherwise both updates would
        // stop at their null checks.
        show();
        updateProgress(mOperator.getDownloadProgress());
        updateDownStatus(mOperator.getDownloadState());
    }

    public void updateDownStatus(int status) {
        // The state is stored before the null check, so the action button acts on the latest state
        // even while the texts cannot be set yet.
        mStatus = status;
        if (mTvStatus == null) {
            return;
        }
        switch (status) {
            case 1:
                mTvStatus.setText(R.string.game_update_loading);
                mTvAction.setText(R.string.cust_download_pause);
                break;
            case 2:
                mTvStatus.setText(R.string.game_update_success_desc);
                mTvAction.setText(R.string.game_update_install_now);
                break;
            case 5:
                mTvStatus.setText(R.string.game_update_installing);
                mTvAction.setText(R.string.game_update_installing);
                break;
            case 6:
                mTvStatus.setText(R.string.game_update_install_success);
                mTvAction.setText(R.string.game_update_restart);
                break;
            case 7:
                mTvStatus.setText(R.string.game_update_install_failed);
                mTvAction.setText(R.string.game_update_install_now);
                break;
            case 3:
            case 4:
                // States 3 and 4 share the resume label and action; only the status text differs.
                mTvStatus.setText(status == 4 ? R.string.game_update_error : R.string.cust_download_paused);
                mTvAction.setText(R.string.game_update_resume);
                break;
            default:
                mTvStatus.setText(R.string.cust_play_when_down_desc);
                mTvAction.setText(R.string.game_update_start);
                break;
        }
    }

    public void updateProgress(int progress) {
        if (mProgressBar == null) {
            return;
        }
        // The value is clamped to 0..100, so 130 shows 100% and -5 shows 0%.
        int value = Math.max(0, Math.min(100, progress));
        mProgressBar.setProgress(value);
        mTvProgress.setText(value + "%");
    }
}
