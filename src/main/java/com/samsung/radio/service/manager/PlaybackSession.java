package com.samsung.radio.service.manager;

import com.samsung.radio.service.playback.PlaybackSource;

/**
 * Marker interface for a playback session.
 */
public interface PlaybackSession extends PlaybackSource {
}
