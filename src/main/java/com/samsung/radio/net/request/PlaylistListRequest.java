/*
 * Builds the query for the user's playlist list and turns the JSON reply into a list of Playlist
 * objects kept in the inherited result field. appendParams writes the parameters as key=value
 * pairs joined by '&'. parseResponse reads the reply's fields by name without opening the object
 * itself, so the caller must already have entered it.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.prefs.PreferencesHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Request Object that request My Playlist List.
 *
 */
public class PlaylistListRequest extends QueryRequest<Playlist> {
    private static final String TAG = PlaylistListRequest.class.getSimpleName();	
	private int requestCode = 802;

	public PlaylistListRequest(int apiType, int targetId, ApiListener callback) {
		super(apiType, targetId, callback);
	}

	@Override
	public int getRequestCode() {
		return requestCode;
	}
	
	@Override
	protected String getPathPrefix() {
		return null;
	}

	@Override
	protected void appendParams(StringBuffer buffer) {
		// The first pair has no leading '&' and each later pair adds one, giving
		// access_token=<token>&id=<targetId>&shopId=<code>&deviceId=<model>.
		buffer.append("access_token").append("=").append(MusicRadioApp.getEncodedUserId());
		buffer.append("&").append("id").append("=").append(targetId);
		buffer.append("&").append("shopId").append("=").append(MusicRadioFeature.getInstance().getLanguageCode());
		buffer.append("&").append("deviceId").append("=").append(MusicRadioApp.getDeviceModel());
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}

	@Override
	protected void parseResponse(JsonReader reader) throws IOException {
        ArrayList<Playlist> playlist = new ArrayList<Playlist>();
        
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("id")) {
				reader.skipValue();
			} else if (name.equals("resultCode")) {
				resultCode = reader.nextInt();
			} else if (name.equals("latestUpdateDate")) {
				// The update date goes to preferences as soon as it is read, so it stays stored
				// even if a later field fails to parse.
				PreferencesHelper.putString("com.samsung.radio.playlist.manager.playlist_new_update_date", reader.nextString());
			} else if (name.equals("playlistList")) {
				reader.beginArray();
				while(reader.hasNext()) {
					playlist.add(Playlist.fromJson(reader));
				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
		}

		// Set whether or not playlistList was present, so a reply without it gives an empty list
		// rather than null.
		result = playlist;
	}

	@Override
	protected String getApiName() {
		return "playlists";
	}
}
