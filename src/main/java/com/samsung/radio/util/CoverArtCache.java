/*
 * Keeps in-memory LRU caches of cover art bitmaps and their blurred variants, keyed by image URL,
 * and delivers them to listeners on the main thread. Asynchronous calls cancel any earlier request
 * with the same tag and hand the new one to a single dispatcher thread, which starts one worker
 * thread per request to decode images through the radio content provider. Workers check a shared
 * tag-to-state map before and after decoding, so a request superseded by a newer one for its tag
 * delivers nothing. When no stored cover exists, the listener gets default images and the request
 * is parked until a download-done broadcast for its URL runs it again.
 */
package com.samsung.radio.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.webkit.URLUtil;

import com.samsung.radio.provider.RadioContract;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Load cover art images and their blurred versions
 */
public class CoverArtCache {
    private static final String TAG = CoverArtCache.class.getSimpleName();

    private static CoverArtCache instance;
    private Context appContext;
    public interface LoadingListener {
        void onLoadingComplete(String coverArtUrl, Bitmap original, Bitmap blur);
        void onLoadingComplete(String coverArtUrl, Bitmap original);
    }

    /**
     * Budget is in bytes, not entries, because sizeOf returns Bitmap.getByteCount; 10 * 1024 *
     * 1024 = 10,485,760, so about ten 500x500 ARGB_8888 bitmaps (1,000,000 bytes each) fit before
     * the least recently used one is evicted.
     */
    private int originalCacheSize = 10 * 1024 * 1024;
    private final LruCache<String, Bitmap> originalCache;

    /**
     * Half the original budget, 5,242,880 bytes, measured the same way by getByteCount.
     */
    private int blurCacheSize = 5 * 1024 * 1024;
    private final LruCache<String, Bitmap> blurCache;
    private CoverArtThread requestThread;

    /**
     * Listener-free snapshot of a request, kept in runningRequests so isCancelled can compare a
     * worker's tag and url against the newest request for that tag.
     */
    private static class RequestState {
        String tag;
        String stationId;
        String url;
        boolean blur;

        @Override
        public String toString() {
            return super.toString() + " blur - " + blur;
        }
    }

    private static class ImageRequest extends RequestState {
        LoadingListener listener;

        public ImageRequest(String tag, String stationId, String url, LoadingListener listener, boolean blur) {
            this.tag = tag;
            this.stationId = stationId;
            this.url = url;
            this.listener = listener;
            this.blur = blur;
        }

        public RequestState toRequestState() {
            RequestState ret = new RequestState();
            ret.tag = tag;
            ret.stationId = stationId;
            ret.url = url;
            ret.blur = blur;

            return ret;
        }
    }

    /**
     * Requests whose cover had no stored image; guarded by its own monitor, filled by workers and
     * drained by downloadDoneReceiver when a matching download finishes.
     */
    private final ArrayList<ImageRequest> waitingRequests;
    private Handler mainHandler;

    private CoverArtCache(Context context) {
        appContext = context.getApplicationContext();
        // Overriding sizeOf makes the LruCache count bytes against originalCacheSize instead of
        // counting one unit per entry.
        originalCache = new LruCache<String, Bitmap>(originalCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String url, Bitmap value) {
                return value.getByteCount();
            }
        };

