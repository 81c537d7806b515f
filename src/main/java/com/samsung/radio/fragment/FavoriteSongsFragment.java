/*
 * Shows the user's favorite songs in a list fed by a cursor loader. A header popup either re-sorts
 * the list by date or title or, when opened from a playlist, starts playback of the favorites
 * playlist. onCreate picks the sort order from a stored preference and the entry point, then
 * starts the loader; onCreateView builds the adapter and views that onLoadFinished later fills.
 * Depending on the syncPlayList feature, the loader reads either the favorite tracks table or the
 * playlist tracks of playlist type '102', and the sort order is turned into an SQL ORDER BY
 * string. Results of service requests arrive through a remote callback and are reported with
 * toasts.
 */
package com.samsung.radio.fragment;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.view.collapse.ExpandToggleListener;
import com.samsung.radio.view.widget.StringPopupMenu;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as its own loader callbacks. mSortBy and mFromWhere, set in onCreate, decide which query
 * the single loader runs and how the header popup behaves.
 */
public class FavoriteSongsFragment extends MusicRadioBaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String LOG_TAG = "FavoriteSongsFragment";
    private FavoriteSongsListAdapter mFavoriteSongsListAdapter;
    private ListView mFavoriteSongsListView;
    private TextView mEmptyView;
    private ImageView sortByActionButton;
    private View mLoading;
    /**
     * Kept so dismissOptionMenu can close a popup that is still open when the view is torn down.
     * It is replaced each time the sort button is tapped.
     */
    private StringPopupMenu mPopupMenu;
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks;
    /**
     * Read by onCreateLoader each time the loader is started or restarted, so it must be set
     * before restartLoader is called.
     */
    private FavoritesSortOrder mSortBy;
    /**
     * Stays null when the fragment is opened from the global menu or no playlist of type '102'
     * exists. In that case the play-from-playlist popup item only logs.
     */
    private String mPlaylistId;
    public final static int FROM_PLAYLIST = 0;
    public final static int FROM_GLOBAL_MENU = 1;
    /**
     * Package-visible and defaulting to FROM_PLAYLIST. The no-argument constructor leaves it at
     * that default, so the value is also saved in onSaveInstanceState and restored in onCreate
     * after the framework recreates the fragment.
     */
    int mFromWhere = FROM_PLAYLIST;
    private static final String KEY_FROM_WHERE = "favorite_songs_from_where";

    /**
     * The values for Sort Order
     */
    private static enum FavoritesSortOrder {
        NAME,
        DATE,
        SONG_SEQ
    }

    public FavoriteSongsFragment() {
    }

    /**
     * Sets the entry point; see mFromWhere for why it is also saved with the instance state.
     */
    public FavoriteSongsFragment(int fromWhere) {
        mFromWhere = fromWhere;
    }

    private VerifyTrackHelper mVerifyTrackHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the value already held when the key is absent.
            mFromWhere = savedInstanceState.getInt(KEY_FROM_WHERE, mFromWhere);
        }
        mVerifyTrackHelper = new VerifyTrackHelper();

        // The preference defaults to true, so date order is used unless the user last chose name
        // sort. A stored false still gives date order when opened from a playlist; name order
        // applies only from the global menu.
        if (PreferencesHelper.getBoolean("com.samsung.radio.favoritesongsfragment.favorite_songs_date_sort", true)) {
            mSortBy = FavoritesSortOrder.DATE;
        } else {

            if (mFromWhere == FROM_PLAYLIST) {
                mSortBy = FavoritesSortOrder.DATE;
            } else {
                mSortBy = FavoritesSortOrder.NAME;
            }

        }

        // mSortBy must already be set here because onCreateLoader reads it. restartLoader discards
        // any earlier loader with this id, so the query always uses the current order. The results
        // are applied to the adapter and views created in onCreateView.
        mLoaderCallbacks = this;
        getLoaderManager().restartLoader(R.id.mr_favorite_songs_loader, null, mLoaderCallbacks);

        mPopupMenu = null;

        if (mFromWhere == FROM_PLAYLIST) {
            // Resolved here with a direct query so the play item in the popup has an id to start.
            setPlaylistId();
        }
    }

    /**
     * Takes the playlist_id of the first row of type '102'. If the query returns null or no rows,
     * mPlaylistId keeps its previous value.
     */
    private void setPlaylistId() {

        Cursor c = getActivity().getContentResolver().query(
                RadioContract.Playlists.getUri(), null, "playlist_type = '102'", null,
                null);
        if (c != null) {
            if (c.getCount() != 0) {
                c.moveToFirst();
                mPlaylistId = c.getString(c.getColumnIndex("playlist_id"));

            }
            c.close();
        }
    }

    /**
     * Only result codes 105 and 808 are handled; all others are ignored. A responseType of 0
     * counts as success. Any other value, including the -1 used when the extra is missing, shows
     * the failure toast and, if request data came back, logs its first entry with a captured stack
     * trace.
     */
    public void onServiceResult(int requestId, int resultCode, Intent intent) {

        if (105 == resultCode || 808 == resultCode) {

            if (intent == null) {
                return;
            }
            ArrayList<String> requestData = intent
                    .getStringArrayListExtra("responseData");
            int responseType = intent.getIntExtra("responseType", -1);
            if (responseType == 0) {
                ToastHelper.showResourceToast(getActivity(), R.string.mr_removed_favorite_songs,
                        Toast.LENGTH_LONG);
            } else {
                ToastHelper.showResourceToast(getActivity(), R.string.mr_unableto_unfavorite_song,
                        Toast.LENGTH_LONG);

                if (requestData != null) {
                    Throwable throwable = new Throwable().fillInStackTrace();
                    Logger.logException(
                            LOG_TAG,
                            "onServiceResult",
                            "Adding favorite track (id: " + requestData.get(0) + ") to DB was"
                                    + " unsuccessful.", throwable);
                }
            }
        }
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return mMusicServiceResult;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Returns no view when there is no parent container.
        if (container == null) {
            return null;
        }

        view = inflater.inflate(R.layout.mr_fragment_favorite_songs_list, container, false);

        TextView sectionHeader = (TextView) view
                .findViewById(R.id.mr_favorite_songs_list_header);

        // setCompoundDrawables draws with the drawable's own bounds, so they are first set to a
        // square the width of the global-menu icon. Without bounds the icon would not show.
        int iconWidth = (int) getActivity().getResources().getDimension(
                R.dimen.mr_global_menu_drawable_width);
        Drawable myiconImage = getResources().getDrawable(
                R.drawable.icn_global_favorite);
        myiconImage.setBounds(0, 0, iconWidth, iconWidth);
        sectionHeader.setCompoundDrawables(myiconImage, null, null, null);

        if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.Capitalization)) {
            sectionHeader.setText(ToastHelper.capitalizeFirst((String) sectionHeader.getText()));
        }

        mLoading = view.findViewById(R.id.mr_loading_progress);
        // The spinner stays up until onLoadFinished hides it.
        showLoading(true);

        sortByActionButton = (ImageView) view
                .findViewById(R.id.mr_favorite_songs_list_sortby_action_button);
        // Stays hidden until a load returns at least one row and the SortAtoZ feature is
        // supported.
        sortByActionButton.setVisibility(View.GONE);
        setSortByButtonListenr();

        mFavoriteSongsListView = (ListView) view
                .findViewById(R.id.mr_favorite_songs_list);

        // Starts without a cursor; onLoadFinished swaps one in.
        mFavoriteSongsListAdapter = new FavoriteSongsListAdapter(getActivity(), null, 0, inflater,
                mMusicServiceAppID, mFromWhere);

        mFavoriteSongsListView.setAdapter(mFavoriteSongsListAdapter);

        // Attached as the list's empty view only after a load finishes, so the empty text is not
        // shown while loading.
        mEmptyView = (TextView) view.findViewById(R.id.mr_empty_view);

        View aboutLayout = view.findViewById(R.id.mr_about_favorite_song_playlist_container);

        if (mFromWhere == FROM_PLAYLIST) {
            aboutLayout.setVisibility(View.VISIBLE);

            TextView aboutText = (TextView) view
                    .findViewById(R.id.mr_about_favorite_song_playlist_message);
            aboutText.setText(String.format(
                    getString(R.string.mr_about_favorite_songs_playlist_message),
                    getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name))));
            ImageView expandButton = (ImageView) view
                    .findViewById(R.id.mr_about_favorite_song_playlist_expand_button);
            ExpandToggleListener toggle = new ExpandToggleListener(getActivity(), aboutText,
                    expandButton);
            view.findViewById(R.id.mr_about_favorite_song_playlist_title_container).setOnClickListener(
                    toggle);

            // Only the playlist entry point makes rows clickable to play.
            mFavoriteSongsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Object item = parent.getItemAtPosition(position);
                    if (item instanceof Cursor) {
                        Cursor c = (Cursor) item;
                        PlaylistTrack track = PlaylistTrack.fromCursor(c);
                        // A row that cannot be turned into a track does nothing. An unplayable
                        // track shows a toast instead of playing.
                        if (track != null && !track.isPlayable()) {
                            ToastHelper.makeCustomToast(getActivity(), 
                                    getActivity().getString(R.string.mr_playlist_unavailable_song_toast),
                                    Toast.LENGTH_SHORT);
                        } else if (track != null) {
                            PlaybackClient.getInstance(getActivity()).playStation(track.getPlaylistId(), track.getTrackId(), 0,
                                    3, track.getSongSeqId());
                            // Closes the navigation drawer after playback has been requested.
                            onDismissGlobalMenu();
                        }

                    }

                }
            });

        } else {
            aboutLayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_FROM_WHERE, mFromWhere);
    }

    @Override
    public void onDestroyView() {
        // Popups are closed before the views they are anchored to go away.
        dismissOptionMenu();
        super.onDestroyView();
    }

    private void dismissOptionMenu() {
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dismiss();
        }

        // Runs unconditionally, so it relies on onCreateView having created the adapter.
        mFavoriteSongsListAdapter.dismissContextPopup();
    }

    private void setSortByButtonListenr() {
        if (sortByActionButton == null) {
            Logger.debug(LOG_TAG, "setSortByButtonListenr",
                    "Error initializing sortByActionButton");
            return;
        }
        sortByActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showHeaderPopupList(view);
            }
        });
    }

    /**
     * From a playlist, the popup holds only the play-from-playlist entry. From the global menu it
     * shows the sort array, whose positions sortListView maps to orders.
     */
    private void showHeaderPopupList(View view) {

        String[] sortByStringArray;
        if (mFromWhere == FROM_PLAYLIST) {
            sortByStringArray = new String[1];
            sortByStringArray[0] = getResources().getString(R.string.mr_playsong_from_playlist);
        } else {
            sortByStringArray = getResources().getStringArray(
                    R.array.mr_favorite_songs_list_sortby_array);
        }

        mPopupMenu = new StringPopupMenu(getActivity(), sortByStringArray, view);

        mPopupMenu.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final String item = (String) parent.getItemAtPosition(position);

                if (item != null) {
                    // Items are told apart by their display text. Anything that is not the play
                    // entry is passed to sortListView by its position.
                    if (item.equals(getActivity().getString(R.string.mr_playsong_from_playlist))) {
                        if (mPlaylistId != null) {
                            // Plays the whole favorites playlist without naming a starting track.
                            PlaybackClient.getInstance(getActivity()).playStation(mPlaylistId, null, 1,
                                    3, null);
                            onDismissGlobalMenu();
                        } else {
                            Logger.debug(LOG_TAG, "onItemClick - Play songs",
                                    "Playlist Id is null");
                        }
                    } else {
                        sortListView(position);
                    }
                }
            }
        });

        mPopupMenu.show();
    }

    /**
     * Acts only when attached to MusicRadioMainActivity; otherwise it does nothing.
     */
    public void onDismissGlobalMenu() {
        if (getActivity() != null && getActivity() instanceof MusicRadioMainActivity) {
            ((MusicRadioMainActivity) getActivity()).setDrawerOpen(false);
        }
    }

    /**
     * Position 0 selects date order and position 1 selects name order. Each choice is saved to the
     * shared preference so the next onCreate uses it; then the loader is restarted and the spinner
     * shows until the new cursor arrives. Choosing the order already in use, or sorting a list
     * with fewer than two rows, only logs. For example, tapping position 1 while sorted by date
     * sets NAME, stores false and reloads.
     */
    private void sortListView(int position) {

        if (mFavoriteSongsListAdapter.getCount() > 1) {
            if (position == 0 && (mSortBy != FavoritesSortOrder.DATE)) {
                mSortBy = FavoritesSortOrder.DATE;
                PreferencesHelper.putBoolean("com.samsung.radio.favoritesongsfragment.favorite_songs_date_sort",
                        true);
                getLoaderManager().restartLoader(R.id.mr_favorite_songs_loader, null,
                        mLoaderCallbacks);
                showLoading(true);
            } else if (position == 1 && (mSortBy != FavoritesSortOrder.NAME)) {
                mSortBy = FavoritesSortOrder.NAME;
                PreferencesHelper.putBoolean("com.samsung.radio.favoritesongsfragment.favorite_songs_date_sort",
                        false);
                getLoaderManager().restartLoader(R.id.mr_favorite_songs_loader, null,
                        mLoaderCallbacks);
                showLoading(true);
            } else {
                Logger.debug(LOG_TAG, "sortListView", "ERROR at sort by popuplistwindow");
            }
        } else {
            Logger.debug(LOG_TAG, "sortListView", "song count less then 1, not happened");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        switch (id) {
            case R.id.mr_favorite_songs_loader:
                // The syncPlayList feature switches the source between the playlist tracks table
                // and the favorite tracks table. Both builders read mSortBy at the time of the
                // call.
                return (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.syncPlayList)) ?
                        createPlaylistFavoriteSongsLoader(mSortBy) : createFavoriteSongsLoader(mSortBy);
            default:
                throw new IllegalArgumentException("loader id not recognized: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        switch (loader.getId()) {
            case R.id.mr_favorite_songs_loader:
                // swapCursor leaves the old cursor open, because the loader owns and closes the
                // cursors it delivers.
                mFavoriteSongsListAdapter.swapCursor(data);
                // Track verification is skipped in offline mode.
                if (!OfflineManager.getInstance().isOfflineMode()) {
                    mVerifyTrackHelper.initVerifyTrackHelper(getActivity(),
                            mMusicServiceAppID, mFavoriteSongsListView,
                            mFavoriteSongsListAdapter, VerifyTrackHelper.VERIFY_FAVORITE);
                }
                showLoading(false);
                mFavoriteSongsListView.setEmptyView(mEmptyView);
                if (data != null && data.getCount() > 0) {
                    boolean visibility = MusicRadioFeature.getInstance()
                            .isFeatureSupported(RadioFeature.SortAtoZ);
                    sortByActionButton.setVisibility(visibility ? View.VISIBLE : View.GONE);
                } else {
                    sortByActionButton.setVisibility(View.GONE);
                }
                return;
            default:
                throw new IllegalArgumentException("loader id not recognized: " + loader.getId());
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case R.id.mr_favorite_songs_loader:
                // Detaches the empty view and the cursor before the loader closes it, so the list
                // never reads a closed cursor.
                mFavoriteSongsListView.setEmptyView(null);
                mFavoriteSongsListAdapter.swapCursor(null);
                return;
            default:
                throw new IllegalArgumentException("loader id not recognized: " + loader.getId());
        }

    }

    /**
     * Builds the ORDER BY clause for the favorite tracks table; SONG_SEQ and any other value
     * throw.
     */
    private Loader<Cursor> createFavoriteSongsLoader(FavoritesSortOrder sortOrder) {
        String sortby;

        switch (sortOrder) {
            case NAME: {
                // Display sort by ascending order of Title for Display.
                int numSpecialCharacter = 4;
                int koreanLang = 1;
                int englishUPper = 2;
                int englishLower = 3;

                // Outside a Korean locale the ranks become uppercase 1, lowercase 2,
                // koreanCondition 3 and others 4. In Korean they are koreanCondition 1, uppercase
                // 2, lowercase 3 and others 4.
                if (!ToastHelper.getLanguageCode().equals(Locale.KOREAN.getLanguage())) {
                    koreanLang = numSpecialCharacter - 1;
                    englishUPper = numSpecialCharacter - 3;
                    englishLower = numSpecialCharacter - 2;
                }

                String koreanCondition = "substr(favoritetrack_title, 1, 1)"
                        + " BETWEEN '??' AND '??' ";
                String englishUpperCondition = "substr(favoritetrack_title, 1, 1)"
                        + " BETWEEN 'A' AND 'Z'";
                String englishLowerCondition = "substr(favoritetrack_title, 1, 1)"
                        + " BETWEEN 'a' AND 'z'";

                // The CASE gives each title a rank from its first character, and titles are then
                // ordered by localized collation within each rank. For example, in an English
                // locale "Zoo" ranks 1 and "apple" ranks 2, so "Zoo" comes before "apple", while
                // "9 Lives" falls into rank 4 and sorts last.
                String conditionalExe = "case " + "when " + koreanCondition + " then "
                        + koreanLang + " " + " when " + englishUpperCondition + " then "
                        + englishUPper + " " + " when " + englishLowerCondition + " then "
                        + englishLower + " " + " else " + numSpecialCharacter + " " + "end, "
                        + "favoritetrack_title COLLATE LOCALIZED ASC";

                sortby = conditionalExe;
                break;
            }
            case DATE: {
                // Newest favorites first.
                sortby = "favoritetrack_date DESC";
                break;
            }
            default:
                throw new IllegalArgumentException("Sort order (" + sortOrder + ") not recognized");
        }

        return RadioContract.FavoriteTracks.createLoader(getActivity(), null, null, null, sortby);
    }
    
    /**
     * Uses the same ranking as the favorites-table version, but on track_track_title. Rows are
     * limited to playlist type '102', the same playlist setPlaylistId reads.
     */
    private Loader<Cursor> createPlaylistFavoriteSongsLoader(FavoritesSortOrder sortOrder) {
        String sortby;
        String where = "playlist_type = '102'";

        switch (sortOrder) {
            case SONG_SEQ: {
                // abs makes the order depend only on the magnitude of the sequence id, largest
                // first.
                sortby = "abs(playlisttrack_song_seq_id) DESC";
                break;
            }
            case NAME: {
                // Display sort by ascending order of Title for Display.
                int numSpecialCharacter = 4;
                int koreanLang = 1;
                int englishUPper = 2;
                int englishLower = 3;

                if (!ToastHelper.getLanguageCode().equals(Locale.KOREAN.getLanguage())) {
                    koreanLang = numSpecialCharacter - 1;
                    englishUPper = numSpecialCharacter - 3;
                    englishLower = numSpecialCharacter - 2;
                }

                String koreanCondition = "substr(track_track_title, 1, 1)"
                        + " BETWEEN '??' AND '??' ";
                String englishUpperCondition = "substr(track_track_title, 1, 1)"
                        + " BETWEEN 'A' AND 'Z'";
                String englishLowerCondition = "substr(track_track_title, 1, 1)"
                        + " BETWEEN 'a' AND 'z'";

                String conditionalExe = "case " + "when " + koreanCondition + " then "
                        + koreanLang + " " + " when " + englishUpperCondition + " then "
                        + englishUPper + " " + " when " + englishLowerCondition + " then "
                        + englishLower + " " + " else " + numSpecialCharacter + " " + "end, "
                        + "track_track_title COLLATE LOCALIZED ASC";

                sortby = conditionalExe;
                break;

            }
            case DATE: {
                // Most recently registered tracks first.
                sortby = "playlisttrack_regist_date DESC";
                break;
            }
            default:
                throw new IllegalArgumentException("Sort order (" + sortOrder + ") not recognized");
        }

        return RadioContract.PlaylistTracks
                .createLoader(getActivity(), null, where, null, sortby);
    }

    @Override
    public void showLoading(boolean showLoading) {
        if (mLoading != null) {
            if (showLoading) {
                mLoading.setVisibility(View.VISIBLE);
            } else {
                mLoading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returned by getServiceResult; it forwards every service result to onServiceResult unchanged.
     */
    private IMusicRadioRemoteServiceCallback mMusicServiceResult = new IMusicRadioRemoteServiceCallback.Stub() {

        @Override
        public void onMusicServiceResult(int requestId, int resultCode, Intent intent) {
            onServiceResult(requestId, resultCode, intent);
        }
    };
}
