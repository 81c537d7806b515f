/*
 * Holds a Track read from one play-history cursor row, together with the station and joined-table
 * values from that same row. fromCursor builds the base track with Track.fromPlayHistoryCursor and
 * copies it into this subclass. It then attaches a Station parsed from the same row and reads the
 * date and id columns. The boolean accessors only test those raw column values.
 */
package com.samsung.radio.model;

import android.database.Cursor;

public class PlayHistoryTrack extends Track {
    private long playHistoryDate;
    private String joinedStationId;
    private String favoriteTrackId;
    private String myStationId;
    private String mystationType;
    private Station station;
    private int genreVisible;

    protected PlayHistoryTrack() {
    }
    protected PlayHistoryTrack(Track track) {
        super(track);
    }

    /**
     * The cursor must already be positioned on a row, because this method never moves it. Columns
     * are looked up by name, so the query must alias them exactly as spelled here.
     */
    public static PlayHistoryTrack fromCursor(Cursor cursor) {
        Track track = Track.fromPlayHistoryCursor(cursor);
        PlayHistoryTrack playHistoryTrack = new PlayHistoryTrack(track);
        playHistoryTrack.station = Station.fromPlayHistoryCursor(cursor);
        playHistoryTrack.playHistoryDate = cursor.getLong(cursor.getColumnIndex("playhistory_date"));
        // getString returns null when the column holds SQL NULL, and hasStationId tests for
        // exactly that null.
        playHistoryTrack.joinedStationId = cursor.getString(cursor.getColumnIndex("station_id"));
        playHistoryTrack.favoriteTrackId = cursor.getString(cursor.getColumnIndex("favoritetrack_track_id"));
        playHistoryTrack.myStationId = cursor.getString(cursor.getColumnIndex("mystation_station_id"));
        playHistoryTrack.mystationType = cursor.getString(cursor.getColumnIndex("mystation_type"));
        playHistoryTrack.genreVisible = cursor.getInt(cursor.getColumnIndex("genre_is_visible"));

        return playHistoryTrack;
    }

    public long getPlayHistoryDate() {
        return playHistoryDate;
    }

    public Station getStation() {
        return station;
    }

    public boolean hasMyStationId() {
        return myStationId != null;
    }

    public boolean isMyStationType01() {
        // The literal is the receiver of equals, so a null type gives false instead of throwing.
        return "01".equals(mystationType);
    }

    public boolean hasStationId() {

        return joinedStationId != null;
    }
    public boolean isGenreVisible() {
        // Any non-zero value counts as visible, not just 1.
        return genreVisible != 0;
    }

}
