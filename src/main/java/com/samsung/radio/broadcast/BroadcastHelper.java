/*
 * Thin static wrappers over Context broadcast calls. One send is limited to receivers that hold
 * the radio-service bind permission, and the other reaches every receiver, including stopped
 * packages. The remaining pair registers or unregisters a receiver.
 */
package com.samsung.radio.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BroadcastHelper {
    public static void sendWithPermission(Context context, Intent broadcast) {
        context.sendBroadcast(broadcast, "com.samsung.radio.service.permission.BIND_RADIOSERVICE");
    }

    public static void sendWithFlags(Context context, Intent broadcast) {
        // addFlags changes the caller's Intent in place, so the flag stays set if that same intent
        // is sent again later.
        broadcast.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(broadcast);
    }

    public static void registerReceiver(Context context, IntentFilter filter, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
