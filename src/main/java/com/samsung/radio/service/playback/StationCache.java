/*
 * Keeps an ordered in-memory list of stations read from the stations content URI, and answers
 * next, previous and genre-jump navigation by walking that list with wraparound. Content changes
 * on two station URIs, feature changes and offline-mode changes all go through scheduleReload,
 * which debounces on a main-looper handler. That handler then starts a worker thread running
 * run(), which queries outside the lock, then clears and refills the list inside it, between the
 * CacheListener callbacks. initialize must be called to start observing and loading, and release
 * undoes it. getStation bypasses the list and asks the station tables directly.
 */
package com.samsung.radio.service.playback;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.account.FeatureListener;
import com.samsung.radio.model.Station;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.offline.OfflineModeListener;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.provider.database.AllStationTable;
import com.samsung.radio.provider.database.OfflineStationTable;
import com.samsung.radio.util.ContentQueries;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

/**
 * This class includes station cached list to help player finding next, previous or specific server info.
 *
 */
public class StationCache implements FeatureListener, OfflineModeListener, Runnable {
    /** Class name for logs */
    private static final String TAG = StationCache.class.getSimpleName();

    /** Cache load status listener */
    private CacheListener listener = null;
    /** Cached stations */
    private final ArrayList<Station> stations = new ArrayList<Station>();

    /** Handler to schedule reloading */
    private Handler handler = new ReloadHandler(Looper.getMainLooper());

    /** Application context to get query on all station database */
    private Context context;

