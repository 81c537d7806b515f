/*
 * Keeps three playback buffers (previous, current and next) for the station being played, and
 * shifts, rebuilds or releases them when the station or track changes. Every navigation call first
 * turns its request into a Station through StationCache and passes it to moveToStation.
 * moveToStation finds the saved current, previous and next tracks and hands them to changeTrack.
 * changeTrack stores the tracks, rebuilds buffers through allocatePlaybackBuffer, asks the track
 * source for fresh info and tells the BufferListener the playing source changed. Source replies
 * come back through onTracksLoaded and onError, and cache reloads through onLoadEnd;
 * moveToStation, changeTrack and onLoadEnd work under the write lock of mTrackLock.
 */
package com.samsung.radio.service.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.RadioContract.CoverArt;
import com.samsung.radio.provider.database.GenreTable;
import com.samsung.radio.provider.database.StationTable;
import com.samsung.radio.provider.database.TrackDao;
import com.samsung.radio.service.manager.ManagerRegistry;
import com.samsung.radio.service.manager.pizza.StationManager;
import com.samsung.radio.service.playback.buffer.AbsPlaybackBuffer;
import com.samsung.radio.service.playback.buffer.PlaybackBuffer;
import com.samsung.radio.service.playback.buffer.PlaybackBufferFactory;
import com.samsung.radio.service.playback.remote.control.MetadataNotifier;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Gets cache load events as the StationCache listener, and track replies because it passes itself
 * as the callback to requestTrack and requestTrackAt on the selected source.
 */
public class PlaybackBufferManager implements StationCache.CacheListener, PlaybackSource.PlaybackCallback {

    private static final String TAG = PlaybackBufferManager.class.getSimpleName();
    /**
     * Set only when changeTrack releases every buffer for lack of a current track. Because
     * mCurrentBuffer is null by the time the finally block runs, the next notifying call with no
     * previous buffer reads this field, clears it and reports it as the previous buffer. That is
     * normally the same call.
     */
    private PlaybackBuffer tempCurrentBuffer;
    
    /**
     * Nothing is done when a cache load starts; only onLoadEnd acts.
     */
    @Override
    public void onLoadStart() {
    }
    
    /**
     * Runs after the station cache has loaded. It swaps mCurrentStation for the cached copy and
     * reloads the station if its stored track id no longer matches the playing buffer. If the
     * station is gone from the cache, it reports an error instead.
     */
    @Override
    public void onLoadEnd() {

        Logger.info(TAG, "onStationLoadFinished", "update station info.");
        // The three flags are decided under the lock and acted on after unlock, so the error
        // callback below runs without mTrackLock held.
        boolean shouldMove = false;
        boolean invisibleGenre = false;
        boolean stationNotFound = false;
        
        mTrackLock.writeLock().lock();
        try {

            if (mCurrentStation == null) {
                Logger.error(TAG, "onStationLoadFinished", "current is null");
                return;
            }
            
            // A null result means the cache no longer lists the playing station, which leads to
            // the error path below.
            Station correctStation = mStationCache.getMatchingStation(mCurrentStation);
            if (correctStation != null) {
                
                // mCurrentStation cannot be null here because of the return above. The ordinal and
                // the tracks around the playing one are carried over because the cached copy holds
                // neither the skip count received from the server nor any track.
                if (mCurrentStation != null && mCurrentStation.equals(correctStation)) {
                    correctStation.setOrdinal(mCurrentStation.getOrdinal());
                    correctStation.setTracks(mCurrentStation.getTracks());
                }
                // The cached copy replaces the current station even when equals is false; only the
                // ordinal and track list carry-over depend on equality.
                mCurrentStation = correctStation;
                stationNotFound = false;
                invisibleGenre = false;
                shouldMove = false;
            } else {
                Logger.info(TAG, "onStationLoadFinished", "queried station is null!. station - " + mCurrentStation);
                stationNotFound = true;
                shouldMove = true;
                // A genre visibility of 0 picks the "genre is invisible" error (-1002) over "no
                // stations" (-1001) after the lock is released.
                invisibleGenre = GenreTable.getInstance().getVisibility(mCurrentStation.getGenreId()) == 0;
            }

            // reload the station when its current track id differs from the playing one
            PlaybackBuffer buffer = mCurrentBuffer;
            if (buffer != null) {
                // Reloading while still holding the write lock is allowed because moveToStation
                // and changeTrack lock the same reentrant lock. shouldMove is cleared so no error
                // is reported for a station that is being reloaded.
                // The cache read the row before this lock was taken: the track changeTrack saved
                // since is read again, so only a change made elsewhere reloads.
                Station saved = selectStationManager(mCurrentStation).findStation(mCurrentStation.getStationId(),
                        mCurrentStation.getStatus() == 1, mCurrentStation.getStationType());
                // No reload happens when findStation returns no row. Otherwise the stored track id
                // is compared with the track of the buffer now playing, for example stored "T2"
                // against playing "T1".
                if (saved != null && !buffer.getTrack().getTrackId().equals(saved.getTrackId())) {
                    Logger.error(TAG, "onStationLoadFinished", "current track id changed!!");
                    shouldMove = false;
    
                    // needToUpdate is true, so moveToStation reads the station row again instead
                    // of using this cached object.
                    moveToStation(mCurrentStation, null, null, true);
                }
            }
            
        } finally {
            mTrackLock.writeLock().unlock();
        }

        // Only one error is sent. Example: station missing and genre visibility 0 gives code
        // -1002; station missing with a visible genre gives -1001; a found station or a reload
        // sends nothing.
        if (shouldMove) {
            if (invisibleGenre) {
                // genre is invisible.
                if (mListener != null) {
                    mListener.onTrackLoadError(mCurrentStation.getStationId(), -1002, "genre is invisible");
                }
            } else {
                if (stationNotFound) {
                    if (mListener != null) {
                        mListener.onTrackLoadError(mCurrentStation.getStationId(), -1001, "no stations");
                    }
                }
            }
        }

        Logger.info(TAG, "onStationLoadFinished", "move - " + shouldMove + ", genre - " + 
                invisibleGenre + ", station - " + stationNotFound);

        // Reached only when a current station existed; the early return above skips the
        // notification and the offline reload.
        MetadataNotifier.getInstance().notifyMetaUpdated(true, false);

        // The flag comes from onOfflineModeChanged. Passing true makes loadLastStationInfo run
        // even while a track is playing, and that call clears the flag when done.
        if (mOfflineModeChanged) {
            Logger.info(TAG, "onStationLoadFinished", "Offline mode is changed. Load Last Station Info");
            loadLastStationInfo(mContext, mPendingStation, true);
        }
    }

