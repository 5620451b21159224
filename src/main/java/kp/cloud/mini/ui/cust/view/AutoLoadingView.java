package kp.cloud.mini.ui.cust.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base of the loading screen. Each loading status (100 start .. 104 run game) sets a target on a
 * 0..10000 scale and the progress moves toward it step by step, so the bar keeps moving between
 * statuses; status 100 starts again from zero. A paused view (error) holds its progress.
 */
public abstract class AutoLoadingView extends FrameLayout {

    private static final int MAX_PROGRESS = 10000;
    private static final int STEP_DELAY_MS = 50;

    private int mProgress;
    private int mTargetProgress;
    private boolean mPause;

    private final Runnable mStepRunnable = new Runnable() {
        @Override
        public void run() {
            // The chain stops at the target or while paused. A new status or an unpause starts it
            // again.
            if (mPause || mProgress >= mTargetProgress) {
                return;
            }
            // Each step covers a tenth of the remaining distance, at least 20, and never passes
            // the target. From 0 toward 1500 it goes 150, 285, 406 and so on, every 50 ms.
            mProgress = Math.min(mTargetProgress, mProgress + Math.max(20, (mTargetProgress - mProgress) / 10));
            updateChildProgress(mProgress);
            postDelayed(this, STEP_DELAY_MS);
        }
    };

    public AutoLoadingView(Context context) {
        super(context);
        inflateView();
        updateChildProgress(0);
    }

    public AutoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateView();
        updateChildProgress(0);
    }

    protected abstract void inflateView();

    protected abstract void updateChildProgress(int progress);

    public void setProgressStatus(int loadingStatus) {
        // Reset first, so a restarted load does not keep the previous run's target.
        if (loadingStatus == 100) {
            mProgress = 0;
            mTargetProgress = 0;
            updateChildProgress(0);
        }
        if (loadingStatus < 100 || loadingStatus > 104) {
            return;
        }
        // 100 -> 15%, 101 -> 30%, ... 104 -> 75%; the rest comes when play starts
        mTargetProgress = Math.max(mTargetProgress, Math.min(MAX_PROGRESS, (loadingStatus - 99) * 1500));
        step();
    }

    protected void setPausePro(boolean pause) {
        mPause = pause;
        if (!pause) {
            step();
        }
    }

    private void step() {
        // Removing first keeps a single step chain, so repeated calls do not speed the bar up.
        removeCallbacks(mStepRunnable);
        post(mStepRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // No steps run on a detached view. Reattaching waits for the next status or unpause.
        removeCallbacks(mStepRunnable);
    }
}
