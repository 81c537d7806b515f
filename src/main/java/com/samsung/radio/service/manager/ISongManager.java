/*
 * Declares the song operations a service-side manager offers: verifying tracks and stations
 * against a response code, saving a track whole or over a start/end range, replacing one track
 * with another, and adding or deleting favorites, plus a callback setter and the two-value
 * VerifyTarget enum (FAVORITE, PLAY_HISTORY).
 */
package com.samsung.radio.service.manager;

import com.samsung.radio.model.Track;
import com.samsung.radio.service.RadioBaseService;

public interface ISongManager {
    public enum VerifyTarget {
            FAVORITE,
            PLAY_HISTORY;
    }

    public void setCallback(RadioBaseService.ServiceCallback callback);

    boolean verifyTrack(int rspCode, String key, int flag);

    public boolean verifyStation(int rspCode, String startKey, String songKey);

    public boolean saveTrack(Track track, int target);

    public boolean saveTrackWithRange(Track track, int startPos, int endPos, boolean isFavorite);

    public boolean replaceTrack(Track originalTrack, Track newTrack, int startPos, int endPos, boolean isFavorite);

    public boolean addFavoriteTrack(Track track, boolean removeOldest);


	/**
	 * Deletes a favorite track and syncs the removal.
	 */
	boolean deleteFavoriteTrack(String trackId, String stationId);

}
