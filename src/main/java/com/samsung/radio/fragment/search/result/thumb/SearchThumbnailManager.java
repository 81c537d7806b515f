/*
 * Caches search-result thumbnails in memory and fetches missing ones in background tasks.
 * loadThumbnail either shows a cached bitmap, or sets a default background for the item type and
 * starts a ThumbnailTask. That task is tracked in a shared pending list and tagged on the
 * ImageView. A finished task hands its result to the Handler, which stores the bitmap in the
 * LruCache by URL and asks the registered callback to refresh, so the next loadThumbnail for that
 * URL finds it cached. pauseThread and resumeThread switch whether loadThumbnail may start new
 * requests, for example while a list flings.
 */
package com.samsung.radio.fragment.search.result.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.samsung.radio.cn.R;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

/**
 * This class deals with thumbnails for search
 * It can handle and schedule thumbnail request
 * UI is updated in Handler
 *
 */

public class SearchThumbnailManager {
    // Logger Tag
    private static final String LOG_TAG = "SearchThumbnailManager";
    // Singleton Instance
    private static volatile SearchThumbnailManager mInstance = null;

    // Context
    private Context mContext;

    // UI update Callback
    private ISearchThumbnail mCallback;

    // Pending Queue for request
    private final ArrayList<ThumbnailTask> mPendingQueue= new ArrayList<ThumbnailTask>();

    // 10 MB of bitmap bytes
    private int mThumbMemCacheSize = 10485760;

    // Memcache pool
    private final LruCache<String, Bitmap> mThumbMemCache;

    // Need to pause for ListView fling
    protected boolean mPauseWork = false;

