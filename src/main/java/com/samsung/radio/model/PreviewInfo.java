/*
 * Immutable record of one pending sync entry, built only through create, which maps its parameters
 * onto differently named fields.
 */
package com.samsung.radio.model;

/**
 * One pending sync entry: its kind (state), the operation to run (result), the track and station
 * it is about, extras and the id of the request that carries it (-1 while none does).
 */
public class PreviewInfo {
    private int state;
    private int result;
    private String trackData;
    private String parentKey;
    private String extras;
    /**
     * No setter exists, so an entry built with -1 keeps that value for its lifetime.
     */
    private int requestId;

    /**
     * Private, so create is the only way to build an entry.
     */
    private PreviewInfo(int state, int result, String trackData, String parentKey, String extras, int requestId) {
        this.state = state;
        this.result = result;
        this.trackData = trackData;
        this.parentKey = parentKey;
        this.extras = extras;
        this.requestId = requestId;
    }

    /**
     * Mapping: type becomes state, operation becomes result, trackId becomes trackData and
     * stationId becomes parentKey; the getters use the field names.
     */
    public static PreviewInfo create(int type, int operation, String trackId, String stationId, String extras,
            int requestId) {
        return new PreviewInfo(type, operation, trackId, stationId, extras, requestId);
    }

    public int getState() {
        return state;
    }

    public int getResult() {
        return result;
    }

    public String getTrackData() {
        return trackData;
    }

    public String getParentKey() {
        return parentKey;
    }

    public String getExtras() {
        return extras;
    }

    public int getRequestId() {
        return requestId;
    }
}
