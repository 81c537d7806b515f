/*
 * Sends the whole urgent queue in one pass each time send is called. send binds a DlcClient when
 * entries exist, or reports message 5 when the queue is empty. Once the client connects,
 * UrgentSendHandler runs sendAll, which sends each entry as urgent, reports each result to the
 * service's handler as message 11, and unbinds.
 */
package com.samsung.radio.submitlog.bigdata.send;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.samsung.radio.util.Logger;

/**
 * The logs from the urgent queue are directly sent by DlcClient.
 * After sending all the logs, unbind DlcClient
 */
public class UrgentLogSender {
    private Context context;
    private DlcClient dlcClient;
    private BigDataUrgentSendService.UrgentResultHandler handler;
    private BigDataLogQueueManager queue;

    UrgentLogSender(Context context, BigDataLogQueueManager queue, BigDataUrgentSendService.UrgentResultHandler handler) {
        this.context = context;
        this.queue = queue;
        this.handler = handler;
        dlcClient = new DlcClient(new UrgentSendHandler());
    }

    public void send() {
        if (!queue.isEmpty()) {
            dlcClient.bind(context);
        } else {
            handler.sendEmptyMessage(5);
        }
    }

    private void sendAll() {
        while (!queue.isEmpty()) {
            // Unlike the normal sender, each polled entry is removed whatever the result, and the
            // pass never stops early on a failure code.
            BigDataLogEntry item = queue.pollLog();
            if (item == null) {
                break;
            }
            Logger.info("BigDataUrgentLogSender", "sendAll", "request send urgent log");
            int ret = dlcClient.requestSendUrgent(item.getPriority(), item.getProductSaid(), item.getClientTimestamp(), item.getActivity(), item.getVersion(), item.getUserId(), item.getFeatureId(), item.getBody());

            Logger.info("BigDataUrgentLogSender", "sendAll", "send result = " + ret);
            Message msg = Message.obtain(null, 11, ret, queue.getLogCount());
            handler.sendMessage(msg);
        }
        // The message 8 this unbind produces is ignored by UrgentSendHandler.
        dlcClient.unbind(context);
    }

    public void stop() {
        dlcClient.unbind(context);
    }

    /**
     * Runs on the Looper of the thread that built this sender and reacts only to message 7.
     */
    public class UrgentSendHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    sendAll();
                    break;
                default:
                    break;
            }
        }
    }
}
