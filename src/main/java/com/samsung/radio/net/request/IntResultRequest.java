/*
 * Parses a JSON reply that carries only an integer status. It reads each field name in turn and
 * skips the id and any unknown field. The server's resultCode becomes both the request's status
 * and its Integer result, so a reply without that field leaves both as they were.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;

public abstract class IntResultRequest extends BodyRequest<Integer> {
    
    public IntResultRequest(int apiType, int requestId, ApiListener api) {
        super(apiType, requestId, api);
    }
    
    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        
        while (reader.hasNext()) {
            String nodeName = reader.nextName();
            if (nodeName.equals("id")) {
                reader.skipValue();
            }
            else if (nodeName.equals("resultCode")) {
                resultCode = reader.nextInt();
                result = resultCode;
            }
            else {
                reader.skipValue();
            }
        }
        
    }
    
}
