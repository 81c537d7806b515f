/*
 * Records track plays, reports play-time adjustments, manages favorite tracks and downloads lyrics
 * for the radio service. saveTrack writes a play report to history and queues it with SyncManager.
 * saveTrackWithRange and replaceTrack read the track's logged play events and build an
 * AdjustmentEvent for callAdjustmentApi, which reports it online or dispatches it to pending sync
 * in offline mode. verifyStation starts an asynchronous lyrics GET whose LyricsResponseHandler
 * stores or deletes the lyrics and answers through sendResponse. That answer uses the requestId
 * field set by verifyStation and the callback kept by setCallback.
 */
package com.samsung.radio.service.manager.pizza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.AdjustmentEvent;
import com.samsung.radio.model.Lyrics;
import com.samsung.radio.model.PlayHistoryItem;
import com.samsung.radio.model.PlayReport;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.model.TrackPlay;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.PendingSyncManager;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.platform.net.HttpGetRequest;
import com.samsung.radio.platform.net.HttpManager;
import com.samsung.radio.platform.net.HttpRequest;
import com.samsung.radio.platform.net.HttpResponseCallback;
import com.samsung.radio.provider.database.AllStationTable;
import com.samsung.radio.provider.database.FavoriteTrackTable;
import com.samsung.radio.provider.database.LyricsTable;
import com.samsung.radio.provider.database.OfflineStationTable;
import com.samsung.radio.provider.database.PlayHistoryTable;
import com.samsung.radio.provider.database.StationTrackTable;
import com.samsung.radio.provider.database.TrackDao;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.service.manager.ISongManager;
import com.samsung.radio.service.playback.event.PlayEventLog;
import com.samsung.radio.service.util.DateUtils;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.synclyric.SyncLyricManager;
import com.samsung.radio.util.DeviceIdentity;
import com.samsung.radio.util.FileUtils;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ServerTime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the ISongManager singleton and as its own ApiListener for reportTrackPlays, whose
 * callbacks here do nothing.
 */
public class SongManagerImpl implements ApiListener, ISongManager {

    // callback setting
    public RadioBaseService.ServiceCallback serviceCallback = null;

    /**
     * Holds the id last passed to verifyStation; sendResponse reports every result under it, so a
     * response for an earlier request carries whichever id was set last.
     */
    private int requestId;
    private static ISongManager instance;

    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, VerifyTarget> verifyTargets = new HashMap<Integer, VerifyTarget>();

    public static ISongManager getInstance() {
        if (instance == null) {
            instance = new SongManagerImpl();
        }
        return instance;
    }

    /**
     * Writes a finished play to play history and queues it for sync, returning false at the first
     * step that fails.
     */
    @Override
    public boolean saveTrack(Track track, int playTime) {
        // check for invalid work.
        if (track == null) {
            Logger.error("SongManager", "addToRecentlyPlayed", "track null!!");
            return false;
        }

        // Ensure that the song has been played for enough time to record it.
        if (!(track.getOffset() <= 15 * 1000 && playTime > 15 * 1000)) {
            // Example: offset 10000 with playTime 20000 passes; offset 16000, or playTime of
            // exactly 15000, returns here.
            return false;
        }

        Station station;
        // In offline mode the offline station table is read, otherwise the full station table;
        // either way the id goes through stationSelection.
        if (!OfflineManager.getInstance().isOfflineMode()) {
            station = (Station) AllStationTable.getInstance().findOne(
                    stationSelection(track.getStationId()));
        } else {
            station = OfflineStationTable.getInstance().findOne(
                    stationSelection(track.getStationId()));
        }

        // If this station model could not be created, we can't properly report
        // that the song was
        // played.
        if (station == null) {
            return false;
        }

        // Add this track to the play history
        String playEndTimeStr = DeviceIdentity.getCurrentUtcTimeString();
        // The same UTC string feeds both the history row and the sync entry, so both share one end
        // time.
        long curEndTimeMillis = DateUtils.parseDateToMillis(playEndTimeStr);
        PlayReport playReport = PlayReport.create(playTime, playEndTimeStr, track, station);
        // A negative insert result means the history row was not written, and nothing is queued.
        if (PlayHistoryTable.getInstance().insertModel(playReport) < 0) {
            Logger.error("SongManager", "addToRecentlyPlayed",
                    "Could not add track to recently played with track ID " + track.getTrackId());
            return false;
        }
        Logger.info("SongManager", "addToRecentlyPlayed", "playing time - " + playTime);

        // Add track to sync
        return SyncManager.getInstance().queueTrackSync(track, playTime, curEndTimeMillis, station);
    }

