// Stand-in for the SDK's microphone capture with its AAC encoder (AudioRecord + MediaCodec), which
// cannot be had here (no microphone): between startRecord and stopRecord it hands over what an AAC
// encoder gives - the 2-byte AudioSpecificConfig for the params first, then one raw frame per 1024
// samples, carrying the frame number instead of coded sound - and nothing while paused.
package com.baidu.armvm.av.audio;

import com.baidu.armvm.av.AVUtils;
import com.baidu.armvm.av.AvDataListener;

import java.nio.ByteBuffer;

public class AudioEncodeThread extends Thread {
    private static final int AAC_LC = 2;
    private static final int SAMPLES_PER_FRAME = 1024;

    private final AudioParams params;
    private volatile AvDataListener listener;
    private volatile boolean recording;
    private volatile boolean stopped;
    private volatile boolean paused;

    public AudioEncodeThread(AudioParams params) {
        super("audio-encode-standin");
        this.params = params;
        setDaemon(true);
    }

    public void setAvDataListener(AvDataListener listener) {
        this.listener = listener;
    }

    public void startRecord() {
        recording = true;
    }

    public void stopRecord() {
        stopped = true;
        interrupt();
    }

    public void setPause(boolean pause) {
        paused = pause;
    }

    public void release() {
        listener = null;
    }

    @Override
    public void run() {
        long frameMs = Math.max(1, SAMPLES_PER_FRAME * 1000L / Math.max(1, params.sampleRate));
        try {
            while (!recording && !stopped) {
                Thread.sleep(5);
            }
            int freqIdx = AVUtils.mappingAacSampleRate(params.sampleRate);
            int asc = AAC_LC << 11 | freqIdx << 7 | params.channelCount << 3;
            emit(new byte[]{(byte) (asc >> 8), (byte) asc});
            for (int frame = 0; !stopped; frame++) {
                Thread.sleep(frameMs);
                if (!paused && !stopped) {
                    emit(new byte[]{0x21, 0x10, (byte) (frame >> 8), (byte) frame, 0x07});
                }
            }
        } catch (InterruptedException ignored) {
        }
    }

    private void emit(byte[] data) {
        AvDataListener l = listener;
        if (l != null) {
            l.onData(2, ByteBuffer.wrap(data), 0, data.length);
        }
    }
}
