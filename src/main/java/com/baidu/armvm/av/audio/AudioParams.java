package com.baidu.armvm.av.audio;

/**
 * Microphone capture settings for the AAC uplink.
 */
public class AudioParams {
    /**
     * Defaults: 44100 Hz mono, used unless the caller sets other values.
     */
    public int sampleRate = 44100;
    public int channelCount = 1;
    /** Also write the ADTS stream to <external files>/audio/. */
    public boolean isSaveAudioData;
}
