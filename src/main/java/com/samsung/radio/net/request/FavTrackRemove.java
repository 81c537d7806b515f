/*
 * Removes tracks from the user's favourites, with everything carried in the URL. The path is
 * radio/method/removeFavsong, followed by the common parameters and a trackList value holding the
 * track ids joined with "@" and passed through urlEncode. The body is an empty string.
 */
package com.samsung.radio.net.request;

import com.samsung.radio.model.Track;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.util.Logger;

import java.util.List;

public class FavTrackRemove extends IntResultRequest {
    private static final String TAG = FavTrackRemove.class.getSimpleName();
    private int requestCode = 105;
    private List<Track> tracks;


    public FavTrackRemove(int apiType, int targetId, ApiListener target, List<Track> tracks) {
        super(apiType, targetId, target);

        this.tracks = tracks;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Puts "@" only between entries: ids 11, 22, 33 give "11@22@33", a single id gives "11", and
     * an empty list gives "". The joined string is also logged at debug level.
     */
    private String serializeTrackIds() {
        int index = 0;

        StringBuffer buffer = new StringBuffer();
        for (Track track : tracks) {
            if (index != 0) {
                buffer.append("@");
            }
            buffer.append(track.getTrackId());
            index++;
        }

        Logger.debug("FavoriteTracksRemoveHandler", "getSerialTrackList", buffer.toString());
        return buffer.toString();
    }

    @Override
    protected String[] getUrlAndBody() {
        String[] result = new String[2];

        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append("radio").append("/").append("method").append("/")
                .append("removeFavsong").append("?");
        appendCommonParams(urlBuffer, true);
        // The joined ids go through urlEncode as one query value. Because result[1] is empty, the
        // whole request is defined by this URL.
        urlBuffer.append("&").append("trackList").append("=").append(urlEncode(serializeTrackIds()));

        result[0] = urlBuffer.toString();
        result[1] = "";
        return result;
    }

    @Override
    protected String getApiName() {
        return "removeFavsong";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
