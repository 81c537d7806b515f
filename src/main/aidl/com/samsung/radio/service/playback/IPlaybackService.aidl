package com.samsung.radio.service.playback;

import com.samsung.radio.model.AudioQuality;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;

/**
 * Playback API of PlaybackService (implemented by PlaybackServiceStub), reached through PlaybackClient.
 */
interface IPlaybackService {
    void playStation(String stationId, String trackId, int playType, int stationType, String sequenceId);
    void playStationDelayed(String stationId, String trackId, int delayTime, int playType, int stationType, String sequenceId);
    void next(boolean forced);
    void prev();
    void prevStation();
    void nextStation();
    void resume();
    boolean isPlaying();
    boolean isBuffering();
    int getSkipCount();
    String getStationName();
    int getStationOrdinal();
    String getStationType();
    String getArtistName();
    String getTrackTitle();
    String getAlbumTitle();
    String getAlbumArtUri();
    String getStationId();
    String getTrackId();
    boolean isSkipable();
    Track getCurrentTrack();
    Track getNextTrack();
    void setEnableMetadataUpdate(boolean enable);
    void registerMediaButtonEventReceiver();
    Station getCurrentStation();
    boolean isSupportPrevious();
    boolean isBackSkipable();
    Track getPrevTrack();
    String getAccessToken();
    int getCurrentPosition();
    int getRemainTime();
    double getAIDLVersion();
    AudioQuality[] getSupportedAudioQualities();
    AudioQuality getCurrentAudioQuality();
    void pause();
    void prevGenre();
    void nextGenre();
    boolean isPauseable();
}
