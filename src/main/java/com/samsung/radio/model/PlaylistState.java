package com.samsung.radio.model;

import com.samsung.radio.util.Logger;

import java.util.ArrayList;

public class PlaylistState {

    private static final String TAG = PlaylistState.class.getSimpleName();

    private ArrayList<Track> tracks;
    /**
     * -1 means the count has not been set. Note that resetSkippableCount uses Integer.MIN_VALUE
     * instead, so callers must treat any negative value as unset.
     */
    private int skippableCount = -1;
    private String stationName;

    /**
     * @return the station name
     */
    public String getStationName() {
        return stationName;
    }

    /**
     * @param stationName the station name to set
     */
    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    /**
     * @return the skippableCount
     */
    public int getSkippableCount() {
        return skippableCount;
    }

    public void resetSkippableCount() {
        this.skippableCount = Integer.MIN_VALUE;
    }

    /**
     * @param skippableCount the skippableCount to set
     */
    public void setSkippableCount(int skippableCount) {
        // Zero and negative values are logged and stored as 0, so only the reset method can make
        // the count negative again.
        if (skippableCount <= 0) {
            Logger.error(TAG, "setSkippableCount", "count - " + skippableCount);
            skippableCount = 0;
        }
        this.skippableCount = skippableCount;
    }

    /**
     * @return the tracks
     */
    public ArrayList<Track> getTracks() {
        return tracks;
    }

    /**
     * @param tracks the tracks to set
     */
    public void setTracks(ArrayList<Track> tracks) {
        this.tracks = tracks;
    }
}
