/*
 * Downloads the radio station catalog on a background worker thread, writes it into the genre and
 * station tables, then downloads each returned segment URL one after another. A PrefetchThread
 * either asks RadioApiClient for the prefetch list or resumes from segment URLs saved in
 * preferences. A successful list answer arrives in onApiHandled and passes through
 * onPrefetchDataReceived, handlePrefetchChunkData and doPrefetchChunkData in order. Worker and
 * manager share the prefetchThread field, the hasNewData flag and several preference flags
 * (requesting, delayed, stations fetched, saved chunk URLs). A main-looper runnable restarts the
 * work 15 minutes after the last start request unless it has finished or a request is in flight.
 */
package com.samsung.radio.service.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.model.PrefetchData;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.StationGroup;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.platform.net.HttpGetRequest;
import com.samsung.radio.platform.net.HttpManager;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.database.DatabaseManager;
import com.samsung.radio.provider.database.GenreTable;
import com.samsung.radio.provider.database.StationTable;
import com.samsung.radio.service.manager.ManagerRegistry;
import com.samsung.radio.service.manager.pizza.BasicPromotionManager;
import com.samsung.radio.service.manager.pizza.PromotionHomeManager;
import com.samsung.radio.util.Logger;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * To manage prefetching
 */
public class PrefetchManager implements Prefetcher {

    private final static String TAG = PrefetchManager.class.getSimpleName();
    /**
     * Shared instance handed out by getInstance; volatile so a thread reading it sees the
     * reference another thread wrote.
     */
    private static volatile Prefetcher instance = null;

    protected Context context;

    /**
     * The one active worker; null means none. Workers are only started while this is null, and it
     * is cleared on completion, on final failure and by stopPrefetch, which lets a new worker
     * start.
     */
    private PrefetchThread prefetchThread;
    /**
     * Optional observer of prefetch progress; each call site checks it for null first.
     */
    private PrefetchListener listener;

    /**
     * Loaded once by the constructor from preferences, defaulting to true when the key is unset.
     */
    private boolean prefetchEnabled;
    /**
     * Set by handlePrefetchChunkData when any genre was inserted or updated, and read after the
     * segment downloads to decide whether to broadcast the done intent.
     */
    private boolean hasNewData;
    /**
     * Bound to the main looper, so the retrigger runnable runs on the main thread whichever thread
     * posted it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted 900000 ms (15 minutes) after each startPrefetch or isPrefetching call, and removed
     * once all segments have downloaded.
     */
    private Runnable retriggerRunnable = new Runnable() {
        @Override
        public void run() {
            boolean alreadyPrefetched =
                    PreferencesHelper.getBoolean("com.samsung.radio.prefetch.manager.prefetch_stations_fetched",
                            false);
            boolean isPrefetching =
                    PreferencesHelper.getBoolean("com.samsung.radio.prefetch.manager.prefetch_is_requesting",
                            false);
            // Restarts only when neither flag is set: a finished prefetch sets the fetched flag,
            // and an API request still in flight keeps the requesting flag true, so neither case
            // gets a second worker.
            if (!alreadyPrefetched && !isPrefetching) {
                Logger.info(TAG, "mRetriggerRunnable", "prefetch thread start");
                startPrefetchThread();
            } else {
                Logger.info(TAG, "mRetriggerRunnable", "already prefetched : " + alreadyPrefetched
                        + ", prefetching : " + isPrefetching);
            }
        }
    };

    /**
     * prefetch thread handling class
     */
    @SuppressWarnings("deprecation")
    private class PrefetchThread implements ApiListener, Runnable {

        private final String TAG = PrefetchThread.class.getSimpleName();

        /**
         * isRunning is cleared by cancel and checked before the list request and before each
         * segment download. isColdStart comes from the constructor; every construction in this
         * class passes true.
         */
        private boolean isRunning, isColdStart;
        /**
         * retryCount counts timeout retries for the list request; requestId is -1 whenever no API
         * request is outstanding.
         */
        private int retryCount, requestId;
        /**
         * The segment request being downloaded, kept so cancel can abort it from another thread.
         */
        private HttpGetRequest request;

        public PrefetchThread(boolean isColdStart) {
            this.isRunning = true;
            this.isColdStart = isColdStart;
            this.retryCount = 0;
            this.requestId = -1;
        }

        /**
         * Called through stopPrefetch on the caller's thread while run or the download loop may be
         * active on the worker. It stops the loop, cancels any outstanding API request and the
         * current HTTP request, and resets the retry count.
         */
        public void cancel() {
            isRunning = false;
            if (requestId != -1) {
                RadioApiClient.getInstance().cancelRequest(requestId);
                requestId = -1;
            }
            if (request != null) request.cancel();
            retryCount = 0;
        }

