/*
 * Runs HttpRequests either on new worker threads or on the calling thread, while capping how many
 * are in progress at once. The shared static state is a bounded in-progress queue whose free
 * capacity counts the open slots, an unbounded pending queue, and a map from each request to its
 * in-progress WorkItem, which cancelRequest uses to disconnect. Slot decisions are made under
 * LOCK. An async call starts a thread when a slot is free and otherwise queues the item. A sync
 * call runs the request in place, or blocks on the item's semaphore until processPendingWorkQueue
 * moves it into progress. The first async or sync call reads the slot limit from the app
 * properties.
 */
package com.samsung.radio.platform.net;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.prefs.MusicRadioProperties;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.util.Logger;
import com.samsung.radio.net.exception.MobileNetworkConnectException;
import com.samsung.radio.platform.device.NetworkUtils;

import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * Executes HTTP requests synchronously or asynchronously on a limited number
 * of connection threads. Each HttpRequest is wrapped in a WorkItem together
 * with its HttpResponseCallback.
 */
public final class HttpManager {

    private static final String TAG = HttpManager.class.getSimpleName();

    /**
     * Defaults to 9 and is replaced by init; the map below is sized with the value seen when the
     * class loads, before init runs.
     */
    private static int MAX_HTTP_THREADS = 9;
    private static boolean sIsInitialized = false;

    /** Guards the work queues; requests are run outside of this lock */
    private static final Object LOCK = new Object();

    private static BlockingQueue<WorkItem> sWorkPending = new LinkedBlockingQueue<WorkItem>();
    private static BlockingQueue<WorkItem> sWorkInProgress = null;
    private static Map<HttpRequest, WorkItem> sRequestToWorkInProgressMap = new ConcurrentHashMap<HttpRequest, WorkItem>(MAX_HTTP_THREADS, 1f, MAX_HTTP_THREADS);

    /**
     * Initialize
     */
    private static void init() {
        // Reads "httpManagerThreadMax" from the app properties and passes 9 as the default; when
        // no properties object is available, the limit is also 9.
        MusicRadioProperties properties = MusicRadioProperties.getInstance(MusicRadioApp.getAppContext().getApplicationContext().getResources());

        if (properties != null) {
            MAX_HTTP_THREADS = properties.getInt("httpManagerThreadMax", 9);
        }
        else {
            MAX_HTTP_THREADS = 9;
        }

        Logger.info(TAG, "init", "initialized. thread cnt - " + MAX_HTTP_THREADS);

        // The queue capacity is the slot count: with a limit of 9 and nine items in progress,
        // remainingCapacity is 0 and new work goes to the pending queue.
        sWorkInProgress = new LinkedBlockingQueue<WorkItem>(MAX_HTTP_THREADS);
        sIsInitialized = true;
    }

    /**
     * Check if data connection is available
     */
    private static void checkDataConnection() throws ConnectException {
        // This runs before the null and cancel checks, so an offline device throws even for a null
        // request.
        if (!NetworkUtils.isNetworkAvailable()) {
            throw new ConnectException();

        }

        // Throws when mobile data use is blocked.
        if (MusicRadioApp.isMobileDataBlocked()) {
            // A distinct exception type lets callers tell blocked mobile data apart from no
            // network at all.
            throw new MobileNetworkConnectException("Mobile data network error");
        }
    }

    /**
     * <p>
     * Executes a request asynchronously if a connection thread is
     * available, using the specified HttpResponseCallback object.
     * </p>
     * <p>
     * At most MAX_HTTP_THREADS requests are in progress at the same time. If all
     * connection threads are occupied with active requests, the requests will
     * be stored in a pending queue until one of the connection threads becomes
     * available. There is no limit to the number of requests that may
     * be stored at any given time.
     * </p>
     */
    public static void accessDataAsync(HttpRequest request, HttpResponseCallback responseCallback, int reqType) throws ConnectException {
        StringBuilder sb = new StringBuilder();

        sb.append("accessDataAsync(");
        sb.append(" Request:").append(getString(request));
        sb.append(" ResponseCb@").append(getClassString(responseCallback));
        sb.append(")");

        // The call stack is captured on every call, so the verbose log shows which caller
        // submitted the request.
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            sb.append("\n @ ").append(element.toString());
        }

