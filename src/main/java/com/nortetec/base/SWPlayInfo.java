package com.nortetec.base;

/**
 * Play description of a cloud-phone stream.
 */
public class SWPlayInfo {

    /**
     * One selectable stream quality: size in pixels, frame-rate range, bitrate and its quality
     * number (1 = best).
     */
    public static class VideoLevel {
        public int width;
        public int height;
        public int maxFps;
        public int minFps;
        public int bitrate;
        public int videoQuality;

        public VideoLevel() {
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