    /**
     * Buffer for the track before the current one. In MOVE_PREV it becomes the current buffer
     * without being rebuilt.
     */
    private PlaybackBuffer mPrevBuffer;
    /**
     * Buffer handed to the listener as the playing source; it is replaced only inside
     * allocatePlaybackBuffer and releaseAllBuffers.
     */
    private PlaybackBuffer mCurrentBuffer;
    /**
     * Buffer for the following track. In MOVE_NEXT it becomes the current buffer without being
     * rebuilt.
     */
    private PlaybackBuffer mNextBuffer;
    /**
     * Station whose tracks fill the buffers. Its ordinal is the skip count read by getSkipCount,
     * and its track list is rewritten by changeTrack.
     */
    private Station mCurrentStation;

    /**
     * Two loopers for buffer work, created in the constructor and quit in stop.
     * allocatePlaybackBuffer moves to the other one on SET_CURRENT and MOVE_DIFFERENT_TRACK.
     */
    private HandlerThread[] mHandlerThreads = null;
    private Context mContext;
    private PlaybackServiceStub mPlaybackServiceStub;
    private BufferListener mListener = null;

    /**
     * These three mirror the buffers but are set only by changeTrack. releaseAllBuffers leaves
     * them in place, which is why the buffered checks test both the track and its buffer.
     */
    protected Track prevTrack;
    protected Track currentTrack;
    protected Track nextTrack;
    
    // Lock for recover data for main and next
    private ReentrantReadWriteLock mTrackLock = new ReentrantReadWriteLock(true);
    private StationCache mStationCache = null;
    
    /**
     * onTrackSourceChanged gets the old and new current buffers. onTrackLoadError gets a station
     * id with either a negative local code from onLoadEnd or a source code from onError.
     * onTrackInfoUpdated follows a track info change.
     */
    public interface BufferListener {

        void onTrackSourceChanged(PlaybackBuffer prevBuffer, PlaybackBuffer currentBuffer);
        void onTrackLoadError(String id, int code, String msg);

    	void onTrackInfoUpdated();
    }

    /**
     * True while changeTrack waits for a requested track after finding no current one. It is
     * cleared by onTracksLoaded, onError, and any changeTrack call that has a current track.
     */
    private boolean mLoading = false;
    private boolean mOfflineModeChanged = false;
    /**
     * Station handed to loadLastStationInfo when onLoadEnd finds the offline mode changed.
     */
    private Station mPendingStation = null;
    /**
     * Index into mHandlerThreads; with two threads it toggles between 0 and 1.
     */
    private int mThreadIndex = 0;
    /**
     * Last track written by saveLastStationInfo. Saving again while the same track is current
     * writes nothing.
     */
    private Track mLastSavedTrack = null;
    
    /**
     * Needs a Context for the cache and buffers, and a stub that the buffer factory takes as two
     * of its arguments.
     */
    public PlaybackBufferManager(Context context, PlaybackServiceStub stub) {

        // init variables
        mContext = context;
        mPlaybackServiceStub = stub;
        
        // init var
        mStationCache = new StationCache(context);
        // The listener is set before initialize, so any load event raised during initialize
        // already reaches onLoadEnd.
        mStationCache.setListener(this);
        mStationCache.initialize();

        // Both handler threads are started at once and stay alive until stop quits them.
        mHandlerThreads = new HandlerThread[2];
        for (int i = 0 ; i < mHandlerThreads.length; i++) {
            mHandlerThreads[i] = new HandlerThread(AbsPlaybackBuffer.class.getSimpleName() + "_" + i);
            mHandlerThreads[i].start();
        }
    }

    public PlaybackBuffer getCurrentBuffer() {
        return mCurrentBuffer;
    }

    public PlaybackBuffer getPrevBuffer() {
        return mPrevBuffer;
    }

    public PlaybackBuffer getNextBuffer() {
        return mNextBuffer;
    }

    public void setListener(BufferListener listener) {
        mListener = listener;
    }
    
    public boolean isLoading() {
        return mLoading;
    }
    
    public Station getCurrentStation() {
       return mCurrentStation; 
    }

    /**
     * Releases and clears all three buffers. The current buffer is the only one released with true
     * as the second option; doNotCacheCurrent is passed to each release unchanged. The track
     * fields are not cleared.
     */
    private void releaseAllBuffers(boolean doNotCacheCurrent) {

        Logger.info(TAG, "releaseAllBuffer", "start");

        if (mPrevBuffer != null) {
            mPrevBuffer.releaseWithOptions(true, false, doNotCacheCurrent);
            mPrevBuffer = null;
        }

        if (mCurrentBuffer != null) {
            mCurrentBuffer.releaseWithOptions(true, true, doNotCacheCurrent);
            mCurrentBuffer = null;
        }

        if (mNextBuffer != null) {
            mNextBuffer.releaseWithOptions(true, false, doNotCacheCurrent);
            mNextBuffer = null;
        }

        Logger.info(TAG, "releaseAllBuffer", "end");
    }

    /**
     * Asks for fresh track info only when something is playing but no next buffer exists. The
     * reply comes back through onTracksLoaded.
     */
    public void refreshNextTrack() {

        if (mCurrentBuffer != null && mNextBuffer == null) {
            Logger.info(TAG, "refreshNextTrack", "next is null. so refresh");
            refreshTracks(mCurrentBuffer, true);
        }
    }

    /**
     * With a null argument the current buffer is used; with no buffer at all nothing is requested.
     * The source is chosen from mCurrentStation's type.
     */
    public void refreshTracks(PlaybackBuffer current, boolean refresh) {
        if (current == null) {
            current = getCurrentBuffer();
        }

        if (current == null) {
            Logger.error(TAG, "refreshTracks", "buffer is null!!");
            return;
        }

        // refresh true passes codec and bitrate through requestTrackAt; false passes only the ids
        // through requestTrack.
        if (refresh) {
            selectStationManager(mCurrentStation).requestTrackAt(current.getTrack().getStationId(), current.getTrack().getTrackId(), current.getTrack().getSongSeqId(), current.getTrack().getCodec(), current.getTrack().getBitrate(), this);
        } else {
            selectStationManager(mCurrentStation).requestTrack(current.getTrack().getStationId(), current.getTrack().getTrackId(), current.getTrack().getSongSeqId(), this);
        }
    }

    /**
     * 새로운 스테이션 플레이로 이동
     */
    public boolean moveStation(final String stationId, final String trackId, final int stationType, final String songSeqId) {
        
        Logger.info(TAG, "moveStation", "station - " + stationId + ", track - " + trackId);
        
        Station moveToStation = null;
        // The station comes from the cache. A priority of 0 is logged as an invisible genre and
        // replaced by the first genre station. A station missing from the cache reaches
        // moveToStation as null, and the method returns false.
        Station station = mStationCache.getStation(stationId, stationType);
        if (station != null && station.getPriority() == 0) {
            Logger.error(TAG, "moveStation", "requested station genre is invisible. so play first station");
            moveToStation = mStationCache.getFirstGenreStation();
        } else {
            moveToStation = station;
        }

        // needToUpdate false makes moveToStation use this cached object directly rather than
        // reading the station again through findStation.
        return moveToStation(moveToStation, trackId, songSeqId, false);
    }   
    
