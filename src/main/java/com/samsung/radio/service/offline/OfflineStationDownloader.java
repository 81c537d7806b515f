/*
 * Downloads every track of one station for offline play and tracks how far the work has gone.
 * startDownload marks the downloader active and calls refreshStation, which either requests the
 * station's playlist from the server or hands the next queued track to the shared
 * SongDownloadManager. The API callback fills the server list and download queue and records the
 * tracks in the offline track table. Each finished or failed download clears currentTrack and
 * re-enters refreshStation, so tracks are fetched one at a time until the queue runs dry. The
 * outcome is reported through Listener, and signing out or stopDownload clears all state.
 */
package com.samsung.radio.service.offline;

import android.content.Intent;
import android.database.DatabaseUtils;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.account.SamsungAccountManager;
import com.samsung.radio.account.SamsungAccountManager.LoginListener;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.model.PlaylistState;
import com.samsung.radio.net.ResponseStatus;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.platform.download.DownloadListener;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.CoverArtProvider;
import com.samsung.radio.provider.database.OfflineStationTable;
import com.samsung.radio.provider.database.OfflineStationTrackTable;
import com.samsung.radio.provider.database.PrefetchInfoTable;
import com.samsung.radio.provider.database.StationTable;
import com.samsung.radio.provider.RadioContract.Prefetch;
import com.samsung.radio.service.cache.CachedTrack;
import com.samsung.radio.service.cache.PrefetchFactory;
import com.samsung.radio.service.manager.pizza.SongDownloadManager;
import com.samsung.radio.service.manager.pizza.SongDownloadManager.SongDownloadItem;
import com.samsung.radio.util.FileUtils;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ServerTime;
import com.samsung.radio.service.util.BitrateCalculator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Acts as its own callback for sign-out, the playlist API request and each song download, so all
 * three kinds of event drive the same state fields below.
 */
public class OfflineStationDownloader implements LoginListener, ApiListener, DownloadListener<SongDownloadItem> {
    private static final String LOG_TAG = OfflineStationDownloader.class.getSimpleName();

    /**
     * Shared across all instances so each downloader gets a distinct number for its log prefix,
     * telling apart two downloaders for the same station.
     */
    private static AtomicLong instanceCounter = new AtomicLong(0);
    private long instanceId;

    /**
     * Copy-on-write lists, so the loops over them in refreshStation and getTotalSize do not throw
     * when a download or API callback changes a list at the same time.
     */
    private final List<Track> storedTracks = new CopyOnWriteArrayList<Track>();
    private final List<Track> serverTracks = new CopyOnWriteArrayList<Track>();
    /**
     * Tracks still to be tried, consumed from the front by pickNextDownloadTrack; completedTracks
     * gathers those stored by onData or found already offline.
     */
    private final List<Track> downloadQueue = new CopyOnWriteArrayList<Track>();
    private final List<Track> completedTracks = new CopyOnWriteArrayList<Track>();

    public static interface Listener {
        public void onStationStarted(String stationId);
        public void onStationRetry(String stationId, OfflineStationDownloader downloader);
        public void onStationCompleted(String stationId, OfflineStationDownloader downloader);
        public void onStationFailed(String stationId, OfflineStationDownloader downloader);
        public void onStationUpToDate(String stationId, OfflineStationDownloader downloader);
    }

    /**
     * Non-null only while one track is handed to SongDownloadManager; downloadNextTrack submits
     * nothing while it is set, so at most one track is in flight per instance.
     */
    private Track currentTrack = null;
    private final Listener listener;

    /**
     * loadingFromServer is true between sending the playlist request and handling its answer, and
     * makes refreshStation return at once so only one request is pending.
     */
    private boolean active = false;
    private boolean loadingFromServer = false;
    /**
     * Grows by the bytes read in onData and by the estimated size of each failed track in onError,
     * so a skipped track still counts toward progress.
     */
    private long downloadedBytes = 0;
    private final String stationId;

    private Station station;

    /**
     * Registers for login events at construction so onSignOut can stop the download.
     */
    public OfflineStationDownloader(final String stationId, final Listener listener) {
        this.stationId = stationId;
        this.listener = listener;

        instanceId = instanceCounter.incrementAndGet();
        account = SamsungLogin.getInstance();
        account.addLoginListener(this);
    }