        /**
         * Starts the asynchronous list request; its answer comes back through onApiHandled with
         * this object as listener.
         */
        public void requestFromGin() {
            Logger.debug(TAG, "PrefetchThread", "Prefetching from GIN");

            // Prepare API request
            requestId =
                    RadioApiClient.getInstance().getPrefetchList(0, this, true);

            // -1 means the request was not issued, so the prefetch is marked delayed. Otherwise
            // the requesting flag is set, which keeps the retrigger runnable from starting a
            // duplicate.
            if (requestId != -1) {
                PreferencesHelper.putBoolean("com.samsung.radio.prefetch.manager.prefetch_is_requesting", true);
                Logger.debug(TAG, "PrefetchThread", "KEY_PREFETCH_IS_REQUESTING from GIN");
            } else {
                PreferencesHelper.putBoolean("com.samsung.radio.prefetch.manager.prefetch_delayed", true);
                Logger.debug(TAG, "PrefetchThread", "KEY_PREFETCH_DELAYED from GIN");
            }
        }

        @Override
        public void run() {

            Logger.info(TAG, "PrefetchThread run()", "start");

            if (listener != null) {
                listener.onPrefetchStarted();
            }

            // Saved chunk URLs decide the path: none saved means a fresh list request, saved ones
            // mean an interrupted download is resumed.
            String segmentUrlJsonStr =
                    PreferencesHelper.getString("com.samsung.radio.prefetch.manager.prefetch_delayed_chunk_urls",
                            null);

            // if it is first time, bring prefetch data from GIN
            // elsewhere, load segment URLs from shared preferences
            if (null == segmentUrlJsonStr) {
                // A worker cancelled before its thread got scheduled issues no request.
                if (!isRunning) {
                    Logger.debug(TAG, "PrefetchThread is canceled()", "run is false");
                    return;
                }

                // Prepare API request
                requestFromGin();
            } else {
                // resume prefetching with the saved segment URLs
                ArrayList<String> segmentUrls = loadPrefetchUrls();
                // loadPrefetchUrls returns null when the saved string is not valid JSON and also
                // clears it, so the worker falls back to a fresh list request.
                if (null != segmentUrls)
                    doPrefetchChunkData(segmentUrls);
                else
                    requestFromGin();
            }
        }

