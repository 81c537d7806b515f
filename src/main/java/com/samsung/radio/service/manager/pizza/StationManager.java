/*
 * Fetches radio tracks and runs station-related server calls, then passes their results to the
 * service layer. A track request is built into a RequestInfo from the local station, fine-tune and
 * track tables and sent with recent play events. It is checked against the request in flight under
 * a shared lock, or parked until sign-in when no valid login exists. Every API result returns
 * through onApiHandled, which dispatches by request type: song results update station and track
 * tables and reach the playback callback, and other results are wrapped in an Intent for the
 * service callback or a local broadcast.
 */
package com.samsung.radio.service.manager.pizza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.account.listener.LoginListener;
import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.model.Artist;
import com.samsung.radio.model.ChannelItem;
import com.samsung.radio.model.PlayHistoryItem;
import com.samsung.radio.model.PlaylistState;
import com.samsung.radio.model.SearchResultCount;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.StationGroup;
import com.samsung.radio.model.Track;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.net.ResponseStatus;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.net.request2.RequestApi;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.database.AllStationTable;
import com.samsung.radio.provider.database.FineTuneTable;
import com.samsung.radio.provider.database.GenreTable;
import com.samsung.radio.provider.database.MyStationTable;
import com.samsung.radio.provider.database.StationTable;
import com.samsung.radio.provider.database.StationTrackTable;
import com.samsung.radio.provider.database.TrackDao;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.service.manager.ManagerRegistry;
import com.samsung.radio.service.manager.StationOperations;
import com.samsung.radio.service.playback.PlaybackSource.PlaybackCallback;
import com.samsung.radio.service.playback.event.PlayEventLog;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ServerTime;
import com.samsung.radio.util.ToastHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Singleton class for managing apis in pizza server <br>
 * Store currently playing stationId, trackId <br>
 * Call APIs and get the result <br>
 * Deliver the result to RadioService
 *
 */
@SuppressLint("UseSparseArrays")
public class StationManager implements LoginListener, MusicRadioConstants, ApiListener, StationOperations {
    private static String TAG = "StationManager";

    /**
     * Single shared instance created lazily by getInstance; the first call decides which service
     * callback the constructor receives.
     */
    private static StationOperations instance = null;

    /**
     * Guards pendingRequest, currentRequest and lastRequestId across request sending, response
     * cleanup, clearStations and the sign-in replay.
     */
    private static final Object lock = new Object();
    /**
     * Receives every non-song result; when it is null, each response method falls back to a local
     * broadcast or a response-handler message instead. It is set by the constructor or, only while
     * still null, by setCallback.
     */
    private RadioBaseService.ServiceCallback serviceCallback;
    /**
     * Receives track lists and errors for song requests; it is replaced only when getTracks is
     * given a non-null listener, so an earlier listener keeps receiving results otherwise.
     */
    protected PlaybackCallback playbackListener;

    /**
     * Id returned by the API client for the latest song request, -1 before the first one. It is
     * the id cancelled when a different track is requested, and the only id whose response resets
     * currentRequest.
     */
    private int lastRequestId;
    /**
     * Copy of the song request in flight. Its station and track ids are cleared when that
     * request's response arrives, so duplicate suppression in requestSongToServer only applies
     * while a request is outstanding.
     */
    private RequestInfo currentRequest = null;
    /**
     * Song request held back because no valid user info existed; onSignIn replays it, and
     * clearStations or any later request that passes the login check drops it.
     */
    private RequestInfo pendingRequest = null;

    /** seed */
    private String pendingSeed = null;
    /** stationId */
    private String pendingStationId = null;
    /**
     * Flag from the latest updatePersonalStations call; it is attached with the pending seed and
     * station id to the next successful 210 result, after which all three are reset.
     */
    private boolean pendingFlag = false;

    /**
     * Maps a song request id to the station it asked for, so handleSongResponse can name the
     * station in callbacks; entries are removed when the response is handled.
     */
    protected Map<Integer, String> stationIdByRequest;
    /**
     * Maps a song request id to the requested track's title, or "" when the track is not stored.
     * It is filled only for requests with a track id and is used as the error message for error
     * code 5003.
     */
    protected Map<Integer, String> titleByRequest;

    /**
     * Shared API client; every server call here passes this manager as listener, so results arrive
     * in onApiHandled.
     */
    private final RequestApi netClient = RadioApiClient.getInstance();

    /**
     * Starts with an empty current request and no last request id. It registers as login listener
     * so that a parked song request is sent once sign-in completes.
     */
    protected StationManager(RadioBaseService.ServiceCallback listener) {
        currentRequest = new RequestInfo();
        stationIdByRequest = new HashMap<Integer, String>();
        titleByRequest = new HashMap<Integer, String>();
        serviceCallback = listener;
        lastRequestId = -1;
        SamsungLogin.getInstance().addLoginListener(this);
    }

    public static StationOperations getInstance() {
        return getInstance(null);
    }

    /**
     * Only the first call creates the instance; a listener passed later is ignored here and can
     * only be set through setCallback while none is set. Creation is synchronized on the class
     * object, not on lock.
     */
    public static StationOperations getInstance(RadioBaseService.ServiceCallback listener) {
        synchronized (StationManager.class) {
            if (instance == null) {
                instance = new StationManager(listener);
            }
        }
        return instance;
    }

    /**
     * Only drops the parked song request; an in-flight request and both request maps are left as
     * they are.
     */
    @Override
    public void clearStations() {
        Logger.info(TAG, "clearData", "clear all data");
        synchronized (lock) {
            pendingRequest = null;
        }
    }

    /**
     * Parameters of one song request, all kept as strings and handed unchanged to the API client's
     * station-songs call.
     */
    private static class RequestInfo {
        String stationType;
        String stationId;
        String trackId;
        String audioQuality;
        String audioFormat;
        String sequence;
        String firstPlay;
        String fineTuneInfo;
        String boostFlag;

        /**
         * Clears only the station and track ids. With stationId null, the next requestSongToServer
         * call neither skips nor cancels anything, and copyRequestInfo overwrites the other fields
         * anyway.
         */
        public void reset() {
            stationId = null;
            trackId = null;
            Logger.info(TAG, "init", "init request info.");
        }
    }

    /**
     * Uses the bitrate and label of the audio quality chosen in settings as bitrate and audio
     * format; the sequence id is not passed on.
     */
    @Override
    public void requestTrack(String stationId, String trackId, String songSeqId, PlaybackCallback listener) {
        getTracks(stationId, trackId, listener, SettingsFragment.getAudioQuality().getBitrate(), SettingsFragment.getAudioQuality().getLabel());
    }

    /**
     * Sends the given bitrate as a decimal string and the codec as the audio format; the sequence
     * id is not passed on.
     */
    @Override
    public void requestTrackAt(String stationId, String trackId, String songSeqId, String codec, long bitrate,
            PlaybackCallback listener) {
        getTracks(stationId, trackId, listener, String.valueOf(bitrate), codec);
    }

