/*
 * Plain holder for a file path, a byte offset and a size; all three can be set, but only the path
 * has a getter.
 */
package com.samsung.radio.util;

public class FileRange {

    private String path;

    private long offset;
    private long size;

    public void setPath(String path) {
        this.path = path;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

}
