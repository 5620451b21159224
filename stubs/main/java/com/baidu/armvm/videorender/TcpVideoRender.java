// Stand-in for the vendor's TCP-stream video surface (decoder output and touch input of the cloud
// phone), which cannot be had here: a plain SurfaceView that keeps the orientation it is given.
package com.baidu.armvm.videorender;

import android.content.Context;
import android.view.SurfaceView;

public class TcpVideoRender extends SurfaceView {

    private int orientation;

    public TcpVideoRender(Context context) {
        super(context);
    }

    /** Rotation of the remote screen (0 portrait, 1 landscape) the frames are drawn with. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
