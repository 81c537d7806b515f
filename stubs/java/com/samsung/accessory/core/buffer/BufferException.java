// Stand-in for the accessory SDK's buffer error (com.samsung.accessory.core.buffer.BufferException):
// thrown when data does not fit a buffer.
package com.samsung.accessory.core.buffer;

public class BufferException extends Exception {

    public BufferException(String message) {
        super(message);
    }
}
