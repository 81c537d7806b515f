package com.samsung.radio.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.util.Logger;

import java.util.concurrent.CountDownLatch;

/**
 * Abstract loader class to request the music service and retrieve the data in an AsyncTask.
 * 
 * <p>
 * Subclasses should implement {@link #assertResult}, {@link #request()},
 * {@link #getResponseData(Intent)}, {@link #cancelRequest()}, and
 * {@link #clear(Object)}.
 * 
 * @see android.content.AsyncTaskLoader
 * 
 * @param <T>
 *            Data object that is returned when the load is completed.
 */
public abstract class ServiceRequestLoader<T> extends AsyncTaskLoader<T> implements ServiceLoaderResult {
    private static final String LOG_TAG = ServiceRequestLoader.class.getSimpleName();

    /**
     * Guards mData and the success hand-off between the result callback and the loader's own
     * thread.
     */
    protected final Object mDataMonitor = new Object();
    protected T mData;
    protected int mRequestId;
    /**
     * -1 means no result has arrived yet. 0 is success, and 1 to 5 are the response types copied
     * from the result intent.
     */
    protected volatile int mRetCode;
    protected volatile int mRetErrorCode;
    protected volatile String mRetErrorMsg;

    protected int mAppID = -1;
    protected MusicRadioRemoteClient mServiceHelper = null;
    protected CountDownLatch mCountDown;
    protected volatile boolean mIsLoadingInBackground;

    /**
     * Initialize shared variables
     * 
     * @param context
     * @param appID
     * @param serviceHelper
     */
    public ServiceRequestLoader(Context context, int appID, MusicRadioRemoteClient serviceHelper) {
        super(context);
        mAppID = appID;
        mServiceHelper = serviceHelper;
        mRetCode = -1;
    }

    @Override
    public int getReturnCode() {
        return mRetCode;
    }

    @Override
    public int getErrorCode() {
        return mRetErrorCode;
    }

    @Override
    public String getErrorMsg() {
        return mRetErrorMsg;
    }

    /**
     * Get the request message id for this task
     * 
     * @return message id.
     */
    public int getRequestMsgId() {
        return mRequestId;
    }

    /**
     * Whether or not the loader is running the load on a background thread
     * while waiting for the result.
     * 
     * @return true if running a background thread, false otherwise.
     */
    public boolean isLoadingInBackground() {
        return mIsLoadingInBackground;
    }

