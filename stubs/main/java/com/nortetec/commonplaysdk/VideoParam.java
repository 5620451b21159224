// Stand-in for the vendor cloud-phone streaming SDK's stream parameters (see PlayMCISdkManagerV2).
package com.nortetec.commonplaysdk;

public class VideoParam {

    private final int width;
    private final int height;
    private final int fps;
    private final int bitrate;
    private final int videoQuality;

    public VideoParam(int width, int height, int fps, int bitrate, int videoQuality) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.bitrate = bitrate;
        this.videoQuality = videoQuality;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFps() {
        return fps;
    }

    public int getBitrate() {
        return bitrate;
    }
}
