/*
 * Runs the start-client call at API version 20 as a country check only. On success it compares the
 * returned country with the stored one and just logs the outcome. Unlike the parent's success
 * path, it does not switch server URLs, store settings, notify success or initialize the API
 * client.
 */
package com.samsung.radio.net.request;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.StartClientInfo;
import com.samsung.radio.net.ResponseCallback;
import com.samsung.radio.net.ResponseStatus;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.util.Logger;

public class StartClientCountryRequest extends StartClientRequest {
    private static final String TAG = StartClientCountryRequest.class.getSimpleName();
    
    public StartClientCountryRequest(int apiType, int requestId, ApiListener api, ResponseCallback callback) {
        super(apiType, requestId, api, callback);
        apiVersion = 20;
    }
    
    @Override
    protected void handleResult(int resultCode, StartClientInfo result) {
        if (resultCode == 0) {
            
            // When the check fails, checkCountry has already set the country status and notified
            // the listener.
            if (!checkCountry(result)) {
                Logger.debug(TAG, "handleResult", "country changed or not available.");
            }
            else {
                Logger.debug(TAG, "handleResult", "nothing");
            }
        }
        else {
            // On a non-zero code the listener gets status 1 and a ResponseStatus with a null
            // message. Without a listener, the country status is not updated either.
            if (apiListener != null) {
                MusicRadioFeature.getInstance().setCountryStatus(resultCode);
                apiListener.onApiHandled(apiType, requestId, apiVersion, 1, null, new ResponseStatus(
                        resultCode, null));
            }

        }
        
    }
    
}
