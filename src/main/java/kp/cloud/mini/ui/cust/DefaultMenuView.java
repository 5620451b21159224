/*
 * Shows a floating menu icon that opens a settings panel. The panel's show and dismiss listeners
 * hide the icon while the panel is open and bring it back afterward. Ping values pass straight to
 * the icon. Hiding this view stops the icon from redrawing.
 */
package kp.cloud.mini.ui.cust;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import kp.cloud.mini.ui.R;
import kp.cloud.mini.ui.cust.view.FloatMenuBtn;

public class DefaultMenuView extends FrameLayout implements View.OnClickListener {

    private FloatMenuBtn mMenuIcon;
    private PlaySettingsView mSettingsView;
    private boolean hideDelayView;

    public DefaultMenuView(Context context) {
        super(context);
        initView();
    }

    public DefaultMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View v = inflate(getContext(), R.layout.cust_view_float_menu, this);
        mMenuIcon = v.findViewById(R.id.menu_icon);
        mMenuIcon.initIcons(
                new int[]{120, 180},
                new int[]{R.color.float_menu_color_green, R.color.float_menu_color_yellow, R.color.float_menu_color_red});
        mMenuIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mSettingsView is assigned later in initView, but always before any click can
                // arrive.
                mSettingsView.show();
            }
        });
        // During construction the flag still holds its default of false, so this branch does
        // nothing then, and setHideDelayView applies the change later.
        if (hideDelayView) {
            mMenuIcon.hideDelayView();
        }
        mSettingsView = v.findViewById(R.id.setting_view);
        mSettingsView.setOnShowListener(() -> mMenuIcon.setVisibility(GONE));
        mSettingsView.setOnDismissListener(() -> mMenuIcon.setVisibility(VISIBLE));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public PlaySettingsView getSettingsView() {
        return mSettingsView;
    }

    public void dismissMenuDialog() {
        mSettingsView.dismiss();
    }

    public void onPingChanged(int pingValue) {
        if (mMenuIcon != null) {
            mMenuIcon.onPingChanged(pingValue);
        }
    }

    public void setHideDelayView(boolean hideDelayView) {
        this.hideDelayView = hideDelayView;
        // The icon is only told to hide its delay view. Passing false stores the flag but does not
        // show the delay view again.
        if (hideDelayView && mMenuIcon != null) {
            mMenuIcon.hideDelayView();
        }
    }



    /**
     * 隐藏时不要去刷新PING值
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Redrawing stops for both INVISIBLE and GONE. Nothing here restarts it when the view
        // becomes visible again.
        if (visibility != VISIBLE) {
            if (mMenuIcon != null) {
                mMenuIcon.stopInvalidate();
            }
        }
    }
}
