/*
 * Fetches the basic promotion banners as a query request with path prefix "basic" and API name
 * "promotion". appendParams supplies the access token, target id, language code and device model.
 * parseResponse walks the reply, keeps resultCode, and turns each element of the stationList array
 * into a PromotionBanner. It numbers the banners it keeps by their order in the list.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.PromotionBanner;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The request to get basic promotions
 */

public class BasicPromotionRequest extends QueryRequest<ArrayList<PromotionBanner>> {

    private static final String LOG_TAG = BasicPromotionRequest.class.getSimpleName();

    /**
     * Reported by getRequestCode to identify this request kind in callbacks.
     */
    private int apiCode = 13;

    /**
     * Constructor
     *
     * @param apiType the caller's id, passed back unchanged on callbacks
     * @param targetId the id of this request
     * @param target callback to be called
     */
    public BasicPromotionRequest(int apiType, int targetId, ApiListener target) {
        super(apiType, targetId, target);
    }

    @Override
    public int getRequestCode() {
        return apiCode;
    }

    @Override
    protected String getPathPrefix() {
        return "basic";
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected String getApiName() {
        return "promotion";
    }

    /**
     * Writes the same four parameters that appendCommonParams writes when uniqueId is not
     * requested, starting without a separator.
     */
    @Override
    protected void appendParams(StringBuffer buffer) {
        buffer.append("access_token").append("=").append(MusicRadioApp.getEncodedUserId());
        buffer.append("&").append("id").append("=").append(targetId);
        buffer.append("&").append("shopId").append("=").append(
                MusicRadioFeature.getInstance().getLanguageCode());
        buffer.append("&").append("deviceId").append("=").append(MusicRadioApp.getDeviceModel());
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        // Created before the loop, so result is an empty list, never null, when the reply has no
        // stationList.
        ArrayList<PromotionBanner> promotions = new ArrayList<PromotionBanner>();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                reader.skipValue();
            } else if (name.equals("resultCode")) {
                resultCode = reader.nextInt();
            } else if (name.equals("stationList")) {
                reader.beginArray();

                // Counts only banners that parse to non-null, so positions stay contiguous. For
                // example, if the middle one of three entries is dropped, the kept ones get
                // positions 0 and 1.
                int position = 0;
                while (reader.hasNext()) {
                    // The loop only advances if PromotionBanner.parse consumes its whole element,
                    // including entries for which it returns null.
                    PromotionBanner entry = PromotionBanner.parse(reader);
                    if (null != entry) {
                        entry.setPosition(position++);
                        promotions.add(entry);
                    }
                }

                reader.endArray();
            } else {
                reader.skipValue();
            }
        }

        // Assigned whatever the resultCode is; callers decide from the code whether to use the
        // list.
        result = promotions;
        Logger.debug(LOG_TAG, "decodeResult", "BasicPromotion response - " + promotions.toString());
    }
}
