/*
 * Deletes one or more personal stations by sending their IDs joined into a single query parameter,
 * with an empty body. The reply's resultCode becomes both resultCode and the Integer result, and
 * resultMsg is kept as resultMessage.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Station;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.util.List;

/**
 * Request for remove a personal station
 */
public class RemovePersonalStationRequest extends BodyRequest<Integer> {

    private static final String TAG = RemovePersonalStationRequest.class.getSimpleName();

    private int code = 211;

    private List<Station> stations;


    public RemovePersonalStationRequest(int apiType, int targetId, ApiListener listener,
            List<Station> stations) {
        super(apiType, targetId, listener);
        this.stations = stations;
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
        return "removePersonalStation";
    }


    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("id")) {
                reader.skipValue();
            } else if (name.equals("resultMsg")) {
                resultMessage = reader.nextString();
            } else if (name.equals("resultCode")) {
                resultCode = reader.nextInt();
                // result mirrors the code, so a listener gets the server's code as its value; if
                // resultCode is missing, result stays unset.
                result = resultCode;
            } else {
                reader.skipValue();
            }
        }
    }


    /**
     * Create and return url and body strings.
     */
    @Override
    protected String[] getUrlAndBody() {
        String[] urlAndBody = new String[2];

        StringBuffer url = new StringBuffer();

        // The common parameters are spelled out here: token, target ID, shop and device, with no
        // unique ID.
        url.append("myStation").append("/").append("method")
                .append("/").append(getApiName()).append("?");
        url.append("access_token").append("=")
                .append(MusicRadioApp.getEncodedUserId());
        url.append("&").append("id").append("=").append(targetId);
        url.append("&").append("shopId").append("=")
                .append(MusicRadioFeature.getInstance().getLanguageCode());
        url.append("&").append("deviceId").append("=")
                .append(MusicRadioApp.getDeviceId2());
        // Station IDs are appended without URL encoding.
        url.append("&").append("stationList").append("=")
                .append(joinStationIds());

        urlAndBody[0] = url.toString();
        urlAndBody[1] = "";

        return urlAndBody;
    }


    /**
     * Joins station IDs with @ in list order: IDs a, b and c give a@b@c, a single ID gives itself,
     * and an empty list gives an empty string.
     */
    private String joinStationIds() {
        StringBuffer buf = new StringBuffer();

        int i = 0;
        for (Station station : stations) {
            // The counter only marks the first pass, so no separator comes before the first ID.
            if (i != 0) {
                buf.append("@");
            }

            buf.append(station.getStationId());
            i++;
        }

        return buf.toString();
    }
}
