/*
 * Keeps the local database of favorite tracks, play history, favorite and personal stations and
 * user settings in step with the remote radio API. Each outgoing change is first stored as a row
 * in SyncTable under a data type and an action, then sent through RequestApi, and the row is
 * tagged with the returned request id. onApiHandled removes tagged rows when the server reports
 * success, so any row left behind is sent again by executePendingItems, which runs on a periodic
 * HandlerThread loop started by clearSync and once more at sign-out. While offline, several
 * changes go to PendingSyncManager instead, and full downloads from syncFromServer are reconciled
 * against local tables in onApiHandled.
 */
package com.samsung.radio.service.manager.pizza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.account.SamsungAccountManager;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.appboy.AppboyManager;
import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.fragment.VerifyTrackHelper;
import com.samsung.radio.fragment.dialog.MaximumMyStationsReachedDialog;
import com.samsung.radio.model.FavoriteStation;
import com.samsung.radio.model.JsonWritable;
import com.samsung.radio.model.PlayReport;
import com.samsung.radio.model.PreviewInfo;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.StationGroup;
import com.samsung.radio.model.SubscriptionItem;
import com.samsung.radio.model.Track;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.model.UserSettings;
import com.samsung.radio.net.ResponseStatus;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.PendingSyncManager;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.net.request2.RequestApi;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.offline.OfflineModeListener;
import com.samsung.radio.prefs.MusicRadioProperties;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.database.FavoriteTrackTable;
import com.samsung.radio.provider.database.GenreTable;
import com.samsung.radio.provider.database.MyStationTable;
import com.samsung.radio.provider.database.OfflineStationTrackTable;
import com.samsung.radio.provider.database.PlayHistoryTable;
import com.samsung.radio.provider.database.PlaylistTrackTable;
import com.samsung.radio.provider.database.StationTable;
import com.samsung.radio.provider.database.StationTrackTable;
import com.samsung.radio.provider.database.SubscriptionTable;
import com.samsung.radio.provider.database.SyncTable;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.service.exception.MaximumMyStationsException;
import com.samsung.radio.service.manager.ManagerRegistry;
import com.samsung.radio.service.manager.SyncOperations;
import com.samsung.radio.service.util.DateUtils;
import com.samsung.radio.util.DeviceIdentity;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single process-wide instance that passes itself as the ApiListener of every request it sends, so
 * all of its responses come back through onApiCalled and onApiHandled below.
 */
public class SyncManager implements MusicRadioConstants, ApiListener, SyncOperations {

    /**
     * Constants
     */
    private final static String TAG = SyncManager.class.getSimpleName();

    /**
     * Outcome of transportTrack; TRANSPORT_NOTRACK means the track was not found in
     * FavoriteTrackTable, so nothing could be sent.
     */
    private enum TransportResult {
        TRANSPORT_SUCCESS, TRANSPORT_FAIL, TRANSPORT_NOTRACK
    };

    /**
     * Local table that a track-verification response updates; verifyTracks picks it from the
     * caller's target type and stores it per request.
     */
    private enum VerifyTarget {
        FAVORITE, PLAY_HISTORY, PLAYLIST_SONGS
    };

    /**
     * Member Variables
     */
    private Runnable mSyncRunnable;

    /**
     * Receives results of add-to-My-Stations and settings loads; set by the constructor, or later
     * by addToMyStationsWithCallback when it is still null.
     */
    private RadioBaseService.ServiceCallback mServiceCallback;

    /**
     * Maps each verifySongs request id to the batch of ids it carried, so the matching 107
     * response in onApiHandled knows which ids were asked for and which table to update.
     */
    private HashMap<Integer, VerifyRequest> mVerifyRequests;

    /**
     * Settings object from the most recent successful load-settings (601) response.
     */
    private UserSettings mUserSettings;

    /**
     * A 501 response whose request id equals this value resets it to -1 instead of clearing
     * play-history rows from SyncTable.
     */
    private int mReportRequestId = -1;

    /**
     * Keeps clearSync from building a second periodic loop; onSignOut and the personal-stations
     * (208) response clear it, after which the next clearSync quits the running thread and builds
     * a new one.
     */
    private boolean mSyncThreadStarted = false;

    /**
     * When true, every periodic tick also runs a full startSync, and clearSync skips its own first
     * startSync because the first tick already does it.
     */
    private boolean mSyncFromServerForceEnabled = false;

    /**
     * Mirrors OfflineManager through the listener registered in the constructor; decides whether a
     * change is sent now or handed to PendingSyncManager.
     */
    protected boolean mOfflineMode = false;

    /**
     * Holds the single instance created by getInstance.
     */
    private static SyncOperations mSyncManager = null;

    /**
     * Queue used for changes made while offline; the constructor hands it a reference back to this
     * manager.
     */
    protected PendingSyncManager mPendingSyncManager;

    private RequestApi mRequestApi;

    /**
     * Delay in milliseconds between periodic ticks, default 300000 (five minutes); static, but
     * assigned by the constructor.
     */
    private static long mSyncPeriod;

    /**
     * Looper thread the periodic runnable runs on; replaced each time clearSync builds a new loop
     * and quit by onSignOut.
     */
    private HandlerThread mSyncThread;

    /**
     * Handler bound to mSyncThread's looper; used to post and later remove mSyncRunnable.
     */
    private Handler mSyncHandler;

    private SamsungAccountManager mAccountManager;

    /**
     * Time of the last full sync in milliseconds, persisted under the same preference key; -1
     * means none. startSync resets it to -1 before passing it on, so syncFromServer called from
     * startSync receives -1.
     */
    private long mLastSyncTime;

    /**
     * Set only by syncFromServer just before its settings request, so the next successful 601
     * response copies server settings into local preferences and then clears it; loads started
     * elsewhere leave local preferences untouched while it is false.
     */
    private boolean mSettingsRequestPending = false;

    /**
     * Lower bound of the play-history window requested by the current full sync.
     */
    private long mCurrentSyncTime;

    /**
     * The private constructor reads configuration, restores the persisted sync time, builds the
     * periodic runnable without posting it, and registers with PendingSyncManager and the
     * offline-mode listener; clearSync is what starts the loop.
     */
    @SuppressLint("UseSparseArrays")
    private SyncManager(RadioBaseService.ServiceCallback callback) {
        // A HashMap is used for the integer request-id keys; the annotation above suppresses the
        // lint advice for that.
        mVerifyRequests = new HashMap<Integer, SyncManager.VerifyRequest>();

        // The property value is used as a postDelayed delay, so it is read as milliseconds.
        mSyncPeriod = MusicRadioProperties.getInstance(MusicRadioApp.getAppContext().getResources()).getLong(
                "syncPeriod", 300000L);

        mSyncFromServerForceEnabled = MusicRadioProperties.getInstance(MusicRadioApp.getAppContext().getResources())
                .getBoolean("syncFromServerForceEnabled", false);

        // Restores the value saved by saveLastSyncTime; -1 when nothing has been saved.
        mLastSyncTime = PreferencesHelper.getLong("com.samsung.radio.sync.pref_last_sync", -1L);

        mRequestApi = RadioApiClient.getInstance();

        // Each tick optionally runs a full sync, then retries every pending SyncTable row, then
        // reposts itself on the same handler, so ticks continue until removeCallbacks in clearSync
        // or onSignOut.
        mSyncRunnable = new Runnable() {
            @Override
            public void run() {
                if (mSyncFromServerForceEnabled)
                    startSync();
                // The boolean result is ignored; rows that fail stay in SyncTable and are retried
                // on the next tick.
                executePendingItems();
                // Reposting after the work means the period is counted from the end of one tick's
                // calls, not from its start.
                mSyncHandler.postDelayed(this, mSyncPeriod);

            }
        };

        mAccountManager = SamsungLogin.getInstance();

        mServiceCallback = callback;

        OfflineManager offlineManager = OfflineManager.getInstance();
        mPendingSyncManager = PendingSyncManager.getInstance(MusicRadioApp.getAppContext().getApplicationContext());
        // The back reference lets the pending queue call into this manager when it executes its
        // items.
        mPendingSyncManager.setSyncManager(this);
        // The listener below keeps the value current afterwards; its station argument is not used
        // here.
        mOfflineMode = offlineManager.isOfflineMode();
        offlineManager.addOfflineModeStateListener(new OfflineModeListener() {
            @Override
            public void onModeChanged(boolean isOffline, Station station) {
                mOfflineMode = isOffline;
            }
        });
    }

    /**
     * Same as passing a null callback; if this creates the instance, mServiceCallback stays null
     * until addToMyStationsWithCallback supplies one.
     */
    public static SyncOperations getInstance() {
        return getInstance(null);
    }

    /**
     * The first caller creates the single instance. A callback given later is ignored here, but
     * addToMyStationsWithCallback can still set one if none exists.
     */
    public static SyncOperations getInstance(RadioBaseService.ServiceCallback callback) {
        if (null == mSyncManager) {
            mSyncManager = new SyncManager(callback);
        }
        return mSyncManager;
    }

    @Override
    public void startSync() {
        // Clearing first makes the call below pass -1 as the since-time for play history.
        resetLastSyncTime();
        syncFromServer(mLastSyncTime);
    }

