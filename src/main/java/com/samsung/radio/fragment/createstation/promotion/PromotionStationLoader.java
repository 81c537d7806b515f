/*
 * Loads the promotion list through the remote music service. request starts a search-promotion
 * call, and the reply comes back through onMusicServiceResult. That method stores the list in
 * mData, records return and error codes, counts down mCountDown and delivers the result. Reads and
 * writes of mData and each delivery happen under mDataMonitor, so the service callback and
 * onStartLoading never touch it at the same time. Only the loader id
 * R.id.mr_promotion_station_loader issues a request; any other id makes request return -1.
 */
package com.samsung.radio.fragment.createstation.promotion;

import android.content.Context;
import android.content.Intent;

import com.samsung.radio.loader.ServiceRequestLoader;
import com.samsung.radio.loader.ServiceLoaderResult;
import com.samsung.radio.cn.R;
import com.samsung.radio.util.Logger;
import com.samsung.radio.model.SearchPromtionItem;
import com.samsung.radio.service.player.MusicRadioRemoteClient;

import java.util.List;

/**
 * Loader to help fetch promotion list.
 */
public class PromotionStationLoader extends ServiceRequestLoader<List<SearchPromtionItem>>
        implements ServiceLoaderResult {

    private static final String LOG_TAG = "PromotionStationLoader";

    /** loader Id */
    private int mLoderId;

    /**
     * PromotionStationLoader Constructor.
     * 
     * @param context context
     * @param appID appId
     * @param helper service helper
     * @param loderId promotion station loader id
     */
    public PromotionStationLoader(Context context, int appID, MusicRadioRemoteClient helper,
            int loderId) {
        super(context, appID, helper);
        mLoderId = loderId;

        if (mLoderId == R.id.mr_promotion_station_loader) {
            Logger.debug(LOG_TAG, "PromotionStationLoader", "get promotion list");
        }
    }

    @Override
    protected void onStartLoading() {
        // Cached data is delivered at once, so the caller gets the previous list without waiting.
        // A new load is forced only when the content has changed or nothing has been loaded yet.
        synchronized (mDataMonitor) {
            if (mData != null) {
                deliverResult(mData);
            }

            if (takeContentChanged() || mData == null) {
                Logger.error(LOG_TAG, "onStartLoading", "Force Load");
                forceLoad();
            }
        }
    }

    @Override
    protected int request() {
        if (mLoderId == R.id.mr_promotion_station_loader) {
            // Returns the id the service helper gives the request. cancelRequest later cancels
            // whatever id mRequestId holds, and the result handler resets it to -1 when a reply
            // arrives.
            return mServiceHelper.searchPromotionRequest(mAppID);
        } else {
            return -1;
        }
    }

    @Override
    protected void cancelRequest() {
        if (mServiceHelper != null) {
            mServiceHelper.cancelRequest(mRequestId);
        }
    }

    @Override
    protected void clear(List<SearchPromtionItem> data) {
        // Empties the list in place, so anything else holding the same list reference also sees it
        // emptied.
        if (data != null) {
            data.clear();
        }
    }

    @Override
    protected boolean assertResult(int what, int responseType, Intent intentResponse) {
        return false;
    }

    @Override
    protected List<SearchPromtionItem> getResponseData(Intent intentResponse) {
        // Reads the same "responseData" extra that the success path uses, and returns null when
        // that extra is absent.
        List<SearchPromtionItem> tmp = intentResponse
                .getParcelableArrayListExtra("responseData");
        return tmp;
    }

    @Override
    public void onMusicServiceResult(int what, int responseType, Intent intentResponse) {
        // 309: search promotion response
        if ((responseType == 309) && (intentResponse != null)) {
            // Per the log messages, the sub-type carries the outcome: 0 success, 1 failure, 2
            // cancel, 3 timeout, 4 request error, 5 response error. A missing extra reads as -1
            // and matches no case.
            int responseSubType = intentResponse
                    .getIntExtra("responseType", -1);

            // Cleared first so an error code left from an earlier reply does not carry into this
            // one.
            mRetErrorCode = 0;
            switch (responseSubType) {
                case 0: {
                    // Notify completed
                    Logger.debug(
                            LOG_TAG,
                            "onMusicServiceResult",
                            "Success Completed MsgID => " + what);
                    List<SearchPromtionItem> list = intentResponse
                            .getParcelableArrayListExtra("responseData");
                    // A success reply without a list leaves mData and mRetCode unchanged and skips
                    // the countdown, but it still delivers whatever mData already holds.
                    if (list != null) {
                        mRetCode = 0;
                        synchronized (mDataMonitor) {
                            mData = list;
                            mRequestId = -1;
                            mCountDown.countDown();
                        }
                    }

                    synchronized (mDataMonitor) {
                        // delivery result
                        deliverResult(mData);
                    }
                    // Returns here so the success path skips the error bookkeeping below.
                    return;
                }

                case 2: {
                    // Notify canceled
                    Logger.debug(
                            LOG_TAG,
                            "onMusicServiceResult",
                            "CANCEL Completed MsgID => " + what);
                    mRetCode = 2;
                    break;
                }
                case 1: {
                    // Notify failure
                    Logger.debug(
                            LOG_TAG,
                            "onMusicServiceResult",
                            "FAILURE Completed MsgID => " + what);
                    mRetCode = 1;
                    break;
                }
                case 3: {
                    // Notify timeout
                    Logger.debug(
                            LOG_TAG,
                            "onMusicServiceResult",
                            "TIMEOUT Completed MsgID => " + what);
                    mRetCode = 3;
                    break;
                }
                case 4: {
                    // Notify request error
                    Logger.debug(
                            LOG_TAG,
                            "onMusicServiceResult",
                            "REQ_ERR Completed MsgID => " + what);
                    mRetCode = 4;
                    break;
                }
                case 5: {
                    // Notify response error
                    Logger.debug(
                            LOG_TAG,
                            "onMusicServiceResult",
                            "RSP_ERR Completed MsgID => " + what);
                    mRetCode = 5;
                    break;
                }
            }

            // For every sub-type that is not success, including unknown ones, this clears the
            // request id. It reads the error code and message from "responseData" and
            // "responseData2" (-1 and null when missing), counts down mCountDown and delivers the
            // current mData. An unknown sub-type leaves mRetCode at its previous value.
            mRequestId = -1;
            mRetErrorCode = intentResponse
                    .getIntExtra("responseData", -1);
            mRetErrorMsg = intentResponse.getStringExtra("responseData2");
            mCountDown.countDown();

            synchronized (mDataMonitor) {
                // delivery result
                deliverResult(mData);
            }
        }
    }

}
