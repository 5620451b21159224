/*
 * Shows a play error with either a retry button or a download button, and can switch in place to
 * an embedded download view. updateErrorView picks the buttons and title for status 201 or 202. It
 * shows the game cover when the game operator provides one, and chooses the message according to
 * connectivity. Clicking retry asks the game operator to reload. Clicking download hides the error
 * layout, reveals the download view and starts the download.
 */
package kp.cloud.mini.ui.cust;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kp.cloud.mini.ui.R;
import kp.cloud.mini.ui.cust.utils.FastRepeatClickManager;
import kp.cloud.mini.ui.cust.utils.NetUtils;

import renranex.mini.ui.operator.IDownloadOperator;
import renranex.mini.ui.operator.IGameOperator;
import renranex.mini.ui.view.IDownloadView;
import renranex.mini.ui.view.IErrorView;

public class DefaultErrorView extends LinearLayout implements IErrorView, IDownloadView {

    /**
     * Either operator may be null; the click handlers and the cover lookup check them before use.
     */
    private IGameOperator mLoadingOperater;
    private IDownloadOperator mDownloadOperater;

    private ImageView miniCover;
    private ImageView miniProTitle;
    private TextView miniLoadDesc;
    private TextView miniTvDown;
    private TextView miniTvRetry;
    private View mLayoutError;
    /**
     * Its visibility decides whether download callbacks are forwarded, and in this class only the
     * download button click makes it visible.
     */
    private DefaultDownloadView mDownloadView;

    public DefaultErrorView(Context context) {
        super(context);
        initView(context);
    }

    public DefaultErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setGameOperator(IGameOperator operator) {
        mLoadingOperater = operator;
    }

    public void setDownloadOperator(IDownloadOperator operator) {
        mDownloadOperater = operator;
    }

    private void initView(Context context) {
        View view = inflate(context, R.layout.cust_view_default_error, this);
        miniCover = view.findViewById(R.id.ivMiniCover);
        miniProTitle = view.findViewById(R.id.ivMiniProTitle);
        miniLoadDesc = view.findViewById(R.id.tvMiniLoadDesc);
        miniTvDown = view.findViewById(R.id.tvMiniDown);
        miniTvRetry = view.findViewById(R.id.tvMiniRetry);
        mLayoutError = view.findViewById(R.id.layoutMiniError);
        mDownloadView = view.findViewById(R.id.viewGameMiniLoadDown);

        miniTvRetry.setOnClickListener(v -> {
            if (FastRepeatClickManager.getInstance().isFastDoubleClick(v.getId())) {
                return;
            }
            if (mLoadingOperater != null) {
                // Retry only calls the operator; the view stays as it is until a new callback
                // changes it.
                mLoadingOperater.gameReload();
            }
        });
        // The "time over" page (202) offers only this button: it downloads the full game. As on the
        // loading page, the download view takes the error's place and gets the download operator.
        miniTvDown.setOnClickListener(v -> {
            mLayoutError.setVisibility(GONE);
            mDownloadView.setVisibility(VISIBLE);
            // The operator is handed over on each click, so the inner view uses the one currently
            // set here.
            mDownloadView.setDownloadViewOperater(mDownloadOperater);
            if (mDownloadOperater != null) {
                mDownloadOperater.downloadStart();
            }
        });
    }

    @Override
    public void updateErrorView(int status, String errmsg) {
        // 201 shows retry and hides download, and 202 does the reverse with a different background
        // and text colour; other codes keep the previous buttons and title but still refresh the
        // cover and the message.
        switch (status) {
            case 202:
                miniProTitle.setImageResource(R.mipmap.cust_ic_error_remind);
                miniTvRetry.setVisibility(GONE);
                miniTvDown.setVisibility(VISIBLE);
                miniTvDown.setBackgroundResource(R.drawable.cust_retry_load);
                miniTvDown.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 201:
                miniProTitle.setImageResource(R.mipmap.cust_ic_load_retry);
                miniTvRetry.setVisibility(VISIBLE);
                miniTvDown.setVisibility(GONE);
                miniTvDown.setBackgroundResource(R.drawable.cust_downbtn_default);
                miniTvDown.setTextColor(Color.parseColor("#333333"));
                break;
            default:
                break;
        }
        // A resource id of 0 or less counts as no cover, so 0 hides the cover view.
        if (mLoadingOperater != null && mLoadingOperater.getGameCoverRes() > 0) {
            miniCover.setImageResource(mLoadingOperater.getGameCoverRes());
            miniCover.setVisibility(VISIBLE);
        } else {
            miniCover.setVisibility(GONE);
        }

        // Offline, the network-failure string replaces errmsg, so the caller's message appears
        // only while a connection is available.
        if (NetUtils.isNetworkAvailable(getContext())) {
            miniLoadDesc.setText(errmsg);
        } else {
            miniLoadDesc.setText(R.string.game_update_fail_network);
        }
    }

    @Override
    public void updateDownloadProgress(int progress) {
        // Download updates reach the download view only once its button has shown it.
        if (mDownloadView.getVisibility() == VISIBLE) {
            mDownloadView.updateProgress(progress);
        }
    }

    @Override
    public void updateDownloadStatus(int status, String msg) {
        // While the inner view is hidden, status is dropped; for example, a download error
        // reported before the download button is pressed never reaches it.
        if (mDownloadView.getVisibility() == VISIBLE) {
            mDownloadView.updateStatus(status);
        }
    }

}
