/*
 * Shared base of the ADTS and MPEG frame sources, which supply only the header test and a silent
 * frame. open measures a file's leading ID3 tag and reports it as a window from 0 to the tag size.
 * read fills a requested length with copies of the silent frame. write scans a buffer for the
 * first frame header. A new format needs only isFrameHeader and getSilentFrame.
 */
package com.samsung.radio.service.playback.chunk;

import com.samsung.radio.service.util.Id3Reader;
import com.samsung.radio.util.FileUtils;
import com.samsung.radio.util.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Common part of the frame sources: finds a frame header in a byte window, gives silent frames for
 * the header padding and the leading tag of a stream file.
 */
abstract class FrameSource implements ChunkReader {

    private static final String LOG_TAG = FrameSource.class.getSimpleName();

    /**
     * @return true if a frame header starts at data[index]
     */
    protected abstract boolean isFrameHeader(byte[] data, int index);

    /**
     * @return one silent frame of this format
     */
    protected abstract byte[] getSilentFrame();

    /**
     * The window is the ID3 tag at the start of the file (start 0, end the tag size), so the
     * padding begins after it. Returns null when the file can't be read.
     */
    @Override
    public Window2 open(String fileNamePrefix, int sampleRate) {
        InputStream in = null;
        try {
            in = new FileInputStream(fileNamePrefix);
            Id3Reader.Id3Header header = Id3Reader.readHeader(in);
            // A file without an ID3 header gives an empty window, 0 to 0.
            final int end = header != null ? header.getSize() : 0;
            // The window keeps only the two numbers; the finally block closes the stream before
            // the caller gets it.
            return new Window2() {
                @Override
                public int getStart() {
                    return 0;
                }

                @Override
                public int getEnd() {
                    return end;
                }
            };
        } catch (IOException e) {
            // A read failure is logged and turned into null, so callers must check the result.
            Logger.error(LOG_TAG, "open", "can't open " + fileNamePrefix + " - " + e);
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    /**
     * Silent frames for the padding: as many whole frames as fit in length, at least one.
     */
    @Override
    public Chunk read(long offset, int length) {
        byte[] frame = getSilentFrame();
        // Uses whole frames only, rounded down but never zero. A length of 1000 with a 417-byte
        // frame gives 2 frames (834 bytes), and a length of 0 still gives one frame, so the chunk
        // can be longer than asked.
        int count = Math.max(1, length / frame.length);
        byte[] frames = new byte[count * frame.length];
        for (int i = 0; i < count; i++) {
            System.arraycopy(frame, 0, frames, i * frame.length, frame.length);
        }
        return Chunk.of(frames, 0, frames.length);
    }

    /**
     * @return the index of the first frame header in data, or -1
     */
    @Override
    public int write(byte[] data) {
        // Null data gives -1. Because isFrameHeader needs four bytes, the last three positions
        // never match.
        for (int i = 0; data != null && i < data.length; i++) {
            if (isFrameHeader(data, i)) {
                return i;
            }
        }
        return -1;
    }
}
