/*
 * Receives deep-link broadcasts and hands each intent to the shared DeepLinkHandler. The handler's
 * boolean result only picks which debug message is logged, so nothing is reported back to the
 * sender.
 */
package com.samsung.radio.service.deeplink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.radio.deeplink.DeepLinkHandler;
import com.samsung.radio.util.Logger;

/**
 * DeepLink Intent receiver of Music Radio app.
 */
public class MusicRadioDeepLinkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is passed on instead of the receiver's own context, so anything
        // the handler keeps refers to the app-wide context.
        Context _context = context.getApplicationContext();
        Logger.debug(MusicRadioDeepLinkReceiver.class.getSimpleName(), "onReceive",
                "DeepLink Service Intent is received => " + intent.getDataString());
        if (DeepLinkHandler.getInstance().handleServiceIntent(_context, intent)) {
            Logger.debug(MusicRadioDeepLinkReceiver.class.getSimpleName(), "onReceive",
                    "Deeplink is well processed");
        } else {
            Logger.debug(MusicRadioDeepLinkReceiver.class.getSimpleName(), "onReceive",
                    "Deeplink has error");
        }
    }

}
