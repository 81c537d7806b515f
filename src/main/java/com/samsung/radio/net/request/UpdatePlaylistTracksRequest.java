/*
 * Sends a change to a playlist's tracks as a JSON body, together with the common query parameters.
 * getUrlAndBody wraps the output of writeTrackUpdate in an "updSonglist" object. parseResponse
 * reads only resultCode, then wraps updateType and the given tracks in a PlaylistUpdateInfo
 * result.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.model.PlaylistUpdateInfo;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Request Object Update Playlist Tracks.
 *
 */
public class UpdatePlaylistTracksRequest extends BodyRequest<PlaylistTrack> {
	private static final String TAG = UpdatePlaylistTracksRequest.class.getSimpleName();
	private int requestCode = 809;
	private ArrayList<PlaylistTrack> tracks;
	private int updateType;

	public UpdatePlaylistTracksRequest(int apiType, int targetId, ApiListener callback, int updateType, ArrayList<PlaylistTrack> tracks) {
		super(apiType, targetId, callback);
		this.updateType = updateType;
		this.tracks = tracks;
	}

	@Override
	public int getRequestCode() {
		return requestCode;
	}

	@Override
	protected String[] getUrlAndBody() {
		String[] urlAndBody = new String[2];
		StringBuffer buffer = new StringBuffer();
		buffer.append("playlist").append("/").append(getApiName()).append("?");
		appendCommonParams(buffer, true);

		StringWriter body = new StringWriter();
		JsonWriter writer = new JsonWriter(body);
		try {
			writer.beginObject();
			writer.name("updSonglist");
			writeTrackUpdate(writer);
			writer.endObject();
		} catch (IOException e) {
			// An IOException is only printed; the URL and whatever part of the body was written
			// are still returned.
			e.printStackTrace();
		}

		urlAndBody[0] = buffer.toString();
		urlAndBody[1] = body.toString();

		return urlAndBody;
	}

	@Override
	protected String getApiName() {
		return "songs/update";
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	@Override
	protected void parseResponse(JsonReader reader) throws IOException {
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
		// The result carries the request's own tracks, not data taken from the reply.
		result = new PlaylistUpdateInfo(updateType, null, tracks);
	}

	/**
	 * Writes a one-element array. For updateType 2 it gives
	 * [{"type":"02","reorderingSongs":[{"playlistId":...,"reorderingSonglist":[seq,...]}]}]. For
	 * any other type the element is an empty object, [{}].
	 */
	private void writeTrackUpdate(JsonWriter writer) throws IOException {
		writer.beginArray();
		writer.beginObject();

		if (updateType == 1) {
		    // nothing is written for this type
		} else if (updateType == 2) {
		    writer.name("type").value("02");
            writer.name("reorderingSongs");
            writer.beginArray();
            writer.beginObject();
            // Only the first track's playlist id is written, so every track is sent under that one
            // playlist.
            writer.name("playlistId").value(getFirstPlaylistId());
            writer.name("reorderingSonglist");
            writer.beginArray();
            for (PlaylistTrack track : tracks) {
                // The value sent as the reorder sequence is read from getSongSeqId.
                String reorderSeq = track.getSongSeqId();
                writer.value(reorderSeq);
            }
            writer.endArray();
            writer.endObject();
            writer.endArray();
		}

		writer.endObject();
		writer.endArray();
	}
	
	/**
	 * Returns the playlist id of the first track, or null when the list is empty.
	 */
	private String getFirstPlaylistId() {
	    for (PlaylistTrack track : tracks) {
	        return track.getPlaylistId();
	    }
	    return null;
	}
}
