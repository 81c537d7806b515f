package com.samsung.radio.loader;

import android.content.Context;
import android.content.Intent;

import com.samsung.radio.model.Seed;
import com.samsung.radio.model.Station;
import com.samsung.radio.service.player.MusicRadioRemoteClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader that updates a station and returns the given seeds on success
 */
public class StationSeedsLoader extends ServiceRequestLoader<List<Seed>> implements ServiceLoaderResult {
	private Station station;
	
	private Seed[] seeds;
	
	/**
	 * The seeds are not sent with the update request. They are returned as the loader's data once
	 * the update succeeds.
	 */
	public StationSeedsLoader(Context context, Station station, int appID, MusicRadioRemoteClient serviceHelper, Seed... seeds) {
		super(context, appID, serviceHelper);
		this.station = station;
		this.seeds = seeds;
	}
	
	@Override
	protected int request() {
		// Sends the station with a null second argument and false, so only the station object
		// carries the change.
		return mServiceHelper.updatePersonalStations(mAppID, station, null, false);
	}
	
	@Override
	protected void cancelRequest() {
		mServiceHelper.cancelRequest(mRequestId);		
	}
	
	@Override
	protected void clear(List<Seed> data) {
		clearSeeds(data);
	}
	
	protected void clearSeeds(List<Seed> data) {
		if (null != data) {
			data.clear();
		}
	}
	
	@Override
	protected boolean assertResult(int reqMsgId, int resultType, Intent msgObj) {
		if (210 != resultType) {
			return false;
		}
		if (msgObj == null) {
			return false;
		}
		return true;		
	}
	
	/**
	 * Returns the seeds passed into the constructor when the response flag is
	 * <code>true</code>, otherwise null.
	 * 
	 * @param msgObj
	 * @return the seeds, or null
	 */
	@Override
	protected List<Seed> getResponseData(Intent msgObj) {
		List<Seed> removedSeeds = null;
		// The boolean success flag defaults to false, and false yields null. A null result still
		// releases the base load, which returns whatever data it already held.
		boolean removeResult = msgObj.getBooleanExtra("responseData", false);
		if(removeResult) {
			removedSeeds = new ArrayList<Seed>();
			for(Seed seed : seeds) {
				removedSeeds.add(seed);
			}
		}
		return removedSeeds;
    }
	
	@Override
	protected void onStartLoading() {
		// Starts only while no result has been recorded (-1). This stops a finished update from
		// being sent again when the loader restarts.
		if(getReturnCode() == -1) super.onStartLoading();
	}
}
