/*
 * Keeps the stored promotion banners in step with the server. requestBasicPromotion asks the API
 * client for the banner list only for the KR country code and only while the network is up, with
 * this manager as listener; onApiHandled then compares a successful reply with what the DAO holds
 * and, if anything differs, replaces all stored banners and prefetches their background images.
 * One instance is shared through a synchronized lazy getInstance.
 */
package com.samsung.radio.service.manager.pizza;

import android.content.ContentResolver;
import android.content.Context;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.PromotionBanner;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.provider.database.BasicPromotionDao;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

public class BasicPromotionManager implements ApiListener {

    private static final String TAG = BasicPromotionManager.class.getSimpleName();

    private static BasicPromotionManager instance;

    /**
     * Get the BasicPromotionManager instance.
     *
     * @return instance
     */
    public static synchronized BasicPromotionManager getInstance() {
        if (instance == null) {
            instance = new BasicPromotionManager();
        }
        return instance;
    }

    public void requestBasicPromotion() {
        Logger.debug(TAG, "getBasicPromotion()", "");
        String countryCode = MusicRadioFeature.getInstance().getCountryCode();

        // Any other country returns before a request is made, so the stored banners stay as they
        // are.
        if (!countryCode.equals("KR")) {
            Logger.debug(TAG, "getBasicPromotion()", "Not KR countryCode, no api call");
            return;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            // getBasicPromotion is what triggers the response handled below as request type 13.
            RadioApiClient.getInstance().getBasicPromotion(0, this);
        } else {
            // Nothing retries later; the caller has to issue the request again.
            Logger.debug(TAG, "getBasicPromotion()", "Can not call getBasicPromotion(), offline");
        }
    }

    /**
     * Only logs; all the work happens when the reply arrives.
     */
    @Override
    public void onApiCalled(int rid, int requestId, int requestType) {
        Logger.debug(TAG, "onApiCalled", "App id : "+rid+", requestId : "+requestId+", requestType : "+requestType);
    }

    @Override
    public void onApiHandled(int rid, int requestId, int requestType, int responseType, Object response, Object extra) {
        // Only request type 13 with response type 0 is acted on; other request or response types
        // fall through and change nothing.
        switch (requestType) {
            case 13:
                switch (responseType) {
                    case 0:
                        boolean isNewContent = false;
                        @SuppressWarnings("unchecked")
                        ArrayList<PromotionBanner> serverList = (ArrayList<PromotionBanner>)response;
                        BasicPromotionDao dao = BasicPromotionDao.getInstance();
                        ArrayList<PromotionBanner> orgList = dao.getAllPromotions();
                        ArrayList<String> stationIdList = dao.getStationIds();
                        ArrayList<String> bgImageUrlList = dao.getImageUrls();
                        ArrayList<String> linkUrlList = dao.getLinkUrls();

                        // A different count alone marks the list as new, even if every server
                        // banner matches a stored one.
                        if(serverList.size() != orgList.size()) {
                            isNewContent = true;
                        }
                        // Each of the three fields is looked up in its own stored list, not as one
                        // banner: with stored (s1,i1,l1) and (s2,i2,l2), a server list
                        // (s1,i2,l1),(s2,i1,l2) has the same size and every field found, so it
                        // counts as unchanged.
                        for(PromotionBanner items : serverList) {
                            if(stationIdList.contains(items.getStationId())
                                && bgImageUrlList.contains(items.getBgImageUrl())
                                && linkUrlList.contains(items.getLinkUrl())) {
                                continue;
                            }
                            isNewContent = true;
                        }
                        Logger.debug(TAG, "onApiHandled", "BasicPromotion item count : " + serverList.size() +
                            ", old item count : " +orgList.size() + ", new contents : " + isNewContent);

                        if(isNewContent) {
                            // Clearing first means the store ends up holding exactly the server
                            // list, less any banner whose insert fails.
                            dao.clearAll();
                            for(PromotionBanner items : serverList) {
                                long row = dao.insertModel(items);
                                // Cover prefetch runs only for banners whose insert reports a
                                // positive row id.
                                if(row > 0) {
                                    Context context = MusicRadioApp.getAppContext();
                                    ContentResolver resolver = context.getContentResolver();
                                    String imageUrl = items.getBgImageUrl();
                                    RadioContract.CoverArt.prefetchCover(resolver, imageUrl);
                                }
                            }
                        }
                    break;
                }
        }
    }

}
