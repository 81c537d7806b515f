/*
 * Runs the search screen's requests: it turns a search type and term into a restart of one of four
 * result loaders, or fills the adapter from a cache instead, and delays auto-complete by posting a
 * Runnable on a shared Handler. setup must run after construction and before any search, release
 * or service reply, because it supplies the LoaderManager, the service client and both
 * loader-callback objects. Service replies enter through onMusicServiceResult and are routed by
 * command: to the auto-complete callbacks, to the count handling that picks a result type for the
 * caller, or into the cache and the search callbacks. Loader outcomes return through
 * resultFromLoaderCallback and become Handler messages for the UI.
 */
package com.samsung.radio.fragment.search.loader;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.search.ISearchFragment;
import com.samsung.radio.fragment.search.SearchConst;
import com.samsung.radio.fragment.search.loadercallbacks.AutoCompleteSearchLoaderCallbacks;
import com.samsung.radio.fragment.search.loadercallbacks.SearchLoaderCallbacks;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.model.SearchResultCount;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements ICallBackSearchLoader so that the two callback objects it creates share its adapter
 * and report every load outcome back here.
 */
public class SearchLoaderFactory implements SearchConst, ICallBackSearchLoader {

    private final static String LOG_TAG = "SearchLoaderFactory";

    /**
     * Called when the count reply arrives, whether or not it succeeds, with the result type to
     * open and the word to search.
     */
    public static interface IfAfterPreSearchCount {
        public void executeSearch( SearchResultType type, String msg);
    }

    private Context mContext;
    
    /**
     * Last term passed to a full search; onMusicServiceResult uses it as the cache key for every
     * reply that is not an auto-complete or count reply.
     */
    private String mSearchWords;
    protected LoaderManager mLoaderManager;

    private SearchLoaderCallbacks mSearchLoaderCallbacks;
    private AutoCompleteSearchLoaderCallbacks mAutoCompletedCallbacks;

    private ArrayAdapter<SearchResult> mResultAdapter;
    /**
     * Results keyed by type and term, filled from service replies and emptied by release.
     */
    private SearchLoaderCache mSearchResultCache;
    private MusicRadioRemoteClient mHelper;

    private SearchResultType mDefaultType;

    private Handler mSearchHandler;
    /**
     * Pending delayed auto-complete Runnable; non-null from posting until the next cancel, which
     * is what isSearchRequesting reports.
     */
    private Runnable mSearchRunable;
    private String mPreSearchWord;
    private IfAfterPreSearchCount mCallbackAfterPreSearch;
    /**
     * Stays -1 until setup reads the id from the fragment; it is sent with each count request.
     */
    private int mAppId = -1;
    /**
     * Id of the outstanding count request, compared against the reply's id and reset to -1 once a
     * matching reply arrives.
     */
    private int mReqID =-1;


    /**
     * The same Handler runs the delayed Runnables and receives the SEARCH_UI_UPDATE_* messages.
     */
    public SearchLoaderFactory( Context context, Handler handler) {
        mContext = context;
        mSearchHandler = handler;
        mSearchResultCache = new SearchLoaderCache();
    }

    /**
     * Both callback objects get this factory as their result sink, so their loaders' outcomes and
     * the shared adapter all go through it.
     */
    public void setup(MusicRadioRemoteClient helper, ISearchFragment callback, LoaderManager loaderMgr) {
        mHelper = helper;
        mLoaderManager = loaderMgr;
        mAutoCompletedCallbacks = new AutoCompleteSearchLoaderCallbacks(mContext, callback, mHelper, this);
        mSearchLoaderCallbacks = new SearchLoaderCallbacks(mContext, callback, mHelper, this);
        mAppId = callback.getAppID();
    }

    public void clickBtnClear() {
        release();
    }
    
    public void clickBtnBlankSearch() {
    }

    public void closeSearchResultUI() {
        release();
    }
    
    /**
     * Cancels any pending auto-complete and clears the cache, then destroys all five loaders, so
     * the next search always starts from a new loader.
     */
    public void release() {
        if( isSearchRequesting()) {
            mSearchHandler.removeCallbacks(mSearchRunable);
            mSearchRunable = null;
        }
        mSearchResultCache.release();

        mLoaderManager.destroyLoader(R.id.mr_all_result_autocomplete_loader);
        mLoaderManager.destroyLoader(R.id.mr_artist_search_loader);
        mLoaderManager.destroyLoader(R.id.mr_all_search_loader);
        mLoaderManager.destroyLoader(R.id.mr_song_search_loader);
        mLoaderManager.destroyLoader(R.id.mr_station_search_loader);
    }

