/*
 * Builds a search query from a keyword and a filter, then parses the reply into a list of search
 * seeds. The filter string picks the request code and is also sent as a query parameter, along
 * with the URL-encoded keyword, the adult flag and the explicit setting. Parsing reads a stored
 * bit mask. Track and artist seeds are kept only when the mask allows their type and the seed is
 * marked usable. Station entries are read only when the mask's station bit is set.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.model.SearchSeed;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.prefs.PreferencesHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Requests seeds and stations for the search.
 */
public class SearchRequest extends QueryRequest<ArrayList<SearchSeed>> {
    private static final String TAG = SearchRequest.class.getSimpleName();

    private String searchFilter;
    private String keyword;
    private String explicit;

    private String adultYn;
    /**
     * Request code used when the filter matches none of the four known values.
     */
    private int defaultApiId = 308;

    public SearchRequest(int apiType, int requestId, ApiListener api, String filter, String keyword, String adultYn, String explicit) {
        super(apiType, requestId, api);
        this.keyword = keyword;
        searchFilter = filter;
        this.adultYn = adultYn;
        this.explicit = explicit;
    }

    public SearchRequest(int apiType, int requestId, ApiListener api, String filter, String keyword) {
        // The adult flag is the logged-in user's account grade, or "0" when there is no user info.
        // The explicit flag is the settings value turned into a string.
        this(apiType, requestId, api, filter, keyword, ((SamsungLogin.getInstance().getUserInfo() != null) ? SamsungLogin.getInstance()
                .getUserInfo().getAccountGrade() : "0"), String.valueOf(SettingsFragment.getExplicitSetting()));
    }

    @Override
    public int getRequestCode() {
        // Maps the filter to a request code, e.g. "01" gives 305. A null or any other filter falls
        // through to 308, because the literal is always the receiver of equals.
        if ("00".equals(searchFilter)) return 303;
        else if ("01".equals(searchFilter)) return 305;
        else if ("02".equals(searchFilter)) return 306;
        else if ("03".equals(searchFilter)) return 301;
        else return defaultApiId;
    }

    @Override
    protected String getApiName() {
        return "search";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected String getPathPrefix() {
        return "search";
    }

    @Override
    protected void appendParams(StringBuffer sb) {

        String keywordTmp;
        // If encoding throws, the raw keyword is sent unencoded.
        try {
            keywordTmp = URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            keywordTmp = keyword;
        }

        // The common parameters come first, so each search pair after them starts with '&'.
        appendCommonParams(sb, false);
        sb.append("&").append("searchfilter").append("=").append(searchFilter);
        sb.append("&").append("keyword").append("=").append(keywordTmp);
        sb.append("&").append("adultYn").append("=").append(adultYn);
        sb.append("&").append("explicit").append("=").append(explicit);

    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        // bit flags: 4 = tracks, 2 = artists, 8 = stations
        int searchFilter = PreferencesHelper.getInt2("com.samsung.radio.search.filter", 0);

        ArrayList<SearchSeed> result = new ArrayList<SearchSeed>();

        while (reader.hasNext()) {
            String nodeName = reader.nextName();
            if (nodeName.equals("id")) {
                reader.skipValue();
            } else if (nodeName.equals("resultCode")) {
                resultCode = reader.nextInt();
            } else if (nodeName.equals("seedList")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    SearchSeed seed = SearchSeed.parseSeed(reader, getApiName());
                    // A seed is kept when it is not a track or the track bit (4) is set, and when
                    // it is not an artist or the artist bit (2) is set; any other type passes both
                    // tests. Example: mask 6 keeps tracks and artists, and the stationList is
                    // skipped because bit 8 is clear.
                    if ((seed != null) && (SearchResult.Type.TRACK != seed.getType() || (searchFilter & 4) != 0)
                            && (SearchResult.Type.ARTIST != seed.getType() || (searchFilter & 2) != 0)) {
                                                String usable = seed.getSeedUsable();
                                                // Only a usable value of "1" or "01" admits the
                                                // seed; null or any other value drops it.
                                                if ((usable != null) && ("1".equals(usable) || "01".equals(usable))) {
                                                    result.add(seed);
                                                }
                                            }
                }
                reader.endArray();
            } else if (nodeName.equals("stationList") && (searchFilter & 8) != 0) {
                // Reached only when the station bit is set; otherwise the whole stationList falls
                // through to skipValue below.
                reader.beginArray();
                while (reader.hasNext()) {
                    SearchSeed seed = SearchSeed.parseStationSeed(reader, getApiName());
                    if (seed != null) {
                        result.add(seed);
                    }
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }

        // The list is stored even when it is empty or the resultCode reports a failure.
        this.result = result;
    }

}
