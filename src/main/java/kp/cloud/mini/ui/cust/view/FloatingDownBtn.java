/*
 * setProgress and setDownloadStatus are independent. The first sets the bar, the label and the
 * tag; the second sets only the background colour. The fade is one delayed runnable that wake()
 * cancels and reschedules. setEnableTimeout and every touch down call wake, and detaching cancels
 * any pending fade.
 */
package kp.cloud.mini.ui.cust.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import kp.cloud.mini.ui.R;

/**
 * The draggable download button: a progress bar behind a label, coloured by download state. Its tag
 * is "0" while storage is enough and "1" while it shows the low-storage label; a tap hands the
 * button to the listener. With the timeout on (while downloading) it fades after a few idle seconds
 * and comes back on touch.
 */
public class FloatingDownBtn extends BaseMoveView {

    public interface OnFloatBtnClickListener {
        void onFloatBtnClick(View v, String game, int level);
    }

    private static final long FADE_TIMEOUT_MS = 3000;

    private ProgressBar mProgressBar;
    private TextView mLabel;
    private final GradientDrawable mBackground = new GradientDrawable();
    private OnFloatBtnClickListener mListener;
    private boolean mEnableTimeout;
    /**
     * Fading only halves the alpha, so the button stays visible and still receives touches that
     * wake it.
     */
    private final Runnable mFadeRunnable = () -> setAlpha(0.5f);

    public FloatingDownBtn(Context context) {
        super(context);
        init();
    }

    public FloatingDownBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.cust_view_floating_down_btn, this);
        mProgressBar = findViewById(R.id.down_btn_progress);
        mLabel = findViewById(R.id.down_btn_label);
        // The corner radius is 18dp, converted by screen density.
        mBackground.setCornerRadius(18 * getResources().getDisplayMetrics().density);
        setBackground(mBackground);
        // Status -1 falls to the default colour until a real state is set.
        setDownloadStatus(-1);
        mLabel.setText(R.string.game_update_start);
        setTag("0");
        setOnClickListener(v -> {
            if (mListener != null) {
                // The game argument is always null, and the level passed is the current
                // configuration orientation constant.
                mListener.onFloatBtnClick(v, null, getResources().getConfiguration().orientation);
            }
        });
    }

    public void setOnDownListener(OnFloatBtnClickListener listener) {
        mListener = listener;
    }

    public void setProgress(int progress, String label) {
        mProgressBar.setProgress(progress);
        mLabel.setText(label);
        // The tag comes from an exact comparison with the low-storage string, so any other label
        // sets it back to "0".
        setTag(getContext().getString(R.string.storage_low).equals(label) ? "1" : "0");
    }

    public void setDownloadStatus(int status) {
        // State 1 has its own colour, 2 and 6 share one, and 4 and 7 share one. Every other state,
        // including -1, gets the default.
        switch (status) {
            case 1:
                mBackground.setColor(Color.parseColor("#cc1e88e5"));
                break;
            case 2:
            case 6:
                mBackground.setColor(Color.parseColor("#cc2e9e4f"));
                break;
            case 4:
            case 7:
                mBackground.setColor(Color.parseColor("#ccd84315"));
                break;
            default:
                mBackground.setColor(Color.parseColor("#cc455a64"));
                break;
        }
    }

    public void setEnableTimeout(boolean enable) {
        mEnableTimeout = enable;
        wake();
    }

    private void wake() {
        // Cancelling first keeps only one fade pending; otherwise an earlier fade could dim the
        // button right after a touch.
        removeCallbacks(mFadeRunnable);
        setAlpha(1f);
        if (mEnableTimeout) {
            postDelayed(mFadeRunnable, FADE_TIMEOUT_MS);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN restarts the timer, so a whole gesture wakes the button once. The event
        // still goes to the superclass unchanged.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            wake();
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This drops a pending fade so the runnable does not stay queued on a view that has left
        // the window.
        removeCallbacks(mFadeRunnable);
    }
}
