/*
 * Loads promotion rows through a CursorLoader, splits them into two RecyclerView grids and drives
 * a sliding panel that the main activity owns. onCreate disables the slide and starts the loader,
 * and onCreateView builds the views, hands the grab bar to the activity and sets the grid span
 * count. onLoadFinished then fills or reuses the two adapters and enables the slide when rows
 * exist. The activity reports expand and collapse through setSlideExpanded, which arms the tab
 * clicks or resets scroll and item state. The top grab image pulses through one shared
 * ValueAnimator, and mIsGrabAniPlaying gates its starts and cancels.
 */
package com.samsung.radio.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.util.Logger;
import com.samsung.radio.model.EventModel;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.provider.database.StationTable;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.submitlog.AnalyticsLogger;

import java.util.ArrayList;

/**
 * Shows the exhibition event lists in a slide drawer.
 *
 */
public class ExhibitionFragment extends MusicRadioBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        ExhibitionAdapter.OnExhibitionActionListener {

    private static final String LOG_TAG = ExhibitionFragment.class.getSimpleName();

    private MusicRadioMainActivity mActivity;

    private View mMainContainer;
    private LinearLayout mExhibitionBar;
    private LinearLayout mTabFrame;

    private RelativeLayout mFreshThisWeekOnlyTab;
    private RelativeLayout mTabFreshThisWeek;
    private RelativeLayout mTabEvent;
    private ImageView mTabIndicatorFreshThisWeek;
    private ImageView mTabIndicatorEvent;

    /**
     * Fades the top grab image from 0 to 1 and back to 0 in each run; it is built once in
     * onCreateView and restarted by the listener that runGrabAnimation adds.
     */
    private ValueAnimator opacityAniTop;
    private ImageView mGrabBarTop;
    private ImageView mGrabBarBottom;

    private final int GRAB_ANI_COMMON_DELAY_TIME = 500;
    /**
     * Number of animator starts the listener in runGrabAnimation allows before it stops restarting
     * and restores the normal grab state.
     */
    private final int GRAB_ANI_REPEAT_COUNT = 3;
    private final int GRAB_ANI_DURATION = 1000;

    private RecyclerView mExhibitionFTWList;
    private RecyclerView mExhibitionEventList;
    private ExhibitionAdapter mExhibitionFTWAdapter;
    private ExhibitionAdapter mExhibitionEventAdapter;

    private StaggeredGridLayoutManager mFTWLayoutManager;
    private StaggeredGridLayoutManager mEventLayoutManager;
    /**
     * Grid columns are two side by side in landscape and one in portrait, applied both in
     * onCreateView and in onConfigurationChanged.
     */
    private final int GRID_SPAN_COUNT_LANDSCAPE = 2;
    private final int GRID_SPAN_COUNT_PORTRAIT = 1;