    /**
    * Constructor
    *
    */
    private SearchThumbnailManager(Context context) {
        mContext = context;

        mPendingQueue.clear();

        // The cache is measured in bytes because sizeOf returns getByteCount, so the 10485760
        // limit is 10 MB of pixel data. For example, a 200x200 ARGB_8888 bitmap counts 160000
        // bytes, so about 65 of them fit before the least recently used entries are evicted.
        mThumbMemCache = new LruCache<String, Bitmap>(mThumbMemCacheSize) {
            @Override
            protected int sizeOf(final String key, final Bitmap data) {
                return data.getByteCount();
            }
        };

        // A Handler built without a Looper binds to the looper of the thread running this
        // constructor, so the first getInstance call must come from a thread with a looper,
        // normally the main thread, for results to be handled there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super .handleMessage(msg);
                ThumbnailUIUpdate retItem = (ThumbnailUIUpdate) msg.obj;
                if(retItem == null){
                    Logger.debug(LOG_TAG, "handleMessage", "Item is null");
                } else {
                    // Only a non-empty URL with a non-null bitmap is cached, but the callback
                    // below still fires in every non-null case.
                    if(!(TextUtils.isEmpty(retItem.mURL)) && retItem.mResultBitmap != null){
                        Logger.debug(LOG_TAG, "handleMessage", "Req Image be set");
                        mThumbMemCache.put(retItem.mURL, retItem.mResultBitmap);
                    } else {
                        if(TextUtils.isEmpty(retItem.mURL)){
                            Logger.debug(LOG_TAG, "handleMessage", "Req url is null");
                        }
                        if(retItem.mResultBitmap == null){
                            Logger.debug(LOG_TAG, "handleMessage", "Recevied Image is null");
                        }
                    }
                    // There is no null check here, so setCallback must have been called before any
                    // task result arrives.
                    mCallback.updateUI();
                }
            }
        };
    }

    /**
     * Get Instance
     */
    public static SearchThumbnailManager getInstance(Context context) {
        // Double-checked locking on the volatile field builds one instance. Only the first
        // caller's context is used, and it is reduced to the application context so no Activity is
        // held.
        if (mInstance == null) {
            synchronized (SearchThumbnailManager.class) {
                if (mInstance == null) {
                    mInstance = new SearchThumbnailManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Set Callback to update UI
     *
     * @param callback
     */
    public void setCallback(ISearchThumbnail callback) {
        mCallback = callback;
    }

    /**
     * Handler for UI update
     */
    private Handler mHandler;

    /**
     * releaseThumbMemCache
     */
    public void release() {
        // Drops every cached bitmap and cancels all pending tasks. The singleton itself stays in
        // place for reuse.
        mThumbMemCache.evictAll();
        clearQueue();
    }

    public void pauseThread() {
        // Pausing only stops loadThumbnail from starting requests; tasks already queued keep
        // running.
        mPauseWork = true;
    }

    public void resumeThread() {
        mPauseWork = false;
    }

    /**
     * Callback interface for updating UI
     */
    public interface ISearchThumbnail {
        public void updateUI();
    }

    /**
     * Request for thumbnail
     *
     */
    public void loadThumbnail(SearchResult searchItem, ImageView bgImageView) {
        // A null item or view is logged and leaves everything unchanged.
        if (searchItem == null || bgImageView == null) {
            Logger.error(LOG_TAG, "requestThumbnail", "Request Param is empty !!");
            return;
        }

        Bitmap existedImg = mThumbMemCache.get(searchItem.getImageUrl());
        if (existedImg != null) {
            // The fade plays only when not paused and the view is empty, so rebinding a view that
            // already shows an image does not replay it.
            if ((!mPauseWork) && (bgImageView.getDrawable() == null)) {
                Animation anim = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
                bgImageView.setAnimation(anim);
            } else {
                bgImageView.setAnimation(null);
            }
            bgImageView.setImageBitmap(existedImg);
            // Clearing the task tag makes cancelPreviousThreadLoading see no pending request for
            // this view next time.
            bgImageView.setTag(R.id.mr_tag_thumbnail_task_id, null);
            Logger.debug(LOG_TAG, "requestThumbnail", "URL is existed (" + searchItem.getImageUrl() + ")");
        } else {

            int resourceID = getDefaultImgResID(searchItem);
            // The default is set as the background, so it shows through while the image drawable
            // is null.
            bgImageView.setBackgroundResource(resourceID);

            if (!mPauseWork) {
                // Returns false when this view already has a running task for the same URL; the
                // view is then left waiting for that task.
                boolean isReqRequired = cancelPreviousThreadLoading(searchItem, bgImageView);
                if (isReqRequired == true) {
                    bgImageView.setImageDrawable(null);

                    /* Request image */
                    ThumbnailTask task = new ThumbnailTask(mContext, mHandler);
                    // The tag ties the view to its task, so a recycled view bound to a different
                    // item can cancel the older request.
                    bgImageView.setTag(R.id.mr_tag_thumbnail_task_id, task);
                    enqueue(task, searchItem.getImageUrl());
                    Logger.debug(LOG_TAG, "requestThumbnail", "ImageView(" + bgImageView.hashCode()
                            + ") Send Req (" + searchItem.getImageUrl() + ")");
                }
            } else {
                Logger.debug(LOG_TAG, "requestThumbnail", "flying setDefault Img");

                // While paused no request is made; the view shows only the default background, and
                // the cleared tag lets the next unpaused bind request the image.
                bgImageView.setAnimation(null);

                bgImageView.setImageDrawable(null);
                bgImageView.setTag(R.id.mr_tag_thumbnail_task_id, null);
            }
        }
    }

    /**
     * If there is old request, cancel it, otherwise no need to send new request
     */
    private boolean cancelPreviousThreadLoading(SearchResult searchItem, ImageView bgImageView) {
        // No task or a finished task means a new request is needed. A task still waiting in the
        // executor has a null getReqURL, so it never matches and is cancelled and replaced.
        ThumbnailTask oldTask = (ThumbnailTask) bgImageView.getTag(R.id.mr_tag_thumbnail_task_id);
        if (oldTask == null || oldTask.getStatus() == AsyncTask.Status.FINISHED) {
            return true;
        }

        if (TextUtils.equals(oldTask.getReqURL(), searchItem.getImageUrl()) == true) {
            // no need to send new request
            return false;
        }

        // cancel old
        oldTask.cancelInBackground();
        // The pending list is always accessed under its own monitor.
        synchronized (mPendingQueue) {
            mPendingQueue.remove(oldTask);
        }

        return true;
    }

    /**
     * Artist results get the artist placeholder; every other type, and a null item, gets the album
     * placeholder.
     */
    private int getDefaultImgResID(SearchResult searchItem) {
        // album case
        int drawable = R.drawable.default_album;

        // exceptional case
        if(searchItem != null && searchItem.getType() == SearchResult.Type.ARTIST) {
            drawable = R.drawable.default_artist;
        }
        return drawable;
    }

    /**
     * Carries a URL and its bitmap from a task to the Handler; the bitmap is null when the load
     * failed or the URL was empty.
     */
    public static class ThumbnailUIUpdate {
        public String mURL;
        public Bitmap mResultBitmap;

        public ThumbnailUIUpdate(String url, Bitmap resultBitmap) {
            mURL = url;
            mResultBitmap = resultBitmap;
        }
    }

    /**
     * Request queue
     */
    /**
     * Remove all requesting thumbnail
     */
    public void clearQueue() {
        // Each task is cancelled before the list is emptied, so none of them will post a result.
        synchronized (mPendingQueue) {
            for (ThumbnailTask currentTask : mPendingQueue) {
                currentTask.cancelInBackground();
            }
            mPendingQueue.clear();
        }
    }

    /**
     * Enqueue request thumbnail
     *
     * @param thumbTaks
     * @param thumbURL
     */
    private void enqueue(ThumbnailTask thumbTaks, String thumbURL) {
        // there is old request, dequeue
        dequeue(thumbURL);

        // Before this point, dequeue cancels tasks already loading the same URL. SERIAL_EXECUTOR
        // runs tasks one at a time in submission order, so a new request waits behind earlier
        // ones.
        synchronized (mPendingQueue) {
            mPendingQueue.add(thumbTaks);
            thumbTaks.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, thumbURL);
        }
    }

    /**
     * Dequeue request thumbnail
     *
     * @param thumbURL
     */
    private void dequeue(String thumbURL) {
        synchronized (mPendingQueue) {
            // Matches are gathered first and removed after the loop, because removing while
            // iterating would throw ConcurrentModificationException.
            ArrayList<ThumbnailTask> removeTasks = new ArrayList<ThumbnailTask>();

            for (ThumbnailTask currentTask : mPendingQueue) {
                // Only tasks whose doInBackground has started carry a URL, so tasks still waiting
                // in the executor are not matched unless thumbURL is null too.
                if (TextUtils.equals(thumbURL, currentTask.getReqURL()) == true) {
                    currentTask.cancelInBackground();
                    removeTasks.add(currentTask);
                }
            }
            if (removeTasks.size() > 0) {
                Logger.info(LOG_TAG, "dequeue", "cancel previous request. size - " + removeTasks.size());
                mPendingQueue.removeAll(removeTasks);
            }
        }
    }
}
