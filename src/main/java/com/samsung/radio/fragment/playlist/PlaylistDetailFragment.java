/*
 * Shows one playlist's tracks in a drawer and lets the user play a track or the whole list,
 * reorder tracks by drag and drop, and see the results of favorite and remove requests. onCreate
 * reads the playlist id, title and type from the arguments and starts a CursorLoader;
 * onLoadFinished turns the rows into PlaylistTrack objects that fill the adapter. Reordering runs
 * in one of two modes sharing mIsRowDndEnabled, mIsManualReorderAutoCommit and mIsDnDScrolling:
 * the overflow menu opens a mode with Done/Cancel buttons, while a long press moves one row and
 * commits it as soon as it is dropped. A commit writes the adapter order back as ordinals, and a
 * cancel rebuilds the adapter from the last cursor.
 */
package com.samsung.radio.fragment.playlist;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.SpawnableDrawerFragment;
import com.samsung.radio.fragment.VerifyTrackHelper;
import com.samsung.radio.fragment.mystation.ContextMenuIconClickListener;
import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.draglist.DragAndDropListener;
import com.samsung.radio.draglist.RowDragStarter;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.view.DragScrollListener;
import com.samsung.radio.view.collapse.ExpandToggleListener;
import com.samsung.radio.view.collapse.HeightAnimation;
import com.samsung.radio.view.widget.ScrollableDragAndDropListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * The fragment is its own loader callback, drag-and-drop listener, IPlaylistDetail and
 * DragScrollListener, and passes itself to the adapter in three of those roles, so rows call
 * straight back into the methods below.
 */
public class PlaylistDetailFragment extends SpawnableDrawerFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        DragAndDropListener, IPlaylistDetail, DragScrollListener {
    private static final String LOG_TAG = "PlaylistDetailFragment";

    /**
     * Argument keys read in onCreate; the type is read with getInt, so a missing type argument
     * leaves the type at 0.
     */
    public static final String PLAYLIST_ID_KEY = "PLAYLIST_ID_KEY";
    public static final String PLAYLIST_TITLE_KEY = "PLAYLIST_TITLE_KEY";
    public static final String PLAYLIST_TYPE_KEY = "PLAYLIST_TYPE_KEY";

    /**
     * Smooth-scroll time per row during a drag, multiplied by the number of rows still to cover; 8
     * rows above the screen take 8 * 500 = 4000 ms, or 2000 ms at the fast rate.
     */
    private static final int SCROLL_MILLIS_PER_ROW = 500;
    private static final int FAST_SCROLL_MILLIS_PER_ROW = 250;

    private ScrollableDragAndDropListView mPlaylistDetailList;
    private PlaylistDetailAdapter mPlaylistDetailAdapter;
    private String mPlaylistId;
    /**
     * Last cursor delivered by the loader; cancelling a reorder rebuilds the adapter from it, and
     * onLoaderReset sets it back to null.
     */
    private Cursor mPlaylistDetailCursor;
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks;

    /**
     * Overflow icon in the header; it is hidden while the Done/Cancel panel is shown and comes
     * back when the panel is hidden.
     */
    private View mOverflowOptionsMenu; // overflow listener
    private View mActionButtonPanel;

    private VerifyTrackHelper mVerifyTrackHelper;
    private ContextMenuIconClickListener mCtxListener;

    private String mPlaylistTitle;

    private View mAboutFreePlaylistViewContainer;
    private View mAboutFreePlaylistTitleContainer;
    private TextView mAboutFreePlaylistMessage;
    private ImageView mAboutFreePlaylistExpandButton;

    private MusicRadioMainActivity mainActivity;
    private View mLoading = null;

    /**
     * Compared as decimal text with "103" in onCreateView to decide whether the free-playlist
     * description panel is shown.
     */
    private int mPlaylistType = 0;

    /**
     * True while rows are in drag mode; it turns item clicks off and makes a long press start a
     * drag right away.
     */
    private boolean mIsRowDndEnabled = false;
    /**
     * Set while a drag hovers in the top or bottom scroll region; while it is true onLoadFinished
     * does not replace the adapter contents, so rows are not swapped out during an edge scroll.
     */
    private boolean mIsDnDScrolling = false;