        blurCache = new LruCache<String, Bitmap>(blurCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String imageUrl, Bitmap value) {
                return value.getByteCount();
            }
        };

        waitingRequests = new ArrayList<ImageRequest>();
        mainHandler = new Handler(Looper.getMainLooper());


        // The receiver is registered on the application context and never unregistered in this
        // class, so it lives as long as the singleton.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.radio.cover_download_done");
        context.getApplicationContext().registerReceiver(downloadDoneReceiver, filter);

        // The dispatcher starts last, after the caches, waiting list and handler it uses exist.
        requestThread = new CoverArtThread();
        requestThread.start();
    }

    /**
     * The class lock makes concurrent first calls build only one instance; the context is used
     * only on that first call and ignored afterwards.
     */
    public static CoverArtCache getInstance(Context context) {
        synchronized (CoverArtCache.class) {
            if (instance == null) {
                instance = new CoverArtCache(context);
            }
            return instance;
        }
    }

    private boolean isValidUrl(String coverArtUrl) {
        return (coverArtUrl != null && URLUtil.isValidUrl(coverArtUrl));
    }

    /**
     * get cover-art image directly without background-thread
     */
    public Bitmap getSavedCoverArt(String stationId, String coverArtUrl) {
        // Synchronous path: a cache miss decodes on the calling thread but does not store the
        // result, and an invalid or null URL returns null rather than the default image.
        Bitmap ret = null;

        if (isValidUrl(coverArtUrl)) {
            Bitmap img = originalCache.get(coverArtUrl);
            if (img == null || img.isRecycled()) {
                if (img != null && img.isRecycled()) {
                    Logger.debug(TAG, "getSavedCoverArtImage", coverArtUrl + " is Recycled..(CoverArt)");
                    originalCache.remove(coverArtUrl);
                }

                BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = false;
                img = RadioContract.CoverArt.getDefaultThumbnail(appContext.getContentResolver(), "original", 
                        null, coverArtUrl, option);
                if (img == null) {
                    Logger.error(TAG, "getSavedCoverArtImage", "bitmap is null");
                    // A failed decode empties both caches, not just the entry for this URL.
                    clearCache();
                }
            }
            ret = img;
        }

        return ret;
    }

    /**
     * Get cover image by async.
     */
    public void getCoverArtImage(String tag, String stationId, String coverArtUrl, LoadingListener listener) {
        Logger.debug(TAG, "getCoverArtImage", "start!!" + coverArtUrl + ", listener:" + listener);

        // Removing the running state for this tag makes an in-flight worker for it fail
        // isCancelled, so only the newest call per tag (for example one list row) delivers; queued
        // requests with the tag are dropped later by addRequest.
        requestThread.cancelRequest(tag);
        if (isValidUrl(coverArtUrl)) {
            Bitmap img = originalCache.get(coverArtUrl);
            if (img == null || img.isRecycled()) {
                // A recycled cached bitmap counts as a miss; the worker removes it before decoding
                // again.
                requestThread.enqueue(stationId, coverArtUrl, listener, false, tag);
            } else if (listener != null) {
                Logger.info(TAG, "getCoverArtImage", "Bitmap is already exist");
                sendCoverArtImage(coverArtUrl, img, listener);
            }
        } else {
            // An invalid URL skips the queue and posts the default cover straight to the main
            // thread.
            sendCoverArtImage(coverArtUrl, loadDefaultCoverArt(), listener);
        }
    }

    /**
     * Get cover image and blured cover image by async.
     */
    public void getCoverAndBlurImage(String tag, String stationId, String coverArtUrl, LoadingListener listener) {
        Logger.debug(TAG, "getCoverAndBlurImage", "start!!" + coverArtUrl + ", listener: " + listener);

        requestThread.cancelRequest(tag);
        if (isValidUrl(coverArtUrl)) {
            Bitmap blurImg = blurCache.get(coverArtUrl);
            Bitmap coverImg = originalCache.get(coverArtUrl);
            // Both the original and the blurred bitmap must be cached and unrecycled; if either is
            // missing, the whole pair goes through the worker.
            if (coverImg == null || coverImg.isRecycled() || blurImg == null || blurImg.isRecycled()) {
                Logger.warn(TAG, "getCoverAndBlurImage", "coverArt not loaded memory yet");
                requestThread.enqueue(stationId, coverArtUrl, listener, true, tag);
            } else if (listener != null) {
                Logger.warn(TAG, "getCoverAndBlurImage", "cover and blur images are already in memory: " + blurImg);
                sendCoverAndBlurImage(stationId, coverArtUrl, coverImg, blurImg, listener);
            }
        } else {
            sendCoverAndBlurImage(stationId, coverArtUrl, loadDefaultCoverArt(), loadDefaultBlurImage(), listener);
        }
    }

    /**
     * Posting to the main looper means listeners always run on the UI thread, whichever thread
     * produced the image.
     */
    private void sendCoverArtImage(final String coverArtUrl, final Bitmap coverImg, final LoadingListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "sendCoverArtImage", "url: " + coverArtUrl + ", listener: " + String.valueOf(listener));
                // A null image falls back to the default cover; if that also decodes to null, the
                // listener is not called at all.
                if (coverImg == null) {
                    if (listener != null) {
                        Bitmap defaultImg = loadDefaultCoverArt();
                        if (defaultImg != null) {
                            listener.onLoadingComplete(coverArtUrl, defaultImg);
                        }
                    }
                } else if (listener != null) {
                    listener.onLoadingComplete(coverArtUrl, coverImg);
                }
            }
        };
        mainHandler.post(task);
    }

    private void sendCoverAndBlurImage(final String stationId, final String coverArtUrl, final Bitmap coverImg, final Bitmap blurImg,
            final LoadingListener listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "sendCoverAndBlurImage", "stationId: " + stationId + "url: " + coverArtUrl + ", listener: " + String.valueOf(listener));
            	
            	BitmapFactory.Options option = new BitmapFactory.Options();
                option.inJustDecodeBounds = false;
                // Null inputs are decoded here, inside the posted task, so that decoding happens
                // on the main thread before the callback.
                Bitmap original = coverImg;
                if (coverImg == null) {
                	original = RadioContract.CoverArt.getDefaultThumbnail(appContext.getContentResolver(), "original", stationId, coverArtUrl, option);
                }
                Bitmap blur = blurImg;
                if (blurImg == null) {
                	// Uses the same "blur" source and 300 argument as loadCoverArtBlurFromDisk,
                	// but the result is not added to blurCache.
                	blur = RadioContract.CoverArt.getThumbnailByUrl(appContext.getContentResolver(), "blur", stationId, coverArtUrl, 300, option);
                }
                
                if (listener != null) {
                    listener.onLoadingComplete(coverArtUrl, original, blur);
                }
            }
        };
        mainHandler.post(task);
    }

    // don't call on main UI-thread
    private Bitmap loadCoverArtFromDisk(String stationId, String coverArtUrl) {
        Logger.debug(TAG, "loadCoverArtFromDisk", "stationId: " + stationId + ", url - " + coverArtUrl);

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = false;
        Bitmap ret = RadioContract.CoverArt.getDefaultThumbnail(appContext.getContentResolver(), "original", 
        		stationId, coverArtUrl, option);

        // place new image to the cache
        if (coverArtUrl != null) {
            // Only the first decoded bitmap for a URL is stored; if two workers decode the same
            // URL at once, the second returns its own copy without replacing the cached one.
            synchronized (originalCache) {
                if (originalCache.get(coverArtUrl) == null && ret != null) {
                    originalCache.put(coverArtUrl, ret);
                }
            }
        }

        return ret;
    }

    // don't call on main UI-thread
    private Bitmap loadCoverArtBlurFromDisk(String stationId, String coverArtUrl) {
        Logger.debug(TAG, "loadCoverArtBlurFromDisk", "url - " + coverArtUrl);

        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = false;
        Bitmap ret = RadioContract.CoverArt.getThumbnailByUrl(appContext.getContentResolver(), "blur", stationId, coverArtUrl, 300, option);

        // place new image to the cache
        if (coverArtUrl != null) {
            synchronized (blurCache) {
                if (blurCache.get(coverArtUrl) == null && ret != null) {
                    blurCache.put(coverArtUrl, ret);
                }
            }
        }

        return ret;
    }

    private Bitmap loadDefaultCoverArt() {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = false;
        return RadioContract.CoverArt.getDefaultThumbnail(appContext.getContentResolver(), "original", null, null, option);
    }

    private Bitmap loadDefaultBlurImage() {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = false;
        return RadioContract.CoverArt.getDefaultThumbnail(appContext.getContentResolver(), "blur", null, null, option);
    }

    /**
     * clear all cached images
     */
    public void clearCache() {
        // Both caches are final and assigned in the constructor, so these null checks only matter
        // if clearCache runs during construction.
        if (originalCache != null)
            originalCache.evictAll();

        if (blurCache != null)
            blurCache.evictAll();
    }

    private class CoverArtThread extends Thread {
        /**
         * FIFO of requests waiting for dispatch; guarded by its own monitor, and notify in
         * addRequest wakes run from queue.wait.
         */
        private final ArrayList<ImageRequest> queue = new ArrayList<ImageRequest>();
        /**
         * Maps each tag to the request the dispatcher most recently started for it; entries stay
         * after delivery until replaced or removed by cancelRequest.
         */
        private final HashMap<String, RequestState> runningRequests = new HashMap<String, CoverArtCache.RequestState>();
        private volatile boolean running = true;

        public CoverArtThread() {
        }

        public void enqueue(String stationId, String url, LoadingListener listener, boolean blur, String tag) {
            Logger.debug("CoverArtThread", "enqueue()", "stationId: " + stationId + "coverArtUrl : " + url);
            addRequest(new ImageRequest(tag, stationId, url, listener, blur));
        }

        public void addRequest(ImageRequest request) {
            // At most one request per tag waits in the queue: three quick enqueues with tag "list"
            // leave only the third.
            cancelPending(request.tag);
            synchronized (queue) {
                queue.add(request);
                queue.notify();
            }
        }

        public void cancelPending(String tag) {
            synchronized (queue) {
                ArrayList<ImageRequest> deleteList = new ArrayList<ImageRequest>();
                for (ImageRequest item : queue) {
                    if (tag.equals(item.tag))
                        deleteList.add(item);
                }

                if (deleteList.size() > 0) {
                    Logger.info("CoverArtThread", "dequeue", "cancel previous request. size - " + deleteList.size());
                    queue.removeAll(deleteList);
                }
            }
        }

        @Override
        public void run() {
            while (running) {
                try {
                    ImageRequest reqMsg = null;
                    synchronized (queue) {
                        // The emptiness check repeats after every wakeup, so spurious wakeups and
                        // ignored interrupts send the thread back to waiting.
                        while (queue.isEmpty()) {
                            try {
                                Logger.error("CoverArtThread", "run", "schedule thread has no waiting request!!!");
                                queue.wait();
                            } catch (InterruptedException ie) {
                        		// ignored, keep waiting for a request
							}
                        }
                        Logger.warn("CoverArtThread", "run", "schedule thread is is waken!!");
                        // Requests are taken oldest first.
                        reqMsg = queue.remove(0);
                    }
                    if (reqMsg == null) {
                        Logger.error("CoverArtThread", "run", "reqMsg is null!. ");
                        continue;
                    }

                    synchronized (runningRequests) {
                        // The put below replaces any older state for the tag anyway; an older
                        // worker for the same tag keeps running only if its url equals this one.
                        cancelRequest(reqMsg.tag);
                        runningRequests.put(reqMsg.tag, reqMsg.toRequestState());
                    }
                    // handleRequest returns at once after starting a worker, so the 100 ms sleep
                    // spaces out worker starts to at most about ten per second.
                    handleRequest(reqMsg);
                    sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            synchronized (queue) {
                queue.clear();
            }
        }

        private void cancelRequest(String tag) {
            synchronized (runningRequests) {
                RequestState msg = runningRequests.remove(tag);
                Logger.info("CoverArtThread", "cancel", "tag - " + tag + ", msg - " + msg);
            }
        }

        /**
         * Example: a worker for tag "row3" with url A finds state with url B after a newer call,
         * or no state after cancelRequest("row3"), and returns true.
         */
        private boolean isCancelled(ImageRequest request) {
            synchronized (runningRequests) {
                boolean ret = false;
                RequestState running = runningRequests.get(request.tag);
                if (running == null) {
                    ret = true;
                    Logger.error("CoverArtThread", "isCancelled", "request is cancelled.");
                } else if (!running.url.equals(request.url)) {
                    ret = true;
                    Logger.error("CoverArtThread", "isCancelled", "request url is different. maybe cancelled.");
                }
                return ret;
            }
        }

        /**
         * Each request gets its own thread, so decodes for different tags can overlap; the cache
         * puts and isCancelled lock on the shared maps for that reason.
         */
        protected void handleRequest(final ImageRequest request) {
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    // load cover art bitmap
                    Bitmap coverImg = originalCache.get(request.url);
                    if (coverImg == null || coverImg.isRecycled()) {
                        if (coverImg != null && coverImg.isRecycled()) {
                            Logger.debug("CoverArtThread", "handleImageRequest", request.url + " is Recycled..(CoverArt)");
                            originalCache.remove(request.url);
                        }

                        coverImg = loadCoverArtFromDisk(request.stationId, request.url);
                    }

                    // Checking here skips the blur decode for a request that was superseded while
                    // the original was loading.
                    if (isCancelled(request)) {
                        Logger.error("CoverArtThread", "run", "cover art loaded but request is cancelled");
                        return;
                    }

                    Bitmap blurImg = null;
                    if (coverImg != null) {
                        // load blur image
                        if (request.blur) {
                            blurImg = blurCache.get(request.url);
                            if (blurImg == null || blurImg.isRecycled()) {
                                if (blurImg != null && blurImg.isRecycled()) {
                                    Logger.debug("CoverArtThread", "handleImageRequest", request.url + " is Recycled..(BlurImg)");
                                    blurCache.remove(request.url);
                                }

                                blurImg = loadCoverArtBlurFromDisk(request.stationId, request.url);
                            }
                        }
                    } else {
                        // no cover art, we will waiting for download
                        synchronized (waitingRequests) {
                            Logger.info("CoverArtThread", "run", "we will waiting for download");
                            waitingRequests.add(request);
                        }

                        coverImg = loadDefaultCoverArt();
                        if (request.blur)
                            blurImg = loadDefaultBlurImage();
                    }

                    // Holding runningRequests across the check and the post keeps cancelRequest
                    // from slipping in between; once posted, the callback runs even if the tag is
                    // cancelled afterwards.
                    synchronized (runningRequests) {
                        if (isCancelled(request)) {
                            Logger.error("CoverArtThread", "run", "blur is created but request is cancelled");
                            return;
                        }

                        if (request.blur) {
                            // send blur image to listener
                            sendCoverAndBlurImage(request.stationId, request.url, coverImg, blurImg, request.listener);
                        } else {
                            // send cover image to listener
                            sendCoverArtImage(request.url, coverImg, request.listener);
                        }
                    }
                }
            }.start();
        }
    }

    private BroadcastReceiver downloadDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (waitingRequests) {
                String coverArt = intent.getStringExtra("extra_url");
                // A missing success extra reads as 2, which is not 1, so such a broadcast drops
                // the matching requests without re-running them.
                int result = intent.getIntExtra("extra_success", 2);
                ArrayList<ImageRequest> delete = new ArrayList<ImageRequest>();
                for (ImageRequest item : waitingRequests) {
                    if (item.url.equals(coverArt)) {
                        delete.add(item);
                        if (result == 1) {
                            // A re-run worker that still finds no cover blocks on waitingRequests
                            // until this method releases it, so the list is not changed while it
                            // is iterated here.
                            requestThread.handleRequest(item);
                        }

                    }
                }
                // Every request matching the URL is removed whatever the result; on failure they
                // are not retried unless a caller asks again.
                waitingRequests.removeAll(delete);
                Logger.info(TAG, "onReceive", "delete size - " + delete.size() + ", waiting - " + waitingRequests.size());
            }
        }
    };

}
