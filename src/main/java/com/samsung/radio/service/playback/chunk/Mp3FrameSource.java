/*
 * Supplies FrameSource with the MPEG audio rules: a header test that rejects reserved or bad
 * fields, and a silent frame made of a fixed four-byte header over zero bytes.
 */
package com.samsung.radio.service.playback.chunk;

/**
 * MPEG audio frames: sync word, version, layer, bit rate and sample rate indices.
 */
public class Mp3FrameSource extends FrameSource {

    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, stereo: 417 bytes; zero side info decodes to silence. */
    private static final int SILENT_FRAME_SIZE = 417;

    @Override
    protected boolean isFrameHeader(byte[] data, int index) {
        // Needs bytes index to index+3, so fewer than four bytes left means no header.
        if (index + 3 >= data.length) {
            return false;
        }
        int b1 = data[index + 1] & 0xFF;
        int b2 = data[index + 2] & 0xFF;
        // 0xFF plus the top three bits of the next byte form the 11-bit sync. Bit rate index 0
        // still passes; only 15 is refused.
        return (data[index] & 0xFF) == 0xFF && (b1 & 0xE0) == 0xE0
                && ((b1 >> 3) & 0x03) != 1      // version: not reserved
                && ((b1 >> 1) & 0x03) != 0      // layer: not reserved
                && ((b2 >> 4) & 0x0F) != 0x0F   // bit rate: not bad
                && ((b2 >> 2) & 0x03) != 0x03;  // sample rate: not reserved
    }

    @Override
    protected byte[] getSilentFrame() {
        // Builds a new zeroed array on each call, so callers may change it; only the first four
        // bytes are set.
        byte[] frame = new byte[SILENT_FRAME_SIZE];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x64;
        return frame;
    }
}
