/*
 * Buffers a single track for playback. Downloaded or cached bytes are written into a local file,
 * that file is handed to a radio player, and the player is polled to track position, listen mode
 * and low-buffer conditions. Requests to poll, start, prepare and release arrive as messages 1, 2,
 * 3 and 4, and handleMessage runs them on the looper given to the constructor. prepare() must run
 * before playback starts: it builds the file path, pre-sizes the file, opens the output stream and
 * loads any cached chunk, and later writes decide when enough data is present to play. Subclasses
 * supply the progress trackers, chunk loading and requesting, downloads and cache saving through
 * the abstract hooks, and release may save the rest of the file to the cache before updating the
 * station and track tables.
 */
package com.samsung.radio.service.playback.buffer;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Track;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.provider.database.OfflineStationTable;
import com.samsung.radio.provider.database.OfflineStationTrackTable;
import com.samsung.radio.provider.database.StationTable;
import com.samsung.radio.provider.database.StationTrackTable;
import com.samsung.radio.service.cache.CachedTrack;
import com.samsung.radio.service.cache.PrefetchEntry;
import com.samsung.radio.service.cache.PrefetchFactory;
import com.samsung.radio.service.cache.PrefetchStorage;
import com.samsung.radio.service.crypto.Crypto;
import com.samsung.radio.service.crypto.CryptoFactory;
import com.samsung.radio.service.manager.ManagerRegistry;
import com.samsung.radio.service.playback.buffer.stream.Mp3StreamBuffer;
import com.samsung.radio.service.playback.buffer.stream.StreamBuffer;
import com.samsung.radio.service.playback.player.IRadioPlayer;
import com.samsung.radio.service.playback.player.PlayerListener;
import com.samsung.radio.service.playback.player.RadioPlayerFactory;
import com.samsung.radio.service.util.BitrateCalculator;
import com.samsung.radio.synclyric.SyncLyricManager;
import com.samsung.radio.util.FileUtils;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ReflectionHelper;
import com.samsung.radio.util.ServerTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Playback buffer base class **/
public abstract class AbsPlaybackBuffer extends Handler implements PlaybackBufferConstant, StreamBuffer.StreamListener, StreamBuffer.DataSink, PlaybackBuffer, PlayerListener {
    /**
     * Every createRadioPlayer call in this class uses this fixed player type.
     */
    private static final RadioPlayerFactory.RadioPlayerType playerType = RadioPlayerFactory.RadioPlayerType.ANDROID_MEDIA_PLAYER;
    /**
     * Shared counter; each constructor takes the next value as its instance id.
     */
    private static int instanceCount = 0;
    /**
     * Part of basePath and of the base name, so two buffers for the same station and track write
     * to different files and log under different tags.
     */
    private int instanceId = 0;
    /**
     * Recreated by reset() and by the non-clean retry path, and set to null on release, which is
     * why most callers check it for null.
     */
    private IRadioPlayer player;
    /**
     * Receives forwarded player state changes, but only while this buffer is current.
     */
    protected PlayerListener playerListener = null;
    /**
     * Told about track readiness, listen-mode changes, expired URLs, download errors and
     * scheduled-time events.
     */
    protected BufferManager callback = null;
    protected Track track = null;// current track
    protected Context context = null;

    // download manager
    protected PrefetchStorage cacheManager = null;
    /**
     * Set in prepare() from the cached track's algorithm or in loadCrypto(); when non-null, its
     * algorithm type is added to the log tag.
     */
    protected Crypto crypto = null;

    // caching information
    protected BufferSizeProvider controller = null;
    /**
     * Created fresh on every reset(), so earlier failures do not carry over. pollPlayer reports
     * its failed state to the callback, and release marks it released.
     */
    protected ChunkDownloadListener errorState = null;
    /**
     * Built by a subclass hook chosen by the offline flag. Position, remaining-time and byte-count
     * getters all read it directly.
     */
    protected BufferPosition progress = null;

    /**
     * Set true only when the buffer is built with onDeck false or is activated later. start2,
     * retry and state forwarding act only while it is true.
     */
    private boolean current = false;
    /**
     * Refreshed from OfflineManager at the start of every prepare(), so the cache lookup and later
     * download choices follow the current mode.
     */
    protected boolean offline = false;
    /**
     * Set by the STARTED player state and cleared by the end, pause, stop, idle and error states;
     * pollPlayer stops rescheduling itself once it is false.
     */
    private boolean playing = false;
    /**
     * Counts early END states while online; after it passes 3, the prefetched track is deleted and
     * no further retry is scheduled.
     */
    private short retryCount = 0;
    /**
     * RELEASED makes handleMessage drop messages and writeToStream ignore data; checkBuffering
     * does nothing in INITIALIZED, RELEASED or ERROR.
     */
    private PlaybackBufferState state = PlaybackBufferState.INITIALIZED;

    /**
     * Stays null until the first full prepare(); dispatchCacheStream uses null to detect that
     * prepare never ran.
     */
    protected String filePath = null;
    /**
     * Opened at offset 0 by prepare() and closed by dispatchRelease; writeData appends to it.
     */
    protected OutputStream outputStream = null;
    /**
     * Supplies the native player object, the file extension and the name used in logs; this buffer
     * registers itself as its listener.
     */
    protected final StreamBuffer cache;
    // buffer state
    protected boolean readyToPlay = false;
    protected String sessionId = null;
    /**
     * Set from autoPlay in sendPlayMessage, and cleared when playback actually starts, when the
     * player is paused, or when pokePlay restarts the track.
     */
    protected boolean pendingStart = false;// flag for buffer scheduled
    /**
     * Set once prepare() has opened the file and loaded chunks; downloadStreamIfPrepared downloads
     * only while it is true.
     */
    protected boolean prepared = false;
    /**
     * True after the stream file has been pre-sized. A later prepare() then skips all setup and
     * reports PREPARED_PREFETCH; an open failure or a reported download error clears it.
     */
    private boolean fileZeroed = false;

    // listener mode
    private ListenMode listenMode = ListenMode.PREVIEW_MODE;

    /**
     * Carries the save flag from requestRelease to the handler, because message 4 holds only the
     * cache flag in arg1.
     */
    protected boolean saveStream = false;
    /**
     * Position at which pollPlayer fires onBufferTimerEvent; -1 means no event is scheduled, and
     * the value resets to -1 after the event fires.
     */
    private long scheduledTime = -1;
    /**
     * Makes the first successful poll call onTrackReady exactly once per reset.
     */
    private boolean bufferNotified = false;
    /**
     * Set once the play position reaches 5000 ms; reset by updateProgressTracker and seekToFirst.
     */
    private boolean halfPlayed = false;
    private boolean cacheEnabled = false;
    /**
     * Read from a system property, and only for MP3 stream buffers; any other case leaves it
     * false.
     */
    private boolean useStagefright = false;
    /**
     * Server-adjusted creation time, which getElapsedTime measures from.
     */
    private long createTime = 0;
    /**
     * Cleared when an END state cannot be recovered; after that, release no longer saves the file
     * to the cache.
     */
    private boolean cacheable = true;// flag for cache stream
    /**
     * Holds at most one pending retry; scheduling a new one removes the previous one first.
     */
    private Runnable retryRunnable = null;
    /**
     * Directory root plus instance id and an underscore, for example "<root>/7_"; prepare()
     * appends station, track and extension to it.
     */
    private final String basePath;
    /**
     * Used by playInternal as the profiling key when the player is started.
     */
    private String errorStreamPath = null;

