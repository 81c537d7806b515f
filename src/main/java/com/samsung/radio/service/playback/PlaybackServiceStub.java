/*
 * Runs the radio playback service's control logic. It exposes an IPlaybackService binder and turns
 * play, skip, station and genre requests into messages handled on one HandlerThread. Those
 * messages drive a PlaybackBufferManager, which loads stations and supplies the PlaybackBuffers
 * that actually play. Player, buffer, login, feature, offline-mode and network callbacks feed back
 * into the same shared state: the playing and playWanted flags, audio focus, pending station ids
 * and dormancy counters. onServiceCreated must run before other calls, since it builds the handler
 * thread, buffer manager and notifier that most methods use, and onServiceDestroyed tears them
 * down.
 */
package com.samsung.radio.service.playback;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.MusicRadioSplash;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.account.listener.LoginListener;
import com.samsung.radio.cn.R;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.dormancy.DormancyManager;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.account.FeatureListener;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.model.AudioQuality;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.offline.OfflineModeListener;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.provider.database.OfflineStationTable;
import com.samsung.radio.provider.database.PlaylistTrackTable;
import com.samsung.radio.provider.database.StationTable;
import com.samsung.radio.provider.database.TrackDao;
import com.samsung.radio.service.AppVersions;
import com.samsung.radio.service.cache.CachedTrack;
import com.samsung.radio.service.cache.StreamCache;
import com.samsung.radio.service.manager.pizza.PlaylistManager;
import com.samsung.radio.service.manager.pizza.StationManager;
import com.samsung.radio.service.playback.buffer.BufferManager;
import com.samsung.radio.service.playback.buffer.BufferSizeProvider;
import com.samsung.radio.service.playback.buffer.PlaybackBuffer;
import com.samsung.radio.service.playback.event.PlayEventLog;
import com.samsung.radio.service.playback.player.IRadioPlayer;
import com.samsung.radio.service.playback.player.PlayerListener;
import com.samsung.radio.service.playback.remote.control.MetadataNotifier;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ServerTime;
import com.samsung.radio.util.ToastHelper;

import java.io.File;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Methods are entered from binder threads, the main thread, the handler thread and player
 * callbacks. Only sendPlayMessage, terminateService and setEnableMetadataUpdate2 are synchronized,
 * and audio focus changes hold focusLock.
 */