        Logger.verbose(TAG, "accessDataAsync", sb.toString());

        if (!sIsInitialized) {
            init();
        }

        checkDataConnection();

        // A null or already cancelled request is dropped without invoking the callback.
        if (request == null || request.isCancelled()) {
            return;
        }

        WorkItem workItem;
        Thread thread = null;

        workItem = new WorkItem(request, responseCallback, false, reqType);

        // Checking for a free slot and claiming it under one lock keeps two callers from taking
        // the same last slot; the thread itself starts only after the lock is released.
        synchronized (LOCK) {
            if (isThreadAvailable()) {
                addWorkInProgress(workItem);
                thread = HttpThreadFactory.getInstance().newThread(new WorkRunnable(workItem));
            }
            else {
                addWorkPending(workItem);
            }
        }

        if (thread != null) {
            Logger.debug(TAG, "accessDataAsync", "running Thread " + thread.getId());
            thread.start();
        }
    }

    public static void accessDataAsync(HttpRequest request, HttpResponseCallback responseCallback) throws ConnectException {
        accessDataAsync(request, responseCallback, 1);
    }

    /**
     * Executes a request on a new thread without the connection thread limit.
     */
    private static void accessDataAsyncNoQ(HttpRequest request, HttpResponseCallback responseCallback) {
        Logger.warn(TAG, "accessDataAsyncNoQ", "accessDataAsync has no connection thread limit");

        HttpThreadFactory.getInstance().newThread(new WorkRunnableNoQ(new WorkItem(request, responseCallback, false))).start();
    }

    /**
     * <pre>
     * Executes the 'request' synchronously.
     *
     * Note: do not use this method in Activity classes. This method
     *       will block the calling thread and may cause a blackscreen
     *       or application not responding (ANR) error.
     * </pre>
     *
     * @param request
     * @param responseCallback
     * @throws ConnectException
     */
    public static void accessDataSync(HttpRequest request, HttpResponseCallback responseCallback) throws ConnectException {
        WorkItem workItem;

        StringBuilder sb = new StringBuilder();
        sb.append("accessDataSync(");
        sb.append("Thread ").append(Thread.currentThread().getId());
        sb.append(" Request:").append(getString(request));
        sb.append(" ResponseCb@").append(getClassString(responseCallback));
        sb.append(")");

        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            sb.append("\n @ ").append(element.toString());
        }

        Logger.verbose(TAG, "accessDataSync", sb.toString());

        if (!sIsInitialized) {
            init();
        }

        checkDataConnection();

        if (request == null || request.isCancelled()) {
            return;
        }

        Semaphore sem = null;
        WorkRunnable workRunnable = null;

        // The synchronous flag tells processPendingWorkQueue to release this item's semaphore
        // instead of starting a thread for it.
        workItem = new WorkItem(request, responseCallback, true);

        synchronized (LOCK) {
            if (isThreadAvailable()) {
                addWorkInProgress(workItem);

                workRunnable = new WorkRunnable(workItem);
            }
            else {
                // The semaphore is created before the item becomes visible in the pending queue,
                // so processPendingWorkQueue always finds one to release.
                sem = workItem.initSemaphore();
                addWorkPending(workItem);
            }
        }

        if (workRunnable != null) {
            workRunnable.run();
        }
        else if (sem != null) {
            try {
                // Blocks until processPendingWorkQueue has moved this item into progress and
                // released the permit; the run then uses the slot it was given.
                sem.acquire();
                new WorkRunnable(workItem).run();
            }
            catch (InterruptedException e) {
                synchronized (LOCK) {
                    // Marking the request cancelled under LOCK makes processPendingWorkQueue skip
                    // it if it is still pending.
                    workItem.request.cancel();
                }

                Logger.warn(TAG, "accessDataSync", "accessDataSync thread wait interrupted" + e);
            }
            finally {
                // This runs after both a finished run and an interrupted wait, freeing the slot if
                // one is held and clearing the item's references.
                removeWorkInProgress(workItem);
            }
        }
        else {
            Logger.warn(TAG, "accessDataSync", "accessDataSync failed to handle request");
        }
    }

    public static void accessDataSyncNoQ(HttpRequest request, HttpResponseCallback responseCallback) throws ConnectException {
        StringBuilder sb = new StringBuilder();
        sb.append("accessDataSync(");
        sb.append("Thread ").append(Thread.currentThread().getId());
        sb.append(" Request:").append(getString(request));
        sb.append(" ResponseCb@").append(getClassString(responseCallback));
        sb.append(")");

        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            sb.append("\n @ ").append(element.toString());
        }

        Logger.verbose(TAG, "accessDataSyncNoQ", sb.toString());

        checkDataConnection();

        if (request == null || request.isCancelled()) {
            return;
        }

        // Skips init, the slot limit and both queues, and runs the request directly on the
        // caller's thread.
        new WorkRunnableNoQ(new WorkItem(request, responseCallback, true)).run();
    }

    /**
     * Returns whether the work-in-progress queue has room for another item.
     */
    private static boolean isThreadAvailable() {
        // Requires init to have run, since sWorkInProgress is null before that.
        return (sWorkInProgress.remainingCapacity() > 0);
    }

    /**
     * Adds the specified work item to the work-in-progress queue. <br>
     * Make sure to use {@link HttpManager#LOCK} when calling this method.
     */
    private static void addWorkInProgress(WorkItem workItem) {
        if (workItem != null) {
            try {
                Logger.info(TAG, "addWorkInProgress", "remain capacity - " + sWorkInProgress.remainingCapacity() + ", item - " + workItem.toString());
                // put would block on a full queue, but callers add only after isThreadAvailable
                // has passed under LOCK, and removals only free space, so it returns at once.
                sWorkInProgress.put(workItem);

                if (MusicRadioFeature.getInstance().isTestMode()) {
                    for (WorkItem item : sWorkInProgress) {
                        Logger.info(TAG, "addWorkInProgress", "working item - " + item);
                    }
                }


                Logger.verbose(TAG, "addWorkInProgress", "addWorkInProgress SUCCESS REMAIN=" + sWorkInProgress.remainingCapacity());

                HttpRequest request = workItem.request;
                if (request != null) {
                    // This map entry is what lets cancelRequest find the item's connection.
                    sRequestToWorkInProgressMap.put(request, workItem);
                }
            }
            catch (InterruptedException e) {
                Logger.warn(TAG, "addWorkInProgress", "Unable to add item to work in progress" + e);
            }
        }
    }

    /**
     * Removes the specified work item from the work-in-progress queue.
     */
    static boolean removeWorkInProgress(WorkItem workItem) {
        boolean removed = false;

        if (workItem != null) {
            Logger.info(TAG, "removeWorkInProgress", "remain capacity - " + sWorkInProgress.remainingCapacity() + ", item - " + workItem.toString());
            // remove returns false when the item is not in the queue; the lines below still run
            // either way.
            removed = sWorkInProgress.remove(workItem);
            Logger.verbose(TAG, "removeWorkInProgress", "removeWorkInProgress RESULT=" + removed + " REMAIN=" + sWorkInProgress.remainingCapacity());

            if (MusicRadioFeature.getInstance().isTestMode()) {
                for (WorkItem item : sWorkInProgress) {
                    Logger.info(TAG, "addWorkInProgress", "working item - " + item);
                }
            }


            HttpRequest request = workItem.request;
            if (request != null) {
                sRequestToWorkInProgressMap.remove(request);
            }

            // clear all references
            workItem.clear();
        }

        return removed;
    }

    /**
     * Disconnects the connection of an in-progress request.
     */
    static boolean cancelRequest(HttpRequest request) {
        WorkItem workItem;
        URLConnection connection;
        boolean result;

        Logger.verbose(TAG, "cancelRequest", "cancelRequest ATTEMPT " + getString(request));

        if (request != null) {
            // Only in-progress requests are in the map, so a pending request, or one whose
            // connection is not set yet, returns false.
            workItem = sRequestToWorkInProgressMap.get(request);
            Logger.verbose(TAG, "cancelRequest", "cancelRequest WorkInProgress " + getString(workItem));

            if (workItem != null && workItem.connection != null) {
                connection = workItem.connection;
                result = false;

                // Only an HttpURLConnection is disconnected here; any other connection type leaves
                // result false and keeps the connection.
                if (connection instanceof HttpURLConnection) {
                    Logger.verbose(TAG, "cancelRequest", new StringBuilder().append("cancelRequest BEFORE disconnect ").toString());
                    ((HttpURLConnection)connection).disconnect();
                    Logger.verbose(TAG, "cancelRequest", new StringBuilder().append("cancelRequest AFTER disconnect ").toString());
                    result = true;
                }

                if (result) {
                    // Nulling the connection makes a second cancel of the same request return
                    // false.
                    workItem.connection = null;
                }

                return result;
            }
        }

        return false;
    }

    /**
     * Adds the specified work item to the pending queue.
     */
    private static void addWorkPending(WorkItem workItem) {
        if (workItem != null) {
            try {
                Logger.info(TAG, "addWorkPending", "pending size - " + sWorkPending.size() + ", item - " + workItem.toString());
                // The pending queue is unbounded, so put does not block here.
                sWorkPending.put(workItem);
            }
            catch (InterruptedException e) {
                Logger.warn(TAG, "addWorkPending", "Unable to add item to pending work" + e);
            }
        }
    }

    /**
     * Takes the next work item from the pending queue.
     */
    private static WorkItem takeWorkPending() {
        WorkItem workItem = null;

        try {
            Logger.verbose(TAG, "takeWorkPending", new StringBuilder().append("takeWorkPending ATTEMPT").toString());

            // take would block on an empty queue; processPendingWorkQueue calls it only after
            // hasWorkPending has passed under LOCK.
            workItem = sWorkPending.take();
            Logger.verbose(TAG, "takeWorkPending", "takeWorkPending SUCCESS " + workItem.toString());
        }
        catch (InterruptedException e) {
            Logger.warn(TAG, "takeWorkPending", "Unable to take item from pending work queue" + e);
        }

        return workItem;
    }

    /**
     * Returns whether there is pending work.
     */
    private static boolean hasWorkPending() {
        return (sWorkPending.size() > 0);
    }

    /**
     * Moves pending work items into progress while threads are available.
     */
    static WorkItem processPendingWorkQueue(WorkItem finishedWorkItem) {
        // Fills free slots from the pending queue and decides which thread runs each item,
        // returning at most one async item for the caller to run itself.
        synchronized (LOCK) {
            WorkItem pendingWorkItem = null;

            while (hasWorkPending() && isThreadAvailable()) {

                pendingWorkItem = takeWorkPending();

                // Skip work items whose request has been cancelled.
                if (pendingWorkItem == null || pendingWorkItem.request == null || pendingWorkItem.request.isCancelled()) {
                    pendingWorkItem = null;
                    continue;
                }

                addWorkInProgress(pendingWorkItem);

                // A synchronous item is run by the thread waiting in accessDataSync, so releasing
                // its permit is enough.
                if (pendingWorkItem.isSynchronous) {
                    // release thread wait in accessDataSync
                    pendingWorkItem.syncSemaphore.release();
                    pendingWorkItem = null;
                }
                else if (finishedWorkItem.isSynchronous) {
                    // create a worker thread
                    HttpThreadFactory.getInstance().newThread(new WorkRunnable(pendingWorkItem)).start();
                    // After a synchronous item finishes, the calling thread goes back to its
                    // accessDataSync caller, so each pending async item gets a new thread.
                    pendingWorkItem = null;
                }
                else {
                    // When the finished item was async and more work can still start, a new thread
                    // takes this item; otherwise the item is kept so the caller's thread can run
                    // it. For example, with one async item pending and slots free, the queue is
                    // empty after the take, so the item is returned and the loop ends.
                    if (hasWorkPending() && isThreadAvailable()) {
                        // create a worker thread
                        HttpThreadFactory.getInstance().newThread(new WorkRunnable(pendingWorkItem)).start();
                        pendingWorkItem = null;
                    }
                    else {
                        // hand the item back to the caller
                    }
                }
            }

            // Null when every item taken was started, released or skipped.
            return pendingWorkItem;
        }
    }

    private static String getString(Object object) {
        // Null-safe toString for log text, which prints "<NULL>" for null.
        return getString(object, "<NULL>");
    }

    private static String getString(Object object, String def) {
        return object != null ? object.toString() : def;
    }

    private static String getClassString(Object object) {
        return getClassString(object, "<NULL>");
    }

    private static String getClassString(Object object, String def) {
        return object != null ? object.getClass().getSimpleName() : def;
    }
}
