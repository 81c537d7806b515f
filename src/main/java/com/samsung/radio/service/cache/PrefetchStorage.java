/*
 * Contract for storage of prefetched and cached track data: lookup by station, track and bitrate,
 * whole-track and segment writes, deletion, release and clearing. PrefetchFactory returns
 * StreamCache.getInstance as its implementation.
 */
package com.samsung.radio.service.cache;

import java.io.ByteArrayOutputStream;

public interface PrefetchStorage {
    boolean deleteTrack(final String stationId, final String trackId, final long bitrate);

    boolean deletePrefetchedTrack(String stationId, String trackId, long bitrate);

    CachedTrack findCachedTrack(String stationId, String trackId, long bitrate, boolean isOffline);

    boolean writeTrackData(CachedTrack cacheInfo, ByteArrayOutputStream data, final int offset,
                           final int length, final boolean cipher, final boolean forPrimary);

    boolean writeSegment(PrefetchEntry infos, ByteArrayOutputStream bos, int offset, int length);

    void storeChunk(String trackId, String stationId, int prefetchType, byte[] data);

    void releaseTrack(CachedTrack cached);

    void clear();

    String getDirectoryName(int prefetchType);
}
