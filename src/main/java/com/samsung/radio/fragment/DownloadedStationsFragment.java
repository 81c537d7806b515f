/*
 * Shows the stations kept for offline playback, with a storage usage bar, an offline mode switch,
 * an update or stop sync button and a sort menu, and lets the user reorder the list by drag and
 * drop. In onCreate a CursorLoader over RadioContract.OfflineStations is started, with a sort
 * order chosen from a saved preference. onLoadFinished turns the rows into OfflineStationWrapper
 * items for the adapter and picks which of the active, empty or inactive layouts is shown. A
 * broadcast receiver registered in onCreateView and unregistered in onDestroyView follows sync
 * start and completion. It drives mDownloadingState, which keeps a background thread posting a
 * storage refresh every two seconds while a sync runs. The order the user builds, by drag or by
 * sort option, is written back by commitReorder on a worker thread, and the host activity must
 * implement OnMyStationsModifiedListener.
 */
package com.samsung.radio.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.draglist.DragAndDropListener;
import com.samsung.radio.draglist.RowDragStarter;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.dialog.DataUsageWarningDialog;
import com.samsung.radio.fragment.dialog.offline.NoStationsUpdatedDialog;
import com.samsung.radio.fragment.dialog.offline.UpdateInProgressDialog;
import com.samsung.radio.fragment.dialog.offline.WelcomeOfflineModeDialog;
import com.samsung.radio.fragment.downloadedStations.DownloadedStationsListAdapter;
import com.samsung.radio.fragment.downloadedStations.IManageDownloadedStations;
import com.samsung.radio.fragment.downloadedStations.OfflineStationWrapper;
import com.samsung.radio.fragment.mystation.ContextMenuIconClickListener;
import com.samsung.radio.model.Station;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.offline.OfflineModeListener;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.service.util.DateUtils;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.util.TopActivityChecker;
import com.samsung.radio.view.DragScrollListener;
import com.samsung.radio.view.collapse.HeightAnimation;
import com.samsung.radio.view.widget.ScrollableDragAndDropListView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Provides a View of the downloaded stations
 */