    public String logPrefix() {
        return LOG_TAG + "|" + instanceId +"|" + stationId;
    }

    public String getStationId() {
        return stationId;
    }

    /**
     * onStationStarted fires only when the downloader goes from inactive to active; a second call
     * while running just refreshes again.
     */
    public void startDownload() {
        Logger.info(logPrefix(), "downloadStation", "");
        final boolean startedActive = active;
        active = true;
        if (startedActive != active && listener != null) {
            listener.onStationStarted(getStationId());
        }

        refreshStation();
    }

    /**
     * Clears every list so a later startDownload finds serverTracks empty and fetches the playlist
     * afresh.
     */
    public void stopDownload() {
        Logger.info(logPrefix(), "stopDownloadStation", "Stop & Clear Downloading Tracks");
        active = false;

        storedTracks.clear();
        serverTracks.clear();
        completedTracks.clear();
        downloadQueue.clear();

        // Builds a request from the current track only to match and cancel it in the shared
        // manager; onData also drops its stream once active is false.
        SongDownloadItem removelTarget = SongDownloadItem.fromTrack(currentTrack, -1, -1);
        SongDownloadManager.getInstance().cancel(removelTarget);
        currentTrack = null;
    }

    /**
     * Estimates the full station size as bytes already received plus the computed size of every
     * queued track. For example, 3,000,000 bytes received and two queued tracks estimated at
     * 1,000,000 each give 5,000,000.
     */
    public long getTotalSize() {
        long downloadingBytes = 0;
        if(downloadQueue != null) {
            for(Track t : downloadQueue) {
                downloadingBytes += BitrateCalculator.bytesForMillisLong(t.getLength(), t.getBitrate());
            }
        }
        return downloadedBytes + downloadingBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    /**
     * Synchronized because it is re-entered from download and API callbacks; it decides whether to
     * fetch the playlist or download the next track.
     */
    public synchronized void refreshStation() {
        if(loadingFromServer) {
            Logger.info(logPrefix(), "ping", "loading tracks from server");
            return;
        }
        if(!active) {
            Logger.info(logPrefix(), "ping", "maybe cancelled");
            return;
        }
        // The station row is loaded once and reused; the API handler later uses it for its id and
        // to delete it.
        if(station == null) {
            Logger.info(logPrefix(), "ping", "load station info");
            station = OfflineStationTable.getInstance().findStation(getStationId());
        }

        boolean isFetchingNeeded = false;
        // An empty serverTracks means the playlist has not been fetched since start or stop; the
        // database list read here is only used for the log line.
        if(serverTracks.size() <= 0) {
            ArrayList<Track> trackList = OfflineStationTrackTable.getInstance().fillList(
                    "stationtrack_station_id=" + DatabaseUtils.sqlEscapeString(getStationId()), new ArrayList<Track>());
            Logger.debug(logPrefix(), "ping", "track size - " + trackList.size());
            isFetchingNeeded = true;
        }

        // Any track without a URL, or with an expired one, forces the whole playlist to be fetched
        // again, since a URL must be valid for the download to start.
        if(!isFetchingNeeded && (serverTracks.size() > 0)) {
            for(Track t : serverTracks) {
                if(t.getAudioUrl() == null || t.isUrlExpired()) {
                    Logger.info(logPrefix(), "ping", "url expired!!");
                    isFetchingNeeded = true;
                    break;
                }
            }
        }

        if(isFetchingNeeded) {
            Logger.info(logPrefix(), "ping", "no track list");
            // Set before clearing and sending so a re-entrant call during the request returns
            // early; onApiHandled clears it again.
            loadingFromServer = true;
            storedTracks.clear();
            serverTracks.clear();
            downloadQueue.clear();
            completedTracks.clear();

            // Falls back to a fixed station type when the station table has no row for this id.
            String stationType = "04";
            Station s = StationTable.getInstance().getStation(getStationId());
            if (s != null) {
                stationType = s.getStationType();
            }

            RadioApiClient.getInstance().getOfflineSongs(
                    -1, this,
                    getStationId(), stationType,
                    "64000", "aac", null);
        } else {
            downloadNextTrack();
        }
    }

    /**
     * Takes tracks off the front of the queue, checking each against the prefetch table. A track
     * already marked offline is moved to completedTracks and the loop goes on; a fully cached
     * non-offline track, a partial one or one with no cache entry stops the loop and is returned.
     * The result is null only when the queue is empty on entry.
     */
    private Track pickNextDownloadTrack() {
        Track candidate = null;

        if(downloadQueue != null && downloadQueue.size() > 0) {
            Logger.info(logPrefix(), "pickNextDownloadTrack", "remain items - " + downloadQueue.size());

            while(downloadQueue.size() > 0) {
                candidate = downloadQueue.remove(0);
                final CachedTrack cachedTrack = PrefetchInfoTable.getInstance().findByTrack(candidate, true);
                if(cachedTrack != null) {
                    if(cachedTrack.getCached() && !cachedTrack.getOffline()) {
                        Logger.info(logPrefix(), "pickNextDownloadTrack", "full stream!! but not offline track");
                        break;
                    } else if (cachedTrack.getOffline()) {
                        Logger.info(logPrefix(), "pickNextDownloadTrack", "full stream!! but not offline track");
                        completedTracks.add(candidate);
                    } else {
                        Logger.info(logPrefix(), "pickNextDownloadTrack", "partial~");
                        break;
                    }
                } else {
                    Logger.info(logPrefix(), "pickNextDownloadTrack", "no prefetched tracks.");
                    break;
                }
            }
        } else {
            Logger.error(logPrefix(), "pickNextTrack", "no array for downloading");
        }
        return candidate;
    }

    /**
     * Does nothing while a track is in flight. A null candidate ends the station; a candidate with
     * a valid URL is submitted with an end offset equal to its length; otherwise the playlist is
     * refreshed.
     */
    private void downloadNextTrack() {
        if(currentTrack == null) {
            Track candidate = pickNextDownloadTrack();
            Logger.info(logPrefix(), "downloadNextTrack", "candidate - " + candidate);

            if(candidate == null) {
                notifyStationCompleted();
            } else if(candidate.getAudioUrl() != null && !candidate.isUrlExpired()) { //downloading next item
                currentTrack = candidate;
                // Passes this object as the download listener, so onData, onError or onCancelled
                // follows for this item.
                SongDownloadManager.getInstance().submit(SongDownloadItem.fromTrack(candidate, -1, (int) candidate.getLength()),
                        SongDownloadManager.SongPriority.PRIORITY_OFFLINE_STATION_SONG, this);
            } else {
                Logger.error(logPrefix(), "downloadNextTrack", "url expired!!");
                refreshStation();
            }
        }
    }

    /**
     * Deletes the station's tracks whose status is neither 11 nor 20, together with their prefetch info.
     */
    private void clearNotContainedTracks() {
        // Runs once the queue is empty: rows with codes 11 and 20 are the ones kept, then every
        // remaining row for the station is set to 30, which onApiHandled counts on the next
        // refresh to tell an existing offline copy from a new one.
        Logger.info(logPrefix(), "clearNotContainedTracks", "Clear [" + getStationId() + "] Not Contained Station Tracks");

        ArrayList<Track> notContainedTracks = OfflineStationTrackTable.getInstance().fillList(
                "stationtrack_station_id=" + DatabaseUtils.sqlEscapeString(getStationId()) +
                        " AND offline_station_track_status<>11 AND offline_station_track_status<>20",
                new ArrayList<Track>());

        int deleted = OfflineStationTrackTable.getInstance().deleteAll(notContainedTracks);
        OfflineStationTrackTable.getInstance().deleteAll(notContainedTracks);
        Logger.info(logPrefix(), "clearNotContainedTracks", "clear " + deleted + " tracks from OfflineStationTrack");

        ArrayList<CachedTrack> cachedTracks = new ArrayList<CachedTrack>();
        // Prefetch rows are matched through default CachedTrack keys built from station, track and
        // bitrate, since the delete call takes CachedTrack objects.
        for(Track t: notContainedTracks) {
            CachedTrack cachedTrack = CachedTrack.createDefault(t.getStationId(), t.getTrackId(),
                    t.getBitrate(),true);
            if(cachedTrack != null) {
                cachedTracks.add(cachedTrack);
            }
        }
        deleted = PrefetchInfoTable.getInstance().deleteAll(cachedTracks);
        Logger.info(logPrefix(), "clearNotContainedTracks", "clear " + deleted + " tracks from PrefetchInfo");

        OfflineStationTrackTable.getInstance().updateStatusForStation(getStationId(), 30);
    }

    /**
     * Keeps only server tracks that already have a row for this station in storedTracks; contains
     * relies on Track equality.
     */
    private void filterStoredTracks(final String stationId, final ArrayList<Track> myTracks) {
        ArrayList<Track> stored = OfflineStationTrackTable.getInstance().fillList(
                "stationtrack_station_id=" + DatabaseUtils.sqlEscapeString(stationId), new ArrayList<Track>());
        for(Track t : myTracks) {
            if(stored.contains(t)) {
                storedTracks.add(t);
            }
        }
    }

    ////////////////////////////////////////////////////////////
    // DownloadListener
    ////////////////////////////////////////////////////////////
    @Override
    public void onStart(SongDownloadItem request) {
    }

    /**
     * Reads the whole track into memory in 100 KB chunks before storing it as one chunk, so a
     * stream cut off partway leaves nothing stored. The finally block always clears currentTrack
     * and calls refreshStation, which starts the next track or, once inactive, returns at once.
     */
    @Override
    public void onData(SongDownloadItem request, InputStream data) throws IOException {
        int readed = 0;

        final byte[] buf = new byte[1024*100];
        try {
            if (active && currentTrack != null) {
                // Copies the cover art into the station's cache before the audio is read.
                CoverArtProvider.CoverArtCache.getInstance(MusicRadioApp.getAppContext()).copyCoverArt(currentTrack.getStationId(),
                currentTrack.getAlbumArtUrl());

                // Buffer whole audio stream to single byte array.
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while ((readed = data.read(buf)) != -1) {
                    // Checked per chunk so stopDownload ends the read early; returning here still
                    // runs the finally block.
                    if (!active) {
                        Logger.error(logPrefix(), "onChunkDownloaded", "maybe track downloading cancelled. track - " + request.getTrackId());
                        return;
                    }
                    baos.write(buf, 0, readed);
                    downloadedBytes += readed;
                }

                if (active) {
                    Logger.info(logPrefix(), "onChunkDownloaded", "stream download done. bytes size - " + baos.size());

                    // download completed, Let's put this into cache db
                    try {
                        // Stored under the request's end offset, which downloadNextTrack set to
                        // the track length. Status 11 is written after the store, so a failed
                        // store leaves the row unmarked, but the track is still added to
                        // completedTracks.
                        PrefetchFactory.createBuffer(MusicRadioApp.getAppContext()).
                                storeChunk(getStationId(), request.getTrackId(), request.getEndOffset(), baos.toByteArray());
                        FileUtils.closeQuietly(baos);
                        OfflineStationTrackTable.getInstance().updateStatus(getStationId(), request.getTrackId(),
                                11);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    completedTracks.add(currentTrack);
                } else {
                    Logger.error(logPrefix(), "onChunkDownloaded", "maybe track downloading cancelled. track - " + request.getTrackId());
                    return;
                }
            } else {
                Logger.error(logPrefix(), "onChunkDownloaded", "null or not downloading");
            }
        } catch(Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            currentTrack = null;
            refreshStation();
        }
    }

    @Override
    public void onCancelled(SongDownloadItem request) {
        Logger.info(logPrefix(), "onDownloadCancel", "DownloadTrack:" + request);

        if (listener != null) {
            listener.onStationFailed(getStationId(), this);
        }
    }

    @Override
    public void onPreempted(SongDownloadItem request) {
    }

    /**
     * A failed track gets code 40 and is treated as skipped: its estimated size is added to
     * downloadedBytes and the next step depends on how many tracks remain usable.
     */
    @Override
    public void onError(SongDownloadItem request, int errorCode) {
        final Track track = OfflineStationTrackTable.getInstance().getTrackById(request.getTrackId());
        long downloadedEstimation = BitrateCalculator.bytesForMillisLong(track.getLength(), track.getBitrate());

        Logger.info(logPrefix(), "onDownloadError",
                "trackId:" + request.getTrackId() + " error:" + errorCode);

        OfflineStationTrackTable.getInstance().updateStatus(getStationId(), request.getTrackId(),
                40);
        currentTrack = null;
        downloadedBytes += downloadedEstimation;
        int skipped = OfflineStationTrackTable.getInstance().countByStatus(getStationId(), 40);
        Logger.info(logPrefix(), "onDownloadError", "The "+skipped+" track(s) is SKIPED download");

        // With 20 server tracks and 4 skipped, 16 remain and the queue goes on; with 5 skipped
        // only 15 remain, so the listener is asked to retry instead.
        if(serverTracks.size()-skipped > 15) {
            refreshStation();
        } else if (listener != null) {
            listener.onStationRetry(getStationId(), this);
        } else {
            Logger.error(logPrefix(), "onDownloadError", "Callback is null ignore");
        }
    }

    ////////////////////////////////////////////////////////////
    // ApiListener
    ////////////////////////////////////////////////////////////
    @Override
    public void onApiCalled(int localRequestId, int aenasApiId, int requestType) {
    }

    @Override
    public void onApiHandled(int localRequestId, int aenasApiId, int requestType, int responseType, Object instance, Object errorResult) {
        Logger.info(logPrefix(), "onApiHandled", "reqType - " + requestType + ", resType - " + responseType);

        // Responses that arrive after stopDownload are dropped and loadingFromServer is cleared, so
        // a later startDownload can request the playlist again.
        if(!active) {
            loadingFromServer = false;
            return;
        }

        switch (requestType) {
            // Only the offline song request type is handled; any other type just clears
            // loadingFromServer at the end.
            case 1110:

                if (responseType == 0) {
                    if (instance instanceof PlaylistState) {
                        PlaylistState playlist = (PlaylistState) instance;
                        ArrayList<Track> serviceTracks = playlist.getTracks();

                        OfflineStationTable.getInstance().updateLastApiResponse(playlist.getStationName(),
                                ServerTime.getAdjustedTimeMillis());

                        // check downloaded tracks
                        final int expiredTracks = OfflineStationTrackTable.getInstance().countByStatus(
                                station.getStationId(), 30);
                        // too few tracks to take the station offline
                        if(serviceTracks.size() < 15) {
                            Logger.error(logPrefix(), "onApiHandled", "This station has less than 15 tracks.");
                            if(expiredTracks > 0) {
                                Logger.error(logPrefix(), "onApiHandled", "This station updating is not necessary");
                                loadingFromServer = false;
                                if (listener != null) {
                                    listener.onStationUpToDate(getStationId(), this);
                                }
                                return;
                            }

                            Logger.error(logPrefix(), "onApiHandled", "This station has less than 15 tracks. do not download");
                            OfflineStationTable.getInstance().deleteModel(station);
                            showError(5101L,
                                    MusicRadioApp.getAppContext().getApplicationContext().getString(R.string.mr_this_station_cannot_be_downloaded));

                            return;
                        }
                        // Sums the computed size of each track in the playlist, using the same
                        // formula as getTotalSize.
                        long total = -1;
                        for(Track t : serviceTracks) {
                            total += BitrateCalculator.bytesForMillisLong(t.getLength(), t.getBitrate());
                        }

                        // The free space check runs only for a first download; with an existing
                        // copy the playlist is accepted without it.
                        if(expiredTracks == 0) {
                            if(total > getAvailableStorage()) {
                                showError(10012L, MusicRadioApp.getAppContext().getString(R.string.mr_station_not_enough_memory_download));
                                return;
                            }
                        }

                        filterStoredTracks(getStationId(), serviceTracks);

                        // Nothing is downloaded when every playlist track is stored and every
                        // stored row carries code 30, that is when the copy matches the server.
                        if(storedTracks.size() == serviceTracks.size() && storedTracks.size() == expiredTracks) {
                            Logger.info(logPrefix(), "onApiHandled", "Downloaded station already newest tracks.");
                            listener.onStationUpToDate(getStationId(), this);
                            return;
                        } else {
                            // The queue is filled from serverTracks in playlist order. Tracks
                            // already stored get code 20 so clearNotContainedTracks keeps them,
                            // and pickNextDownloadTrack passes over them if the prefetch table
                            // marks them offline.
                            serverTracks.addAll(serviceTracks);
                            downloadQueue.addAll(serverTracks);
                            int inserted = OfflineStationTrackTable.getInstance().insertAllInTransaction(serviceTracks);
                            Logger.info(logPrefix(), "onApiHandled",
                                    "offline station - " + playlist.getStationName() + ", track size - " + serviceTracks.size() + " insert - " + inserted);

                            // current saved tracks also, but expired.
                            OfflineStationTrackTable.getInstance().updateStatusForTracks(storedTracks, 20);
                        }
                    }
                    // Clearing the flag before refreshStation matters: with serverTracks now
                    // filled and URLs fresh, the refresh goes on to downloadNextTrack instead of
                    // fetching again.
                    loadingFromServer = false;
                    refreshStation();
                    break;
                } else { //failed
                    if (errorResult instanceof ResponseStatus) {
                        Logger.error(logPrefix(), "onApiHandled", "instance are FailureResponse");

                        ResponseStatus failureResponse = (ResponseStatus) errorResult;

                        // Kept as the code only when no response status is given, so the error
                        // report still carries a number.
                        int errorCode = -888;
                        String message = null;
                        if (failureResponse != null) {
                            errorCode = failureResponse.getCode();
                            message = failureResponse.getMessage();
                        }

                        Logger.info(logPrefix(), "onApiHandled", "errorCode - " + errorCode);

                        // Codes 4101, 5004 and 5101 delete the station row and then also store its
                        // id like 5005; every failure, listed or not, then reaches showError.
                        switch (errorCode) {
                            case 4101:
                            case 5004:
                            case 5101:
                                OfflineStationTable.getInstance().deleteModel(station);
                                // this no break is intentional
                            case 5005:
                                // remember the removed station id
                                PreferencesHelper.putString(
                                        "com.samsung.radio.remove.stationid", station.getStationId()
                                );
                            default:
                                // the error message is handled below
                                break;
                        }

                        showError(errorCode, message);
                        return;
                    } else {
                        Logger.error(logPrefix(), "onApiHandled",
                                "responseType: " + responseType + ", errorResult is NULL");
                        showError(-1L, "");
                        return;
                    }
                }

            default:
                break;
        }

        loadingFromServer = false;
    }

    /**
     * Broadcasts the error number and message as an intent sent with a permission, then reports
     * the station as failed, so the listener can move on to another station.
     */
    public void showError(long errorNo, String errorMsg) {
        final Intent errorIntent = new Intent("com.samsung.radio.service.error_report");
        errorIntent.putExtra("com.samsung.radio.service.errorNo", (int) errorNo);
        errorIntent.putExtra("com.samsung.radio.service.errorMsg", errorMsg);
        if (MusicRadioApp.getAppContext().getApplicationContext() != null) {
            BroadcastHelper.sendWithPermission(MusicRadioApp.getAppContext(), errorIntent);
        }

        if (listener != null) {
            listener.onStationFailed(getStationId(), this);
        }
    }

    /**
     * Prunes rows outside the kept set and marks the rest with code 30 before telling the
     * listener, so the next refresh sees the station as having an offline copy.
     */
    protected void notifyStationCompleted() {
        Logger.info(logPrefix(), "onStationDownloadCompleted", "station - " + getStationId());
        clearNotContainedTracks();
        if (listener != null) {
            listener.onStationCompleted(getStationId(), this);
        }
    }

    @Override
    public String toString() {
        return "station - " + getStationId() + ", " + super.toString();
    }

    /**
     * The free cache space checked against the playlist size before a first download.
     */
    private long getAvailableStorage() {
        return Prefetch.getFreeCacheSpace(MusicRadioApp.getAppContext().getApplicationContext());
    }

    private SamsungAccountManager account;
    ////////////////////////////////////////////////////////////
    // Login Listener
    ////////////////////////////////////////////////////////////
    @Override
    public void onSignIn(int resultCode, UserInfo userInfo) {
    }

    @Override
    public void onSignOut() {
        stopDownload();
    }

    @Override
    public void onAccessTokenUpdated(String accessToken) {
    }
}
