// Stand-in for the push service's log writer (component com.sec.spp.push/.dlc.writer.WriterService), the maker's
// own service: it serves IDlcService and keeps every log it receives, in order, for whoever reads getReceived().
package com.sec.spp.push.dlc.writer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sec.spp.push.dlc.api.IDlcService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The three binder calls each store one Record in a static list that every instance in the process
 * shares, and getReceived returns a copy of it. A null body gives -1 and stores nothing. A summary
 * keeps its indexKey, but its counters are dropped.
 */
public class WriterService extends Service {

    /** One received log: its kind (normal, urgent, summary) and the fields as sent. */
    public static class Record {
        public final String kind;
        public final String priority;
        public final String productSaid;
        public final long clientTimestamp;
        public final String activity;
        public final String version;
        public final String userId;
        public final String featureId;
        public final String body;
        public final String indexKey;

        Record(String kind, String priority, String productSaid, long clientTimestamp, String activity,
                String version, String userId, String featureId, String body, String indexKey) {
            this.kind = kind;
            this.priority = priority;
            this.productSaid = productSaid;
            this.clientTimestamp = clientTimestamp;
            this.activity = activity;
            this.version = version;
            this.userId = userId;
            this.featureId = featureId;
            this.body = body;
            this.indexKey = indexKey;
        }
    }

    private static final List<Record> received = Collections.synchronizedList(new ArrayList<Record>());

    public static List<Record> getReceived() {
        synchronized (received) {
            return new ArrayList<Record>(received);
        }
    }

    private final IDlcService.Stub binder = new IDlcService.Stub() {
        @Override
        public int requestSend(String priority, String productSaid, long clientTimestamp, String activity,
                String version, String userId, String featureId, String body) {
            return store("normal", priority, productSaid, clientTimestamp, activity, version, userId, featureId,
                    body, null);
        }

        @Override
        public int requestSendUrgent(String priority, String productSaid, long clientTimestamp, String activity,
                String version, String userId, String featureId, String body) {
            return store("urgent", priority, productSaid, clientTimestamp, activity, version, userId, featureId,
                    body, null);
        }

        @Override
        public int requestSendSummary(String priority, String productSaid, long clientTimestamp, String activity,
                String version, String userId, String featureId, String body, String indexKey, long sumCounter,
                long sumType, long sumStart, long sumVal1, long sumVal2) {
            return store("summary", priority, productSaid, clientTimestamp, activity, version, userId, featureId,
                    body, indexKey);
        }
    };

    /** 0 on success, -1 (invalid parameter) when there is no body. */
    private static int store(String kind, String priority, String productSaid, long clientTimestamp,
            String activity, String version, String userId, String featureId, String body, String indexKey) {
        if (body == null) {
            return -1;
        }
        received.add(new Record(kind, priority, productSaid, clientTimestamp, activity, version, userId, featureId,
                body, indexKey));
        return 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
