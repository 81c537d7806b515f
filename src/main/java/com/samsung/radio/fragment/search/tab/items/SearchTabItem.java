/*
 * Base class for one search tab. It holds the tab's title string resource, its display order, the
 * listener that starts searches and the current search word. tabSelected forwards to the click
 * handler that each subclass installs through setSearchCallback.
 */
package com.samsung.radio.fragment.search.tab.items;

import android.content.Context;

import com.samsung.radio.fragment.search.SearchConst;
import com.samsung.radio.fragment.search.tab.SearchTabFactory;

public abstract class SearchTabItem {
    protected Context mContext;

    private int mTitleResId = -1;
    private int mTabOrder = -1;

    protected SearchTabFactory.ISearchTab mSearchCallBack = null;

    public abstract SearchConst.SearchResultType getSearchType();

    private OnTabClickListener mTabCallback;
    protected String mSearchWord;

    public SearchTabItem(Context context, int titleResId, int order, SearchTabFactory.ISearchTab listener) {
        mContext = context.getApplicationContext();
        mTitleResId = titleResId;
        mTabOrder = order;
        mSearchCallBack = listener;
    }

    protected void setSearchCallback(OnTabClickListener listener) {
        mTabCallback = listener;
    }

    public void setSearchWords(String word) {
        mSearchWord = word;
    }

    public int getTitleRes() {
        return mTitleResId;
    }

    public int getTabOrder() {
        return mTabOrder;
    }

    /**
     * Requires setSearchCallback to have run first, or this throws a NullPointerException; each
     * subclass shown sets it in its constructor.
     */
    public void tabSelected() {
        mTabCallback.onTabSelected();
    }

    public interface OnTabClickListener {
        public void onTabSelected();
    }
}
