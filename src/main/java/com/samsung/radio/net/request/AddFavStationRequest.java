/*
 * Sends the addFavStation call and turns its reply into a FavoriteStation. getUrlAndBody builds a
 * relative URL of the form "myStation/method/addFavStation?" followed by the access token, target
 * id, language code as shopId, device model and the '@'-joined station ids. The body slot is left
 * empty. parseResponse reads the numeric resultCode from the reply. It then packs the stations,
 * name and pinned flag given to the constructor into a FavoriteStation, using the result code as
 * its sort order.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.FavoriteStation;
import com.samsung.radio.model.Station;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.util.List;

/**
 * The request to add stations to favorite
 */
public class AddFavStationRequest extends BodyRequest<FavoriteStation> {

    private static final String LOG_TAG = AddFavStationRequest.class.getSimpleName();

    /**
     * Reported by getRequestCode so listeners can tell this call apart from other request kinds.
     */
    private int apiCode = 202;

    /**
     * The stations, name and flag are not sent to the server except for the station ids; they are
     * only copied into the FavoriteStation built from the reply.
     */
    private List<Station> stations;
    private String stationName;
    private boolean isFavorite;

    public AddFavStationRequest(int apiType, int targetId, ApiListener mNextHandler,
            List<Station> stations, String stationName, boolean isFavorite) {
        super(apiType, targetId, mNextHandler);
        this.stations = stations;
        this.stationName = stationName;
        this.isFavorite = isFavorite;
    }

    @Override
    public int getRequestCode() {
        return apiCode;
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    @Override
    protected String getApiName() {
        return "addFavStation";
    }

    @Override
    protected String[] getUrlAndBody() {
        StringBuffer sb = new StringBuffer();

        // Index 0 holds the URL with its query string; index 1, the body, stays the empty string
        // because every parameter travels in the URL.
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

        // Station ids go in one parameter separated by '@', e.g. stations with ids 10 and 11 give
        // "stationList=10@11".
        sb.append("&").append("stationList").append("=").append(joinStationIds());
        result[0] = sb.toString();

        return result;
    }

    /**
     * Puts '@' before every id except the first, so there is no leading or trailing separator; an
     * empty list gives "". The stations list must not be null, because the loop reads it directly.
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
    protected void parseResponse(JsonReader reader) throws IOException {
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                reader.skipValue();
            } else if (name.equals("resultCode")) {
                // The FavoriteStation is only built when the reply contains a resultCode key;
                // without one, this method never assigns result.
                resultCode = reader.nextInt();

                FavoriteStation favStation = new FavoriteStation();
                // The server's result code becomes the sort order, e.g. resultCode 3 gives
                // sortOrder 3.
                favStation.sortOrder = resultCode;
                favStation.stations = stations;
                favStation.name = stationName;
                favStation.pinned = isFavorite;

                result = favStation;
            } else {
                reader.skipValue();
            }
        }
    }
}