    @Override
    protected void onStartLoading() {
        // Cached data is delivered before any reload, so the caller sees the old result at once.
        synchronized (mDataMonitor) {
            // do not need: super.onStartLoading() yet. deliver the data first
            if (mData != null) {
                // If we currently have a result available, deliver it immediately.
                deliverResult(mData);
            }
            if ((takeContentChanged()) || (mData == null)) {
                // If the data has changed since the last time it was loaded or is not currently available,
                // start a load.
                forceLoad();
            }
        }
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(T data) {
        super.onCanceled(data);
        // On API level 14 and below the framework does not cancel the background wait by itself,
        // so it is done here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) cancelLoadInBackground();
        synchronized (mDataMonitor) {
            if (data != mData) {
                clear(data);
            }
        }
        // -1 marks no request pending, which makes cancelLoadInBackground a no-op.
        mRequestId = -1;
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();
        synchronized (mDataMonitor) {
            clear(mData);
            mData = null;
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Sends the request returned by {@link #request()} and blocks on
     * {@link #mCountDown} until a result or a cancellation counts it down.
     */
    @Override
    public T loadInBackground() {
        mIsLoadingInBackground = true;
        // A fresh latch for each load. It is released once by a result, a cancellation or an
        // interrupt.
        mCountDown = new CountDownLatch(1);
        // The id is stored before waiting so that a cancel or a callback lookup can match this
        // request.
        mRequestId = request();
        try {
            // Blocks this worker thread until onMusicServiceResult or cancelLoadInBackground
            // counts the latch down.
            mCountDown.await();
        } catch (InterruptedException e) {
            synchronized (mDataMonitor) {
                if(mData == null){
                    // cancelLoad is posted to the main looper because loader state changes belong
                    // on the main thread.
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            cancelLoad();
                            Logger.error(LOG_TAG, "loadInBackground", "Canceling load. " + getClass().getSimpleName() +
                                    " worker background thread interrupted while waiting for all search network request: " +
                                    e.getMessage());
                        }
                    });
                }
            }
            Logger.error(LOG_TAG, "loadInBackground", getClass().getSimpleName() +
                    " worker background thread interrupted while waiting for all search network request: " +
                    e.getMessage());
            mRequestId = -1;
        }
        mIsLoadingInBackground = false;
        // Returns null after an error, a cancellation or an interrupt unless earlier data is still
        // held.
        return mData;
    }

    /**
     * Cancels the pending request with {@link #cancelRequest()} and releases
     * the waiting {@link #loadInBackground()}.
     */
    @Override
    public void cancelLoadInBackground() {
        // Acts only while a load is waiting on a known request. A request id of -1 means it
        // already finished or was cancelled.
        if (mIsLoadingInBackground && mRequestId != -1) {
            try {
                cancelRequest();
                if (mCountDown != null) {
                    mCountDown.countDown();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void onMusicServiceResult(int reqMsgId, int resultType, Intent msgObj) {
        if (!assertResult(reqMsgId, resultType, msgObj)) {
            Logger.error(LOG_TAG, "onMusicServiceResult", "this is not our request. type - " + resultType);
            return;
        }

        // A missing responseType gives -1, which matches no case, so it falls through to the error
        // path and mRetCode keeps its value.
        int responseType = msgObj.getIntExtra("responseType", -1);
        mRetErrorCode = 0;

        switch (responseType) {
        case 0:
            Logger.debug(LOG_TAG, "onMusicServiceResult", "Success Completed MsgID => " + reqMsgId);
            mRetCode = 0;
            T result = getResponseData(msgObj);
            // A null parse result keeps any earlier data and still releases the waiting load.
            if (null != result) {
                synchronized (mDataMonitor) {
                    mData = result;
                    mRequestId = -1;
                    mCountDown.countDown();
                }
            } else {
                mRequestId = -1;
                mCountDown.countDown();
            }
            return;
        
        case 1:
            mRetCode = 1;
            break;
        case 2:
            mRetCode = 2;
            break;
        
        case 3:
            Logger.error(LOG_TAG, "onMusicServiceResult", "response timeout while communicating with server.");
            mRetCode = 3;
            break;
        case 4:
            Logger.error(LOG_TAG, "onMusicServiceResult", "request data error before communicating with server: ");
            mRetCode = 4;
            break;
        case 5:
            Logger.error(LOG_TAG, "onMusicServiceResult", "response data error after communicating with server: ");
            mRetCode = 5;
            break;
        }

        mRequestId = -1;
        // On error, "responseData" carries an int error code and "responseData2" a message. This
        // differs from the success payload.
        mRetErrorCode = msgObj.getIntExtra("responseData", -1);
        mRetErrorMsg = msgObj.getStringExtra("responseData2");
        // Releases the waiting load, which then returns whatever mData already holds.
        mCountDown.countDown();
    }

    /**
     * Handles cleanup on the returned data
     * 
     * @param data
     */
    protected abstract void clear(T data);

    /**
     * Send the request and return its message ID
     * 
     * @return integer MsgID
     */
    protected abstract int request();

    /**
     * Cancel the current pending network request
     */
    protected abstract void cancelRequest();

    /**
     * Whether the result belongs to this loader's request
     * 
     * @param reqMsgId
     * @param resultType
     * @param msgObj
     * @return valid or not
     */
    protected abstract boolean assertResult(int reqMsgId, int resultType, Intent msgObj);

    /**
     * Handle the result callback and return as T type
     * 
     * @param msgObj
     * @return the parsed and return result object as generic type T
     */
    protected abstract T getResponseData(Intent msgObj);
}
