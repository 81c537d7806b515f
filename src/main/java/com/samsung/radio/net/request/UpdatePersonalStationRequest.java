/*
 * Uploads changed personal stations as a JSON body of the form {"updStationList":[...]}, with one
 * entry per station written by writeUpdateJson. The query carries the common parameters plus the
 * account grade as adultYn and the explicit-content setting. The reply's resultCode doubles as the
 * Integer result.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.model.Station;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

/**
 * Request for update personal stations
 */
public class UpdatePersonalStationRequest extends BodyRequest<Integer> {

    private static final String TAG = UpdatePersonalStationRequest.class.getSimpleName();

    private int code = 210;

    private List<Station> stations;


    public UpdatePersonalStationRequest(int apiType, int targetId, ApiListener listener,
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


    /**
     * Create and return url and body strings.
     */
    @Override
    protected String[] getUrlAndBody() {
        String[] urlAndBody = new String[2];

        StringBuffer url = new StringBuffer();
        // After appendCommonParams the URL starts myStation/method/updatePersonalStation?.
        url.append("myStation").append("/").append("method")
                .append("/").append(getApiName()).append("?");

        appendCommonParams(url, true);
        // When getUserInfo returns null, the value falls back to 0 instead of the account grade.
        url.append("&").append("adultYn").append("=")
                .append(SamsungLogin.getInstance().getUserInfo() != null ? SamsungLogin
                        .getInstance().getUserInfo().getAccountGrade() : "0");
        // The explicit value is read when the URL is built, so a later settings change needs a new
        // request.
        url.append("&").append("explicit").append("=")
                .append(SettingsFragment.getExplicitSetting());

        StringWriter bodyWriter = new StringWriter();
        JsonWriter writer = new JsonWriter(bodyWriter);
        try {
            writer.beginObject();
            writer.name("updStationList");
            writeStations(writer);
            writer.endObject();
        } catch (IOException e) {
            // On a write failure the trace is printed and the body holds the JSON written up to
            // that point.
            e.printStackTrace();
        }

        urlAndBody[0] = url.toString();
        urlAndBody[1] = bodyWriter.toString();

        return urlAndBody;
    }


    @Override
    protected String getApiName() {
        return "updatePersonalStation";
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
                // result is set together with resultCode, so it stays unset when the reply lacks
                // that key.
                resultCode = reader.nextInt();
                result = resultCode;
            } else {
                reader.skipValue();
            }
        }
    }


    /**
     * Writes the stations in list order; an empty list yields an empty array, and a null list
     * makes the loop throw.
     */
    private void writeStations(JsonWriter writer) throws IOException {
        writer.beginArray();

        for (Station station : stations) {
            station.writeUpdateJson(writer);
        }

        writer.endArray();
    }

}
