/*
 * Tallies search results by kind: callers raise trackCount, artistCount or stationCount one step
 * at a time and read the totals back through the getters or toString. The counters start at zero
 * and change only through the increment methods. writeToParcel writes the three counts as ints in
 * track, artist, station order.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchResultCount implements Parcelable {
    private int trackCount = 0;

    private int artistCount = 0;

    private int stationCount = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(trackCount);
        dest.writeInt(artistCount);
        dest.writeInt(stationCount);
    }

    /**
     * Get track count
     * 
     * @return
     */
    public int getTrackCount() {
        return trackCount;
    }

    /**
     * Increment track count
     * 
     */
    public void incrementTrackCount() {
        this.trackCount += 1;
    }

    /**
     * Get artist count
     * 
     * @return
     */
    public int getArtistCount() {
        return artistCount;
    }

    /**
     * Increment artist count
     * 
     */
    public void incrementArtistCount() {
        this.artistCount += 1;
    }

    /**
     * Get station count
     * 
     * @return
     */
    public int getStationCount() {
        return stationCount;
    }

    /**
     * Increment station count
     * 
     */
    public void incrementStationCount() {
        this.stationCount += 1;
    }

    @Override
    public String toString() {
        // For example two tracks and no artists or stations give "SearchResultCount : Track(2)
        // Artists(0) Station(0)".
        return "SearchResultCount : Track(" + trackCount + ") Artists(" + artistCount + ") Station(" + stationCount + ")";
    }
}
