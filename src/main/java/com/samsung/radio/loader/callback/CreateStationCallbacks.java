/*
 * Drives station creation from search results. onCreateLoader builds a CreateStationLoader for an
 * artist or song seed and starts it at once. onServiceResult routes each music service result to
 * the running loader whose request id matches. handleLoadResult then either sends an error
 * broadcast or passes the new station to the search fragment. The loaders list is shared between
 * startLoader, which adds to it, and findLoader, which prunes it.
 */
package com.samsung.radio.loader.callback;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;

import com.samsung.radio.banner.BannerTipStore;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.fragment.search.ISearchFragment;
import com.samsung.radio.loader.CreateStationLoader;
import com.samsung.radio.loader.ServiceLoaderResult;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.model.Station;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

/**
 * Listens for CreateStationLoader callbacks.
 * 
 * @see CreateStationLoader
 * 
 */
public class CreateStationCallbacks implements LoaderManager.LoaderCallbacks<Station> {

    private ISearchFragment searchFragment;

    private Context appContext;
    
    /**
     * Holds loaders started here that may still be waiting for a result; findLoader removes
     * entries lazily once they stop loading in the background.
     */
    private ArrayList<CreateStationLoader> loaders = new ArrayList<CreateStationLoader>();
    
    protected MusicRadioRemoteClient serviceHelper = null;

    /**
     * Public constructor
     * 
     * @param appContext
     * @param searchFragment
     * @param serviceHelper
     */
    public CreateStationCallbacks(Context appContext, ISearchFragment searchFragment, MusicRadioRemoteClient serviceHelper) {
        this.serviceHelper = serviceHelper;
        this.searchFragment = searchFragment;
        this.appContext = appContext.getApplicationContext();
        loaders.clear();
    }
    
    // Returns the last running loader with this request id and drops loaders that are no longer running
    private CreateStationLoader findLoader(int reqMsgId){
    	CreateStationLoader loaderCompleted = null;
    	ArrayList<CreateStationLoader> toBeDeleted = new ArrayList<CreateStationLoader>();
    	
        for (CreateStationLoader loader : loaders) {
        	// A loader no longer waiting cannot take a result, so it is queued for removal.
        	// Removing after the loop avoids changing the list while iterating it. If several
        	// running loaders share reqMsgId, the last one in the list wins.
        	if(loader.isLoadingInBackground()){
        		if(loader.getRequestMsgId() == reqMsgId){
        			loaderCompleted = loader;
        		}
        	}else{
        		toBeDeleted.add(loader);
        	}
        }        
        if (toBeDeleted.size() > 0){
        	loaders.removeAll(toBeDeleted);
        }
        return loaderCompleted;
    }

    /**
     * A result with no running loader of that id is dropped. The chosen loader still applies its
     * own result-type check before using the result.
     */
    public void onServiceResult(int reqMsgId, int resultType, Intent msgObj) {    	
    	CreateStationLoader targetLoader = findLoader(reqMsgId);
    	if(targetLoader != null){
    		targetLoader.onMusicServiceResult(reqMsgId, resultType, msgObj);
    	}
    }
    
