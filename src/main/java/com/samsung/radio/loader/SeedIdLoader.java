package com.samsung.radio.loader;

import android.content.Context;
import android.content.Intent;

import com.samsung.radio.model.Seed;
import com.samsung.radio.model.Station;
import com.samsung.radio.service.player.MusicRadioRemoteClient;

import java.util.List;

/**
 * AsyncTaskLoader class to request the seeds of a personal station
 */
public class SeedIdLoader extends ServiceRequestLoader<List<Seed>> implements ServiceLoaderResult {
	private String seedId;

	public SeedIdLoader(Context context, String seedId, int appId, MusicRadioRemoteClient serviceHelper) {
		super(context, appId, serviceHelper);
		this.seedId = seedId;
	}
	
	@Override
	public void onMusicServiceResult(int reqMsgId, int resultType, Intent intent) {
		super.onMusicServiceResult(reqMsgId, resultType, intent);
		// Runs the base handling first so mRetErrorCode holds this result's error code. When that
		// code is 4101 for a result that belongs to this loader, the seed id is also removed from
		// the user's stations.
		if (assertResult(reqMsgId, resultType, intent) && mRetErrorCode == 4101) {
			mServiceHelper.removeFromMyStations(mAppID, seedId);
		}
    }

	@Override
	protected int request() {
		return mServiceHelper.getPersonalStation(mAppID, seedId);
	}
	
	@Override
	protected void cancelRequest() {
		mServiceHelper.cancelRequest(mRequestId);		
	}
	
	@Override
	protected void clear(List<Seed> data) {
		clearSeeds(data);
	}
	
	@Override
	protected List<Seed> getResponseData(Intent msgObj) {
		return parseSeeds(msgObj);
	}
	
	protected void clearSeeds(List<Seed> data) {
		if (null != data) {
			data.clear();
		}
	}	
	
	@Override
	protected boolean assertResult(int reqMsgId, int resultType, Intent msgObj) {
		// Only result type 209 belongs to this loader. Anything else, or a missing intent, is
		// ignored by the base handler.
		if (209 != resultType) {
			return false;
		}
		if (msgObj == null) {
			return false;
		}
		return true;		
	}
	
	protected List<Seed> parseSeeds(Intent msgObj) {
		// A missing station yields null, which the base class does not store; the waiting load is
		// still released and returns whatever data it already held.
		Station station = msgObj.getParcelableExtra("responseData");
		if (station != null) {
			return station.getSeeds();
		} else {
			return null;
		}
    }	

}
