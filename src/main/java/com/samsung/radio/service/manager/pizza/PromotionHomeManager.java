/*
 * Fetches the promotion home list from the radio API and mirrors it into the local promotion
 * table. requestPromotionHome starts the call only when the Exhibition feature is supported and
 * the network is available, and it registers this singleton as the listener. onApiHandled then
 * compares the returned list with the stored rows. Only when something differs does it wipe the
 * table, reinsert every item and prefetch cover art for each row that inserted.
 */
package com.samsung.radio.service.manager.pizza;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.PromotionHome;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.provider.database.PromotionHomeTable;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

/**
 * Subscribe, Events API calls
 */
public class PromotionHomeManager implements ApiListener {
    private final static String logTag = PromotionHomeManager.class.getSimpleName();

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls still share one
     * object.
     */
    private static PromotionHomeManager instance;

    public static synchronized PromotionHomeManager getInstance() {
        if (instance == null) {
            instance = new PromotionHomeManager();
        }
        return instance;
    }

    public void requestPromotionHome() {
    	Logger.debug(logTag, "getPromotionHome()", "Call API for Exhibition");

        if (!MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Exhibition)) {
        	Logger.debug(logTag, "getPromotionHome()", "Has not Exhibition feature");
        	return;
        }
        
        if (NetworkUtils.isNetworkAvailable()) {
            // This instance is the listener, so the response arrives in onApiHandled below.
            RadioApiClient.getInstance().getPromotionHome(0, this);
        } else {
        	Logger.debug(logTag, "getPromotionHome", "Can not call getEvents(), offline");
        }
    }

    @Override
    public void onApiCalled(int appId, int requestId, int requestType) {
        Logger.debug(logTag, "onApiCalled", "App id : " + appId + ", requestId : " + requestId
                + ", requestType : " + requestType);
    }

    @Override
    public void onApiHandled(int appId, int requestId, int requestType, int resultCode,
            Object result, Object extra) {
        // A null result leaves the stored promotions untouched; resultCode is never checked.
        if (result == null)
            return;
        
        PromotionHomeTable table = PromotionHomeTable.getInstance();
        // Unchecked cast: any result that is not a list throws ClassCastException here.
        ArrayList<PromotionHome> items = (ArrayList<PromotionHome>)result;
        ArrayList<PromotionHome> oldItems = table.getAll();
        ArrayList<String> promotionIds = table.getPromotionIds();
        ArrayList<String> imageUrls = table.getImageUrls();
        ArrayList<String> linkUrls = table.getLinkUrls();
        // A differing count marks new content. Each incoming item must also find its id, image URL
        // and link URL in the stored column lists. Matching is per column, not per row, so
        // incoming A(img2), B(img1) against stored A(img1), B(img2) counts as unchanged.
        boolean newContent = (items.size() != oldItems.size()) ? true : false;
        for (PromotionHome item : items) {
            if (!promotionIds.contains(item.getPromotionId()) ||
                    !imageUrls.contains(item.getBackgroundImageUrl()) ||
                    !linkUrls.contains(item.getLinkUrl())) {
                newContent = true;
            }
        }
        Logger.debug(logTag, "onApiHandled", "PromotionHome item count : " + items.size() +
                ", old item count : " + oldItems.size() + ", new contents : " + newContent);

        if (newContent) {
            // The table is cleared first, so promotions missing from the response disappear.
            table.clearAll();
            for(PromotionHome model : items) {
                if (table.insertModel(model) > 0) {
                    // Covers are prefetched only for rows whose insertModel result was positive.
                    RadioContract.CoverArt.prefetchCover(MusicRadioApp.getAppContext().getContentResolver(), model.getBackgroundImageUrl());
                }
            }
        }
    }
}
