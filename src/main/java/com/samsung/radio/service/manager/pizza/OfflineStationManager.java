/*
 * Maintains offline stations for the service: it marks and unmarks them through StationMarkTask,
 * feeds station ids to the download queue, and tracks each sync run through the queue's callbacks,
 * broadcasting when a run starts and ends. The autoSync flag records whether the last run was
 * automatic or manual, and during automatic runs a receiver watches power and Wi-Fi changes and
 * may ask OfflineManager to stop the run. As a PlaybackSession it reads tracks from the offline
 * track table on a background thread and reports the previous, current and next tracks to the
 * playback callback. Sign-in can start a requested sync, and sign-out stops syncing and clears
 * offline data. The single instance is created when the class loads.
 */
package com.samsung.radio.service.manager.pizza;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.account.SamsungAccountManager;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.provider.database.OfflineStationTable;
import com.samsung.radio.provider.database.OfflineStationTrackTable;
import com.samsung.radio.provider.database.PrefetchInfoTable;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.service.cache.StreamCache;
import com.samsung.radio.service.manager.PlaybackSession;
import com.samsung.radio.service.offline.OfflineStationDownloadQueue;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.service.playback.PlaybackSource.PlaybackCallback;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.service.task.StationMarkTask;
import com.samsung.radio.util.FileUtils;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Manages offline stations for the service: marking, syncing and offline
 * playback of their tracks.
 */
