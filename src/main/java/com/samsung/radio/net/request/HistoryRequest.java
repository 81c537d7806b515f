/*
 * Fetches the user's play history under the radio prefix as a list of PlayReport entries.
 * appendParams builds the query from the user token, target ID, shop, device, history type and a
 * limit. The time type also adds a start time and an end time. parseResponse walks the reply
 * object and turns each playeventList element into a PlayReport.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;
import android.util.JsonToken;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.PlayReport;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Request to get the play history.<br>
 * <br>
 * Result type - list of PlayReport
 */
public class HistoryRequest extends QueryRequest<ArrayList<PlayReport>> {
    
    private static final String TAG = HistoryRequest.class.getSimpleName();   
    
    private int code = 7;
    
    private int limit;
    
    private String type;
    
    private String startTime;
    
    private String endTime;


    public HistoryRequest(int apiType, int targetId, ApiListener listener, String type, String startTime, String endTime, int limit) {
        super(apiType, targetId, listener);
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.limit = limit;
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
        return "history";
    }


    @Override
    protected String getPathPrefix() {
        return "radio";
    }


    @Override
    protected void appendParams(StringBuffer url) {
        url.append("access_token").append("=")
                .append(MusicRadioApp.getEncodedUserId());
        url.append("&").append("id").append("=").append(targetId);
        url.append("&").append("shopId").append("=")
                .append(MusicRadioFeature.getInstance().getLanguageCode());
        url.append("&").append("deviceId").append("=")
                .append(MusicRadioApp.getDeviceId2());
        url.append("&").append("type").append("=").append(type);
        
        // type must be non-null, since equals is called on it; only the exact value time adds the
        // time window.
        if (type.equals("time")) {
            try {
                // The start and end times are encoded as UTF-8 before being appended, while the
                // other values are appended as they are.
                url.append("&").append("sTime").append("=").append(URLEncoder.encode(startTime, "UTF-8"));
                url.append("&").append("eTime").append("=").append(URLEncoder.encode(endTime, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        
        // limit is always sent, whatever the type.
        url.append("&").append("limit").append("=").append(limit);
    }


    @Override
    protected void parseResponse(JsonReader jsonReader) throws IOException {
        ArrayList<PlayReport> playReports = new ArrayList<PlayReport>();
        
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            
            // Any key with a null value is skipped before its name is checked. So a null
            // resultCode leaves the previous resultCode in place, and a null playeventList yields
            // an empty list.
            if(jsonReader.peek().equals(JsonToken.NULL)) {
                jsonReader.skipValue();
            } else if (name.equals("id")) {
                jsonReader.skipValue();
            } else if (name.equals("resultCode")) {
                resultCode = jsonReader.nextInt();
            } else if (name.equals("startTime")) {
                // startTime and endTime in the reply are read past, not kept.
                jsonReader.skipValue();
            } else if (name.equals("endTime")) {
                jsonReader.skipValue();
            } else if (name.equals("playeventList")) {
                jsonReader.beginArray();
                
                while (jsonReader.hasNext()) {
                    playReports.add(PlayReport.parse(jsonReader));
                }
                
                jsonReader.endArray();
            } else {
                jsonReader.skipValue();
            }
        }
        
        // The list is set even when playeventList is absent, so result is never null after
        // parsing.
        result = playReports;
    }
}