    /**
     * The looper decides which thread runs every message, poll and retry. onDeck false makes the
     * buffer current at once, and trackInfo must be non-null before prepare() or progress tracking
     * can work.
     */
    public AbsPlaybackBuffer(Context context, Looper look, PlayerListener listener,
            BufferManager callback, StreamBuffer cache, boolean onDeck, Track trackInfo,
            boolean cacheEnabled) {
        super(look);
        // getElapsedTime() reports the time since this point.
        createTime = ServerTime.getAdjustedTimeMillis();
        try {
            // Only MP3 buffers read the system property through reflection. Any exception is
            // printed and leaves useStagefright false.
            if (cache instanceof Mp3StreamBuffer) {
                Class<?> clss = Class.forName("android.os.SystemProperties");
                String propertyValue = (String) ReflectionHelper.invokeMethod(null, clss, "get",
                        new Class[] {
                            String.class
                        }, new Object[] {
                            "lpa.use-stagefright"
                        });

                // A missing property keeps the flag false; Boolean.parseBoolean returns true only
                // for "true", ignoring case.
                if (propertyValue != null) {
                    try {
                        this.useStagefright = Boolean.parseBoolean(propertyValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.instanceId = instanceCount++;
        this.context = context;
        // An on-deck buffer stays inactive until activate() is called.
        this.current = !onDeck;
        this.track = trackInfo;
        this.playerListener = listener;
        this.callback = callback;
        this.cache = cache;
        this.cacheEnabled = cacheEnabled;
        // Stream events from the cache come back to this buffer through the StreamListener
        // methods.
        if (this.cache != null) {
            this.cache.setListener(this);
        }

        // The cache manager may be null; every later use checks for that.
        this.cacheManager = PrefetchFactory.createBuffer(this.context);
        String root = null;
        if (this.cacheManager != null) {
            root = cacheManager.getDirectoryName(3);
        }
        // Falls back to a "stream" folder under the app's files directory when no cache directory
        // name is available.
        if (root == null) {
            Logger.error(getLogTag(), "AbsPlaybackBuffer", "root path null");

            root = context.getFilesDir().getAbsolutePath() + "/stream";
        }
        // For example, a root "<root>" and an instance id of 7 give "<root>/7_".
        this.basePath = root + "/" + this.instanceId + "_";

        Logger.info(getLogTag(), "AbsPlaybackBuffer", "lpa mode - " + this.useStagefright);
        // reset() calls cache.getPlayer(), so the constructor needs a non-null cache to succeed.
        reset();

        if (MusicRadioFeature.getInstance().isTestMode()) {
            Logger.info(getLogTag(), "AbsPlaybackBuffer",
                    "creating time - " + ServerTime.formatTime(this.createTime));
        }
    }

    @Override
    public void setController(BufferSizeProvider controller) {
        this.controller = controller;
    }

    /** reset playing information **/
    protected void reset() {
        Logger.info(getLogTag(), "init", "state - " + this.state);
        Logger.info(getLogTag(), "init", "track - " + this.track);

        // Moving back to INITIALIZED keeps checkBuffering idle until the next prepare().
        this.state = PlaybackBufferState.INITIALIZED;
        // A fresh error listener means a failure from an earlier attempt is not reported again.
        this.errorState = new ChunkDownloadListener(this, callback);
        // The old player is released before its replacement is created, so only one player stays
        // open per buffer.
        if (player != null) {
            player.release();
        }
        player = RadioPlayerFactory.createRadioPlayer(context, playerType, cache.getPlayer(), cache, this);

        // Rebuilds the tracker from the current offline flag and also clears halfPlayed.
        updateProgressTracker();
        this.readyToPlay = false;
        this.prepared = false;
        this.bufferNotified = false;
        this.saveStream = false;
        // Clearing fileZeroed forces the next prepare() to redo the full file setup.
        this.fileZeroed = false;
        this.pendingStart = false;
        this.playing = false;
    }

    /**
     * Server-adjusted milliseconds since the constructor ran; used only in log messages.
     */
    protected long getElapsedTime() {
        return ServerTime.getAdjustedTimeMillis() - createTime;
    }

    protected void updateProgressTracker() {
        halfPlayed = false;
        // The subclass hook may return null; the guard below then leaves progress null, and
        // prepare() retries the build on a NullPointerException.
        if (offline) {
            this.progress = createOfflineProgress();
        } else {
            this.progress = createOnlineProgress();
        }

        if (this.progress != null) {
            this.progress.setTrack(this.track);
            // Total time comes from the track length in milliseconds, which is the same unit
            // getPosition and getRemainingTime work in.
            this.progress.setTotalTime(this.track.getLength());
        }
    }

    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    protected boolean isLpaMode() {
        return this.useStagefright;
    }

    /**
     * Makes the buffer current and queues a poll after 500 ms.
     */
    @Override
    public void activate() {
        this.current = true;
        schedulePolling();
    }

    /**
     * The value is compared with play positions in handleScheduledTime.
     */
    @Override
    public void setScheduledTime(long schedule) {
        this.scheduledTime = schedule;
    }

    @Override
    public boolean isCurrent() {
        return this.current;
    }

    /**
     * Id of the playback session this buffer plays in.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returns false only in the RELEASED state; INITIALIZED and ERROR still count as not released.
     */
    public boolean isNotReleased() {
        switch (this.state) {
            case RELEASED:
                return false;
            default:
                return true;
        }
    }

    /**
     * is it playable under buffer state. true when buffer is enough to read the
     * data.
     * 
     * @return
     */
    public boolean isPlayable() {
        boolean result = true;

        // An on-deck buffer, or one with no controller, is always playable. A current buffer can
        // play only when the controller returns 1, and any other value is logged and refused.
        if (this.current && this.controller != null) {
            int controllerState = this.controller.getBufferSize();

            switch (controllerState) {
                case 1:
                    result = true;
                    break;
                default:
                    Logger.info(getLogTag(), "isPlayable", "not able to play - " + controllerState);
                    result = false;
                    break;
            }
        }

        return result;
    }

    /**
     * Message 3 makes handleMessage run prepare(0) after 100 ms. Removing any pending 3 first
     * means several calls within that window lead to a single prepare.
     */
    @Override
    public void schedulePoll() {
        removeMessages(3);
        sendEmptyMessageDelayed(3, 100);
    }

    /**
     * Pre-sizes the stream file to the track length plus 5000 ms, converted to bytes at the track
     * bitrate. prepare() stores the result in fileZeroed.
     */
    protected boolean zeroFillFile(String path, Track target) {
        boolean result = FileUtils.zeroOutFile(path, BitrateCalculator.bytesForMillis(
                (int) this.track.getLength() + 5000, (int) this.track.getBitrate()));

        Logger.info(getLogTag(), "fillPaddingToFile", "file zeroed out!");

        return result;
    }

    /**
     * Subclasses can override this to open a different kind of stream. The base version writes
     * from the start of the file.
     */
    protected OutputStream openOutputStream(String filePath) throws IOException {
        return FileUtils.openOutputStreamAt(filePath, 0L);
    }

    /**
     * prepare to stream the playback
     * 
     * @param startPoint
     * @return
     */
    public PreparedState prepare(long startPoint) {
        // The mode is taken again on every call, so a buffer built online can prepare offline
        // later.
        offline = OfflineManager.getInstance().isOfflineMode();
        PreparedState result = PreparedState.PREPARED_FAIL;

        if (this.track == null) {
            Logger.error(getLogTag(), "prepare", "track is null!!");

            return PreparedState.PREPARED_FAIL;
        }

        Logger.info(getLogTag(), "prepare", "called now state is " + this.state);

        // A completed earlier prepare is reused as it stands: no cache lookup, no reopening of the
        // file and no chunk loading.
        if (fileZeroed) {
            Logger.info(getLogTag(), "prepare", "prepare already done.");
            this.readyToPlay = true;
            result = PreparedState.PREPARED_PREFETCH;
        } else {
            // check license
            checkLicense();

            if (player == null) {
                player = RadioPlayerFactory.createRadioPlayer(context, playerType, cache.getPlayer(), cache,
                        this);
            }
            // The state becomes PREPARED before the file setup, so a failure further down still
            // leaves PREPARED, not INITIALIZED.
            this.state = PlaybackBufferState.PREPARED;
            // For example, basePath "<root>/7_", station "s1", track "t9" and extension "mp3" give
            // "<root>/7_s1_t9.mp3".
            this.filePath = basePath + track.getStationId() + "_" + track.getTrackId() + "."
                    + cache.getExtension();
            CachedTrack cachedTrack = null;
            if (cacheManager != null) {
                // The lookup uses station, track, bitrate and the current mode; the entry is
                // released straight away but is still passed on to progress and loadChunk.
                cachedTrack = this.cacheManager.findCachedTrack(track.getStationId(),
                        track.getTrackId(), this.track.getBitrate(), this.offline);
                cacheManager.releaseTrack(cachedTrack);

                // A cached entry from the other mode fails prepare before the file is touched.
                if ((cachedTrack != null) && (this.offline != cachedTrack.getOffline())) {
                    Logger.info(
                            getLogTag(),
                            "prepare",
                            "Offline Mode is" + this.offline
                                    + ", But prefetchInfo's station state is not same. return FAIL");
                    return PreparedState.PREPARED_FAIL;
                }

            }

            if (fileZeroed == false) {
                // fill padding bytes to play mp3 file. this code is optional
                fileZeroed = zeroFillFile(this.filePath, track);
            }

            Logger.info(getLogTag(), "prepare", "path - " + this.filePath + ", file zero out - "
                    + fileZeroed);

            try {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }

                // openOutputStream writes from offset 0, so any earlier stream on the same path is
                // closed first. An IOException fails the prepare, and the next prepare() opens the
                // file again.
                outputStream = openOutputStream(this.filePath);
            } catch (IOException e) {
                e.printStackTrace();
                this.fileZeroed = false;
                return PreparedState.PREPARED_FAIL;
            }

            // If the update throws NullPointerException, the tracker is rebuilt and the update is
            // tried once more, provided a tracker now exists.
            try {
                this.progress.updateFromStream(cachedTrack, null);
            } catch (NullPointerException npe) {
                updateProgressTracker();
                if (this.progress != null) {
                    this.progress.updateFromStream(cachedTrack, null);
                }
            }

            // Cached data stored with an algorithm is read through a matching crypto instance;
            // otherwise crypto keeps its current value.
            if ((cachedTrack != null) && (cachedTrack.getAlgorithm() != null)) {
                crypto = CryptoFactory.createCrypto(cachedTrack.getAlgorithm(), track.getStationId(),
                        track.getTrackId(), null);
            }

            // prepare data. write data from chunk if exist.
            int max = loadChunk(cachedTrack, null, startPoint);
            Logger.info(
                    getLogTag(),
                    "prepare",
                    max + " bytes are loaded. and min buffer size "
                            + minBufferSize(track.getBitrate()));
            this.prepared = true;

            // if max is 0, we should request data to the server.
            if ((max <= 0) || ((max < minBufferSize(track.getBitrate())) && !isFullStream())) {
                Logger.info(getLogTag(), "prepare",
                        "no chunk is prefetched or byte is under threshold.");
                // Offline, the chunk is loaded a second time. A result of 0 fails, 200004 or more
                // reports PREPARED_PREFETCH, and any other value falls through to
                // PREPARED_REQUEST_CHUNK.
                if (this.offline) {
                    // local cache.
                    max = loadChunk(cachedTrack, null, startPoint);
                    Logger.info(getLogTag(), "prepare", max + " bytes are loaded. offline mode");
                    if (max == 0) {
                        return PreparedState.PREPARED_FAIL;
                    } else if (max >= 200004) {
                        return PreparedState.PREPARED_PREFETCH;
                    }
                } else {
                    // first or waiting request
                    this.requestChunk();
                }

                result = PreparedState.PREPARED_REQUEST_CHUNK;
            } else {
                // Enough data is already present, including the case of a complete stream shorter
                // than the minimum.
                this.readyToPlay = true;
                result = PreparedState.PREPARED_PREFETCH;
            }
        }
        return result;
    }

    /**
     * The number of bytes for 5000 ms at the given bitrate, as computed by BitrateCalculator.
     */
    protected int minBufferSize(long bitrate) {
        return BitrateCalculator.bytesForMillis(5000L, bitrate);
    }

    /**
     * Clears current at once, so retries are refused and player states are no longer forwarded
     * while the release waits in the queue. The actual release runs as message 4 on the handler
     * thread.
     */
    @Override
    public void requestRelease(boolean cacheRequest, boolean aSaveStream) {
        this.saveStream = aSaveStream;
        this.current = false;

        Message message = Message.obtain();
        message.what = 4;
        message.arg1 = cacheRequest ? 1 : 0;
        sendMessage(message);
    }

    /**
     * With synchronous true, the release is queued through requestRelease; with false,
     * dispatchRelease runs immediately on the calling thread.
     */
    @Override
    public void releaseWithOptions(boolean cacheRequest, boolean aSaveStream, boolean synchronous) {
        this.saveStream = aSaveStream;
        if (synchronous) {
            requestRelease(cacheRequest, aSaveStream);
        } else {
            dispatchRelease(cacheRequest, this.saveStream);
        }
    }

    @Override
    public void onPlaybackStopped() {
    }

    @Override
    public Track getTrack() {
        return this.track;
    }

    @Override
    public boolean isOffline() {
        return this.offline;
    }

    /**
     * The offset set by playInternal to the requested start point.
     */
    public long getTrackOffset() {
        return getTrack().getOffset();
    }

    public BufferPosition getProgress() {
        return this.progress;
    }

    /**
     * caculate the remaining time.
     */
    @Override
    public int getRemainingTime() {
        return this.progress.getRemainingTime();
    }

    @Override
    public int getPosition() {
        return this.progress.getPosition();
    }

    /**
     * The progress offset, which tracks the player position; listen mode and download decisions
     * use it.
     */
    public int getWritePosition() {
        return this.progress.getOffset();
    }

    public long getBytesDownloaded() {
        return this.progress.getBytesDownloaded();
    }

    public long getFileWritten() {
        return this.progress.getBytesWritten();
    }

    public long getDownloadOffset() {
        return this.progress.getDownloadOffset();
    }

    /**
     * True once the progress tracker marks the whole track as present, which lets prepare and
     * updateReadyState accept fewer bytes than the minimum.
     */
    public boolean isFullStream() {
        return this.progress.isFinished();
    }

    /**
     * Is player playing ?
     * 
     * @return
     */
    public boolean isPlayerPlaying() {
        // isPlayerPlaying reports the player's playing state, while isPlayerBuffering reports its
        // buffering state.
        return this.player != null ? this.player.isPlaying() : false;
    }

    /**
     * Reports false when no player exists, for example after release.
     */
    @Override
    public boolean isPlayerBuffering() {
        return this.player != null ? this.player.isBuffering() : false;
    }

    @Override
    public boolean isDeepListen() {
        return this.listenMode.equals(ListenMode.DEEP_LISTEN_MODE);
    }

    public boolean isBufferNotified() {
        return this.bufferNotified;
    }

    @Override
    public boolean isHalfPlayed() {
        return this.halfPlayed;
    }

    /**
     * Enough means the play position is past 5000 ms or more than 5000 ms of audio has been
     * downloaded; dispatchCacheStream saves the file only in that case.
     */
    public boolean hasEnoughBuffer() {
        return (getPosition() > 5000)
                || (getBytesDownloaded() > BitrateCalculator
                        .bytesForMillis(5000L,
                                getTrack().getBitrate()));
    }

    /**
     * Play the track
     */
    @Override
    public void start2(boolean autoPlay, long startPoint, boolean aCacheable) {
        if (this.current) {
            sendPlayMessage(autoPlay, startPoint, aCacheable);
        } else {
            Logger.error(getLogTag(), "start",
                    "this song is onDeck song. so can't play. you should call switchToCurrent() before calling start()");
        }
    }

    /**
     * A buffering player is resumed. Otherwise, a system-triggered poke (byUser false) starts a
     * pending autoplay once the data is ready, from the track's stored offset.
     */
    public void pokePlay(boolean byUser) {
        try {
            if ((player != null) && player.isBuffering()) {
                Logger.info(getLogTag(), "pokePlay", "buffer is filled!!");
                resume();
            } else {
                // start2 sets pendingStart back to true through sendPlayMessage, so it is cleared
                // again here, after the start has been queued.
                if (!byUser && this.readyToPlay && this.pendingStart) {
                    long offset = getTrack().getOffset();
                    Logger.info(getLogTag(), "pokePlay", "start with " + offset);
                    start2(true, offset, false);
                    this.pendingStart = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without a player. Otherwise it rewinds the player and the offset, clears
     * halfPlayed, returns to preview mode and tells the callback the track is ready.
     */
    @Override
    public boolean seekToFirst() {
        boolean result = false;

        if (player != null) {
            player.seekTo(0);
            progress.setOffset(0);

            // reset flag
            this.halfPlayed = false;
            Logger.info(getLogTag(), "seekToFirst", "adjustmented - " + track.getAdjustment());
            listenMode = ListenMode.PREVIEW_MODE;
            if (callback != null) {
                callback.onTrackReady(this);
            }
            result = true;
        }

        return result;
    }

    /**
     * Removing pending start messages first means only the latest start request runs in
     * handleMessage.
     */
    private void sendPlayMessage(boolean autoPlay, long startPoint, boolean aCacheable) {
        this.pendingStart = autoPlay;
        PlaybackOptions options = PlaybackOptions.create(autoPlay, startPoint, aCacheable);

        Message message = obtainMessage();
        message.what = 2;
        message.obj = options;
        removeMessages(2);
        sendMessage(message);
    }

    /**
     * update track information of skip purpose
     * 
     * @param newTrack
     */
    @Override
    public boolean updateTrack(Track newTrack) {
        boolean result = false;
        String prev = this.track != null ? this.track.getTrackId() : null;
        String post = newTrack != null ? newTrack.getTrackId() : null;
        if ((prev != null) && !prev.equals(post)) {
            Logger.error(getLogTag(), "updateTrack",
                    "updated track is different!!! before - " + prev + ", after - " + post);
            requestRelease(true, false);
        } else if ((newTrack != null) && (newTrack.getAudioUrl() == null)) {
            Logger.error(getLogTag(), "updateTrack", "track url is null!! so skip this song.");
            requestRelease(true, false);
        } else {
            if ((this.track != null) && (newTrack != null)) {
                if (!this.track.getCodec().equals(newTrack.getCodec())
                        || (this.track.getBitrate() != newTrack.getBitrate())) {
                    Logger.error(
                            getLogTag(),
                            "updateTrack",
                            "updated track's encoding type or bitrate is different!!! before - "
                                    + this.track.getCodec() + this.track.getBitrate()
                                    + ", after - " + newTrack.getCodec() + newTrack.getBitrate());

                    if (cacheManager != null && !this.offline) {
                        this.cacheManager.deletePrefetchedTrack(this.track.getStationId(),
                                this.track.getTrackId(), this.track.getBitrate());
                    }

                    requestRelease(false, false);
                    return result;
                } else {
                    // The incoming track takes over the playback state of the old one, so offsets
                    // and flags carry across the URL refresh.
                    this.track = newTrack.copyPlaybackState(this.track);
                    // The result of retrying the waiting download is ignored.
                    if (!errorState.retryPendingDownload(this.track)) {
                        // do nothing.
                    }
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Clearing pendingStart stops pokePlay from starting playback again after a pause.
     */
    @Override
    public void pausePlayer() {
        this.pendingStart = false;
        if (player != null) {
            player.pause();
        }
    }

    /**
     * The checks run in this order: controller permission, a URL-refresh notice if a download is
     * waiting for one, then a buffering check that may pause instead. If the player refuses to
     * resume, a fresh start is queued from the position held in urlExpiry.
     */
    @Override
    public void resume() {
        if (player != null) {
            if (!isPlayable()) {
                Logger.error(getLogTag(), "resume", "not able to play");
                pausePlayer();
            } else {
                if (errorState.isWaitingForUrl()) {
                    Logger.info(
                            getLogTag(),
                            "resume",
                            "but currently buffering. and url exist ? " + ((track.getAudioUrl() == null) ? false : true)
                                    + ", alive time - " + getElapsedTime());
                    callback.onDownloadUrlExpired(this);
                }

                if (checkBuffering()) {
                    Logger.info(getLogTag(), "resume", "but currently buffering");
                } else {
                    try {
                        if (!player.resume()) {
                            Logger.info(getLogTag(), "resume",
                                    "resume is failed. so request play again");
                            // urlExpiry holds a play position at this point, because
                            // checkBuffering stores the write position in it.
                            start2(true, track.getUrlExpiry(), true);
                        }
                    } catch (Exception e) {
                        Logger.logException(getLogTag(), "resume", "exception - ", e);
                    }
                }
            }
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // IO supports
    // ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void handleMessage(Message message) {
        // Messages sent before a release are dropped once the state is RELEASED. Poll messages,
        // which repeat every 500 ms, are not logged.
        super.handleMessage(message);

        if (message.what != 1) {
            Logger.info(getLogTag(), "handleMessage", "what - " + message.what);
        }

        if (!isNotReleased()) {
            Logger.error(getLogTag(), "handleMessage", "instance are released!!");
            return;
        }

        // 1: poll player, 2: start, 3: prepare, 4: release
        switch (message.what) {
            case 2:
                if (message.obj instanceof PlaybackOptions) {
                    PlaybackOptions options = (PlaybackOptions) message.obj;
                    playInternal(options.getStartPosition(), options.isAutoPlay(),
                            options.isCacheable());
                } else {
                    Logger.error(getLogTag(), "handleMessage", "message instance are invalid");
                }
                break;
            case 1:
                pollPlayer();
                break;

            case 3:
                prepare(0);
                break;

            case 4:
                dispatchRelease(message.arg1 == 1, this.saveStream);
                break;

            default:

                break;
        }
    }

    /**
     * At most one poll is pending; each call pushes the next poll 500 ms out.
     */
    protected void schedulePolling() {
        removeMessages(1);
        sendEmptyMessageDelayed(1, 500);
    }

    /**
     * write chunk data to internal buffer
     */
    @Override
    public void writeData(byte[] data, int offset, int size, boolean doCount) {
        writeToStream(outputStream, data, offset, size, doCount);
    }

    /**
     * The player is locked during each write and unlocked in finally, even if logging or counting
     * fails. A failed write is printed and leaves the counters unchanged. Written bytes are always
     * counted, and downloaded bytes only when doCount is true.
     */
    public void writeToStream(OutputStream stream, byte[] chunk, int offset, int size,
            boolean doCount) {
        if ((this.state == PlaybackBufferState.RELEASED) || (player == null)) {
            Logger.error(getLogTag(), "writeBuffer", "already released.");
            return;
        }

        player.setLocked(true);

        try {
            if (stream != null) {
                try {
                    stream.write(chunk, offset, size);
                    stream.flush();
                    this.progress.addBytesWritten(size);
                    if (doCount) {
                        this.progress.addBytesDownloaded(size);
                    }
                    Logger.info(getLogTag(), "writeBuffer", "byte written [file] "
                            + getFileWritten() + ", [download] " + getBytesDownloaded()
                            + ", state - " + this.state);
                    // check number bytes
                    updateReadyState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            player.setLocked(false);
        }
    }

    /**
     * Once readyToPlay is true it stays true until reset or release. Otherwise the written bytes
     * must reach five seconds' worth (or the stream must be complete), and their duration must
     * exceed the adjusted start offset.
     */
    private void updateReadyState() {
        if (!this.readyToPlay) {
            if ((getFileWritten() >= minBufferSize(getTrack().getBitrate()))
                    || isFullStream()) {
                long seconds = getTrack().getUrlExpiry();
                // For example, if the written bytes cover 12000 ms and the adjusted offset is
                // 8000, playback is ready; an offset of 15000 keeps it waiting.
                long startOffset = this.progress.adjustOffset(seconds);

                this.readyToPlay = isReadyToPlay(
                        BitrateCalculator.millisForBytes(getFileWritten(), getTrack().getBitrate()),
                        startOffset);
            }

        }
    }

    /**
     * Subclasses may override this. In the base version, the written duration must be strictly
     * greater than the start offset.
     */
    protected boolean isReadyToPlay(long totalWriteTime, long startOffset) {
        boolean result = false;
        if (totalWriteTime > startOffset) {
            Logger.info(
                    getLogTag(),
                    "checkReadyToPlay",
                    "filled minimum buffer. ready to play. start"
                            + "Offset - " + startOffset + ", totalWriteTime - " + totalWriteTime);
            result = true;
        }

        return result;
    }

    /**
     * The END handling treats an end with at least this much time left as premature.
     */
    protected long getMinimumBufferMillis() {
        return 5000L;
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // player bridge codes
    // ////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onStateChanged(IRadioPlayer.State state) {
        // A buffer that is not current records that it is not playing and forwards nothing.
        if (!this.current) {
            this.playing = false;
            Logger.info(getLogTag(), "onPlayStateChanged", "this is not current track");
        } else {
            Logger.info(getLogTag(), "onPlayStateChanged", "state - " + state);
            switch (state) {
                case STARTED:
                    this.playing = true;
                    // Syncs the tracked offset to the player and starts the 500 ms polling loop.
                    progress.setOffset(this.player.getPosition());
                    schedulePolling();
                    break;

                case END:
                    this.playing = false;
                    int position = getPosition();
                    long remain = track.getLength() - position;
                    Logger.error(getLogTag(), "onPlayStateChanged", "end state. " + remain
                            + ", position - " + position + ", start offset - " + track.getOffset());
                    
                    // Ending exactly at the start offset while in LISTEN mode or beyond is treated
                    // as the player jumping back to the start, so no retry follows; the state is
                    // still forwarded.
                    if (position == track.getOffset()) {
                        Logger.info(getLogTag(), "onPlayStateChanged",
                                "track start time and real position is same. mode - " + listenMode);
                        if (listenMode.ordinal() >= ListenMode.LISTEN_MODE.ordinal()) {
                            Logger.info(getLogTag(), "onPlayStateChanged",
                                    "MediaPlayer automatically go to first. so release stream.");
                            break; 
                        }
                    }
                    
                    // For example, a 200000 ms track ending at position 150000 leaves 50000 ms and
                    // goes to recovery, while ending at 197000 leaves 3000 ms and counts as a
                    // normal end.
                    if (remain >= getMinimumBufferMillis()) {
                        Logger.error(getLogTag(), "onPlayStateChanged",
                                "remain time is under threshold.");

                        // Offline there is no re-download, so the file is only marked as not
                        // cacheable.
                        if (this.offline) {
                            Logger.error(getLogTag(), "onPlayStateChanged",
                                    "It is offline mode. So set 0 for startOffset");
                            cacheable = false;
                            break;
                        } else if (player != null) {
                            // Online, the player is set to buffering and more data is requested
                            // before a retry is counted.
                            player.buffer();
                            downloadStreamIfPrepared();
                            this.retryCount++;
                            // The first three premature ends schedule retries; the fourth clears
                            // the counter, keeps a copy of the file, deletes the prefetched track
                            // and marks the stream as not cacheable.
                            if (this.retryCount > 3) {
                                this.retryCount = 0;
                                // copy the stream file to the log directory
                                saveErrorStream(this.filePath, "end_" + this.retryCount);

                                Logger.info(getLogTag(), "onPlayStateChanged",
                                        "we retry 3 times. maybe stream is invalid.");
                                if (cacheManager != null) {
                                    this.cacheManager.deletePrefetchedTrack(track.getStationId(),
                                            track.getTrackId(), this.track.getBitrate());
                                }

                                cacheable = false;
                                break;
                            } else {
                                // resume
                                if (retryRunnable != null) {
                                    removeCallbacks(retryRunnable);
                                }
                                // The retry restarts from the position where playback ended, 1500
                                // ms later, and replaces any retry already pending.
                                retryRunnable = new RetryRunnable(position);
                                postDelayed(retryRunnable, 1500L);
                                // Returning here keeps this END state from reaching the listener
                                // while a retry is pending.
                                return;
                            }
                        } else {
                            Logger.error(getLogTag(), "onPlayStateChanged", "player null!!");
                        }
                    }
                    break;
                case PAUSED:
                case STOPPED:
                case IDLE:
                case ERROR:
                    this.playing = false;
                    break;
                case BUFFERING:
                    Logger.info(getLogTag(), "onPlayStateChanged",
                            "waiting url? " + errorState.isWaitingForUrl());
                    break;
                default:
                    break;
            }

            if (playerListener != null) {
                playerListener.onStateChanged(state);
            }
        }
    }

    /**
     * Only notifies the callback when the track URL has expired; it does not wait for a new URL.
     */
    public void checkLicense() {
        if (this.track.isUrlExpired()) {
            Logger.info(getLogTag(), "checkLicense", "url is expired. so check license");
            if (callback != null) {
                callback.onDownloadUrlExpired(this);
            }
        }
    }

    /**
     * return base name of instance
     * 
     * @return
     */
    protected String getBaseName() {
        return (getName() != null) ? (getName() + "_" + this.cache.getName() + "_" + this.instanceId)
                : (getName() + "_" + this.instanceId);
    }

    /**
     * The tag combines the base name, track id, current flag, thread name and id, and the crypto
     * type when one is loaded.
     */
    protected String getLogTag() {
        String tail = "_" + Thread.currentThread().getId();
        if (track != null) {
            if (this.crypto != null) {
                tail += "_Enc_" + this.crypto.getAlgorithm().getType();
            }

            return getBaseName() + "_" + track.getTrackId() + " [" + this.current + "] "
                    + Thread.currentThread().getName() + tail;
        } else {
            return getBaseName() + " [" + this.current + "] " + Thread.currentThread() + tail;
        }
    }

    /**
     * polling player position
     */
    protected boolean pollPlayer() {
        try {
            boolean result = false;

            IRadioPlayer radioPlayer = this.player;
            if (!this.playing || (radioPlayer == null)) {
                Logger.info(getLogTag(), "pollingInternal", "stop polling. - " + this.playing);
                return result;
            }

            // The offset only moves forward here; seekToFirst and retry set smaller positions
            // directly.
            int prevPosition = progress.getOffset();
            int newPosition = radioPlayer.getPosition();
            if (prevPosition < newPosition) {
                progress.setOffset(newPosition);
            } else {
                Logger.error(getLogTag(), "pollingInternal", "position is not updated. prev - "
                        + prevPosition + ", new - " + newPosition);
            }

            Logger.debug(
                    getLogTag(),
                    "pollingInternal",
                    MusicRadioFeature.getInstance().isTestMode() ? "alive - "
                            + getElapsedTime() + ", " + progress.toString() : progress.toString());

            // polling sync lyric
            if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CNSyncLyrics)) {
                final SyncLyricManager manager = SyncLyricManager.getInstance();
                if (manager.isSyncEnabled() && manager.getNextTime() <= progress.getPosition()) {
                    manager.notifyNextTime();
                }
            }

            // The listen mode is chosen from the write position before halfPlayed, the callbacks
            // and the download check use it.
            boolean modeChanged = checkListenModeChanged(ListenMode.getListenModeList(),
                    getWritePosition());

            if (getPosition() >= 5000) {
                this.halfPlayed = true;
            }

            // check mode changed
            if (modeChanged) {
                if (callback != null) {
                    callback.onChangedSkipableMode(this);
                }
            }

            // notify buffer update once
            if (!isBufferNotified()) {
                this.bufferNotified = true;
                if (callback != null) {
                    callback.onTrackReady(this);
                }
            }

            // With the player's awesome option enabled, downloading may start in PREVIEW mode;
            // without it, LISTEN mode or beyond is required.
            final ListenMode expectMode = radioPlayer.isAwesomeEnabled() ? ListenMode.PREVIEW_MODE
                    : ListenMode.LISTEN_MODE;

            // download stream if playing and available
            if ((this.listenMode.ordinal() >= expectMode.ordinal())
                    && shouldDownload(getWritePosition()) && this.playing) {
                Logger.info(getLogTag(), "pollingInternal", "download stream. mode - " + expectMode);
                downloadStreamIfPrepared();
            }

            // A starved buffer stops the loop without scheduling another poll; the STARTED state
            // or activate() restarts it.
            if (checkBuffering()) {
                return result;
            }

            // The next poll is queued before the scheduled-time and position reporting run.
            schedulePolling();

            // check if scheduled time has reached
            handleScheduledTime(getPosition());

            // save track state with the current position
            reportPosition(getPosition());
        } finally {
            // Errors are reported only for the current buffer, and the failed flag and error count
            // are cleared so each failure reaches the callback once.
            if (current && errorState.isFailed()) {
                Logger.info(getLogTag(), "pollingInternal", "notify error");
                this.fileZeroed = false;
                this.state = PlaybackBufferState.ERROR;
                if (callback != null) {
                    callback.onBufferDownloadError(errorState.getLastErrorCode());
                }
                errorState.setFailed(false);
                errorState.resetErrorCount();
            }
        }

        return true;
    }

    /**
     * check if buffer filled up to threshold
     * 
     * @return
     */
    private boolean checkBuffering() {
        boolean result = false;

        switch (this.state) {
            case RELEASED:
            case INITIALIZED:
            case ERROR:
                break;

            default:
                boolean finished = this.progress.isFinished();
                int remaining = getRemainingTime();

                // A complete stream tells the listener playback has stopped when the remaining
                // time falls between 15000 and 15500 ms, a window as wide as the 500 ms polling
                // delay.
                if ((remaining > 15000) && (remaining < 15000 + 500)) {
                    if (finished && (playerListener != null)) {
                        playerListener.onPlaybackStopped();
                    }
                }

                // pause if under threshold.
                if ((remaining <= 1500)
                        && !finished) {
                    Logger.debug(getLogTag(), "checkBuffering",
                            "remain time is under buffering threshold. so buffering..");
                    this.state = PlaybackBufferState.PAUSED;
                    this.track.setUrlExpiry((long) getWritePosition());
                    if (NetworkUtils.isNetworkAvailable()) {
                        // download stream
                        downloadStreamIfPrepared();

                        // pause player
                        if (player != null) {
                            player.buffer();
                        }
                    } else {
                        // just paused.
                        if (player != null) {
                            player.pause();
                        }
                    }
                    result = true;
                }
                break;
        }

        return result;
    }

    /**
     * Picks the last mode in the array whose threshold the write position reaches. For example,
     * with thresholds 0, 30000 and 60000 in that order, a position of 45000 selects the second
     * mode. Returns true only when the mode differs from the one before.
     */
    private boolean checkListenModeChanged(ListenMode[] modeArray, int WritePosition) {
        boolean result = false;
        ListenMode prev = this.listenMode;
        for (ListenMode mode : modeArray) {
            if (WritePosition >= mode.getThreshold()) {
                this.listenMode = mode;
            }
        }

        if (!this.listenMode.equals(prev)) {
            result = true;
        }

        if (result) {
            Logger.info(getLogTag(), "checkListenModeChanged", "mode - " + this.listenMode);
        }
        return result;
    }

    /**
     * Fires once when a time is scheduled, the stored position (urlExpiry) is still below it, and
     * the play position has reached it. For example, scheduled 30000, stored 0 and position 30400
     * fire the event and then clear the schedule.
     */
    private void handleScheduledTime(int position) {
        if ((this.scheduledTime >= 0) && (track.getUrlExpiry() < this.scheduledTime)
                && (position >= this.scheduledTime)) {
            Logger.info(getLogTag(), "handleScheduledTime", "time - " + scheduledTime);
            if (callback != null) {
                callback.onBufferTimerEvent(this.scheduledTime, this);
            }
            this.scheduledTime = -1;
        }
    }

    /**
     * Saves the listened range from the track's start offset to the current position, but only
     * while the track's adjustment is 0.
     */
    private void reportPosition(int position) {
        if (track.getAdjustment() == 0) {
            ManagerRegistry.getSongManager().saveTrackWithRange(track, (int) track.getOffset(),
                    position, this.offline);
        }
    }

    /**
     * start to play internal buffer
     */
    private void playInternal(long startPoint, boolean autoPlay, boolean aCacheable) {
        Logger.info(getLogTag(), "playInternal", "offset - " + startPoint + ", play - " + autoPlay
                + ", byUser - " + aCacheable);
        track.setOffset(startPoint);
        PreparedState prepared = prepare(startPoint);

        Logger.info(getLogTag(), "playInternal", "prepared - " + prepared.ordinal());
        switch (prepared) {
            case PREPARED_REQUEST_CHUNK:
                // internal buffer is empty
                Logger.error(getLogTag(), "playInternal",
                        "there's no prefetched data yet. so return and waiting some chunk from server");
                // No data is present yet; the player waits in buffering mode, and written chunks
                // later allow pokePlay to start it.
                if (autoPlay && (player != null)) {
                    player.buffer();
                }
                break;

            default:
                // The ready state is checked again, then more data is requested and the player
                // buffers when autoplay is on.
                if (!this.readyToPlay) {
                    updateReadyState();
                    Logger.error(getLogTag(), "playInternal", "not ready to play yet. written - "
                            + getFileWritten());

                    // download stream
                    downloadStreamIfPrepared();

                    // pause player
                    if (autoPlay && (player != null)) {
                        player.buffer();
                    }
                } else {
                    Logger.info(getLogTag(), "playInternal", "mState - " + this.state);
                    // A buffer that has already started ignores repeated start requests.
                    switch (this.state) {
                        case STARTED:
                            break;

                        default:
                            Logger.info(getLogTag(), "playInternal", "play - " + filePath);
                            if (player != null) {
                                // The subclass tracker turns the start point into a seek position;
                                // a negative value leaves the player untouched.
                                long seek = this.progress.adjustOffset(startPoint);

                                if (seek < 0) {
                                    Logger.error(getLogTag(), "playInternal",
                                            "offset is under 0. we should download buffer again.");
                                } else {
                                    File file = new File(filePath);
                                    // The player receives the expected full size in bytes, taken
                                    // from the track length, and the bytes written so far.
                                    int duration = BitrateCalculator.bytesForMillis((int) track.getLength(),
                                            (int) track.getBitrate());
                                    boolean playerPrepared = player.prepare(filePath,
                                            (int) track.getBitrate(), duration,
                                            (int) getFileWritten());

                                    Logger.info(getLogTag(), "playInternal", "file exist ? "
                                            + file.exists() + ", prepared - " + playerPrepared);
                                    if (autoPlay && playerPrepared) {
                                        this.state = PlaybackBufferState.STARTED;
                                        // Offline playback does not seek to the start point.
                                        if (!this.offline) {
                                            player.seekTo((int) seek);
                                        }
                                        // The state becomes STARTED even when the controller
                                        // refuses playback; the player only plays when
                                        // isPlayable() allows it.
                                        if (isPlayable()) {
                                            player.play();
                                        }

                                        // update progress tracker
                                        if (this.offline) {
                                            CachedTrack cachedTrack = null;
                                            if (this.cacheManager != null) {
                                                cachedTrack = this.cacheManager
                                                        .findCachedTrack(track.getStationId(),
                                                                track.getTrackId(),
                                                                this.track.getBitrate(),
                                                                this.offline);
                                                this.cacheManager.releaseTrack(cachedTrack);
                                            }

                                            try {
                                                this.progress.updateFromStream(cachedTrack, null);
                                            } catch (NullPointerException npe) {
                                                updateProgressTracker();
                                                if (this.progress != null) {
                                                    this.progress.updateFromStream(cachedTrack, null);
                                                }
                                            }

                                            loadChunk(cachedTrack, null, -200000L);
                                        }

                                        Logger.debug(getLogTag(), "playInternal",
                                                progress.toString());

                                        // reflect start flag
                                        this.pendingStart = false;
                                    }

                                    // profiling
                                    Logger.endProfiling(
                                            getErrorStreamPath(),
                                            Thread.currentThread().getName() + "_"
                                                    + track.toString());

                                }
                            }
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Runs at most once per prepared lifetime; the early return makes repeated calls harmless. The
     * state becomes RELEASED first, so queued messages and late writes are ignored. The stream is
     * closed before dispatchCacheStream reads and deletes the file.
     */
    protected void dispatchRelease(boolean cacheRequest, boolean aSaveStream) {
        if (this.state == PlaybackBufferState.RELEASED) {
            Logger.info(getLogTag(), "dispatchRelease", "already released.");
            return;
        }

        this.state = PlaybackBufferState.RELEASED;
        Logger.info(getLogTag(), "dispatchRelease", "cacheRequest - " + cacheRequest
                + ", cacheable - " + cacheable);
        this.current = false;
        this.readyToPlay = false;
        this.playing = false;

        // Drops any queued start so it cannot run after the player is gone.
        removeMessages(2);
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }

        if (this.errorState != null) {
            this.errorState.markReleased();
        }

        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.outputStream = null;
        }

        onReleased();

        Logger.info(getLogTag(), "dispatchRelease", "end");

        dispatchCacheStream(cacheRequest, aSaveStream);
    }

    /** Hook callback for release subclass specific objects */
    protected void onReleased() {}

    /*****
     * caches the remaining stream and updates the listened information of the
     * track.
     */
    protected void dispatchCacheStream(boolean cacheRequest, boolean aSaveStream) {
        if (this.filePath == null) {
            // prepare was not called.
            Logger.info(getLogTag(), "dispatchCacheStream",
                    "maybe prepare not called case");
            return;
        }

        File file = new File(this.filePath);
        this.track.setUrlExpiry(0);

        // update deep-listen info
        if (isDeepListen()) {
            int duration = getWritePosition();
            // Staying time is added in whole seconds; for example, a write position of 95400 adds
            // 95.
            if (duration > 0) {
                if (this.offline) {
                    OfflineStationTable.getInstance().addStayingTime(this.track.getStationId(),
                            duration / 1000);
                } else {
                    StationTable.getInstance().accumulateStayingTime(this.track.getStationId(),
                            duration / 1000);
                }
            }
        }

        if (file.exists()) {
            // check cacheable option and remaining time
            if (cacheable && cacheRequest && hasEnoughBuffer()) {
                Logger.info(getLogTag(), "dispatchCacheStream", "cache remain stream.");
                onSaveCacheStream(file, this.track, aSaveStream);
            }

            file.delete();
        }

        if (this.offline) {
            OfflineStationTrackTable.getInstance().updateTrackFlags(this.track);
            Logger.info(getLogTag(), "dispatchCacheStream", "updateTrackOffset for offline "
                    + track.getUrlExpiry());
            // Without the save flag, the track's adjustment is reset to 0 and written back, so
            // reportPosition records ranges for it again.
            if (!aSaveStream) {
                Logger.info(getLogTag(), "dispatchCacheStream", "setAdjustmented. for offline");
                track.setAdjustment(0);
                OfflineStationTrackTable.getInstance().updateAdjustment(this.track);
            }
        } else {
            StationTrackTable.getInstance().updateTrackFlags(this.track);
            if (!aSaveStream) {
                track.setAdjustment(0);
                StationTrackTable.getInstance().updateAdjustment(this.track);
            }
        }
    }

    /** Hook to save cache stream file. Mapped to saveCacheStream by default */
    protected void onSaveCacheStream(File file, Track cacheTrack, boolean aSaveStream) {
        int cachedPosition = 0;
        int position = getPosition();
        int remaining = getRemainingTime();

        Logger.debug(getLogTag(), "dispatchCacheStream", "remain time - " + remaining
                + ", position - " + position);
        if (remaining <= 5000) {
            Logger.info(getLogTag(), "dispatchCacheStream", "remain time is under minimum time. "
                    + remaining);
            position = position - 5000;
            if (position <= 0) {
                position = 0;
            }
        }

        // cancel current offset
        if (!aSaveStream) {
            position = 0;
        }

        int cacheTime = saveCacheStream(file, position, aSaveStream);

        if (cacheTime < 0) {
            Logger.error(getLogTag(), "onSaveCacheStream", "cache time is under 0");
        } else {
            cachedPosition = position;
        }
        track.setUrlExpiry((long) cachedPosition);
        Logger.info(getLogTag(), "onSaveCacheStream", "save ? " + this.saveStream + ", position - "
                + cachedPosition + ", cacheTime - " + cacheTime);
    }

    /**
     * Online with a network, an incomplete prepared stream downloads from the tracked offset;
     * otherwise the buffer is simply marked ready. Offline, the download is handed to the subclass
     * whatever the network state, and online without a network nothing happens.
     */
    private void downloadStreamIfPrepared() {
        if (NetworkUtils.isNetworkAvailable() && !this.offline) {
            if (this.prepared && !this.progress.isFinished()) {
                Logger.error(getLogTag(), "downloadStreamIfPrepared", "download requested!!!");
                downloadFrom(getDownloadOffset());
            } else {
                this.readyToPlay = true;
                Logger.info(getLogTag(), "downloadStreamIfPrepared",
                        "not prepared or full stream. prepare - " + this.prepared);
            }
        } else {
            if (this.offline) {
                downloadFrom(getDownloadOffset());
            } else {
                Logger.error(getLogTag(), "downloadStreamIfPrepared", "no connections");
            }
        }
    }

    /**
     * Keeps a copy of the file, deletes the prefetched track, marks the stream as incomplete, and
     * then does a clean restart at position 0 without caching.
     */
    @Override
    public void onPrepareFailed(String filePath) {
        Logger.info(getLogTag(), "onSourceError",
                "maybe it's invalid files. so refereh it.");
        saveErrorStream(filePath, "error");
        if (cacheManager != null) {
            this.cacheManager.deletePrefetchedTrack(this.track.getStationId(), this.track.getTrackId(),
                    this.track.getBitrate());
        }

        this.progress.setFinished(false);
        retry(false, 0, true, true);
    }

    @Override
    public void onNoHeaderFound() {}

    /**
     * May return null; prepare() and playInternal then try to rebuild the tracker.
     */
    protected abstract BufferPosition createOnlineProgress();

    protected abstract BufferPosition createOfflineProgress();

    /**
     * Called by an online prepare() when too little data is present.
     */
    protected abstract void requestChunk();

    protected abstract String getName();

    /**
     * Returns the number of bytes loaded into the file; a result of zero or less is treated as no
     * data.
     */
    protected abstract int loadChunk(CachedTrack cachedTrack, PrefetchEntry entry, long startPoint);

    /**
     * A negative return marks the save as failed, and onSaveCacheStream then stores position 0.
     */
    protected abstract int saveCacheStream(File file, int position, boolean aSaveStream);

    /**
     * Asked on each poll with the current write position.
     */
    protected abstract boolean shouldDownload(int writePosition);

    /**
     * Receives the download offset from the progress tracker.
     */
    protected abstract void downloadFrom(long seek);

    /**
     * With caching enabled, a crypto instance is built from the configured algorithm for this
     * station and track; otherwise crypto is cleared.
     */
    protected void loadCrypto() {
        if (isCacheEnabled()) {
            this.crypto = CryptoFactory.createCrypto(
                    MusicRadioFeature.getInstance().getCryptoAlgorithm(), getTrack()
                            .getStationId(), getTrack().getTrackId(), null);
            Logger.info(getLogTag(), "loadCrypto", "crypto is loaded");
            Logger.debug(getLogTag(), "loadCrypto", "crypto - " + this.crypto);
        } else {
            this.crypto = null;
        }
    }

    protected void logMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) MusicRadioApp.getAppContext()
                .getSystemService(Context.ACTIVITY_SERVICE);

        int largeAmount = activityManager.getLargeMemoryClass();
        int normalAmount = activityManager.getMemoryClass();
        // maxMemory() is in bytes, and dividing twice by 1024 gives megabytes, the same unit as
        // the two memory classes above.
        long allowedMax = Runtime.getRuntime().maxMemory() / 1024 / 1024;

        Logger.info(getLogTag(), "makeCacheByte", "largeAmount  = " + Integer.toString(largeAmount));
        Logger.info(getLogTag(), "makeCacheByte", "normalAmount = " + Integer.toString(normalAmount));
        Logger.info(getLogTag(), "makeCacheByte", "allowedMax   = " + Long.toString(allowedMax));
    }

    /**
     * Runs on the handler's looper after a premature END. It checks at run time that the buffer is
     * still not released and is playable, then does a non-clean retry with autostart.
     */
    private class RetryRunnable implements Runnable {
        private int position = 0;

        RetryRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            Logger.info(getLogTag(), "RetryRunnable", "try to resume. position - " + this.position);
            if (isNotReleased() && isPlayable()) {
                retry(true, this.position, false, true);
            }
        }
    }

    /**
     * Does nothing unless the buffer is current. A clean retry releases with saving, resets,
     * reactivates and queues a start, autoplaying if the player was playing or a start was
     * pending. Otherwise a new player is opened on the same file, seeked and optionally played,
     * and any exception is printed.
     */
    @Override
    public synchronized void retry(boolean cacheRequest, int position, boolean cleanly,
            boolean autoStart) {
        boolean playing = false;
        Logger.info(getLogTag(), "retry", "position - " + position + ", init - " + cleanly
                + ", play - " + autoStart);
        if (!this.current) {
            Logger.error(getLogTag(), "retry", "it's not current track");
        } else {
            if (cleanly) {
                // re - init
                // TODO : SHOULD BE TESTED
                playing = isPlayerPlaying() || this.pendingStart;
                // dispatchRelease clears current, so the value captured here decides whether
                // activate() restores it; start2 refuses to queue a start without it.
                boolean current = isCurrent();
                dispatchRelease(cacheRequest, true);
                reset();
                if (current) {
                    activate();
                }
                start2(playing, position, false);
            } else {
                // try to recovery
                try {
                    player.release();
                    player = RadioPlayerFactory.createRadioPlayer(context, playerType, cache.getPlayer(), cache, this);
                    int max = BitrateCalculator.bytesForMillis((int) track.getLength(),
                            (int) track.getBitrate());
                    player.prepare(this.filePath,
                            (int) track.getBitrate(), max, (int) getFileWritten());
                    // A position of 0 or less goes through seekToFirst, which also resets listen
                    // mode and halfPlayed.
                    if (position <= 0) {
                        seekToFirst();
                    } else {
                        player.seekTo(position);
                        this.progress.setOffset(position);
                        if (callback != null) {
                            callback.onTrackReady(this);
                        }
                    }
                    if (autoStart) {
                        player.play();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The copy is named from station, track, bitrate and the given code, separated by triple
     * underscores.
     */
    @SuppressLint("SdCardPath")
    private void saveErrorStream(String filePath, String code) {
        Logger.error(getLogTag(), "saveErrorStream", "copy error stream file");

        long currentTime = ServerTime.getAdjustedTimeMillis();
        long expireTime = ServerTime.parseTime("2015-06-23 00:00:00");
        // The copy happens only with caching on and either test mode on or the current
        // time before the parsed cutoff. The 50 ms sleep follows the copy.
        if (this.cacheEnabled && (MusicRadioFeature.getInstance().isTestMode() || (currentTime < expireTime))) {
            FileUtils.copyFile(
                    filePath,
                    "/mnt/sdcard/log/" + this.track.getStationId() + "___"
                            + this.track.getTrackId() + "___" + this.track.getBitrate() + "___"
                            + code + "___original");
            SystemClock.sleep(50);
        }
    }

    @Override
    public void setErrorStreamPath(String errorStreamPath) {
        this.errorStreamPath = errorStreamPath;
    }

    public String getErrorStreamPath() {
        return this.errorStreamPath;
    }

    /**
     * Returns null when there is no cached track or no file path. A valid algorithm with a crypto
     * instance gives a decrypting stream; otherwise the file is opened as a plain stream, which
     * throws FileNotFoundException if it is missing.
     */
    protected InputStream openStream(CachedTrack cachedTrack) throws FileNotFoundException {
        InputStream is = null;
        if ((cachedTrack != null) && (cachedTrack.getFilePath() != null)) {
            if (!CryptoFactory.Algorithm.INVALID.equals(cachedTrack.getAlgorithm())) {
                Crypto crypto = CryptoFactory.createCrypto(cachedTrack.getAlgorithm(),
                        this.track.getStationId(), this.track.getTrackId(), null);
                if (crypto != null) {
                    return crypto.openInputStream(cachedTrack.getFilePath());
                }
            }

            is = new FileInputStream(cachedTrack.getFilePath());
        }
        return is;
    }
}
