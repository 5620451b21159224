package com.nortetec.play;

import android.media.MediaFormat;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * The format of one decoded stream (video or audio) of a session, wrapping the MediaFormat a
 * decoder is configured with.
 */
public class MediaFormatFactory {
    public final String mime;
    public int width;
    public int height;
    public int sampleRate;
    public int channelCount;
    private final MediaFormat format;

    public MediaFormatFactory(String mime, MediaFormat format) {
        this.mime = mime;
        this.format = format;
    }

    public static MediaFormatFactory createAudioFormat(String mime, int channelCount, int sampleRate, int audioObjectType, List<byte[]> csd) {
        MediaFormat format = MediaFormat.createAudioFormat(mime, sampleRate, channelCount);
        // audioObjectType goes in as the AAC profile, e.g. 2 for AAC-LC.
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, audioObjectType);
        setCsd(format, csd);
        MediaFormatFactory factory = new MediaFormatFactory(mime, format);
        factory.sampleRate = sampleRate;
        factory.channelCount = channelCount;
        return factory;
    }

    /** csd-0, csd-1 ... in order (e.g. SPS, PPS; the AudioSpecificConfig). */
    public static void setCsd(MediaFormat format, List<byte[]> csd) {
        if (csd == null) {
            return;
        }
        for (int i = 0; i < csd.size(); i++) {
            // A null entry is skipped but keeps its index, so the second entry stays csd-1 even
            // when the first is null.
            if (csd.get(i) != null) {
                // ByteBuffer.wrap shares the array, so changing the array later changes the codec
                // data.
                format.setByteBuffer("csd-" + i, ByteBuffer.wrap(csd.get(i)));
            }
        }
    }

    /** A video format carries a picture size; an audio one does not. */
    public boolean isVideo() {
        // Audio formats leave width at 0, so a video format built with width 0 would also count as
        // audio.
        return width > 0;
    }

    public MediaFormat getFormat() {
        return format;
    }
}
