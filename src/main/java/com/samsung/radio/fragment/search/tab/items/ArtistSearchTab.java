/*
 * Tab item for artist search: when selected, it logs a click event and asks the listener to load
 * ARTIST results for the current word.
 */
package com.samsung.radio.fragment.search.tab.items;

import android.content.Context;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.search.SearchConst;
import com.samsung.radio.fragment.search.tab.SearchTabFactory;
import com.samsung.radio.submitlog.AnalyticsLogger;

public class ArtistSearchTab extends SearchTabItem {

    public ArtistSearchTab(Context context, int order, final SearchTabFactory.ISearchTab callback) {
        super(context, R.string.mr_artist_tab, order, callback);
        // The click handler uses the captured constructor parameter, which is the same object
        // stored as mSearchCallBack. It reads mSearchWord at click time, so the latest
        // setSearchWords value is the one searched.
        setSearchCallback(new OnTabClickListener() {
            @Override
            public void onTabSelected() {
                AnalyticsLogger.getInstance(mContext).logClickEvent("4010", "2152",
                        null);
                if (callback != null) {
                    callback.startSearchLoader(SearchConst.SearchResultType.ARTIST, mSearchWord);
                }
            }
        });
    }

    @Override
    public SearchConst.SearchResultType getSearchType() {
        return SearchConst.SearchResultType.ARTIST;
    }
}
