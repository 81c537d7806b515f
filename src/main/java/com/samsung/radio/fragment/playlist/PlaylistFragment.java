/*
 * Shows the user's playlists in a drawer list, loading rows from the playlist content URI through
 * a CursorLoader, turning each row into a Playlist and handing the result to a PlaylistAdapter. An
 * overflow menu offers creating a playlist and, unless the user is treated as expired, a reorder
 * mode. Reorder mode installs a drag listener that auto-scrolls near the list edges and shows a
 * Done/Cancel panel. Done renumbers every adapter item from 1 and sends the array to the service
 * helper; Cancel rebuilds the list from the last loaded cursor. Subscription state decides which
 * rows are listed and which menu items appear, and a feature change restarts the loader.
 */
package com.samsung.radio.fragment.playlist;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.LoaderManager.LoaderCallbacks;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.draglist.DragAndDropListener;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.feature.account.FeatureListener;
import com.samsung.radio.fragment.FavoriteSongsFragment;
import com.samsung.radio.fragment.SpawnableDrawerFragment;
import com.samsung.radio.fragment.dialog.playlist.PlaylistCreateDialog;
import com.samsung.radio.fragment.mystation.ContextMenuIconClickListener;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.view.DragScrollListener;
import com.samsung.radio.view.collapse.HeightAnimation;
import com.samsung.radio.view.widget.ScrollableDragAndDropListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * The fragment for the Global Playlist menu drawer.
 */
