/*
 * Keeps the playback position and byte counters for one track behind the BufferPosition interface.
 * Subclasses supply the remaining-time and offset-adjustment rules, and the buffers in this
 * package do so as anonymous classes. updateFromStream seeds the base values from a cached track,
 * and the add methods then grow the download and write counters. The position is the start time
 * plus the current offset.
 */
package com.samsung.radio.service.playback.buffer;

import com.samsung.radio.model.Track;
import com.samsung.radio.service.cache.CachedTrack;
import com.samsung.radio.service.cache.PrefetchEntry;

/**
 * offset 처리를 위한 클래스이다.
 *
 */
public abstract class BasePlaybackBuffer implements BufferPosition {

    protected Track track;
    protected int startTime = 0; // 시작된 시점의 곡 offset
    /**
     * This field and the four after it are copied from the cached track in updateFromStream.
     * bytesWritten and bytesDownloaded start at zero and only grow.
     */
    protected long remainTimeBase = 0;
    protected long downloadOffsetBase = 0;
    protected long duration = 0;
    protected long bufferedTime = 0;
    protected long loadedBytes = 0;
    protected int offset = 0;
    protected long bytesWritten = 0;
    protected long bytesDownloaded = 0;
    protected long totalTime = 0;
    protected boolean finished = false;

    @Override
    public void setTrack(Track track) {
        this.track = track;
    }

    @Override
    public void updateFromStream(CachedTrack cachedTrack, PrefetchEntry entry) {
        
        // A null cached track leaves every earlier value as it was.
        if (cachedTrack != null) {
            this.remainTimeBase = cachedTrack.getSecondaryOffset();  
            this.downloadOffsetBase = cachedTrack.getLength(); 
            this.duration = cachedTrack.getPrimaryOffset();  
            this.bufferedTime = cachedTrack.getStartOffset(); 
            // getReadPosition returns this value, so the read position follows the cached track's
            // read offset and does not move with addBytesWritten.
            this.loadedBytes = cachedTrack.getReadOffset();
            this.setFinished(cachedTrack.getCached());
        }
    }

    @Override
    public long getReadPosition() {
        return loadedBytes;
    }

    @Override
    public void addBytesDownloaded(int bytes) {
        bytesDownloaded += bytes;
    }

    @Override
    public void addBytesWritten(int bytes) {
        bytesWritten += bytes;
    }

    /**
     * Download offset is the base from the cached track plus the bytes downloaded since, so it
     * grows as downloads are reported.
     */
    @Override
    public long getDownloadOffset() {
        return downloadOffsetBase + getBytesDownloaded();
    }

    @Override
    public long getBytesWritten() {
        return bytesWritten;
    }

    @Override
    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    @Override
    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public int getPosition() {
        // Example: a start time of 30000 and an offset of 5000 give a position of 35000. startTime
        // stays 0 unless a subclass sets it.
        return startTime + getOffset();
    }

    @Override
    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        // getRemainingTime comes from the subclass, so the printed remaining time follows that
        // subclass's rule.
        return "startTime - " + startTime + ", remainTime - " + getRemainingTime() + ", currentTime - " + getPosition() + ", totalTime - " + totalTime;
    }
}
