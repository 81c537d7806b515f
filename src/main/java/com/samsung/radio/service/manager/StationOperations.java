/*
 * Declares station handling for a manager that is also a PlaybackSource. Calls that take an
 * rspCode first cover fetching genre, personal and hidden stations, creating a station from an
 * artist or track, renaming, and every search variant; the calls without one read or change
 * stations by id or object and mostly answer with a boolean, a Station or a string.
 */
package com.samsung.radio.service.manager;

import com.samsung.radio.model.Artist;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.service.playback.PlaybackSource;

import java.util.List;

public interface StationOperations extends PlaybackSource {

    public int fetchGenreStation(int rspCode, int requestId, String stationId, boolean forcePlay);

    public int fetchPersonalStation(int rspCode, String stationId);

    public boolean renameStation(int rspCode, String id, String stationName);

    public int updatePersonalStations(int rspCode, List<Station> stations, String seed, boolean flag);

    public int createStationFromTrack(int rspCode, String providerType, String seedType, Artist artist,
            Track track);

    /**
     * The search methods share the (rspCode, keyword) shape and differ only in what they look up;
     * searchPromotions alone takes no keyword.
     */
    public int searchAutoCompleteArtists(int rspCode, String keyword);

    public int searchSongs(int rspCode, String keyword);

    public int searchAll(int rspCode, String keyword);

    public void clearStations();

    public int searchAutoComplete(int rspCode, String keyword);

    public void setCallback(RadioBaseService.ServiceCallback callback);

    /**
     * Unlike fetchPersonalStation, this has no rspCode and returns nothing.
     */
    public void syncVisibleGenres(List<String> genreIds);

    public int searchPromotions(int rspCode);

    int searchArtists(int rspCode, String keyword);

    public int fetchHiddenStationInfo(int rspCode, String stationId);

    public boolean saveStation(Station parcelable);

    public boolean updateMyStationOrdinals(Station[] newSt);

    public boolean updateStation(Station station);

    public boolean isGenreStation(String stationId);

    public Station getStation(String id);

    public int searchCount(int rspCode, String keyword);

    public boolean removeStationById(String id);

    /**
     * Takes a batch of genre ids and answers with a single boolean for the whole batch, not one
     * per id.
     */
    public boolean toggleGenreVisibility(String[] ids);

    public boolean stationExists(String id);

    public boolean isVisibleStation(String stationId);

    public boolean isInMyStations(String stationId);

    public String getFirstSpotlightStationId();

    public int searchStations(int rspCode, String keyword);

    public String getGenreName(String id);
}
