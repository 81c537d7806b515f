/*
 * Sends the user's favourite-station list to the server. The URL carries the account, user, shop,
 * device and unique-id parameters under myStation/method/updateFavStation. The body is a JSON
 * object whose updStationList array holds each station's basic JSON. getUrlAndBody returns both as
 * a two-element array, URL first, or null if writing the JSON fails.
 */
package com.samsung.radio.net.request;

import android.util.JsonWriter;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Station;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

public class FavStationUpdate extends IntResultRequest {
    private static final String TAG = FavStationUpdate.class.getSimpleName();
    /**
     * Request code 206 identifies this request type and is only read through getRequestCode.
     */
    private int requestCode = 206;
    private List<Station> stations;


    public FavStationUpdate(int apiType, int targetId, ApiListener target, List<Station> stations) {
        super(apiType, targetId, target);

        this.stations = stations;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Writes one array element per station in list order, each by Station.writeBasicJson. An empty
     * list gives [], and a null list throws NullPointerException when the for-each starts.
     */
    private void writeStations(JsonWriter writer) throws IOException {
        writer.beginArray();
        for (Station station : stations) {
            station.writeBasicJson(writer);
        }
        writer.endArray();
    }

    @Override
    protected String[] getUrlAndBody() {
        String[] result = new String[2];

        StringBuffer urlBuffer = new StringBuffer();
        // The URL has the shape
        // myStation/method/updateFavStation?access_token=…&id=…&shopId=…&deviceId=…&uniqueId=…,
        // with id taken from the target id.
        urlBuffer.append("myStation").append("/").append("method").append("/")
                .append(getApiName()).append("?");
        urlBuffer.append("access_token").append("=").append(MusicRadioApp.getEncodedUserId());
        urlBuffer.append("&").append("id").append("=").append(targetId);
        urlBuffer.append("&").append("shopId").append("=")
                .append(MusicRadioFeature.getInstance().getLanguageCode());
        urlBuffer.append("&").append("deviceId").append("=").append(MusicRadioApp.getDeviceModel());
        urlBuffer.append("&").append("uniqueId").append("=").append(MusicRadioApp.getUniqueId());


        // URL Body (JSON)
        StringWriter sw = new StringWriter();
        JsonWriter writer = new JsonWriter(sw);
        try {
            writer.beginObject();
            writer.name("updStationList");
            writeStations(writer);
            writer.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure no array is returned at all, so a partly written body is never
            // paired with the URL. The finally block still closes the writer first.
            return null;
        } finally {
            // The close runs on every path. A close failure is only logged, so a body that was
            // already built is still returned.
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        result[0] = urlBuffer.toString();
        result[1] = sw.toString();
        return result;
    }

    @Override
    protected String getApiName() {
        return "updateFavStation";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
