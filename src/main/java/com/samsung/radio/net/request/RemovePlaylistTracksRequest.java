/*
 * Removes tracks from one playlist by sending every id in the URL together with an empty body.
 * getUrlAndBody builds the path and query from the playlist id and the '@'-joined sequence ids.
 * parseResponse reads only resultCode and then builds the result from the ids this request was
 * given.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Request Object that remove Playlist Tracks.
 *
 */

public class RemovePlaylistTracksRequest extends BodyRequest<PlaylistTrack> {
	private static final String TAG = RemovePlaylistTracksRequest.class.getSimpleName();
	private String playlistId;
	private ArrayList<String> songSeqIds;
	private int requestCode = 808;

	public RemovePlaylistTracksRequest(int apiType, int targetId, ApiListener callback,
			String playlistId, ArrayList<String> songSeqIds) {
		super(apiType, targetId, callback);
		this.playlistId = playlistId;
		this.songSeqIds = songSeqIds;
	}

	@Override
	public int getRequestCode() {
		return requestCode;
	}

	@Override
	protected String[] getUrlAndBody() {
		String[] urlAndBody = new String[2];
		StringBuffer buffer = new StringBuffer();
		// For playlist p1 the URL starts "playlist/p1/songs/remove?", and the common parameters
		// follow directly after the '?'.
		buffer.append("playlist").append("/").append(playlistId).append("/").append(getApiName()).append("?");
		appendCommonParams(buffer, true);
		buffer.append("&").append("songSeqIds").append("=").append(joinSongSeqIds());
		urlAndBody[0] = buffer.toString();
		urlAndBody[1] = "";

		return urlAndBody;
	}

	@Override
	protected String getApiName() {
		return "songs/remove";
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	@Override
	protected void parseResponse(JsonReader reader) throws IOException {
	    ArrayList<PlaylistTrack> removedTracks = new ArrayList<PlaylistTrack>();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("id")) {
				reader.skipValue();
			} else if (name.equals("resultCode")) {
				resultCode = reader.nextInt();
			} else {
				reader.skipValue();
			}
		}
		
		// The removed tracks are built locally from the playlist id and the requested sequence
		// ids, whatever resultCode the reply carried.
		for (String songSeqId : songSeqIds) {
		    PlaylistTrack removedTrack = PlaylistTrack.createMinimal(playlistId, null, songSeqId);
		    removedTracks.add(removedTrack);
		}
		
		result = removedTracks;
	}	
	
	//ex) 1000@2000@3000
    private String joinSongSeqIds() {
        // Starts as null, so an empty id list yields null; a single id is returned unchanged.
        String songSeqIdsString = null;
        int idx = 0;
        for (String songId : songSeqIds) {
            songSeqIdsString = idx == 0 ? songId : songSeqIdsString + "@" + songId;
            idx++;
        }
        
        return songSeqIdsString;
    }
}
