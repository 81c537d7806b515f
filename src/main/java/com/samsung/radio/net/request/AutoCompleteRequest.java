/*
 * Fetches search autocomplete suggestions for a keyword and turns the reply into a filtered list
 * of SearchSeed items. The constructors capture the keyword, the adult value and the explicit
 * value. appendParams writes these after the common query parameters. parseResponse reads the JSON
 * object key by key and keeps seeds that pass both the saved search-filter bits and a usability
 * flag. The list is stored in result and the server code in resultCode.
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

public class AutoCompleteRequest extends QueryRequest<ArrayList<SearchSeed>> {
    private static final String TAG = AutoCompleteRequest.class.getSimpleName();
    private int requestCode = 302;
    private String keyword;
    private String adultYn;
    private String explicit;

    /**
     * In this convenience constructor, the adult value is the signed-in user's account grade, or
     * "0" when there is no user info, and explicit is the current explicit setting turned into
     * text with String.valueOf.
     */
    public AutoCompleteRequest(int apiType, int targetId, ApiListener listener,
                    String keywords) {
        this(apiType, targetId, listener, keywords,
                        SamsungLogin.getInstance().getUserInfo() != null ? SamsungLogin.getInstance()
                                        .getUserInfo().getAccountGrade() : "0",
                        String.valueOf(SettingsFragment.getExplicitSetting()));
    }

    public AutoCompleteRequest(int apiType, int targetId, ApiListener listener,
                    String keywords, String adult, String filtering) {
        super(apiType, targetId, listener);

        keyword = keywords;
        adultYn = adult;
        explicit = filtering;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    protected String getApiName() {
        return "autoComplete";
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
        String encodedKeyword = null;
        try {
            // Encoding keeps spaces and reserved characters in the keyword from breaking the query
            // string; if encode throws, the raw keyword is sent unchanged.
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (Exception e) {
            // fall back to the raw keyword
            encodedKeyword = keyword;
        }

        appendCommonParams(sb, false);

        // These three parameters come after the common ones, so each starts with '&'.
        sb.append("&").append("keyword").append("=").append(encodedKeyword);
        sb.append("&").append("adultYn").append("=").append(adultYn);
        sb.append("&").append("explicit").append("=").append(explicit);
    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {

        // bit flags: 2 = artists, 4 = tracks, 8 = stations
        int filterSearchType = PreferencesHelper.getInt(
                        "com.samsung.radio.search.filter", 0);

        ArrayList<SearchSeed> seeds = new ArrayList<SearchSeed>();

        // The filter preference is read once, before the loop, and governs the whole response;
        // with the default 0, no tracks, no artists and no station list pass.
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

                    // A track passes only with bit 4 set and an artist only with bit 2; a seed of
                    // any other type passes whatever the filter. For example, filter 6 keeps both
                    // tracks and artists, and filter 2 drops tracks but keeps artists.
                    if (item != null && (SearchResult.Type.TRACK != item.getType() || (filterSearchType & 4) != 0)
                                && ((SearchResult.Type.ARTIST != item.getType() || (filterSearchType & 2) != 0))) {

                        String seedUsable = item.getSeedUsable();
                        // A seed that passed the type check is still dropped unless its usable
                        // flag is exactly "1" or "01"; a null flag drops it too.
                        if (seedUsable != null && ("1".equals(seedUsable) || "01".equals(seedUsable))) {
                            seeds.add(item);
                        }
                    }
                }

                reader.endArray();
            } else if (name.equals("stationList") && (filterSearchType & 8) != 0) {
                // This branch runs only when the stations bit 8 is set; otherwise stationList
                // falls through to the final else and its whole array is skipped. Station seeds
                // are not checked for usability.
                reader.beginArray();

                while (reader.hasNext()) {
                    SearchSeed item = SearchSeed.parseStationSeed(reader, getApiName());
                    if (item != null) {
                        seeds.add(item);
                    }
                }

                reader.endArray();
            } else {
                reader.skipValue();
            }
        }

        // When seedList is missing or every seed was filtered out, an empty list is stored, never
        // null.
        result = seeds;
    }
}