public class OfflineStationManager implements SamsungAccountManager.LoginListener,
        OfflineStationDownloadQueue.SyncListener, PlaybackSession {
    private static final String TAG = OfflineStationManager.class.getSimpleName();

    /**
     * Created eagerly, so the queue and login listeners are registered as soon as the class loads.
     */
    private static OfflineStationManager instance = new OfflineStationManager();

    /**
     * Registered only when an automatic run starts. It is unregistered by stopOfflineSync or when
     * the run ends in onDequeued.
     */
    private OfflineSystemChangeReceiver offlineReceiver = null;
    /**
     * lastStationId and lastTrackId hold the last pair requested in requestTrackAt, which is used
     * to drop repeated requests.
     */
    private String lastStationId = null;
    private String lastTrackId = null;

    /**
     * True from the first onStationSyncStarted of a run until onDequeued, so each run broadcasts
     * one start and one completion.
     */
    private boolean mSyncing = false;

    /**
     * Set at the end of syncAllOfflineStations, to the opposite of byManual, unless that method
     * returned early. syncOfflineStations sets it to false. Both broadcasts and the receiver
     * depend on it.
     */
    private boolean autoSync = false;

    /**
     * A one-shot request: the next onSignIn starts an automatic sync and clears it.
     */
    private boolean syncOnSignIn = false;

    /**
     * Default constructor
     */
    private OfflineStationManager() {
        OfflineStationDownloadQueue.getInstance().addListener(this);
        SamsungLogin.getInstance().addLoginListener(this);
    }

    public static OfflineStationManager getInstance() {
        return instance;
    }

    /**
     * Marks station to be available offline.
     *
     * @param pageId      The page id
     * @param stationIds  The stationIds to mark
     * @param mSCallback  The callback for the result
     * @return The requestId
     */
    public int markOfflineStations(int pageId, String[] stationIds, RadioBaseService.ServiceCallback mSCallback) {
        // The id returned is a new request id from the client, taken before the task runs. When
        // there are no station ids, nothing is sent and -1 is returned.
        int requestId = RadioApiClient.getInstance().newRequestId();
        if (stationIds != null && stationIds.length > 0) {
            // The final true makes the task mark the stations for offline use.
            StationMarkTask task = new StationMarkTask(MusicRadioApp.getAppContext(), pageId,
                    requestId, mSCallback, true);
            task.updateStations(stationIds);
        } else {
            Logger.error(TAG, "markOfflineStation", "stationIds is null or 0 length");
            requestId = -1;
        }

        return requestId;
    }

    /**
     * Removes offline tag of station. In offline mode playback is stopped when
     * the last downloaded station is removed.
     *
     * @param pageId      The page id
     * @param stationIds  The stationId to unmark
     * @param mSCallback  The callback for the result
     * @return The requestId
     */
    public int unmarkOfflineStations(int pageId, String[] stationIds, RadioBaseService.ServiceCallback mSCallback) {
        int requestId = RadioApiClient.getInstance().newRequestId();
        if (stationIds != null && stationIds.length > 0) {
            // Playback is stopped only in offline mode, when the station now playing is among
            // those removed and exactly one station is synced. For example, with one synced
            // station A playing, unmarking ["A","B"] stops playback, but with two synced stations
            // it does not.
            if (OfflineManager.getInstance().isOfflineMode()) {
                boolean isMatchStation = Arrays.asList(stationIds).contains(PlaybackClient.getInstance(MusicRadioApp.getAppContext())
                        .getStationId());
                if (RadioContract.OfflineStations.getSyncedStationCount(MusicRadioApp.getAppContext()) == 1
                        && isMatchStation) {
                    Logger.info(TAG, "unmarkOfflineStation",
                            "Stop to play. Last downloaded station is removed");
                    Intent stopIntent = new Intent(MusicRadioApp.getAppContext(),
                            PlaybackService.class);
                    stopIntent
                            .setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_STOP");
                    // The stop command is sent before the unmark task runs.
                    MusicRadioApp.getAppContext().startService(stopIntent);
                }
            }
            StationMarkTask task = new StationMarkTask(MusicRadioApp.getAppContext(), pageId,
                    requestId, mSCallback, false);
            task.updateStations(stationIds);
        } else {

            Logger.error(TAG, "unmarkOfflineStation", "stationIds is null or 0 length");
            requestId = -1;
        }

        return requestId;
    }

    /**
     * Enqueues all stored offline stations for sync
     */
    public void syncAllOfflineStations(boolean byManual) {
        // Three checks can return early, in this order: offline mode, an automatic sync done
        // recently, and a signed-in user without a subscription. None of these returns changes
        // autoSync, and a null user info passes the last check.
        if (OfflineManager.getInstance().isOfflineMode()) {
            Logger.error(TAG, "syncAllOfflineStations",
                    "This is offline mode. Do not Sync");
            return;
        }

        if (!byManual && OfflineManager.getInstance().isOfflineSyncedRecently(MusicRadioApp.getAppContext())) {
            Logger.error(TAG, "syncAllOfflineStations",
                    "Sync is done recently. Skip this auto sync.");
            return;
        }

        UserInfo userInfo = SamsungLogin.getInstance().getUserInfo();
        if (userInfo != null && !userInfo.isSubscribed()) {
            Logger.debug(TAG, "syncAllOfflineStations",
                    "Do not request sync to server in case of free user.");
            return;
        }
        Cursor cursor = null;
        try {
            // Ids are read in stored offline order, so the queue receives them in that order.
            cursor = OfflineStationTable.getInstance().queryColumns(
                    new String[] {
                        "offline_station_id"
                    },
                    null,
                    null,
                    "offline_station_order ASC");

            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<String> offlineList = new ArrayList<String>();
                do {
                    offlineList.add(cursor.getString(0));
                } while (cursor.moveToNext());
                OfflineStationDownloadQueue.getInstance().enqueue(
                        offlineList.toArray(new String[cursor.getCount()]));
                if (!byManual) {
                    // Only automatic runs show the start toast; manual runs rely on the broadcast
                    // alone.
                    ToastHelper.showToast(MusicRadioApp.getAppContext(), R.string.mr_offline_auto_sync_start,
                            Toast.LENGTH_LONG);
                }
            } else {
                Logger.error(TAG, "syncAllOfflineStations",
                        "no stations are there.");
            }
        } finally {
            // The cursor is closed even when the query or the enqueue throws.
            FileUtils.closeQuietly(cursor);
        }
        // Set even when no stations were found and nothing was enqueued.
        this.autoSync = !byManual;
    }

    /**
     * Enqueues the given stations unless the app is in offline mode
     *
     * @param stationIds The stations to enqueue
     */
    public void syncOfflineStations(String[] stationIds) {
        // The ids are enqueued so the queue processes them, and the run is marked as manual.
        if (!OfflineManager.getInstance().isOfflineMode()) {
            OfflineStationDownloadQueue.getInstance().enqueue(stationIds);
            this.autoSync = false;
        }
    }

    /**
     * Gets the download percent of the station being synced
     *
     * @param stationId The station id
     * @return the download percent, or -1 when the station is not being downloaded
     */
    public int getStationSyncProgress(String stationId) {
        return OfflineStationDownloadQueue.getInstance().getSyncProgress(stationId);
    }

    /**
     * Gets total number of stations
     *
     * @return The total number of stations
     */
    public int getOfflineStationCount() {
        return OfflineStationTable.getInstance().countAll();
    }

    /**
     * Stops all Sync operation
     *
     * @param isSoftStop not used
     */
    public void stopOfflineSync(boolean isSoftStop) {
        // Reason 13 is one of the two reasons for which onDequeued registers the default auto sync
        // schedule. The receiver is removed here as well, so a later onDequeued finds it null and
        // does not unregister it a second time.
        OfflineStationDownloadQueue.getInstance().dequeueAll(13);
        if (this.offlineReceiver != null) {
            MusicRadioApp.getAppContext().unregisterReceiver(this.offlineReceiver);
            this.offlineReceiver = null;
        }
    }

    /**
     * Resets the sync state of stations whose state is 10 or 20 to 0
     */
    public void resetSyncStateExceptDownloaded() {
        ContentValues values = new ContentValues();
        // Only rows in states 10 and 20 go back to 0; rows in any other state keep theirs.
        values.put("sync_state",
                Integer.valueOf(0));
        int updatedCount = 0;
        updatedCount += OfflineStationTable.getInstance().updateRows(values,
                "sync_state IN (10, 20)");

        Logger.info(TAG, "resetSyncStateExceptDownloaded", "updated - "
                + updatedCount);

    }

    /**
     * Stops all sync operation
     *
     * @param stationId not used
     */
    public void cancelOfflineSync(String[] stationId) {
        // Unlike stopOfflineSync, the receiver is left in place here and is removed only if
        // onDequeued runs while a run is active.
        OfflineStationDownloadQueue.getInstance().dequeueAll(13);
    }

    public boolean isSyncing() {
        return this.mSyncing;
    }

    public int getStationSyncState(String stationId) {
        Station station = OfflineStationTable.getInstance().findStation(stationId);
        // -1 marks a station with no row in the offline table.
        return (station != null) ? station.getSyncState()
                : -1;
    }

    public boolean isAutoSync() {
        return this.autoSync;
    }

    /**
     * Broadcasts the station sync start message once per sync run
     *
     * @param stationId    The station id
     * @param remainNumber The remaining number of station sync
     * @param totalNumber  The total count of station sync
     */
    @Override
    public void onStationSyncStarted(String stationId, int remainNumber, int totalNumber) {

        Logger.info(TAG, "onOfflineStationSyncStarted",
                "candidate : " + stationId + " Station Status [" +
                        (remainNumber) + "/" + (totalNumber) + "]");

        // Only the first station of a run broadcasts the start. Later stations in the same run are
        // only logged.
        if (!mSyncing) {
            mSyncing = true;
            Intent intent = new Intent("com.samsung.radio.service.ACTION_OFFLINE_STATION_SYNC_STARTED");
            if (!this.autoSync) {
                // The pair 10 for manual and 20 for automatic is also used in the completion
                // broadcast, so listeners can match the start and end of a run.
                intent.putExtra("param_sync_from", 10);
            } else {
                intent.putExtra("param_sync_from", 20);
                // The null check keeps the receiver from being registered twice.
                if (this.offlineReceiver == null) {
                    this.offlineReceiver = new OfflineSystemChangeReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                    intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    MusicRadioApp.getAppContext().registerReceiver(
                            this.offlineReceiver, intentFilter);
                }
            }
            BroadcastHelper.sendWithPermission(MusicRadioApp.getAppContext(), intent);
        } else {
            Logger.error(TAG, "onOfflineStationSyncStarted",
                    "sync alredy started");
        }
    }

    /**
     * All stations are synced or sync is stopped.
     *
     * @param reason The reason for the change
     */
    @Override
    public void onDequeued(int reason) {
        // Acts only on a run that broadcast its start. Clearing the flag first lets the next
        // onStationSyncStarted begin a new run.
        if (mSyncing) {
            mSyncing = false;
            Logger.info(TAG, "onOfflineStationSyncCompleted",
                    "all stations are synced. stopReason : " + reason + ", mByAuto : " + autoSync);

            Intent intent = new Intent("com.samsung.radio.service.ACTION_OFFLINE_STATION_SYNC_COMPLETED");
            intent.putExtra("param_reason", reason);
            if (!autoSync) {
                // sync from user.
                intent.putExtra("param_sync_from", 10);
            } else {
                // sync from auto
                intent.putExtra("param_sync_from", 20);
            }
            BroadcastHelper.sendWithPermission(MusicRadioApp.getAppContext(), intent);
            // Only reasons 13 and 12 register the default auto sync schedule, and of those only
            // automatic runs show the finish toast.
            if (reason == 13 || reason == 12) {
                OfflineManager.getInstance().registerDefaultAutoSyncSchedule();

                if (this.autoSync) {
                    ToastHelper.showToast(MusicRadioApp.getAppContext(),
                            R.string.mr_offline_auto_sync_finish,
                            Toast.LENGTH_LONG);
                }
            }
            // Unregistered after the broadcast, so Wi-Fi and power changes are no longer watched
            // once the run has ended.
            if (this.offlineReceiver != null) {
                MusicRadioApp.getAppContext().unregisterReceiver(this.offlineReceiver);
                this.offlineReceiver = null;
            }
        } else {
            Logger.error(TAG, "onOfflineStationSyncCompleted",
                    "sync not started.");
        }
    }

    @Override
    public void onQueueEmpty() {
        Logger.info(TAG, "onQueueEmpty", "mByAuto : " + autoSync);
    }

    // implementation to perform offline playback of stations/tracks

    @Override
    public void setMode(String stationId, boolean isTurned) {
        // Writes the turned flag straight to the station's row in the offline table.
        OfflineStationTable.getInstance().setIsTurned(stationId, isTurned);
    }

    @Override
    public void updateTrack(String stationId, Track current, boolean notify) {
        // A null current track is only logged, and updateTracks still goes on to write the
        // previous and next ids.
        if (current == null) {
            Logger.error(TAG, "changeLocalTrack", "current is null");
        } else {
            OfflineStationTable.getInstance().setTrack(stationId, current.getTrackId(),
                    notify);
        }

    }

    @Override
    public void updateTracks(String stationId, Track previous, Track current,
            Track next, boolean notify) {
        updateTrack(stationId, current, notify);
        // A missing neighbour is stored as a null id.
        OfflineStationTable.getInstance().setPrevNextTrack(stationId,
                (previous == null ? null : previous.getTrackId()),
                (next == null ? null : next.getTrackId()));

    }

    @Override
    public Track findTrack(String stationId, String trackId, String songSeqId) {
        // songSeqId is not used. Note that the table method takes the track id first and the
        // station id second.
        return OfflineStationTrackTable.getInstance().getTrackByStation(trackId, stationId);
    }

    @Override
    public Track findNextTrack(String stationId, String trackId,
            String songSeqId, String nextTrackId) {
        Track track = null;

        // A null next id returns null without querying the table.
        if (nextTrackId != null) {
            track = findTrack(stationId, nextTrackId, songSeqId);
        }

        return track;
    }

    @Override
    public Track findPrevTrack(String stationId, String trackId, String songSeqId,
            String prevTrackId) {
        Track track = null;

        // A null previous id returns null without querying the table.
        if (prevTrackId != null) {
            track = findTrack(stationId, prevTrackId, songSeqId);
        }
        return track;

    }

    @Override
    public void requestTrack(String stationId, String trackId, String songSeqId,
            PlaybackCallback callback) {
        // Always asks for the aac codec at 64000.
        requestTrackAt(stationId, trackId, songSeqId, "aac", 64000L, callback);
    }

    @Override
    public void requestTrackAt(final String stationId, final String trackId, final String songSeqId,
            String codec, long bitrate, final PlaybackCallback callback) {
        Logger.info(TAG, "loadTracksFromServer", "station - " + stationId);
        // A request for the same station is dropped when both track ids are null or the track id
        // matches the last one, and the callback is not called. For example, A/t1 followed by A/t1
        // is dropped, while A/t1 followed by A/t2 loads.
        if (stationId.equals(lastStationId)) {
            Logger.error(TAG, "loadTracksFromServer", "station id is same");
            if (lastTrackId == null && trackId == null) {
                Logger.error(TAG, "loadTracksFromServer", "track id null");
                return;
            } else if (lastTrackId != null && lastTrackId.equals(trackId)) {
                Logger.error(TAG, "loadTracksFromServer", "track id same");
                return;
            }
        }
        // The pair is recorded before loading, so if the load fails, an immediate retry of the
        // same pair is dropped too.
        this.lastTrackId = trackId;
        this.lastStationId = stationId;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Track previousTrack = null;
                Track currentTrack = null;
                Track nextTrack = null;
                try {
                    // Waits 300 ms before reading the table. An interruption is only logged, and
                    // the load carries on.
                    Thread.sleep(300L);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Without a track id, the station's track with the lowest _id is used.
                if (trackId == null) {
                    // play the first stored track of the station
                    currentTrack = (Track)OfflineStationTrackTable
                            .getInstance()
                            .findOne(
                                    "stationtrack_station_id=" + DatabaseUtils.sqlEscapeString(stationId),
                                    "_id ASC");
                } else {
                    currentTrack = findTrack(stationId, trackId, songSeqId);
                }

                if (currentTrack == null) {
                    Logger.error(TAG, "loadTracksFromServer", "current still null");
                    if (callback != null) {
                        // A missing current track is reported as an error with -1 and no tracks.
                        callback.onError(stationId, -1, null);
                    }
                    return;
                }
                if (MusicRadioFeature.getInstance().isFeatureSupported(
                        MusicRadioFeature.RadioFeature.PreviousPlay)) {
                    // The previous track, the nearest lower _id in the station, is looked up only
                    // when the PreviousPlay feature is supported; otherwise it stays null.
                    previousTrack = (Track)OfflineStationTrackTable
                            .getInstance()
                            .findOne(
                                    "stationtrack_station_id=" + DatabaseUtils.sqlEscapeString(stationId)
                                            + " AND _id<" + currentTrack.getDbId(),
                                    "_id DESC");
                }
                // The next track is the nearest higher _id in the station. If none exists, the
                // search wraps to the lowest _id below the current one. For example, with ids 5, 7
                // and 9 and current 9, the next track is 5, and a station with a single track gets
                // no next track.
                nextTrack = (Track)OfflineStationTrackTable.getInstance().findOne(
                        "stationtrack_station_id=" + DatabaseUtils.sqlEscapeString(stationId)
                                + " AND _id>" + currentTrack.getDbId(),
                        "_id ASC");
                if (nextTrack == null) {
                    nextTrack = (Track)OfflineStationTrackTable.getInstance().findOne(
                            "stationtrack_station_id=" + DatabaseUtils.sqlEscapeString(stationId)
                                    + " AND _id<" + currentTrack.getDbId(),
                            "_id ASC");
                }

                if (callback != null) {
                    // Integer.MIN_VALUE is passed as the ordinal, since these tracks come from
                    // local storage and not from a server response.
                    callback.onTracksLoaded(stationId, Integer.MIN_VALUE, previousTrack,
                            currentTrack, nextTrack);
                }
            }
        });
        thread.start();
    }

    @Override
    public void clearStation(String stationId) {
        // Clears the current track with notify set, then clears the previous and next ids.
        OfflineStationTable.getInstance().setTrack(stationId, null, true);
        OfflineStationTable.getInstance().setPrevNextTrack(stationId, null, null);
    }

    @Override
    public Station findStation(String stationId, boolean isMyStation, String stationType) {
        // isMyStation and stationType are ignored; the lookup uses only the station id.
        return OfflineStationTable.getInstance().findStation(stationId);
    }

    public void setSyncOnSignIn(boolean isSync) {
        this.syncOnSignIn = isSync;
    }

    @Override
    public void onSignIn(int result, UserInfo userInfo) {
        // The sign-in result and user info are not checked. A requested sync runs once as an
        // automatic sync, which still goes through the recent-sync and subscription checks, and
        // the flag is then cleared.
        if (this.syncOnSignIn) {
            Logger.info(TAG, "onSignIn",
                    "Call syncAllOfflineStations");
            getInstance().syncAllOfflineStations(false);
            this.syncOnSignIn = false;
        }
    }

    @Override
    public void onSignOut() {
        Logger.info(TAG, "onSignOut",
                "Call stopSyncAllOfflineStation");
        // Stopping first unregisters the receiver and empties the queue before the offline data is
        // cleared.
        getInstance().stopOfflineSync(true);

        this.clearOfflineData();
    }

    @Override
    public void onAccessTokenUpdated(String newAccessToken) {
        // Do nothing

    }

    /**
     * Removes the offline prefetch rows and clears the stream cache.
     */
    public void clearOfflineData() {
        // Clear offline station tables as well.
        PrefetchInfoTable.getInstance().deleteAllOffline();
        StreamCache.getInstance(MusicRadioApp.getAppContext()).clear();
    }

    /**
     * Static, so it reaches the manager's state only through getInstance.
     */
    private static class OfflineSystemChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                Logger.info(TAG, "OfflineSystemChangeReceiver", "Power disconnected");
                // Unplugging stops a run only when it is automatic and the update option requires
                // both Wi-Fi and charging.
                if (getInstance().isSyncing() && getInstance().isAutoSync()) {
                    Logger.info(TAG, "OfflineSystemChangeReceiver",
                            "Auto sync is in progress");
                    switch (SettingsFragment.getOfflineUpdateOptionSetting()) {
                        case SettingsFragment.SETTING_OFFLINE_UPDATE_OPTION_WIFI_AND_CHARGING:
                            OfflineManager.getInstance().requestOfflineSyncStop(context,
                                    false);
                            break;
                        default:
                            break;
                    }
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                if (getInstance().isSyncing() && getInstance().isAutoSync()) {
                    Logger.info(TAG, "OfflineSystemChangeReceiver",
                            "Wifi state is changed and Auto sync is in progress");
                    // Only an active network type other than 2 can stop the run, and only when the
                    // update option is one of the two Wi-Fi settings.
                    if (NetworkUtils.getActiveNetworkType() != 2) {
                        switch (SettingsFragment.getOfflineUpdateOptionSetting()) {
                            case SettingsFragment.SETTING_OFFLINE_UPDATE_OPTION_WIFI:
                            case SettingsFragment.SETTING_OFFLINE_UPDATE_OPTION_WIFI_AND_CHARGING:
                                Logger.info(TAG, "OfflineSystemChangeReceiver",
                                        "sync stop because of not allowed settings");
                                OfflineManager.getInstance().requestOfflineSyncStop(context,
                                        false);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
}