    /**
     * Asks the service only for per-category counts; the type and word are stored so the count
     * reply can choose a type and pass the word on. The return value is always true.
     */
    public boolean startPreSearchCount( SearchResultType type, String word, IfAfterPreSearchCount iCount) {
        if( isSearchRequesting()) {
            mSearchHandler.removeCallbacks(mSearchRunable);
            mSearchRunable = null;
        }
        mDefaultType = type;
        mPreSearchWord = word;
        mCallbackAfterPreSearch = iCount;
        
        mReqID = mHelper.searchCountRequest( mAppId, word);
        
        return true;
    }
    /**
     * Cancels a pending auto-complete first so its delayed load cannot run after this search;
     * returns false only when the term is empty.
     */
    public boolean startSearch( SearchResultType type, String word) {
        if( isSearchRequesting()) {
            mSearchHandler.removeCallbacks(mSearchRunable);
            mSearchRunable = null;
        }
        return startSearchLoader( type, word);
    }
    
    public boolean isSearchRequesting() {
        return mSearchRunable != null;
    }

    public void linkToAdapter(ArrayAdapter<SearchResult> adapter) {
        mResultAdapter = adapter;
    }

    /**
     * Each call cancels the previous pending request, so only the last term typed within 500 ms
     * reaches the loader. For example, "a", "ab", "abc" typed 100 ms apart post three Runnables,
     * but only the one for "abc" runs, 500 ms after the last key. Terms shorter than
     * SEARCH_AUTOCOMPLETE_LAUNCH_THRESHOLD destroy the loader instead.
     */
    public void reqAutoCompeletedSearch(String term) {
        if (isSearchRequesting()) {
            mSearchHandler.removeCallbacks(mSearchRunable);
            mSearchRunable = null;
        }
        if (term.length() >= SEARCH_AUTOCOMPLETE_LAUNCH_THRESHOLD) {
            startAutoCompleteSearch(term);
        } else {
            stopSearch();
        }
    }

    public void saveStatus(Bundle outstate) {
    }

    public void restoreStatus(Bundle savedInstanceState) {
    }

