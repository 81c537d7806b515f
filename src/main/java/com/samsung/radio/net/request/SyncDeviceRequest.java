/*
 * Sends a device sync call under myStation/method/syncDeviceMyStation, with all data in the query
 * string and an empty body. The reply's resultCode is stored and also returned as the Integer
 * result, and resultMsg is kept as resultMessage.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;

/**
 * Request to sync the device's personal stations with the server.
 */
public class SyncDeviceRequest extends BodyRequest<Integer> {

    private static final String TAG = StoreDataRequest.class.getSimpleName();

    private int code = 221;


    public SyncDeviceRequest(int apiType, int targetId, ApiListener listener) {
        super(apiType, targetId, listener);
    }


    @Override
    protected String getLogTag() {
        return TAG;
    }


    @Override
    public int getRequestCode() {
        return code;
    }


    @Override
    protected String getApiName() {
        return "syncDeviceMyStation";
    }


    /**
     * Create and return url and body strings.
     */
    @Override
    protected String[] getUrlAndBody() {
        String[] urlAndBody = new String[2];

        StringBuffer url = new StringBuffer();
        url.append("myStation").append("/").append("method")
                .append("/").append(getApiName()).append("?");
        url.append("access_token").append("=")
                .append(MusicRadioApp.getEncodedUserId());
        // For targetId 3 the URL is
        // myStation/method/syncDeviceMyStation?access_token=…&id=3&shopId=…&deviceId=…, followed
        // by &uniqueId=… when one is known.
        url.append("&").append("id").append("=").append(targetId);
        url.append("&").append("shopId").append("=")
                .append(MusicRadioFeature.getInstance().getLanguageCode());
        url.append("&").append("deviceId").append("=")
                .append(MusicRadioApp.getDeviceId2());
        // uniqueId is optional: when it is null the parameter is left out entirely, instead of
        // StringBuffer appending the text null.
        String uniqueId = MusicRadioApp.getUniqueId();
        if (uniqueId != null) {
            url.append("&").append("uniqueId").append("=")
                    .append(uniqueId);
        }

        urlAndBody[0] = url.toString();
        // The body is an empty string; this call carries nothing beyond the query.
        urlAndBody[1] = "";

        return urlAndBody;
    }


    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            String name = reader.nextName();

            // Keys are matched by name, so their order in the reply does not matter, and unknown
            // keys are skipped.
            if (name.equals("id")) {
                reader.skipValue();
            } else if (name.equals("resultMsg")) {
                resultMessage = reader.nextString();
            } else if (name.equals("resultCode")) {
                resultCode = reader.nextInt();
                // If resultCode never appears, result keeps its prior value.
                result = resultCode;
            } else {
                reader.skipValue();
            }
        }
    }
}
