/*
 * Fetches promoted stations for the search screen. appendParams sends only the common parameters,
 * under the search path prefix with the api name promotion. parseResponse reads each element of
 * the stationList array through SearchPromtionItem.parse and keeps the non-null ones, in server
 * order, as the result.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.model.SearchPromtionItem;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.util.ArrayList;

public class SearchPromotionRequest extends QueryRequest<ArrayList<SearchPromtionItem>> {
    private static final String TAG = SearchPromotionRequest.class.getSimpleName();
    private int requestCode = 309;

    public SearchPromotionRequest(int apiType, int targetId, ApiListener listener) {
        super(apiType, targetId, listener);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    protected String getPathPrefix() {
        return "search";
    }

    @Override
    protected void appendParams(StringBuffer sb) {
        // No keyword or filter is sent, so the reply depends only on the common parameters.
        appendCommonParams(sb, false);
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        ArrayList<SearchPromtionItem> seeds = new ArrayList<SearchPromtionItem>();

        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("id")) {
                reader.skipValue();

            } else if (name.equals("resultCode")) {
                // result code
                resultCode = reader.nextInt();

            } else if (name.equals("stationList")) {
                reader.beginArray();

                while (reader.hasNext()) {
                    SearchPromtionItem item = SearchPromtionItem.parse(reader, getApiName());
                    // If the parser returns null, that element is left out of the list.
                    if (item != null) {
                        seeds.add(item);
                    }
                }

                reader.endArray();
            } else {
                // Any other key, including lists other than stationList, is skipped.
                reader.skipValue();
            }
        }

        // If stationList is missing, the result is an empty list.
        result = seeds;
    }

    @Override
    protected String getApiName() {
        return "promotion";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