    private void startAutoCompleteSearch(final String term) {
        mSearchRunable = new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                AutoCompleteSearchLoaderCallbacks callbackers = mAutoCompletedCallbacks;
                bundle.putString("SEARCH_TERM_KEY", term);
                // restartLoader replaces any earlier auto-complete load under the same id with one
                // for this term.
                mLoaderManager.restartLoader(R.id.mr_all_result_autocomplete_loader, bundle, callbackers);
            }
        };
        mSearchHandler.postDelayed(mSearchRunable, 500L);
    }

    private void stopSearch() {
        mLoaderManager.destroyLoader(R.id.mr_all_result_autocomplete_loader);
    }

    /**
     * After 100 ms, replaces the adapter contents with the cached list and reports success or an
     * empty list exactly as a finished loader would, so the UI takes the same path whether the
     * data came from the cache or the server.
     */
    private void setCachedList( final ArrayList<SearchResult> cachedList) {
        mSearchHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                ArrayAdapter<SearchResult> adapter = getResultAdpater();
                if( adapter != null) {
                    adapter.clear();
                    if( cachedList != null && cachedList.size() > 0){
                        adapter.addAll(cachedList);
                    }
                    adapter.notifyDataSetChanged();
                    
                    if(adapter.getCount() == 0) {
                        resultFromLoaderCallback( RESULT_FROM_LOADER_SUCCESS_EMPTY_LIST, 0 , 0, "Empty List");
                    }
                    else {
                        resultFromLoaderCallback( RESULT_FROM_LOADER_SUCCESS , 0 , 0, "Success");
                    }
                }
            }
        }, 100);
    }
    /**
     * Returns false and starts nothing for a null or empty term; otherwise each type selects its
     * loader id and page event, and an unknown type throws.
     */
    private boolean startSearchLoader(final SearchResultType type, final String searchKey) {
        boolean result = false;

        Bundle bundle = new Bundle();
        SearchLoaderCallbacks callbackers = mSearchLoaderCallbacks;
        int loaderID;

        if( TextUtils.isEmpty(searchKey)) {
            Logger.error( LOG_TAG, "startSearchLoader", "SearchWord is empty");
        }
        else {
            switch( type) {
            case ALL:
                loaderID = R.id.mr_all_search_loader;
                AnalyticsLogger.getInstance( mContext).logPageEvent("4011", "0102", (HashMap<String, String>)null);
                break;
            case ARTIST:
                loaderID = R.id.mr_artist_search_loader;
                AnalyticsLogger.getInstance( mContext).logPageEvent("4012", "0102", (HashMap<String, String>)null);
                break;
            case SONG:
                loaderID = R.id.mr_song_search_loader;
                AnalyticsLogger.getInstance( mContext).logPageEvent("4013", "0102", (HashMap<String, String>)null);
                break;
            case STATION:
                loaderID = R.id.mr_station_search_loader;
                AnalyticsLogger.getInstance( mContext).logPageEvent("4014", "0102", (HashMap<String, String>)null);
                break;
            default:
                throw new IllegalArgumentException("search results type not recognized: " + type);
            }
            bundle.putString("SEARCH_TERM_KEY", searchKey);

            // Set before the cache lookup so that the replies from a server load are cached under
            // this term.
            mSearchWords = searchKey;
            ArrayList<SearchResult> cachedList = mSearchResultCache.getCachedResultList( type, searchKey);
            // A cached list with no entries counts as a miss, so an empty result is fetched from
            // the server again.
            if( cachedList != null && cachedList.size() > 0) {
                Logger.debug( LOG_TAG, "startSearchLoader", "SearchWord ("+searchKey+") cache is exised");
                setCachedList(cachedList);
            }
            else {
                Logger.debug( LOG_TAG, "startSearchLoader", "Try Search ("+searchKey+") to server");
                
                mLoaderManager.restartLoader(loaderID, bundle, callbackers);
            }
            result = true;
        }
        return result;
    }

    /**
     * Commands 302 and 304 go only to the auto-complete callbacks, 310 is handled here, and every
     * other command is cached and then forwarded to the search callbacks.
     */
    public void onMusicServiceResult(int reqId, int command, Intent i) {
        switch (command) {
        case 302:
        case 304:
            // auto-complete responses
            mAutoCompletedCallbacks.onMusicServiceResult(reqId, command, i);
            break;
        case 310:
            // search count response
            if( mReqID != reqId){
                Logger.error( LOG_TAG, "onMusicServiceResult", "Not matched ID received ID("+reqId+") request ID("+mReqID+")");
                mCallbackAfterPreSearch.executeSearch( mDefaultType, mSearchWords);
            }
            else {
                mReqID = -1;
                int resultcode = i.getIntExtra( "responseType", -1);
                switch( resultcode) {
                // A responseType of 0 picks the first category with hits, in the order songs,
                // artists, stations; if the count is missing or all three are zero, mDefaultType
                // stays. Example: 0 tracks, 3 artists and 5 stations gives ARTIST.
                case 0:
                    SearchResultType type = mDefaultType;
                    Logger.debug( LOG_TAG, "onMusicServiceResult", "Success Completed MsgID => "+reqId);
                    SearchResultCount count = i.getParcelableExtra("responseData");
                    if( count != null) {
                        if( count.getTrackCount() > 0) {
                            type = SearchResultType.SONG;
                        }
                        else if( count.getArtistCount() > 0) {
                            type = SearchResultType.ARTIST;
                        }
                        else if( count.getStationCount() > 0) {
                            type = SearchResultType.STATION;
                        }
                    }
                    mCallbackAfterPreSearch.executeSearch( type, mPreSearchWord);
                    break;
                // Any other response code, including the -1 used when the extra is absent, falls
                // back to the stored default type.
                default:
                    Logger.debug( LOG_TAG, "onMusicServiceResult", "fail Search Count try default SearchType("+mDefaultType.toString()+")");
                    mCallbackAfterPreSearch.executeSearch( mDefaultType, mPreSearchWord);
                    break;
                }
            }
            break;
        default:
            // Caching before forwarding lets a repeat of the same type and term be served by
            // setCachedList instead of the server.
            mSearchResultCache.setCacheResult( mSearchWords, command, i);
            mSearchLoaderCallbacks.onMusicServiceResult(reqId, command, i);
            break;
        }
    }

    /**
     * CallbackFromLoaderCallback *
     */
    @Override
    public void resultFromLoaderCallback(int result, int errcode, int errorNo, String errMsg) {
        // Every outcome first hides the loading indicator; an empty list then shows the no-result
        // state, a failure is broadcast as an error, reset and internal error do nothing more, and
        // any other result clears the message.
        Logger.debug( LOG_TAG, "resultFromLoaderCallback", "Loader Result => "+errMsg);
        mSearchHandler.sendEmptyMessage(SEARCH_UI_UPDATE_HIDE_LOADING);
        switch ( result) {
        case RESULT_FROM_LOADER_SUCCESS_EMPTY_LIST: 
            mSearchHandler.sendEmptyMessage( SEARCH_UI_UPDATE_NO_RESULT);
            break;
        case RESULT_FROM_LOADER_FAIL: 
            reportErrorFromServer( errcode, errorNo, errMsg);
            break;
        case RESULT_FROM_LOADER_RESET: 
        case RESULT_FROM_LOADER_INTERNAL_ERR: 
            break;
        default:
            mSearchHandler.sendEmptyMessage( SEARCH_UI_UPDATE_CLEAR_MESSAGE);
            break;
        }
    }

    @Override
    public ArrayAdapter<SearchResult> getResultAdpater() {
        return mResultAdapter;
    }

    /**
     * A responseCode of 3 is sent as the error number itself; any other code sends the loader's
     * errorNo. Nothing is sent if the context is null.
     */
    private void reportErrorFromServer( int responseCode, int errorNo, String errMessage){
        Intent intent = new Intent("com.samsung.radio.service.error_report");
        if( responseCode == 3) {
            intent.putExtra("com.samsung.radio.service.errorNo",3 );
        }else {
            intent.putExtra("com.samsung.radio.service.errorNo",errorNo );
        }
        intent.putExtra("com.samsung.radio.service.errorMsg", errMessage );
        if( mContext != null) {
            BroadcastHelper.sendWithFlags( mContext, intent );
        }
    }

}