        /**
         * Download the prefetch chunks of the given segment URLs in sequence. MUST RUN IN OTHER THREAD
         * 
         * @param segmentUrls segment URLs to download
         */
        private void doPrefetchChunkData(ArrayList<String> segmentUrls) {

            Logger.error(TAG, "PrefetchThread", "doPrefetchChunkData is called");
            // A worker not created for a cold start discards any saved delayed state and downloads
            // nothing.
            if (!isColdStart) {
                Logger.error(TAG, "PrefetchThread", "colstart is false, what?");
                PreferencesHelper.putBoolean("com.samsung.radio.prefetch.manager.prefetch_delayed", false);
                PreferencesHelper.putString("com.samsung.radio.prefetch.manager.prefetch_delayed_chunk_urls",
                        null);
                return;
            }

            // A null list downloads nothing and only marks the prefetch as delayed.
            if (segmentUrls != null) {
                URL url;
                int segmentIndex = 0;
                for (String segmentUrl : segmentUrls) {
                    // Cancellation is checked between segments; an in-progress download is stopped
                    // through request.cancel in cancel.
                    if (!isRunning) {
                        Logger.error(TAG, "PrefetchThread", "run is false, return");
                        return;
                    }
                    // Each segment gets its own callback instance.
                    GenrePrefetchCallback prefetchCallback = new GenrePrefetchCallback();

                    // Cleared first so that, if the URL is malformed, cancel has no finished
                    // request to abort.
                    request = null;
                    try {
                        url = new URL(segmentUrl);
                        request = new HttpGetRequest(url);
                    } catch (MalformedURLException e) {
                        Logger.error(TAG, "PrefetchThread", "Error: bad root prefetch url");
                        // break, not continue: the remaining segments are skipped, but the
                        // completion steps below still run and clear the saved URL list.
                        break;
                    }

                    Logger.debug(TAG, "PrefetchThread", "Prefetching chunk from " + segmentUrl);
                    try {
                        // Blocks this thread until the segment is handled. A connection error is
                        // only logged, and that segment is still counted as processed.
                        HttpManager.accessDataSyncNoQ(request, prefetchCallback);
                    } catch (ConnectException e) {
                        Logger.error(TAG, "PrefetchThread",
                                "Connection error during segment prefetch" + e.toString());
                    }

                    // After each segment the remaining tail is saved, so a restart resumes at the
                    // next one. Example: with three URLs, after the first the saved list is [u2,
                    // u3]; after the third it is an empty array.
                    segmentIndex++;
                    savePrefetchUrls(segmentUrls, segmentIndex);
                }

                Logger.info(TAG, "doPrefetchChunkData", "done");
                GenreTable.getInstance().setPrefetched(1);

                PreferencesHelper.putBoolean("com.samsung.radio.prefetch.manager.prefetch_delayed", false);
                PreferencesHelper.putString("com.samsung.radio.prefetch.manager.prefetch_delayed_chunk_urls",
                        null);

                // On the resume path no list was reconciled in this run, so hasNewData keeps the
                // value from this manager's last reconcile (false if none).
                if (hasNewData) {
                    // notify db change
                    Intent broadcastIntent = new Intent("com.samsung.radio.service.prefetch.notify_prefetch_done");
                    BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext()
                            .getApplicationContext(), broadcastIntent);
                }

                // The extra UI broadcast is sent only until the dial-set guide preference is
                // marked done.
                if (!PreferencesHelper.getBoolean("com.samsung.radio.dialset.guide.done", false)) {
                    Intent intent = new Intent("com.samsung.radio.action_prefetch_for_ui");
                    BroadcastHelper.sendWithFlags(
                            MusicRadioApp.getAppContext().getApplicationContext(), intent);
                }

                // Setting the fetched flag stops the retrigger runnable from restarting work, and
                // makes setDefaultVisibility false on later list answers.
                PreferencesHelper.putBoolean("com.samsung.radio.prefetch.manager.prefetch_stations_fetched", true);
                // remove loading indication
                Logger.error(TAG, "doPrefetchChunkData", "KEY_PREFETCH_IS_REQUESTING set false");
                PreferencesHelper.putBoolean("com.samsung.radio.prefetch.manager.prefetch_is_requesting", false);
                // Sent on the same status intent that carried 1 when the list arrived.
                notifyPrefetchStatus(0);

                ManagerRegistry.getSyncManager().startSync();

                // Clearing the field lets a later start request create a new worker.
                prefetchThread = null;
                Logger.error(TAG, "doPrefetchChunkData", "hide loading");
                sendToastUri("hide-loading-uri");
                Logger.error(TAG, "doPrefetchChunkData", "END");

                // Any pending retrigger is dropped because the work is complete.
                handler.removeCallbacks(retriggerRunnable);

                if (listener != null) {
                    listener.onPrefetchFailed();
                }
            } else {
                Logger.error(TAG, "PrefetchThread", "chunkUrls is null");
                PreferencesHelper.putBoolean("com.samsung.radio.prefetch.manager.prefetch_delayed", true);
            }
        }

