/*
 * Deletes playlists by putting their ids, joined with '@', in the query of a URL such as
 * "playlist/remove?...", with an empty body. parseResponse reads resultCode, and its result is the
 * same id list the request was built with.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.model.Playlist;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Request Object that remove Playlist.
 *
 */

public class RemovePlaylistsRequest extends BodyRequest<Playlist> {
    private static final String TAG = RemovePlaylistsRequest.class.getSimpleName();    
	private ArrayList<String> playlistIds;
	private int requestCode = 804;

	public RemovePlaylistsRequest(int apiType, int targetId,
			ApiListener callback, ArrayList<String> playlistIds) {
		super(apiType, targetId, callback);
		this.playlistIds = playlistIds;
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
		buffer.append("&").append("playlistIds").append("=").append(joinIds(playlistIds));
		urlAndBody[0] = buffer.toString();
		urlAndBody[1] = "";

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
			// Assigned inside the loop, so the result is set only if the reply object has at least
			// one field.
			result = playlistIds;
		}
	}

	@Override
	protected String getApiName() {
		return "remove";
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}
	
	/**
	 * Joins ids with '@', so [a, b, c] gives "a@b@c". An empty list gives null, and the joined
	 * string is logged before it is returned.
	 */
	private String joinIds(ArrayList<String> playlistIds) {
		int i = 0;
		String ids = null;
		for (String id : playlistIds) {
			if (i > 0) {
				ids = ids + "@" + id;
			} else {
				ids = id;
			}
			i++;
		}
		
		Logger.debug(TAG, "getIDsString", "ids : " + ids);
		return ids;	
	}
}
