/*
 * Base for the search tab strip in a TabHost; depending on the subclass's isSingleTab it drives
 * either the multi-tab widget or the single-tab view found as only_support_feature_one. The
 * expected order is the constructor, then setup to bind the inflater, host and views, then
 * composeTab so the subclass adds its tabs before the widget is hidden. Show and hide post a
 * runnable to the search handler that runs a HeightAnimation on the current view; the runnable is
 * kept until its animation ends. saveStatus and restoreStatus keep visibility and the selected tab
 * tag, a SearchResultType name, in a Bundle.
 */
package com.samsung.radio.fragment.search.tab;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.search.SearchConst;
import com.samsung.radio.util.Logger;
import com.samsung.radio.view.collapse.HeightAnimation;

/**
 * This class defines abstract method for Search tab
 *
 */
public abstract class AbstractSearchTab implements SearchConst {
    /**
     * Handler & context
     */
    protected Context mContext;
    protected Handler mSearchHandler;

    /**
     * Data
     */
    protected boolean mShouldShowTabView = false;
    protected LayoutInflater mInflater = null;
    protected TabHost mTabHost;
    protected TabWidget mTabMain;
    protected RelativeLayout mTabOnlyOneFeature;


    /**
     * Constructor
     *
     * @param context
     * @param searchHandler
     */
    public AbstractSearchTab(final Context context, final Handler searchHandler,
            int startCategory, SearchTabFactory.ISearchTab tabName) {
        // Keeping only the application context holds no Activity; startCategory and tabName are
        // not stored.
        mContext = context.getApplicationContext();
        mSearchHandler = searchHandler;
    }

    /**
     * Pre-allocation setup of the tab views
     */
    public void setup(LayoutInflater layoutInflater, TabHost tabHost, View fragmentView,
            boolean shouldShowHostView) {
        mInflater = layoutInflater;
        mTabHost = tabHost;
        // When this is false, showSearchTabs and hideSearchTab do nothing.
        mShouldShowTabView = shouldShowHostView;

        /* Search tab */
        mTabMain = mTabHost.getTabWidget();
        mTabMain.setDividerDrawable(R.drawable.mr_tab_divider);
        // This view must exist in the fragment layout, because isTabShown and saveStatus use it
        // without a null check.
        mTabOnlyOneFeature = (RelativeLayout) fragmentView.findViewById(R.id.only_support_feature_one);

        // Update tab text
        if(isSingleTab()) {
            TextView tabOne = (TextView)fragmentView.findViewById(R.id.artist_middle);
            tabOne.setText(getSingleTabResStringID());
        }

        // The single-tab view starts hidden.
        mTabOnlyOneFeature.setVisibility(View.GONE);
    }

    /**
     * Post-allocation composition of the tabs
     */
    public void composeTab(final TabHost.TabContentFactory tabContentFactory) {
        initTabContext(tabContentFactory);
        // The widget is hidden right after the tabs are built, so tabs stay out of sight until
        // showSearchTabs.
        mTabMain.setVisibility(View.GONE);
    }

    public void setSearchTab(SearchResultType searchType) {
        // There is no tab visiblity
        if (!(isTabShown()) && (!isSingleTab())) {
            int tabIndex = getTabOrder(searchType);
            mTabHost.setCurrentTab(tabIndex);
        }
    }
    /**
     * Return current tab state
     */
    public SearchResultType getSelectedTab() {
        // A single tab always reports the default type. Multi-tab tags are SearchResultType names,
        // so valueOf maps them back.
        return isSingleTab() ? getDefaultTabSearchResultType() : SearchResultType.valueOf(mTabHost.getCurrentTabTag());
    }

    /**
     * Select tab by index
     *
     * @param tabIndex
     */
    public void setSearchTab(int tabIndex) {
        // There is no tab visiblity
        if (!(isTabShown()) && (!isSingleTab())) {
            mTabHost.setCurrentTab(tabIndex);
        }
    }

