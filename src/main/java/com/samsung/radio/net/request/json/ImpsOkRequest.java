package com.samsung.radio.net.request.json;

import android.util.JsonReader;

import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.util.Logger;

import java.io.IOException;

/**
 * This class is for "imps ok" request. 
 * If connection is fine, "result code" is set to 0
 *
 */
public class ImpsOkRequest extends JsonResponseRequest<Integer> {

    private static final String TAG = ImpsOkRequest.class.getSimpleName();
    
    private int apiId = 1201;
    private String token;

    /**
     * Instantiates a new imps ok request.
     *
     * @param apiType the caller's id, passed back unchanged on callbacks
     * @param targetId the id of this request
     * @param cb the cb
     * @param impsUrl the impression URL to call
     */
    public ImpsOkRequest(int apiType, int targetId,
            ApiListener cb, String impsUrl) {
        super(apiType, targetId, cb);
        this.token = impsUrl;
    }

    @Override
    protected String getQuery() {
        // Both query and body are empty; the whole target URL is the impression URL passed in.
        return "";
    }

    @Override
    protected String getBody() {
        return "";
    }

    @Override
    protected int getApiType() {
        return apiId;
    }

    
    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
       
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("resultMsg")) {
                String resultMsg = reader.nextString();
                // resultCode becomes 0 only on the exact text "imps_ok"; otherwise it keeps
                // whatever value it had before.
                if (resultMsg.equals("imps_ok"))
                    resultCode = 0;
            } else if (name.equals("resultCode")) {
                reader.skipValue();
            } else {
                reader.skipValue();
            }
        }
        // This logs result before it is assigned below, so it shows the previous value.
        Logger.info(getRequestName(), "decodeResult", "result code : "
                + result);
        // The status is returned as the result, so a success callback receives 0.
        result = resultCode;
    }

    
    @Override
    protected String getBaseUrl() {
        return token;
    }

    @Override
    protected String getRequestName() {
        return TAG;
    }
}
