package com.baidu.armvm.videorender.stats;

/**
 * The sizes the renderer last saw: the decoded video's and the surface's, in pixels.
 */
public class RenderStats {

    /**
     * One instance per process. The setters are synchronized so each width and height pair is
     * written together.
     */
    private static final RenderStats INSTANCE = new RenderStats();

    private int videoWidth;
    private int videoHeight;
    private int surfaceWidth;
    private int surfaceHeight;

    public static RenderStats getInstance() {
        return INSTANCE;
    }

    public synchronized void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public synchronized void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }
}
