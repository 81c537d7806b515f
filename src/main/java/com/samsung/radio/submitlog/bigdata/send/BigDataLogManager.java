/*
 * Turns app events into Big Data log entries and gets them delivered. logEvent builds a
 * BigDataLogEntry, adds it to a normal queue, and starts a NormalLogSender thread that checks the
 * queue every 10 seconds and sends through the DLC service. Results come back to
 * ManagerResultHandler, which stops and drops the sender on failure codes, so the next logEvent
 * starts a fresh one. The constructor also registers BigDataLogBroadcastReceiver for the
 * package-derived register, deregister and DLC filter actions.
 */
package com.samsung.radio.submitlog.bigdata.send;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.submitlog.bigdata.send.result.ResultCodes;
import com.samsung.radio.util.Logger;

import java.util.HashMap;

/**
 * Interface for the external Components
 * <p/>
 * Add the log to the Normal log queue manager
 * and start the normal log sender that sends the queue to the DLC Service
 */
public class BigDataLogManager {
    /**
     * Shared with every NormalLogSender this manager creates, so entries left here after a sender
     * stops are picked up by the next one.
     */
    private BigDataLogQueueManager queue;
    private Context context;
    private BigDataLogBroadcastReceiver receiver;
    /**
     * Null until the first logEvent and again after a failure result stops it; at most one sender
     * is live at a time.
     */
    private NormalLogSender sender;
    private ManagerResultHandler resultHandler;

    /**
     * Built the same way as in BigDataLogBroadcastReceiver so the registered filter matches the
     * actions that class tests.
     */
    private String registerFilter;
    private String deregisterFilter;
    private String dlcFilter;


    public BigDataLogManager(Context context) {
        this.context = context;
        queue = new BigDataLogQueueManager(BigDataLogQueueManager.QueueType.NORMAL_QUEUE);

        receiver = new BigDataLogBroadcastReceiver();
        IntentFilter filter = new IntentFilter();

        String filterStr = MusicRadioApp.getAppContext().getPackageName();
        if (TextUtils.isEmpty(filterStr)) {
            filterStr = "com.samsung.radio";
        }

        registerFilter = String.format("%s.REGISTER_FILTER", filterStr);
        deregisterFilter = String.format("%s.DEREGISTER_FILTER", filterStr);
        dlcFilter = String.format("%s.DLC_FILTER", filterStr);

        filter.addAction(registerFilter);
        filter.addAction(deregisterFilter);
        filter.addAction(dlcFilter);
        // The receiver stays registered on this context until unregisterSpp is called.
        this.context.registerReceiver(receiver, filter);
    }

    public void registerSpp() {
        // The request broadcast carries this package name and the DLC filter action built in the
        // constructor.
        Intent intent = new Intent("com.sec.spp.push.REQUEST_REGISTER");
        intent.putExtra("EXTRA_PACKAGENAME", context.getPackageName());

        intent.putExtra("EXTRA_INTENTFILTER", dlcFilter);
        context.sendBroadcast(intent);
        Logger.debug("BigData", "registerSPP", "register (" + context.getPackageName() + ") SPPClient");
    }

