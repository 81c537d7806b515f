/*
 * Routes broadcasts for the Big Data log pipeline by their action and by the EXTRA_STR_ACTION
 * extra. An action equal to the receiving package name carries internal commands that start
 * BigDataUrgentSendService or make it send. Actions made from the package name plus
 * REGISTER_FILTER, DEREGISTER_FILTER or DLC_FILTER carry SPP registration, deregistration and DLC
 * availability results. Registration outcomes are stored through BigDataLogger.setRegistered, and
 * all other messages are only logged. BigDataLogManager registers this receiver for the three
 * filter actions and builds the names the same way, so the two places must stay in step.
 */
package com.samsung.radio.submitlog.bigdata.send;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.submitlog.bigdata.BigDataLogger;
import com.samsung.radio.util.Logger;

/**
 * Received Big Data broadcast message.
 * <p/>
 * Receive SPP Registration/Deregistration/DLC availability information
 */
public class BigDataLogBroadcastReceiver extends BroadcastReceiver {

    private static final String logTag = BigDataLogBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both checks guard the later getAction().equals calls, which would throw on a null
        // action.
        if (intent == null || intent.getAction() == null) {
            Logger.info(logTag, "onReceive", "Invailid Params");
            return;
        }

        String filterStr;
        String registerFilter;
        String deregisterFilter;
        String dlcFilter;

        Logger.info(logTag, "onReceive", "onReceive. recieve broadcast msg - action : " + intent.getAction());

        // Filter names use the application context's package name and fall back to a fixed prefix
        // when it is empty; with package pkg the register action is pkg.REGISTER_FILTER. The
        // internal branch below compares against the receiving context's package name instead.
        filterStr = MusicRadioApp.getAppContext().getPackageName();
        if (TextUtils.isEmpty(filterStr)) {
            filterStr = "com.samsung.radio";
        }

        registerFilter = String.format("%s.REGISTER_FILTER", filterStr);
        deregisterFilter = String.format("%s.DEREGISTER_FILTER", filterStr);
        dlcFilter = String.format("%s.DLC_FILTER", filterStr);

        // Every branch needs EXTRA_STR_ACTION, so a broadcast with no extras or an empty action
        // extra is logged and dropped.
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Logger.info(logTag, "onReceive", "onReceive. But Bundle is null and Action: " + intent.getAction());
            return;
        }

        String extra = bundle.getString("EXTRA_STR_ACTION");
        if (extra == null || extra.isEmpty()) {
            Logger.info(logTag, "onReceive", "EXTRA_STR_ACTION is null");
            return;
        }
        // getInt yields 0 when EXTRA_RESULT_CODE is absent, and the registration branch treats
        // that as a failure.
        int resultCode = bundle.getInt("EXTRA_RESULT_CODE");
        String msg = bundle.getString("EXTRA_STR");

        if (intent.getAction().equals(context.getPackageName())) {
            Logger.info(logTag, "onReceive", "recieve broadcast msg - extra : " + extra);
            /* Received internal broadcast */
            if (extra.equals("ACTION_START_ULOG")) {
                Logger.info(logTag, "onReceive", "intent extra : ACTION_START_URGENT_LOG");
                // Starting the service runs its onCreate, which builds the urgent queue and
                // sender; the StartUrgent action itself triggers no further work.
                Intent u_intent = new Intent(context, BigDataUrgentSendService.class);
                u_intent.setAction("StartUrgent");
                context.startService(u_intent);
            } else if (extra.equals("ACTION_STOP_ULOG")) {
                Logger.info(logTag, "onReceive", "intent extra : ACTION_STOP_URGENT_LOG");
                Intent u_intent = new Intent(context, BigDataUrgentSendService.class);
                u_intent.setAction("StopUrgent");
                // StopUrgent reaches the service through a one-shot PendingIntent, and the service
                // reacts by sending what is in the urgent queue. A cancelled intent is only
                // printed.
                PendingIntent sender = PendingIntent.getService(context, 0, u_intent, PendingIntent.FLAG_ONE_SHOT);
                if (sender != null) {
                    try {
                        sender.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (intent.getAction().equals(registerFilter)) {
            /* Received SPP Registration broadcast */
            if (extra.equals("ACTION_RESULT_REGISTER")) {
                // Only codes 200 and 100 count as registered; any other code, including a missing
                // one, clears the flag.
                if ((resultCode == 200) || (resultCode == 100)) {
                    BigDataLogger.setRegistered(true);
                } else {
                    BigDataLogger.setRegistered(false);
                }
                Logger.info(logTag, "onReceive", "regi result : " + BigDataRegiEvent.fromInt(resultCode).toString() + "msg : " + msg);
            } else {
                Logger.info(logTag, "onReceive", "regi result : " + BigDataRegiEvent.fromInt(resultCode).toString() + "msg : " + msg);
            }

        } else if (intent.getAction().equals(deregisterFilter)) {
            /* Received SPP Deregistration broadcast */
            if (extra.equals("ACTION_RESULT_DEREGISTER")) {
                // Any deregistration result marks the app unregistered, whatever its code.
                BigDataLogger.setRegistered(false);
                Logger.info(logTag, "onReceive", "deregi result : " + BigDataRegiEvent.fromInt(resultCode).toString() + "msg : " + msg);
            }
        } else if (intent.getAction().equals(dlcFilter)) {
            /* Received DLC Availability broadcast */
            Logger.info(logTag, "onReceive", "recieve broadcast msg - extra : " + extra);
            // Availability changes are only logged; they do not start or stop a sender.
            if (extra.equals("available")) {
                Logger.info(logTag, "onReceive", "on Receive Log Availalbe");
            } else if (extra.equals("unavailable")) {
                Logger.info(logTag, "onReceive", "on Receive Log Unavailalbe");
            }
        }
    }
}
