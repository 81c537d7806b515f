// Stand-in for the accessory SDK's buffer pool (an SDK internal): allocates SABuffers and reads and
// writes their content.
package com.samsung.android.sdk.accessory;

import com.samsung.accessory.core.buffer.BufferException;
import com.samsung.accessory.core.buffer.SABuffer;

import java.util.Arrays;

final class BufferPool {

    private static final BufferPool INSTANCE = new BufferPool();

    static BufferPool getInstance() {
        return INSTANCE;
    }

    SABuffer allocate(int size) {
        return new SABuffer(size);
    }

    /** A buffer for one packet; this framework adds no framing around it. */
    SABuffer allocateFramed(int size) {
        return new SABuffer(size);
    }

    void reserveHeader(SABuffer buffer, int header) {
        buffer.reserve(header);
    }

    void advancePosition(SABuffer buffer) {
        buffer.advance();
    }

    void append(SABuffer buffer, byte[] src, int from, int length) throws BufferException {
        buffer.append(src, from, length);
    }

    byte[] getArray(SABuffer buffer) {
        return buffer.getArray();
    }

    int getOffset(SABuffer buffer) {
        return buffer.getOffset();
    }

    /** Bytes written after the content offset. */
    int getLength(SABuffer buffer) {
        return buffer.getPosition() - buffer.getOffset();
    }

    byte[] toByteArray(SABuffer buffer) {
        return Arrays.copyOfRange(buffer.getArray(), buffer.getOffset(), buffer.getPosition());
    }

    void recycle(SABuffer buffer) {
        buffer.recycle();
    }
}
