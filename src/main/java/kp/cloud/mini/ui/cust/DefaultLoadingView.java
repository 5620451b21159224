/*
 * Shows a game's loading screen with a cover image, a progress bar, a percentage label and an
 * error panel, and can swap to a download view. The inherited progress handling feeds
 * updateChildProgress, and the bar's maximum of 10000 gives progress in hundredths of a percent.
 * The game operator supplies the cover and reloads on retry. The download operator starts a
 * download when the download button is tapped. Calls to the load and download update methods are
 * dropped while the matching view is hidden.
 */
package kp.cloud.mini.ui.cust;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import kp.cloud.mini.ui.R;
import kp.cloud.mini.ui.cust.utils.DensityUtil;
import kp.cloud.mini.ui.cust.utils.FastRepeatClickManager;
import kp.cloud.mini.ui.cust.utils.NetUtils;
import kp.cloud.mini.ui.cust.view.AutoLoadingView;

import renranex.mini.ui.operator.IDownloadOperator;
import renranex.mini.ui.operator.IGameOperator;
import renranex.mini.ui.param.UIConstants;
import renranex.mini.ui.view.IDownloadView;
import renranex.mini.ui.view.ILoadingView;

public class DefaultLoadingView extends AutoLoadingView implements ILoadingView, IDownloadView {

    private ImageView miniCover;
    private ImageView miniProTitle;
    private SeekBar miniLoadSeekbar;
    private TextView miniProValue;
    private TextView miniLoadDesc;
    private Drawable miniProDrawableDefault, miniProDrawableError;
    private TextView miniTvDown, miniTvRetry;
    private LinearLayout miniLayoutLoadError;

    private RelativeLayout mLayoutMiniProgress;
    private LinearLayout mLayoutLoading;
    private DefaultDownloadView mDownloadView;

    private IGameOperator mLoadingOperater;
    private IDownloadOperator mDownloadOperater;

    private Context mContext;
    private int pxSeekbarWidth;
    private int pxProTextMarginRight;
    private RelativeLayout.LayoutParams miniProValueParams;

    public DefaultLoadingView(Context context) {
        super(context);
    }

    public DefaultLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void inflateView() {
        View v = inflate(getContext(), R.layout.cust_view_default_loading, this);
        miniCover = v.findViewById(R.id.ivMiniCover);
        miniProTitle = v.findViewById(R.id.ivMiniProTitle);
        miniLoadSeekbar = v.findViewById(R.id.seekbarMiniLoading);
        miniProValue = v.findViewById(R.id.tvMiniProValue);
        miniLoadDesc = v.findViewById(R.id.tvMiniLoadDesc);
        miniLayoutLoadError = v.findViewById(R.id.layoutMiniLoadError);
        mLayoutMiniProgress = v.findViewById(R.id.layoutMiniProgress);
        mLayoutLoading = v.findViewById(R.id.layoutLoading);
        miniTvDown = v.findViewById(R.id.tvMiniDown);
        miniTvRetry = v.findViewById(R.id.tvMiniRetry);
        mDownloadView = v.findViewById(R.id.viewGameMiniLoadDown);
        mDownloadView.setVisibility(View.GONE);
        // Returning true consumes touches, so a drag cannot move the bar off the load progress.
        miniLoadSeekbar.setOnTouchListener((v1, event) -> true);
        // The percent text and the label's position below both divide by this same 10000, so the
        // three values must change together.
        miniLoadSeekbar.setMax(10000);
        miniLayoutLoadError.setVisibility(GONE);

        //适配
        int pxContentWidth;
        // Widths are fixed once, from the orientation at inflation: the content is 320dp wide in
        // portrait and 376dp in landscape, and the bar is 40dp narrower than the content.
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            /**竖屏*/
            pxContentWidth = DensityUtil.dip2px(getContext(), 320);
        } else {
            /**横屏*/
            pxContentWidth = DensityUtil.dip2px(getContext(), 376);
        }
        //外容器宽度
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLayoutLoading.getLayoutParams();
        layoutParams.width = pxContentWidth;
        mLayoutLoading.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams seekParams = (RelativeLayout.LayoutParams) miniLoadSeekbar.getLayoutParams();
        seekParams.width = pxContentWidth - DensityUtil.dip2px(getContext(), 40);
        miniLoadSeekbar.setLayoutParams(seekParams);
        // Kept so that updateChildProgress can place the percent label along the bar without
        // measuring it again.
        pxSeekbarWidth = seekParams.width;

        pxProTextMarginRight = DensityUtil.dip2px(getContext(), 32);
        miniProValueParams = (RelativeLayout.LayoutParams) miniProValue.getLayoutParams();

