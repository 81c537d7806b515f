/*
 * Single-tab variant: it builds one tab tagged ALL with the artist title and reports itself as
 * single, so the base class uses the single-tab view. It maps every type to order 0 and every
 * index to ALL, and ignores search words.
 */
package com.samsung.radio.fragment.search.tab;

import android.content.Context;
import android.os.Handler;
import android.widget.TabHost;
import android.widget.TextView;

import com.samsung.radio.cn.R;

/**
 * This class defines search Tab, which has only single tab
 */
public class SearchSingleTab extends AbstractSearchTab {
    // Logger
    private static final String LOG_TAG = "SearchSingleTab";

    /**
     * Constructor
     *
     * @param context
     * @param searchHandler
     */
    public SearchSingleTab(final Context context, final Handler searchHandler,
            int startCategory, SearchTabFactory.ISearchTab tabName) {
        super(context, searchHandler, startCategory, tabName);
    }

    /**
     * Set Search words
     */
    @Override
    public void setSearchWords(final String searchWords) {
    }

    @Override
    protected String getTag() {
        return LOG_TAG;
    }

    @Override
    protected boolean isSingleTab() {
        return true;
    }

    @Override
    protected int getTabOrder(SearchResultType searchType) {
        // For single tab, order is always 0
        return 0;
    }

    @Override
    protected SearchResultType getTabSearchType(int targetTabIndex)
    {
        return SearchResultType.ALL;
    }

    @Override
    protected void makeTab(final TabHost.TabContentFactory tabContentFactory) {
        // mInflater and mTabHost are set in setup, so composeTab must run after setup.
        TextView tv = (TextView) mInflater.inflate(R.layout.mr_drawer_search_results_tab_indicator, mTabMain, false);
        tv.setText(mContext.getString(R.string.mr_artist_tab));

        // Tagging with ALL keeps the saved tab tag a valid SearchResultType name.
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(SearchResultType.ALL.toString());
        tabSpec.setIndicator(tv);

        tabSpec.setContent(tabContentFactory);
        mTabHost.addTab(tabSpec);
    }
}