    /**
     * The four neighbour moves share one pattern: false without a current station, otherwise the
     * cache neighbour goes to moveToStation with needToUpdate true, so its row is read again. A
     * null neighbour also yields false.
     */
    public boolean movePrevGenre() {
        boolean result = true;
                
        if (mCurrentStation == null) {
            Logger.error(TAG, "movePrevGenre", "mCurrentStation is null!!");
            result = false;
        } else {
            Station station = mStationCache.getPreviousGenreStation(mCurrentStation);
            result = moveToStation(station, null, null, true);
        }
        
        return result;
    }
    
    public boolean movePrevStation() {
        
        boolean result = true;
        
        if (mCurrentStation == null) {
            Logger.error(TAG, "movePrevStation", "mCurrentStation is null!!");
            result = false;
        } else {
            Station station = mStationCache.getPrevStation(mCurrentStation);
            result = moveToStation(station, null, null, true);
        }
        
        return result;
    }
    
    public boolean moveNextGenre() {
        
        boolean result = true;
        
        if (mCurrentStation == null) {
            Logger.error(TAG, "moveNextStation", "mCurrentStation is null!!");
            result = false;
        } else {
            Station station = mStationCache.getNextGenreStation(mCurrentStation);
            result = moveToStation(station, null, null, true);
        }

        return result;
    }
    
    public boolean moveNextStation() {
        
        boolean result = true;
        
        if (mCurrentStation == null) {
            Logger.error(TAG, "moveNextStation", "mCurrentStation is null!!");
            result = false;
        } else {
            Station station = mStationCache.getNextStation(mCurrentStation);
            result = moveToStation(station, null, null, true);
        }
        
        return result;
    }
    
    /**
     * Unlike the neighbour moves, this needs no current station, so it also serves as the fallback
     * when nothing was saved.
     */
    public boolean moveToFirstStation() {
       Station station = mStationCache.getFirstGenreStation();
       return moveToStation(station, null, null, true);
    }
    
    /**
     * Returns true only when a saved current track was found and changeTrack set it. A null
     * station, a missing station row, or a missing current track (which starts a request instead)
     * returns false.
     */
    private boolean moveToStation(final Station selectedStation, String trackId, String songSeqId, final boolean needToUpdate) {
        
        boolean result = false;
        
        Station station = null;
        mTrackLock.writeLock().lock();
        try {
            if (selectedStation == null) {
                Logger.error(TAG, "moveStation", "station is null!!");
                return result;
            }

            // station 데이터를 선택
            if (!needToUpdate) {
                // Without needToUpdate the given object is played as is; otherwise the row is read
                // again, with status 1 passed as the boolean flag.
                station = selectedStation;
            } else {
                station = selectStationManager(selectedStation)
                        .findStation(selectedStation.getStationId(), selectedStation.getStatus() == 1, selectedStation.getStationType());
            }

            if (station == null) {
                Logger.error(TAG, "moveStation", "stationDB is null!!");
                return result;
            }

            // The requested station's status is copied onto the copy that will play, so later
            // findStation calls and the type saved by saveLastStationInfo use the same status.
            station.setStatus(selectedStation.getStatus());
            
            Logger.info(TAG, "moveStation", "station - " + station);
            
            // The ordinal holds the skip count from the last track reply, so moving to the same
            // station again keeps it.
            if (mCurrentStation != null && mCurrentStation.equals(station)) {
                // keep ordinal
                station.setOrdinal(mCurrentStation.getOrdinal());
            }
            mCurrentStation = station;
            
            // The station row supplies the default current, previous and next track ids.
            String trackIdForMove = station.getTrackId();    // default 
            String prevTrackId = station.getPrevTrackId();      // default
            String nextTrackId = station.getNextTrackId();      // default
            
            // An explicit trackId replaces only the current id; the previous and next ids still
            // come from the station row.
            if (trackId != null) {
                Logger.info(TAG, "moveStation", "update track id. prev - " + trackIdForMove + ", new - " + trackId);
                trackIdForMove = trackId;
            }
            
            Track prevTrack, nextTrack;
            
            Track savedCurrentTrack = selectStationManager(station).findTrack(station.getStationId(), trackIdForMove, songSeqId);
            
            // When no saved current track exists, the previous and next lookups start from null
            // instead of the stored ids. The stored ids are still passed as the last argument.
            String startPrevTrackId = (savedCurrentTrack == null || savedCurrentTrack.getTrackId() == null)?null:prevTrackId;
            prevTrack = selectStationManager(station).findPrevTrack(station.getStationId(), startPrevTrackId, songSeqId, station.getPrevTrackId());
            nextTrack = selectStationManager(station).findNextTrack(station.getStationId(), (savedCurrentTrack == null || savedCurrentTrack.getTrackId() == null)?null:nextTrackId, songSeqId, station.getNextTrackId());
            
            // With a saved track, its own station id is used.
            if (savedCurrentTrack != null) {
                result = changeTrack(savedCurrentTrack.getStationId(), prevTrack, savedCurrentTrack, nextTrack, ChangeOption.SET_CURRENT, false, trackIdForMove);
            } else {
                // Without one, changeTrack gets a null current and the selected station's id. It
                // then requests a track for trackIdForMove and returns false.
                result = changeTrack(selectedStation.getStationId(), prevTrack, savedCurrentTrack, nextTrack, ChangeOption.SET_CURRENT, false, trackIdForMove);
            }
        } finally {
            mTrackLock.writeLock().unlock();
        }
        return result;
    }

    /**
     * A user skip needs isSkipable, which applies the skip count and skippable flags. An automatic
     * move needs only a buffered next track. Returns true once the move has been started.
     */
    public boolean moveToNextTrack(final boolean byUser) {

        Logger.info(TAG, "moveToNextTrack", "byUser - " + byUser);

        if (byUser) {
            if (isSkipable()) {
                moveToNextTrackInternal(byUser);
                return true;
            }           
        }
        
        // A user request that isSkipable refused also reaches this point, but only automatic moves
        // are checked here.
        if (!byUser) {
            if (hasNextTrackBuffered()) {
                moveToNextTrackInternal(byUser);
                return true;
            }
            Logger.error(TAG, "moveToNextTrack", "currently not skipable");
        }
        
        return false;
    }

