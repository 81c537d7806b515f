/*
 * Binds a cursor of favourite or playlist track rows to list rows, choosing between two
 * column-name schemas depending on whether the syncPlayList feature is supported. newView inflates
 * a row once and caches its child views in tags, and bindView fills them and stores the row's
 * cursor position in the tags of the action button and the text layout. Click handlers read that
 * position back, move the shared cursor there and act on the row: tapping the text starts
 * playback, and the action button opens a popup menu. The popup's entries come from the row's
 * columns plus feature, subscription and offline flags, and a chosen entry dispatches to
 * unfavourite, playlist-add, station-creation or partner-app purchase. Each bind also records
 * position to track id in a map exposed to VerifyTrackHelper.
 */
package com.samsung.radio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.fragment.dialog.playlist.PlaylistAddDialog;
import com.samsung.radio.model.Artist;
import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.model.Track;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.view.widget.StringPopupMenu;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cursor adapter for the Favorite Songs/Tracks list
 */
public class FavoriteSongsListAdapter extends CursorAdapter implements VerifyTrackHelper.VerifyAdapter {
    /**
     * Used as the first argument of every Logger call in this class.
     */
    public static final String LOG_TAG = "FavoriteSongsListAdapter";

    /**
     * Host activity, used for strings, toasts and the fragment manager; station creation casts it
     * to OnMyStationsModifiedListener and throws if it does not implement it.
     */
    private Activity mActivity;
    /**
     * Supplied by the caller and used only to inflate rows in newView.
     */
    private LayoutInflater mInflater;
    /**
     * The most recently created popup, replaced each time showPopupwindow runs; it stays null
     * until the first popup, which is why dismissContextPopup checks for null.
     */
    private StringPopupMenu mPopupMenu;
    /**
     * Forwarded unchanged to LikeUnlikeSong.unlikeSong when a track is unfavourited.
     */
    private int mMusicServiceAppId;
    /**
     * Maps list position to track id, written on every bind; a rebound position overwrites its
     * entry, and nothing here removes entries.
     */
    private HashMap<Integer, String> mDisplayedMap;
    /**
     * Track id of the row whose popup was last opened; the buy and download menu actions read this
     * field rather than re-reading the cursor.
     */
    private String mTrackId;

    /**
     * Caller context; list item clicks are handled only when 0
     */
    private int mFromWhere = FavoriteSongsFragment.FROM_PLAYLIST;

    /**
     * Suppresses the lint suggestion to use SparseArray for the Integer-keyed map created below.
     */
    @SuppressLint("UseSparseArrays")
    public FavoriteSongsListAdapter(Activity activity, Cursor c, int flags, LayoutInflater inflater,
            int musicServiceAppId, int where) {
        // CursorAdapter owns the cursor; handlers later fetch it with getCursor, so they use
        // whichever cursor is current at click time.
        super(activity, c, flags);

        mActivity = activity;
        mInflater = inflater;
        mMusicServiceAppId = musicServiceAppId;

        // Starts empty and is filled only by bindView.
        mDisplayedMap = new HashMap<Integer, String>();
        mPopupMenu = null;
        // Set before any row is inflated, so every newView and isEnabled call sees the same caller
        // context.
        mFromWhere = where;
    }

