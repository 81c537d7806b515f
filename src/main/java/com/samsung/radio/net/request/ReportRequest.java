/*
 * Uploads a batch of report entries. getUrlAndBody builds report/method/report with the common
 * parameters and serialises the entries as a JSON body of the form {"reportList":[...]}. Each
 * JsonWritable writes its own element, and the integer result handling comes from
 * IntResultRequest.
 */
package com.samsung.radio.net.request;

import android.util.JsonWriter;

import com.samsung.radio.model.JsonWritable;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

public class ReportRequest extends IntResultRequest {
    private static final String TAG = ReportRequest.class.getSimpleName();
    private int requestCode = 501;

    private List<JsonWritable> entries;

    public ReportRequest(int apiType, int targetId, ApiListener listener,
            List<JsonWritable> reports) {
        super(apiType, targetId, listener);
        entries = reports;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Entries are written in list order inside a single array; an empty list produces [].
     */
    private void writeEntries(JsonWriter writer) throws IOException {
        writer.beginArray();

        for (JsonWritable j : entries) {
            j.write(writer);
        }

        writer.endArray();
    }

    @Override
    protected String getApiName() {
        return "report";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String[] getUrlAndBody() {
        String[] result = new String[2];
        StringBuffer buffer = new StringBuffer();

        // The path is spelled out literally here instead of being taken from getApiName, although
        // both use report.
        buffer.append("report").append("/").append("method").append("/").append("report")
                        .append("?");

        // common params
        appendCommonParams(buffer, true);

        StringWriter bodyStringWriter = new StringWriter();
        JsonWriter jsonWriter = new JsonWriter(bodyStringWriter);
        
        // If writing throws, the stack trace is printed and whatever text already reached the
        // StringWriter is still returned as the body.
        try {
            jsonWriter.beginObject();
            jsonWriter.name("reportList");
            writeEntries(jsonWriter);
            jsonWriter.endObject();

        } catch (IOException e) {
            e.printStackTrace();
        }

        result[0] = buffer.toString(); // url
        result[1] = bodyStringWriter.toString(); // body

        return result;
    }
}
