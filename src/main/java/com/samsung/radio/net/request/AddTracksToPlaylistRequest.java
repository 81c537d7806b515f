/*
 * Builds a request that adds tracks to one playlist and turns the server's reply into playlist
 * tracks. getUrlAndBody serializes each track into the body and caches it by track ID as it goes.
 * parseResponse later looks the returned tracks up in that cache to copy client-side details onto
 * them. So the body must be built before the response is parsed.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.model.Track;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Request for add tracks to playlist
 */
public class AddTracksToPlaylistRequest extends BodyRequest<PlaylistTrack> {

    private static final String TAG = AddTracksToPlaylistRequest.class.getSimpleName();

    private int code = 807;

    private String adultYn;

    private String playlistId;

    private ArrayList<Track> tracks;

    /**
     * Filled by writeTracks while the body is written; a later track with the same ID replaces an
     * earlier one.
     */
    private HashMap<String, Track> trackMap;


    public AddTracksToPlaylistRequest(int apiType, int targetId, ApiListener listener,
            String adultYn, String playlistId, ArrayList<Track> tracks) {
        super(apiType, targetId, listener);
        this.adultYn = adultYn;
        this.playlistId = playlistId;
        this.tracks = tracks;
        trackMap = new HashMap<String, Track>();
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
    protected String getApiName() {
        return "songs/add";
    }


    /**
     * Create and return url and body strings.
     */
    @Override
    protected String[] getUrlAndBody() {
        String[] urlAndBody = new String[2];

        StringBuffer url = new StringBuffer();
        // With playlist ID p1 the path becomes playlist/p1/songs/add?, followed by the common
        // parameters and, only when adultYn is non-empty, &adultYn=<value>.
        url.append("playlist").append("/").append(playlistId)
                .append("/").append(getApiName()).append("?");
        appendCommonParams(url, true);
        if (adultYn != null && !adultYn.isEmpty()) {
            url.append("&").append("adultYn").append("=").append(adultYn);
        }

        StringWriter bodyWriter = new StringWriter();
        JsonWriter writer = new JsonWriter(bodyWriter);
        try {
            writer.beginObject();
            writer.name("trackList");
            writeTracks(writer);
            writer.endObject();
        } catch (IOException e) {
            e.printStackTrace();
        }

        urlAndBody[0] = url.toString();
        urlAndBody[1] = bodyWriter.toString();

        return urlAndBody;
    }


    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        ArrayList<PlaylistTrack> playlistTracks = new ArrayList<PlaylistTrack>();

        PlaylistTrack playlistTrack;

        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("id")) {
                reader.skipValue();
            } else if (name.equals("resultCode")) {
                resultCode = reader.nextInt();
            } else if (name.equals("list")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    playlistTrack = PlaylistTrack.fromJson(reader, playlistId);
                    // Null entries from fromJson are dropped rather than enriched.
                    if (playlistTrack != null) {
                        playlistTracks.add(enrichTrack(playlistTrack));
                    }
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }

        result = playlistTracks;
    }


    private void cacheTrack(Track track) {
        trackMap.put(track.getTrackId(), track);
    }


    // copies title, explicit flag and artists from the track that was sent
    private PlaylistTrack enrichTrack(PlaylistTrack playlistTrack) {
        // Every track ID the server returns must have been sent in this request's body; otherwise
        // the lookup gives null and the next line throws.
        Track track = trackMap.get(playlistTrack.getTrackId());

        if (track.getTrackTitle() != null) {
            playlistTrack.setTrackTitle(track.getTrackTitle());
        }
        // The explicit flag is always copied, while title and artists replace the server's values
        // only when the sent track has them.
        playlistTrack.setExplicit(track.getExplicit());
        if (track.getArtists() != null) {
            playlistTrack.setArtists(track.getArtists());
        }
        return playlistTrack;
    }


    private void writeTracks(JsonWriter writer) throws IOException {
        writer.beginArray();

        for (Track track : tracks) {
            // Caching before writing keeps the map in step with exactly the tracks placed in the
            // body.
            cacheTrack(track);
            track.writeJsonWithAlbum(writer);
        }

        writer.endArray();
    }
}
