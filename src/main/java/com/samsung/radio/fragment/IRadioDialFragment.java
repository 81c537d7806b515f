package com.samsung.radio.fragment;

import com.samsung.radio.model.Artist;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;

/**
 * RadioDial fragment and ArtistRadioDialFagment
 *
 *
 */
public interface IRadioDialFragment {
    /**
     * get current station ID
     * @return stationID
     */
    public String getCurrentStationId();

    /**
     * get current track ID
     * @return trackID
     */
    public String getCurrentTrackId();

    /**
     * get currnet cover art url
     * @return coverArturl
     */
    public String getCurrentCoverArtUrl();

    /**
     * Returns whether the current user has premium status.
     */
    public boolean isPremiumUser();
    /**
     * Add station to My station
     *
     * @param t
     * @param str
     * @param showToast
     */
    public void addToMyStations(final Station t, final String str, final boolean showToast);

    /**
     * Delete station from My station
     *
     * @param stationId
     * @param stationName
     * @param onStationRemovedListener
     */
    public void removeFromMyStations(final String stationId, final String stationName, final OnStationRemovedListener... onStationRemovedListener);

    /**
     * View station details
     *
     * @param stationId
     * @param stationName
     * @param stationGenre
     * @param tts
     */
    public void viewStationDetails(String stationId, String stationName, String stationGenre,
            String tts);

    /**
     * create station for the track
     *
     * @param track
     */
    public void createSongStation(Track track);
    /**
     * create station for the artist
     *
     * @param artist
     */
    public void createArtistStation(Artist artist);

    /**
     * get the service app id
     */
    public int getServiceAppId();

    /**
     * Remove song from station
     *
     * @param trackId
     * @param stationId
     * @param ratingInfo
     */
    public void removeSongFromPlaylist(String trackId, String[] ratingInfo, String stationId);

    /**
     * Marks a station for offline use; the layout of markInfo is set by the implementer.
     */
    public void markOfflineStation(String[] markInfo);

    /**
     * unmark the offline station
     *
     * @param markInfo
     */
    public void unmarkOfflineStation(String[] markInfo);

    /**
     * Bans a song from the given station, where the ban is deferred instead of being applied at
     * once.
     */
    public void delayBanSong(Track songToBan, Station curStation);
}
