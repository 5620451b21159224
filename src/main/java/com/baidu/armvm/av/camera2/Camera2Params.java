package com.baidu.armvm.av.camera2;

/**
 * Camera capture settings for the H.264 uplink.
 */
public class Camera2Params {
    /**
     * Defaults: 640x480 at 15 fps from the back camera, since isFacingFront starts false.
     */
    public int width = 640;
    public int height = 480;
    public int fps = 15;
    public boolean isFacingFront;
    /** Also write the H.264 stream to <external files>/video/. */
    public boolean isSaveVideoData;
}