    /**
     * Only unregisters the broadcast receiver; any exception, such as for a receiver that is not
     * registered, is swallowed, so a second call does not throw.
     */
    public void unregisterSpp() {
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Joins feature id, activity, track id and entry point with no separators; a missing track id
     * becomes NA and a missing entry point 000. For example, feature 450 and activity A1 with
     * neither track nor entry point give 450A1NA000. NormalLogSender uses the same key when it
     * sends summaries.
     */
    public static String buildIndexKey(BigDataLogEntry i) {
        String epId = i.getEntryPoint();
        String inputType = i.getInputType();
        String trackId = i.getTrackId();

        if (inputType != null && inputType.isEmpty()) inputType = null;
        if (epId == null || epId.isEmpty()) {
            epId = "000";
        }

        if (trackId == null || trackId.isEmpty()) {
            trackId = "NA";
        }

        return i.getFeatureId() + i.getActivity() + trackId + epId;
    }

    private String getFeatureId() {
        return MusicRadioFeature.getInstance().getCountryNumber();
    }


    /* Function to create Normal Log Message
    *  Adds the log to the normal queue and starts the normal log sender if it is not running
    */
    public void logEvent(int logType, String viewId, String type, String activityId, String interactionType, HashMap<String, String> params) {
        // The entry point is viewId and type joined by a colon, such as home:click.
        String epId = viewId + ":" + type;
        String userId = params.get("UUID");
        String trackId = params.get("TrackID");
        String connectionType = params.get("WT.ct");
        // params must hold a numeric WT.ets timestamp; otherwise Long.valueOf throws before
        // anything is queued.
        long clientTimestamp = Long.valueOf(params.get("WT.ets"));

        String digitalTermsVersion = MusicRadioFeature.getInstance().getTermsVersion();

        // A missing user id, or SIGNED_OUT in any letter case, is logged as an empty user id.
        if (userId == null || "SIGNED_OUT".equalsIgnoreCase(userId)) {
            userId = "";
        }
        BigDataLogEntry i = new BigDataLogEntry(logType,
                getFeatureId(),
                "BIZ",
                epId,
                userId, null,
                digitalTermsVersion,
                activityId, type, interactionType, trackId, connectionType,
                clientTimestamp);

        // Type 3000 entries are summaries, which NormalLogSender sends with this same index key.
        if (i.getLogType() != 3000) {
            Logger.debug("BigData", "sendInstanceLog", "EntryPoint (" + i.getEntryPoint() + ") Activity(" + i.getActivity() + ") UserId (" + i.getUserId() + ") Body => " + i.getBody());
        } else {
            Logger.debug("BigData", "sendSummaryLog", "Index (" + buildIndexKey(i) + ")EntryPoint (" + i.getEntryPoint() + ") Activity(" + i.getActivity() + ") UserId (" + i.getUserId() + ") Body => " + i.getBody());
        }

        queue.addLog(i);

        /* Start Normal Sender*/
        if (resultHandler == null) {
            // Created lazily on the calling thread, whose Looper then handles all sender results;
            // Handler's no-argument constructor needs that thread to have a Looper.
            resultHandler = new ManagerResultHandler();
        }

        if (sender == null) {
            // Started once and kept until a failure result nulls it; 10000 is the polling interval
            // in milliseconds.
            sender = new NormalLogSender(context.getApplicationContext(), queue, resultHandler, 10000);
            sender.start();
        }
    }

    /* Internal function - interface to normal log sender
    *  On exceptional case, stop the normal log sender
    */
    private void setUnavailable() {
        // Stops the polling thread and unbinds its DLC connection; dropping the reference lets
        // logEvent start a new sender later.
        if (sender != null) {
            sender.stopSending();
            Logger.info("BigData", "setUnavailable", "Log Sender has been stopped");
            sender = null;
        }
        Logger.info("BigData", "setUnavailable", "Currently Log Sender Service is not available");
    }

    /**
     * what 5 means a poll found the queue empty, 7 and 8 are connection changes, and 11 is a
     * per-entry send result with the code in arg1 and the remaining entry count in arg2.
     */
    public class ManagerResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 5:
                    Logger.info("BigData", "ResultMsgHandler", "[Log Send] Log queue is empty");
                    break;
                case 6:
                    Logger.info("BigData", "ResultMsgHandler", queue.getLogCount() + "");
                    break;
                case 11:
                    Logger.info("BigData", "ResultMsgHandler", ResultCodes.getMessage(msg.arg1));

                    if (msg.arg1 == 0) {
                        Logger.info("BigData", "ResultMsgHandler", msg.arg2 + "logs left");
                    } else if (msg.arg1 == -2 ||
                            msg.arg1 == -4 ||
                            msg.arg1 == -3) {
                        // Codes -2, -3 and -4 stop the sender; NormalLogSender has already put the
                        // failed entry back before reporting them.
                        setUnavailable();
                    } else if (msg.arg1 == -6) {
                        // -6 stops the sender the same way, without the unavailability log line.
                        if (sender != null) {
                            sender.stopSending();
                            Logger.info("BigData", "ResultMsgHandler", "Log Sender has been stopped");
                            sender = null;
                        }
                    }
                    break;
                case 7:
                    Logger.info("BigData", "ResultMsgHandler", "LogCollector Service is connected");
                    break;
                case 8:
                    Logger.info("BigData", "ResultMsgHandler", "LogCollector Service is disconnected");
                    break;
                default:
                    break;
            }
        }
    }
}
