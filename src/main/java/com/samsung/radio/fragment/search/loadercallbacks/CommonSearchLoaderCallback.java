/*
 * Base LoaderCallbacks for both kinds of search: a subclass states which loader ids it owns, reads
 * the term from the Bundle, builds the loader and supplies the adapter. When a load finishes,
 * hasError checks the loader's return code first. Without an error, the adapter's contents are
 * replaced with the data, and the factory is told through ICallBackSearchLoader whether the list
 * is empty. A reset clears the adapter and reports a reset.
 */
package com.samsung.radio.fragment.search.loadercallbacks;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.search.loader.ICallBackSearchLoader;
import com.samsung.radio.loader.ServiceLoaderResult;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.util.Logger;

import java.util.List;

public abstract class CommonSearchLoaderCallback<T> implements LoaderManager.LoaderCallbacks<List<T>> {

    /**
     * The factory that receives every outcome and owns the shared adapter.
     */
    protected ICallBackSearchLoader mFacCallback;
    /**
     * Id of the last loader this object created.
     */
    private int mLoaderID;

    public abstract void onMusicServiceResult(int reqId, int command, Intent i);
    protected abstract boolean isLoderID( int loaderID);
    protected abstract String getSearchKeyWord( Bundle args);
    protected abstract Loader<List<T>> createLoader( int loaderID, String searchKey);
    protected abstract String getLogTag();
    protected abstract ArrayAdapter<T> getResultAdapter();

    public CommonSearchLoaderCallback( ICallBackSearchLoader callback){
        mFacCallback = callback;
    }

    @Override
    public Loader<List<T>> onCreateLoader(int id, Bundle args) {
        Loader<List<T>> loader = null;
        if(isLoderID( id)) {
            String searchWord = getSearchKeyWord(args);
            mLoaderID = id;
            Logger.debug(getLogTag(), "onCreateLoader", "word => "+searchWord);
            loader = createLoader( id, searchWord);
        }
        return loader;
    }
    
    @Override
    public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
        ArrayAdapter<T> adapter = getResultAdapter();
        
        if( !hasError(loader)) {
            // The id branches below only log; every owned id takes the same update path.
            if( isLoderID( loader.getId())) {
                if( loader.getId() == R.id.mr_all_result_autocomplete_loader) {
                    Logger.debug(getLogTag(), "onLoadFinished", "AutoComplete Search (Create Station)");
                }
                else if (loader.getId() == R.id.mr_artist_search_loader) {
                    Logger.debug(getLogTag(), "onLoadFinished", "Search (Artist)");
                }
                else if (loader.getId() == R.id.mr_all_search_loader) {
                    Logger.debug(getLogTag(), "onLoadFinished", "Search (All)");
                }
                else if (loader.getId() == R.id.mr_song_search_loader) {
                    Logger.debug(getLogTag(), "onLoadFinished", "Search (Song)");
                }
                else if (loader.getId() == R.id.mr_station_search_loader) {
                    Logger.debug(getLogTag(), "onLoadFinished", "Search (Station)");
                }
                
                // With no adapter linked, nothing is updated and no outcome is reported.
                if( adapter != null) {
                    adapter.clear();
                    if( data != null && data.size() > 0){
                        adapter.addAll(data);
                    }
                    adapter.notifyDataSetChanged();
                    
                    if(adapter.getCount() == 0) {
                        mFacCallback.resultFromLoaderCallback( ICallBackSearchLoader.RESULT_FROM_LOADER_SUCCESS_EMPTY_LIST, 0 , 0, "Empty List");
                    }
                    else {
                        mFacCallback.resultFromLoaderCallback( ICallBackSearchLoader.RESULT_FROM_LOADER_SUCCESS , 0 , 0, "Success");
                    }
                }
            }
            else {
                Logger.error(getLogTag(), "onLoadFinished", "Not exited Loader ID : "+loader.getId());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<T>> loader) {
        Logger.debug(getLogTag(), "onLoaderReset", "New AllShareLoader");
        if (!isLoderID(loader.getId())) {
            throw new IllegalArgumentException("loader id not recognized: " + loader.getId());
        }

        ArrayAdapter<SearchResult> adapter = mFacCallback.getResultAdpater();
        if( adapter == null) {
            Logger.error(getLogTag(), "createAllSearchLoader", "Apdapter is empty");
        }
        else {
            adapter.clear();
            Logger.error(getLogTag(), "onLoadFinished", "Internal Error");
            mFacCallback.resultFromLoaderCallback( ICallBackSearchLoader.RESULT_FROM_LOADER_RESET , 0 , 0, "Loader Reset");            
        }
    }

    /**
     * Only loaders that are ServiceLoaderResult are checked. A return code of -999 is reported as
     * an internal error; 1, 3, 4 and 5 are reported as failures with the return code, error code
     * and message; any other code passes. The report is made here, so the caller only needs to
     * skip the adapter update.
     */
    private boolean hasError(Loader<List<T>> loader) {
        boolean error = false;
        if (loader instanceof ServiceLoaderResult) {
            ServiceLoaderResult tempLoader = (ServiceLoaderResult) loader;
            int returnCode = tempLoader.getReturnCode();
            switch (returnCode) {
            case -999:
                Logger.error(getLogTag(), "onLoadFinished", "Internal Error");
                mFacCallback.resultFromLoaderCallback( ICallBackSearchLoader.RESULT_FROM_LOADER_INTERNAL_ERR , -999, -999, "Internal Error");
                error = true;
                break;
            case 1:
            case 3:
            case 4:
            case 5:
                Logger.error(getLogTag(), "onLoadFinished", "loader callback encountered an error: " + returnCode);
                mFacCallback.resultFromLoaderCallback( ICallBackSearchLoader.RESULT_FROM_LOADER_FAIL , returnCode , tempLoader.getErrorCode(), tempLoader.getErrorMsg());
                error = true;
                break;
            default:
                // any other return code is treated as no error
                break;
            }
        }
        return error;
    }

    public int getLoaderID() {
        return mLoaderID;
     }
}
