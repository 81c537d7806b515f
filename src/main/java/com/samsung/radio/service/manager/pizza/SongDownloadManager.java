/*
 * Queues byte-range downloads of song audio on top of DownloadQueue. One shared instance allows up
 * to 10 concurrent downloads; submit wraps an item with its priority and start/end offsets into a
 * DownloadRequest, cancel pulls it from the active list or else the waiting list, and
 * onDataReceived records on the item what the server's Content-Range says about the chunk just
 * received. submit and cancel lock the instance; onDataReceived does not.
 */
package com.samsung.radio.service.manager.pizza;

import com.samsung.radio.model.Track;
import com.samsung.radio.platform.download.DownloadItem;
import com.samsung.radio.platform.download.DownloadListener;
import com.samsung.radio.platform.download.DownloadQueue;
import com.samsung.radio.platform.download.DownloadRequest;
import com.samsung.radio.platform.download.Downloader;
import com.samsung.radio.platform.net.HttpContentRange;
import com.samsung.radio.platform.net.HttpRequest;
import com.samsung.radio.platform.net.HttpUtils;
import com.samsung.radio.util.Logger;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Download queue for song downloads.
 */
public class SongDownloadManager extends DownloadQueue<SongDownloadManager.SongDownloadItem> {

    private static final String TAG = SongDownloadManager.class.getSimpleName();
    /**
     * Priority levels for song download requests.
     */
    public enum SongPriority implements Downloader.Priority {
        /**
         * Each constant carries a fixed value from 0 to 4 that getPriority returns; submit drops
         * any priority whose value is negative, which none of these are.
         */
        PRIORITY_CURRENT_SONG(0), // Current song playing
        PRIORITY_PREFETCH_NEXTSONG(1), // Prefetch next song
        PRIORITY_PREFETCH_OTHER_SONG(2), // Other tracks to be cached for
                                         // seeking / playlist
        PRIORITY_PURCHASED_SONG(3),
        PRIORITY_OFFLINE_STATION_SONG(4);

        private int priority;

        private SongPriority(int pri) {
            priority = pri;
        }

        @Override
        public int getPriority() {
            return priority;
        }
    }

    /**
     * Download item class
     */
    public static class SongDownloadItem extends DownloadItem {
        private String url;
        private String trackId;
        private int startOffset;
        private int endOffset;
        /**
         * Integer.MIN_VALUE in lastByteIndex and serverLength means no Content-Range has been
         * recorded yet, or that the last response had none.
         */
        private int lastByteIndex = Integer.MIN_VALUE;
        private int serverLength = Integer.MIN_VALUE;
        private boolean lastChunk = false;

        /**
         * Constructs an item.
         * 
         * @param trackUrl
         * @param trackId
         * @param startOffset
         * @param endOffset
         */
        public SongDownloadItem(String trackUrl, String trackId, int startOffset, int endOffset) {
            this.url = trackUrl;
            this.trackId = trackId;
            this.startOffset = startOffset;
            this.endOffset = endOffset;
        }

        /**
         * A null track gives a null item, which submit then ignores without telling the listener.
         */
        public static SongDownloadItem fromTrack(Track track, int start, int stop) {
            return track == null ? null : new SongDownloadItem(track.getAudioUrl(), track.getTrackId(),
                    start, stop);
        }

        /*
         * (non-Javadoc)
         * @see com.samsung.radio.platform.download.DownloadItem#getUrl()
         */
        @Override
        public String getUrl() {
            return url;
        }

        /**
         * Every call overwrites all three values, so they describe the most recent response passed
         * to onDataReceived.
         */
        public void update(int lastByteIndex, int serverLength, boolean lastChunk) {
            this.lastByteIndex = lastByteIndex;
            this.serverLength = serverLength;
            this.lastChunk = lastChunk;
        }

        public int getStartOffset() {
            return this.startOffset;
        }

        public int getEndOffset() {
            return this.endOffset;
        }

        public String getTrackId() {
            return this.trackId;
        }

        public int getServerLength() {
            return this.serverLength;
        }

        public boolean isLastChunk() {
            return this.lastChunk;
        }
    }

    // #### Methods for singleton implementation ####
    private static Downloader<SongDownloadItem> instance = null;

    /**
     * Returns the shared download queue instance, creating it on first use.
     */
    public static synchronized Downloader<SongDownloadItem> getInstance() {
        // Synchronized so two first callers cannot build two queues; 10 becomes the
        // maxConcurrentDownloads passed to DownloadQueue.
        if (instance == null) {
            instance = new SongDownloadManager(10);
        }
        return instance;
    }

    protected SongDownloadManager(int maxConcurrentDownloads) {
        super(maxConcurrentDownloads);
    }

    // ####Methods required to implement abstract class ####

    @Override
    public synchronized void submit(SongDownloadItem item, Downloader.Priority priority,
            DownloadListener<SongDownloadItem> listener) {
        Logger.debug(TAG, "startDownload", " called");
        // A null item or a negative priority returns silently, and the listener is never told.
        if ((item == null) || (priority.getPriority() < 0)) {
            return;
        }
        enqueue(new DownloadRequest<SongDownloadItem>(item, priority, item.getStartOffset(), item.getEndOffset(), listener));
    }

    @Override
    public synchronized void cancel(SongDownloadItem item) {
        if (item != null) {
            // removeDownloadRequest reports whether it found the item; only a removal from the
            // active list frees a slot, so a waiting-list removal needs no follow-up.
            if (!removeDownloadRequest(activeRequests, item, true)) {
                removeDownloadRequest(waitingRequests, item, true);
            } else {
                // A request was removed from the active queue, so start the
                // next waiting one
                pickNextWaitingRequest();
            }
        }
    }

    @Override
    public void onDataReceived(SongDownloadItem item, InputStream inputStream, int totalBytesRead,
            Map<String, List<String>> headers, HttpRequest httpConnection) {
        // As Content-Range is for partial request, Content-Range with 206
        // response code happens
        HttpContentRange headerInfo = HttpUtils.getContentRangeBytesResponse(headers);
        // With a header, the chunk is last when its final byte is the file's final byte or the
        // item has a negative offset: for bytes 0-65535/200000, lastIndex 65535 is not 199999, so
        // lastChunk stays false unless an offset is negative; for bytes 131072-199999/200000 it is
        // true.
        if (null != headerInfo) {
            // firstIndex is used only in the log line.
            int firstIndex = headerInfo.getFirstByteIndex();
            int lastIndex = headerInfo.getLastByteIndex();
            boolean lastChunk = false;
            if ((lastIndex == (headerInfo.getServerLength() - 1))
                    || item.getStartOffset() < 0
                    || item.getEndOffset() < 0) {
                lastChunk = true;
            }

            Logger.debug(TAG, "setResponseSuccessData", "firstIndex - " + firstIndex + ", lastIndex - " + lastIndex
                    + ", serverLength - " + headerInfo.getServerLength() + ", lastChunk - " + lastChunk);
            item.update(lastIndex, headerInfo.getServerLength(), lastChunk);
        } else {
            Logger.debug(TAG, "setResponseSuccessData", "Content-Range header is null!! so we think this as last chunk");
            // Without Content-Range, the length and last index are reset to the unset marker and
            // the chunk is treated as the last.
            item.update(Integer.MIN_VALUE, Integer.MIN_VALUE, true);
        }
    }
}
