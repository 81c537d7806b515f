/*
 * Static loaders that pull radio data. A track's cover art is fetched through the content resolver
 * and returned as Base64 text. Collections of genres, stations, playlists and offline stations are
 * read from table singletons. Genre loading chains into station loading, so each returned group
 * carries its stations. Every collection loader except the per-genre station lookup logs the size
 * of its result before returning it unchanged.
 */
package com.samsung.radio.saproviders;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.samsung.radio.model.Playlist;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.StationGroup;
import com.samsung.radio.provider.CoverArtContract;
import com.samsung.radio.provider.database.GenreTable;
import com.samsung.radio.provider.database.MyStationTable;
import com.samsung.radio.provider.database.OfflineStationTable;
import com.samsung.radio.provider.database.PlaylistTable;
import com.samsung.radio.provider.database.StationTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

public class ProviderLoader {
    
	final private static String TAG = "[MILK]" + ProviderLoader.class.getSimpleName();
	public final static Uri STATION_ONLY_URI = Uri.parse("content://com.samsung.radio.provider/station_only");
    public final static Uri MY_STATION_URI = Uri.parse("content://com.samsung.radio.provider/stations/mystation");
    public final static Uri GENRE_URI = Uri.parse("content://com.samsung.radio.provider/genre");
    public final static Uri PLAYLIST_URI = Uri.parse("content://com.samsung.radio.provider/playlist/playlists");

    /**
     * 
     * @param context
     * @param trackId
     * @return base 64 image
     */
    public static String loadCoverArt(Context context, String trackId) {  	
    	String imageData = null;
    	
    	// Either null input returns null before any resolver call is made.
    	if(trackId == null || context == null) {
    		Logger.error(TAG, "loadCoverArt", "can't load cover art");
    		return null;
    	}
    	
        Bundle args = new Bundle();
        // The track id and a cover size of 200 travel to the provider as open options alongside
        // the URI.
        args.putString("optTrackId", trackId);
     
        args.putInt("optCoverSize", 200);

        byte[] coverArt = null;
        AssetFileDescriptor descriptor = null;
        
        try {
        	// Opens the resize sub-path of the cover art URI with the cursor-item base MIME type;
        	// a null descriptor is handled just below.
        	descriptor = context.getContentResolver().openTypedAssetFileDescriptor(Uri.withAppendedPath(CoverArtContract.COVERART_URI, "resize"), context.getContentResolver().CURSOR_ITEM_BASE_TYPE, args);

        	if(descriptor == null) {
        		Logger.error(TAG, "loadCoverArt", "descriptor is null");
        		return null;
        	}
        	
        	// Copies the stream in 1024-byte chunks, writing only len bytes per pass so a short
        	// final read adds no stale bytes; for example, a 2500-byte image is read as 1024, 1024
        	// and 452.
        	byte[] temp = new byte[1024];
        	ByteArrayOutputStream os = new ByteArrayOutputStream();
        	InputStream in = null;
        	try{
        		in = descriptor.createInputStream();
            	while(true){
            		int len = in.read(temp);
                	if(len==-1) break;
                	os.write(temp, 0, len);
            	}
            	
            	coverArt = os.toByteArray();
        	} catch(IOException ioe){
        		// An IOException while reading leaves coverArt null, so the method ends up
        		// returning null.
        		ioe.printStackTrace();
        	} finally {
        	if(in!=null) in.close();
        	if(os!=null) os.close();
        	}
        } catch (Exception e) {
        	// Any other failure lands here, including one from the inner close calls; if coverArt
        	// was already filled, the image is still returned.
        	e.printStackTrace();
        } finally {
        	// The descriptor is closed on every path that opened it, including after the early
        	// null return inside the try.
        	if(descriptor!=null) try {
        		descriptor.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }

        if (coverArt != null) {
        	// Base64.DEFAULT inserts line breaks into the encoded text.
        	imageData = Base64.encodeToString(coverArt, Base64.DEFAULT);
        }
        return imageData;
    }

	public static Collection<Station> loadStations(String genreId) {
		Collection<Station> stationList = StationTable.getInstance().getStationsByGenreId(genreId);
		
		return stationList;
	}
	
	public static Collection<StationGroup> loadAllGenreList() {
		Collection<StationGroup> genreList = GenreTable.getInstance().getAllGenres();
		
		for(StationGroup group : genreList) {
			// Runs one station query per genre, keyed by the group id, and stores the result on
			// that group.
			Collection<Station> stationList = loadStations(group.getId());
			group.setStations(stationList);
		}
		
		Logger.info(TAG, "loadAllGenreList", "MILK has " + genreList.size() + " genre(s)");
		
		return genreList;
	}
	
	public static Collection<String> loadVisibleGenreList() {
		Collection<String> visibleGenreList = GenreTable.getInstance().getVisibleGenreIds();
		
		Logger.info(TAG, "loadVisibleGenreList", visibleGenreList.size() + " genre(s) is visible");
		
		return visibleGenreList;
	}
	
	public static Collection<Station> loadAllMyStationList() {
		Collection<Station> myStationList = MyStationTable.getInstance().getAllStations();
		
		Logger.info(TAG, "loadAllMyStationList", "MyStation has " + myStationList.size() + " station(s)");
		
		return myStationList;
	}
	
	public static Collection<Playlist> loadAllPlayList() {
		Collection<Playlist> playlist = PlaylistTable.getInstance().getAll();
		
		Logger.info(TAG, "loadAllPlayList", "PlayList has " + playlist.size() + " list(s)");
		
		return playlist;
	}
	
	public static Collection<Station> loadOfflineStationList() {
		// Only stations whose sync state equals 30 are returned.
		Collection<Station> downStationList = OfflineStationTable.getInstance().getStationsBySyncState(30);
		
		Logger.info(TAG, "loadOfflineStationList", "There is " + downStationList.size() + " downloaded statioin(s)");
		
		return downStationList;
	}
}
