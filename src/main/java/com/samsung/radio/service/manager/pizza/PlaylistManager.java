/*
 * Keeps the local playlist and playlist-track tables in step with a remote playlist service, and
 * turns the service's answers into results for the service layer and for playback. Edit operations
 * go to the RequestApi singleton with this object as the listener. onApiHandled then routes each
 * answer by request type to a handle...Response method, which updates the tables and delivers an
 * Intent, either through the service callback or, when that is null, as a local broadcast. A
 * sign-in starts a SyncThread whose own listener chains the sync requests; when the chain ends it
 * posts to syncHandler, which clears the sign-in state and the thread reference. Track fetches for
 * playback build a RequestInfo, which is sent while signed in or parked until onSignIn, and is
 * mapped by session id so that handleSongResponse can find it later.
 */
package com.samsung.radio.service.manager.pizza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.account.listener.LoginListener;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.model.PlaylistUpdateInfo;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.net.ResponseStatus;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.net.request2.RequestApi;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.database.AllStationTable;
import com.samsung.radio.provider.database.FavoriteTrackTable;
import com.samsung.radio.provider.database.PlaylistTable;
import com.samsung.radio.provider.database.PlaylistTrackTable;
import com.samsung.radio.provider.database.TrackDao;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.service.manager.PlaylistOperations;
import com.samsung.radio.service.playback.PlaybackSource;
import com.samsung.radio.util.Logger;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Used as a single shared instance through getOrCreateInstance. The constructor registers it as a
 * login listener, so sign-ins start playlist sync and replay a parked track request.
 */
public class PlaylistManager implements LoginListener, ApiListener, PlaylistOperations {

    /**
     * Set by onSignIn from userInfo.isVerified() (verified gives ACCOUNT, otherwise DEVICE). The
     * 810 branch of SyncThread reads it, and syncHandler puts it back to DEFAULT when a sync chain
     * ends.
     */
    protected enum SignInStatus {
        DEFAULT,
        DEVICE,
        ACCOUNT
    }

    /** Represents all info which related to previous request */
    private static class RequestInfo {
        /**
         * The playlist whose tracks are requested; a null value marks currentRequest as having
         * nothing in flight.
         */
        String playlistId;
        /**
         * Track ids of the requested tracks joined with '@', for example "11@22@33" for three
         * tracks. requestSongToServer compares it to spot a repeated request.
         */
        String trackIds;
        /**
         * The seed track id passed to fetchTracks; handleTrackList gives the returned current
         * track info.songSeqId only when the ids match this value.
         */
        String trackId;
        /**
         * Bitrate as a string, taken either from the settings' audio quality or from
         * String.valueOf(bitrate) in requestTrackAt.
         */
        String quality;
        String streamType;
        String songSeqId;
        String accountId;
        int seedType;
        /**
         * One to three tracks read from PlaylistTrackTable.getTracks. getSeedTrackId and
         * getLastTrackId pick entries by list size, and handleTrackList copies song sequence ids
         * from it by index.
         */
        ArrayList<Track> tracks;

        /**
         * Clears only playlistId and trackIds. requestSongToServer treats a null playlistId as "no
         * current request", so after a reset the next request is neither compared nor cancelled.
         */
        public void reset() {
            playlistId = null;
            trackIds = null;
            Logger.info(TAG, "init", "init request info.");
        }
    }

    /**
     * run only sends the first request. Each answer arrives in this object's onApiHandled, which
     * may send the next request with this object as the listener again. A branch that ends the
     * chain sends empty message 0 to handler.
     */
    public class SyncThread extends Thread implements ApiListener {

        /**
         * The Handler that is told when the sync chain ends; syncPlaylist passes syncHandler.
         */
        Handler handler = null;

        public SyncThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            super.run();
            // Passing this instead of the manager makes the answer come to the onApiHandled below,
            // not to PlaylistManager.onApiHandled.
            playlistApi.getPlaylists(0, this);
        }

        @Override
        public void onApiCalled(int appId, int sessionId, int requestType) {
        }

