/*
 * Loads auto-complete suggestions for one fixed set of search words through the remote music
 * service. request() sends the query only when the loader id is the all-result auto-complete id.
 * The reply arrives asynchronously in onMusicServiceResult, which filters by request type and
 * message id. On success it stores the list in mData under mDataMonitor; on failure it records
 * mRetCode and the error fields. Either way it can release mCountDown and delivers mData. The
 * lifecycle overrides reuse a held mData and discard any other list on cancel.
 */
package com.samsung.radio.fragment.search.loader;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.samsung.radio.cn.R;
import com.samsung.radio.loader.ServiceLoaderResult;
import com.samsung.radio.loader.ServiceRequestLoader;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Performs auto complete search for specified words.
 */
public class AutoCompleteSearchLoader extends ServiceRequestLoader<List<SearchResult>> implements ServiceLoaderResult {

    private static final String LOG_TAG = "AutoCompleteSearchLoader";
    /**
     * Set only in the constructor and there is no setter, so every request from this loader uses
     * these words and a new query needs a new loader.
     */
    private String mSearchWords;
    /**
     * Loader id given by the caller; request() compares it with the auto-complete resource id to
     * decide whether to query at all.
     */
    private int mLoderId;

    public AutoCompleteSearchLoader(Context context, int requestAppID, MusicRadioRemoteClient Service, int id,
            String searchWords) {
        super(context, requestAppID, Service);
        Logger.debug(LOG_TAG, "AutoCompleteSearchLoader", "create All Search loader => " + searchWords);
        mLoderId = id;
        mSearchWords = searchWords;
    }

    @Override
    protected void onStartLoading() {
        // Hands any held list over at once, then reloads if the content-changed flag was set
        // (takeContentChanged also clears it) or nothing is held yet. Both steps run under
        // mDataMonitor so the service callback cannot swap mData between them.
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
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(List<SearchResult> data) {
      // On API levels up to ICE_CREAM_SANDWICH the background load is also cancelled explicitly
      // here.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        cancelLoadInBackground();
      }
        // Only a list other than the retained mData is cleared, so the result already delivered
        // stays intact.
        if (data != null && data != mData) {
            data.clear();
        }
        // Resets to -1, the same value request() returns when it sent no query.
        mRequestId = -1;
    }

    public String getSearchWord() {
        return mSearchWords;
    }

    @Override
    protected int request() {
        // Stays -1 when the loader id is not the auto-complete id, and no service call is made.
        int requestId = -1;
        
        if (mLoderId == R.id.mr_all_result_autocomplete_loader) {
            requestId = mServiceHelper.searchAutoCompleteRequest(mAppID, mSearchWords);
        }

        return requestId;
    }

    @Override
    protected void cancelRequest() {
        if (mServiceHelper != null) {
            mServiceHelper.cancelRequest(mRequestId);
        }

    }

    @Override
    protected void clear(List<SearchResult> data) {
        if (data != null) {
            data.clear();
        }
    }

    @Override
    protected boolean assertResult(int retCode, int msgId, Intent response) {
        return false;
    }

    @Override
    protected List<SearchResult> getResponseData(Intent response) {
        return null;
    }

    @Override
    public void onMusicServiceResult(int msgId, int reqType, Intent response) {

        // The condition groups as (neither 303 nor 302) or null response, so a null Intent is
        // rejected even for an accepted type and the later getIntExtra calls never see null.
        if (reqType != 303
                && reqType != 302 || response == null) {
            Logger.error(LOG_TAG, "onMusicServiceResult", "Not wanted ReqType(" + reqType + ")");
            return;
        }

        // Drops a reply whose message id differs from the current request's, so an answer for
        // another query cannot replace this one.
        if (getRequestMsgId() != msgId) {
            // 요청한 ID가 아니면 return
            Logger.error(LOG_TAG, "onMusicServiceResult", "Not matched ID received ID(" + msgId + ") request ID("
                    + getRequestMsgId() + ")");
            return;
        }

        int iRetType = response.getIntExtra("responseType", -1);
        mRetErrorCode = 0; // Error Reset!!
        switch (iRetType) {
            case 0:
                Logger.debug(LOG_TAG, "onMusicServiceResult", "Success Completed MsgID => " + msgId);

                ArrayList<SearchResult> data = response
                        .getParcelableArrayListExtra("responseData");

                // When the list extra is absent, mRetCode, mRequestId and mCountDown are left
                // untouched and the previously held mData is delivered again below.
                if (data != null) {
                    mRetCode = 0;
                    synchronized (mDataMonitor) {
                        mData = data;
                        mRequestId = -1;
                        if (mCountDown != null) {
                            mCountDown.countDown();
                        }
                    }
                }

                synchronized (mDataMonitor) {
                    deliverResult(mData);
                }

                // Returning here keeps the error fields below from being overwritten after a
                // success.
                return;

            case 1:
                Logger.debug(LOG_TAG, "onMusicServiceResult", "FAILURE Completed MsgID => " + msgId);
                mRetCode = 1;
                break;

            case 2:
                Logger.debug(LOG_TAG, "onMusicServiceResult", "CANCEL Completed MsgID => " + msgId);
                mRetCode = 2;
                break;
            case 3:
                Logger.debug(LOG_TAG, "onMusicServiceResult", "TIMEOUT Completed MsgID => " + msgId);
                mRetCode = 3;
                break;

            case 4:
                Logger.debug(LOG_TAG, "onMusicServiceResult", "REQ_ERR Completed MsgID => " + msgId);
                mRetCode = 4;
                break;

            case 5:
                Logger.debug(LOG_TAG, "onMusicServiceResult", "RSP_ERR Completed MsgID => " + msgId);
                mRetCode = 5;
                break;

            default:
                break;
        }
        // Every non-success outcome lands here, including an unknown responseType that leaves
        // mRetCode unchanged. The same key that carries the list on success carries an int error
        // code here, with the message in responseData2.
        mRequestId = -1;
        mRetErrorCode = response.getIntExtra("responseData", -1);
        mRetErrorMsg = response.getStringExtra("responseData2");
        // Unlike the success path, the latch is released outside mDataMonitor, and mData keeps
        // whatever list was held before, possibly null.
        if (mCountDown != null) {
            mCountDown.countDown();
        }

        synchronized (mDataMonitor) {
            deliverResult(mData);
        }
    }
}
