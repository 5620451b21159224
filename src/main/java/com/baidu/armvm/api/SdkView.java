/*
 * Hosts a TCP renderer and a WebRTC renderer in one frame and shows only the one that the decode
 * mode selects. setUsingSoftDecode stores the mode and posts a code to a main-looper handler,
 * which makes the matching renderer VISIBLE and the other GONE. A posted measure task records the
 * renderers' measured size in screenWidth and screenHeight. adjustLayout combines that size with
 * the video size and orientation to resize the visible renderer, but only when forced portrait is
 * on. Detaching removes every child and drops both renderer references.
 */
package com.baidu.armvm.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.armvm.log.SWLog;
import com.baidu.armvm.videorender.TcpVideoRender;
import com.baidu.armvm.videorender.webrtc.widget.WebRtcViewRender;
import com.nortetec.base.render.TextureViewHelper;
import com.nortetec.base.util.CommonUtils;

public class SdkView extends FrameLayout {

    private TcpVideoRender tcpView;
    private WebRtcViewRender webRtcView;
    //2 使用webrtc, 其他使用tcp
    private int usingSoftDecode = -1;
    /**
     * The -1 starting values tell adjustLayout that nothing is known yet; it waits for positive
     * sizes, and for an orientation of 0 or more.
     */
    private int videoWidth = -1;
    private int videoHeight = -1;
    private int videoOrientation = -1;
    private int screenWidth = -1;
    private int screenHeight = -1;
    /**
     * A 1x1 view that stays in the frame behind no renderer, registered with TextureViewHelper
     * when the views are built.
     */
    private TextureView textureView;
    /**
     * Assigned last in initViews; while it is still null, setUsingSoftDecode stores the mode
     * without switching the renderers.
     */
    private MessageHandler handler;


    /**
     * Posted to both renderers, and again once one is shown if no size was found, so it runs after
     * a layout pass has measured them; the WebRTC size is used only when the TCP view reports a zero
     * width or height, e.g. because it is GONE.
     */
    private Runnable measureRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (tcpView != null) {
                    screenWidth = tcpView.getMeasuredWidth();
                    screenHeight = tcpView.getMeasuredHeight();
                }
                if (screenWidth < 1 || screenHeight < 1) {
                    if (webRtcView != null) {
                        screenWidth = webRtcView.getMeasuredWidth();
                        screenHeight = webRtcView.getMeasuredHeight();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            adjustLayout();
        }
    };

    public SdkView(Context context) {
        super(context);
        initViews(context);
    }

    public SdkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SdkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Any value other than 2, including the initial -1, selects the TCP renderer. After detach,
     * both choices are null.
     */
    public View getSwDisplay() {

        return usingSoftDecode != 2 ? tcpView : webRtcView;

    }


    public View getTcpView() {
        return tcpView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This also removes the texture view, and the nulled fields make the handler,
        // setOrientation and setVisibility skip the renderers.
        removeAllViews();
        tcpView = null;
        webRtcView = null;

    }

    /**
     * Forwards the rotation to whichever renderer the current mode selects, even if it is not yet
     * visible. Nothing happens when that renderer is null.
     */
    public void setOrientation(int rotate) {
        if (getSwDisplay() instanceof TcpVideoRender) {
            ((TcpVideoRender) getSwDisplay()).setOrientation(rotate);
        } else if (getSwDisplay() instanceof WebRtcViewRender) {
            ((WebRtcViewRender) getSwDisplay()).setOrientation(rotate);
        }
    }

    /**
     * The field changes at once, but visibility changes only when the handler runs on the main
     * thread.
     */
    public void setUsingSoftDecode(int value) {
        this.usingSoftDecode = value;
        if (handler != null) {
            // The message code is 2 for WebRTC and 1 (TCP) for any other value, as getSwDisplay().
            handler.sendEmptyMessage(value == 2 ? 2 : 1);
        }
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        adjustLayout();
    }


    public void setVideoOrientation(int videoOrientation) {
        this.videoOrientation = videoOrientation;
        adjustLayout();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (getSwDisplay() != null) {
            getSwDisplay().setVisibility(visibility);
        }
    }


