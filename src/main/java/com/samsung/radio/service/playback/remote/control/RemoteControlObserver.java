package com.samsung.radio.service.playback.remote.control;

import android.net.NetworkInfo;

import com.samsung.radio.service.playback.PlaybackStub;

/**
 * Callbacks for anything that shows playback state outside the app, such as the home screen widget
 * or Bluetooth.
 */
public interface RemoteControlObserver {
    /**
     * When metadata changed
     *
     * @param service playback service object
     * @param playbackContext playback context
     * @param isTrackChanged true if the track has changed
     */
    void onMetadataChanged(PlaybackStub service, TrackInfo playbackContext,
            boolean isTrackChanged);

    /**
     * When only cover art is changed
     *
     * @param service playback service object
     * @param playbackContext playback context
     */
    void onCoverArtChanged(PlaybackStub service, TrackInfo playbackContext);

    /**
     * When network state changed
     *
     * @param networkInfo changed network info
     * @param state network state
     */
    void onNetworkStateChanged(NetworkInfo networkInfo, NetworkInfo.State state);

    /**
     * To check if the controller has UI in phone device.
     *
     * @return if the notifier will display UI in phone, return true
     */
    boolean hasPhoneDeviceUI();

    /** release the resources and unregister listener if necessary */
    void release();
}