    /**
     * Splits the receipt on semicolons and hands the ids to SyncManager with the package id;
     * "a;b;c" gives three ids. A null receipt throws at split, requestId is ignored, and the
     * result is always true.
     */
    @Override
    public boolean verifyTrack(int requestId, String receipt, int packageId) {
        List<String> trackIds = Arrays.asList(receipt.split(";"));
        SyncManager.getInstance().verifyTracks(trackIds, packageId);

        Logger.debug("SongManager", "verifyTracks", "verifyTracks VerifyTracks");
        return true;
    }

    /**
     * Handles one lyrics download. The static pending set is shared by all handlers, so
     * verifyStation can refuse a second request for a track already in flight.
     */
    public static class LyricsResponseHandler implements HttpResponseCallback {
        /**
         * Entries are added by verifyStation after the request is queued. They are removed on a
         * read error, on a transport exception, or when the stored lyrics carry the same track id.
         */
        public static Set<String> pendingTrackIds = new HashSet<String>();
        public SongManagerImpl owner;
        /**
         * The id the request was made for; it is used for failure responses and for clearing the
         * pending entry.
         */
        private String trackId;

        /** Add a transaction to our list so we know it was requested. **/
        public static void addPending(String trackId) {
            pendingTrackIds.add(trackId);
        }

        /** Check to see if it is pending */
        public static boolean isPending(String trackId) {
            return pendingTrackIds.contains( trackId );
        }

        public LyricsResponseHandler(SongManagerImpl owner, String trackId) {
            this.owner = owner;
            this.trackId = trackId;
        }

        /**
         * Reads the whole body, then decodes it as raw sync lyrics or as JSON depending on the
         * CNSyncLyrics feature. It stores non-empty text and sends status 0, otherwise status 1.
         * The HTTP status code is only logged, so an error body is still decoded.
         */
        @Override
        public void handleHttpResponse(InputStream data, int responseStatusCode,
                Map<String, List<String>> responseHeaders, HttpRequest request)
                throws UnsupportedEncodingException {
            Logger.debug("SongManager", "handleHttpResponse",
                    "SongManager_Lyrics responseStatusCode: " + responseStatusCode);
            // initialize the buffer for bos
            final byte[] rgb = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
                int n;
                // read returns -1 at end of stream; a zero-length read just loops again.
                while ((n = data.read(rgb)) >= 0) {
                    bos.write(rgb, 0, n);
                }
            } catch (IOException e) {
                Logger.warn("SongManager", "handleHttpResponse", "Response bad read" + e);
                // The pending entry is cleared before the failure response so that a later request
                // can start.
                pendingTrackIds.remove(trackId);
                owner.sendResponse(1, trackId);
                return;
            }

            // convert bos into byte[]
            final byte[] byteContent = bos.toByteArray();
            String rawLyricsContent;

