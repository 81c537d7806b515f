/*
 * Builds the playback buffer for a track in two steps. The codec label picks the stream parser
 * (M4A, MP3, or AAC for anything else), and the buffer type picks the buffer class that wraps it.
 * Auto is resolved at call time from the feature settings and the country code, falling back to
 * the static default type. Every buffer gets the shared usePrefetch flag. Alongside sits a buffer
 * whose queries answer false, 0 or a placeholder track and whose commands do nothing.
 */
package com.samsung.radio.service.playback.buffer;

import android.content.Context;
import android.os.Looper;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.model.Track;
import com.samsung.radio.service.playback.buffer.stream.AbstractStreamBuffer;
import com.samsung.radio.service.playback.buffer.stream.AacStreamBuffer;
import com.samsung.radio.service.playback.buffer.stream.M4aStreamBuffer;
import com.samsung.radio.service.playback.buffer.stream.Mp3StreamBuffer;
import com.samsung.radio.service.playback.buffer.stream.StreamBuffer;
import com.samsung.radio.service.playback.player.PlayerListener;

/**
 * 버퍼 생성을 처리하기 위한 Factory.
 *
 */
public class PlaybackBufferFactory {

    /**
     * Each named type maps to one buffer class in createBufferOfType. Auto maps to none and is
     * resolved in createBufferForCodec.
     */
    public enum BufferType {
        Auto,
        PartialCache,
        FullCache,
        FullCachePartialLoad,
        FullCacheCrypto,
    }
    
    /**
     * Used for Auto whenever the partial-cache conditions do not hold.
     */
    private static BufferType defaultType = BufferType.FullCache;
    /**
     * Passed to every buffer this factory builds.
     */
    private static boolean usePrefetch = true;

    //
    // factory methods
    //
    
    public static PlaybackBuffer createBuffer(BufferType bufferType, Context context, Looper eventLooper, PlayerListener listener, BufferManager manager, boolean autoStart, Track track) {
        // The codec comes from the label of the current audio-quality setting, so the stream
        // parser follows that setting and not the track.
        return createBufferForCodec(bufferType, context, eventLooper, listener, manager, autoStart, track, SettingsFragment.getAudioQuality().getLabel());
    }
    
    public static PlaybackBuffer createBufferForCodec(BufferType bufferType, Context context, Looper eventLooper, PlayerListener listener, BufferManager manager, boolean autoStart, Track track, String codec) {
        AbsPlaybackBuffer playbackBuffer = null;

        // A null track yields null, and no parser or buffer is built.
        if (track != null) {
            // create StreamBuffer
            AbstractStreamBuffer sb = null;
            if ("M4A".equalsIgnoreCase(codec)) {
                sb = new M4aStreamBuffer();
            } else if ("MP3".equalsIgnoreCase(codec)) {
                sb = new Mp3StreamBuffer();
            } else {
                // Any label other than M4A or MP3, including unknown labels, gets the AAC parser.
                sb = new AacStreamBuffer();
            }

            // create Buffer
            switch (bufferType) {
                // FullCacheCrypto is listed here, so asking for it builds the crypto buffer
                // directly.
                case PartialCache:
                case FullCache:
                case FullCachePartialLoad:
                case FullCacheCrypto:
                    playbackBuffer = createBufferOfType(bufferType, context, eventLooper, listener, manager, sb, autoStart, track, usePrefetch);
                    break;
                default: // Auto or any other type
                    String country = MusicRadioFeature.getInstance().getCountryCode();
                    // Partial cache is used when previous-track playback is unsupported or the
                    // country code is CN, compared without case. In every other case
                    // playbackBuffer is still null here, so the default type is built next.
                    if (PlaybackBufferFactory.isPreviousPlayUnsupported() || country.equalsIgnoreCase("CN")) {
                        playbackBuffer = createBufferOfType(BufferType.PartialCache, context, eventLooper, listener, manager, sb, autoStart, track, usePrefetch);
                    }

                    if (null == playbackBuffer) {
                        playbackBuffer = createBufferOfType(defaultType, context, eventLooper, listener, manager, sb, autoStart, track, usePrefetch);
                    }
                    break;
             }
        }
        return playbackBuffer;    
    }


