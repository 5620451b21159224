/*
 * The constructor's init wires each control of the inflated layout to the play operator once. Each
 * later show() reloads the controls from that operator's current state before making the panel
 * visible and notifying the show listener. While no operator is set, taps only change the panel
 * itself: the quality highlight and the remembered scale choice. show() then leaves the controls
 * as they were.
 */
package kp.cloud.mini.ui.cust;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import kp.cloud.mini.ui.R;

import renranex.mini.ui.operator.IPlayOperator;
import renranex.mini.ui.param.PlayConfig;
import renranex.mini.ui.param.UIConstants;

/**
 * The in-game settings panel opened from the menu button: video quality, sound, video proportions,
 * the cloud device's back and home keys (when the config shows them), the device id, and exit (the activity's back
 * handling, which offers the exit dialog). Each control acts through the play operator; tapping
 * outside the panel closes it.
 */
public class PlaySettingsView extends FrameLayout {

    public interface OnShowListener {
        void onShow();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private static final int COLOR_SELECTED = Color.parseColor("#1e88e5");
    private static final int COLOR_NORMAL = Color.parseColor("#37474f");

    private IPlayOperator mPlayOperator;
    private OnShowListener mOnShowListener;
    private OnDismissListener mOnDismissListener;
    private ViewGroup mQualityGroup;
    private CompoundButton mAudioSwitch;
    private CompoundButton mScaleSwitch;
    /** The last switch of the video scale; until then the panel shows the game's enableVideoScale. */
    private Boolean mVideoScale;
    private View mKeysRow;
    private TextView mDeviceId;

    public PlaySettingsView(Context context) {
        super(context);
        init();
    }

    public PlaySettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Each quality option is identified only by its view tag string. That tag is both the value
     * sent to switchVideoQuality and the key showQuality matches to highlight the option.
     */
    private void init() {
        inflate(getContext(), R.layout.cust_view_play_settings, this);
        mQualityGroup = findViewById(R.id.settings_quality);
        mAudioSwitch = findViewById(R.id.settings_audio);
        mScaleSwitch = findViewById(R.id.settings_video_scale);
        mKeysRow = findViewById(R.id.settings_keys);
        mDeviceId = findViewById(R.id.settings_device_id);

        findViewById(R.id.settings_mask).setOnClickListener(v -> dismiss());
        // The highlight is applied locally right after the request, without waiting for the
        // operator to report the new quality.
        for (int i = 0; i < mQualityGroup.getChildCount(); i++) {
            mQualityGroup.getChildAt(i).setOnClickListener(v -> {
                if (mPlayOperator != null) {
                    mPlayOperator.switchVideoQuality((String) v.getTag());
                }
                showQuality((String) v.getTag());
            });
        }
        // A CompoundButton has already toggled when its click listener runs, so isChecked gives
        // the new state.
        mAudioSwitch.setOnClickListener(v -> {
            if (mPlayOperator != null) {
                mPlayOperator.switchAudio(mAudioSwitch.isChecked());
            }
        });
        mScaleSwitch.setOnClickListener(v -> {
            // The choice is recorded even with no operator, so the next show keeps the player's
            // choice instead of the config's.
            mVideoScale = mScaleSwitch.isChecked();
            if (mPlayOperator != null) {
                mPlayOperator.switchVideoScale(mVideoScale);
            }
        });
        findViewById(R.id.settings_back).setOnClickListener(v -> sendKey(UIConstants.DEVICE_PAD_KEY_BACK));
        findViewById(R.id.settings_home).setOnClickListener(v -> sendKey(UIConstants.DEVICE_PAD_KEY_HOME));
        findViewById(R.id.settings_exit).setOnClickListener(v -> {
            // The panel closes first, then exit is left to the activity's back handling. If the
            // context is not an Activity, only the panel closes.
            dismiss();
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).onBackPressed();
            }
        });
    }

    public void setPlayOperator(IPlayOperator operator) {
        mPlayOperator = operator;
        mVideoScale = null; // a new session starts from its game's setting
    }

    public void setOnShowListener(OnShowListener listener) {
        mOnShowListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    /**
     * Unlike dismiss, show has no visibility guard, so every call notifies the show listener, even
     * when the panel is already visible.
     */
    public void show() {
        if (mPlayOperator != null) {
            showQuality(mPlayOperator.getVideoQuality());
            mAudioSwitch.setChecked(mPlayOperator.isAudioEnable());
            PlayConfig config = mPlayOperator.getPlayConfig();
            // The back and home keys are shown when there is no config or when KEY_SHOW_BACK_BTN
            // is absent or true.
            boolean showKeys = config == null || config.get(PlayConfig.KEY_SHOW_BACK_BTN, true);
            mKeysRow.setVisibility(showKeys ? VISIBLE : GONE);
            // The player's last switch wins; otherwise the config's flag must equal 1. For
            // example, with the config at 1 and no switch yet, the box is checked. After the
            // player unchecks it, it stays unchecked until setPlayOperator clears the choice.
            mScaleSwitch.setChecked(mVideoScale != null ? mVideoScale
                    : config != null && config.get(PlayConfig.KEY_ENABLE_VIDEO_SCALE, 0) == 1);
            String deviceId = mPlayOperator.getDeviceId();
            // A null device id is formatted as an empty string.
            mDeviceId.setText(getContext().getString(R.string.cust_settings_device, deviceId == null ? "" : deviceId));
        }
        setVisibility(VISIBLE);
        if (mOnShowListener != null) {
            mOnShowListener.onShow();
        }
    }

    public void dismiss() {
        // Without this guard, a mask tap followed by exit, or any repeated dismiss, would notify
        // the dismiss listener more than once.
        if (getVisibility() != VISIBLE) {
            return;
        }
        setVisibility(GONE);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss();
        }
    }

    private void sendKey(int code) {
        if (mPlayOperator != null) {
            mPlayOperator.sendPadKey(code);
        }
    }

    private void showQuality(String quality) {
        for (int i = 0; i < mQualityGroup.getChildCount(); i++) {
            View item = mQualityGroup.getChildAt(i);
            // Untagged items are never selected, and a null quality leaves every item unselected.
            boolean selected = item.getTag() != null && item.getTag().equals(quality);
            item.setSelected(selected);
            item.setBackgroundColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
