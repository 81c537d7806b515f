package com.samsung.radio.service.manager;

import com.samsung.radio.account.SamsungAccountManager;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.RadioBaseService;

import java.util.ArrayList;
import java.util.List;

/**
 * Sync operations that also receive login events from the account manager.
 */
public interface SyncOperations extends SamsungAccountManager.LoginListener {

    public void startSync();
    public boolean saveSettings(int settings);
    public boolean verifySyncKey(String oldId, String newId);
    public boolean removeFromSync(Station station);
    /**
     * This is the only method here that takes an explicit callback instead of one already set.
     */
    public int syncStation(RadioBaseService.ServiceCallback callback, int rspCode, Station station, String syncTime, boolean isSync);
    public boolean updateSyncState(List<String> ids, int state);
    public boolean addToSync(Station station);
    public boolean addTrackToSync(Track station);
    public boolean addStationsToSync(ArrayList<Station> list);
    public int loadSettings();
    public boolean removeSyncIds(ArrayList<String> ids);
    public void clearSync();
    /**
     * Queues a track sync together with its play duration, sync time and owning station.
     */
    public boolean queueTrackSync(Track track, int duration, long syncTime, Station station);
    public boolean unsyncStation(Station station);
    public boolean removeSyncedTracks(ArrayList<String> ids);
    public boolean isStationSynced(Station st);
    /**
     * Batch form of unsyncStation.
     */
    public boolean unsyncStations(ArrayList<Station> station);
}
