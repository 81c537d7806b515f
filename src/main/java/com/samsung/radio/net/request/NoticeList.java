/*
 * Queries notices with the URL basic/notices? followed by the common parameters, and parses the
 * reply into a single list of Notice objects. Entries from both the list and tipsList arrays are
 * appended to that same list, in the order the arrays appear in the reply.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.model.Notice;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.util.ArrayList;

public class NoticeList extends QueryRequest<ArrayList<Notice>> {
    private static final String TAG = NoticeList.class.getSimpleName();
    private int requestCode = 10;


    public NoticeList(int apiType, int targetId, ApiListener target) {
        super(apiType, targetId, target);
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
    protected void appendParams(StringBuffer urlBuffer) {
        appendCommonParams(urlBuffer, true);
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        // The list is created before the loop and assigned after it. Whenever parsing completes,
        // result is therefore a list, which is empty when neither array is present.
        ArrayList<Notice> noticeList = new ArrayList<Notice>();
        while (reader.hasNext()) {
            String value = reader.nextName();
            if (value.equals("id")) {
                reader.skipValue();
            } else if (value.equals("resultCode")) {
                resultCode = reader.nextInt();
            } else if (value.equals("list")) {
                // Each element is read by Notice.parse. That call must consume exactly one
                // element, or the hasNext loop and endArray fall out of step with the reader.
                reader.beginArray();
                while (reader.hasNext()) {
                    noticeList.add(Notice.parse(reader));
                }
                reader.endArray();
            } else if (value.equals("tipsList")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    noticeList.add(Notice.parse(reader));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        result = noticeList;
    }

    @Override
    protected String getApiName() {
        return "notices";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
