/*
 * Wraps a bound connection to the DLC writer service and forwards send requests over its AIDL
 * interface. bind starts an asynchronous connection; when it completes the stored handler gets
 * message 7, and on disconnect or unbind it gets message 8, which the owning sender uses to begin
 * sending or log the change. Each request method returns -1000 without calling when no service is
 * connected, and also when the remote call throws, so callers see a failure code instead of an
 * exception.
 */
package com.samsung.radio.submitlog.bigdata.send;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.radio.util.Logger;
import com.sec.spp.push.dlc.api.IDlcService;

public class DlcClient {

    private static final String logTag = DlcClient.class.getSimpleName();

    /**
     * Set on connection and cleared on disconnect or unbind; whether it is null is the whole
     * connected state.
     */
    private IDlcService dlcService = null;
    /**
     * These callbacks arrive on the main thread and only pass connection changes on to
     * resultHandler.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName cname, IBinder binder) {
            dlcService = IDlcService.Stub.asInterface(binder);
            Logger.info(logTag, "onServiceConnected", "LogCollectorService is connected");
            resultHandler.sendEmptyMessage(7);
        }

        @Override
        public void onServiceDisconnected(ComponentName cname) {
            dlcService = null;
            Logger.info(logTag, "onServiceDisconnected", "LogCollectorService is disconnected");
            resultHandler.sendEmptyMessage(8);
        }
    };
    private Handler resultHandler;

    /**
     * The two constructors limit the owner to the normal or the urgent sender's handler; both
     * store it the same way.
     */
    public DlcClient(NormalLogSender.NormalResultHandler handler) {
        resultHandler = handler;
    }

    public DlcClient(UrgentLogSender.UrgentSendHandler handler) {
        resultHandler = handler;
    }

    /**
     * Binds to the DLC writer service
     *
     * @param context
     */
    public void bind(Context context) {
        Intent i = new Intent();
        // Binds by explicit component name; a thrown exception is logged and leaves the client
        // unconnected, so no message 7 follows.
        i.setComponent(new ComponentName("com.sec.spp.push", "com.sec.spp.push.dlc.writer.WriterService"));

        try {
            context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Logger.error(logTag, "bindService", "binding service is fail");
        }
    }

    public void unbind(Context context) {
        // Does nothing unless a service is connected, so a second call sends message 8 only once.
        if (dlcService != null) {

            try {
                context.unbindService(connection);
            } catch (Exception e) {
                Logger.error(logTag, "unbindService", "Connection is not registered");
            }

            dlcService = null;
            Logger.info(logTag, "unbindService", "LogCollectorService is disconnected");
            // Message 8 is sent here too, because unbinding does not trigger
            // onServiceDisconnected.
            resultHandler.sendEmptyMessage(8);
        }
    }

    public boolean isConnected() {
        return (dlcService != null);
    }

    /**
     * The index key and the five summary counters are passed through unchanged.
     */
    public int requestSendSummary(String priority, String productSaid, long clientTimestamp, String timeZone, String version, String type, String featureId, String seq,
                                  String indexKey, long sumCounter, long sumType, long sumStart, long sumVal1, long sumVal2) {
        if (!isConnected()) {
            // -1000 is this class's own failure code, used both for no connection and for a failed
            // remote call.
            return -1000;
        }
        try {
            return dlcService.requestSendSummary(priority, productSaid, clientTimestamp, timeZone, version, type, featureId, seq, indexKey, sumCounter, sumType, sumStart, sumVal1, sumVal2);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1000;
    }

    public int requestSendUrgent(String priority, String productSaid, long clientTimestamp, String timeZone, String version, String type, String featureId, String seq) {
        if (!isConnected()) {
            return -1000;
        }
        try {
            return dlcService.requestSendUrgent(priority, productSaid, clientTimestamp, timeZone, version, type, featureId, seq);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1000;
    }

    public int requestSend(String priority, String productSaid, long clientTimestamp, String tz, String version, String type, String featureId, String seq) {
        if (!isConnected()) {
            return -1000;
        }
        try {
            return dlcService.requestSend(priority, productSaid, clientTimestamp, tz, version, type, featureId, seq);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1000;
    }

}
