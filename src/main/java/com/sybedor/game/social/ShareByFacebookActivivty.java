/*
 * Shares a photo or a link through the Facebook share dialog for a request from the "data" intent
 * extra, then publishes the outcome as JSON on the "thirdMsgSend" data bus channel. onCreate
 * parses the request, registers the dialog callback, checks whether the Facebook app is installed,
 * and reads image, image_url and url from the send payload. It tries a base64 photo, then a photo
 * by URL, then a link, and shows the first content the dialog can show. The two photo kinds are
 * tried only when the app is installed. The dialog's outcome returns through onActivityResult to
 * the callback, and every path ends in setResult.
 */
package com.sybedor.game.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.renranex.xsupport.databus.DataBus;

import org.json.JSONObject;

/**
 * Shares through the Facebook ShareDialog, picking the content type from the provided share info.
 */
public class ShareByFacebookActivivty extends Activity {
    private static final String TAG = "ShareByFacebook";

    /**
     * Stays null when the request fails to parse, which is why onActivityResult checks it.
     */
    private CallbackManager callbackManager;
    private MessageParams bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String data = getIntent().getStringExtra("data");
        this.bean =  MessageParams.newInstance(data);
        if(bean == null){
            // setResult finishes the activity, so no dialog is shown; action and id in the reply
            // are empty.
            setResult(MessageResult.newBuilder(-1, "Json parse error " + data).build());
            return;
        }

        callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e(TAG, "ShareDialog onSuccess " + result);
                result.getPostId();
                // A successful share carries no receive payload, only code 0.
                setResult(MessageResult.newBuilder(0, "success").build());
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "ShareDialog onCancel ");
                setResult(MessageResult.newBuilder(-2, "User cancel").build());
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "ShareDialog onError " + error.getMessage());
                setResult(MessageResult.newBuilder(-1, error.getMessage()).build());
            }
        });

        // check whether the Facebook app is installed
        boolean isInstall = true;

        try {
            PackageManager pm = getPackageManager();
            // getPackageInfo throws when the package isn't installed, and the catch turns that
            // into false.
            PackageInfo pi = pm.getPackageInfo("com.facebook.katana", 0);
            isInstall = pi != null;
        } catch (Exception e) {
            isInstall = false;
        }

        // parse ShareInfo
        ShareInfo shareInfo = new ShareInfo();

        // Without a send payload, all three fields stay null and none of the branches below runs,
        // so the reply is the -1 failure.
        if (bean.send != null) {
            JSONObject send = bean.send;
            shareInfo.image = send.optString("image");
            shareInfo.image_url = send.optString("image_url");
            shareInfo.link = send.optString("url");
        }


        /**
         * Automatically selects which type to share, according to the contents provided in ShareInfo
         */
        if (isInstall && null != shareInfo.image && shareInfo.image.length() > 0){
            // An invalid base64 string, or bytes that aren't an image, give null, and the
            // image_url branch is tried next.
            Bitmap bitmap = base64ToBitmap(shareInfo.image);
            if (bitmap != null)
            {
                SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

                // If the dialog can't show this content, the code falls through to the next kind
                // instead of failing.
                if (shareDialog.canShow(content)){
                    shareDialog.show(content);
                    return;
                }
            }
        }

        // When an image is given both ways, the base64 copy is tried first; this branch runs only
        // if that one wasn't shown.
        if (isInstall && null != shareInfo.image_url && shareInfo.image_url.length() > 0)
        {
            SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.parse(shareInfo.image_url)).build();
            SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

            if (shareDialog.canShow(content)){
                shareDialog.show(content);
                return;
            }
        }

        // Unlike the photo branches, this one has no install check, so a link is tried even
        // without the Facebook app.
        if (null != shareInfo.link && shareInfo.link.length() > 0) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareInfo.link))
                    .build();


            if (shareDialog.canShow(content)){
                shareDialog.show(content);

                return;
            }
        }

        // Reached when nothing was shown: either no field was usable, or canShow returned false
        // for every candidate.
        setResult(MessageResult.newBuilder(-1, "facebook can show false").build());

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding the result lets the registered share callback receive the dialog's outcome.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * base64 to Bitmap
     * @param string Bitmap Base64 format string
     * @return Bitmap
     */
    public static Bitmap base64ToBitmap(String string) {
        byte[] bitmapArray;
        // Invalid base64 makes Base64.decode throw IllegalArgumentException: no image then.
        try {
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // decodeByteArray returns null when the bytes aren't a supported image, and the caller
        // treats that as no image.
        return BitmapFactory.decodeByteArray(bitmapArray, 0,
                bitmapArray.length);
    }


    /**
     * Filled from the send keys image, image_url and url. Each field stays null when send is
     * absent, and is an empty string when its key is missing.
     */
    class ShareInfo
    {
        String image;
        String image_url;
        String link;
    }

    private void setResult(MessageResult result) {
        // Builds {action, id, status:{code, msg}, receive}; an exception while building still
        // publishes the keys already put.
        JSONObject resJson = new JSONObject();
        try {
            resJson.put("action", bean != null ? bean.getAction() : "");
            resJson.put("id", bean != null ? bean.getId() : "");
            JSONObject status = new JSONObject();
            status.put("code", result.getStatus().getCode());
            status.put("msg", result.getStatus().getMsg());
            resJson.put("status", status);
            resJson.put("receive", new JSONObject(result.getReceive()));
        } catch (Exception e) {

        }
        DataBus.get().with("thirdMsgSend").setValue(resJson.toString());
        // Ends the activity once its reply has been sent.
        finish();
    }
}
