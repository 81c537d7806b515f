/*
 * Sends the removeFavStation call for a list of stations. getUrlAndBody builds a relative URL
 * "myStation/method/removeFavStation?" carrying the access token, target id, language code, device
 * model and the '@'-joined station ids. The body is left empty. No reply parsing is defined here;
 * that comes from IntResultRequest.
 */
package com.samsung.radio.net.request;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Station;
import com.samsung.radio.net.request2.ApiListener;

import java.util.List;

/**
 * The request to remove stations from favorite
 */
public class RemoveFavStationRequest extends IntResultRequest {

    private static final String LOG_TAG = RemoveFavStationRequest.class.getSimpleName();

    /**
     * Reported by getRequestCode to identify this request kind in callbacks.
     */
    private int apiCode = 205;

    private List<Station> stations;

    /**
     * Constructor
     *
     * @param apiType the caller's id, passed back unchanged on callbacks
     * @param targetId the id of this request
     * @param mNextHandler callback to be call
     * @param stations stations to remove
     */
    public RemoveFavStationRequest(int apiType, int targetId, ApiListener mNextHandler,
            List<Station> stations) {
        super(apiType, targetId, mNextHandler);
        this.stations = stations;
    }

    @Override
    public int getRequestCode() {
        return apiCode;
    }

    /**
     * Puts '@' between ids, e.g. ids 3, 8 and 15 give "3@8@15", and an empty list gives "", which
     * sends "stationList=" with no value. The stations list must not be null.
     */
    private String joinStationIds() {
        StringBuffer buffer = new StringBuffer();
        int i = 0;

        for (Station station : stations) {
            if (i != 0) {
                buffer.append("@");
            }
            buffer.append(station.getStationId());

            i++;
        }

        return buffer.toString();
    }

    @Override
    protected String getApiName() {
        return "removeFavStation";
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected String[] getUrlAndBody() {
        StringBuffer sb = new StringBuffer();

        // Index 0 gets the URL; index 1, the body, stays empty because every parameter goes in the
        // query string.
        String[] result = { "", "" };

        sb.append("myStation").append("/").append("method").append("/").append(getApiName())
                .append("?");
        sb.append("access_token").append("=").append(
                MusicRadioApp.getEncodedUserId());
        sb.append("&").append("id").append("=").append(targetId);
        sb.append("&").append("shopId").append("=").append(
                MusicRadioFeature.getInstance().getLanguageCode());
        sb.append("&").append("deviceId").append("=").append(
                MusicRadioApp.getDeviceModel());

        // The station ids are the only request-specific parameter; everything before them matches
        // the other favourite-station requests.
        sb.append("&").append("stationList").append("=").append(joinStationIds());
        result[0] = sb.toString();

        return result;
    }
}
