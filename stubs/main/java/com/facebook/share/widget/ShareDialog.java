// Stand-in for the Facebook SDK's ShareDialog (Facebook share, a service that is not rebuilt here).
// show() asks the Facebook share screen for a result; whoever answers it (on a phone, that screen)
// returns RESULT_OK with extra "post_id" (or "error"); RESULT_CANCELED is a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.platform.PLATFORM_ACTIVITY";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(CallbackManager.SHARE_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data != null && data.getStringExtra("error") != null) {
                callback.onError(new FacebookException(data.getStringExtra("error")));
            } else {
                callback.onSuccess(new Sharer.Result(data != null ? data.getStringExtra("post_id") : null));
            }
        });
    }

    public boolean canShow(ShareContent content) {
        if (!content.needsApp()) {
            return true;
        }
        try {
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE).putExtra("content_type", content.getClass().getSimpleName());
        if (content instanceof ShareLinkContent) {
            intent.putExtra("link", String.valueOf(((ShareLinkContent) content).getContentUrl()));
        }
        if (content.needsApp()) {
            intent.setPackage("com.facebook.katana");
        }
        activity.startActivityForResult(intent, CallbackManager.SHARE_REQUEST_CODE);
    }
}
