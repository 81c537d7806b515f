/*
 * Asks for the tracks of one playlist and parses the reply into a Playlist holding them. The
 * constructor stores the playlist id, track ids and stream options. appendParams turns these
 * options into query pairs after the common ones, and getApiName puts the playlist id into the
 * path. parseResponse fills a Playlist whose id comes from this request, not from the reply. A
 * 20-second timeout applies, and onResponseTimeout can hand the same request back to
 * RadioApiClient once before reporting the timeout.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.PlaylistTrack;
import com.samsung.radio.model.Track;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 *	Request Object Request Playlist Tracks
 *
 */
public class PlaylistTracksRequest extends QueryRequest<PlaylistTrack> {
	private static final String TAG = PlaylistTracksRequest.class.getSimpleName();
	private String bitrate;
	private String codec;
	private String playlistId;
	private String trackIds;
	private int requestCode = 806;
	/**
	 * Counts timeouts of this request object; onResponseTimeout reads it to allow a single retry.
	 */
	private int retryCount = 0;
	private String adultYn;
	private int explicitFlag = 0;

	public PlaylistTracksRequest(int apiType, int targetId, ApiListener callback, String playlistId, String trackIds, String bitrate, String codec, String adultYn, int explicitFlag) {
		super(apiType, targetId, callback);
		this.playlistId = playlistId;
		this.trackIds = trackIds;
		this.bitrate = bitrate;
		this.codec = codec;
		this.adultYn = adultYn;
		this.explicitFlag = explicitFlag;
	}

	@Override
	public int getRequestCode() {
		return requestCode;
	}

	@Override
	protected String getPathPrefix() {
		return "playlist";
	}

	@Override
	protected void appendParams(StringBuffer buffer) {
		appendCommonParams(buffer, false);
		buffer.append("&").append("trackIds").append("=").append(trackIds);

		// Values above 1000 are sent as given, and smaller ones get "000" appended, so "128"
		// becomes "128000" while "320000" stays. A non-numeric or null bitrate makes
		// Integer.valueOf throw NumberFormatException.
		if (Integer.valueOf(bitrate).intValue() > 1000) {
			buffer.append("&").append("bitrate").append("=").append(bitrate);
		} else {
			buffer.append("&").append("bitrate").append("=").append(bitrate).append("000");
		}
		
		buffer.append("&").append("codec").append("=").append(codec);
        
		String mDeviceID = MusicRadioApp.getUniqueId();
		if( mDeviceID != null) {
			buffer.append("&").append("uniqueId").append("=").append(mDeviceID);
		}
		
        if (adultYn != null) {
            buffer.append("&").append("adultYn").append("=").append(adultYn);
        }
        
        buffer.append("&").append("explicit").append("=").append(explicitFlag);
	}

	@Override
	protected void parseResponse(JsonReader reader) throws IOException {
		Playlist playlist = new Playlist();
		playlist.setPlaylistId(playlistId);
        
		while (reader.hasNext()) {
			String name = reader.nextName();
			
			if (name.equals("id")) {
				reader.skipValue();
			} else if (name.equals("resultCode")) {
				resultCode = reader.nextInt();
			} else if (name.equals("resultMsg")) {
				resultMessage = reader.nextString();
			} else if (name.equals("list")) {
				ArrayList<Track> tracks = new ArrayList<Track>();
				reader.beginArray();
				
				while(reader.hasNext()) {
					tracks.add(Track.parseTrack(reader, null));
				}
				reader.endArray();
				playlist.setTracks(tracks);
			} else if (name.equals("skippableCount")) {
				playlist.setItemCount(reader.nextInt());
			} else {
				reader.skipValue();
			}
		}
		result = playlist;
	
	}

	@Override
	protected String getApiName() {
		// For playlist id p1 this yields p1/songs/audio.
		return playlistId + "/songs/audio";
	}

	@Override
	protected String getLogTag() {
		return TAG;
	}
	
	@Override
	public long getTimeoutMillis() {
	    return 20000L;
	}
	
	@Override
    public void onResponseTimeout() {
        // Incremented before the check, so the first timeout sees 1 and may retry, and the second
        // sees 2 and falls through to the base handler. A retry that RadioApiClient declines, by
        // returning false, also falls through.
        retryCount++;
        // retry once; on failure or after that, report the timeout
        if (retryCount <= 1 && RadioApiClient.getInstance().retryRequest(this)) {
            Logger.info(TAG, "onResponseTimeout", "time out! so we retry again. retry cnt - " + retryCount);
        } else {
            super.onResponseTimeout();
        }
    }

}
