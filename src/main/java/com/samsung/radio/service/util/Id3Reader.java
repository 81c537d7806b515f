/*
 * Detects an ID3v2 tag at the start of a stream and reads its 10-byte header: the three-byte ID3
 * marker, version, flags and a sync-safe size. readHeaderWithPrefix serves the given prefix bytes
 * before the stream's own through HeaderPrependingStream, for callers that have already consumed
 * the opening bytes. readHeader returns an Id3Header only when every field was read in full, and
 * null otherwise.
 */
package com.samsung.radio.service.util;

import com.samsung.radio.util.Logger;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Id3Reader {

    private static final String TAG = Id3Reader.class.getSimpleName();

    public static Id3Header readHeaderWithPrefix(InputStream is, byte[] prefix) {
        return readHeader(new HeaderPrependingStream(is, prefix));
    }

    /**
     * Each read must return exactly the field's length. A short read is logged and yields null,
     * and the stream is left past whatever was consumed.
     */
    public static Id3Header readHeader(InputStream is) {
        Id3Header header = null;
        if (is == null) {
            Logger.error(TAG, "getHeader", "is is null");
        } else {
            byte[] tag = new byte[3];
            try {
                is.read(tag);
                if (isId3Tag(tag)) {

                    Id3Header parsed = new Id3Header();

                    byte[] version = new byte[2];
                    byte[] flag = new byte[1];
                    byte[] size = new byte[4];

                    int len = 0;

                    len = is.read(version);
                    if (len != 2) {
                        Logger.error(TAG, "getHeader", "invalid ver len - " + len);
                    } else {
                        // Only the first version byte, the major version, is kept; the revision
                        // byte is dropped.
                        parsed.version = version[0];

                        len = is.read(flag);
                        if (len != 1) {
                            Logger.error(TAG, "getHeader", "invalid flag len - " + len);
                        } else {
                            parsed.flags = flag[0];

                            len = is.read(size);
                            if (len != 4) {
                                Logger.error(TAG, "getHeader", "invalid size len - " + len);
                            } else {
                                // Size bytes 0, 0, 2, 1 give (2 << 7) | 1 = 257 tag bytes, so
                                // getSize returns 267.
                                Logger.debug(TAG, "getHeader", "header - " + size[0] + ", "
                                        + size[1] + ", " + size[2] + ", " + size[3]);
                                // 28-bit sync-safe tag size plus the 10-byte header
                                parsed.size = ((size[0] << 21) | (size[1] << 14) | (size[2] << 7)
                                        | size[3]) + 10;

                                Logger.info(TAG, "getHeader", parsed.toString());
                                header = parsed;
                            }
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return header;
    }

    /**
     * True only for an array of at least three bytes that starts with ID3; later bytes are
     * ignored, and null gives false.
     */
    public static boolean isId3Tag(byte[] data) {
        boolean isId3 = false;
        if (data != null) {
            if (data.length >= 3) {
                byte[] id3TagData = "ID3".getBytes();
                isId3 = true;
                for (int i = 0; i < 3; i++) {
                    if (data[i] != id3TagData[i]) {
                        isId3 = false;
                    }
                }
            }
        }
        return isId3;
    }

    /**
     * The prefix position is kept across calls, so prefix bytes are delivered once and in order,
     * and the wrapped stream is read only after they run out.
     */
    private static class HeaderPrependingStream extends FilterInputStream {

        private byte[] prefix;
        private int offset = 0;

        protected HeaderPrependingStream(InputStream input, byte[] prefix) {
            super(input);
            this.prefix = prefix;
        }

        /**
         * With a 2-byte prefix, a 3-byte read copies both prefix bytes and takes 1 from the
         * wrapped stream, returning 3. If the wrapped stream is at its end it returns 2, and -1
         * only when nothing was delivered.
         */
        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int depth = 0;
            while (this.offset < prefix.length) {
                buffer[depth++] = prefix[this.offset++];
                if (length <= depth) {
                    return depth;
                }
            }

            int count = super.read(buffer, offset + depth, length - depth);
            return count < 0 ? (depth > 0 ? depth : -1) : depth + count;
        }

        @Override
        public long skip(long bytes) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean markSupported() {
            throw new UnsupportedOperationException();
        }

        @Override
        public synchronized void mark(int readlimit) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Filled in by readHeader; size includes the 10 header bytes.
     */
    public static class Id3Header {
        int version;
        int size;
        int flags;

        public int getVersion() {
            return version;
        }

        public int getSize() {
            return size;
        }

        public int getFlags() {
            return flags;
        }

        @Override
        public String toString() {
            return "ID3Header. version - " + getVersion() + ", flags - " + getFlags() + ", size - "
                    + getSize();
        }
    }
}
