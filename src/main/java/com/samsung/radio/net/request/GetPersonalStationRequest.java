package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Station;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;

/**
 * Fetches one personal station by id for the given provider.
 */
public class GetPersonalStationRequest extends QueryRequest<Station> {

    private static final String TAG = GetPersonalStationRequest.class.getSimpleName();

    private int apiId = 209;
    private String providerType;
    private String stationId;

    /**
     * Instantiates a new gets the personal station request.
     *
     * @param apiType the caller's id, passed back unchanged on callbacks
     * @param targetId the id of this request
     * @param cb the cb
     * @param providerType the provider type
     * @param stationId the station id
     */
    public GetPersonalStationRequest(int apiType, int targetId, ApiListener cb, String providerType,
            String stationId) {
        super(apiType, targetId, cb);
        // A null or empty provider falls back to the configured provider name, as in station
        // creation.
        if (providerType == null || providerType.isEmpty()) {
            this.providerType = MusicRadioFeature.getInstance().getProviderName();
        } else {
            this.providerType = providerType;
        }
        this.stationId = stationId;
    }

    @Override
    public int getRequestCode() {
        return apiId;
    }

    @Override
    protected String getApiName() {
        return "getPersonalStation";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getPathPrefix() {
        return "myStation";
    }

    /**
     * Common parameters are written by hand here rather than through appendCommonParams, keeping
     * the order marked below; the buffer is expected to end just before the first parameter.
     */
    @Override
    protected void appendParams(StringBuffer sb) {
        // [n order] mandatory
        sb.append("access_token").append("=").append(MusicRadioApp.getEncodedUserId());
        // [n order] mandatory
        sb.append("&").append("id").append("=").append(targetId);
        // [n order] mandatory
        sb.append("&").append("shopId").append("=").append(
                MusicRadioFeature.getInstance().getLanguageCode());
        // [n order] mandatory
        sb.append("&").append("deviceId").append("=").append(MusicRadioApp.getDeviceModel());
        // [n order] seed type provider
        sb.append("&").append("providerType").append("=").append(providerType);
        // [n order] mandatory Station Id
        sb.append("&").append("stationId").append("=").append(stationId);
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                reader.skipValue();
            } else if (name.equals("resultCode")) {
                resultCode = reader.nextInt();
            } else if (name.equals("resultMsg")) {
                resultMessage = reader.nextString();
            } else if (name.equals("station")) {
                // result stays null when the response has no station field, even if resultCode is
                // 0.
                result = Station.fromJson(reader);
            } else {
                reader.skipValue();
            }
        }
    }
}
