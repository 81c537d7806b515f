/*
 * Sends one server-error record to the report service. getUrlAndBody builds
 * report/method/serverErrLog with the common parameters and a JSON body produced by writeLog.
 * writeLog maps the EventRecord's fields onto the server's key names. It also overwrites the
 * record's timestamp when that is missing or invalid, so building the request changes the record
 * passed in.
 */
package com.samsung.radio.net.request;

import android.util.JsonWriter;

import com.samsung.radio.model.EventRecord;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.util.ServerTime;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Record only server error
 *
 */
public class ServerErrorLogRequest extends IntResultRequest {
    private static final String TAG = ServerErrorLogRequest.class.getSimpleName();
    private EventRecord errorLog;
    private int requestCode = 504;

    public ServerErrorLogRequest(int apiType, int targetId, ApiListener listener, EventRecord errlog) {
        super(apiType, targetId, listener);

        errorLog = errlog;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    protected String[] getUrlAndBody() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("report").append("/").append("method").append("/").append(getApiName())
                        .append("?");

        // common params
        appendCommonParams(buffer, true);

        StringWriter writer = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(writer);
        try {
            // If writing fails, the trace is printed, the writer is still closed in finally, and
            // whatever text was produced is sent.
            writeLog(jsonWriter);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                jsonWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return new String[] {buffer.toString(), writer.toString()};
    }

    /**
     * Opens and closes its own JSON object, so the writer must be at a point where a value may
     * begin.
     */
    public void writeLog(JsonWriter writer) throws IOException {
        writer.beginObject();

        String eventId = errorLog.getEventId();
        // A null or empty event id or event type is left out; the id is sent under the key trackId
        // and the type under stationId.
        if (eventId != null && !eventId.isEmpty()) {
            writer.name("trackId").value(eventId);
        }

        String eventType = errorLog.getEventType();
        if (eventType != null && !eventType.isEmpty()) {
            writer.name("stationId").value(eventType);
        }

        String timeStamp = errorLog.getTimestamp();
        // A null or invalid timestamp is replaced on the record itself with a fixed constant, so
        // eventTime is always written and later readers of the record see the replacement.
        if (timeStamp == null || !ServerTime.isValidTimeString(timeStamp)) {
            errorLog.setTimestamp("2015-07-07 07:07:07");
        }
        writer.name("eventTime").value(errorLog.getTimestamp());

        // requestInfo and responseInfo are always written, encoded, from the screen name and the
        // action; extMsg, taken from the label, is written only when the label is non-null.
        writer.name("requestInfo").value(urlEncode(errorLog.getScreenName()));

        writer.name("responseInfo").value(urlEncode(errorLog.getAction()));

        String extMsg = errorLog.getLabel();
        if (extMsg != null) {
            writer.name("extMsg").value(urlEncode(extMsg));
        }

        writer.endObject();
    }

    @Override
    protected String getApiName() {
        return "serverErrLog";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

}
