/*
 * Fetches one station's details. The path radio/station/<stationId>? is followed by the access
 * token, user id and shop parameters, and the reply's station member is parsed into a Station. The
 * station id given at construction becomes part of the api name rather than a query parameter.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Station;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;

public class StationLoad extends QueryRequest<Station> {
    private static final String TAG = StationLoad.class.getSimpleName();
    private int requestCode = 224;
    private String stationId;


    public StationLoad(int apiType, int targetId, ApiListener target, String stationId) {
        super(apiType, targetId, target);
        this.stationId = stationId;
    }

    @Override
    protected String getPathPrefix() {
        return "radio";
    }

    @Override
    protected void appendParams(StringBuffer urlBuffer) {
        // Only three parameters are sent; device and unique ids are not part of this query.
        urlBuffer.append("access_token").append("=").append(MusicRadioApp.getEncodedUserId());
        urlBuffer.append("&").append("id").append("=").append(targetId);
        urlBuffer.append("&").append("shopId").append("=")
                .append(MusicRadioFeature.getInstance().getLanguageCode());
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            String value = reader.nextName();
            if (value.equals("id")) {
                reader.skipValue();
            } else if (value.equals("resultCode")) {
                resultCode = reader.nextInt();
            } else if (value.equals("resultMsg")) {
                resultMessage = reader.nextString();
            } else if (value.equals("station")) {
                // result is assigned only when the reply has a station member. resultMsg, when
                // present, is kept in resultMessage.
                result = Station.fromJson(reader);
            } else {
                reader.skipValue();
            }
        }
    }

    @Override
    protected String getApiName() {
        // Example: station id "42" gives "station/42", so buildUrl produces
        // "radio/station/42?access_token=…&id=…&shopId=…".
        StringBuffer buffer = new StringBuffer();
        buffer.append("station").append("/").append(stationId);
        return buffer.toString();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }
}
