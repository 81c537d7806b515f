package com.samsung.radio.platform.download;

/**
 * An abstract class defining an item to be downloaded by a {@link Downloader}
 * 
 */
public abstract class DownloadItem {

    /**
     * DownloadQueue builds the request URL from this and throws if it is malformed.
     */
    public abstract String getUrl();
    
    
}