    /**
     * Reads the track fields without taking the lock. Does nothing unless both current and next
     * tracks are set.
     */
    private void moveToNextTrackInternal(final boolean byUser) {
        PlaybackSource source = selectStationManager(mCurrentStation);
        Track current = this.currentTrack;
        Track next = this.nextTrack;
        
        ChangeOption option = ChangeOption.MOVE_NEXT;
        
        // Same-station case: the source is asked again for the track after the current one. A
        // different answer switches to MOVE_DIFFERENT_TRACK, so changeTrack releases the buffered
        // neighbours and requests track info again.
        if (next != null && current != null) {

            if (current != null && next != null && current.getStationId().equals(next.getStationId())) {
                Track newNext = source.findNextTrack(current.getStationId(), current.getTrackId(), current.getSongSeqId(), null);
                if (next != null && newNext != null && !newNext.equals(next)) {
                    Logger.info(TAG, "moveToNextTrackInternal", "maybe next track is changed.");
                    Logger.info(TAG, "moveToNextTrackInternal", "before - " + next);
                    Logger.info(TAG, "moveToNextTrackInternal", "after - " + newNext);
                    option = ChangeOption.MOVE_DIFFERENT_TRACK;
                    next = newNext;
                }

                // clearStation is called only in the same-station case, after the new lookup.
                source.clearStation(current.getStationId());
            }
            
            // Station ids are compared again with the possibly replaced next track.
            if (current.getStationId().equals(next.getStationId())) {
                // The old current becomes previous, and the next slot is null so changeTrack looks
                // it up with findNextTrack.
                changeTrack(next.getStationId(), current, next, null, option, false, null);
            } else {
                // 새로운 station 선택
                moveToStation(StationTable.getInstance().getStation(next.getStationId()), next.getTrackId(), next.getSongSeqId(), true);
            }
        }
    }

    /**
     * Mirrors moveToNextTrack: a user move needs isBackSkipable, an automatic one needs a buffered
     * previous track.
     */
    public boolean moveToPrevTrack(final boolean byUser) {

        Logger.info(TAG, "moveToPrevTrack", "byUser - " + byUser);

        if (byUser) {
            if (isBackSkipable()) {
                moveToPrevTrackInternal(byUser);
                return true;
            }            
        }
        
        // A user request that isBackSkipable refused also reaches this point, but only automatic
        // moves are checked here.
        if (!byUser) {
            if (hasPrevTrackBuffered()) {
                moveToPrevTrackInternal(byUser);
                return true;
            }        
            Logger.error(TAG, "moveToPrevTrack", "currently not back skipable");
        }
        
        return false;
    }

    /**
     * Reads the track fields without the lock. Unlike the next-track path, it does not call
     * clearStation.
     */
    private void moveToPrevTrackInternal(final boolean byUser) {
        PlaybackSource source = selectStationManager(mCurrentStation);
        Track prev = this.prevTrack;
        Track current = this.currentTrack;
        
        ChangeOption option = ChangeOption.MOVE_PREV;

        // Nothing happens unless both the previous and current tracks are set.
        if (prev != null && current != null) {

            if (current != null && prev != null && current.getStationId().equals(prev.getStationId())) {
                // A previous track that differs from the buffered one switches to
                // MOVE_DIFFERENT_TRACK, so changeTrack rebuilds both neighbours.
                Track newPrev = source.findPrevTrack(current.getStationId(), current.getTrackId(), current.getSongSeqId(), null);
                if (prev != null && newPrev != null && !prev.equals(newPrev)) {
                    Logger.info(TAG, "moveToPrevTrackInternal", "maybe next track is changed.");
                    Logger.info(TAG, "moveToNextTrackInternal", "before - " + prev);
                    Logger.info(TAG, "moveToNextTrackInternal", "after - " + newPrev);
                    option = ChangeOption.MOVE_DIFFERENT_TRACK;
                    prev = newPrev;
                }
            }
            
            if (current.getStationId().equals(prev.getStationId())) {
                // The previous track becomes current and the old current becomes next; the null
                // previous slot makes changeTrack look one up with findPrevTrack.
                changeTrack(prev.getStationId(), null, prev, current, option, false, null);
            } else {
                // 새로운 station 선택
                moveToStation(StationTable.getInstance().getStation(prev.getStationId()), prev.getTrackId(), prev.getSongSeqId(), true);
            }
        }
    }

    /**
     * Returns -1 when no user is logged in or no station is set. Otherwise returns the station
     * ordinal, which onTracksLoaded sets from each track reply.
     */
    public int getSkipCount() {
        int skipCount = -1;

        if (SamsungLogin.getInstance().hasValidUserInfo()) {
            if (mCurrentStation != null) {
               skipCount = mCurrentStation.getOrdinal();
            } else {
                Logger.error(TAG, "getSkipCount", "current is null!!");
            }            
        } else {
            Logger.info(TAG, "getSkipCount", "not logged in yet");
        }

        return skipCount;
    }
    
    /**
     * In offline mode any skip is allowed, even with nothing buffered.
     */
    public boolean isSkipable() {
        
        if (OfflineManager.getInstance().isOfflineMode()) {     
            return true;
        }
        
        if (mCurrentBuffer != null && isSkipCountAvailable() && hasNextTrackBuffered()) {
            String isSkippable = mCurrentBuffer.getTrack().getSkippable(); // 해당 곡의 skip이 가능한 곡 정보
            String isSkippablePlaylist =  mCurrentBuffer.getTrack().getPlaylistSkippable(); // 재생목록 자체의 skip가능 정보
            // Example: track flag "1" with playlist flag "0" returns true; track flag "1" with
            // playlist flag "2" returns false, as does any track flag other than "1".
            return "1".equals(isSkippable) && !"1".equals(isSkippablePlaylist) && !"2".equals(isSkippablePlaylist);
        }

        Logger.error(TAG, "isSkipable", "current null or ondeck is null. or skip count!!" + getSkipCount());
        return false;
    }

    /**
     * check if skip count is available
     */
    public boolean isSkipCountAvailable() {
        // Example: ordinal 3 counts as available, while 0 or the -1 from getSkipCount does not.
        // Integer.MIN_VALUE is accepted as well.
        return getSkipCount() > 0 || getSkipCount() == Integer.MIN_VALUE;
    }
    
    /**
     * Both the buffer and the track field must be set, because releaseAllBuffers clears buffers
     * but leaves the tracks.
     */
    private boolean hasNextTrackBuffered() {
        return mNextBuffer != null && nextTrack != null;
    }
    
