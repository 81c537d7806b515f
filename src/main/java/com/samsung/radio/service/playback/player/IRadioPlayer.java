package com.samsung.radio.service.playback.player;

/**
 * Playback contract; each implementation checks its current State and ignores calls that do not
 * fit it.
 */
public interface IRadioPlayer {
    public enum State {
        /** when created/reset() is called, but prepare is not yet called */
        IDLE,
        /**
         * Never set by RadioPlayer itself.
         */
        STOPPED,
        /** when playback paused */
        PAUSED,
        /** playing audio now */
        STARTED,
        /**
         * Counts as playing: isPlaying() is true in this state.
         */
        BUFFERING,
        PREPARING,
        PREPARED,
        /**
         * Playback completed
         */
        END,
        /**
         * When error happens
         */
        ERROR
    }

    /**
     * Pause playback.
     * @return true if successfully paused, false otherwise
     */
    boolean pause();

    /**
     * Begin playback.
     */
    void play();

    /**
     * Seek to position
     * @param position - position in milliseconds
     */
    void seekTo(int position);

    /** Begin buffering */
    void buffer();

    /**
     * Resume paused playback
     * 
     * @return true if successfully resumed, false otherwise
     */
    boolean resume();

    /** Release the player resources. Release happens asynchronously */
    void release();

    /**
     * blocking call, slow!!
     * 
     * @param source - the path of the file to play
     * @param outStartByte - the start byte
     * @param headerPadding - the header padding size
     * @param sampleRate - The sample rate of the file to be played
     * @return - true, if prepare finishes successfully, otherwise false
     */
    boolean prepare(String source, int outStartByte, int headerPadding, int sampleRate);

    /** Current song position in milliseconds */
    int getPosition();

    /** Returns true if state is STARTED or BUFFERING */
    boolean isPlaying();

    /** Is it buffering now */
    boolean isBuffering();

    /**
     * Lets the client acquire a lock to prevent modifications to the player.
     * 
     * @param isLocked - true to acquire an exclusive lock, false to release
     */
    void setLocked(boolean isLocked);

    /**
     * Flag derived from the persist.sys.media.use-awesome system property
     */
    boolean isAwesomeEnabled();

}
