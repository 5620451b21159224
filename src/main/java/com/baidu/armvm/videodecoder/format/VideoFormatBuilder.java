package com.baidu.armvm.videodecoder.format;

import android.media.MediaFormat;

import com.nortetec.play.MediaFormatFactory;

import java.util.List;

/**
 * Builds the decoder format of a video stream from its size, frame rate and codec config.
 */
public class VideoFormatBuilder {

    /**
     * @param frameRate 0 leaves the rate to the stream
     * @param csd       codec-specific data (SPS and PPS, or VPS and SPS)
     */
    public static MediaFormatFactory createVideoFormat(String mime, int width, int height, float frameRate, List<byte[]> csd) {
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        // KEY_FRAME_RATE is set only for a positive rate; 0 or a negative rate leaves it out.
        if (frameRate > 0) {
            format.setFloat(MediaFormat.KEY_FRAME_RATE, frameRate);
        }
        MediaFormatFactory.setCsd(format, csd);
        MediaFormatFactory factory = new MediaFormatFactory(mime, format);
        // isVideo tests width > 0, so width must be copied here. A width of 0 would make the
        // format look like audio.
        factory.width = width;
        factory.height = height;
        return factory;
    }
}
