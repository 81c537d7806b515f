/*
 * Common read-only view over the kinds of search hit. It is Parcelable, so a hit can travel in a
 * Bundle or an Intent.
 */
package com.samsung.radio.model;

import android.os.Parcelable;

/**
 * One item of a search or auto-complete result: an artist, a track or a station.
 */
public interface SearchResult extends Parcelable {

    /**
     * NONE sits beside the three hit kinds as a value that names none of them.
     */
    enum Type {
        NONE, ARTIST, TRACK, STATION
    }

    Type getType();

    String getArtistId();

    String getTrackTitle();

    String getArtistName();

    String getTrackId();

    String getSecondaryText();

    String getProviderType();

    String getSeedId();

    String getStationId();

    String getStationName();

    String getImageUrl();

    boolean isHidden();
}
