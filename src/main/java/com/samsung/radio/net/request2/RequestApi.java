package com.samsung.radio.net.request2;

import com.samsung.radio.billing.PurchasableItem;
import com.samsung.radio.model.EventRecord;
import com.samsung.radio.model.JsonWritable;
import com.samsung.radio.model.PlayHistoryItem;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.model.TrackPlay;
import com.samsung.radio.net.ResponseCallback;
import com.samsung.radio.net.RequestTimer;
import com.samsung.radio.net.request.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contract for issuing server requests. Each request method takes the caller's request id and a
 * listener and returns an int, and only implementations define what that int means.
 */
public interface RequestApi {

    /**
     * Needs no arguments beyond the request id and listener.
     */
    public abstract int startClient(int requestId, ApiListener listener);

    public abstract int getAllFavStations(int requestId, ApiListener listener, int limit);

    /**
     * Takes the update type together with the list of playlists to send.
     */
    public abstract int requestPlaylistsUpdate(int requestId, ApiListener listener,
            int updateType, ArrayList<Playlist> playlists);

    public abstract int getPaymentData(int requestId, ApiListener listener, PurchasableItem item);

    public abstract int sendServerErrorLog(int requestId, ApiListener listener,
            EventRecord eventRecord);

    public abstract int updateUserInfo(int requestId, ApiListener listener, String adultCertify);

    public abstract int signIn(int requestId, ApiListener listener, String accessToken,
            String accountUrl);

    public abstract int getPlayHistory(int requestId, ApiListener listener,
            String type, String startTime, String endTime, int limit);

    public abstract int getOfflineSongs(int requestId, ApiListener listener,
            String stationId, String stationType, String bitrate, String codec,
            String finetune);
    
    public abstract int getPlaylistSongsAudio(int requestId, ApiListener listener,
            String playlistId, String trackIds, String bitrate, String codec,
            String adultYn, int explicitFlag);

    public abstract int createPersonalStation(int requestId, ApiListener listener,
            String providerType, String seedType, String artistId, String artistName, String trackId,
            String trackTitle);

    /**
     * Takes the station and the track to start from, the stream's bitrate and codec, the
     * sequence, the first-play flag, the playback events to report, the fine-tune values and the
     * boost flag.
     */
    public abstract int getStationSongs(int requestId, ApiListener listener, String stationType,
            String stationId, String trackId, String bitrate, String codec, String sequence,
            String isFirstPlay, ArrayList<PlayHistoryItem> playbackEvents, String finetune,
            String boostFlag);

    public abstract int addPlaylistTracks(int requestId, ApiListener listener, String adultYn,
            String playlistId, ArrayList<Track> tracks);

    public abstract int reportTrackPlays(int requestId, ApiListener listener, String type,
            ArrayList<TrackPlay> trackPlays);

    public abstract int removePlaylists(int requestId, ApiListener listener,
            ArrayList<String> playlistIds);

    /**
     * Single-valued parameters go in params; keys that carry several values go in arrayParams.
     */
    public abstract int saveSettings(int requestId, ApiListener listener,
            HashMap<String, String> params, HashMap<String, ArrayList<String>> arrayParams);

    public abstract int verifySongs(int requestId, ApiListener listener,
            List<String> trackIds);

    /**
     * isMySyncCheck is passed through to the implementation unchanged.
     */
    public abstract int addFavStations(int requestId, ApiListener listener,
            List<Station> stations, String type, boolean isMySyncCheck);

    public abstract int getPrefetchList(int requestId, ApiListener listener, boolean isColdStart);

    /**
     * Takes the order id, the product id and the status type, in that order.
     */
    public abstract int updateSubscription(int requestId, ApiListener listener,
            String... params);

    /**
     * Sets the plain (http) server URL that later requests use.
     */
    public void setServerUrl(String serverUrl);

    /**
     * Marks a pending request as cancelled; returns false if no request with this id is pending.
     */
    public abstract boolean cancelRequest(int requestId);

    /**
     * Sends an existing request object again; returns false if it is null.
     */
    public abstract boolean retryRequest(Request req);

