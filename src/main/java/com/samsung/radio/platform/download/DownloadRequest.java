/*
 * Holds one download's item, priority, byte range, listener and current HTTP request.
 * DownloadQueue reads and rewrites these public fields directly as the request moves between its
 * queues.
 */
package com.samsung.radio.platform.download;

import com.samsung.radio.platform.net.HttpRequest;

/**
 *  class to wrap http requests with a download priority. 
 */
public class DownloadRequest<T extends DownloadItem> implements Comparable{
    public T item;
    /**
     * Byte range used by DownloadQueue. Both values must be non-negative for a Range header to be
     * sent, and a byteCount of 0 means up to the end.
     */
    public long startOffset = 0;
    public long byteCount = 0;
    public  Downloader.Priority priority;
    public DownloadListener<T> listener = null;
    public HttpRequest httpRequest = null;


    public DownloadRequest(T item, Downloader.Priority aPriority, long aStartOffset, long aByteCount, DownloadListener<T> aListener) {
            this.item = item;
            this.priority = aPriority;
            this.startOffset = aStartOffset;
            this.byteCount = aByteCount;
            listener = aListener;
    }

    public int comparePriority(DownloadRequest<T> other) {
        int ret = 0;
        if (this.priority.getPriority() < other.priority.getPriority()) {
            // Reversed natural order, so a higher getPriority sorts first: priority 5 against 2
            // gives -1.
            ret = 1;
        } else if (this.priority.getPriority() > other.priority.getPriority()) {
            ret = -1;
        } else {
            ret = 0;
        }
        return ret;
    }

    public int compareTo(Object other) {
        return comparePriority((DownloadRequest<T>)other);
    }



}
