/*
 * Loader callbacks for the four full-search loader ids: they build a SearchLoader for the term,
 * pass service replies from the factory to the current loader, and show a loading indicator while
 * a load runs. Result handling, error checks and adapter updates come from the base class, and
 * results land in the adapter owned by the factory.
 */
package com.samsung.radio.fragment.search.loadercallbacks;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.search.ISearchFragment;
import com.samsung.radio.fragment.search.loader.ICallBackSearchLoader;
import com.samsung.radio.fragment.search.loader.SearchLoader;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.service.player.MusicRadioRemoteClient;

import java.util.List;

public class SearchLoaderCallbacks extends CommonSearchLoaderCallback<SearchResult> {

    private static final String LOG_TAG = "SearchLoaderCallbacks";

    private Context mContext;
    private SearchLoader mLoader;
    private ISearchFragment mUICallback;
    private MusicRadioRemoteClient mHelper;

    public SearchLoaderCallbacks(Context context, ISearchFragment uiCallback, MusicRadioRemoteClient helper, ICallBackSearchLoader callback ) {
        super( callback);
        mContext = context;
        mUICallback = uiCallback;
        mHelper = helper;
    }

    @Override
    public void onMusicServiceResult(int reqId, int command, Intent i) {
        // Replies that arrive before any loader has been created are dropped.
        if(mLoader != null) {
            mLoader.onMusicServiceResult( reqId, command, i);
        }
    }
    @Override
    protected Loader<List<SearchResult>> createLoader(int id, String searchTerm) {
        // The previous loader is cancelled before it is replaced, and the loading indicator is
        // shown as soon as the new loader exists.
        if( mLoader != null) {
            mLoader.cancelLoad();
        }
        mLoader = new SearchLoader(mContext, mUICallback.getAppID(), mHelper, id, searchTerm);
        mUICallback.showLoading(true);
        return mLoader;
    }

    @Override
    public void onLoadFinished(Loader<List<SearchResult>> loader, List<SearchResult> data) {
        // The indicator is hidden before the base class runs, so it goes away even when hasError
        // finds a failure and the adapter is left unchanged.
        mUICallback.showLoading(false);
        super.onLoadFinished( loader, data);
    }

    @Override
    protected boolean isLoderID(int loaderID) {
        // These are the four ids that startSearchLoader maps the search types to; the
        // auto-complete id is handled by the other callbacks.
        return loaderID == R.id.mr_artist_search_loader ||
                loaderID == R.id.mr_all_search_loader ||
                loaderID == R.id.mr_song_search_loader ||
                loaderID == R.id.mr_station_search_loader;
    }

    @Override
    protected String getSearchKeyWord( Bundle args) {
        return args.getString( "SEARCH_TERM_KEY");
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected ArrayAdapter<SearchResult> getResultAdapter() {
        return mFacCallback.getResultAdpater();
    }
    
}
