package com.samsung.radio.platform.download;

import java.io.IOException;
import java.io.InputStream;

/**
 * The listener interface for receiving download events from a {@link Downloader}
 * 
 */
public interface DownloadListener<T extends DownloadItem> {

    /**
     * invoked when a download request is sent to the network layer.
     */
    public void onStart(T item);

    /**
     * Call back when download error occurs
     *
     * @param item - item on which the download was requested
     * @param errorCode - error reason code
     */
    public void onError(T item, int errorCode);

    /**
     * Call back when data for the item is available
     * 
     * @param item - download item
     * @param data - the received data
     * @throws IOException
     */
    public void onData(T item, InputStream data)throws IOException;


    /**
     * Call back when the download request is cancelled
     *
     * @param item - item for which the download was requested
     */
    public void onCancelled(T item);

    /**
     * Called when the request is preempted by a higher priority request.
     * @param item - item for which the download was requested
     */
    public void onPreempted(T item);

}
