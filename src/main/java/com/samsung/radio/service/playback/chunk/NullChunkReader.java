/*
 * A ChunkReader that stores and returns nothing: open and read give null, and write reports 0
 * bytes.
 */
package com.samsung.radio.service.playback.chunk;

public class NullChunkReader implements ChunkReader {

    @Override
    public int write(byte[] data) {
        return 0;
    }

    @Override
    public ChunkReader.Chunk read(long offset, int length) {
        return null;
    }

    @Override
    public Window2 open(String fileNamePrefix, int openMode) {
        return null;
    }
}
