/*
 * Fetches the user's favourite stations from the "myStation" prefix with the getAllFavStation API.
 * The constructor takes the user's account grade and the explicit-content setting at that moment.
 * appendParams sends them with the common parameters and an optional limit. parseResponse reads
 * resultCode and turns every element of stationList into a Station, in reply order.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The request to get my stations
 */
public class GetAllFavStationRequest extends QueryRequest<ArrayList<Station>> {

    private static final String LOG_TAG = GetAllFavStationRequest.class.getSimpleName();

    /**
     * Reported by getRequestCode to identify this request kind in callbacks.
     */
    private int apiCode = 203;

    /**
     * A value of zero or below means no limit parameter is sent.
     */
    private int limit;
    private String adultFilter;
    private String explicitFilter;

    /**
     * Constructor
     *
     * @param apiType the caller's id, passed back unchanged on callbacks
     * @param targetId the id of this request
     * @param callback callback to be called
     * @param limit maximum number of stations to show
     */
    public GetAllFavStationRequest(int apiType, int targetId, ApiListener callback, int limit) {
        super(apiType, targetId, callback);
        this.limit = limit;

        // The filters are read once here, so later login or settings changes do not affect a
        // request already built. Without user info the adult filter defaults to "0".
        UserInfo uInfo = SamsungLogin.getInstance().getUserInfo();
        this.adultFilter = (uInfo != null) ? uInfo.getAccountGrade() : "0";
        this.explicitFilter = String.valueOf(SettingsFragment.getExplicitSetting());
    }
    
    @Override
    public int getRequestCode() {
        return apiCode;
    }

    @Override
    public int getHttpMethod() {
        return 2;
    }

    @Override
    protected String getApiName() {
        return "getAllFavStation";
    }

    @Override
    protected String getPathPrefix() {
        return "myStation";
    }

    @Override
    protected void appendParams(StringBuffer buffer) {
        buffer.append("access_token").append("=").append(MusicRadioApp.getEncodedUserId());
        buffer.append("&").append("id").append("=").append(targetId);
        buffer.append("&").append("shopId").append("=").append(
                MusicRadioFeature.getInstance().getLanguageCode());
        buffer.append("&").append("deviceId").append("=").append(
                MusicRadioApp.getDeviceModel());

        // Added only when positive, e.g. limit 20 appends "&limit=20" while 0 sends nothing.
        if (limit > 0) {
            buffer.append("&").append("limit").append("=").append(limit);
        }

        // Both filters are always sent, using the values captured in the constructor.
        buffer.append("&").append("adultYn").append("=").append(adultFilter);
        buffer.append("&").append("explicit").append("=").append(explicitFilter);
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        // Created up front, so result is an empty list, not null, when stationList is absent.
        ArrayList<Station> stationList = new ArrayList<Station>();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                reader.skipValue();
            } else if (name.equals("resultCode")) {
                resultCode = reader.nextInt();

            } else if (name.equals("stationList")) {
                reader.beginArray();

                while (reader.hasNext()) {
                    // Each value fromJson returns is added without checks, keeping the server's
                    // order.
                    Station station = Station.fromJson(reader);
                    stationList.add(station);
                }

                reader.endArray();
            } else {
                reader.skipValue();
            }
        }

        result = stationList;
    }

}