    /**
     * True when a long press started the reorder; the drop then commits or cancels at once and the
     * Done/Cancel panel is never shown.
     */
    private boolean mIsManualReorderAutoCommit = false;

    private boolean mIsFirstLayout = true;

    /**
     * True while the panel slide-out runs, so onLoadFinished leaves the overflow icon alone until
     * onAnimationEnd sets it.
     */
    private boolean mIsAnimLoading = false;

    // Service Communicator
    private IMusicRadioRemoteServiceCallback mMusicServiceResult = new IMusicRadioRemoteServiceCallback.Stub() {
        @Override
        public void onMusicServiceResult(int errorCode, int reqType, Intent response) {
            // Service results come in through this stub, which getServiceResult hands out, and are
            // handled by onServiceResult.
            onServiceResult(errorCode, reqType, response);
        }
    };

    /**
     * The host must be a MusicRadioMainActivity; any other activity gets a ClassCastException
     * whose message names the required class. The saved reference is used for toasts, the expand
     * toggle and closing the drawer.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mainActivity = (MusicRadioMainActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.getClass().toString() + " must implement "
                    + MusicRadioMainActivity.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the id and title stay null and the type stays 0.
        if (getArguments() != null) {
            Bundle args = getArguments();
            mPlaylistId = args.getString(PlaylistDetailFragment.PLAYLIST_ID_KEY);
            mPlaylistTitle = args.getString(PlaylistDetailFragment.PLAYLIST_TITLE_KEY);
            mPlaylistType = args.getInt(PlaylistDetailFragment.PLAYLIST_TYPE_KEY);
        }

        mVerifyTrackHelper = new VerifyTrackHelper();
        // The loader id is the same one that onCreateLoader, onLoadFinished and onLoaderReset
        // switch on; any other id throws there.
        mLoaderCallbacks = this;
        getLoaderManager().initLoader(R.id.mr_playlist_detail_loader, null, mLoaderCallbacks);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container nothing is inflated, and none of the view fields are set.
        if (container == null) return null;
        super.onCreateView(inflater, container, savedInstanceState);

        final View drawerView = inflater.inflate(R.layout.mr_fragment_playlist_detail, container, false);

        mLoading = drawerView.findViewById(R.id.mr_loading_progress);
        // The spinner stays visible until onLoadFinished hides it.
        showLoading(true); // will hide the loading view once complete

        TextView drawerTitle = (TextView) drawerView.findViewById(R.id.mr_drawer_title);

        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Capitalization)) {
            // In this branch the title from the arguments is shown with each word capitalized.
            drawerTitle.setText(ToastHelper.capitalizeWords(mPlaylistTitle));
        } else {
            drawerTitle.setText(mPlaylistTitle);
        }

        // Cancel Button OnClickListener (exits retained edit mode without committing changes)
        // Done Button OnClickListener (exits retained edit mode and commit changes)
        mActionButtonPanel = drawerView.findViewById(R.id.mr_action_button_container);
        TextView mCancelButton = (TextView) drawerView.findViewById(R.id.mr_cancel_button);
        TextView mDoneButton = (TextView) drawerView.findViewById(R.id.mr_done_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onManualReorderCancel();
            }
        });

        mDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onManualReorderDone();
            }
        });

        // Free playlists show an expandable description panel
        if (String.valueOf(mPlaylistType).equals("103")) {

            // Only type 103 reaches here. For every other type these four view fields stay null.
            // The toggle listener shows or hides the message when the title row is tapped.
            mAboutFreePlaylistViewContainer = (RelativeLayout) drawerView
                    .findViewById(R.id.mr_about_free_playlist_container);
            mAboutFreePlaylistViewContainer.setVisibility(View.VISIBLE);
            mAboutFreePlaylistTitleContainer = (RelativeLayout) drawerView
                    .findViewById(R.id.mr_about_free_playlist_title_container);
            mAboutFreePlaylistExpandButton = (ImageView) drawerView
                    .findViewById(R.id.mr_about_free_playlist_expand_button);

            mAboutFreePlaylistMessage = (TextView) drawerView.findViewById(R.id.mr_about_free_playlist_message);
            mAboutFreePlaylistMessage.setVisibility(View.VISIBLE);

            ExpandToggleListener toggleListener = new ExpandToggleListener(mainActivity, mAboutFreePlaylistMessage,
                    mAboutFreePlaylistExpandButton);

            mAboutFreePlaylistTitleContainer.setOnClickListener(toggleListener);
        }

        // The adapter starts empty and is filled in onLoadFinished.
        mPlaylistDetailAdapter = new PlaylistDetailAdapter(getActivity(),
                R.layout.mr_drawer_playlist_detail_menu_list_item_dnd, new ArrayList<PlaylistTrack>(0), this, this,
                this);
        mPlaylistDetailList = (ScrollableDragAndDropListView) drawerView.findViewById(R.id.mr_playlist_detail);
        mPlaylistDetailList.setAdapter(mPlaylistDetailAdapter);

        // Long-press reordering is installed only when that feature is supported.
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.DragAndDropLongClick)) {
            mPlaylistDetailList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position,
                        long id) {
                    if (!isListRowDragAndDropEnabled()) {
                        // turn list into drag and drop mode if it's not already
                        mIsManualReorderAutoCommit = true;

                        // The auto-commit flag is set before drag mode is turned on, so
                        // setListRowDragAndDropEnabled skips the Done/Cancel panel. The row view
                        // carries its context-menu icon, drag handle and inner row view as tags.
                        setListRowDragAndDropEnabled(true);
                        ((View) view.getTag(R.id.mr_context_menu_icon)).setVisibility(View.GONE);
                        View handle = (View) view.getTag(R.id.mr_drag_handle);

                        // start the drag once the newly shown handle has been laid out
                        handle.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                    int oldTop, int oldRight, int oldBottom) {
                                // The listener removes itself first, so later layout passes of the
                                // handle do not start more drags.
                                v.removeOnLayoutChangeListener(this);
                                new RowDragStarter((View) view.getTag(R.id.mr_playlist_detail_row), position)
                                        .startDrag(view, Float.NaN, Float.NaN);
                            }
                        });
                        // Making the handle visible causes the layout pass that fires the listener
                        // above.
                        handle.setVisibility(View.VISIBLE);
                    } else {
                        // already in drag and drop mode, start the drag right away
                        new RowDragStarter((View) view.getTag(R.id.mr_playlist_detail_row), position).startDrag(view,
                                Float.NaN, Float.NaN);
                    }
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
            });
        }

        // ensures the user can only interact with list in normal mode
        mPlaylistDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored in drag mode. An unplayable track only gets a toast; otherwise
                // playback starts at that track and the drawer closes.
                if (!isListRowDragAndDropEnabled()) {
                    Object item = parent.getItemAtPosition(position);
                    if (item instanceof PlaylistTrack) {
                        PlaylistTrack playlistTrack = (PlaylistTrack) item;
                        if (!playlistTrack.isPlayable()) {
                            ToastHelper
                            .showToast(mainActivity, mainActivity.getString(R.string.mr_playlist_unavailable_song_toast),
                                    Toast.LENGTH_SHORT);
                        } else {
                            PlaybackClient.getInstance(getActivity()).playStation(playlistTrack.getPlaylistId(),
                                    playlistTrack.getTrackId(), 0,
                                    3,
                                    playlistTrack.getSongSeqId());
                            onDismissGlobalMenu();
                        }
                    }
                }
            }
        });

        /*
         * setting the popup for top right corner button
         */
        String[] mPopupOptions = getResources().getStringArray(R.array.mr_playlist_detail_overflow_menu_item_array);

