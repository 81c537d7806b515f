/*
 * Describes the request that fetches all of the user's personal stations and reads the reply into
 * a list of stations. The "myStation" prefix, the API name and the query pairs are handed to the
 * QueryRequest base. parseResponse walks the reply object's fields and keeps the result code, the
 * message and every entry of "stationList".
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Station;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.util.ArrayList;

public class GetAllPersonalStationRequest extends QueryRequest<ArrayList<Station>> {

    private static final String TAG = GetAllPersonalStationRequest.class.getSimpleName();

    /**
     * Request code 208, returned by getRequestCode to identify this call.
     */
    private int apiId = 208;

    /**
     * Maximum number of stations to ask for. It is sent only when positive.
     */
    private int limit;

    /**
     * Instantiates a new gets the all personal station request.
     *
     * @param apiType the caller's id, passed back unchanged on callbacks
     * @param targetId the id of this request
     * @param cb the cb
     * @param limit the limit
     */
    public GetAllPersonalStationRequest(int apiType, int targetId, ApiListener cb, int limit) {
        super(apiType, targetId, cb);
        this.limit = limit;
    }

    @Override
    public int getRequestCode() {
        return apiId;
    }

    @Override
    protected String getApiName() {
        return "getAllPersonalStation";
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
     * The first pair is written without a leading '&' and each later pair with one, so the pairs
     * join into a single query string.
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
        // [n order] optional
        if (limit > 0) {
            // A limit of zero or less leaves the parameter out entirely.
            sb.append("&").append("limit").append("=").append(limit);
        }
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        // The list is created before the loop, so a reply without "stationList" still gives an
        // empty list rather than null.
        ArrayList<Station> list = new ArrayList<Station>();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                reader.skipValue();
            } else if (name.equals("resultMsg")) {
                resultMessage = reader.nextString();
            } else if (name.equals("resultCode")) {
                resultCode = reader.nextInt();
            } else if (name.equals("stationList")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // Station.fromJson is called once per array element and must consume exactly
                    // that element for hasNext to stay aligned.
                    list.add(Station.fromJson(reader));
                }
                reader.endArray();
            } else {
                // Unknown fields are skipped so the reader is positioned at the next name.
                reader.skipValue();
            }
        }
        result = list;
    }
}