    /**
     * Set by onLoadFinished: true only when the last load kept at least one row after station
     * filtering.
     */
    private boolean mIsExhibitionItemExist = false;
    /**
     * Mirrors the last setSlideExpanded call; the tab click handler and the grab animation's end
     * and cancel callbacks read it.
     */
    private boolean mIsSlideExpanded = false;
    /**
     * True from a start in runGrabAnimation until the animator ends its last repeat or is
     * cancelled, so overlapping starts are refused.
     */
    private boolean mIsGrabAniPlaying = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(LOG_TAG, "onCreate", "ExhibitionFragment created.");
        mActivity = (MusicRadioMainActivity) getActivity();
        // The slide stays disabled until onLoadFinished finds at least one row; loader results
        // arrive later through this fragment's LoaderCallbacks.
        mActivity.setExhibitionSlideEnabled(false, false);
        getLoaderManager().initLoader(R.id.mr_events_loader, null, this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        Logger.debug(LOG_TAG, "onCreateView", "ExhibitionFragment view created.");

        mMainContainer = inflater.inflate(R.layout.mr_fragment_exhibition, container, false);

        final RelativeLayout drawerContentFrame = (RelativeLayout) mMainContainer
                .findViewById(R.id.mr_exhibition_content_frame);
        mExhibitionBar = (LinearLayout) mMainContainer
                .findViewById(R.id.mr_exhibition_grab_bar);
        mGrabBarTop = (ImageView) mMainContainer
                .findViewById(R.id.mr_exhibition_grab_bar_top);
        mGrabBarBottom = (ImageView) mMainContainer
                .findViewById(R.id.mr_exhibition_grab_bar_bottom);

        mFreshThisWeekOnlyTab = (RelativeLayout) mMainContainer
                .findViewById(R.id.mr_exhibition_ftw_only_frame);
        mTabFrame = (LinearLayout) mMainContainer
                .findViewById(R.id.mr_exhibition_tab_frame);
        mTabFreshThisWeek = (RelativeLayout) mMainContainer
                .findViewById(R.id.mr_exhibition_tab_ftw);
        mTabEvent = (RelativeLayout) mMainContainer
                .findViewById(R.id.mr_exhibition_tab_event);
        mTabIndicatorFreshThisWeek = (ImageView) mMainContainer
                .findViewById(R.id.mr_exhibition_tab_indicator_ftw);
        mTabIndicatorEvent = (ImageView) mMainContainer
                .findViewById(R.id.mr_exhibition_tab_indicator_event);

        mExhibitionFTWList = (RecyclerView) mMainContainer
                .findViewById(R.id.mr_exhibition_list_ftw);
        mExhibitionEventList = (RecyclerView) mMainContainer
                .findViewById(R.id.mr_exhibition_list_event);

        // Sums the two grab images' intrinsic heights and the interval, truncates to int, adds the
        // padding and truncates again; e.g. 10 + 12 + 4.5 = 26.5 becomes 26, then 26 + 3.7 = 29.7
        // becomes 29.
        int grabBarHeight = (int) ((int) (mGrabBarTop.getDrawable()
                .getIntrinsicHeight()
                + mGrabBarBottom.getDrawable().getIntrinsicHeight()
                + mActivity.getResources().getDimension(R.dimen.mr_exhibition_grab_interval))
                + mActivity.getResources().getDimension(R.dimen.mr_exhibition_grab_padding));
        // The activity sets up the sliding panel from the content frame, the grab bar and this
        // height.
        mActivity.onSlidingPanelCreated(drawerContentFrame, mExhibitionBar, grabBarHeight);

        opacityAniTop = ValueAnimator.ofFloat(0.0f, 1.0f, 0.0f);
        opacityAniTop.setStartDelay(GRAB_ANI_COMMON_DELAY_TIME);
        opacityAniTop.setDuration(GRAB_ANI_DURATION);
        opacityAniTop.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                mGrabBarTop.setAlpha((Float) animation.getAnimatedValue());
            }
        });

        // Starts in the collapsed look: top image hidden, bottom image per offline mode.
        setGrabNormalState(false);
        // The FTW tab is shown first; the tabs get no click listener until the slide expands.
        onTabSelected(mTabFreshThisWeek.getId());

        int spanCount = 1;
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = GRID_SPAN_COUNT_LANDSCAPE;
        } else {
            spanCount = GRID_SPAN_COUNT_PORTRAIT;
        }
        // Orientation 1 is StaggeredGridLayoutManager.VERTICAL; each list gets its own manager
        // because a layout manager can belong to only one RecyclerView.
        mFTWLayoutManager = new StaggeredGridLayoutManager(spanCount, 1);
        mFTWLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        mEventLayoutManager = new StaggeredGridLayoutManager(spanCount, 1);
        mEventLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        mExhibitionFTWList.setLayoutManager(mFTWLayoutManager);
        mExhibitionEventList.setLayoutManager(mEventLayoutManager);

        return mMainContainer;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The guards cover a configuration change that arrives before onCreateView has built the
        // managers or before the first load has built the adapters.
        if (mFTWLayoutManager != null && mEventLayoutManager != null) {
            int spanCount = 1;
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                spanCount = GRID_SPAN_COUNT_LANDSCAPE;
            } else {
                spanCount = GRID_SPAN_COUNT_PORTRAIT;
            }
            mFTWLayoutManager.setSpanCount(spanCount);
            mEventLayoutManager.setSpanCount(spanCount);
        }

        if (mExhibitionFTWAdapter != null && mExhibitionEventAdapter != null) {
            mExhibitionFTWAdapter.setConfigurationChanged();
            mExhibitionEventAdapter.setConfigurationChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.debug(LOG_TAG, "onDestroyView", "Destroy adapter and recycler view");

        // Dropping the adapters here makes the next onLoadFinished build new ones for the new
        // views instead of refilling ones bound to destroyed lists.
        if (mExhibitionFTWAdapter != null && mExhibitionEventAdapter != null) {
            mExhibitionFTWAdapter.clearAll();
            mExhibitionEventAdapter.clearAll();
            mExhibitionFTWAdapter = null;
            mExhibitionEventAdapter = null;
        }
        if (mExhibitionFTWList != null && mExhibitionEventList != null) {
            mExhibitionFTWList.setAdapter(null);
            mExhibitionEventList.setAdapter(null);
            mExhibitionFTWList = null;
            mExhibitionEventList = null;
        }
    }

    /**
     * change slide drawer state.
     *
     * @param newState true if the slide drawer is expanded
     */
    public void setSlideExpanded(boolean newState) {
        Logger.debug(LOG_TAG, "setSlideExpanded", "Set slide state expanded : " + newState);
        mIsSlideExpanded = newState;

        // While expanded both tabs share mOnClick; when collapsed the listeners are removed so
        // taps on the hidden tabs do nothing.
        if (mIsSlideExpanded) {
            mTabFreshThisWeek.setOnClickListener(mOnClick);
            mTabEvent.setOnClickListener(mOnClick);
        } else {
            mTabFreshThisWeek.setOnClickListener(null);
            mTabEvent.setOnClickListener(null);

            // reset
            mExhibitionFTWList.scrollToPosition(0);
            // Collapsing returns both lists to the top and puts every adapter item back in its
            // initial state, so the next expand starts fresh.
            mExhibitionEventList.scrollToPosition(0);
            if (mExhibitionFTWAdapter != null && mExhibitionEventAdapter != null) {
                mExhibitionFTWAdapter.setAllItemsInitState();
                mExhibitionEventAdapter.setAllItemsInitState();
            }
        }
    }

    /**
     * Set the alpha value of grab bar
     *
     * @param bExpand true if the slide drawer is expanded
     */
    private void setGrabNormalState(boolean bExpand) {
        // The top image is always hidden here; the bottom image is 0.15 in offline mode, otherwise
        // hidden when expanded and fully shown when collapsed.
        if (mGrabBarTop != null && mGrabBarBottom != null) {
            mGrabBarTop.setAlpha(0.0f);
            if (OfflineManager.getInstance().isOfflineMode()) {
                mGrabBarBottom.setAlpha(0.15f);
            } else {
                mGrabBarBottom.setAlpha(bExpand ? 0.0f : 1.0f);
            }
        }
    }

    /**
     * stop playing grab bar animation
     */
    public void cancelGrabAnimation() {
        // Cancelling fires onAnimationCancel in the listener, which clears the flag and restores
        // the grab state.
        if (mIsGrabAniPlaying) {
            opacityAniTop.cancel();
        }
    }

    /**
     * play grab bar animation
     */
    public void runGrabAnimation() {
        // A run starts only when none is active, offline mode is off and the network is available.
        if (!mIsGrabAniPlaying && !OfflineManager.getInstance().isOfflineMode()
                && NetworkUtils.isNetworkAvailable()) {

            opacityAniTop.start();
            mIsGrabAniPlaying = true;
            opacityAniTop.addListener(new Animator.AnimatorListener() {
                // Counts the animator's starts; onAnimationEnd restarts it while count is below
                // GRAB_ANI_REPEAT_COUNT, so once the count reaches 3 the next end stops and
                // restores the grab state.
                int count = 0;

                @Override
                public void onAnimationStart(Animator animation) {
                    count += 1;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The flag check lets a cancel that cleared mIsGrabAniPlaying stop the restart
                    // chain.
                    if (count < GRAB_ANI_REPEAT_COUNT && mIsGrabAniPlaying) {
                        opacityAniTop.start();
                    } else {
                        mIsGrabAniPlaying = false;
                        setGrabNormalState(mIsSlideExpanded);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    mIsGrabAniPlaying = false;
                    setGrabNormalState(mIsSlideExpanded);
                }
            });

        }
    }

    /**
     * Reports whether the last load kept at least one row.
     */
    public boolean isExhibitionItemExist() {
        return mIsExhibitionItemExist;
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Logger.debug(LOG_TAG, "onCreateLoader", "id : " + id);
        // Maps the promotion table's columns to the event column names that getEventListFromCursor
        // reads, sorted by ordinal.
        switch (id) {
            case R.id.mr_events_loader:
                // The panel's items are the promotion-home rows PromotionHomeManager stores (nothing fills
                // the events table), read under the event column names the panel uses.
                return new CursorLoader(MusicRadioApp.getAppContext(), RadioContract.PromotionHome2.getUri(),
                        new String[] {"promtion_home_ordinal AS events_ordinal", "promtion_home_promotion_type AS events_event_type",
                                "promtion_home_promotion_id AS events_event_id", "promtion_home_station_id AS events_station_id",
                                "promtion_home_title AS events_station_title", "promtion_home_image_url AS events_image_url",
                                "promtion_home_genre_name AS events_summary", "promtion_home_description AS events_description",
                                "promtion_home_link_url AS events_link_url", "promtion_home_link_type AS events_link_type"},
                        null, null, "events_ordinal");
            default:
                throw new IllegalArgumentException("loader id not recognized: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Logger.debug(LOG_TAG, "onLoadFinished", "cursor : " + cursor.toString());
        switch (loader.getId()) {
            case R.id.mr_events_loader:
                // Events ordered by ordinal
                ArrayList<EventModel> orderedEventList = getEventListFromCursor(cursor);

                ArrayList<EventModel> ftwList = new ArrayList<EventModel>();
                ArrayList<EventModel> eventList = new ArrayList<EventModel>();

                // With no rows the grab bar is removed from layout and the adapters keep whatever
                // they held.
                if (orderedEventList.size() > 0) {
                    mIsExhibitionItemExist = true;
                    mExhibitionBar.setVisibility(View.VISIBLE);
                    // The slide is enabled only while the network is available and offline mode is
                    // off, even when rows exist.
                    mActivity.setExhibitionSlideEnabled(
                            NetworkUtils.isNetworkAvailable() && !OfflineManager.getInstance().isOfflineMode(),
                            false);

                    // Event type is FTW
                    for (EventModel eventItem : orderedEventList) {
                        // Type "1" rows go to the FTW tab; every other type, null included, goes
                        // to the event tab.
                        if ("1".equals(eventItem.getEventType())) {
                            ftwList.add(eventItem);
                        } else {
                            eventList.add(eventItem);
                        }
                    }

                    // Set tab
                    // If event items is exist, ftw and event tab
                    if (eventList.size() > 0) {
                        mTabFrame.setVisibility(View.VISIBLE);
                        mFreshThisWeekOnlyTab.setVisibility(View.INVISIBLE);
                    } else {
                        mTabFrame.setVisibility(View.INVISIBLE);
                        mFreshThisWeekOnlyTab.setVisibility(View.VISIBLE);
                    }

                    // Adapters are built on the first load after the view is created and refilled
                    // on later loads; only the FTW adapter reports actions back to this fragment.
                    if (mExhibitionFTWAdapter == null) {
                        mExhibitionFTWAdapter = new ExhibitionAdapter(mActivity, ftwList);
                        mExhibitionFTWAdapter.setOnExhibitionActionListener(this);
                        mExhibitionFTWList.setAdapter(mExhibitionFTWAdapter);
                    } else {
                        mExhibitionFTWAdapter.clearAll();
                        mExhibitionFTWAdapter.setItems(ftwList);
                    }

                    if (mExhibitionEventAdapter == null) {
                        mExhibitionEventAdapter = new ExhibitionAdapter(mActivity, eventList);
                        mExhibitionEventList.setAdapter(mExhibitionEventAdapter);
                    } else {
                        mExhibitionEventAdapter.clearAll();
                        mExhibitionEventAdapter.setItems(eventList);
                    }

                    // Each non-empty load tries to pulse the grab bar; runGrabAnimation ignores
                    // the call while a run is in progress.
                    runGrabAnimation();
                } else {
                    mIsExhibitionItemExist = false;
                    mExhibitionBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Logger.debug(LOG_TAG, "onLoaderReset", "loader : " + loader);
        switch (loader.getId()) {
            case R.id.mr_events_loader:
                break;
            default:
                // Any loader id other than the events loader is rejected.
                throw new IllegalArgumentException("loader id not recognized: " + loader.getId());
        }
    }

    private ArrayList<EventModel> getEventListFromCursor(Cursor c) {
        final ArrayList<EventModel> eventItemList = new ArrayList<EventModel>();

        // An empty cursor yields an empty list.
        if (c.moveToFirst()) {
            do {
                EventModel item = new EventModel(
                        c.getInt(c.getColumnIndex("events_ordinal")),
                        c.getString(c.getColumnIndex("events_event_type")),
                        c.getString(c.getColumnIndex("events_event_id")),
                        c.getString(c.getColumnIndex("events_station_id")),
                        c.getString(c.getColumnIndex("events_station_title")),
                        c.getString(c.getColumnIndex("events_image_url")),
                        c.getString(c.getColumnIndex("events_summary")),
                        c.getString(c.getColumnIndex("events_description")),
                        c.getString(c.getColumnIndex("events_link_url")),
                        c.getString(c.getColumnIndex("events_link_type"))
                        );

                // FTW rows whose station id has no match in the station table are dropped; e.g.
                // rows of types 1, 1, 2 where the second row's station is absent give a list of
                // two rows.
                if ("1".equals(item.getEventType())
                        && StationTable.getInstance().countByColumn("station_id", item.getStationId()) == 0) {
                    Logger.debug(LOG_TAG, "dataAsItemsList",
                            "Not exist station. id : " + item.getStationId() + ", station title : "
                                    + item.getStationTitle());
                    // In a do-while, continue still evaluates moveToNext, so the loop moves past
                    // the skipped row.
                    continue;
                } else {
                    eventItemList.add(item);
                }

            } while (c.moveToNext());
        }

        return eventItemList;
    }

    /**
     * Shows the chosen tab's indicator and list and hides the other's; unknown ids change nothing.
     */
    private void onTabSelected(final int tabId) {
        switch (tabId) {
            case R.id.mr_exhibition_tab_ftw:
                mTabFreshThisWeek.setSelected(true);
                mTabEvent.setSelected(false);
                mTabIndicatorFreshThisWeek.setVisibility(View.VISIBLE);
                mTabIndicatorEvent.setVisibility(View.GONE);

                mExhibitionFTWList.setVisibility(View.VISIBLE);
                mExhibitionEventList.setVisibility(View.GONE);
                break;
            case R.id.mr_exhibition_tab_event:
                mTabFreshThisWeek.setSelected(false);
                mTabEvent.setSelected(true);
                mTabIndicatorFreshThisWeek.setVisibility(View.GONE);
                mTabIndicatorEvent.setVisibility(View.VISIBLE);

                mExhibitionFTWList.setVisibility(View.GONE);
                mExhibitionEventList.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Attached to the tabs only while expanded, and it checks mIsSlideExpanded again before
     * switching.
     */
    private View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.mr_exhibition_tab_ftw:
                case R.id.mr_exhibition_tab_event:
                    if (mIsSlideExpanded) {
                        onTabSelected(view.getId());
                        // Each accepted tab switch logs a page view.
                        AnalyticsLogger.getInstance(mActivity).logPageView(ExhibitionFragment.this, "2");
                    }
                    break;
            }
        }
    };

    @Override
    public void onPlayButtonClick() {
        // Play clicks come from the FTW adapter and toggle playback through the playback client.
        if (mPlaybackServiceHelper != null) {
            // Nothing happens when no playback helper is set.
            mPlaybackServiceHelper.togglePlayback();
        }
    }
}
