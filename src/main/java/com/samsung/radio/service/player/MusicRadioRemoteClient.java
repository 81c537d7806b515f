/*
 * Gives app code one shared client for MusicRadioService over AIDL, with nearly every public
 * method forwarding its arguments to the matching call on the remote interface. Binding is handled
 * through the BoundService base: createBindIntent supplies an explicit intent, onBound wraps the
 * received IBinder as an IMusicRadioRemoteService, and onUnbound drops it. The only state the
 * request methods share is that proxy field, and isBound just tests it for null. On failure a
 * method returns a preset value instead of throwing: -1 for ints, false or null for most others,
 * and true for isGenreStation and isVisibleStation. Most methods skip the remote call while
 * unbound and return that value, but the six billing methods call the proxy without that check, so
 * they need a bound service first.
 */
package com.samsung.radio.service.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.radio.billing.PurchasableItem;
import com.samsung.radio.util.Logger;
import com.samsung.radio.model.Artist;
import com.samsung.radio.model.Notice;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.aidl.IMusicRadioRemoteService;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;

/**
 * One instance serves the whole process, and all request methods read the same remoteService
 * field, which changes only in onBound and onUnbound.
 */
public class MusicRadioRemoteClient extends BoundService {

    /**
     * Log tag built from the simple class name; requestLyrics passes it to Logger.debug.
     */
    public static final String TAG = MusicRadioRemoteClient.class.getSimpleName();

    /**
     * Written only inside the synchronized getInstance; volatile makes the published reference
     * visible to any thread that reads the field.
     */
    private static volatile MusicRadioRemoteClient instance = null;

    /**
     * Set once in the constructor and returned by getComponentName. It names this client class in
     * the caller's package, not the MusicRadioService class that createBindIntent binds to.
     */
    private ComponentName componentName = null;

    /**
     * Null until onBound runs and null again after onUnbound; isBound reads it, and the guarded
     * wrappers call through it only when it is set.
     */
    private IMusicRadioRemoteService remoteService;

    // application context
    protected Context context = null;

    /**
     * Private so that instances come only from getInstance.
     */
    private MusicRadioRemoteClient(Context context) {
        // Keeps the application context rather than the one passed in, because a process-wide
        // singleton outlives any single Activity or Service context.
        this.context = context.getApplicationContext();
        // The passed context supplies only its package name here; ComponentName stores that name
        // and the class name as strings.
        this.componentName = new ComponentName(context, MusicRadioRemoteClient.class.getName());
    }

    /**
     * Lazy singleton guarded by the class lock, so two threads racing here still get one instance.
     * The context argument is used only on the first call; later calls return the existing
     * instance and ignore the context they pass.
     */
    public synchronized static MusicRadioRemoteClient getInstance(Context context) {
        if (instance == null) {
            instance = new MusicRadioRemoteClient(context);
        }
        return instance;
    }

    /**
     * Get the application context
     * 
     * @return the application context
     */
    @Override
    protected Context getContext2() {
        // Returns the application context stored by the constructor, never the possibly
        // shorter-lived context passed to getInstance.
        return this.context;
    }