    /**
     * Fires five independent requests, each with this manager as listener; the server results are
     * merged into local tables in onApiHandled as they arrive.
     */
    public void syncFromServer(long lastSyncTime) {
        // Unit test mode
        if (MusicRadioFeature.getInstance().isTestMode()) {
            Logger.info(TAG, "syncFromServer", "unit test mode. so do not sync from server.");
            return;
        }

        // Remembered so the play-history window below starts at the time passed in.
        mCurrentSyncTime = lastSyncTime;
        mRequestApi.getAllFavStations(0, this, -1);

        // The window runs from the given since-time to the current UTC time, both formatted as
        // date strings.
        mRequestApi.getPlayHistory(0, this, "time", DateUtils.formatDateTime(mCurrentSyncTime),
                DeviceIdentity.getCurrentUtcTimeString(), 500);
        mRequestApi.getAllFavTracks(0, this);

        // Get User Settings
        mSettingsRequestPending = true;
        // The flag is set before the request so the settings response is recognised as part of
        // this sync.
        mRequestApi.requestFetchSettings(0, this);

        // The sync time below is saved as soon as the requests are issued, before any response
        // arrives.
        mRequestApi.getAllPersonalStations(0, this, -1);

        // Save last sync time
        saveLastSyncTime();
    }

    /**
     * Converts the current UTC time string back to milliseconds and persists it under the key the
     * constructor reads.
     */
    private void saveLastSyncTime() {
        // Store the current time as the last sync time
        mLastSyncTime = DateUtils.parseDateToMillis(DeviceIdentity.getCurrentUtcTimeString());
        PreferencesHelper.putLong("com.samsung.radio.sync.pref_last_sync", mLastSyncTime);
    }

    /**
     * Replays pending rows in the order SyncTable returns them and stops at the first one that
     * reports false, leaving it and all later rows for the next tick; an empty table returns true.
     * Rows that are sent stay in the table until their success response removes them.
     */
    public boolean executePendingItems() {
        Collection<PreviewInfo> execItems = SyncTable.getInstance().getAllItems();
        for (PreviewInfo item : execItems) {
            if (!executeItem(item))
                return false;
        }

        return true;
    }