        @Override
        public void onApiHandled(int appId, int sessionId, int requestType, int responseType,
                Object data, Object errorResult) {
            Logger.info(TAG, "onApiHandled", "requestId : " + sessionId + " requestType : "
                    + requestType + " responseType : " + responseType);

            switch (requestType) {
                // Receives the list of server playlists. A null list ends the chain at once.
                case 802: {
                    if (data != null) {
                        PlaylistTable table = PlaylistTable.getInstance();
                        PlaylistTrackTable trackTable = PlaylistTrackTable.getInstance();
                        ArrayList<Playlist> playlists = (ArrayList<Playlist>) data;

                        // The local tables are only reconciled when the server list contains a
                        // playlist of type 102. Otherwise createDefaultPlaylist is sent, and its answer
                        // (810) sets up the default playlists.
                        if (hasFavoritePlaylist(playlists)) {

                            // old playlist data (or) different default playlists in DB
                            if (!table.isEmpty()) {
                                Logger.info(TAG, "onApiHandled", "not empty");

                                // check data format of stored playlists
                                if (!hasNormalData()) {
                                    Logger.info(TAG, "onApiHandled", "has not normal data");
                                    trackTable.refresh(); // refresh track list
                                    table.clear();// refresh playlist
                                    // reset pref data for sync all data from
                                    // server
                                    String excludeValue = "com.samsung.radio.playlist.manager.playlist_old_update_date";
                                    PreferencesHelper.putString(excludeValue, "OLD");
                                }

                                // Server ids for types 102 and 103 must both equal the locally
                                // stored ones; otherwise the local tables are emptied in the same
                                // way, forcing a full resync.
                                if (!hasDefaultPlaylists(playlists)) {
                                    Logger.info(TAG, "onApiHandled", "has different data");
                                    trackTable.refresh(); // refresh track list
                                    table.clear(); // refresh playlist
                                    // reset pref data for sync all data from
                                    // server
                                    String excludeValue = "com.samsung.radio.playlist.manager.playlist_old_update_date";
                                    PreferencesHelper.putString(excludeValue, "OLD");
                                }
                            }

                            // The defaults "NEW" and "OLD" differ, so when either preference has
                            // never been written the full sync path is taken.
                            String excludeValue = "com.samsung.radio.playlist.manager.playlist_new_update_date";
                            String newUpdateDate = PreferencesHelper.getString(excludeValue, "NEW");
                            excludeValue = "com.samsung.radio.playlist.manager.playlist_old_update_date";
                            String oldUpdateDate = PreferencesHelper.getString(excludeValue, "OLD");

                            if (!newUpdateDate.equals(oldUpdateDate)) {
                                Logger.info(TAG, "onApiHandled", "different pref data");

                                ArrayList<Playlist> playlistsForPrefSync = new ArrayList<Playlist>();

                                // The new date is copied into the old date before the sync work,
                                // so a later sync with no change to the new date takes the "same
                                // pref data" branch.
                                excludeValue = "com.samsung.radio.playlist.manager.playlist_old_update_date";
                                PreferencesHelper.putString(excludeValue, PreferencesHelper
                                        .getString2("com.samsung.radio.playlist.manager.playlist_new_update_date",
                                                "OLD"));

                                // Local playlists missing from the server list are deleted first.
                                // addToPlaylists then inserts unknown playlists and updates those
                                // whose update date changed, returning both kinds for track sync.
                                removeMissingPlaylists(playlists);

                                playlistsForPrefSync = addToPlaylists(playlists,
                                        playlistsForPrefSync);

                                Logger.info(TAG, "onApiHandled", "changedPlaylist size : "
                                        + playlistsForPrefSync.size());

                                // check update
                                if (playlistsForPrefSync.size() == 0) {
                                    handler.sendEmptyMessage(0);
                                } else {
                                    for (Playlist list : playlistsForPrefSync) {
                                        playlistApi.getPlaylistSongs(0,
                                                this, list.getPlaylistId(), list.getUpdateDate());
                                    }
                                }
                            } else {
                                Logger.info(TAG, "onApiHandled", "same pref data");
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            // No type-102 playlist on the server: the chain continues in case 810
                            // after the defaults are created.
                            playlistApi.createDefaultPlaylist(0, this);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                    break;
                }

                case 803: {
                    // Replaces the stored tracks of one playlist with the server's list. The
                    // message is sent whether or not data was present.
                    if (data != null) {
                        Playlist list = (Playlist) data;
                        syncPlaylistTracks(list);
                    }
                    handler.sendEmptyMessage(0);
                    break;
                }

                case 807: {
                    // Stores the added tracks and delivers the result through the manager's own
                    // handler, then ends the chain.
                    if (data != null) {
                        ArrayList<? extends Parcelable> list = (ArrayList<? extends Parcelable>) data;

                        PlaylistManager.this.handleAddPlaylistSongsResponse(appId, sessionId,
                                requestType, responseType, (ArrayList<? extends Parcelable>) list,
                                errorResult);
                    }
                    handler.sendEmptyMessage(0);
                    break;
                }

                case 810: {
                    // Rebuilds the local default playlists from the server's list and decides
                    // whether the collected tracks are uploaded.
                    if (data != null) {
                        ArrayList<Track> tracksForAddition = null;
                        ArrayList<Playlist> list = (ArrayList<Playlist>) data;

                        String accountId = null;
                        // accountId is the user's accountGrade, or null when no user info is
                        // available; addPlaylistTracks receives it as is.
                        if (SamsungLogin.getInstance().getUserInfo() != null) {
                            accountId = SamsungLogin.getInstance().getUserInfo().accountGrade;
                        }

                        // The null argument has no effect, because addToDefaultPlaylist overwrites
                        // it. The result is null when the list is empty.
                        tracksForAddition = addToDefaultPlaylist(list, null);
                        // Read after addToDefaultPlaylist has saved the new default playlists, so
                        // it yields the type-102 id just stored from the server list.
                        String defaultPlaylistId = getDefaultPlaylistId();

                        // A device sign-in always uploads the collected tracks to the 102
                        // playlist. An account sign-in does so only once, when the opt-in flag is
                        // set, and otherwise restarts the sync with getPlaylists.
                        if (signInStatus == SignInStatus.DEVICE) {
                            if (tracksForAddition != null && defaultPlaylistId != null) {
                                if (tracksForAddition.size() > 0) {
                                    PlaylistManager.this.playlistApi.addPlaylistTracks(0, this,
                                            accountId, defaultPlaylistId, tracksForAddition);
                                } else {
                                    handler.sendEmptyMessage(0);
                                }
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        } else if (signInStatus == SignInStatus.ACCOUNT) {
                            if (pendingAccountSync) {
                                if (tracksForAddition != null && defaultPlaylistId != null) {
                                    if (tracksForAddition.size() > 0) {
                                        PlaylistManager.this.playlistApi.addPlaylistTracks(0,
                                                this, accountId, defaultPlaylistId,
                                                tracksForAddition);
                                    } else {
                                        handler.sendEmptyMessage(0);
                                    }
                                } else {
                                    handler.sendEmptyMessage(0);
                                }
                                // Cleared after one use, so a later 810 for the same account goes
                                // back to getPlaylists.
                                pendingAccountSync = false;
                            } else {
                                // Restarts at the playlist fetch with the sync listener, so its
                                // answer comes back to case 802 of this thread object.
                                PlaylistManager.this.playlistApi.getPlaylists(0, this);
                            }
                        } else {
                            // DEFAULT status means no sign-in started this chain, so nothing is
                            // uploaded.
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                    break;
                }
            }
        }

    };

    /**
     * Log tag, the simple class name "PlaylistManager".
     */
    private static String TAG = PlaylistManager.class.getSimpleName();

    /**
     * Track request parked while no valid user info exists; a later park replaces it. onSignIn
     * replays it, and requestSongToServer clears it once a request is sent. Guarded by LOCK.
     */
    private RequestInfo pendingRequest = null;
    /**
     * The last track request sent, used to skip a repeated request and to cancel the previous one.
     * Guarded by LOCK.
     */
    private RequestInfo currentRequest = null;

    /**
     * Shared monitor for pendingRequest, currentRequest and requestId. Java monitors are
     * reentrant, so onSignIn can hold it while calling requestSongToServer, which takes it again.
     */
    private static final Object LOCK = new Object();
    /**
     * Created lazily in getOrCreateInstance under the PlaylistOperations class monitor, not under
     * LOCK.
     */
    private static PlaylistOperations instance;

    /**
     * Non-null while a sync chain is running; syncPlaylist starts a new thread only when it is
     * null, and syncHandler and onSignIn clear it.
     */
    private Thread syncThread = null;

    protected SignInStatus signInStatus = SignInStatus.DEFAULT;
    /**
     * Set from userInfo.isOptedIn() in onSignIn and cleared after one use by the ACCOUNT branch of
     * case 810. onSignIn never sets it back to false.
     */
    protected boolean pendingAccountSync = false;

    /**
     * The last non-null callback given to fetchTracks; track loads and playback errors for every
     * later response go to it.
     */
    protected PlaybackSource.PlaybackCallback playbackCallback;

    private RadioBaseService.ServiceCallback serviceCallback;
    /**
     * Session id returned by the latest getPlaylistSongsAudio call. It is used to cancel that
     * request and to decide whether a response should reset currentRequest.
     */
    private int requestId;

    /**
     * Maps each song request session id to the RequestInfo sent with it; handleSongResponse reads
     * and removes the entry.
     */
    protected Map<Integer, RequestInfo> pendingRequests;

    /**
     * Made with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * builds the manager. msg.what is ignored; any message ends the sync state.
     */
    private Handler syncHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (signInStatus != SignInStatus.DEFAULT) {
                signInStatus = SignInStatus.DEFAULT;
            }
            if (syncThread != null) {
                syncThread = null;
                Logger.info(TAG, "syncPlaylist", "stop sync thread");
            }
        }

    };

    /**
     * Shared API client; every outgoing request in this class goes through it.
     */
    private final RequestApi playlistApi = RadioApiClient.getInstance();

    /**
     * The constructor is protected, so instances come from getOrCreateInstance or a subclass.
     * currentRequest starts empty, so the first track request cancels nothing.
     */
    @SuppressLint("UseSparseArrays")
    protected PlaylistManager(RadioBaseService.ServiceCallback callback) {
        serviceCallback = callback;

        currentRequest = new RequestInfo();
        pendingRequests = new HashMap<Integer, RequestInfo>();

        SamsungLogin.getInstance().addLoginListener(this);
    }

    /**
     * Returns the existing instance unchanged. When none exists yet it creates one without a
     * service callback, which setCallback can fill in later.
     */
    public static PlaylistOperations getInstance() {
        return getOrCreateInstance((RadioBaseService.ServiceCallback) null);
    }

    /**
     * Only the first caller's callback is used; once the instance exists, the callback argument is
     * ignored.
     */
    public static PlaylistOperations getOrCreateInstance(RadioBaseService.ServiceCallback callback) {
        synchronized (PlaylistOperations.class) {
            if (instance == null) {
                instance = new PlaylistManager(callback);
            }
            return instance;
        }
    }

    @Override
    public void onApiCalled(int appId, int sessionId, int requestType) {
    }

    /**
     * Handles answers to requests sent with the manager as listener. Request types not listed in
     * the switch are ignored, and a null data object skips the handler, so no result Intent is
     * delivered.
     */
    @Override
    public void onApiHandled(int appId, int sessionId, int requestType, int responseType,
            Object data, Object errorResult) {
        Logger.debug(TAG, "onApiHandled", "requestId : " + sessionId + " requestType : "
                + requestType + " responseType : " + responseType);
        switch (requestType) {
            case 801: {
                handleCreatePlaylistResponse(appId, sessionId, requestType, responseType,
                        (Playlist) data, errorResult);
                break;
            }

            case 804: {
                if (data != null) {
                    ArrayList<String> list = (ArrayList<String>) data;

                    handleRemovePlaylistResponse(appId, sessionId, requestType, responseType, list,
                            errorResult);
                }
                break;
            }

            case 805: {
                if (data != null) {
                    PlaylistUpdateInfo list = (PlaylistUpdateInfo) data;

                    handleUpdatePlaylistResponse(appId, sessionId, requestType, responseType, list,
                            errorResult);
                }
                break;
            }

            case 806: {
                // For a server error, the ResponseStatus is reduced to its int code (boxed as
                // Integer), because handleSongResponse recognises only Integer error codes in the
                // responseType 1 branch.
                if (errorResult != null && responseType == 1) {
                    ResponseStatus status = (ResponseStatus) errorResult;
                    handleSongResponse(sessionId, responseType, data, status.getCode());
                } else {
                    handleSongResponse(sessionId, responseType, data, errorResult);
                }
                break;
            }

            case 807: {
                if (data != null) {
                    ArrayList<? extends Parcelable> list = (ArrayList<? extends Parcelable>) data;

                    handleAddPlaylistSongsResponse(appId, sessionId, requestType, responseType,
                            list, errorResult);
                }
                break;
            }

            case 808: {
                if (data != null) {
                    ArrayList<PlaylistTrack> list = (ArrayList<PlaylistTrack>) data;

                    handleRemovePlaylistSongsResponse(appId, sessionId, requestType, responseType,
                            list, errorResult);
                }
                break;
            }

            case 809: {
                if (data != null) {
                    PlaylistUpdateInfo list = (PlaylistUpdateInfo) data;

                    handleUpdatePlaylistSongsResponse(appId, sessionId, requestType, responseType,
                            list, errorResult);
                }
                break;
            }

        }
    }

    /**
     * Sync starts only when the syncPlayList feature is supported and errorCode is 1. The parked
     * track request below is replayed on every sign-in callback, whatever the feature or error
     * code.
     */
    @Override
    public void onSignIn(int errorCode, UserInfo userInfo) {
        if (MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.syncPlayList)) {
            if (errorCode == 1) {
                Logger.verbose(TAG, "startSync", "startSync");
                if (userInfo.isVerified()) {
                    signInStatus = SignInStatus.ACCOUNT;
                } else {
                    signInStatus = SignInStatus.DEVICE;
                }

                if (userInfo.isOptedIn()) {
                    pendingAccountSync = true;
                }

                // Dropping the reference lets syncPlaylist start a fresh SyncThread even when an
                // earlier chain has not finished.
                if (syncThread != null) {
                    syncThread = null;
                }

                syncPlaylist();
            }
        }
        synchronized (PlaylistManager.LOCK) {
            // A null pendingRequest is only logged by requestSongToServer. While user info is
            // still not valid, the request is parked again.
            requestSongToServer(pendingRequest);
        }
    }

    @Override
    public void onSignOut() {
    }

    @Override
    public void onAccessTokenUpdated(String accessToken) {
    }

    /**
     * Returns the request id from the API, or -1 without sending when the title is empty.
     * playlistTitle must not be null.
     */
    @Override
    public int createPlaylist(int session, String playlistTitle) {
        int requestId = -1;

        if (playlistTitle.isEmpty()) {
            Logger.error(TAG, "createPlaylist", "playlistTitle is empty");
        } else {
            requestId = playlistApi.createPlaylist(session, this, playlistTitle);
        }
        return requestId;
    }

    /**
     * Builds the result Intent. Its "responseType" is 0 for success or 1 for a server error; other
     * values go to the last branch. Before "responseData" is set, a server error code defaults to
     * -888, and other failures always report -9999.
     */
    protected void handleCreatePlaylistResponse(int appId, int sessionId, int requestType,
            int responseType,
            Playlist item,
            Object errorResult) {
        Logger.debug(TAG, "createPlaylistResponse", "RequestType:" + requestType
                + ", ResponseType: "
                + responseType);

        int errorCode = -888;
        ResponseStatus status = errorResult instanceof ResponseStatus ? (ResponseStatus) errorResult : null;
        Intent intent = new Intent();

        intent.putExtra("responseType", responseType);

        // On success the playlist starts with zero tracks and display order 0 and is stored
        // locally; item must not be null here.
        if (responseType == 0) {
            item.setTotalCount(0);
            item.setDisplayOrder(0);
            if (savePlaylist(item)) {
                intent.putExtra("responseData", item);
            } else {
                // A later putExtra with the same key replaces the earlier value, so a failed local
                // insert is reported as responseType 1 while still carrying the playlist.
                intent.putExtra("responseType", 1);
                intent.putExtra("responseData", item);
            }
        } else if (responseType == 1) {
            if (status != null) {
                errorCode = status.getCode();
            }
            Logger.debug(TAG, "createPlaylistResponse", "ErrorCode(" + errorCode + ")");

            intent.putExtra("responseData", errorCode);
            intent.putExtra("responseData2", "   ");
        } else {
            // Here the Integer code is only logged; the caller always receives -9999.
            if (errorResult instanceof Integer) {
                errorCode = (Integer) errorResult;
            }
            Logger.debug(TAG, "createPlaylistResponse", "ErrorCode" + errorCode);

            intent.putExtra("responseData", -9999);
            intent.putExtra("responseData2", "   ");
        }
        // With no service callback the result is wrapped in a local broadcast: the action, plus
        // appID, reqID, reqType and the result Intent under "intent".
        if (serviceCallback != null) {
            serviceCallback.onActivityResult(appId, sessionId, requestType, intent);
        } else {
            Logger.debug(TAG, "createPlaylistResponse", "mServiceCallback is null");
            Intent msgIntent = new Intent();
            msgIntent.setAction("com.samsung.radio.service.sendmessage");
            msgIntent.putExtra("appID", appId);
            msgIntent.putExtra("reqID", sessionId);
            msgIntent.putExtra("reqType", requestType);
            msgIntent.putExtra("intent", intent);

            LocalBroadcastManager.getInstance(MusicRadioApp.getAppContext().getApplicationContext())
                    .sendBroadcast(msgIntent);
        }
    }

    /** set radio service callback */
    @Override
    public void setCallback(RadioBaseService.ServiceCallback callback) {
        // Fills the callback only when none is set, so a later call can neither replace nor clear
        // it.
        if (serviceCallback == null) {
            serviceCallback = callback;
        }
    }

    private boolean savePlaylist(Playlist item) {
        // Stamps the registration time as "yyyy-MM-dd HH:mm:ss" before inserting; an insert result
        // of 0 or more counts as success.
        item.setRegistDate(getCurrentTime());

        // insert playlist to DB
        return PlaylistTable.getInstance().insertPlaylist(item) >= 0L;
    }

    /**
     * Add playlist to DB
     */
    public void savePlaylists(ArrayList<Playlist> playlist) {
        // Failures of single inserts are not reported; savePlaylist's result is dropped.
        for (Playlist current : playlist) {
            savePlaylist(current);
        }
    }

    /**
     * Save new playlists and update changed ones; collects them for track sync
     */
    public ArrayList<Playlist> addToPlaylists(ArrayList<Playlist> playlists,
            ArrayList<Playlist> playlistsForPrefSync) {
        // Each server playlist is looked up by id. sqlEscapeString quotes the value, so an id a'b
        // becomes the literal 'a''b'. New playlists are inserted, and playlists whose update date
        // differs are updated; both are appended to playlistsForPrefSync, which is returned.
        PlaylistTable playlistTableInstance = PlaylistTable.getInstance();
        for (Playlist list : playlists) {
            String playlistvalue = "playlist_id = "
                    + DatabaseUtils.sqlEscapeString(list.getPlaylistId());
            Playlist dbPlaylist = (Playlist) playlistTableInstance.findOne(playlistvalue);

            if (dbPlaylist == null) {
                savePlaylist(list);
                Logger.info(TAG, "addToPlaylists", "Title:" + list.getPlaylistTitle());
                playlistsForPrefSync.add(list);
            } else if (!list.getUpdateDate().equals(dbPlaylist.getUpdateDate())) {
                Logger.info(TAG, "addToPlaylists", "updateDate:" + list.getUpdateDate()
                        + " , updateDate : " + dbPlaylist.getUpdateDate());
                Logger.info(TAG, "addToPlaylists", "Title:" + list.getPlaylistTitle());
                playlistsForPrefSync.add(list);
                updatePlaylistInDb(list);
            }
        }

        return playlistsForPrefSync;
    }

    /**
     * Save playlist tracks to DB
     */
    public void addToSongs(ArrayList<PlaylistTrack> tracks) {
        // A failed insert (the row already exists) is updated instead. Only a successful insert
        // recomputes that playlist's total and playable counts.
        PlaylistTrackTable table = PlaylistTrackTable.getInstance();
        for (PlaylistTrack track : tracks) {
            Logger.info(TAG, "addToSongs", "Playlist id : " + track.getPlaylistId());
            // The track is inserted; when the insert fails (the row exists) it is updated instead,
            // and counts are refreshed only after an insert that succeeds.
            if (table.insertModel(track) < 0L) {
                table.updateTrackRecord(track);
            } else {
                PlaylistTable playmanager = PlaylistTable.getInstance();
                playmanager.refreshSongTotalCount(track.getPlaylistId());
                playmanager.updatePlayableCount(track.getPlaylistId());
            }
        }
    }

    /**
     * Returns the session id from the API; the answer comes back as request type 804.
     */
    @Override
    public int removePlaylists(int session, ArrayList<String> playlistIds) {
        return playlistApi.removePlaylists(session, this, playlistIds);
    }

    /**
     * Handle response after requesting remove playlist and songs.
     */
    protected void handleRemovePlaylistResponse(int appId, int sessionId, int requestType,
            int responseType,
            ArrayList<String> item,
            Object errorResult) {
        // Same result Intent and delivery as handleCreatePlaylistResponse. On success, the ids in
        // item are removed locally before reporting.
        Logger.debug(TAG, "removePlaylistResponse", "RequestType:" + requestType
                + ", ResponseType: "
                + responseType);

        int errorCode = -888;
        ResponseStatus status = errorResult instanceof ResponseStatus ? (ResponseStatus) errorResult : null;
        Intent intent = new Intent();
        intent.putExtra("responseType", responseType);

        if (responseType == 0) {
            deletePlaylists(item);
            intent.putExtra("responseData", item);
        } else if (responseType == 1) {
            if (status != null) {
                errorCode = status.getCode();
            }
            Logger.debug(TAG, "removePlaylistResponse", "ErrorCode(" + errorCode + ")");

            intent.putExtra("responseData", errorCode);
            intent.putExtra("responseData2", "   ");
        } else {
            if (errorResult instanceof Integer) {
                errorCode = (Integer) errorResult;
            }
            Logger.debug(TAG, "removePlaylistResponse", "ErrorCode" + errorCode);

            intent.putExtra("responseData", -9999);
            intent.putExtra("responseData2", "   ");
        }
        if (serviceCallback != null) {
            serviceCallback.onActivityResult(appId, sessionId, requestType, intent);
        } else {
            Logger.debug(TAG, "removePlaylistResponse", "mServiceCallback is null");
            Intent msgIntent = new Intent();
            msgIntent.setAction("com.samsung.radio.service.sendmessage");
            msgIntent.putExtra("appID", appId);
            msgIntent.putExtra("reqID", sessionId);
            msgIntent.putExtra("reqType", requestType);
            msgIntent.putExtra("intent", intent);

            LocalBroadcastManager.getInstance(MusicRadioApp.getAppContext().getApplicationContext())
                    .sendBroadcast(msgIntent);
        }
    }

    /**
     * Deletes the tracks of the given playlists before the playlists themselves, then renumbers
     * the remaining playlists' ordinals.
     */
    private void deletePlaylists(ArrayList<String> item) {
        PlaylistTrackTable.getInstance().deleteByPlaylistIds(item);
        PlaylistTable.getInstance().deleteByIds(item);
        PlaylistTable.getInstance().resetOrdinals();
    }

    /**
     * The answer comes back as request type 805 and handleUpdatePlaylistResponse applies it.
     */
    @Override
    public int updatePlaylists(int appId, int updateType, ArrayList<Playlist> list) {
        return playlistApi.requestPlaylistsUpdate(appId, this, updateType, list);
    }

    protected void replacePlaylists(ArrayList<Playlist> item) {
        // Applies the order carried by the given playlists to the stored playlist ordinals.
        PlaylistTable.getInstance().updateOrdinals(item);
    }

    /**
     * Handle response after requesting update playlists.
     */
    protected void handleUpdatePlaylistResponse(int appId, int sessionId, int requestType,
            int responseType,
            PlaylistUpdateInfo item,
            Object errorResult) {
        // On success the returned playlists are sent back first. Then only update type 2 (reorder
        // through updateOrdinals) or type 1 (title change) is applied locally; any other type is
        // reported without a local change.
        Logger.debug(TAG, "updatePlaylistResponse", "RequestType:" + requestType
                + ", ResponseType: "
                + responseType);

        int errorCode = -888;
        ResponseStatus status = errorResult instanceof ResponseStatus ? (ResponseStatus) errorResult : null;
        Intent intent = new Intent();

        intent.putExtra("responseType", responseType);

        if (responseType == 0) {
            intent.putParcelableArrayListExtra("responseData", item.getPlaylists());
            if (item.getType() == 2) {
                replacePlaylists(item.getPlaylists());
            } else if (item.getType() == 1) {
                updatePlaylistsInDb(item.getPlaylists());
            }
        } else if (responseType == 1) {
            if (status != null) {
                errorCode = status.getCode();
            }
            Logger.debug(TAG, "updatePlaylistResponse", "ErrorCode(" + errorCode + ")");

            intent.putExtra("responseData", errorCode);
            intent.putExtra("responseData2", "   ");
        } else {
            if (errorResult instanceof Integer) {
                errorCode = (Integer) errorResult;
            }
            Logger.debug(TAG, "updatePlaylistResponse", "ErrorCode" + errorCode);

            intent.putExtra("responseData", -9999);
            intent.putExtra("responseData2", "   ");
        }
        if (serviceCallback != null) {
            Logger.debug(TAG, "updatePlaylistResponse",
                    "mServiceCallback is not null. Send message");
            serviceCallback.onActivityResult(appId, sessionId, requestType, intent);
        } else {
            Logger.debug(TAG, "updatePlaylistResponse", "mServiceCallback is null");
            Intent msgIntent = new Intent();
            msgIntent.setAction("com.samsung.radio.service.sendmessage");
            msgIntent.putExtra("appID", appId);
            msgIntent.putExtra("reqID", sessionId);
            msgIntent.putExtra("reqType", requestType);
            msgIntent.putExtra("intent", intent);

            LocalBroadcastManager.getInstance(MusicRadioApp.getAppContext().getApplicationContext())
                    .sendBroadcast(msgIntent);
        }
    }

    /**
     * Update playlists to DB
     */
    private void updatePlaylistsInDb(ArrayList<Playlist> playlists) {
        // Writes only each playlist's title through updateTitle.
        for (Playlist current : playlists) {
            PlaylistTable.getInstance().updateTitle(current);
        }
    }

    /**
     * Update a playlist to DB
     */
    private void updatePlaylistInDb(Playlist list) {
        // Writes the whole playlist record, as addToPlaylists needs when a server update date
        // changed.
        PlaylistTable.getInstance().updatePlaylist(list);
    }

    /**
     * accountId is the user's accountGrade, or null without user info. The answer comes back as
     * request type 807.
     */
    @Override
    public int addTracksToPlaylist(int session, String playlistId, ArrayList<Track> list) {
        String accountId = null;
        if (SamsungLogin.getInstance().getUserInfo() != null) {
            accountId = SamsungLogin.getInstance().getUserInfo().accountGrade;
        }
        return playlistApi.addPlaylistTracks(session, this, accountId, playlistId, list);
    }

    /**
     * Handle response after requesting add song.
     */
    protected void handleAddPlaylistSongsResponse(int appId, int sessionId, int requestType,
            int responseType,
            ArrayList<? extends Parcelable> item,
            Object errorResult) {
        // item is treated as a list of PlaylistTrack and stamped with the current time before
        // responseType is checked; stampTracksWithTime changes the same list, so the result Intent
        // carries the stamped tracks.
        Logger.debug(TAG, "addPlaylistSongs", "RequestType:" + requestType + ", ResponseType: "
                + responseType);

        int errorCode = -888;
        ResponseStatus status = errorResult instanceof ResponseStatus ? (ResponseStatus) errorResult : null;
        ArrayList<PlaylistTrack> tracks = (ArrayList<PlaylistTrack>) item;

        tracks = stampTracksWithTime(tracks);

        Intent intent = new Intent();
        intent.putExtra("responseType", responseType);

        if (responseType == 0) {
            // Only a success writes the tracks to the local table through addToSongs.
            addToSongs(tracks);
            intent.putExtra("responseData", item);
        } else if (responseType == 1) {
            if (status != null) {
                errorCode = status.getCode();
            }
            Logger.debug(TAG, "addPlaylistSongs", "ErrorCode(" + errorCode + ")");

            intent.putExtra("responseData", errorCode);
            intent.putExtra("responseData2", "   ");
        } else {
            if (errorResult instanceof Integer) {
                errorCode = (Integer) errorResult;
            }
            Logger.debug(TAG, "addPlaylistSongs", "ErrorCode" + errorCode);

            intent.putExtra("responseData", -9999);
            intent.putExtra("responseData2", "   ");
        }
        if (serviceCallback != null) {
            serviceCallback.onActivityResult(appId, sessionId, requestType, intent);
        } else {
            Logger.debug(TAG, "addPlaylistSongs", "mServiceCallback is null");
            Intent msgIntent = new Intent();
            msgIntent.setAction("com.samsung.radio.service.sendmessage");
            msgIntent.putExtra("appID", appId);
            msgIntent.putExtra("reqID", sessionId);
            msgIntent.putExtra("reqType", requestType);
            msgIntent.putExtra("intent", intent);

            LocalBroadcastManager.getInstance(MusicRadioApp.getAppContext().getApplicationContext())
                    .sendBroadcast(msgIntent);
        }
    }

    /**
     * Collect the locally stored tracks, reset local playlists and save the two
     * default playlists. Returns the tracks to be added to the default playlist.
     */
    public ArrayList<Track> addToDefaultPlaylist(ArrayList<Playlist> playlist,
            ArrayList<Track> tracksForAddition) {
        // playlist holds the server's default playlists: index 0 becomes the type-102 playlist and
        // index 1 the type-103 one, so a non-empty list needs at least two entries. The tracks to
        // upload come from the favourite-track table when no local playlist exists, and otherwise
        // from the existing type-102 playlist before both local tables are emptied.
        Playlist favouritePlaylist;
        Playlist shuffleStationPlaylist;
        if (playlist != null && playlist.size() != 0) {
            favouritePlaylist = playlist.get(0);
            shuffleStationPlaylist = playlist.get(1);
        } else {
            return null;
        }

        if (PlaylistTable.getInstance().isEmpty()) {
            Logger.info(TAG, "addToDefaultPlaylist", "Playlist empty");

            tracksForAddition = FavoriteTrackTable.getInstance().getUniqueTracks();

            // After the unique favourite tracks are read, the favourite-track table is reset with
            // level 1 for a null key.
            FavoriteTrackTable.getInstance().resetToLevel(null, 1);
        } else {
            Logger.info(TAG, "addToDefaultPlaylist", "Playlist doesn't empty");

            // The old type-102 id is read before clear(), which would otherwise remove the row it
            // comes from.
            tracksForAddition = PlaylistTrackTable.getInstance().getTracksByPlaylist(
                    PlaylistTable.getInstance().getPlaylistIdOfType102());

            PlaylistTable.getInstance().clear();
            PlaylistTrackTable.getInstance().refresh();
        }

        ArrayList<Playlist> defaultList = new ArrayList<Playlist>();
        // Integer.parseInt("103") is 103. The type-103 playlist is built with third argument 1,
        // and the type-102 one below with third argument 2.
        defaultList.add(new Playlist(shuffleStationPlaylist.getPlaylistId(),
                shuffleStationPlaylist.getPlaylistTitle(), 1,
                Integer.parseInt("103")));
        defaultList.add(new Playlist(favouritePlaylist.getPlaylistId(), favouritePlaylist
                .getPlaylistTitle(), 2, Integer.parseInt("102")));

        savePlaylists(defaultList);
        return tracksForAddition;
    }

    /**
     * songIds are song sequence ids (removeOldestPlaylistSong passes one). The answer comes back
     * as request type 808.
     */
    @Override
    public int removePlaylistSongs(int session, String playlistId, ArrayList<String> songIds) {
        return playlistApi.removePlaylistTracks(session, this, playlistId, songIds);
    }

    /**
     * Handle response after requesting remove song.
     */
    @SuppressWarnings("unchecked")
    protected void handleRemovePlaylistSongsResponse(int appId, int sessionId, int requestType,
            int responseType,
            ArrayList<PlaylistTrack> item,
            Object errorResult) {
        // Same result Intent and delivery as the other handlers. On success "responseData2" gets
        // removeTracksFromDb's return value, which is the playlist's type from getTypeById.
        Logger.debug(TAG, "removePlaylistSongsResponse", "RequestType:" + requestType
                + ", ResponseType: "
                + responseType);

        int errorCode = -888;
        ResponseStatus status = errorResult instanceof ResponseStatus ? (ResponseStatus) errorResult : null;
        Intent intent = new Intent();

        intent.putExtra("responseType", responseType);

        if (responseType == 0) {
            String playlistId = removeTracksFromDb(item);

            intent.putExtra("responseData", item);
            intent.putExtra("responseData2", playlistId);
        } else if (responseType == 1) {
            if (status != null) {
                errorCode = status.getCode();
            }
            Logger.debug(TAG, "removePlaylistSongsResponse", "ErrorCode(" + errorCode + ")");

            intent.putExtra("responseData", errorCode);
            intent.putExtra("responseData2", "   ");
        } else {
            if (errorResult instanceof Integer) {
                errorCode = (Integer) errorResult;
            }
            Logger.debug(TAG, "removePlaylistSongsResponse", "ErrorCode" + errorCode);

            intent.putExtra("responseData", -9999);
            intent.putExtra("responseData2", "   ");
        }
        if (serviceCallback != null) {
            serviceCallback.onActivityResult(appId, sessionId, requestType, intent);
        } else {
            Logger.debug(TAG, "removePlaylistSongsResponse", "mServiceCallback is null");
            Intent msgIntent = new Intent();
            msgIntent.setAction("com.samsung.radio.service.sendmessage");
            msgIntent.putExtra("appID", appId);
            msgIntent.putExtra("reqID", sessionId);
            msgIntent.putExtra("reqType", requestType);
            msgIntent.putExtra("intent", intent);

            LocalBroadcastManager.getInstance(MusicRadioApp.getAppContext().getApplicationContext())
                    .sendBroadcast(msgIntent);
        }
    }

    /**
     * All tracks must belong to one playlist, and the list must not be empty; the first track's
     * playlist id is used for every step. A stored total of 1 takes the deleteAll path, otherwise
     * the tracks are deleted and the remaining ordinals renumbered; both counts are then
     * refreshed.
     */
    private String removeTracksFromDb(ArrayList<PlaylistTrack> tracks) {
        String playlistId = tracks.get(0).getPlaylistId();
        if (PlaylistTable.getInstance().getSongTotalCount(playlistId) == 1) {
            PlaylistTrackTable.getInstance().deleteAll(tracks);
        } else {
            PlaylistTrackTable.getInstance().deleteTracks(tracks);
            PlaylistTrackTable.getInstance().renumberOrdinals(playlistId);
        }
        PlaylistTable.getInstance().refreshSongTotalCount(playlistId);
        PlaylistTable.getInstance().updatePlayableCount(playlistId);

        return PlaylistTable.getInstance().getTypeById(playlistId);
    }

    /**
     * The answer comes back as request type 809 and handleUpdatePlaylistSongsResponse applies it.
     */
    @Override
    public int updatePlaylistSongs(int session, int updateType, ArrayList<PlaylistTrack> item) {
        return playlistApi.updatePlaylistTracks(session, this, updateType, item);

    }

    protected void insertTracks(ArrayList<PlaylistTrack> track) {
        // Writes the ordinals carried by the given tracks into the stored playlist tracks.
        PlaylistTrackTable.getInstance().updateOrdinals(track);
    }

    /**
     * Handle response after requesting update playlist songs.
     */
    protected void handleUpdatePlaylistSongsResponse(int appId, int sessionId, int requestType,
            int responseType,
            PlaylistUpdateInfo item,
            Object errorResult) {
        // On success only update type 2 changes the local table, through the track ordinals; other
        // types are only reported back.
        Logger.debug(TAG, "updatePlaylistSongsResponse", "RequestType:" + requestType
                + ", ResponseType: "
                + responseType);

        int errorCode = -888;
        ResponseStatus status = errorResult instanceof ResponseStatus ? (ResponseStatus) errorResult : null;
        Intent intent = new Intent();

        intent.putExtra("responseType", responseType);

        if (responseType == 0) {
            intent.putParcelableArrayListExtra("responseData", item.getPlaylistTracks());
            if (item.getType() == 2) {
                insertTracks(item.getPlaylistTracks());
            }
        } else if (responseType == 1) {
            if (status != null) {
                errorCode = status.getCode();
            }
            Logger.debug(TAG, "updatePlaylistResponse", "ErrorCode(" + errorCode + ")");

            intent.putExtra("responseData", errorCode);
            intent.putExtra("responseData2", "   ");
        } else {
            if (errorResult instanceof Integer) {
                errorCode = (Integer) errorResult;
            }
            Logger.debug(TAG, "updatePlaylistResponse", "ErrorCode" + errorCode);

            intent.putExtra("responseData", -9999);
            intent.putExtra("responseData2", "   ");
        }
        if (serviceCallback != null) {
            Logger.debug(TAG, "updatePlaylistResponse",
                    "mServiceCallback is not null. Send message");
            serviceCallback.onActivityResult(appId, sessionId, requestType, intent);
        } else {
            Logger.debug(TAG, "updatePlaylistResponse", "mServiceCallback is null");
            Intent msgIntent = new Intent();
            msgIntent.setAction("com.samsung.radio.service.sendmessage");
            msgIntent.putExtra("appID", appId);
            msgIntent.putExtra("reqID", sessionId);
            msgIntent.putExtra("reqType", requestType);
            msgIntent.putExtra("intent", intent);

            LocalBroadcastManager.getInstance(MusicRadioApp.getAppContext().getApplicationContext())
                    .sendBroadcast(msgIntent);
        }
    }

    @Override
    public void setMode(String playListId, boolean isTurned) {
    }

    /**
     * set the current track
     */
    @Override
    public void updateTrack(String stationId, Track track, boolean notify) {
        // stationId is used as the playlist id of the row that receives the current song sequence
        // id and track id.
        if (track == null) {
            Logger.error(TAG, "changeLocalTrack", "current is null!!");
        } else {
            PlaylistTable.getInstance().setTrack(stationId, track.getSongSeqId(),
                    track.getTrackId(),
                    notify);
        }
    }

    /**
     * set tracks.
     */
    @Override
    public void updateTracks(String stationId, Track prevTrack, Track currentTrack,
            Track nextTrack, boolean notify) {
        // The current track is written only when present. The previous and next ids are always
        // written, so a null neighbour clears the stored one.
        if (currentTrack != null) {
            PlaylistTable.getInstance().setTrack(stationId, currentTrack.getSongSeqId(),
                    currentTrack.getTrackId(), notify);
        }

        String prevTrackId = null;
        String nextTrackId = null;

        if (prevTrack != null) {
            prevTrackId = prevTrack.getTrackId();
        }

        if (nextTrack != null) {
            nextTrackId = nextTrack.getTrackId();
        }

        PlaylistTable.getInstance().setPrevNextTrack(stationId, prevTrackId, nextTrackId);
    }

    /**
     * find track by track id.
     */
    @Override
    public Track findTrack(String stationId, String trackId, String songSeqId) {
        // A null trackId returns null without a database lookup.
        return trackId == null ? null : PlaylistTrackTable.getInstance().findTrack(stationId,
                trackId, songSeqId);
    }

    /**
     * Get next track in track list.
     */
    @Override
    public Track findNextTrack(String stationId, String trackId, String songSeqId, String nextTrackId) {
        // Returns the next track after trackId. The nextTrackId argument is not used.
        return PlaylistTrackTable.getInstance().getNextTrack(stationId, trackId, songSeqId, true);
    }

    @Override
    public Track findPrevTrack(String stationId, String trackId, String songSeqId, String prevTrackId) {
        // Returns the previous track before trackId. The prevTrackId argument is not used.
        return PlaylistTrackTable.getInstance().getPrevTrack(stationId, trackId, songSeqId, true);
    }

    /**
     * Request track from server
     */
    @Override
    public void requestTrack(String stationId, String trackId, String songSeqId,
            PlaybackSource.PlaybackCallback callback) {
        // Uses the settings' audio quality, with its bitrate as quality and its label as codec.
        fetchTracks(stationId, trackId, songSeqId, callback,
                SettingsFragment.getAudioQuality().getBitrate(),
                SettingsFragment.getAudioQuality().getLabel());
    }

    @Override
    public void requestTrackAt(String stationId, String trackId, String songSeqId, String codec,
            long bitrate, PlaybackSource.PlaybackCallback callback) {
        // The bitrate is passed as a string, and it is stored as
        // requestInfo.quality.
        fetchTracks(stationId, trackId, songSeqId, callback, String.valueOf(bitrate), codec);
    }

    /**
     * Looks up the station in the all-station table by playlist id, the isMyStation flag and
     * stationType.
     */
    @Override
    public Station findStation(String playlistId, boolean isMyStation, String stationType) {
        return AllStationTable.getInstance().getStation(playlistId, isMyStation, stationType);
    }

    @Override
    public void clearStation(String stationId) {
    }

    /**
     * Request tracks from server
     */
    private boolean fetchTracks(String playlistId, String trackId, String songSeqId,
            PlaybackSource.PlaybackCallback callback, String bitrate, String codec) {
        // Returns true once a request has been handed to requestSongToServer, even when it is only
        // parked for sign-in. It returns false for a null playlist id, an unknown playlist or a
        // playlist with no stored tracks around trackId.
        boolean tracksFetched = false;
        if (playlistId == null) {
            Logger.error(TAG, "getTracks", "playlist id given");
        } else {
            Playlist updatingPlaylist = PlaylistTable.getInstance().getPlaylist(playlistId);

            if (callback != null) {
                // A non-null callback replaces the stored one before the playlist lookup, so it
                // also receives errors when the lookup fails.
                playbackCallback = callback;
            }

            // A fresh RequestInfo per call, so the objects mapped in pendingRequests are never
            // shared.
            RequestInfo requestInfo = new RequestInfo();

            if (updatingPlaylist == null) {
                Logger.error(TAG, "getTracks",
                        "can not request to Server: playlist id :" + playlistId
                                + ", trackId : " + trackId);
            } else {
                Logger.info(TAG, "getTracks", "playlist id: " + playlistId + ", track id : "
                        + trackId);

                requestInfo.playlistId = playlistId;
                requestInfo.quality = bitrate;
                requestInfo.streamType = codec;
                requestInfo.songSeqId = songSeqId;

                if (SamsungLogin.getInstance().getUserInfo() != null) {
                    // accountId stays null without user info.
                    requestInfo.accountId = SamsungLogin.getInstance().getUserInfo().accountGrade;
                }

                requestInfo.tracks = PlaylistTrackTable.getInstance().getTracks(playlistId,
                        trackId, songSeqId);

                if (requestInfo.tracks != null && requestInfo.tracks.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();

                    for (Iterator<Track> iterator = requestInfo.tracks.iterator(); iterator
                            .hasNext();) {
                        Track track = iterator.next();
                        stringBuilder.append(track.getTrackId());

                        if (track instanceof PlaylistTrack) {
                            PlaylistTrack pTrack = (PlaylistTrack) track;
                            Logger.info(TAG, "getTracks", "ordinal - " + pTrack.getOrdinal());
                        }
                        // '@' goes only between ids, so tracks 11, 22 and 33 give "11@22@33" and a
                        // single track gives just "11".
                        if (iterator.hasNext()) {
                            stringBuilder.append("@");
                        }
                    }
                    requestInfo.trackIds = stringBuilder.toString();
                    requestInfo.trackId = trackId;

                    // Sets the cover art on the Playlist object read above; this method does not
                    // write it back to the table.
                    updatingPlaylist.setCoverArtUrl(trackId);
                    requestSongToServer(requestInfo);
                    tracksFetched = true;
                } else {
                    Logger.error(TAG, "getTracks", "track list is null");

                    // With no stored tracks, the playlist's current track is cleared and the
                    // callback gets -1000, "No Tracks".
                    PlaylistTable.getInstance().setTrack(requestInfo.playlistId, null, null,
                            true);

                    if (playbackCallback != null) {
                        playbackCallback.onError(requestInfo.playlistId, -1000, "No Tracks");
                    }
                }
            }
        }
        return tracksFetched;
    }

    /**
     * Request tracks to station server
     */
    private void requestSongToServer(RequestInfo info) {
        // Without valid user info the request is parked, replacing any earlier one. Otherwise it
        // may be skipped as a repeat, and it cancels the request in flight before sending.
        if (info == null) {
            Logger.error(TAG, "requestSongToServer", "requestInfo is NULL");
        } else {
            Logger.debug(TAG, "requestSongToServer", "Start Request: " + "playlistId: "
                    + info.playlistId + ", trackIds: " + info.trackIds);

            synchronized (PlaylistManager.LOCK) {
                if (!SamsungLogin.getInstance().hasValidUserInfo()) {
                    Logger.error(TAG, "requestSongToServer", "not signed yet.");
                    pendingRequest = info;
                } else {
                    pendingRequest = null;

                    if (currentRequest != null && currentRequest.playlistId != null) {
                        String pId = currentRequest.playlistId;
                        String tId = currentRequest.trackIds;
                        // check same request
                        if (pId.equalsIgnoreCase(info.playlistId) && info.trackIds != null
                                && info.trackIds.equals(tId)) {
                            String newSeed = getSeedTrackId(info.tracks);
                            String lastTrackId = getLastTrackId(info.tracks);

                            if (newSeed != null && lastTrackId != null
                                    && !newSeed.equals(lastTrackId)) {
                                Logger.debug(TAG, "requestSongToServer", "same track id. so skip it");
                                return;
                            }
                        }
                        Logger.debug(TAG, "requestSongToServer",
                                "different request. so cancel it.");

                        // Cancels the request whose id is in requestId; that request's entry in
                        // pendingRequests is kept.
                        playlistApi.cancelRequest(requestId);
                    }

                    // A new RequestInfo is made for each request, so the object saved in
                    // pendingRequests under an older id keeps its values. seedType is not copied
                    // and stays at its default.
                    currentRequest = copyRequestInfo(null, info);

                    requestId = playlistApi.getPlaylistSongsAudio(
                            0, this, currentRequest.playlistId,
                            currentRequest.trackIds, currentRequest.quality,
                            currentRequest.streamType, currentRequest.accountId,
                            currentRequest.seedType);
                    // The session id maps to the copy, so handleSongResponse can find the tracks
                    // and seed that belong to this response.
                    pendingRequests.put(requestId, currentRequest);
                }
            }
        }
    }

    /**
     * A shallow copy: the tracks list is shared with newRequest, and seedType is left as it is in
     * the target.
     */
    private RequestInfo copyRequestInfo(RequestInfo oldRequest, RequestInfo newRequest) {
        if (oldRequest == null) {
            oldRequest = new RequestInfo();
        }

        oldRequest.playlistId = newRequest.playlistId;
        oldRequest.quality = newRequest.quality;
        oldRequest.streamType = newRequest.streamType;
        oldRequest.trackIds = newRequest.trackIds;
        oldRequest.accountId = newRequest.accountId;
        oldRequest.songSeqId = newRequest.songSeqId;
        oldRequest.tracks = newRequest.tracks;
        oldRequest.trackId = newRequest.trackId;

        return oldRequest;
    }

    /**
     * Get server error message
     */
    private String getServerErrorMessage(int errorCode) {
        // Turns a server error code into a log and callback message; unknown codes give "Undefined
        // server error!".
        String errorMsg = "";
        switch (errorCode) {
            case 5002:
                errorMsg = "Can not Issue streaming URL";
                break;
            case 5001:
                errorMsg = "CP server error";
                break;
            case 5003:
                errorMsg = "Audio URL is not provided by cp server";
                break;
            case 4101:
                errorMsg = "Not Available Seed";
                break;
            case 5100:
                errorMsg = "Station temporarily not available";
                break;
            default:
                errorMsg = "Undefined server error!";
                break;
        }

        return errorMsg;
    }

    /**
     * Result for track list from server
     */
    private void handleSongResponse(int sessionID, int responseType, Object successResult,
            Object errorResult) {
        // responseType 0 delivers tracks, 1 a server error, 2 a cancel, and anything else a
        // failure given as an Exception or an Integer code. After any of these, the mapping for
        // sessionID is removed, and currentRequest is reset only when sessionID is the latest
        // request.
        Logger.debug(TAG, "songResponse", "Request ID: " + sessionID + ", ResponseType: "
                + responseType);

        String playlistId = null;
        RequestInfo info = null;

        if (pendingRequests != null) {
            // The session id must have been recorded by requestSongToServer; playlistId is taken
            // from that request.
            info = pendingRequests.get(sessionID);
            playlistId = info.playlistId;
        }

        if (responseType == 0) {
            handleTrackList(playlistId, (Playlist) successResult, info);
        } else if (responseType == 1) {
            if (errorResult instanceof Integer) {
                int errorCode = (Integer) errorResult;
                String errorMsg = getServerErrorMessage(errorCode);

                Logger.info(TAG, "songResponse", "result - " + errorCode + ", errorMsg - "
                        + errorMsg);

                // Codes not listed here are only logged and reach no callback.
                switch (errorCode) {
                    case 5001:
                    case 5100:
                    case 4101:
                        if (playbackCallback != null) {
                            playbackCallback.onError(playlistId, errorCode, errorMsg);
                        }
                        break;

                    case 5003: // no audio url: mark the seed track as not playable
                        if (info != null) {
                            // getSeedTrackId picks index 0 for one or two tracks and index 1 for
                            // three, the same position handleTrackList treats as the current
                            // track.
                            String trackId = getSeedTrackId(info.tracks);
                            String trackName = ""; // find name before remove
                                                   // item
                            trackName = findTrackName(playlistId, trackId);

                            removeTrackFromPlaylist(playlistId, trackId);

                            errorMsg = trackName;
                        }
                        if (playbackCallback != null) {
                            playbackCallback.onError(playlistId, errorCode, errorMsg);
                        }
                        break;

                    case 5002:
                        if (successResult instanceof Playlist) {
                            Playlist track = (Playlist) successResult;

                            // Even with this error code the answer may hold tracks; they are
                            // stored first, and the error is reported only when storing succeeded.
                            if (handleTrackList(playlistId, track, info)) {
                                if (playbackCallback != null) {
                                    playbackCallback.onError(playlistId, errorCode, errorMsg);
                                }
                            }
                        } else {
                            Logger.error(TAG, "songResponse",
                                    "instance are not track list");
                        }
                        break;
                }

            } else {
                if (playbackCallback != null) {
                    Logger.error(TAG, "SongResponse", "responseType: " + responseType
                            + ", errorResult is NULL");

                    playbackCallback.onError(playlistId, -1, "");
                }
            }
        } else if (responseType == 2) {
            // A cancel (for example, one made by requestSongToServer for a newer request) gives no
            // callback, but the mapping is still removed below.
            Logger.debug(TAG, "SongResponse", "CANCEL");
        } else if (playbackCallback != null) {
            if (errorResult instanceof Exception) {
                Exception exception = (Exception) errorResult;
                playbackCallback.onError(playlistId, -1, exception.getMessage());
            } else if (errorResult instanceof Integer) {
                int errorCode = (Integer) errorResult;
                playbackCallback.onError(playlistId, errorCode, getServerErrorMessage(errorCode));
            } else {
                Logger.error(TAG, "SongResponse", "responseType: " + responseType
                        + ", errorResult is NULL");
                playbackCallback.onError(playlistId, -1, "");
            }
        }
        Logger.debug(TAG, "songResponse", "Request is removed, playlist Id: " + sessionID);
        synchronized (PlaylistManager.LOCK) {
            // A response for an older request leaves currentRequest alone, because a newer request
            // has already replaced it.
            if (sessionID == requestId) {
                if (currentRequest != null) {
                    currentRequest.reset();
                }
            }
        }
        if (pendingRequests != null) {
            pendingRequests.remove(sessionID);
        }
    }

    /**
     * Reads one to three returned tracks as [current], [current, next] or [prev, current, next],
     * stores those with an audio URL, and passes them to onTracksLoaded. Returns true only when a
     * current track was found and handled. info must not be null.
     */
    private boolean handleTrackList(String playlistId, Playlist resultTrackList, RequestInfo info) {
        boolean tracksAdded = false;
        Track prevTrack = null;
        Track nextTrack = null;

        if (resultTrackList == null || resultTrackList.getTracks() == null) {
            Logger.debug(TAG, "handleTrackList", "successResult is NULL");

            if (playbackCallback != null) {
                playbackCallback.onError(playlistId, -1, "");
            }
        } else {
            ArrayList<Track> trackList = resultTrackList.getTracks();
            Track newCurrentTrack = null;

            if (trackList.size() == 1) {
                newCurrentTrack = trackList.get(0);

                // With one track, both stored neighbours are cleared; with two, only the previous
                // one is cleared.
                PlaylistTable.getInstance().setPrevTrack(playlistId, null);
                PlaylistTable.getInstance().setNextTrack(playlistId, null);
            } else if (trackList.size() == 2) {
                newCurrentTrack = trackList.get(0);
                nextTrack = trackList.get(1);

                PlaylistTable.getInstance().setPrevTrack(playlistId, null);
            } else if (trackList.size() == 3) {
                prevTrack = trackList.get(0);
                newCurrentTrack = trackList.get(1);
                nextTrack = trackList.get(2);
            } else {
                // Without a callback the method does not return here; newCurrentTrack stays null
                // and the method returns false below.
                if (playbackCallback != null) {
                    Logger.debug(TAG, "handleTrackList", "trackData size is 0 or bigger than 3");

                    playbackCallback.onError(playlistId, -1, "");
                    return false;
                }
            }

            if (newCurrentTrack == null) {
                if (playbackCallback != null) {
                    Logger.debug(TAG, "handleTrackList", "Track is NULL");

                    playbackCallback.onError(playlistId, -1, "Track is NULL");
                }
            } else {
                // Song sequence ids are copied from the requested tracks only when both lists have the
                // same length, pairing by index and checking that the track ids match.
                if (trackList.size() == info.tracks.size()) { // get song sequence
                                                              // ids.
                    Logger.info(TAG, "handleTrackList", "size is same.");
                    // Example: returned [a, b] and requested [a, b] take the requested song
                    // sequence ids for both; a pair with different ids keeps its own and logs an
                    // error.
                    for (int index = 0; index < trackList.size(); index++) {
                        Track oldTrack = trackList.get(index);
                        Track newTrack = info.tracks.get(index);

                        if (oldTrack.getTrackId().equals(newTrack.getTrackId())) {
                            oldTrack.setSongSeqId(newTrack.getSongSeqId());
                        } else {
                            Logger.error(TAG, "handleTrackList", "id is different!");
                        }
                    }
                }

                // set current track
                newCurrentTrack.setStationId(playlistId);

                // The current track takes the requested song seq id (info.songSeqId) only
                // when its id matches the requested seed track id.
                if (newCurrentTrack.getTrackId().equals(info.trackId)) {
                    newCurrentTrack.setSongSeqId(info.songSeqId);
                } else {
                    Logger.error(TAG, "handleTrackList",
                            "track id is different!!! track - "
                                    + newCurrentTrack.getTrackId()
                                    + ", request - " + info.trackId);
                }

                saveTrack(playlistId, newCurrentTrack);

                // set previous track
                if (prevTrack != null) {
                    prevTrack.setStationId(playlistId);
                    saveTrack(playlistId, prevTrack);
                }

                // set next track
                if (nextTrack != null) {
                    nextTrack.setStationId(playlistId);
                    saveTrack(playlistId, nextTrack);
                }

                // getItemCount of the returned playlist is passed as the playlist size.
                if (playbackCallback != null) {
                    playbackCallback.onTracksLoaded(playlistId, resultTrackList.getItemCount(),
                            prevTrack, newCurrentTrack, nextTrack);
                }

                tracksAdded = true;
            }
        }
        return tracksAdded;
    }

    /**
     * Tracks without an audio URL (null or empty) are not stored. The playlist row is updated
     * first, a new row is inserted when no row was updated, and the track model is updated either
     * way.
     */
    private void saveTrack(String playlistId, Track track) {
        if (track.getAudioUrl() != null && !track.getAudioUrl().isEmpty()) {
            boolean result = PlaylistTrackTable.getInstance().updateTrackInfo(playlistId, track);
            if (!result) {
                Logger.error(TAG, "addTrackToDB",
                        "no tracks in database. so insert!!");
                PlaylistTrackTable.getInstance().insertTrack(playlistId, track);
            }
            TrackDao.getInstance().updateModel(track);
        }
    }

    private boolean hasFavoritePlaylist(ArrayList<Playlist> data) {
        boolean hasFavoritePlaylist = false;
        // Integer.parseInt("102") is 102; the first playlist of that type ends the loop.
        int playlistType = Integer.parseInt("102");
        for (Playlist list : data) {
            if (list.getType() == playlistType) {
                hasFavoritePlaylist = true;
                break;
            }
        }
        if (hasFavoritePlaylist) {
            Logger.info(TAG, "hasFavoritePlaylist", "return true");
        } else {
            Logger.info(TAG, "hasFavoritePlaylist", "return false");
        }
        return hasFavoritePlaylist;
    }

    /**
     * The id of the stored type-102 playlist; callers check it for null before use.
     */
    private String getDefaultPlaylistId() {
        return PlaylistTable.getInstance().getPlaylistIdOfType102();
    }

    /**
     * Makes the stored tracks of one playlist match the server list: the total count comes from
     * the server data, stored tracks missing on the server go first, the list is then inserted or
     * updated, and the playable count is recomputed once at the end.
     */
    private void syncPlaylistTracks(Playlist list) {
        ArrayList<PlaylistTrack> trackList = list.getPlaylistTracks();

        PlaylistTable table = PlaylistTable.getInstance();
        table.syncSongTotalCount(list);
        removeMissingTracks(list.getPlaylistId(), trackList);

        // A track whose insert fails (the row exists) is updated instead.
        for (Track current : trackList) {
            // insertModel is called with false here, unlike addToSongs, and the counts are not
            // recomputed per track.
            long result = PlaylistTrackTable.getInstance().insertModel(
                    (PlaylistTrack) current, false);

            if (result < 0L) {
                Logger.info(TAG, "addToSongs", "update track info");
                PlaylistTrackTable.getInstance().updateTrackRecord((PlaylistTrack) current);
            }
        }
        table.updatePlayableCount(list.getPlaylistId());
    }

    /**
     * Does nothing while syncThread is set; otherwise the chain runs on a new SyncThread, and
     * syncHandler clears the state when it ends.
     */
    @Override
    public void syncPlaylist() {

        Logger.info(TAG, "syncPlaylist", "syncPlaylist");

        // sync runs on its own thread; syncHandler resets the state when it ends
        if (syncThread == null) {
            syncThread = new SyncThread(syncHandler);
            syncThread.start();
            Logger.info(TAG, "syncPlaylist", "start sync thread");
        }
    }

    /**
     * True only when the server list has a type-102 playlist whose id matches the stored type-102
     * id and a type-103 playlist whose id matches the stored type-103 id. If a stored id is null,
     * String.equals returns false for it.
     */
    private boolean hasDefaultPlaylists(ArrayList<Playlist> data) {
        boolean hasFavoritePlaylist = false;
        boolean hasNeneratePlaylist = false;
        for (Playlist list : data) {
            if (list.getType() == 102
                    && list.getPlaylistId().equals(
                            PlaylistTable.getInstance().getPlaylistIdOfType102())) {
                hasFavoritePlaylist = true;
            }

            if (list.getType() == 103
                    && list.getPlaylistId().equals(
                            PlaylistTable.getInstance().getPlaylistIdOfType103())) {
                hasNeneratePlaylist = true;
            }
        }
        if (hasFavoritePlaylist && hasNeneratePlaylist) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Formats the device's current time in its default time zone as "yyyy-MM-dd HH:mm:ss"; a new
     * formatter is made on each call.
     */
    private String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentTimeStamp = new Date(System.currentTimeMillis());
        String time = formatter.format(currentTimeStamp);
        Logger.verbose(TAG, "getCurTime", "time: " + time);

        return time;
    }

    /**
     * Changes the given tracks in place and returns the same list.
     */
    private ArrayList<PlaylistTrack> stampTracksWithTime(ArrayList<PlaylistTrack> tracks) {
        for (PlaylistTrack track : tracks) {
            track.setRegistDate(getCurrentTime());
        }
        return tracks;
    }

    /**
     * Passes on PlaylistTable.hasValidIds, which case 802 uses to decide whether stored playlists
     * must be rebuilt.
     */
    private boolean hasNormalData() {
        boolean hasniceData = PlaylistTable.getInstance().hasValidIds();
        return hasniceData;
    }

    @Override
    public int removeOldestPlaylistSong(int session, String playlistId) {
        // Sends the first song's sequence id to removePlaylistSongs as the only entry in the list,
        // and always returns 0 whatever the request result.
        String firstSongSeqId = PlaylistTrackTable.getInstance().getFirstSongSeqId(playlistId);
        ArrayList<String> removingItems = new ArrayList<String>();
        removingItems.add(firstSongSeqId);
        removePlaylistSongs(session, playlistId, removingItems);

        return 0;
    }

    /**
     * Example: one track [a] gives a, [a, b] gives a, [a, b, c] gives b. An empty list or more
     * than three tracks gives null. tracks must not be null.
     */
    private String getSeedTrackId(ArrayList<Track> tracks) {
        int size = tracks.size();
        Track seedTrack = null;
        if (size == 1) {
            seedTrack = tracks.get(0);
        } else if (size == 2) {
            seedTrack = tracks.get(0);
        } else if (size == 3) {
            seedTrack = tracks.get(1);
        }

        return seedTrack == null ? null : seedTrack.getTrackId();
    }

    /**
     * Example: [a, b] gives b and [a, b, c] gives c; one track or any other size gives null, which
     * prevents the repeat skip in requestSongToServer.
     */
    private String getLastTrackId(ArrayList<Track> tracks) {
        int size = tracks.size();
        Track seedTrack = null;
        if (size == 2) {
            seedTrack = tracks.get(1);
        } else if (size == 3) {
            seedTrack = tracks.get(2);
        }

        return seedTrack == null ? null : seedTrack.getTrackId();
    }

    /**
     * Returns null when playlistId is null, when no row matches, or when the stored title is null
     * or empty.
     */
    private String findTrackName(String playlistId, String trackId) {
        String name = null;

        if (playlistId != null) {
            ArrayList<PlaylistTrack> tracks = PlaylistTrackTable.getInstance()
                    .getTracksByPlaylistAndTrack(playlistId, trackId);

            if (tracks != null && tracks.size() > 0) {
                name = tracks.get(0).getTrackTitle();

                if (name == null || name.isEmpty()) {
                    name = null;
                }
            }
        }
        return name;
    }

    /**
     * The track is not deleted; rows with this track id are marked not playable, and the
     * playlist's playable count is recomputed.
     */
    private void removeTrackFromPlaylist(String playlistId, String trackId) {
        PlaylistTrackTable.getInstance().updatePlayableByTrackId(trackId, false);
        PlaylistTable.getInstance().updatePlayableCount(playlistId);
    }

    // check and remove items
    private void removeMissingPlaylists(ArrayList<Playlist> playlists) {
        // Deletes every stored playlist whose id is absent from the server list; for example,
        // stored [A, B, C] against server [B] deletes A and C. isDeleting is set back to true
        // after each match, so every stored playlist is tested anew.
        ArrayList<Playlist> dbLists = PlaylistTable.getInstance().getAll();
        ArrayList<String> removingItems = new ArrayList<String>();
        boolean isDeleting = true;

        for (Playlist dbList : dbLists) {
            for (Playlist list : playlists) {
                if (dbList.getPlaylistId().equals(list.getPlaylistId())) {
                    isDeleting = false;
                    break;
                }
            }

            if (isDeleting) {
                removingItems.add(dbList.getPlaylistId());
            } else {
                isDeleting = true;
            }
        }

        if (!removingItems.isEmpty()) {
            deletePlaylists(removingItems);
        }
    }

    // check and remove items
    private void removeMissingTracks(String playlistId, ArrayList<PlaylistTrack> tracks) {
        // Same matching as removeMissingPlaylists, but limited to one playlist's stored tracks and
        // keyed on song sequence id; for example, stored sequence ids [1, 2, 3] against server [2]
        // delete 1 and 3.
        ArrayList<PlaylistTrack> dbTracks = PlaylistTrackTable.getInstance().getPlaylistTracks(
                playlistId);
        ArrayList<PlaylistTrack> removingItems = new ArrayList<PlaylistTrack>();
        boolean isDeleting = true;

        // Tracks are matched on getSongSeqId. Any stored track with no match in the server
        // list is deleted.
        for (Track dbTrack : dbTracks) {
            for (PlaylistTrack track : tracks) {
                if (dbTrack.getSongSeqId().equals(track.getSongSeqId())) {
                    isDeleting = false;
                    break;
                }
            }

            if (isDeleting) {
                removingItems.add((PlaylistTrack) dbTrack);
            } else {
                isDeleting = true;
            }
        }

        if (!removingItems.isEmpty()) {
            deleteMissingTracks(removingItems);
        }
    }

    /**
     * Same deletion rule as removeTracksFromDb, but the total count is not refreshed here, because
     * syncPlaylistTracks has already taken it from the server. The returned type is ignored by its
     * caller.
     */
    private String deleteMissingTracks(ArrayList<PlaylistTrack> tracks) {
        String playlistId = tracks.get(0).getPlaylistId();

        if (PlaylistTable.getInstance().getSongTotalCount(playlistId) == 1) {
            PlaylistTrackTable.getInstance().deleteAll(tracks);
        } else {
            PlaylistTrackTable.getInstance().deleteTracks(tracks);
            PlaylistTrackTable.getInstance().renumberOrdinals(playlistId);
        }
        PlaylistTable.getInstance().updatePlayableCount(playlistId);

        return PlaylistTable.getInstance().getTypeById(playlistId);
    }

    @Override
    public boolean isLastSongInPlaylist(String playlistId, String songSeqId) {
        boolean isLastSong = false;
        // The last playable track, not the last stored one; a trailing track marked not playable
        // is passed over.
        PlaylistTrack item = PlaylistTrackTable.getInstance().getLastPlayableTrack(playlistId);

        // True when the last playable track of the playlist has songSeqId as its
        // getSongSeqId value. songSeqId must not be null.
        if (item != null && songSeqId.equals(item.getSongSeqId())) {
            Logger.info(TAG, "isLastSongInPlaylist", "is return true");
            isLastSong = true;
        }
        return isLastSong;
    }

}
