/*
 * Shows the user's saved stations in a drawer list and lets them reorder, sort, rename, play and
 * mark stations for offline download. A CursorLoader reads the stations ordered by
 * mystation_ordinal, and onLoadFinished wraps each row, rebuilds the id-to-add-date map and
 * reapplies the sort option kept in preferences. Reordering turns on drag-and-drop mode in one of
 * two ways: from the overflow menu, which shows Done and Cancel buttons, or by a long click, which
 * commits or cancels as soon as the drop ends. commitReorder then writes 1-based positions from a
 * background thread. Rename and offline requests go to the remote service, and their results come
 * back through onServiceResult; network and offline-sync broadcasts close the drawer or refresh
 * the rows.
 */
package com.samsung.radio.fragment.mystation;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.draglist.DragAndDropListener;
import com.samsung.radio.draglist.RowDragStarter;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.OnMyStationsModifiedListener;
import com.samsung.radio.fragment.PlayHistoryFragment;
import com.samsung.radio.fragment.SpawnableDrawerFragment;
import com.samsung.radio.fragment.dialog.DuplicateStationNameDialog;
import com.samsung.radio.fragment.dialog.offline.DownloadedStationsGuideDialog;
import com.samsung.radio.fragment.dialog.offline.NoStationsDownloadedDialog;
import com.samsung.radio.model.Station;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.offline.OfflineModeListener;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.manager.pizza.OfflineStationManager;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.view.DragScrollListener;
import com.samsung.radio.view.collapse.HeightAnimation;
import com.samsung.radio.view.widget.ScrollableDragAndDropListView;
import com.samsung.radio.view.widget.SoftKeyboardAwareEditText;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Pattern;

/**
 * A fragment that displays the user's My Stations in a menu list form.
 */
