/*
 * Broadcast receiver registered at runtime by its owner that turns four system broadcasts
 * (connectivity, shutdown, volume change and audio becoming noisy) into calls on the single
 * SystemChangeListener given at construction. Connectivity broadcasts are resolved to the current
 * active network and its state before the listener is called. Each register call needs a matching
 * unregister on the same context.
 */
package com.samsung.radio.service.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.samsung.radio.util.Logger;

/**
 * Observes volume and network changes
 */
public class PlaybackSystemChangeReceiver extends BroadcastReceiver {
    private static final String TAG = PlaybackSystemChangeReceiver.class.getSimpleName();

    /**
     * Callback interface for events of interest
     */
    public interface SystemChangeListener {
        /**
         * System volume changed
         */
        void onSystemVolumeChanged();

        /**
         * Network state changed
         * 
         * @param networkInfo active network, may be null
         * @param state state of the active network
         */
        void onNetworkStateChanged(NetworkInfo networkInfo, State state);

        /**
         * Headphone disconnected
         */
        void onBecomingNoisy();

        /**
         * Device is shutdown
         */
        void onShutdown();
    }

    /**
     * If null, every broadcast is logged as an error and dropped.
     */
    private SystemChangeListener listener = null;

    /**
     * Create new instance
     * 
     * @param listener callback for system changes
     */
    public PlaybackSystemChangeReceiver(SystemChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Register receiver
     * 
     * @param context
     */
    public void register(Context context) {
        // A fresh filter is built on each call from createIntentFilter, so the registered actions
        // always match that method.
        context.registerReceiver(this, this.createIntentFilter());
    }

    /**
     * Unregister receiver
     * 
     * @param context
     */
    public void unregister(Context context) {
        // Android throws IllegalArgumentException if this receiver is not registered with the
        // given context.
        context.unregisterReceiver(this);
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug(TAG, "onReceive", "action - " + action);

        if (null == this.listener) {
            Logger.error(TAG, "onReceive", "callback is null!!");
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

            ConnectivityManager connect = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, this is null, and the listener gets null info with state
            // UNKNOWN; otherwise it gets the network's own state, for example CONNECTED.
            NetworkInfo currentNetwork = connect.getActiveNetworkInfo();
            State currentState = State.UNKNOWN;

            if (null != currentNetwork) {
                currentState = currentNetwork.getState();
            }

            this.listener.onNetworkStateChanged(currentNetwork, currentState);
        }
        else if (Intent.ACTION_SHUTDOWN.equals(action)) {
            this.listener.onShutdown();
        } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
            this.listener.onSystemVolumeChanged();

        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            this.listener.onBecomingNoisy();
        }
    }

    /**
     * @return filter for the observed system events
     */
    public IntentFilter createIntentFilter() {
        // Each action added here has a branch in onReceive; an action added without a branch would
        // only be logged.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SHUTDOWN);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        return filter;
    }
}
