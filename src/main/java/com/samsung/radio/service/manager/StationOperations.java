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

    /**
     * useMCast and syncTime pass through to the implementation unchanged.
     */
    public int fetchStations(int rspCode, int type, String syncTime, boolean useMCast);

    public int removeStation(int rspCode, String stationId);

    public boolean renameStation(int rspCode, String id, String stationName);

    /**
     * Takes the same syncTime and useMCast parameters as fetchStations.
     */
    public int addStations(int rspCode, List<Station> stations, String syncTime, boolean useMCast);

    public int createStationFromTrack(int rspCode, String keyword, String genreId, Artist artist,
            Track track);

    public int fetchStationArt(int rspCode, String id);

    public int fetchStationTracks(int rspCode, String id);

    public int fetchStationInfo(int rspCode, String id);

    public void clearStations();

    public int fetchStationHistory(int rspCode, String id);

    public void setCallback(RadioBaseService.ServiceCallback callback);

    /**
     * Unlike removeStation, this has no rspCode and returns nothing.
     */
    public void deleteStations(List<String> stationIds);

    public int countStations(int rspCode);

    int fetchStationSeeds(int rspCode, String id);

    public int fetchStationSettings(int rspCode, String id);

    /**
     * Local save that returns a success flag.
     */
    public boolean saveStation(Station parcelable);

    public boolean saveStations(Station[] newSt);

    public boolean updateStation(Station station);

    /**
     * The argument is compared as a station identifier.
     */
    public boolean hasStation(String station);

    public Station getStation(String id);

    public int fetchStationFeedback(int rspCode, String id);

    public boolean removeStationById(String id);

    public boolean removeStationIds(String[] ids);

    public boolean isStationLiked(String id);

    public boolean isStationOffline(String stationId);

    public boolean hideStation(String id);

    public String getCurrentStationId();

    public int fetchArtistStations(int rspCode, String id);

    public String getStationName(String id);
}
