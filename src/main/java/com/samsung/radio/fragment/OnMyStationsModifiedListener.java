package com.samsung.radio.fragment;

import com.samsung.radio.model.Artist;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;

/**
 * Callback to request actions/operations that affect the my station list
 *
 */
public interface OnMyStationsModifiedListener {

    /**
     * Callback which is called before my stations are reordered
     */
    public void beforeMyStationsReordered();

    /**
     * Callback which is called when station reordering is canceled
     */
    public void onMyStationsReorderCanceled();

    /**
     * Callback which is used to create new {@link Station} by {@link Artist}
     *
     * @param artist: Artist object the station is created from
     */
    public void onCreateNewMyStationRequestedByArtist(Artist artist);

    /**
     * Callback which is used to create new {@link Station} by {@link Track}
     *
     * @param track: Track object the station is created from
     */
    public void onCreateNewMyStationRequested(Track track);

    /**
     * Callback which is used to add existing {@link Station} into my stations
     *
     * @param station: Station which is added into MyStation list
     * @param addToTop: true if newly added Station is added at the top of list
     */
    public void onAddExistingMyStationRequested(Station station, boolean addToTop);

	/**
	 * Callback which is used to remove station from my stations
	 *
	 * @param stationId : Station id to be removed
	 * @param requestId : request id
	 * @param listener : {@link OnStationRemovedListener} object for removed Stations.
	 */
	public void onRemoveMyStationRequested(String stationId, String requestId, OnStationRemovedListener... listener);

    /**
     * Callback which is used to add new my station entry
     *
     * @param newStation: New station created just now
     * @param ignoreDuplication: true if duplicates are ignored
     */
    public void onNewMyStationCreated(Station newStation, boolean ignoreDuplication);

}
