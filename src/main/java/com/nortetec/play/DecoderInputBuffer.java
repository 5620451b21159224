package com.nortetec.play;

import java.nio.ByteBuffer;

/**
 * One compressed frame pulled from the native session for a decoder: its bytes, time and flags.
 */
public class DecoderInputBuffer {
    public static final int FLAG_KEY_FRAME = 1;

    public ByteBuffer data;
    public int size;
    public long timeUs;
    public int flags;

    /** Makes data hold at least capacity bytes and clears it. */
    public void ensureCapacity(int capacity) {
        if (data == null || data.capacity() < capacity) {
            // The buffer only grows; a smaller request keeps the larger buffer and its memory.
            data = ByteBuffer.allocate(capacity);
        }
        data.clear();
    }

    public void clear() {
        if (data != null) {
            // clear keeps the array and its capacity; only the position and limit are reset.
            data.clear();
        }
        size = 0;
        timeUs = 0;
        flags = 0;
    }
}
