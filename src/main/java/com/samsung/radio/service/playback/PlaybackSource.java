/*
 * Declares the station and track lookups, cache updates and track requests a playback source
 * offers, with every call keyed by station id. requestTrack and requestTrackAt report back through
 * a PlaybackCallback: onTracksLoaded hands over the previous, current and next tracks together,
 * and onError carries a code and a message.
 */
package com.samsung.radio.service.playback;

import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;

public interface PlaybackSource {

    /**
     * Results and errors both carry the station id so the caller can match them to its station.
     */
    public static interface PlaybackCallback {
        public void onTracksLoaded(String stationId, int ordinal, Track prevTrack, Track currentTrack, Track nextTrack);

        public void onError(String stationId, int errorCode, String message);
    }

    public Station findStation(String stationId, boolean isMyStation, String stationType);

    public Track findTrack(String stationId, String trackId, String songSeqId);

    public Track findNextTrack(String stationId, String trackId, String songSeqId, String nextTrackId);

    public void updateTracks(String stationId, Track prevTrack, Track currentTrack, Track nextTrack, boolean notify);

    public void updateTrack(String stationId, Track track, boolean notify);

    public void requestTrack(String stationId, String trackId, String songSeqId, PlaybackCallback callback);

    /**
     * Same request as requestTrack, but also passes a codec and bitrate to ask for.
     */
    public void requestTrackAt(String stationId, String trackId, String songSeqId, String codec, long bitrate, PlaybackCallback callback);

    public void setMode(String stationId, boolean isTurned);

    public Track findPrevTrack(String stationId, String trackId, String songSeqId, String prevTrackId);

    public void clearStation(String stationId);
}