        // The popup lists the strings from the menu array, and the handler below identifies a
        // choice by comparing its text with string resources.
        mOverflowOptionsMenu = drawerView.findViewById(R.id.mr_context_menu_icon);
        mCtxListener = new ContextMenuIconClickListener(getActivity(), mPopupOptions);
        mOverflowOptionsMenu.setOnClickListener(mCtxListener);
        mCtxListener.setPopupOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String clicked = (String) parent.getItemAtPosition(position);
                if (clicked != null) {
                    if (clicked.equals(getString(R.string.mr_reorder_playlist_detail_menu_item))) {
                        // When the auto-commit flag is false, this shows the Done/Cancel panel,
                        // and the change waits for one of those buttons.
                        setListRowDragAndDropEnabled(true);
                    } else if (clicked.equals(getString(R.string.mr_playsong_from_playlist))) {
                        // Plays the whole playlist with no start track. A null id only logs and
                        // leaves the drawer open.
                        if (mPlaylistId != null) {
                            PlaybackClient.getInstance(getActivity()).playStation(mPlaylistId, null, 1,
                                    3, null);
                            onDismissGlobalMenu();
                        } else {
                            Logger.debug("PlaylistDetailFragment", "onItemClick - Play songs",
                                    "Playlist Id is null");
                        }
                    }
                }
            }
        });

        return drawerView;
    }

    @Override
    public void showLoading(boolean visible) {
        // Before onCreateView has found the spinner, this does nothing.
        if (mLoading != null) {
            mLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getPlaylistType() {
        return mPlaylistType;
    }

    /**
     * Stores the mode, puts in or takes out the edge auto-scroll drag listener, shows or hides the
     * Done/Cancel panel unless a long press started the reorder, and redraws the rows so handles
     * and menu icons follow the mode.
     */
    @Override
    public void setListRowDragAndDropEnabled(boolean isEnabled) {
        mIsRowDndEnabled = isEnabled;
        if (isEnabled) {
            // Example: a 60 px item height gives a 90 px scroll region at each edge, with a 45 px
            // fast zone next to the edge.
            final float itemHeight = getResources().getDimension(R.dimen.mr_playlist_detail_menu_list_item_height);
            mPlaylistDetailList.setOnDragListener(new View.OnDragListener() {
                // The default value of the scrollRegionHeight is 1.5 times of
                // the playlist detail menu list item height.
                float scrollRegionHeight = itemHeight * 1.5f;

                @Override
                public boolean onDrag(View v, DragEvent event) {
                    final AbsListView listView = (AbsListView) v;
                    int scrollMillisPerRow = SCROLL_MILLIS_PER_ROW;
                    float yPos;
                    switch (event.getAction()) {
                        // Accepting the drag start keeps later location events for this drag
                        // coming to the list.
                        case DragEvent.ACTION_DRAG_STARTED:
                            return true;
                        case DragEvent.ACTION_DRAG_LOCATION:
                            // scrollTo is always 0 here, so each test compares yPos alone.
                            float scrollTo = 0;
                            yPos = event.getY();
                            // Example with a 90 px region: at y = 70 the list scrolls to row 0 at
                            // 500 ms per row; at y = 30 it uses 250 ms, so with row 8 first
                            // visible the scroll lasts 250 * 8 = 2000 ms.
                            if (yPos + scrollTo <= 0 + scrollRegionHeight) {
                                // scrolling up
                                mIsDnDScrolling = true;
                                // Changing value of scrollMillisPerRow according to scrolling
                                // position.
                                if (yPos + scrollTo <= 0 + scrollRegionHeight / 2.0f) {
                                    scrollMillisPerRow = FAST_SCROLL_MILLIS_PER_ROW;
                                }
                                listView.smoothScrollToPositionFromTop(0, 0, scrollMillisPerRow
                                        * listView.getFirstVisiblePosition());
                            } else if (yPos + scrollTo >= listView.getHeight() - scrollRegionHeight) {
                                // scrolling down
                                mIsDnDScrolling = true;
                                // Scrolls toward the last row. With 20 items, row 12 last visible
                                // and y in the outer band, the duration is 500 * (19 - 12) = 3500
                                // ms.
                                final int bottomRow = mPlaylistDetailAdapter.getCount() - 1;

                                // Changing value of scrollMillisPerRow according to scrolling
                                // position.
                                if (yPos >= listView.getHeight() - scrollRegionHeight / 2.0f) {
                                    scrollMillisPerRow = FAST_SCROLL_MILLIS_PER_ROW;
                                }
                                listView.smoothScrollToPositionFromTop(bottomRow, 0, scrollMillisPerRow
                                        * (bottomRow - listView.getLastVisiblePosition()));
                            } else {
                                // In the middle band any scroll under way is stopped.
                                stopScrolling();
                            }
                            break;
                        // Ending, dropping or leaving the list stops the scroll and returns false.
                        case DragEvent.ACTION_DRAG_ENDED:
                        case DragEvent.ACTION_DROP:
                        case DragEvent.ACTION_DRAG_EXITED:
                            stopScrolling();
                            return false;
                    }
                    return false;
                }
            });
        } else {
            // Without the listener, a drag no longer scrolls the list at the edges.
            mPlaylistDetailList.setOnDragListener(null);
        }

        // The panel belongs only to a reorder started from the menu; a long-press reorder never
        // shows or hides it.
        if (!mIsManualReorderAutoCommit) {
            setActionButtonPanelVisibility(isEnabled ? View.VISIBLE : View.GONE);
        }

        // Redraws rows so their handles and menu icons match the new mode.
        mPlaylistDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Hiding slides the panel out and only at the animation's end hides it and shows the overflow
     * icon. Showing hides the icon and shows the panel first, then slides it in. With no activity
     * the visibilities change at once, without animation.
     */
    private void setActionButtonPanelVisibility(final int vis) {
        if (getActivity() != null) {
            Animation slideAnim;

            if (vis != View.VISIBLE) {
                slideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.mr_slide_out_station_rename_text);
                slideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation anim) {
                        mIsAnimLoading = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation anim) {
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        mActionButtonPanel.setVisibility(vis);
                        mOverflowOptionsMenu.setVisibility(View.VISIBLE);
                        mIsAnimLoading = false;
                    }
                });
            } else {
                slideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.mr_slide_in_station_rename_text);
                mOverflowOptionsMenu.setVisibility(View.GONE);
                mActionButtonPanel.setVisibility(vis);
            }

            mActionButtonPanel.startAnimation(slideAnim);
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
     * Drag mode is turned off first and then the current adapter order is written.
     */
    private void onManualReorderDone() {
        setListRowDragAndDropEnabled(false);
        commitReorder();
    }

    /**
     * Puts back the last loaded order. With no cursor the adapter keeps its current order. The
     * list is rebuilt from the cursor's first row, so earlier reads of the cursor do not matter.
     */
    private void onManualReorderCancel() {
        setListRowDragAndDropEnabled(false);
        if (mPlaylistDetailCursor != null) {
            List<PlaylistTrack> playlistDetailList = dataAsPlaylistDetailList(mPlaylistDetailCursor);
            mPlaylistDetailAdapter.clear();
            mPlaylistDetailAdapter.addAll(playlistDetailList);
        }
    }

    /**
     * commits the current adapter order as the ordinals of the playlist tracks
     */
    private void commitReorder() {
        List<PlaylistTrack> tracks = new ArrayList<PlaylistTrack>();
        PlaylistTrack item;
        int itemCount = mPlaylistDetailAdapter.getCount();
        for (int i = 0; i < itemCount; i++) {
            item = mPlaylistDetailAdapter.getItem(i);
            item.setOrdinal(i + 1);
            tracks.add(item);
        }

        if (!tracks.isEmpty()) {
            PlaylistTrack[] tracksArray;
            tracksArray = tracks.toArray(new PlaylistTrack[tracks.size()]);
            MusicRadioRemoteClient.getInstance(getActivity()).updatePlaylistSongs(-1,
                    2, tracksArray);
        }
    }

    /**
     * updates display order when an item has been moved
     * 
     * @param fromPosition
     *            initial position
     * @param toPosition
     *            position it was dropped
     */
    @Override
    public void onDnDActionDrop(int fromPosition, int toPosition) {
        // Scrolling is stopped first, which also clears mIsDnDScrolling, so the next load
        // refreshes the adapter again.
        stopScrolling();
        // A drop on the starting row undoes a long-press reorder and does nothing in menu mode.
        if (fromPosition == toPosition) {
            // If user drop and release the item to the exactly same place where it was.
            if (mIsManualReorderAutoCommit) {
                // If user long pressed and drop the item to the same place then cancel the
                // operation.
                onManualReorderCancel();
                // The flag is cleared only after the cancel, so
                // setListRowDragAndDropEnabled(false) still skips the panel that was never shown.
                mIsManualReorderAutoCommit = false;
            }
            return;
        }
        // toPosition is used as an index after the removal: moving from 1 to 4 in [A,B,C,D,E]
        // gives [A,C,D,E] and then [A,C,D,E,B].
        PlaylistTrack item = mPlaylistDetailAdapter.getItem(fromPosition);
        mPlaylistDetailAdapter.remove(item);

        mPlaylistDetailAdapter.insert(item, toPosition);
        // Commit the reorder directly when the drag was started by a long press.
        if (mIsManualReorderAutoCommit) {
            onManualReorderDone();
            // Cleared after the commit for the same reason as in the cancel case above.
            mIsManualReorderAutoCommit = false;
        }
    }

    /**
     * cancels a reorder started by a long press when the drag ends
     */
    @Override
    public void onDnDActionEnd(int at) {
        // After a long-press drop the flag is already false, so this only undoes a long-press drag
        // that ended without a drop.
        if (mIsManualReorderAutoCommit) {
            onManualReorderCancel();
            mIsManualReorderAutoCommit = false;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case R.id.mr_playlist_detail_loader:
                return createPlaylistDetailLoader();
            default:
                throw new IllegalArgumentException("loader id not recognized: " + id);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(16)
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        final int id = loader.getId();
        switch (id) {
            case R.id.mr_playlist_detail_loader:
                Logger.debug("PlaylistDetailFragment", "onLoadFinished", "PlaylistDetail_onLoadFinished");
                mVerifyTrackHelper.initVerifyTrackHelper(getActivity(), mMusicServiceAppID, mPlaylistDetailList,
                        mPlaylistDetailAdapter, VerifyTrackHelper.VERIFY_PLAYLIST_SONGS);

                showLoading(false);
                this.mPlaylistDetailCursor = data;
                if (!mIsDnDScrolling) {
                    final List<PlaylistTrack> playlistDetailList = dataAsPlaylistDetailList(data);

                    // The first visible row and its offset below the top padding are saved so the
                    // list comes back to the same spot; row 5 at 20 px above the padding is
                    // restored as setSelectionFromTop(5, -20).
                    final int position = mPlaylistDetailList.getFirstVisiblePosition();
                    final View v = mPlaylistDetailList.getChildAt(0);
                    final int top = (v == null) ? 0 : (v.getTop() - mPlaylistDetailList.getPaddingTop());

                    mPlaylistDetailAdapter.clear();
                    mPlaylistDetailAdapter.addAll(playlistDetailList);

                    mPlaylistDetailList.setSelectionFromTop(position, top);
                    // The overflow icon shows only when the list has tracks.
                    if (!mIsAnimLoading) {
                        if (playlistDetailList.size() > 0) {
                            mOverflowOptionsMenu.setVisibility(View.VISIBLE);
                        } else {
                            mOverflowOptionsMenu.setVisibility(View.GONE);
                        }
                    }
                }
                // An empty playlist leaves the screen by posting a back press 300 ms later on the
                // main thread. This runs even during an edge scroll, and nothing happens if the
                // fragment has been detached by then.
                if (data.getCount() == 0) {
                    Handler h = new Handler(Looper.getMainLooper());

                    h.postDelayed(new Runnable() {
                        public void run() {
                            Activity activity = getActivity();

                            if (activity != null) {
                                activity.onBackPressed();
                            }
                        }
                    }, 300);
                }
                break;
            default:
                throw new IllegalArgumentException("loader id not recognized: " + id);

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        final int id = loader.getId();
        switch (id) {
            case R.id.mr_playlist_detail_loader:
                // The adapter is emptied and the cursor dropped, so a later cancel does not read a
                // cursor that is no longer valid.
                mPlaylistDetailList.setEmptyView(null);
                mPlaylistDetailAdapter.clear();
                mPlaylistDetailCursor = null;
                break;
            default:
                throw new IllegalArgumentException("loader id not recognized: " + id);
        }
    }

    /**
     * creates a loader for the tracks of the playlist
     */
    private Loader<Cursor> createPlaylistDetailLoader() {

        // Selects every column for rows of this playlist, with the id bound as an argument and
        // sorted by ascending ordinal, the order that commitReorder writes. A null id is bound as
        // the text "null".
        String where = "(playlisttrack_playlist_id=?)";
        String[] whereArgs = new String[] { String.valueOf(mPlaylistId) };
        CursorLoader playlistDetailLoader = new CursorLoader(getActivity(), RadioContract.PlaylistTracks.getUri(),
                null, where, whereArgs, "playlisttrack_ordinal ASC ");

        return playlistDetailLoader;
    }

    /**
     * Maps cursor rows to PlaylistTrack objects, adds each object to a list and returns the list
     * 
     * @param cursor
     *            - cursor containing playlist track data
     * @return - playlist track list
     */
    private List<PlaylistTrack> dataAsPlaylistDetailList(Cursor cursor) {
        Logger.info(LOG_TAG, "dataAsPlaylistDetailList", "called");

        // Reads from the first row onward; rows for which fromCursor returns null are left out, so
        // the list can be shorter than the cursor. An empty cursor gives an empty list, and the
        // cursor is left past its last row.
        final List<PlaylistTrack> playlistDetailList = new ArrayList<PlaylistTrack>(cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                PlaylistTrack playlistDetail = PlaylistTrack.fromCursor(cursor);
                if (playlistDetail != null) {
                    playlistDetailList.add(playlistDetail);
                }
            } while (cursor.moveToNext());
        }
        return playlistDetailList;
    }

    @Override
    public boolean getReorderAutoCommit() {
        return mIsManualReorderAutoCommit;
    }

    @Override
    public void setReorderAutoCommit(boolean value) {
        mIsManualReorderAutoCommit = value;
    }

    @Override
    public boolean isListRowDragAndDropEnabled() {
        return mIsRowDndEnabled;
    }

    /**
     * Queue of expanded drop targets.
     */
    private static Queue<View> mDropTargetsToBeCollapsed = new LinkedList<View>();

    /**
     * Empties the static queue, which all instances of this fragment share. Each queued view gets
     * a decelerating HeightAnimation over the platform short animation time; when it ends,
     * resetDropTargetHeight gives the view back a normal row height. Null entries are logged and
     * skipped.
     */
    @Override
    public void collapseQueuedDropTargets() {
        while (!mDropTargetsToBeCollapsed.isEmpty()) {
            final View currDropTarget = mDropTargetsToBeCollapsed.poll();

            if (currDropTarget == null) {
                Logger.error("PlaylistDetailFragment", "collapseQueuedDropTargets", "drop target is null!!");
            } else {

                HeightAnimation anim = new HeightAnimation(currDropTarget, getResources().getInteger(
                        android.R.integer.config_shortAnimTime), 1);

                anim.setInterpolator(new DecelerateInterpolator());
                currDropTarget.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener() {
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
    }

    @Override
    public void queueDropTargetsForCollapse(View... views) {
        // Nothing removes duplicates, so a view queued twice is animated twice.
        for (View v : views) {
            mDropTargetsToBeCollapsed.add(v);
        }
    }

    @Override
    public void resetDropTargetHeight(View currDropTarget) {
        ViewGroup.LayoutParams params = currDropTarget.getLayoutParams();
        // The row-height dimension is rounded to whole pixels, so 72.5 becomes 73.
        params.height = Math.round(getResources().getDimension(R.dimen.mr_playlist_detail_menu_list_item_height));
        currDropTarget.setLayoutParams(params);
    }

    @Override
    public void dequeueAllDropTargetsForCollapse() {
        // Drops every queued view without animating or resetting its height.
        mDropTargetsToBeCollapsed.clear();
    }

    @Override
    public boolean isScrollingDuringDnD() {
        return mIsDnDScrolling;
    }

    @Override
    public void onDnDScrollChildVisibilityChanged(View child, int position) {
        mPlaylistDetailList.dispatchChildVisibilityChanged(child, position);
    }

    @Override
    public void stopScrolling() {
        mIsDnDScrolling = false;
        // A zero-distance smooth scroll takes the place of any smooth scroll that is running,
        // which stops it.
        mPlaylistDetailList.smoothScrollBy(0, 0);
    }

    @Override
    public FragmentManager getPlaylistDetailFragmentManager() {
        return getFragmentManager();
    }

    @Override
    public int getMusicServiceAppID() {
        return mMusicServiceAppID;
    }

    @Override
    public Activity getActivityFromFragment() {
        return getActivity();
    }

    @Override
    public void onRemoveSongFromPlaylistRequested(String playlistId, String[] trackIds) {
        // The request goes out under this fragment's service app id.
        mMusicRadioServiceHelper.removePlaylistSongs(getMusicServiceAppID(), playlistId, trackIds);
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return mMusicServiceResult;
    }

    /**
     * A null intent is logged and ignored. Only request types 807 and 808 are handled; any other
     * type is just logged.
     */
    public void onServiceResult(int errorCode, int reqType, Intent response) {
        Logger.info(LOG_TAG, "onServiceResult", "reqType - " + reqType);
        if (response == null) {
            Logger.error(LOG_TAG, "onServiceResult", "intent is empty");
            return;
        }
        switch (reqType) {
            case 807:
                int responseType = response.getIntExtra("responseType", -1);
                int responsClientError = response.getIntExtra("responseClientError", -1);
                // responseType 0 means success. Any other value, including -1 when the extra is
                // missing, shows the failure toast and logs the first responseData entry if that
                // list is present.
                if (responseType == 0) {
                    ToastHelper.showToast(getActivity(), getString(R.string.mr_added_favorite_songs),
                            Toast.LENGTH_LONG);
                } else {
                    ToastHelper.showToast(getActivity(), getString(R.string.mr_unableto_favorite_song),
                            Toast.LENGTH_LONG);
                    ArrayList<String> requestData = response
                            .getStringArrayListExtra("responseData");
                    if (requestData != null) {
                        Logger.error(LOG_TAG, "addFavorite", "addFavoriteSong(id: " + ") to "
                                + requestData.get(0) + " was unsuccessful."
                                + new Throwable().fillInStackTrace().getMessage());
                    }
                }
                break;

            case 808:
                int responseType2 = response.getIntExtra("responseType", -1);
                int responsClientError2 = response.getIntExtra("responseClientError", -1);
                String resData = response.getStringExtra("responseData2");

                Logger.info(LOG_TAG, "onServiceResult", "reqType - " + reqType + ", errorCode - "
                        + responsClientError2 + ", resData - " + resData);

                // On success, a responseData2 value of "102" gives the favorites text and any
                // other value gives the text with this playlist's title. A missing value makes
                // equals throw, which the catch logs and no toast appears.
                if (responseType2 == 0) {
                    try {
                        if (resData.equals("102")) {
                            ToastHelper.showToast(getActivity(),
                                    getString(R.string.mr_removed_favorite_songs), Toast.LENGTH_LONG);
                        } else {
                            ToastHelper.showToast(getActivity(),
                                    String.format(getString(R.string.mr_removed_from_playlist),
                                            mPlaylistTitle), Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.error(LOG_TAG, "REMOVE_PLAYLIST_SONGS", "error occur remove song");
                    }
                } else {
                    ToastHelper.showToast(getActivity(), getString(R.string.mr_unableto_unfavorite_song),
                            Toast.LENGTH_LONG);
                    ArrayList<String> requestData = response
                            .getStringArrayListExtra("responseData");
                    if (requestData != null) {
                        Logger.error(LOG_TAG, "removeSong", "removeSong(id: " + ") to "
                                + requestData.get(0) + " was unsuccessful."
                                + new Throwable().fillInStackTrace().getMessage());
                    }
                }

                break;
        }
    }

    @Override
    public boolean isDnDScrolling() {
        return mIsDnDScrolling;
    }

    public void onDismissGlobalMenu() {
        if (mainActivity != null) {
            // Closes the drawer through the host activity, as done after playback starts.
            mainActivity.setDrawerOpen(false);
        }
    }
}
