/*
 * Keeps a queue of offline stations in the database and downloads them one at a time on a single
 * background thread. enqueue marks rows with sync_state 10, dequeue and dequeueAll write them back
 * to 30 or 0, and each then posts a reason code through ping. handleMessageCode runs only on the
 * handler thread: it picks the queued row with the lowest offline_station_order, wraps it in an
 * OfflineStationDownloader and starts it. The downloader reports back through the Listener
 * callbacks, which set the final sync_state and call dequeue with a completion, skip or cancel
 * reason, so the handler moves on until no row is queued and listeners hear onQueueEmpty.
 * currentDownloader is shared between caller threads and the handler thread, and completedStations
 * lets getSyncProgress report 100 for finished stations until the run ends.
 */
package com.samsung.radio.service.offline;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.provider.database.OfflineStationTable;
import com.samsung.radio.provider.database.OfflineStationTrackTable;
import com.samsung.radio.provider.database.PrefetchInfoTable;
import com.samsung.radio.service.cache.CachedTrack;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Queues offline station syncs and runs them one station at a time on a
 * dedicated HandlerThread, notifying {@link SyncListener}s about the progress.
 */
public class OfflineStationDownloadQueue implements OfflineStationDownloader.Listener {
    private static final String TAG = OfflineStationDownloadQueue.class.getSimpleName();

    /**
     * Created when the class is loaded, so the constructor starts the download thread then;
     * getInstance returns this one object.
     */
    private static final OfflineStationDownloadQueue INSTANCE = new OfflineStationDownloadQueue();
    /**
     * The station being downloaded, or null when idle; set on the handler thread in
     * handleMessageCode and cleared by dequeue, dequeueAll or onStationFailed, which can run on
     * other threads.
     */
    private OfflineStationDownloader currentDownloader = null;
    /**
     * True from the moment a station is picked for a run until the queue drains or a cancel-all is
     * handled; it makes the end-of-run onDequeued call happen once per run.
     */
    private boolean downloadStarted = false;
    /**
     * Station ids finished during the current run, mapped to their downloaders; filled by
     * onStationCompleted, read by getSyncProgress and cleared when the run ends.
     */
    private final HashMap<String, OfflineStationDownloader> completedStations = new HashMap<String, OfflineStationDownloader>();

    public static OfflineStationDownloadQueue getInstance() {
        return INSTANCE;
    }

