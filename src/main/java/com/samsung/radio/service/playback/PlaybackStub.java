package com.samsung.radio.service.playback;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Interface encapsulating required functionaliy of the playback service.
 */
public interface PlaybackStub extends PlaybackSystemChangeReceiver.SystemChangeListener {

    /**
     * Lifecycle callback: service was created
     * 
     */
    void onServiceCreated();

    /**
     * Lifecycle callback: service was destroyed
     * 
     */
    void onServiceDestroyed();

	/**
	 * Lifecycle callback: device is shutting down
	 * 
	 */
    void handleShutdown();

	/**
	 * True if plays
	 */
	boolean isPlaying2();

	/**
	 * True if buffers
	 */
	boolean isBuffering2();
	
	/**
	 * Get ID of the station associated with the currently active track
	 */
	String getCurrentStationId();
	
	/**
	 * Get Name of station associated with currently active track
	 */
	String getCurrentStationName();

	/**
	 * Get ID of currently playing track
	 */
	String getCurrentTrackId();

	/**
	 * Get Title of currently playing track
	 */
	String getCurrentTrackTitle();

	/**
	 * Get Artist of currently playing track
	 */
    String getCurrentTrackArtist();

	/**
	 * Get album of currently playing track
	 */
	String getCurrentAlbumName();

	/**
	 * Get URL of Image for currently active track
	 */
    String getCurrentImageUrl();

	/**
	 * URL of audio content
	 */
    String getCurrentAudioUrl();

	/**
	 * URL of http stream source
	 */
    String getCurrentStreamUrl();

	/**
	 * True if shuffle is enabled (applies to multimedia)
	 */
	boolean isShuffleEnabled();

	/**
	 * True if repeat is enabled (applies to multimedia)
	 */
	boolean isRepeatEnabled();

    /**
     * Get current playback state
     */
    int getPlaybackState();

	/**
     * Get information about stub capabilities
     * 
	 * @return capabilities of this stub
	 */
	StubCapabilities getStubCapabilities();

	/**
	 * Create PendingIntent for notification
	 * 
	 * @param context
	 * @param intentExtra
	 * @param requestCode
	 */
    PendingIntent createPendingIntent(Context context, int intentExtra, int requestCode);

	/**
	 * True if handles binding for intent
	 * 
	 * @param intent
	 * @return true if handles binding for intent
	 */
	boolean handlesBinding(Intent intent);

	/**
	 * Get current binder
	 */
	IBinder getBinder();

	/**
	 * True if this stub handless the command
	 * 
	 * @param intent
	 */
	boolean handlesCommand(Intent intent);

	/**
	 * Lifecycle callback: release resources when the service stops
	 */
	void release();

	/**
	 * Lifecycle callback: process kill was scheduled
	 * 
	 */
    void onEnterBackground();

	/**
	 * Lifecycle callback: scheduled process kill was cancelled
	 * 
	 */
    void onExitBackground();

	/**
     * Describes stub capabilities
     */
	interface StubCapabilities {
		boolean isBindable();
		boolean isStartable();
	}
}
