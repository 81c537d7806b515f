/*
 * Supplies FrameSource with the AAC ADTS rules: a header test on sync bits, layer and sample rate
 * index, and a fixed silent frame copied out for padding.
 */
package com.samsung.radio.service.playback.chunk;

/**
 * AAC ADTS frames: sync word, layer 0, a valid sample rate index and a frame length.
 */
public class AacFrameSource extends FrameSource {

    /** ADTS AAC-LC, 44.1 kHz, stereo frame of 16 bytes whose spectral data are all zero. */
    private static final byte[] SILENT_FRAME = {
            (byte) 0xFF, (byte) 0xF1, (byte) 0x50, (byte) 0x80, (byte) 0x02, (byte) 0x1F,
            (byte) 0xFC, (byte) 0x21, (byte) 0x00, (byte) 0x49, (byte) 0x90, (byte) 0x02,
            (byte) 0x19, (byte) 0x00, (byte) 0x23, (byte) 0x80
    };

    @Override
    protected boolean isFrameHeader(byte[] data, int index) {
        // The test reads bytes index to index+3, so a position with fewer than four bytes left is
        // never a header.
        if (index + 3 >= data.length) {
            return false;
        }
        int b1 = data[index + 1] & 0xFF;
        int b2 = data[index + 2] & 0xFF;
        // Mask 0xF6 drops the version and protection bits and keeps the sync nibble and layer; for
        // example, 0xF9 & 0xF6 = 0xF0 passes. Sample rate indices 13 to 15 are rejected.
        return (data[index] & 0xFF) == 0xFF && (b1 & 0xF6) == 0xF0   // sync, layer 0
                && ((b2 >> 2) & 0x0F) < 13;                            // sample rate index
    }

    @Override
    protected byte[] getSilentFrame() {
        // Returns a copy so that a caller writing into it can't change the shared frame.
        return SILENT_FRAME.clone();
    }
}