    /**
     * Needs the previous-play feature, then either enough data in the current buffer or a buffered
     * previous track.
     */
    public boolean isBackSkipable() {

        if (!isPreviousPlayEnabled()) {
            Logger.info(TAG, "isBackSkipable", "this user or device does not support previous feature");
            return false;
        }
        
        if (mCurrentBuffer != null && mCurrentBuffer.hasEnoughBuffer()) {
            return true;
        } else if (mCurrentBuffer != null && hasPrevTrackBuffered()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean hasPrevTrackBuffered() {
        return prevTrack != null && mPrevBuffer != null;
    }
    
    public boolean isPreviousPlayEnabled() {
        return MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.PreviousPlay);
    }

    /**
     * UPDATE comes from onTracksLoaded, SET_CURRENT from moveToStation, MOVE_NEXT and MOVE_PREV
     * from track moves, and MOVE_DIFFERENT_TRACK when the source reports a different neighbour.
     */
    public enum ChangeOption {
        UPDATE, 
        SET_CURRENT, 
        MOVE_NEXT,
        MOVE_PREV,
        MOVE_DIFFERENT_TRACK
    }

    /**
     * Makes the three tracks current and rebuilds buffers to match. Returns false only when there
     * is no current track, in which case it requests one. The listener is told in the finally
     * block unless isSilent is set, and that happens while the write lock is still held.
     */
    private boolean changeTrack(String stationId, Track prev, Track current, Track next, ChangeOption option, boolean isSilent, String trackId) {
        Logger.info(TAG, "changeTrack", "option - " + option);

        Logger.info(TAG, "changeTrack", "Reentrant lock");
        // Taken before the try block, so the unlock in finally pairs with it; callers that already
        // hold the lock re-enter it.
        mTrackLock.writeLock().lock();

        PlaybackBuffer previousBuffer = null;

        PlaybackSource stationManager = selectStationManager(mCurrentStation);
        
        // The previous track and buffer are dropped only when a country code is known and the
        // feature is off. With prevTrack null, allocatePlaybackBuffer then builds no previous
        // buffer.
        if (MusicRadioFeature.getInstance().getCountryCode() != null) {
            // previous play is not supported, so drop prev
            if (!isPreviousPlayEnabled()) {
                prev = null;
                mPrevBuffer = null;
            }
        }
        
        // Missing neighbours of a known current track are looked up here, so callers can pass null
        // for the slot they want filled.
        if (current != null) {
            if (prev == null) {
                // get prev track
                prev = stationManager.findPrevTrack(current.getStationId(), current.getTrackId(), current.getSongSeqId(), null);
                Logger.debug(TAG, "changeTrack", "prev was null. new prev - " + prev);
            }
            if (next == null) {
                // get next track
                next = stationManager.findNextTrack(current.getStationId(), current.getTrackId(), current.getSongSeqId(), null);
                Logger.debug(TAG, "changeTrack", "next was null. new next - " + next);
            }
        }

        try {
            this.prevTrack = prev;
            this.currentTrack = current;
            this.nextTrack = next;

            // mCurrentStation must be set before this call.
            mCurrentStation.setTrackId((current != null)?current.getTrackId():null);
            
            // The station's list is refilled in order, skipping nulls. Example: previous A,
            // current null, next C gives [A, C]. onLoadEnd copies this list onto the cached
            // station.
            ArrayList<Track> trackList = mCurrentStation.getTracks();
            if (trackList != null) {
                trackList.clear();
                
                if (prev != null) {
                    trackList.add(prev);
                }
                
                if (current != null) {
                    trackList.add(current);
                }
                
                if (next != null) {
                    trackList.add(next);
                }
            }
            
            Logger.info(TAG, "changeTrack", "prev - " + prev + ", current - " + current + ", next - " + next);

            // No current track: every buffer is released, a track is requested, and the reply
            // re-enters through onTracksLoaded as an UPDATE.
            if (currentTrack == null) {
                Logger.error(TAG, "changeTrack", "current track is null!! so request next track");

                mLoading = true;
                
                // keep the current buffer so the listener still gets a previous buffer
                if (mCurrentBuffer != null) {
                    // Kept before release so the finally block can still hand a previous buffer to
                    // the listener.
                    tempCurrentBuffer = mCurrentBuffer;
                }
                // release all
                releaseAllBuffers(true);
                
                // trackId here is the id from moveToStation, and the song sequence is null.
                stationManager.requestTrack(stationId, trackId, null, this);
                if (mListener != null) {
                	mListener.onTrackInfoUpdated();
                }

                // The finally block still runs: it notifies the listener with the saved buffer and
                // a null current, then unlocks.
                return false;
            }

            mLoading = false;
            // Captured before the switch, because allocatePlaybackBuffer replaces mCurrentBuffer.
            previousBuffer = mCurrentBuffer;
            PlaybackBuffer playbackBuffer = null;
            boolean createCurrent = true;
            boolean advanceNextThread = false;
            boolean requestNextTrackInfo = false;
            // UPDATE may keep the current buffer. The two set modes release both neighbours and
            // build fresh ones. MOVE_NEXT and MOVE_PREV reuse the neighbour buffer as the new
            // current and release the one on the far side.
            switch (option) {
                case UPDATE:
                    createCurrent = handleTrackUpdate(prev, current, next);
                    break;
                case MOVE_DIFFERENT_TRACK:
                    // Falls through into SET_CURRENT, so a changed neighbour always forces a new
                    // track request on top of the SET_CURRENT work.
                    requestNextTrackInfo = true;
                case SET_CURRENT:
                    advanceNextThread = true;

                    // Reads the fields just set, so a neighbour that even the lookups above could
                    // not find triggers a request.
                    if (nextTrack == null || prevTrack == null) {
                        requestNextTrackInfo = true;
                    }
                    
                    // When the stored auto-rotate setting equals the on value (the default applies
                    // if unset), track info is requested even with both neighbours known.
                    if (!requestNextTrackInfo && SettingsFragment.SETTING_AUTOROTATE_ON == PreferencesHelper.getInt(
                            "com.samsung.radio.settings.stationautorotate", SettingsFragment.SETTING_DEFAULT_AUTOROTATE)) {
                        // enforce to update track info
                        requestNextTrackInfo = true;
                    }
                    
                    // Both neighbours are released so allocatePlaybackBuffer builds fresh ones for
                    // the new tracks on the newly chosen looper.
                    if (mPrevBuffer != null) {
                        mPrevBuffer.requestRelease(true, false);
                        mPrevBuffer = null;
                    }
                    
                    if (mNextBuffer != null) {
                        mNextBuffer.requestRelease(true, false);
                        mNextBuffer = null;
                    }
                    break;
                // The old current buffer is not kept as the previous buffer:
                // allocatePlaybackBuffer releases it and builds a new previous buffer for the prev
                // track.
                case MOVE_NEXT:
                    if (mPrevBuffer != null) {
                        mPrevBuffer.requestRelease(true, false);
                        mPrevBuffer = null;
                    }

                    // The buffered next track becomes the current buffer without being rebuilt.
                    playbackBuffer = mNextBuffer;
                    mNextBuffer = null;
                    requestNextTrackInfo = true;
                    break;
                // Same hand-off as MOVE_NEXT in the other direction: the next buffer is released
                // and the previous buffer becomes current.
                case MOVE_PREV:
                    if (mNextBuffer != null) {
                        mNextBuffer.requestRelease(true, false);
                        mNextBuffer = null;
                    }
                    
                    playbackBuffer = mPrevBuffer;
                    mPrevBuffer = null;
                    requestNextTrackInfo = true;
                    break;
                default:
                    break;
            }

            // The arguments go in the order current, next, previous; playbackBuffer is null except
            // for MOVE_NEXT and MOVE_PREV.
            allocatePlaybackBuffer(createCurrent, current, next, prev, playbackBuffer, advanceNextThread);

            // The reply arrives in onTracksLoaded, which calls back here with UPDATE.
            if (requestNextTrackInfo) {
                stationManager.requestTrack(current.getStationId(), current.getTrackId(), current.getSongSeqId(), this);
            }
            
            // Any option other than SET_CURRENT stores all three tracks, with the update flag true
            // only for UPDATE. SET_CURRENT stores just the current track, and only when
            // moveToStation had a track id.
            if (!ChangeOption.SET_CURRENT.equals(option)) {
                Logger.info(TAG, "changeTrack", "update database");
                
                stationManager.updateTracks(stationId, prevTrack, currentTrack, nextTrack, 
                        ChangeOption.UPDATE.equals(option));
            } else if (trackId != null) {
                stationManager.updateTrack(currentTrack.getStationId(), currentTrack, ChangeOption.UPDATE.equals(option));
            }
            // A current track without an audio URL is skipped automatically, but only for the
            // StationManager source and only when a next track exists. The nested changeTrack
            // notifies the listener, then this call's finally block notifies again with its own
            // previous buffer.
            if (current.getAudioUrl() == null &&
                    next != null) {
                Logger.error(TAG, "changeTrack", "track url is null! and next is not null");
                if (stationManager instanceof StationManager) {
                    moveToNextTrack(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // When isSilent is true the listener is not notified. onTracksLoaded passes true for
            // silent updates, so the playing source is not swapped on a plain metadata refresh.
            if (mListener != null && !isSilent) {
                // No previous buffer means the no-current-track path ran, so the buffer stored in
                // tempCurrentBuffer stands in for it.
                if (previousBuffer == null) {
                    PlaybackBuffer temp = tempCurrentBuffer;
                    tempCurrentBuffer = null;
                    Track tempTrack = (temp != null)?temp.getTrack():null;
                    Logger.info(TAG, "changeTrack", "previous was null. so use temp current - " + tempTrack);
                    previousBuffer = temp;
                }
                
                mListener.onTrackSourceChanged(previousBuffer, mCurrentBuffer);
                Logger.debug(TAG, "changeTrack", "onTrackSourceChanged");
            }

            // The listener has already run at this point, so it ran with the write lock held.
            mTrackLock.writeLock().unlock();
            Logger.info(TAG, "changeTrack", "Reentrant unlock");
        }

        return true;
    }



    /**
     * Builds whatever buffers are missing. When createCurrent is set, the current buffer is
     * replaced, either by the fast buffer handed over from MOVE_NEXT or MOVE_PREV or by a new one.
     * New neighbour buffers are created with true as the factory flag, and the current buffer with
     * false.
     */
    private void allocatePlaybackBuffer(final boolean createCurrent, final Track current, final Track next, final Track prev, final PlaybackBuffer fastBuffer, final boolean alterNextThread) {
        Logger.info(TAG, "allocatePlaybackBuffer", "create current - " + createCurrent);
        
        // With two threads the index goes 0 to 1 to 0, so each fresh start builds its buffers on
        // the other looper.
        if (alterNextThread) {
            mThreadIndex++;
            if (mThreadIndex >= mHandlerThreads.length) {
                mThreadIndex = 0;
            }
        }

        // Every buffer created in this call shares the chosen looper.
        Looper looper = mHandlerThreads[mThreadIndex].getLooper();
        
        if (createCurrent) {
            if (mCurrentBuffer != null) {
                Logger.info(TAG, "allocatePlaybackBuffer", "cache current track");
                // Example: the old buffer on station A and a new current on station B gives true;
                // the same station gives false.
                boolean needToCache = !mCurrentBuffer.getTrack().getStationId().equals(current.getStationId());
                mCurrentBuffer.requestRelease(true, needToCache);
            }
            // A reused neighbour buffer must be activated before it serves as the current one.
            if (fastBuffer != null) {
                // activate fastBuffer
                fastBuffer.activate();
                mCurrentBuffer = fastBuffer;
            } else {
                mCurrentBuffer = PlaybackBufferFactory.createBuffer(PlaybackBufferFactory.BufferType.Auto, mContext, looper, mPlaybackServiceStub, mPlaybackServiceStub, false, current);
            }
        }

        // The test uses the field while the buffer is built from the argument; changeTrack has
        // already set the two to the same track.
        if (mNextBuffer == null && nextTrack != null) {
            mNextBuffer = PlaybackBufferFactory.createBuffer(PlaybackBufferFactory.BufferType.Auto, mContext, looper, mPlaybackServiceStub, mPlaybackServiceStub, true, next);
        	// Example: with the current buffer at position 1500 the new next buffer is polled at
        	// once; at 800 it waits for prepareBuffer.
        	if (mCurrentBuffer != null && mCurrentBuffer.getPosition() > 1000 && mNextBuffer != null) {
        		mNextBuffer.schedulePoll();
        	}
        }
        
        // The previous buffer is built only when the track exists, so it is never built while
        // previous play is off.
        if (mPrevBuffer == null && prevTrack != null) {
            mPrevBuffer = PlaybackBufferFactory.createBuffer(PlaybackBufferFactory.BufferType.Auto, mContext, looper, mPlaybackServiceStub, mPlaybackServiceStub, true, prev);
        }
        
        // After a new current buffer, the stub is set to not playing whenever isPlaying2 reports
        // true.
        if (createCurrent && mPlaybackServiceStub.isPlaying2()) {
        	mPlaybackServiceStub.setPlaying(false);
        }
    }

    // true for create new
    private boolean handleTrackUpdate(final Track prev, final Track current, final Track next) {
        // Returns true when the current buffer must be recreated. Numeric sequences are compared
        // first: example, current "42" with next "1" is taken as wrapped and the source's mode is
        // set. Non-numeric values are only logged.
        if (prev != null && prev.getSequence() != null && next != null && next.getSequence() != null) {
            Logger.info(TAG, "handleTrackUpdate", "onTrackUpdateSequence. prev - " + prev.getSequence() + ", current - " + current.getSequence() + ", nextTrack - " + next.getSequence());
            
            // check if data is truned.
            try {
                if (Integer.valueOf(next.getSequence()) < Integer.valueOf(current.getSequence())) {
                    Logger.info(TAG, "handleTrackUpdate", "onTrackUpdateSequence isTruned is true!!");
                    selectStationManager(mCurrentStation).setMode(current.getStationId(), true);
                }
            } catch (NumberFormatException e) {
                Logger.logException(TAG, "", "", e);
            }
        }

        // 트랙 update
        boolean createCurrent;
        // Buffers take the new track in place when updateTrack succeeds. A failed current is
        // reported through the return value, while a failed neighbour is released and nulled so
        // allocatePlaybackBuffer rebuilds it.
        if (mCurrentBuffer != null) {
            boolean ret = mCurrentBuffer.updateTrack(current);
            if (!ret) {
                // just recreate
                createCurrent = true;
                Logger.error(TAG, "handleTrackUpdate", "make current null to create again.");
            } else {
                createCurrent = false;
            }
        } else {
            createCurrent = true;
        }

        // check next track
        if (mNextBuffer != null) {
            boolean ret = mNextBuffer.updateTrack(next);
            if (!ret) {
                // just recreate
                mNextBuffer.requestRelease(true, false);
                mNextBuffer = null;
                Logger.error(TAG, "handleTrackUpdate", "make next null to create again.");
            }
        }

        // check prev track
        if (mPrevBuffer != null) {
            boolean ret = mPrevBuffer.updateTrack(prev);
            if (!ret) {
                // just recreate
                mPrevBuffer.requestRelease(true, false);
                mPrevBuffer = null;
                Logger.error(TAG, "handleTrackUpdate", "make prev null to create again.");
            }
        }
        
        return createCurrent;
    }

    /**
     * 최근 플레이 정보를 불러온다. 
     */
    public void loadLastStationInfo(Context context, Station station, boolean isOfflineModeChanged) {
        
        // Skipped while a track is loaded unless the offline mode changed. Online and offline
        // positions are kept under separate preference keys.
        if (currentTrack != null && !isOfflineModeChanged) {
            Logger.error(TAG, "loadLastStationInfo", "mCurrent is not null!!");
        } else {

            String lastStationId = null;
            String lastTrackId = null;
            int lastStationType = -1;
            
            String stationPrefName = "com.samsung.radio.service.last_station_id";
            String trackPrefName = "com.samsung.radio.service.last_track_id";
            String stationTypePrefName = "com.samsung.radio.service.last_station_type";
            if (OfflineManager.getInstance().isOfflineMode()) {
                stationPrefName = "com.samsung.radio.service.last_offline_station_id";
                trackPrefName = "com.samsung.radio.service.last_offline_track_id";
                stationTypePrefName = "com.samsung.radio.service.last_offline_station_type";
                
                lastStationId = PreferencesHelper.getString(stationPrefName, null);
                lastTrackId = PreferencesHelper.getString(trackPrefName, null);
                lastStationType = PreferencesHelper.getInt(stationTypePrefName, -1);
                // a given station other than the saved one is used instead
                if (station != null && !station.getStationId().equals(lastStationId)) {
                    lastStationId = station.getStationId();
                    
                    String stationTypeCode = station.getStationType();
                    int stationStatus = station.getStatus();
                    if ("03".equals(stationTypeCode)) {
                        lastStationType = 3;    
                    } else if (stationStatus == 1) {
                        lastStationType = 2;    
                    } else {
                        lastStationType = 1;    
                    }
                }
                
            } else {
                lastStationId = PreferencesHelper.getString(stationPrefName, null);
                lastTrackId = PreferencesHelper.getString(trackPrefName, null);
                lastStationType = PreferencesHelper.getInt(stationTypePrefName, -1);
            }

            // Example: online, with a saved station id but no saved track id and no station given,
            // falls back to the first station. With a station given, the method goes on.
            if (lastStationId == null || (lastTrackId == null && station == null)) {
                Logger.error(TAG, "loadLastStationInfo", "no saved station, so Move to firstStation");
                moveToFirstStation();
            } else {
                Logger.debug(TAG, "loadLastStationInfo", "load station id - " + lastStationId + ", track id - " + lastTrackId + ", stationType - " + lastStationType);
                
                // The field is set from the cache before moveStation, so a station that is not
                // cached leaves it null and falls back to the first station.
                mCurrentStation = mStationCache.getStation(lastStationId, lastStationType);

                if (mCurrentStation != null) {
                    // The saved track id is not passed, so moveStation plays from the track id
                    // stored with the station row.
                    moveStation(mCurrentStation.getStationId(), null, lastStationType, null);
                } else {
                    Logger.error(TAG, "loadLastStationInfo", "meta track is null!!");
                    moveToFirstStation();
                }
            }
        }

        // Sends the mode broadcast once the reload is done: 1 when offline, 0 otherwise. Clearing
        // the flag stops onLoadEnd from reloading again.
        if (mOfflineModeChanged) {
            Logger.info(TAG, "loadLastStationInfo", "All Track Info Is loaded Notify to provider");
            Intent intent = new Intent("com.samsung.radio.offline.offline_mode_changed");
            intent.putExtra("com.samsung.radio.offline.MODE", OfflineManager.getInstance().isOfflineMode() ? 1 : 0);
            BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), intent);
            mOfflineModeChanged = false;
        }
    }
    
    /**
     * 최근 플레이 정보를 저장한다. 
     */
    public void saveLastStationInfo(Context context) {
        
        // Writes only when a track is current and it differs from the last saved one; otherwise
        // only an error is logged.
        if (currentTrack != null && !currentTrack.equals(mLastSavedTrack)) {
            Track track = currentTrack;
    
            Station station = getCurrentStation();
    
            if (station != null) {
                
                int stationStatus = station.getStatus();
                // The station id comes from the track rather than the station object.
                String stationId = track.getStationId();
                String trackId = track.getTrackId();
                int stationType = -1;
                String stationTypeCode = station.getStationType();
                
                if ("03".equals(stationTypeCode)) {
                    stationType = 3;    
                } else if (stationStatus == 1) {
                    stationType = 2;    
                } else {
                    stationType = 1;    
                }
                
                String stationPrefName = "com.samsung.radio.service.last_station_id";
                String trackPrefName = "com.samsung.radio.service.last_track_id";
                String stationTypePrefName = "com.samsung.radio.service.last_station_type";
                
                // Offline saves go to separate keys, so an online position is not overwritten
                // while offline.
                if (OfflineManager.getInstance().isOfflineMode()) {
                    stationPrefName = "com.samsung.radio.service.last_offline_station_id";
                    trackPrefName = "com.samsung.radio.service.last_offline_track_id";
                    stationTypePrefName = "com.samsung.radio.service.last_offline_station_type";
                }

                PreferencesHelper.putString(stationPrefName, stationId);
                PreferencesHelper.putString(trackPrefName, trackId);
                PreferencesHelper.putInt(stationTypePrefName, stationType);

                Logger.debug(TAG, "saveLastStationInfo", "saved station id - " + stationId + ", trackId - " + trackId + ", stationType - " + stationType);
                
                mLastSavedTrack = track;
            }   
            
        } else {
            Logger.error(TAG, "saveLastStationInfo", "no current track.");
        }
    }

    /**
     * Starts polling for both neighbour buffers and prefetches the next track's cover art. The
     * current buffer is not touched.
     */
    public void prepareBuffer() {
        Logger.info(TAG, "prepareBuffer", "prepare buffer");
        if (mNextBuffer != null) {
            mNextBuffer.schedulePoll();


            // pre cache album art
            if (mNextBuffer.getTrack() != null) {
                String coverArtUrl = mNextBuffer.getTrack().getAlbumArtUrl();

                // Fetch the cover albumart early
                if (mContext != null) {
                    CoverArt.prefetchCover(mContext.getContentResolver(), coverArtUrl);
                }
            }
        }
        
        if (mPrevBuffer != null) {
            mPrevBuffer.schedulePoll();
        }
    }
    
    /**
     * Releases buffers and saves the position at once. The handler threads quit 2000 ms later
     * through a Handler bound to the calling thread's looper, so the caller must run on a thread
     * that has a Looper.
     */
    public void stop() {
        reset();
        
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                for (int i = 0; i < mHandlerThreads.length; i++) {
                    mHandlerThreads[i].quitSafely();
                }
            }
        }, 2000);

