package com.samsung.radio.service.playback.buffer.stream;

import com.samsung.radio.service.playback.chunk.ChunkReader;

import java.io.InputStream;

/**
 * Handles the raw downloaded stream of one media format
 */
public interface StreamBuffer {

    /**
     * Receives stream bytes; forceSync is passed through unchanged.
     */
    public interface DataSink {
        void writeData(byte[] data, int offset, int len, boolean forceSync);
    }

    /**
     * Notified when the end of the input is reached without a frame header.
     */
    public interface StreamListener {
        void onNoHeaderFound();
    }

    /** Get the name of a stream handler. */
    String getName();

    /**
     * Get the extension for a file containing this type of data
     */
    String getExtension();

    /**
     * Read from the input until you find sync word of the stream
     * 
     * @param input - {@link InputStream} to iterate
     * @param listener - {@link DataSink} to which data should be sent
     * @return the number of bytes skipped
     */
    int skipToFrame(InputStream input, DataSink listener);

    /**
     * Get the player for custom playback
     * 
     * @return player to read from
     */
    ChunkReader getPlayer();

    /**
     * Add padding silent frame at beginning
     * 
     * @param outFile - outFile to add padding at beginning
     * @param offset - offset to put padding
     * @param headerPaddingLen - length of padding to put
     * @param framePresentationTime - time of the 1st frame
     * @return true if header padding has been successful
     */
    boolean fillSilentPadding(String outFile, int offset, int headerPaddingLen,
            long framePresentationTime);

    /**
     * Set listener for notification
     * 
     * @param listener - the listener to notify
     */
    void setListener(StreamListener listener);
}
