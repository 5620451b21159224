/*
 * Receives encoded buffers: type 1 for video, 2 for audio.
 */
package com.baidu.armvm.av;

import java.nio.ByteBuffer;

public interface AvDataListener {
    void onData(int type, ByteBuffer byteBuffer, int offset, int size);
}
