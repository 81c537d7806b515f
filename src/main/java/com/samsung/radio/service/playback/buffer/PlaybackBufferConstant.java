package com.samsung.radio.service.playback.buffer;

import com.samsung.radio.service.util.BitrateCalculator;

/**
 * Global constants of the playback buffer.
 */
public interface PlaybackBufferConstant {

    /**
     * Buffer size in bytes for 40 seconds of audio at bitrate 64.
     */
    int BUFFER_SIZE = BitrateCalculator.bytesForMillis(40 * 1000, 64);

    /**
     * Playback state which indicates the current state of playback buffer.
     */
    public enum PlaybackBufferState {
        INITIALIZED,
        ERROR,
        RELEASED,
        PREPARED,
        STARTED,
        PAUSED
    }
    

    /**
     * Listen mode enumerate. It indicates the user's listen level by a
     * threshold of the buffer's current position.
     */
    public enum ListenMode {

        /**
         * Thresholds are in the same time unit as the buffer position; preview starts at 0, listen
         * at 1000 and deep listen at 5 * 1000.
         */
        PREVIEW_MODE(0),
        LISTEN_MODE(1000),
        DEEP_LISTEN_MODE(5 * 1000);

        /**
         * Kept in ascending threshold order so callers can walk the list from the lowest listen
         * level upward.
         */
        private static final ListenMode[] MODE_LIST = {
            PREVIEW_MODE, LISTEN_MODE, DEEP_LISTEN_MODE
        };

        private int threshold = 0;

        ListenMode(int threshold) {
            this.threshold = threshold;
        }

        public int getThreshold() {
            return this.threshold;
        }

        /**
         * Returns the shared array itself, so a caller that writes into it changes the list for
         * every later caller.
         */
        public static ListenMode[] getListenModeList() {
            return MODE_LIST;
        }
    }


    public enum PreparedState {
        PREPARED_FAIL_URL_NOT_EXIST,RREPARED_NORMAL,PREPARED_FAIL,PREPARED_PREFETCH,PREPARED_REQUEST_CHUNK;
    }
    
    /**
     * Playback option class. It defines the playback option.
     * 
     */
    public static class PlaybackOptions {

        private long startPosition;
        private boolean autoPlay;
        private boolean cacheable;

        private PlaybackOptions() {
        }

        /**
         * The only way to build options; the values are fixed once created because no setters
         * exist.
         */
        public static PlaybackOptions create(boolean autoPlay, long startPosition, boolean cacheable) {
            PlaybackOptions options = new PlaybackOptions();
            options.autoPlay = autoPlay;
            options.startPosition = startPosition;
            options.cacheable = cacheable;
            return options;
        }

        public boolean isAutoPlay() {
            return autoPlay;
        }

        public long getStartPosition() {
            return startPosition;
        }
        
        public boolean isCacheable() {
            return cacheable;
        }
    }
}