    private void adjustLayout() {
        if (!CommonUtils.getForcePortrait()) {
            return;
        }

        // Until the video size, orientation and measured screen size have all been set, there is
        // nothing to fit, so the layout is left as created, as it is once detach dropped the renderers.
        if (tcpView == null || videoWidth <= 0 || videoHeight <= 0 || videoOrientation <= -1 || screenWidth <= 0 || screenHeight <= 0) {
            return;
        }
        SWLog.d(10,
                "videoWidth = " + videoWidth + ", videoHeight = " + videoHeight + ", videoOrientation = " + videoOrientation +
                        ", mScreenWidth = " + screenWidth + ", mScreenHeight = " + screenHeight
        );

        // Stays on the TCP renderer when neither renderer is visible.
        SurfaceView view = tcpView;
        if (tcpView.getVisibility() == VISIBLE) {
            view = tcpView;
        } else if (webRtcView.getVisibility() == VISIBLE) {
            view = webRtcView;
        }

        // For example, a 1280x720 video gives a ratio of about 1.778.
        float videoRatio = videoWidth / (videoHeight * 1.0f);
        int dstWidth = 0, dstHeight = 0;
        // On a 1080x1920 portrait screen, orientation 0 gives a height of 1080 and a width of
        // (int)(1080 * 1.778) = 1920. Orientation 1 swaps the screen sides to 1920x1080. Any other
        // orientation fills the screen at 1080x1920.
        if (screenWidth < screenHeight) {
            if (videoOrientation == 0 && CommonUtils.getForcePortrait()) {
                dstHeight = screenWidth;
                dstWidth = (int) (dstHeight * videoRatio);
            } else {
                if (videoOrientation == 1) {
                    dstWidth = screenHeight;
                    dstHeight = screenWidth;
                } else {
                    dstWidth = screenWidth;
                    dstHeight = screenHeight;
                }
            }
        } else {
            // On a 1920x1080 screen, a 720x1280 video with orientation 0 gets a height of 1080 and
            // a width of (int)(1080 * 0.5625) = 607.
            if (videoOrientation == 0 && CommonUtils.getForcePortrait()) {
                dstHeight = screenHeight;
                dstWidth = (int) (dstHeight * videoRatio);
            } else {
                dstWidth = screenWidth;
                dstHeight = screenHeight;
            }
        }

        SWLog.d(10,
                "dstWidth = " + dstWidth + "; dstHeight = " + dstHeight);
        // Both renderers were given one shared LayoutParams object in initViews, so this changes
        // the size of both, not just the visible one.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = dstWidth;
        layoutParams.height = dstHeight;
        view.setLayoutParams(layoutParams);
    }


    private void initViews(Context context) {


        webRtcView = new WebRtcViewRender(context.getApplicationContext());

        tcpView = new TcpVideoRender(context.getApplicationContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Centred, so a resized renderer stays centred in the frame.
        layoutParams.gravity = Gravity.CENTER;
        // The same params instance goes to both renderers, and adjustLayout relies on it being
        // set.
        webRtcView.setLayoutParams(layoutParams);
        tcpView.setLayoutParams(layoutParams);
        // Added in this order, the TCP renderer sits under the WebRTC renderer, and the texture
        // view sits on top.
        addView(tcpView);
        addView(webRtcView);

        FrameLayout.LayoutParams params = new LayoutParams(1, 1);
        textureView = new TextureView(context);
        textureView.setLayoutParams(params);
        addView(textureView);
        TextureViewHelper.register(textureView);
        // Both stay GONE until a mode message makes one of them VISIBLE.
        tcpView.setVisibility(GONE);
        webRtcView.setVisibility(GONE);
        // Posting to each renderer runs the task after it is attached, so it runs twice; the
        // second run can overwrite the first size.
        tcpView.post(measureRunnable);
        webRtcView.post(measureRunnable);
        // Tied to the main looper, so visibility changes and re-measuring run on the UI thread
        // whichever thread set the mode.
        handler = new MessageHandler(Looper.getMainLooper());
    }

    private class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes other than 1 and 2 change nothing here, but they still reach the re-measure
            // check below.
            switch (msg.what) {
                case 1:     //tcp
                    if (tcpView != null) {
                        tcpView.setVisibility(VISIBLE);
                        if (webRtcView != null) {
                            webRtcView.setVisibility(GONE);
                        }
                    }
                    break;
                case 2:
                    if (webRtcView != null) {
                        webRtcView.setVisibility(VISIBLE);
                        if (tcpView != null) {
                            tcpView.setVisibility(GONE);
                        }
                    }
                    break;
            }
            // Both renderers are GONE when first measured, so the shown one is measured instead.
            if (screenWidth < 1 || screenHeight < 1) {
                post(measureRunnable);
            }
        }
    }
}
