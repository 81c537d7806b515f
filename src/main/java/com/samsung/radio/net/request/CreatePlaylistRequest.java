/*
 * Creates a playlist with a title given by the caller and returns the created playlist from the
 * reply. The title travels URL-encoded in the query string, and the body is empty.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.model.Playlist;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;

/**
 * Request for create a new playlist
 */
public class CreatePlaylistRequest extends BodyRequest<Playlist> {

    private static final String TAG = CreatePlaylistRequest.class.getSimpleName();

    private int code = 801;

    private String title;


    public CreatePlaylistRequest(int apiType, int targetId, ApiListener listener,
            String title) {
        super(apiType, targetId, listener);
        this.title = title;
    }


    @Override
    protected String getLogTag() {
        return TAG;
    }


    @Override
    public int getRequestCode() {
        return code;
    }


    /**
     * Create and return url and body strings.
     */
    @Override
    protected String[] getUrlAndBody() {
        String[] urlAndBody = new String[2];

        StringBuffer url = new StringBuffer();

        url.append("playlist").append("/")
                .append(getApiName()).append("?");

        appendCommonParams(url, true);

        // Only the title passes through urlEncode, as it is free user text, while the fixed
        // parameters are appended as they are.
        url.append("&").append("playlistTitle").append("=")
                .append(urlEncode(title));

        urlAndBody[0] = url.toString();
        urlAndBody[1] = "";

        return urlAndBody;
    }


    @Override
    protected String getApiName() {
        return "create";
    }


    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        Playlist playlist = null;
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("id")) {
                reader.skipValue();
            } else if (name.equals("resultCode")) {
                resultCode = reader.nextInt();
            } else if (name.equals("playlist")) {
                // fromJson reads the nested playlist object; if the playlist key repeats, the last
                // one wins.
                playlist = Playlist.fromJson(reader);
            } else {
                reader.skipValue();
            }
        }
        // If the reply has no playlist, result is left as it was and only resultCode reflects the
        // outcome.
        if (playlist != null) {
            // A newly created playlist is stamped with type 101 and a count of zero, since it
            // holds no tracks yet.
            playlist.setType(Integer.parseInt("101"));
            playlist.setTotalCount(0);
            result = playlist;
        }
    }
}