        miniProDrawableDefault = getContext().getResources().getDrawable(R.drawable.cust_seekbar_loading_running);
        miniProDrawableError = getContext().getResources().getDrawable(R.drawable.cust_seekbar_loading_error);

        miniTvRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come too soon after the previous one are ignored, so one tap cannot
                // start two reloads.
                if (FastRepeatClickManager.getInstance().isFastDoubleClick(v.getId())) {
                    return;
                }
                // Clears the pause that the error state set, so progress can move again once the
                // reload reports.
                setPausePro(false);
                if (mLoadingOperater != null) {
                    mLoadingOperater.gameReload();
                }
            }
        });

        miniTvDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastRepeatClickManager.getInstance().isFastDoubleClick(v.getId())) {
                    return;
                }
                // Hides the loading panel and hands the operator to the download view before
                // starting, so the view is showing when progress arrives. If no operator is set,
                // the view is shown but no download starts.
                mLayoutLoading.setVisibility(View.GONE);
                mDownloadView.setVisibility(View.VISIBLE);
                mDownloadView.setDownloadViewOperater(mDownloadOperater);
                if (mDownloadOperater != null) {
                    mDownloadOperater.downloadStart();
                }
            }
        });
    }

    public void setGameOperator(IGameOperator operator) {
        mLoadingOperater = operator;
        // A cover resource id of zero or less leaves the layout's default cover in place.
        if (mLoadingOperater != null && operator.getGameCoverRes() > 0) {
            miniCover.setImageResource(mLoadingOperater.getGameCoverRes());
        }
    }

    public void setDownloadOperator(IDownloadOperator operator) {
        mDownloadOperater = operator;
    }

    @Override
    public void updateLoadingView(int gameLoadPro, String reason) {
        // Updates that arrive while this view is hidden are dropped. The progress state is not
        // updated for them either.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        // The status goes to the inherited progress handling first, and the error check below then
        // picks the panel state.
        setProgressStatus(gameLoadPro);

        // Error state: the bar is paused and turns to the error drawable, and only Retry is shown.
        // The message depends on whether the network is reachable at that moment.
        if (gameLoadPro == UIConstants.LOADING_STATUS_ERROR) {
            setPausePro(true);
            miniLayoutLoadError.setVisibility(View.VISIBLE);
            miniProTitle.setImageResource(R.mipmap.cust_ic_load_retry);

            miniTvRetry.setVisibility(View.VISIBLE);
            miniTvDown.setVisibility(View.GONE);

            // The download button's look is reset here even though the button is hidden, so it
            // starts from its default style when shown again.
            miniTvDown.setBackgroundResource(R.drawable.cust_downbtn_default);
            miniTvDown.setTextColor(Color.parseColor("#333333"));
            miniLoadSeekbar.setProgressDrawable(miniProDrawableError);
            if (NetUtils.isNetworkAvailable(getContext())) {
                miniLoadDesc.setText(R.string.game_loading_error);
            } else {
                miniLoadDesc.setText(R.string.game_update_fail_network);
            }

        } else {
            // Any status other than an error clears the pause and the error panel, so a successful
            // retry brings back the normal loading look.
            setPausePro(false);
            mLayoutMiniProgress.setVisibility(View.VISIBLE);
            miniLayoutLoadError.setVisibility(View.GONE);
            miniProTitle.setImageResource(R.mipmap.cust_ic_load_entering);
            miniLoadSeekbar.setProgressDrawable(miniProDrawableDefault);

            miniLoadDesc.setText(R.string.game_loading_waiting);
        }
    }

    @Override
    protected void updateChildProgress(int progress) {
        miniLoadSeekbar.setProgress(progress);

        // Integer division drops the fraction. For example, a progress of 4567 shows 45%.
        int proPercent = progress * 100 / 10000;
        miniProValue.setText(proPercent + "%");

        float percent = progress / 10000.0f;
        int leftMargin = (int) (pxSeekbarWidth * percent);
        // Moves the label to the filled end of the bar, then back by a fixed margin. For example,
        // with a bar 840 px wide and a margin of 96 px, a progress of 5000 gives 420 − 96 = 324
        // px.
        miniProValueParams.leftMargin = leftMargin - pxProTextMarginRight;
        miniProValue.setLayoutParams(miniProValueParams);
    }

    @Override
    public void updateDownloadProgress(int pro) {
        // Download progress only reaches the download view after the download button has made it
        // visible.
        if (mDownloadView != null &&
                mDownloadView.getVisibility() == VISIBLE) {
            mDownloadView.updateProgress(pro);
        }
    }

    @Override
    public void updateDownloadStatus(int status, String reason) {
        if (mDownloadView != null &&
                mDownloadView.getVisibility() == VISIBLE) {
            mDownloadView.updateStatus(status);
        }
    }
}
