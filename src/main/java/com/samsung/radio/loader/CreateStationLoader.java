/*
 * Builds a personal station from one search result by asking the music service to create it, then
 * returns the created Station through the ServiceRequestLoader background wait. request() turns an
 * ARTIST result into an Artist seed and a TRACK result into an Artist plus Track seed.
 * assertResult filters incoming results, getResponseData reads the station from the result intent,
 * and clear passes discarded stations to the discardStation hook. Because onStartLoading never
 * starts a load, the caller must call forceLoad itself, as CreateStationCallbacks.startLoader
 * does.
 */
package com.samsung.radio.loader;

import android.content.Context;
import android.content.Intent;

import com.samsung.radio.model.Artist;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.player.MusicRadioRemoteClient;

/**
 * Create Mystation class for artist and song loaders
 */
public class CreateStationLoader extends ServiceRequestLoader<Station> implements ServiceLoaderResult {

    private SearchResult searchResult;

    /**
     * 
     * @param context
     * @param searchResult
     *            search result to base a new station on
     * @param serviceHelper
     *            service helper for querying the music service
     */
    public CreateStationLoader(Context context, SearchResult searchResult, int appID,
            MusicRadioRemoteClient serviceHelper) {
        super(context, appID, serviceHelper);
        this.searchResult = searchResult;
    }

    @Override
    protected void onStartLoading() {
        // Unlike the base version, this only redelivers a station already held and never calls
        // forceLoad, so restarting the loader does not send a second create request.
        synchronized (mDataMonitor) {
            // do not need to check type, create only called once. always load exists data if available.
            if (mData != null) {
                deliverResult(mData);
            }
        }
    }

    @Override
    protected int request() {
        int reqMsgId = -1;
        // The artist branch passes "01" and no track. The track branch passes "02" with both the
        // artist and a track built from the result. Any other type throws before a request is
        // sent.
        if (searchResult.getType() == SearchResult.Type.ARTIST) {
            Artist artist = new Artist(searchResult.getArtistId(), searchResult.getArtistName());
            reqMsgId = mServiceHelper.createPersonalStation(mAppID, searchResult.getStationName(),
                    "01",
                    artist, null);
        } else if (searchResult.getType() == SearchResult.Type.TRACK) {
            Artist artist = new Artist(
                    searchResult.getArtistId(),
                    searchResult.getArtistName());
            Track track = new Track();
            track.setTrackId(searchResult.getTrackId());
            track.setTrackTitle(searchResult.getTrackTitle());
            track.setDescription(searchResult.getSecondaryText());
            track.addArtist(artist);

            reqMsgId = mServiceHelper.createPersonalStation(mAppID, searchResult.getStationName(), 
                    "02", artist, track);
        } else {
            throw new IllegalArgumentException("seed type not recognized: " + searchResult.getClass().getName());
        }
        return reqMsgId;
    }

    @Override
    protected void cancelRequest() {
        // mRequestId holds the id returned by request(); the base class resets it to -1 once a
        // result arrives.
        mServiceHelper.cancelRequest(mRequestId);
    }

    @Override
    protected void clear(Station data) {
        discardStation(data);
    }

    @Override
    protected Station getResponseData(Intent msgObj) {
        return parseStation(msgObj);
    }

    /**
     * Hook for disposing of a station that is no longer needed.
     * 
     * @param data
     *            current station
     */
    protected void discardStation(Station data) {

    }

    @Override
    protected boolean assertResult(int reqMsgId, int resultType, Intent msgObj) {
        // Only result type 207 with a non-null intent is accepted. reqMsgId is not compared here,
        // so matching a result to its request is left to CreateStationCallbacks.findLoader.
        if (207 != resultType) {
            return false;
        }
        if (msgObj == null) {
            return false;
        }
        return true;
    }

    protected Station parseStation(Intent msgObj) {
        // msgObj is non-null here because the base class calls getResponseData only after
        // assertResult has passed.
        return msgObj.getParcelableExtra("responseData");
    }
}
