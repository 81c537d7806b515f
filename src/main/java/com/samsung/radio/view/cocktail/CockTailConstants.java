/*
 * Shared constants and a record type for the radio's edge-panel widget. They cover broadcast
 * action names, the Bundle keys a sender uses to pass the station list and player state, the
 * display modes, and the update-type codes read from BUNDLE_KEY_TYPE. The adapter and the panel
 * implement this interface so they can use the names unqualified, and the panel builds one
 * COCKTAIL_DATA per station.
 */
package com.samsung.radio.view.cocktail;

public interface CockTailConstants {
	String ACTION_SELECTED_STATION = "com.samsung.radio.cocktail.action.COCKTAIL_SELECTED_STATION";
	String ACTION_STATION_LIST_FINISH = "com.samsung.radio.cocktail.action.COCKTAIL_STATION_LIST_FINISH";
	String ACTION_DB_CLEAR = "com.samsung.radio.cocktail.action.COCKTAIL_DB_CLEAR";
	String BUNDLE_KEY_TYPE = "com.samsung.radio.cocktail.type";
	String BUNDLE_KEY_STATION_NAME_LIST = "com.samsung.radio.cocktail.station_name_list";
	String BUNDLE_KEY_STATION_ORDINAL = "com.samsung.radio.cocktail.station_ordinal";
	String BUNDLE_KEY_STATION_TYPE_LIST = "com.samsung.radio.cocktail.station_type_list";
	String BUNDLE_KEY_SONG_ARTIST_LIST = "com.samsung.radio.cocktail.station_song_artist_list";
	String BUNDLE_KEY_STATION_ID_LIST = "com.samsung.radio.cocktail.station_id_list";
	String BUNDLE_KEY_STATION_MYSTATION_LIST = "com.samsung.radio.cocktail.station_mystation_list";
	String BUNDLE_KEY_CURRENT_STATION_ID = "com.samsung.radio.cocktail.current_station_id";
	String BUNDLE_KEY_CURRENT_TRACK_TITLE = "com.samsung.radio.cocktail.current_track_title";
	String BUNDLE_KEY_CURRENT_STATION_MYSTATION = "com.samsung.radio.cocktail.current_station_mystation";
	String BUNDLE_KEY_CURRENT_ARTIST_NAME = "com.samsung.radio.cocktail.current_artist_name";
	String BUNDLE_KEY_PLAYER_IS_PLAYING = "com.samsung.radio.cocktail.playing_state";
	String BUNDLE_KEY_PLAYER_IS_SUPPORT_PREVIOUS = "com.samsung.radio.cocktail.is_support_previous";
	String BUNDLE_KEY_PLAYER_IS_SKIPABLE = "com.samsung.radio.cocktail.is_skipable";
	String BUNDLE_KEY_PLAYER_IS_BACK_SKIPABLE = "com.samsung.radio.cocktail.is_back_skipable";
	String BUNDLE_KEY_BG_INDEX = "com.samsung.radio.cocktail.bg_index";

	int CHANGE_TIME = 5000;
	int CLICK_RANGE = 10;
	/**
	 * The panel's mCurrentMode holds one of these three modes, and DEFAULT_MODE is the mode used
	 * while there are no stations to show.
	 */
	int PLAYER_MODE = 0;
	int STATION_MODE = 1;
	int DEFAULT_MODE = 2;

	/**
	 * These are the values sent under BUNDLE_KEY_TYPE, and CockTailListPanel.setData picks its
	 * branch by matching them.
	 */
	int STATION_LIST_CHANGED = 1001;
	int STATION_CHANGED = 1002;
	int PLAYER_CHANGED = 1003;
	int DB_CLEARED = 1004;

	/**
	 * The fields are package-private, so only code in this package fills them; the panel copies
	 * one index of each parallel array into each instance.
	 */
	public class COCKTAIL_DATA {
		int ordinal;
		String stationName;
		String songArtistName;
		String stationId;
		boolean isMyStation;
		String stationType;
	}
}
