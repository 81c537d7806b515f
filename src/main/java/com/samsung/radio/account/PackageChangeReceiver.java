/*
 * Broadcast receiver that checks package-change intents for the account package and restarts the
 * background sign-in when that package is the one named.
 */
package com.samsung.radio.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.samsung.radio.util.Logger;

/**
 * Signs in again in the background when the device account app has been updated, since its
 * service binding is lost with the old package.
 */
public class PackageChangeReceiver extends BroadcastReceiver {
    private static final String TAG = PackageChangeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // A package broadcast's data has the form "package:<name>", so the scheme-specific part is
        // the package name; intents without data or for other packages are ignored.
        if (data != null && "com.osp.app.signin".equals(data.getSchemeSpecificPart())) {
            Logger.info(TAG, "onReceive", "Samsung Account package replaced");
            SamsungLogin.getInstance().backgroundSignIn();
        }
    }
}
