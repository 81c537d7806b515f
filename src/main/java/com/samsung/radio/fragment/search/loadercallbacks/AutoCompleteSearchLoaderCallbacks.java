/*
 * Loader callbacks for auto-complete: they build an AutoCompleteSearchLoader for the single
 * auto-complete loader id, pass service replies from the factory to the current loader, and read
 * the adapter owned by the factory. The base class handles loader creation, result delivery and
 * error reporting.
 */
package com.samsung.radio.fragment.search.loadercallbacks;

import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.search.ISearchFragment;
import com.samsung.radio.fragment.search.loader.AutoCompleteSearchLoader;
import com.samsung.radio.fragment.search.loader.ICallBackSearchLoader;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.service.player.MusicRadioRemoteClient;

import java.util.List;

public class AutoCompleteSearchLoaderCallbacks extends CommonSearchLoaderCallback<SearchResult> {
    private static final String LOG_TAG = "AutoCompleteSearchLoaderCallbacks";

    private Context mContext;
    private ISearchFragment mUICallback;
    private AutoCompleteSearchLoader mLoader;
    private MusicRadioRemoteClient mHelper;
    
    public AutoCompleteSearchLoaderCallbacks(Context context, ISearchFragment uiCallback, MusicRadioRemoteClient helper, ICallBackSearchLoader callback ) {
        super( callback);
        mContext = context;
        mUICallback = uiCallback;
        mHelper = helper;
    }
    
    /**
     * Replies that arrive before any loader has been created are dropped.
     */
    @Override
    public void onMusicServiceResult(int reqId, int command, Intent i) {
        if(mLoader != null) {
            mLoader.onMusicServiceResult( reqId, command, i);
        }
    }

    /**
     * The previous loader is cancelled before it is replaced, so only the newest loader is held in
     * mLoader and receives forwarded replies.
     */
    @Override
    protected Loader<List<SearchResult>> createLoader(int id, String searchTerm) {
        if( mLoader != null) {
            mLoader.cancelLoad();
        }
        mLoader = new AutoCompleteSearchLoader(mContext, mUICallback.getAppID(), mHelper, id, searchTerm);
        return mLoader;
    }

    @Override
    protected boolean isLoderID(int loaderID) {
        return loaderID == R.id.mr_all_result_autocomplete_loader;
    }

    @Override
    protected String getSearchKeyWord( Bundle args) {
        return args.getString( "SEARCH_TERM_KEY");
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Returns the factory's adapter, so auto-complete and full-search results fill the same list.
     */
    @Override
    protected ArrayAdapter<SearchResult> getResultAdapter() {
        return mFacCallback.getResultAdpater();
    }

}
