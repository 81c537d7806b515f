/*
 * Holds one downloaded station with its sync time, state and progress as public mutable fields;
 * the list adapter overwrites mProgress in place while polling.
 */
package com.samsung.radio.fragment.downloadedStations;

import com.samsung.radio.model.Station;

/**
 * Pairs a downloaded station with its last sync time, its download (sync) state and its download
 * progress, for the downloaded stations list.
 */
public class OfflineStationWrapper {

    public Station mStation;

    public String mLastSyncTime;

    /**
     * Sync state as stored: "30" downloaded, "20" downloading, "10" started, "0" failed.
     */
    public String mDownloadStatus;

    /**
     * Download progress in percent; -1 while unknown.
     */
    public int mProgress;

    public OfflineStationWrapper(Station station, String lastSyncTime, String downloadStatus,
            int progress) {
        mStation = station;
        mLastSyncTime = lastSyncTime;
        mDownloadStatus = downloadStatus;
        mProgress = progress;
    }

    /**
     * Equality depends only on the station.
     */
    @Override
    public final boolean equals(Object o) {
        // Compares stations only, so two wrappers of the same station in different states are
        // equal; this wrapper's mStation must not be null.
        if (null != o && o instanceof OfflineStationWrapper) {
            OfflineStationWrapper wrapperO = (OfflineStationWrapper) o;
            return mStation.equals(wrapperO.mStation);
        } else {
            return false;
        }
    }
}