    /**
     * Builds a RequestInfo for a station found in StationTable and sends it. Returns false for a
     * null station id, a station missing from the table, or a stored track of type "1" or "2"
     * under country code KR. Returns true once the request is handed to requestSongToServer, even
     * if it is then parked or skipped there.
     */
    private boolean getTracks(String stationId, String trackId, PlaybackCallback listener, String bitrate,
            String audioFormat) {
        if (stationId == null) {
            Logger.error(TAG, "getTracks", "station id given");
            return false;
        } else {
            boolean requestResult = false;
            Station station = StationTable.getInstance().getStation(stationId);

            if (listener != null) {
                this.playbackListener = listener;
            }

            RequestInfo requestInfo = new RequestInfo();

            if (null != station) {
                Logger.warn(TAG, "getTracks", "station id: " + stationId + ", track id: " + trackId + ", type: get song");

                requestInfo.stationType = station.getStationType();
                requestInfo.stationId = stationId;
                requestInfo.trackId = trackId;
                requestInfo.audioQuality = bitrate;
                requestInfo.audioFormat = audioFormat;
                // The sequence defaults to "1" and is replaced below by the stored track's
                // sequence when the track is known for this station.
                requestInfo.sequence = "1";
                // firstPlay is "0" for a station whose turned flag is set and "1" otherwise.
                requestInfo.firstPlay = station.isTurned() ? "0" : "1";

                // Support Fine Tune
                int StationPlayCount = StationTable.getInstance().getTrackPlayCount(stationId);
                // Fine-tune info is sent as three key:value pairs joined by "@", whose values are
                // the stored channel item's name, image URL and description. With no stored item
                // each value is "50", giving popular:50@new:50@favorite:50.
                if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Finetune)) {
                    ChannelItem fineTuneInfo = FineTuneTable.getInstance().getStation(stationId);
                    StringBuffer infoBuffer = new StringBuffer();
                    if (fineTuneInfo != null) {
                        infoBuffer.append("popular").append(":")
                                .append(fineTuneInfo.getName()).append("@");
                        infoBuffer.append("new").append(":")
                                .append(fineTuneInfo.getImageUrl()).append("@");
                        infoBuffer.append("favorite").append(":")
                                .append(fineTuneInfo.getDescription());
                        
                        Logger.debug(TAG, "getTracks", "fineTuneInfo != null >> finetune: " + infoBuffer.toString());
                        Logger.debug(TAG, "getTracks","stationId : " + stationId + ", StationPlayCount : "
                                + StationPlayCount + "fineTuneInfo.getCountForBoost() + 3 : "+(fineTuneInfo.getCount() + 3));

                        
                        // Boost stays on while the station's track play count is at most the
                        // stored count plus 3. For example, a stored count of 5 gives a limit of
                        // 8, so a play count of 8 sends "1" while 9 sends "0" and resets the
                        // boost. boostFlag stays null with no stored item or without fine-tune
                        // support.
                        if (StationPlayCount <= fineTuneInfo.getCount() + 3) {
                            requestInfo.boostFlag = "1";
                        } else if (StationPlayCount > fineTuneInfo.getCount() + 3) {
                            requestInfo.boostFlag = "0";
                            FineTuneTable.getInstance().resetBoost(fineTuneInfo);
                        }
                          
                    } else {
                        infoBuffer.append("popular").append(":")
                            .append("50").append("@");
                        
                        infoBuffer.append("new").append(":")
                            .append("50").append("@");
                        
                        infoBuffer.append("favorite").append(":")
                            .append("50");
                        
                        Logger.debug(TAG, "getTracks", "fineTuneInfo == null >> finetune: "+ infoBuffer.toString());
                        Logger.debug(TAG, "getTracks", "stationId : " + stationId + ", StationPlayCount : "
                                + StationPlayCount);
                    }
                    requestInfo.fineTuneInfo = infoBuffer.toString();
                }

                // A track id not stored for this station leaves the sequence at "1".
                if (trackId != null) {
                    Track track = StationTrackTable.getInstance().getTrackByStation(trackId, stationId);
                    if (track != null) {
                        requestInfo.sequence = track.getSequence();
                        // Returns before any station state is changed or a request is sent.
                        if ((track.getTrackType().equals("1") || track.getTrackType().equals("2"))
                                && MusicRadioFeature.getInstance().getCountryCode().equalsIgnoreCase("KR")) {
                            return false;
                        }
                    }
                }
                // The station's previous and next ids are cleared and its track id is set to the
                // requested one before the request goes out; handleTrackList sets them again from
                // the response.
                station.setPrevTrackId(null);
                station.setTrackId(trackId);
                station.setNextTrackId(null);
                Logger.warn(TAG, "getTracks", "onTrackUpdateSequence. requestInfo.sequence = " + requestInfo.sequence
                        + "  isFirstPlay = " + requestInfo.firstPlay);
                requestSongToServer(requestInfo);
                requestResult = true;
            } else {
                Logger.error(TAG, "getTracks", "can not request to Server: station id :" + stationId
                        + ", track id :" + trackId);
            }
            return requestResult;
        }
    }

    /**
     * Sends a song request unless it repeats the one in flight. A null input, which onSignIn
     * passes when nothing is parked, is only logged. Without valid user info the request replaces
     * pendingRequest and nothing is sent. A request with the same station id (case-insensitive)
     * and the same track id is dropped, with two null track ids counting as the same; any other
     * request cancels the previous one first.
     */
    private void requestSongToServer(RequestInfo requestInfo) {
        if (null == requestInfo) {
            Logger.error(TAG, "requestSongToServer", "requestInfo is NULL");
            return;
        }

        Logger.warn(TAG, "requestSongToServer", "Start Request: stationId: " + requestInfo.stationId + ", trackId: "
                + requestInfo.trackId);

        synchronized (lock) {
            if (!SamsungLogin.getInstance().hasValidUserInfo()) {
                Logger.error(TAG, "requestSongToServer", "not signed yet.");
                pendingRequest = requestInfo;
                return;
            }
            // A request that passes the login check supersedes any parked one.
            pendingRequest = null;
            if (currentRequest != null && currentRequest.stationId != null) {
                String pendingStationId = currentRequest.stationId;
                String pendingTrackId = currentRequest.trackId;
                if (pendingStationId.equalsIgnoreCase(requestInfo.stationId)) {
                    Logger.warn(TAG, "requestSongToServer", "same station id");
                    if (requestInfo.trackId != null) {
                        if (requestInfo.trackId.equals(pendingTrackId)) {
                            Logger.info(TAG, "requestSongToServer", "same track id. so skip it");
                            return;
                        }
                    } else {
                        if (pendingTrackId == null) {
                            Logger.info(TAG, "requestSongToServer", "same track id(null). so skip it");
                            return;
                        }
                    }

                }
                // cancel old request
                Logger.warn(TAG, "requestSongToServer", "different request. so cancel it.");
                // lastRequestId and currentRequest are both written later in this block under the
                // same lock, so the id cancelled here is the one sent for the request just
                // compared.
                netClient.cancelRequest(lastRequestId);
            }
            // copyRequestInfo fills the existing object, so currentRequest stays the same instance
            // that reset() later clears.
            currentRequest = copyRequestInfo(currentRequest, requestInfo);
            ArrayList<PlayHistoryItem> events = null;
            // Sends this station's play events from the last 30000 ms (30 seconds) of adjusted
            // server time, keeping only sources "C", "B", "S" and "R". Walking the buffer from its
            // end stores the kept events in reverse buffer order. A null buffer sends null events,
            // and an empty buffer sends an empty list.
            ArrayList<PlayHistoryItem> buffer = PlayEventLog.getInstance()
                    .getEventList(currentRequest.stationId, ServerTime.getAdjustedTimeMillis() - 30000);
            if (null != buffer) {
                events = new ArrayList<PlayHistoryItem>();
                int size = buffer.size();
                Logger.info(TAG, "requestSongToServer", "event size - " + size);
                for (int i = size - 1; i >= 0; i--) {
                    PlayHistoryItem item = buffer.get(i);
                    if ("C".equals(item.getSource()) || "B".equals(item.getSource()) || "S".equals(item.getSource())
                            || "R".equals(item.getSource())) {
                        events.add(item);
                    }
                }
            }
            PlayEventLog.getInstance().printEvents();

            // The returned id keys both request maps and is compared in handleSongResponse to
            // decide whether to reset currentRequest.
            lastRequestId = netClient.getStationSongs(0, this, currentRequest.stationType,
                    currentRequest.stationId, currentRequest.trackId, currentRequest.audioQuality,
                    currentRequest.audioFormat, currentRequest.sequence, currentRequest.firstPlay, events,
                    currentRequest.fineTuneInfo, currentRequest.boostFlag);

            PlayEventLog.getInstance().logRecall(currentRequest.stationId, currentRequest.trackId);

            stationIdByRequest.put(lastRequestId, currentRequest.stationId);
            // Titles are stored only for requests that name a track; for a request without one,
            // error 5003 reports a null message.
            if (currentRequest.trackId != null) {
                Track track = TrackDao.getInstance().getTrackByTrackId(currentRequest.trackId);
                if (track != null) {
                    titleByRequest.put(lastRequestId, track.getTrackTitle());
                } else {
                    titleByRequest.put(lastRequestId, "");
                }

            }
            Logger.warn(TAG, "requestSongToServer", "Station id: " + currentRequest.stationId + ", request Id: "
                    + currentRequest);
        }
    }

    /**
     * Copies every field of b into a, creating a when it is null, and returns a; b must not be
     * null.
     */
    private RequestInfo copyRequestInfo(RequestInfo a, RequestInfo b) {
        if (a == null) {
            a = new RequestInfo();
        }
        a.audioQuality = b.audioQuality;
        a.audioFormat = b.audioFormat;
        a.sequence = b.sequence;
        a.stationId = b.stationId;
        a.stationType = b.stationType;
        a.trackId = b.trackId;
        a.firstPlay = b.firstPlay;
        a.fineTuneInfo = b.fineTuneInfo;
        a.boostFlag = b.boostFlag;

        return a;
    }

    /**
     * Turns a server track list into station pointers and stored tracks, then reports them. The
     * list is read by size: 1 gives only the current track, 2 gives current and next, and 3 gives
     * previous, current and next. Any other size, or a null list, reports error -1 and returns
     * false. Returns true once every returned track is stored.
     */
    private boolean handleTrackList(String stationID, PlaylistState successResult) {
        boolean success = false;

        if (successResult == null || successResult.getTracks() == null) {
            Logger.warn(TAG, "songResponse", "successResult is NULL");

            if (playbackListener != null) {
                playbackListener.onError(stationID, -1, "");
            }
            return false;
        } else {
            Track prevTrack = null;
            Track current = null;
            Track nextTrack = null;
            ArrayList<Track> trackData = successResult.getTracks();
            if (trackData.size() == 1) {
                current = trackData.get(0);
                // A single track of neither type "1" nor "2" under country code KR clears the
                // station's stored previous and next ids. A track of type "2" is handled as an
                // advertisement.
                if (!current.getTrackType().equals("1") && !current.getTrackType().equals("2")
                        && MusicRadioFeature.getInstance().getCountryCode().equalsIgnoreCase("KR")) {
                    StationTable.getInstance().setPrevTrack(current.getStationId(), null);
                    StationTable.getInstance().setNextTrack(current.getStationId(), null);
                } else if (current.getTrackType().equals("2")) {
                    // Advertisement track
                    if (current.getTrackId() == null) {
                        // An advertisement without a track id gets its audio URL's hash code as
                        // id, so a hash of -4210 becomes "-4210" and the track can be stored like
                        // the others. Its title is replaced by a fixed string. When it has no
                        // artists, one artist built from an empty string and a fixed string is
                        // added.
                        int hashcode = current.getAudioUrl().hashCode();
                        Logger.debug(TAG, "handleTrackList", "Temp trackId for AD : " + hashcode);
                        current.setTrackId(String.valueOf(hashcode));
                    }
                    current.setTrackTitle("\uc774 \uad11\uace0\uc758 \ud6c4\uc6d0\uc73c\ub85c MILK\uac00 \uc6b4\uc601\ub429\ub2c8\ub2e4");
                    if (current.getArtists() == null || current.getArtists().isEmpty()) {
                        ArrayList<Artist> artists = new ArrayList<Artist>();
                        Artist artist = new Artist("",
                                "\uc7a0\uc2dc \ud6c4 \uc2a4\ud14c\uc774\uc158\uc774 \ub2e4\uc2dc \uc7ac\uc0dd\ub429\ub2c8\ub2e4");
                        artists.add(artist);
                        current.setArtists(artists);
                    }
                }
            } else if (trackData.size() == 2) {
                current = trackData.get(0);
                nextTrack = trackData.get(1);
                // Two tracks carry no previous one, so the stored previous id is cleared.
                StationTable.getInstance().setPrevTrack(current.getStationId(), null);
            } else if (trackData.size() == 3) {
                prevTrack = trackData.get(0);
                current = trackData.get(1);
                nextTrack = trackData.get(2);
                // Without the previous-play feature the stored previous id is cleared, although
                // the previous track is still stored and reported below.
                if (!MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.PreviousPlay)) {
                    StationTable.getInstance().setPrevTrack(current.getStationId(), null);
                }
            } else {
                if (playbackListener != null) {
                    Logger.warn(TAG, "SongResponse", "trackData size is 0 or bigger than 3");
                    playbackListener.onError(stationID, -1, "");
                }
                return success;
            }

            // current is only null here if the server list held a null element.
            if (current == null) {
                if (playbackListener != null) {
                    Logger.warn(TAG, "SongResponse", "Track is NULL");
                    playbackListener.onError(stationID, -1, "Track is NULL");
                }
                return success;
            }
            // The station is looked up by the current track's station id, which may differ from
            // the requested stationID used in the error callbacks.
            Station station = StationTable.getInstance().getStation(current.getStationId());

            if (station == null) {
                if (playbackListener != null) {
                    Logger.warn(TAG, "SongResponse",
                            "station is NULL maybe removed from database. station id: " + current.getStationId());
                    // Error 4000 is used when the current track's station is not in StationTable.
                    playbackListener.onError(stationID, 4000, "station id is not existed :" + current.getStationId());
                }
                return success;
            }

            // A neighbour is linked to the station only when it belongs to the same station; a
            // neighbour from another station clears the pointer instead.
            if (prevTrack != null && prevTrack.getStationId().equals(current.getStationId())) {
                station.setPrevTrackId(prevTrack.getTrackId());
            } else {
                StationTable.getInstance().setPrevTrack(current.getStationId(), null);
            }

            station.setTrackId(current.getTrackId());

            if (nextTrack != null && current.getStationId().equals(nextTrack.getStationId())) {
                station.setNextTrackId(nextTrack.getTrackId());
            } else {
                StationTable.getInstance().setNextTrack(current.getStationId(), null);
            }

            // A neighbour from another station is stored under that station, and it becomes that
            // station's current track with its own previous and next ids cleared.
            if (null != prevTrack) {
                if (prevTrack.getStationId().equals(current.getStationId())) {
                    addTrackToDB(station, prevTrack);
                } else {
                    Station stationPrev = StationTable.getInstance().getStation(prevTrack.getStationId());
                    StationTable.getInstance().setTrack(prevTrack.getStationId(), prevTrack.getTrackId(),
                            false);
                    StationTable.getInstance().setPrevTrack(prevTrack.getStationId(), null);
                    StationTable.getInstance().setNextTrack(prevTrack.getStationId(), null);
                    addTrackToDB(stationPrev, prevTrack);
                }
            }

            addTrackToDB(station, current);

            if (null != nextTrack) {
                if (current.getStationId().equals(nextTrack.getStationId())) {
                    addTrackToDB(station, nextTrack);
                } else {
                    Station stationNext = StationTable.getInstance().getStation(nextTrack.getStationId());
                    StationTable.getInstance().setTrack(nextTrack.getStationId(), nextTrack.getTrackId(),
                            false);
                    StationTable.getInstance().setPrevTrack(nextTrack.getStationId(), null);
                    StationTable.getInstance().setNextTrack(nextTrack.getStationId(), null);
                    addTrackToDB(stationNext, nextTrack);
                }
            }
            success = true;

            // Passes the result's skippable count with the three tracks; the previous and next
            // tracks may be null.
            if (playbackListener != null) {
                playbackListener.onTracksLoaded(station.getStationId(), successResult.getSkippableCount(), prevTrack,
                        current, nextTrack);
            }
        }
        return success;
    }

    /**
     * Handles the result of a song request. Response type 0 stores and reports the track list, 1
     * reports the ResponseStatus code and message, and 2 is a cancellation and reports nothing.
     * Any other type reports an Exception's message, an Integer as the code, or -1. Both map
     * entries are always removed, but currentRequest is reset only for the latest request. A late
     * reply to a cancelled request therefore leaves the newer request's duplicate check intact.
     */
    protected void handleSongResponse(int reqId, int responseType, Object successResult, Object errorResult) {
        Logger.warn(TAG, "songResponse", "Request ID: " + reqId + ", ResponseType: " + responseType);

        String stationID = null;
        // stationID is null when the id was never recorded or has already been removed.
        if (stationIdByRequest != null) {
            stationID = stationIdByRequest.get(reqId);
        }

        if (responseType == 0) {
            handleTrackList(stationID, (PlaylistState) successResult);

        } else if (responseType == 1) {
            if (errorResult instanceof ResponseStatus) {
                Logger.error(TAG, "songResponse", "instance are FailureResponse");
                ResponseStatus result = (ResponseStatus) errorResult;
                int errorCode = result.getCode();
                String errorMsg = result.getMessage();
                boolean errorNotified = false;

                Logger.info(TAG, "songResponse", "errorCode - " + errorCode);
                switch (errorCode) {
                // Error 5002 still carries a track list: it is stored and reported first, and the
                // error is reported afterwards only if storing succeeded. If storing failed,
                // handleTrackList has already reported its own error, so errorNotified prevents a
                // second report.
                case 5002:
                    if (successResult instanceof PlaylistState) {
                        boolean isSuccess = handleTrackList(stationID, (PlaylistState) successResult);
                        if (isSuccess && playbackListener != null) {
                            playbackListener.onError(stationID, errorCode, errorMsg);
                        }
                        errorNotified = true;
                    } else {
                        Logger.error(TAG, "songResponse", "instance are not track list");
                    }

                    break;
                case 5003:
                    // In case of a failure, this is a track name
                    if (titleByRequest != null && titleByRequest != null) {
                        errorMsg = titleByRequest.get(reqId);
                    }
                    break;
                default:
                    break;
                }
                if (!errorNotified && playbackListener != null) {
                    playbackListener.onError(stationID, errorCode, errorMsg);
                }
            } else {
                if (playbackListener != null) {
                    Logger.error(TAG, "SongResponse", "responseType: " + responseType + ", errorResult is NULL");
                    playbackListener.onError(stationID, -1, "");
                }
            }

        } else if (responseType == 2) {
            Logger.warn(TAG, "SongResponse", "CANCEL");
        } else {
            if (playbackListener != null) {
                if (errorResult instanceof Exception) {
                    playbackListener.onError(stationID, -1, ((Exception) errorResult).getMessage());
                } else if (errorResult instanceof Integer) {
                    playbackListener.onError(stationID, ((Integer) errorResult).intValue(), "");
                } else {
                    Logger.error(TAG, "SongResponse", "responseType: " + responseType + ", errorResult is NULL");
                    playbackListener.onError(stationID, -1, "");
                }
            }
        }

        Logger.warn(TAG, "songResponse", "Request is removed, request Id: " + reqId);
        synchronized (lock) {
            if (reqId == lastRequestId && currentRequest != null) {
                currentRequest.reset();
            }
        }
        if (null != stationIdByRequest) {
            stationIdByRequest.remove(reqId);
        }
        if (null != titleByRequest) {
            titleByRequest.remove(reqId);
        }
    }

    private void addTrackToDB(Station station, Track track) {

        // A track without a station id takes the given station's id before it is stored. When
        // updateTrack finds no row, the track is inserted with its station link, and the track is
        // then always saved to TrackDao.
        if (track.getStationId() == null) {
            track.setStationId(station.getStationId());
        }

        // A missing expiry time is only logged; the track is stored anyway.
        if (track.getAudioExpiredTime() == null) {
            Logger.warn(TAG, "addTrackToDB", " Expire Time is null");
        }

        boolean isUpdated = StationTrackTable.getInstance().updateTrack(track);
        if (!isUpdated) {
            StationTrackTable.getInstance().insertTrack(track, false);
        }

        TrackDao.getInstance().insertOrUpdate(track);
    }

    /**
     * Wraps a station-creation result in an Intent. Success carries the station. Failure carries
     * the ResponseStatus code and message, or -888 and null when the error is not a
     * ResponseStatus. Any other response type sends -9999 with a blank message, and an Integer
     * error code is only logged. The Intent goes to the service callback, or into a local
     * broadcast with the app id, request id and request type.
     */
    private void createStationResponse(int appID, int reqID, int requestType, int responseType, Station station,
            Object errData) {
        Logger.warn(TAG, "createStationResponse", "RequestType:" + requestType + ", ResponseType: " + responseType);
        ResponseStatus errorResult = errData instanceof ResponseStatus ? (ResponseStatus) errData : null;
        Intent intent = new Intent();
        intent.putExtra("responseType", responseType);

        if (responseType == 0) {
            intent.putExtra("responseData", station);
        } else if (responseType == 1) {
            int errorCode = -888;
            String errorMsg = null;

            if (errorResult != null) {
                errorCode = errorResult.getCode();
                errorMsg = errorResult.getMessage();
            }

            Logger.warn(TAG, "createStationResponse", "ErrorCode(" + errorCode + ") ErrorMsg(" + errorMsg + ")");

            intent.putExtra("responseData", errorCode);
            intent.putExtra("responseData2", errorMsg);

        } else {
            int errorCode = errData instanceof Integer ? ((Integer) errData).intValue() : -888;
            Logger.warn(TAG, "createStationResponse", "ErrorCode" + errorCode);

            intent.putExtra("responseData", -9999);
            intent.putExtra("responseData2", "   ");
        }
        if (null != serviceCallback) {
            serviceCallback.onActivityResult(appID, reqID, requestType, intent);
        } else {
            Logger.warn(TAG, "createStationResponse", "mServiceCallback is null");
            Intent temp = new Intent();
            temp.setAction("com.samsung.radio.service.sendmessage");
            temp.putExtra("appID", appID);
            temp.putExtra("reqID", reqID);
            temp.putExtra("reqType", requestType);
            temp.putExtra("intent", intent);
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MusicRadioApp.getAppContext()
                    .getApplicationContext());
            manager.sendBroadcast(temp);
        }
    }

    /**
     * Works like createStationResponse, except that a station received on success is also saved
     * when StationTable does not hold it. Its genre is added as a selected group with count 0 if
     * missing, and the station is inserted unless it is already in my stations. An exception while
     * saving turns the result into response type 1 with data 4100, overwriting the station extra.
     * Every non-zero response type is read as a ResponseStatus error.
     */
    private void getHiddenStationInfoResponse(int appID, int reqID, int requestType, int responseType, Station station,
            Object errData) {
        Logger.debug(TAG, "getHiddenStationInfoResponse", "RequestType:" + requestType + ", ResponseType: "
                + responseType);
        ResponseStatus errorResult = errData instanceof ResponseStatus ? (ResponseStatus) errData : null;
        Intent intent = new Intent();
        intent.putExtra("responseType", responseType);

        if (responseType == 0) {
            intent.putExtra("responseType", 0);
            intent.putExtra("responseData", station);
            try {
                // Save station.
                if (station != null) {

                    if (StationTable.getInstance().getStation(station.getStationId()) == null) {

                        if (!GenreTable.getInstance().exists(station.getGenreId())) {
                            StationGroup group = StationGroup.create(station.getGenreId(), station.getGenreName(),
                                    "1");
                            group.setCount(0);
                            group.setSelected(true);
                            GenreTable.getInstance().insertGenre(group, true);
                        }

                        if (!MyStationTable.getInstance().isInMyStations(station.getStationId())) {
                            StationTable.getInstance().insertStation(station, true);
                        }
                    }
                }
            } catch (Exception e) {
                intent.putExtra("responseType", 1);
                intent.putExtra("responseData", 4100);
            }
        } else {
            int errorCode = -888;
            String errorMsg = null;
            if (errorResult != null) {
                errorCode = errorResult.getCode();
                errorMsg = errorResult.getMessage();
            }
            Logger.warn(TAG, "getHiddenStationInfoResponse", "ErrorCode" + errorCode);

            intent.putExtra("responseData", errorCode);
            intent.putExtra("responseData2", errorMsg);
        }
        if (null != serviceCallback) {
            serviceCallback.onActivityResult(appID, reqID, requestType, intent);
        } else {
            Logger.warn(TAG, "getHiddenStationInfoResponse", "mServiceCallback is null");
            Intent temp = new Intent();
            temp.setAction("com.samsung.radio.service.sendmessage");
            temp.putExtra("appID", appID);
            temp.putExtra("reqID", reqID);
            temp.putExtra("reqType", requestType);
            temp.putExtra("intent", intent);
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MusicRadioApp.getAppContext()
                    .getApplicationContext());
            manager.sendBroadcast(temp);
        }
    }

    /**
     * Delivers the personal station the same way as the other station responses, without touching
     * local tables; every non-zero response type is read as a ResponseStatus error.
     */
    private void getPersonalStationResponse(int appID, int reqID, int requestType, int responseType, Station station,
            Object errData) {
        Logger.debug(TAG, "getPersonalStationResponse", "RequestType:" + requestType + ", ResponseType: "
                + responseType);
        ResponseStatus errorResult = errData instanceof ResponseStatus ? (ResponseStatus) errData : null;
        Intent intent = new Intent();
        intent.putExtra("responseType", responseType);

        if (responseType == 0) {
            intent.putExtra("responseType", 0);
            intent.putExtra("responseData", station);
        } else {
            int errorCode = -888;
            String errorMsg = null;
            if (errorResult != null) {
                errorCode = errorResult.getCode();
                errorMsg = errorResult.getMessage();
            }
            Logger.warn(TAG, "getPersonalStationResponse", "ErrorCode" + errorCode);

            intent.putExtra("responseData", errorCode);
            intent.putExtra("responseData2", errorMsg);
        }
        if (null != serviceCallback) {
            serviceCallback.onActivityResult(appID, reqID, requestType, intent);
        } else {
            Logger.warn(TAG, "getPersonalStationResponse", "mServiceCallback is null");
            Intent temp = new Intent();
            temp.setAction("com.samsung.radio.service.sendmessage");
            temp.putExtra("appID", appID);
            temp.putExtra("reqID", reqID);
            temp.putExtra("reqType", requestType);
            temp.putExtra("intent", intent);
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MusicRadioApp.getAppContext()
                    .getApplicationContext());
            manager.sendBroadcast(temp);
        }
    }

    /**
     * On success the result is cast to SearchResultCount, so any other non-null type throws
     * ClassCastException. The fallback broadcast Intent also names MusicRadioService as its
     * component.
     */
    private void searchCountResponse(int appID, int reqID, int requestType, int responseType, Object list,
            Object errData) {
        Logger.debug(TAG, "searchCountResponse", "ReqId : " + reqID + "RequestType:" + requestType + ", ResponseType: "
                + responseType);
        ResponseStatus errorResult = errData instanceof ResponseStatus ? (ResponseStatus) errData : null;
        Intent intent = new Intent();
        intent.putExtra("responseType", responseType);

        if (responseType == 0) {
            intent.putExtra("responseData", (SearchResultCount) list);
        } else {
            int errorCode = -888;
            String errorMsg = null;
            if (errorResult != null) {
                errorCode = errorResult.getCode();
                errorMsg = errorResult.getMessage();
            }
            Logger.warn(TAG, "searchCountResponse", "ErrorCode" + errorCode);

            intent.putExtra("responseData", errorCode);
            intent.putExtra("responseData2", errorMsg);
        }
        if (null != serviceCallback) {
            serviceCallback.onActivityResult(appID, reqID, requestType, intent);
        } else {
            Logger.warn(TAG, "searchCountResponse", "mServiceCallback is null");
            Intent temp = new Intent(MusicRadioApp.getAppContext().getApplicationContext(), MusicRadioService.class);
            temp.setAction("com.samsung.radio.service.sendmessage");
            temp.putExtra("appID", appID);
            temp.putExtra("reqID", reqID);
            temp.putExtra("reqType", requestType);
            temp.putExtra("intent", intent);
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MusicRadioApp.getAppContext()
                    .getApplicationContext());
            manager.sendBroadcast(temp);
        }
    }

    /**
     * On success the list goes into the Intent as a parcelable list, and a null list passed from
     * onApiHandled is put as null. Errors use the -888 and null defaults when no ResponseStatus is
     * given.
     */
    private void searchResponse(int appID, int reqID, int requestType, int responseType, ArrayList<? extends Parcelable> list, Object errData) {
        Logger.debug(TAG, "searchResponse", "ReqId : " + reqID + "RequestType:" + requestType + ", ResponseType: "
                + responseType);
        ResponseStatus errorResult = errData instanceof ResponseStatus ? (ResponseStatus) errData : null;
        Intent intent = new Intent();
        intent.putExtra("responseType", responseType);

        if (responseType == 0) {
            intent.putParcelableArrayListExtra("responseData", list);
        } else {
            int errorCode = -888;
            String errorMsg = null;
            if (errorResult != null) {
                errorCode = errorResult.getCode();
                errorMsg = errorResult.getMessage();
            }
            Logger.warn(TAG, "searchResponse", "ErrorCode" + errorCode);

            intent.putExtra("responseData", errorCode);
            intent.putExtra("responseData2", errorMsg);
        }
        if (null != serviceCallback) {
            serviceCallback.onActivityResult(appID, reqID, requestType, intent);
        } else {
            Logger.warn(TAG, "searchResponse", "mServiceCallback is null");
            Intent temp = new Intent(MusicRadioApp.getAppContext().getApplicationContext(), MusicRadioService.class);
            temp.setAction("com.samsung.radio.service.sendmessage");
            temp.putExtra("appID", appID);
            temp.putExtra("reqID", reqID);
            temp.putExtra("reqType", requestType);
            temp.putExtra("intent", intent);
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MusicRadioApp.getAppContext()
                    .getApplicationContext());
            manager.sendBroadcast(temp);
        }
    }

    /**
     * Converts a generic success result into an extra: a Station as parcelable, a Boolean as is,
     * null as false, and any other value cast to Integer with 0 meaning true, so 0 gives true and
     * 2 gives false. Request type 210 adds the pending seed, flag and station id from
     * updatePersonalStations, clears them, and goes to onIntentResult instead of onActivityResult.
     * On error 5005 the pending station id is saved to preferences, and pending values stay set.
     */
    private void commonResponse(int appID, int reqID, int requestType, int responseType, Object successRes,
            Object errData) {
        Logger.debug(TAG, "commonResponse", "ReqId : " + reqID + "RequestType:" + requestType + ", ResponseType: "
                + responseType);
        ResponseStatus errorResult = errData instanceof ResponseStatus ? (ResponseStatus) errData : null;
        Intent intent = new Intent();
        intent.putExtra("responseType", responseType);

        if (responseType == 0) {
            if (successRes instanceof Station) {
                intent.putExtra("responseData", (Parcelable) successRes);
            } else if (successRes instanceof Boolean) {
                intent.putExtra("responseData", (Boolean) successRes);
            } else if (successRes != null) {
                intent.putExtra("responseData", ((Integer) successRes).intValue() == 0 ? true : false);
            } else {
                intent.putExtra("responseData", false);
            }

            if (requestType == 210) {
                intent.putExtra("responseData2", pendingSeed);
                intent.putExtra("responseData3", pendingFlag);
                intent.putExtra("responseData4", pendingStationId);
                pendingSeed = null;
                pendingStationId = null;
                pendingFlag = false;

                if (null != serviceCallback) {
                    serviceCallback.onIntentResult(reqID, intent);
                } else {
                    Logger.warn(TAG, "commonResponse", "mServiceCallback is null");
                    Intent temp = new Intent();
                    temp.setAction("com.samsung.radio.service.sendmessage");
                    // This fallback broadcast carries an extra updateSeed flag set to true, which
                    // the other fallbacks do not send.
                    temp.putExtra("updateSeed", true);
                    temp.putExtra("appID", appID);
                    temp.putExtra("reqID", reqID);
                    temp.putExtra("reqType", requestType);
                    temp.putExtra("intent", intent);
                    LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MusicRadioApp.getAppContext()
                            .getApplicationContext());
                    manager.sendBroadcast(temp);
                }

                return;
            }
        } else {
            int errorCode = -888;
            String errorMsg = null;
            if (errorResult != null) {
                errorCode = errorResult.getCode();
                errorMsg = errorResult.getMessage();
            }
            Logger.warn(TAG, "commonResponse", "ErrorCode" + errorCode);

            intent.putExtra("responseData", errorCode);
            intent.putExtra("responseData2", errorMsg);
            if (5005 == errorCode) {
                // Save stationId for removing the deleted station
                PreferencesHelper.putString("com.samsung.radio.remove.stationid", pendingStationId);
            }
        }

        if (null != serviceCallback) {
            serviceCallback.onActivityResult(appID, reqID, requestType, intent);
        } else {
            Logger.warn(TAG, "searchResponse", "mServiceCallback is null");
            Intent temp = new Intent(MusicRadioApp.getAppContext().getApplicationContext(), MusicRadioService.class);
            temp.setAction("com.samsung.radio.service.sendmessage");
            temp.putExtra("appID", appID);
            temp.putExtra("reqID", reqID);
            temp.putExtra("reqType", requestType);
            temp.putExtra("intent", intent);
            temp.putExtra("reqType", requestType);
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(MusicRadioApp.getAppContext()
                    .getApplicationContext());
            manager.sendBroadcast(temp);
        }
    }

    /**
     * Walks the visible stations in the returned order and looks only at the first station of each
     * run of one genre name, compared case-insensitively with the last genre kept. It returns the
     * id of the first such station with sub type "2", or null. For example, genres A (sub 1), A
     * (sub 2), B (sub 2) return the B station, because the second A is skipped. Stations without a
     * genre name are skipped and do not end a run.
     */
    @Override
    public String getFirstSpotlightStationId() {
        String currentId = null;
        final ArrayList<Station> allStations = new ArrayList<Station>(StationTable.getInstance().getVisibleStations(false));
        String lastGenre = null;
        for (Station station : allStations) {
            if (station == null || station.getGenreName() == null) {
                continue;
            }

            if (lastGenre != null && station.getGenreName().equalsIgnoreCase(lastGenre)) {
                continue;
            }
            lastGenre = station.getGenreName();

            if ("2".equals(station.getSubType())) {
                currentId = (station).getStationId();
                break;
            }
        }
        return currentId;
    }

    /**
     * Renames a my-station and reports the outcome as request type 215 with request id -1. A name
     * already used in my stations fails with client error 1 and leaves the station unchanged. A
     * failed table rename gives client error -2. On success the renamed station is pushed through
     * saveStation. The new name is the response data in all three cases, and only success returns
     * true.
     */
    @Override
    public boolean renameStation(int appID, String stationId, String newName) {
        boolean isDone = false;
        Intent intent = new Intent();

        boolean isDuplicate = MyStationTable.getInstance().hasStationName(newName);

        if (isDuplicate) {
            intent.putExtra("responseType", 1);
            intent.putExtra("responseClientError", 1);
            intent.putExtra("responseData", newName);

        } else {
            isDone = StationTable.getInstance().renameStation(stationId, newName);
            if (isDone) {
                Station current = StationTable.getInstance().getStation(stationId);
                saveStation(current);
                intent.putExtra("responseType", 0);
                intent.putExtra("responseData", newName);
            } else {
                intent.putExtra("responseType", 1);
                intent.putExtra("responseClientError", -2);
                intent.putExtra("responseData", newName);

            }
        }
        if (null != serviceCallback) {
            serviceCallback.onActivityResult(appID, -1, 215, intent);
        } else {
            Logger.warn(TAG, "renameMyStation", "mServiceCallback is null");
            Message msg = new Message();
            msg.what = 215;
            msg.arg1 = appID;
            msg.arg2 = -1;
            msg.obj = intent;
            MusicRadioService.getResponseHandler().sendMessage(msg);
        }
        return isDone;
    }

    /**
     * A station missing from StationTable returns false. When ToastHelper.isStationType01 holds
     * and the station is hidden, it is unhidden, removed from favourites and reported true without
     * deleting its my-station row. Otherwise it is removed from favourites, or from personal
     * stations for other types, and its row is deleted. The result is then true only if that
     * delete removed at least one row.
     */
    @Override
    public boolean removeStationById(String stationId) {
        boolean result = false;
        Station station = StationTable.getInstance().getStation(stationId);
        if (station == null) {
            Logger.debug(TAG, "removeFromMyStations", "station is null: " + stationId);
            return false;
        }
        if (ToastHelper.isStationType01(station.getStationType())) {
            if (station.isHidden()) {
                ArrayList<String> deleteIds = new ArrayList<String>();

                String genreId = StationTable.getInstance().getStation(stationId).getGenreId();

                // 해당 Station 을 Hidden Station 에서 삭제 진행
                StationTable.getInstance().setHidden(stationId, false);
                Logger.debug(TAG, "removeFromMyStations", "Hidden Station(" + stationId + ") is removed");

                // Remove the hidden genre when it has no station left
                if (!TextUtils.isEmpty(genreId)) {
                    ArrayList<StationGroup> genrelist = GenreTable.getInstance().getAllGenres();
                    if (genrelist != null) {
                        for (StationGroup genre : genrelist) {
                            if (TextUtils.equals(genre.getId(), genreId) && genre.isSelected()
                                    && StationTable.getInstance().countByGenreId(genreId) <= 0) {
                                GenreTable.getInstance().countById(genreId);
                                Logger.debug(TAG, "removeFromMyStations", "Hidden Genre(" + genre.getTitle()
                                        + ") is removed");
                                break;
                            }
                        }
                    }
                }
                ManagerRegistry.getSyncManager().removeFavoriteStation(station);
                result = true;
                return true;
            } else {
                ManagerRegistry.getSyncManager().removeFavoriteStation(station);
            }
        } else {
            ManagerRegistry.getSyncManager().removePersonalStation(station);
        }
        if (MyStationTable.getInstance().deleteModel(station) > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Stores each station's limit value as its my-station ordinal. updateOrdinal runs before the
     * OR is evaluated, so every station is updated. Returns true if any update succeeded, and
     * false for an empty array.
     */
    @Override
    public boolean updateMyStationOrdinals(Station[] stations) {
        boolean result = false;
        for (Station station : stations) {
            boolean updated = MyStationTable.getInstance().updateOrdinal(station.getStationId(), station.getLimit());
            if (result || updated) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean toggleGenreVisibility(String[] stationIds) {
        boolean result = false;
        for (String stationId : stationIds) {
            // Each id is a genre whose visibility flips; the result is true if any of them changed.
            boolean exist = StationTable.getInstance().toggleVisibility(stationId);
            if (result || exist) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Writes the server list as visible genres only when it differs from the local set, meaning a
     * different size, a null id, or an id missing locally. For example, server [a, b, c] against
     * local {a, b} differs in size and is written, while [a, b] against {b, a} is left alone. A
     * null or empty server list is ignored, so it never clears the visible genres.
     */
    @Override
    public void syncVisibleGenres(List<String> allGenre) {
        if (allGenre == null || allGenre.size() == 0)
            return;
        boolean needUpdate = false;
        Collection<String> userGenre = GenreTable.getInstance().getVisibleGenres();
        HashSet<String> userGenreIdSet = new HashSet<String>();
        if (userGenre != null) {
            Iterator<String> iterator = userGenre.iterator();
            while (iterator.hasNext()) {
                String usernGenre = iterator.next();
                userGenreIdSet.add(usernGenre);
            }
        }
        if (allGenre.size() == userGenreIdSet.size()) {
            for (String genreId : allGenre) {
                if (genreId == null) {
                    Logger.error(TAG, "syncWithUserGenreSetting", "Null Genre ID");
                    needUpdate = true;
                    break;
                }
                if (!userGenreIdSet.contains(genreId)) {
                    needUpdate = true;
                    break;
                }
            }
        } else {
            needUpdate = true;
        }
        if (needUpdate) {
            Logger.info(TAG, "syncWithUserGenreSetting", "Sync genre visibility from server");
            GenreTable.getInstance().setVisibleGenres(allGenre);
        }

    }

    /**
     * Delegates to the sync manager's personal-station update and returns its result.
     */
    @Override
    public boolean saveStation(Station station) {
        return ManagerRegistry.getSyncManager().updatePersonalStation(station);
    }

    /**
     * Delegates to the sync manager's favourite-station update and returns its result.
     */
    @Override
    public boolean updateStation(Station station) {
        return ManagerRegistry.getSyncManager().updateFavoriteStation(station);
    }

    /**
     * Only logs; all handling happens in onApiHandled.
     */
    @Override
    public void onApiCalled(int appId, int requestId, int requestType) {
        Logger.warn(TAG, "onApiCalled", "requestType ; " + requestType);

    }

    /**
     * Routes every API result by request type: 101 to song handling, 207 to station creation, 209
     * to the personal station, 210 to the common handler and 224 to hidden station info. The
     * listed 30x types go to searchResponse and 310 to searchCountResponse, and other types are
     * dropped. Results for 207, 209 and 224 are cast to Station, so any other non-null success
     * object throws ClassCastException.
     */
    @Override
    public void onApiHandled(int appId, int requestId, int requestType, int responseType, Object successResult,
            Object errorResult) {
        Logger.warn(TAG, "onApiHandled", "requestId : " + requestId + " requestType : " + requestType
                + " responseType : " + responseType);
        switch (requestType) {
        case 101:
            handleSongResponse(requestId, responseType, successResult, errorResult);
            break;

        case 207:
            createStationResponse(appId, requestId, requestType, responseType, (Station) successResult, errorResult);
            break;

        case 209:
            getPersonalStationResponse(appId, requestId, requestType, responseType, (Station) successResult, errorResult);
            break;

        case 210:
            commonResponse(appId, requestId, requestType, responseType, successResult, errorResult);
            break;

        case 224:
            getHiddenStationInfoResponse(appId, requestId, requestType, responseType, (Station) successResult,
                    errorResult);
            break;

        case 301:
        case 302:
        case 303:
        case 305:
        case 306:
        case 309:
            // List results are copied element by element into a raw ArrayList so any List type can
            // be passed on as a parcelable list; a non-List result throws ClassCastException.
            if (null != successResult) {
                ArrayList resultList = new ArrayList();
                for (Object obj : (List<?>) successResult) {
                    resultList.add(obj);
                }
                searchResponse(appId, requestId, requestType, responseType, resultList, errorResult);
            } else {
                searchResponse(appId, requestId, requestType, responseType, (ArrayList<Parcelable>) null, errorResult);
            }
            break;

        case 310:
            // Get Station list count
            if (null != successResult) {
                searchCountResponse(appId, requestId, requestType, responseType, successResult, errorResult);
            } else {
                searchCountResponse(appId, requestId, requestType, responseType, null, errorResult);
            }
            break;

        default:
            break;
        }

    }

    /**
     * Remembers the seed, flag and first station id so commonResponse can attach them to the 210
     * result, then sends the update and returns the API client's request id. A null or empty seed
     * keeps the seed stored earlier, the flag is always replaced, and a null list keeps the stored
     * station id.
     */
    @Override
    public int updatePersonalStations(int appId, List<Station> stationIds, String seed, boolean flag) {
        int requestId;

        if (null != seed && !seed.isEmpty()) {
            pendingSeed = seed;
        }
        pendingFlag = flag;
        if (null != stationIds && stationIds.get(0) != null) {
            pendingStationId = stationIds.get(0).getStationId();
        }

        requestId = netClient.updatePersonalStations(appId, this, stationIds);

        return requestId;
    }

    @Override
    public int fetchPersonalStation(int appId, String stationId) {
        int requestId;
        final UserInfo info = SamsungLogin.getInstance().getUserInfo();
        Station station = MyStationTable.getInstance().findByStationId(stationId);

        // Without user info, or with service type -1, no server call is made. A new request id is
        // returned, and the local station is reported as a 209 result only when it exists.
        if (info == null || "-1".equalsIgnoreCase(info.getServiceType())) {

            requestId = RadioApiClient.getInstance().newRequestId();
            Intent intent = new Intent();
            if (null != stationId && !stationId.isEmpty() && station != null) {
                intent.putExtra("responseType", 0);
                intent.putExtra("responseData", station);
                if (serviceCallback != null) {
                    serviceCallback.onActivityResult(appId, requestId, 209, intent);
                } else {
                    Message msg = new Message();
                    msg.what = 209;
                    msg.arg1 = appId;
                    msg.arg2 = requestId;
                    msg.obj = intent;
                    MusicRadioService.getResponseHandler().sendMessage(msg);
                }
            }

        } else {
            // The provider is the provider type of the local station's first stored track. It
            // falls back to the feature's provider name when no local station exists or reading
            // its tracks throws, for example when it has none.
            String stationProvider;
            try {
                stationProvider = station != null ? station.getTracks().get(0).getProviderType() : MusicRadioFeature
                        .getInstance().getProviderName();
            } catch (Exception e) {
                stationProvider = MusicRadioFeature.getInstance().getProviderName();
            }

            requestId = netClient.getPersonalStation(appId, this, stationProvider, stationId);
        }

        return requestId;
    }

    @Override
    public int fetchGenreStation(int appId, int requestId, String stationId, boolean forcePlay) {
        // The answer is posted to the response handler as message 220, and the given request id is
        // returned.
        Station station = AllStationTable.getInstance().getStation(stationId, false, "01");
        Intent intent = new Intent();
        if (station != null) {
            intent.putExtra("responseType", 0);
            intent.putExtra("responseData", station);
            intent.putExtra("responseData2", forcePlay);
        } else {
            intent.putExtra("responseType", 1);
        }
        Message msg = new Message();
        msg.what = 220;
        msg.arg1 = appId;
        msg.arg2 = requestId;
        msg.obj = intent;
        MusicRadioService.getResponseHandler().sendMessage(msg);

        return requestId;
    }

    /**
     * A database exception is logged and reported as false.
     */
    @Override
    public boolean isInMyStations(String stationId) {
        boolean isGenreDuplicate = false;
        try {
            isGenreDuplicate = MyStationTable.getInstance().isInMyStations(stationId);
        } catch (Exception e) {
            Logger.debug(TAG, "checkContainingMyStation", "DB is not accessible");
        }
        return isGenreDuplicate;
    }

    /**
     * True when AllStationTable has at least one row with this id that is not flagged as my
     * station. The id is escaped with sqlEscapeString before it enters the selection, and an
     * exception gives false.
     */
    @Override
    public boolean isGenreStation(String stationId) {
        boolean result = false;

        try {
            Cursor cursor = AllStationTable.getInstance().queryColumns(null,
                    "station_id=" + DatabaseUtils.sqlEscapeString(stationId) + " AND is_mystation != 1", null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    result = true;
                }
                cursor.close();
                Logger.debug(TAG, "isGenreStation", "station(" + stationId + ")'s isGenre => " + result);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "isGenreStation", "DB is not accessible");
        }

        return result;
    }

    /**
     * Reads genre_is_visible from the first matching non-my-station row; only the value 1 counts
     * as visible, and a missing row or a database error gives false.
     */
    @Override
    public boolean isVisibleStation(String stationId) {
        boolean result = false;

        try {
            Cursor cursor = AllStationTable.getInstance().queryColumns(null,
                    "station_id=" + DatabaseUtils.sqlEscapeString(stationId) + " AND is_mystation != 1", null, null);
            if (cursor != null) {

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int visibility = cursor.getInt(cursor.getColumnIndex("genre_is_visible"));
                    if (visibility == 1) {
                        result = true;
                    }
                }
                cursor.close();
                Logger.debug(TAG, "isVisibleStation", "station(" + stationId + ")'s visibility is " + result);
            }
        } catch (Exception e) {
            Logger.debug(TAG, "isVisibleStation", "DB is not accessible");
        }

        return result;
    }

    @Override
    public Station getStation(String stationId) {
        return StationTable.getInstance().getStation(stationId);
    }

    /**
     * Existence is judged by StationTable alone.
     */
    @Override
    public boolean stationExists(String stationId) {
        boolean isLiked = StationTable.getInstance().getStation(stationId) != null;
        return isLiked;
    }

    /**
     * Returns genre_name from the first matching non-my-station row, or null for a null id, no
     * matching row or a database error; the finally block closes the cursor on every path.
     */
    @Override
    public String getGenreName(String stationId) {
        String groupName = null;
        Cursor cursor = null;

        if (stationId != null) {
            try {
                try {
                    cursor = AllStationTable.getInstance().queryColumns(null,
                            "station_id=" + DatabaseUtils.sqlEscapeString(stationId) + " AND is_mystation != 1",
                            null, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            groupName = cursor.getString(cursor.getColumnIndex("genre_name"));
                        }
                        Logger.debug(TAG, "getGenreName", "station(" + stationId + ")'s getGenreName is " + groupName);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "getGenreName", "DB is not accessible");
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            Logger.error(TAG, "getGenreName", "stationId is null");
        }

        return groupName;
    }

    /**
     * Only takes effect while no callback is set; a callback from the constructor or an earlier
     * call is never replaced.
     */
    @Override
    public void setCallback(RadioBaseService.ServiceCallback listener) {
        if (serviceCallback == null) {
            serviceCallback = listener;
        }
    }

    /**
     * Returns the API client's request id, or -1 when nothing was sent. Nothing is sent for a null
     * or empty seed type, a null artist, seed type "02" without a track, or a seed type other than
     * "01" or "02" (compared case-insensitively). Seed "01" sends the artist id and name only, and
     * "02" also sends the track id and title.
     */
    @Override
    public int createStationFromTrack(int reqId, String providerType, String seedType, Artist artistInfo, Track track) {
        int requestId = -1;
        if (seedType == null) {
            Logger.error(TAG, "createPersonalStation", "seedType is null");
        } else if (seedType.isEmpty()) {
            Logger.error(TAG, "createPersonalStation", "seedType is empty");
        } else if (artistInfo == null) {
            Logger.error(TAG, "createPersonalStation", "artist is null");
        } else if (seedType.equalsIgnoreCase("01")) {
            requestId = netClient.createPersonalStation(reqId, this, providerType, seedType,
                    artistInfo.getArtistId(), artistInfo.getArtistName(), null, null);
        } else if (seedType.equalsIgnoreCase("02")) {
            if (track != null) {
                requestId = netClient.createPersonalStation(reqId, this, providerType, seedType,
                        artistInfo.getArtistId(), artistInfo.getArtistName(), track.getTrackId(), track.getTrackTitle());
            } else {
                Logger.error(TAG, "createPersonalStation", "track is null");
            }

        }

        return requestId;
    }

    /**
     * The search methods pass straight through to the API client with this manager as listener, so
     * their results come back through onApiHandled; each returns the client's request id.
     */
    @Override
    public int searchAll(int reqId, String stationId) {
        return netClient.searchAll(reqId, this, stationId);
    }

    @Override
    public int searchSongs(int reqId, String stationId) {
        return netClient.searchSongs(reqId, this, stationId);
    }

    @Override
    public int searchArtists(int reqId, String stationId) {
        return netClient.searchArtists(reqId, this, stationId);
    }

    @Override
    public int searchStations(int reqId, String artistId) {
        return netClient.searchStations(reqId, this, artistId);
    }

    @Override
    public int searchAutoComplete(int reqId, String stationId) {
        return netClient.searchAutoComplete(reqId, this, stationId);
    }

    @Override
    public int searchAutoCompleteArtists(int reqId, String stationId) {
        return netClient.searchAutoComplete(reqId, this, stationId);
    }

    @Override
    public int searchPromotions(int reqId) {
        return netClient.getSearchPromotion(reqId, this);
    }

    @Override
    public int searchCount(int reqId, String stationId) {
        return netClient.getSearchCount(reqId, this, stationId);
    }

    /**
     * Replays the parked song request; with none parked, requestSongToServer receives null and
     * only logs. The lock is taken again inside, which Java monitors allow for the same thread.
     */
    @Override
    public void onSignIn(int taskId, UserInfo userInfo) {
        synchronized (lock) {
            requestSongToServer(pendingRequest);
        }
    }

    @Override
    public void onSignOut() {
        // no-op
    }

    @Override
    public int fetchHiddenStationInfo(int reqId, String stationId) {
        return netClient.getStationInfo(reqId, this, stationId);
    }

    @Override
    public void onAccessTokenUpdated(String accessToken) {
        // no-op
    }

    @Override
    public void setMode(String stationId, boolean isTurned) {
        StationTable.getInstance().setIsTurned(stationId, isTurned);
    }

    /**
     * A null track is only logged; the notify flag is passed on to StationTable.
     */
    @Override
    public void updateTrack(String stationId, Track track, boolean notify) {
        if (track == null) {
            Logger.error(TAG, "changeLocalTrack", "current is null");
        } else {
            StationTable.getInstance().setTrack(stationId, track.getTrackId(), notify);
        }
    }

    /**
     * Sets the current track first, then writes both neighbour ids, using null for a missing
     * neighbour.
     */
    @Override
    public void updateTracks(String stationId, Track prev, Track track, Track next, boolean notify) {
        updateTrack(stationId, track, notify);
        StationTable.getInstance().setPrevNextTrack(stationId, prev == null ? null : prev.getTrackId(),
                next == null ? null : next.getTrackId());
    }

    /**
     * Looks up by track id and station id only; the sequence id is not used.
     */
    @Override
    public Track findTrack(String stationId, String trackId, String songSeqId) {
        return StationTrackTable.getInstance().getTrackByStation(trackId, stationId);
    }

    @Override
    public Track findNextTrack(String stationId, String trackId, String songSeqId, String nextTrackId) {
        // With no next track id nothing is looked up and null is returned. Otherwise the next
        // track id is used as the track id.
        if (nextTrackId != null) {
            return findTrack(stationId, nextTrackId, songSeqId);
        }
        return null;
    }

    /**
     * Mirrors findNextTrack: a null previous id returns null without a lookup, and otherwise the
     * previous id is used as the track id.
     */
    @Override
    public Track findPrevTrack(String stationId, String trackId, String songSeqId, String prevTrackId) {
        if (prevTrackId != null) {
            return findTrack(stationId, prevTrackId, songSeqId);
        }
        return null;
    }

    /**
     * Clears the current track with notify on, then both neighbour ids.
     */
    @Override
    public void clearStation(String stationId) {
        StationTable.getInstance().setTrack(stationId, null, true);
        StationTable.getInstance().setPrevNextTrack(stationId, null, null);
    }

    /**
     * Passes the my-station flag and station type straight to AllStationTable's lookup.
     */
    @Override
    public Station findStation(String stationId, boolean isMyStation, String stationType) {
        return AllStationTable.getInstance().getStation(stationId, isMyStation, stationType);
    }
}
