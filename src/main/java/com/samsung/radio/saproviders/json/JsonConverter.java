/*
 * Turns radio model objects into JSON objects: genres, playlists, stations, tracks and a playback
 * status snapshot. Genres embed their stations, and each station embeds its track, looked up by id
 * from the track table. Converting a genre therefore walks down to one track lookup per station
 * that has a track id. Null tracks convert to null, and Android's JSONObject drops a key whose
 * value is put as null.
 */
package com.samsung.radio.saproviders.json;

import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.SAPStatusData;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.StationGroup;
import com.samsung.radio.model.Track;
import com.samsung.radio.provider.database.StationTrackTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonConverter {
	
    public static JSONObject genreToJson(StationGroup group) throws JSONException {
        JSONObject json = new JSONObject();
        
        // Keys do not follow the getter names: genreType carries the image URL and
        // genreLastUpdateTime carries the subtitle.
        json.put("genreId", group.getId());
        json.put("genreTitle", group.getTitle());
        json.put("genreType", group.getImageUrl());
        json.put("genreLastUpdateTime", group.getSubtitle());
        
        JSONArray stationArray = new JSONArray();
        for(Station s : group.getStations()) {
            JSONObject obj = stationToJson(s);
            stationArray.put(obj);
        }
        
        json.put("stations", stationArray);
        
        return json;
    }
    
    public static JSONObject playlistToJson(Playlist playlist) throws JSONException {
    	JSONObject stationJson = new JSONObject();
    	
    	stationJson.put("playlistId", playlist.getPlaylistId());
    	stationJson.put("playlistTitle", playlist.getPlaylistTitle());
    	stationJson.put("registDate", playlist.getRegistDate());
    	stationJson.put("updateDate", playlist.getUpdateDate());
        stationJson.put("order", playlist.getOrder());
        stationJson.put("type", playlist.getType());
        // songYn is "1" only for a positive total count; zero or a negative count gives "0".
        if(playlist.getTotalCount()>0){
        	stationJson.put("songYn", "1");
        }else{
        	stationJson.put("songYn", "0");
        }
        
        return stationJson;
    }
    
    public static JSONObject stationToJson(Station station) throws JSONException {
        JSONObject stationJson = new JSONObject();
        
        stationJson.put("stationId", station.getStationId());
        stationJson.put("stationTitle", station.getStationTitle());
    	stationJson.put("stationType", station.getStationType());
        
        if (station.getTrackId() != null) {
            // If the table cannot resolve the track id, the track converts to null and the track
            // key is left out.
            stationJson.put("track", trackToJson(StationTrackTable.getInstance().getTrackById(station.getTrackId())));
        }
        // Both values are sent as strings. Ordinal comes from the limit and is added only when the
        // number isn't Integer.MAX_VALUE: number 4 gives stationNumber "4" plus ordinal, while
        // MAX_VALUE gives "2147483647" and no ordinal.
        stationJson.put("stationNumber", String.valueOf(station.getStationNumber()));
        if (station.getStationNumber() != Integer.MAX_VALUE) {
            stationJson.put("ordinal", String.valueOf(station.getLimit()));
        }
        
        stationJson.put("tag", station.getTag());
        
        return stationJson;
    }
    
    public static JSONObject statusToJson(SAPStatusData wearableData) throws JSONException {
        JSONObject statusJson = new JSONObject();

        // Fields are mapped from generic getters: status code to volume, title to playState,
        // subtitle to stationType, index to skippableCount, message to stationSubType, and the
        // active and available flags to backButtonEnabled and isMyStation.
        statusJson.put("volume", wearableData.getStatusCode());

        // Primary, secondary and tertiary tracks become previous, current and next; a missing one
        // is put as null, which removes that key.
        JSONObject previousTrack = wearableData.getPrimaryTrack()==null?null:trackToJson(wearableData.getPrimaryTrack());
        JSONObject currentTrack = wearableData.getSecondaryTrack()==null?null:trackToJson(wearableData.getSecondaryTrack());
        JSONObject nextTrack = wearableData.getTertiaryTrack()==null?null:trackToJson(wearableData.getTertiaryTrack());
        statusJson.put("previousTrack", previousTrack);
        statusJson.put("currentTrack", currentTrack);
    	statusJson.put("nextTrack", nextTrack);
        
        statusJson.put("playState", wearableData.getTitle());
        statusJson.put("stationType", wearableData.getSubtitle());
        statusJson.put("backButtonEnabled", wearableData.isActive());
        statusJson.put("skippableCount", wearableData.getIndex());
        statusJson.put("stationSubType", wearableData.getMessage());
        statusJson.put("isMyStation", wearableData.isAvailable());
        
        return statusJson;
    }

    public static JSONObject trackToJson(Track track) throws JSONException {
        JSONObject t = null;
        // Null in gives null out, so callers can pass table lookups straight through.
        if(track==null){
        	t = null;
        }else{
        	t = new JSONObject();
        	
        	t.put("trackId", track.getTrackId());
        	t.put("trackTitle", track.getTrackTitle());
        	t.put("artistName", track.getReadableArtists());
        	t.put("stationId", track.getStationId());
        	t.put("skippable", track.getSkippable());
        	t.put("albumId", track.getAlbumId());
        	t.put("sequence", track.getSequence());
        	t.put("explicit", track.getExplicit());
        	t.put("audioType", track.getTrackType());
        }
        
    	return t;
    }
}