public class PlaylistFragment extends SpawnableDrawerFragment implements LoaderCallbacks<Cursor>,
        DragAndDropListener, FeatureListener, IPlaylist, DragScrollListener {
    private static final String LOG_TAG = "PlaylistFragment";

    /**
     * Refreshed from the service helper on every isSubscriptionUser call; null means no user was
     * returned.
     */
    private UserInfo mUser = null;

    /** Animation speeds for list scrolling on drag */
    private static final int SCROLL_MILLIS_PER_ROW = 500;
    /**
     * Half the base speed, so rows scroll at 250 ms each when the pointer is in the band nearest
     * the edge.
     */
    private static final int FAST_SCROLL_MILLIS_PER_ROW = SCROLL_MILLIS_PER_ROW / 2;

    /**
     * Static, so the queue is shared by every instance of this fragment;
     * queueDropTargetsForCollapse fills it and collapseQueuedDropTargets or
     * dequeueAllDropTargetsForCollapse empty it.
     */
    private static Queue<View> mDropTargetsToBeCollapsed = new LinkedList<View>();

    private PlaylistAdapter mPlaylistAdapter;
    private ScrollableDragAndDropListView mPlaylistList;
    private TextView mEmptyView;
    private View mLoading = null;
    private View mActionButtonPanel;
    private View mOverflowOptionsMenu;

    /**
     * True while reorder mode is on; the adapter can read it back through
     * isListRowDragAndDropEnabled.
     */
    private boolean mIsRowDndEnabled = false;
    /**
     * Set while the drag listener is auto-scrolling and cleared by stopScrolling;
     * isScrollingDuringDnD reports it.
     */
    private boolean mIsDnDScrolling = false;
    /**
     * One-shot flag: while set, the next drop or drag end commits or reverts at once and then
     * clears it, with no Done/Cancel panel shown.
     */
    private boolean mIsManualReorderAutoCommit = false;
    /**
     * Read from the feature flags. It drives the expired-user check in onLoadFinished, which
     * differs from the service-based check in isSubscriptionUser.
     */
    private boolean mIsSubscriptionUser = false;
    private boolean mIsExpiredUser = false;

    private List<Playlist> savedList;

    private MusicRadioMainActivity mainActivity;

    private ContextMenuIconClickListener mCtxListener;

    /**
     * Last cursor delivered by the loader. Cancel rebuilds the list from it, and it is dropped on
     * reset because the loader owns and closes it.
     */
    private Cursor mPlaylistCursor;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mainActivity = (MusicRadioMainActivity) activity;
            MusicRadioFeature.getInstance().addFeatureListener(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().toString() + " must implement "
                    + MusicRadioMainActivity.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsSubscriptionUser = MusicRadioFeature.getInstance().isFeatureSupported(
                RadioFeature.SubscriptionUser);
        getLoaderManager().initLoader(R.id.mr_playlist_loader, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        if (container == null) {
            return view;
        }

        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.mr_fragment_playlist, container, false);
        mLoading = view.findViewById(R.id.mr_loading_progress);
        showLoading(true);

        // setting title icon
        TextView title = (TextView) view.findViewById(R.id.mr_drawer_title);
        // The title icon is drawn as a square whose sides come from one dimension resource.
        int width = (int) getActivity().getResources().getDimension(
                R.dimen.mr_global_menu_drawable_width);
        Drawable drawable = getResources().getDrawable(R.drawable.icn_global_playlist);
        drawable.setBounds(0, 0, width, width);
        title.setCompoundDrawables(drawable, null, null, null);

        // check capitalization feature
        if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.Capitalization)) {
            // Capitalizes each word of the title when the capitalization feature is enabled.
            String titleText = ToastHelper.capitalizeWords((String) title.getText());
            title.setText(titleText);
        }

        // setting button bar view
        mActionButtonPanel = view.findViewById(R.id.mr_action_button_container);
        TextView leftButton = (TextView) view.findViewById(R.id.mr_cancel_button);
        TextView rightButton = (TextView) view.findViewById(R.id.mr_done_button);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onManualReorderCancel();
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onManualReorderDone();
            }
        });

        // The adapter starts empty and is filled on each load. This fragment is passed for three
        // of its callback parameters, so drag, scroll and playlist events come back here.
        mPlaylistAdapter = new PlaylistAdapter(getActivity(), R.layout.mr_drawer_playlist_menu_list_item_dnd,
                new ArrayList<Playlist>(0), this, this, this);
        mPlaylistList = (ScrollableDragAndDropListView) view.findViewById(R.id.mr_playlist);
        mPlaylistList.setAdapter(mPlaylistAdapter);
        mEmptyView = (TextView) view.findViewById(R.id.mr_empty_view);

        String[] menuString = getResources().getStringArray(R.array.mr_playlist_overflow_menu_item_array);

        mOverflowOptionsMenu = view.findViewById(R.id.mr_context_menu_icon);
        mCtxListener = new ContextMenuIconClickListener(getActivity(), menuString);

        mOverflowOptionsMenu.setOnClickListener(mCtxListener);
        // Menu rows are matched by their text against string resources, so the array entries must
        // equal those strings exactly. Reorder turns on row dragging, and create opens the
        // playlist dialog under an empty tag.
        mCtxListener.setPopupOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String menuItem = (String) parent.getItemAtPosition(position);
                if (menuItem != null) {

                    if (menuItem.equals(PlaylistFragment.this.getString(R.string.mr_reorder_playlist_menu_item))) {
                        setListRowDragAndDropEnabled(true);
                    } else if (menuItem.equals(PlaylistFragment.this
                            .getString(R.string.mr_create_playlist_menu_item))) {
                        PlaylistCreateDialog dialog = new PlaylistCreateDialog();
                        dialog.show(PlaylistFragment.this.getFragmentManager(), "");
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void showLoading(boolean visible) {
        if (mLoading != null) {
            mLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setListRowDragAndDropEnabled(boolean enable) {
        mIsRowDndEnabled = enable;
        if (enable) {
            final float itemHeight = getResources().getDimension(R.dimen.mr_playlist_menu_list_item_height);
            mPlaylistList.setOnDragListener(new View.OnDragListener() {
                // With a 48 px row the band is 72 px, and its inner half, where scrolling is fast,
                // is the outer 36 px.
                final float scrollRegionHeight = 1.5f * itemHeight;

                @Override
                public boolean onDrag(View view, DragEvent event) {
                    AbsListView absList = (AbsListView) view;
                    float y;
                    switch (event.getAction()) {
                    // Returning true here keeps the listener receiving the location, drop and end
                    // events of this drag.
                    case DragEvent.ACTION_DRAG_STARTED:
                        return true;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        y = event.getY();
                        // Top band: scroll toward position 0. Duration grows with the rows above
                        // the first visible one. For example, with first visible row 4 and y = 30
                        // inside the fast half, the duration is 4 × 250 = 1000 ms.
                        if (y <= 0 + scrollRegionHeight) {
                            mIsDnDScrolling = true;
                            int scrollSpeed;
                            if (y <= 0 + scrollRegionHeight / 2) {
                                // Faster scrolling in the half of the region nearest the edge.
                                scrollSpeed = FAST_SCROLL_MILLIS_PER_ROW
                                        * (absList.getFirstVisiblePosition());
                            } else {
                                // Slower scrolling in the rest of the region.
                                scrollSpeed = SCROLL_MILLIS_PER_ROW
                                        * (absList.getFirstVisiblePosition());
                            }

                            // Scaling the duration by the rows still to travel keeps the pace per
                            // row near constant, whatever the distance.
                            absList.smoothScrollToPositionFromTop(0, 0, scrollSpeed);
                        } else if (y >= absList.getHeight() - scrollRegionHeight) {
                            mIsDnDScrolling = true;
                            int scrollSpeed;
                            // Bottom band: scroll toward the last item. With 20 items, last
                            // visible row 12 and the slow half, the duration is (19 − 12) × 500 =
                            // 3500 ms.
                            int lastItemPosition = mPlaylistAdapter.getCount() - 1;
                            if (y >= absList.getHeight() - scrollRegionHeight / 2) {
                                // Faster scrolling in the half of the region nearest the edge.
                                scrollSpeed = FAST_SCROLL_MILLIS_PER_ROW
                                        * (lastItemPosition - absList.getLastVisiblePosition());
                            } else {
                                // Slower scrolling in the rest of the region.
                                scrollSpeed = SCROLL_MILLIS_PER_ROW
                                        * (lastItemPosition - absList.getLastVisiblePosition());
                            }
                            absList.smoothScrollToPositionFromTop(lastItemPosition, 0, scrollSpeed);
                        } else {
                            // Leaving both bands halts any scroll started earlier in this drag.
                            stopScrolling();
                        }
                        break;
                    case DragEvent.ACTION_DROP:
                        // stop scrolling once the item is dropped
                        stopScrolling();
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        // noinspection fallthrough
                    case DragEvent.ACTION_DRAG_EXITED:
                        stopScrolling();
                        break;
                    default:
                        break;
                    }
                    // Every event except drag start returns false.
                    return false;
                }
            });
        } else {
            mPlaylistList.setOnDragListener(null);
        }

        // In auto-commit mode the Done/Cancel panel is never shown or hidden, because the drop
        // commits or reverts by itself.
        if (!mIsManualReorderAutoCommit) {
            setActionButtonPanelVisibility(enable ? View.VISIBLE : View.GONE);
        }

        mPlaylistAdapter.notifyDataSetChanged();
    }

    /**
     * Set the visibility of actionButtonPanel and overflowOptionsMenu. This
     * operation rotates the visibility of these two views.
     * 
     * @param vis The desired visibility of actionButtonPanel. This method
     *            automatically adjusts the visibility of overflowOptionsMenu.
     */
    private void setActionButtonPanelVisibility(final int vis) {

        // With no activity attached, the views are switched at once without animation.
        if (getActivity() != null) {
            Animation anim;
            // When hiding, the panel stays visible until the slide-out ends, and only then are the
            // panel hidden and the overflow icon restored, so the two never overlap on screen.
            if (vis != View.VISIBLE) {

                anim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.mr_slide_out_station_rename_text);
                anim.setAnimationListener(new AnimationListener() {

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
                // When showing, the overflow icon hides and the panel appears at once, before it
                // slides in.
                anim = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.mr_slide_in_station_rename_text);
                mOverflowOptionsMenu.setVisibility(View.GONE);
                mActionButtonPanel.setVisibility(vis);
            }
            mActionButtonPanel.startAnimation(anim);
        } else {
            if (vis != View.VISIBLE) {
                mOverflowOptionsMenu.setVisibility(View.VISIBLE);
            } else {
                mOverflowOptionsMenu.setVisibility(View.GONE);
            }
            mActionButtonPanel.setVisibility(vis);
        }
    }

    /**
     * Set manual reorder mode to disabled and commit the reordered playlist
     * row items.
     */
    private void onManualReorderDone() {
        // Leaving drag mode first hides the panel, then the adapter's current order is sent.
        setListRowDragAndDropEnabled(false);
        commitReorder();
    }

    /**
     * Revert the changes made while in manual reorder mode and get out of this
     * mode.
     * <p>
     * Reverting is done by rebuilding the playlist data from the last loaded
     * cursor and setting it into the adapter, so the list shows the state of
     * the data before the reordering occurred.
     * </p>
     */
    private void onManualReorderCancel() {
        // If no cursor has loaded yet, nothing is rebuilt and the adapter keeps its rearranged
        // order.
        setListRowDragAndDropEnabled(false);

        // swap current adapter data with the data of the last loaded cursor
        if (mPlaylistCursor != null) {
            List<Playlist> swappingDataList = dataAsPlaylistList(mPlaylistCursor);
            mPlaylistAdapter.clear();
            mPlaylistAdapter.addAll(swappingDataList);
        }
    }

    /**
     * Commit the reorder operation by sending the current list order to the
     * service.
     */
    private void commitReorder() {
        // Every item is renumbered by its adapter position, not just the moved ones. Three items
        // get orders 1, 2 and 3. setOrder changes the Playlist objects held by the adapter.
        List<Playlist> modifiedIndexPlaylist = new ArrayList<Playlist>();
        int listSize = mPlaylistAdapter.getCount();

        for (int index = 0; index < listSize; index++) {
            Playlist item = mPlaylistAdapter.getItem(index);
            item.setOrder(index + 1); // set order. index starts at 0, order from
                                      // 1
            modifiedIndexPlaylist.add(item);
        }

        // An empty adapter sends nothing to the service.
        if (!modifiedIndexPlaylist.isEmpty()) {
            Playlist[] newPlaylistArray = modifiedIndexPlaylist
                    .toArray(new Playlist[modifiedIndexPlaylist.size()]);

            // send the reordered playlists to the service
            mMusicRadioServiceHelper.updatePlaylists(mMusicServiceAppID,
                    2, newPlaylistArray);
        }
    }

    @Override
    public void onDnDActionDrop(int src, int dest) {
        // A drop always ends edge scrolling first. A drop onto its own row moves nothing, but in
        // auto-commit mode it still reverts to the cursor data and clears the one-shot flag.
        stopScrolling();
        if (src == dest) {
            if (mIsManualReorderAutoCommit) {
                onManualReorderCancel();
                mIsManualReorderAutoCommit = false;
            }
            return;
        }

        // Remove, then insert at dest. For A,B,C,D with src 0 and dest 2, removing A gives B,C,D
        // and inserting at 2 gives B,C,A,D.
        Playlist item = mPlaylistAdapter.getItem(src);
        mPlaylistAdapter.remove(item);
        mPlaylistAdapter.insert(item, dest);

        // Auto-commit sends the new order right away and clears the flag, so the next drag waits
        // for Done or Cancel again.
        if (mIsManualReorderAutoCommit) {
            onManualReorderDone();
            mIsManualReorderAutoCommit = false;
        }
    }

    @Override
    public void onDnDActionEnd(int src) {
        // A drag that ends without a handled drop reverts the list when auto-commit is set.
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
    public boolean isDnDScrolling() {
        return false;
    }

    @Override
    public void onDnDScrollChildVisibilityChanged(View v, int visibility) {
        mPlaylistList.dispatchChildVisibilityChanged(v, visibility);
    }

    @Override
    public void stopScrolling() {
        mIsDnDScrolling = false;
        // A smooth scroll of zero distance interrupts any smooth scroll in progress.
        mPlaylistList.smoothScrollBy(0, 0); // 0,0 to stop scrolling
    }

    // loader cursor implementation
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Only the playlist loader id is known here; any other id throws.
        switch (id) {
        case R.id.mr_playlist_loader:
            return createPlaylistLoader();
        default:
            throw new IllegalArgumentException("loader id not recognized: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Unknown ids throw, matching onCreateLoader.
        int id = loader.getId();
        switch (id) {
        case R.id.mr_playlist_loader:
            Logger.debug(LOG_TAG, "onLoadFinished", "successfully load cursor");
            showLoading(false);

            mPlaylistCursor = cursor;

            // More than one row while the feature flag reports no subscription marks the user as
            // expired. The overflow menu is then rebuilt without the reorder entry, leaving create
            // as the only action handled.
            if (cursor.getCount() > 1 && !mIsSubscriptionUser) {
                Logger.debug(LOG_TAG, "onLoadFinished", "ExpiredUser");
                mIsExpiredUser = true;
                ArrayList<String> menuString = new ArrayList<String>(Arrays.asList(getActivity()
                        .getResources()
                        .getStringArray(R.array.mr_playlist_overflow_menu_item_array)));
                menuString.remove(getActivity().getResources().getString(
                        R.string.mr_reorder_playlist_menu_item));
                String[] menuStringArray = menuString.toArray(new String[menuString.size()]);
                mCtxListener = new ContextMenuIconClickListener(getActivity(), menuStringArray);

                mOverflowOptionsMenu.setOnClickListener(mCtxListener);
                mCtxListener.setPopupOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String menuItem = (String) parent.getItemAtPosition(position);
                        if (menuItem != null) {
                            if (menuItem.equals(PlaylistFragment.this
                                    .getString(R.string.mr_create_playlist_menu_item))) {
                                PlaylistCreateDialog dialog = new PlaylistCreateDialog();
                                dialog.show(PlaylistFragment.this.getFragmentManager(), "");
                            }
                        }
                    }
                });
            } else {
                // The reduced menu set above stays in place when this flag is cleared.
                mIsExpiredUser = false;
            }

            List<Playlist> newDataList = dataAsPlaylistList(cursor);
            savedList = newDataList;

            // For expired users, the first playlist of type 103 moves to the front. [P1, P2(103),
            // P3] becomes [P2, P1, P3]. The break stops the loop from meeting the moved item
            // again.
            if (mIsExpiredUser) {
                for( int i = 0; i < newDataList.size(); i++ ){
                    Playlist playlist = newDataList.get(i);
                    if( String.valueOf(playlist.getType()).equals("103") ){
                        newDataList.remove(i);
                        newDataList.add(0, playlist);
                        break;
                    }
                }
            }
            
            // get selected position for persisting scroll whenever new data
            // arrives.
            int position = mPlaylistList.getFirstVisiblePosition();

            // First visible child, used to keep its top offset.
            View view = mPlaylistList.getChildAt(0);

            // Without a child there is no offset to keep.
            int top = (view == null ? 0 : (view.getTop() - mPlaylistList
                    .getPaddingTop()));

            mPlaylistAdapter.clear();
            mPlaylistAdapter.addAll(newDataList);
            mPlaylistList.setSelectionFromTop(position, top);// restore scroll positioning
            // The empty view is attached only after data arrives, so it never shows before the
            // first load finishes.
            mPlaylistList.setEmptyView(mEmptyView);

            break;
        default:
            throw new IllegalArgumentException("loader id not recognized: " + id);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clearing the empty view keeps it from appearing while the adapter is empty, and the
        // cursor reference is dropped because the loader closes it.
        int id = loader.getId();
        switch (id) {
        case R.id.mr_playlist_loader:
            mPlaylistList.setEmptyView(null);
            mPlaylistAdapter.clear();
            mPlaylistCursor = null;
            break;
        default:
            throw new IllegalArgumentException("loader id not recognized: " + id);
        }
    }

    // playlist fragment's own implementation
    private Loader<Cursor> createPlaylistLoader() {
        // Takes all columns sorted by playlist_ordinal ascending, so the adapter positions follow
        // the stored order that commitReorder writes.
        return new CursorLoader(getActivity(), RadioContract.Playlists.getUri(), null, null, null,
                "playlist_ordinal ASC ");
    }

    /**
     * Builds one Playlist per cursor row, read by column name. For users the service does not
     * report as subscribed, rows of type 102 are skipped: four rows with one of type 102 give
     * three items. Rows for which Playlist.create returns null are left out.
     */
    private List<Playlist> dataAsPlaylistList(Cursor cursor) {

        int listSize = cursor.getCount();

        // listSize only sizes the list's initial capacity, one less than the row count for
        // non-subscribers. The list still grows if needed.
        if (cursor.getCount() == 0 || isSubscriptionUser()) {
            listSize = cursor.getCount();
        } else {
            listSize = cursor.getCount() - 1;
        }

        Logger.debug(LOG_TAG, "dataAsPlaylistList", "listSize - " + listSize);

        List<Playlist> list = new ArrayList<Playlist>(listSize);

        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor
                        .getColumnIndex("playlist_id"));
                String title = cursor.getString(cursor
                        .getColumnIndex("playlist_title"));
                int order = cursor.getInt(cursor
                        .getColumnIndex("playlist_ordinal"));
                int songTotalCount = cursor.getInt(cursor
                        .getColumnIndex("playlist_songs_total_count"));
                int songSkippableCount = cursor.getInt(cursor
                        .getColumnIndex("playlist_skippable_count"));
                String songTrackId = cursor.getString(cursor
                        .getColumnIndex("playlist_track_id"));
                String songPrevTrackId = cursor.getString(cursor
                        .getColumnIndex("playlist_prevtrack_id"));
                String songNextTrackId = cursor.getString(cursor
                        .getColumnIndex("playlist_nexttrack_id"));
                String songSeqId = cursor.getString(cursor
                        .getColumnIndex("playlist_song_seq_id"));
                int type = cursor.getInt(cursor
                        .getColumnIndex("playlist_type"));
                String addDate = cursor.getString(cursor
                        .getColumnIndex("playlist_regist_date"));
                String updateDate = cursor.getString(cursor
                        .getColumnIndex("playlist_update_date"));

                Playlist playlist = Playlist.create(id, title, order, songTotalCount,
                        songSkippableCount, songTrackId, songPrevTrackId, songNextTrackId,
                        songSeqId, type, addDate, updateDate);

                cursor.getInt(cursor
                        .getColumnIndex("playlist_ordinal"));

                if (playlist != null) {

                    // isSubscriptionUser asks the service helper again for each row.
                    if (isSubscriptionUser()
                            || !(playlist.getType() == Integer.valueOf("102"))) {
                        list.add(playlist);
                    } else {
                        Logger.debug(LOG_TAG, "dataAsPlaylistList", "Favorite is skipped");
                    }

                    // use localized titles for the special playlists
                    if (playlist.getType() == Integer.valueOf("103")) {
                        playlist.setPlaylistTitle(mainActivity
                                .getString(R.string.mr_playlist_free_playlist));
                    } else if (playlist.getType() == Integer.valueOf("102")) {
                        playlist.setPlaylistTitle(mainActivity
                                .getString(R.string.mr_playlist_favourite_songs));
                    }
                }
            } while (cursor.moveToNext());
        }

        return list;
    }

    @Override
    public boolean getReorderAutoCommit() {
        return mIsManualReorderAutoCommit;
    }

    @Override
    public void setReorderAutoCommit(boolean isReorder) {
        mIsManualReorderAutoCommit = isReorder;
    }

    @Override
    public boolean isListRowDragAndDropEnabled() {
        return mIsRowDndEnabled;
    }

    @Override
    public void collapseQueuedDropTargets() {
        // Drains the shared queue in insertion order. Each view shrinks over the platform's short
        // animation time, then its height is reset so it can serve as a drop target again. Null
        // entries are logged and skipped.
        while (!mDropTargetsToBeCollapsed.isEmpty()) {
            final View currDropTarget = mDropTargetsToBeCollapsed.poll();
            if (currDropTarget == null) {
                Logger.error(LOG_TAG, "collapseQueuedDropTargets", "target is null!!");
            } else {
                Animation anim = new HeightAnimation(currDropTarget,
                        getResources().getInteger(android.R.integer.config_shortAnimTime), 1);
                anim.setInterpolator(new DecelerateInterpolator());
                currDropTarget.startAnimation(anim);
                anim.setAnimationListener(new AnimationListener() {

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
    }

    @Override
    public void resetDropTargetHeight(View target) {
        // reset height for drop target for the next drag event
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        layoutParams.height = Math.round(getResources().getDimension(R.dimen.mr_playlist_menu_list_item_height));
        target.setLayoutParams(layoutParams);
    }

    @Override
    public void queueDropTargetsForCollapse(View... collapseTargets) {
        for (View target : collapseTargets) {
            mDropTargetsToBeCollapsed.add(target);
        }
    }

    @Override
    public void dequeueAllDropTargetsForCollapse() {
        mDropTargetsToBeCollapsed.clear();
    }

    @Override
    public void onDetach() {
        // Pairs with the registration in onAttach, so feature changes stop arriving after detach.
        super.onDetach();
        MusicRadioFeature.getInstance().removeFeatureListener(this);
    }

    @Override
    public void showPlaylistDetail(Bundle playlistBundleData) {
        if (playlistBundleData.getInt("PLAYLIST_TYPE_KEY") == Integer
                .valueOf("102")) {
            showFragmentInDrawer(new FavoriteSongsFragment(), "FAVORITE_SONGS_FRAGMENT_TAG");
            AnalyticsLogger.getInstance(getActivity().getApplicationContext()).logClickEvent(
                    "4000", "2156", null);
        } else {
            super.showViewPlaylistDetail(playlistBundleData);
        }
    }

    @Override
    public FragmentManager getPlaylistFragmentManager() {

        return getFragmentManager();
    }

    @Override
    public void onDismissGlobalMenu() {
        // mainActivity is set only in onAttach, so this does nothing before the fragment is
        // attached.
        if (mainActivity != null) {
            mainActivity.setDrawerOpen(false);
        }
    }

    /**
     * Fetches the user from the service on each call. A null user counts as not subscribed.
     */
    private boolean isSubscriptionUser() {
        mUser = mMusicRadioServiceHelper.getUser(mMusicServiceAppID);
        if (null == mUser) {
            return false;
        } else {
            return mUser.isSubscribed();
        }
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        // Returns the stub below, whose callback forwards each result to onServiceResult.
        return mMusicServiceResult;
    }

    private IMusicRadioRemoteServiceCallback mMusicServiceResult = new IMusicRadioRemoteServiceCallback.Stub() {
        @Override
        public void onMusicServiceResult(int callbackId, int result, Intent bundle) {
            PlaylistFragment.this.onServiceResult(callbackId, result, bundle);
        }
    };

    public void onServiceResult(int callbackId, int result, Intent bundle) {

        // Logs the result, and returns early when the intent is null. No result changes the
        // fragment's state.
        Logger.info(LOG_TAG, "onServiceResult", "reqType - " + result);
        if (bundle == null) {
            Logger.error(LOG_TAG, "onServiceResult", "intent is empty");
            return;
        }
    }

    @Override
    public void onFeatureChanged(Bundle changedFeature) {
        // Runs only once the view has built the adapter. Restarting the loader reloads the rows,
        // so the subscription-dependent filtering, ordering and menu are applied again with the
        // new state.
        if (mPlaylistAdapter != null) {
            boolean newSubscriptionState = MusicRadioFeature.getInstance().isFeatureSupported(
                    RadioFeature.SubscriptionUser);

            if (mIsSubscriptionUser != newSubscriptionState) {
                mIsSubscriptionUser = newSubscriptionState;
            }

            getLoaderManager().restartLoader(R.id.mr_playlist_loader, null, this);

        }
    }
}
