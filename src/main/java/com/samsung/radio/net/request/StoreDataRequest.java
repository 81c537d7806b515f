/*
 * Queries the "storeData" API under the "basic" prefix, sending only the common parameters, and
 * parses the reply into a StoreData object of store settings and promotions. The ad list in the
 * reply is not put into StoreData; it is handed straight to the shared AdInfoManager while
 * parsing. After the loop, the prefetch update date is saved to preferences when the result code
 * is 0, and the parsed object becomes the result either way.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.ad.AdInfoManager;
import com.samsung.radio.model.AdInfo;
import com.samsung.radio.model.Promotion;
import com.samsung.radio.model.StoreData;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.prefs.PreferencesHelper;

import java.io.IOException;
import java.util.ArrayList;

public class StoreDataRequest extends QueryRequest<StoreData> {
    private static final String TAG = StoreDataRequest.class.getSimpleName();
    
    private int apiId = 9;
    
    public StoreDataRequest(int apiType, int requestId, ApiListener api) {
        super(apiType, requestId, api);
    }
    
    @Override
    public int getRequestCode() {
        return apiId;
    }
    
    @Override
    protected String getApiName() {
        return "storeData";
    }
    
    @Override
    protected String getLogTag() {
        return TAG;
    }
    
    @Override
    protected String getPathPrefix() {
        return "basic";
    }
    
    @Override
    protected void appendParams(StringBuffer sb) {
        appendCommonParams(sb, true);
    }
    
    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        StoreData result = new StoreData();
        
        // Unlike the start-client parser, null values are not skipped first. A null in a field
        // read with nextString or nextInt makes the reader throw, which ends the parse.
        while (reader.hasNext()) {
            String nodeName = reader.nextName();
            if (nodeName.equals("id")) {
                reader.skipValue();
            }
            else if (nodeName.equals("resultCode")) {
                resultCode = reader.nextInt();
            }
            else if (nodeName.equals("packageName")) {
                result.setPackageName(reader.nextString());
            }
            else if (nodeName.equals("myStations_MAX_LIMIT")) {
                result.setMyStationsMaxLimit(reader.nextInt());
            }
            else if (nodeName.equals("curTime")) {
                result.setCurTime(reader.nextString());
            }
            else if (nodeName.equals("timeZone")) {
                result.setTimeZone(reader.nextString());
            }
            else if (nodeName.equals("shopAgeLimit")) {
                // shopAgeLimit arrives as a string. A non-numeric value throws
                // NumberFormatException out of this method.
                result.setShopAgeLimit(Integer.valueOf(reader.nextString()).intValue());
            }
            else if (nodeName.equals("prefetchUpdateDate")) {
                result.setPrefetchUpdateDate(reader.nextString());
            }
            else if (nodeName.equals("forceUpdateVersion")) {
                result.setForceUpdateVersion(reader.nextString());
            }
            else if (nodeName.equals("partnerAppPackageName")) {
                result.setPartnerAppPackageName(reader.nextString());
            }
            else if (nodeName.equals("partnerAppVersion")) {
                result.setPartnerAppVersion(reader.nextString());
            }
            else if (nodeName.equals("promotionList")) {
                // Each element is parsed by Promotion.parse and appended in order. When the field
                // is absent, setPromotions is never called.
                reader.beginArray();
                ArrayList<Promotion> promotionList = new ArrayList<Promotion>();
                while (reader.hasNext()) {
                    Promotion promotion = Promotion.parse(reader);
                    promotionList.add(promotion);
                }
                result.setPromotions(promotionList);
                reader.endArray();
            } else if (nodeName.equals("genreEditorUrl")) {
                result.setGenreEditorUrl(reader.nextString());
            } else if (nodeName.equals("currencySign")) {
                result.setCurrencySign(reader.nextString());
            } else if (nodeName.equals("currencyCode")) {
                result.setCurrencyCode(reader.nextString());
            } else if (nodeName.equals("dormancyCount")) {
                result.setDormancyCount(reader.nextInt());
            } else if (nodeName.equals("adInfoList")) {
                // The parsed ads replace the AdInfoManager's list at once, before the result code
                // is known.
                reader.beginArray();
                ArrayList<AdInfo> adInfoList = new ArrayList<AdInfo>();

                while (reader.hasNext()) {
                    AdInfo adInfo = AdInfo.parse(reader);
                    adInfoList.add(adInfo);
                }

                AdInfoManager.getInstance().setAdInfoList(adInfoList);
                reader.endArray();
            }
            else {
                reader.skipValue();
            }
        }
        
        // The prefetch update date is stored only on success; when the field is missing, a null
        // date is stored.
        if (resultCode == 0) {
            PreferencesHelper.putString2("com.samsung.radio.prefetch.manager.prefetch_new_update_date",
                    result.getPrefetchUpdateDate());
        }
        // The object is stored as the result whatever the result code.
        this.result = result;
        
    }
    
}
