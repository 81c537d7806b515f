/*
 * Saves user settings on the server using only the query string. The constructor takes explicit,
 * audioQuality and autoRotateYn from the settings map and genreList from the genre map.
 * getUrlAndBody appends each of these that is non-null. It adds the genres too, joined with '@'
 * and encoded, when the joined text is non-empty. The body is always empty, and the integer result
 * comes from IntResultRequest.
 */
package com.samsung.radio.net.request;

import android.text.TextUtils;

import com.samsung.radio.net.request2.ApiListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveSettingsRequest extends IntResultRequest {
    private static final String TAG = SaveSettingsRequest.class.getSimpleName();
    private int requestCode = 602;

    public SaveSettingsRequest(int apiType, int targetId, ApiListener listener,
            HashMap<String, String> settingsMap, HashMap<String, ArrayList<String>> genreMap) {
        super(apiType, targetId, listener);

        // A missing map key yields null, which later keeps that parameter out of the URL.
        explicit = settingsMap.get("explicit");
        audioQuality = settingsMap.get("audioQuality");
        autoRotate = settingsMap.get("autoRotateYn");
        myLocation = null;
        genreList = genreMap.get("genreList");
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    protected String getApiName() {
        return "saveSettings";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Genres are joined with '@' between items: [rock, jazz] gives "rock@jazz", a single genre
     * gives no separator, and a null or empty list gives "".
     */
    private String joinGenres() {
        StringBuffer sb = new StringBuffer();

        if (genreList != null) {
            int index = 0;
            for (String genre : genreList) {
                if (index != 0) {
                    sb.append("@");
                }

                sb.append(genre);
                index++;
            }
        }

        return sb.toString();
    }

    /**
     * Nullable parameters are left out of the URL when their value is null.
     */
    @Override
    protected String[] getUrlAndBody() {
        String[] result = new String[2];
        StringBuffer buffer = new StringBuffer();

        buffer.append("setting").append("/").append("method").append("/").append(getApiName())
                        .append("?");

        // common params
        appendCommonParams(buffer, true);

        // An empty join, which comes from a null or empty genre list, leaves genreList out; the
        // join is computed again for the value that is appended.
        if (!TextUtils.isEmpty(joinGenres())) {
            buffer.append("&").append("genreList").append("=")
                            .append(urlEncode(joinGenres()));
        }

        // explicit, audioQuality and autoRotate are appended as they are, without urlEncode,
        // unlike the genre list.
        if (explicit != null) {
            buffer.append("&").append("explicit").append("=")
                            .append(explicit);
        }

        if (audioQuality != null) {
            buffer.append("&").append("audioQuality").append("=")
                            .append(audioQuality);
        }

        if (autoRotate != null) {
            buffer.append("&").append("autoRotateYn").append("=")
                            .append(autoRotate);
        }
        if (myLocation != null) {
            buffer.append("&").append("myLocation").append("=")
                            .append(myLocation);
        }

        result[0] = buffer.toString(); // url
        result[1] = ""; // body is empty

        return result;
    }

    /**
     * These fields are set only in the constructor and read only by getUrlAndBody.
     */
    private List<String> genreList;
    private String explicit;
    private String audioQuality;
    private String autoRotate;
    private String myLocation;
}
