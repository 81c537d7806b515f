/*
 * Reacts to a broadcast, which it logs as a network change, by asking the LogDispatcher singleton
 * to queue a message with what -1000 and arg1 1, but only when the network is available and the
 * offline manager reports offline mode.
 */
package com.samsung.radio.submitlog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.util.Logger;

public class SubmitLogReceiver extends BroadcastReceiver {
    private static final String TAG = SubmitLogReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "onReceive", "Network is changed");

        if (NetworkUtils.isNetworkAvailable() && OfflineManager.getInstance().isOfflineMode()) {

            Message msg = new Message();
            msg.what = -1000;
            msg.arg1 = 1;
            LogDispatcher.getInstance(context).enqueueMessage(msg);
        }
    }
}