    /**
     * Reads a pending row: getState is the data type, getResult the action (for settings rows, the
     * settings bit mask), getTrackData and getParentKey hold the track and station ids, and
     * getExtras the serialized parameters. Returns true when the row is sent or dropped as stale;
     * any combination not handled below returns false, which makes executePendingItems stop at
     * this row.
     */
    private boolean executeItem(PreviewInfo p) {
        boolean ret = false;
        Track track = null;
        int type = p.getState();
        int requestId = p.getResult();

        switch (type) {
            case 1: // favorite tracks
                switch (requestId) {
                    // Action 1 re-sends a single favorite-track add.
                    case 1:
                        return transportItem(p);

                    // Action 2 re-sends a single removal; only the two ids are needed, so the
                    // track need not exist locally.
                    case 2:
                        return removeTrackFromServer(p.getTrackData(), p.getParentKey());

                    // Action 4 is a bulk upload rebuilt from the current favorites table rather
                    // than from data stored in the row.
                    case 4:
                        ArrayList<Track> trackArr = FavoriteTrackTable.getInstance().getAll();
                        if (trackArr != null && !trackArr.isEmpty()) {
                            return addFavoriteTracks(trackArr);

                        }

                        // We will remove items locally here because of empty data from db.
                        SyncTable.getInstance().deleteModel(p);

                        // The stale bulk row was deleted above, so it counts as handled.
                        ret = true;

                        break;
                }
                break;

            case 2: // play history
                switch (requestId) {
                    // Action 1 re-sends one play report; both the track and its station must still
                    // exist locally.
                    case 1:
                        track = StationTrackTable.getInstance().getTrackByStation(p.getTrackData(), p.getParentKey());
                        Station station = StationTable.getInstance().getStation(p.getParentKey());

                        if (track != null && station != null) {
                            // Extras hold "type|timeInMillis" as written by queueTrackSync; the
                            // pipe is escaped because split takes a regular expression. For
                            // "3|5000", reportType is 3 and playTime is 5000.
                            String[] values = p.getExtras().split("\\|");
                            if (values.length > 1) {
                                try {
                                    int reportType = Integer.parseInt(values[0]);
                                    long playTime = Long.parseLong(values[1]);
                                    // If there are fewer than two fields or parsing fails, control
                                    // falls to the break below and the row returns false.
                                    return sendPlayReport(track, reportType, playTime, station);

                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Logger.error(TAG, "executeRequest", "(RECENTLY_PLAYED_TRACK_ADD) track is null");
                            // We will remove items locally here because there is no track or station in local db.
                            SyncTable.getInstance().deleteModel(p);
                            return true;
                        }
                        break;

                    // Action 4 is a bulk history upload; extras hold "start|end" as written by
                    // syncRecentlyPlayed, so "0|40" reloads the range passed to loadRange as 0 and
                    // 40.
                    case 4:

                        String[] values = p.getExtras().split("\\|");
                        if (values.length > 1) {
                            ArrayList<JsonWritable> tracks = PlayHistoryTable.getInstance().loadRange(
                                    Integer.parseInt(values[0]), Integer.parseInt(values[1]));
                            if (tracks != null && !tracks.isEmpty()) {
                                return addPlayHistory(tracks, p.getExtras());

                            }
                            // We will remove items locally here because of empty data from db.
                            SyncTable.getInstance().deleteModel(p);
                            return true;

                        }
                        break;
                }
                break;

            // Favorite-station rows need the station in StationTable; when it is missing the row
            // is logged and returns false.
            case 3: // favorite stations
                Station station = StationTable.getInstance().getStation(p.getParentKey());

                if (station != null) {

                    switch (requestId) {
                        // Action 1 re-sends the add, action 2 the update and action 4 the bulk
                        // upload of every user station.
                        case 1:
                            // Add station to Favorite list on server
                            return addStationToServer(station);

                        case 2:
                            return updateFavoriteStationOnServer(station);

                        case 4:
                            ArrayList<Station> stationList = MyStationTable.getInstance().getUserStations();
                            if (stationList != null && !stationList.isEmpty()) {
                                return addFavoriteStations(stationList);

                            }
                            // We will remove items locally here because of empty data from db.
                            SyncTable.getInstance().deleteModel(p);
                            return true;

                    }
                } else {
                    Logger.error(TAG, "executeRequest", "FAVORITE_STATION station is null!!");
                }
                break;

            // Personal-station rows look up the station, but the send helpers check for null
            // themselves; action 5 needs no station.
            case 4: // personal stations
                station = StationTable.getInstance().getStation(p.getParentKey());

                switch (requestId) {
                    case 2:
                        return syncStationToServer(station);

                    case 3:
                        return removePersonalStationFromServer(station);

                    case 5:
                        return addPersonalStations();
                }
                break;

            // The settings mask travels in the action field, so it is passed straight to
            // sendSettings.
            case 5: // settings
                return sendSettings(p.getResult());
        }

        return ret;
    }

    /**
     * Adds the track to the favorite list on the server, or queues it while offline.
     * 
     * @param track The track to sync with the server.
     * @return Returns true if synchronization is successful.
     */
    @Override
    public boolean addTrackToSync(Track track) {
        // Starts as true so a signed-out or anonymous user, for whom nothing is sent, still gets
        // success.
        boolean ret = true;

        if (!isSignInInvalid()) {

            String trackId = track.getTrackId();

            String stationId = track.getStationId();

            if (!mOfflineMode) {
                // The row is written before sending so that a failed send leaves it for
                // executePendingItems to retry.
                SyncTable.getInstance().addTrack(trackId, stationId, 1, 1);

                // Add track to My favorite list
                TransportResult res = transportTrack(trackId, stationId);

                switch (res) {
                    case TRANSPORT_FAIL:
                        ret = false;
                        break;
                    // A missing local track is not treated as failure here; the row stays and
                    // transportItem deletes it on the next retry.
                    case TRANSPORT_NOTRACK:
                        break;
                    case TRANSPORT_SUCCESS:
                        // We do nothing because it is already handled above.
                        break;
                    default:
                        ret = false;
                        break;
                }
            } else {
                // Offline changes go to the pending queue with data type 1 and action 1 instead of
                // SyncTable.
                ret = mPendingSyncManager.dispatch(1, trackId, stationId, 1);

            }
        }

        return ret;
    }

    /**
     * Resolves ids through OfflineStationTrackTable and skips ids it cannot find; the batch is
     * sent without a SyncTable row, so it is not retried, and the method returns true even when
     * nothing was sent.
     */
    @Override
    public boolean addFavoriteTracksByIds(ArrayList<String> item) {
        List<Track> tracks = new ArrayList<Track>();
        Track track;

        for (String id : item) {
            track = OfflineStationTrackTable.getInstance().getTrackById(id);
            if (track != null) {
                tracks.add(track);
            }
        }

        if (tracks.size() > 0) {
            mRequestApi.addFavTracks(0, this, tracks);
        }

        return true;
    }

    /**
     * Loads the full track from FavoriteTrackTable, so the caller must have stored it there first.
     * On success the (1, 1) row is tagged with the request id so the add-favorite-track response
     * can remove it.
     */
    private TransportResult transportTrack(String trackId, String stationId) {
        TransportResult ret;
        List<Track> trackList = new ArrayList<Track>();
        Track track = FavoriteTrackTable.getInstance().getTrack(trackId, stationId);

        if (track != null) {
            trackList.add(track);
            // Add track to My Favorite List
            int requestId = mRequestApi.addFavTracks(0, this, trackList);
            // -1 from RequestApi means the request was not issued.
            if (requestId == -1) {
                ret = TransportResult.TRANSPORT_FAIL;
            } else {
                SyncTable.getInstance().updateTrackRequestId(trackId, stationId, 1, 1, requestId);

                ret = TransportResult.TRANSPORT_SUCCESS;
            }
        } else {
            ret = TransportResult.TRANSPORT_NOTRACK;
        }
        return ret;
    }

    /**
     * Retry path for a pending single add; when the track has left the local favorites there is
     * nothing to send, so the row is deleted and true keeps the pending loop going.
     */
    private boolean transportItem(PreviewInfo p) {
        boolean ret;
        TransportResult res = transportTrack(p.getTrackData(), p.getParentKey());

        switch (res) {
            case TRANSPORT_SUCCESS:
                ret = true;
                break;
            case TRANSPORT_FAIL:
                ret = false;
                break;
            case TRANSPORT_NOTRACK:
                // We will remove items locally here because there is no track in local db.
                SyncTable.getInstance().deleteModel(p);
                ret = true;
                break;
            default:
                ret = false;
        }
        return ret;
    }

    /**
     * Sends a track update to the server, or queues it while offline.
     * 
     * @param trackId The track to sync with the server.
     * @return Returns true if the update is successful.
     */
    @Override
    public boolean removeFavoriteTrack(String trackId, String stationId) {
        boolean ret = true;
        if (!isSignInInvalid()) {
            if (!mOfflineMode) {
                // The removal row is recorded before sending so a failed request is retried later.
                SyncTable.getInstance().addTrack(trackId, stationId, 1, 2);

                ret = removeTrackFromServer(trackId, stationId);
            } else {
                // Offline removals go to the pending queue with action 2.
                ret = mPendingSyncManager.dispatch(1, trackId, stationId, 2);

            }
        }

        return ret;
    }

    /**
     * Same lookup as addFavoriteTracksByIds but for removal; no SyncTable row is written, and true
     * is returned even when no id resolved.
     */
    @Override
    public boolean removeFavoriteTracksByIds(ArrayList<String> item) {
        List<Track> tracks = new ArrayList<Track>();
        Track track;

        for (String id : item) {
            track = OfflineStationTrackTable.getInstance().getTrackById(id);
            if (track != null) {
                tracks.add(track);
            }
        }

        if (tracks.size() > 0) {
            mRequestApi.removeFavTracks(0, this, tracks);
        }

        return true;
    }

    /**
     * True when there is no user info or the service type is "-1"; public callers then skip server
     * work and, for most of them, report success.
     */
    private boolean isSignInInvalid() {
        UserInfo user = mAccountManager.getUserInfo();
        return user == null || "-1".equals(user.getServiceType());
    }

    /**
     * Builds a minimal Track from the two ids with Track.create, so removal works after the local
     * row is gone; on success the (1, 2) row is tagged with the request id.
     */
    private boolean removeTrackFromServer(String trackId, String stationId) {
        boolean ret = true;
        List<Track> list = new ArrayList<Track>();
        Track track = Track.create(trackId, stationId);
        list.add(track);

        int requestId = mRequestApi.removeFavTracks(0, this, list);
        if (requestId != -1) {
            SyncTable.getInstance().updateTrackRequestId(trackId, stationId, 1, 2, requestId);
        } else {
            ret = false;
        }

        return ret;
    }

    @Override
    public boolean queueTrackSync(Track t, int type, long timeInMillis, Station station) {
        boolean ret = true;

        // Reads OfflineManager directly rather than mOfflineMode; while offline or signed out
        // nothing is recorded and true is returned.
        if (!isSignInInvalid() && !OfflineManager.getInstance().isOfflineMode()) {
            String trackId = t.getTrackId();

            String stationId = t.getStationId();

            // Queue another operation if sync request failed before.
            SyncTable.getInstance().addTrackWithExtras(trackId, stationId, 2, 1, "" + type + "|" + timeInMillis);

            // The extras written above use the same "type|timeInMillis" format that executeItem
            // parses back.
            ret = sendPlayReport(t, type, timeInMillis, station);
        }

        return ret;
    }

    /**
     * A null station gives false without sending. The row is tagged using the same extras string,
     * so the type and time must match the values queueTrackSync stored.
     */
    private boolean sendPlayReport(Track t, int type, long timeInMillis, Station station) {
        boolean ret = true;

        if (station == null) {
            ret = false;
        } else {
            PlayReport report = PlayReport.create(type, DateUtils.formatDateTime(timeInMillis), t, station);

            List<JsonWritable> reportList = new ArrayList<JsonWritable>();
            reportList.add(report);
            int requestId = mRequestApi.sendReports(0, this, reportList);

            if (requestId != -1) {
                SyncTable.getInstance().updateTrackRequestId(t.getTrackId(), t.getStationId(), 2, 1,
                        "" + type + "|" + timeInMillis, requestId);
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Adds the station to My Stations and reports the result through the given service callback.
     * 
     * @param callback Used in order to pass the value returned by the service call.
     * @param appId App ID to tag the request with
     * @param station The station to add to My Stations.
     * @param intentName
     * @param isServerApiResponse
     * @return Returns a request ID as an int.
     */
    @Override
    public int addToMyStationsWithCallback(RadioBaseService.ServiceCallback callback, int appId, Station station, String intentName,
            boolean isServerApiResponse) {
        // Stays 0 for every path that does not call the server, so only the server path returns a
        // real request id.
        int requestId = 0;

        // The first callback seen is kept; later callbacks are not used once one is set.
        if (mServiceCallback == null)
            mServiceCallback = callback;

        // Every branch reports request type 212, the same one handleAddFavoriteStationResponse
        // reports, with responseType 4 for failure and 0 for success, so callers see one result
        // shape for all paths.
        if (station == null) {
            Intent intent = new Intent();
            intent.putExtra("responseType", 4);
            intent.putExtra("responseData", station);
            intent.putExtra("responseData2", intentName);
            intent.putExtra("responseData3", isServerApiResponse);

            mServiceCallback.onActivityResult(appId, 0, 212, intent);
        } else if (MyStationTable.getInstance().countMyStations() >= MaximumMyStationsReachedDialog.getMyStationLimit()) {
            Logger.debug(TAG, "addToMyStations", "appId: " + appId + ", Station: " + station.getStationTitle()
                    + " has Maximum Station");

            Intent intent = new Intent();
            intent.putExtra("responseType", 4);
            intent.putExtra("responseData", station);
            intent.putExtra("responseData2", intentName);
            intent.putExtra("responseData3", isServerApiResponse);

            mServiceCallback.onActivityResult(appId, 0, 212, intent);
        } else if (station.isType01() && !isSignInInvalid()) {

            ArrayList<Station> list = new ArrayList<Station>();
            list.add(station);
            requestId = mRequestApi.addFavStations(appId, this, list, intentName, isServerApiResponse);

            // Logs a custom analytics event each time a server add is requested.
            AppboyManager.getHandler().logCustomEvent(MusicRadioApp.getAppContext().getApplicationContext(),
                    "My Station Count");

        } else {
            // Any other case is stored locally at once and success is reported immediately with
            // request id 0.
            MyStationTable.getInstance().insertStation(station, true);
            Intent intent = new Intent();
            intent.putExtra("responseType", 0);
            intent.putExtra("responseData", station);
            intent.putExtra("responseData2", intentName);
            intent.putExtra("responseData3", isServerApiResponse);

            mServiceCallback.onActivityResult(appId, 0, 212, intent);
        }

        return requestId;
    }

    /**
     * Add the given list of {@link Station} to My Stations.
     * 
     * @param stationList The list of {@link Station} to add
     * @param syncToServer Whether to sync the list after adding stations to My Stations
     * @return True if successful, false if not.
     * @throws MaximumMyStationsException Thrown when there are too many stations in My Stations and the maximum number
     *             of stations is reached before the entire list can be added.
     */
    public boolean addToMyStations(Collection<Station> stationList, boolean syncToServer) throws MaximumMyStationsException {
        // Stays false when nothing new could be added or the list is null.
        boolean ret = false;
        if (stationList != null) {
            int count = MyStationTable.getInstance().countMyStations();
            int mStationLimit = MaximumMyStationsReachedDialog.getMyStationLimit();
            // Free slots under the limit; zero or negative means the loop below accepts nothing.
            int availableCount = mStationLimit - count;

            Logger.info(TAG, "addToMyStations", "numMyStations - " + count + ", available - " + availableCount);

            ArrayList<Station> stations = new ArrayList<Station>();
            // Stations already in the table are skipped without using a slot. With a limit of 10,
            // 8 stored and 5 new candidates, only the first 2 are accepted.
            for (final Station station : stationList) {
                if (availableCount <= 0) {
                    break;
                }

                if (!MyStationTable.getInstance().containsStation(station.getStationId())) {
                    stations.add(station);
                    availableCount--;
                }
            }

            if (stations.size() > 0) {
                // True only when insertAll reports every candidate row as inserted.
                ret = (MyStationTable.getInstance().insertAll(stations) == stations.size());

                if (ret && syncToServer) {
                    // Only type 01 stations are pushed to the server, one request each through
                    // addStationToMyStations.
                    for (Station s : stations) {
                        if (s.isType01()) {
                            addStationToMyStations(s);
                        }
                    }
                }
            }

            // Skipped duplicates also count as not added, so a list of already-stored stations
            // throws too; the exception comes after the insert, so stations that fit stay stored.
            if (stations.size() < stationList.size()) {
                throw new MaximumMyStationsException("Some stations are not added to \"My Stations\" candidate size - "
                        + stations.size() + ", original size - " + stationList.size());
            }
        } else {
            Logger.error(TAG, "addToMyStations", "station is null!");
        }

        return ret;
    }

    /**
     * Records a (3, 1) row before sending so a failed add is retried; a signed-out user gets true
     * with nothing sent.
     */
    public boolean addStationToMyStations(Station station) {
        boolean ret = true;
        if (!isSignInInvalid()) {
            String stationId = station.getStationId();

            // Queue another operation if sync request failed before.
            SyncTable.getInstance().addStation(stationId, 3, 1);

            ret = addStationToServer(station);

        }

        return ret;
    }

    /**
     * Sends a one-station favorite add and tags the (3, 1) row with the request id; a null station
     * or an unissued request gives false, which keeps the row pending.
     */
    private boolean addStationToServer(Station station) {

        boolean ret = true;

        if (station != null) {
            List<Station> list = new ArrayList<Station>();
            list.add(station);

            // Add station to Favorite list on server
            int requestId = mRequestApi.addFavStations(0, this, list);

            if (requestId != -1) {
                SyncTable.getInstance().updateStationRequestId(station.getStationId(), 3, 1, requestId);
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Sends a favorite station update for the given station to the server.
     * 
     * @param station The station to update.
     * @return Returns true if the update request was sent.
     */
    @Override
    public boolean updateFavoriteStation(Station station) {
        // Signed-out users get true with nothing recorded or sent.
        boolean ret = true;

        if (!isSignInInvalid()) {
            String stationId = station.getStationId();

            // Queue another operation if sync request failed before.
            SyncTable.getInstance().addStation(stationId, 3, 2);

            ret = updateFavoriteStationOnServer(station);
        }

        return ret;
    }

    /**
     * On success tags the (3, 2) row so the update-favorite-station (206) response can remove it;
     * a null station gives false.
     */
    private boolean updateFavoriteStationOnServer(Station station) {
        boolean ret = false;

        if (station != null) {
            List<Station> stationList = new ArrayList<Station>();
            stationList.add(station);
            int requestId = mRequestApi.updateFavStations(0, this, stationList);

            if (requestId != -1) {
                SyncTable.getInstance().updateStationRequestId(station.getStationId(), 3, 2, requestId);
                ret = true;
            }
        }

        return ret;
    }

    @Override
    public boolean removeFavoriteStation(Station station) {
        boolean ret = false;
        // Online removal records a (3, 3) row and sends; this path does not check the sign-in
        // state.
        if (!mOfflineMode) {
            String stationId = station.getStationId();

            // Queue another operation if sync request failed before.
            SyncTable.getInstance().addStation(stationId, 3, 3);

            ret = removeStationFromServer(station);
        } else {
            // Offline, the last banned song id and the station id are queued with data type 2 and
            // action 3; with no banned songs nothing is queued and false is returned.
            ArrayList<String> banList = station.getBanSongs();
            if (banList.size() >= 1) {
                ret = mPendingSyncManager.dispatch(2,
                        banList.get(banList.size() - 1),
                        station.getStationId(),
                        3);
            }
        }
        return ret;
    }

    /**
     * Sends the whole list without a SyncTable row, so a failed request is not retried; true only
     * means the request was issued.
     */
    @Override
    public boolean updateFavoriteStations(ArrayList<Station> item) {
        int requestId = mRequestApi.updateFavStations(0, this, item);
        return (requestId != -1);
    }

    /**
     * Tags the (3, 3) row with the request id so the remove-favorite-station (205) response can
     * clear it.
     */
    private boolean removeStationFromServer(Station station) {
        boolean result = false;
        List<Station> stationList = new ArrayList<Station>();
        stationList.add(station);

        // Remove station from Favorite list on server
        int requestId = mRequestApi.removeFavStations(0, this, stationList);

        if (requestId != -1) {
            SyncTable.getInstance().updateStationRequestId(station.getStationId(), 3, 3, requestId);
            result = true;
        }
        return result;
    }

    /**
     * Synchronize the current station to the server.
     * 
     * @param station Synchronizes the current station to the server.
     */
    @Override
    public boolean updatePersonalStation(Station station) {
        // The (4, 2) row is recorded regardless of sign-in or offline state, so it waits in
        // SyncTable until a send succeeds.
        SyncTable.getInstance().addStation(station.getStationId(), 4, 2);

        return syncStationToServer(station);

    }

    /**
     * Sends a one-station personal update and tags the (4, 2) row; the update-personal-station
     * (210) response removes it.
     */
    private boolean syncStationToServer(Station station) {
        boolean result = false;

        if (station != null) {
            List<Station> stationList = new ArrayList<Station>();
            stationList.add(station);
            // Update station
            int requestId = mRequestApi.updatePersonalStations(0, this, stationList);

            if (requestId != -1) {
                SyncTable.getInstance().updateStationRequestId(station.getStationId(), 4, 2, requestId);
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean removePersonalStation(Station station) {
        boolean ret = false;

        // Same split as removeFavoriteStation: online records a (4, 3) row and sends, offline
        // queues the last banned song with data type 2 and action 3.
        if (!mOfflineMode) {

            String stationId = station.getStationId();

            // Queue another operation if sync request failed before.
            SyncTable.getInstance().addStation(stationId, 4, 3);

            ret = removePersonalStationFromServer(station);

        } else {
            ArrayList<String> banList = station.getBanSongs();
            if (banList.size() >= 1) {
                ret = mPendingSyncManager.dispatch(2,
                        banList.get(banList.size() - 1),
                        station.getStationId(),
                        3);

            }

        }
        return ret;
    }

    /**
     * Batch update without a SyncTable row; true only means the request was issued.
     */
    @Override
    public boolean updatePersonalStations(ArrayList<Station> item) {
        int requestId = mRequestApi.updatePersonalStations(0, this, item);
        return (requestId != -1);
    }

    /**
     * On success tags the (4, 3) row so the remove-personal-station (211) response can remove it;
     * a null station gives false.
     */
    private boolean removePersonalStationFromServer(Station station) {
        boolean result = false;

        if (station != null) {
            List<Station> stationList = new ArrayList<Station>();
            stationList.add(station);
            // Remove station
            int requestId = mRequestApi.removePersonalStations(0, this, stationList);
            if (requestId != -1) {
                SyncTable.getInstance().updateStationRequestId(station.getStationId(), 4, 3, requestId);
                result = true;
            }
        }

        return result;
    }

    /**
     * Synchronize user settings to the server
     * 
     * @param settings Combination of settings, such as audio quality and explicit settings
     * @return Returns true if synchronization is successful.
     */
    @Override
    public boolean saveSettings(int settings) {
        boolean ret = true;

        // The pending-settings flag read by syncPendingData is cleared only when the settings row
        // was stored, because that row now carries the retry.
        if (SyncTable.getInstance().addSettings(settings)
                && PreferencesHelper.getBoolean("com.samsung.radio.sync.settings", false)) {
            PreferencesHelper.putBoolean("com.samsung.radio.sync.settings", false);

        }

        // The initial true is replaced by the send result.
        ret = sendSettings(settings);

        return ret;
    }

    /**
     * Field values come from the current local settings, not from the argument; the mask only
     * chooses which fields go out. With settings 5 (1 | 4), explicit and audioQuality are sent;
     * with 15, explicit, genreList and audioQuality are sent but not autoRotateYn, since bit 0x10
     * is not set.
     */
    private boolean sendSettings(int settings) {
        boolean result = true;
        // Get Settings
        String autoRotate = String.valueOf(SettingsFragment.getAutoRotateSetting());
        String audioQuality = String.valueOf(SettingsFragment.getAudioQualityIndex());
        String explicit = String.valueOf(SettingsFragment.getExplicitSetting());
        // The visible genres get one extra entry, String.valueOf(Integer.MAX_VALUE), which is
        // "2147483647".
        ArrayList<String> genreList = (ArrayList<String>) GenreTable.getInstance().getVisibleGenres();
        // Add HiddenGenre
        if (genreList != null)
            genreList.add(String.valueOf(Integer.MAX_VALUE));

        HashMap<String, String> singleParamList = new HashMap<String, String>();
        HashMap<String, ArrayList<String>> multiParamList = new HashMap<String, ArrayList<String>>();

        // Bit flags: 1 explicit, 2 genres, 4 audio quality, 0x10 auto rotate
        if ((settings & 4) != 0)
            singleParamList.put("audioQuality", audioQuality);

        if ((settings & 1) != 0)
            singleParamList.put("explicit", explicit);

        if ((settings & 0x10) != 0)
            singleParamList.put("autoRotateYn", autoRotate);

        if ((settings & 2) != 0)
            multiParamList.put("genreList", genreList);

        // The save-settings (602) response removes settings rows tagged with this id.
        int requestId = mRequestApi.saveSettings(0, this, singleParamList, multiParamList);

        if (requestId == -1) {
            result = false;
        } else {
            SyncTable.getInstance().updateSettingsRequestId(settings, requestId);
        }

        return result;
    }

    @Override
    public int loadSettings() {
        // Returns the request id; the response is handled under 601, and since
        // mSettingsRequestPending is not set here it updates only mUserSettings and subscriptions
        // unless an earlier sync left the flag set.
        return mRequestApi.requestFetchSettings(0, this);
    }

    /**
     * Starts synchronization with the server and the periodic sync thread.
     */
    @Override
    public void clearSync() {
        // Reads OfflineManager directly instead of the cached mOfflineMode.
        boolean offlineMode = OfflineManager.getInstance().isOfflineMode();
        if (!isSignInInvalid()) {

            if (!offlineMode) {
                UserInfo currentAccount = mAccountManager.getUserInfo();

                // The account is known to be non-null here because isSignInInvalid returned false;
                // non-opted-in users first push data waiting from before sign-in.
                if (!currentAccount.isOptedIn()) {
                    syncPendingData();
                }

                // Only the first call after sign-in (or after a 208 response cleared the flag)
                // builds the periodic loop; later calls only run a full sync.
                if (!mSyncThreadStarted) {
                    mSyncThreadStarted = true;

                    if (!mSyncFromServerForceEnabled) {
                        startSync();
                    }

                    // Any earlier looper thread is quit before a new one is created. onSignOut
                    // quits it and resets the flag.
                    if (mSyncHandler != null)
                        mSyncHandler.removeCallbacks(mSyncRunnable);
                    if (mSyncThread != null)
                        mSyncThread.quit();
                    // A fresh thread is created each time, because the previous one was quit above
                    // and a quit looper cannot be restarted.
                    mSyncThread = new HandlerThread("SyncThread");
                    mSyncThread.start();

                    Looper syncLooper = mSyncThread.getLooper();
                    mSyncHandler = new Handler(syncLooper);
                    // post rather than postDelayed, so the first tick runs right away and then
                    // reposts itself every mSyncPeriod.
                    mSyncHandler.post(mSyncRunnable);
                } else {
                    startSync();
                }
            } else {
                // Offline, only the settings are fetched; no sync loop is started.
                mRequestApi.requestFetchSettings(0, this);
            }
        }
    }

    private void syncPendingData() {
        // Each preference flag marks data waiting for a bulk upload; a flag is cleared only once
        // its bulk row is in SyncTable, which then carries the retry through executeItem.
        if (PreferencesHelper.getBoolean("com.samsung.radio.sync.settings", false)) {
            // 15 combines bits 1, 2, 4 and 8; sendSettings reads 1, 2, 4 and 0x10, so explicit,
            // genres and audio quality are sent and auto rotate is not. saveSettings clears this
            // flag itself.
            saveSettings(15);

        }

        // The short-circuit means addAllFavoriteTracks runs only when the flag is set.
        if (PreferencesHelper.getBoolean("com.samsung.radio.sync.favorite_tracks", false) && addAllFavoriteTracks()) {
            PreferencesHelper.putBoolean("com.samsung.radio.sync.favorite_tracks", false);

        }

        // The stored int is the end of the history range to upload, and 0 means nothing is
        // pending; a value of 40 becomes syncRecentlyPlayed(0, 40) with extras "0|40".
        int ustart = PreferencesHelper.getInt("com.samsung.radio.sync.recently_played_tracks", 0);
        if (ustart != 0 && syncRecentlyPlayed(0, ustart)) {
            PreferencesHelper.putInt("com.samsung.radio.sync.recently_played_tracks", 0);
        }

        if (PreferencesHelper.getBoolean("com.samsung.radio.sync.favorite_stations", false) && addAllFavoriteStations()) {
            PreferencesHelper.putBoolean("com.samsung.radio.sync.favorite_stations", false);
        }
        // The (4, 5) row is stored first, then the upload is sent; if the send fails, executeItem
        // sends it again through addPersonalStations.
        if (PreferencesHelper.getBoolean("com.samsung.radio.sync.personal_stations", false)
                && SyncTable.getInstance().addAllData(4, 5)) {
            PreferencesHelper.putBoolean("com.samsung.radio.sync.personal_stations", false);
            addPersonalStations();
        }
    }

    /**
     * An empty table counts as success so the caller clears its flag. The send result below is
     * ignored because the (1, 4) row already guarantees a retry; false only means the row could
     * not be stored.
     */
    private boolean addAllFavoriteTracks() {
        boolean ret = true;
        ArrayList<Track> tracks = FavoriteTrackTable.getInstance().getAll();
        if (tracks == null || tracks.isEmpty()) {
            Logger.info(TAG, "addAllFavoriteTracks", "Favorite track list is empty.");
        } else if (SyncTable.getInstance().addAllData(1, 4)) {
            addFavoriteTracks(tracks);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Tags the (1, 4) bulk row; the add-favorite-track (103) response removes type 1 rows carrying
     * this id.
     */
    private boolean addFavoriteTracks(ArrayList<Track> trackArr) {
        boolean ret = true;
        int requestId = mRequestApi.addFavTracks(0, this, trackArr);

        if (requestId != -1) {
            SyncTable.getInstance().updateAllDataRequestId(1, 4, requestId);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * An empty range counts as success. The extras "start|end" are stored with the (2, 4) row so
     * executeItem can reload the same range, and the send result is ignored because that row
     * carries the retry.
     */
    private boolean syncRecentlyPlayed(int start, int end) {
        boolean ret = true;
        ArrayList<JsonWritable> tracks = PlayHistoryTable.getInstance().loadRange(start, end);

        if (tracks == null || tracks.isEmpty()) {
            Logger.info(TAG, "syncAddAllRecentlyPlayed", "Play history is empty.");
        } else {
            String extras = "" + start + "|" + end;
            if (SyncTable.getInstance().addAllDataWithExtras(2, 4, extras)) {

                addPlayHistory(tracks, extras);
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Sends stored play-history entries as reports; the extras must equal those stored with the
     * (2, 4) row so the tag matches it, and the play-report (501) response removes the tagged
     * rows.
     */
    private boolean addPlayHistory(ArrayList<JsonWritable> tracks, String extras) {
        boolean ret = false;
        int requestId = mRequestApi.sendReports(0, this, tracks);
        if (requestId != -1) {
            SyncTable.getInstance().updateAllDataRequestId(2, 4, extras, requestId);
            ret = true;
        }
        return ret;
    }

    /**
     * Same pattern as addAllFavoriteTracks: an empty station list counts as success, otherwise the
     * (3, 4) row is stored before the send.
     */
    private boolean addAllFavoriteStations() {
        boolean ret = true;
        ArrayList<Station> stations = MyStationTable.getInstance().getUserStations();

        if (stations == null || stations.isEmpty()) {
            Logger.info(TAG, "addAllFavoriteStations", "Favorite station is not in my station.");
        } else if (SyncTable.getInstance().addAllData(3, 4)) {
            addFavoriteStations(stations);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Tags the (3, 4) bulk row with the request id; false leaves it untagged for executeItem to
     * re-send.
     */
    private boolean addFavoriteStations(ArrayList<Station> stations) {
        boolean ret = false;
        int requestId = mRequestApi.addFavStations(0, this, stations);
        if (requestId != -1) {
            SyncTable.getInstance().updateAllDataRequestId(3, 4, requestId);
            ret = true;
        }
        return ret;
    }

    /**
     * Asks the server to sync device stations without sending a list, and tags the (4, 5) row with
     * the request id.
     */
    private boolean addPersonalStations() {
        boolean ret = false;
        int requestId = mRequestApi.syncDeviceStations(0, this);
        if (requestId != -1) {
            SyncTable.getInstance().updateAllDataRequestId(4, 5, requestId);
            ret = true;
        }
        return ret;
    }

    /**
     * Tells the manager about the sign in status
     * 
     * @param result The result from the sign in operation.
     * @param info The profile information of the signed in user.
     */
    @Override
    public void onSignIn(int result, UserInfo info) {
        // 1 is the success value here; any other result is only logged.
        if (result == 1) {
            // Reset the last sync time if another account was signed in before.
            resetOnAccountChange(info);
            // Service type "-1", the value isSignInInvalid treats as not signed in, marks settings
            // as already loaded; any other type marks them as still to load.
            if ("-1".equals(info.getServiceType())) {
                PreferencesHelper.putBoolean("com.samsung.radio.settings.loaded", true);
            } else {
                PreferencesHelper.putBoolean("com.samsung.radio.settings.loaded", false);
            }

            // An opted-in user only pushes waiting data; otherwise the full sync and loop start,
            // unless the prefetch-requesting preference is set.
            if (info.isOptedIn()) {
                // after an explicit opt in try to sync
                // pending items
                syncPendingData();

            } else {
                if (!PreferencesHelper.getBoolean("com.samsung.radio.prefetch.manager.prefetch_is_requesting", false))
                    clearSync();
            }

        } else {
            Logger.warn(TAG, "onSignIn", "Could not sign in, status code: " + result);
        }

    }

    /**
     * Any stored id, including "", triggers a reset, and "" is then stored. On the first sign-in
     * the key is absent and nothing is reset; on every later sign-in "" is found and the sync time
     * is reset. Always returns true.
     */
    protected boolean resetOnAccountChange(UserInfo info) {
        String lastUserId = PreferencesHelper.getString("com.samsung.radio.last_user_id", null);
        if (lastUserId != null) {
            Logger.debug(TAG, "isAccountChanged", "isAccountChanged__");
            resetLastSyncTime();
        }
        PreferencesHelper.putString("com.samsung.radio.last_user_id", "");

        return true;
    }

    /**
     * Clears both the field and its persisted copy, so the next full sync starts with a since-time
     * of -1.
     */
    private void resetLastSyncTime() {
        mLastSyncTime = -1L;
        PreferencesHelper.putLong("com.samsung.radio.sync.pref_last_sync", -1L);
    }

    /**
     * Tells the manager about the sign out status
     */
    @Override
    public void onSignOut() {
        // Stops the ticks and quits the looper, then clears the flag so the next clearSync builds
        // a new loop; a last pending pass runs on the calling thread before the sync time is
        // reset.
        if (mSyncHandler != null)
            mSyncHandler.removeCallbacks(mSyncRunnable);
        if (mSyncThread != null)
            mSyncThread.quit();
        mSyncThreadStarted = false;

        executePendingItems();
        resetLastSyncTime();
    }

    @Override
    public void onAccessTokenUpdated(String accessToken) {
    }

    /**
     * Checks the result of the HTTP request and logs any failure.
     * 
     * @param type
     * @param requestId
     * @param result
     * @param optionalObject
     * @param optionalParam
     * @return Returns true if the request was a success (i.e. successful request).
     */
    private boolean validateResult(int requestId, int type, int result, Object optionalObject, Object optionalParam) {
        // The return value is not used by onApiHandled, which checks resultCode again in every
        // branch; here results are only logged.
        boolean ret = true;
        // 0 is success, 1 a failure with a ResponseStatus in optionalParam, 2 canceled, 3 timed
        // out, 4 and 5 an error with an Exception in optionalParam; any other code counts as
        // failure.
        switch (result) {
            case 0:
                break;

            case 2:
                Logger.warn(TAG, "validateResult", "request " + requestId + "requestType " + type + " canceled");
                ret = false;
                break;

            case 1:
                int code = -1;
                if (optionalParam != null) {
                    ResponseStatus status = (ResponseStatus) optionalParam;
                    code = status != null ? status.getCode() : -1;
                }
                Logger.warn(TAG, "validateResult", "request " + requestId + " requestType " + type + " failed --- "
                        + "Code: " + code);
                ret = false;
                break;

            case 3:
                Logger.warn(TAG, "validateResult", "request " + requestId + "requestType " + type + " timed out");
                ret = false;
                break;

            case 4:
            case 5:
                Logger.logException(TAG, "validateResult", "request " + requestId + "requestType " + type
                        + " Error in request", (Exception) optionalParam);
                ret = false;
                break;

            default:
                ret = false;
                break;
        }

        return ret;
    }

    /**
     * Adds without server sync and drops the limit exception; stations that fit are already
     * inserted when it is caught.
     */
    private void addStationsToMyStations(List<Station> stationList) {
        try {
            addToMyStations(stationList, false);
        } catch (MaximumMyStationsException e) {
            Logger.warn(TAG, "addStationsToMyStations",
                    "Maximum number of \"My Stations\" has been reached. Dropping the over-limit station.");
        }
    }

    @Override
    public boolean verifyTracks(List<String> trackIds, int targetType) {
        // False only for a null or empty id list; true once all batches have been sent.
        boolean ret = false;

        // Nothing to do if no track parameters were passed in.
        if (trackIds == null || trackIds.size() == 0)
            return ret;
        // The default is replaced on the next line; any target type other than favorite or history
        // selects playlist songs.
        VerifyTarget verifyTarget = VerifyTarget.FAVORITE;
        verifyTarget = (targetType == VerifyTrackHelper.VERIFY_FAVORITE) ? VerifyTarget.FAVORITE
                : targetType == VerifyTrackHelper.VERIFY_HISTORY ? VerifyTarget.PLAY_HISTORY
                        : VerifyTarget.PLAYLIST_SONGS;

        ArrayList<String> mSubList = new ArrayList<String>();

        // The size check runs before each add, so batches hold exactly 100 ids: 250 ids give
        // batches of 100, 100 and 50, the last sent after the loop, for three requests.
        for (String trackId : trackIds) {

            // Add the sub-list to the request queue after it's
            // reached 100 tracks.
            if (mSubList != null && mSubList.size() != 0 && mSubList.size() % 100 == 0) {
                int requestId = mRequestApi.verifySongs(0, this, mSubList);
                VerifyRequest mVerify = new VerifyRequest();
                mVerify.setTarget(verifyTarget);
                mVerify.setTrackIds(mSubList);
                mVerifyRequests.put(requestId, mVerify);
                // A new list is started so the batch stored in the VerifyRequest is not changed by
                // later adds.
                mSubList = new ArrayList<String>();
            }

            mSubList.add(trackId);
        }

        // Add the remaining tracks to the request if any exist.
        if (mSubList != null && mSubList.size() > 0) {
            int requestId = mRequestApi.verifySongs(0, this, mSubList);
            VerifyRequest mVerify = new VerifyRequest();
            mVerify.setTarget(verifyTarget);
            mVerify.setTrackIds(mSubList);
            mVerifyRequests.put(requestId, mVerify);
        }

        ret = true;

        return ret;
    }

    /**
     * Collects ids of local type 01 rows and sends every server station not among them through
     * updateFavoriteStation, which records a (3, 2) row. It runs after the server list was
     * inserted, so only stations the insert skipped, such as those over the limit, are sent; with
     * no local type 01 rows nothing is sent.
     */
    private void addMissingFavoriteStations(List<Station> stationList) {
        if (stationList.size() > 0) {
            String selection = "mystation_type = '01'";
            Cursor cursor = MyStationTable.getInstance().queryWhere(selection);
            if (cursor != null && cursor.getCount() > 0) {
                ArrayList<String> currentFavs = new ArrayList<String>();
                cursor.moveToFirst();
                do {
                    // Reads the station id column by name from each row of the cursor.
                    currentFavs.add(cursor.getString(cursor
                            .getColumnIndex("mystation_station_id")));
                } while (cursor.moveToNext());

                for (Station s : stationList) {
                    if (!currentFavs.contains(s.getStationId())) {
                        updateFavoriteStation(s);
                    }
                }
            }

            if (cursor != null)
                cursor.close();
        }
    }

    // API to delete old items from the MyStations db which don't exist in new list fetched from server
    private void deleteMyStationsNotIn(List<Station> stationList, String type) {
        // Builds a selection such as mystation_station_id not in ('a', 'b') and mystation_type =
        // '01' for server ids a and b, so only local rows of that type missing from the server
        // list are deleted.
        if (stationList.size() > 0) {

            // Flag for the comma separator: 0 before the first id, 1 afterwards.
            int i = 0;
            StringBuffer selectionSb = new StringBuffer();
            selectionSb.append("mystation_station_id")
                    .append(" not in ");

            selectionSb.append("(");
            for (Station station : stationList) {
                if (i != 0) {
                    selectionSb.append(", ");
                }
                // Station ids are compared as quoted, escaped strings
                selectionSb.append(DatabaseUtils.sqlEscapeString(String.valueOf(station.getStationId())));
                // Set after the first id so every later id is preceded by a comma.
                i = 1;
            }
            // The type is appended inside quotes without escaping; the callers in this class pass
            // "01" or "02".
            selectionSb.append(")")
                    .append(" and ")
                    .append("mystation_type")
                    .append(" = ")
                    .append("\'")
                    .append(type)
                    .append("\'");
            // An empty server list takes the other branch and deletes every row of the type.
            MyStationTable.getInstance().deleteWhere(selectionSb.toString());
        } else {
            // When All user stations is deleted ( All Unlike )
            MyStationTable.getInstance().deleteWhere("mystation_type = '" + type + "'");
        }
    }

    // API to delete old items from the Favorite Table when the full list is received from the server.
    // Returns the number of deleted rows.
    public int deleteFavoriteTracksNotIn(List<Track> align) {

        // Changes the caller's list in place and returns how many local favorites were deleted.
        // With server list [A, B], a pending removal of B and a pending add of C, the kept set is
        // [A, C]; afterwards the list holds [A].
        if (align == null) {
            Logger.error(TAG, "notInDeleteFavoriteTrack", "tracks data is null");
            return 0;
        }

        // Tracks removed locally whose removal has not yet been confirmed; taking them out of the
        // kept set keeps them deleted locally.
        Collection<Track> pendingTracks; // REMOVE BUT PENDING Tracks BACKUP
        // Tracks added locally whose add has not yet been confirmed; adding them to the kept set
        // keeps them stored locally.
        Collection<Track> additionalTracks; // ADD BUT PENDING Tracks BACKUP

        // REMOVE BUT PENDING Tracks BACKUP
        pendingTracks = SyncTable.getInstance().getTracksForSync(1, 2);
        // ADD BUT PENDING Tracks BACKUP
        additionalTracks = SyncTable.getInstance().getTracksForSync(1, 1);

        // removeAll and addAll compare entries with Track equality.
        align.removeAll(pendingTracks);
        align.addAll(additionalTracks);

        int count = FavoriteTrackTable.getInstance().deleteExcept(align);
        Logger.info(TAG, "notInDeleteFavoriteTrack", count + " items are deleted");

        // Takes the pending adds back out, so the caller's following insertAll writes only server
        // tracks that are not pending removal.
        align.removeAll(additionalTracks);
        return count;

    }

    /**
     * Pairs a verification batch with the table its response should update; stored in
     * mVerifyRequests under the batch's request id.
     */
    private static class VerifyRequest {
        public VerifyTarget target;
        public List<String> trackIds;

        public void setTarget(VerifyTarget target) {
            this.target = target;
        }

        public VerifyTarget getTarget() {
            return this.target;
        }

        public void setTrackIds(List<String> mTrackIds) {
            this.trackIds = mTrackIds;
        }

        public List<String> getTrackIds() {
            return this.trackIds;
        }
    }

    // Add missing hidden station on local if server response has them
    public void handleAddToHiddenStation(Station hiddenStation) {

        // Every hidden station is moved into this fixed genre id, replacing whatever genre it
        // carried.
        String hiddenGenreId = "99999999";
        hiddenStation.setGenreId(hiddenGenreId);

        // If there is no hidden genre, create it.
        if (GenreTable.getInstance().exists(hiddenGenreId) == false) {
            // Created with a count of 0 and marked selected; only inserted when the genre is
            // absent.
            StationGroup group = StationGroup.create(hiddenGenreId, "Hidden Genre", "1");
            group.setCount(0);
            group.setSelected(true);

            Logger.debug(TAG, "handleAddToHiddenStation", "Try to add Hiddens Genre(" + group.getTitle() + ")");
            GenreTable.getInstance().insertGenre(group, true);
        }

        String id = hiddenStation.getStationId();
        // If there is no specific hidden station, create it.
        if (StationTable.getInstance().exists(id) == false) {
            Logger.debug(TAG, "handleAddToHiddenStation", "Try to add Hiddens Station(" + hiddenStation.getStationTitle() + ") ");

            StationTable.getInstance().insertStation(hiddenStation, true);
        }
    }

    // Add FavoriteStation ( My Station )
    private void handleAddFavoriteStationResponse(int appId, int requestId, int requestType, int resultCode,
            Object optionalObject, Object optionalParam) {
        Intent intent = new Intent();

        // A null result is only logged, and the callback is not called.
        if (optionalObject != null) {
            FavoriteStation successResult = (FavoriteStation) optionalObject;
            // On success hidden stations first get their genre and station rows, then the whole
            // list is inserted in one call.
            if (resultCode == 0) {
                Logger.info(TAG, "onApiHandled", "Result of request " + requestId + " to add favorite station: " +
                        (resultCode == 0));
                // add all new stations at once
                List<Station> favoriteStationList = successResult.stations;
                for (Station s : favoriteStationList) {
                    if (s.isHidden()) {
                        handleAddToHiddenStation(s);
                    }
                }
                MyStationTable.getInstance().insertStations(favoriteStationList);

                intent.putExtra("responseType", 0);

            } else {
                // Failure is reported with responseType 4, matching the failure value used in
                // addToMyStationsWithCallback.
                intent.putExtra("responseType", 4);

            }

            // The first station, or null when the list is empty; name and pinned fill the same
            // second and third extras that addToMyStationsWithCallback fills with intentName and
            // isServerApiResponse.
            intent.putExtra("responseData",
                    successResult.stations.size() >= 1 ? successResult.stations.get(0) : null);
            intent.putExtra("responseData2", successResult.name);
            intent.putExtra("responseData3", successResult.pinned);
            mServiceCallback.onActivityResult(appId, requestId, 212, intent);
        } else {
            Logger.error(TAG, "handleAddFavoriteStationResponse", " successResult is null!!");
        }
    }

    @Override
    public void onApiCalled(int appId, int requestId, int requestType) {
        // Only logs that the request started.
        Logger.debug(TAG, "onApiCalled", "requestId : " + requestId + " requestType : " + requestType);
    }

    @Override
    public void onApiHandled(int appId, int requestId, int requestType, int resultCode, Object optionalObject,
            Object optionalParam) {
        Logger.debug(TAG, "onApiHandled", "requestId : " + requestId + " requestType : " + requestType);

        // Logging only; every branch below checks resultCode itself, and rows of failed requests
        // stay in SyncTable for retry.
        validateResult(requestId, requestType, resultCode, optionalObject, optionalParam);

        switch (requestType) {
            // A verification response updates flags for one batch from verifyTracks, chosen by
            // request id.
            case 107: // track verification
                if (resultCode == 0) {
                    Logger.info(TAG, "onApiHandled", "Result of Track_Verify " + requestId + " to verify track: false");

                    if (optionalObject == null) {
                        Logger.error(TAG, "onApiHandled", "result is null!!");
                        return;
                    }
                    final ArrayList<Track> objects = (ArrayList<Track>) optionalObject;
                    // The VerifyRequest is looked up by the id of the request that produced this
                    // response, so only requests sent from verifyTracks have an entry here.
                    final VerifyRequest vr = mVerifyRequests.get(requestId);

                    final ArrayList<String> trackIds = (ArrayList<String>) vr.getTrackIds();
                    // Returned tracks are keyed by id; a repeated id keeps the last one.
                    Map<String, Track> resultMap = new HashMap<String, Track>();

                    for (Track t : objects) {
                        resultMap.put(t.getTrackId(), t);
                    }

                    // Ids the server left out get placeholder tracks that are not purchasable, not
                    // usable as seeds and not playable, so their local rows are marked as
                    // unavailable too.
                    if (vr.getTarget() == VerifyTarget.FAVORITE) {
                        // Put dummy items for tracks missing from the response
                        if (objects.size() < trackIds.size()) {
                            for (String id : trackIds) {
                                if (!(resultMap.keySet().contains(id))) {
                                    Logger.debug(TAG, "onApiHandled", "Good_Catch Favorite Verify No Response Track ID: "
                                            + id);
                                    Track dummyTrack = new Track();
                                    dummyTrack.setTrackId(id);
                                    dummyTrack.setPurchasable("0");
                                    dummyTrack.setSeedUsable("0");
                                    dummyTrack.setPlayable(false);
                                    objects.add(dummyTrack);
                                }
                            }
                        }
                        // Without the playlist-sync feature the flags go to the favorites table;
                        // with it the tracks are saved as playlist tracks.
                        if (!MusicRadioFeature.getInstance().isFeatureSupported(
                                MusicRadioFeature.RadioFeature.syncPlayList)) {
                            FavoriteTrackTable.getInstance().updateFlags(objects);
                        } else {
                            PlaylistTrackTable.getInstance().saveTracks(objects);
                        }
                    } else if (vr.getTarget() == VerifyTarget.PLAY_HISTORY) {

                        // Builds one report per requested id in request order, with type 0, no
                        // time and no station; placeholders for missing ids are not marked
                        // unplayable here, unlike the other two branches.
                        ArrayList<PlayReport> reports = new ArrayList<PlayReport>();
                        for (String id : trackIds) {
                            if (resultMap.keySet().contains(id)) {
                                reports.add(PlayReport.create(0, null, resultMap.get(id), null));
                            } else {
                                Logger.debug(TAG, "onApiHandled",
                                        "Good_Catch PlayHistory Verify No Response Track ID: " + id);
                                Track dummyTrack = new Track();
                                dummyTrack.setTrackId(id);
                                dummyTrack.setPurchasable("0");
                                dummyTrack.setSeedUsable("0");
                                reports.add(PlayReport.create(0, null, dummyTrack, null));
                            }
                        }
                        PlayHistoryTable.getInstance().updatePremiumTracks(reports);
                    } else {
                        // Put dummy items for tracks missing from the response
                        if (objects.size() < trackIds.size()) {
                            for (String id : trackIds) {
                                if (!(resultMap.keySet().contains(id))) {
                                    Logger.debug(TAG, "onApiHandled",
                                            "Good_Catch Playlist Songs Verify No Response Track ID: " + id);
                                    Track dummyTrack = new Track();
                                    dummyTrack.setTrackId(id);
                                    dummyTrack.setPurchasable("0");
                                    dummyTrack.setSeedUsable("0");
                                    dummyTrack.setPlayable(false);
                                    objects.add(dummyTrack);
                                }
                            }
                        }
                        PlaylistTrackTable.getInstance().saveTracks(objects);
                    }
                }
                break;

            // Reconciles first, then inserts the server list left by deleteFavoriteTracksNotIn,
            // which excludes tracks still pending removal.
            case 104: // all favorite tracks
                if (resultCode == 0) {
                    ArrayList<Track> favoriteTracks = (ArrayList<Track>) optionalObject;
                    deleteFavoriteTracksNotIn(favoriteTracks);
                    FavoriteTrackTable.getInstance().insertAll(favoriteTracks);
                }
                break;

            // Order matters: deleting stale type 01 rows before adding frees slots counted by the
            // My Stations limit, and the missing-station pass runs last so it sees what was
            // inserted.
            case 203: // all favorite stations
                if (resultCode == 0) {
                    List<Station> stationData = (List<Station>) optionalObject;

                    if (stationData != null) {
                        Logger.info(TAG, "onApiHandled", "Got " + stationData.size()
                                + " favorite stations from request " + requestId);

                        for (Station s : stationData) {
                            if (s.isHidden()) {
                                handleAddToHiddenStation(s);
                            }
                        }

                        // Delete my station which is not exist on server when unlike
                        deleteMyStationsNotIn(stationData, "01");
                        addStationsToMyStations(stationData);
                        // Server favorites still missing locally are sent back through updateFavoriteStation. This
                        // only runs when at least one type 01 row exists locally.
                        addMissingFavoriteStations(stationData);
                    } else {
                        Logger.error(TAG, "onApiHandled",
                                "GET_ALL_FAVORITE_STATIONS stationData is null" + " favorite stations from request "
                                        + requestId);
                    }
                }
                break;

            case 7: // play history
                if (resultCode == 0) {
                    List<PlayReport> reports = (List<PlayReport>) optionalObject;
                    if (reports != null) {
                        Logger.info(TAG, "onApiHandled", "Got " + reports.size()
                                + " playhistory tracks from request " + requestId);

                        // New entries are inserted first and deleteOldestTrack runs afterwards.
                        PlayHistoryTable.getInstance().insertAll(reports);
                        PlayHistoryTable.getInstance().deleteOldestTrack();
                    } else {
                        Logger.error(TAG, "onApiHandled",
                                "PLAY_HISTORY data is null playhistory tracks from request " + requestId);
                    }
                }
                break;

            case 208: // all personal stations
                if (resultCode == 0) {
                    // Clearing the flag makes the next clearSync quit the current loop and start a
                    // new one with a full sync.
                    mSyncThreadStarted = false;
                    List<Station> stationData = (List<Station>) optionalObject;

                    if (stationData != null) {
                        Logger.info(TAG, "onApiHandled", "Got " + stationData.size()
                                + " personal stations from request " + requestId);
                        // Delete my station which is not exist on server when unlike( Personal )
                        deleteMyStationsNotIn(stationData, "02");
                        // Personal stations are stored without server sync, subject to the same My
                        // Stations limit.
                        addStationsToMyStations(stationData);
                    } else {
                        Logger.error(TAG, "onApiHandled",
                                "GET_ALL_PERSONAL_STATIONS stationData is null" + " personal stations from request "
                                        + requestId);
                    }
                }
                break;

            // For this and the following cases up to 221, success removes every SyncTable row of
            // the given data type tagged with this request id, whether it came from a single
            // change or a bulk upload; on failure the rows stay for retry.
            case 103: // add favorite track
                if (resultCode == 0) {
                    Logger.info(TAG, "onApiHandled", "Result of request " + requestId + " to add favorite song: "
                            + (resultCode == 0));
                    SyncTable.getInstance().removeRequest(1, requestId);
                }
                break;

            case 105: // remove favorite track
                if (resultCode == 0) {
                    Logger.info(TAG, "onApiHandled", "Result of request " + requestId + " to remove favorite song: "
                            + (resultCode == 0));
                    SyncTable.getInstance().removeRequest(1, requestId);
                }
                break;

            case 205: // remove favorite station
                if (resultCode == 0) {
                    Logger.info(TAG, "onApiHandled", "Result of request " + requestId
                            + " to remove favorite station: " + (resultCode == 0));
                    SyncTable.getInstance().removeRequest(3, requestId);
                }
                break;

            case 206: // update favorite station
                if (resultCode == 0) {
                    Logger.info(TAG, "onApiHandled", "Result of request " + requestId
                            + " to update favorite station: " + (resultCode == 0));
                    SyncTable.getInstance().removeRequest(3, requestId);
                }
                break;

            case 211: // remove personal station
                if (resultCode == 0) {
                    Logger.info(TAG, "onApiHandled", "Result of request " + requestId
                            + " to remove personal station: " + (resultCode == 0));
                    SyncTable.getInstance().removeRequest(4, requestId);
                }
                break;

            case 210: // update personal station
                if (resultCode == 0) {
                    Logger.info(TAG, "onApiHandled", "Result of request " + requestId
                            + " to update personal station: " + (resultCode == 0));
                    SyncTable.getInstance().removeRequest(4, requestId);
                }
                break;

            case 221: // personal station report
                if (resultCode == 0) {
                    Logger.info(TAG, "onApiHandled", "Result of request " + requestId + " to send report: false");
                    SyncTable.getInstance().removeRequest(4, requestId);
                }
                break;

            case 202: // add favorite station
                handleAddFavoriteStationResponse(appId, requestId, requestType, resultCode, optionalObject,
                        optionalParam);
                break;

            // A report matching mReportRequestId only resets that field; any other id clears the
            // play-history rows tagged with it.
            case 501: // play report
                if (resultCode == 0) {
                    Logger.info(TAG, "onApiHandled", "Result of request " + requestId + " to send report: false");
                    if (requestId == mReportRequestId) {
                        mReportRequestId = -1;
                    } else {
                        SyncTable.getInstance().removeRequest(2, requestId);
                    }
                }
                break;

            // Each successful load passes the settings to the service callback when one is set,
            // copies them into preferences only during a full sync, and then always replaces the
            // stored subscriptions.
            case 601: // load settings
                if (resultCode == 0) {
                    Logger.info(TAG, "onApiHandled", "LoadSettings from request " + requestId);
                    mUserSettings = (UserSettings) optionalObject;

                    if (mServiceCallback != null) {
                        Intent intent = new Intent();
                        intent.putExtra("responseType", resultCode);
                        if (resultCode == 0) {
                            intent.putExtra("responseData", mUserSettings);
                        }
                        mServiceCallback.onActivityResult(appId, requestId, requestType, intent);
                    } else {
                        Logger.warn(TAG, "onApiHandled", "mServiceCallback is null!");
                    }

                    // Update the locally stored settings once after a sync request.
                    if (mUserSettings != null && mSettingsRequestPending) {

                        // Set explicit content
                        if (mUserSettings.getMemberId() != null) {
                            // The member id value "0" maps to explicit content off and "1" to on;
                            // any other value leaves the preference unchanged.
                            if (mUserSettings.getMemberId().equals("0")) {
                                PreferencesHelper.putInt("com.samsung.radio.settings.explicitcontent", SettingsFragment.SETTING_EXPLICITCONTENT_OFF);
                            } else if (mUserSettings.getMemberId().equals("1")) {
                                PreferencesHelper.putInt("com.samsung.radio.settings.explicitcontent", SettingsFragment.SETTING_EXPLICITCONTENT_ON);
                            }
                        }

                        // Set audio quality
                        if (mUserSettings.getSessionToken() != null) {
                            // The session token string is parsed as the audio quality index.
                            PreferencesHelper.putInt("com.samsung.radio.settings.audioquality.index",
                                    Integer.parseInt(mUserSettings.getSessionToken()));
                        }

                        // Set favorite genres
                        if (mUserSettings.getFavoriteIds() != null && mUserSettings.getFavoriteIds().size() > 0) {
                            // A non-empty favorite id list replaces the visible genres through the
                            // station manager.
                            ManagerRegistry.getStationManager().syncVisibleGenres(mUserSettings.getFavoriteIds());

                        }

                        // Set auto rotate
                        String autoRotateAngle = mUserSettings.getLanguage();
                        // The language string is parsed as the auto-rotate setting.
                        if (autoRotateAngle != null) {
                            PreferencesHelper.putInt("com.samsung.radio.settings.stationautorotate",
                                    Integer.parseInt(autoRotateAngle));
                        }

                        // Notify settings have been loaded
                        MusicRadioApp.getAppContext().getContentResolver()
                                .notifyChange(Uri.parse("content://com.samsung.radio.settings/"), null);

                        // Cleared after the preferences are written and observers of the settings
                        // URI are notified, so later loads do not overwrite local values.
                        mSettingsRequestPending = false;
                    }

                    // Save the new subscriptions to the database.
                    if (mUserSettings != null) {
                        // Runs on every successful load; the subscription list replaces the stored
                        // one and feeds the analytics event and the due-date calculation.
                        ArrayList<SubscriptionItem> subscriptions = mUserSettings.getSubscriptions();
                        saveSubscriptions(subscriptions);
                        AppboyManager.getHandler().logEvent(MusicRadioApp.getAppContext().getApplicationContext(),
                                4, mUserSettings.getActiveSubscription());

                        OfflineManager om = OfflineManager.getInstance();
                        om.calcSubscriptionDueDate(subscriptions);
                        // While offline, the account manager is also asked to check the
                        // subscription renewal.
                        if (om.isOfflineMode()) {
                            SamsungLogin.getInstance().checkSubscriptionRenewal();
                        }
                    }
                }
                break;

            // Success removes the settings rows (data type 5) tagged with this request id.
            case 602: // save settings
                if (resultCode == 0) {
                    Logger.info(TAG, "onApiHandled", "Result of request " + requestId + " to save settings: "
                            + (resultCode == 0));
                    SyncTable.getInstance().removeRequest(5, requestId);
                }
                break;

            default:
                break;
        }// end switch
    }

    /**
     * synchronized on this instance, so two calls made through it cannot interleave their clear
     * and insert steps.
     */
    public synchronized void saveSubscriptions(ArrayList<SubscriptionItem> subscriptions) {
        // Overwrite the old subscription list with an empty list.
        SubscriptionTable.getInstance().clearAll();
        // Save the new subscriptions to the database.
        SubscriptionTable.getInstance().insertAll(subscriptions);
    }

}