    /** Observer to reload the cache when station data changes */
    private ContentObserver observer = new ContentObserver(handler) {
        // The observer was built on the reload handler, so change notifications arrive on the main
        // looper; each change only restarts the debounce timer instead of loading at once.
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            scheduleReload();
        }
    };

    /**
     * Interface for cache load start and load end.
     *
     */
    public interface CacheListener {
        /** Called cache load is started */
        void onLoadStart();

        /** Called all stations are loaded into cache */
        void onLoadEnd();
    }

    /**
     * Instantiates a new station cache.
     * 
     * @param context
     *            the context
     */
    public StationCache(Context context) {
        // Only stores the context; nothing is observed or loaded until initialize is called.
        this.context = context;
    }

    /**
     * Sets the listener.
     * 
     * @param listener
     *            the new listener
     */
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * Initialize station cache
     */
    public void initialize() {
        if (context != null) {
            // notifyForDescendants is false, so only changes reported on exactly these two URIs
            // wake the observer; both registrations share the one observer.
            context.getContentResolver().registerContentObserver(RadioContract.Stations.getOnlyUri(), false, observer);
            context.getContentResolver().registerContentObserver(RadioContract.OfflineStations.getUri(), false, observer);
        } else {
            Logger.error(TAG, "initialize", "context is null!!!");
        }
        OfflineManager.getInstance().addOfflineModeStateListener(this);
        MusicRadioFeature.getInstance().addFeatureListener(this);
        // Queues the first load, so the list stays empty for at least 500 ms after initialize.
        scheduleReload();
    }

    /**
     * Release station cache.
     */
    public void release() {
        synchronized (stations) {
            stations.clear();
        }

        if (context != null) {
            // One unregister call drops both URI registrations because they share the observer;
            // nulling context afterwards makes a second release skip this block.
            context.getContentResolver().unregisterContentObserver(observer);
            context = null;
        }

        OfflineManager.getInstance().removeOfflineModeStateListener(this);
        MusicRadioFeature.getInstance().removeFeatureListener(this);
    }

    /**
     * Schedule reload.
     */
    private void scheduleReload() {
        // Removing the pending message before re-posting collapses bursts into one load: three
        // triggers 100 ms apart yield a single load 500 ms after the last one.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Clear all stations from the cache.
     */
    public void clearStations() {
        synchronized (stations) {
            stations.clear();
        }
    }

    /**
     * find player server info/track info matching
     * 
     * @param stationId
     *            the station id
     * @param status
     *            the station status
     * @return the matching station
     */
    public Station getStation(String stationId, int status) {
        boolean isOnDemand = false;

        String stationTypeCode = null;
        // Status maps to the table lookup keys: 1 gives type code "01", 3 gives "03", 2 means
        // on-demand with no type code, and any other status searches non-on-demand with no type
        // code.
        switch (status) {
            case 1:
                stationTypeCode = "01";
                break;
            case 3:
                stationTypeCode = "03";
                break;
            case 2:
                isOnDemand = true;
                break;
        }

        Station station = null;
        // Offline lookups go by id alone, so status has no effect there; this method never reads
        // the cached list, hence no lock.
        if (OfflineManager.getInstance().isOfflineMode()) {
            station = OfflineStationTable.getInstance().findStation(stationId);
        } else {
            station = AllStationTable.getInstance().getStation(stationId, isOnDemand, stationTypeCode);
            if (station == null) {
                Logger.error(TAG, "getStation", "station is null. so get other station");
                // Retries with the on-demand flag flipped and the same type code, so a station
                // stored under the other kind is still found.
                station = AllStationTable.getInstance().getStation(stationId, !isOnDemand, stationTypeCode);
            }
        }
        return station;
    }

    /**
     * Gets the first station of the next genre.
     * 
     * @param station
     *            the current station
     * @return the next genre station
     */
    public Station getNextGenreStation(Station station) {
        synchronized (stations) {
            int currentIndex = -1;
            int nextIndex = -1;

            // findStationIndex locks the same monitor again; Java monitors are reentrant, so this
            // nested lock does not block.
            currentIndex = findStationIndex(station);
            String genre = station.getGenreName();
            // A station missing from the cache jumps to the first station with status other than 1
            // and type "01", or yields null if there is none.
            if (currentIndex < 0) {
                nextIndex = findFirstGenreIndex();
            } else {

                // Scans forward circularly from the slot after the current one, wrapping to 0 and
                // stopping on return to the current slot, for the first station whose genre
                // differs case-insensitively. Genres [A,A,B,C] with current index 1 stop at index
                // 2; if every station shares the genre, nextIndex stays -1 and null is returned.
                for (int i = currentIndex + 1;; i++) {
                    if (i >= stations.size()) {
                        i = 0;
                    }
                    if (i == currentIndex) {
                        break;
                    }

                    Station cfi = stations.get(i);
                    if (!cfi.getGenreName().equalsIgnoreCase(genre)) {
                        nextIndex = i;
                        Logger.info(TAG, "getNextGenre", "next index - " + i);
                        break;
                    }
                }
            }

            return nextIndex > -1 ? stations.get(nextIndex) : null;
        }
    }

    /**
     * Gets the station after the given one.
     * 
     * @param station
     *            the current station
     * @return the next station
     */
    public Station getNextStation(Station station) {
        // stations is final and never null; the empty check runs before the lock is taken.
        if (stations == null || stations.isEmpty()) {
            return null;
        }

        synchronized (stations) {
            int currentIndex = findStationIndex(station);

            if (currentIndex < 0) {
                // not cached, start from the first genre station
                currentIndex = findFirstGenreIndex();
            } else {
                currentIndex++;
            }

            // Only the upper bound wraps: with 5 stations, current index 4 becomes 5 and then 0. A
            // -1 from findFirstGenreIndex passes through and gives null below.
            if (currentIndex >= stations.size()) {
                currentIndex = 0;
            }

            int nextIndex = currentIndex;
            Logger.info(TAG, "getNextStation", "next index - " + nextIndex);
            Station nextStation = nextIndex > -1 ? stations.get(nextIndex) : null;
            return nextStation;
        }
    }

    /**
     * Gets the first genre of station
     * 
     * @return the first genre station
     */
    public Station getFirstGenreStation() {
        synchronized (stations) {
            int findIndex = findFirstGenreIndex();

            Station nextIndex = null;
            if (stations.size() <= 0) {
                Logger.error(TAG, "getFirstGenreStation", "station size 0");
            } else {
                // When no station qualifies as first genre (-1), the first cached station is used
                // instead; only an empty cache returns null.
                if (findIndex >= stations.size() || findIndex < 0) {
                    findIndex = 0;
                }

                Logger.info(TAG, "getFirstGenreStation", "index - " + findIndex);
                nextIndex = stations.get(findIndex);
            }

            return nextIndex;
        }
    }

    /**
     * Gets the first station of the previous genre.
     * 
     * @param station
     *            the current station
     * @return the previous genre station, or null if none is found
     */
    public Station getPreviousGenreStation(Station station) {
        synchronized (stations) {
            int prevIndex = 0;
            String curGenre = station.getGenreName();
            int curIndexInPlaylist = findStationIndex(station);

            String lastGenre = "";
            // When the list opens with the current genre there is no earlier block, so this wraps
            // to the start of the last genre block. Genres [A,A,B,B,C,C] with current A: i=5 and 4
            // match C, i=3 is B, so stations[4] is returned. If all stations share one genre the
            // loop ends without a return and null results.
            if (!stations.isEmpty() && stations.get(0).getGenreName().equalsIgnoreCase(curGenre)) {
                lastGenre = stations.get(stations.size() - 1).getGenreName();

                for (int i = stations.size() - 1; i >= 0; i--) {
                    Station cfi = stations.get(i);

                    if (lastGenre.equalsIgnoreCase(cfi.getGenreName())) {
                        prevIndex = i;
                    } else {
                        return stations.get(prevIndex);
                    }
                }
            } else {
                int lastStationIndex = 0;
                // Walks up to the current index, remembering where each run of a new genre begins;
                // on first meeting the current genre it returns the start of the run before it.
                // Genres [A,A,B,B,C] with current index 3: i=0 records A at 0, i=2 is B, so
                // stations[0] is returned. An uncached station (index -1) skips the loop and gets
                // null.
                for (int i = 0; i <= curIndexInPlaylist; i++) {
                    Station prevItem = stations.get(i);
                    if (curGenre.equalsIgnoreCase(prevItem.getGenreName())) {
                        return stations.get(lastStationIndex);
                    }
                    if (!lastGenre.equalsIgnoreCase(prevItem.getGenreName())) {
                        lastGenre = prevItem.getGenreName();
                        lastStationIndex = i;
                    }
                }
            }

            return null;
        }
    }

    /**
     * get the previous station info from current selected item
     * 
     * @param station
     *            the current station
     * @return the prev station
     */
    public Station getPrevStation(Station station) {
        synchronized (stations) {
            // Not found gives -2 and index 0 gives -1; both wrap to the last station, e.g. index 3
            // in a list of 4. Only an empty list leaves -1 and returns null.
            int prevIndex = findStationIndex(station) - 1;
            if (prevIndex < 0) {
                prevIndex = stations.size() - 1;
            }

            Logger.info(TAG, "getPrevStation", "prev index - " + prevIndex);
            return prevIndex > -1 ? stations.get(prevIndex) : null;
        }
    }

    /**
     * Find matching station.
     * 
     * @param station
     *            the station
     * @return the matching station
     */
    public Station getMatchingStation(Station station) {
        synchronized (stations) {
            for (int i = 0; i < stations.size(); i++) {
                Station cfi = stations.get(i);
                // Both id and status must match, so one id cached under two statuses counts as two
                // distinct entries; the cached instance is returned, not the argument.
                if (cfi.getStationId().equals(station.getStationId()) && cfi.getStatus() == station.getStatus()) {
                    return cfi;
                }
            }
            return null;
        }
    }

    /**
     * Find the index of the station in the cache
     * 
     * @param station
     *            the station
     * @return the index, or -1 if not found
     */
    private int findStationIndex(Station station) {
        // Returns the first match by id and status, or -1 when absent; callers treat -1 as an
        // uncached station.
        int foundIndex = -1;
        synchronized (stations) {
            for (int i = 0; i < stations.size(); i++) {
                Station cfi = stations.get(i);
                if (cfi.getStationId().equals(station.getStationId()) && cfi.getStatus() == station.getStatus()) {
                    foundIndex = i;
                    break;
                }
            }
        }
        Logger.info(TAG, "findStationIndex", "station index - " + foundIndex);

        return foundIndex;
    }

    /**
     * Find first genre index
     * 
     * @return the index, or -1 if not found
     */
    private int findFirstGenreIndex() {
        int findIndex = -1;
        synchronized (stations) {
            for (int i = 0; i < stations.size(); i++) {
                Station cfi = stations.get(i);
                // Picks the first station in list order whose status is not 1 and whose type code
                // is "01".
                if (cfi.getStatus() != 1 && "01".equals(cfi.getStationType())) {
                    findIndex = i;
                    break;
                }
            }
        }
        Logger.info(TAG, "findFirstGenreIndex", "genre index - " + findIndex);
        return findIndex;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        Cursor cursor = null;

        try {
            // run executes on a worker thread started by ReloadHandler, so both listener callbacks
            // are delivered on that thread, not on the main looper.
            if (listener != null) {
                listener.onLoadStart();
            }

            // The query runs outside the lock so readers keep the old list meanwhile; the feature
            // and offline flags are read at load time to shape the query.
            cursor = ContentQueries.queryCursor(context, RadioContract.Stations.getOnlyUri(),
                    MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.DisplayPlaylist),
                    MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.SubscriptionUser),
                    OfflineManager.getInstance().isOfflineMode());

            // Clearing and refilling under one lock means readers that take the lock see either
            // the previous list or the complete new one; a null or empty cursor leaves the list
            // empty.
            synchronized (stations) {
                stations.clear();

                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        stations.add(Station.fromCursor(cursor));
                    } while (cursor.moveToNext());

                    Logger.info(TAG, "run", "cached size - " + stations.size());
                }
            }

            // onLoadEnd is skipped if anything above throws; the exception is only printed, and
            // the cursor is still closed in finally.
            if (listener != null) {
                listener.onLoadEnd();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onFeatureChanged(Bundle featureInfo) {
        Logger.info(TAG, "onFeatureChanged", "feature is changed.");
        scheduleReload();
    }

    @Override
    public void onModeChanged(boolean isOfflineMode, Station oldStation) {
        Logger.info(TAG, "onModeChanged", "mode is changed. - " + isOfflineMode);
        // oldStation is not used; any mode switch just schedules a reload, and run re-reads
        // isOfflineMode when it queries.
        scheduleReload();
    }

    private class ReloadHandler extends Handler {

        public ReloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Each handled reload message starts a new thread running this cache's run
                        // method, keeping the database work off the main looper.
                        new Thread(StationCache.this).start();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
