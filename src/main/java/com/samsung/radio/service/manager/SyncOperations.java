/*
 * Declares the sync manager's contract, which also receives login events through
 * SamsungAccountManager.LoginListener. It covers starting and clearing sync, loading and saving
 * settings as one int, adding, removing and verifying favorite tracks, queuing a track sync with
 * its duration, time and station, and updating personal and favorite stations.
 */
package com.samsung.radio.service.manager;

import com.samsung.radio.account.SamsungAccountManager;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.RadioBaseService;

import java.util.ArrayList;
import java.util.List;

public interface SyncOperations extends SamsungAccountManager.LoginListener {

    public void startSync();
    public boolean saveSettings(int settings);
    public boolean removeFavoriteTrack(String trackId, String stationId);
    public boolean removeFavoriteStation(Station station);
    /**
     * Takes its callback per call; this interface has no setCallback, unlike the playlist and
     * station contracts.
     */
    public int addToMyStationsWithCallback(RadioBaseService.ServiceCallback callback, int appId, Station station, String intentName, boolean isServerApiResponse);
    public boolean verifyTracks(List<String> trackIds, int targetType);
    public boolean updateFavoriteStation(Station station);
    public boolean addTrackToSync(Track station);
    public boolean updatePersonalStations(ArrayList<Station> list);
    public int loadSettings();
    public boolean addFavoriteTracksByIds(ArrayList<String> ids);
    public void clearSync();
    public boolean queueTrackSync(Track track, int duration, long syncTime, Station station);
    public boolean removePersonalStation(Station station);
    public boolean removeFavoriteTracksByIds(ArrayList<String> ids);
    public boolean updatePersonalStation(Station st);
    /**
     * Sends one favorite station update for the whole list, without queuing it in SyncTable.
     */
    public boolean updateFavoriteStations(ArrayList<Station> station);
}