        /**
         * Builds an ATTACH_DATA intent in the UI_UPDATE category whose data URI ends with
         * sub_path, for example ".../toast-uri-path/hide-loading-uri".
         */
        private void sendToastUri(String sub_path) {
            Intent i = new Intent();
            i.setAction("android.intent.action.ATTACH_DATA");
            i.addCategory("com.samsung.radio.category.UI_UPDATE");
            i.setData(Uri.parse("radio://com.samsung.radio.main-page/toast-uri-path/" + sub_path));
            BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), i);
        }

        /**
         * Called on a list request timeout. Trace: calls made with retryCount 0, 1 and 2 reissue
         * the request, and the call made with 3 gives up. That allows three retries after the
         * first attempt; on giving up, the method broadcasts prefetch-failed and clears the
         * requesting flag.
         */
        private void retryStationPrefetch() {
            if (retryCount >= 3) {
                // Prefetch failed for 3 times
                PreferencesHelper.putBoolean("com.samsung.radio.prefetch.manager.prefetch_delayed", true);
                Logger.error(TAG, "PrefetchThread", "Connection error during station prefetch");
                Intent i = new Intent();
                i.setAction("android.intent.action.ATTACH_DATA");
                i.addCategory("com.samsung.radio.category.UI_UPDATE");
                i.setData(Uri.parse("radio://com.samsung.radio.main-page/prefetch-failed"));
                BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), i);
                PreferencesHelper.putBoolean("com.samsung.radio.prefetch.manager.prefetch_is_requesting", false);
                // The field is cleared only if this worker is still the current one, so a newer
                // worker started after stopPrefetch is not dropped.
                if (prefetchThread == this) prefetchThread = null;
            } else {
                // A cancelled worker does not reissue, although retryCount still advances below.
                if (retryCount < 3 && isRunning) {
                    requestId =
                            RadioApiClient.getInstance().getPrefetchList(0, this, isColdStart);

                    if (requestId != -1) {
                        PreferencesHelper.putBoolean("com.samsung.radio.prefetch.manager.prefetch_is_requesting",
                                true);
                    } else {
                        PreferencesHelper.putBoolean("com.samsung.radio.prefetch.manager.prefetch_delayed", true);
                    }
                }
            }

            // Runs in both branches, so each timeout moves one step closer to giving up.
            retryCount++;
        }

        @SuppressLint("UseSparseArrays")
        private void onPrefetchDataReceived(ArrayList<PrefetchData> prefetchDataList) {
            // notify the Prefetch status
            notifyPrefetchStatus(1);

            // Read before this run sets the fetched flag, so it is true only until the first run
            // that completes the segment loop.
            boolean setDefaultVisibility =
                    !PreferencesHelper.getBoolean(
                            "com.samsung.radio.prefetch.manager.prefetch_stations_fetched", false);

            if (listener != null) {
                listener.onTracksPrefetched(prefetchDataList);
            }
            // update database
            ArrayList<String> segmentUrls =
                    handlePrefetchChunkData(prefetchDataList, setDefaultVisibility);

            // and then download the segment file in request in sequence
            doPrefetchChunkData(segmentUrls);

            Logger.debug(TAG, "prefetchDataList", "END");
        }

        @Override
        public void onApiCalled(int apiNo, int requestId, int requestType) {
            Logger.debug(TAG, "onApiCalled", "requestType : " + requestType);
        }

        @Override
        public void onApiHandled(int apiNo, int reqId, int responseCode, int result, Object obj,
                Object e) {
            // Only response code 6 is acted on. Result 0 processes the list, 2 only logs, 3
            // retries, and 4 or 5 clears the requesting flag and drops the worker without
            // retrying. Other codes leave every flag unchanged.
            switch (responseCode) {
                case 6:
                    switch (result) {
                        case 0:
                            // Unchecked cast: with result 0, obj must be an ArrayList of
                            // PrefetchData.
                            onPrefetchDataReceived((ArrayList<PrefetchData>) obj);
                            BasicPromotionManager.getInstance().requestBasicPromotion();
                            PromotionHomeManager.getInstance().requestPromotionHome();
                            break;

                        case 2:
                            Logger.info(TAG, "PrefetchThread", "Request Canceled ");
                            break;

                        case 3:
                            Logger.error(TAG, "PrefetchThread", " Response time out");
                            retryStationPrefetch();
                            break;

                        case 4:
                        case 5:
                            Logger.error(TAG, "PrefetchThread",
                                    "Error: Request error: " + ((Exception) e).getMessage());
                            PreferencesHelper.putBoolean("com.samsung.radio.prefetch.manager.prefetch_is_requesting", false);
                            if (prefetchThread == this) prefetchThread = null;
                            break;

                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    public PrefetchManager(Context ctx) {
        context = ctx;
        String validKey = "com.samsung.radio.prefetch.manager.prefetch_enabled";
        // Missing key defaults to enabled.
        prefetchEnabled = PreferencesHelper.getBoolean(validKey, true);
    }

    /**
     * Returns the shared PrefetchManager, creating it if needed.
     */
    public static Prefetcher getInstance(Context ctx) {
        // Creates the instance on the first call. Calls after that ignore ctx and return the
        // existing instance.
        if (instance == null) {
            synchronized (PrefetchManager.class) {
                instance = new PrefetchManager(ctx);
            }
        }

        return instance;
    }

    @Override
    public boolean isPrefetching() {
        // Reschedules the 15-minute retrigger and, with a network and no running worker, starts a
        // worker and records the start time. Returns false only when there is no network; it
        // returns true even if a worker was already running.
        Logger.info(TAG, "doColdStartPrefetch()", "is called");
        boolean isSuccessful = true;

        // Removing before posting keeps at most one retrigger pending, and each call moves the
        // deadline to 15 minutes from now.
        handler.removeCallbacks(retriggerRunnable);
        handler.postDelayed(retriggerRunnable, 900000L);

        if (NetworkUtils.isNetworkAvailable()) {
            /* do Cold Start Prefetching */
            if (prefetchThread == null) {
                Logger.info(TAG, "doColdStartPrefetch()", "prefetch thread start");
                prefetchThread = new PrefetchThread(true);
                (new Thread(prefetchThread)).start();

                // Save cold_start timestamp
                PreferencesHelper.putLong("com.samsung.radio.prefetch.manager.prefetch_last_warm_start",
                        System.currentTimeMillis());

                // Copies the current new-update-date value to the old one, or "NEW" if none is
                // stored.
                PreferencesHelper.putString("com.samsung.radio.prefetch.manager.prefetch_old_update_date",
                        PreferencesHelper.getString(
                                "com.samsung.radio.prefetch.manager.prefetch_new_update_date", "NEW"));
            }
        } else {
            isSuccessful = false;

            // Without a network nothing starts; the delayed flag marks the prefetch for later.
            PreferencesHelper.putBoolean("com.samsung.radio.prefetch.manager.prefetch_delayed", true);
            Logger.error(TAG, "doColdStartPrefetch", "network is not connected!!");
        }
        return isSuccessful;
    }

    @Override
    public void startPrefetch() {
        // Same retrigger rescheduling as isPrefetching, then starts a worker when a network is
        // available and the stored time check passes.
        Logger.debug(TAG, "doWarmStartStationsCheck", "start");

        handler.removeCallbacks(retriggerRunnable);
        handler.postDelayed(retriggerRunnable, 900000L);
        if (NetworkUtils.isNetworkAvailable()) {
            /* do warm-start stations check */
            long lastWarmStartTime =
                    PreferencesHelper.getLong("com.samsung.radio.prefetch.manager.prefetch_last_warm_start", 0L);
            long currentWarmStartTime = System.currentTimeMillis();

            // Proceeds when the stored timestamp is not later than now; with the default 0 a first
            // call always proceeds.
            if ((0L + lastWarmStartTime) <= currentWarmStartTime) {
                Logger.info(TAG, "doWarmStartStationsCheck", "prefetch thread start");
                startPrefetchThread();

                // The timestamp and the update-date copy are stored even when startPrefetchThread
                // did nothing because a worker was already running.
                PreferencesHelper.putLong("com.samsung.radio.prefetch.manager.prefetch_last_warm_start",
                        currentWarmStartTime);
                PreferencesHelper.putString("com.samsung.radio.prefetch.manager.prefetch_old_update_date",
                        PreferencesHelper.getString(
                                "com.samsung.radio.prefetch.manager.prefetch_new_update_date", "NEW"));
            }
        }
    }

    public void startPrefetchThread() {
        // Does nothing while a worker exists, so repeated calls do not stack threads.
        if (prefetchThread == null) {
            prefetchThread = new PrefetchThread(true);
            (new Thread(prefetchThread)).start();
        }
    }

    @Override
    public void stopPrefetch() {
        // Clears the requesting flag so the retrigger runnable may start fresh work later. Saved
        // chunk URLs are kept, so the next worker resumes from them.
        if (prefetchThread != null) {
            prefetchThread.cancel();
            prefetchThread = null;
            PreferencesHelper.putBoolean("com.samsung.radio.prefetch.manager.prefetch_is_requesting", false);
        }
    }

    /**
     * Counts stations whose isHidden is false; a null or empty list gives 0.
     */
    private int getNotHiddenStationSize(ArrayList<Station> mStations) {
        int stationSize = 0;
        if (mStations != null && mStations.size() != 0) {
            for (Station station : mStations) {
                stationSize = station.isHidden() ? stationSize : stationSize + 1;
            }
            Logger.debug(TAG, "getAllNotHiddenStationSize",
                    "AllStation (" + mStations.size() + ") Not Hidden Station(" + stationSize + ")");
        }

        return stationSize;
    }

    /**
     * Synchronized, so two calls cannot reconcile at once. Each server genre is sorted into insert
     * or update lists with its stations, then database changes are applied in a fixed order. An
     * empty or null input returns an empty list and touches no table.
     */
    public synchronized ArrayList<String> handlePrefetchChunkData(
            ArrayList<PrefetchData> prefetchedGenreList, boolean setDefaultVisibility) {

        Logger.startProfiling("handlePrefetchChunkData");

        ArrayList<Station> insertStations = new ArrayList<>();
        ArrayList<Station> updateStations = new ArrayList<>();
        ArrayList<Station> deleteStations = new ArrayList<>();

        ArrayList<StationGroup> insertGenres = new ArrayList<>();
        ArrayList<StationGroup> updateGenres = new ArrayList<>();
        ArrayList<StationGroup> deleteGenres = new ArrayList<>();
        ArrayList<StationGroup> allPrefetchGenre = new ArrayList<>();


        String mDbGenreLastUpdateTime = null;
        StationGroup stationGroup;
        ArrayList<Station> dbGenreStationList;
        // Index of the last entry added to updateGenres, so an unchanged genre can be removed
        // right after being added. Example: after two updated genres it is 1; removing the second
        // brings it back to 0.
        int mUpdateGenreIndex = -1;

        ArrayList<String> segmentUrlList = new ArrayList<>();
        ArrayList<String> segmentUrlList2 = new ArrayList<>();
        ArrayList<String> segmentUrlList3 = new ArrayList<>();

        if (prefetchedGenreList != null && prefetchedGenreList.size() != 0) {
            Logger.info(TAG, "handlePrefetchChunkData", "size - " + prefetchedGenreList.size());

            for (int i = 0; i < prefetchedGenreList.size(); i++) {

                mDbGenreLastUpdateTime = null;
                Boolean isChangeFrom3to2 = false;
                dbGenreStationList = new ArrayList<Station>();

                // Each item describes one genre, identified by its first station's genre id and
                // name.
                PrefetchData pgd = prefetchedGenreList.get(i);
                String sGenreTitle;

                // A genre with no stations creates no group and keeps an empty database station
                // list, so none of its URLs lead to deletions.
                if (pgd.stations.size() > 0) {
                    String tempGenreName = pgd.stations.get(0).getGenreId();
                    sGenreTitle = pgd.stations.get(0).getGenreName();
                    stationGroup = StationGroup.create(tempGenreName, sGenreTitle, pgd.genreTypeCode);
                    stationGroup.setSubtitle(pgd.fileUpdatedDate);

                    if (GenreTable.getInstance().exists(tempGenreName)) {
                        mDbGenreLastUpdateTime = GenreTable.getInstance().getLastUpdateTime(tempGenreName);
                        // The stored visibility is copied into the update, so updating a genre
                        // keeps the user's selection.
                        stationGroup.setSelected(GenreTable.getInstance().getVisibility(tempGenreName) == 1);
                        updateGenres.add(stationGroup);
                        mUpdateGenreIndex += 1;
                    } else {
                        insertGenres.add(stationGroup);
                    }
                    allPrefetchGenre.add(stationGroup);

                    dbGenreStationList = StationTable.getInstance().getStationsByGenreId(tempGenreName);
                } else {
                    sGenreTitle = null;
                }

                Boolean isStationListEmpty = dbGenreStationList.isEmpty();

                Logger.info(TAG, "handlePrefetchChunkData","genre type - " + pgd.genreTypeCode);
                Logger.info(TAG, "handlePrefetchChunkData","genre name is " + sGenreTitle);

                // Skips a genre whose stored date equals the server date and whose visible station
                // count matches the server's. Example: 10 stored stations with 2 hidden gives 8;
                // if the server sends 8 with the same date, the genre is dropped from updateGenres
                // and its URL is not downloaded. A non-null stored date means the genre existed,
                // so its update entry sits at mUpdateGenreIndex.
                if (mDbGenreLastUpdateTime != null && pgd.fileUpdatedDate != null
                        && mDbGenreLastUpdateTime.equals(pgd.fileUpdatedDate)
                        && (getNotHiddenStationSize(dbGenreStationList) == pgd.stations.size())) {
                    Logger.error(TAG, "handlePrefetchChunkData", "last update time is same, segment url list do not update");
                    updateGenres.remove(mUpdateGenreIndex);
                    --mUpdateGenreIndex;
                } else {
                    Logger.warn(TAG, "handlePrefetchChunkData", "last update time is diffrent, segment url list update");

                    // check db station list need to delete
                    Logger.info(TAG, "handlePrefetchChunkData", "db station - " + dbGenreStationList.size()+ ", server station - " + pgd.stations.size());

                    // Stations are queued for deletion only for genres that have a segment URL.
                    if (pgd.segmentUrl != null) {
                        // Managing segment URL lists
                        if ("2".equals(pgd.genreTypeCode)) {
                            segmentUrlList.add(pgd.segmentUrl);
                        } else if ("3".equals(pgd.genreTypeCode)) {
                            segmentUrlList3.add(pgd.segmentUrl);
                        } else {
                            segmentUrlList2.add(pgd.segmentUrl);
                        }

                        if (!isStationListEmpty) {
                            // A stored station is deleted when no server station in the same genre
                            // has its station id; the nested scan costs stored count times server
                            // count comparisons.
                            for (int k = 0; k < dbGenreStationList.size(); k++) {
                                boolean isSearchStation = true;
                                for (int t = 0; t < pgd.stations.size(); t++) {
                                    if (dbGenreStationList.get(k).getStationId().equals(pgd.stations.get(t).getStationId())) {
                                        isSearchStation = false;
                                        break;
                                    }
                                }
                                if (isSearchStation) {
                                    deleteStations.add(dbGenreStationList.get(k));
                                    Logger.warn(TAG, "handlePrefetchChunkData", "delete Station name is "+ dbGenreStationList.get(k).getStationId());
                                }
                            }
                        }
                    }
                }

                // Checking Stations to need update
                for (int j = 0; j < pgd.stations.size(); j++) {

                    // save genre last update time as a station extra tag
                    pgd.stations.get(j).setExtraTag(pgd.fileUpdatedDate);

                    // Membership uses Station's equals against this genre's stored stations.
                    if (dbGenreStationList.contains(pgd.stations.get(j))) {
                        // same station exist on db
                        String mStationLastUpdated =pgd.stations.get(j).getLastUpdated();
                        String mDBLastUpdatedStation = StationTable.getInstance().getLastUpdated(pgd.stations.get(j).getStationId());

                        Logger.warn(TAG, "handlePrefetchChunkData", "allStations contains this station");

                        // check station updated
                        if (mStationLastUpdated != null && !mStationLastUpdated.equals(mDBLastUpdatedStation)) {
                            updateStations.add(pgd.stations.get(j));
                            Logger.warn(TAG, "handlePrefetchChunkData", "Update Station name is "+ pgd.stations.get(j).getStationTitle());
                        } else {
                            // not updated, touch the stored station
                            StationTable.getInstance().updateOnlyOrdinalMetadata(pgd.stations.get(j));
                            Logger.warn(TAG, "handlePrefetchChunkData", "This station is not updated");
                        }
                    } else {
                        // Insert new Station
                        insertStations.add(pgd.stations.get(j));
                        Logger.warn(TAG, "handlePrefetchChunkData","Insert Station name is "+ pgd.stations.get(j).getStationTitle());
                    }
                }
            }

            // check Genre exist on server
            ArrayList<StationGroup> allGenres = GenreTable.getInstance().getAllGenres();
            Logger.info(TAG, "handlePrefetchChunkData", "allGenres size is "+ allGenres.size());
            Logger.info(TAG, "handlePrefetchChunkData", "allPrefetchGenre size is "+ allPrefetchGenre.size());
            boolean isSearchGenre = true;

            if (!allGenres.isEmpty()) {
                for (int k = 0; k < allGenres.size(); k++) {
                    // A stored genre is deleted when no server genre shares its id and it is not
                    // selected. If the server list yielded no genres, the inner loop never runs
                    // and nothing is deleted.
                    isSearchGenre = false;
                    for (int t = 0; t < allPrefetchGenre.size(); t++) {
                        if (allGenres.get(k).getId().equals(allPrefetchGenre.get(t).getId()) || allGenres.get(k).isSelected()) {
                            isSearchGenre = false;
                            break;
                        }
                        isSearchGenre = true;
                    }
                    if (isSearchGenre) {
                        deleteGenres.add(allGenres.get(k));
                        Logger.info(TAG, "handlePrefetchChunkData", "delete Genre name is " + allGenres.get(k).getTitle());
                    }
                }
            }

            // Any inserted or updated genre counts as new data for the done broadcast.
            hasNewData = ((insertGenres.size() + updateGenres.size()) > 0) ? true : false;

            // delete invalid genres, update other genres, remove outdated stations
            // delete Genre List
            GenreTable.getInstance().deleteAll(deleteGenres);
            Logger.info(TAG, "handlePrefetchChunkData","deleteGenres size is " + deleteGenres.size());
            deleteGenres.clear();

            // insert Genre List
            GenreTable.getInstance().insertAllInTransaction(insertGenres);
            Logger.info(TAG, "handlePrefetchChunkData", "insertGenres size is "+ insertGenres.size());
            insertGenres.clear();

            // update Genre List
            GenreTable.getInstance().updateAllInTransaction(updateGenres);
            Logger.info(TAG, "handlePrefetchChunkData", "updateGenres size is "+ updateGenres.size());
            updateGenres.clear();

            // delete Station List
            StationTable.getInstance().deleteAll(deleteStations);
            Logger.error(TAG, "handlePrefetchChunkData","deleteStations size is " + deleteStations.size());
            deleteStations.clear();

            // insert Station List
            StationTable.getInstance().insertAllInTransaction(insertStations);
            Logger.error(TAG, "handlePrefetchChunkData", "insertStations size is "+ insertStations.size());
            insertStations.clear();

            // update Station List
            StationTable.getInstance().updateAllInTransaction(updateStations);
            Logger.error(TAG, "handlePrefetchChunkData","updateStations size is " + updateStations.size());
            updateStations.clear();


            // remove empty genre from db
            ArrayList<StationGroup> groups = GenreTable.getInstance().getAllGenres();

            // Removes any genre, including a newly inserted or still selected one, that has no
            // stations left after the station changes.
            for (int i = 0; i < groups.size(); i++) {
                StationGroup groupLoop = groups.get(i);

                if (StationTable.getInstance().countByGenreId(groupLoop.getId()) == 0) {
                    GenreTable.getInstance().deleteModel(groupLoop);
                }
            }


            // update Genre Ordinal
            ArrayList<StationGroup> groups2 = GenreTable.getInstance().getAllGenres();

            // Sets each stored genre's ordinal to its 1-based position in the server list, matched
            // by first-station genre id; the third server genre gets 3. Genres not in the list
            // keep their ordinal.
            for (int i = 0; i < groups2.size(); i++) {
                StationGroup groupLoop = groups2.get(i);

                for (int j = 0; j < prefetchedGenreList.size(); j++) {
                    if (groupLoop.getId() != null && !prefetchedGenreList.get(j).stations.isEmpty()
                            && groupLoop.getId().equals(prefetchedGenreList.get(j).stations.get(0).getGenreId())) {
                        GenreTable.getInstance().setOrdinal(String.valueOf(groupLoop.getId()), groupLoop.getImageUrl(), j + 1);
                        break;
                    }
                }
            }

            // Only on the first run, before any prefetch has completed, are default genre
            // visibilities applied.
            if (setDefaultVisibility) {
                GenreTable.getInstance().setDefaultVisibility(true);
            }

            // clean up track records
            int cleanUpCount = DatabaseManager.getInstance().cleanupTrackRecords();
            Logger.info(TAG, "handlePrefetchChunkData", "clean up count - " + cleanUpCount);

            // Do not change the order !!
            segmentUrlList.addAll(segmentUrlList3);
            segmentUrlList.addAll(segmentUrlList2);
        }

        Logger.endProfiling("handlePrefetchChunkData", "done");

        return segmentUrlList;
    }

    /**
     * Load the saved prefetch urls
     * 
     * @return the saved segment URLs, or null if they can't be read
     */
    public ArrayList<String> loadPrefetchUrls() {

        // Reads the list saved by savePrefetchUrls, stored as a JSON object whose "segmentUrl"
        // array holds the URLs.
        String segmentUrlJsonStr =
                PreferencesHelper.getString("com.samsung.radio.prefetch.manager.prefetch_delayed_chunk_urls",
                        null);
        ArrayList<String> segmentUrlList;

        segmentUrlList = new ArrayList<String>();

        try {
            JSONObject segmentUrlJson = new JSONObject(segmentUrlJsonStr);
            JSONArray segmentUrlJsonArray =
                    segmentUrlJson.getJSONArray("segmentUrl");

            for (int i = 0; i < segmentUrlJsonArray.length(); i++) {
                segmentUrlList.add(segmentUrlJsonArray.getString(i));
            }
        } catch (JSONException e) {
            // An unreadable value is erased and null returned, so the caller requests a fresh list
            // instead of retrying the bad data.
            PreferencesHelper.putString("com.samsung.radio.prefetch.manager.prefetch_delayed_chunk_urls", null);
            Logger.logException(TAG, "loadPrefetchUrls", "JSONException", e);
            segmentUrlList = null;
        }

        return segmentUrlList;
    }

    /**
     * Save the remaining prefetch urls, starting at the given index
     * 
     * @param segmentUrlList all segment URLs
     * @param index index of the first URL to save
     */
    public void savePrefetchUrls(ArrayList<String> segmentUrlList, int index) {
        // Saves URLs from index to the end and marks the prefetch delayed. Example: four URLs with
        // index 1 saves the last three; an index of 4 or more saves an empty array.
        try {
            JSONObject segmentUrlJson = new JSONObject();
            JSONArray segmentUrlJsonArray = new JSONArray();

            for (int i = index; i < segmentUrlList.size(); i++) {
                segmentUrlJsonArray.put(segmentUrlList.get(i));
            }
            segmentUrlJson.put("segmentUrl", segmentUrlJsonArray);
            String segmentUrlJsonStr = segmentUrlJson.toString();

            PreferencesHelper.putBoolean("com.samsung.radio.prefetch.manager.prefetch_delayed", true);
            PreferencesHelper.putString("com.samsung.radio.prefetch.manager.prefetch_delayed_chunk_urls",
                    segmentUrlJsonStr);
        } catch (JSONException e) {
            // On a JSON error the stored value and flag keep whatever they held before.
            e.printStackTrace();
        }
    }

    public void notifyPrefetchStatus(int status) {
        // Broadcasts status 1 when the list arrives and 0 after all segments are processed.
        Intent prefetchStatusIntent =
                new Intent("com.samsung.radio.service.prefetch.notify_prefetch_status");
        prefetchStatusIntent.putExtra("prefetch_status", status);
        Logger.info(TAG, "notifyprefetchStatus", "prefetchStatus : " + status);
        BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext().getApplicationContext(),
                prefetchStatusIntent);
    }
}
