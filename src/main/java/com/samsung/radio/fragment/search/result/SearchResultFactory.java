/*
 * Builds and drives a search result list hosted in a tab. The constructor picks the adapter from
 * the callback's thumbnail flag and turns thumbnail arrivals into a delayed list refresh on the UI
 * handler. setup() inflates the list container and wires the empty view, the optional guide view,
 * and the scroll and click listeners, then hands the container out through a TabContentFactory.
 * The other public methods respond to search states by posting show or hide loading messages,
 * changing the empty text, toggling the guide or clearing the adapter. Many of them use views
 * assigned in setup(), so setup() must run first.
 */
package com.samsung.radio.fragment.search.result;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.search.SearchConst;
import com.samsung.radio.fragment.search.result.thumb.SearchThumbnailManager;
import com.samsung.radio.fragment.search.result.thumb.SearchThumbnailManager.ISearchThumbnail;
import com.samsung.radio.model.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFactory implements SearchConst {
    private Context mContext;

    private ArrayAdapter<SearchResult> mAdapter;

    private RelativeLayout mSearchResultContainer;

    /**
     * Pending delayed refresh. It is kept so that a newer thumbnail update can cancel it before it
     * runs, and it is reset to null once it has run.
     */
    private Runnable mListRefreshRunnable;

    private ListView mSearchResultsList;

    private TextView mEmptyView;

    private FrameLayout mContentFrameLayout;

    private TabContentFactory mTabContentFactory;

    private Handler mUIHandler;

    private ISearchResult mCallback;

    /**
     * Set only when setup() inflates a guide layout and null otherwise, which every guide-related
     * method checks.
     */
    private View mGuideView;

    private SearchThumbnailManager mThumbManager;

    public SearchResultFactory(Context context, Handler uiHandler, ISearchResult callback,
            boolean hasPlayListFeatureOption) {

        mContext = context;
        mUIHandler = uiHandler;
        mCallback = callback;

        // The callback must not be null here, because its thumbnail flag is read without a check.
        // True selects the adapter whose rows also load thumbnails.
        if (mCallback.hasThumbNailImgInList() == true) {
            mAdapter = new SearchResultListWithImageAdapter(mContext, mCallback,
                    hasPlayListFeatureOption);
        } else {
            mAdapter = new SearchResultListAdapter(mContext, mCallback, hasPlayListFeatureOption);
        }

        mThumbManager = SearchThumbnailManager.getInstance(mContext);
        // Each update cancels the pending refresh and posts a new one 100 ms later, so only the
        // last update of a burst redraws the list. For example, updates at 0, 30 and 60 ms lead to
        // a single notifyDataSetChanged at about 160 ms.
        mThumbManager.setCallback(new ISearchThumbnail() {
            @Override
            public void updateUI() {
                if (mListRefreshRunnable != null) {
                    mUIHandler.removeCallbacks(mListRefreshRunnable);
                }
                mListRefreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                        mListRefreshRunnable = null;
                    }
                };
                mUIHandler.postDelayed(mListRefreshRunnable, 100);
            }
        });

    }

    public void setup(final LayoutInflater inflater, TabHost tabHost, View rootLayout,
            int guideViewId) {
        // Inflated without being attached, because the TabHost adds the view itself when it asks
        // the factory below for tab content.
        final View listContainer = inflater.inflate(R.layout.mr_drawer_search_results_list,
                tabHost.getTabContentView(), false);

        mSearchResultContainer = (RelativeLayout) rootLayout.findViewById(R.id.search_result);
        mSearchResultsList = (ListView) listContainer.findViewById(R.id.mr_search_suggestions_list);
        mEmptyView = (TextView) listContainer.findViewById(R.id.mr_empty_view);
        mContentFrameLayout = (FrameLayout) rootLayout.findViewById(android.R.id.tabcontent);

        ViewStub stub = (ViewStub) listContainer.findViewById(R.id.mr_guide_view);
        mEmptyView.setText(null);
        mGuideView = null;
        // A guide id of -1 means no guide: the stub stays collapsed and mGuideView stays null. Any
        // other id becomes the stub's layout, is inflated, and is passed to the callback to be
        // adjusted.
        if (guideViewId == -1) {
            if (stub != null) {
                stub.setVisibility(View.GONE);
            }
        } else {
            if (stub != null) {
                stub.setLayoutResource(guideViewId);
                mGuideView = stub.inflate();
                if (mCallback != null) {
                    mCallback.modifyGuideView(mGuideView);
                }
            }
        }

        // set mEmptyView
        mSearchResultsList.setEmptyView(mEmptyView);

        mTabContentFactory = new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return listContainer;
            }
        };

        // Added only for thumbnail rows. Loading pauses during a fling and resumes on any other
        // scroll state, and the refresh rebinds the rows so that rows bound during the fling
        // request their images.
        if (mCallback != null && mCallback.hasThumbNailImgInList() == true) {
            mSearchResultsList.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
                        mThumbManager.pauseThread();
                    } else {
                        mThumbManager.resumeThread();
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
                }
            });
        }
        // set mAdapter
        mSearchResultsList.setAdapter(mAdapter);
        mSearchResultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as the adapter index.
                SearchResult result = mAdapter.getItem(position);
                if (mCallback != null) {
                    mCallback.onSearchResultItemClick(result, parent, view, position, id);
                }
            }
        });
    }

    public TabContentFactory getTabContentFactory() {
        return mTabContentFactory;
    }

    public void clickBtnClear() {
        mUIHandler.sendEmptyMessage(SEARCH_UI_UPDATE_HIDE_LOADING);
        mEmptyView.setText(null);
        mAdapter.clear();
        setGuideViewVisibility(true);
    }

    public void startSearch(boolean needHideGuideView) {
        // Pending thumbnail requests for the previous results are dropped before the rows are
        // cleared.
        if(mThumbManager != null){
            mThumbManager.clearQueue();
        }
        
        mUIHandler.sendEmptyMessage(SEARCH_UI_UPDATE_SHOW_LOADING);
        mEmptyView.setText(null);
        
        if (needHideGuideView) {
            setGuideViewVisibility(false);
        }
        
        mAdapter.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The text shows only while the adapter holds no items, because setup() made mEmptyView the
     * list's empty view.
     */
    public void setEmptyViewString(int resId) {
        mUIHandler.sendEmptyMessage(SEARCH_UI_UPDATE_HIDE_LOADING);
        mEmptyView.setText(resId);
        setGuideViewVisibility(false);
    }

    public void setServerErrMsg() {
        mUIHandler.sendEmptyMessage(SEARCH_UI_UPDATE_HIDE_LOADING);
        mEmptyView.setText(R.string.mr_server_error_try_later);
        setGuideViewVisibility(false);
    }

    private void setGuideViewVisibility(boolean show) {
        if (mGuideView != null) {
            mGuideView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void clearBodyMsg() {
        mUIHandler.sendEmptyMessage(SEARCH_UI_UPDATE_HIDE_LOADING);
        mEmptyView.setText(null);
        setGuideViewVisibility(false);
    }
    
    public void closeSearchResultUI(){
        release();
    }
    
    /**
     * Each target is null-checked, so views that setup() has not yet assigned are skipped.
     */
    public void setOnTouchListener(OnTouchListener listener) {
        if (mSearchResultContainer != null) {
            mSearchResultContainer.setOnTouchListener(listener);
        }

        if (mContentFrameLayout != null) {
            mContentFrameLayout.setOnTouchListener(listener);
        }

        if(mEmptyView !=null){
            mEmptyView.setOnTouchListener(listener);
        }
        
        if (mGuideView != null) {
            mGuideView.setOnTouchListener(listener);
        }
    }

    /**
     * mSearchResultContainer is used without a check, so this method and isSearchResultShown need
     * setup() to have found it.
     */
    public void showSearchResultView(boolean show) {
        if (show) {
            mSearchResultContainer.setVisibility(View.VISIBLE);
        } else {
            mSearchResultContainer.setVisibility(View.GONE);
        }

    }

    public boolean isSearchResultShown() {
        return (mSearchResultContainer.getVisibility() == View.VISIBLE ? true : false);
    }

    public void clickBtnBlankSearch() {
        mUIHandler.sendEmptyMessage(SEARCH_UI_UPDATE_HIDE_LOADING);
        mEmptyView.setText(R.string.mr_search_empty_message);
        setGuideViewVisibility(false);
    }

    public void release() {
        mAdapter.clear();
        if(mEmptyView != null){
            mEmptyView.setText(null);
        }
        SearchThumbnailManager.getInstance(mContext).release();
    }

    /**
     * query must not be null. Rows and empty text are always cleared first. A query that is
     * non-empty but shorter than SEARCH_AUTOCOMPLETE_LAUNCH_THRESHOLD only hides loading.
     * Otherwise the guide comes back only when result is null or empty.
     */
    public void reqAutoCompeletedSearch(CharSequence result, String query) {
        setGuideViewVisibility(false);
        mAdapter.clear();
        mEmptyView.setText(null);
        if (query.length() > 0 && query.length() < SEARCH_AUTOCOMPLETE_LAUNCH_THRESHOLD) {
            mUIHandler.sendEmptyMessage(SEARCH_UI_UPDATE_HIDE_LOADING);
        } else if (result != null && !TextUtils.isEmpty(result)) {
        } else {
            setGuideViewVisibility(true);
        }
    }

    public ArrayAdapter<SearchResult> getResultAdpater() {
        return mAdapter;
    }

    public void onMusicServiceResult(int resultCode, int result, Intent data) {

    }

    /**
     * Bottom padding goes to the container only when there are results, and to the guide only
     * while it is visible; otherwise each gets 0. For example, with 3 results, paddingBottom 120
     * and a hidden guide, the container gets 120 and the guide gets 0.
     */
    public void onGlobalLayout(View headerView, int paddingBottom) {
        if (mAdapter.getCount() > 0) {
            adjustSearchResult(headerView, paddingBottom);
        } else {
            adjustSearchResult(headerView, 0);
        }

        if (mGuideView != null && mGuideView.getVisibility() == View.VISIBLE) {
            adjustGuideResult(mGuideView, paddingBottom);
            mGuideView.invalidate();
        } else {
            if (mGuideView != null) {
                adjustGuideResult(mGuideView, 0);
                mGuideView.invalidate();
            }
        }

    }

    /**
     * Only the bottom padding changes; left, top and right are read back and kept.
     * adjustGuideResult does the same for the guide view.
     */
    private void adjustSearchResult(View headerView, int paddingBottom) {
        if (mSearchResultContainer != null) {
            int left = mSearchResultContainer.getPaddingLeft();
            int right = mSearchResultContainer.getPaddingRight();
            int top = mSearchResultContainer.getPaddingTop();
            mSearchResultContainer.setPadding(left, top, right, paddingBottom);
        }
    }

    private void adjustGuideResult(View guideView, int paddingBottom) {
        if (guideView != null) {
            int left = guideView.getPaddingLeft();
            int right = guideView.getPaddingRight();
            int top = guideView.getPaddingTop();
            guideView.setPadding(left, top, right, paddingBottom);
        }
    }

    /**
     * The owner receives item clicks and row-button events as intents, can adjust the inflated
     * guide, and supplies the thumbnail flag that decides both the adapter and the scroll
     * listener.
     */
    public static interface ISearchResult {
        public void onSearchResultItemClick(SearchResult result, AdapterView<?> parent, View view,
                int position, long id);

        public void onSearchResultItemEvent(Intent intent);

        public void modifyGuideView(View rootView);

        public boolean hasThumbNailImgInList();
    }

    /**
     * Stored under the key that restoreStatus reads. putParcelableArrayList requires SearchResult
     * to be Parcelable.
     */
    public void saveStatus(Bundle outState) {
        if (outState != null) {
            ArrayList<SearchResult> searchResultList = new ArrayList<SearchResult>();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                searchResultList.add(mAdapter.getItem(i));
            }
            outState.putParcelableArrayList("RESTORE_SEARCH_RESULT_LIST", searchResultList);
        }
    }

    public void restoreStatus(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            List<SearchResult> searchResultList = new ArrayList<SearchResult>();
            ArrayList<SearchResult> list = savedInstanceState
                    .getParcelableArrayList("RESTORE_SEARCH_RESULT_LIST");
            // The adapter is cleared even when the saved list is missing or empty, so a restore
            // never leaves stale rows.
            mAdapter.clear();
            if (list != null && list.size() > 0) {
                mAdapter.addAll(list);
            }
            mAdapter.notifyDataSetChanged();
        }

    }

}
