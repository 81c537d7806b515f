/*
 * Counts search hits by type instead of returning the hits themselves. SearchRequest builds the
 * request, receiving the filter and keyword from the constructor. The overridden parseResponse
 * walks seedList and stationList and increments a SearchResultCount for usable tracks, usable
 * artists and parsed stations. The counter becomes the result.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.model.SearchResult;
import com.samsung.radio.model.SearchResultCount;
import com.samsung.radio.model.SearchSeed;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;

public class SearchCountRequest extends SearchRequest {
    private static final String TAG = SearchCountRequest.class.getSimpleName();

    public SearchCountRequest(int apiType, int targetId, ApiListener listener,
            String filter, String keyword) {
        super(apiType, targetId, listener, filter, keyword);
    }

    @Override
    public int getRequestCode() {
        return 310;
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        // Each qualifying item adds exactly one to its category on this counter.
        SearchResultCount counter = new SearchResultCount();
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("id")) {
                reader.skipValue();

            } else if (name.equals("resultCode")) {
                // result code
                resultCode = reader.nextInt();

            } else if (name.equals("seedList")) {
                reader.beginArray();

                while (reader.hasNext()) {
                    SearchSeed item = SearchSeed.parseSeed(reader, getApiName());

                    if (item != null) {
                        
                        // The same usability rule as autocomplete applies, so only "1" or "01"
                        // counts, and usable seeds that are neither tracks nor artists add
                        // nothing. For example, two usable tracks, one unusable track and one
                        // usable artist give 2 tracks and 1 artist.
                        String seedUsable = item.getSeedUsable();
                        if (seedUsable != null && ("1".equals(seedUsable) || "01".equals(seedUsable))) {
                            if (item.getType() == SearchResult.Type.TRACK) {
                                counter.incrementTrackCount();
                            } else if (item.getType() == SearchResult.Type.ARTIST) {
                                counter.incrementArtistCount();
                            }
                        }
                    }
                }

                reader.endArray();
            } else if (name.equals("stationList")) {
                // A station is counted whenever parsing returns non-null; no usability flag or
                // filter preference applies here.
                reader.beginArray();

                while (reader.hasNext()) {
                    SearchSeed item = SearchSeed.parseStationSeed(reader, getApiName());
                    if (item != null) {
                        counter.incrementStationCount();
                    }
                }

                reader.endArray();
            } else {
                reader.skipValue();
            }
        }

        result = counter;
    }
}
