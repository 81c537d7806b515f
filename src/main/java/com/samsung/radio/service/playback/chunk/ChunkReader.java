package com.samsung.radio.service.playback.chunk;

/**
 * Reads and writes file data in chunks. Open returns the readable range as a Window2.
 */
public interface ChunkReader {
    /**
     * Start and end bounds of the range returned by open.
     */
    public static interface Window2 {
        int getStart();

        int getEnd();
    }

    /**
     * The Class Chunk.
     */
    public static class Chunk {

        /** The bytes. */
        private byte[] bytes;

        /** The length. */
        private int length;
        /** The offset */
        private int offset;

        /**
         * convert byte array to Chunk class.
         * 
         * @param bytes
         *            the array of bytes
         * @param offset
         *            the offset
         * @param length
         *            the length for bytes
         * @return the new chunk
         */
        public static Chunk of(byte[] bytes, int offset, int length) {
            // The chunk keeps a reference to the given array; it is not copied. Offset and length
            // are stored as given, without checks.
            Chunk chunk = new Chunk();
            chunk.bytes = bytes;
            chunk.offset = offset;
            chunk.length = length;
            return chunk;
        }

        /**
         * Constructor
         */
        private Chunk() {
        }

        /**
         * Gets the bytes.
         * 
         * @return the bytes
         */
        public byte[] getBytes() {
            return bytes;
        }
    }

    /**
     * Open a file to read/write
     * 
     * @param fileNamePrefix
     *            file name prefix to open
     * @param readOnly
     *            the open mode
     */
    Window2 open(String fileNamePrefix, int readOnly);

    /**
     * Read chunk from the file with given offset and length
     * 
     * @param offset
     *            specified offset to read file
     * @param length
     *            length to read
     */
    Chunk read(long offset, int length);

    /**
     * Write array of bytes
     * 
     * @param data
     *            the data bytes
     * @return the number of bytes written
     */
    int write(byte[] data);

}
