// Stand-in for the vendor cloud-phone streaming SDK's preload listener (see PlayMCISdkManagerV2).
package com.nortetec.commonplaysdk;

public interface PreLoadListener {

    /** code 0: the SDK is loaded; any other code: it failed, with errorMsg saying why. */
    void onLoad(int code, String errorMsg);
}
