package com.samsung.radio.fragment.mystation.editstation;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.samsung.radio.banner.BannerTipStore;
import com.samsung.radio.cn.R;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.fragment.search.ISearchFragment;
import com.samsung.radio.loader.SeedIdLoader;
import com.samsung.radio.loader.ServiceLoaderResult;
import com.samsung.radio.loader.StationSeedsLoader;
import com.samsung.radio.model.Seed;
import com.samsung.radio.model.Station;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.util.Logger;

import java.util.List;

/**
 * Callbacks for Search Fragment loaders
 * 
 */

public class EditSearchLoaderCallbacks implements
		LoaderManager.LoaderCallbacks<List<Seed>> {

	private static final String LOG_TAG = "EditSearchLoaderCallbacks";

	protected IEditSearchLoaderCallback mCallback;

	private SeedIdLoader mArtistSeedsLoader;

	private StationSeedsLoader mUpdateMyStationLoader;

	protected ISearchFragment mSearchCallback;

	protected MusicRadioRemoteClient mMusicRadioServiceHelper = null;

	//Application context
	protected Context mContext;

	/**
	 * @param context
	 *            a valid <code>Context</code>
	 * @param callback
	 *            the edit search call back
	 * @param searchCallback
	 *            the search fragment call back
	 * @param musicRadioServiceHelper
	 *            a music service helper
	 */
	public EditSearchLoaderCallbacks(Context context,
			IEditSearchLoaderCallback callback, ISearchFragment searchCallback,
			MusicRadioRemoteClient musicRadioServiceHelper) {
		this.mMusicRadioServiceHelper = musicRadioServiceHelper;
		this.mCallback = callback;
		this.mSearchCallback = searchCallback;
		// Only the application context is kept, so these callbacks do not hold on to an activity
		// that may be destroyed while a load is still running.
		this.mContext = context.getApplicationContext();
	}

	/**
	 * Set the loader result
	 * 
	 * @param request
	 *            The request
	 * @param response
	 *            the response
	 * @param result
	 *            the result returned by the response
	 */
	public void onMusicServiceResult(int request, int response, Intent result) {
		// Service results are routed by response code: 209 goes to the artist seeds loader and 210
		// to the station update loader. Any other code is dropped, as is a result that arrives
		// before the matching loader exists.
		if (response == 209) {
			if (mArtistSeedsLoader != null) {
				mArtistSeedsLoader.onMusicServiceResult(request, response,
						result);
			}
		} else if (response == 210) {
			if (mUpdateMyStationLoader != null) {
				mUpdateMyStationLoader.onMusicServiceResult(request, response,
						result);
			}
		}
	}

	@Override
	public Loader<List<Seed>> onCreateLoader(int id, Bundle bundle) {
		Loader<List<Seed>> loader;
		if (id == R.id.mr_personal_station_artist_seeds_loader) {
			mSearchCallback.showLoading(true);
			// For this loader id the bundle must be non-null and carry the station id under
			// STATION_ID_KEY. A null bundle throws here.
			String searchText = bundle.getString("STATION_ID_KEY");
			loader = createArtistSeedsLoader(searchText);
		} else if (id == R.id.mr_update_station_add_artist_seed_loader || 
			id == R.id.mr_update_station_remove_artist_seed_loader) {
			mSearchCallback.showLoading(true);
			// The add and remove seed loaders share one loader type, so the loader id is the only
			// thing that tells them apart when the result comes back.
			Station myStation = (Station)bundle.getParcelable("UPDATE_STATION_KEY");
			Seed seed = (Seed)bundle.getParcelable("SEED_KEY");
			loader = createUpdateMyStationLoader(myStation, seed);
		} else {
			// An unknown id fails fast, which keeps onLoadFinished from ever seeing a loader it
			// cannot route.
			throw new IllegalArgumentException("loader id not recognized: " + id);
		}
		return loader;
	}

	@Override
	public void onLoaderReset(Loader<List<Seed>> loader) {
		//Intentionally blank
	}

	@Override
	public void onLoadFinished(Loader<List<Seed>> loader, List<Seed> list) {

		// Only loaders that report a return code are checked for errors. Codes 1, 3, 4 and 5
		// broadcast an error and skip the adapter update, while every other code falls through to
		// it.
		if(loader instanceof ServiceLoaderResult){
			mSearchCallback.showLoading(false);
			final int returnCode = ((ServiceLoaderResult)loader).getReturnCode();
			switch(returnCode){
			case 1:
			case 3:
			case 4:
			case 5:
				// Error happened where the search results could not be returned
				Logger.error(LOG_TAG, "onLoadFinished", "loader callback encountered an error: " + returnCode);
				//Stop loading spinner if refresh failed
				mSearchCallback.showLoading(false);
				//Display error message
				showEditStation(loader.getId(), returnCode, ((ServiceLoaderResult)loader).getErrorCode(),
						((ServiceLoaderResult)loader).getErrorMsg());

				//return to avoid further code being executed with null values
				return;
			default:
				//Intentionally blank
				break;
			}
		}

		// A missing adapter only logs. The spinner was already stopped above when the loader
		// reports a return code.
		ArrayAdapter<Seed> seedListAdapter = mCallback.getSeedListAdapter();
		if (seedListAdapter == null) {
			Logger.error(LOG_TAG, "onLoadFinished", " Seed List is not existed");
		} else {
			// Searching replaces the whole list: it is cleared first, even when the result is
			// null, so stale seeds never stay on screen.
			if (loader.getId() == R.id.mr_personal_station_artist_seeds_loader) {
				// 1 Update list 
				seedListAdapter.clear();
				
				// 2 add found seeds
				if (list != null) {
					seedListAdapter.addAll(list);
					mCallback.sortSeedListAdapter(seedListAdapter);
				}

				// Stop loading spinner on search dialog
				mSearchCallback.showLoading(false);
			} else if (loader.getId() == R.id.mr_update_station_add_artist_seed_loader) {
				// Hide search components
				mCallback.showArtistSearchComponents(false, true);

				// The search text is only cleared when seeds actually came back, so a null result
				// leaves what the user typed.
				if (list != null) {
					mCallback.clearSearchTxt();
					// add the seed into the adapter
					seedListAdapter.addAll(list);
					mCallback.sortSeedListAdapter(seedListAdapter);
				}
				// The add-artists tip is marked as shown even when the add returned no seeds.
				BannerTipStore.markAddArtistsTipShown();
				// stop the loading spinner on search dialog
				mSearchCallback.showLoading(false);
			} else if (loader.getId() == R.id.mr_update_station_remove_artist_seed_loader) {
				// Each returned seed is removed from the adapter, so only seeds the service
				// reports back leave the list.
				if (list != null) {
					for (Seed aList : list) {
						seedListAdapter.remove(aList);
					}
				}
				// stop the loading spinner on search dialog
				mSearchCallback.showLoading(false);
			} else {
				throw new IllegalArgumentException("loader id not recognized: " + loader.getId());
			}
		}

	}

	/**
	 * Create a seed id loader
	 * 
	 * @param stationId
	 *            - the id of the station to edit
	 * @return - the station seeds loader
	 */
	private SeedIdLoader createArtistSeedsLoader(String stationId) {
		SeedIdLoader loader = new SeedIdLoader(mContext, stationId,
				mSearchCallback.getAppID(), mMusicRadioServiceHelper);
		// Any loader already running is cancelled before it is replaced, so an older search cannot
		// deliver its result into the field that now holds the new loader.
		if (mArtistSeedsLoader != null) {
			mArtistSeedsLoader.cancelLoad();
		}
		mArtistSeedsLoader = loader;
		return loader;
	}

	/**
	 * Create an update my station loader
	 * 
	 * @param myStation 
	 * 		- the station to be edited
	 * @param seeds
	 *            - the seeds needed to update my station
	 * 
	 * @return - the update station loader
	 */
	private StationSeedsLoader createUpdateMyStationLoader(Station myStation, Seed... seeds) {
		StationSeedsLoader loader = new StationSeedsLoader(mContext, myStation,
				mSearchCallback.getAppID(), mMusicRadioServiceHelper, seeds);
		// Same replace-and-cancel rule as for the seeds loader, so only one add or remove request
		// stays live at a time.
		if (mUpdateMyStationLoader != null) {
			mUpdateMyStationLoader.cancelLoad();
		}
		mUpdateMyStationLoader = loader;
		return mUpdateMyStationLoader;
	}
	
	/**
	 * Broadcast an error report for a failed edit station loader
	 * 
	 * @param loaderId
	 *            The unique id of the loader that was triggered.
	 * @param returnCode
	 *            The return code of the loader.
	 * @param errorCode
	 *            The error code returned from the loader.
	 * @param extra
	 *            extra string for the error popup
	 */
	private void showEditStation(int loaderId, int returnCode, int errorCode, String extra)
	{
		// The error number is chosen by precedence: return code 3 wins first, then error code
		// 4102, then 5005 or 4000 (both sent as 5005), and only after that per-loader codes. For
		// example, a remove failure with errorCode 4000 is sent as 5005, not -9998.
		Intent intent = new Intent("com.samsung.radio.service.error_report");

		if(returnCode == 3){
			intent.putExtra("com.samsung.radio.service.errorNo", 
					3);
		}
		else if(errorCode == 4102){
			intent.putExtra("com.samsung.radio.service.errorNo", 
					4102);
		}
		
		//CP error handling
		else if(errorCode == 5005 || errorCode == 4000){
			intent.putExtra("com.samsung.radio.service.errorNo", 
					5005);
		}
		
		else if(loaderId == R.id.mr_update_station_remove_artist_seed_loader) {
				intent.putExtra("com.samsung.radio.service.errorNo",
                        -9998);
        }
		else if(loaderId == R.id.mr_update_station_add_artist_seed_loader) {
			// When the add fails, 4101 is passed through unchanged and any other error code
			// becomes -9997.
			if(errorCode == 4101)
			{
				intent.putExtra("com.samsung.radio.service.errorNo",
	                    	4101);
			}
			else
			{
				intent.putExtra("com.samsung.radio.service.errorNo",
                        -9997);
			}
        }
		else if(loaderId == R.id.mr_personal_station_artist_seeds_loader) {
			// When the search fails, 4101 is passed through unchanged and any other error code
			// becomes 0.
			if(errorCode == 4101)
			{
				intent.putExtra("com.samsung.radio.service.errorNo",
						4101);
			}
			else
			{
				intent.putExtra("com.samsung.radio.service.errorNo",
                        0);
			}
        }				
		else
		{
			intent.putExtra("com.samsung.radio.service.errorNo",
					0);
		}
		
		intent.putExtra("com.samsung.radio.service.errorMsg", extra);
		intent.putExtra("com.samsung.radio.service.errorCode", errorCode);
		// The constructor always sets the context, so this check only matters if a subclass clears
		// mContext.
		if(mContext != null){
			BroadcastHelper.sendWithFlags(mContext, intent);
		}
		
	}
}
