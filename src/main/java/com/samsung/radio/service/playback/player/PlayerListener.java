package com.samsung.radio.service.playback.player;

/**
 * Called when events happen in Player's lifecycle
 * 
 */
public interface PlayerListener {
    /** Called when the player state changes */
    void onStateChanged(IRadioPlayer.State updatedState);

    /**
     * Lets the listener know that player stopped
     */
    void onPlaybackStopped();

    /** Called when preparing the given file failed */
    void onPrepareFailed(String path);

}
