// Stand-in for the accessory SDK's packet buffer (com.samsung.accessory.core.buffer.SABuffer): a byte
// array with the offset where its content starts and the position where the next byte goes.
package com.samsung.accessory.core.buffer;

public class SABuffer {

    private final byte[] array;
    private int offset = 0;
    private int position = 0;
    private boolean recycled = false;

    public SABuffer(int size) {
        this.array = new byte[size];
    }

    public byte[] getArray() {
        return array;
    }

    public int getOffset() {
        return offset;
    }

    public int getPosition() {
        return position;
    }

    /** Keeps the first bytes for a header: content starts after them. */
    public void reserve(int header) {
        offset = header;
        position = header;
    }

    public void append(byte[] src, int from, int length) throws BufferException {
        if (length < 0 || position + length > array.length) {
            throw new BufferException("buffer full: " + position + " + " + length + " > " + array.length);
        }
        System.arraycopy(src, from, array, position, length);
        position += length;
    }

    public void advance() {
        position++;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        recycled = true;
    }
}
