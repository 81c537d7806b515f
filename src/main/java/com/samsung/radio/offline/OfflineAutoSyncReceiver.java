/*
 * Keeps the offline auto-sync alarm alive across system events. A time zone change registers a
 * fresh default time, picked at random between 02:00 and 04:59. Boot completion re-registers the
 * time saved by the last schedule. Nothing happens unless OfflineManager reports the offline
 * playback feature, and a null intent or any other action is ignored.
 */
package com.samsung.radio.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.radio.util.Logger;

import java.util.Calendar;

public class OfflineAutoSyncReceiver extends BroadcastReceiver {

    private static final String TAG = OfflineAutoSyncReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!OfflineManager.getInstance().hasOfflinePlaybackFeature()) {
            Logger.error(TAG, "[OfflineAutoSyncReceiver]", "return due to no offline playback feature");
            return;
        }
        
        if (intent != null) {
            final String action = intent.getAction();
            Logger.info(TAG, "[OfflineAutoSyncReceiver] Intent received-", "Action : "
                    + action);
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
                Logger.info(TAG, "[OfflineAutoSyncReceiver]", "Time zone has changed");
                OfflineManager.getInstance().registerDefaultAutoSyncSchedule();
            } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                Logger.info(TAG, "[OfflineAutoSyncReceiver]", "Phone booting completed, registering auto sync schedule");
                // This is null when no time was saved, for example after unregistering, so the
                // register call below fails and logs an error.
                Calendar cal = OfflineManager.getInstance().getLastAutoSyncTime();
                if(!OfflineManager.getInstance().registerOfflineAutoSyncSchedule(cal)) {
                    Logger.error(TAG, "[OfflineAutoSyncReceiver]", "Failed to register a schedule");
                }
            }
        }
    }
}
