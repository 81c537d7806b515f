package com.samsung.radio.service.playback.player;

import android.content.Context;

import com.samsung.radio.service.playback.buffer.stream.StreamBuffer;
import com.samsung.radio.service.playback.chunk.ChunkReader;
import com.samsung.radio.util.Logger;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The {@link RadioPlayer} extended class that fills silent padding before preparing.
 * 
 */
public class SamsungRadioPlayer extends RadioPlayer {
    private static final String logTag = SamsungRadioPlayer.class.getSimpleName();

    /**
     * A fair read-write lock; only the write lock is used here.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);

    /**
     * Playback engine
     * 
     * @param context - The application Context
     * @param eventListener - A {@link PlayerListener} for state updation
     * @param source - {@link ChunkReader} that provides the sound chunks
     * @param streamBuffer - {@link StreamBuffer} for handling download stream
     */
    public SamsungRadioPlayer(Context context, PlayerListener eventListener, ChunkReader source,
            StreamBuffer streamBuffer) {
        super(context, eventListener, source, streamBuffer);
    }

    @Override
    protected boolean prepareSource(String source, int outStartByte, int headerPadding, int sampleRate) {
        boolean result = false;
        // Prepare is done synchronously
        // lock player to prevent modifications
        setLocked(true);
        try {
            // Get the start frame to make padding frames
            padStart(source, outStartByte, headerPadding, sampleRate);
            result = super.prepareSource(source, outStartByte, headerPadding, sampleRate);
            return result;
        } finally {
            setLocked(false);
        }
    }

    /**
     * Fills silent padding at the start of the file
     * @param source - the source file to which padded byte to be added
     * @param outStartByte - passed on as the presentation time of the first frame
     * @param headerPadding - the padding to be added at start of file
     * @param sampleRate - the sample rate of the source file
     */
    private void padStart(String source, int outStartByte, int headerPadding, int sampleRate) {
        // This.source is the ChunkReader field, not the path argument of the same name.
        ChunkReader.Window2 window = this.source.open(source, sampleRate);
        int offset = 0;
        if (null != window) {
            // The offset is the window length (end minus start); with no window it stays 0 and padding
            // starts at the beginning.
            offset = window.getEnd()
                    - window.getStart();
        }
        Logger.info(logTag, "prepare", "padding start offset - " + offset);
        // append the silent frames in the file
        streamBuffer.fillSilentPadding(source, offset, headerPadding - offset,
                outStartByte);
    }

    @Override
    public void setLocked(boolean isLocked) {
        if (isLocked) {
            lock.writeLock().lock();
        } else {
            // Unlocking without holding the write lock throws IllegalMonitorStateException.
            lock.writeLock().unlock();
        }
    }
}
