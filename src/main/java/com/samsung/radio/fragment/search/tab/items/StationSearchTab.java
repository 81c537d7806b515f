/*
 * Tab item for station search: when selected, it logs a click event and, if a listener was given,
 * asks it to load STATION results for the word last passed to setSearchWords.
 */
package com.samsung.radio.fragment.search.tab.items;

import android.content.Context;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.search.SearchConst;
import com.samsung.radio.fragment.search.tab.SearchTabFactory;
import com.samsung.radio.submitlog.AnalyticsLogger;

public class StationSearchTab extends SearchTabItem {

    public StationSearchTab(Context context, int order, final SearchTabFactory.ISearchTab callback) {
        super(context, R.string.mr_station_tab, order, callback);
        setSearchCallback(new OnTabClickListener() {
            @Override
            public void onTabSelected() {
                // The second event code differs for each tab class, while the first is shared by
                // all four tabs shown.
                AnalyticsLogger.getInstance(mContext).logClickEvent("4010", "2172", null);
                if (callback != null) {
                    callback.startSearchLoader(SearchConst.SearchResultType.STATION, mSearchWord);
                }
            }
        });
    }

    @Override
    public SearchConst.SearchResultType getSearchType() {
        return SearchConst.SearchResultType.STATION;
    }
}