public class PlaybackServiceStub implements AudioManager.OnAudioFocusChangeListener, LoginListener, FeatureListener, OfflineModeListener, PlaybackBufferManager.BufferListener,
        PlaybackStub, BufferSizeProvider, BufferManager, PlayerListener{
    private static final String TAG = PlaybackServiceStub.class.getSimpleName();
    public PlaybackService service;

    // buffer manager
    private PlaybackBufferManager bufferManager = null;

    /**
     * Counts consecutive finished non-interruption tracks on one station, and onStateChanged
     * compares it with getDormancySongCount. It is reset to 0 on a station change and by
     * resetDormancy.
     */
    private int mSongCount = 0;

    /**
     * Station of the last track that reached END. The two start values differ, so the first
     * comparison in onStateChanged counts as a station change.
     */
    private String mCurrentStationId = "CurrentStationId";
    /**
     * Copied from mCurrentStationId on each STARTED, so at END it holds the station of the track
     * before the one that just finished.
     */
    private String mPreviousStationId = "PreviousStationId";

    private boolean  pendingAdvance = false;         // allows the next move once while the service is not available.
    /**
     * Holds a station whose move failed while playback was wanted, and onTrackInfoUpdated plays it
     * once its tracks arrive. Every internalPlayStation that gets past the same-station check
     * clears it.
     */
    private String pendingStationId = null;
    /**
     * Set at END of an interruption track (type 1 or 2) when no next track exists. While it is
     * set, isBuffering2 reports true and a failed automatic advance only posts a state change.
     * onTrackInfoUpdated schedules the next track once this station's tracks reload. It is cleared
     * on STARTED, on a normal END and once that advance is queued.
     */
    private String pendingNextStationId = null;


    /**
     * The reported playing state; change it only through setPlaying, which posts the change and
     * refreshes the next track. pauseInternal without losedTransition leaves it set until the
     * player reports PAUSED.
     */
    private boolean playing = false;
    public  AudioManager      audioManager;               // audio manager object(use for audio focus)
    private boolean pausedByNetwork = false;              // set when the network dropped during playback
    private boolean pausedByFocus = false;                 // set when paused by a transient audio focus loss
    /**
     * A fair lock taken only by onAudioFocusChange, as a write lock, so focus changes from the
     * system and from requestAudioFocus are applied one at a time.
     */
    private ReentrantReadWriteLock focusLock = new ReentrantReadWriteLock(true);

    /**
     * Whether sound is wanted; moves use it as the default for willChangePlayState. Play type 1
     * requests and resumePlayback set it true. pauseInternal and an END without network set it
     * false.
     */
    private boolean playWanted = false;
    /**
     * The last focus change seen by onAudioFocusChange, or -1 when no focus is held (at start and
     * after terminateService). resumePlayback asks for focus only while this is not
     * AUDIOFOCUS_GAIN.
     */
    public int audioFocusState = -1;

    private HandlerThread handlerThread = null;        // play message handler thread
    private IRadioPlayer.State playerState;         // current player state....
    /**
     * Replaced on every sendPlayMessage and attached to the buffer by playCurrentBuffer. A started
     * buffer therefore carries the id of the latest request queued at that time.
     */
    private String sessionId = null;


    /**
     * Runs on handlerThread. Message codes 0 to 4 and 6 to 8 carry a PlayRequest, 5 saves the last
     * station, and 10 checks the playing playlist track.
     */
    private Handler messageHandler;
    private PlaybackNotifier playbackNotifier;
    private PlaybackCommandHandler commandHandler;

    /**
     * Handler() binds the observer's callbacks to the Looper of the thread that constructs this
     * stub, so that thread must have one.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()){
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Removing before sending collapses a burst of playlist changes into one pending check
            // on the handler thread.
            messageHandler.removeMessages(10);
            messageHandler.sendEmptyMessage(10);
        }
    };


    /**
     * Only stores the service; everything else is built in onServiceCreated.
     */
    public PlaybackServiceStub(PlaybackService service){
        this.service = service;
    }

    @Override
    public IBinder getBinder() {
        return binder;
    }

    public PlaybackService getService(){
        return service;
    }

    @Override
    public void onServiceCreated() {
        // The thread must be started before getLooper is used below, because MetadataNotifier,
        // messageHandler and playbackNotifier all share its looper.
        handlerThread  = new HandlerThread(PlaybackService.class.getSimpleName());
        handlerThread.start();


        // These listeners are removed at the start of onServiceDestroyed.
        SamsungLogin.getInstance().addLoginListener(this);
        MusicRadioFeature.getInstance().addFeatureListener(this);
        OfflineManager.getInstance().addOfflineModeStateListener(this);
        commandHandler = new PlaybackCommandHandler(this);

        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // The stub is passed as the buffer manager's second argument and also set as its listener,
        // so buffer events come back to the callbacks below.
        bufferManager = new PlaybackBufferManager(service, this);
        bufferManager.setListener(this);
        // MetadataNotifier work shares the handler thread's looper, and device UI updates start
        // enabled.
        MetadataNotifier.getInstance().init(service, handlerThread.getLooper());
        MetadataNotifier.getInstance().setEnableDeviceUIUpdate(true);

        messageHandler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Only messages carrying a PlayRequest reach the first switch. Codes 5 and 10 are
                // sent empty, so only the second switch acts on them.
                PlayRequest request = (msg.obj instanceof PlayRequest) ? (PlayRequest)msg.obj : null;
                Logger.info(TAG, "handleMessage", "msg - " + msg.what + " thread - " + Thread.currentThread().getId());
                if(request != null) {
                    switch(msg.what){
                        case 0: // play station
                            // forceMove is always false for queued station requests, so the
                            // same-station shortcut in internalPlayStation applies to them.
                            internalPlayStation(request.stationId, request.trackId, request.playType,
                                    request.stationType, request.sequenceId, false, request.byUser);
                            break;
                        case 1: // previous track
                            // skipRequested fills playPrev's first parameter and the request's
                            // byUser fills its last. schedulePrev stores its own byUser in
                            // skipRequested and its remove in byUser.
                            playPrev(request.skipRequested, request.forceMove, request.byUser);
                            break;
                        case 2: // next track
                            // restart carries forceNext, skipRequested carries byUser and byUser
                            // carries remove, matching how scheduleNext builds the request.
                            // playNext's boolean result is dropped here.
                            playNext(request.restart, request.skipRequested, request.byUser, request.playType);
                            break;
                        case 3: // next station
                            // For station and genre moves only request.byUser is read; the play
                            // type stored in these requests is not used.
                            playNextStation(request.byUser);
                            break;
                        case 4: // previous station
                            playPrevStation(request.byUser);
                            break;
                        case 6: // next genre
                            playNextGenre(request.byUser);
                            break;
                        case 7: // previous genre
                            playPrevGenre(request.byUser);
                            break;
                        case 8: // first genre
                            playFirstGenre(request.byUser);
                            break;
                        default:
                            break;
                    }
                }

                switch(msg.what){
                    case 5: // save station
                        if(bufferManager != null) {
                            // Sent on PREPARED, so saving the last station runs here on the
                            // handler thread rather than on the player's callback thread.
                            bufferManager.saveLastStationInfo(service);
                        }
                        break;
                    case 10: // playlist content changed
                        // Sent by contentObserver after the playlist track table changes.
                        PlaybackServiceStub.this.checkPlayingSource();
                        break;
                    default:
                        break;
                }

            }
        };
        // Built before loadLastStationInfo because buffer callbacks such as setPlaying and
        // onTrackInfoUpdated use playbackNotifier.
        playbackNotifier = new PlaybackNotifier(this, messageHandler.getLooper());

        // load last station info.
        bufferManager.loadLastStationInfo(service, null, false);

        // The stub starts as not playing; only play requests and player state callbacks change
        // this later.
        playing = false;

        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.DormancyTimer)) {
            // The sleep-timer length comes from preferences and defaults to four hours. The timer
            // is registered and then paused. resumePlayback registers it again and pauseInternal
            // pauses it.
            DormancyManager.resetWithTimeout(PreferencesHelper.getInt("com.samsung.radio.settings.sleeptimer",
                    DormancyManager.DURATION_4_HOURS));
            DormancyManager.register(service.getApplicationContext());
            DormancyManager.pause(service.getApplicationContext());
        }

        // Registered last, once messageHandler exists, since onChange posts to it.
        service.getContentResolver().registerContentObserver(RadioContract.PlaylistTracks.getUri(), false, contentObserver);
        Logger.debug(TAG, "onCreate", "Create Services ");


    }

    @Override
    public void onServiceDestroyed() {
        // Listener removal comes first so login, feature and offline callbacks stop reaching a
        // stub that is being torn down.
        SamsungLogin.getInstance().removeLoginListener(this);
        MusicRadioFeature.getInstance().removeFeatureListener(this);
        OfflineManager.getInstance().removeOfflineModeStateListener(this);
        // Abandons audio focus; the argument is only logged.
        terminateService(true);
        if(commandHandler != null) {
            commandHandler.detach();
        }
        if(playbackNotifier != null){
            playbackNotifier.cancelPendingMessages();
        }


        // The handler thread quits two seconds later through quitSafely, which still delivers
        // messages that are already due. Handler() times this on the destroying thread's Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handlerThread.quitSafely();
            }
        }, 2000);

        if(bufferManager != null){
            bufferManager.stop();
        }

        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.DormancyTimer)) {
            DormancyManager.unregister(service.getApplicationContext());
        }

        // Matches the registration at the end of onServiceCreated.
        service.getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Stop service.
     */
    public synchronized void terminateService(boolean fore) {
        // Synchronized on the stub, together with sendPlayMessage and setEnableMetadataUpdate2;
        // the fore flag only affects this log line.
        Logger.info(TAG, "release", "terminateService : " + fore);

        // abandon audio focus
        audioManager.abandonAudioFocus(this);
        audioFocusState = -1;
    }

    @Override
    public void onBufferDownloadError(int errorCode) {
        Logger.error(TAG, "onBufferDownloadError", "error code - " + errorCode);
        // Track types "1" and "2" are handled as interruptions throughout this class. For them the
        // station is moved past the track instead of showing an error.
        final Track curTrack = getCurrentTrack2();
        Logger.info(TAG, "onBufferDownloadError", "current track - " + curTrack);
        if(curTrack != null
                && ("1".equals(curTrack.getTrackType()) ||
                    "2".equals(curTrack.getTrackType()))){
            handleInterruptedTrack();
        }else {

            // The toast is posted to the service's handler and shown only if the network is still
            // connected when it runs. A plain disconnect therefore produces no weak-connection
            // message.
            service.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtils.isNetworkConnected(service)) {
                        ToastHelper.showToast(service, R.string.mr_weak_connection_try_later,
                                Toast.LENGTH_LONG);
                    }
                }
            });

            // With skipping allowed, the next track is tried at once by calling playNext directly
            // on this thread rather than through the message queue. Otherwise playback stays where
            // the error left it.
            if(isShuffleEnabled()){
                Logger.info(TAG, "onBufferDownloadError", "interrption. so internalNext.");
                playNext(false, false, false, 0);
            }
        }
    }

    // ==================================================================================================
    // Public Methods
    // ==================================================================================================
    /**
     * Requests to play a station immediately.
     */
    public void playStation2(final String stationId, final String startTrackId,
                             final int playType, int stationType, String sequenceId, boolean byUser) {
        // A zero delay still goes through the message queue, so the station change always runs on
        // the handler thread.
        playStationDelayed2(stationId, startTrackId, 0, playType, stationType, sequenceId, byUser);
    }

    /**
     * Requests to play a station after the given delay.
     */
    public void playStationDelayed2(final String stationId, final String startTrackId, final int delayTime,
                                   final int playType, final int stationType, String sequenceId, boolean byUser) {

        // Play type 1 sets playWanted right away on the caller's thread, so moves that run before
        // this message already see that sound is wanted.
        PlayRequest request = PlayRequest.create(stationId, startTrackId, false, true,
                playType, stationType, false, sequenceId, byUser);
        switch(playType){
            case 1:
                playWanted = true;
                break;
            default:
                break;
        }
        // Hands the requested station to playbackNotifier before the move runs;
        // clearPendingRequest later resets it to null on station and genre moves.
        notifyStationId(stationId);
        Logger.info(TAG, "playStationDelayed", "stationId - " + stationId
                + ", track - " + startTrackId + ", delay - " + delayTime);
        // This also drops any waiting station request and pending previous, next, station and
        // genre moves (codes 1 to 4 and 6 to 8), so the newest station request wins. The save (5)
        // and playlist check (10) messages stay queued.
        sendPlayMessage(0, request, delayTime, 2, 3, 6, 1, 4, 7, 8);
    }

    private void checkPlayingSource(){
        // Runs on the handler thread for message 10. Only a station of type "03" with a current
        // track is checked.
        Station curStation = getCurrentStation2();
        Track curTrack = getCurrentTrack2();

        if(curStation != null &&
                "03".equals(curStation.getStationType()) && curTrack != null){

            // A false containsTrack result means the playing track is gone from the playlist.
            boolean exist = PlaylistTrackTable.getInstance().containsTrack(curTrack);
            Logger.info(TAG, "internalCheckPlayingSource", "exist - " + exist);

            if(!exist){
                Track nextTrack = PlaylistTrackTable.getInstance()
                        .getNextTrack(curStation.getStationId(), curTrack.getTrackId(),
                                curTrack.getSongSeqId(), true);
                if(nextTrack != null){
                    // forceMove = true bypasses the same-station shortcut in internalPlayStation;
                    // without it, requesting the current station would be skipped. The next
                    // track's getSongSeqId value is passed as the sequenceId.
                    internalPlayStation(curStation.getStationId(), nextTrack.getTrackId(),
                            0, 3, nextTrack.getSongSeqId(), true, false);
                }else{
                    // With no next track, play type 2 reloads the station with playback held off.
                    internalPlayStation(curStation.getStationId(), null,
                            2, 3, null, true, false);
                }
            }
        }
    }

    private void internalPlayStation(String stationId, String startTrackId,
                                     int playType, int stationType, String sequenceId, boolean forceMove, boolean byUser) {

        // Unavailable means online without a network, or with the mobile data warning. isAvailable
        // itself may send a pause command and a broadcast through checkDataUsageWarning.
        if (isAvailable() == false) {
            Logger.error(TAG, "internalPlayStation", "not available to use service.");
            if(byUser) {
                showNetworkError();
            }
            playbackNotifier.sendPendingIntent();
            return;
        }

        // Play type 1 forces play, 2 forces pause, and any other value keeps the current
        // playWanted. For example, checkPlayingSource passes 0 and so keeps whatever was last
        // wanted.
        boolean willChangePlayState = playWanted;
        switch(playType){
            case 1:
                willChangePlayState = true;
                break;
            case 2:
                willChangePlayState = false;
                break;
            default:
                break;
        }

        TelephonyManager telephonyManager = (TelephonyManager)service.getSystemService(Context.TELEPHONY_SERVICE);
        // A call that is not idle overrides any play request. The station still loads, but paused.
        if(telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE){
            Logger.info(TAG, "internalPlayStation", "call state is not idle. so don't play. before playing - " +
                    willChangePlayState);
            willChangePlayState = false;
        }

        Logger.info(TAG, "internalPlayStation", "request to play. station - " + stationId
                + ", trackId - " + startTrackId + ", playing - " + willChangePlayState + ", stationType - " + stationType);


        // The flag is set before the move, so listeners see the intended state while the station
        // loads.
        setPlaying(willChangePlayState);

        Station currentStation = bufferManager.getCurrentStation();
        // For the same station without forceMove, only the play state and station status may
        // change, unless a different start track was asked for.
        if(currentStation != null && currentStation.getStationId().equals(stationId)
                && !forceMove){

            boolean skipPlayStation = true;
            if(startTrackId != null){
                Track currentTrack = getCurrentTrack2();
                // A null startTrackId, or no current track, keeps the skip.
                if(currentTrack != null && startTrackId.equals(currentTrack.getTrackId()) == false){
                    Logger.info(TAG, "internalPlayStation", "station is same but track id is different. " +
                            "req - " + startTrackId + ", cur - " + currentTrack.getTrackId());
                    skipPlayStation = false;
                }
            }

            int beforeStatus = currentStation.getStatus();

            // Station types 1 and 3 set status 0, type 2 sets status 1, and -1 (used by internal
            // callers) leaves it alone. Status 1 is what onSignOut and handleInterruptedTrack test
            // for.
            switch(stationType){
                case 1:
                case 3:
                    currentStation.setStatus(0);
                    break;
                case 2:
                    currentStation.setStatus(1);
                    break;
                default:
                    break;
            }

            if(beforeStatus != currentStation.getStatus()){
                Logger.info(TAG, "internalPlayStation", "type changed.");
                // A status change keeps the same buffer, so it is posted as a track change from
                // and to the current buffer to refresh listeners.
                playbackNotifier.postTrackChanged(getCurrentBuffer(), getCurrentBuffer(), 0);
            }

            if (skipPlayStation) {
                Logger.error(TAG, "playTrack", "same station id. so we skip it");
                Logger.error(TAG, "playTrack", "stationId : " + stationId + ", trackId : " + startTrackId);
                // Resuming re-checks the call state, the data warning and focus.
                // pauseInternal(true, false) clears playWanted but leaves the playing flag to the
                // player's PAUSED callback.
                if(willChangePlayState) {
                    resumePlayback(byUser);
                }else{
                    pauseInternal(true, false);
                }
                return;
            }
        }

        // A new move supersedes any earlier pending station.
        pendingStationId = null;
        // On success moveStation makes a new current buffer; on failure the log points to a
        // missing current track in the database.
        if(bufferManager.moveStation(stationId, startTrackId, stationType, sequenceId)){
            Logger.info(TAG, "internalPlayStation:moveStation", "stationId : " + stationId + ", trackId : "
                    + startTrackId + ", stationType : " + stationType + ", sequenceId : " + sequenceId);
            // byUser is passed as true whatever the request said, and resumePosition is true for
            // station moves.
            playCurrentBuffer(willChangePlayState, true, true);

            // print analytics data
            if(willChangePlayState){
                // Any exception while building the analytics intent, including one from a null
                // current station, is printed, and the move still stands.
                try {
                    Intent intent = new Intent("com.samsung.radio.submitlog.START_PLAY_STATION");
                    Station currentStation2 = getCurrentStation2();
                    intent.putExtra("GenreID", currentStation2.getGenreId());
                    intent.putExtra("GenreName", currentStation2.getGenreName());
                    intent.putExtra("StationID", currentStation2.getStationId());
                    intent.putExtra("StationName", currentStation2.getStationTitle());
                    intent.putExtra("StationType", currentStation2.getStationType());

                    Track currentTrack = getCurrentTrack2();
                    if(currentTrack != null){
                        intent.putExtra("TrackID", currentTrack.getTrackId());
                        intent.putExtra("TrackName", currentTrack.getTrackTitle());
                        intent.putExtra("TrackAlbumID", currentTrack.getAlbumId());
                        intent.putExtra("TrackAlbumName", currentTrack.getAlbumTitle());
                        intent.putExtra("TrackArtistID", currentTrack.getFirstArtistId());
                        intent.putExtra("TrackArtistName", currentTrack.getReadableArtists());
                    }
                    AnalyticsLogger.getInstance(service).logTrackIntent(intent);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

        }else{
            Logger.info(TAG, "internalPlayStation", "move station is failed. maybe no current track in database");
            // Only wanted playback is remembered, and onTrackInfoUpdated starts the station once
            // its tracks arrive.
            if(willChangePlayState){
                pendingStationId = stationId;
                Logger.info(TAG, "internalPlayStation", "pending id - " + pendingStationId);
            }

            // Posted so listeners refresh even though nothing started.
            playbackNotifier.postStateChanged(0);
        }

    }

    private void playCurrentBuffer(boolean willChangePlayState, boolean byUser, boolean resumePosition) {

        // A null buffer only logs, since callers have already switched buffers by this point.
        PlaybackBuffer current = getCurrentBuffer();
        if (current != null) {
            // Focus is requested only when starting sound. If it is denied, the buffer still
            // starts, but paused, and playing is cleared.
            if(willChangePlayState && requestAudioFocus() == false){
                setPlaying(false);
                Logger.error(TAG, "playCurrentBuffer", "audio focus does not granted.");
                willChangePlayState = false;
            }

            // The scheduled time, session id and controller are set on every start, so the buffer
            // reports back to this stub under the latest request's id.
            current.setScheduledTime(15000L);
            current.setSessionId(sessionId);
            current.setController(this);

            current.start2(willChangePlayState,
                    resumePosition ? current.getTrack().getUrlExpiry() : 0,
                    byUser);
        }else{
            Logger.error(TAG, "playCurrentBuffer", "buffer is null");
        }
    }


    /**
     * Schedules a move to the previous track.
     *
     * @param byUser
     */
    public void schedulePrev(boolean byUser, boolean forceMove, boolean remove) {

        // Queued with a 100 ms delay, and it replaces an earlier previous request that is still
        // waiting, so quick repeated presses collapse into one move.
        sendPlayMessage(1, PlayRequest.create(null, null, false, byUser,
                1, -1,
                forceMove, null, remove), 100);

    }

    private void playPrev(boolean remove, boolean forceMove, boolean byUser) {
        Logger.info(TAG, "internalPrev", "byUser - " + remove + ", forceMove - " + forceMove);

        // The previous-track feature check comes before the availability check, so an unsupported
        // request never shows a network error.
        if(!isSupportPrevious2()){
            Logger.error(TAG, "internalPrev", "does not support previous feature!!");
            return;
        }

        if (isAvailable() == false) {
            Logger.error(TAG, "internalPrev", "not available to use service.");
            if(byUser) {
                showNetworkError();
            }
            return;
        }


        // playWanted decides whether the previous track starts playing or is only loaded.
        boolean willChangePlayState = playWanted;

        PlaybackBuffer current = getCurrentBuffer();
        if(current != null) {
            // Restart the current track near its start, otherwise move to the previous one.
            if (!forceMove && current.getPosition() < 5000) {
                Logger.info(TAG, "internalPrev", "current position less than 5sec, So play start in offset 0 " + current.getPosition());
                // For example, an unforced press at 3200 ms seeks to the start and keeps the same
                // track, while one at 7000 ms, or any forced press, moves back a track.
                current.seekToFirst();
                current.setScheduledTime(15000L);
            } else {
                // The first parameter, filled from schedulePrev's byUser, goes both to
                // moveToPrevTrack and to playCurrentBuffer's byUser. resumePosition is false here.
                if (bufferManager.moveToPrevTrack(remove)) {
                    playCurrentBuffer(willChangePlayState, remove, false);
                } else {
                    Logger.error(TAG, "internalPrev", "move to prev is failed!");
                }
            }
        }
    }


    // ==================================================================================================
    // Next
    // ==================================================================================================
    public void next2(boolean byUser, boolean forceMove, boolean remove){
        // next2's byUser becomes scheduleNext's forceNext and its forceMove becomes byUser. For
        // example, the binder's next(forced) calls next2(forced, true, true), which reaches
        // playNext(forced, true, true, 0). onStateChanged's next2(false, false, false) is an
        // automatic advance with no ban or skip log.
        scheduleNext(byUser, forceMove, remove, 0);
    }

    /**
     * Schedules a move to the next track.
     *
     * @param forceNext
     * @param byUser
     * @param remove
     */
    public void scheduleNext(boolean forceNext, boolean byUser, boolean remove, int playState) {

        // restart holds forceNext, skipRequested holds byUser and byUser holds remove. The handler
        // unpacks them in that order into playNext.
        PlayRequest request = PlayRequest.create(null, null, forceNext, byUser,
                playState, -1, false, null, remove);
        // Only play state 1 sets playWanted ahead of time; play state 2 takes effect as a pause
        // when playNext runs.
        switch (playState){
            case 1:
                playWanted = true;
                break;
            default:
                break;
        }
        // Delayed 100 ms and replacing any waiting next request, so rapid skips collapse into one
        // move.
        sendPlayMessage(2, request, 100);
        // Every next request also starts the mandatory sign-in check, without waiting for
        // playback.
        startMandatorySigninWait(false);
    }

    public AudioQuality[] getSupportedAudioQualities() {
        return MusicRadioFeature.getInstance().getAudioQualities();
    }

    public AudioQuality getCurrentAudioQuality() {
        return SettingsFragment.getAudioQuality();
    }

    private boolean playNext(boolean forceNext, boolean byUser, boolean remove, int playState) {
        Logger.info(TAG, "internalNext", "byUser - " + byUser + ", ban - " + forceNext + ", playType - " + playState);
        // pendingAdvance lets one advance through while the service is unavailable. END sets it
        // when the network is gone, so the next track is still prepared, paused.
        if (isAvailable() == false && !pendingAdvance) {
            Logger.error(TAG, "internalNext", "not available to use service.");
            if(remove) {
                showNetworkError();
            }
            return false;
        }
        // Any advance that gets this far consumes the flag, so only one move bypasses the check.
        pendingAdvance = false;

        boolean willChangePlayState = playWanted;

        switch(playState){
            case 1:
                willChangePlayState = true;
                break;
            case 2:
                willChangePlayState = false;
                break;
            default:
                break;
        }

        try {
            // Position is in milliseconds, and integer division gives whole seconds, so 14999 ms
            // logs 14. A null current buffer throws here, and only this log is lost.
            int songPosition = getCurrentBuffer().getPosition() / 1000;
            new PlayLogThread(1, byUser, bufferManager.currentTrack, bufferManager.getCurrentStation(), songPosition).start();
        }catch (Exception e){
            e.printStackTrace();
        }


        PlaybackBuffer buffer = getCurrentBuffer();
        if(buffer != null){
            // A forced move is logged as a ban and a user move as a skip; automatic advances log
            // neither.
            if(forceNext){
                PlayEventLog.getInstance().logBanned(buffer);
            }else if(byUser){
                PlayEventLog.getInstance().logSkip(buffer);
            }
        }

        if (bufferManager.moveToNextTrack(byUser)) {
            if(forceNext || byUser){
                Station mStation = getCurrentStation2();
                // Only stations with an ordinal above 0 are updated, set to the buffer manager's
                // skip count minus one. For example, a skip count of 4 stores 3.
                if (mStation != null && mStation.getOrdinal() >0) {
                    mStation.setOrdinal(getSkipCount2() -1 );
                    Logger.info(TAG, "internalNext", "skip count - " + mStation.getOrdinal());
                }
            }
            // resumePosition false starts the new track from its beginning.
            playCurrentBuffer(willChangePlayState, byUser, false);
            return true;
        } else {
            Logger.error(TAG, "internalNext", "move to next is failed!!");
            // A failed user move changes nothing and returns false.
            if(byUser){
                return false;
            }else if(pendingNextStationId != null){
                Logger.info(TAG, "internalNext", "maybe next track is loading..");
                playbackNotifier.postStateChanged(0);
            }else{
                // change state
                pauseInternal(true, true);
                PlaybackBuffer currentBuffer = bufferManager.getCurrentBuffer();
                if(currentBuffer != null) {
                    currentBuffer.retry(false, 0, true, false);
                }else{
                    Station station = getCurrentStation2();

                    if(station != null) {
                        Logger.error(TAG, "internalNext", "current buffer is null. so request play again.");
                        internalPlayStation(station.getStationId(), null, 1,
                                -1, null, true, false);
                    }else{
                        Logger.error(TAG, "internalNext", "pause but current station is null!");
                    }
                }
            }
        }
        // The result is false only for a failed user move or an unavailable service.
        return true;
    }



    /**
     * move to next station.
     */
    public void nextStation2(boolean byUser) {
        // Sent with no delay and replacing only an earlier next-station request; the last argument
        // is byUser.
        sendPlayMessage(3, PlayRequest.create(null, null,
                false, true,
                1, -1, false, null, byUser), 0);
    }

    /**
     * @param byUser
     */
    private void playNextStation(boolean byUser) {
        if (isAvailable() == false) {
            Logger.error(TAG, "internalNextStation", "not available to use service.");
            if(byUser) {
                showNetworkError();
            }
            return;
        }

        // Clearing the notifier's pending station first means a station move drops any station id
        // set by playStationDelayed2.
        clearPendingRequest();
        boolean willChangePlayState = playWanted;
        // playWanted decides whether the new station plays or only loads.
        if (bufferManager.moveNextStation()) {
            playCurrentBuffer(willChangePlayState, true, true);
        } else {
            Logger.error(TAG, "internalNextStation", "move to next is failed!!, So move first station.");
            // In offline mode the remembered offline station is forgotten unless its sync state is
            // 30, so a later start does not return to it.
            if (OfflineManager.getInstance().isOfflineMode()) {
                String lastOfflineStationId = PreferencesHelper.getString("com.samsung.radio.service.last_offline_station_id", null);
                int stationType = OfflineStationTable.getInstance().getSyncState(lastOfflineStationId);
                if (stationType != 30) {
                    PreferencesHelper.remove("com.samsung.radio.service.last_offline_station_id");
                    PreferencesHelper.remove("com.samsung.radio.service.last_offline_track_id");
                    PreferencesHelper.remove("com.samsung.radio.service.last_offline_station_type");
                }
            }
            // Falls back to the first genre through the queue with byUser false, so that later
            // move shows no network error.
            firstGenre(false);
        }
    }


    /**
     * Plays previous station.
     */
    public void prevStation2(boolean byUser) {
        // Same as nextStation2, with message code 4.
        sendPlayMessage(4, PlayRequest.create(null, null,
                false, true, 1,
                -1, false, null, byUser), 0);
    }


    /**
     * @param byUser
     */
    private void playPrevStation(boolean byUser) {

        if (isAvailable() == false) {
            Logger.error(TAG, "internalPrevStation", "not available to use service.");
            if(byUser) {
                showNetworkError();
            }
            return;
        }

        clearPendingRequest();
        boolean willChangePlayState = playWanted;
        // On failure nothing more happens, unlike playNextStation, which falls back to the first
        // genre.
        if (bufferManager.movePrevStation()) {
            playCurrentBuffer(willChangePlayState, true, true);
        } else {
            Logger.error(TAG, "internalPrevStation", "move to next is failed!!");
        }
    }

    /**
     * Plays next genre.
     */
    public void nextGenre2(boolean byUser) {
        // Message code 6; when it is handled, only byUser is read.
        sendPlayMessage(6, PlayRequest
                .create(null, null, false, true,
                        1, -1, false, null, byUser), 0);
    }

    /**
     * @param byUser
     */
    private void playNextGenre(boolean byUser) {
        if (isAvailable() == false) {
            Logger.error(TAG, "internalNextGenre", "not available to use service.");
            if(byUser) {
                showNetworkError();
            }
            return;
        }

        clearPendingRequest();

        boolean willChangePlayState = playWanted;
        // Same pattern as the station moves: the pending notifier station is cleared first, then
        // playWanted decides whether the new genre plays.
        if (bufferManager.moveNextGenre()) {
            playCurrentBuffer(willChangePlayState, true, true);
        } else {
            Logger.error(TAG, "internalNextStation", "move to next is failed!!");
        }

    }

    /**
     * Plays first genre.
     */
    public void firstGenre(boolean byUser) {
        // Message code 8, also queued by playNextStation's fallback.
        sendPlayMessage(8, PlayRequest
                .create(null, null, false, true,
                        1, -1, false, null, byUser), 0);
    }


    /**
     * byUser decides whether a network error is shown.
     */
    private void playPrevGenre(boolean byUser) {
        if (isAvailable() == false) {
            Logger.error(TAG, "internalPrevGenre", "not available to use service.");
            if(byUser) {
                showNetworkError();
            }
            return;
        }

        clearPendingRequest();
        boolean willChangePlayState = playWanted;
        // A failed move only logs and leaves the current buffer playing or paused as before.
        if (bufferManager.movePrevGenre()) {
            playCurrentBuffer(willChangePlayState, true, true);
        } else {
            Logger.error(TAG, "internalPrevGenre", "move to next is failed!!");
        }
    }


    /**
     * Plays previous genre.
     */
    public void prevGenre2(boolean byUser) {
        // Play type 0 here differs from the other genre requests, but it is not read for code 7.
        sendPlayMessage(7, PlayRequest
                .create(null, null, false, true,
                        0, -1, false, null, byUser), 0);
    }


    private void playFirstGenre(boolean byUser) {
        if (isAvailable() == false) {
            Logger.error(TAG, "internalFirstGenre", "not available to use service.");
            if(byUser) {
                showNetworkError();
            }
            return;
        }

        clearPendingRequest();

        boolean willChangePlayState = playWanted;
        // Also called directly, outside the queue, by onTrackLoadError for one error code.
        if (bufferManager.moveToFirstStation()) {
            playCurrentBuffer(willChangePlayState, true, true);
        } else {
            Logger.error(TAG, "internalFirstStation", "move to next is failed!!");
        }
    }


    // ==================================================================================================
    // Pause/Play/Isplaying
    // ==================================================================================================
    /**
     * Can the current track be paused or not.
     *
     * @return true if pausable and false if not
     */
    public boolean isPauseable2() {
        // Returns true, so pauseInternal's checkPauseable guard always passes unless this method
        // is overridden.
        return true;
    }

    /**
     * Pause current track.
     *
     * @param checkPauseable  if true will only pause if this track is pausable
     * @param losedTransition true means transient focus losed, and set playing as false.
     */
    public void pauseInternal(boolean checkPauseable, boolean losedTransition) {
        // not pausable
        if (checkPauseable && isPauseable2() == false) {
            Logger.error(TAG, "pause", "this track can't be pause");
            return;
        }

        // The dormancy timer stops while paused, and resumePlayback registers it again.
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.DormancyTimer)) {
            DormancyManager.pause(service.getApplicationContext());
        }

        // Cleared on every pause, so later moves load tracks without playing until something asks
        // to play.
        playWanted = false;

        final PlaybackBuffer current = getCurrentBuffer();
        if (current != null) {
            // Pauses the player; the PAUSED state callback then clears playing.
            current.pausePlayer();
        } else {
            Logger.error(TAG, "pause", "current buffer is null");
        }

        // A transient focus loss pauses without this flag and keeps pausedByFocus, so a later
        // focus gain can resume. Every other pause clears both auto-resume flags and playing at
        // once.
        if (losedTransition == true) {
            Logger.error(TAG, "pause", "mPauseByTransient set false");
            pausedByFocus = false;
            pausedByNetwork = false;
            setPlaying(false);
        }

    }

    /**
     * Is service available to play(has network and permission to stream).
     *
     * @return
     */
    public boolean isAvailable() {
        // Offline mode bypasses the network and data-warning checks entirely.
        if(OfflineManager.getInstance().isOfflineMode()){
            return true;
        }else {
            if (!NetworkUtils.isNetworkConnected(service)) {
                Logger.error(TAG, "isAvailable", "no network connection!!");
                return false;
            } else if (checkDataUsageWarning("network-data-usage-warning-for-playback")) {
                Logger.error(TAG, "isAvailable", "checkDataUseWarn is true!!");
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Resumes playback.
     */
    public void resumePlayback(boolean byUser) {
        TelephonyManager telephonyManager = (TelephonyManager)service.getSystemService(Context.TELEPHONY_SERVICE);
        // During a call nothing changes, not even playWanted, and no error is shown.
        if(telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE){
            Logger.error(TAG, "resume", "call state is not idle, call state - " +
                    telephonyManager.getCallState());
            return ;
        }

        if (checkDataUsageWarning("network-data-usage-warning-for-playback")) {
            Logger.error(TAG, "resume", "not available to use service.");
            if(byUser){
                showNetworkError();
            }
            return;
        }

        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.DormancyTimer)) {
            DormancyManager.register(service.getApplicationContext());
        }

        // playWanted is set before the buffer check, so a failed resume still leaves the wish to
        // play for the next move.
        playWanted = true;
        final PlaybackBuffer current = getCurrentBuffer();

        if(current != null){
            boolean hasFocus = true;
            // Focus is requested again only when the last recorded change was not a gain. A grant
            // calls onAudioFocusChange(GAIN), which records GAIN, so a resume nested in that call
            // does not request focus again.
            if (audioFocusState != AudioManager.AUDIOFOCUS_GAIN) {
                hasFocus = requestAudioFocus();
            }

            current.setController(this);
            // Without focus the buffer gets the controller but is not resumed.
            if(hasFocus) {
                current.resume();
            }
        }else{
            Station current1 = getCurrentStation2();
            // With no buffer, stations of any type other than "03" are reloaded and played, while
            // playlist stations only log.
            if(current1 != null && !"03".equals(current1.getStationType())) {
                Logger.error(TAG, "resume", "current buffer is null. so request play again.");
                internalPlayStation(current1.getStationId(), null, 1, -1,
                        null, true, false);
            }else{
                Logger.info(TAG, "resume", "no current buffer. station - " + current1);
            }
        }
    }

    private void startRenewSubscriptionWait() {
        /* if subscription is expired, show popup */
        if (OfflineManager.getInstance().isOfflineMode()) {
            // The reply handler runs on the main looper once the wait thread finds a subscription
            // due date. It opens the main screen through a deep link only when the subscription
            // has expired outside its grace period.
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (OfflineManager.getInstance().isSubscriptionExpired()
                            && !OfflineManager.getInstance().isSubscriptionInGracePeriod()) {

                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("radio://main?action=launch"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("com.samsung.radio.EXTRA_OFFLINE_RENEW_SUBSCRIPTION", true);
                        service.startActivity(intent);
                        Logger.info(TAG, "resume",
                                "Renew subscription - startActivity is called");
                    }
                }
            };
            // waitWhilePlaying is false here, so only the due date is awaited.
            new LoginWaitThread(handler, false, LoginWaitType.RENEW_SUBSCRIPTION).start();
        }
    }

    private void startMandatorySigninWait(boolean playState) {
        /* if mandatory signin was valid and signin is not completed until now, show popup. */
        if (MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.MandatorySignin)) {
            // Only users without an account name are checked.
            if (SamsungLogin.getInstance().getAccountName() == null) {
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        long now = ServerTime.getAdjustedTimeMillis();

                        // Both stored times default to Long.MAX_VALUE, so the dialog opens only
                        // when both are stored and the adjusted server time is past each. For
                        // example, a missing signin_valid_until keeps the dialog closed.
                        if (now > PreferencesHelper.getLong(
                                "com.samsung.radio.account.samsunglogin.signin_valid_until", Long.MAX_VALUE)
                                && now > PreferencesHelper.getLong(
                                "com.samsung.radio.account.samsunglogin.device_signin_from", Long.MAX_VALUE)) {
                            Intent intent = new Intent(MusicRadioApp.getAppContext().getApplicationContext(),
                                    MusicRadioMainActivity.class);
                            intent.setAction("com.samsung.radio.ACTION_SHOW_MANDATORY_SIGNIN_DIALOG");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // Started from the service context, which is why
                            // FLAG_ACTIVITY_NEW_TASK is set.
                            service.startActivity(intent);
                            Logger.info(TAG, "mandatorySigninWaitThread",
                                    "StartActivity is called");
                        }
                    }
                };
                // playState true (from STARTED) makes the thread also wait until playback is
                // reported; false (from scheduleNext) waits only for server time.
                new LoginWaitThread(handler, playState, LoginWaitType.MANDATORY_SIGNIN).start();
            }
        }
    }


    /**
     * Selects which condition LoginWaitThread waits for; UNKNOWN makes the thread exit without
     * replying.
     */
    private enum LoginWaitType{
        UNKNOWN,
        MANDATORY_SIGNIN,
        RENEW_SUBSCRIPTION
    }

    /**
     * Polls every 500 ms on its own thread and sends one empty message to replyHandler once its
     * condition holds. Each call starts a new thread, and no reference is kept to stop one early.
     */
    public class LoginWaitThread extends Thread {
        Handler replyHandler;
        boolean waitWhilePlaying;
        LoginWaitType waitType = LoginWaitType.UNKNOWN;

        public LoginWaitThread(Handler replyHandler, boolean playState, LoginWaitType waitType) {
            this.replyHandler = replyHandler;
            this.waitWhilePlaying = playState;
            this.waitType = waitType;
        }

        @Override
        public void run() {
            switch(waitType) {
                case MANDATORY_SIGNIN:
                    // && binds tighter than ||, so the loop runs while server time is unset, or
                    // while waiting for playback that has not started. Interrupts are printed and
                    // the wait continues.
                    while ((waitWhilePlaying && !isPlaying2() || !ServerTime.isServerTimeSet())) {
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    replyHandler.sendEmptyMessage(0);
                    break;
                case RENEW_SUBSCRIPTION:
                    // Same shape as above, with the subscription due date in place of server time.
                    while ((waitWhilePlaying && !isPlaying2() || !OfflineManager.getInstance().hasSubscriptionDueDate())) {
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    replyHandler.sendEmptyMessage(0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean isPlaying2() {
        // Returns the flag kept by setPlaying; the station and track lookups only feed the log.
        Logger.info(TAG, "isPlaying", "isPlaying - " + playing);
        if(getCurrentStation2() != null){
            Logger.info(TAG, "isPlaying", "isPlaying - stationId : " + getCurrentStation2().getStationId());
        }else{
            Logger.info(TAG, "isPlaying", "isPlaying - Current Station is not existed");
        }
        if(getCurrentTrack2() != null) {
            Logger.info(TAG, "isPlaying", "isPlaying - trackId : " + getCurrentTrack2().getTrackId());
        }else{
            Logger.info(TAG, "isPlaying", "isPlaying - Current Track is not existed ");
        }




        return playing;
    }

    @Override
    public boolean isBuffering2() {
        PlaybackBuffer current = getCurrentBuffer();

        boolean result = false;

        // With a buffer, the player's buffering state decides; without one, a station load in
        // progress counts as buffering.
        if(current != null){
            result = current.isPlayerBuffering();
        }else{
            Logger.info(TAG, "isBuffering", "buffer is null maybe manager loading station.");
            result = bufferManager.isLoading();

        }

        // A pending follow-up station after an interruption also counts, so callers see buffering
        // while its tracks load.
        if(result == false &&
                pendingNextStationId != null){
            Logger.info(TAG, "isBuffering", "pending request is there. so buffering");

            result = true;
        }

        Logger.info(TAG, "isBuffering", "isBuffering - " + result);
        return result;
    }

    // ==================================================================================================
    // Station Actions
    // ==================================================================================================
    @Override
    public boolean isShuffleEnabled() {
        return bufferManager.isSkipable();
    }

    @Override
    public boolean isRepeatEnabled() {
        return bufferManager.isBackSkipable();
    }

    public boolean isSupportPrevious2(){return bufferManager.isPreviousPlayEnabled();}

    public int getSkipCount2() {
        return bufferManager.getSkipCount();
    }

    // ==================================================================================================
    // private methods
    // ==================================================================================================

    private synchronized void sendPlayMessage(int what, PlayRequest request, int delayTime, int... clear) {
        // Every queued request gets a new session id, built from the calling thread's CPU time in
        // milliseconds, and profiling starts under that id.
        sessionId = createSessionId();
        Logger.startProfiling(sessionId);

        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = request;
        // Removing messages with the same code first means only the newest request of each kind
        // waits in the queue. For example, two next presses 50 ms apart produce one playNext, 100
        // ms after the second press.
        messageHandler.removeMessages(what);
        // The varargs array is empty, not null, when no extra codes are given.
        if(clear != null){
            for(int item : clear){
                messageHandler.removeMessages(item);
            }
        }
        messageHandler.sendMessageDelayed(msg, delayTime);
    }

    public boolean requestAudioFocus() {
        Logger.info(TAG, "getAudioFocus", "requesting audio focus. current focus - " + audioFocusState);
        // Requests lasting focus for the music stream. An immediate grant does not reach the
        // listener by itself, so onAudioFocusChange(GAIN) is called directly to record the state,
        // register the media button receiver and resume a focus-paused track.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        boolean ret = true;
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.info(TAG, "getAudioFocus", "Requested but not granted audio focus");
            ret = false;
        } else {
            Logger.info(TAG, "getAudioFocus", "Requested and granted audio focus. result - " + result);

            onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        }
        return ret;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.info(TAG, "onAudioFocusChange", "onAudioFocusChange - " + focusChange);
        focusLock.writeLock().lock();


        // The state is stored before acting, so resumePlayback, called below on a gain, sees GAIN
        // and does not request focus again.
        audioFocusState = focusChange;


        try {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    Logger.info(TAG, "onAudioFocusChange", "received AUDIOFOCUS_LOSS_TRANSIENT or DUCK, pause playback");
                    Logger.info(TAG, "onAudioFocusChange",
                            "received AUDIOFOCUS_LOSS_TRANSIENT or DUCK, pause playback");
                    // Only playback that was actually running is marked for auto-resume. Ducking
                    // is handled like a transient loss, so the track pauses instead of playing
                    // more quietly.
                    if (playing) {
                        pausedByFocus = true;
                        pauseInternal(false, false);
                    }
                }
                break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    Logger.info(TAG, "onAudioFocusChange", "received AUDIOFOCUS_LOSS, pause playback");
                    // A lasting loss pauses and clears both auto-resume flags, so later gains do
                    // not restart playback.
                    pauseInternal(false, true);
                    break;

                case AudioManager.AUDIOFOCUS_GAIN:
                    Logger.info(TAG, "onAudioFocusChange", "received AUDIOFOCUS_GAIN, resume playback. autoPause - " + pausedByFocus);

                    // Media button events are claimed again on each gain.
                    registerMediaButtonReceiver();

                    if (pausedByFocus) {
                        Logger.info(TAG, "onAudioFocusChange", "in handler. try to resume. autoPause - " + pausedByFocus);

                        if (pausedByFocus) {
                            pausedByFocus = false;
                            resumePlayback(false);
                        }
                    }
                    break;

                default:
                    break;
            }
            // MetadataNotifier sees every change, including ones this switch ignores.
            MetadataNotifier.getInstance().onAudioFocusChange(focusChange);

        } finally {
            focusLock.writeLock().unlock();
            Logger.info(TAG, "onAudioFocusChange", "SEMAPHORE1 onAudioFocusChange exiting");
        }
    }

    @Override
    public void onPlaybackStopped() {
        // Tracks are refreshed, with the second argument true, only when no next buffer exists; an
        // existing next track is left alone.
        if(getNextTrack() == null) {
            Logger.info(TAG, "onPlayAlmostEnd", " next track is null. So call Song API");
            bufferManager.refreshTracks(getCurrentBuffer(), true);
        } else {
            Logger.info(TAG, "onPlayAlmostEnd", " next track exist. Do nothing");
        }
    }

    /** resets dormancy related statistics */
    public void resetDormancy() {
        Logger.info(TAG, "resetDormancy", " is called");
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.DormancyCount)) {
            // Setting the current station to a marker makes the next END find a station change and
            // zero the count, so counting restarts from a new run.
            mSongCount = 0;
            mCurrentStationId = "anonymous";
        }
    }

    /** refreshes the remote control feature */
    public void refreshRemoteControl() {
        MetadataNotifier.getInstance().notifyMetaUpdated(true, false);
    }

    public void notifyBanSong() {
        Logger.info(TAG, "notifyBanSong", " is called");

        // Tracks are refreshed only for stations that allow previous-track playback, and only
        // while a current buffer exists.
        boolean previousPlayEnabled = bufferManager.isPreviousPlayEnabled();
        if(previousPlayEnabled){
            if(getCurrentBuffer() != null) {
                bufferManager.refreshTracks(getCurrentBuffer(), false);
            }
        }
    }

    /** Called when the dormancy timer has expired */
    public void notifyDormancyTimerExpired() {
        Logger.info(TAG, "notifyDormancyTimerExpired", " is called");
        // Pauses like a user pause, shows the dormancy notification and clears the song counter.
        // The next STARTED hides the notification again.
        pauseInternal(true, true);
        service.remoteControl.showDormancyNotification(true);
        resetDormancy();
    }



    public synchronized void setEnableMetadataUpdate2(boolean enable) {

        Logger.info(TAG, "setEnableMetaUpdate", "enable - "+ enable);
        // onServiceCreated enables device UI updates by default, and binder clients can switch
        // them here.
        MetadataNotifier.getInstance().setEnableDeviceUIUpdate(enable);
    }



    /**
     * This pauses only when the current station is of type 03 and its playlist contains the
     * changed track, matched by getSongSeqId.
     */
    public void onPlaylistTrackChanged(Track changedTrack){
        Station curStation = getCurrentStation2();
        if(curStation != null && curStation.isType03()
                && changedTrack != null &&
                PlaylistManager.getInstance().isLastSongInPlaylist(curStation.getStationId(), changedTrack.getSongSeqId())){

            // pauseInternal clears playWanted here, so the next2 that onStateChanged queues next
            // loads the following track without playing it.
            pauseInternal(true, true);
        }
    }

    /**
     * When state changed of media player(started, paused...)
     *
     * @param state
     */
    @Override
    public void onStateChanged(IRadioPlayer.State state) {

        // The previous state is kept to detect the end of buffering at the bottom of this method.
        IRadioPlayer.State prevState = this.playerState;
        playerState = state;
        Logger.info(TAG, "onPlayStateChanged", "state - " + state + ", prev - " + prevState);
        Track currentTrack = getCurrentTrack2();
        switch (playerState) {
            case END:

                // An END without network on a partly streamed track is handled as a network stop
                // rather than a completion, so there is no completion log and no dormancy count.
                if(NetworkUtils.isNetworkAvailable() == false
                        && getCurrentBuffer() != null
                        && getCurrentBuffer().isFullStream() == false){
                    setPlaying(false);

                    //player is released..
                    pendingAdvance = true;
                    // With pendingAdvance set, the queued playNext passes the availability check,
                    // and playWanted false makes it load the next track paused.
                    playWanted = false;
                    next2(false, false, false);
                    break;
                }

                //if playing is finished, just play next.
                pendingNextStationId = null;

                // mCurrentStationId is updated for every finished track, interruption or not,
                // before the dormancy comparison below.
                if (currentTrack != null) {
                    mCurrentStationId = currentTrack.getStationId();
                    if ("1".equals(currentTrack.getTrackType()) ||
                            "2".equals(currentTrack.getTrackType())) {
                        // An interruption with no next track leaves its station id pending.
                        // onTrackInfoUpdated advances once that station's tracks arrive, and the
                        // automatic next2 below fails quietly in the meantime.
                        if (getNextTrack() == null) {
                            Logger.info(TAG, "onPlayStateChanged", "interruption!! next is null. so it can't be move to next.");
                            pendingNextStationId = this.mCurrentStationId;
                        } else {
                            // Otherwise the played interruption's prefetched file and its cache
                            // entry are deleted.
                            CachedTrack ctrak = StreamCache.getInstance(service)
                                    .getPrefetchInfo(currentTrack, false);
                            if (ctrak != null) {
                                File file = new File(ctrak.getFilePath());
                                if (file.exists()) {
                                    Logger.info(TAG, "onPlayStateChanged", "INTERRUPTION file is deleted");
                                    file.delete();
                                }
                                StreamCache.getInstance(service)
                                        .deletePrefetchedTrack(currentTrack.getStationId(), currentTrack.getTrackId(),
                                                currentTrack.getBitrate());
                            }
                            TrackDao.getInstance().countByTrackId(currentTrack.getTrackId());
                        }
                    }
                }

                //submit complete playing log..
                PlayEventLog.getInstance().logComplete(getCurrentBuffer());


                // With DormancyCount on, songs of types other than "1" and "2" played in a row on
                // the same station are counted. Once the count reaches getDormancySongCount() while
                // isTestMode() is false, the dormancy timer fires before the advance.
                // currentTrack is dereferenced here without a null check.
                if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.DormancyCount)) {
                    Logger.info(TAG, "intentShowDialog", "PreviousStationId = " + mPreviousStationId
                            + ", CurrentStationId = " + mCurrentStationId + (mSongCount + 1) + " song is played");

                    // For example, with a song count of 3 on one station, the first track's END
                    // finds a different previous station and zeroes the count. The next three ENDs
                    // raise it to 1, 2 and 3, and the third of them fires the timer before
                    // advancing.
                    if (mPreviousStationId.equals(mCurrentStationId)) { // same channel ?
                        if(!"1".equals(currentTrack.getTrackType()) &&
                                !"2".equals(currentTrack.getTrackType()))
                            mSongCount++;

                        if (mSongCount >= MusicRadioFeature.getInstance().getDormancySongCount()
                                && !MusicRadioFeature.getInstance().isTestMode()) {
                            // The timer pauses first, so the next2 that follows loads the next
                            // track without playing it.
                            notifyDormancyTimerExpired();
                            next2(false, false, false);
                            Logger.debug(TAG, "intentShowDialog", MusicRadioFeature.getInstance().getDormancySongCount()
                                    + " song is played, showing dormancy dialog");

                        } else {
                            next2(false, false, false);
                        }
                    } else {
                        mSongCount = 0;
                        if (currentTrack != null && getCurrentBuffer() != null
                                && getCurrentBuffer().isFullStream() == false)
                            onPlaylistTrackChanged(currentTrack);
                        next2(false, false, false);
                    }
                } else {
                    Logger.debug(TAG, "onPlayStateChanged", "dormancy is not applied, so just play next song");
                    onPlaylistTrackChanged(currentTrack);
                    next2(false, false, false);
                }
                break;
            case BUFFERING:
                // Buffering counts as playing for listeners, and the state is posted even when the
                // flag was already true.
                setPlaying(true);
                playbackNotifier.postStateChanged(0);
                break;
            case STARTED:
                // Country status 2001 stops playback right after it starts, through release, which
                // pauses.
                if (MusicRadioFeature.getInstance().getCountryStatus() == 2001) {
                    Logger.info(TAG, "onPlayStateChanged", "Unsupported country. So pause is called");
                    release();
                } else {

                    //add pending mandatory signin
                    startMandatorySigninWait(true);

                    //add pending wait for set due date.
                    startRenewSubscriptionWait();

                    // Playback has started, so any pending interruption follow-up is finished.
                    pendingNextStationId = null;
                    service.setCurrentActiveStub(0, this);
                    //send play log
                    PlayEventLog.getInstance().logPlay(getCurrentBuffer());

                    // Recording the station at start lets the next END tell whether the station
                    // changed.
                    mPreviousStationId = mCurrentStationId;
                    setPlaying(true);

                    if(service.remoteControl != null
                            && service.remoteControl.isDormancyShown()){
                        service.remoteControl.showDormancyNotification(false);
                    }
                }
                break;

            case PREPARED:
                // Coalesced, so one save of the last station runs on the handler thread for each
                // burst of PREPARED events.
                messageHandler.removeMessages(5);
                messageHandler.sendEmptyMessage(5);
                break;

            case PAUSED:
                PlayEventLog.getInstance().logPause(getCurrentBuffer());
                setPlaying(false);
                break;

            case ERROR:
                // An error reloads the saved station and queues next2(false, true, false), which
                // reaches playNext as a user move. It is logged as a skip and, if it fails,
                // returns without pausing.
                bufferManager.loadLastStationInfo(service, null, false);
                next2(false, true, false);
                break;

            default:
                break;
        }

        // Leaving BUFFERING for any state posts a state change, including for states the switch
        // above does not post.
        if (IRadioPlayer.State.BUFFERING.equals(prevState)
                && IRadioPlayer.State.BUFFERING.equals(playerState) == false) {
            playbackNotifier.postStateChanged(0);
        }
    }

    public void registerMediaButtonReceiver() {
        Logger.info(TAG, "registerMediaButtonEventReceiver", "add listener");
        service.registerMediaButtonEventReceiver();
    }

    //region buffer manager callbacks
    @Override
    public void onTrackReady(PlaybackBuffer readyBuffer) {
        // prepareBuffer is called for every ready callback. The UI update and next-track refresh
        // happen only when the buffer reports its player playing.
        bufferManager.prepareBuffer();

        if(readyBuffer.isPlayerPlaying()) {
            playbackNotifier.postSourceUpdated(0);

            bufferManager.refreshNextTrack();
        }
    }

    @Override
    public void onChangedSkipableMode(PlaybackBuffer readyBuffer) {
        // The flags are read here only for the log; the UI refresh reads them again.
        boolean skipable = isShuffleEnabled();
        boolean backSkipable = isRepeatEnabled();
        Logger.info(TAG, "onChangedSkipableMode", "skipable - " + skipable + ", back skipable - " + backSkipable);

        //refresh ui
        playbackNotifier.postSourceUpdated(0);
    }

    @Override
    public boolean onDownloadUrlExpired(PlaybackBuffer readyBuffer) {

        Logger.info(TAG, "onDownloadUrlExpired", "url expired.");

        boolean ret = false;
        // A released buffer is ignored and false is returned. Otherwise tracks are refreshed,
        // passing true when the track has no audio URL at all.
        if (readyBuffer.isNotReleased()) {
            ret = true;
            // If we have no stream URL we just have to refresh
            boolean urlExpired =  readyBuffer.getTrack().getAudioUrl() == null ? true : readyBuffer.getTrack().isUrlExpired();
            bufferManager.refreshTracks(readyBuffer, urlExpired);
        }

        return ret;
    }
    //endregion


    // ==================================================================================================
    // Getters
    // ==================================================================================================

    //region Service Get

    public PlaybackBuffer getCurrentBuffer() {
        return bufferManager.getCurrentBuffer();
    }

    public PlaybackBuffer getNextBuffer() {
        return bufferManager.getNextBuffer();
    }


    public PlaybackBuffer getPrevBuffer() {
        return bufferManager.getPrevBuffer();
    }

    //endregion


    //region Dedicated AIDL Get

    public Station getCurrentStation2(){
        return bufferManager.getCurrentStation();
    }

    public Track getCurrentTrack2() {
        PlaybackBuffer current = getCurrentBuffer();
        // Returns null, with an error log, while no buffer exists, for example during a station
        // load or after onQueuedKillProcess resets the buffers.
        if(current != null){
            return current.getTrack();
        }else{
            Logger.error(TAG, "getCurrentTrack", "buffer is null!!");
        }
        return null;
    }

    @Override
    public String getCurrentStreamUrl() {
        Track current = getCurrentTrack2();
        return (current != null) ? current.getAlbumArtUrl() : null;
    }

    public Track getPrevTrack2() {
        PlaybackBuffer current = getPrevBuffer();
        if(current != null){
            return current.getTrack();
        }else{
            Logger.error(TAG, "getPrevTrack", "buffer is null!!");
        }
        return null;
    }

    public Track getNextTrack() {
        // A null next track is what onPlaybackStopped and the END handling treat as needing a
        // refresh or a pending advance.
        PlaybackBuffer current = getNextBuffer();
        if(current != null){
            return current.getTrack();
        }else{
            Logger.error(TAG, "getNextTrack", "buffer is null!!");
        }
        return null;
    }

    void setPlaying(boolean isPlay){

        // Listeners are notified only on a real change, and a switch to playing also refreshes the
        // next track.
        boolean oldPlaying = playing;
        playing = isPlay;
        if(oldPlaying != playing) {
            playbackNotifier.postStateChanged(0);

            if(playing){
                bufferManager.refreshNextTrack();
            }
        }
    }
    //endregion


    @Override
    public void onTrackInfoUpdated() {
        playbackNotifier.postSourceUpdated(0);

        // When the station a play request was waiting on gets its tracks, it starts as that request
        // asked (playWanted): the play flag was just cleared as its new current buffer was made.
        if(pendingStationId != null){
            PlaybackBuffer current = getCurrentBuffer();
            if(current != null &&
                    current.getTrack().getStationId().equals(pendingStationId)){
                Logger.info(TAG, "onStationSourceUpdated", "pending station is same with current. so play it!. " +
                        "isPlaying - " + isPlaying2());
                pendingStationId = null;
                playCurrentBuffer(playWanted, true, true);
            }
        }

        if(pendingNextStationId != null){
            PlaybackBuffer current = bufferManager.getCurrentBuffer();
            if(current != null &&
                    current.getTrack().getStationId().equals(pendingNextStationId)){
                Logger.info(TAG, "onStationSourceUpdated", "pending next is same with current. so move to next." +
                        isPlaying2());
                // Play state 1 sets playWanted and queues the advance; the pending id is cleared
                // right after queuing, before the move runs.
                scheduleNext(false, false, false, 1);
                pendingNextStationId = null;
            }
        }
    }

    @Override
    public void onTrackSourceChanged(PlaybackBuffer oldBuffer, PlaybackBuffer currentBuffer) {
        playbackNotifier.postTrackChanged(oldBuffer, currentBuffer, 0);
    }

    @Override
    public void onFeatureChanged(Bundle data) {
        playbackNotifier.postSourceUpdated(0);
    }

    @Override
    public void onSignIn(int result, UserInfo info) {
        Logger.info(TAG, "onSignIn", "user info is changed");
        if(bufferManager != null &&
               bufferManager.getCurrentStation() != null ){

            // A station with no tracks after sign-in is left for the next station; otherwise its
            // tracks are refreshed.
            if(bufferManager.getCurrentStation().getTracks().size() == 0) {
                nextStation2(false);
            } else{
                Logger.info(TAG, "onSignIn"," Call Song API");
                bufferManager.refreshTracks(getCurrentBuffer(), true);
            }
        }
    }

    @Override
    public void onSignOut() {
        Logger.info(TAG, "onSignOut", "singed out!");
        // Clears every remembered station and track, online and offline, so the next start
        // restores none from the signed-out account.
        PreferencesHelper.putString("com.samsung.radio.service.last_station_id", null);
        PreferencesHelper.putString("com.samsung.radio.service.last_offline_station_id", null);
        PreferencesHelper.putString("com.samsung.radio.service.last_offline_track_id", null);
        PreferencesHelper.putInt("com.samsung.radio.service.last_offline_station_type", -1);
        PreferencesHelper.putString("com.samsung.radio.service.last_track_id", null);
        PreferencesHelper.putInt("com.samsung.radio.service.last_station_type", -1);

        DormancyManager.unregister(service.getApplicationContext());
        // Status 1, which internalPlayStation sets for station type 2, marks a station that is
        // left on sign-out.
        if(bufferManager != null &&
                bufferManager.getCurrentStation() != null &&
                1 == bufferManager.getCurrentStation().getStatus()) {
            nextStation2(false);
        }
    }

    @Override
    public void onAccessTokenUpdated(String s) {

    }

    @Override
    public void onBufferTimerEvent(long millis, PlaybackBuffer buffer) {
        Logger.info(TAG, "onBufferTimerEvent", "time - " + millis);
        try {
            // millis is converted to whole seconds, and the station is looked up by the track's
            // station id. Any exception, such as one from a null track, drops the log.
            int songPosition = (int) (millis / 1000);
            Track currentTrack = buffer.getTrack();
            Station station = StationTable.getInstance().getStation(currentTrack.getStationId());

            new PlayLogThread(0, false, currentTrack, station, songPosition).start();
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onTrackLoadError(String stationId, int errorCode, String msg) {
        Logger.info(TAG, "onSourceUpdateError", "error - " + errorCode + ", errorMsg - " + msg);
        Track current = getCurrentTrack2();
        Logger.info(TAG, "onSourceUpdateError", "current track - " + current);

        // The codes that return (-1002, -1001, -1000 and 4000) skip the error report and metadata
        // notification at the end. All others report, including 5002, which only logs.
        switch(errorCode){
            case -1002:
                // Called directly on the calling thread rather than through the queue, with byUser
                // false, so no network error is shown.
                playFirstGenre(false);
                return;
            case -1001:
                playNextStation(false);
                return;
            case -1000:
                playNextStation(false);
                Logger.info(TAG, "onTrackLoadError", "no tracks");
                return;
            case 4000:
                Logger.info(TAG, "onTrackError", "Station information is not found! Go to next station");
                playNextStation(false);
                // The station is hidden only after the move away from it.
                StationTable.getInstance().setHidden(stationId,true);
                return;
            case 4101:
            case 4102:
                Logger.info(TAG, "onTrackError", "Station Seed is not available! Go to next station");
                playNextStation(false);
                StationManager.getInstance().removeStationById(stationId);
                break;
            case 5001:
            case 5004:
                if(current != null &&
                        ("1".equals(current.getTrackType()) ||
                                "2".equals(current.getTrackType()))){
                    Logger.info(TAG, "onSourceUpdateError", "type is interruption. so set track as null");
                    // For an interruption, the station's stored track is cleared and the station
                    // is reloaded with play type 2, so it stays paused.
                    StationTable.getInstance().setTrack(stationId, null, true);
                    internalPlayStation(stationId, null, 2, -1,
                            null, true, false);
                }else{
                    pauseInternal(true, true);
                }
                break;
            case 5002:
                Logger.info(TAG, "onSourceUpdateError", "Streaming play is supported only one device!");
                break;
            case 5003:
                Logger.info(TAG, "onSourceUpdateError", "Audio URL is not provided by cp server error");
                next2(false, false, false);
                break;
            case 5005:
                // Only stores the station id in preferences; playback is left as it is.
                PreferencesHelper.putString("com.samsung.radio.remove.stationid", stationId);
                break;
            case 5100:
                pauseInternal(true, true);
                break;
            default:
                Logger.info(TAG, "onSourceUpdateError", "not defined error.");
                if(current != null &&
                        ("1".equals(current.getTrackType()) ||
                                "2".equals(current.getTrackType()))){
                    Logger.info(TAG, "onSourceUpdateError", "type is interruption. move to next station");
                    playNextStation(false);
                }else{
                    pauseInternal(true, true);
                }
                break;
        }
        playbackNotifier.sendErrorReport(errorCode, msg, 0);
        MetadataNotifier.getInstance().notifyPlayStateChanged();
    }

    public void handleInterruptedTrack() {
        int playType = 1;
        final Track current = getCurrentTrack2();
        Track next = getNextTrack();
        // Does nothing unless the current track is an interruption (type 1 or 2), so
        // onPrepareFailed acts only for those.
        if(current != null &&
                ("1".equals(current.getTrackType()) ||
                        "2".equals(current.getTrackType()))) {
            //set next as current
            if(next != null){
                // Points the station at the next track, or clears its stored track when none is
                // buffered, and clears its previous track, so the interruption is not picked up
                // again.
                StationTable.getInstance().setTrack(next.getStationId(),
                        next.getTrackId(), false);
            }else{
                StationTable.getInstance().setTrack(current.getStationId(), null, true);
            }
            StationTable.getInstance().setPrevTrack(current.getStationId(), null);

            Station station = bufferManager.getCurrentStation();
            if (station != null) {
                String stationType = station.getStationType();
                int stationStatus = station.getStatus();

                // The type passed to moveStation mirrors internalPlayStation's mapping: 3 for
                // playlist stations ("03"), 2 for status 1, and 1 otherwise.
                if ("03".equals(stationType)) {
                    playType = 3;
                } else if (stationStatus == 1) {
                    playType = 2;
                }
                // Only the buffers are moved; nothing here calls playCurrentBuffer.
                bufferManager.moveStation(station.getStationId(), null, playType, null);
            }
        }
    }


    @Override
    public void onPrepareFailed(String errorCode) {
        handleInterruptedTrack();
    }

    @Override
    public int getBufferSize() {
        return audioFocusState;
    }

    private String createSessionId() {
        // SystemClock.currentThreadTimeMillis is the calling thread's CPU time, not wall-clock
        // time.
        return "Playback" + SystemClock.currentThreadTimeMillis();
    }

    public String getAccessToken2() {
        return SamsungLogin.getInstance().getAccessToken();
    }

    public void stopAndRelease() {
        // Pauses, then abandons audio focus and marks it as not held, unlike release, which keeps
        // focus.
        pauseInternal(true, true);
        terminateService(false);


    }


    /** Pause Command.
     */
    @Override
    public void release() {
        // Used for the binder's pause and for STARTED in an unsupported country; audio focus is
        // kept.
        pauseInternal(true, true);
    }

    @Override
    public String getCurrentTrackTitle() {
        final PlaybackBuffer current = getCurrentBuffer();
        if(current != null){
            return current.getTrack().getTrackTitle();
        }else{
            Logger.error(TAG, "getTrackTitle", "buffer is null!!");
        }
        return null;
    }

    public String getAlbumTitle2(){
        final PlaybackBuffer current = getCurrentBuffer();
        if (current != null) {
            return current.getTrack().getAlbumTitle();
        }else{
            Logger.error(TAG, "getAlbumTitle", "buffer is null!!");
        }
        return null;
    }

    @Override
    public String getCurrentStationName() {
        final PlaybackBuffer current = getCurrentBuffer();
        if (current != null) {
            return current.getTrack().getReadableArtists();
        }else{
            Logger.error(TAG, "getArtistName", "buffer is null!!");
        }
        return null;
    }


    @Override
    public String getCurrentTrackId() {
        final PlaybackBuffer current = getCurrentBuffer();
        if(current != null){
            return current.getTrack().getTrackId();
        }else{
            Logger.error(TAG, "getTrackId", "buffer is null!!");
        }
        return null;
    }

    public String getStationId2(){
        final Station current = getCurrentStation2();
        if(current != null){
            return current.getStationId();
        }else{
            Logger.error(TAG, "getStationId", "station is null!!");
        }
        return null;
    }

    public String getStationName2(){
        final Station current = getCurrentStation2();
        if(current != null){

            // Playlist stations with sub type 103 or 102 show a localized name instead of their
            // stored title.
            if(current.isType03()){
                if("103".equals(current.getSubType())){
                    return getService().getApplicationContext().getString(R.string.mr_playlist_free_playlist);
                }else if("102".equals(current.getSubType())){
                    return getService().getApplicationContext().getString(R.string.mr_playlist_favourite_songs);
                }else{
                    return current.getStationTitle();
                }
            }else{
                return current.getStationTitle();
            }

        }else{
            Logger.error(TAG, "getStationName", "station is null!!");
        }
        return null;
    }

    public String getStationType2(){
        final Station current = getCurrentStation2();
        if(current != null){
            return current.getStationType();
        }else{
            Logger.error(TAG, "getStationType", "station is null!!");
        }
        return null;
    }

    public String getStationSubType() {
        final Station current = getCurrentStation2();
        if(current != null){
            return current.getSubType();
        }else{
            Logger.error(TAG, "getStationSubType", "station is null!!");
        }
        return null;
    }

    @Override
    public void handleShutdown() {
        // Saves synchronously on the calling thread, unlike the PREPARED path, which posts message
        // 5.
        bufferManager.saveLastStationInfo(service);
    }

    @Override
    public void onShutdown() {
        handleShutdown();
    }

    @Override
    public String getCurrentStationId() {
        return getStationId2();
    }

    @Override
    public String getCurrentAlbumName() {
        return getStationName2();
    }

    @Override
    public String getCurrentTrackArtist() {
        return getStationType2();
    }

    @Override
    public String getCurrentAudioUrl() {
        return getStationSubType();
    }

    @Override
    public String getCurrentImageUrl() {
        final Station current = bufferManager.getCurrentStation();
        if(current != null){
            return String.valueOf(current.getStationNumber());
        }
        return null;
    }

    @Override
    public int getPlaybackState() {
        final PlaybackBuffer current = getCurrentBuffer();
        if (current != null) {
            return current.getPosition();
        }
       return 0;
    }


    @Override
    public PendingIntent createPendingIntent(Context context, int startId, int what) {
        // Unknown what codes return null.
        PendingIntent pendingIntent = null;

        Intent intent;
        switch(what){
            case 1: // main activity
                intent = new Intent(context, MusicRadioSplash.class);
                intent.putExtra("wherefrom", "996");
                // FLAG_CANCEL_CURRENT replaces an existing matching PendingIntent, and startId as
                // the request code keeps intents for different ids apart.
                pendingIntent = PendingIntent.getActivity(context, startId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case 2: // play
                // Codes 2 to 7 deliver a player command action back to PlaybackService; codes 1
                // and 8 open activities tagged with wherefrom "996".
                intent = new Intent(context, PlaybackService.class);
                intent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PLAY");
                pendingIntent = PendingIntent.getService(context, startId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case 3: // pause
                intent = new Intent(context, PlaybackService.class);
                intent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PAUSE");
                pendingIntent = PendingIntent.getService(context, startId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case 4: // toggle play
                intent = new Intent(context, PlaybackService.class);
                intent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_TOGGLE_PLAY");
                pendingIntent = PendingIntent.getService(context, startId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case 5: // previous
                intent = new Intent(context, PlaybackService.class);
                intent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PREV");
                pendingIntent = PendingIntent.getService(context, startId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case 6: // next
                intent = new Intent(context, PlaybackService.class);
                intent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_NEXT");
                pendingIntent = PendingIntent.getService(context, startId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case 7: // exit
                intent = new Intent(context, PlaybackService.class);
                intent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_EXIT");
                pendingIntent = PendingIntent.getService(context, startId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            case 8: // compact view
                intent = new Intent(context, MusicRadioMainActivity.class);
                intent.putExtra("wherefrom", "996");
                pendingIntent = PendingIntent.getActivity(context, startId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            default:
                break;
        }
        return pendingIntent;
    }

    @Override
    public PlaybackStub.StubCapabilities getStubCapabilities() {
        // Built once and cached; isStartable is evaluated on each call, so it follows the current
        // station's previous-play support.
        if(stateCallback == null){
            stateCallback = new PlaybackStub.StubCapabilities() {
                @Override
                public boolean isBindable() {
                    return false;
                }

                @Override
                public boolean isStartable() {
                    return isSupportPrevious2();
                }
            };
        }
        return stateCallback;
    }

    private PlaybackStub.StubCapabilities stateCallback  = null;

    @Override
    public void onNetworkStateChanged(NetworkInfo networkInfo, NetworkInfo.State state) {
        handleConnectivityChange(networkInfo, state);
    }

    protected void handleConnectivityChange(final NetworkInfo networkInfo, final NetworkInfo.State networkState) {
        // Only CONNECTED, DISCONNECTED and UNKNOWN add ext_state, so other states send no
        // broadcast.
        String current = networkInfo != null? networkInfo.getTypeName() : "UNKNOWN";
        Logger.debug(TAG, "handleConnectivityChange", "NWSTATUS Received network state . "
                + networkState + ", type = " + current + ", info - " + networkInfo);
        Intent broadcastIntent = new Intent("com.samsung.radio.service.system_state_changed");
        broadcastIntent.putExtra("ext_type", "network");

        switch (networkState) {
            case CONNECTED:
                broadcastIntent.putExtra("ext_state", 1);
                // Resumes only playback that the disconnect branch marked, and
                // resumePlayback(false) shows no error toast.
                if (pausedByNetwork) {
                    Logger.debug(TAG, "handleConnectivityChange", "NWSTATUS resuming playback");
                    resumePlayback(false);
                    pausedByNetwork = false;
                } else {
                    Logger.debug(TAG, "handleConnectivityChange", "NWSTATUS Player was not paused by nw eror");
                }
                break;

            case DISCONNECTED:
            case UNKNOWN:
                // do not respond to disconnect events in offline mode
                if (OfflineManager.getInstance().isOfflineMode()) {
                    return;
                }

                // notify ui of state
                broadcastIntent.putExtra("ext_state", 2);

                // The flag is set only while playing with no network, and the player is not paused
                // here. For example, a drop while paused leaves the flag false, so reconnecting
                // does not start playback.
                if (playing && !NetworkUtils.isNetworkAvailable()) {
                    Logger.debug(TAG, "handleConnectivityChange", "NWSTATUS transient NW error pause");
                    pausedByNetwork = true;
                }
                break;

            default:
                break;
        }
        if (broadcastIntent.hasExtra("ext_state")) {
            BroadcastHelper.sendWithFlags(getService(), broadcastIntent);
        }
    }

    @Override
    public void onEnterBackground() {
        // Entering the background is handled the same way as a queued process kill.
        onQueuedKillProcess();
    }

    @Override
    public void onSystemVolumeChanged() {

    }

    /**
     * Carries a request from the public methods to messageHandler. Code 0 reads stationId,
     * trackId, playType, stationType, sequenceId and byUser, code 1 reads skipRequested, forceMove
     * and byUser, and code 2 reads restart, skipRequested, byUser and playType. The station and
     * genre codes read only byUser.
     */
    private static class PlayRequest{
        public String stationId;
        public String trackId;
        public int playType = 0;
        public int stationType;

        public boolean restart;
        public boolean skipRequested;
        public boolean forceMove = false;
        public boolean byUser  = false;
        public String sequenceId;

        /**
         * The order is stationId, trackId, restart, skipRequested, playType, stationType,
         * forceMove, sequenceId, byUser. Callers such as scheduleNext store values under other
         * names (forceNext in restart), so trace each call through its handler case.
         */
        public static PlayRequest create(final String stationId, final String trackId, final boolean restart,
                                         final boolean skipRequested, final int playType,
                                         final int stationType, final boolean forceMove, final String sequenceId, final boolean byUser){
         PlayRequest request = new PlayRequest();
            request.stationId = stationId;
            request.trackId = trackId;
            request.restart = restart;
            request.skipRequested = skipRequested;
            request.playType = playType;
            request.stationType = stationType;
            request.sequenceId = sequenceId;
            request.forceMove = forceMove;
            request.byUser = byUser;
            return request;
        }
    }

    /**
     * Sends one analytics event per thread. eventType 0 logs a track start; any other value logs a
     * skip when skipped and an end when enough was played.
     */
    private class PlayLogThread extends Thread {
        private boolean skipped;
        private Track track;
        private Station station;
        private int playTime; // seconds;
        private int eventType; // 0: playing, otherwise moving to next

        PlayLogThread(int eventType, boolean skipped, Track track, Station station, int playTime){
            this.skipped = skipped;
            this.track = track;
            this.station = station;
            this.playTime = playTime;
            this.eventType = eventType;
        }

        @Override
        public void run() {
            try{
                // A missing station or track skips logging, and any exception, such as one from a
                // null track type, is swallowed.
                if(station != null && track != null) {

                    String stationId = station.getStationId();
                    String stationTitle = station.getStationTitle();
                    String stationType = station.getStationType();

                    String trackId = track.getTrackId();
                    String trackName = track.getTrackTitle();
                    String trackType = track.getTrackType();

                    String albumId = track.getAlbumId();
                    String albumName = track.getAlbumTitle();
                    String artistId = track.getFirstArtistId();
                    String artistName = track.getFirstArtistName();
                    String providerType = track.getProviderType();

                    String genreName = station.getGenreName();
                    String genreId = station.getGenreId();

                    // Only type "0" tracks are logged; interruptions and other types are dropped.
                    if (!trackType.equalsIgnoreCase("0")) {
                        Logger.info(TAG, "SendLogThread", "Play event log sending canceled due to not a track : " +
                                "interruption/Ad track will not be logged");
                    } else {
                        // If any display field is empty, all of them are reloaded from the track
                        // table by id, replacing even the ones that were present. A missing row
                        // keeps the original values.
                        if (trackId != null && ((albumId == null || albumId.isEmpty()) || (artistId == null || artistId.isEmpty())
                                || (providerType == null || providerType.isEmpty()) || (albumName == null || albumName.isEmpty())
                                || (artistName == null || artistName.isEmpty()) || (trackName == null || trackName.isEmpty()))) {
                            Track track = TrackDao.getInstance().getTrackByTrackId(trackId);
                            if (track != null) {
                                trackName = track.getTrackTitle();
                                albumId = track.getAlbumId();
                                albumName = track.getAlbumTitle();
                                artistId = track.getFirstArtistId();
                                artistName = track.getFirstArtistName();
                                providerType = track.getProviderType();
                            }
                        }

                        Intent intent = new Intent();
                        intent.putExtra("GenreID", genreId);
                        intent.putExtra("GenreName", genreName);
                        intent.putExtra("StationID", stationId);
                        intent.putExtra("StationName", stationTitle);
                        intent.putExtra("StationType", stationType);

                        intent.putExtra("TrackID", trackId);
                        intent.putExtra("TrackName", trackName);
                        intent.putExtra("TrackAlbumID", albumId);
                        intent.putExtra("TrackAlbumName", albumName);
                        intent.putExtra("TrackProviderType", providerType);
                        intent.putExtra("TrackArtistID", artistId);
                        intent.putExtra("TrackArtistName", artistName);
                        intent.putExtra("TrackPlayTime", playTime);

                        if (eventType == 0){
                            intent.setAction("com.samsung.radio.submitlog.START_PLAY_TRACK");
                            AnalyticsLogger.getInstance(MusicRadioApp.getAppContext()).logTrackIntent(intent);
                        } else {
                            if(skipped) {
                                intent.setAction("com.samsung.radio.submitlog.SKIP_PLAY_TRACK");
                                AnalyticsLogger.getInstance(MusicRadioApp.getAppContext()).logTrackIntent(intent);
                            }
                            // Either the current buffer's position (milliseconds) or the recorded
                            // playTime (seconds) reaching 15 seconds counts as ended, so playTime
                            // 14 with the buffer at 16000 ms still logs ENDED. The buffer is read
                            // when the thread runs, not when it was created.
                            if (getCurrentBuffer().getPosition() >= 15000L ||
                                    playTime >= 15) { // played for 15 seconds or more
                                intent.setAction("com.samsung.radio.submitlog.ENDED_PLAY_TRACK");
                                AnalyticsLogger.getInstance(MusicRadioApp.getAppContext()).logTrackIntent(intent);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void notifyStationId(String stationId) {
        if(playbackNotifier != null){
            playbackNotifier.setPendingStation(stationId);
        }
    }

    private void clearPendingRequest(){
        if(playbackNotifier != null){
            playbackNotifier.setPendingStation(null);
        }
    }

    @Override
    public void onBecomingNoisy() {
        // pauseInternal(false, true) pauses and clears both auto-resume flags, so a later focus
        // gain or reconnect does not restart sound.
        pauseInternal(false, true);
    }


    @Override
    public boolean handlesBinding(Intent intent) {
        // Binding is claimed for either the AIDL interface name or the explicit bind action.
        return IPlaybackService.class.getName().equals(intent.getAction()) || "com.samsung.radio.service.player.BIND_SERVICE".equals(intent.getAction());
    }

    @Override
    public boolean handlesCommand(Intent intent) {
        return commandHandler.postIntent(intent);
    }

    /**
     * Check if data usage confirmation popup need to be shown.
     *
     * @param fromWhere Ui location source.
     */
    public boolean checkDataUsageWarning(String fromWhere) {
        boolean isWarningEnabled = false;

        // Only online use with a connection is checked; offline or disconnected, this returns
        // false and sends nothing.
        if(NetworkUtils.isNetworkAvailable() && !OfflineManager.getInstance().isOfflineMode()) {
            final boolean dataWarningRequired = MusicRadioApp.isMobileDataBlocked();
            if (dataWarningRequired) {
                final Intent stopIntent = new Intent(getService(), PlaybackService.class);
                stopIntent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PAUSE");
                getService().startService(stopIntent);
                Logger.debug(TAG, "checkDataUseWarn", "Pause playback service because data usage is not agreed");

                final Intent intent = new Intent();
                intent.setAction("android.intent.action.ATTACH_DATA");
                intent.addCategory("com.samsung.radio.category.UI_UPDATE");
                intent.setData(Uri.parse("radio://com.samsung.radio.main-page"
                        + "/connection-state-changed/"
                        + fromWhere));
                BroadcastHelper.sendWithFlags(getService(), intent);
                isWarningEnabled = true;
            }
        }
        return isWarningEnabled;
    }

    public void showNetworkError() {
        // checkDataUsageWarning runs again here, repeating its pause command and broadcast when
        // data is blocked, followed by a toast and an error report broadcast. Otherwise only a
        // no-connection toast is shown.
        if (checkDataUsageWarning("network-data-usage-warning-for-playback")) {
            ToastHelper.showToast(getService(), R.string.mr_network_warning_toast, Toast.LENGTH_SHORT);
            final Intent i = new Intent("com.samsung.radio.service.playing.error_report");
            i.putExtra("com.samsung.radio.service.errorNo", 9991);
            BroadcastHelper.sendWithFlags(service.getApplicationContext(), i);
        }else{
            ToastHelper.showToast(getService(), R.string.mr_network_no_connection_error, Toast.LENGTH_SHORT);
        }
    }

    public void onQueuedKillProcess() {
        Logger.info(TAG, "onQueuedKillProcess", "release buffer");

        if(bufferManager != null) {
            // The buffers are dropped while the process kill is queued. onExitBackground
            // reloads the last station.
            bufferManager.reset();
        }
    }

    @Override
    public void onExitBackground() {
        Logger.info(TAG, "onCancelKillProcess", "load buffer");
        if(bufferManager != null) {
            bufferManager.loadLastStationInfo(service, null, true);
        }
    }

    @Override
    public void onModeChanged(boolean offline, Station nextStation) {
        Logger.info(TAG, "onModeChanged", "Clear Cache & Load buffer");
        if(bufferManager != null) {
            // Buffers are paused before the mode switch is handed to the buffer manager along with
            // the station to load next.
            bufferManager.pause();
            bufferManager.onOfflineModeChanged(nextStation);
        }
    }

    /**
     * Binder entry points run on binder threads. State-changing calls queue messages or call the
     * stub's methods, and those that take byUser pass true.
     */
    private IBinder binder = new IPlaybackService.Stub() {
        // ==================================================================================================
        // AIDL Methods
        // ==================================================================================================

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            try{
                // Runtime exceptions are logged and rethrown unchanged.
                return super.onTransact(code, data, reply, flags);
            }catch(RuntimeException re){
                Logger.logException(TAG, "onTransact", "exception is occurred", re);
                throw re;
            }
        }

        @Override
        public void playStation(String stationId, String trackId, int playType, int stationType, String sequenceId) {
            PlaybackServiceStub.this.playStation2(stationId, trackId, playType, stationType, sequenceId, true);
        }

        @Override
        public void playStationDelayed(String stationId, String trackId, int delayTime,
                                       int playType, int stationType, String sequenceId) {
            PlaybackServiceStub.this.playStationDelayed2(stationId, trackId, delayTime,
                    playType, stationType, sequenceId, true);
        }

        @Override
        public void next(boolean forced) {
            // Reaches playNext as forceNext = forced, byUser = true and remove = true. A forced
            // skip is logged as a ban, and an unavailable service shows a network error.
            PlaybackServiceStub.this.next2(forced, true, true);
        }

        @Override
        public void prev() {
            // Reaches playPrev as remove = true and byUser = true, without forcing, so presses in
            // the first five seconds restart the track.
            PlaybackServiceStub.this.schedulePrev(true, false, true);
        }

        @Override
        public void prevStation() {
            PlaybackServiceStub.this.prevStation2(true);
        }

        @Override
        public void nextStation() {
            PlaybackServiceStub.this.nextStation2(true);
        }

        @Override
        public void resume() {
            PlaybackServiceStub.this.resumePlayback(true);
        }

        @Override
        public boolean isPlaying() {
            return PlaybackServiceStub.this.isPlaying2();
        }

        @Override
        public boolean isBuffering() {
            return PlaybackServiceStub.this.isBuffering2();
        }

        @Override
        public int getSkipCount() {
            return PlaybackServiceStub.this.getSkipCount2();
        }

        @Override
        public String getStationName() {
            return PlaybackServiceStub.this.getStationName2();
        }

        @Override
        public int getStationOrdinal() {
            final Station curStation = PlaybackServiceStub.this.getCurrentStation2();
            int ordinal = -1;
            if (curStation != null) {
                // The station number is returned as the ordinal, or -1 when no station exists.
                ordinal = curStation.getStationNumber();
            } else {
                Logger.error(TAG, "getStationOrdinal", "station is null!!");
            }
            return ordinal;
        }

        @Override
        public String getStationType() {
            final Station curStation = PlaybackServiceStub.this.getCurrentStation2();
            String stationType = null;
            if (curStation != null) {
                stationType = curStation.getStationType();
            } else {
                Logger.error(TAG, "getStationType", "station is null!!");
            }
            return stationType;
        }

        @Override
        public String getArtistName() {
            return PlaybackServiceStub.this.getCurrentStationName();
        }

        @Override
        public String getTrackTitle() {
            return PlaybackServiceStub.this.getCurrentTrackTitle();
        }

        @Override
        public String getAlbumTitle() {
            return PlaybackServiceStub.this.getAlbumTitle2();
        }

        @Override
        public String getAlbumArtUri() {
            String albumArtUri = null;
            PlaybackBuffer current = PlaybackServiceStub.this.getCurrentBuffer();
            if(current != null) {
                albumArtUri = current.getTrack().getAlbumArtUrl();
            } else {
                Logger.error(TAG, "getAlbumArtUri", "buffer is null!!");
            }
            return albumArtUri;
        }

        @Override
        public String getStationId() {
            return PlaybackServiceStub.this.getStationId2();
        }

        @Override
        public String getTrackId() {
            return PlaybackServiceStub.this.getCurrentTrackId();
        }

        @Override
        public boolean isSkipable() {
            return PlaybackServiceStub.this.isShuffleEnabled();
        }

        @Override
        public Track getCurrentTrack() {
            return PlaybackServiceStub.this.getCurrentTrack2();
        }

        @Override
        public Track getNextTrack() {
            return PlaybackServiceStub.this.getNextTrack();
        }

        @Override
        public void setEnableMetadataUpdate(boolean enable) {
            PlaybackServiceStub.this.setEnableMetadataUpdate2(enable);
        }

        @Override
        public void registerMediaButtonEventReceiver() {
            PlaybackServiceStub.this.registerMediaButtonReceiver();
        }

        @Override
        public Station getCurrentStation() {
            return PlaybackServiceStub.this.getCurrentStation2();
        }

        @Override
        public boolean isSupportPrevious(){
            return PlaybackServiceStub.this.isSupportPrevious2();
        }

        @Override
        public boolean isBackSkipable() {
            return PlaybackServiceStub.this.isRepeatEnabled();
        }

        @Override
        public Track getPrevTrack() {
            return PlaybackServiceStub.this.getPrevTrack2();
        }

        @Override
        public String getAccessToken() {
            return PlaybackServiceStub.this.getAccessToken2();
        }

        @Override
        public int getCurrentPosition() {
            final PlaybackBuffer current = PlaybackServiceStub.this.getCurrentBuffer();
            if (current != null) {
                return current.getPosition();
            }
            return 0;
        }

        @Override
        public int getRemainTime() {
            final PlaybackBuffer current = PlaybackServiceStub.this.getCurrentBuffer();
            if (current != null) {
                return current.getRemainingTime();
            }
            return 0;
        }

        @Override
        public double getAIDLVersion() throws RemoteException {
            return AppVersions.VersionHolder.getVersion();
        }

        @Override
        public AudioQuality[] getSupportedAudioQualities() throws RemoteException {
            return PlaybackServiceStub.this.getSupportedAudioQualities();
        }

        @Override
        public AudioQuality getCurrentAudioQuality() throws RemoteException {
            return PlaybackServiceStub.this.getCurrentAudioQuality();
        }

        @Override
        public void pause() throws RemoteException {
            // Pause maps to release, which keeps audio focus.
            PlaybackServiceStub.this.release();
        }

        @Override
        public void prevGenre() throws RemoteException {
            PlaybackServiceStub.this.prevGenre2(true);
        }

        @Override
        public void nextGenre() throws RemoteException {
            PlaybackServiceStub.this.nextGenre2(true);
        }

        @Override
        public boolean isPauseable() throws RemoteException {
            return PlaybackServiceStub.this.isPauseable2();
        }
    };

}