            // Whether support short sync lyrics. If support, process short sync lyrics. If not, process normal lyrics
            if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CNSyncLyrics)) {

                Lyrics lyrics = new Lyrics();
                // In this branch the track id comes from a lookup on the request URL, not from the
                // id given at construction.
                String getTrackId = TrackDao.getInstance().getTrackIdFromLyricUrl(request.getUrl().toString());

                // The encoding is chosen from the raw bytes: GB18030 when detected, UTF-8
                // otherwise.
                if (SyncLyricManager.getInstance().isGb18030Encoded(byteContent)) {
                    rawLyricsContent = new String(byteContent, "GB18030");
                } else {
                    rawLyricsContent = new String(byteContent, "UTF-8");
                }

                // The sync flag records whether the text passes the sync lyric check; non-sync
                // text is still stored.
                if (SyncLyricManager.getInstance().isValidSyncLyric(rawLyricsContent)) {
                    lyrics.setSyncSupported(true);
                } else {
                    lyrics.setSyncSupported(false);
                }

                lyrics.setLyricsText(rawLyricsContent);

                lyrics.setTrackId(getTrackId);

                // The lyrics URL is the request URL here, and the downloaded text is kept as the
                // lyrics text.
                lyrics.setLyricsUrl(request.getUrl().toString());

                Logger.debug("SongManager", "handleHttpResponse",
                        "lyrics.getTrackId(): " + getTrackId);
                Logger.debug("SongManager", "handleHttpResponse",
                        "lyrics.getLyrics(): " + (lyrics.getLyricsText()));

                Logger.debug("SongManager", "handleHttpResponse",
                        "lyrics.SyncLyricsUrl(): " + (lyrics.getLyricsUrl()));

                // Null or empty text passes the model to deleteModel and reports failure with the
                // looked-up id.
                if (lyrics.getLyricsText() == null || lyrics.getLyricsText().equals("")) {
                    LyricsTable.getInstance().deleteModel(lyrics);
                    owner.sendResponse(1, getTrackId);
                } else {
                    LyricsTable.getInstance().insertOrUpdate(lyrics);
                    owner.sendResponse(0, getTrackId);
                }

                // The pending entry is cleared only when the looked-up id equals the constructed
                // one; otherwise it stays, and later verifyStation calls for that track return
                // false.
                if (trackId != null && trackId.equals(lyrics.getTrackId())) {
                    pendingTrackIds.remove(trackId);
                }

            } else {
                // The body is always decoded as UTF-8 here, and responses in this branch use the
                // constructed trackId.
                rawLyricsContent = new String(byteContent, "UTF-8");
                // parse requested json file from byte array into lyrics
                // instance
                Lyrics lyrics = Lyrics.parse(new JsonReader(new StringReader(rawLyricsContent)));

                Logger.debug("SongManager", "handleHttpResponse",
                        "baos.toString(): " + bos.toString());
                Logger.debug("SongManager", "handleHttpResponse",
                        "lyrics.getLyrics(): " + (lyrics.getLyricsText()));
                Logger.debug("SongManager", "handleHttpResponse",
                        "lyrics.getTrackId(): " + (lyrics.getTrackId()));
                // Same empty check as the sync branch, but the response carries the constructed
                // id.
                if (lyrics.getLyricsText() == null || lyrics.getLyricsText().equals("")) {
                    LyricsTable.getInstance().deleteModel(lyrics);
                    owner.sendResponse(1, trackId);
                } else {
                    // insert lyric data into LyricsTable
                    LyricsTable.getInstance().insertOrUpdate(lyrics);
                    owner.sendResponse(0, trackId);
                }

                // Here the id compared is the one parsed from the JSON.
                if (trackId != null && trackId.equals(lyrics.getTrackId())) {
                    pendingTrackIds.remove(trackId);
                }
            }

        }

        /**
         * On a transport failure it clears the pending entry, reports status 1 for the constructed
         * id and prints the stack trace.
         */
        @Override
        public void handleHttpResponseException(Exception e, HttpRequest request) {
            Logger.debug("SongManager", "handleHttpResponseException",
                    "SongManager_Lyrics handleHttpResponseException");

            // If some exception has occured, remove the track ID from pending
            // transactions.
            pendingTrackIds.remove(trackId);

            owner.sendResponse(1, trackId);

            e.printStackTrace();

        }
    }

    /**
     * Starts an asynchronous HTTP GET for the lyrics at url and returns true only when HttpManager
     * accepted the request. It returns false for an already pending track, a null or empty url, a
     * malformed url or a ConnectException; the last three also send status 1.
     */
    @Override
    public boolean verifyStation(int requestId, String trackId, String url) {
        boolean hasStarted = false;
        Logger.debug("SongManager", "requestLyrics", "requestLyrics Lyrics start");
        // Stored before any check, so the early failure response below uses this request's id.
        this.requestId = requestId;

        // If the track ID is already being requested, ignore this
        if (LyricsResponseHandler.isPending(trackId)) {
            return hasStarted;
        }

        // If URL is invalid, report error
        if (url == null || url.equals("")) {
            sendResponse(1, trackId);
            return hasStarted;
        }

        final URL getUrl;
        try {
            getUrl = new URL(url);
            final HttpGetRequest getRequest = new HttpGetRequest(getUrl);
            final LyricsResponseHandler httpResponseHandler = new LyricsResponseHandler(this,
                    trackId);

            // get lyrics server response by HTTP Get Request
            try {
                HttpManager.accessDataAsync(getRequest, httpResponseHandler);
                // The track is marked pending only after accessDataAsync returns without throwing,
                // so a failed start leaves no entry.
                LyricsResponseHandler.addPending(trackId);
                hasStarted = true;
                return hasStarted;

            } catch (ConnectException e) {
                // if go in Connection Exception, send to response UI
                e.printStackTrace();

            }

        } catch (MalformedURLException e) {
            // If MalformedULException occurs , send to response UI
            e.printStackTrace();
        }

        // send failure response in each exception case
        sendResponse(1, trackId);

        // Reached only on failure paths, because success returns inside the try.
        Logger.debug("SongManager", "requestLyrics", "SongManager_Lyrics end");
        return hasStarted;
    }

    /**
     * Reports a one-time adjustment once playing time reaches the track's settlement threshold,
     * marks the track adjusted and logs an analytics intent. Returns true only when the report was
     * built; the threshold argument is used only to compute elapsed time.
     */
    @Override
    public boolean saveTrackWithRange(Track track, int threshold, int playingTime, boolean isNewAdId) {
        if (track == null) {
            Logger.error("SongManager", "adjustmentTracks", "track null!!");
            return false;
        }

        boolean doit = false;
        long stop_time = ServerTime.getAdjustedTimeMillis();
        long start_time = 0;
        
        // All three conditions must hold: adjustment still 0, a positive settlement threshold, and
        // playingTime at or past it. For example, threshold 30000 with playingTime 29999 does
        // nothing.
        if (track.getAdjustment() == 0 && track.getSettlementThreshold() > 0 && playingTime >= track.getSettlementThreshold()) {
            Logger.info("SongManager", "adjustmentTracks", "threshold - " + track.getSettlementThreshold() + ", playing - " + playingTime + ", adjustmented - " + track.getAdjustment());
            // The start time is the timestamp of the first PL event logged for this station and
            // track; later PL events fail the start_time == 0 test.
            for (PlayHistoryItem event : PlayEventLog.getInstance().getEventsForTrack(track.getStationId(), track.getTrackId())) {
                Logger.verbose("SongManager", "adjustmentTracks", "event - " + event);
                if ("PL".equals(event.getItemType()) && (start_time == 0)) {
                	start_time = event.getTimestamp();
                }
            }
    
            AdjustmentEvent adjust = new AdjustmentEvent();
            adjust.setEventType("09");
            
            // Elapsed time is playingTime minus threshold, e.g. 45000 - 10000 = 35000 ms. A
            // negative value is logged, and dumped to a logcat file when Logger.isLoggable(5)
            // holds, but it is still reported.
            long elapsedTime = playingTime - threshold;
            if (elapsedTime < 0) {
                Logger.error("SongManager", "adjustmentTracks",
                        "playing - " + playingTime + ", start - " + threshold + ", elapsed - " + elapsedTime);
                if (Logger.isLoggable(5)) {
                    FileUtils.dumpLogcat(MusicRadioApp.getAppContext(), "SongManager_adjustmentTracks_elapsedTime_under_zero");
                }
            }
            
            adjust.setMillisElapsed(elapsedTime);
            adjust.setEventDate(ServerTime.getAdjustedTimeString());
            
            // Without a PL event, the start is back-computed from now: stop 100000 with elapsed
            // 35000 gives start 65000.
            if (start_time <= 0) {
                start_time = stop_time - elapsedTime;
                Logger.info("SongManager", "adjustmentTracks", "update start time.");
            }
            
            callAdjustmentApi(track, adjust, start_time, stop_time, isNewAdId);
            doit = true;

            // Persisting adjustment 1 makes the adjustment == 0 test block a second report for
            // this track.
            track.setAdjustment(1);
            StationTrackTable.getInstance().updateAdjustment(track);
            
            // Log
            Intent intent = new Intent( "com.samsung.radio.submitlog.TRACK_ADJUSTMENT" );
            // The station lookup mirrors saveTrack; a missing station only drops the station
            // extras from the intent.
            Station station;
            if (!OfflineManager.getInstance().isOfflineMode()) {
                station = (Station) AllStationTable.getInstance().findOne(
                        stationSelection(track.getStationId()));
            } else {
                station = OfflineStationTable.getInstance().findOne(
                        stationSelection(track.getStationId()));
            }
            if (station != null) {
                intent.putExtra( "GenreName", station.getGenreName() );
                intent.putExtra( "GenreID", station.getGenreId() );
                intent.putExtra( "StationID", station.getStationId() );
                intent.putExtra( "StationName", station.getStationTitle() );
                intent.putExtra( "StationType", station.getStationType() );
            }
            intent.putExtra( "TrackID", track.getTrackId() );
            intent.putExtra( "TrackName", track.getTrackTitle() );
            intent.putExtra( "TrackAlbumID", track.getAlbumId() );
            intent.putExtra( "TrackAlbumName", track.getAlbumTitle() );
            intent.putExtra( "TrackProviderType", track.getProviderType() );
            intent.putExtra( "TrackArtistID", track.getFirstArtistId() );
            intent.putExtra( "TrackArtistName", track.getFirstArtistName() );
            // Elapsed time, not raw playing time, is logged as the play time.
            intent.putExtra( "TrackPlayTime", elapsedTime );
            AnalyticsLogger.getInstance( MusicRadioApp.getAppContext() ).logTrackIntent( intent );
        }

        return doit;
    }

    /**
     * Reports how the old track ended when playback moves on. The end time and switch type come
     * from the last C, S or B event, and the start from the first PL event. Without such an event,
     * a new track on another station at least 5000 ms past threshold counts as S, ending now.
     * After a report, PlayEventLog.clearOldEvents is called.
     */
    @Override
    public boolean replaceTrack(Track oldTrack, Track newTrack, int threshold, int playingTime, boolean isNewAdId) {
        boolean doit = false;
        
        if (oldTrack == null) {
            Logger.error("SongManager", "meteringTrackEvents", "track null!!");
            return doit;
        }
        
        Logger.info("SongManager", "meteringTrackEvents", "threshold - " + oldTrack.getSettlementThreshold() + ", playing - " + playingTime);
        ArrayList<PlayHistoryItem> events = PlayEventLog.getInstance().getEventsForTrack(oldTrack.getStationId(), oldTrack.getTrackId());
        String switchType = null;
        // Defaults to now, and is replaced by the timestamp of each switch event found.
        long stop_time = ServerTime.getAdjustedTimeMillis();
        long start_time = 0;
        
        for (PlayHistoryItem event : events) {
            Logger.verbose("SongManager", "meteringTrackEvents", "event - " + event);

            if ("C".equals(event.getItemType()) || "S".equals(event.getItemType()) || "B".equals(event.getItemType())) {
                switchType = event.getItemType();
                stop_time = event.getTimestamp();
                doit = true;
            } else if ("PL".equals(event.getItemType()) && (start_time == 0)) {
                start_time = event.getTimestamp();
            }
        }

        // Example: threshold 10000 with playingTime 15000 gives exactly 5000 and qualifies; a null
        // newTrack or the same station never does.
        if (!doit && newTrack != null && !newTrack.getStationId().equals(oldTrack.getStationId()) && ((playingTime - threshold) >= 5000)) {
            switchType = "S";
            doit = true;
            Logger.info("SongManager", "meteringTrackEvents", "deep listen. so metering..");
        }

        if (!doit) {
            Logger.error("SongManager", "meteringTrackEvents", "do not call api. done - " + doit);
            return doit;
        }

        AdjustmentEvent switchEvent = null;
        if (doit) {
            // prepare the skip event
            switchEvent = new AdjustmentEvent();
            String event_time = ServerTime.formatTime(stop_time);
            
            long elapsedTime = playingTime - threshold;
            if (elapsedTime < 0) {
                Logger.error("SongManager", "meteringTrackEvents",
                        "playing - " + playingTime + ", start - " + threshold + ", elapsed - " + elapsedTime);
                if (Logger.isLoggable(5)) {
                    FileUtils.dumpLogcat(MusicRadioApp.getAppContext(), "SongManager_meteringTrackEvents_elapsedTime_under_zero");
                }
            }
            
            switchEvent.setEventDate(event_time);
            switchEvent.setMillisElapsed(elapsedTime);
            
            // C maps to event type 01, while B and S share 02.
            if ("C".equals(switchType)) {
                switchEvent.setEventType("01");
            } else if ("B".equals(switchType) || "S".equals(switchType)) {
                switchEvent.setEventType("02");
            }
            
            // adjustment elapsed time to report server.
            if (start_time <= 0) {
                start_time = stop_time - elapsedTime;
                Logger.info("SongManager", "meteringTrackEvents", "update start time.");
            }
            
            callAdjustmentApi(oldTrack, switchEvent, start_time, stop_time, isNewAdId);
            // The log is cleared only after a report; the early return above leaves it untouched.
            PlayEventLog.getInstance().clearOldEvents();
        }
        
        return doit;
    }

    /**
     * Quotes and escapes the id with DatabaseUtils, so ab'c becomes station_id='ab''c' and a null
     * id becomes 'null'.
     */
    private static String stationSelection(Object stationId) {
        return "station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(stationId));
    }

    // adjustment call api
    private void callAdjustmentApi(Track track, AdjustmentEvent adjust, long startTime,
            long endTime, boolean isNewAdId) {

        // Track types 1 and 2 go to the else branch, which logs them as advertisements. Every
        // other type is wrapped in one TrackPlay holding the single event.
        if (!"1".equals(track.getTrackType()) && !"2".equals(track.getTrackType())) {

            // Metaevents
            ArrayList<TrackPlay> trackPlay_List = new ArrayList<TrackPlay>();
            ArrayList<AdjustmentEvent> adjust_List = new ArrayList<AdjustmentEvent>();
            TrackPlay trackPlay = new TrackPlay();
            trackPlay.setTrackId(track.getTrackId());
            trackPlay.setStationId(track.getStationId());
            trackPlay.setSettlementExt(track.getSettlementExt());
            // The list is attached before the event is added, so the TrackPlay sees the event
            // through the same list object.
            trackPlay.setEvents(adjust_List);
            trackPlay.setStartDate(ServerTime.formatTime(startTime));
            trackPlay.setEndDate(ServerTime.formatTime(endTime));
            trackPlay.setCountry(MusicRadioFeature.getInstance().getCountryCode());
            // Play type is 02 when isNewAdId is set, else 01. The user tier is set only when user
            // info exists: 02 for subscribed users, 01 otherwise.
            trackPlay.setPlayType(isNewAdId ? "02" : "01");
            if (SamsungLogin.getInstance().getUserInfo() != null) {
                trackPlay.setUserTier((SamsungLogin.getInstance().getUserInfo().isSubscribed() == true) ? "02" : "01");
            }
            trackPlay_List.add(trackPlay);
            adjust_List.add(adjust);

            // With a network, the play is reported now through this listener. Without a network,
            // it is queued with PendingSyncManager as the TrackPlay's toString only in offline
            // mode; otherwise nothing is sent or queued.
            if (NetworkUtils.isNetworkAvailable()) {
                RadioApiClient.getInstance().reportTrackPlays(0, this, "01", trackPlay_List);
            } else {
                if (OfflineManager.getInstance().isOfflineMode()) {
                    PendingSyncManager.getInstance(MusicRadioApp.getAppContext()).dispatch(3, track.getTrackId(), 
                            track.getStationId(), 0, "01", trackPlay.toString());
                }
            }
            Logger.info("SongManager", "callAdjustmentApi", "called. start - " + startTime + ", end - " + endTime);

        } else {
            Logger.debug("SongManager", "callAdjustmentApi", "Do not adjustment in case of advertisement.");
        }
    }

    /**
     * With removeOldest, the oldest favorite is deleted first using the two keys from
     * getOldestTrackKeys, and a failed delete aborts. The track is then stamped with the current
     * UTC time, inserted, and queued for sync.
     */
    @Override
    public boolean addFavoriteTrack(Track track, boolean removeOldest) {
        if (removeOldest == true) {
            String[] trackKeyList = FavoriteTrackTable.getInstance().getOldestTrackKeys();
            if (trackKeyList != null) {
                if (FavoriteTrackTable.getInstance().deleteTrack(trackKeyList[0], trackKeyList[1]) < 0) {
                    return false;
                }
            }
        }

        track.setTimestamp(DeviceIdentity.getCurrentUtcTimeString());
        if (FavoriteTrackTable.getInstance().insertModel(track) >= 0) {
            return SyncManager.getInstance().addTrackToSync(track);
        } else
            return false;

    }

    /**
     * The local delete runs first; SyncManager is told whenever deleteByTrackId returns zero or
     * more, so a delete of zero rows still syncs.
     */
    @Override
    public boolean deleteFavoriteTrack(String trackId, String stationId) {
        if (FavoriteTrackTable.getInstance().deleteByTrackId(trackId) >= 0) {
            return SyncManager.getInstance().removeFavoriteTrack(trackId, stationId);
        } else
            return false;
    }

    /**
     * Both ApiListener callbacks are empty, so results of reportTrackPlays are not examined here.
     */
    @Override
    public void onApiCalled(int appId, int requestId, int requestType) {

    }

    @Override
    public void onApiHandled(int appId, int requestId, int requestType, int resultCode,
            Object result, Object extra) {
    }

    /**
     * Keeps the first non-null callback; later calls are ignored while one is set.
     */
    @Override
    public void setCallback(RadioBaseService.ServiceCallback callback) {
        if (serviceCallback == null) {
            serviceCallback = callback;
        }
    }

    /**
     * device- M service send response message UI
     * 
     * @param status error:1 or success:0; 
     * @param message response message in case of api
     */
    public void sendResponse(int status, String message) {
        // Any status other than 0 is sent as responseType 1. The intent goes to the callback with
        // the last stored requestId and the fixed codes 0 and 109, and it is dropped when no
        // callback is set.
        Intent response = new Intent();
        response.putExtra("responseData", message);
        if (status == 0) {
            response.putExtra("responseType", 0);
        } else {
            response.putExtra("responseType", 1);
        }
        if (serviceCallback != null) {
            serviceCallback.onActivityResult(requestId, 0, 109,
                    response);
        }
    }
}
