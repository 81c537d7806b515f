/*
 * Asks the server to create the user's default playlists and reads back a favorite playlist and a
 * default playlist. The request has no body and only the common query parameters. The reply's IDs
 * and titles are sorted into two Playlist objects.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.model.Playlist;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.util.ArrayList;

public class CreateDefaultPlaylistRequest extends BodyRequest<Playlist> {
    private static final String TAG = CreateDefaultPlaylistRequest.class.getSimpleName();

    private int code = 810;


    public CreateDefaultPlaylistRequest(int apiType, int targetId,
            ApiListener listener) {
        super(apiType, targetId, listener);
    }


    @Override
    protected String getLogTag() {
        return TAG;
    }


    @Override
    public int getRequestCode() {
        return code;
    }


    @Override
    protected String[] getUrlAndBody() {
        String[] urlAndBody = new String[2];

        StringBuffer url = new StringBuffer();

        url.append("playlist").append("/")
                .append(getApiName()).append("?");

        // Passes false for the flag, whose effect is decided inside appendCommonParams.
        appendCommonParams(url, false);

        urlAndBody[0] = url.toString();
        // Empty body; everything travels in the URL.
        urlAndBody[1] = "";

        return urlAndBody;
    }


    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        ArrayList<Playlist> playlists = new ArrayList<Playlist>();
        // Both playlists are created up front, so fields can arrive in any order and be routed by
        // key.
        Playlist favPl = new Playlist();
        Playlist defPl = new Playlist();

        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("id")) {
                reader.skipValue();
            } else if (name.equals("resultCode")) {
                resultCode = reader.nextInt();
            } else if (name.equals("favoritePlaylistId")) {
                favPl.setPlaylistId(reader.nextString());
            } else if (name.equals("defaultPlaylistId")) {
                defPl.setPlaylistId(reader.nextString());
            } else if (name.equals("defaultPlaylistTitle")) {
                defPl.setPlaylistTitle(reader.nextString());
            } else if (name.equals("favoritePlaylistTitle")) {
                favPl.setPlaylistTitle(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        // The result always holds exactly two entries, favorite at index 0 and default at index 1,
        // even when the reply lacks their fields; callers index it in that order.
        playlists.add(favPl);
        playlists.add(defPl);

        result = playlists;
    }


    @Override
    protected String getApiName() {
        return "createDefaultPlaylist";
    }
}
