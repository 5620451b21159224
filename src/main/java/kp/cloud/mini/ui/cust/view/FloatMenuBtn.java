package kp.cloud.mini.ui.cust.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import kp.cloud.mini.ui.R;

/**
 * The draggable round menu button. It shows the latest ping in ms on a colour picked by the ping
 * thresholds (below the first threshold the first colour, and so on), or only "Menu" on grey when
 * the delay is hidden. Ping updates are drawn on the next frame, several at once as one.
 */
public class FloatMenuBtn extends BaseMoveView {

    private TextView mPingView;
    private final GradientDrawable mBackground = new GradientDrawable();
    private int[] mThresholds = new int[0];
    /**
     * With no thresholds and one grey, every ping shows grey until initIcons.
     */
    private int[] mColors = new int[]{Color.GRAY};
    private int mPing = -1;
    private boolean mHideDelay;
    private final Runnable mRefreshRunnable = this::refresh;

    public FloatMenuBtn(Context context) {
        super(context);
        init();
    }

    public FloatMenuBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.cust_view_float_menu_btn, this);
        mPingView = findViewById(R.id.menu_btn_ping);
        mBackground.setShape(GradientDrawable.OVAL);
        mPingView.setBackground(mBackground);
        refresh();
    }

    public void initIcons(int[] pingThresholds, int[] colorResIds) {
        // Thresholds should rise. Ping 80 with {60, 120} falls in band 1, the second colour. When
        // colours run short, the last colour is reused.
        mThresholds = pingThresholds;
        mColors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            // getColor with a theme needs API 23 or later.
            mColors[i] = getResources().getColor(colorResIds[i], getContext().getTheme());
        }
        refresh();
    }

    public void hideDelayView() {
        // Nothing here clears the flag, so the delay stays hidden for this view.
        mHideDelay = true;
        refresh();
    }

    public void onPingChanged(int ping) {
        mPing = ping;
        if (!mHideDelay) {
            // Remove then post merges pings within one frame into a single refresh showing the
            // latest value.
            removeCallbacks(mRefreshRunnable);
            post(mRefreshRunnable);
        }
    }

    public void stopInvalidate() {
        removeCallbacks(mRefreshRunnable);
    }

    private void refresh() {
        if (mHideDelay) {
            mBackground.setColor(Color.DKGRAY);
            mPingView.setText(R.string.cust_menu);
            return;
        }
        int band = 0;
        // A ping equal to a threshold moves up into the next band.
        while (band < mThresholds.length && mPing >= mThresholds[band]) {
            band++;
        }
        mBackground.setColor(mColors[Math.min(band, mColors.length - 1)]);
        // Negative pings, including the initial -1, show "--".
        mPingView.setText(mPing < 0 ? "--" : mPing + "ms");
    }
}
