// Small working replacement for XPopup's CenterPopupView (com.lxj.xpopup, not served here): a popup
// in the middle of the screen showing the layout getImplLayoutId names.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

public class CenterPopupView extends BasePopupView {

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected void initPopupContent() {
        if (getImplLayoutId() != 0) {
            View content = LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
            LayoutParams lp = new LayoutParams(content.getLayoutParams());
            lp.gravity = Gravity.CENTER;
            addView(content, lp);
        }
    }
}
