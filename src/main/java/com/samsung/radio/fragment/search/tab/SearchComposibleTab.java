/*
 * Multi-tab variant whose tabs come from a SparseArray of SearchTabItem supplied by the caller.
 * makeTab adds one TabHost tab per item, tagged with the item's search type name and styled by the
 * item's tab order. A tab change parses the tag back to a type, finds the matching item, calls
 * tabSelected and sends SEARCH_UI_UPDATE_TOUCH_TAB to the search handler. Search words are passed
 * on to every item.
 */
package com.samsung.radio.fragment.search.tab;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.widget.TabHost;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.search.tab.items.SearchTabItem;
import com.samsung.radio.util.Logger;

/**
 * This class defines search Tab, which is composible
 */

public class SearchComposibleTab extends AbstractSearchTab {
    // Logger
    private static final String LOG_TAG = "SearchComposibleTab";

    // Tab info
    private SparseArray<SearchTabItem> mSearchTabInfo;

    /**
     * Constructor
     *
     * @param context
     * @param searchHandler
     */
    public SearchComposibleTab(final Context context, final SparseArray<SearchTabItem> tabInfo,
            final Handler searchHandler, int startCategory, SearchTabFactory.ISearchTab tabName) {
        super(context, searchHandler, startCategory, tabName);
        mSearchTabInfo = tabInfo;
    }

