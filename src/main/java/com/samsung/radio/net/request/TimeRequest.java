/*
 * Fetches the current server time through the "time" query under the "basic" prefix. The curTime
 * string becomes the result and is passed to ServerTime as soon as it is parsed. The class is also
 * its own ResponseListener. Each of its three error callbacks reports status 1 with no data to the
 * callback, passing apiId 5 in the position where the start-client request passes its API version.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.net.http.ResponseListener;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.util.ServerTime;

import java.io.IOException;

public class TimeRequest extends QueryRequest<String> implements ResponseListener {
    private static final String TAG = TimeRequest.class.getSimpleName();
    
    private int apiId = 5;
    
    /**
     * targetId serves as the request id and is also sent as the id parameter.
     */
    public TimeRequest(int apiType, int targetId, ApiListener api) {
        super(apiType, targetId, api);
    }
    
    @Override
    public int getRequestCode() {
        return apiId;
    }
    
    @Override
    protected String getApiName() {
        return "time";
    }
    
    @Override
    protected String getLogTag() {
        return TAG;
    }
    
    @Override
    protected String getPathPrefix() {
        return "basic";
    }
    
    @Override
    protected void appendParams(StringBuffer sb) {
        // Only the id pair is sent, with no leading '&' and no common parameters.
        sb.append("id").append("=").append(targetId);
    }
    
    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        
        String curTime = null;
        
        while (reader.hasNext()) {
            String nodeName = reader.nextName();
            if (nodeName.equals("id")) {
                reader.skipValue();
            }
            else if (nodeName.equals("resultCode")) {
                resultCode = reader.nextInt();
            }
            else if (nodeName.equals("curTime")) {
                curTime = reader.nextString();
                result = curTime;
                // The server time is set during parsing, before any resultCode that follows is
                // known.
                ServerTime.setServerTime(curTime);
            }
            else {
                reader.skipValue();
            }
        }
        
    }
    
    @Override
    public void onException(Exception e) {
        // No exception details reach the callback, only status 1 with null data and status.
        if (callback != null) {
            callback.onApiHandled(apiType, targetId, apiId, 1, null, null);
        }
        
    }
    
    @Override
    public void onFailure(Exception e) {
        if (callback != null) {
            callback.onApiHandled(apiType, targetId, apiId, 1, null, null);
        }
        
    }
    
    @Override
    public void onRuntimeException(RuntimeException e) {
        if (callback != null) {
            callback.onApiHandled(apiType, targetId, apiId, 1, null, null);
        }
        
    }
        
}
