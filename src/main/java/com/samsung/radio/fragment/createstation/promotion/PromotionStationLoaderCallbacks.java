package com.samsung.radio.fragment.createstation.promotion;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;

import com.samsung.radio.loader.ServiceLoaderResult;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.search.ISearchFragment;
import com.samsung.radio.util.Logger;
import com.samsung.radio.model.SearchPromtionItem;
import com.samsung.radio.service.player.MusicRadioRemoteClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader callbacks to help fetch promotion list.
 */
public class PromotionStationLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<SearchPromtionItem>> {

    private static final String LOG_TAG = "PromotionStationLoaderCallbacks";

    /** Context. */
    private Context mContext;

    /** UI callback */
    private ISearchFragment mUICallback;

    /** Remote Client Helper */
    private MusicRadioRemoteClient mHelper;

    /** Loader instance. */
    private PromotionStationLoader mLoader;

    /** Promotion Station instance */
    private IPromotionStation mCallback;

    /**
     * PromotionStationLoaderCallbacks Constructor.
     * 
     * @param context context
     * @param uiCallback uicallback
     * @param helper service helper
     * @param callback service callbacks
     */
    public PromotionStationLoaderCallbacks(Context context, ISearchFragment uiCallback,
            MusicRadioRemoteClient helper, IPromotionStation callback) {
        mContext = context;
        mUICallback = uiCallback;
        mHelper = helper;
        mCallback = callback;
    }

    /**
     * Called on message from the MusicRadioService.
     * 
     * @param what message id
     * @param responseType response type
     * @param intentResponse response intent
     */
    public void onMusicServiceResult(int what, int responseType, Intent intentResponse) {
        if (mLoader != null) {
            mLoader.onMusicServiceResult(what, responseType, intentResponse);
        }
    }

    /**
     * A running load of an earlier loader is cancelled before it is replaced, so only the newest
     * loader reports results.
     */
    @Override
    public Loader<List<SearchPromtionItem>> onCreateLoader(int id, Bundle args) {
        if (mLoader != null) {
            mLoader.cancelLoad();
        }
        mLoader = new PromotionStationLoader(mContext, mUICallback.getAppID(), mHelper, id);
        mUICallback.showLoading(true);
        return mLoader;
    }

    /**
     * The loading indicator is turned off before the error check, so it also goes away when the
     * load fails.
     */
    @Override
    public void onLoadFinished(Loader<List<SearchPromtionItem>> loader, List<SearchPromtionItem> data) {
        mUICallback.showLoading(false);
        final int id = loader.getId();
        if (hasError(loader)) { // has an loader error.
            Logger.error(LOG_TAG, "onLoadFinished", "Error is happened!!!");
            return;
        } else {
            switch (id) {
                case R.id.mr_promotion_station_loader: {
                    // The same data feeds both zones; each call keeps only the items of its own
                    // type.
                    if (data != null) {
                        // update promotion category list
                        updatePromotionList(IPromotionStation.PROMOTION_TYPE_SEARCH_ZONE, data);
                        // update promotion item list
                        updatePromotionList(IPromotionStation.PROMOTION_TYPE_LIST_ZONE, data);
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    /**
     * update promotion list
     * 
     * @param promotionType list type
     * @param list all of promotion data
     */
    private void updatePromotionList(int promotionType, List<SearchPromtionItem> list) {
        List<SearchPromtionItem> promotionList = new ArrayList<SearchPromtionItem>();
        for (SearchPromtionItem promotionItem : list) {
            if ((promotionType == IPromotionStation.PROMOTION_TYPE_LIST_ZONE)
                    && TextUtils.equals(promotionItem.getType(), "02")) {
                promotionList.add(promotionItem);
            } else if ((promotionType == IPromotionStation.PROMOTION_TYPE_SEARCH_ZONE)
                    && TextUtils.equals(promotionItem.getType(), "01")) {
                promotionList.add(promotionItem);
            }
        }
        // An empty list is still passed on, so the receiver can clear that zone.
        if (mCallback != null) {
            mCallback.updatePromotionList(promotionType, promotionList);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<SearchPromtionItem>> loader) {
        Logger.info(LOG_TAG, "onLoaderReset", "loader reset - " + loader.getId());
    }

    /**
     * Determines if the incoming loader has error.
     * 
     * @param loader Loader at the source of the callback.
     * @return True if it has an error; False otherwise.
     */
    private boolean hasError(final Loader<List<SearchPromtionItem>> loader) {
        if (loader instanceof ServiceLoaderResult) {
            ServiceLoaderResult result = (ServiceLoaderResult) loader;

            switch (result.getReturnCode()) {
                // An internal error uses category 4000 and -999 for both codes, while loader
                // errors use 3000.
                case -999: {
                    Logger.error(LOG_TAG, "onLoadFinished", "Internal Error");
                    // in case of internal error, callback with internal
                    // category.
                    mCallback.resultFromLoaderCallback(
                            4000,
                            -999,
                            -999, "Internal Error");
                    return true;
                }

                case 1:
                case 3:
                case 4:
                case 5: {

                    Logger.error(LOG_TAG, "onLoadFinished",
                            "loader callback encountered an error: " + result.getReturnCode());

                    mCallback.resultFromLoaderCallback(
                            3000,
                            result.getReturnCode(), result.getErrorCode(), result.getErrorMsg());

                    return true;
                }
                default: {
                    break;
                }
            }
        }

        return false;
    }
}
