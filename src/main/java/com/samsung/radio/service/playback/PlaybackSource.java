package com.samsung.radio.service.playback;

import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;

/**
 * Lookup, fetch and update operations for stations and tracks. Track requests report back through
 * PlaybackCallback.
 */
public interface PlaybackSource {

    /**
     * Results and errors both carry the station id and request id so the caller can match them to
     * a request.
     */
    public static interface PlaybackCallback {
        public void onTracksLoaded(String stationId, int requestId, Track track, Track prevTrack, Track nextTrack);

        public void onError(String stationId, int requestId, String code);
    }

    public Station findStation(String stationId, boolean isListFirst, String stationTypeCode);

    public Track findTrack(String stationId, String trackId, String playlistId);

    public Track findTrackByPlaylist(String stationId, String playlistId, String trackId, String listType);

    public void updateTracks(String stationId, Track track, Track prev, Track next, boolean notify);

    public void updateTrack(String stationId, Track track, boolean notify);

    public void requestTrack(String stationId, String playlistId, String trackId, PlaybackCallback callback);

    public void requestTrackAt(String stationId, String playlistId, String trackId, String listType, long currentPos, PlaybackCallback callback);

    public void setMode(String stationId, boolean isOfflineMode);

    public Track fetchTrack(String stationId, String playlistId, String trackToken, String trackWebCast);

    public void clearStation(String stationId);
}
