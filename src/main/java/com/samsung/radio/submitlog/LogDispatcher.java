/*
 * Routes app logging events to up to three sinks (big-data, local and analytics loggers), always
 * on the main thread. Callers obtain the shared instance, set the three enable flags, and post
 * Messages through enqueueMessage. The main-looper handler switches on msg.what to a per-event
 * method, which unpacks the BigDataEntry in msg.obj and forwards it to each enabled logger. While
 * offline mode is on, any message without arg1 == 1 is stored in the offline log table instead of
 * being dispatched. A -1000 message starts a background thread that replays the stored rows
 * through the same handler with arg1 set to 1, deleting each row as it goes.
 */
package com.samsung.radio.submitlog;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.provider.database.OfflineLogHistoryDao;
import com.samsung.radio.submitlog.analytics.LocalLogger;
import com.samsung.radio.submitlog.analytics2.AnalyticsLogger;
import com.samsung.radio.submitlog.bigdata.BigDataLogger;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class LogDispatcher {

    /**
     * Keeps the application context rather than the caller's, so the long-lived singleton does not
     * hold on to an activity.
     */
    private Context context;
    /**
     * Created lazily by getInstance. The first caller's context is the one kept, and later calls
     * ignore their context argument.
     */
    private static LogDispatcher instance;

    private static final String LOG_TAG = LogDispatcher.class.getSimpleName();

    /**
     * The sink switches are static and are read by every handler method at the moment a message is
     * processed. All three start off, so nothing is forwarded to a logger until setLogFlags is
     * called, although offline saving and replay still run.
     */
    private static boolean bigDataEnabled = false;
    private static boolean localLogEnabled = false;
    private static boolean analyticsEnabled = false;

    private LogDispatcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LogDispatcher getInstance(Context context) {
        if(instance == null) {
            instance = new LogDispatcher(context);
        }
        return instance;
    }

    /**
     * New values apply to every message the handler processes afterwards, including offline rows
     * replayed later, because each method checks the flags only when it runs.
     */
    public void setLogFlags(boolean bigDataEnabled, boolean localLogEnabled, boolean analyticsEnabled){
        this.bigDataEnabled = bigDataEnabled;
        this.localLogEnabled = localLogEnabled;
        this.analyticsEnabled = analyticsEnabled;
    }

    public void enqueueMessage(Message msg){
        // Posting only queues the message. It is processed later on the main thread by
        // handleMessage, in the order it was sent.
        handler.sendMessage(msg);
    }

    /**
     * Bound to the main looper, so every logger call below runs on the UI thread no matter which
     * thread enqueued the message, including the replay thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg == null) {
                Logger.error(LOG_TAG, "mLogHandler", "Message is empty");
                return;
            }

            try {
                //offline mode에는 async log 전송 시도 안함
                if(msg.arg1 != 1 && OfflineManager.getInstance().isOfflineMode()) {
                    saveOfflineLog(msg);
                    return;
                }

                //errors at log connectors must not affect the main data flow
                switch(msg.what){
                    case -1000 :
                        sendOfflineLogs();
                        break;
                    case 1000 :
                        onActivityStart(msg);
                        break;
                    case 1002 :
                        onActivityPause(msg);
                        break;
                    case 1001 :
                        onActivityResume(msg);
                        break;
                    case 1003:
                        onActivityStop(msg);
                        break;
                    case 1101:
                        onFragmentPause(msg);
                        break;
                    case 1102:
                        onFragmentResume(msg);
                        break;
                    case 2000 :
                        onAppStart(msg);
                        break;
                    case 2001 :
                        onAppStop(msg);
                        break;
                    case 2100 :
                        onPageView(msg);
                        break;
                    case 2102 :
                        onCustomPageView(msg);
                        break;
                    case 2200:
                        onPlayEvent(msg);
                        break;
                    case 2300 :
                        onClickEvent(msg);
                        break;
                    case 2400 :
                        onShareEvent(msg);
                        break;
                    case 2600 :
                        onGearEvent(msg);
                        break;
                    case 2700 :
                        onPremiumEvent(msg);
                        break;
                    default :
                        break;
                }
            } catch (Exception e) {
            }
        }

    };

    /**
     * 오프라인 모드에서 받은 로그를 DB에 저장한다.
     */
    private void saveOfflineLog(Message msg){
        //offline mode라면 데이터 저장
        BigDataEntry entry = (BigDataEntry)msg.obj;
        // The stored entry's type is later copied back into msg.what by the replay thread, which
        // routes the row to the same handler method it would have reached online.
        OfflineLogHistoryDao.getInstance().insertModel(entry);
    }

    //All Logs
    /**
     * DB에 남아 있는 오프라인 로그가 있으면 전송 쓰레드를 시작한다.
     */
    private void sendOfflineLogs(){
        // Counts the rows first so that no thread is started when the table is empty. For example,
        // a count of 0 logs a message and returns.
        int cnt = OfflineLogHistoryDao.getInstance().countAll();
        Logger.debug(LOG_TAG, "internal_log_sendFormDB", cnt + " logs are left");

        if(cnt <= 0) {
            Logger.debug(LOG_TAG, "internal_log_sendFormDB", "Offline log is not existed");
            return;
        }

        // Rows are read and sent on a separate thread, which posts each one back to this same
        // main-looper handler.
        OfflineLogSender sender = new OfflineLogSender(handler);
        sender.start();
    }


    //Each Logs
    private void onActivityStart(Message msg){
        try{
            // Activity lifecycle messages carry the Activity itself as the entry payload.
            Activity activity = (Activity)((BigDataEntry)msg.obj).getPayload();
            if(localLogEnabled) LocalLogger.getInstance(activity.getApplicationContext()).onActivityStart(activity);
            // Analytics is initialised from the activity on start; pause, resume and stop reach it
            // through separate calls.
            if(analyticsEnabled) AnalyticsLogger.initAnalytics(activity);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "internal_log_activity_start", "error is happened.");
        }
    }

    private void onActivityPause(Message msg){
        try{
            BigDataEntry entry = (BigDataEntry)msg.obj;
            Activity activity = (Activity)entry.getPayload();
            Object extra = entry.getExtra();

            // The entry's extra object is passed to analytics together with the activity.
            if(analyticsEnabled) AnalyticsLogger.getInstance(this.context).onPause(extra, activity);
        }catch (Exception e) {
            Logger.error(LOG_TAG, "internal_log_activity_pause", "error is happened.");
        }
    }

    private void onActivityResume(Message msg){
        try{
            BigDataEntry entry = (BigDataEntry)msg.obj;
            Activity activity = (Activity)entry.getPayload();
            Object extra = entry.getExtra();

            if(analyticsEnabled) AnalyticsLogger.getInstance(this.context).onResume(extra, activity);
        }catch (Exception e) {
            Logger.error(LOG_TAG, "internal_log_activity_resume", "error is happened.");
        }
    }

    private void onActivityStop(Message msg){
        try{
            Activity activity = (Activity)((BigDataEntry)msg.obj).getPayload();
            if(localLogEnabled) LocalLogger.getInstance(activity.getApplicationContext()).onActivityStop(activity);
            // For analytics, an activity stop is reported through onActivityPause.
            if(analyticsEnabled) AnalyticsLogger.onActivityPause(activity);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "internal_log_activity_start", "error is happened.");
        }
    }

    private void onFragmentResume(Message msg) {
        try{
            Object pageObj = ((BigDataEntry)msg.obj).getPayload();

            // Fragment resume maps to onPageStart and fragment pause to onPageEnd, like the
            // activity pairing.
            if(analyticsEnabled) AnalyticsLogger.getInstance(this.context).onPageStart(pageObj);
        }catch (Exception e) {
            Logger.error(LOG_TAG, "internal_log_fragment_pause", "error is happened.");
        }
    }

    private void onFragmentPause(Message msg) {
        try{
            Object pageObj = ((BigDataEntry)msg.obj).getPayload();

            if(analyticsEnabled) AnalyticsLogger.getInstance(this.context).onPageEnd(pageObj);
        }catch (Exception e) {
            Logger.error(LOG_TAG, "internal_log_fragment_pause", "error is happened.");
        }
    }

    private void onAppStart(Message msg) {
        try{
            // App start and stop use only the entry's map of string parameters; the payload is not
            // read.
            HashMap<String, String> extraParams = ((BigDataEntry)msg.obj).getContext();

            if(bigDataEnabled) BigDataLogger.logCustom(extraParams);
            if(localLogEnabled) LocalLogger.getInstance(this.context).onStart(extraParams);
            if(analyticsEnabled) AnalyticsLogger.getInstance(this.context).logAppStart(extraParams);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "internal_log_app_start", "error is happened.");
        }
    }

    private void onAppStop(Message msg){
        try{
            HashMap<String, String> extraParams = ((BigDataEntry)msg.obj).getContext();

            // Stop uses the flushing variant for big-data, where start uses logCustom.
            if(bigDataEnabled) BigDataLogger.logCustomAndFlush(extraParams);
            if(localLogEnabled) LocalLogger.getInstance(this.context).onStop(extraParams);
            if(analyticsEnabled) AnalyticsLogger.getInstance(this.context).logAppFinish(extraParams);
        }catch (Exception e) {
            Logger.error(LOG_TAG, "internal_log_app_stop", "error is happened.");
        }
    }

    private void onPageView(Message msg){
        try{
            BigDataEntry entry = (BigDataEntry)msg.obj;
            Object pageObj = entry.getPayload();
            HashMap<String, String> extraParams = entry.getContext();

            // msg.arg2 is forwarded to the big-data page log as text, e.g. an arg2 of 3 is passed
            // as "3".
            if(bigDataEnabled) BigDataLogger.logPage(pageObj, extraParams, String.valueOf(msg.arg2));
            if(localLogEnabled) LocalLogger.getInstance(this.context).logScreenView(pageObj, extraParams);
            if(analyticsEnabled) AnalyticsLogger.getInstance(context).logPageView(pageObj, extraParams);
        }catch (Exception e) {
            Logger.error(LOG_TAG, "internal_log_pageview", "error is happened.");
        }
    }

    private void onCustomPageView(Message msg){
        try{
            BigDataEntry entry = (BigDataEntry)msg.obj;

            HashMap<String, String> extraParams = entry.getContext();
            // The entry's category and action act as event ID and event detail here and in every
            // event handler below.
            String eventID = entry.getCategory();
            String eventDetail = entry.getAction();
            if(bigDataEnabled) BigDataLogger.logEvent(eventID, eventDetail, extraParams);
            if(localLogEnabled) {

            }
        }catch (Exception e) {
            Logger.error(LOG_TAG, "internal_log_custom_pageview", "error is happened.");
        }
    }

    private void onPlayEvent(Message msg) {
        try{
            BigDataEntry entry = (BigDataEntry)msg.obj;
            HashMap<String, String> extraParams = entry.getContext();
            String eventID = entry.getCategory();
            String eventDetail = entry.getAction();
            if(bigDataEnabled) BigDataLogger.logTrack(eventID, eventDetail, extraParams);
            if(localLogEnabled) LocalLogger.getInstance(this.context).logPlayEvent(eventID, eventDetail, extraParams);
            if(analyticsEnabled) AnalyticsLogger.getInstance(context).logPlayEvent(eventID, eventDetail, extraParams);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "internal_log_play_event", "error is happened.");
        }
    }

    private void onClickEvent(Message msg){
        try{
            BigDataEntry entry = (BigDataEntry)msg.obj;
            HashMap<String, String> extraParams = entry.getContext();
            String eventID = entry.getCategory();
            String eventDetail = entry.getAction();

            // A detail equal to "undefined eventID" is skipped for big-data only; the local and
            // analytics loggers still receive it.
            if(bigDataEnabled && !"undefined eventID".equals(eventDetail)) {
                BigDataLogger.logStation(eventID, eventDetail, extraParams);
            }
            if(localLogEnabled) LocalLogger.getInstance(this.context).logClickEvent(eventID, eventDetail, extraParams);
            if(analyticsEnabled) AnalyticsLogger.getInstance(context).logClickEvent(eventID, eventDetail, extraParams);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "internal_log_click_event", "error is happened.");
        }
    }

    private void onShareEvent(Message msg) {
        try{
            BigDataEntry entry = (BigDataEntry)msg.obj;
            HashMap<String, String> extraParams = entry.getContext();
            String eventID = entry.getCategory();
            String eventDetail = entry.getAction();
            // Share events carry the list of share targets as the payload, and only the big-data
            // logger receives that list.
            ArrayList shareTo = (ArrayList)entry.getPayload();

            if(bigDataEnabled) BigDataLogger.logShare(eventID, eventDetail, extraParams, shareTo);
            if(localLogEnabled) LocalLogger.getInstance(this.context).logShareEvent(eventID, eventDetail, extraParams);
            // Analytics receives the share event through buildCommonParams rather than through a
            // share-specific call.
            if(analyticsEnabled) AnalyticsLogger.getInstance(context).buildCommonParams(eventID, eventDetail, extraParams);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "internal_log_share_event", "error is happened.");
        }
    }

    private void onGearEvent(Message msg) {
        try{
            BigDataEntry entry = (BigDataEntry)msg.obj;
            HashMap<String, String> extraParams = entry.getContext();

            // Gear events go only to the local and analytics loggers; the big-data flag is not
            // consulted.
            if(localLogEnabled) LocalLogger.getInstance(this.context.getApplicationContext()).logGearRunningNow(extraParams);
            if(analyticsEnabled) AnalyticsLogger.getInstance(this.context.getApplicationContext()).logGearConnected(extraParams);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "internal_log_gear_event", "error is happened.");
        }
    }

    private void onPremiumEvent(Message msg) {
        try{
            BigDataEntry entry = (BigDataEntry)msg.obj;
            HashMap<String, String> extraParams = entry.getContext();
            String eventID = entry.getCategory();
            String eventDetail = entry.getAction();

            if(bigDataEnabled) BigDataLogger.logPremium(eventID, eventDetail, extraParams);
            if(localLogEnabled) LocalLogger.getInstance(this.context.getApplicationContext()).logPremiumEvent(eventID, eventDetail, extraParams);
            if(analyticsEnabled) AnalyticsLogger.getInstance(this.context.getApplicationContext()).logPremiumEvent(eventID, eventDetail, extraParams);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "internal_log_premium_event", "error is happened.");
        }
    }

    /**
     * Logs saved to the DB while offline are read back and sent through this thread.
     */
    private static class OfflineLogSender extends Thread {
        /**
         * The handler that replayed messages are posted to; the dispatcher passes its own
         * main-looper handler.
         */
        Handler handler;

        public OfflineLogSender(Handler handler){
            this.handler = handler;
        }

        @Override
        public void run() {
            try {
                // Reads every stored row. A null cursor ends the thread without sending anything.
                Cursor cursor = OfflineLogHistoryDao.getInstance().queryAll();
                if (cursor != null){
                    // The do-while reads the current row before calling moveToNext, so it expects
                    // at least one row. sendOfflineLogs ensures this by counting rows before it
                    // starts the thread.
                    cursor.moveToFirst();

                    Message msg;
                    do {
                        BigDataEntry entry = OfflineLogHistoryDao.getInstance().readEntry(cursor);

                        //send Log
                        msg = new Message();
                        msg.what = entry.getType();
                        msg.arg1 = 1; //resent from DB, skips the offline mode check
                        msg.obj = entry;

                        //send message
                        handler.sendMessage(msg);
                        // The row is deleted right after its message is posted, whether or not the
                        // handler's logging later succeeds.
                        OfflineLogHistoryDao.getInstance().deleteModel(entry);

                        Logger.debug(LOG_TAG, "SendLogThread", "Sending Log - " + msg.toString());
                        // A 200 ms pause between rows spreads the replay out; for example, 50
                        // stored logs take about 10 seconds to post.
                        Thread.sleep(200);
                    } while(cursor.moveToNext());

                    cursor.close();
                }
            }catch(Exception e) {
                // Any failure while reading or posting stops the replay. Rows not yet reached
                // remain in the table for a later -1000 message.
                e.printStackTrace();
            }
        }
    }
}
