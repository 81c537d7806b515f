/*
 * Sends a rename or a reorder of playlists as a JSON body, together with the common query
 * parameters. getUrlAndBody wraps writePlaylistArray in an "updPlaylist" object, and
 * writePlaylistArray puts the single update object from writePlaylistUpdate in an array.
 * parseResponse reads resultCode and returns the given playlists inside a PlaylistUpdateInfo.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;
import android.util.JsonWriter;

import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.PlaylistUpdateInfo;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * Request Object that Update Playlist.
 *
 */
public class UpdatePlaylistsRequest extends BodyRequest<Playlist> {
    private static final String TAG = UpdatePlaylistsRequest.class.getSimpleName();    
	private ArrayList<Playlist> playlists;
	private int requestCode = 805;
	private int updateType;

	public UpdatePlaylistsRequest(int apiType, int targetId, ApiListener callback, int updateType, ArrayList<Playlist> playlists) {
		super(apiType, targetId, callback);
		this.playlists = playlists;
		this.updateType = updateType;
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
			writer.name("updPlaylist");
			writePlaylistArray(writer);
			writer.endObject();
		} catch (IOException e) {
			// An IOException is only printed; the URL and any body written so far are still
			// returned.
			e.printStackTrace();
		}

		urlAndBody[0] = buffer.toString();
		urlAndBody[1] = body.toString();

		return urlAndBody;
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
		// The result is built from the request's own playlists, whatever resultCode the reply
		// carried.
		result = new PlaylistUpdateInfo(updateType, playlists, null);
	}

	@Override
	protected String getApiName() {
		return "update";
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	private void writePlaylistArray(JsonWriter writer) throws IOException {
		writer.beginArray();
		writePlaylistUpdate(writer);
		writer.endArray();
	}

	/**
	 * updateType 1 maps to type "00" and writes each playlist through its own writeJson.
	 * updateType 2 maps to "01" and writes only the playlist ids in list order, e.g. ["p2","p1"].
	 * Any other value leaves the object empty, giving [{}] in the body.
	 */
	private void writePlaylistUpdate(JsonWriter writer) throws IOException {
		writer.beginObject();
		
		if (updateType == 1) {
		    writer.name("type").value("00");
            writer.name("renamePlaylist");
            writer.beginArray();
            for (Playlist playlist : playlists) {
                playlist.writeJson(writer);
            }
            writer.endArray();		    
		} else if (updateType == 2) {
		    writer.name("type").value("01");
            writer.name("reorderingPlaylist");
            writer.beginArray();
            for (Playlist playlist : playlists) {
                String pid = playlist.getPlaylistId();
                writer.value(pid);
            }
            writer.endArray();		    
		}

		writer.endObject();
	}
}
