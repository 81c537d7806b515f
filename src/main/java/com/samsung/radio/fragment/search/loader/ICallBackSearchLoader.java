/*
 * Contract between search loaders and their host: result codes spaced by thousands, a callback
 * carrying loader id, code, value and search words, and access to the result adapter.
 */
package com.samsung.radio.fragment.search.loader;

import android.widget.ArrayAdapter;

import com.samsung.radio.model.SearchResult;

public interface ICallBackSearchLoader {
    public static final int RESULT_FROM_LOADER_SUCCESS  = 0;
    public static final int RESULT_FROM_LOADER_SUCCESS_EMPTY_LIST  = 1000;
    public static final int RESULT_FROM_LOADER_RESET  = 2000;
    public static final int RESULT_FROM_LOADER_FAIL  = 3000;
    public static final int RESULT_FROM_LOADER_INTERNAL_ERR  = 4000;
    
    public void resultFromLoaderCallback(int nLoaderID, int resultCode, int resultValue, String strWords);
    public ArrayAdapter<SearchResult> getResultAdpater();
}