public class ManageMyStationsFragment extends SpawnableDrawerFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, DragAndDropListener, IManageMyStations, OfflineModeListener,
        DragScrollListener {

    /**
     * Auto-scroll durations are given per row and multiplied by the number of rows left to travel,
     * so a longer distance gets a longer, steadier scroll; the fast rate is used when the drag is
     * in the outer half of the edge region.
     */
    private static final int SCROLL_MILLIS_PER_ROW = 500;
    private static final int FAST_SCROLL_MILLIS_PER_ROW = 250;
    private static final String LOG_TAG = "ManageMyStationsFragment";

    /**
     * The adapter holds the on-screen order, which can differ from the cursor order after a sort
     * or a drag; commitReorder reads this adapter order, not the cursor.
     */
    private MyStationsListAdapter mMyStationsListAdapter;
    private TextView mEmptyView;
    private ScrollableDragAndDropListView mMyStationsList;
    /**
     * Last cursor from the loader, kept so that a cancelled reorder can rebuild the list without
     * waiting for a reload; it is nulled in onLoaderReset.
     */
    private Cursor mMyStationsCursor;

    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks;
    /**
     * Maps station id to its mystation_date value; it is rebuilt on every dataAsStationsList call
     * and is the only source sortByAddDate uses.
     */
    private Map<String, Long> mStationIdToAddDateMap = new HashMap<String, Long>();
    private BroadcastReceiver mNetworkMonitor;
    private BroadcastReceiver mOfflineDownloadMonitor;
    /**
     * True while rows can be dragged; it gates item clicks, the back-key handling and the drag
     * listener on the list.
     */
    private boolean mIsRowDndEnabled = false;
    /**
     * Set only by a long click: the drop then commits at once, or is cancelled, with no
     * Done/Cancel panel shown.
     */
    private boolean mIsManualReorderAutoCommit = false;
    /**
     * Set while the list auto-scrolls during a drag and cleared by stopScrolling; reported through
     * isScrollingDuringDnD.
     */
    private boolean mIsDnDScrolling = false;
    private OnMyStationsModifiedListener mCallback;
    private View mActionButtonPanel;
    private View mOverflowOptionsMenu;
    private ContextMenuIconClickListener mOptionMenuListener;
    
    /**
     * Row, name and id of the station last put into rename mode; the duplicate-name dialog uses
     * them to reopen the same rename field.
     */
    private View mLastRenameRequestStationRowView = null;

    private String mLastRenameRequestStationName = null;

    private String mLastRenameRequestStationId = null;

    /**
     * Static, so one queue is shared by every instance of this fragment; views are added by
     * queueDropTargetsForCollapse and drained by collapseQueuedDropTargets.
     */
    private static Queue<View> mDropTargetsToBeCollapsed = new LinkedList<View>();

    private MyStationWrapperAlphabeticalComparator mAlphaComparator;

    private View mLoading = null;
    /**
     * Sort option that was stored before the current menu choice or long click;
     * onManualReorderCancel uses it to restore the earlier order.
     */
    private int mPreOption;

    // Position of the row whose long click started the reorder, -1 if none.
    private int mPosLongClick = -1;

    /**
     * Runs the ordinal update off the UI thread and reports the boolean result through the given
     * Handler, whose handleMessage runs on the thread that created that Handler.
     */
    private class UpdateMyStationOrdinal extends Thread {
        private Handler mHandle = null;
        private Station[] mStations = null;
        UpdateMyStationOrdinal(Handler handle, Station[] sts) {
            mHandle = handle;
            mStations = sts;
        }
        @Override
        public void run() {
            // Blocking service call; mMusicRadioServiceHelper and mMusicServiceAppID come from the
            // superclass.
            boolean result = mMusicRadioServiceHelper.updateMyStationsOrdinal(
                    mMusicServiceAppID, mStations);
            // The result is boxed into msg.obj, and the handler in commitReorder casts it back to
            // Boolean.
            Message msg = new Message();
            msg.obj = result;
            mHandle.sendMessage(msg);
        }
    }

    /**
     * The host activity must implement OnMyStationsModifiedListener; commitReorder calls it when
     * an ordinal update fails.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with the activity class name, so a host that is missing
            // the interface fails at attach time instead of later.
            mCallback = (OnMyStationsModifiedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().toString() + " must implement "
                    + OnMyStationsModifiedListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAlphaComparator = new MyStationWrapperAlphabeticalComparator();
        mLoaderCallbacks = this;
        // The loader starts here, before any view exists; onLoadFinished touches the list and menu
        // views, so it relies on onCreateView having run by the time results are delivered.
        getLoaderManager().initLoader(R.id.mr_my_stations_loader, null, mLoaderCallbacks);

        OfflineManager.getInstance().addOfflineModeStateListener(this);
        // Listens for connectivity and Wi-Fi state changes and closes the drawer once no network
        // is available or offline mode is on.
        mNetworkMonitor = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Leave this screen when the network is lost or offline mode is on.
                if (!NetworkUtils.isNetworkAvailable()
                        || OfflineManager.getInstance().isOfflineMode()) {
                    exitCurrentFragment();
                }
            }
        };

        final IntentFilter networkIntentFilter = new IntentFilter();

        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        networkIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        // Both receivers are registered on the application context and must be unregistered on
        // that same context in onDestroy, or they outlive the fragment.
        getActivity().getApplicationContext().registerReceiver(mNetworkMonitor, networkIntentFilter);

        // Any offline-sync completed or notify broadcast redraws the rows so their download state
        // is current, and it closes any open popup that may show stale choices.
        mOfflineDownloadMonitor = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.info("MARLO", "mOfflineDownloadMonitor",
                        "OfflineStation status is changed. intentAction:"
                                + intent.getAction() + " stopReason:"
                                + intent.getIntExtra("param_reason", -1));
                // Only redraws the rows; the underlying cursor data is not reloaded here.
                mMyStationsListAdapter.notifyDataSetChanged();
                dismissOptionMenu();
            }
        };

        final IntentFilter offlineDownloadIntentFilter = new IntentFilter();
        offlineDownloadIntentFilter.addAction("com.samsung.radio.service.ACTION_OFFLINE_STATION_SYNC_COMPLETED");
        offlineDownloadIntentFilter.addAction("com.samsung.radio.service.ACTION_OFFLINE_STATION_SYNC_NOTIFY");

        getActivity().getApplicationContext().registerReceiver(mOfflineDownloadMonitor,
                offlineDownloadIntentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With no container the fragment shows no UI, and the superclass onCreateView is skipped
        // as well.
        if (container == null) {
            return null;
        }

        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.mr_fragment_manage_my_stations, container, false);

        mLoading = v.findViewById(R.id.mr_loading_progress);
        // The spinner stays up until onLoadFinished hides it.
        showLoading(true);

        TextView title = (TextView) v.findViewById(R.id.mr_drawer_title);
        // The title text is swapped only when either feature flag is on; otherwise the layout's
        // own text stays.
        if ( MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStationPlusWithPromotion)||
                	MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.DisplayPlaylist)) {
        		title.setText(R.string.mr_my_stations_menu_item);
        }

        // The icon bounds are set by hand because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, draws nothing without bounds.
        int iconSize = (int) getActivity().getResources().getDimension(
                R.dimen.mr_global_menu_drawable_width);
        Drawable icon = getResources().getDrawable(R.drawable.icn_global_manage);
        icon.setBounds(0, 0, iconSize, iconSize);
        title.setCompoundDrawables(icon, null, null, null);
        
        // The cast to String assumes the title holds plain text, which holds here because it was
        // set from a string resource.
        if (MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.Capitalization)) {
            String s = ToastHelper.capitalizeWords((String) title.getText());
            title.setText(s);
        }

        mActionButtonPanel = v.findViewById(R.id.mr_action_button_container);
        TextView tvCancel = (TextView) v.findViewById(R.id.mr_cancel_button);
        TextView tvOK = (TextView) v.findViewById(R.id.mr_done_button);
        tvOK.setAllCaps(true);
        tvCancel.setAllCaps(true);
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onManualReorderCancel();
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onManualReorderDone();
            }
        });

        // The container must be focusable in touch mode to receive key events such as Back.
        container.setFocusableInTouchMode(true);
        container.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isEventHandled = false;
                // Back is consumed only in drag mode and only on key up; otherwise it passes on to
                // the activity as usual.
                if (isListRowDragAndDropEnabled()) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)
                            && (event.getAction() == KeyEvent.ACTION_UP)) {
                        onManualReorderCancel(); // Same behavior as clicking
                                                 // cancel button
                        isEventHandled = true;
                    }
                }
                return isEventHandled;
            }
        });

        // The adapter starts empty and is filled by onLoadFinished; this fragment is passed three
        // times because it serves as the adapter's listener for several roles.
        mMyStationsListAdapter = new MyStationsListAdapter(getActivity(),
                R.layout.mr_drawer_manage_my_stations_menu_list_item_dnd,
                R.id.mr_element_text,
                new ArrayList<MyStationWrapper>(0), this, this, this);

        mMyStationsList = (ScrollableDragAndDropListView) v.findViewById(R.id.mr_my_stations_list);
        mMyStationsList.setAdapter(mMyStationsListAdapter);
        // List-level clicks are off; row clicks and long clicks reach onItemClick and
        // onItemLongClick through the adapter instead.
        mMyStationsList.setClickable(false);
        mMyStationsList.setLongClickable(false);
        mEmptyView = (TextView) v.findViewById(R.id.mr_empty_view);
        mEmptyView.setText(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_manage_stations_empty_message));

        // Each label gets a trailing space, and the click handler trims it before comparing with
        // the string resources.
        String[] optionMenuNameArray = getResources().getStringArray(
                R.array.mr_manage_my_stations_overflow_menu_item_array);
        ArrayList<String> optionMenuNameList = new ArrayList<String>();

        // Without the SortAtoZ feature, the sort-by-name entry is dropped by comparing each label
        // with its string resource.
        if (!MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.SortAtoZ)) {
            String excludedOption = getString(R.string.mr_favorite_songs_list_header_menu_option_sortby_name);
            for (String option : optionMenuNameArray) {
                if (!excludedOption.equals(option)) {
                    optionMenuNameList.add(option + " ");
                }
            }
        } else {
            for (String option : optionMenuNameArray) {
                optionMenuNameList.add(option + " ");
            }
        }

        mOverflowOptionsMenu = v.findViewById(R.id.mr_context_menu_icon);
        mOptionMenuListener = new ContextMenuIconClickListener(getActivity(),
                optionMenuNameList.toArray(new String[optionMenuNameList.size()]));
        mOverflowOptionsMenu.setOnClickListener(mOptionMenuListener);
        // Kept hidden until onLoadFinished sees at least one station.
        mOverflowOptionsMenu.setVisibility(View.GONE);
        
        mOverflowOptionsMenu.setContentDescription(getActivity().getApplicationContext().getText(
                R.string.mr_accessibility_more_option));

        mOptionMenuListener
                .setPopupOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The label is trimmed to undo the trailing space added when the menu was
                        // built.
                        String menuItem = (String) parent.getItemAtPosition(position);
                        if (menuItem != null) {
                            menuItem = menuItem.trim();

                            // The menu is disabled while a choice is applied; onLoadFinished, the
                            // Cancel path, or the same-option branch turns it back on.
                            mOverflowOptionsMenu.setEnabled(false);
                            // The stored option is read before it is overwritten, so Cancel can
                            // restore the earlier sort.
                            mPreOption = PreferencesHelper.getInt(
                                    "com.samsung.radio.managemystation.option",
                                    -1);
                            Logger.debug(LOG_TAG, "OptionMenuClick", "onItemClick menuItem : "
                                    + menuItem);
                            if (null != menuItem) {
                                if (menuItem.equals(getString(R.string.mr_reorder_stations_menu_item))) {
                                    // Menu-driven reorder: auto-commit stays false, so the
                                    // Done/Cancel panel is shown.
                                    setListRowDragAndDropEnabled(true);
                                    PreferencesHelper.putInt(
                                            "com.samsung.radio.managemystation.option",
                                            R.string.mr_reorder_stations_menu_item);
                                } else if (menuItem
                                        .equals(getString(R.string.mr_favorite_songs_list_header_menu_option_sortby_name))) {
                                    // Choosing the sort that is already active does nothing except
                                    // re-enable the menu; this avoids a redundant write to the
                                    // service.
                                    if (mPreOption != R.string.mr_favorite_songs_list_header_menu_option_sortby_name) {
                                        sortAlphabetically();
                                        // commitReorder persists the newly sorted adapter order as
                                        // 1-based ordinals.
                                        commitReorder();

                                        PreferencesHelper.putInt(
                                                "com.samsung.radio.managemystation.option",
                                                R.string.mr_favorite_songs_list_header_menu_option_sortby_name);
                                    } else {
                                        mOverflowOptionsMenu.setEnabled(true);
                                    }
                                } else if (menuItem
                                        .equals(getString(R.string.mr_favorite_songs_list_header_menu_option_sortby_date))) {
                                    // Same rule as the name sort: the date sort and commit run
                                    // only when this is not already the stored option.
                                    if (mPreOption != R.string.mr_favorite_songs_list_header_menu_option_sortby_date) {
                                        sortByAddDate();
                                        commitReorder();

                                        PreferencesHelper.putInt(
                                                "com.samsung.radio.managemystation.option",
                                                R.string.mr_favorite_songs_list_header_menu_option_sortby_date);
                                    } else {
                                        mOverflowOptionsMenu.setEnabled(true);
                                    }
                                }
                            }
                        }
                    }
                });

        return v;
    }

    /**
     * Does nothing before onCreateView has found the progress view.
     */
    @Override
    public void showLoading(boolean show) {
        if (null == mLoading) {
            return;
        }
        mLoading.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Get method of listener
     *
     * @return mCallback
     */
    @Override
    public OnMyStationsModifiedListener getOnMyStationsModifiedListener() {
        return mCallback;
    }

    @Override
    public void onDestroyView() {
        // Popups are dismissed before the views go away, and any open rename field is closed so
        // its keyboard is hidden.
        dismissOptionMenu();

        super.onDestroyView();
        dismissStationRenameComponents();
    }

    @Override
    public void onDestroy() {
        // Undoes each registration made in onCreate.
        OfflineManager.getInstance().removeOfflineModeStateListener(this);
        getActivity().getApplicationContext().unregisterReceiver(mNetworkMonitor);
        getActivity().getApplicationContext().unregisterReceiver(mOfflineDownloadMonitor);

        super.onDestroy();
    }

    /**
     * Only the stations loader is handled; any other id throws.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id != R.id.mr_my_stations_loader) {
            throw new IllegalArgumentException("loader id not recognized: " + id);
        }
        return createMyStationsLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        final int loaderId = loader.getId();
        if (loaderId != R.id.mr_my_stations_loader) {
            throw new IllegalArgumentException("loader id not recognized: " + loaderId);
        }

        showLoading(false);
        dismissOptionMenu();
        mOverflowOptionsMenu.setEnabled(true);

        // The cursor is kept for onManualReorderCancel, which rebuilds the list from it.
        mMyStationsCursor = data;

        List<MyStationWrapper> entries = dataAsStationsList(data);
        // The first visible position and its pixel offset are saved before the adapter is refilled
        // and restored after, so a reload does not jump the list to the top.
        int index = mMyStationsList.getFirstVisiblePosition();
        View v = mMyStationsList.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        mMyStationsListAdapter.clear();
        mMyStationsListAdapter.addAll(entries);
        mMyStationsList.setSelectionFromTop(index, top);

        // The stored option decides the shown order: the name and date options re-sort the cursor
        // rows, while the reorder option and an unset value of -1 keep the cursor's ordinal order.
        int flag = PreferencesHelper.getInt("com.samsung.radio.managemystation.option",
                -1);

        switch (flag) {

            case R.string.mr_reorder_stations_menu_item:
                Logger.debug(LOG_TAG, "onLoadFinished", "Reorder ");
                break;

            case R.string.mr_favorite_songs_list_header_menu_option_sortby_name:
                Logger.debug(LOG_TAG, "onLoadFinished", "Sorting by Name");
                sortAlphabetically();
                break;

            case R.string.mr_favorite_songs_list_header_menu_option_sortby_date:
                Logger.debug(LOG_TAG, "onLoadFinished", "Sorting by Date");
                sortByAddDate();
                break;

            default:
                Logger.debug(LOG_TAG, "onLoadFinished", "Not Reconized");
                break;
        }
        // The empty view is attached only after the first load, so the empty message does not
        // flash before data arrives.
        mMyStationsList.setEmptyView(mEmptyView);

        // The overflow icon shows only when there are stations and the Done/Cancel panel is not
        // visible.
        if (entries.size() > 0) {
            if (mActionButtonPanel.getVisibility() != View.VISIBLE) {
                mOverflowOptionsMenu.setVisibility(View.VISIBLE);
            } else {
                mOverflowOptionsMenu.setVisibility(View.GONE);
            }
        } else {
            mOverflowOptionsMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        final int loaderId = loader.getId();
        if (loaderId != R.id.mr_my_stations_loader) {
            throw new IllegalArgumentException("loader id not recognized: " + loaderId);
        }

        // The empty view is detached along with the data so the empty message does not show while
        // no loader data is present.
        mMyStationsList.setEmptyView(null);
        mMyStationsListAdapter.clear();

        // Null-out the cursor reference
        mMyStationsCursor = null;
    }

    private Loader<Cursor> createMyStationsLoader() {
        // Descending ordinal, so a station with a higher mystation_ordinal is listed first.
        String orderBy = "mystation_ordinal DESC ";
        return new CursorLoader(
                getActivity(),
                RadioContract.MyStations.getUri(),
                null,
                null,
                null,
                orderBy);
    }

    private List<MyStationWrapper> dataAsStationsList(Cursor data) {
        // The map is cleared first so stations no longer in the cursor leave no stale dates
        // behind.
        mStationIdToAddDateMap.clear();

        List<MyStationWrapper> entries = new ArrayList<MyStationWrapper>(data.getCount());
        if (data.moveToFirst()) {
            do {
                // Each column is looked up by name on every row; a missing column gives index -1,
                // and the cursor getter then fails.
                Station s =
                        Station.create(
                                data.getString(data.getColumnIndex("station_id")),
                                data.getString(data.getColumnIndex("station_track_id")),
                                data.getString(data.getColumnIndex("station_nexttrack_id")),
                                data.getString(data.getColumnIndex("station_station_name")),
                                data.getString(data.getColumnIndex("genre_name")),
                                data.getString(data.getColumnIndex("station_description")),
                                data.getString(data.getColumnIndex("station_type")),
                                data.getString(data.getColumnIndex("station_update_date")),
                                data.getInt(data.getColumnIndex("station_ordinal")),
                                data.getInt(data.getColumnIndex("station_is_hidden")));

                // The list-specific ordinal is kept beside the Station in the wrapper, separate
                // from station_ordinal.
                int ordinal = data.getInt(data.getColumnIndex("mystation_ordinal"));

                // Rows for which Station.create returns null are skipped and get no add-date
                // entry.
                if (s != null) {
                    entries.add(new MyStationWrapper(s, ordinal));
                    mStationIdToAddDateMap.put(
                            s.getStationId(),
                            data.getLong(data.getColumnIndex("mystation_date")));
                }

            } while (data.moveToNext());
        }

        return entries;
    }

    // -------------------------
    // DragAndDropListener methods:
    @Override
    public boolean isListRowDragAndDropEnabled() {
        // Also consulted by the adapter when it decides how to draw rows.
        return mIsRowDndEnabled;
    }

    /**
     * Leaves drag mode first and then persists the current adapter order.
     */
    private void onManualReorderDone() {
        setListRowDragAndDropEnabled(false);
        commitReorder();
    }

    /**
     * Drops every unsaved move by rebuilding the list from the cached cursor, then reapplies the
     * sort stored in mPreOption; if that option is the reorder one or unknown, the plain ordinal
     * order remains.
     */
    private void onManualReorderCancel() {
        setListRowDragAndDropEnabled(false);
        mOverflowOptionsMenu.setEnabled(true);

        // With no cursor yet, the list is left as it is.
        if (mMyStationsCursor != null) {
            List<MyStationWrapper> entries = dataAsStationsList(mMyStationsCursor);
            mMyStationsListAdapter.clear();
            mMyStationsListAdapter.addAll(entries);

            switch (mPreOption) {

                case R.string.mr_reorder_stations_menu_item:
                    Logger.debug(LOG_TAG, "onManualReorderCancel", "Pre Option : Reorder ");
                    break;

                case R.string.mr_favorite_songs_list_header_menu_option_sortby_name:
                    Logger.debug(LOG_TAG, "onManualReorderCancel", "Pre Option : Sorting by Name");
                    sortAlphabetically();
                    break;

                case R.string.mr_favorite_songs_list_header_menu_option_sortby_date:
                    Logger.debug(LOG_TAG, "onManualReorderCancel", "Pre Option : Sorting by Date");
                    sortByAddDate();
                    break;

                default:
                    Logger.debug(LOG_TAG, "onManualReorderCancel", "Pre Option : Not Reconized");
                    break;
            }
        }
    }

    /**
     * Turning drag mode on installs a drag listener that auto-scrolls near the list edges; turning
     * it off removes the listener and forgets the long-clicked row.
     */
    private void setListRowDragAndDropEnabled(boolean enabled) {
        mIsRowDndEnabled = enabled;
        if (enabled) {
            final float itemHeight = getResources().getDimension(
                    R.dimen.mr_manage_my_stations_menu_list_item_height);
            mMyStationsList.setOnDragListener(new View.OnDragListener() {
                // The edge region is one and a half rows high; for example, with 60 px rows the
                // top region is 0 to 90 px and the fast inner half is 0 to 45 px.
                private float scrollRegionHeight = itemHeight * 1.5f;

                @Override
                public boolean onDrag(View view, DragEvent e) {

                    AbsListView listView = (AbsListView) view;
                    switch (e.getAction()) {

                        case DragEvent.ACTION_DRAG_STARTED:
                            // Returning true only for DRAG_STARTED keeps the list subscribed to
                            // the rest of this drag's events.
                            return true;

                        case DragEvent.ACTION_DRAG_ENTERED:
                            break;

                        case DragEvent.ACTION_DRAG_LOCATION:
                            float dragY = e.getY();

                            // Near the top the list scrolls to row 0; for example, dragY 30 with
                            // first visible position 4 gives 250 ms times 4 rows, or 1000 ms.
                            if (dragY <= 0 + scrollRegionHeight) { // Top
                                mIsDnDScrolling = true;
                                listView.smoothScrollToPositionFromTop(
                                        0,
                                        0,
                                        (dragY <= 0 + scrollRegionHeight / 2 ? FAST_SCROLL_MILLIS_PER_ROW
                                                : SCROLL_MILLIS_PER_ROW)
                                                * listView
                                                        .getFirstVisiblePosition());
                            } else if (dragY >= listView.getHeight() - scrollRegionHeight) { // Bottom
                                mIsDnDScrolling = true;
                                // smooth scroll to bottom:
                                int target = mMyStationsListAdapter.getCount() - 1;
                                listView.smoothScrollToPositionFromTop(
                                        target,
                                        0,
                                        (dragY >= listView.getHeight()
                                                - scrollRegionHeight / 2 ? FAST_SCROLL_MILLIS_PER_ROW
                                                : SCROLL_MILLIS_PER_ROW)
                                                * (target - listView.getLastVisiblePosition()));
                            } else {
                                // Outside both edge regions any running auto-scroll is stopped at
                                // once.
                                stopScrolling();
                            }
                            break;

                        case DragEvent.ACTION_DRAG_EXITED:
                        case DragEvent.ACTION_DRAG_ENDED:
                        case DragEvent.ACTION_DROP:
                            stopScrolling();
                            break;

                        default:
                            break;
                    }
                    // Returning false for every other event leaves drop handling to the
                    // drag-and-drop list itself, which reports it back through onDnDActionDrop and
                    // onDnDActionEnd.
                    return false;
                }
            });
        } else {
            // Clears the long-click position so the adapter no longer treats that row as being
            // dragged.
            mMyStationsList.setOnDragListener(null);
            mPosLongClick = -1;
        }

        // Long-click reorder shows no Done/Cancel panel because it commits or cancels by itself
        // when the drop ends.
        if (!mIsManualReorderAutoCommit) {
            setActionButtonPanelVisibility(mIsRowDndEnabled ? View.VISIBLE : View.GONE);
        }
        mMyStationsListAdapter.notifyDataSetChanged();
        // The menu is disabled on entering and on leaving; it is turned on again by Cancel or by
        // the next load, which a committed reorder triggers.
        mOverflowOptionsMenu.setEnabled(false);
    }

    /**
     * With an activity the panel slides, and the overflow icon is swapped at the end of the
     * slide-out or at the start of the slide-in; without an activity both views change at once.
     */
    private void setActionButtonPanelVisibility(final int vis) {
        // if we have an activity, then do animation also
        if (getActivity() != null) {
            Animation slideAnim = null;
            // On slide-out the panel is hidden only in onAnimationEnd so the animation can play
            // while it is still visible.
            if (vis != View.VISIBLE) { // slide_out
                slideAnim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.mr_slide_out_station_rename_text);

                slideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mActionButtonPanel.setVisibility(vis);
                        mOverflowOptionsMenu.setVisibility(View.VISIBLE);
                    }
                });
            } else { // slide_in
                slideAnim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.mr_slide_in_station_rename_text);
                // On slide-in the overflow icon is hidden before the panel appears, so the two are
                // never shown together.
                mOverflowOptionsMenu.setVisibility(View.GONE);
                mActionButtonPanel.setVisibility(vis);
            }

            mActionButtonPanel.startAnimation(slideAnim);
        } else { // without an activity, no animation
            if (vis != View.VISIBLE) {
                mOverflowOptionsMenu.setVisibility(View.VISIBLE);
            } else {
                mOverflowOptionsMenu.setVisibility(View.GONE);
            }
            mActionButtonPanel.setVisibility(vis);
        }
    }

    /**
     * A drop at the same position counts as no move: auto-commit mode cancels, and menu mode waits
     * for Done or Cancel. Otherwise the entry moves in the adapter only, and auto-commit mode
     * commits right away.
     */
    @Override
    public void onDnDActionDrop(int startPos, int dropPos) {
        stopScrolling();
        if (startPos == dropPos) {
            if (mIsManualReorderAutoCommit) {
                onManualReorderCancel();
                mIsManualReorderAutoCommit = false;
            }
            return;
        }

        // Remove then insert at dropPos moves one row; for example, moving start 0 to drop 2 in
        // A,B,C,D gives B,C,A,D.
        MyStationWrapper entry = mMyStationsListAdapter.getItem(startPos);
        mMyStationsListAdapter.remove(entry);
        mMyStationsListAdapter.insert(entry, dropPos);

        // The auto-commit flag is cleared after use so a later menu-driven reorder shows the panel
        // again.
        if (mIsManualReorderAutoCommit) {
            onManualReorderDone();
            mIsManualReorderAutoCommit = false;
        }
    }

    /**
     * A drag that ends without a usable drop undoes auto-commit mode; in menu mode the drag state
     * is kept.
     */
    @Override
    public void onDnDActionEnd(int startPos) {
        if (mIsManualReorderAutoCommit) {
            onManualReorderCancel();
            mIsManualReorderAutoCommit = false;
        }
    }

    /**
     * Reports the flag set while the edge region drives the list.
     */
    @Override
    public boolean isScrollingDuringDnD() {
        return mIsDnDScrolling;
    }

    @Override
    public boolean isDnDScrolling() {
        return false;
    }

    /**
     * Passes the dragged row's visibility change on to the list widget.
     */
    @Override
    public void onDnDScrollChildVisibilityChanged(View startView, int startPosition) {
        mMyStationsList.dispatchChildVisibilityChanged(startView, startPosition);
    }

    @Override
    public void stopScrolling() {
        mIsDnDScrolling = false;
        // A zero-distance smooth scroll replaces any running smooth scroll, which stops the list
        // immediately.
        mMyStationsList.smoothScrollBy(0, 0); // Force stop scrolling immediately
    }

    /**
     * Views are only queued here; they shrink when collapseQueuedDropTargets runs.
     */
    @Override
    public void queueDropTargetsForCollapse(View... v) {
        for (View currV : v) {
            mDropTargetsToBeCollapsed.add(currV);
        }
    }

    /**
     * Restore the drop target to the normal row height.
     *
     * @param view drop target view
     */
    @Override
    public void resetDropTargetHeight(View view) {
        // The row height dimension is rounded to whole pixels; for example, 56.4 becomes 56.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        float itemHeight = getResources().getDimension(
                R.dimen.mr_manage_my_stations_menu_list_item_height);
        params.height = Math.round(itemHeight);
        view.setLayoutParams(params);
    }

    @Override
    public void dequeueAllDropTargetsForCollapse() {
        // Forgets the queued views without animating them.
        mDropTargetsToBeCollapsed.clear();
    }

    @Override
    public void collapseQueuedDropTargets() {
        // Drains the queue completely; each view shrinks over the platform short animation time
        // and then gets its full row height back so that a recycled row is drawn at normal size.
        while (!mDropTargetsToBeCollapsed.isEmpty()) {
            final View currDropTarget = mDropTargetsToBeCollapsed.poll();
            if (currDropTarget == null) {
                Logger.error(LOG_TAG, "collapseQueuedDropTargets", "drop target is null!!");
                continue;
            }

            final HeightAnimation animation = new HeightAnimation(
                    currDropTarget,
                    getResources().getInteger(android.R.integer.config_shortAnimTime),
                    1);
            animation.setInterpolator(new DecelerateInterpolator()); // Behaves
                                                                     // like
                                                                     // natural
                                                                     // deceleration
            currDropTarget.startAnimation(animation);
            // The listener is set after startAnimation, which still works because the animation
            // begins on the next drawing frame.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    resetDropTargetHeight(currDropTarget);
                }
            });
        }
    }
    /**
     * Update the reordered list of stations to the database.
     */
    private void commitReorder() {
        // Positions follow the adapter order and start at 1; for example, three rows get 1, 2 and
        // 3, with the top row getting 1.
        List<Station> reorderedMyStations = new ArrayList<Station>();
        int num = mMyStationsListAdapter.getCount();
        for (int i = 0; i < num; i++) {
            MyStationWrapper entry = mMyStationsListAdapter.getItem(i);
            entry.mStation.setLimit(i + 1);
            reorderedMyStations.add(entry.mStation);
        }
        // An empty list starts no thread and sends nothing.
        if (!reorderedMyStations.isEmpty()) {
            Station[] stationsArray = reorderedMyStations.toArray(new Station[reorderedMyStations
                    .size()]);
            // The Handler is created on the calling thread, the UI thread here, so the failure
            // callback runs there.
            final UpdateMyStationOrdinal ordinal = new UpdateMyStationOrdinal(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                    boolean flag = (Boolean) msg.obj;
                    // If the update is fail(msg.obj false) then update UI
                    if (!flag) {
                                // Only a failed update notifies the host; a success waits for the
                                // provider change to reload the cursor.
                                mCallback.beforeMyStationsReordered();
                            }
                    }
                    }, stationsArray);
            ordinal.start();
        }
    }
    /**
     * Sort alphabetically by station name.
     */
    private void sortAlphabetically() {
        // Sorts in place in the adapter only; a commitReorder call must follow to persist it.
        mMyStationsListAdapter.sort(mAlphaComparator);
    }
    /**
     * Sort by date added.
     */
    private void sortByAddDate() {
        mMyStationsListAdapter.sort(new Comparator<MyStationWrapper>() {
            @Override
            public int compare(MyStationWrapper object1, MyStationWrapper object2) {
                Long addDate1 = mStationIdToAddDateMap.get(object1.mStation.getStationId());
                Long addDate2 = mStationIdToAddDateMap.get(object2.mStation.getStationId());
                // Arguments are swapped so the newest date comes first; for example, dates 200 and
                // 100 put the 200 row before the 100 row. A station with no entry in the map would
                // give a null Long here.
                return addDate2.compareTo(addDate1); // Newer date first
            }
        });
    }

    /**
     * Change the station display to station rename view.
     *
     * @param stationDisplayView station display view value
     * @param currentStationName current station name
     * @param stationId station id
     */
    @Override
    public void showStationRenameComponents(final View stationDisplayView,
            final String currentStationName, final String stationId) {
        // These values are saved for the duplicate-name dialog, which reopens this same rename
        // field.
        mLastRenameRequestStationName = currentStationName;
        mLastRenameRequestStationId = stationId;
        mOverflowOptionsMenu.setVisibility(View.GONE);
        // Row subviews are found through view tags the adapter attached, not through findViewById.
        final SoftKeyboardAwareEditText renameTxt = (SoftKeyboardAwareEditText) stationDisplayView
                .getTag(R.id.mr_rename_text);
        renameTxt.setPrivateImeOptions("disableEmoticonInput=true");
        // The filter rejects the whole inserted chunk when it holds any of asterisk, slash,
        // backslash, question mark, space, greater-than, pipe or double quote; for example,
        // pasting "my mix" inserts nothing, not "mymix".
        renameTxt.setFilters(new InputFilter[] {
            new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                        int dstart,
                        int dend) {
                    Pattern p = Pattern.compile
                    ("[\\*/\\\\\\? >\\|\"]+");
                    if (p.matcher(source).find()) {
                        return "";
                    }
                    return source;}}} );
        // When the soft keyboard is hidden, close the rename views.
        renameTxt.setOnSoftKeyboardListener(new SoftKeyboardAwareEditText.SoftKeyboardListener() {
            @Override
            public void onDismissed() {
                onSoftKeyboardHidden();
            }
        });
        // Display rename text
        ((View) stationDisplayView.getTag(R.id.mr_element_text)).setVisibility(View.INVISIBLE);
        // The row's own options icon is hidden while its rename field is open.
        View optionsBtn = (View) stationDisplayView.getTag(R.id.mr_context_menu_icon);
        optionsBtn.setContentDescription(getActivity().getApplicationContext().getText(
                R.string.mr_accessibility_more_option));
        optionsBtn.setVisibility(View.INVISIBLE);
        View renameContainer = (View) stationDisplayView.getTag(R.id.mr_rename_station_container);
        // animation for station rename view
        if (getActivity() != null) {
            // The keyboard is requested only after the slide-in ends, so it appears once the field
            // is in place.
            Animation slideAnim = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.mr_slide_in_station_rename_text);

            slideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(renameTxt, 0);
                }
            });

            renameContainer.startAnimation(slideAnim);
        }

        // The field is filled and fully selected so typing replaces the old name.
        renameContainer.setVisibility(View.VISIBLE);
        renameTxt.setText(currentStationName);
        renameTxt.selectAll();
        renameTxt.requestFocus();
        renameTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean isRenameRequestDone = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // An unchanged trimmed name closes the field without a service call; for
                    // example, "Jazz " against "Jazz" is treated as no change.
                    String newName = textView.getText().toString().trim();
                    if (!currentStationName.equals(newName)) {
                        // The field stays open until the service result arrives in
                        // onServiceResult, which closes it.
                        renameStation(stationDisplayView, currentStationName, stationId, newName);
                    } else {
                        dismissStationRenameComponents();
                    }
                    isRenameRequestDone = true;
                }

                return isRenameRequestDone;
            }
        });

        // The row's cancel button clears the text rather than closing the rename field.
        final View cancelBtn = (View) stationDisplayView.getTag(R.id.mr_cancel_button);
        // Used to clear rename_text
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                renameTxt.setText((CharSequence) null);
            }
        });

        // Only one row can be in rename mode: any earlier row gets its name text and options icon
        // back and its rename field slides out.
        if (mLastRenameRequestStationRowView != null) {
            final View lastStationNameTextView = (View) mLastRenameRequestStationRowView
                    .getTag(R.id.mr_element_text);
            // animation for station originally displaying
            Animation fadeAnim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            lastStationNameTextView.startAnimation(fadeAnim);
            lastStationNameTextView.setVisibility(View.VISIBLE);
            final View contentDescriptionshow = (View) mLastRenameRequestStationRowView.getTag(R.id.mr_context_menu_icon);
            contentDescriptionshow.startAnimation(fadeAnim);
            contentDescriptionshow.setVisibility(View.VISIBLE);
            final View lastRenameContainer = (View) mLastRenameRequestStationRowView
                    .getTag(R.id.mr_rename_station_container);
            
            // animation for originally station rename view
            Animation slideAnimOut = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.mr_slide_out_station_rename_text);

            lastRenameContainer.startAnimation(slideAnimOut);
            lastRenameContainer.setVisibility(View.GONE);
        }

        // This row becomes the one that dismissStationRenameComponents will restore.
        mLastRenameRequestStationRowView = stationDisplayView;
    }

    /**
     * Sends only the id and new name; the outcome comes back through onServiceResult.
     */
    private void renameStation(View stationDisplayView, String oldName, String stationId,
            String newName) {
        mMusicRadioServiceHelper.renameMyStation(mMusicServiceAppID,
                stationId, newName);
    }

    /**
     * Closes both the overflow popup and any per-row popup of the adapter.
     */
    private void dismissOptionMenu() {
        mOptionMenuListener.dismiss();
        mMyStationsListAdapter.dismissContextPopup();
    }

    /**
     * Returns the last renamed row to its normal display, hides the keyboard for its field, and
     * shows the overflow icon again; it does nothing when no row is in rename mode.
     */
    private void dismissStationRenameComponents() {
        if (mLastRenameRequestStationRowView != null) {

            View tempStationNameTextView = (View) mLastRenameRequestStationRowView
                    .getTag(R.id.mr_element_text);

            // A row without the name tag is left as it is, and the row reference is kept.
            if (tempStationNameTextView == null) {
                Logger.error(
                        LOG_TAG, "dismissStationRenameComponents", "mr_element_text is empty");
                return;
            }

            // set anim
            Animation fadeAnim = null;
            // get animation (if there is an activity)
            if (getActivity() != null) {
                fadeAnim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);

                tempStationNameTextView.startAnimation(fadeAnim);
            }
            tempStationNameTextView.setVisibility(View.VISIBLE);
            View optionsBtn = (View) mLastRenameRequestStationRowView
                    .getTag(R.id.mr_context_menu_icon);
            optionsBtn.setContentDescription(getActivity().getApplicationContext().getText(
                    R.string.mr_accessibility_more_option));
            // if there is an activity
            if (getActivity() != null) {
                optionsBtn.startAnimation(fadeAnim);
            }
            optionsBtn.setVisibility(View.VISIBLE);
            View renameContainer = (View) mLastRenameRequestStationRowView
                    .getTag(R.id.mr_rename_station_container);
            // The keyboard is hidden through the rename container's window token.
            if (renameContainer != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(renameContainer.getWindowToken(),
                        0);

                if (getActivity() != null) {
                    Animation slideAnim = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.mr_slide_out_station_rename_text);

                    renameContainer.startAnimation(slideAnim);
                }

                renameContainer.setVisibility(View.GONE);
            }
            // Clearing the reference makes a second call a no-op.
            mLastRenameRequestStationRowView = null;
            mOverflowOptionsMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Made when soft keyboard is closed, call dismiss station rename components
     * method.
     */
    private void onSoftKeyboardHidden() {
        // Reached when the soft keyboard is dismissed, so closing the keyboard also closes the
        // rename field.
        dismissStationRenameComponents();
    }

    /**
     * To view the station details once clicking communicating with activity.
     *
     * @param args arg datas
     */
    @Override
    public void showViewStationDetails(Bundle args) {
        super.showViewStationDetails(args);
    }

    /**
     * To navigate to edit station screen once clicking communicating with
     * activity.
     *
     * @param args arg datas
     */
    @Override
    public void showEditStation(Bundle args) {
        super.showEditStation(args);
    }

    /**
     * To navigate to Customize dial settings once clicking communicating with
     * activity.
     *
     * @param args arg datas
     */
    @Override
    public void showCustomizeDialSetting(Bundle args) {
        // Forwards to showCustomizeDialMenu, the superclass method for this screen.
        super.showCustomizeDialMenu(args);
    }

    @Override
    public boolean getReorderAutoCommit() {

        // Lets the adapter tell a long-click drag apart from a menu-driven one.
        return mIsManualReorderAutoCommit;
    }

    @Override
    public void markOfflineStation(String[] stationId) {
        // At 25 or more offline stations a toast is shown and no request is sent; below that, the
        // guide dialog is shown and the mark request goes out.
        int offlineStationCount = OfflineStationManager.getInstance().getOfflineStationCount();

        if (offlineStationCount >= 25) {

            ToastHelper.showToast(getActivity().getApplicationContext(),
                    getActivity().getString(R.string.mr_maximum_stations_downloaded_popup_msg),
                    Toast.LENGTH_SHORT);

        } else {
            new DownloadedStationsGuideDialog().show(getFragmentManager(), null);

            MusicRadioRemoteClient.getInstance(getActivity().getApplicationContext())
                    .markOfflineStation(mMusicServiceAppID, stationId);
        }
    }

    @Override
    public void unmarkOfflineStation(String[] stationId) {
        // No limit check applies to unmarking; the result comes back through onServiceResult.
        MusicRadioRemoteClient.getInstance(getActivity().getApplicationContext()).unmarkOfflineStation(mMusicServiceAppID, stationId);
    }

    /**
     * method to provide long clicked position.
     */
    @Override
    public int getLongClickPosition() {
        return mPosLongClick;
    }

    @Override
    public void onItemClick(int position) {
        // Row clicks play the station only outside drag mode and only when the host activity can
        // play stations; otherwise the click is ignored.
        if (!isListRowDragAndDropEnabled()) { // Disable onItemClick when drag
                                              // and drop is in progress.
            Activity activity = getActivity();
            if (activity instanceof PlayHistoryFragment.OnStationPlayListener) {
                ((PlayHistoryFragment.OnStationPlayListener) activity)
                .playStation(mMyStationsListAdapter.getItem(position).mStation, true, true);
            }
        }
    }

    /**
     * create Drag event per item
     * 
     * @param view view
     * @param position position
     * 
     * @return true
     */
    @Override
    public boolean onItemLongClick(final View view, final int position) {

            // First long click outside drag mode: turns on auto-commit drag mode, stores the old
            // sort option and marks the reorder option as current.
            if (!isListRowDragAndDropEnabled()) {
                mIsManualReorderAutoCommit = true; // Auto commit only branch sets
                                                   // this to true
            setListRowDragAndDropEnabled(true);

            // provide long clicked position.
            mPosLongClick = position;
            // The old option is kept so a cancelled drop can bring back the earlier sort.
            mPreOption = PreferencesHelper.getInt("com.samsung.radio.managemystation.option",
                    -1);

            PreferencesHelper.putInt("com.samsung.radio.managemystation.option",
                    R.string.mr_reorder_stations_menu_item);

            // The row's options icon is hidden so the drag handle takes its place.
            View optionbutton = (View) view.getTag(R.id.mr_context_menu_icon);
            optionbutton.setVisibility(View.GONE);

           final View dragHandle = (View) view.getTag(R.id.mr_drag_handle);
        // The drag can start only after the handle has been laid out, so it starts from a one-shot
        // layout listener that removes itself before the drag begins.
        dragHandle.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

          @Override
          public void onLayoutChange(View v, int left, int top, int right, int bottom,
                int oldLeft,
                int oldTop, int oldRight, int oldBottom) {
                dragHandle.removeOnLayoutChangeListener(this);
              RowDragStarter rowDragStarter =
                        new RowDragStarter((View) view.getTag(R.id.mr_station_list_row),
                                position);
                    rowDragStarter.startDrag(view, Float.NaN, Float.NaN);

          }
        });
                dragHandle.setVisibility(View.VISIBLE); // Show drag handle view
                                                        // and initiate the
                                                        // drag once it has been
                                                        // laid out.

            } else {
                // Already in drag mode, the drag starts at once; NaN coordinates are passed as the
                // touch point.
                RowDragStarter rowDragStarter =
                        new RowDragStarter((View) view.getTag(R.id.mr_station_list_row),
                                position);
                rowDragStarter.startDrag(view, Float.NaN, Float.NaN);
        }

        // Always true, so the long click is consumed.
        return true;

    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return mMusicServiceResult;
    }

    /**
     * Binder stub returned by getServiceResult; each service reply is passed straight to
     * onServiceResult.
     */
    private IMusicRadioRemoteServiceCallback mMusicServiceResult
            = new IMusicRadioRemoteServiceCallback.Stub() {
        @Override
        public void onMusicServiceResult(int appId, int reqType, Intent resultIntent) {
            onServiceResult(appId, reqType, resultIntent);
        }
    };

    public void onServiceResult(int appId, int reqType, Intent resultIntent) {
        Logger.info(LOG_TAG, "onServiceResult", "reqType - " + reqType);
        // A reply with no intent is logged and ignored.
        if (resultIntent == null) {
            Logger.error(LOG_TAG, "onServiceResult", "intent is empty");
            return;
        }
        // Both extras default to -1 when absent, which matches no case below.
        final int responseType = resultIntent.getIntExtra(
                "responseType",
                -1);
        final int responseError = resultIntent.getIntExtra(
                "responseClientError",
                -1);

        switch (reqType) {
            // Reply to a rename request: on response type 1 with error 1, a dialog for the
            // returned name is shown, whose button reopens the last rename field; in every case
            // the rename field is closed afterwards.
            case 215: {
            
                final String newName = resultIntent
                        .getStringExtra("responseData");
                Logger.info(LOG_TAG, "onServiceResult", "reqType - " + reqType + ", errorCode - "
                        + responseError);
                switch (responseType) {
                    case 0: {

                    }
                        break;

                    case 1:
                        switch (responseError) {
                            case 1:
                                String stationName = newName;
                                Bundle args = new Bundle();
                                args.putString("DUPLICATE_STATION_NAME_KEY",
                                        stationName);
                                DuplicateStationNameDialog dialog = new DuplicateStationNameDialog();
                                // The retry uses the saved row, name and id, because the rename
                                // field is closed by the time the dialog is answered.
                                dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        showStationRenameComponents(
                                                mLastRenameRequestStationRowView,
                                                mLastRenameRequestStationName,
                                                mLastRenameRequestStationId);
                                    }
                                });
                                dialog.setArguments(args);
                                dialog.show(getFragmentManager(), null);
                                break;
                        }

                    default:
                        Logger.error(
                                LOG_TAG, "renameStation",
                                "Renaming station (id: ) to " + newName + " was unsuccessful."
                                + new Throwable().fillInStackTrace().getMessage());
                            break;
                }

                dismissStationRenameComponents();
            }
                break;
            // Reply to a mark-for-offline request: success shows a downloading toast and redraws
            // the rows, and any other type shows a different toast.
            case 1101:
                switch (responseType) {
                    case 0:
                        {
                            ToastHelper.showToast(getActivity().getApplicationContext(),
                                    R.string.mr_downloading, Toast.LENGTH_SHORT);
                            mMyStationsListAdapter.notifyDataSetChanged();
                            break;
                        }
                    default:
                        ToastHelper.showToast(getActivity().getApplicationContext(),
                                R.string.mr_no_stations_downloaded_dialog_title,
                                Toast.LENGTH_SHORT);
                        break;
                }
                break;
            // Reply to an unmark request: only success is handled, and a non-zero type does
            // nothing.
            case 1102:
                if (responseType == 0) {
                    ToastHelper.showToast(getActivity().getApplicationContext(),
                            R.string.mr_remove_downloaded_stations_toast, Toast.LENGTH_SHORT);

                    // In offline mode, handle the removal of downloaded stations
                    if (OfflineManager.getInstance().isOfflineMode()) {
                        // In offline mode with no synced stations left, a dialog is shown;
                        // otherwise playback moves to the next station.
                        if (RadioContract.OfflineStations.getSyncedStationCount(getActivity()
                            .getApplicationContext()) == 0) {
                            NoStationsDownloadedDialog dialog = new NoStationsDownloadedDialog();
                            dialog.show(getFragmentManager(), "");
                        } else {
                            mPlaybackServiceHelper.playNextStation();

                        }
                    }

                    mMyStationsListAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Closes the drawer through the main activity; the cast requires the host to be
     * MusicRadioMainActivity.
     */
    private void exitCurrentFragment() {
        dismissOptionMenu();

        ((MusicRadioMainActivity) getActivity()).setDrawerOpen(false);
    }

    /**
     * Switching back online does nothing; only entering offline mode closes the screen.
     */
    @Override
    public void onModeChanged(boolean offline, Station newStation) {

        // Leave this screen when switching to offline mode.
        if (offline) {
            exitCurrentFragment();

        }

    }

    /**
     * Compares wrappers by their stations through MyStationAlphabeticalComparator, so the wrapper
     * ordinal plays no part in the name sort.
     */
    private static class MyStationWrapperAlphabeticalComparator implements
            Comparator<MyStationWrapper> {

        MyStationAlphabeticalComparator mBaseComparator = new MyStationAlphabeticalComparator();

        @Override
        public int compare(MyStationWrapper lhs, MyStationWrapper rhs) {
            return mBaseComparator.compare(lhs.mStation, rhs.mStation);
        }
    }
}
