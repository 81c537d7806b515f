/*
 * Holds a station id, a track id and a bit rate that are fixed at construction, with getters only
 * and no checks on the values given.
 */
package com.samsung.radio.model;

/**
 * Base of the cache records: the station and track a record belongs to and its bit rate.
 */
public class BaseModel {
    private String stationId;
    private String trackId;
    private long bitrate;

    public BaseModel(String stationId, String trackId, long bitrate) {
        this.stationId = stationId;
        this.trackId = trackId;
        this.bitrate = bitrate;
    }

    public String getStationId() {
        return stationId;
    }

    public String getTrackId() {
        return trackId;
    }

    public long getBitrate() {
        return bitrate;
    }
}
