package com.samsung.radio.service.manager;

import com.samsung.radio.model.Artist;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.service.playback.PlaybackSource;

import java.util.List;

/**
 * Station operations that also act as a playback source. Fetch-style calls take an rspCode and
 * return an int, while local store calls return a boolean.
 */
public interface StationOperations extends PlaybackSource {

    public int fetchGenreStation(int rspCode, int requestId, String stationId, boolean forcePlay);

    public int fetchPersonalStation(int rspCode, String stationId);

    public boolean renameStation(int rspCode, String id, String stationName);

    public int addStations(int rspCode, List<Station> stations, String seed, boolean flag);

    public int createStationFromTrack(int rspCode, String keyword, String genreId, Artist artist,
            Track track);

    public int fetchStationArt(int rspCode, String id);

    public int fetchStationTracks(int rspCode, String id);

    public int fetchStationInfo(int rspCode, String id);

    public void clearStations();

    public int fetchStationHistory(int rspCode, String id);

    public void setCallback(RadioBaseService.ServiceCallback callback);

    /**
     * Unlike fetchPersonalStation, this has no rspCode and returns nothing.
     */
    public void syncVisibleGenres(List<String> genreIds);

    public int countStations(int rspCode);

    int fetchStationSeeds(int rspCode, String id);

    public int fetchHiddenStationInfo(int rspCode, String stationId);

    /**
     * Local save that returns a success flag.
     */
    public boolean saveStation(Station parcelable);

    public boolean saveStations(Station[] newSt);

    public boolean updateStation(Station station);

    /**
     * The argument is compared as a station identifier.
     */
    public boolean isGenreStation(String stationId);

    public Station getStation(String id);

    public int fetchStationFeedback(int rspCode, String id);

    public boolean removeStationById(String id);

    public boolean removeStationIds(String[] ids);

    public boolean isStationLiked(String id);

    public boolean isVisibleStation(String stationId);

    public boolean isInMyStations(String stationId);

    public String getCurrentStationId();

    public int fetchArtistStations(int rspCode, String id);

    public String getStationName(String id);
}
