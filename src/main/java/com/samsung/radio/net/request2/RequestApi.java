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

    public abstract int getAllFavStations(int requestId, ApiListener listener, int id);

    /**
     * Takes the target playlist id together with the list of playlists to send.
     */
    public abstract int requestPlaylistsUpdate(int requestId, ApiListener listener,
            int playlistId, ArrayList<Playlist> playList);

    public abstract int getPaymentData(int requestId, ApiListener listener, PurchasableItem item);

    public abstract int sendServerErrorLog(int requestId, ApiListener listener,
            EventRecord eventRecord);

    public abstract int updateUserInfo(int requestId, ApiListener listener, String key);

    public abstract int signIn(int requestId, ApiListener listener, String key,
            String value);

    /**
     * Parameter names are kept exactly as declared, including "intial".
     */
    public abstract int getPlayHistory(int requestId, ApiListener listener,
            String stationId, String trackId, String intial, int retry);

    public abstract int getOfflineSongs(int requestId, ApiListener listener,
            String credentialKey, String credential, String localeLang, String localeCountry,
            String userId);
    
    public abstract int getPlaylistSongsAudio(int requestId, ApiListener listener,
            String credentialKey, String credential, String localeLang, String localeCountry,
            String userId, int fullScale);

    /**
     * The last parameter keeps its declared name, pumpkin0.
     */
    public abstract int createPersonalStation(int requestId, ApiListener listener,
            String urlBase, String userId, String password, String deviceId, String clientid,
            String pumpkin0);

    /**
     * Takes the station's descriptive fields, the history items used as seeds, an image URL and a
     * short name.
     */
    public abstract int getStationSongs(int requestId, ApiListener listener, String mode,
            String sName, String sFreq, String sFreqRef, String sLocation, String sGenre,
            String sAudioEffect, ArrayList<PlayHistoryItem> listSeed, String imageUrl,
            String shortName);

    public abstract int addPlaylistTracks(int requestId, ApiListener listener, String stationId,
            String autoFill, ArrayList<Track> listTrack);

    public abstract int reportTrackPlays(int requestId, ApiListener listener, String stationId,
            ArrayList<TrackPlay> trackPlays);

    public abstract int removePlaylists(int requestId, ApiListener listener,
            ArrayList<String> list);

    /**
     * Single-valued parameters go in params; keys that carry several values go in arrayParams.
     */
    public abstract int saveSettings(int requestId, ApiListener listener,
            HashMap<String, String> params, HashMap<String, ArrayList<String>> arrayParams);

    public abstract int verifySongs(int requestId, ApiListener listener,
            List<String> list);

    /**
     * isMySyncCheck is passed through to the implementation unchanged.
     */
    public abstract int addFavStations(int requestId, ApiListener listener,
            List<Station> stations, String type, boolean isMySyncCheck);

    public abstract int getPrefetchList(int requestId, ApiListener listener, boolean flag);

    /**
     * Takes any number of string arguments, including none.
     */
    public abstract int updateSubscription(int requestId, ApiListener listener,
            String... varargsString);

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

    public abstract int getAllPersonalStations(int requestId, ApiListener listener, int trackId);

    /**
     * Takes the update type together with the tracks to update.
     */
    public abstract int updatePlaylistTracks(int requestId, ApiListener listener,
            int playlistId, ArrayList<PlaylistTrack> playlistTrackList);

    public abstract int searchArtists(int requestId, ApiListener listener, String urlKey);

    public abstract int getPersonalStation(int requestId, ApiListener listener, String urlKey,
            String secondKey);

    /**
     * Takes one URL key and the list of keys to delete under it.
     */
    public abstract int removePlaylistTracks(int requestId, ApiListener listener, String urlKey,
            ArrayList<String> deleteKeys);

    public abstract int addFavTracks(int requestId, ApiListener listener,
            List<Track> deleteTrackItems);

    /**
     * Runs initSync on a new thread and reports its outcome through the callback's onResult.
     */
    public void initAsync();

    public void setSecureServerUrl(String secureServerUrl);

    public int checkAppUpdate(int requestId, ApiListener listener);

    public int searchSongs(int requestId, ApiListener listener, String key);

    public int getPlaylistSongs(int requestId, ApiListener listener, String key1, String key2);

    public int removeFavTracks(int requestId, ApiListener listener, List<Track> updateList);

    public int getStoreData(int requestId, ApiListener listener);

    public int searchAll(int requestId, ApiListener listener, String key);

    public int addFavStations(int requestId, ApiListener listener, List<Station> list);

    public boolean resendPendingRequests();

    public int getAllFavTracks(int requestId, ApiListener listener);

    public int searchStations(int requestId, ApiListener listener, String key);

    public int updateFavStations(int requestId, ApiListener listener, List<Station> list);

    public boolean cancelAllRequests();

    public int getPromotionHome(int requestId, ApiListener listener);

    public int searchAutoComplete(int requestId, ApiListener listener, String key);

    public int removeFavStations(int requestId, ApiListener listener, List<Station> list);

    public ResponseCallback getCallback();

    public int syncDeviceStations(int requestId, ApiListener listener);

    public int getSearchCount(int requestId, ApiListener listener, String key);

    public int updatePersonalStations(int requestId, ApiListener listener, List<Station> list);

    public String getServerUrl();

    public int getSearchPromotion(int requestId, ApiListener listener);

    public int uploadErrorLog(int requestId, ApiListener listener, String key);

    public int removePersonalStations(int requestId, ApiListener listener, List<Station> list);

    public boolean isInitialized();

    public int requestFetchSettings(int requestId, ApiListener listener);

    public int createPlaylist(int requestId, ApiListener listener, String key);

    public int sendReports(int requestId, ApiListener listener,
            List<JsonWritable> list);

    /**
     * Returns the timers of the pending requests, keyed by request id.
     */
    public Map<Integer, RequestTimer> getPendingRequests();

    public int registerDevice(int requestId, ApiListener listener);

    public int registerVoucher(int requestId, ApiListener listener, String key);

    /**
     * Draws a new request id.
     */
    public int newRequestId();

    public int getNotices(int requestId, ApiListener listener);

    public int sendAdImpression(int requestId, ApiListener listener, String key);

    public int getBasicPromotion(int requestId, ApiListener listener);

    public int getStationInfo(int requestId, ApiListener listener, String key);

    public int getMenuNotices(int requestId, ApiListener listener);

    public int exportAppboyIds(int requestId, ApiListener listener);

    public int getPlaylists(int requestId, ApiListener listener);

    public int createDefaultPlaylist(int requestId, ApiListener listener);

    public int getProducts(int requestId, ApiListener listener);

    public int checkSubscriptionUser(int requestId, ApiListener listener);

}
