/*
 * Reports a subscription order's status change to the server and returns the server's result code
 * as the Integer result. The URL is built by hand under the "subscription" prefix. It carries the
 * common parameters, the order id, the product id, the app key as channelId and the status type,
 * and the body is left empty. The reply's resultMsg is kept as the result message.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;

public class SubscriptionUpdateRequest extends BodyRequest<Integer> {
    private static final String TAG = SubscriptionUpdateRequest.class.getSimpleName();
    
    private int apiId = 903;
    private String productId;
    private String statusType;
    private String orderId;
    
    /**
     * At least three strings are needed, in the order: order id, product id, status type. Fewer
     * throws ArrayIndexOutOfBoundsException.
     */
    public SubscriptionUpdateRequest(int apiType, int requestId, ApiListener api, String... params) {
        super(apiType, requestId, api);
        // params: order id, product id, status type
        orderId = params[0];
        productId = params[1];
        statusType = params[2];
    }
    
    @Override
    public int getRequestCode() {
        return apiId;
    }
    
    @Override
    protected String[] getUrlAndBody() {
        // Index 0 holds the path with its query, and index 1 holds the body.
        String[] result = new String[2];
        StringBuffer sb = new StringBuffer();
        String prefix = "subscription";
        String apiName = getApiName();
        
        sb.append(prefix).append("/").append(apiName).append("?");
        appendCommonParams(sb, true);
        // Order, product and status values are appended as they stand, without URL encoding.
        sb.append("&").append("orderId").append("=").append(orderId);
        sb.append("&").append("productId").append("=").append(productId);
        sb.append("&").append("channelId").append("=").append(MusicRadioFeature.getInstance().getAppKey());
        sb.append("&").append("statusType").append("=").append(statusType);
        
        result[0] = sb.toString();
        result[1] = "";
        return result;
    }
    
    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        
        while (reader.hasNext()) {
            String nodeName = reader.nextName();
            if (nodeName.equals("id")) {
                reader.skipValue();
            }
            else if (nodeName.equals("resultMsg")) {
                resultMessage = reader.nextString();
            }
            else if (nodeName.equals("resultCode")) {
                resultCode = reader.nextInt();
                // The result mirrors the resultCode and stays unset when the field is missing.
                result = resultCode;
            }
            else {
                reader.skipValue();
            }
        }
    }
    
    @Override
    protected String getApiName() {
        return "update";
    }
    
    @Override
    protected String getLogTag() {
        return TAG;
    }
    
}
