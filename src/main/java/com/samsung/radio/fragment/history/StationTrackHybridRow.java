/*
 * A history list row that shows a played track together with the station it was played on,
 * extending the song row with a station number, a station title and a station action button.
 * makeView lets the parent inflate this class's layout and build the extended holder, then looks
 * up the station views; initView decides on each bind whether the number shows and whether the
 * action button is full or dimmed, and stores that flag in the button tag. onClick reads the tag
 * to open the station popup or show a toast, and popup choices come back through onItemClick,
 * which plays the station, adds it to or removes it from my stations, marks or unmarks it for
 * offline use, or hands unknown labels to the parent. canPlayStation, canShowMenu and
 * showErrorToast apply overlapping type, offline and playlist song count checks.
 */
package com.samsung.radio.fragment.history;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.fragment.OnMyStationsModifiedListener;
import com.samsung.radio.fragment.OnStationRemovedListener;
import com.samsung.radio.fragment.PlayHistoryFragment;
import com.samsung.radio.fragment.dialog.MaximumMyStationsReachedDialog;
import com.samsung.radio.fragment.dialog.SpotlightStationAddedDialog;
import com.samsung.radio.fragment.dialog.offline.DownloadedStationsGuideDialog;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.provider.RadioContract.OfflineStations;
import com.samsung.radio.provider.RadioContract.Playlists;
import com.samsung.radio.service.manager.pizza.OfflineStationManager;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.view.widget.StringPopupMenu;

import java.util.ArrayList;

/**
 * Station & Track Hybrid Item<br>
 * implements track interface
 *
 */
public class StationTrackHybridRow extends TrackRow {

    private final String LOG_TAG = "StationTrackHybridRow";

    public String mMyStationId;

    /**
     * Adapter that owns this row; notified after a download is removed or a type 02 station is
     * removed, so the list rebinds.
     */
    private BaseAdapter mAdapter;

    /**
     * Package-private; the adapter is kept so popup actions can refresh the list.
     */
    StationTrackHybridRow(Activity activity, BaseAdapter adapter) {

        super(activity);
        mAdapter = adapter;
    }

    /**
     * Replaces the parent's TYPE_TRACK with TYPE_STATION.
     */
    @Override
    public int getType() {
        
        return TYPE_STATION;
    }

    /**
     * Used by the parent's makeView, so this layout must contain both the song view ids looked up
     * there and the station view ids looked up in this class's makeView.
     */
    @Override
    protected int getLayoutResource() {

        return R.layout.mr_drawer_history_station_song_hybrid_list_item;
    }

    @Override
    public void initView(View convertView, int position) {
        // The parent binds the track title, artists and track action button before the station
        // parts are bound.
        super.initView(convertView, position);

        // The cast holds because createViewHolder is overridden and makeView has already assigned
        // holder.
        PlayHistoryStationSongRowViewHolder holder = (PlayHistoryStationSongRowViewHolder) this.holder;

        // PlaylistOrdinal or show_num
        boolean isDownloaded = false;
        boolean isOfflineMode = OfflineManager.getInstance().isOfflineMode();
        // The number shows only for type 03 stations, or type 01 stations whose genre is visible,
        // and only when positive: number 7 shows "7", number 0 hides it. Every branch sets
        // visibility, because row views are recycled.
        if (mPlayHistoryTrack.getStation().isType03()
                || (mPlayHistoryTrack.getStation().isType01() && mPlayHistoryTrack.isGenreVisible())) {
            int number = mPlayHistoryTrack.getStation().getStationNumber();
            if (number > 0) {
                holder.stationNum.setVisibility(View.VISIBLE);
                holder.stationNum.setText(Integer.toString(number));
            } else {
                holder.stationNum.setVisibility(View.GONE);
            }
        } else {
            holder.stationNum.setVisibility(View.GONE);
        }

        // set station name
        String stationTitle;
        String stationId = mPlayHistoryTrack.getStation().getStationId();

        // Station ids "103" and "102" take localized titles from resources in place of the stored
        // title; every other id uses getStationTitle.
        if ("103".equals(stationId)) {
            stationTitle = MusicRadioApp.getAppContext().getString(R.string.mr_playlist_free_playlist);
        } else if ("102".equals(stationId)) {
            stationTitle = MusicRadioApp.getAppContext().getString(R.string.mr_playlist_favourite_songs);
        } else {
            stationTitle = mPlayHistoryTrack.getStation().getStationTitle();
        }

        holder.stationTitle.setText(stationTitle);
        // A title click reaches onClick's title branch, which plays the station or shows a toast.
        holder.stationTitleLayout.setOnClickListener(this);

        // Update action button
        boolean isDeleteExist = canShowMenu();

        // In offline mode the button is also disabled unless the station has an offline record and
        // its sync state is 30, the same test canPlayStation makes.
        if (isOfflineMode) {

            // get station download state
            String purchasePackageId = mPlayHistoryTrack.getStationId();
            isDownloaded = MusicRadioRemoteClient.getInstance(mActivity).getOfflineStationSyncState(
                    purchasePackageId) == 30 ? true : false;

            if (!OfflineStations.hasOfflineStation(mActivity, mPlayHistoryTrack.getStationId()) || !isDownloaded) {
                isDeleteExist = false;
            }
        }

        // The Boolean tag is read back in onClick, so it is written on every bind before the row
        // can be clicked.
        holder.stationActionButton.setAlpha(isDeleteExist ? 1.0f : 0.3f);
        holder.stationActionButton.setTag(isDeleteExist);
        holder.stationActionButton.setOnClickListener(this);
    }

