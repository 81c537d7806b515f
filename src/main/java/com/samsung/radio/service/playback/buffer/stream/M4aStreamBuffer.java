/*
 * Registers an "m4a" stream type with no header search: skipToFrame consumes nothing and the
 * reader is a NullChunkReader.
 */
package com.samsung.radio.service.playback.buffer.stream;

import com.samsung.radio.service.playback.chunk.ChunkReader;
import com.samsung.radio.service.playback.chunk.NullChunkReader;

import java.io.InputStream;

public class M4aStreamBuffer extends AbstractStreamBuffer {

    @Override
    public int skipToFrame(InputStream inputStream, DataSink sink) {
        // Reports zero bytes skipped and passes nothing to the sink or the listener.
        return 0;
    }

    @Override
    public String getName() {
        return "m4a";
    }

    @Override
    public String getExtension() {
        return "m4a";
    }

    @Override
    public ChunkReader createPlayer() {
        return new NullChunkReader();
    }

}
