/*
 * Holds what the cache knows about one track beyond the station id, track id and bitrate passed to
 * BaseModel: file path, encryption key and algorithm, a primary and a secondary byte range, a read
 * position, flags for cached, offline, current and genre-visible, and access times. Instances come
 * from create or createDefault, since the constructor is private; after that the class is plain
 * setters and getters, with setRanges updating both ranges in one call.
 */
package com.samsung.radio.service.cache;

import com.samsung.radio.model.BaseModel;
import com.samsung.radio.service.crypto.CryptoFactory;
import com.samsung.radio.util.Logger;

public class CachedTrack extends BaseModel {
    private static final String logTag = CachedTrack.class.getSimpleName();

    private String filePath = null;
    private String encryptionKey = null;

    private long primaryOffset = 0;
    private long startOffset = 0;
    private long secondaryOffset = 0;
    private long length = 0;
    /**
     * Changed only through setReadOffset; no other method in the class moves it.
     */
    private long readOffset = 0;

    private boolean genreVisible = false;
    private boolean cached = false;
    private boolean offline = false;
    private long lastAccessTime = 0;
    private long secondsSinceAccess = 0;
    private boolean currentTrack = false;

    /**
     * Stays INVALID until setAlgorithm is called.
     */
    private CryptoFactory.Algorithm algorithm = CryptoFactory.Algorithm.INVALID;

    /**
     * The secondaryRange argument is stored as length, so getLength returns it.
     */
    private CachedTrack(String stationId, String trackId, String file, long primaryOffset, long startOffset, long secondary, long secondaryRange, long bitrate, boolean isOfflineTrack, String encryptionKey) {
        super(stationId, trackId, bitrate);
        filePath = file;
        this.primaryOffset = primaryOffset;
        this.startOffset = startOffset;
        this.secondaryOffset = secondary;
        this.length = secondaryRange;
        this.offline = isOfflineTrack;
        this.encryptionKey = encryptionKey;
    }

    /**
     * Returns null rather than throwing when stationId or trackId is null, so callers must check
     * the result; file, key and offsets are stored as given.
     */
    public static CachedTrack create(String stationId, String trackId, String file, long primaryOffset, long startOffset,
            long secondaryOffset,
            long secondaryRange, long bitrate, boolean isOfflineTrack, String encryptionKey) {
        CachedTrack track = null;
        if (stationId == null || trackId == null) {
            Logger.error(logTag, "create", "station or track id is null");
        } else {
            track = new CachedTrack(stationId, trackId, file, primaryOffset, startOffset, secondaryOffset, secondaryRange,
                    bitrate, isOfflineTrack, encryptionKey);
        }
        return track;
    }

    /**
     * Builds a track with no file, every offset and the length at 0, and the literal key "0"; a
     * null id still yields null.
     */
    public static CachedTrack createDefault(String stationId, String trackId, long bitrate, boolean isOfflineTrack) {
        CachedTrack track = create(stationId, trackId, null, 0, 0, 0, 0, bitrate, isOfflineTrack, "0");
        return track;
    }

    public void setReadOffset(long offset) {
        this.readOffset = offset;
    }

    public long getReadOffset() {
        return readOffset;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String absolutePath) {
        this.filePath = absolutePath;
    }

    /**
     * Returns false and keeps the old key when key is null or only whitespace, so a blank value
     * never replaces a stored one.
     */
    public boolean setEncryptionKey(String key) {
        boolean retVal = false;
        if (key != null && key.trim().equals("") == false) {
            encryptionKey = key;
            retVal = true;
        }
        return retVal;
    }

    public long getPrimaryOffset() {
        return primaryOffset;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public long getSecondaryOffset() {
        return secondaryOffset;
    }

    public long getLength() {
        return length;
    }

    /**
     * The second argument is stored as startOffset.
     */
    public void setPrimaryRange(long primaryOffset, long startOffset) {
        this.primaryOffset = primaryOffset;
        this.startOffset = startOffset;
    }

    public void setSecondaryRange(long secondaryOffset, long length) {
        this.secondaryOffset = secondaryOffset;
        this.length = length;
    }

    public void setCached(boolean isCached) {
        this.cached = isCached;
    }

    public boolean getCached() {
        return cached;
    }

    public void setOffline(boolean isOffline) {
        this.offline = isOffline;
    }

    public boolean getOffline() {
        return offline;
    }

    /**
     * Last access time in seconds, as stored in last_access_time.
     */
    public void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public void setSecondsSinceAccess(long secondsSinceAccess) {
        this.secondsSinceAccess = secondsSinceAccess;
    }

    public long getSecondsSinceAccess() {
        return secondsSinceAccess;
    }

    public void setGenreVisible(boolean isGenreVisible) {
        this.genreVisible = isGenreVisible;
    }

    public void setCurrentTrack(boolean currentTrack) {
        this.currentTrack = currentTrack;
    }

    public boolean isCurrentTrack() {
        return currentTrack;
    }

    public void setAlgorithm(CryptoFactory.Algorithm algorithm) {
        this.algorithm = algorithm;
    }

    public CryptoFactory.Algorithm getAlgorithm() {
        return algorithm;
    }

    /**
     * seekAbleSec goes to startOffset and secondaryDurationMetadata to length; setRanges(0, 0, 0,
     * 0), as GenrePrefetchCallback uses before writing a whole file, zeroes both ranges.
     */
    public void setRanges(long primary, long seekAbleSec, long secondary, long secondaryDurationMetadata) {
        setPrimaryRange(primary, seekAbleSec);
        setSecondaryRange(secondary, secondaryDurationMetadata);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append(", track - ");
        sb.append(getTrackId());
        sb.append(", station - ");
        sb.append(getStationId());
        sb.append(", start - ");
        sb.append(getStartOffset());
        sb.append(", len - ");
        sb.append(getLength());
        return sb.toString();
    }
}
