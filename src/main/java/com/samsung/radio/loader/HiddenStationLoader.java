/*
 * Fetches one hidden station by the id given at construction and returns it as a Station through
 * the ServiceRequestLoader background wait. request() asks the service for that station,
 * assertResult accepts only result type 224 with a non-null intent, and the station is read from
 * the intent's "responseData" extra. Unlike CreateStationLoader, the base onStartLoading is kept,
 * so starting the loader begins a load whenever no station is held.
 */
package com.samsung.radio.loader;

import android.content.Context;
import android.content.Intent;

import com.samsung.radio.model.Station;
import com.samsung.radio.service.player.MusicRadioRemoteClient;

public class HiddenStationLoader extends ServiceRequestLoader<Station> implements ServiceLoaderResult{
    private static final String LOG_TAG = HiddenStationLoader.class.getSimpleName();
    
    private String hiddenStationId;
    
    public HiddenStationLoader(Context context, int appID, MusicRadioRemoteClient serviceHelper, String hiddenStationId) {
        super(context, appID, serviceHelper);
        this.hiddenStationId = hiddenStationId;
    }

    @Override
    protected int request() {
        return mServiceHelper.getHiddenStationInfo(mAppID, hiddenStationId);
    }
    
    @Override
    protected void cancelRequest() {
        mServiceHelper.cancelRequest(mRequestId);
    }
    
    @Override
    protected boolean assertResult(int reqMsgId, int resultType, Intent msgObj) {
        if (224 != resultType) {
            return false;
        }
        if (msgObj == null) {
            return false;
        }
        return true;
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
    protected void clear(Station data) {
        discardStation(data);
    }
    
    @Override
    protected Station getResponseData(Intent msgObj) {
        return parseStation(msgObj);
    }
    
    protected Station parseStation(Intent msgObj) {
        // Returning null here leaves any earlier station in place, because the base class stores
        // only a non-null result.
        if (msgObj != null) {
            return msgObj.getParcelableExtra("responseData");
        } else {
            return null;
        }
    }
}
