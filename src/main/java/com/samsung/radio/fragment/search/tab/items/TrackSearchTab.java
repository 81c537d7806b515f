/*
 * Tab item for song search, titled with the song-tab string: when selected, it logs a click event
 * and asks the listener to load SONG results for the current search word.
 */
package com.samsung.radio.fragment.search.tab.items;

import android.content.Context;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.search.SearchConst;
import com.samsung.radio.fragment.search.tab.SearchTabFactory;
import com.samsung.radio.submitlog.AnalyticsLogger;

public class TrackSearchTab extends SearchTabItem {

    public TrackSearchTab(Context context, int order, final SearchTabFactory.ISearchTab callback) {
        super(context, R.string.mr_song_tab, order, callback);
        setSearchCallback(new OnTabClickListener() {
            @Override
            public void onTabSelected() {
                AnalyticsLogger.getInstance(mContext).logClickEvent("4010", "2153",
                        null);
                if (callback != null) {
                    callback.startSearchLoader(SearchConst.SearchResultType.SONG, mSearchWord);
                }
            }
        });
    }

    /**
     * Reports SONG, the same type sent on click, so callers checking getSearchType see the type
     * the loader was started with.
     */
    @Override
    public SearchConst.SearchResultType getSearchType() {
        return SearchConst.SearchResultType.SONG;
    }
}
