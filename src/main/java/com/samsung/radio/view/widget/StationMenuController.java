/*
 * Drives the station options popup on the playback screen. It builds a MenuListPopup from a menu
 * resource, anchored to a view. Before each showing it recomputes which items are visible and how
 * they are titled, using the playback client's current station and track, offline state, feature
 * flags and the favorites cache. Clicks come back through onItemClick, which reads the current
 * station and track again, collects analytics pairs and dispatches on item id to the radio dial
 * fragment, dialogs, share fragments or the partner app. Toggle items are told apart by comparing
 * their title with a string resource, so updateMenuItems must run before a click for the right
 * action to be chosen.
 */
package com.samsung.radio.view.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.FavoriteSongsDataCache;
import com.samsung.radio.fragment.IRadioDialFragment;
import com.samsung.radio.fragment.LikeUnlikeSong;
import com.samsung.radio.fragment.PartnerApplication;
import com.samsung.radio.fragment.dialog.playlist.PlaylistAddDialog;
import com.samsung.radio.fragment.dialog.playlist.PlaylistRemoveDialog;
import com.samsung.radio.fragment.dialog.playlist.PlaylistRenameDialog;
import com.samsung.radio.model.Artist;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.share.ShareDialogFragment;
import com.samsung.radio.share.SharePickerFragment;
import com.samsung.radio.share3.ShareData;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class StationMenuController
        implements AdapterView.OnItemClickListener
{
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String LOG_TAG = StationMenuController.class.getSimpleName();

    /**
     * Holds the same object as activity; used for string lookups, the package name check and
     * content-provider queries.
     */
    private final Context context;

    /**
     * Source of the current station, track and neighbouring tracks. When null, updateMenuItems
     * returns false so the menu is never shown, and onItemClick finds no station and does nothing.
     */
    protected PlaybackClient playbackController;

    /**
     * Receives most menu actions (favorites, My Stations, station creation, details, bans,
     * playlist and offline marking) and supplies the service app id and current track id.
     */
    private IRadioDialFragment radioDialFragment;

    /**
     * Several paths cast this to MusicRadioMainActivity (the handler and the fine-tune action), so
     * any other Activity type would throw ClassCastException there.
     */
    private Activity activity;

    /**
     * Created in the constructor and reused across showings. Items not touched by a given
     * updateMenuItems pass keep the visibility and title from the resource or from the previous
     * pass.
     */
    private MenuListPopup menu;

    /**
     * Handler bound to the looper of the thread that constructs this controller. Message what 1
     * shows the main activity's loading indicator, 0 hides it, and any other value or a null
     * message is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case 0:
                        ((MusicRadioMainActivity)activity).showLoading(false);
                        break;
                    case 1:
                        ((MusicRadioMainActivity)activity).showLoading(true);
                        break;
                }
            }
        }
    };

    /**
     * The station image view becomes the anchor of the popup, and the menu is built immediately so
     * getMenu and isMenuShowing have a non-null popup from the start.
     */
    public StationMenuController(Activity activity, IRadioDialFragment radioDialFragment,
            View station_image, PlaybackClient pbc) {
        this.context = activity;
        this.activity = activity;
        this.radioDialFragment = radioDialFragment;
        this.playbackController = pbc;

        createMenu(station_image);
    }

    /**
     * Builds the station options menu anchored to the given view
     */
    public void createMenu(View anchor) {

        // Calling createMenu again replaces the popup reference, so a previously shown popup is no
        // longer reachable through dismissMenu or isMenuShowing.
        menu = new MenuListPopup(context, R.menu.mr_song_station_options, anchor);

        // Routes item clicks to onItemClick below.
        menu.setItemClickCallback(this);
    }

    /**
     * The popup only appears when updateMenuItems found both a current station and a current
     * track; otherwise the call is silently ignored.
     */
    public void showMenu() {
        if (updateMenuItems()) {
            menu.show();
        }
    }

    public MenuListPopup getMenu() {
        return menu;
    }

    /**
     * Null-checked so it can be called before or after the menu exists and whether or not it is
     * open.
     */
    public void dismissMenu() {
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
        }
    }

    /**
     * Updates the options menu items for the current station and track
     * 
     * @return true if the menu can be shown
     */
    public boolean updateMenuItems() {
        // Stays false unless the controller, station and track are all present, which is what
        // showMenu relies on to suppress the popup.
        boolean retValue = false;

        String stationType = "";
        String stationId = null;
        String subType = null;
        Station station = null;
        Track track = null;

        // set local variables
        if (playbackController != null) {

            station = playbackController.getCurrentStation3();
            if (station != null) {
                stationType = station.getStationType();
                stationId = station.getStationId();
                subType = station.getSubType();
            }

            track = playbackController.getCurrentTrack3();

            // With no station or no track, no item is updated and false is returned, leaving the
            // menu as it was.
            if (station == null || track == null) {
                Logger.error(LOG_TAG, "updateOptionsMenu", "updateOptionsMenu_track track == null");
            }
            else {

                retValue = true;

                String trackId = track.getTrackId();
                String lyricsUrl = track.getLyricsUrl();
                // The purchasable value is compared with "0" and "2" further down; any other
                // value, including null, gets the regular buy title.
                String purchaseType = track.getPurchasable();

                // Determine if current station is part of user's collection
                boolean hasStation = RadioContract.MyStations.hasMyStation(context, stationId);

                // These two flags from the station type code feed the playlist and edit-station
                // decisions below.
                boolean isLastFmStation = stationType.equals("02");
                boolean isPlaylistStation = stationType.equals("03");

                boolean isOfflineMode = OfflineManager.getInstance().isOfflineMode();
                boolean isHiddenStation = station.isHidden();

                // Determine if the current track is set as Favorite
                boolean isTrackFavorite = false;
                // If either id is missing the track is treated as not favorite, so the item shows
                // the favorite (not unfavorite) title.
                if (trackId != null && stationId != null) {
                    FavoriteSongsDataCache cache = FavoriteSongsDataCache.getInstance();
                    isTrackFavorite = cache.isFavoriteTrack(trackId);
                }

                // create menu item instances to set visibility and text
                MenuItem addOrRemoveStation = menu.findItemById(R.id.mr_add_remove_from_my_stations_menu_item);
                MenuItem favoriteUnfavoriteSong = menu
                        .findItemById(R.id.mr_favorite_unfavorite_song_menu_item);
                MenuItem viewStationDetails = menu
                        .findItemById(R.id.mr_view_station_details_menu_item);
                MenuItem banSong = menu.findItemById(R.id.mr_ban_song_menu_item);
                MenuItem buySong = menu.findItemById(R.id.mr_buy_song_menu_item);
                MenuItem createSongStation = menu
                        .findItemById(R.id.mr_create_song_station_menu_item);
                MenuItem createArtistStation = menu
                        .findItemById(R.id.mr_create_artist_station_menu_item);
                MenuItem share = menu.findItemById(R.id.mr_share_menu_item);
                MenuItem shareKr = menu.findItemById(R.id.mr_share_menu_item_kr);
                MenuItem addSongToPlaylist = menu.findItemById(R.id.mr_add_to_playlist_menu_item);
                MenuItem removeSongFromPlaylist = menu
                        .findItemById(R.id.mr_remove_from_playlist_menu_item);
                MenuItem deletePlaylist = menu.findItemById(R.id.mr_delete_playlist_menu_item);
                MenuItem changePlaylistTitle = menu.findItemById(R.id.mr_rename_playlist_menu_item);
                // Fine tune station is only available in online mode
                MenuItem fineTuneStation = menu.findItemById(R.id.mr_fine_tune_station_item_au);

                // Only adjusted when the feature is on; otherwise the item keeps whatever
                // visibility it already had. The track must not be premium-only ("1"), and the
                // station must not be a playlist or hidden, and offline mode must be off.
                if (MusicRadioFeature.getInstance().isFeatureSupported(
                        MusicRadioFeature.RadioFeature.ShareVia_station_kr)) {
                    boolean isPremiumOnly = track.getPremiumOnlyYn().equals("1") ? true : false;
                    shareKr.setVisible(!isPlaylistStation && !isOfflineMode && !isPremiumOnly
                            && !isHiddenStation);
                }

                if (MusicRadioFeature.getInstance().isFeatureSupported(
                        MusicRadioFeature.RadioFeature.ShareVia_station)) {
                    // Same rule as above minus the premium check: hidden for playlist stations,
                    // offline mode or hidden stations.
                    share.setVisible(!(isPlaylistStation || isOfflineMode || isHiddenStation));
                }

                // This item is only ever switched on here, never off, so with the feature disabled
                // it keeps its resource default.
                if (addSongToPlaylist != null) {
                    // only if Playlists are supported
                    if (MusicRadioFeature.getInstance().isFeatureSupported(
                            MusicRadioFeature.RadioFeature.DisplayPlaylist)) {
                        addSongToPlaylist.setVisible(true);
                    }
                }

                if (favoriteUnfavoriteSong != null) {
                    favoriteUnfavoriteSong.setVisible(true);

                    // set title based on Favorite song state
                    int titleId = isTrackFavorite ? R.string.mr_unfavorite_song_menu_item
                            : R.string.mr_favorite_song_menu_item;

                    // onItemClick compares this title with the favorite string to choose between
                    // like and unlike, so the two must stay in step.
                    favoriteUnfavoriteSong.setTitle(titleId);
                }

                if (MusicRadioFeature.getInstance().isFeatureSupported(
                        MusicRadioFeature.RadioFeature.CreateStation)) {

                    // Don't show create song station for playlists or in offline mode
                    createSongStation.setVisible(!(isPlaylistStation || isOfflineMode));
                }
                else {
                    createSongStation.setVisible(false);
                    // Clearing the local reference makes the seed-usability check further down
                    // skip this item when the feature is off.
                    createSongStation = null;
                }

                if (track != null && track.getArtists() != null && track.getArtists().size() == 1
                        && MusicRadioFeature.getInstance().isFeatureSupported(
                                MusicRadioFeature.RadioFeature.CreateStationOnlyArtist)) {
                    createArtistStation.setVisible(false);
                }
                else {
                    createArtistStation.setVisible(false);
                }

                if (addOrRemoveStation != null) {

                    // hide the add/remove option when we are showing playlists
                    addOrRemoveStation.setVisible(!(isPlaylistStation || isOfflineMode));

                    // set title based on whether the station is in My Stations
                    int titleId = R.string.mr_add_to_my_stations_menu_item;
                    if (hasStation) {
                        titleId = R.string.mr_remove_from_my_stations_menu_item;
                    }
                    // onItemClick treats the add-to-My-Stations title as "add" and any other title
                    // as "remove".
                    addOrRemoveStation.setTitle(titleId);
                }

                if (buySong != null) {
                    // Made visible first, then hidden again below unless the partner-app feature
                    // is on and purchaseType is not "0".
                    buySong.setVisible(true);
                }

                // The partner application helper is initialised with the activity on every menu
                // update, before the feature check.
                PartnerApplication.getInstance().init(activity);
                if (MusicRadioFeature.getInstance().isFeatureSupported(
                        MusicRadioFeature.RadioFeature.PartnerApp)
                        && !"0".equals(purchaseType)) {
                    // purchaseType "2" gets the free-buy title, which onItemClick maps to the
                    // "buysong/20/" path; e.g. "1" or null get the plain buy title and the
                    // "buysong/" path.
                    if ("2".equals(purchaseType)) {
                        if (buySong != null) {
                            buySong.setTitle(R.string.mr_free_buy_song_menu_item);
                        }
                    }
                    else {
                        if (buySong != null) {
                            buySong.setTitle(R.string.mr_buy_song_menu_item);
                        }
                    }
                }
                else {
                    if (buySong != null) {
                        buySong.setVisible(false);
                    }
                }

                // show ban button only for non-playlist stations that have other tracks
                if (isOfflineMode && "com.samsung.radio.cn".equals(context.getPackageName())) {
                    Logger.debug(LOG_TAG, "update", "Not supported ban song in offline mode");
                    banSong.setVisible(false);
                }
                else if (hasOtherTracks(station, track) && !isPlaylistStation) {
                    Logger.debug(LOG_TAG, "onClick", "track.getTrackTitle(): "
                            + track.getTrackTitle() + " has not only 1 song");
                    // Visibility is only changed when it differs from the current state.
                    if (banSong != null && !banSong.isVisible()) {
                        banSong.setVisible(true);
                    }
                }
                else {
                    Logger.debug(LOG_TAG, "onClick", "track.getTrackTitle(): "
                            + track.getTrackTitle() + " has only 1 song");

                    if (banSong != null && banSong.isVisible()) {
                        banSong.setVisible(false);
                    }
                }

                if (createSongStation != null) {
                    Logger.debug(LOG_TAG, "onClick", "track.getTrackTitle(): "
                            + track.getTrackTitle() + " SeedUsable(" + track.isSeedUsable() + ")");
                    // A track whose seed is not usable cannot start a song station, so the item is
                    // hidden even when the feature and station type allow it.
                    if (!track.isSeedUsable()) {
                        createSongStation.setVisible(false);
                    }
                }

                // Delete and rename playlist are never shown here
                deletePlaylist.setVisible(false);
                changePlaylistTitle.setVisible(false);
                // Removing the current song is offered only for playlist stations with subtype
                // "101"; every other station hides the item.
                if (isPlaylistStation && "101".equals(subType)) {
                    removeSongFromPlaylist.setVisible(true);
                }
                else {
                    removeSongFromPlaylist.setVisible(false);
                }

                if (viewStationDetails != null) {
                    // Hidden in offline mode. The title varies by station type, but onItemClick
                    // handles every title the same way through the details action.
                    viewStationDetails.setVisible(!isOfflineMode);

                    // set title based on what current station type is displayed
                    int titleId = 0;
                    if (isPlaylistStation) {
                        // Playlist stations get the view-songs title, type "02" gets the
                        // edit-station title, and every other type gets view station details.
                        titleId = R.string.mr_view_songs_menu_item;
                    }
                    else if (!isLastFmStation) {
                        titleId = R.string.mr_view_station_details_menu_item;
                    }
                    else {
                        titleId = R.string.mr_edit_station_menu_item;
                    }

                    viewStationDetails.setTitle(titleId);
                }

                MenuItem downloadStations = menu
                        .findItemById(R.id.mr_download_stations_menu_item);
                MenuItem removeFromDownloadedStations = menu
                        .findItemById(R.id.mr_remove_from_downloaded_station_menu_item);

                // Offline playback feature: show download and remove buttons if supported
                if (OfflineManager.getInstance().hasOfflinePlaybackFeature() && !isHiddenStation) {
                    boolean isStationMarkedForOfflineSync = RadioContract.OfflineStations
                            .hasOfflineStation(context, stationId);
                    // The sync state is read from the remote client and compared with 30 and 0 as
                    // named by the two flags below.
                    int syncState = MusicRadioRemoteClient.getInstance(context)
                            .getOfflineStationSyncState(stationId);
                    boolean isRadioDownloadActive = (syncState == 30);
                    boolean isRadioNotDownloaded = (syncState == 0);

                    if (downloadStations != null) {
                        // Don't allow download if
                        // - offline mode
                        // - current radio marked for download
                        downloadStations.setVisible(!(isOfflineMode || isStationMarkedForOfflineSync));
                    }

                    if (removeFromDownloadedStations != null) {
                        // Show remove from download
                        // - offline mode
                        // - OR download operation is active
                        // - OR radio is not in downloaded state
                        removeFromDownloadedStations.setVisible(isOfflineMode
                                || isRadioDownloadActive || isRadioNotDownloaded);
                    }
                }
                else {
                    if (downloadStations != null) {
                        downloadStations.setVisible(false);
                    }

                    if (removeFromDownloadedStations != null) {
                        removeFromDownloadedStations.setVisible(false);
                    }
                }

                // Offline mode is queried again here rather than reusing isOfflineMode, with the
                // same effect within one pass.
                if (MusicRadioFeature.getInstance().isFeatureSupported(
                        MusicRadioFeature.RadioFeature.Finetune)
                        && !OfflineManager.getInstance().isOfflineMode()) {
                    fineTuneStation.setVisible(true);
                }
                else {
                    fineTuneStation.setVisible(false);
                }
            }
        }

        return retValue;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The adapter behind the popup must hold MenuItem objects, or this cast throws.
        MenuItem selectedOptionsMenuItem = (MenuItem)parent.getItemAtPosition(position);

        if (selectedOptionsMenuItem == null) {
            Logger.error(LOG_TAG, "onItemClick", " item is null");
        }
        else {
            int selectedOptionsMenuItemId = selectedOptionsMenuItem.getItemId();

            Station station = null;
            // Ids and type default to empty strings so later string arguments are non-null when
            // the station or track fields are absent.
            String stationId = "";
            String trackId = "";
            String stationType = "";
            String subType = null;
            ArrayList<Artist> tArtists = null;
            Track track = null;

            if (playbackController != null) {

                station = playbackController.getCurrentStation3();
                if (station != null) {
                    stationType = station.getStationType();
                    stationId = station.getStationId();
                    subType = station.getSubType();
                }

                track = playbackController.getCurrentTrack3();

                if (track != null) {
                    trackId = track.getTrackId();
                    tArtists = track.getArtists();
                    // Tracks of type "1" or "2" block every menu action: a toast is shown and the
                    // method returns before any dispatch or logging.
                    if (track.getTrackType().equals("1") || track.getTrackType().equals("2")) {
                        ToastHelper.showToast(context, R.string.mr_interruption_disable_msg,
                                1000);
                        return;
                    }
                }
            }

            // If no station or track is current, the click is dropped without a log entry.
            if (station != null && track != null) {
                /* ADD logging */
                HashMap<String, String> analyticsPairs = new HashMap<String, String>();

                // Any exception thrown while reading the station and track fields is swallowed, so
                // the analytics map may be only partly filled when an action is logged.
                try {
                    analyticsPairs.put("GenreId", station.getGenreId());
                    analyticsPairs.put("GenreName", station.getGenreName());
                    analyticsPairs.put("StationID", station.getStationId());
                    analyticsPairs.put("StationName", station.getStationTitle());
                    analyticsPairs.put("StationType", station.getStationType());
                    analyticsPairs.put("TrackID", track.getTrackId());
                    analyticsPairs.put("TrackName", track.getTrackTitle());
                    analyticsPairs.put("TrackAlbumID", track.getAlbumId());
                    analyticsPairs.put("TrackAlbumName", track.getAlbumTitle());
                    analyticsPairs.put("TrackArtistID", track.getFirstArtistId());
                    analyticsPairs.put("TrackArtistName", track.getReadableArtists());
                    analyticsPairs.put("TrackProviderType", track.getProviderType());

                } catch (Exception e) {

                }

                if (selectedOptionsMenuItemId == R.id.mr_favorite_unfavorite_song_menu_item) {
                    String favoriteTitle = context
                            .getString(R.string.mr_favorite_song_menu_item);

                    // Relies on updateMenuItems having set the title: the favorite title means
                    // like (logged as click 2120), and any other title means unlike, which is not
                    // logged.
                    if (selectedOptionsMenuItem.getTitle().equals(favoriteTitle)) {

                        // -- Favourite to MR Server
                        LikeUnlikeSong.likeSong(activity, track,
                                radioDialFragment.getServiceAppId());

                        AnalyticsLogger.getInstance(context.getApplicationContext()).logClickEvent(
                                "1000", "2120", analyticsPairs);
                    }
                    else {
                        // -- Unfavourite to MR Server
                        LikeUnlikeSong.unlikeSong(activity, trackId, stationId,
                                radioDialFragment.getServiceAppId());
                    }

                }
                else if (selectedOptionsMenuItemId == R.id.mr_add_remove_from_my_stations_menu_item) {
                    String addToMyStationsText = context
                            .getString(R.string.mr_add_to_my_stations_menu_item);

                    if (selectedOptionsMenuItem.getTitle().equals(addToMyStationsText)) {
                        // The title decides the direction, as with favorites. Adding passes the
                        // current track id and false to the fragment.
                        radioDialFragment.addToMyStations(station, trackId, false);

                        AnalyticsLogger.getInstance(context.getApplicationContext()).logClickEvent(
                                "1000", "2122", analyticsPairs);
                    }
                    else {
                        radioDialFragment.removeFromMyStations(stationId, stationType);

                        // Track fields are dropped from the analytics pairs before a removal is
                        // logged, so event 2123 carries only station and genre data.
                        analyticsPairs.remove("TrackID");
                        analyticsPairs.remove("TrackName");

                        AnalyticsLogger.getInstance(context.getApplicationContext()).logClickEvent(
                                "1000", "2123", analyticsPairs);
                    }

                }
                else if (selectedOptionsMenuItemId == R.id.mr_create_song_station_menu_item) {
                    radioDialFragment.createSongStation(track);

                    AnalyticsLogger.getInstance(context.getApplicationContext()).logClickEvent(
                            "1000", "2124", analyticsPairs);
                }
                else if (selectedOptionsMenuItemId == R.id.mr_create_artist_station_menu_item) {
                    // Only a track with exactly one artist can seed an artist station; zero,
                    // several or unknown artists get a toast instead.
                    if (tArtists != null && tArtists.size() == 1) {
                        radioDialFragment.createArtistStation(tArtists.get(0));

                    }
                    else {
                        ToastHelper.showToast(context, "This is not permitted to create station",
                                Toast.LENGTH_LONG);
                    }
                }
                else if (selectedOptionsMenuItemId == R.id.mr_view_station_details_menu_item) {
                    String currentStationTitle = station.getStationTitle();

                    // Stations with subtype "103" are shown under the free-playlist string instead
                    // of their own title.
                    if ("103".equals(subType)) {
                        currentStationTitle = MusicRadioApp.getAppContext().getString(
                                R.string.mr_playlist_free_playlist);
                    }

                    radioDialFragment.viewStationDetails(stationId, stationType,
                            currentStationTitle, subType);

                    AnalyticsLogger.getInstance(context.getApplicationContext()).logClickEvent(
                            "1000", "2125", analyticsPairs);

                }
                else if (selectedOptionsMenuItemId == R.id.mr_ban_song_menu_item) {
                    // ban current track
                    radioDialFragment.delayBanSong(track, station);

                    AnalyticsLogger.getInstance(context.getApplicationContext()).logClickEvent(
                            "1000", "2121", analyticsPairs);
                }
                else if (selectedOptionsMenuItemId == R.id.mr_buy_song_menu_item) {
                    String buySongText = context.getString(R.string.mr_buy_song_menu_item);
                    String freeRadio = "buysong/";
                    // The regular buy title opens "buysong/<id>" and the free-buy title opens
                    // "buysong/20/<id>" through startPartnerApp.
                    if (selectedOptionsMenuItem.getTitle().equals(buySongText)) {
                        startPartnerApp(freeRadio, true);
                    }
                    else {
                        startPartnerApp(freeRadio, false);
                    }

                    AnalyticsLogger.getInstance(context.getApplicationContext()).logClickEvent(
                            "1000", "2126", analyticsPairs);
                }
                else if (selectedOptionsMenuItemId == R.id.mr_share_menu_item_kr
                        || selectedOptionsMenuItemId == R.id.mr_share_menu_item) {
                    // With the chooser feature, a ShareDialogFragment receives a ShareData built
                    // from the station and track. Otherwise a SharePickerFragment receives both as
                    // parcelables under fixed keys.
                    if (MusicRadioFeature.getInstance().isFeatureSupported(
                            MusicRadioFeature.RadioFeature.ShareViaChooserDialog)) {
                        ShareDialogFragment newFragment = new ShareDialogFragment(buildShareData(station,
                                track));
                        newFragment.show(activity.getFragmentManager(), "share");
                    }
                    else {
                        Fragment dialog = new SharePickerFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("SHARED_STATION_KEY", station);
                        bundle.putParcelable("SHARED_TRACK_KEY", track);

                        dialog.setArguments(bundle);

                        FragmentTransaction remove = activity.getFragmentManager()
                                .beginTransaction();
                        remove.add(R.id.mr_top_level_container, dialog);
                        remove.addToBackStack("ENHANCED_SHARE_BACKSTACK_STATE");
                        // The picker is added to the top-level container and put on the back
                        // stack. commitAllowingStateLoss lets the commit go through even after the
                        // activity state is saved, at the cost of the transaction possibly being
                        // lost on restore.
                        remove.commitAllowingStateLoss();
                    }

                    AnalyticsLogger.getInstance(context.getApplicationContext()).logClickEvent(
                            "1000", "2128", analyticsPairs);
                }
                else if (selectedOptionsMenuItemId == R.id.mr_add_to_playlist_menu_item) {
                    // Opens the add-to-playlist dialog for the current track, with an empty
                    // fragment tag, and logs event 2129.
                    PlaylistAddDialog.newInstance(track).show(activity.getFragmentManager(), "");

                    AnalyticsLogger.getInstance(context.getApplicationContext()).logClickEvent(
                            "1000", "2129", analyticsPairs);
                }
                else if (selectedOptionsMenuItemId == R.id.mr_remove_from_playlist_menu_item) {
                    // The song is identified by its sequence id within the playlist, passed as a
                    // one-element array together with the playlist's title.
                    radioDialFragment.removeSongFromPlaylist(stationId,
                            new String[] {
                                    track.getSongSeqId()
                            }, station.getStationTitle());
                }
                else if (selectedOptionsMenuItemId == R.id.mr_delete_playlist_menu_item) {
                    // Both playlist dialogs are keyed on the current station, but updateMenuItems
                    // always hides these two items, so they are only reached if something else
                    // makes them visible.
                    PlaylistRemoveDialog.newInstance(station.getStationId()).show(
                            activity.getFragmentManager(), "");
                }
                else if (selectedOptionsMenuItemId == R.id.mr_rename_playlist_menu_item) {
                    PlaylistRenameDialog.newInstance(Playlist.fromStation(station)).show(
                            activity.getFragmentManager(), "");
                }
                else if (selectedOptionsMenuItemId == R.id.mr_download_stations_menu_item) {
                    // Marking and unmarking for offline work on arrays of station ids; here each
                    // array holds only the current station.
                    radioDialFragment.markOfflineStation(new String[] {
                            stationId
                    });
                }
                else if (selectedOptionsMenuItemId == R.id.mr_remove_from_downloaded_station_menu_item) {
                    radioDialFragment.unmarkOfflineStation(new String[] {
                            stationId
                    });
                }
                else if (selectedOptionsMenuItemId == R.id.mr_fine_tune_station_item_au) {
                    ((MusicRadioMainActivity)activity).showFinetunePanel();

                    // Fine tune opens the main activity's panel, which is why the activity must be
                    // a MusicRadioMainActivity.
                    AnalyticsLogger.getInstance(context.getApplicationContext()).logClickEvent(
                            "1000", "2130", analyticsPairs);

                }
                else {
                    // Any item id without a branch above only produces an error log.
                    Logger.error(LOG_TAG, "onItemClick", "Operation not supported yet");
                }

            }

        }

    }

    /**
     * Determines if the given station has other tracks.
     * 
     * @param station
     * @param track
     * @return true if there are possible tracks
     */
    private boolean hasOtherTracks(Station station, Track track) {

        // Returns false when there is no controller or station, so the ban item stays hidden.
        boolean hasOtherSong = false;
        if (playbackController != null && station != null) {
            Track pastTrack = playbackController.getPrevTrack();
            Track nextTrack = playbackController.getNextTrack2();
            String currentId = null;
            String nextId = null;
            String prevId = null;

            if (pastTrack != null) {
                prevId = pastTrack.getTrackId();
            }
            if (nextTrack != null) {
                nextId = nextTrack.getTrackId();
            }
            // The current id comes from the playback client, not from the track argument.
            currentId = playbackController.getTrackId();

            // A null ban list counts as nothing banned.
            boolean isCurrentUsable = station.getBanSongs() == null
                    || !station.getBanSongs().contains(currentId);

            // a neighbouring track must be available and the current one not banned
            if ((nextId != null && (station.getBanSongs() == null
                    || !station.getBanSongs().contains(nextId)))
                    || (prevId != null && (station.getBanSongs() == null
                    || !station.getBanSongs().contains(prevId)))) {
                // Example: next track banned and previous track absent gives false. A non-banned
                // next track with a banned current track also gives false, because the result is
                // the current track's usability.
                hasOtherSong = isCurrentUsable;
            }
        }

        return hasOtherSong;
    }

    private void startPartnerApp(String fileName, boolean showDetailFlag) {
        // Initialised again here, so clicks work even if no menu update ran before.
        PartnerApplication.getInstance().init(activity);
        // For "buysong/" the current track id from the dial fragment is appended. With id "123",
        // true gives "buysong/123" and false gives "buysong/20/123"; any other fileName is passed
        // through unchanged.
        if (fileName.equals("buysong/")) {
            if (showDetailFlag) {
                PartnerApplication.getInstance().startPartnerApplication(
                        fileName + radioDialFragment.getCurrentTrackId());
            }
            else {
                PartnerApplication.getInstance().startPartnerApplication(
                        fileName + "20/" + radioDialFragment.getCurrentTrackId());
            }
        }
        else {
            PartnerApplication.getInstance().startPartnerApplication(fileName);
        }
    }

    /**
     * Depends on the menu built in the constructor; unlike dismissMenu there is no null check.
     */
    public boolean isMenuShowing() {
        return menu.isShowing();
    }
    
    private ShareData buildShareData(Station station, Track track){
        ShareData shareData = new ShareData();
        
        String imageUrl = track.getAlbumArtUrl();
        // The album art URL is copied only when URLUtil accepts it as a valid URL; otherwise the
        // image URL is left unset.
        if(URLUtil.isValidUrl(imageUrl))
            shareData.setImageUrl(imageUrl);
       
        shareData.setStationName(station.getStationTitle());
        shareData.setStationId(station.getStationId());
        shareData.setStationType(station.getStationType());
        shareData.setGenreId(station.getGenreId());
        shareData.setGenreName(station.getGenreName());
        shareData
                .setTrackTitle(track.getTrackTitle());
        shareData.setTrackId(track.getTrackId());
        shareData.setArtistName(track.getReadableArtists());
        shareData.setArtistId(track.getFirstArtistId());
        shareData.setSeeds(station.getSeeds());
        // The share type is derived by ShareData from whether the station is of type 02, using the
        // seeds set on the line above.
        shareData.setShareType(shareData.resolveSeedMode(station.isType02()));
        Logger.info(LOG_TAG, "getShareData", "Current station: " + shareData.getStationId());
        
        return shareData;
    }
}
