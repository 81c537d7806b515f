/*
 * Builds an adjustment report whose query string carries the user token, target ID, shop, device
 * and unique IDs, and the report type. The shape of the body depends on that type. Result parsing
 * is inherited from IntResultRequest.
 */
package com.samsung.radio.net.request;

import android.util.JsonWriter;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.TrackPlay;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Sends an adjustment report; for type "01" the @TrackPlay's are sent in the body.
 */
public class AdjustmentRequest extends IntResultRequest {

    private static final String TAG = AdjustmentRequest.class.getSimpleName();

    /**
     * Returned by getRequestCode to identify this request.
     */
    private int code = 502;

    private String type; // type of the request

    private ArrayList<TrackPlay> plays;


    public AdjustmentRequest(int apiType, int targetId, ApiListener listener, String type,
            ArrayList<TrackPlay> plays) {
        super(apiType, targetId, listener);
        this.type = type;
        this.plays = plays;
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
        return "adjustment";
    }


    /**
     * Create and return url and body strings.
     */
    @Override
    protected String[] getUrlAndBody() {
        String[] urlAndBody = new String[2];

        StringBuffer url = new StringBuffer();
        url.append("report").append("/").append("method")
                .append("/").append(getApiName()).append("?");
        url.append("access_token").append("=")
                .append(MusicRadioApp.getEncodedUserId());
        // For targetId 5 and type 01 the URL reads
        // report/method/adjustment?access_token=…&id=5&shopId=…&deviceId=…&uniqueId=…&type=01.
        url.append("&").append("id").append("=").append(targetId);
        url.append("&").append("shopId").append("=")
                .append(MusicRadioFeature.getInstance().getLanguageCode());
        url.append("&").append("deviceId").append("=")
                .append(MusicRadioApp.getDeviceId2());
        url.append("&").append("uniqueId").append("=")
                .append(MusicRadioApp.getUniqueId());
        // The type is appended as it is, without URL encoding.
        url.append("&").append("type").append("=").append(type);
        
        urlAndBody[0] = url.toString();
        
        // The constant comes first, so a null type falls through to the empty body instead of
        // throwing.
        if ("01".equals(type)) {
            StringWriter bodyWriter = new StringWriter();
            JsonWriter writer = new JsonWriter(bodyWriter);

            try {
                writer.beginObject();
                writer.name("trackPlays");
                writePlays(writer);                
                writer.endObject();
                // Assigned only after the object closes, so a write failure leaves this body slot
                // null rather than holding partial JSON.
                urlAndBody[1] = bodyWriter.toString();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            urlAndBody[1] = "";
        }

        return urlAndBody;
    }


    private void writePlays(JsonWriter writer) throws IOException {
        writer.beginArray();

        // A null plays list makes this loop throw; an empty one yields an empty trackPlays array.
        for (TrackPlay trackPlay : plays) {
            trackPlay.writeJson(writer);
        }

        writer.endArray();
    }
}