    /**
     * Hide tabs
     */
    public void hideSearchTab() {
        // Showing the tab view was disabled in setup, so nothing is animated.
        if (mShouldShowTabView == false) {
            Logger.debug(getTag(), "hideSearchTab", "TabView was disabled");
            return;
        }

        View targetWidget = null;
        if (isSingleTab()) {
            targetWidget = mTabOnlyOneFeature;
        } else {
            targetWidget = mTabMain;
        }

        // Nothing is posted when the target is already hidden.
        if (targetWidget.getVisibility() == View.VISIBLE) {
            // The runnable is built once and reused until its animation ends; it keeps the view
            // that was current when it was built.
            if (mTabHideRunnable == null) {
                final View tabView = targetWidget;
                mTabHideRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Visibility is checked again at run time, since it may change between
                        // post and run.
                        if (tabView.getVisibility() == View.VISIBLE) {
                            // Runs for the platform's short animation time; hiding passes 1 as the
                            // third argument where showing passes 0.
                            Animation animation = new HeightAnimation(tabView, mContext.getResources()
                                    .getInteger(android.R.integer.config_shortAnimTime), 1,
                                    "NotUsed");
                            animation.setInterpolator(new DecelerateInterpolator());
                            animation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Clearing the field lets the next hide build a fresh
                                    // runnable.
                                    mTabHideRunnable = null;
                                }
                            });
                            tabView.startAnimation(animation);
                        }
                    }
                };
            }

            // The animation is deferred to the handler's thread. Repeated calls before it runs
            // post the same runnable again, and the visibility check makes the extra runs do
            // nothing.
            mSearchHandler.post(mTabHideRunnable);
        }
    }

    /**
     * Show tabs
     */
    public void showSearchTabs() {
        if (mShouldShowTabView == false) {
            Logger.debug(getTag(), "showSearchTabs", "TabView was disabled");
            return;
        }

        View targetWidget = null;
        if (isSingleTab()) {
            targetWidget = mTabOnlyOneFeature;
        } else {
            targetWidget = mTabMain;
        }

        // Mirrors hideSearchTab, acting only when the target is not visible.
        if (targetWidget.getVisibility() != View.VISIBLE) {
            if (mTabShowRunnalbe == null) {
                final View tabView = targetWidget;
                mTabShowRunnalbe = new Runnable() {
                    @Override
                    public void run() {
                        if (tabView.getVisibility() != View.VISIBLE) {
                            Animation animation = new HeightAnimation(tabView, mContext.getResources()
                                    .getInteger(android.R.integer.config_shortAnimTime), 0,
                                    "NotUsed");
                            animation.setInterpolator(new DecelerateInterpolator());
                            animation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Clearing the field lets the next show build a fresh
                                    // runnable.
                                    mTabShowRunnalbe = null;
                                }
                            });
                            tabView.startAnimation(animation);
                        }
                    }
                };
            }

            mSearchHandler.post(mTabShowRunnalbe);
        }
    }

    /**
     * Reset search tab
     */
    public void release() {
        // The subclass clears its search words first, then the strip is hidden.
        setSearchWords(null);
        hideSearchTab();
    }

    /**
     * Set touch listener on the single tab view
     *
     * @param onTouch
     */
    public void setOnTouchListener(View.OnTouchListener onTouch) {
        if (mTabOnlyOneFeature != null) {
            mTabOnlyOneFeature.setOnTouchListener(onTouch);
        }
    }

    /**
     * Return whether the search tab is shown
     */
    public boolean isTabShown() {
        // The view checked is the single-tab view or the tab widget, whichever this subclass uses.
        boolean isShown = false;
        if (isSingleTab()) {
            if (mTabOnlyOneFeature.getVisibility() == View.VISIBLE) {
                isShown = true;
            }
        } else {
            if (mTabMain.getVisibility() == View.VISIBLE) {
                isShown = true;
            }
        }
        return isShown;
    }

    /**
     * Save Tab state
     *
     * @param outState
     */
    public void saveStatus(Bundle outState) {
        if (outState != null) {
            boolean shownTab = false;
            if (isSingleTab()) {
                if (mTabOnlyOneFeature.getVisibility() == View.VISIBLE) {
                    shownTab = true;
                }
            } else {
                if (mTabMain.getVisibility() == View.VISIBLE) {
                    shownTab = true;
                }
            }
            // These keys must match the ones read in restoreStatus.
            outState.putBoolean("RESTORE_TAB_VISIBILITY", shownTab);
            outState.putString("RESTORE_TAB_SELECTED", mTabHost.getCurrentTabTag());
        }
    }

    /**
     * Restore Tab state
     *
     * @param savedInstanceState
     */
    public void restoreStatus(Bundle savedInstanceState) {
        // Unlike saveStatus, this needs a non-null Bundle. Missing keys read as false and null,
        // which hides the tabs and leaves the selection unchanged.
        boolean shouldShowTab = savedInstanceState.getBoolean("RESTORE_TAB_VISIBILITY");
        String tabData = savedInstanceState.getString("RESTORE_TAB_SELECTED");

        if (shouldShowTab == true) {
            // Show and hide only post a runnable, so visibility has not changed yet when the
            // selection below is restored.
            showSearchTabs();
        } else {
            hideSearchTab();
        }

        // for multi tab
        if ((shouldShowTab == true) && (!isSingleTab()) && (!TextUtils.isEmpty(tabData))) {
            SearchResultType searchType = SearchResultType.valueOf(tabData);
            int tabIndex = getTabOrder(searchType);
            mTabHost.setCurrentTab(tabIndex);
        }
    }

    /**
     * Private method
     */
    /**
     * Init Tab info
     *
     * @param tabContentFactory
     */
    private void initTabContext(final TabHost.TabContentFactory tabContentFactory) {
        makeTab(tabContentFactory);

        // The base listener is null, so tab changes go unhandled unless a subclass overrides
        // getTabChangeListener.
        mTabHost.setOnTabChangedListener(getTabChangeListener());
    }

    // Runnable object
    private Runnable mTabHideRunnable;
    private Runnable mTabShowRunnalbe;

    /**
     * Return tab change listener
     *
     */
    protected TabHost.OnTabChangeListener getTabChangeListener() {
        return null;
    }

    /**
     * Make Tab
     *
     * @param tabContentFactory
     */
    protected abstract void makeTab(final TabHost.TabContentFactory tabContentFactory);

    protected abstract int getTabOrder(SearchResultType searchType);
    protected abstract SearchResultType getTabSearchType(int targetTabIndex);
    /**
     * Used by getSelectedTab for single-tab strips.
     */
    protected SearchResultType getDefaultTabSearchResultType() {
        return SearchResultType.ALL;
    }

    /**
     * Return Tag of tab
     */
    protected abstract String getTag();

    /**
     * Return text resource of the single tab
     */
    protected int getSingleTabResStringID() {
        return R.string.mr_artist_tab;
    }

    /**
     * Return single tab or multi tab
     */
    protected abstract boolean isSingleTab();

    /**
     * Update search word with set
     */
    public abstract void setSearchWords(final String searchWords);
}
