/*
 * Short-lived service that drains the urgent log queue. onCreate builds an urgent
 * BigDataLogQueueManager and an UrgentLogSender. A StopUrgent command makes the sender bind to the
 * DLC service and send each queued entry, while StartUrgent only ensures the service exists. When
 * a send request finds the queue empty, UrgentResultHandler stops the service, and onDestroy
 * releases the queue and unbinds.
 */
package com.samsung.radio.submitlog.bigdata.send;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.samsung.radio.submitlog.bigdata.send.result.ResultCodes;
import com.samsung.radio.util.Logger;

/**
 * Sending Service for Urgent Queue
 * <p/>
 * If QueueManager and DlcClient is initialized, Send logs in the Urgent Log Queue
 */
public class BigDataUrgentSendService extends Service {
    private BigDataLogQueueManager queueManager;
    private UrgentLogSender urgentSender;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("BigDataUrgentSendService", "onCreate", "OnCreate UrgentSendService");
        initialize();
    }

    @Override
    public void onDestroy() {
        Logger.info("BigDataUrgentSendService", "OnDestroy", "OnDestroy UrgentSendService");

        // Both fields were created in onCreate; the queue is released before the sender unbinds.
        queueManager.release();
        queueManager = null;
        urgentSender.stop();
        urgentSender = null;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            Logger.info("BigDataUrgentSendService", "onStartCommand", "onStartCommand - action : " + intent.getAction());

            // StartUrgent needs no work here because creating the service already set up the queue
            // and sender.
            if ("StartUrgent".equals(intent.getAction())) {
                /* DO NOTHING */
            } else if ("StopUrgent".equals(intent.getAction())) {
                // Binds to the DLC service if the urgent queue has entries; otherwise the handler
                // gets message 5 and the service stops itself.
                urgentSender.send();
            }
        } else {
            Logger.error("BigDataUrgentSendService", "onStartCommand", "intent is null!");
        }
        // Not sticky, so if the process is killed the system does not restart the service with a
        // null intent.
        return Service.START_NOT_STICKY;
    }

    public void initialize() {
        Logger.info("BigDataUrgentSendService", "initialize", "initialize Service");
        queueManager = new BigDataLogQueueManager(BigDataLogQueueManager.QueueType.URGENT_QUEUE);
        urgentSender = new UrgentLogSender(this, queueManager, new UrgentResultHandler());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Created in initialize, which runs from onCreate, so its messages are handled on the
     * service's main thread.
     */
    public class UrgentResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 5:
                    Logger.info("BigDataUrgentSendService", "ResultMsgHandler", "urgent log queue is now empty");
                    Logger.info("BigDataUrgentSendService", "ResultMsgHandler", "stop urgent log send service");
                    // UrgentLogSender.send reports 5 when the queue is empty, so a StopUrgent that
                    // finds nothing to send ends the service.
                    stopSelf();
                    break;
                case 6:
                    Logger.info("BigDataUrgentSendService", "ResultMsgHandler", "generate urgent log");
                    Logger.info("BigDataUrgentSendService", "ResultMsgHandler", "current number of urgent log : " + queueManager.getLogCount());
                    break;
                case 11:
                    /* arg1: send result, arg2: number of logs left in the queue */
                    Logger.info("BigDataUrgentSendService", "ResultMsgHandler", ResultCodes.getMessage(msg.arg1));
                    // Result 0 is success; arg2 is the queue count read right after the entry was
                    // polled.
                    if (msg.arg1 == 0) {
                        Logger.info("BigDataUrgentSendService", "ResultMsgHandler", msg.arg2 + "logs left");
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
