/*
 * Asks the account service whether the current user holds a subscription, as a query request with
 * path prefix "account" and API name "checkSubscriptionUser". appendParams sends the access token,
 * target id, device model, unique id and language code. parseResponse collects the result code and
 * message plus the subscriptionUser and orderId strings, and wraps the last two in a
 * CheckSubscriptionUser.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.CheckSubscriptionUser;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;

/**
 * The request to get subscription of users
 */
public class CheckSubscriptionUserRequest extends QueryRequest<CheckSubscriptionUser> {

    private static final String LOG_TAG = CheckSubscriptionUserRequest.class.getSimpleName();

    /**
     * Reported by getRequestCode to identify this request kind in callbacks.
     */
    private int apiCode = 403;

    /**
     * Constructor
     *
     * @param apiType the caller's id, passed back unchanged on callbacks
     * @param targetId the id of this request
     * @param mNextHandler callback to be called
     */
    public CheckSubscriptionUserRequest(int apiType, int targetId, ApiListener mNextHandler) {
        super(apiType, targetId, mNextHandler);
    }

    @Override
    public int getRequestCode() {
        return apiCode;
    }

    @Override
    protected String getPathPrefix() {
        return "account";
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected String getApiName() {
        return "checkSubscriptionUser";
    }

    @Override
    protected void appendParams(StringBuffer buffer) {
        buffer.append("access_token").append("=").append(
                MusicRadioApp.getEncodedUserId());
        buffer.append("&").append("id").append("=").append(targetId);
        buffer.append("&").append("deviceId").append("=").append(
                MusicRadioApp.getDeviceModel());
        // Unlike appendCommonParams, uniqueId is always appended; StringBuffer writes a null id as
        // the text "null".
        buffer.append("&").append("uniqueId").append("=").append(
                MusicRadioApp.getUniqueId());
        buffer.append("&").append("shopId").append("=").append(
                MusicRadioFeature.getInstance().getLanguageCode());
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        // Both stay null when the reply omits the matching field.
        String subscriptionUser = null;
        String orderId = null;

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                reader.skipValue();
            } else if (name.equals("resultCode")) {
                resultCode = reader.nextInt();
            } else if (name.equals("resultMsg")) {
                // Read here so a failure reply can carry the server's message in its
                // ResponseStatus.
                resultMessage = reader.nextString();
            } else if (name.equals("subscriptionUser")) {
                subscriptionUser = reader.nextString();
            } else if (name.equals("orderId")) {
                orderId = reader.nextString();
            } else {
                reader.skipValue();
            }
        }

        // Built on every parse, even when neither field was present, so result is never null after
        // parsing.
        result = new CheckSubscriptionUser(subscriptionUser, orderId);
    }
}