    /**
     * The thread is started before the Handler is built because getLooper needs a started thread;
     * every message then runs one at a time on that thread.
     */
    private OfflineStationDownloadQueue() {

        downloadThread = new HandlerThread("OfflineStationDownloadQueue");
        downloadThread.start();

        handler = new Handler(downloadThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only arg1 is read, and it carries the reason code set by ping.
                handleMessageCode(msg.arg1);
            }

        };
    }

    private HandlerThread downloadThread;
    private Handler handler;

    /**
     * Copy-on-write, so addListener from any thread cannot disturb the loops over listeners on the
     * handler thread.
     */
    private final List<SyncListener> listeners = new CopyOnWriteArrayList<SyncListener>();

    /**
     * Listeners are never removed here, and adding the same one twice makes it get every callback
     * twice.
     */
    public void addListener(SyncListener queueListener) {
        this.listeners.add(queueListener);
    }

    /**
     * add a station to the work queue
     *
     * @param stationIds
     */
    public void enqueue(String... stationIds) {
        // Null or empty input returns without touching the database or posting a message.
        if (stationIds == null || stationIds.length <= 0) {
            Logger.error(TAG, "enqueue", "FAIL: Station id is empty");
            return;
        }

        Logger.info(TAG, "enqueue", "size : " + stationIds.length);
        for (String id : stationIds) {
            Logger.debug(TAG, "enqueue", "id : " + id);
            ContentValues contentValues = new ContentValues();
            // 10 marks the station as queued; getNextStationId only picks rows in this state.
            contentValues.put("sync_state", 10);
            // The id is escaped as a SQL literal before it goes into the where clause; an id with
            // no row updates nothing, but the ping still goes out.
            OfflineStationTable.getInstance().updateRows(contentValues, "offline_station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)));
        }

        // Reason 0 makes the handler pick a station if it is idle; if a downloader is already set,
        // startDownload is called on it again.
        ping(0);
    }

    /**
     * removes stations from the work queue
     *
     * @param reason
     * @param stationIds
     */
    public void dequeue(int reason, String... stationIds) {

        if (stationIds == null || stationIds.length <= 0) {
            Logger.error(TAG, "dequeue", "FAIL: Station id is empty");
            return;
        }

        if (stationIds != null && stationIds.length > 0) {
            Logger.info(TAG, "dequeue", "size : " + stationIds.length);
            for (String id : stationIds) {
                Logger.info(TAG, "dequeue", "station : " + id);
                Station station = OfflineStationTable.getInstance().findOne("offline_station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)));
                ContentValues values = new ContentValues();
                // A station synced before, with last sync time above 0, falls back to 30 so its
                // old sync stays marked; any other station goes back to 0.
                if(station != null && station.getLastSyncTime() > 0L) {
                    values.put("sync_state", 30);
                } else {
                    values.put("sync_state", 0);
                }
                OfflineStationTable.getInstance().updateRows(values, "offline_station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id)));

                // Runs on the caller's thread, not the handler thread, so currentDownloader is
                // checked and reset under a lock; the handler reads it once before starting it.
                synchronized (this) {
                    if (currentDownloader != null && id.equals(currentDownloader.getStationId())) {
                        currentDownloader.stopDownload();
                        currentDownloader = null;
                    }
                }
            }
        }

        // Posted after all rows are rewritten, so the handler cannot pick a station just removed;
        // the reason chooses the path, e.g. 11 starts the next queued station.
        ping(reason);
    }

    /**
     * removes all stations from the work queue and stops the current download
     *
     */
    public void dequeueAll(int reason) {

        // cancel all station sync scheduled if do not have LastSyncTime
        ContentValues contentValues = new ContentValues();
        contentValues.put("sync_state", 0);
        // Every row is rewritten, not only queued ones: rows with last_sync_time above 0 become
        // 30, the rest 0, and the two update counts are summed for the log.
        int updated = OfflineStationTable.getInstance().updateRows(contentValues, "last_sync_time<=0") + 0;

        // cancel all station sync scheduled if do have LastSyncTime
        contentValues.clear();
        contentValues.put("sync_state", 30);
        updated += OfflineStationTable.getInstance().updateRows(contentValues, "last_sync_time>0");
        Logger.info(TAG, "dequeueAll", "updated : " + updated);

        synchronized (this) {
            if (currentDownloader != null) {
                currentDownloader.stopDownload();
                currentDownloader = null;
            } else {
                // With no active downloader nothing can be stopped, so tracks left half-written by
                // an interrupted download are cleaned up instead.
                Logger.error(TAG, "dequeueAll", "downloading station is null. Check DB Track Status");
                initNotCompletedTracks();
            }
        }

        ping(reason);
    }

    /**
     * return the current download percent status for the specified station
     *
     * @param Id
     * @return
     */
    public int getSyncProgress(String Id) {
        // -1 means the station is neither downloading now nor finished in this run.
        int percent = -1;
        // Read once into a local so a reset to null by dequeue on another thread cannot land
        // between the check and the use.
        OfflineStationDownloader downloader = currentDownloader;
        if (downloader != null && downloader.getStationId().equals(Id)) {

            final long totalSize = downloader.getTotalSize();
            final long downloadedBytes = downloader.getDownloadedBytes();

            // An unknown or zero total reports 0 instead of dividing by zero.
            if (totalSize <= 0)
                percent = 0;
            else {
                // Multiplies before dividing so integer division keeps the percent: 3,000,000 of
                // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25; the long product avoids
                // overflow and anything above 100 is clamped.
                int tempPercent = (int) (downloadedBytes * 100 / totalSize);
                if (tempPercent > 100)
                    tempPercent = 100;
                percent = tempPercent;
            }
        } else if (completedStations.get(Id) != null) {
            percent = 100;
            Logger.debug(TAG, "getSyncProgress", "Already downloded!");
        } else {
            Logger.debug(TAG, "getSyncProgress", "it's not downloading & downloaded station. id : " + Id);
            percent = -1;
        }

        return percent;

    }

    private String getNextStationId() {
        // The lowest offline_station_order among queued rows wins, so the stored order decides,
        // not the order of enqueue calls.
        Station nextStation = OfflineStationTable.getInstance().findOne("sync_state=10", "offline_station_order ASC");

        if (nextStation != null) {
            return nextStation.getStationId();
        }

        return null;
    }

    private OfflineStationDownloader createNextDownloader() {

        String nextstation = getNextStationId();
        if (nextstation != null) {
            // The queue passes itself as listener, so the downloader's results come back through
            // the callbacks below.
            return new OfflineStationDownloader(nextstation, this);
        }

        return null;
    }

    /**
     * Messages are handled one after another on the single download thread, so handleMessageCode
     * never runs twice at once and reasons are processed in posting order.
     */
    public void ping(int reason) {
        final Message msg = Message.obtain();
        msg.arg1 = reason;
        handler.sendMessage(msg);
    }

    /**
     * SHOULD BE CALLED BY THE HANDLER THREAD
     */
    private void handleMessageCode(int reason){

        Logger.info(TAG, "internalPing", "mDownloadStarted : " + downloadStarted);
        try {
            switch (reason) {
                case 0:
                    Logger.info(TAG, "internalPing", "REQ_STATION_ENQUEUE");
                    // A new station is picked only when idle; a downloader that is already set is
                    // kept and just gets startDownload again below.
                    if (currentDownloader == null) {
                        currentDownloader = createNextDownloader();
                        if (currentDownloader == null) {
                            Logger.error(TAG, "internalPing", "No station is requested to sync");
                            return;
                        }

                        downloadStarted = true;

                        // schedulecount is every row in the table and currentcount the rows still
                        // queued, including the one just picked, e.g. 3 of 5; listeners hear
                        // onStationSyncStarted only when at least one row is queued.
                        int schedulecount = OfflineStationTable.getInstance().countAll();
                        int currentcount = OfflineStationTable.getInstance().countWhere("sync_state=10");
                        Logger.info(TAG, "internalPing", "Station enqueued : [" + currentcount + "/" + schedulecount + "]");
                        if (currentcount > 0) {
                            for (SyncListener listener : listeners) {
                                listener.onStationSyncStarted(currentDownloader.getStationId(), currentcount, schedulecount);
                            }
                        }
                    }

                    // Read once: a dequeue on another thread may reset the field meanwhile.
                    OfflineStationDownloader downloader = currentDownloader;
                    if (downloader != null) {
                        Logger.info(TAG, "internalPing", "Start downloading. Station ID : " + downloader.getStationId());
                        downloader.startDownload();
                    }
                    break;

                case 10:
                case 14:
                    Logger.info(TAG, "internalPing", "REQ_STATION_DEQUEUE_BY_CANCEL/SKIP");
                    // Cancel (10) and skip (14) announce their reason by broadcast, then share the
                    // completion path.
                    Intent sendIntent = new Intent("com.samsung.radio.service.ACTION_OFFLINE_STATION_SYNC_NOTIFY");
                    sendIntent.putExtra("param_reason", reason);
                    BroadcastHelper.sendWithPermission(MusicRadioApp.getAppContext(), sendIntent);
                    // fall through: continue with the next station like after a completed one

                case 11:
                    Logger.info(TAG, "internalPing", "REQ_STATION_DEQUEUE_BY_COMPLETE");

                    // currentDownloader is null here when dequeue cleared it for the finished
                    // station; if it still holds a downloader, that one is started again below.
                    if (currentDownloader == null) {
                        currentDownloader = createNextDownloader();
                        if (currentDownloader == null) {
                            // downloadStarted lets onDequeued fire once per run, while
                            // onQueueEmpty fires on every ping that finds no queued row.
                            if (downloadStarted) {
                                downloadStarted = false;
                                Logger.info(TAG, "internalPing", "Downloading completed. Downloaded station size : " + completedStations.size());
                                completedStations.clear();
                                for (SyncListener listener : listeners) {
                                    listener.onDequeued(reason);
                                }
                            }

                            for (SyncListener listener : listeners) {
                                listener.onQueueEmpty();
                            }

                            return;
                        }

                        // When another station follows, the reason is broadcast here as well, so
                        // 10 and 14 send it a second time.
                        Intent intent = new Intent("com.samsung.radio.service.ACTION_OFFLINE_STATION_SYNC_NOTIFY");
                        intent.putExtra("param_reason", reason);
                        BroadcastHelper.sendWithPermission(MusicRadioApp.getAppContext(), intent);

                        downloadStarted = true;

                        int schedulecount = OfflineStationTable.getInstance().countAll();
                        int currentcount = OfflineStationTable.getInstance().countWhere("sync_state=10");
                        Logger.info(TAG, "internalPing", "Start to sync next station : [" + currentcount + "/" + schedulecount + "]");
                        if (currentcount > 0) {
                            for (SyncListener listener : listeners) {
                                listener.onStationSyncStarted(currentDownloader.getStationId(), currentcount, schedulecount);
                            }
                        }
                    }

                    OfflineStationDownloader next = currentDownloader;
                    if (next != null) {
                        Logger.info(TAG, "internalPing", "Start downloading next station. Station ID : " + next.getStationId());
                        next.startDownload();
                    }
                    break;

                case 13:
                    Logger.info(TAG, "internalPing", "REQ_STATION_DEQUEUE_BY_STOP_ALL");
                    // fall through: stopping all is handled like cancelling all

                case 12:
                    Logger.info(TAG, "internalPing", "REQ_STATION_DEQUEUE_BY_CANCEL_ALL");

                    // Only the run state is reset and listeners told; stopping the downloader and
                    // rewriting rows has already been done by dequeueAll, which posts this reason.
                    downloadStarted = false;
                    completedStations.clear();
                    for (SyncListener listener : listeners) {
                        listener.onDequeued(reason);
                    }
                    break;

                default :
                    // nothing to do
                    break;
            }
        } catch(Exception e) {
            // The exception ends this message with an info log instead of leaving handleMessage.
            Logger.info(TAG, "internalPing", e.getMessage());
        }
    }

    // -- OfflineStationDownloader.Listener -- //
    @Override
    public void onStationStarted(String stationId) {

        // Reported by the downloader when it starts; the row goes to 20, so it counts neither as
        // queued (10) nor as synced (30).
        downloadStarted = true;

        // update STATUS - SYNC_PROCESSING
        OfflineStationTable.getInstance().updateSyncState(stationId, 20);
    }

    @Override
    public void onStationCompleted(String stationId, OfflineStationDownloader downloader) {

        Logger.info(TAG, "onStationDownloadCompleted", "station - " + stationId);

        // update STATUS
        int trackCount = OfflineStationTrackTable.getInstance().countWhere("stationtrack_station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(stationId)));
        if (trackCount >= 15) {
            // a station with at least 15 tracks counts as synced
            OfflineStationTable.getInstance().updateSyncState(stationId, 30);
        } else {
            OfflineStationTable.getInstance().updateSyncState(stationId, 0);
        }
        // Recorded before dequeue clears currentDownloader, so getSyncProgress goes straight from
        // the live percent to 100.
        completedStations.put(stationId, downloader);

        // Only the current station moves the queue on; dequeue then rewrites sync_state from
        // last_sync_time, stops this downloader, clears currentDownloader and posts 11 so the next
        // queued row starts.
        if (currentDownloader != null && currentDownloader.getStationId().equals(stationId)) {
            dequeue(11, stationId);
        }
    }

    @Override
    public void onStationRetry(String stationId, OfflineStationDownloader downloader) {
        Logger.info(TAG, "onStationDownloadError", "station - " + stationId);

        // update STATUS
        Station station = OfflineStationTable.getInstance().findOne("offline_station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(stationId)));
        int trackCount = OfflineStationTrackTable.getInstance().countWhere("stationtrack_station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(stationId)));
        ContentValues contentValues = new ContentValues();
        // Either way the row leaves state 10, so getNextStationId will not pick this station again
        // in the same run.
        if (station != null && station.getLastSyncTime() > 0L && trackCount >= 15) {
            // a previously synced station with at least 15 tracks stays synced
            contentValues.put("sync_state", 30);
        } else {
            contentValues.put("sync_state", 0);
        }

        OfflineStationTable.getInstance().updateModel(contentValues, station);
        if (currentDownloader != null && currentDownloader.getStationId().equals(stationId)) {
            // Reason 10 takes the cancel/skip path: the reason is broadcast, then the next queued
            // station starts.
            dequeue(10, stationId);
        }
    }

    @Override
    public void onStationFailed(String stationId, OfflineStationDownloader downloader) {
        Logger.info(TAG, "onStationDownloadCancelled", "station - " + stationId);

        // update STATUS
        Station station = OfflineStationTable.getInstance().findOne("offline_station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(stationId)));
        int trackCount = OfflineStationTrackTable.getInstance().countWhere("stationtrack_station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(stationId)));
        if (station == null) {
            Logger.info(TAG, "onStationDownloadCancelled", "station is already removed.");
            // Clearing currentDownloader first makes dequeueAll skip stopDownload and run
            // initNotCompletedTracks, which removes the partial tracks instead.
            currentDownloader = null;
            dequeueAll(12);
        } else {
            ContentValues contentValues = new ContentValues();
            if (station.getLastSyncTime() > 0L && trackCount >= 15) {
                // a previously synced station with at least 15 tracks stays synced
                contentValues.put("sync_state", 30);
            } else {
                contentValues.put("sync_state", 0);
            }
            OfflineStationTable.getInstance().updateModel(contentValues, station);
            // A failure ends the whole queue, not only this station: dequeueAll takes every row
            // out of state 10, stops the active downloader if one is still set and posts 12.
            dequeueAll(12);
        }
    }

    @Override
    public void onStationUpToDate(String stationId, OfflineStationDownloader downloader) {
        Logger.info(TAG, "onStationDownloadSkip", "station - " + stationId);

        // update STATUS
        Station station = OfflineStationTable.getInstance().findOne("offline_station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(stationId)));

        int trackCount = OfflineStationTrackTable.getInstance().countWhere("stationtrack_station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(stationId)));
        ContentValues contentValues = new ContentValues();
        if (station != null && station.getLastSyncTime() > 0 && trackCount >= 15) {
            // a previously synced station with at least 15 tracks stays synced
            contentValues.put("sync_state", 30);
        } else {
            contentValues.put("sync_state", 0);
        }
        OfflineStationTable.getInstance().updateModel(contentValues, station);

        if (currentDownloader != null && currentDownloader.getStationId().equals(stationId)) {
            // Reason 14 is the skip path: the reason is broadcast, then the next queued station
            // starts.
            dequeue(14, stationId);
        }
    }

    /**
     * Called from dequeueAll, under its lock, when no downloader is active; every track still in
     * status 10 or 11 is treated as left over from an interrupted download.
     */
    private void initNotCompletedTracks() {

        // tracks still downloading (10) or paused (11)
        ArrayList<Track> outTracks = (ArrayList<Track>) OfflineStationTrackTable.getInstance().fillList(
                "offline_station_track_status=10 OR offline_station_track_status=11", new ArrayList<Track>());
        // No such track means there is nothing to clean, so the prefetch data and track statuses
        // are left untouched.
        if (outTracks.size() == 0) {
            Logger.info(TAG, "initNotCompletedTracks",
                    "Offline Station Tracks is already initialized");
            return;
        } else {
            Logger.info(TAG, "initNotCompletedTracks", "Initialize Not Completed Station Tracks");

            // The count from this first deleteAll is the one that gets logged.
            int countstationtrack = OfflineStationTrackTable.getInstance().deleteAll(outTracks);

            OfflineStationTrackTable.getInstance().deleteAll(outTracks);
            Logger.info(TAG, "initNotCompletedTracks",
                    "clear " + countstationtrack + " track(s) from OfflineStationTrack");

            ArrayList<CachedTrack> tracks = new ArrayList<CachedTrack>();
            for (Track track : outTracks) {
                // Each removed track is turned into a CachedTrack built from station id, track id
                // and bitrate, so the matching entries can be deleted from PrefetchInfoTable;
                // tracks for which createDefault returns null are skipped.
                CachedTrack trackitem = CachedTrack.createDefault(track.getStationId(), track.getTrackId(), track.getBitrate(), true);

                if (trackitem == null) {
                    continue;
                }

                tracks.add(trackitem);
            }

            // Only after both deletions are the remaining station track statuses reset to 30.
            int prefetch = PrefetchInfoTable.getInstance().deleteAll(tracks);
            Logger.info(TAG, "initNotCompletedTracks", "clear " + prefetch + " track(s) from PrefetchInfo");

            // reset OfflineTrackStatus
            OfflineStationTrackTable.getInstance().updateStatusForStation((String) null, 30);
        }

    }

    /**
     * Every callback is made from handleMessageCode on the download thread; currentSchedule is the
     * number of rows still queued and totalSchedule the number of rows in the station table.
     */
    public interface SyncListener {
        public void onDequeued(int reason);
        public void onQueueEmpty();
        public void onStationSyncStarted(String stationId, int currentSchedule, int totalSchedule);
    }

}