    /**
     * Create a loader for one of the search result seeds passed in
     */
    @Override
    public Loader<Station> onCreateLoader(int id, Bundle bundle) {
        CreateStationLoader loader = null;
        // The two ids differ only in the bundle key the seed is read from; both show loading
        // before the loader starts.
        if (id == R.id.mr_create_artist_station_loader) {
            searchFragment.showLoading(true);
            SearchResult artistSeed = (SearchResult) bundle
                    .getParcelable("ARTIST_SEED_KEY");
            loader = startLoader(artistSeed);
        } else if (id == R.id.mr_create_song_station_loader) {
            searchFragment.showLoading(true);
            SearchResult songSeed = (SearchResult) bundle.getParcelable("SONG_SEED_KEY");
            loader = startLoader(songSeed);
        } else {
            throw new IllegalArgumentException("loader id not recognized: " + id);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Station> loader, Station data) {
        handleLoadResult(loader, data);
    }

    /**
     * Passes the created station to the search fragment, or reports an error.
     */
    public void handleLoadResult(Loader<Station> loader, Station data) {
        // If an error occured, report it to the user
        if (loader instanceof ServiceLoaderResult) {
            searchFragment.showLoading(false);

            // Return codes 1, 3, 4 and 5 end here with an error report. Codes 0, 2 and the initial
            // -1 fall through to the station handling below. For example, return code 3 always
            // reports errorNo 3, whatever the server error code.
            switch (((ServiceLoaderResult) loader).getReturnCode()) {
            case 1:
            case 3:
            case 4:
            case 5:
                Logger.error("CreateMyStationLoaderCallbacks", "onLoadFinished",
                        "loader callback encountered an error: "
                        + ((ServiceLoaderResult) loader).getReturnCode());
                searchFragment.showLoading(false);
                
                int errorCode = ((ServiceLoaderResult)loader).getReturnCode();
                // Report an error to the user
                reportError(errorCode, ((ServiceLoaderResult) loader).getErrorCode(),
                		((ServiceLoaderResult) loader).getErrorMsg());
                return;
            }
        }
        if (loader.getId() == R.id.mr_create_artist_station_loader
                || loader.getId() == R.id.mr_create_song_station_loader) {

            if (data != null) {
                // The station passed on is the one data.getStation() returns, not data itself.
                Station station = data.getStation();
                searchFragment.onNewMyStationCreated(station, false);
                BannerTipStore.markCustomizeStationTipShown();
                
                // The tip banner is shown only when claimFirstStation returns true for this
                // station.
                if (BannerTipStore.claimFirstStation(station)) {
                    searchFragment.showBanner(MusicRadioConstants.Banner.ADD_ARTISTS_TIP);
                }
            } else {
                // A null station after a non-error return code, such as a load released with no
                // stored data, is only logged; the user sees no message.
                searchFragment.showLoading(false);
                Logger.error("CreateMyStationLoaderCallbacks", "onLoadFinished",
                        "data load resulted in NULL data");
            }
        } else {
            throw new IllegalArgumentException("loader id not recognized: " + loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Station> loader) {
        if (loader.getId() == R.id.mr_create_artist_station_loader
                || loader.getId() == R.id.mr_create_song_station_loader) {
        } else {
            throw new IllegalArgumentException("loader id not recognized: " + loader.getId());
        }
    }

    /**
     * Starts the seed loader
     * 
     * @param seed
     */
    private CreateStationLoader startLoader(SearchResult seed) {
        CreateStationLoader loader = new CreateStationLoader(appContext, seed, searchFragment.getAppID(), serviceHelper);
        // forceLoad is needed because CreateStationLoader.onStartLoading never starts a load.
        // Adding the loader to the list lets findLoader route its result.
        loader.forceLoad();
        loaders.add(loader);
        return loader;
    }
    
    /**
     * Report an error to the error receiver 
     * @param errorNo
     * @param errorCode
     * @param errorMessage
     */
    private void reportError(int errorNo, int errorCode, String errorMessage) {
    	Intent errorIntent = new Intent("com.samsung.radio.service.error_report");
    	
    	// Return code 3 is sent as errorNo 3. Otherwise error codes 4100, 4101 and 4102 pass
    	// through as errorNo, and every other code becomes -9999. For example, return code 5 with
    	// error code 4101 sends errorNo 4101, while return code 1 with error code 500 sends -9999.
    	if(errorNo == 3) {
    		errorIntent.putExtra("com.samsung.radio.service.errorNo", 3);
    	} else {
    		if(errorCode == 4101 ||
    			errorCode == 4102 || errorCode == 4100) {
    			errorIntent.putExtra("com.samsung.radio.service.errorNo", errorCode);
    		} else {
    			errorIntent.putExtra("com.samsung.radio.service.errorNo", -9999);
    		}
    	}
		// The raw error message and code are added in every case, alongside the mapped errorNo.
		errorIntent.putExtra("com.samsung.radio.service.errorMsg", errorMessage);
		errorIntent.putExtra("com.samsung.radio.service.errorCode", errorCode);
		
		if (appContext != null){
			BroadcastHelper.sendWithFlags(appContext, errorIntent);
		}
	}
}
