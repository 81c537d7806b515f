/*
 * Marks or unmarks stations for offline use on a new background thread. Marking inserts the found
 * stations into the offline table and enqueues their ids for download, unless the offline count
 * has reached the cap. Unmarking loads each station's offline tracks, then deletes the station
 * rows, prefetch info, queued downloads, offline images and the prefetch buffer. In offline mode a
 * mode-changed broadcast follows either path. One result with responseType and responseClientError
 * is then sent under procedure 1101 for marking or 1102 for unmarking.
 */
package com.samsung.radio.service.task;

import android.content.Context;
import android.content.Intent;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.model.Station;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.provider.CoverArtProvider;
import com.samsung.radio.provider.database.OfflineStationTable;
import com.samsung.radio.provider.database.OfflineStationTrackTable;
import com.samsung.radio.provider.database.PrefetchInfoTable;
import com.samsung.radio.provider.database.StationTable;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.service.cache.PrefetchFactory;
import com.samsung.radio.service.offline.OfflineStationDownloadQueue;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

public class StationMarkTask extends ServiceTask<String> {

    private final static String TAG = StationMarkTask.class.getSimpleName();

    /**
     * Fixed per instance; it picks both the mark or unmark branch and the procedure code sent with
     * the result.
     */
    private boolean isMarking;
    /**
     * A second reference to the constructor's context, used for PrefetchFactory.createBuffer
     * because the base class keeps its own field private.
     */
    private Context context2;

    public StationMarkTask(Context context, int requestId, int clientCallerId,
            RadioBaseService.ServiceCallback callback, boolean isMarking) {
        super(context, requestId, clientCallerId, callback);
        this.context2 = context;
        this.isMarking = isMarking;
    }

    /**
     * Returns at once. The database work and sendResult run on the new thread, so the callback is
     * invoked off the caller's thread.
     */
    public void updateStations(final String... stationId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.info(TAG, "doWorkAsync", "start");

                Intent resultData = new Intent();
                // These defaults (responseType 1, error -2) survive only when marking hits the
                // cap, which sets error 10, or when the input is empty, which sets error -3.
                int responseType = 1;
                int errorCode = -2;
                int procedure = isMarking ? 1101
                        : 1102;

                if (stationId != null && stationId.length > 0) {
                    ArrayList<Station> stations = new ArrayList<Station>();
                    // Ids with no row in StationTable are skipped, so stations can be shorter than
                    // stationId. Each found station gets sync state 10 before it is inserted or
                    // deleted.
                    for (String id : stationId) {
                        Station tempStation = StationTable.getInstance()
                                .getStation(id);
                        Logger.debug(TAG, "doWorkAsync",
                                "station - " + tempStation);
                        if (tempStation != null) {
                            tempStation.setSyncState(10);
                            stations.add(tempStation);
                        }
                    }

                    if (stationId.length > stations.size()) {
                    }

                    // Counted before any change; both the marking cap and the unmarking comparison
                    // use this value.
                    int beforeCount = OfflineStationTable.getInstance().countAll();
                    if (isMarking) {
                        // Too many stations are already marked for offline use
                        if (beforeCount >= 25) {
                            errorCode = 10;
                        } else {
                            OfflineStationTable.getInstance()
                                    .insertAll(stations);
                            // The original id array is enqueued, including ids that had no row in
                            // StationTable.
                            OfflineStationDownloadQueue
                                    .getInstance()
                                    .enqueue(stationId);
                            errorCode = -2;
                            responseType = 0;
                        }
                    } else {
                        for (Station station : stations) {
                            // Each station's offline tracks are loaded by a station-id filter and
                            // attached before the station rows are deleted.
                            station.setTracks(OfflineStationTrackTable
                                    .getInstance().fillList(
                                            "stationtrack_station_id='"
                                                    + station.getStationId()
                                                    + "'",
                                            new ArrayList()));
                        }

                        int afterCount = OfflineStationTable.getInstance().deleteAll(stations);

                        for (Station station : stations) {
                            PrefetchInfoTable.getInstance().deleteByStation(station.getStationId());
                        }

                        OfflineStationDownloadQueue
                                .getInstance().dequeue(11, stationId);
                        CoverArtProvider.CoverArtCache.getInstance(MusicRadioApp.getAppContext()).deleteOfflineImages(stations);
                        PrefetchFactory.createBuffer(context2).clear();

                        // When the value returned by deleteAll equals the count taken before
                        // deletion, error 20 is reported; otherwise error -2. Both cases use
                        // responseType 0.
                        if (beforeCount == afterCount) {
                            Logger.info(TAG, "doWorkAsync", "all stations are unmarked");
                            errorCode = 20;
                            responseType = 0;
                        } else {
                            errorCode = -2;
                            responseType = 0;
                        }
                    }

                    // Runs after both marking and unmarking, but only while offline mode is on.
                    if (OfflineManager.getInstance().isOfflineMode()) {
                        Intent intent = new Intent("com.samsung.radio.offline.offline_mode_changed");
                        intent.putExtra("com.samsung.radio.offline.MODE", 2);
                        BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), intent);
                    }

                } else {
                    errorCode = -3;
                    Logger.error(TAG, "doWorkAsync", "station id null or size 0");
                }

                // Exactly one result is sent per call, including for empty input.
                resultData.putExtra("responseType", responseType);
                resultData.putExtra("responseClientError", errorCode);
                sendResult(procedure, resultData);
            }
        }).start();
    };

}
