/*
 * Tab item for all-results search: when selected, it logs a click event and asks the ISearchTab
 * listener to load ALL results for the current search word.
 */
package com.samsung.radio.fragment.search.tab.items;

import android.content.Context;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.search.SearchConst;
import com.samsung.radio.fragment.search.tab.SearchTabFactory;
import com.samsung.radio.submitlog.AnalyticsLogger;

public class AllSearchTab extends SearchTabItem {

    public AllSearchTab(Context context, int order, SearchTabFactory.ISearchTab listener) {
        super(context, R.string.mr_all_tab, order, listener);
        setSearchCallback(new OnTabClickListener() {

            @Override
            public void onTabSelected() {
                AnalyticsLogger.getInstance(mContext).logClickEvent("4010", "2151", null);
                // Uses the base-class listener field; with a null listener a click only logs the
                // event.
                if (mSearchCallBack != null) {
                    mSearchCallBack.startSearchLoader(SearchConst.SearchResultType.ALL, mSearchWord);
                }
            }
        });
    }

    @Override
    public SearchConst.SearchResultType getSearchType() {
        return SearchConst.SearchResultType.ALL;
    }

}