    @Override
    public View makeView(LayoutInflater inflater) {
        // The parent inflates getLayoutResource and creates holder through createViewHolder, so
        // the station fields exist on the cast below.
        View v = super.makeView(inflater);
        PlayHistoryStationSongRowViewHolder holder =
            (PlayHistoryStationSongRowViewHolder) this.holder;
        holder.stationTitleLayout = (LinearLayout) v.findViewById(R.id.mr_history_station_title_layout);
        holder.stationNum = (TextView) v.findViewById(R.id.mr_history_station_ordinal);
        holder.stationTitle = (TextView) v.findViewById(R.id.mr_history_station_title);
        holder.stationActionButton = (ImageView) v
            .findViewById(R.id.mr_station_list_item_action_button);

        return v;
    }

    @Override
    protected PlayHistorySongRowViewHolder createViewHolder() {
        // Factory hook that makes the parent's makeView build the station holder subclass.
        return new PlayHistoryStationSongRowViewHolder();
    }

    /**
     * Adds the station views to the song views; filled in makeView and updated in initView.
     */
    protected class PlayHistoryStationSongRowViewHolder extends PlayHistorySongRowViewHolder {
        LinearLayout stationTitleLayout;
        TextView stationNum;
        TextView stationTitle;
        ImageView stationActionButton;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.mr_station_list_item_action_button) {
            Logger.debug(LOG_TAG, "onClick", "more menu icon clicked");
            // Flag written by initView: true opens the station popup, false shows the reason
            // toast.
            boolean isMenuEnabled = (Boolean) view.getTag();
            if (isMenuEnabled) {
                showOptionMenu(view);
            } else {
                showErrorToast();
            }

        } else if (view.getId() == R.id.mr_history_station_title_layout) {
            Logger.debug(LOG_TAG, "onClick", "station title clicked");
            if (canPlayStation()) {
                playStation();
            } else {
                showErrorToast();
            }

        } else {
            // Other ids, including the track action button, go to TrackRow.onClick, which builds
            // the song popup.
            super.onClick(view);
        }
    }

    /**
     * Builds the labels in this order: play, add or remove from my stations, then download
     * entries. onItemClick matches choices by label text, so every label added here needs a branch
     * there.
     */
    private void showOptionMenu(View view) {

        ArrayList<String> items = new ArrayList<String>();
        boolean isMyStation = mPlayHistoryTrack.getStation().isType03();
        boolean isMyStationmusic = mPlayHistoryTrack.hasMyStationId();
        boolean isOfflineMode = OfflineManager.getInstance().isOfflineMode();

        // play menu
        boolean play = canPlayStation();
        // Type 03 stations get the "play songs" label; all others get "play station".
        if (play) {
            // check play station
            if (isMyStation)
                items.add(mActivity.getString(R.string.mr_play_songs_menu_item));
            else
                items.add(mActivity.getString(R.string.mr_play_station_menu_item));
        }

        // my station related menu
        if (!isOfflineMode && !isMyStation) {
            // check add to my station
            if (isMyStationmusic)
                items.add(mActivity.getString(R.string.mr_remove_from_my_stations_menu_item));
            else
                items.add(mActivity.getString(R.string.mr_add_to_my_stations_menu_item));
        }

        // Download entries are offered only when playback feature level 2 is reported.
        if (OfflineManager.getInstance().isPlaybackFeatureLevel(2)) {
            boolean isDownloadedStation = OfflineStations.hasOfflineStation(mActivity,
                    mPlayHistoryTrack.getStationId());

            // get station download state
            String purchasePackageId = mPlayHistoryTrack.getStationId();
            boolean isDownloaded = false;
            boolean isUnchecked = false;
            int downloadState = MusicRadioRemoteClient.getInstance(mActivity).getOfflineStationSyncState(
                    purchasePackageId);
            // State 30 counts as downloaded and 0 as unchecked; any other value sets neither, so
            // the remove entry is left out.
            switch (downloadState) {
                case 30:
                    isDownloaded = true;
                    break;
                case 0:
                    isUnchecked = true;
                    break;
            }

            // The download entry depends only on the offline record, not the sync state, so a
            // station with no record and state 0 shows both download and remove.
            if (!isDownloadedStation) {
                items.add(mActivity.getString(R.string.mr_download_station));
            }

            if (isDownloaded || isUnchecked) {
                items.add(mActivity.getString(R.string.mr_remove_downloaded_stations));
            }
        }

        // Kept in the parent's mPop so dismissContextPopup can close it.
        mPop = new StringPopupMenu(mActivity, items.toArray(new String[items.size()]));

        mPop.setAnchorView(view);
        // Item choices come back to this class's onItemClick.
        mPop.setItemClickListener(this);
        mPop.show();
    }

    private void showErrorToast() {

        // In offline mode no toast is shown.
        if (OfflineManager.getInstance().isOfflineMode()) {

        } else {
            // Online, this chain shows at most one toast: type 02 stations, then stations without
            // a station id, then stations whose genre is hidden.
            if (mPlayHistoryTrack.getStation().isType02()) { // My Station
                ToastHelper.showToast(mActivity, R.string.mr_removed_custom_station_dialog_message,
                        Toast.LENGTH_SHORT);
            } else if (!mPlayHistoryTrack.hasStationId()) { // spotlight station
                // A station without an id gets the "no longer available" text if its type string
                // is "03" and the removed-spotlight text otherwise.
                if (mPlayHistoryTrack.getStation().getStationType().equals("03")) {
                    ToastHelper.showToast(mActivity, R.string.mr_playlist_no_longer_available,
                            Toast.LENGTH_SHORT);
                } else {
                    ToastHelper.showToast(mActivity,
                            R.string.mr_removed_spotlight_station_dialog_message, Toast.LENGTH_SHORT);
                }
            } else if (!mPlayHistoryTrack.isGenreVisible()) {
                ToastHelper.showToast(mActivity, R.string.mr_customised_dial_required,
                        Toast.LENGTH_LONG);
            }

            // Check additionally
            if (mPlayHistoryTrack.hasStationId() && mPlayHistoryTrack.getStation().isType03()) {
                // A type 03 station with an id may get a second toast: subscription users only
                // when the playlist has zero songs; other users when id "103" has zero songs, and
                // always for any other id.
                if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.SubscriptionUser)) {
                    if (getPlaylistSongCount(mPlayHistoryTrack.getStationId()) == 0)
                        ToastHelper.showToast(mActivity, R.string.mr_no_songs_in_playlist, Toast.LENGTH_SHORT);
                } else {
                    if ("103".equals(mPlayHistoryTrack.getStation().getStationId())) {
                        if (getPlaylistSongCount(mPlayHistoryTrack.getStationId()) == 0)
                            ToastHelper.showToast(mActivity, R.string.mr_no_songs_in_playlist, Toast.LENGTH_SHORT);
                    } else
                        ToastHelper.showToast(mActivity, R.string.mr_playlist_no_longer_available, Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Offline state is checked first; then a base decision by station type; then genre visibility;
     * then the type 03 playlist checks, which can only turn the result off.
     */
    private boolean canPlayStation() {

        boolean isPlayEnabled = false;
        // Offline, the station must have an offline record and sync state 30, or the method
        // returns false at once.
        if (OfflineManager.getInstance().isOfflineMode()) {
            // check station status
            boolean isDownloaded = MusicRadioRemoteClient.getInstance(mActivity).getOfflineStationSyncState(
                    mPlayHistoryTrack.getStationId()) == 30 ? true : false;
            if (!(OfflineStations.hasOfflineStation(mActivity, mPlayHistoryTrack.getStationId()) && isDownloaded)) {
                return false;
            }
        }

        // Type 02 stations need a my-station id; other types need a station id.
        if (mPlayHistoryTrack.getStation().isType02()) {
            isPlayEnabled = mPlayHistoryTrack.hasMyStationId();

        } else {
            if (mPlayHistoryTrack.hasStationId()) {
                isPlayEnabled = true;
            }
        }

        // Other types are disabled when the genre is hidden, even if they have a station id.
        if (!mPlayHistoryTrack.getStation().isType02()) {
            if (!mPlayHistoryTrack.isGenreVisible()) {
                isPlayEnabled = false;
            }
        }

        // check additionally
        if (isPlayEnabled && mPlayHistoryTrack.getStation().isType03()) {
            // Type 03 example: a subscriber needs at least one song; a non-subscriber with id
            // "105" is always disabled, and with id "103" needs at least one song.
            if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.SubscriptionUser)) {
                if (getPlaylistSongCount(mPlayHistoryTrack.getStationId()) == 0)
                    isPlayEnabled = false;
            } else {
                if ("103".equals(mPlayHistoryTrack.getStation().getStationId())) {
                    if (getPlaylistSongCount(mPlayHistoryTrack.getStationId()) == 0)
                        isPlayEnabled = false;
                } else
                    isPlayEnabled = false;
            }
        }

        return isPlayEnabled;
    }

    /**
     * Same type and playlist rules as canPlayStation but without the offline or genre checks;
     * initView applies the offline check separately.
     */
    private boolean canShowMenu() {

        boolean isMenuEnabled = true;
        // A station with an id that is not type 02 stays enabled; otherwise the result depends on
        // having a my-station id.
        if (mPlayHistoryTrack.hasStationId() && !mPlayHistoryTrack.getStation().isType02()) {
            // nothing to do
        } else {
            isMenuEnabled = mPlayHistoryTrack.hasMyStationId();
        }

        if (mPlayHistoryTrack.getStation().isType03()) {
            // check additionally
            if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.SubscriptionUser)) {
                if (getPlaylistSongCount(mPlayHistoryTrack.getStationId()) == 0)
                    isMenuEnabled = false;
            } else {
                if ("103".equals(mPlayHistoryTrack.getStation().getStationId())) {
                    if (getPlaylistSongCount(mPlayHistoryTrack.getStationId()) == 0)
                        isMenuEnabled = false;
                } else
                    isMenuEnabled = false;
            }
        }

        return isMenuEnabled;
    }

    /**
     * Handles the labels built in showOptionMenu; any other label goes to TrackRow.onItemClick,
     * which covers the song menu labels.
     */
    @Override
    public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {

        final String menuItem = (String) l.getItemAtPosition(position);
        if (menuItem != null) {
            if (menuItem.equals(mActivity.getString(R.string.mr_add_to_my_stations_menu_item))) {
                // willPlay false adds the station without starting playback.
                addToMyStations(false);
            } else if (menuItem.equals(mActivity.getString(R.string.mr_remove_from_my_stations_menu_item))) {
                removeFromMyStations();
            } else if (menuItem.equals(mActivity.getString(R.string.mr_play_station_menu_item))
                || menuItem.equals(mActivity.getString(R.string.mr_play_songs_menu_item))) {
                // Checked again when the item is chosen, not only when the menu was built.
                if (canPlayStation()) {
                    playStation();
                } else {
                    showErrorToast();
                }
            } else if (menuItem.equals(mActivity.getString(R.string.mr_download_station))) {
                // With 25 or more offline stations only a toast is shown; otherwise the guide
                // dialog opens and the station is marked with -1 as the first argument.
                if (OfflineStationManager.getInstance().getOfflineStationCount() >= 25) {
                    ToastHelper.showToast(
                        mActivity.getApplicationContext(),
                        mActivity.getString(
                            R.string.mr_maximum_stations_downloaded_popup_msg),
                        Toast.LENGTH_SHORT);
                } else {
                    DownloadedStationsGuideDialog dialog = new DownloadedStationsGuideDialog();
                    dialog.show(mActivity.getFragmentManager(), null);

                    MusicRadioRemoteClient.getInstance(mActivity.getApplicationContext()).markOfflineStation(
                        -1,
                        new String[] {
                            mPlayHistoryTrack.getStationId()
                        });
                }
            }

            else if (menuItem.equals(mActivity.getString(R.string.mr_remove_downloaded_stations))) {
                MusicRadioRemoteClient.getInstance(mActivity).unmarkOfflineStation(
                    -1,
                    new String[] {
                        mPlayHistoryTrack.getStationId()
                    });
                // Rebinding runs initView and canShowMenu again, so the action button reflects the
                // new download state.
                mAdapter.notifyDataSetChanged();
            } else {
                super.onItemClick(l, v, position, id);
            }
        }

    }

    /**
     * Shows the limit dialog when the count is at or above the limit. Otherwise a type "2" station
     * whose dialog shouldShow is added only after the dialog's positive click, and every other
     * station is added directly.
     */
    private void addToMyStations(final boolean willPlay) {

        final MusicRadioRemoteClient remoteClient = MusicRadioRemoteClient.getInstance(mActivity);
        int currentMyStationCount = remoteClient.getMyStationCount(mMusicServiceAppId);
        int myStationLimit = MaximumMyStationsReachedDialog.getMyStationLimit();
        Logger.debug(LOG_TAG, "addToMyStations", " currentMyStationCount: " + currentMyStationCount
            + " limit : " + myStationLimit);
        if (currentMyStationCount >= myStationLimit) {
            // new Handler() uses the calling thread's looper; the zero-delay post runs the drawer
            // close and dialog after the current callback returns. mActivity must be a
            // MusicRadioMainActivity here, or the cast throws.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MusicRadioMainActivity) mActivity).setDrawerOpen(false);

                    MaximumMyStationsReachedDialog dialog = new MaximumMyStationsReachedDialog();
                    dialog.show(mActivity.getFragmentManager(), "MaximumMyStationsReachedDialog");
                }
            }, 0);
        } else {
            if ("2".equals(mPlayHistoryTrack.getStation().getStationType())) {
                // check popup
                if (SpotlightStationAddedDialog.shouldShow()) {
                    SpotlightStationAddedDialog dialog = new SpotlightStationAddedDialog();
                    // spotdialog listener
                    SpotlightStationAddedDialog.SpotlightAddedDialogListener listener =
                            new SpotlightStationAddedDialog.SpotlightAddedDialogListener() {

                        @Override
                        public void onDialogPositiveClick(SpotlightStationAddedDialog dialog) {
                            // Only the positive click adds the station; closing the dialog any
                            // other way adds nothing.
                            remoteClient.addToMyStations(mMusicServiceAppId,
                                mPlayHistoryTrack.getStation(), null, willPlay);

                        }
                    };
                    dialog.setSpotlightAddedDialogListener(listener);
                    dialog.show(mActivity.getFragmentManager(), null);

                }

                else {
                    remoteClient.addToMyStations(mMusicServiceAppId, mPlayHistoryTrack.getStation(), null, willPlay);
                }
            } else
                remoteClient.addToMyStations(mMusicServiceAppId, mPlayHistoryTrack.getStation(), null, willPlay);

        }

    }

    /**
     * Does nothing unless the activity implements OnMyStationsModifiedListener; after removal the
     * list is refreshed only for type 02 stations.
     */
    private void removeFromMyStations() {

        if (mActivity instanceof OnMyStationsModifiedListener) {
            ((OnMyStationsModifiedListener) mActivity).onRemoveMyStationRequested(
                mPlayHistoryTrack.getStationId(), mPlayHistoryTrack.getStation().getStationType(),
                new OnStationRemovedListener() {
                    @Override
                    public void onRemove() {
                        // only modify if this station was user's
                        if (mPlayHistoryTrack.getStation().isType02()) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
        }

    }

    private void playStation() {

        // Delegates to the activity if it implements OnStationPlayListener, passing whether the
        // track has a my-station id; otherwise nothing happens.
        if (mActivity instanceof PlayHistoryFragment.OnStationPlayListener) {
            ((PlayHistoryFragment.OnStationPlayListener) mActivity).playStation(mPlayHistoryTrack.getStation(),
                mPlayHistoryTrack.hasMyStationId(), true);
        }

    }

    /**
     * Returns 0 for stations other than type 03, a null cursor or no matching row; otherwise reads
     * playlist_songs_total_count from the first Playlists row whose playlist_id equals the row's
     * station id.
     */
    private int getPlaylistSongCount(String playlistId) {

        int ret = 0;
        if (mPlayHistoryTrack.getStation().isType03()) {
            Cursor playlistCursor = mActivity.getContentResolver().query(Playlists.getUri(), null,
                "playlist_id = ?", new String[] {
                    String.valueOf(mPlayHistoryTrack.getStationId())
                },
                null);
            if (playlistCursor != null) {
                if (playlistCursor.getCount() != 0) {
                    playlistCursor.moveToFirst();
                    ret = playlistCursor.getInt(playlistCursor
                        .getColumnIndex("playlist_songs_total_count"));
                }
                // The cursor is closed whether or not a row was read.
                playlistCursor.close();
            }
        }
        return ret;
    }
}