    /**
     * type에 따른 버퍼를 생성한다.
     *
     * @param type buffer type
     * @param context
     * @param eventLooper
     * @param listener
     * @param streamBuffer
     * @param autoStart
     * @param track
     * @return AbsPlaybackBuffer
     */
    private static AbsPlaybackBuffer createBufferOfType(BufferType type, Context context, Looper eventLooper, PlayerListener listener, BufferManager manager, StreamBuffer streamBuffer, boolean autoStart, Track track, boolean usePrefetch) {
        AbsPlaybackBuffer buffer = null;

        switch (type) {
            case PartialCache:
                buffer = new PartialBuffer(context, eventLooper, listener, manager, streamBuffer, autoStart, track, usePrefetch);
                break;
            case FullCache:
                buffer = new FullStreamBuffer(context, eventLooper, listener, manager, streamBuffer, autoStart, track, usePrefetch);
                break;
            case FullCachePartialLoad:
                buffer = new FullCachePartialLoadBuffer(context, eventLooper, listener, manager, streamBuffer, autoStart, track, usePrefetch);
                break;
            case FullCacheCrypto:
                buffer = new CryptoPlaybackBuffer(context, eventLooper, listener, manager, streamBuffer, autoStart, track, usePrefetch);
                break;
            // Any type without its own case, such as Auto, builds a partial buffer.
            default:
                buffer = new PartialBuffer(context, eventLooper, listener, manager, streamBuffer, autoStart, track, usePrefetch);
                break;
        }

        return buffer;
    }

    /**
     * 이전곡 재생 기능 사용하지 않을 경우로 Partial Cache 버퍼를 사용한다.
     * 해당 경우를 제외하고는 새로운 버퍼를 이용한다.
     *
     * @return boolean
     */
    public static boolean isPreviousPlayUnsupported() {
        // Reads the PreviousPlay feature flag and inverts it, so true means the feature is off.
        return !MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.PreviousPlay);
    }

    //
    // Empty Buffer
    //
    private static PlaybackBuffer EMPTY_BUFFER = new PlaybackBuffer() {
        
        // A fixed placeholder track, so getTrack on this buffer never returns null.
        private Track track = Track.create("temp", "temp");

        // Every query on this buffer answers false or 0 and every command does nothing, so it can
        // be called like a live buffer without playing anything.
        @Override
        public boolean isDeepListen() {
            return false;
        }

        @Override
        public void resume() {
        }

        @Override
        public boolean isPlayerBuffering() {
            return false;
        }

        @Override
        public boolean isHalfPlayed() {
            return false;
        }

        @Override
        public boolean isCurrent() {
            return false;
        }

        @Override
        public Track getTrack() {
            return track;
        }

        @Override
        public int getRemainingTime() {
            return 0;
        }

        @Override
        public int getPosition() {
            return 0;
        }

        @Override
        public void pausePlayer() {
        }

        @Override
        public boolean seekToFirst() {
            return false;
        }

        @Override
        public void retry(boolean isPlayAllow, int futureStartTime, boolean needFlush, boolean isRetry) {
        }

        @Override
        public void activate() {
        }

        @Override
        public void start2(boolean autoStartPlay, long startPosition, boolean cacheable) {
        }

        @Override
        public void releaseWithOptions(boolean isInError, boolean clearCache, boolean resetSong) {
        }

        @Override
        public void requestRelease(boolean isInError, boolean clearCache) {
        }

        @Override
        public void schedulePoll() {
        }

        @Override
        public void setScheduledTime(long scheduledTime) {
        }

        @Override
        public void setController(BufferSizeProvider controller) {
        }

        @Override
        public boolean isOffline() {
            return false;
        }

        /* (non-Javadoc)
         * @see com.samsung.radio.service.playback.buffer.PlaybackBuffer#setErrorStreamPath(java.lang.String)
         */
        @Override
        public void setErrorStreamPath(String streamPath) {
        }

        @Override
        public boolean updateTrack(Track track) {
            return false;
        }

        @Override
        public boolean isFullStream() {
            return false;
        }

        @Override
        public boolean isPlayerPlaying() {
            return false;
        }

        // Answering false means this buffer always reads as released.
        @Override
        public boolean isNotReleased() {
            return false;
        }

        @Override
        public boolean hasEnoughBuffer() {
            return false;
        }

        @Override
        public void setSessionId(String sessionId) {
        }
    };
    
}
