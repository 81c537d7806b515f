/*
 * Binds the shared stream-buffer logic to the "aac" name and extension, with an AacFrameSource as
 * the reader that both the header search and the silent-padding reads go through.
 */
package com.samsung.radio.service.playback.buffer.stream;

import com.samsung.radio.service.playback.chunk.AacFrameSource;
import com.samsung.radio.service.playback.chunk.ChunkReader;

import java.io.InputStream;

public class AacStreamBuffer extends AbstractStreamBuffer {

    @Override
    public String getName() {
        return "aac";
    }

    @Override
    public String getExtension() {
        return "aac";
    }

    @Override
    public int skipToFrame(InputStream inputStream, DataSink sink) {
        // skip junk before the first frame header, if there's any
        return skipMediaRawData(inputStream, sink);
    }

    @Override
    public ChunkReader createPlayer() {
        // Called once, from the base class field initializer, while the object is being
        // constructed.
        return new AacFrameSource();
    }

}
