/*
 * Chooses which screen a tapped push opens and starts it from the receiver. The popup check comes
 * first, then the deep link, then the main screen, and the push extras are copied onto whichever
 * intent wins.
 */
package com.samsung.radio.appboy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.MusicRadioPushPopupActivity;
import com.samsung.radio.util.Logger;

/**
 * Receives the opening of an Appboy push notification: opens the push popup where the push asks
 * for one ("display_option" in its Appboy extras), else its deep link ("uri" extra) or the main
 * screen, handing the push extras on.
 */
public class AppboyBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = AppboyBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String deepLink = (extras != null) ? extras.getString("uri") : null;
        Logger.debug(TAG, "onReceive", "push opened, deep link : " + deepLink);

        Intent open;
        if (AppboyNotificationHelper.getInstance().shouldShowPopup(extras != null ? extras.getBundle("extra") : null)) {
            open = new Intent(context, MusicRadioPushPopupActivity.class);
        } else if (deepLink != null) {
            open = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            // Keeps the deep link inside this app instead of letting other apps resolve it.
            open.setPackage(context.getPackageName());
        } else {
            open = new Intent(context, MusicRadioMainActivity.class);
        }
        if (extras != null) {
            open.putExtras(extras);
        }
        // NEW_TASK is required to start an activity from a receiver context; SINGLE_TOP makes a
        // matching activity already on top receive the intent instead of a new copy being created.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(open);
    }
}