    /**
     * Set Search words
     */
    @Override
    public void setSearchWords(final String searchWords) {
        if(mSearchTabInfo!= null && mSearchTabInfo.size() > 0){
            // SparseArray.get takes a key, not a position, so this loop over 0 to size-1 reaches
            // every item only when the keys are exactly 0 to size-1; any other key gives null,
            // which is logged.
            for(int index = 0; index < mSearchTabInfo.size(); index++){
                try {
                    SearchTabItem tabItem = mSearchTabInfo.get(index);

                    if (tabItem != null) {
                        tabItem.setSearchWords(searchWords);
                    } else {
                        Logger.error(LOG_TAG, "setSearchWords", "Get null object from tab info array1");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(LOG_TAG, "setSearchWords", "Get null object from tab info array");
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected TabHost.OnTabChangeListener getTabChangeListener() {
        return new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(final String tabTag) {
                // Null or empty tags are ignored; any other tag must be a SearchResultType name,
                // or valueOf throws IllegalArgumentException.
                if ((tabTag != null) && (!(tabTag.isEmpty()))) {
                    Logger.debug(LOG_TAG, "onTabChanged", "Tab Changed (" + tabTag + ")");
                    SearchResultType tabType = SearchResultType.valueOf(tabTag);
                    reqSearch(tabType);
                }
            }
        };
    }

    @Override
    protected void makeTab(final TabHost.TabContentFactory tabContentFactory) {
        if(mSearchTabInfo != null && mSearchTabInfo.size() > 0){
            for(int index = 0; index < mSearchTabInfo.size(); index++){
                try {
                    SearchTabItem tabItem = mSearchTabInfo.get(index);
                    if(tabItem != null){
                        addTab(tabItem.getSearchType(), tabContentFactory);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(LOG_TAG, "makeTab", "Get null object from tab info array");
                }
            }
        }
    }

    @Override
    protected String getTag() {
        return LOG_TAG;
    }

    @Override
    protected boolean isSingleTab() {
        return false;
    }

    @Override
    protected int getTabOrder(SearchResultType searchType) {
        // With no tab info the order is 0.
        int result = 0;

        if(mSearchTabInfo != null && mSearchTabInfo.size() > 0){

            // A type with no matching item falls back to key 0, so the first item's order is
            // returned.
            int index = getIndexBySearchType(searchType);

            try {
                SearchTabItem tabItem = mSearchTabInfo.get(index);
                if(tabItem!=null){
                    result = tabItem.getTabOrder();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(LOG_TAG, "getTabOrder", "Get null object from tab info array");
            }
        }
        return result;
    }

    @Override
    protected SearchResultType getTabSearchType(int targetTabIndex) {
        // ALL is returned when there is no tab info or the key has no item.
        SearchResultType result = SearchResultType.ALL;

        if(mSearchTabInfo != null && mSearchTabInfo.size() > 0){
            try {
                SearchTabItem tabItem = mSearchTabInfo.get(targetTabIndex);
                if(tabItem != null){
                    result = tabItem.getSearchType();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(LOG_TAG, "SearchResultType", "Get null object from tab info array");
            }
        }
        return result;
    }

    /**
     * Send Search Request
     *
     * @param tabType
     */
    private void reqSearch(final SearchResultType tabType) {
        int tabIndex = getIndexBySearchType(tabType);

        // An unmatched type resolves to key 0, so the first item is the one selected.
        SearchTabItem tabItem = mSearchTabInfo.get(tabIndex);
        if(tabItem != null){
            // The item is notified first; then the handler is told a tab was touched.
            tabItem.tabSelected();

            // send message to handler
            mSearchHandler.sendEmptyMessage(SEARCH_UI_UPDATE_TOUCH_TAB);
        }
    }

    /**
     * Add tab
     *
     * @param searchType
     * @param tabContentFactory
     */
    private void addTab(SearchResultType searchType, final TabHost.TabContentFactory tabContentFactory) {
        if(mInflater != null && mTabHost != null
                && mSearchTabInfo != null && mSearchTabInfo.size() > 0){
            // Finds the key of the item for this type; an unmatched type falls back to 0.
            int index = getIndexBySearchType(searchType);

            SearchTabItem tabItem = mSearchTabInfo.get(index);
            if(tabItem != null){
                TextView tv = (TextView) mInflater.inflate(R.layout.mr_drawer_search_results_tab_indicator, mTabMain, false);
                String tabText = mContext.getString(tabItem.getTitleRes());
                tv.setText(tabText);
                // The accessibility text gets a 1-based position and the total; for example, order
                // 1 of 3 items formats as 2 and 3.
                tv.setContentDescription(tabText + String.format(mContext.getString(R.string.mr_accessibility_hosttab), tabItem.getTabOrder()+1, mSearchTabInfo.size()));

                // Order 0 gets the left shape and order size-1 the right shape; others get the
                // center shape. With 2 items that is left then right, and a single item gets the
                // left shape.
                if(tabItem.getTabOrder() == 0){
                    tv.setBackgroundResource(R.drawable.mr_tab_left);
                }else if(tabItem.getTabOrder() == mSearchTabInfo.size()-1){
                    tv.setBackgroundResource(R.drawable.mr_tab_right);
                }else {
                    tv.setBackgroundResource(R.drawable.mr_tab_center);
                }

                // The tag is the type's string, which onTabChanged and getSelectedTab parse back
                // with valueOf.
                TabHost.TabSpec tabSpec = mTabHost.newTabSpec(searchType.toString());
                tabSpec.setIndicator(tv);

                tabSpec.setContent(tabContentFactory);
                mTabHost.addTab(tabSpec);
            }
        }
    }

    /**
     * Return index in tab info by search type
     *
     * @param searchType
     */
    private int getIndexBySearchType(SearchResultType searchType) {
        // Returns the key of the first item with this type; no match or no items gives 0.
        int index = 0;

        if(mSearchTabInfo != null && mSearchTabInfo.size() > 0){
            for(int looper = 0; looper < mSearchTabInfo.size(); looper++){
                try {
                    SearchTabItem tabItem = mSearchTabInfo.get(looper);
                    if(tabItem != null){
                        SearchResultType ret = tabItem.getSearchType();
                        if(ret == searchType){
                            index = looper;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(LOG_TAG, "getIndexBySearchType", "Get null object from tab info array");
                }
            }
        }
        return index;
    }
}
