/*
 * Runs one search over the remote music service for fixed search words, in a category chosen by
 * the loader id: all, artist, song or station. request() maps the id to the matching service call.
 * The reply comes back through onMusicServiceResult, which accepts only the four search request
 * types and the current message id. It then either stores the returned list in mData under
 * mDataMonitor or records the failure code and message, releases mCountDown and delivers mData. On
 * start a held result is delivered, and a load is forced when none is held or content changed.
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
 * Search results Loader(All, Artist, Song, Station)
 *
 */
public class SearchLoader extends ServiceRequestLoader<List<SearchResult>> implements ServiceLoaderResult {

    private static final String LOG_TAG = "SearchLoader";
    private String mSearchWords;
    private int mLoderId;

    /**
     * @param context
     *            Context of the application.
     * @param requestAppID
     *            App id used in requests.
     * @param Service
     *            Remote service.
     * @param id
     *            Loader id defined by R.id
     * @param searchWords
     *            search words used in request
     */
    public SearchLoader(Context context, int requestAppID, MusicRadioRemoteClient Service, int id, String searchWords) {
        super(context, requestAppID, Service);

        // An unknown id is only logged here; it is still stored, and request() then sends nothing
        // for it.
        if (id == R.id.mr_all_search_loader) {
            Logger.debug(LOG_TAG, "SearchLoader", "create All Search loader => " + searchWords);
        } else if (id == R.id.mr_artist_search_loader) {
            Logger.debug(LOG_TAG, "SearchLoader", "create Artist Search loader => " + searchWords);
        } else if (id == R.id.mr_song_search_loader) {
            Logger.debug(LOG_TAG, "SearchLoader", "create Song(Track) Search loader => " + searchWords);
        } else if (id == R.id.mr_station_search_loader) {
            Logger.debug(LOG_TAG, "SearchLoader", "create Station Search loader => " + searchWords);
        } else {
            Logger.debug(LOG_TAG, "SearchLoader", "Error Id is not exist " + id);
        }
        mLoderId = id;
        mSearchWords = searchWords;
    }

    @Override
    protected void onStartLoading() {
        // The delivery and the reload decision happen under mDataMonitor so a reply arriving in
        // onMusicServiceResult cannot change mData between them.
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
      // On API levels up to ICE_CREAM_SANDWICH the background load is cancelled explicitly as
      // well.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        cancelLoadInBackground();
      }
        // A list other than the retained mData is cleared; the one held for redelivery is kept.
        if (data != null && data != mData) {
            data.clear();
        }
        mRequestId = -1;
    }

    public String getSearchWord() {
        return mSearchWords;
    }

    @Override
    protected int request() {
        // Starts at 0, not -1 as in the auto-complete loader, so an unrecognized loader id yields
        // 0 with no service call.
        int requestId = 0;
        
        // Example: a loader built with R.id.mr_song_search_loader skips the first two branches,
        // calls searchSongRequest with the app id and stored words, and returns the id it gets
        // back.
        if (mLoderId == R.id.mr_all_search_loader) {
            requestId = mServiceHelper.searchAllRequest(mAppID, mSearchWords);
        } else if (mLoderId == R.id.mr_artist_search_loader) {
            requestId = mServiceHelper.searchArtistRequest(mAppID, mSearchWords);
        } else if (mLoderId == R.id.mr_song_search_loader) {
            requestId = mServiceHelper.searchSongRequest(mAppID, mSearchWords);
        } else if (mLoderId == R.id.mr_station_search_loader) {
            requestId = mServiceHelper.searchStationRequest(mAppID, mSearchWords);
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
        // Reads the list from the responseData extra; a reply without that extra gives null.
        return response.getParcelableArrayListExtra("responseData");
    }

    @Override
    public void onMusicServiceResult(int msgId, int reqType, Intent response) {

        // 303: all, 306: track, 305: artist, 301: station
        if (reqType != 303
                && reqType != 306
                && reqType != 305
                && reqType != 301 || response == null) {
            // Reached for a request type outside the four listed above or a null Intent; the test
            // groups as (none of the four) or null response.
            Logger.error(LOG_TAG, "onMusicServiceResult", "Not wanted ReqType(" + reqType + ")");
            return;
        }

        // A reply whose message id differs from the current request's is ignored, so results for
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

                // Without a list extra, mRetCode, mRequestId and the latch stay as they were, and
                // the old mData is delivered again.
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

                // Returning early keeps a success from reaching the error bookkeeping below.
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
        // Failure, cancel, timeout and unknown types all end here; the responseData key holds an
        // int error code on this path and responseData2 the message.
        mRequestId = -1;
        mRetErrorCode = response.getIntExtra("responseData", -1);
        mRetErrorMsg = response.getStringExtra("responseData2");
        // Released outside mDataMonitor here, while mData still holds the previous list or null.
        if (mCountDown != null) {
            mCountDown.countDown();
        }

        synchronized (mDataMonitor) {
            deliverResult(mData);
        }
    }
}