    public abstract boolean setCallback(ResponseCallback callback);

    /**
     * Clears the cancel mark of a request id; returns true if the id had been marked. Takes any
     * Object, so implementations must handle other types and null.
     */
    public abstract boolean removeCancelled(Object requestId);

    public abstract int startClientClone(int requestId, ApiListener listener);

    public abstract int getAllPersonalStations(int requestId, ApiListener listener, int limit);

    /**
     * Takes the update type together with the tracks to update.
     */
    public abstract int updatePlaylistTracks(int requestId, ApiListener listener,
            int updateType, ArrayList<PlaylistTrack> tracks);

    public abstract int searchArtists(int requestId, ApiListener listener, String keyword);

    public abstract int getPersonalStation(int requestId, ApiListener listener, String providerType,
            String stationId);

    /**
     * Takes the playlist id and the song sequence ids to remove from it.
     */
    public abstract int removePlaylistTracks(int requestId, ApiListener listener, String playlistId,
            ArrayList<String> songSeqIds);

    public abstract int addFavTracks(int requestId, ApiListener listener,
            List<Track> tracks);

    /**
     * Runs initSync on a new thread and reports its outcome through the callback's onResult.
     */
    public void initAsync();

    public void setSecureServerUrl(String secureServerUrl);

    public int checkAppUpdate(int requestId, ApiListener listener);

    public int searchSongs(int requestId, ApiListener listener, String keyword);

    public int getPlaylistSongs(int requestId, ApiListener listener, String playlistId, String playlistName);

    public int removeFavTracks(int requestId, ApiListener listener, List<Track> tracks);

    public int getStoreData(int requestId, ApiListener listener);

    public int searchAll(int requestId, ApiListener listener, String keyword);

    public int addFavStations(int requestId, ApiListener listener, List<Station> stations);

    public boolean resendPendingRequests();

    public int getAllFavTracks(int requestId, ApiListener listener);

    public int searchStations(int requestId, ApiListener listener, String keyword);

    public int updateFavStations(int requestId, ApiListener listener, List<Station> stations);

    public boolean cancelAllRequests();

    public int getPromotionHome(int requestId, ApiListener listener);

    public int searchAutoComplete(int requestId, ApiListener listener, String keywords);

    public int removeFavStations(int requestId, ApiListener listener, List<Station> stations);

    public ResponseCallback getCallback();

    public int syncDeviceStations(int requestId, ApiListener listener);

    public int getSearchCount(int requestId, ApiListener listener, String keywords);

    public int updatePersonalStations(int requestId, ApiListener listener, List<Station> stations);

    public String getServerUrl();

    public int getSearchPromotion(int requestId, ApiListener listener);

    public int uploadErrorLog(int requestId, ApiListener listener, String errorLog);

    public int removePersonalStations(int requestId, ApiListener listener, List<Station> stations);

    public boolean isInitialized();

    public int requestFetchSettings(int requestId, ApiListener listener);

    public int createPlaylist(int requestId, ApiListener listener, String title);

    public int sendReports(int requestId, ApiListener listener,
            List<JsonWritable> reports);

    /**
     * Returns the timers of the pending requests, keyed by request id.
     */
    public Map<Integer, RequestTimer> getPendingRequests();

    public int registerDevice(int requestId, ApiListener listener);

    public int registerVoucher(int requestId, ApiListener listener, String voucherCode);

    /**
     * Draws a new request id.
     */
    public int newRequestId();

    public int getNotices(int requestId, ApiListener listener);

    public int sendAdImpression(int requestId, ApiListener listener, String impsUrl);

    public int getBasicPromotion(int requestId, ApiListener listener);

    public int getStationInfo(int requestId, ApiListener listener, String stationId);

    public int getMenuNotices(int requestId, ApiListener listener);

    public int exportAppboyIds(int requestId, ApiListener listener);

    public int getPlaylists(int requestId, ApiListener listener);

    public int createDefaultPlaylist(int requestId, ApiListener listener);

    public int getProducts(int requestId, ApiListener listener);

    public int checkSubscriptionUser(int requestId, ApiListener listener);

}
