// Stand-in for the Facebook SDK's SharePhoto (Facebook share, a service that is not rebuilt here).
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

public final class SharePhoto {
    private final Bitmap bitmap;
    private final Uri imageUrl;

    private SharePhoto(Bitmap bitmap, Uri imageUrl) {
        this.bitmap = bitmap;
        this.imageUrl = imageUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Uri getImageUrl() {
        return imageUrl;
    }

    public static final class Builder {
        private Bitmap bitmap;
        private Uri imageUrl;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap, imageUrl);
        }
    }
}
