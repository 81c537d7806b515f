/*
 * Holds the on-disk facts for one cached track, namely a file path plus four byte counts, on top
 * of the station id, track id and access time kept by BaseModel. Instances come only from create,
 * which leaves the path null, so a caller sets it through setPath once the file location is known.
 * The byte counts cannot change after construction.
 */
package com.samsung.radio.service.cache;

import com.samsung.radio.model.BaseModel;

/**
 * Describes where a track is located on disk
 */
public class PrefetchEntry extends BaseModel
{
    /**
     * Null until setPath is called, because create never supplies a path.
     */
    private String path = null;

    private long size = 0;

    private long originalSize = 0;
    
    private long minSize = 0;

    private long extra = 0;

    /**
     * Returns an instance without a path
     * 
     * @param stationId
     * @param trackId
     * @param size
     * @param originalSize
     * @param minSize
     * @param extra
     * @param accessTime
     * @return
     */
    public static PrefetchEntry create(String stationId, String trackId, final long size, final long originalSize, final long minSize, final long extra, final long accessTime)
    {
        // Passing null here is what makes every created entry pathless; the private constructor is
        // the only other way in, and only this method reaches it.
        return new PrefetchEntry(stationId, trackId, null, size, originalSize, minSize, extra, accessTime);
    }

    /**
     * @param stationId
     * @param trackId
     * @param path
     * @param size
     * @param originalSize
     * @param minSize
     * @param extra
     * @param accessTime
     */
    private PrefetchEntry(String stationId, String trackId, String path, 
            final long size, final long originalSize, final long minSize, final long extra, final long accessTime)
    {
        // Station id, track id and access time are handed to BaseModel; only the remaining values
        // are stored in this class.
        super(stationId, trackId, accessTime);
        
        this.path = path;
        this.size = size;
        this.originalSize = originalSize;
        this.minSize = minSize;
        this.extra = extra;
    }

    /**
     * @param path the path to set
     */
    public void setPath(String path)
    {
        this.path = path;
    }

    /**
     * @return the path
     */
    public String getPath()
    {
        return path;
    }
    
    /**
     * @return the size
     */
    public long getSize()
    {
        return size;
    }
    
    /**
     * @return the originalSize
     */
    public long getOriginalSize()
    {
        return originalSize;
    }
    
    /**
     * @return the minimum size
     */
    public long getMinSize()
    {
        return minSize;
    }

    /**
     * @return the extra
     */
    public long getExtra()
    {
        return extra;
    }
}
