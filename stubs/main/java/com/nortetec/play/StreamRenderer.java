// Stand-in for the streaming SDK's MediaCodec decoders and their output (video drawn into the
// SdkView's renderer, audio played), which cannot be had here: it takes the frames a session pulls,
// keeps the decoder rule that video decodes only from a key frame on, and counts the frames that
// would be shown and played.
package com.nortetec.play;

class StreamRenderer {
    private MediaFormatFactory videoFormat;
    private MediaFormatFactory audioFormat;
    private boolean keyFrameSeen;
    private long videoFrames;
    private long audioFrames;
    private volatile boolean audioPlaying = true;

    synchronized void configure(MediaFormatFactory format) {
        if (format.isVideo()) {
            videoFormat = format;
            keyFrameSeen = false;
        } else {
            audioFormat = format;
        }
    }

    /** True when the frame is shown: a video format is set and a key frame came first. */
    synchronized boolean renderVideo(DecoderInputBuffer buffer) {
        if (videoFormat == null || buffer.size <= 0) {
            return false;
        }
        if (!keyFrameSeen && (buffer.flags & DecoderInputBuffer.FLAG_KEY_FRAME) == 0) {
            return false;
        }
        keyFrameSeen = true;
        videoFrames++;
        return true;
    }

    synchronized void playAudio(DecoderInputBuffer buffer) {
        if (audioFormat != null && audioPlaying && buffer.size > 0) {
            audioFrames++;
        }
    }

    void setAudioPlaying(boolean playing) {
        audioPlaying = playing;
    }

    boolean isAudioPlaying() {
        return audioPlaying;
    }

    synchronized long getVideoFrames() {
        return videoFrames;
    }
}
