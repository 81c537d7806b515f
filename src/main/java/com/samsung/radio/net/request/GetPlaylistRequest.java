/*
 * Fetches one playlist's tracks and total count, keyed by playlistId, and enforces a 500-track cap
 * on the client side. The path pieces come from getPathPrefix and getApiName, and the query comes
 * from appendParams; QueryRequest assembles all of them. When the server reports more than 500
 * tracks, parseResponse trims the surplus from the front of the list. It then issues a follow-up
 * request to delete those tracks.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Request to get playlist.<br>
 * <br>
 * Result type - Playlist
 */
public class GetPlaylistRequest extends QueryRequest<Playlist> {

    private static final String TAG = GetPlaylistRequest.class.getSimpleName();

    private int code = 803;

    /**
     * Used both in the path and as the owner ID of every parsed track.
     */
    private String playlistId;

    private String playlistName;


    public GetPlaylistRequest(int apiType, int targetId, ApiListener listener,
            String playlistId, String playlistName) {
        super(apiType, targetId, listener);
        this.playlistId = playlistId;
        this.playlistName = playlistName;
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
    protected String getPathPrefix() {
        return "playlist";
    }


    @Override
    protected void appendParams(StringBuffer url) {
        url.append("access_token").append("=")
                .append(MusicRadioApp.getEncodedUserId());
        url.append("&").append("id").append("=").append(targetId);
        url.append("&").append("shopId").append("=")
                .append(MusicRadioFeature.getInstance().getLanguageCode());
        url.append("&").append("deviceId").append("=")
                .append(MusicRadioApp.getDeviceId2());
    }


    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        Playlist playlist = new Playlist(playlistId);
        ArrayList<PlaylistTrack> playlistTracks = new ArrayList<PlaylistTrack>();
        // Stays 0 unless totalCount exceeds the cap.
        int exceedCount = 0;

        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("id")) {
                reader.skipValue();
            } else if (name.equals("resultCode")) {
                resultCode = reader.nextInt();
            } else if (name.equals("playList")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    playlistTracks.add(PlaylistTrack.fromJson(reader,
                            playlistId));
                }
                reader.endArray();
            } else if (name.equals("totalCount")) {
                // Example: a totalCount of 503 gives exceedCount 3 and a stored count of 500.
                int totalCount = reader.nextInt();
                // playlists are capped at 500 songs
                if (totalCount > 500) {
                    exceedCount = totalCount - 500;
                    totalCount = 500;
                }
                playlist.setTotalCount(totalCount);
            } else {
                reader.skipValue();
            }
        }

        // the oldest songs beyond the cap are deleted on the server
        if (exceedCount > 0) {
            // Trimming runs after the whole object is read, so it works in whichever order
            // playList and totalCount arrive.
            ArrayList<String> trackIds = new ArrayList<String>();
            for (int i = 0; i < exceedCount; ++i) {
                // Removes from index 0, so the surplus is taken from the front, and the parsed
                // list must hold at least exceedCount tracks or remove throws. With 503 reported,
                // three tracks are removed and their song sequence IDs are collected.
                PlaylistTrack pt = playlistTracks.remove(0);
                trackIds.add(pt.getSongSeqId());
            }
            // The delete call is issued with arguments 0 and null, and this method does not check
            // its outcome.
            RadioApiClient.getInstance().removePlaylistTracks(0, null,
                    playlistId, trackIds);
        }

        playlist.setPlaylistTracks(playlistTracks);
        result = playlist;
    }


    @Override
    protected String getApiName() {
        // Yields, for example, p1/songs for playlist p1.
        return playlistId + "/songs";
    }
}