public class DownloadedStationsFragment extends SpawnableDrawerFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, DragAndDropListener,
        IManageDownloadedStations, OfflineModeListener, DragScrollListener {
    private final String LOG_TAG = "DownloadedStationsFragment";

    /**
     * Drag and drop list that shows mDownloadedStationsAdapter; set up in onCreateView and given
     * an OnDragListener only while row drag mode is on.
     */
    private ScrollableDragAndDropListView mDownloadedStationsListView;

    private ProgressBar mStorageProgress;

    private TextView mUsedStorage;

    private TextView mFreeStorage;

    private TextView mUpdateDownloadedStationInfo;
    
    private LinearLayout mUpdateDownloadedStationInfoError;

    /**
     * Holds the wrappers built from the last loaded cursor. Its current item order is what
     * commitReorder writes back, so drag moves made on it count as the new order.
     */
    private DownloadedStationsListAdapter mDownloadedStationsAdapter;

    /**
     * Last cursor delivered by the loader, or null before the first load and after onLoaderReset.
     * onResume reads its count to choose between the active and empty layouts.
     */
    private Cursor mStationCursor;

    private LinearLayout mDownloadedStationsMode;

    private TextView mUpdateDownloadedStationBtn;

    private TextView mSubscribeBtn;

    /**
     * mActiveDownloadedStationLayout, mEmptyDownloadedStationLayout and
     * mDeactiveDownloadedStationLayout are switched so that one of them is visible: active with
     * stations, empty with none, inactive without the offline playback feature.
     */
    private LinearLayout mActiveDownloadedStationLayout;

    private LinearLayout mEmptyDownloadedStationLayout;

    private LinearLayout mDeactiveDownloadedStationLayout;

    /**
     * Always this fragment; passed to initLoader and restartLoader for the one loader id.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks;

    /**
     * Milliseconds of smooth scroll per row while a dragged row sits in the outer part of the edge
     * region.
     */
    private static final int SCROLL_MILLIS_PER_ROW = 500;

    /**
     * Milliseconds per row used in the half of the edge region nearest the list edge, so scrolling
     * there is twice as fast.
     */
    private static final int FAST_SCROLL_MILLIS_PER_ROW = 250;

    /**
     * Two seconds between storage refreshes sent by the polling thread while a sync is running.
     */
    private static final int STORAGE_PROGRESS_UPDATE_TIME = 2 * 1000;

    /**
     * True when a long press started reorder mode. In that mode the drop or drag end closes the
     * mode by itself, and the Cancel and Done panel is not shown.
     */
    private boolean mIsManualReorderAutoCommit;

    /**
     * Set when a sort by name or date is picked. The next onLoadFinished writes the freshly sorted
     * order as the saved order and clears it.
     */
    private boolean mIsManualReorderCommit;

    /**
     * True while a drag hovers in the top or bottom scroll region; cleared by stopScrolling.
     */
    private boolean mIsDnDScrolling;

    /**
     * Whether row drag mode is on; changed only through setListRowDragAndDropEnabled.
     */
    private boolean mIsRowDndEnabled;

    /**
     * Views waiting to be collapsed once a drag ends. The field is static, so all instances of
     * this fragment share one queue.
     */
    private static Queue<View> mDropTargetsToBeCollapsed = new LinkedList<View>();

    private OnMyStationsModifiedListener mCallback;

    private CursorLoader mStationCursorLoader;

    /**
     * Read only in createDownloadedStationsLoader: when true, the reorder option loads with a null
     * sort order instead of offline_station_order.
     */
    private boolean mReordered;

    private ContextMenuIconClickListener mlstnr;

    private View mOverflowOptionsMenu;

    /**
     * True from initLoader until onLoadFinished, and reset in onDestroyView. While true, onResume
     * leaves the layouts alone because onLoadFinished will set them.
     */
    private boolean mLoadingCursor;

    private OfflineDownloadStateBroadcastReceiver mDownloadStateReceiver;

    /**
     * Sort preference saved before reorder mode is entered from the overflow menu, and restored by
     * onManualReorderCancel. Only the menu path saves it, and it is -1 when no preference existed.
     */
    private int mPreOption;

    /**
     * NONE means no sync is known to run. START means a sync is running and the storage polling
     * thread keeps looping. EXIT means a stop was requested and the completion broadcast is
     * awaited.
     */
    private final int DOWNLOADING_STATE_NONE = 0;

    private final int DOWNLOADING_STATE_START = 1;

    private final int DOWNLOADING_STATE_EXIT = 2;

    private int mDownloadingState;

    /**
     * Sort clause given to the CursorLoader. createDownloadedStationsLoader recomputes it from the
     * saved preference each time a loader is created.
     */
    private String mReorderType = "offline_station_order ASC ";

    private RelativeLayout mActionItemContainer;

    /**
     * Row position of the long press that started drag mode, or -1 when drag mode is off.
     */
    private int mPosLongClick = -1;

    /**
     * Application context taken in onCreate, used for provider queries, receiver registration and
     * the remote client.
     */
    private Context mContext;

    private TextView mHeaderTitle;

    private View mActionButtonPanel;

    private Activity mActivity;

    /**
     * Station picked in onItemClick; read later by the runnable that onItemClick posts to start
     * playback.
     */
    private Station mSelectedPlayStation;

    private String[] mSelectedStations;

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs the fragment. Messages sent by the polling thread are therefore handled there and
     * not on the polling thread; each message only refreshes the storage display.
     */
    Handler StorageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateDownloadedStationStorage();
        }
    };

    /**
     * Keeps the activity before attachment so mActivity is usable early; onAttach overwrites it
     * with the attached activity.
     */
    public DownloadedStationsFragment(Activity activity) {
        super();
        mActivity = activity;
    }

    /**
     * Empty constructor used when the framework recreates the fragment; mActivity is then set only
     * in onAttach.
     */
    public DownloadedStationsFragment() {
        super();
    }

    /**
     * Fails fast if the host activity does not implement OnMyStationsModifiedListener. The thrown
     * ClassCastException names both the activity class and the interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // this activity must implement the callback
        try {
            mCallback = (OnMyStationsModifiedListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().toString() + " must implement "
                    + OnMyStationsModifiedListener.class.getSimpleName());
        }
    }

    /**
     * Starts the station loader only when the offline playback feature is present. Without it no
     * cursor is ever loaded, mLoadingCursor stays false and the inactive layout set in
     * onCreateView stays in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoaderCallbacks = this;
        mContext = getActivity().getApplicationContext();
        if (OfflineManager.getInstance().hasOfflinePlaybackFeature()) {
            mLoadingCursor = true;
            getLoaderManager().initLoader(R.id.mr_downloaded_station_loader, null,
                    mLoaderCallbacks);
            showLoading(true);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        if (OfflineManager.getInstance().hasOfflinePlaybackFeature() && !mLoadingCursor) {
            updateDownloadedStationStorage();
            if (mStationCursor != null) {
                if (mStationCursor.getCount() > 0) {
                    setOptionMenuEnable(true);
                    mActiveDownloadedStationLayout.setVisibility(View.VISIBLE);
                    mEmptyDownloadedStationLayout.setVisibility(View.GONE);
                    mDeactiveDownloadedStationLayout.setVisibility(View.GONE);
                } else {
                    setOptionMenuEnable(false);
                    mActiveDownloadedStationLayout.setVisibility(View.GONE);
                    mEmptyDownloadedStationLayout.setVisibility(View.VISIBLE);
                    mDeactiveDownloadedStationLayout.setVisibility(View.GONE);
                }
            } else {
                setOptionMenuEnable(false);
                mActiveDownloadedStationLayout.setVisibility(View.GONE);
                mEmptyDownloadedStationLayout.setVisibility(View.VISIBLE);
                mDeactiveDownloadedStationLayout.setVisibility(View.GONE);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning early here also skips the receiver registration below, so
        // mDownloadStateReceiver stays null and onDestroyView skips unregistering it.
        if (container == null) {
            // we're not going to draw anything since we're not attached to the
            // parent
            return null;
        }
        super.onCreateView(inflater, container, savedInstanceState);

        {
            // Registers for offline mode changes and for the sync broadcasts handled by
            // OfflineDownloadStateBroadcastReceiver. Both registrations are undone in
            // onDestroyView, not in onStop.
            OfflineManager.getInstance().addOfflineModeStateListener(this);
            mDownloadStateReceiver = new OfflineDownloadStateBroadcastReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction("com.samsung.radio.service.ACTION_OFFLINE_STATION_SYNC_STARTED");
            filter.addAction("com.samsung.radio.service.ACTION_OFFLINE_STATION_SYNC_COMPLETED");
            // close the drawer on a login result
            filter.addAction("com.samsung.radio.account.ACTION_LOGIN_RESULT");

            BroadcastHelper.registerReceiver(mContext, filter, mDownloadStateReceiver);
        }

        Logger.debug(LOG_TAG, "onCreateView", "onCreateView container: " + container);
        View view = inflater.inflate(R.layout.mr_fragment_downloaded_stations, container, false);

        mHeaderTitle = (TextView)view.findViewById(R.id.mr_downloaded_stations_title);
        // The header text is read back as a String and re-set with its first letter capitalized
        // when the capitalization feature is on.
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Capitalization)) {
            mHeaderTitle.setText(ToastHelper.capitalizeFirst((String)mHeaderTitle.getText()));
        }

        // Action Item
        mActionItemContainer = (RelativeLayout)view.findViewById(R.id.mr_action_item_container);
        mOverflowOptionsMenu = view.findViewById(R.id.mr_context_menu_icon);

        // The sort menu entries come from a separate array when the country code is CN, and from
        // the default array otherwise.
        String[] favMenuItems;
        if (MusicRadioFeature.getInstance().getCountryCode().equalsIgnoreCase("CN")) {
            favMenuItems = getResources().getStringArray(
                    R.array.mr_downloaded_stations_sort_menu_item_array_for_cn);
        } else {
            favMenuItems = getResources().getStringArray(
                    R.array.mr_downloaded_stations_sort_menu_item_array);
        }

        // The entries are copied into a fresh String array, which is the form
        // ContextMenuIconClickListener takes.
        ArrayList<String> Menus = new ArrayList<String>();
        Menus.addAll(Arrays.asList(favMenuItems));

        String[] st = new String[Menus.size()];
        st = Menus.toArray(st);

        // Set Action bar menu list
        mlstnr = new ContextMenuIconClickListener(getActivity(), st);
        mOverflowOptionsMenu.setOnClickListener(mlstnr);
        // The sort menu starts disabled and dimmed; onLoadFinished or onResume enable it once at
        // least one station is loaded.
        setOptionMenuEnable(false);

        // Picks the action by comparing the chosen text with string resources. Reorder saves the
        // old preference into mPreOption and turns on drag mode without reloading. Name and date
        // store the option and reload the list, and they set mIsManualReorderCommit so the sorted
        // result is saved as the station order.
        mlstnr.setPopupOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int pos, long rowid) {
                String selection = (String)av.getItemAtPosition(pos);
                if (selection != null) {
                    LoaderManager lm = getLoaderManager();
                    if (selection.equals(getString(R.string.mr_reorder_stations_menu_item))) {
                        // Remember the option in force before reorder mode so Cancel can put it
                        // back; -1 when none was stored.
                        mPreOption = PreferencesHelper.getInt(
                                "com.samsung.radio.downloadedmystation.option", -1);
                        PreferencesHelper.putInt("com.samsung.radio.downloadedmystation.option",
                                R.string.mr_reorder_stations_menu_item);
                        setListRowDragAndDropEnabled(true);
                    } else if (selection.equals(getString(R.string.mr_favorite_songs_list_header_menu_option_sortby_name))) {
                        PreferencesHelper.putInt("com.samsung.radio.downloadedmystation.option",
                                R.string.mr_favorite_songs_list_header_menu_option_sortby_name);
                        mReorderType = "station_station_name ASC ";
                        // The restarted loader reads the preference just stored, so the sort comes
                        // from createDownloadedStationsLoader rather than from the value set one
                        // line earlier.
                        lm.restartLoader(R.id.mr_downloaded_station_loader, null, mLoaderCallbacks);
                        mIsManualReorderCommit = true;
                    } else if (selection.equals(getString(R.string.mr_favorite_songs_list_header_menu_option_sortby_date))) {
                        PreferencesHelper.putInt("com.samsung.radio.downloadedmystation.option",
                                R.string.mr_favorite_songs_list_header_menu_option_sortby_date);
                        mReorderType = "station_created_time ASC ";
                        lm.restartLoader(R.id.mr_downloaded_station_loader, null, mLoaderCallbacks);
                        mIsManualReorderCommit = true;
                    }
                }
            }
        });

        // in/out options
        mActionButtonPanel = view.findViewById(R.id.mr_action_button_container);
        TextView cancel = (TextView)view.findViewById(R.id.mr_cancel_button);
        TextView done = (TextView)view.findViewById(R.id.mr_done_button);
        done.setAllCaps(true);
        cancel.setAllCaps(true);

        // Cancel leaves drag mode, restores the previous sort option and reloads, discarding moves
        // that were not saved.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onManualReorderCancel();
            }
        });
        // Done leaves drag mode and saves the adapter's current order as the station order.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onManualReorderDone(true);
            }
        });

        mActiveDownloadedStationLayout = (LinearLayout)view.findViewById(R.id.mr_downloaded_stations_active);
        mDownloadedStationsMode = (LinearLayout)view.findViewById(R.id.mr_downloaded_stations_offline_mode);
        String mode_toggle_label = getResources().getString(R.string.mr_downloaded_stations_offline_mode_toggle_btn);

        // The switch's look and its spoken description follow the current offline mode; the
        // description joins the switch label with the on or off text.
        if (OfflineManager.getInstance().isOfflineMode()) {
            String mode_toggle_on_label = getResources().getString(
                    R.string.mr_downloaded_stations_offline_mode_toggle_on);
            mDownloadedStationsMode.setSelected(true);
            mDownloadedStationsMode.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.mr_switch_on));
            mDownloadedStationsMode.setContentDescription(mode_toggle_label + ", "
                    + mode_toggle_on_label);

        } else {
            String mode_toggle_off_label = getResources().getString(
                    R.string.mr_downloaded_stations_offline_mode_toggle_off);
            mDownloadedStationsMode.setSelected(false);
            mDownloadedStationsMode.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.mr_switch_off));
            mDownloadedStationsMode.setContentDescription(mode_toggle_label + ", "
                    + mode_toggle_off_label);
        }

        mUpdateDownloadedStationBtn = (TextView)view.findViewById(R.id.mr_update_downloaded_station_btn);
        // Update downloads only while online; setUpdateButtonEnabled may also keep the button
        // disabled regardless of this flag.
        setUpdateButtonEnabled(!OfflineManager.getInstance().isOfflineMode());
        mUpdateDownloadedStationInfo = (TextView)view.findViewById(R.id.mr_update_downloaded_station_info);
        mUpdateDownloadedStationInfoError = (LinearLayout)view.findViewById(R.id.mr_update_downloaded_station_error_status_container);

        // If a sync was already running when the view was built, the stop label and downloading
        // message are shown. The state is set to START before the polling thread starts, because
        // that thread loops only while the state is START.
        if (this.mMusicRadioServiceHelper.isRunningOfflineStationSync()) {
            mDownloadingState = DOWNLOADING_STATE_START;
            mUpdateDownloadedStationBtn.setText(String
                    .format(getString(R.string.mr_downloaded_stations_btn_stop)));
            updateDownloadStationStatus(R.string.mr_downloaded_stations_btn_downloading_message, null);
            startDownloadingStorageUpdateThread();
        } else {
            // A last sync time of 0 means stations were never synced, which shows the no download
            // message instead of a date.
            Long lastUpdated = RadioContract.OfflineStations.getLastSyncTime(mContext, false);
            mUpdateDownloadedStationBtn.setText(String
                    .format(getString(R.string.mr_downloaded_stations_btn_update_downloaded_stations)));
            if (lastUpdated != 0) {
                updateDownloadStationStatus(R.string.mr_downloaded_stations_btn_last_updated_time_message,
                        DateUtils.formatDateAndTime(mContext, lastUpdated));
            } else {
                updateDownloadStationStatus(R.string.mr_downloaded_stations_btn_no_downloading_message, null);
            }
        }
        mStorageProgress = (ProgressBar)view.findViewById(R.id.mr_downloaded_stations_storage_bar);
        mUsedStorage = (TextView)view.findViewById(R.id.mr_downloaded_stations_used_storage);
        mFreeStorage = (TextView)view.findViewById(R.id.mr_downloaded_stations_free_storage);
        updateDownloadedStationStorage();
        // The adapter starts with an empty list and is filled in onLoadFinished; this fragment is
        // passed as each of its three listener arguments.
        mDownloadedStationsAdapter = new DownloadedStationsListAdapter(getActivity(),
                R.layout.mr_drawer_downloaded_stations_menu_list_item_dnd,
                R.id.mr_element_text, new ArrayList<OfflineStationWrapper>(0), this, this, this);

        mDownloadedStationsListView = (ScrollableDragAndDropListView)view
                .findViewById(R.id.mr_downloaded_stations_list);
        mDownloadedStationsListView.setAdapter(mDownloadedStationsAdapter);

        mEmptyDownloadedStationLayout = (LinearLayout)view.findViewById(R.id.mr_downloaded_staions_empty);

        mDeactiveDownloadedStationLayout = (LinearLayout)view
                .findViewById(R.id.mr_downloaded_stations_deactive);
        // Without the offline playback feature the inactive layout is shown, with a message that
        // includes the app name, and the sort menu stays disabled.
        if (!OfflineManager.getInstance().hasOfflinePlaybackFeature()) {
            mDeactiveDownloadedStationLayout.setVisibility(View.VISIBLE);
            TextView basicMsg = (TextView)view
                    .findViewById(R.id.mr_downloaded_stations_basic_user_msg);
            basicMsg.setText(String.format(
                    getString(R.string.mr_downloaded_stations_content_for_basic_user),
                    getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name))));
            setOptionMenuEnable(false);
        }
        mSubscribeBtn = (TextView)view.findViewById(R.id.mr_downloaded_stations_subscribe_btn);

        mDownloadedStationsMode.setOnClickListener(this);
        mUpdateDownloadedStationBtn.setOnClickListener(this);
        mSubscribeBtn.setOnClickListener(this);

        // The container is made focusable in touch mode so it can receive key events and let Back
        // cancel reorder mode.
        container.setFocusableInTouchMode(true);
        container.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false, so the key keeps propagating, unless the fragment is added, drag
                // mode is on, the key is Back and the event is the key release. Only in that case
                // is reorder mode cancelled and the event consumed.
                boolean result = false;
                if (!DownloadedStationsFragment.this.isAdded()) {
                    return false;
                }

                if (DownloadedStationsFragment.this.isListRowDragAndDropEnabled()) {
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            onManualReorderCancel();
                            result = true;
                        }
                    }
                }
                return result;
            }
        });

        return view;
    }

    /** {@inheritDoc} */
    @Override
    public void onStart() {
        // Row progress updates run only between onStart and onStop.
        super.onStart();
        if (mDownloadedStationsAdapter != null) {
            mDownloadedStationsAdapter.startProgressUpdate(0);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onStop() {
        super.onStop();
        if (mDownloadedStationsAdapter != null) {
            // Passing false here and true in onDestroyView lets the adapter tell a temporary stop
            // from the view being torn down.
            mDownloadedStationsAdapter.stopProgressUpdate(false);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroyView() {
        // Setting the state to NONE makes the storage polling thread leave its loop on its next
        // check. mLoadingCursor is cleared so a recreated view does not wait for a load that
        // already finished.
        dismissOptionMenu();
        mDownloadingState = DOWNLOADING_STATE_NONE;
        mLoadingCursor = false;
        mDownloadedStationsAdapter.stopProgressUpdate(true);
        // unregister receiver in onDestroyView() not in onStop()
        // because registration is in onCreateView()
        if (mDownloadStateReceiver != null) {
            BroadcastHelper.unregisterReceiver(mContext, mDownloadStateReceiver);
            mDownloadStateReceiver = null;
        }

        OfflineManager.getInstance().removeOfflineModeStateListener(this);

        super.onDestroyView();
    }

    private void dismissOptionMenu() {
        mDownloadedStationsAdapter.dismissContextPopup();
    }

    @Override
    public void onClick(View view) {
        // Handles the offline mode switch, the update or stop button and the subscribe button,
        // playing the click sound first.
        view.playSoundEffect(SoundEffectConstants.CLICK);
        switch (view.getId()) {
            case R.id.mr_downloaded_stations_offline_mode:
                Logger.info(LOG_TAG, "downloaded station onClick()",
                        "Pressed Offline mode toggle");
                // Going online is immediate. Going offline with no sync ever done only shows
                // NoStationsUpdatedDialog, and only if one with that tag is not already showing,
                // so the mode stays unchanged. During a running sync, UpdateInProgressDialog is
                // shown and its positive button switches the mode.
                if (OfflineManager.getInstance().isOfflineMode()) {
                    setOnlineMode();
                } else {
                    FragmentManager manager = getFragmentManager();
                    if (RadioContract.OfflineStations.getLastSyncTime(mContext, false) == 0) {
                        Logger.info(LOG_TAG, "downloaded station onClick()", "no stations downloaded");
                        DialogFragment noStationsUpdatedDialog = (DialogFragment)manager
                                .findFragmentByTag("NoStationsUpdatedDialog");
                        if (noStationsUpdatedDialog == null) {
                            new NoStationsUpdatedDialog().show(manager, "NoStationsUpdatedDialog");
                        }
                        break;
                    } else if (mMusicRadioServiceHelper.isRunningOfflineStationSync()) {
                        Logger.info(LOG_TAG, "onClick()",
                                "Press OfflineMode Toggle on Station is downloading.");
                        DialogFragment downloadStationDialog = (DialogFragment)manager
                                .findFragmentByTag("UpdateInProgressDialog");
                        if (downloadStationDialog != null) {
                            downloadStationDialog.dismissAllowingStateLoss();
                        }

                        final UpdateInProgressDialog downloadingDialog = new UpdateInProgressDialog();
                        downloadingDialog
                                .setPositiveButtonOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        downloadingDialog.dismissAllowingStateLoss();
                                        setOfflineMode();
                                    }
                                });
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.add(downloadingDialog, "DOWNLOAD_STATIONS_FRAGMENT_TAG");
                        transaction.commitAllowingStateLoss();
                        break;
                    } else
                        setOfflineMode();
                }
                // Reached only when the mode actually changed without a dialog; the rows are
                // redrawn after the change.
                mDownloadedStationsAdapter.notifyDataSetChanged();
                break;
            case R.id.mr_update_downloaded_station_btn:
                Logger.info(LOG_TAG, "downloaded station onClick()",
                        "Pressed update/stop downloaded station btn");
                // Pressing while a sync runs in state START moves to EXIT, shows the cancelling
                // message and asks the service to stop. A second press before completion only
                // logs, so no second stop is sent. With no sync running a new one starts, directly
                // or through the data usage warning.
                MusicRadioRemoteClient mClient = MusicRadioRemoteClient.getInstance(mContext);
                if (mClient.isRunningOfflineStationSync()) {
                    if (mDownloadingState == DOWNLOADING_STATE_START) {
                        mDownloadingState = DOWNLOADING_STATE_EXIT;
                        updateDownloadStationStatus(R.string.mr_downloaded_stations_btn_canceling_message, null);
                        mClient.stopSyncAllOfflineStation();
                    } else {
                        Logger.error(LOG_TAG, "onClick",
                                "Stop Downloading Process is still not finished. User press Stop Button Again");
                    }
                } else {
                    // When mobile data use is blocked, the warning dialog starts the sync from its
                    // positive button. Otherwise the sync starts right away.
                    if (MusicRadioApp.isMobileDataBlocked()) {
                        showDataUsageWarningDialog();
                    } else {
                        // The state is not set to START here; the receiver does that when the
                        // service broadcasts the sync start, and the polling thread then begins.
                        mUpdateDownloadedStationBtn.setText(String
                                .format(getString(R.string.mr_downloaded_stations_btn_stop)));
                        updateDownloadStationStatus(R.string.mr_downloaded_stations_btn_downloading_message, null);
                        mClient.syncAllOfflineStations();
                    }
                }
                break;
            case R.id.mr_downloaded_stations_subscribe_btn:
                Logger.info(LOG_TAG, "downloaded station onClick()", "Pressed Subscribe user btn");
                // The subscription screen is opened with arguments asking for a one-shot drawer
                // and the back stack state name, and the click is logged to analytics.
                Bundle subscription_args = new Bundle();
                subscription_args.putBoolean("SHOW_DRAWER_ONE_SHOT", true);
                subscription_args.putString("BACK_STACK_STATE_NAME_KEY", "WIDE_MENU_BACKSTACK_STATE");
                showSubscriptionDetail(subscription_args);
                AnalyticsLogger.getInstance(getActivity().getApplicationContext()).logClickEvent(
                        "4094", "2171", null);
                break;

        }
    }

    /**
     * Only the downloaded station loader id is handled; any other id throws
     * IllegalArgumentException.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id != R.id.mr_downloaded_station_loader) {
            throw new IllegalArgumentException("loader id not recognized: " + id);
        }

        Logger.debug(LOG_TAG, "onCreateLoader", "OfflineStations onCreateLoader");
        return createDownloadedStationsLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        final int id = loader.getId();
        // Cleared before the id check, so even a rejected id ends the loading state that onResume
        // waits on.
        mLoadingCursor = false;
        if (id != R.id.mr_downloaded_station_loader) {
            throw new IllegalArgumentException("loader id not recognized: " + id);
        }
        showLoading(false);
        mStationCursor = cursor;

        // A cursor with at least one row shows the list and enables the sort menu; zero rows show
        // the empty layout with the menu disabled.
        if (mStationCursor.getCount() > 0) {
            setOptionMenuEnable(true);
            mActiveDownloadedStationLayout.setVisibility(View.VISIBLE);
            mEmptyDownloadedStationLayout.setVisibility(View.GONE);
            mDeactiveDownloadedStationLayout.setVisibility(View.GONE);
        } else {
            setOptionMenuEnable(false);
            mActiveDownloadedStationLayout.setVisibility(View.GONE);
            mEmptyDownloadedStationLayout.setVisibility(View.VISIBLE);
            mDeactiveDownloadedStationLayout.setVisibility(View.GONE);
        }

        // The adapter is cleared and refilled from the cursor, so any unsaved drag order in it is
        // replaced by the loaded order.
        final List<OfflineStationWrapper> result = dataAsStationsList(mStationCursor);
        mDownloadedStationsAdapter.clear();
        mDownloadedStationsAdapter.addAll(result);
        mDownloadedStationsAdapter.notifyDataSetChanged();

        // After a sort option was chosen, save the new order.
        if (mIsManualReorderCommit) {
            commitReorder();
            mIsManualReorderCommit = false;
        }
        // update the storage usage
        updateDownloadedStationStorage();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        final int id = loader.getId();
        if (id != R.id.mr_downloaded_station_loader) {
            throw new IllegalArgumentException("loader id not recognized: " + id);
        }

        mDownloadedStationsListView.setEmptyView(null);
        mDownloadedStationsAdapter.clear();
        mStationCursor = null;
    }

    @Override
    public void onDnDActionDrop(int initialPosition, int finalPosition) {
        if (initialPosition == finalPosition) {
            // The user did not move the row. If the reorder mode was started automatically,
            // end it without committing since the order did not change.
            if (mIsManualReorderAutoCommit) {
                onManualReorderDone(false);
                mIsManualReorderAutoCommit = false;
            }
        } else {
            // Normal Android Row Drag action to drop the row in new slot.
            final OfflineStationWrapper removed = mDownloadedStationsAdapter
                    .getItem(initialPosition);
            mDownloadedStationsAdapter.remove(removed);
            mDownloadedStationsAdapter.insert(removed, finalPosition);

            // End the automatically started reorder mode and commit the new order.
            if (mIsManualReorderAutoCommit) {
                onManualReorderDone(true);
                mIsManualReorderAutoCommit = false;
            }

        }
    }

    @Override
    public void onDnDActionEnd(int currentPosition) {
        if (mIsManualReorderAutoCommit) {
            onManualReorderCancel();
            mIsManualReorderAutoCommit = false;
        }
    }

    @Override
    public boolean isScrollingDuringDnD() {
        return mIsDnDScrolling;
    }

    @Override
    public void onDnDScrollChildVisibilityChanged(View child, int position) {
        mDownloadedStationsListView.dispatchChildVisibilityChanged(child, position);
    }

    @Override
    public void stopScrolling() {
        // Clears the scrolling flag so isScrollingDuringDnD reports false once the drag leaves an
        // edge region.
        mIsDnDScrolling = false;
        mDownloadedStationsListView.smoothScrollBy(0, 0); // stop any current smooth scroll
    }

    @Override
    public boolean isListRowDragAndDropEnabled() {
        return mIsRowDndEnabled;
    }

    @Override
    public boolean isDnDScrolling() {
        return false;
    }

    @Override
    public OnMyStationsModifiedListener getOnMyStationsModifiedListener() {
        return mCallback;
    }

    @Override
    public boolean getReorderAutoCommit() {
        return mIsManualReorderAutoCommit;
    }

    @Override
    public int getLongClickPosition() {
        return mPosLongClick;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onItemLongClick(final View view, final int position) {
        // The first long press switches to reorder mode. The saved sort order is set on the
        // existing loader so the next load uses it, the reorder preference is stored and drag mode
        // is started for this one row.
        if (!isListRowDragAndDropEnabled()) {
            mReorderType = "offline_station_order ASC ";
            mStationCursorLoader.setSortOrder(mReorderType);
            PreferencesHelper.putInt("com.samsung.radio.downloadedmystation.option",
                    R.string.mr_reorder_stations_menu_item);
            // Must be set before setListRowDragAndDropEnabled runs, so that call skips showing the
            // Cancel and Done panel for the long-press mode.
            mIsManualReorderAutoCommit = true;
            setListRowDragAndDropEnabled(true);
            mPosLongClick = position;

            // Long press on the selected row triggers RowDrag on this row.
            // Set the entire row as source and use its top position as drag shadow
            // position.
            // Each row can have a menu button and a draggable icon.
            // The drag source can be the row or the icon but not the menu button of the row.

            // hide the 3 dot icon
            View menuButton = (View)view.getTag(R.id.mr_context_menu_icon);
            // The row's overflow icon and drag handle views are read from tags on the row view.
            menuButton.setVisibility(View.GONE);

            // show the drag icon.
            View source = (View)view.getTag(R.id.mr_drag_handle);
            // The drag starts only after the handle has been laid out as visible, so the drag
            // shadow is taken from the row in its drag mode look. The listener removes itself so
            // it fires once per press.
            source.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, final int left, final int top,
                        final int right, final int bottom, int oldLeft, int oldTop, int oldRight,
                        int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    RowDragStarter rowDragger = new RowDragStarter((View)view
                            .getTag(R.id.mr_station_list_row), position);
                    rowDragger.startDrag(view, Float.NaN, Float.NaN);
                }
            });
            source.setVisibility(View.VISIBLE); // this will trigger the layout change
        } else {
            // If the RowDrag mode is already active and the user presses the Row item, then user
            // may move the
            // item instead of pressing the drag icon.
            // Set the entire row as source and use its top position as drag shadow
            // position.
            RowDragStarter rowDragger = new RowDragStarter((View)view
                    .getTag(R.id.mr_station_list_row), position);
            rowDragger.startDrag(view, Float.NaN, Float.NaN);
        }
        // The long press is always reported as consumed.
        return true;
    }

    @Override
    public void onItemClick(int position) {
        boolean offlineMode = OfflineManager.getInstance().isOfflineMode();

        int download_status = Integer
                .parseInt(mDownloadedStationsAdapter.getItem(position).mDownloadStatus);
        if (30 == download_status) {

            mSelectedPlayStation = mDownloadedStationsAdapter
                    .getItem(position).mStation;
            // Picking a station while online switches to offline mode and passes the chosen
            // station along, unlike the switch, which passes null.
            if (!offlineMode) {
                mDownloadedStationsMode.setSelected(true);
                mDownloadedStationsMode.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.mr_switch_on));
                OfflineManager.getInstance().setOfflineMode(true,
                        mSelectedPlayStation);
            }

            if (mActivity == null) {
                Logger.error(LOG_TAG, "WelcomeOfflineModeDialog",
                        "Don't need to display Dialog. Activity is not active.");
            } else {
                Logger.error(LOG_TAG, "WelcomeOfflineModeDialog",
                        "Activity is active. So popup is shown");
                new WelcomeOfflineModeDialog().show(getFragmentManager(), "EMPTY_TAG");
            }

            // Posting with zero delay runs the playback after the current message, after the
            // dialog shown above. The play action is 3 for station type "03", 2 for status 1 and 1
            // otherwise; only whether it equals 2 reaches playStation. For example, status 1 with
            // another type gives 2 and playStation(station, true, true).
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mActivity instanceof PlayHistoryFragment.OnStationPlayListener) {
                        Station stationToPlay = mSelectedPlayStation;
                        int stationStatus = stationToPlay.getStatus();
                        int stationPlayAction;
                        if ("03".equals(mSelectedPlayStation.getStationType())) {
                            stationPlayAction = 3;
                        } else if (stationStatus == 1) {
                            stationPlayAction = 2;
                        } else
                            // simply play the station
                            stationPlayAction = 1;

                        ((PlayHistoryFragment.OnStationPlayListener)mActivity)
                                .playStation(stationToPlay, stationPlayAction == 2, true);
                    }
                }
            }, 0);

        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void collapseQueuedDropTargets() {
        // Drains the shared queue, animating the height of each queued view over the platform's
        // short animation time. Null entries are logged and skipped, and an empty queue does
        // nothing.
        while (!mDropTargetsToBeCollapsed.isEmpty()) {
            final View currDropTarget = mDropTargetsToBeCollapsed.poll();
            if (currDropTarget == null) {
                Logger.error(LOG_TAG, "collapseQueuedDropTargets", "drop target is null!!");
                continue;
            }

            HeightAnimation animation = new HeightAnimation(currDropTarget, getResources()
                    .getInteger(android.R.integer.config_shortAnimTime), 1);
            animation.setInterpolator(new DecelerateInterpolator());
            currDropTarget.startAnimation(animation);

            /*
             * wait until the animation finishes to reset the drop target dimensions. if we don't do
             * this we would also see a text resize during the animation
             */
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                    resetDropTargetHeight(currDropTarget);
                }
            });
        }
    }

    /**
     * Use this method to decide which views should be collapsed for this fragment
     * 
     * @param views is/are the view(s) to be collapsed at the end of drag and drop
     */
    @Override
    public void queueDropTargetsForCollapse(View... views) {
        // Adds each given view to the shared queue in order; collapseQueuedDropTargets later
        // collapses them.
        for (View view : views) {
            mDropTargetsToBeCollapsed.add(view);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void resetDropTargetHeight(View view) {
        // Restores the standard list row height, rounded from the dimension to whole pixels.
        ViewGroup.LayoutParams dropTargetLayout = view.getLayoutParams();
        dropTargetLayout.height = Math.round(getResources().getDimension(
                R.dimen.mr_manage_my_stations_menu_list_item_height));
        view.setLayoutParams(dropTargetLayout);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dequeueAllDropTargetsForCollapse() {
        // Drops every queued view without animating it.
        mDropTargetsToBeCollapsed.clear();
    }

    private Loader<Cursor> createDownloadedStationsLoader() {
        // The stored option decides the sort clause. For example, the name option gives
        // station_station_name ascending. A missing preference (-1) or an unknown value falls back
        // to offline_station_order ascending.
        int selectedOption = PreferencesHelper.getInt(
                "com.samsung.radio.downloadedmystation.option", -1);
        switch (selectedOption) {
            case R.string.mr_reorder_stations_menu_item:
                if (mReordered)
                    mReorderType = null;
                else
                    mReorderType = "offline_station_order ASC ";
                break;
            case R.string.mr_favorite_songs_list_header_menu_option_sortby_date:
                mReorderType = "station_created_time ASC ";
                break;
            case R.string.mr_favorite_songs_list_header_menu_option_sortby_name:
                mReorderType = "station_station_name ASC ";
                break;
            default:
                mReorderType = "offline_station_order ASC ";
                break;
        }
        // The null projection, selection and selection arguments load every column of every
        // offline station row.
        mStationCursorLoader = new CursorLoader(getActivity(),
                RadioContract.OfflineStations.getUri(), null, null, null, mReorderType);
        return mStationCursorLoader;
    }

    private List<OfflineStationWrapper> dataAsStationsList(Cursor cursor) {
        // The list is sized to the row count, and an empty cursor returns an empty list because
        // moveToFirst fails. Columns are looked up by name on each row, and rows for which
        // Station.create returns null are skipped, so the list can be shorter than the cursor.
        final List<OfflineStationWrapper> result = new ArrayList<OfflineStationWrapper>(
                cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                Station station = Station.create(cursor.getString(cursor
                        .getColumnIndex("station_id")),
                        cursor.getString(cursor.getColumnIndex("station_track_id")),
                        cursor.getString(cursor.getColumnIndex("station_nexttrack_id")),
                        cursor.getString(cursor.getColumnIndex("station_station_name")),
                        cursor.getString(cursor.getColumnIndex("genre_name")),
                        cursor.getString(cursor.getColumnIndex("station_description")),
                        cursor.getString(cursor.getColumnIndex("station_type")),
                        cursor.getString(cursor.getColumnIndex("station_update_date")),
                        cursor.getInt(cursor.getColumnIndex("station_ordinal")), 0);
                String lastSyncTime = cursor.getString(cursor
                        .getColumnIndex("last_sync_time"));
                String playlist_status = cursor.getString(cursor
                        .getColumnIndex("sync_state"));
                if (station != null) {
                    // Each wrapper carries the row's last sync time and sync state, with -1 as its
                    // last argument.
                    result.add(new OfflineStationWrapper(station, lastSyncTime, playlist_status, -1));
                }
            } while (cursor.moveToNext());
        }
        return result;
    }

    @Override
    public void showViewStationDetails(Bundle args) {
        super.showViewStationDetails(args);
    }

    @Override
    public void showSubscriptionDetail(Bundle args) {
        super.showSubscriptionDetail(args);
    }

    @Override
    public void onModeChanged(boolean enabled, Station currentStationInfo) {
        if (enabled) {
            mDownloadedStationsMode.setSelected(true);
            mDownloadedStationsMode.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.mr_switch_on));
            setUpdateButtonEnabled(false);
        } else {
            mDownloadedStationsMode.setSelected(false);
            mDownloadedStationsMode.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.mr_switch_off));
            setUpdateButtonEnabled(true);
        }
    }

    private void setUpdateButtonEnabled(boolean enabled) {
        // Below playback feature level 2 the button stays disabled and dimmed whatever is asked.
        // Otherwise enabled shows at full alpha and disabled at 0.2.
        if (!OfflineManager.getInstance().isPlaybackFeatureLevel(2)) {
            mUpdateDownloadedStationBtn.setEnabled(false);
            mUpdateDownloadedStationBtn.setAlpha(0.2f);
        } else {
            mUpdateDownloadedStationBtn.setEnabled(enabled);
            if (enabled) {
                mUpdateDownloadedStationBtn.setAlpha(1f);
            } else {
                mUpdateDownloadedStationBtn.setAlpha(0.2f);
            }
        }
    }

    private void setListRowDragAndDropEnabled(boolean enabled) {

        mIsRowDndEnabled = enabled;

        if (mIsRowDndEnabled) {
            final float rowHeight = getResources().getDimension(
                    R.dimen.mr_manage_my_stations_menu_list_item_height);

            mDownloadedStationsListView.setOnDragListener(new View.OnDragListener() {
                // Each edge region is one and a half rows tall. With 100 px rows it is 150 px: a y
                // of 75 or less scrolls at 250 ms per row, and a y up to 150 at 500 ms per row.
                private final float scrollRegionHeight = rowHeight * 1.5f;

                @Override
                public boolean onDrag(View v, DragEvent e) {
                    final AbsListView thisAdapterView = (AbsListView)v;

                    switch (e.getAction()) {
                        case DragEvent.ACTION_DRAG_STARTED:
                            // Accepting ACTION_DRAG_STARTED is what lets this view receive the
                            // later drag events; every other event returns false.
                            return true;
                        case DragEvent.ACTION_DRAG_ENTERED:
                            break;
                        case DragEvent.ACTION_DRAG_EXITED:
                            DownloadedStationsFragment.this.stopScrolling();
                            break;
                        case DragEvent.ACTION_DROP:
                            DownloadedStationsFragment.this.stopScrolling();
                            break;
                        case DragEvent.ACTION_DRAG_ENDED:
                            DownloadedStationsFragment.this.stopScrolling();
                            break;
                        case DragEvent.ACTION_DRAG_LOCATION:
                            // check if y is within top scroll region
                            final float y = e.getY();
                            final int numOfOptions = mDownloadedStationsAdapter.getCount();

                            if (y <= 0 + scrollRegionHeight) {
                                mIsDnDScrolling = true;
                                int delta = (y <= 0 + scrollRegionHeight / 2) ? FAST_SCROLL_MILLIS_PER_ROW
                                        : SCROLL_MILLIS_PER_ROW;
                                // Scroll time grows with the distance to the top: with the first
                                // visible row at 4 and the fast rate, reaching row 0 takes 4 × 250
                                // = 1000 ms.
                                int duration = delta * thisAdapterView.getFirstVisiblePosition();
                                thisAdapterView.smoothScrollToPositionFromTop(0, 0, duration);
                            }
                            // check if y is within bottom scroll region
                            else if (y >= thisAdapterView.getHeight() - scrollRegionHeight) {
                                mIsDnDScrolling = true;
                                // The target is the last list item. For example, with 20 items and
                                // row 9 the last visible, the slow rate gives (19 − 9) × 500 =
                                // 5000 ms.
                                int lastVisiblePosition = numOfOptions - 1;
                                int delta = (y >= thisAdapterView.getHeight() - scrollRegionHeight / 2) ? FAST_SCROLL_MILLIS_PER_ROW
                                        : SCROLL_MILLIS_PER_ROW;
                                int duration = delta
                                        * (lastVisiblePosition - thisAdapterView
                                                .getLastVisiblePosition());
                                thisAdapterView.smoothScrollToPositionFromTop(lastVisiblePosition,
                                        0, duration);
                            } else {
                                // Outside both edge regions any running auto-scroll is stopped.
                                DownloadedStationsFragment.this.stopScrolling();
                            }
                            break;
                    }
                    return false;
                }
            });
        } else {
            mDownloadedStationsListView.setOnDragListener(null);
            mPosLongClick = -1;
        }

        if (!mIsManualReorderAutoCommit) {
            setActionButtonPanelVisibility(mIsRowDndEnabled ? View.VISIBLE : View.GONE);
        }

        mDownloadedStationsAdapter.notifyDataSetChanged();
    }

    private void setActionButtonPanelVisibility(final int vis) {
        if (getActivity() != null) {
            Animation anim;
            // When hiding, the panel stays visible while it slides out and is hidden, with the
            // overflow icon shown again, when the animation ends. When showing, the overflow icon
            // is hidden and the panel made visible before it slides in.
            if (vis != View.VISIBLE) {
                anim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.mr_slide_out_station_rename_text);
                anim.setAnimationListener(new Animation.AnimationListener() {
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
            } else {
                anim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.mr_slide_in_station_rename_text);
                mOverflowOptionsMenu.setVisibility(View.GONE);
                mActionButtonPanel.setVisibility(vis);
            }
            mActionButtonPanel.startAnimation(anim);
        } else {
            // With no activity to load animations from, the visibility changes are applied at
            // once.
            if (vis != View.VISIBLE) {
                mOverflowOptionsMenu.setVisibility(View.VISIBLE);
            } else {
                mOverflowOptionsMenu.setVisibility(View.GONE);
            }
            mActionButtonPanel.setVisibility(vis);
        }

    }

    private void startDownloadingStorageUpdateThread() {
        // Each call starts a new thread. It waits two seconds before each refresh, so the first
        // update comes two seconds after start, and it ends once the state leaves START through
        // completion, a stop request or view teardown. An interrupt ends it silently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (mDownloadingState == DOWNLOADING_STATE_START) {
                        Thread.sleep(STORAGE_PROGRESS_UPDATE_TIME);
                        StorageHandler.sendMessage(StorageHandler.obtainMessage());
                    }
                } catch (InterruptedException e) {
                }
            }
        }).start();
    }

    private void updateDownloadedStationStorage() {
        // Only logs when the fragment is not added, since resources and views are unusable then.
        if (!isAdded()) {
            Logger.info(LOG_TAG, "updateDownloadedStationStorage",
                    "Downloaded Stations Fragment is not added");
        } else {
            int progress;
            long freeSpace = RadioContract.Prefetch.getFreeCacheSpace(mContext);
            // A negative free space reading is treated as 0 so it neither lowers the total nor
            // shows a negative size.
            freeSpace = (freeSpace < 0) ? 0 : freeSpace;
            long usedSpace = RadioContract.Prefetch.getOfflineTrackSize(getActivity());
            // Share of the bar taken by offline tracks, as a whole percentage of used plus free.
            // Example: 300 used and 700 free give 100 * 300 / 1000 = 30. When both are zero the
            // progress is 0. The multiply by 100 happens before the
            // divide so small shares are not truncated to zero.
            progress = (freeSpace + usedSpace == 0) ? 0
                    : Integer.parseInt(Long.toString(100 * usedSpace / (freeSpace + usedSpace)));
            // The percentage computed above becomes the bar's progress; the two labels below show
            // the sizes in readable units.
            mStorageProgress.setProgress(progress);

            String freeStorageStringID = getResources().getString(
                    R.string.mr_downloaded_stations_device_storage_free);
            mFreeStorage.setText(formatSize(freeSpace) + " " + freeStorageStringID);

            String usedStorageStringID = getResources().getString(
                    R.string.mr_downloaded_stations_device_storage_used);
            mUsedStorage.setText(formatSize(usedSpace) + " " + usedStorageStringID);
        }

    }

    private String formatSize(long size) {
        // Divides by 1024 while the value is at least 1024, up to GB. For example, 1536 bytes
        // gives 1.5 KB, and 1,234,567 bytes gives 1.18 MB. Values under 1024 keep the B suffix,
        // and NumberFormat uses the default locale's digits and grouping with at most two
        // decimals.
        String suffix = null;

        double formattedSize = size;
        if (formattedSize >= 1024) {
            suffix = " KB";
            formattedSize /= 1024;
            if (formattedSize >= 1024) {
                suffix = " MB";
                formattedSize /= 1024;
                if (formattedSize >= 1024) {
                    suffix = " GB";
                    formattedSize /= 1024;
                }
            }
        } else {
            suffix = " B";
        }

        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);
        return format.format(formattedSize) + suffix;
    }

    @Override
    public void removeFromDownloadedStations(String[] selectedStations) {
        // The chosen station ids are kept and passed with the app id to the remote client, which
        // unmarks them as offline stations.
        mSelectedStations = selectedStations;
        Logger.info(LOG_TAG, "removeFromDownloadedStations", "start");
        MusicRadioRemoteClient.getInstance(mContext).unmarkOfflineStation(mMusicServiceAppID, selectedStations);

    }

    private void setOfflineMode() {
        // Shows the welcome dialog, turns the switch on and enters offline mode with no particular
        // station.
        DialogFragment dialog = new WelcomeOfflineModeDialog();
        dialog.show(getFragmentManager(), "EMPTY_TAG");
        mDownloadedStationsMode.setSelected(true);
        mDownloadedStationsMode.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.mr_switch_on));
        OfflineManager.getInstance().setOfflineMode(true, null);
    }

    private void setOnlineMode() {
        // Turns the switch off and leaves offline mode; no dialog is shown.
        mDownloadedStationsMode.setSelected(false);
        mDownloadedStationsMode.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.mr_switch_off));
        OfflineManager.getInstance().setOfflineMode(false, null);
    }

    private void onManualReorderCancel() {

        // Reset Drag tracking
        stopScrolling();
        setListRowDragAndDropEnabled(false);

        // Restore the sort option that was active before the reorder mode.
        PreferencesHelper.putInt("com.samsung.radio.downloadedmystation.option", mPreOption);

        getLoaderManager().restartLoader(R.id.mr_downloaded_station_loader, null, mLoaderCallbacks);
    }

    private void onManualReorderDone(boolean commit) {
        // Leaves drag mode. With commit, the saved order is set as the loader's sort for later
        // loads and the adapter's order is written; no reload is needed because the adapter
        // already shows it.
        stopScrolling();
        setListRowDragAndDropEnabled(false);

        if (commit) {
            mReorderType = "offline_station_order ASC ";
            mStationCursorLoader.setSortOrder(mReorderType);
            commitReorder();
        }
    }

    private void commitReorder() {
        // Station ids are read from the adapter on the calling thread, in display order, before
        // the worker starts. The worker then writes them as the new order through
        // RadioContract.OfflineStations.updateOrdinal using the application context.
        final List<String> stations = new ArrayList<String>();
        final int cnt = mDownloadedStationsAdapter.getCount();
        for (int i = 0; i < cnt; i++) {
            stations
                    .add(mDownloadedStationsAdapter.getItem(i).mStation.getStationId());
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = MusicRadioApp.getAppContext();
                RadioContract.OfflineStations.updateOrdinal(context, stations);
            }
        }).start();
    }

    private void setOptionMenuEnable(boolean enable) {
        // A disabled sort menu is drawn at 0.3 alpha; both the container and the overflow icon
        // change their enabled state together.
        if (enable) {
            mActionItemContainer.setAlpha(1f);
        } else {
            mActionItemContainer.setAlpha(0.3f);
        }
        mActionItemContainer.setEnabled(enable);
        mOverflowOptionsMenu.setEnabled(enable);
    }

    /**
     * Shows a dialog to alert the user about possible additional charges due to use of data.
     */
    protected void showDataUsageWarningDialog() {
        Logger.info(LOG_TAG, "showDataUsageWarningDialog", "start");
        // Acts only when terms were accepted, an activity of this app is on top and offline mode
        // is off; otherwise nothing happens and no sync starts. The positive button starts the
        // sync the same way as the direct path in onClick.
        if (PreferencesHelper.getBoolean("com.samsung.radio.service.terms_conditions_accepted", false)
                && TopActivityChecker.isActivityOnTop(mContext) && !OfflineManager.getInstance().isOfflineMode()) {
            Logger.info(LOG_TAG, "showDataUsageWarningDialog", "if pass");
            new DataUsageWarningDialog(mContext)
                    .setPositiveButtonOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Logger.info(LOG_TAG, "showDataUsageWarningDialog", "positive click");
                            MusicRadioRemoteClient mClient = MusicRadioRemoteClient
                                    .getInstance(mContext);
                            mUpdateDownloadedStationBtn.setText(String
                                    .format(getString(R.string.mr_downloaded_stations_btn_stop)));
                            updateDownloadStationStatus(R.string.mr_downloaded_stations_btn_downloading_message, null);
                            mClient.syncAllOfflineStations();
                        }
                    });
        }
    }

    /**
     * Update Downloaded stations status
     * 
     * messageId constant: taken from string resources. timeStamp: send "null" for non-date related
     * messages.
     */
    private void updateDownloadStationStatus(int messageId, String timeStamp) {
        // The failure message swaps the text line for the error container. The other known
        // messages set the text and gravity, with the last-updated message followed by a space and
        // the time stamp. An unknown id only makes the text line visible, keeping its text.
        if (messageId == R.string.mr_failed_download_the_staion_msg) {
            mUpdateDownloadedStationInfo.setVisibility(View.GONE);
            mUpdateDownloadedStationInfoError.setVisibility(View.VISIBLE);
        } else {
            mUpdateDownloadedStationInfo.setVisibility(View.VISIBLE);
            mUpdateDownloadedStationInfoError.setVisibility(View.GONE);

            if (messageId == R.string.mr_downloaded_stations_btn_no_downloading_message) {
                mUpdateDownloadedStationInfo.setText(String.format(getString(messageId)));
                mUpdateDownloadedStationInfo.setGravity(Gravity.CENTER_VERTICAL);

            } else if (messageId == R.string.mr_downloaded_stations_btn_last_updated_time_message) {
                mUpdateDownloadedStationInfo.setText(getString(messageId) + " " + timeStamp);
                mUpdateDownloadedStationInfo.setGravity(Gravity.CENTER);

            } else if (messageId == R.string.mr_downloaded_stations_btn_downloading_message) {
                mUpdateDownloadedStationInfo.setText(String.format(getString(messageId)));
                mUpdateDownloadedStationInfo.setGravity(Gravity.CENTER_VERTICAL);

            } else if (messageId == R.string.mr_downloaded_stations_btn_canceling_message) {
                mUpdateDownloadedStationInfo.setText(String.format(getString(messageId)));
                mUpdateDownloadedStationInfo.setGravity(Gravity.CENTER);

            }
        }
    }

    /**
     * Receive events when Download all track status changed.
     */
    private class OfflineDownloadStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the fragment is not added are ignored, because the
            // handling touches views and resources.
            if (!DownloadedStationsFragment.this.isAdded()) {
                return;
            }

            String action = intent.getAction();
            if ("com.samsung.radio.service.ACTION_OFFLINE_STATION_SYNC_STARTED"
                    .equals(action)) {
                Logger.debug(LOG_TAG, "OfflineDownloadStateBroadcastReceiver",
                        "ACTION_OFFLINE_STATION_SYNC_STARTED");
                // Sync start sets state START, shows the stop label and downloading message and
                // starts the storage polling thread.
                mDownloadingState = DOWNLOADING_STATE_START;
                mUpdateDownloadedStationBtn.setText(String
                        .format(getString(R.string.mr_downloaded_stations_btn_stop)));
                updateDownloadStationStatus(R.string.mr_downloaded_stations_btn_downloading_message, null);
                startDownloadingStorageUpdateThread();

            } else if ("com.samsung.radio.service.ACTION_OFFLINE_STATION_SYNC_COMPLETED"
                    .equals(action)) {
                Logger.info(LOG_TAG, "OfflineDownloadStateBroadcastReceiver",
                        "ACTION_OFFLINE_STATION_SYNC_COMPLETED");
                Long lastUpdated = RadioContract.OfflineStations.getLastSyncTime(mContext, false);
                // Setting NONE ends the polling thread's loop. Any open row popup is dismissed
                // because stored stations may have been removed.
                mDownloadingState = DOWNLOADING_STATE_NONE;
                // when station stored in device are deleted, dismiss popup
                mDownloadedStationsAdapter.dismissContextPopup();
                mUpdateDownloadedStationBtn
                        .setText(String
                                .format(getString(R.string.mr_downloaded_stations_btn_update_downloaded_stations)));
                // The reason extra defaults to -1 when absent. Reason 12 shows the failure view;
                // otherwise the last sync time is shown, or the no download message when it is 0.
                int reason = intent.getIntExtra("param_reason", -1);
                // in case of failed to download station
                if (reason == 12) {
                    Logger.warn(LOG_TAG, "OfflineDownloadStateBroadcastReceiver",
                            "Station(s) downloaded Error");
                    updateDownloadStationStatus(R.string.mr_failed_download_the_staion_msg, null);
                } else if (lastUpdated != 0) {
                    updateDownloadStationStatus(R.string.mr_downloaded_stations_btn_last_updated_time_message,
                            DateUtils.formatDateAndTime(mContext, lastUpdated));
                } else {
                    updateDownloadStationStatus(R.string.mr_downloaded_stations_btn_no_downloading_message, null);
                }
            } else if ("com.samsung.radio.account.ACTION_LOGIN_RESULT".equals(action)) {
                ((MusicRadioMainActivity)getActivity()).setDrawerOpen(false);
            }
        }
    }

}
