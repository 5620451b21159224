// Stand-in for XPopup's OnConfirmListener (com.lxj.xpopup, not served here; see XPopup).
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}