    /**
     * Dismiss the popup menu if it is open.
     */
    public void dismissContextPopup() {
        // Skipping a popup that is no longer showing avoids dismissing a closed window; with no
        // popup yet created, nothing happens.
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dismiss();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the ListView adds the returned row itself.
        final View row = mInflater.inflate(R.layout.mr_drawer_favorite_songs_list_item, parent,
                false);

        // Cache views to limit view look-ups upon layout updates
        TextView primaryText = (TextView) row.findViewById(R.id.mr_favorite_song_title);
        // Each child view is stored under its own id as the tag key, so bindView gets it with
        // getTag(id) instead of a findViewById per bind.
        row.setTag(R.id.mr_favorite_song_title, primaryText);

        TextView secondaryText = (TextView) row.findViewById(R.id.mr_favorite_song_sub_title);
        row.setTag(R.id.mr_favorite_song_sub_title, secondaryText);

        ImageView option = (ImageView) row.findViewById(R.id.mr_menu_list_item_action_button);
        // The button listener is set once per inflated row and reads the position tag written by
        // the latest bindView, so a recycled row acts on the row it currently shows.
        row.setTag(R.id.mr_menu_list_item_action_button, option);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // get position from 'Tag'
                Integer position = (Integer) v.getTag();
                // The Integer tag is unboxed here, so bindView must have run on this row before
                // the button can be tapped.
                showPopupwindow(v, position);
            }
        });

        LinearLayout layout = (LinearLayout) row
                .findViewById(R.id.mr_favorite_song_text_linearlayout);

        // Only in the playlist caller context does tapping the text start playback; in other
        // contexts the text layout gets no listener.
        if (mFromWhere == FavoriteSongsFragment.FROM_PLAYLIST) {
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // get position from 'Tag'
                    Integer position = (Integer) v.getTag();

                    // Taken at click time rather than captured, so a cursor swapped in after
                    // inflation is used.
                    Cursor cursor = getCursor();

                    // Moves the shared cursor that bindView also moves, so the row is read
                    // immediately after the move.
                    cursor.moveToPosition(position);
                    // A null result makes the tap do nothing, since neither branch below runs.
                    PlaylistTrack track = PlaylistTrack.fromCursor(cursor);

                    // An unplayable track shows a toast and sends no playback command.
                    if ((track != null) && (!track.isPlayable())) {
                        ToastHelper.makeCustomToast(mActivity,
                                mActivity.getString(R.string.mr_playlist_unavailable_song_toast),
                                Toast.LENGTH_SHORT);
                    } else if (track != null) {
                        // The track id and song sequence id are taken
                        // from the same row that was tapped. The two numeric arguments are passed
                        // through unchanged.
                        PlaybackClient.getInstance(mActivity).playStation(track.getPlaylistId(),
                                track.getTrackId(), 0, 3, track.getSongSeqId());
                        // close popups after sending the playback command
                        onDismissGlobalMenu();
                    }
                }

            });
        }

        // Returned without data; CursorAdapter calls bindView next to fill it.
        return row;
    }

    /**
     * Closes the drawer only when the host is MusicRadioMainActivity; with any other activity, or
     * none, nothing happens.
     */
    public void onDismissGlobalMenu() {
        if (mActivity != null && mActivity instanceof MusicRadioMainActivity) {
            MusicRadioMainActivity activity = (MusicRadioMainActivity) mActivity;
            activity.setDrawerOpen(false);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The flag is read on every bind and selects the schema: "track_" and "playlisttrack_"
        // columns when supported, "favoritetrack_" columns otherwise.
        boolean playlistSupported = MusicRadioFeature.getInstance().isFeatureSupported(
                RadioFeature.syncPlayList);

        int nameIndex = cursor.getColumnIndex((playlistSupported) ? "track_track_title"
                : "favoritetrack_title");

        int artistNameIndex = cursor.getColumnIndex((playlistSupported) ? "track_artist_name"
                : "favoritetrack_artist_name");

        int trackIdIndex = cursor.getColumnIndex((playlistSupported) ? "playlisttrack_track_id"
                : "favoritetrack_track_id");

        // The premium-only column exists only in the playlist schema; favourites rows are treated
        // as "0", so they are never dimmed as premium below.
        String isPremiumOnly = (playlistSupported) ? cursor.getString(cursor
                .getColumnIndex("track_preminum_only_yn")) : "0";

        TextView primaryText = (TextView) view.getTag(R.id.mr_favorite_song_title);
        String track_title = cursor.getString(nameIndex);
        // Text and content description are set from the same column so accessibility reads the
        // title shown.
        primaryText.setText(cursor.getString(nameIndex));
        primaryText.setContentDescription(track_title);

        TextView secondaryText = (TextView) view.getTag(R.id.mr_favorite_song_sub_title);
        String artist_name = cursor.getString(artistNameIndex);
        secondaryText.setText(cursor.getString(artistNameIndex));
        secondaryText.setContentDescription(artist_name);

        // Retrieved from the tag cached in newView; its position tag is overwritten on every bind.
        View option = (View) view.getTag(R.id.mr_menu_list_item_action_button);
        // set item position to Tag
        option.setTag(cursor.getPosition());

        // For example, binding position 5 to a row whose track id column holds "123" stores {5:
        // "123"}, replacing any earlier id at 5.
        mDisplayedMap.put(cursor.getPosition(), cursor.getString(trackIdIndex));

        // Playable styling is applied only with the playlist schema; otherwise text colour and the
        // button's alpha are not touched here.
        if(MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.syncPlayList)) {
            PlaylistTrack item = PlaylistTrack.fromCursor(cursor);
            if (item != null && !item.isPlayable()){
                Logger.debug(LOG_TAG, "initView", "Disabled song");
                // A translucent white on both lines plus alpha 0.4 on the button marks a row that
                // cannot be played.
                primaryText.setTextColor(Color.parseColor("#40ffffff"));
                secondaryText.setTextColor(Color.parseColor("#40ffffff"));
                option.setAlpha(0.4f);
            } else {
                Logger.debug(LOG_TAG, "initView", "Playable song");
                primaryText.setTextColor(Color.parseColor("#ffffffff"));
                secondaryText.setTextColor(Color.parseColor("#ffffffff"));
                option.setAlpha(1.0f);
            }
        }

        // Premium-only rows are dimmed to 0.35 unless the SubscriptionUser feature is supported.
        // For example, "1" without a subscription gives 0.35, and "1" with a subscription gives
        // 1.0. This view alpha is separate from the text colour above, so an unplayable premium
        // row gets both effects.
        if (playlistSupported && isPremiumOnly.equals("1")
                && (!MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.SubscriptionUser))) {
            primaryText.setAlpha(0.35f);
            secondaryText.setAlpha(0.35f);
        } else {
            primaryText.setAlpha(1.0f);
            secondaryText.setAlpha(1.0f);
        }

        // Looked up with findViewById, unlike the tag-cached views above.
        LinearLayout layout = (LinearLayout) view
                .findViewById(R.id.mr_favorite_song_text_linearlayout);

        // Cache the cursor position in the text layout for use later as an argument to onClick
        layout.setTag(cursor.getPosition());
    }

    @Override
    public boolean isEnabled(int position) {
        // Outside the playlist context every position reports disabled, so the ListView treats no
        // row as clickable there.
        boolean enabled = false;
        if (mFromWhere == FavoriteSongsFragment.FROM_PLAYLIST) {
            enabled = super.isEnabled(position);
        }
        return enabled;
    }

    /**
     * Deletes a track item from My Favorites
     *
     * @param position item position in list
     */
    private void deleteItem(int position) {
        // Read at call time, so the position is resolved against the current cursor.
        Cursor cursor = getCursor();
        boolean playlistSupported = MusicRadioFeature.getInstance().isFeatureSupported(
                RadioFeature.syncPlayList);

        // moveToPosition returns false for a position outside the cursor, for example if the list
        // shrank after the popup opened; then only a log entry is made.
        if (cursor.moveToPosition(position)) {
            String trackId;
            String stationId;

            int trackIdIndex = cursor.getColumnIndex((playlistSupported) ? "playlisttrack_track_id"
                    : "favoritetrack_track_id");

            // With the playlist schema the playlist id is passed as the station id.
            int stationIdIndex = cursor.getColumnIndex((playlistSupported) ? "playlisttrack_playlist_id"
                    : "favoritetrack_station_id");

            trackId = cursor.getString(trackIdIndex);
            stationId = cursor.getString(stationIdIndex);

            // Unfavouriting goes through LikeUnlikeSong with the row's ids; this adapter does not
            // change its own cursor or map.
            LikeUnlikeSong.unlikeSong(mActivity, trackId, stationId, mMusicServiceAppId);
        } else {
            // The Throwable is created only to attach a stack trace to the log and is never
            // thrown.
            Logger.logException(LOG_TAG, "deleteItem", "Unable to move tracks cursor to position: "
                    + position, new Throwable().fillInStackTrace());
        }
    }

    /**
     * Creates a Track Seeded station based on the selected track (position)
     *
     * @param position item position in list
     */
    private void createStation(int position) {
        // Only hosts implementing the listener can receive a station request; any other host leads
        // to the exception below.
        if (mActivity instanceof OnMyStationsModifiedListener) {
            // Fire "Create" event to the hosting activity.
            Cursor cursor = getCursor();
            boolean playlistSupported = MusicRadioFeature.getInstance().isFeatureSupported(
                    RadioFeature.syncPlayList);

            // Same out-of-range handling as deleteItem: on failure the request is logged and not
            // sent.
            if (cursor.moveToPosition(position)) {
                String trackId;
                String stationId;
                String trackTitle;
                String artistId;
                String artistName;
                String purchaseSource;
                String seedUsableable;

                int trackIdIndex = cursor.getColumnIndex((playlistSupported) ? "playlisttrack_track_id"
                        : "favoritetrack_track_id");
                // Each value below is read from whichever of the two schemas the flag selected.
                trackId = cursor.getString(trackIdIndex);

                int stationIdIndex = cursor.getColumnIndex((playlistSupported) ? "playlisttrack_playlist_id"
                        : "favoritetrack_station_id");
                stationId = cursor.getString(stationIdIndex);

                int trackTitleIndex = cursor.getColumnIndex((playlistSupported) ? "track_track_title"
                        : "favoritetrack_title");
                trackTitle = cursor.getString(trackTitleIndex);

                int artistIdIndex = cursor.getColumnIndex((playlistSupported) ? "track_artist_id"
                        : "favoritetrack_artist_id");
                artistId = cursor.getString(artistIdIndex);

                int artistNameIndex = cursor.getColumnIndex((playlistSupported) ? "track_artist_name"
                        : "favoritetrack_artist_name");
                artistName = cursor.getString(artistNameIndex);

                int purchaseSourceIndex = cursor.getColumnIndex((playlistSupported) ? "playlisttrack_is_purchasable"
                        : "favoritetrack_purchasable");
                purchaseSource = cursor.getString(purchaseSourceIndex);

                int seedUsableIndex = cursor.getColumnIndex((playlistSupported) ? "track_seed_usable"
                        : "favoritetrack_seedusable");
                seedUsableable = cursor.getString(seedUsableIndex);

                // The artists column (ids with names) is passed, since the favourites table's artist
                // id column holds the names; the timestamp stays null. The purchase and seed flags
                // are forwarded as raw column strings.
                Track trackData = Track.createFromFields(trackId, stationId, trackTitle, artistId, artistName,
                        cursor.getString(cursor.getColumnIndex((playlistSupported) ? "track_artists"
                                : "favoritetrack_artists")), null, purchaseSource, seedUsableable);

                ((OnMyStationsModifiedListener) mActivity).onCreateNewMyStationRequested(trackData);
            } else {
                Logger.logException(LOG_TAG, "createStation",
                        "Unable to move tracks cursor to position: " + position, new Throwable()
                                .fillInStackTrace());
            }

        } else {
            // Unchecked, so it propagates out of the popup's item click handler that called this
            // method.
            throw new ClassCastException(mActivity.getClass().toString() + " must implement "
                    + OnMyStationsModifiedListener.class.getSimpleName());
        }
    }

    /**
     * Creates a Artist Seeded station based on the selected artist (position)
     *
     * @param position item position in list
     */
    private void createArtistStation(int position) {
        if (mActivity instanceof OnMyStationsModifiedListener) {
            // Fire "Create" event to the hosting activity.
            Cursor cursor = getCursor();
            boolean playlistSupported = MusicRadioFeature.getInstance().isFeatureSupported(
                    RadioFeature.syncPlayList);

            if (cursor.moveToPosition(position)) {
                String artistId;
                String artistName;

                int artistIdIndex = cursor.getColumnIndex((playlistSupported) ? "track_artist_id"
                        : "favoritetrack_artist_id");
                artistId = cursor.getString(artistIdIndex);

                int artistNameIndex = cursor.getColumnIndex((playlistSupported) ? "track_artist_name"
                        : "favoritetrack_artist_name");
                artistName = cursor.getString(artistNameIndex);

                // The artist is built from only the id and name columns of the row.
                Artist artist = new Artist(artistId, artistName);

                ((OnMyStationsModifiedListener) mActivity).onCreateNewMyStationRequestedByArtist(artist);
            } else {
                Logger.logException(LOG_TAG, "createStation",
                        "Unable to move tracks cursor to position: " + position, new Throwable()
                                .fillInStackTrace());
            }

        } else {
            throw new ClassCastException(mActivity.getClass().toString() + " must implement "
                    + OnMyStationsModifiedListener.class.getSimpleName());
        }
    }

    /**
     * The partner app is initialised with the host before each start; for track id "123" the path
     * is "buysong/123".
     */
    private void buySong(String trackId) {
        PartnerApplication.getInstance().init(mActivity);
        PartnerApplication.getInstance().startPartnerApplication(
                "buysong/" + trackId);
    }

    /**
     * Same as buySong but with an extra path segment; for track id "123" the path is
     * "buysong/20/123".
     */
    private void downLoadSong(String trackId) {
        PartnerApplication.getInstance().init(mActivity);
        PartnerApplication.getInstance().startPartnerApplication(
                "buysong/20/" + trackId);
    }

    /**
     * Reads the row's flags, builds the menu labels from them and shows a popup anchored to the
     * tapped button. If the cursor cannot reach the row, the defaults stand: purchase and seed
     * "0", not premium, playable. The menu then never gets station or buy entries.
     */
    private void showPopupwindow(View view, final int itemPosition) {
        // Cleared first, so a failed cursor move leaves null rather than the previous row's id.
        mTrackId = null;

        String isPurchaseSource = "0";
        String isSeedUsable = "0";
        String isPremiumOnly = "0";
        boolean isTrackPlayable = true;
        ArrayList<Artist> artists = null;
        final Cursor cursor = getCursor();
        boolean playlistSupported = MusicRadioFeature.getInstance().isFeatureSupported(
                RadioFeature.syncPlayList);

        if (cursor.moveToPosition(itemPosition)) {
            String trackId;
            String purchaseSource;
            String seedUsable;
            String artistsList;

            int trackIdIndex = cursor.getColumnIndex((playlistSupported) ? "playlisttrack_track_id"
                    : "favoritetrack_track_id");

            int purchaseSourceIndex = cursor.getColumnIndex((playlistSupported) ? "playlisttrack_is_purchasable"
                    : "favoritetrack_purchasable");

            int seedUsableIndex = cursor.getColumnIndex((playlistSupported) ? "track_seed_usable"
                    : "favoritetrack_seedusable");

            int artistsIndex = cursor.getColumnIndex((playlistSupported) ? "track_artists"
                    : "favoritetrack_artists");

            trackId = cursor.getString(trackIdIndex);
            mTrackId = trackId;
            purchaseSource = cursor.getString(purchaseSourceIndex);
            seedUsable = cursor.getString(seedUsableIndex);
            artistsList = cursor.getString(artistsIndex);
            isPurchaseSource = purchaseSource;
            isSeedUsable = seedUsable;
            // Parsed here only for the artist-count check further down.
            artists = Artist.fromJson(artistsList);
            isPremiumOnly = (playlistSupported) ? cursor.getString(cursor
                    .getColumnIndex("track_preminum_only_yn")) : "0";

            // The playable column is read only for caller context 0 with the playlist schema.
            // Otherwise the track is treated as playable.
            if (mFromWhere == FavoriteSongsFragment.FROM_PLAYLIST && playlistSupported) {
                // Only the value 1 counts as playable; any other integer disables the extra menu
                // items.
                isTrackPlayable = cursor.getInt(cursor
                        .getColumnIndex("playlisttrack_is_playable")) == 1;
            }
        } else {
            // Logged, and the menu is still built from the defaults.
            Logger.logException(LOG_TAG, "buySong", "Unable to move tracks cursor to position: "
                    + itemPosition, new Throwable().fillInStackTrace());
        }

        ArrayList<String> items = new ArrayList<String>();
        // Initialised on every popup open, independent of which item is later chosen.
        PartnerApplication.getInstance().init(mActivity);

        // The unfavourite entry is always present, whatever the track's playability, premium state
        // or network.
        items.add(mActivity.getString(R.string.mr_unfavorite_song_menu_item));

        // For example, "1" without SubscriptionUser gives false, so only unfavourite is offered;
        // with SubscriptionUser it is always true.
        boolean isPremiumUnlock = !isPremiumOnly.equals("1");
        if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.SubscriptionUser)) {
            isPremiumUnlock = true;
        }

        // Extra items only for playable, unlocked tracks while online
        if (isTrackPlayable && isPremiumUnlock && !OfflineManager.getInstance().isOfflineMode()) {
            // Inserted at index 0, so add-to-playlist appears above unfavourite.
            if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.DisplayPlaylist)) {
                items.add(0, mActivity.getString(R.string.mr_add_to_playlist));
            }

            // The seed flag must be exactly the string "1"; null or any other value skips the
            // song-station item.
            if ("1".equals(isSeedUsable)
                    && MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.CreateStation)) {
                items.add(mActivity.getString(R.string.mr_create_song_station_menu_item));
            }

            if ("1".equals(isSeedUsable) && artists != null && artists.size() == 1
                    && MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.CreateStationOnlyArtist)) {
                // The artist station menu item is not offered
            }

            // A null or "0" purchase source adds no buy item. "2" adds the free label, and any
            // other value, such as "1", adds the paid buy label.
            if (isPurchaseSource != null
                    && !"0".equals(isPurchaseSource)
                    && MusicRadioFeature.getInstance().isFeatureSupported(
                            RadioFeature.PartnerApp)) {
                if ("2".equals(isPurchaseSource)) {
                    items.add(mActivity.getString(R.string.mr_free_buy_song_menu_item));
                } else {
                    items.add(mActivity.getString(R.string.mr_buy_song_menu_item));
                }
            }
        }

        // Anchored to the action button that was tapped, and stored so dismissContextPopup can
        // close it.
        mPopupMenu = new StringPopupMenu(mActivity, items.toArray(new String[items.size()]), view);

        mPopupMenu.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped label is compared against resource strings, so dispatch relies on
                // each menu label being distinct.
                String action = (String) parent.getItemAtPosition(position);

                // Every action except unfavourite needs a network connection; without one, a tap
                // on those entries does nothing.
                if (NetworkUtils.isNetworkAvailable() && action != null) {
                    if (action.equals(mActivity.getString(R.string.mr_add_to_playlist))) {
                        // The track is built from the captured cursor at the popup's row position.
                        if (cursor != null && !cursor.isClosed() && cursor.moveToPosition(itemPosition)) {
                            // The flag is read again at click time, so the Track factory matches
                            // the schema of the cursor being read.
                            boolean syncPlaylist = MusicRadioFeature.getInstance().isFeatureSupported(
                                    RadioFeature.syncPlayList);
                            Track track;
                            if (syncPlaylist) {
                                track = Track.fromPlaylistCursor(cursor);
                            } else {
                                track = Track.fromFavoriteCursor(cursor);
                            }
                            // Shown with an empty fragment tag on the host's fragment manager.
                            PlaylistAddDialog.newInstance(track).show(
                                            mActivity.getFragmentManager(), "");
                        }
                    } else if (action
                            .equals(mActivity.getString(R.string.mr_create_song_station_menu_item))) {
                        // Uses the position captured when the popup opened, resolved against the
                        // cursor at click time.
                        createStation(itemPosition);
                    } else if (action.equals(mActivity
                            .getString(R.string.mr_create_artist_station_menu_item))) {
                        createArtistStation(itemPosition);
                    } else if (action.equals(mActivity.getString(R.string.mr_buy_song_menu_item))) {
                        // Reads the field set when this popup opened; opening another popup
                        // replaces it.
                        buySong(mTrackId);
                    } else if (action.equals(mActivity
                            .getString(R.string.mr_free_buy_song_menu_item))) {
                        downLoadSong(mTrackId);
                    }
                }

                // Checked outside the network test, so unfavourite works offline.
                if (action.equals(mActivity.getString(R.string.mr_unfavorite_song_menu_item))) {
                    FavoriteSongsListAdapter.this.deleteItem(itemPosition);
                }
            }
        });

        // Shown only after the click listener is attached.
        mPopupMenu.show();
    }

    /**
     * Returns the adapter's own map instance, so the caller sees later binds as they happen.
     */
    @Override
    public HashMap<Integer, String> getDisplayedMap() {
        return this.mDisplayedMap;
    }

}