    /**
     * Clearing the proxy makes isBound false, so the guarded wrappers return their fallback values
     * without attempting a remote call.
     */
    @Override
    protected void onUnbound() {
        remoteService = null;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onBound(IBinder service) {
        // Stub.asInterface returns the service's own object when the binder is in this process and
        // a marshalling proxy otherwise; both are used through the same interface below.
        remoteService = IMusicRadioRemoteService.Stub.asInterface(service);
    }

    /**
     * Binding state comes from the proxy field alone, with no separate flag to keep in step with
     * onBound and onUnbound.
     */
    @Override
    public boolean isBound() {
        return remoteService != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Intent createBindIntent(Context context) {
        // Explicit intent naming MusicRadioService, so the class alone decides which service is
        // bound.
        Intent intent = new Intent(context, MusicRadioService.class);
        // The action travels with the intent that the service receives in onBind, where it can be
        // read, but it does not pick the target.
        intent.setAction("com.samsung.music.radio.service.aidl.IMusicRadioRemoteService");
        return intent;
    }

    @Override
    public ComponentName getComponentName() {
        // Returns the name built from this client class, not the name of the service being bound.
        return componentName;
    }

    public int registerCallback(IMusicRadioRemoteServiceCallback callback) {
        // Returns whatever int the service hands back for the registration, or -1 when unbound or
        // when the call fails.
        int tid = -1;
        try {
            if (isBound()) {
                tid = remoteService.registerCallback(callback);
            }
        } catch (RemoteException e) {
            // do nothing.
        }
        return tid;
    }

    public void unregisterCallback(IMusicRadioRemoteServiceCallback callback) {
        // No-op while unbound, and failures are dropped silently, so the caller gets no sign of
        // whether the callback was removed.
        try {
            if (isBound()) {
                remoteService.unregisterCallback(callback);
            }
        } catch (RemoteException e) {
            // do nothing.
        }
    }

    /**
     * Login by account.
     * 
     * @param account account
     * @return true if login success. false if failure.
     */
    public boolean requestLogin(String account) {
        // Each guarded wrapper below has this shape: preset a fallback, call the service only when
        // bound, and on RemoteException print the stack trace and return the fallback. A false
        // result therefore covers refusal, an unbound client and a failed call alike.
        boolean res = false;
        try {
            if (isBound()) {
                res = remoteService.requestLogin(account);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    public boolean requestLoginIntent(Intent intent) {
        // Same pattern as requestLogin, but the whole Intent crosses the binder; Intent is
        // Parcelable, so its extras are marshalled with the call.
        boolean res = false;
        try {
            if (isBound()) {
                res = remoteService.requestLoginIntent(intent);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    public void requestForceLogin() {
        // Returns nothing, so when unbound the request is dropped and the caller is not told.
        try {
            if (isBound()) {
                remoteService.requestForceLogin();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Samsung Account.
     * 
     * @return SA.
     */
    public String getSamsungAccount() {
        // Null means the client is unbound, the call failed, or the service itself returned null;
        // callers cannot tell these apart.
        String SA = null;
        try {
            if (isBound()) {
                SA = remoteService.getSamsungAccount();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return SA;
    }

    /**
     * Get Samsung Account access token.
     * 
     * @return Samsung Account access token.
     */
    public String getSAAccessToken() {
        // Same null fallback as getSamsungAccount, so callers must null-check before using the
        // token.
        String SAAccessToken = null;
        try {
            if (isBound()) {
                SAAccessToken = remoteService.getSAAccessToken();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return SAAccessToken;
    }

    public void showNotificationForSamsungLogin(boolean isStart) {
        // isStart is forwarded unchanged; nothing happens while unbound.
        try {
            if (isBound()) {
                remoteService.showNotificationForSamsungLogin(isStart);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * get the current registered UserInfo.
     * 
     * @return user info object.
     */
    public UserInfo getUser(int tid) {
        // tid is forwarded as the transaction id; null comes back when unbound or on failure, so
        // callers must null-check the user.
        UserInfo user = null;
        try {
            if (isBound()) {
                user = remoteService.getUser(tid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * request Notice info.
     * 
     * @return result of the remote request, false if not bound or on failure.
     */
    public boolean requestNotice(int tid) {
        // Starts at false, so an unbound client reports the same result as a failed request.
        boolean result = false;
        try {
            if (isBound()) {
                result = remoteService.requestNotice(tid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * request Info Dialog
     * 
     * @return result of the remote request, false if not bound or on failure.
     */
    public boolean requestInformation(int tid) {
        // Same false fallback as requestNotice.
        boolean result = false;
        try {
            if (isBound()) {
                result = remoteService.requestInformation(tid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void updateDoNotShowTime(int tid, Notice notice) {
        // Returns nothing, so the caller cannot learn whether the update reached the service.
        try {
            if (isBound()) {
                remoteService.updateDoNotShowTime(tid, notice);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * just stop media player.
     */
    public void stop() {
        // Only the remote stop call; a no-op while unbound.
        try {
            if (isBound()) {
                remoteService.stop();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * get My-Stations information from server.
     * 
     * @param tid Transaction ID
     * @return result of the remote call, -1 on work fail.
     */
    public int getStoreData(int tid) {
        // The service's int is returned unchanged, with -1 as the fallback for unbound or failure,
        // so callers can spot failure only if the service itself never returns -1.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.getStoreData(tid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    /**
     * Do pre-fetch cold start task
     * 
     * @param tid Transaction Id
     */
    public int doColdStartPrefetch(int tid) {
        // Same -1 fallback as getStoreData.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.doColdStartPrefetch(tid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    /**
     * add a station to list of My-Stations.
     * 
     * @param tid : Transaction ID
     * @param station : the station to add
     * @param artistId : artist ID registered as identifier
     * @return result of the remote call, -1 on failure.
     */
    public int addToMyStations(int tid, Station station, String artistId, boolean isFavorite) {
        // Station is sent as a Parcelable; the artist id and isFavorite flag are forwarded
        // unchanged.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.addToMyStations(tid, station, artistId, isFavorite);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    /**
     * remove a station from list of My-Stations.
     * 
     * @param artistStationSong : combination of station ID to remove and artist ID of its seed.
     * @return result of the remote call, -1 on failure.
     */
    public int removeFromMyStations(int tid, String artistStationSong) {
        // artistStationSong goes across as one string; this method does not split or check it.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.removeFromMyStations(tid, artistStationSong);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int updatePersonalStationToServer(int tid, Station station) {
        // Sends the whole Station; -1 when unbound or on failure.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.updatePersonalStationToServer(tid, station);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int updateBlockedTracksToServer(int tid, Station station) {
        // Same shape as updatePersonalStationToServer, with its own remote method.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.updateBlockedTracksToServer(tid, station);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    /**
     * rename a station in My-Stations.
     * 
     * @param artistStationSong identifier of the station to rename
     * @param stationName new station name
     * @return result of the remote call, false if not bound or on failure.
     */
    public boolean renameMyStation(int tid, String artistStationSong, String stationName) {
        // false here covers an unbound client, a RemoteException and a refusal by the service.
        boolean res = false;
        try {
            if (isBound()) {
                res = remoteService.renameMyStation(tid, artistStationSong, stationName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    public boolean updateMyStationsOrdinal(int tid, Station[] stations) {
        // The Station array is marshalled in the order given, so the service receives the elements
        // in that order.
        boolean res = false;
        try {
            if (isBound()) {
                res = remoteService.updateMyStationsOrdinal(tid, stations);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    public boolean toggleGenreVisibility(int tid, String[] stations) {
        boolean res = false;
        try {
            if (isBound()) {
                // Calls the remote method spelled toggleGenreVisiblity; the array holds strings,
                // not Station objects.
                res = remoteService.toggleGenreVisiblity(tid, stations);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    public int updatePersonalStations(int tid, Station station, String adtionalInfo, boolean flag) {
        // The string and flag are passed through without checks.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.updatePersonalStations(tid, station, adtionalInfo, flag);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    /**
     * Get FirstSpotLightStation Id.
     * 
     * @param tid : Transaction ID.
     * @return String : response string .
     */
    public String getFirstSpotLightStationId(int tid) {
        // null when unbound or on failure.
        String result = null;
        try {
            if (isBound()) {
                result = remoteService.getFirstSpotLightStationID(tid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int createPersonalStation(int tid, String s1, String s2, Artist artist, Track track) {
        // s1 and s2 are forwarded in order, followed by the Artist and Track objects.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.createPersonalStation(tid, s1, s2, artist, track);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int getPersonalStation(int tid, String stationID) {
        // -1 when unbound or on failure.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.getPersonalStation(tid, stationID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int getGenreStationAndForcePlay(int tid, String stationIds, boolean forcePlay) {
        // forcePlay is forwarded unchanged with the id string.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.getGenreStationAndForcePlay(tid, stationIds, forcePlay);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public String getGenreName(int tid, String stationID) {
        // null when unbound or on failure, so callers need a fallback name.
        String name = null;
        try {
            if (isBound()) {
                name = remoteService.getGenreName(tid, stationID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return name;
    }

    public boolean checkContainingMyStation(int tid, String genreID) {
        // false while unbound, which reads the same as the station not being present.
        boolean res = false;
        try {
            if (isBound()) {
                res = remoteService.checkContainingMyStation(tid, genreID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    public boolean isGenreStation(int tid, String stationID) {
        // Defaults to true, unlike most boolean wrappers here: when unbound or on failure, the
        // station is reported as a genre station.
        boolean res = true;
        try {
            if (isBound()) {
                res = remoteService.isGenreStation(tid, stationID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    public boolean isVisibleStation(int tid, String stationID) {
        // Also defaults to true, so an unreachable service reports the station as visible.
        boolean res = true;
        try {
            if (isBound()) {
                res = remoteService.isVisibleStation(tid, stationID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * get station by station ID.
     * 
     * @param tid Transaction ID
     * @param stationID Station ID
     * @return station object
     */
    public Station getStationById(int tid, String stationID) {
        // Returns the service's Station or null; callers must handle null when unbound.
        Station station = null;
        try {
            if (isBound()) {
                station = remoteService.getStationById(tid, stationID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return station;
    }

    /**
     * check if the station exists.
     * 
     * @param tid Transaction ID
     * @param stationID Station ID to check its existence
     * @return true, the station exists.
     */
    public boolean isExistStation(int tid, String stationID) {
        // false while unbound, so a station that exists is reported as missing when the service is
        // not reachable.
        boolean res = false;
        try {
            if (isBound()) {
                res = remoteService.isExistStation(tid, stationID);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * search stations, artists, and songs which contain the input pattern in title.
     * 
     * @param tid Transaction ID
     * @param pattern
     * @return Sequence ID for this call.
     */
    public int searchAllRequest(int tid, String pattern) {
        // -1 means the request was never sent (unbound) or the call failed; otherwise the
        // service's sequence value is returned.
        int tsi = -1;
        try {
            if (isBound()) {
                tsi = remoteService.searchAllRequest(tid, pattern);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tsi;
    }

    /**
     * search songs which contain the input pattern in song title.
     * 
     * @param tid Transaction ID
     * @param pattern
     * @return Sequence ID for this call.
     */
    public int searchSongRequest(int tid, String pattern) {
        // Same -1 fallback as searchAllRequest.
        int tsi = -1;
        try {
            if (isBound()) {
                tsi = remoteService.searchSongRequest(tid, pattern);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tsi;
    }

    /**
     * search artists which contain the input pattern in artist name.
     * 
     * @param tid Transaction ID
     * @param pattern
     * @return Sequence ID for this call.
     */
    public int searchArtistRequest(int tid, String pattern) {
        int tsi = -1;
        try {
            if (isBound()) {
                tsi = remoteService.searchArtistRequest(tid, pattern);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return tsi;
    }

    /**
     * search stations which contain the input pattern in station title.
     * 
     * @param tid Transaction ID
     * @param pattern
     * @return Sequence ID for this call.
     */
    public int searchStationRequest(int tid, String pattern) {
        // Same -1 fallback as the other search requests.
        int ret = -1;
        try {
            if (isBound()) {
                ret = remoteService.searchStationRequest(tid, pattern);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int searchPromotionRequest(int tid) {
        // Sends only the transaction id, with no search pattern.
        int ret = -1;
        try {
            if (isBound()) {
                ret = remoteService.searchPromotionRequest(tid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int searchAutoCompleteRequest(int tid, String keyword) {
        // keyword is forwarded unchanged; -1 when unbound or on failure.
        int ret = -1;
        try {
            if (isBound()) {
                ret = remoteService.searchAutoCompleteRequest(tid, keyword);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public int searchCountRequest(int tid, String keyword) {
        // Same -1 fallback as searchAutoCompleteRequest.
        int ret = -1;
        try {
            if (isBound()) {
                ret = remoteService.searchCountRequest(tid, keyword);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * add a track to list of Favourite-Tracks.
     * 
     * @param tid : Transaction ID
     * @param artist : the artist of the track to add.
     * @param song : the title of the track to add.
     * @return response on success.
     */
    public int addFavoriteTracks(int tid, String artist, String song, boolean isForAddAllFavorite) {
        // isForAddAllFavorite is forwarded unchanged with the artist and song strings.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.addFavoriteTracks(tid, artist, song, isForAddAllFavorite);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int deleteFavoriteTracks(int tid, String artist, String song) {
        // -1 when unbound or on failure.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.deleteFavoriteTracks(tid, artist, song);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int getMyStationCount(int tid) {
        // The service's int is returned as is; -1 marks an unbound client or a failed call.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.getMyStationCount(tid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int cancelRequest(int tsi) {
        // _tsi is never reassigned, so this method returns -1 whether or not the cancel reached
        // the service; the remote call's outcome is not read.
        int _tsi = -1;
        try {
            if (isBound()) {
                remoteService.cancelRequest(tsi);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tsi;
    }

    public boolean saveSettings(int tid, int key) {
        // key is forwarded as an int; false when unbound or on failure.
        boolean result = false;
        try {
            if (isBound()) {
                result = remoteService.saveSettings(tid, key);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public int loadSettings(int tid) {
        // -1 when unbound or on failure.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.loadSettings(tid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int updateFineTuneSetting(int tid, String option, String artistID, String stationID,
            String trackID, int actionType) {
        // All six arguments go straight through; option and actionType are not checked here.
        int _tid = -1;
        try {
            if (isBound()) {

                _tid = remoteService
                        .updateFineTuneSetting(tid, option, artistID, stationID, trackID, actionType);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    /**
     * Request Lyrics
     * 
     * @param tid
     * @param lyricsUrl
     */
    public int requestLyrics(int tid, String uri, String lyricsUrl) {
        // The debug log comes before the bound check, so it is written even when no request is
        // sent.
        Logger.debug(TAG, "updateOptionsMenu", "requestLyrics track.getLyricsUrl()");
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.requestLyrics(tid, uri, lyricsUrl);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public boolean requestAppReset(int tid) {
        // false also when unbound, so a reset that never left the client looks the same as one the
        // service refused.
        boolean result = false;
        try {
            if (isBound()) {
                result = remoteService.requestAppReset(tid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean verifyTracks(int tid, String trackId, int savedTrackId) {
        // trackId is a string and savedTrackId an int; both are forwarded unchanged.
        boolean result = false;
        try {
            if (isBound()) {
                result = remoteService.verifyTracks(tid, trackId, savedTrackId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void updateUserInfo(boolean startComponent) {
        // Returns nothing, so a failure shows only as a printed stack trace.
        try {
            if (isBound()) {
                remoteService.updateUserInfo(startComponent);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int getAppboyUserData(int tid) {
        // -1 when unbound or on failure.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.getAppboyUserData(tid);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int createPlaylist(int tid, String playlistName) {
        // playlistName is not checked for null or empty here.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.createPlaylist(tid, playlistName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int removePlaylists(int tid, String[] playlistIds) {
        // Removes by id strings; an empty array is still sent to the service.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.removePlaylists(tid, playlistIds);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int updatePlaylists(int tid, int action, Playlist[] playlists) {
        // action is an int code forwarded with the Playlist array.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.updatePlaylists(tid, action, playlists);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int addPlaylistSongs(int tid, String playlistId, Track[] tracks) {
        // Track objects are sent as Parcelables along with the playlist id.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.addPlaylistSongs(tid, playlistId, tracks);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int removePlaylistSongs(int tid, String playlistId, String[] trackIds) {
        // Removes by track id strings within one playlist.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.removePlaylistSongs(tid, playlistId, trackIds);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int removeOldestPlaylistSongs(int tid, String playlistId) {
        // Only the playlist id is sent; this method does not say how many songs are removed.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.removeOldestPlaylistSongs(tid, playlistId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int updatePlaylistSongs(int tid, int action, PlaylistTrack[] playlistTracks) {
        // Same action-plus-array shape as updatePlaylists, using PlaylistTrack elements.
        int _tid = -1;
        try {
            if (isBound()) {
                _tid = remoteService.updatePlaylistSongs(tid, action, playlistTracks);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public void syncPlaylists() {
        // Returns nothing; while unbound the sync is skipped silently.
        try {
            if (isBound()) {
                remoteService.syncPlaylists();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public int getProductList(int tid) {
        // Callers must make sure the service is bound first: unlike the wrappers above, this
        // method dereferences remoteService without an isBound check, and only RemoteException is
        // caught.
        int _tid = -1;
        try {
            _tid = remoteService.getProductList(tid);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int getPaymentData(int tid, PurchasableItem product) {
        // Same unguarded call as getProductList; product is sent as a Parcelable.
        int _tid = -1;
        try {
            _tid = remoteService.getPaymentData(tid, product);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tid;
    }

    public int updateSubscriptionStatus(int tsi, String... update_type) {
        // Unguarded like getProductList. The varargs arrive as a String[], and a call with no
        // extra arguments sends an empty array.
        int _tsi = -1;
        try {
            _tsi = remoteService.updateSubscriptionStatus(tsi, update_type);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tsi;
    }

    public int checkSubscriptionUser(int tsi) {
        // Same unguarded call as getProductList.
        int _tsi = -1;
        try {
            _tsi = remoteService.checkSubscriptionUser(tsi);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tsi;
    }

    public int registerVoucherCode(int tsi, String voucher) {
        // Same unguarded call as getProductList; the voucher string is forwarded unchanged.
        int _tsi = -1;
        try {
            _tsi = remoteService.registerVoucherCode(tsi, voucher);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tsi;
    }

    /**
     * Get Billing Update Version
     * 
     * @param tid transaction id
     */
    public int getBillingUpdateVersion(int tid) {
        // Same unguarded call as getProductList.
        int _tsi = -1;
        try {
            _tsi = remoteService.getBillingUpdateVersion(tid);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return _tsi;
    }
    /* These methods are for Offline Mode */

    /**
     * API for Marking Offline Stations
     * 
     * @param tid Transaction ID
     * @param stations A target stations
     * @return tid
     */
    public int markOfflineStation(int tid, String[] stations) {
        // Returns directly from the try block; the final -1 is reached only when unbound or after
        // a RemoteException.
        try {
            if (isBound()) {
                return remoteService.markOfflineStation(tid, stations);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * API for Unmarking Offline Stations
     * 
     * @param tid Transaction ID
     * @param stations A target stations
     * @return tid
     */
    public int unmarkOfflineStation(int tid, String[] stations) {
        // Same return path as markOfflineStation.
        try {
            if (isBound()) {
                return remoteService.unmarkOfflineStation(tid, stations);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * API for Sync all Offline Stations
     */
    public void syncAllOfflineStations() {
        try {
            // Returns nothing; a no-op while unbound.
            if (isBound()) {
                remoteService.syncAllOfflineStations();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * API for Sync Offline Station
     * 
     * @param stations
     */
    public void syncOfflineStation(String[] stations) {
        try {
            // The station ids are forwarded as given, and nothing is reported back.
            if (isBound()) {
                remoteService.syncOfflineStation(stations);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * API for Getting Sync Progress
     * 
     * @param stationId
     */
    public int getSyncProgress(String stationId) {
        try {
            // -1 when unbound or on failure; otherwise the service's progress value is returned as
            // is.
            if (isBound()) {
                return remoteService.getSyncProgress(stationId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * API for Stop synchronization of Offline Stations
     */
    public void stopSyncAllOfflineStation() {
        try {
            // A no-op while unbound.
            if (isBound()) {
                remoteService.stopSyncAllOfflineStation();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * API for Get Running State
     */
    public boolean isRunningOfflineStationSync() {
        try {
            // false when unbound, so an unreachable service reads as no sync running.
            if (isBound()) {
                return remoteService.isRunningOfflineStationSync();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** API for Getting Offline Station Sync State */
    public int getOfflineStationSyncState(String stationId) {
        try {
            // -1 when unbound or on failure, the same fallback as getSyncProgress.
            if (isBound()) {
                return remoteService.getOfflineStationSyncState(stationId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Request PostRoll adjustment
     * 
     * @param tid Transaction id
     * @param postRollUrl adjustment url
     */
    public void requestPostRollAdjustment(int tid, String postRollUrl) {
        try {
            // postRollUrl is forwarded unchanged; nothing happens while unbound.
            if (isBound()) {
                remoteService.requestPostRollAdjustment(tid, postRollUrl);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Query for checking if a station is hidden
     * 
     * @param tid Transaction ID
     * @param stationId to be checked
     * @return result of the remote call, -1 if not bound or on failure
     */
    public int getHiddenStationInfo(int tid, String stationId) {
        // Preset to -1, which also covers the unbound and failure cases, so callers cannot tell
        // them from a -1 sent by the service.
        int result = -1;
        try {
            if (isBound()) {
                result = remoteService.getHiddenStationInfo(tid, stationId);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }
}