        mStationCache.release();
    }
    
    /**
     * Buffers are released with false for doNotCacheCurrent. The track fields survive the release,
     * so the save below still sees the current track.
     */
    public void reset() {
        releaseAllBuffers(false);
        saveLastStationInfo(mContext);
    }
    
    /**
     * Only the cached station list is cleared; the buffers keep playing.
     */
    public void pause() {
       mStationCache.clearStations();
    }

    /**
     * Reply to requestTrack or requestTrackAt. It is ignored when no station is set, no current
     * track came back, or the track belongs to a station other than the current one. Otherwise the
     * ordinal becomes the skip count and the tracks go to changeTrack as an UPDATE.
     */
    @Override
    public void onTracksLoaded(String stationId, int ordinal, Track prev, Track current,
            Track next) {
        mLoading = false;
        Logger.info(TAG, "onTrackLoadCompleted", "before. prev - " + prevTrack + ", current - " + currentTrack + ", next - " + nextTrack);
        if (prev != null) {
            Logger.info(TAG, "onTrackLoadCompleted", "after. prev - " + prev + ", current - " + current + ", next - " + next);
        }

        if (mCurrentStation == null) {
            Logger.error(TAG, "onTrackLoadCompleted", "current station is null!!");
        } else if (current == null) {
            Logger.error(TAG, "onTrackLoadCompleted", "updated current track is null!!");
        } else if (!mCurrentStation.getStationId().equals(current.getStationId())) {
            Logger.error(TAG, "onTrackLoadCompleted", "current station and update track is not matched!!");
        } else {
            
            mCurrentStation.setOrdinal(ordinal);
            
            // Refreshes are silent, so the listener does not swap sources, unless nothing was
            // playing before.
            boolean updateSilent = true;
            if (currentTrack == null) {
                Logger.error(TAG, "onTrackLoadCompleted", "current track is null. so do not update silently.");
                updateSilent = false;
            }
            // With country code KR and a playlist flag of "1" or "2", the next slot becomes the
            // track playing now. If nothing plays, it becomes the station's stored next track from
            // the database. The listener is then always notified.
            if (current.getPlaylistSkippable().equals("1") || current.getPlaylistSkippable().equals("2")) {    //Non-skip
                if ("KR".equalsIgnoreCase(MusicRadioFeature.getInstance().getCountryCode())) {
                    if (currentTrack == null) {
                        final Station station = StationTable.getInstance().getStation(stationId);
                        next = TrackDao.getInstance().getTrackByTrackId(station.getNextTrackId());
                    } else {
                        next = this.currentTrack;
                    }
                    updateSilent = false;
                }
            }            
            
            
            // Any prev or next left null here is looked up by changeTrack from the new current
            // track.
            changeTrack(stationId, prev, current, next, ChangeOption.UPDATE, updateSilent, null);
            if (mListener != null) {
               mListener.onTrackInfoUpdated(); 
            }
        }
    }

    /**
     * Clears the loading flag, logs the code, and forwards id, code and message to the listener
     * unchanged, including codes with no case below.
     */
    @Override
    public void onError(String id, int error, String msg) {
        
        Logger.error(TAG, "onTrackLoadError", "error = " + error + " msg = " + msg);
        mLoading = false;
        switch (error) {
            case 4000: 
                Logger.info(TAG, "onTrackLoadError", "Station information is not found!"); 
                break;
            case 5005:
                Logger.info(TAG, "onTrackLoadError", "Station is expired");
                break;
            case 4102:
                Logger.info(TAG, "onTrackLoadError", "This song is expired(" + msg + ")");
                break;
            case 4101:
                Logger.info(TAG, "onTrackLoadError", "This Station Seed is not available"); 
                break;
            case 5100:
                Logger.info(TAG, "onTrackLoadError", "The track list which can be played is insufficient"); 
                break;
            case 5002:
                Logger.info(TAG, "onTrackLoadError", "Streaming play is supported only one device!");
                break;
            case 5001: 
                Logger.info(TAG, "onTrackLoadError", "CP server error!");
                break; 
            case 5003: //cp클라이언트 audio url가져오지 못한 경우
                Logger.info(TAG, "onTrackLoadError", "Audio URL is not provided by cp server error");
                break;
            default:
                Logger.error(TAG, "onTrackLoadError", "we've got not defined error");
                break;
        }
        
        if (mListener != null) {
            mListener.onTrackLoadError(id, error, msg);
        }
    }
    
    /**
     * Playlists (type "03") play from the playlist manager, downloaded stations (type "04") from the
     * offline session. Any other type, or a null station, uses the StationManager.
     */
    private PlaybackSource selectStationManager(final Station station) {
        if (station != null) {
            if ("03".equals(station.getStationType())) {
                return ManagerRegistry.getPlaylistManager();
            } else if ("04".equals(station.getStationType())){
                return ManagerRegistry.getPlaybackSession();
            }
        }
        return ManagerRegistry.getStationManager();
    }
    
    /**
     * Only records the change; the reload runs at the next onLoadEnd, which passes the stored
     * station to loadLastStationInfo.
     */
    public void onOfflineModeChanged(final Station p) {
    	mOfflineModeChanged = true;
        mPendingStation = p;
    }


}
