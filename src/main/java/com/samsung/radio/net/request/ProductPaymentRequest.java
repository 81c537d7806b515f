/*
 * Builds the request that fetches payment data for a subscription product and reads the reply into
 * a PaymentData. The URL path uses the "product" prefix and an API name of the form
 * "<productId>/paymentData". The query holds the common parameters, the item's pricing code and
 * the app key as channel id. parseResponse copies each known reply field into one PaymentData and
 * ignores everything else.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.billing.PurchasableItem;
import com.samsung.radio.billing.SubscribeItem;
import com.samsung.radio.billing.samsungbillling.PaymentData;
import com.samsung.radio.billing.samsungbillling.PaymentProducInfo;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;

public class ProductPaymentRequest extends QueryRequest<PaymentData> {
    private static final String TAG = ProductDisplayRequest.class.getSimpleName();
    /**
     * Request code 902, returned by getRequestCode.
     */
    private int apiId = 902;
    private SubscribeItem subscribeItem;
    
    /**
     * Instantiates a new product payment request.
     *
     * @param apiType the caller's id, passed back unchanged on callbacks
     * @param targetId the id of this request
     * @param cb the cb
     * @param purchasableItem the purchasable item
     */
    public ProductPaymentRequest(int apiType, int targetId, ApiListener cb, PurchasableItem purchasableItem) {
        super(apiType, targetId, cb);
        // The item must be a SubscribeItem. Any other PurchasableItem throws ClassCastException
        // here, at construction.
        subscribeItem = (SubscribeItem)purchasableItem;
    }

    @Override
    public int getRequestCode() {
        return apiId;
    }

    @Override
    protected String getPathPrefix() {
        return "product";
    }

    @Override
    protected void appendParams(StringBuffer sb) {
        appendCommonParams(sb, true);
        // The pricing code comes from the item given at construction.
        sb.append("&").append("pricingTypeCode").append("=").append(subscribeItem.pricingCode);
        sb.append("&").append("channelId").append("=").append(MusicRadioFeature.getInstance().getAppKey());
    }
    
    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        // A single PaymentData gathers all fields. Any field missing from the reply stays at its
        // default.
        PaymentData paymentData = new PaymentData();
        
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                reader.skipValue();
            } else if (name.equals("resultCode")) {
                resultCode = reader.nextInt();
            } else if (name.equals("baseString")) {
                paymentData.baseString = reader.nextString();
            } else if (name.equals("timestamp")) {
                paymentData.timeStamp = reader.nextString();
            } else if (name.equals("paymentType")) {
                paymentData.paymentType = reader.nextString();
            } else if (name.equals("countryCode")) {
                paymentData.country = reader.nextString();
            } else if (name.equals("curTime")) {
                // The server's "curTime" value is stored as the subscription date.
                paymentData.subscriptionDate = reader.nextString();
            } else if (name.equals("productInfo")) {
                // Each "productInfo" value is parsed by PaymentProducInfo.parse and added, so a
                // repeated key adds another entry.
                paymentData.addProductInfo(PaymentProducInfo.parse(reader));
            } else if (name.equals("signature")) {
                paymentData.signature = reader.nextString();
            } else if (name.equals("currency")) {
                paymentData.currency = reader.nextString();
            } 
            else {
                // Any other field, "resultMsg" included, is skipped, so resultMessage is not set
                // by this request.
                reader.skipValue();
            }
        }
        result = paymentData;

    }
    
    @Override
    protected String getApiName() {
        StringBuffer sb = new StringBuffer();
        // For example, productId "P1" gives "P1/paymentData", so the path differs for each
        // product.
        sb.append(subscribeItem.productId).append("/").append("paymentData");
        return sb.toString();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

}
