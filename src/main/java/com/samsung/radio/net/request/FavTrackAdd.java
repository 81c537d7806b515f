/*
 * Adds tracks to the user's favourites. The URL under radio/method/addFavsong carries the account,
 * user, shop, device and unique-id parameters. The body is a JSON object whose trackList array
 * pairs each track's station id with its full track JSON. getUrlAndBody returns both as a
 * two-element array, URL first, and request code 103 identifies the type.
 */
package com.samsung.radio.net.request;

import android.util.JsonWriter;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Track;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

public class FavTrackAdd extends IntResultRequest {
    private static final String TAG = FavTrackAdd.class.getSimpleName();
    private int requestCode = 103;
    private List<Track> tracks;


    public FavTrackAdd(int apiType, int targetId, ApiListener target, List<Track> tracks) {
        super(apiType, targetId, target);

        this.tracks = tracks;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Each element is written as {"stationId": …, "trackInfo": {…}}, with trackInfo produced by
     * Track.writeJson right after its name. Tracks keep list order, and an empty list yields [].
     */
    private void writeTracks(JsonWriter writer) throws IOException {
        writer.beginArray();
        for (Track track : tracks) {
            writer.beginObject();
            writer.name("stationId").value(track.getStationId());
            writer.name("trackInfo");
            track.writeJson(writer);
            writer.endObject();
        }
        writer.endArray();
    }

    @Override
    protected String[] getUrlAndBody() {
        String[] result = new String[2];

        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("radio").append("/").append("method").append("/")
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
        // A write failure here is only logged and execution continues to the return, so result[1]
        // holds whatever text reached the StringWriter before the failure.
        try {
            writer.beginObject();
            writer.name("trackList");
            writeTracks(writer);
            writer.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The writer is closed on every path. A close failure is logged and does not prevent
            // the return.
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
        return "addFavsong";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
