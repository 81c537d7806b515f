/*
 * Shared base for per-format stream buffers, where each subclass supplies one ChunkReader through
 * createPlayer that serves two jobs. skipMediaRawData slides a four-byte window over a downloaded
 * stream, asks the reader's write method for a header position, hands the bytes from the header
 * onward to the DataSink and returns how many bytes it consumed, telling the StreamListener when
 * no header turns up. fillSilentPadding asks the same reader for a chunk at a presentation time
 * and writes it repeatedly into a file to fill a gap.
 */
package com.samsung.radio.service.playback.buffer.stream;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.service.playback.chunk.ChunkReader;
import com.samsung.radio.service.util.Id3Reader;
import com.samsung.radio.util.FileUtils;
import com.samsung.radio.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractStreamBuffer implements StreamBuffer {
    private final static String logTag = AbstractStreamBuffer.class.getSimpleName();

    /**
     * Built in a field initializer, so createPlayer runs while this base class is constructed,
     * before any subclass field is set; an override must not rely on its own class's fields.
     */
    protected ChunkReader player = createPlayer();
    /**
     * Null until setListener is called; skipMediaRawData checks for null before notifying.
     */
    protected StreamListener listener;

    @Override
    public ChunkReader getPlayer() {
        return player;
    }

    public abstract ChunkReader createPlayer();

    @Override
    public boolean fillSilentPadding(String path, int startoffset, int length, long presentationTime) {
        boolean result = false;

        OutputStream outStream = null;
        Logger.startProfiling(logTag + path);
        // Get the start frame
        ChunkReader.Chunk frames = player.read(presentationTime, 32768);
        // A null chunk means nothing is written and false is returned.
        if (frames != null) {
            long offset = startoffset;
            int byteWritten = 0;
            byte[] paddingFrames = frames.getBytes();
            try {
                outStream = FileUtils.openOutputStreamAt(path, offset);
                // Only whole chunks are written. Example: length 1000 with a 400-byte chunk writes
                // 400, 400, then, since 200 remain, a third full chunk and stops, 1200 bytes in
                // all; length 800 ends the loop exactly and the check below sets true; length 0
                // writes nothing and returns true.
                while (byteWritten < length) {
                    if ((length - byteWritten) < paddingFrames.length) {
                        outStream.write(paddingFrames);
                        result = true;
                        break;
                    }
                    outStream.write(paddingFrames);
                    byteWritten += paddingFrames.length;
                }
                if (byteWritten == length) {
                    result = true;
                }
            } catch (IOException e) {
                Logger.error(logTag, "headerPaddingOutFile",
                        " unexpected IO exception -" + e.toString());
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Logger.endProfiling(logTag + path, "byte - " + length + " pading size - "
                        + paddingFrames.length);
            }
        } else {
            Logger.error(logTag, "fillSilentPadding", "frames null!");
        }
        return result;
    }

    /**
     * Find the frame header position by skipping junk data
     * @param inputStream - InputStream to iterate
     * @param sink - receives the first data starting at the header
     * @return the number of bytes consumed, or 0 if nothing could be read
     */
    protected int skipMediaRawData(InputStream inputStream, DataSink sink) {
        byte[] headerBytes = null;
        int headerIndex = -1;
        int totalLen = 0;
        int read = 0;
        try {
            Logger.trace(logTag, "skipMediaRawData", "cheking media type start");
            // A null stream returns 0 without touching the sink or the listener.
            if (inputStream == null) {
                return totalLen;
            }
            // read whole first 4 bytes to decide whether there's junk data
            // and one more byte to skip if needed
            byte[] nextByte = new byte[1];
            headerBytes = new byte[4];
            Logger.info(logTag, "skipMediaRawData", "available - " + inputStream.available());
            // Reading the first 4 bytes
            if ((read = inputStream.read(headerBytes)) != -1) {
                totalLen = totalLen + read;
                // ID3 tags are only skipped in test mode
                if (MusicRadioFeature.getInstance().isTestMode()) {
                    if (Id3Reader.isId3Tag(headerBytes)) {
                        Logger.info(logTag, "skipMediaRawData",
                                "find id3 tag.");
                        Id3Reader.Id3Header id3Header = Id3Reader.readHeaderWithPrefix(inputStream,
                                headerBytes);
                        if (id3Header != null) {
                            // 10 bytes of the tag header are already read
                            long byteSkipped = inputStream.skip(id3Header.getSize() - 10);
                            Logger.info(logTag, "skipMediaRawData",
                                    "skipped byte - " + byteSkipped);
                            totalLen += id3Header.getSize();
                        }
                    }
                }
                // player.write gets the current window and returns the header's index in it, or a
                // negative value. Each shift adds one to totalLen: with no ID3 tag, after three
                // shifts totalLen is 7 and the window holds stream bytes 3 to 6.
                for (;;) {
                    headerIndex = player.write(headerBytes);
                    if (headerIndex >= 0) {
                        // header found
                        break;
                    }
                    // shift in the next byte for further header search
                    if (inputStream.read(nextByte) == -1) {
                        // End of stream leaves headerIndex negative, which leads to the listener
                        // call below.
                        Logger.error(getName(), "skipMediaRawData", "endOfByte!!");
                        break;
                    }
                    headerBytes[0] = headerBytes[1];
                    headerBytes[1] = headerBytes[2];
                    headerBytes[2] = headerBytes[3];
                    headerBytes[3] = nextByte[0];
                    totalLen++;
                }
            } else {
                Logger.error(logTag, "skipMediaRawData", "didn't get first byte!!");
                // A stream that is empty from the start returns 0, also without notifying the
                // listener.
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IO failure returns 0 and skips both the sink write and the listener.
            return 0;
        }
        Logger.info(logTag, "skipMediaRawData", "First 4 byte is read. " + read + ", headerIndex - "
                + headerIndex + " total len - " + totalLen);
        // Bytes before headerIndex are dropped and the rest go to the sink with forceSync false.
        // Example: headerIndex 1 sends window bytes 1 to 3, a length of 3.
        if (headerIndex >= 0) {
            sink.writeData(headerBytes, headerIndex, headerBytes.length - headerIndex, false);
        } else {
            Logger.error(logTag, "skipMediaRawData", "can't find header!!");
            if (listener != null)
                listener.onNoHeaderFound();
        }
        // The count includes the window bytes passed to the sink, not only the junk before the
        // header.
        return totalLen;
    }

    @Override
    public void setListener(StreamListener listener) {
        this.listener = listener;
    }

}
