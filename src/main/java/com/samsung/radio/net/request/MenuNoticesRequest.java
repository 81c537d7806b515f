/*
 * Requests the menu notice list under the basic path prefix and parses it into Announcements
 * objects. appendParams writes the access token, target id, language code and device model.
 * parseResponse takes resultCode and every element of the list array, and stores the collected
 * list in result.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Announcements;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.util.ArrayList;

public class MenuNoticesRequest extends QueryRequest<ArrayList<Announcements>> {
    private static final String TAG = MenuNoticesRequest.class.getSimpleName();
    private int requestCode = 11;

    public MenuNoticesRequest(int apiType, int targetId, ApiListener listener) {
        super(apiType, targetId, listener);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    protected String getPathPrefix() {
        return "basic";
    }

    @Override
    protected void appendParams(StringBuffer buffer) {
        // Unlike the parameters after it, this one has no leading '&', so it sits directly after
        // whatever the base request writes before the parameters.
        buffer.append("access_token").append("=")
                .append(MusicRadioApp.getEncodedUserId());
        buffer.append("&").append("id").append("=")
                .append(targetId);

        buffer.append("&").append("shopId").append("=")
                .append(MusicRadioFeature.getInstance().getLanguageCode());
        buffer.append("&").append("deviceId").append("=")
                .append(MusicRadioApp.getDeviceModel());
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        ArrayList<Announcements> list = new ArrayList<Announcements>();
        
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("id")) {
                reader.skipValue();

            } else if (name.equals("resultCode")) {
                // result code
                resultCode = reader.nextInt();

            } else if (name.equals("list")) {
                reader.beginArray();

                while (reader.hasNext()) {
                    // Announcements.parse reads each array element from the reader, and entries
                    // are kept in server order with no filtering.
                    list.add(Announcements.parse(reader));
                }

                reader.endArray();
            } else {
                // Unknown keys are skipped so that the reader is positioned on the next name.
                reader.skipValue();
            }
        }

        // If the list key is missing, the result is an empty list.
        result = list;
    }

    @Override
    protected String getApiName() {
        return "menuNotices";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
