/*
 * Relays the radio's player, prefetch, error, account and offline broadcasts to one
 * SAMusicRadioProviderImpl without inspecting them. createIntentFilter and getBindPermission
 * supply the filter and the sender permission for registering this receiver. Every matching intent
 * then reaches provider.onMusicStatusChanged unchanged.
 */
package com.samsung.radio.saproviders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

/**
 * Hands the radio's player, service and account broadcasts to the watch provider, which turns
 * them into messages for the watch.
 */
public class SAMusicRadioReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "[MILK]" + SAMusicRadioReceiver.class.getSimpleName();

    /**
     * Only these sixteen actions go into the filter, so an intent with any other action never
     * reaches onReceive. A broadcast the provider should see must be added here.
     */
    private static final String[] ACTIONS = {
            "com.samsung.radio.service.player.track_changed",
            "com.samsung.radio.service.player.state_changed",
            "com.samsung.radio.service.player.source_updated",
            "com.samsung.radio.service.player.volume_changed",
            "com.samsung.radio.service.prefetch.notify_prefetch_done",
            "com.samsung.radio.service.player.exit",
            "com.samsung.radio.service.player.error_report",
            "com.samsung.radio.service.error_report",
            "com.samsung.radio.service.playing.error_report",
            "com.samsung.radio.service.player.dormancy_timer",
            "com.samsung.radio.service.indicate_change_country",
            "com.samsung.radio.service.indicate_close_error_dialog",
            "com.samsung.radio.service.indicate_app_update_check",
            "com.samsung.radio.service.system_state_changed",
            "com.samsung.radio.account.ACTION_LOGIN_RESULT",
            "com.samsung.radio.offline.offline_mode_changed"
    };

    /**
     * Set once in the constructor and shared by every delivery, so all intents go to this one
     * provider.
     */
    private final SAMusicRadioProviderImpl provider;

    public SAMusicRadioReceiver(SAMusicRadioProviderImpl provider) {
        this.provider = provider;
    }

    /**
     * Builds a new filter on each call, holding every entry of ACTIONS.
     */
    public IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        return filter;
    }

    /** Only the radio app itself (holding its service permission) may send these. */
    public String getBindPermission() {
        return "com.samsung.radio.service.permission.BIND_RADIOSERVICE";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // No action is checked here, so the provider must tell the broadcasts apart itself. A
        // RemoteException from it is logged and swallowed, so a failed call ends this delivery
        // without leaving onReceive.
        try {
            provider.onMusicStatusChanged(intent);
        } catch (RemoteException e) {
            Logger.error(LOG_TAG, "onReceive", "service call failed - " + e);
        }
    }
}
