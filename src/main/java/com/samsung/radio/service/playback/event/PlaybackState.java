package com.samsung.radio.service.playback.event;

import com.samsung.radio.model.Track;

/**
 * The Interface PlaybackState.
 */
public interface PlaybackState {

    /**
     * Gets the track info of which event owned.
     * 
     * @return the track
     */
    public Track getTrack();

    /**
     * Gets the position of the event.
     * 
     * @return the position
     */
    public int getPosition();
}
