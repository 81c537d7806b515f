package com.samsung.radio.platform.download;

/**
 * A common interface for implementing downloaders with priory based downloading.  
 * Downloaders are expected to create the necessary {@link DownloadRequest}s that
 * would be queued in a {@link DownloadQueue}.
 * 
 */
public interface Downloader <T extends DownloadItem>{

    /**
     * Interface for priority (ordered from low to high)
     */
    public static interface Priority {
        /**
         * A larger value means higher priority; DownloadQueue compares these numbers to order and
         * preempt requests.
         */
        public int getPriority();
    }

    /**
     * Requests the item to be downloaded.
     * 
     * @param item Item to be retrieved 
     * @param priority Download priority
     * @param listener Registered listener
     */
    public void submit(T item, Priority priority, DownloadListener<T> listener);
    
    /**
     * Cancels  an already submitted request.
     */
    public void cancel(T item);
    
}
