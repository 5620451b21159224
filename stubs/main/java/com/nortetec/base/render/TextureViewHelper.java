// Stand-in for the streaming SDK's holder of the camera-preview TextureView (used when the cloud
// phone asks for the local camera), which cannot be had here: it keeps the view weakly.
package com.nortetec.base.render;

import android.view.TextureView;

import java.lang.ref.WeakReference;

public class TextureViewHelper {

    private static volatile WeakReference<TextureView> sTextureView = new WeakReference<>(null);

    public static void register(TextureView textureView) {
        sTextureView = new WeakReference<>(textureView);
    }

    /** The view registered last, or null when it is gone. */
    public static TextureView get() {
        return sTextureView.get();
    }
}
