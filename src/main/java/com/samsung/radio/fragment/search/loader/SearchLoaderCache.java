/*
 * Keeps the latest successful search results per result type for a single set of search words.
 * setCacheResult takes a service reply and empties the whole cache when the words differ from the
 * cached ones. On a success response type it stores the reply's list under the type derived from
 * the request type. hasCache and getCachedResultList return data only when the caller's previous
 * words equal the cached words and the stored list is non-empty. release empties everything.
 */
package com.samsung.radio.fragment.search.loader;

import android.content.Intent;
import android.text.TextUtils;

import com.samsung.radio.fragment.search.SearchConst.SearchResultType;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cache data class for SearchLoader  
 *
 */
public class SearchLoaderCache {
    private static final String LOG_TAG = "SearchLoaderCache";
    
    private String mSearchWords;
    /**
     * One list per type; a key can map to null when a successful reply carried no list extra.
     */
    private HashMap<SearchResultType, ArrayList<SearchResult>> mSearchResultCache;
    
    public SearchLoaderCache(){
        mSearchResultCache = new HashMap<SearchResultType, ArrayList<SearchResult>>();
        mSearchResultCache.clear();
        mSearchWords = null;
    }
    
    public String getCacheSearchWords(){
        return mSearchWords;
    }
    
    public void setCacheSearchWords(String searchWords){
        mSearchWords = searchWords;
    }
    
    /**
     * Example: cached words "abc" with a SONG list of 3 gives true for (SONG, "abc"). An empty
     * previous string, a different string, a missing type, a null list or an empty list all give
     * false.
     */
    public boolean hasCache(SearchResultType searchType, String previousSearchWords){
        boolean bRet = false;
        
        if(!TextUtils.isEmpty(previousSearchWords) && !TextUtils.isEmpty(mSearchWords) && TextUtils.equals(previousSearchWords, mSearchWords)
                && mSearchResultCache.containsKey(searchType)){
            ArrayList<SearchResult> data = mSearchResultCache.get(searchType);
            bRet = (data != null && data.size() != 0);
        }
        
        return bRet;
    }
    
    public ArrayList<SearchResult> getCachedResultList(SearchResultType searchType, String prevSearchWords){
        ArrayList<SearchResult> data = null;
        
        if(hasCache(searchType, prevSearchWords)){
            data = mSearchResultCache.get(searchType);
        }
        
        return data;
    }
    
    /**
     * Maps a request type (306: track, 305: artist, 301: station) to its search result type, ALL otherwise.
     */
    private SearchResultType getSearchType(int reqType){
        SearchResultType res = SearchResultType.ALL;
        if( reqType == 306){
            res = SearchResultType.SONG;
        }else if( reqType == 305 ){
            res = SearchResultType.ARTIST;
        }else if( reqType == 301){
           res = SearchResultType.STATION;
        }
        
        return res;
    }
    
    /**
     * 받은 쿼리 요청 결과를 캐쉬에 저장시켜준다. 검색어가 바뀌면 캐쉬를 비운다.<br>
     * @param searchWords : 질의어
     * @param reqType : search category(artist, song etc.)
     * @param response : 요청 결과
     */
    public void setCacheResult(String searchWords, int reqType, Intent response){

        if(response == null){
            Logger.debug(LOG_TAG, "setCacheResult", "Result is empty");
            return;
        }
        
        // Words are switched and the cache emptied before the response type is checked, so even a
        // failed reply for new words discards the old results.
        if(!TextUtils.equals(searchWords, mSearchWords)){
            //전체 초기화!
            mSearchWords = searchWords;
            mSearchResultCache.clear();
            
            Logger.debug(LOG_TAG, "setCacheResult", "SearchWord(" + mSearchWords + ") Searchword is changed.. Clear Cache");
        }
        
        int retType = response.getIntExtra("responseType",  -1);
        
        if( retType != 0 ){
            return;
        }
        
        SearchResultType searchType = getSearchType(reqType);
        
        ArrayList<SearchResult> data = response.getParcelableArrayListExtra("responseData");
        
        // Replaces only this type's list; other types cached for the same words are kept.
        mSearchResultCache.remove(searchType);
        mSearchResultCache.put(searchType, data);
        
        if(data != null){
            Logger.debug(LOG_TAG, "setCacheResult", "SearchWord(" + mSearchWords + ") Type(" + searchType.toString() + ") resultCount (" + data.size() + ")");
        }
    }
    
    public void release(){
        mSearchResultCache.clear();
        mSearchWords = null;
    }
}
