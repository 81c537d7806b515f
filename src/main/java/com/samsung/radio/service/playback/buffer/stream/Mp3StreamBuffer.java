/*
 * Binds the shared stream-buffer logic to the "mp3" name and extension, using an Mp3FrameSource to
 * recognise frame headers during the search and to supply the chunk used for silent padding.
 */
package com.samsung.radio.service.playback.buffer.stream;

import com.samsung.radio.service.playback.chunk.ChunkReader;
import com.samsung.radio.service.playback.chunk.Mp3FrameSource;

import java.io.InputStream;

public class Mp3StreamBuffer extends AbstractStreamBuffer {

    @Override
    public String getName() {
        return "mp3";
    }

    @Override
    public String getExtension() {
        return "mp3";
    }

    @Override
    public int skipToFrame(InputStream inputStream, DataSink sink) {
        // skip junk before the first frame header, if there's any
        return skipMediaRawData(inputStream, sink);
    }

    @Override
    public ChunkReader getPlayer() {
        return player;
    }

    @Override
    public ChunkReader createPlayer() {
        return new Mp3FrameSource();
    }
}
