/*
 * Loads one thumbnail bitmap off the main thread from the cover-art content provider, for the URL
 * passed to execute. Unless cancelled, it then sends a ThumbnailUIUpdate holding that URL and the
 * bitmap to the handler given at construction. Cancellation is tracked both by its own flag and by
 * the AsyncTask cancelled state, and both are checked before the load and before sending.
 */
package com.samsung.radio.fragment.search.result.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

/**
 * This class is an AsyncTask, which requests thumbnail If complete, Handler is called to update UI
 */
public class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
    // Logger Tag
    private static final String LOG_TAG = "ThumbnailTask";

    private static final int SIZE_THUMBNAIL_COVER = 0;

    private Context mContext;
    private Handler mSendHandler;
    private boolean isCanceled;

    private String mReqURL;

    public ThumbnailTask(Context ctx, Handler handler) {
        mContext = ctx;
        isCanceled = false;
        mSendHandler = handler;
    }

    /**
     * Stays null until doInBackground runs, so a task still queued reports no URL.
     */
    public String getReqURL() {
        return mReqURL;
    }

    public void cancelInBackground() {
        Logger.debug(LOG_TAG, "cancelInBackground", "Start to cancel");
        // The flag is set before cancel(true), which also interrupts the worker thread if the load
        // is running.
        isCanceled = true;
        super.cancel(true);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected Bitmap doInBackground(final String... param) {
        Bitmap resultBitmap = null;
        // Only the first execute argument is used.
        mReqURL = param[0];
        Logger.debug(LOG_TAG, "doInBackground", "Req Image(" + mReqURL + ")");
        // A null or empty URL skips the query and yields a null bitmap; the handler then logs it
        // and caches nothing.
        if (!(TextUtils.isEmpty(mReqURL))) {
            if (isCanceled == false && (!isCancelled())) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                resultBitmap = RadioContract.CoverArt.getThumbnailByUrl(mContext.getContentResolver(), "roundedthumbnail", null, mReqURL, SIZE_THUMBNAIL_COVER, options);
            } else {
                Logger.debug(LOG_TAG, "doInBackground", "Req Image is canceled");
            }
        }
        return resultBitmap;
    }

    @Override
    protected void onPostExecute(final Bitmap result) {
        // The result is sent only when neither cancel marker is set, so a cancelled request never
        // updates the cache or the UI.
        if (isCanceled == false && (!isCancelled())) {
            Message msgToHandler = new Message();
            Object fillData = new SearchThumbnailManager.ThumbnailUIUpdate(mReqURL, result);
            msgToHandler.obj = fillData;
            if (mSendHandler != null) {
                // Send message to handler
                mSendHandler.sendMessage(msgToHandler);
            }
        } else {
            Logger.debug(LOG_TAG, "onPostExecute", "This Task is canceled");
        }
        super.onPostExecute(result);
    }

}
