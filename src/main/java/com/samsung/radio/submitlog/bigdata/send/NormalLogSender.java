/*
 * Polling thread that drains the normal log queue through a DlcClient. On each interval it binds
 * to the DLC service when the queue has entries, or reports message 5 when it is empty. The
 * connection callback reaches NormalResultHandler, which forwards message 7 and runs sendAll on
 * its Looper, not on this thread. sendAll sends entries one at a time by log type, reports each
 * result as message 11, puts the entry back and stops on a failure code, then unbinds. stopSending
 * unbinds and interrupts the thread to end the loop.
 */
package com.samsung.radio.submitlog.bigdata.send;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.samsung.radio.util.Logger;

/**
 * Thread that periodically checks the log queue.
 * Log entries in the queue are sent using DlcClient.
 */
public class NormalLogSender extends Thread {

    private Context context;
    private DlcClient dlcClient;
    private Handler resultHandler;

    private BigDataLogQueueManager queue;

    /**
     * Set when run starts and cleared when it ends; stopSending does nothing before run has begun.
     */
    private Thread senderThread = null;

    private int intervalMillis;

    public NormalLogSender(Context context, BigDataLogQueueManager queue, Handler handler, int interval) {
        this.context = context;
        this.queue = queue;
        this.resultHandler = handler;
        this.intervalMillis = interval;
        // The handler is created on the constructing thread, so connection events and sendAll run
        // on that thread's Looper.
        dlcClient = new DlcClient(new NormalResultHandler());
    }

    @Override
    public void run() {
        senderThread = Thread.currentThread();

        try {
            while (!senderThread.isInterrupted()) {
                if (!queue.isEmpty()) {
                    // This loop only triggers the bind; sending happens later, from the connection
                    // callback.
                    dlcClient.bind(context);
                } else {
                    resultHandler.sendEmptyMessage(5);
                }
                // An interrupt during the sleep throws InterruptedException, which ends the loop.
                Thread.sleep(intervalMillis);
            }
        } catch (InterruptedException e) {
            senderThread = null;
        }

        senderThread = null;
    }

    /**
     * Sends a normal log entry
     */
    private int sendRegular(BigDataLogEntry i) {
        // The entry's activity, user id and body fill the service's time zone, type and seq
        // parameters.
        return dlcClient.requestSend(i.getPriority(), i.getProductSaid(), i.getClientTimestamp(), i.getActivity(), i.getVersion(), i.getUserId(), i.getFeatureId(), i.getBody());
    }

    /**
     * Sends a summary log entry
     */
    private int sendSummaryEntry(BigDataLogEntry i) {
        String indexKey = BigDataLogManager.buildIndexKey(i);
        // Each summary is sent as a single count: counter 1, with type, start and both values 0.
        return dlcClient.requestSendSummary(i.getPriority(), i.getProductSaid(), i.getClientTimestamp(), i.getActivity(), i.getVersion(), i.getUserId(), i.getFeatureId(), i.getBody(), indexKey, 1, 0, 0, 0, 0);
    }

    /**
     * Sends an urgent log entry
     */
    private int sendUrgentEntry(BigDataLogEntry i) {
        return dlcClient.requestSendUrgent(i.getPriority(), i.getProductSaid(), i.getClientTimestamp(), i.getActivity(), i.getVersion(), i.getUserId(), i.getFeatureId(), i.getBody());
    }

    public void sendAll() {
        while (!queue.isEmpty()) {
            BigDataLogEntry logEntry = queue.pollLog();
            // A null poll ends the pass even after the non-empty check.
            if (logEntry == null) {
                break;
            }

            Logger.info("BigDataNormalLogSender", "sendAll", "[BigData] request send log");
            int result;
            // Type 2000 is sent as urgent, 3000 as a summary, and any other type except 4000 as a
            // regular log.
            switch (logEntry.getLogType()) {
                case 2000:
                    result = sendUrgentEntry(logEntry);
                    break;
                case 3000:
                    result = sendSummaryEntry(logEntry);
                    break;
                case 4000:
                    // Type 4000 is never sent; it counts as -2, so it goes back to the queue and
                    // the manager stops this sender.
                    result = -2;
                    break;
                default:
                    result = sendRegular(logEntry);
                    break;
            }

            /* On these failures the entry is put back and sending stops */
            if (result == -3 ||
                    result == -2 ||
                    result == -4 ||
                    result == -6) {
                // The entry is restored before the count is read, so arg2 includes it; the break
                // leaves the rest queued for a later pass.
                queue.restoreLog(logEntry);
                Message msg = Message.obtain(null, 11, result, queue.getLogCount());
                resultHandler.sendMessage(msg);
                break;
            } else {
                Message msg = Message.obtain(null, 11, result, queue.getLogCount());
                resultHandler.sendMessage(msg);
            }
        }
        // Unbinding sends message 8, which is forwarded to the manager and logged as a disconnect.
        dlcClient.unbind(context);
    }

    /**
     * Stop DlcClient from sending the log
     */
    public void stopSending() {
        // Unbinding drops the connection before the interrupt ends the polling loop.
        if (senderThread != null) {
            dlcClient.unbind(context);
            senderThread.interrupt();
            senderThread = null;
            Logger.info("BigDataNormalLogSender", "sendAll", "[BigData] Stop send log");
        }
    }

    public class NormalResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    resultHandler.sendEmptyMessage(7);
                    sendAll();
                    break;
                case 8:
                    resultHandler.sendEmptyMessage(8);
                    break;
                default:
                    break;
            }
        }
    }
}
