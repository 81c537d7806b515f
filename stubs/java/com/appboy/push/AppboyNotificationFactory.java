/*
 * Stand-in for the Appboy SDK (com.appboy, not served): only the members the app calls, doing plain
 * local work (no marketing server).
 */
package com.appboy.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appboy.IAppboyNotificationFactory;
import com.appboy.configuration.XmlAppConfigurationProvider;

/**
 * Builds a plain notification from the push title ("t") and text ("a"); opening it sends the SDK's push-opened
 * broadcast (<package>.intent.APPBOY_NOTIFICATION_OPENED) with the push extras and, under "extra", the Appboy
 * key-value pairs.
 */
public class AppboyNotificationFactory implements IAppboyNotificationFactory {
    private static final AppboyNotificationFactory instance = new AppboyNotificationFactory();
    private static int nextRequest;

    public static AppboyNotificationFactory getInstance() {
        return instance;
    }

    @Override
    public Notification createNotification(XmlAppConfigurationProvider configurationProvider, Context context,
            Bundle notificationExtras, Bundle appboyExtras) {
        if (notificationExtras == null) {
            return null;
        }
        // Only the title, text, icon, auto-cancel and open intent are set; the real factory also
        // applies the push's channel, image and style settings from the extras.
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.stat_notify_chat);
        builder.setContentTitle(notificationExtras.getString("t"));
        builder.setContentText(notificationExtras.getString("a"));
        builder.setAutoCancel(true);
        Intent opened = new Intent(context.getPackageName() + ".intent.APPBOY_NOTIFICATION_OPENED")
                .setPackage(context.getPackageName()).putExtras(notificationExtras);
        if (appboyExtras != null) {
            opened.putExtra("extra", appboyExtras);
        }
        builder.setContentIntent(PendingIntent.getBroadcast(context, nextRequest++, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return builder.build();
    }
}
