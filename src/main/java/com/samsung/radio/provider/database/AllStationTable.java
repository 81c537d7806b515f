/*
 * Defines all_station_view, a SQLite view that stacks my stations, ordinary stations and playlists
 * into one station-shaped row set, and reads from it. onCreate creates the view, queryAllStations
 * runs caller-supplied queries against it, and getStation looks up a single row by station id on
 * either the my-station side or the other side. The physical-table hooks are left empty, and
 * isAvailable reports false. Rows become Station objects through Station.fromCursor.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.Station;
import com.samsung.radio.util.Logger;

public class AllStationTable extends BaseTable {

	/*
	 * Read-only view joining my stations, stations and playlists; there is no physical table.
	 */
    public static final String TAG = AllStationTable.class.getSimpleName();
    /**
     * Created eagerly and handed out by getInstance; the private constructor keeps it the only
     * instance.
     */
    private static AllStationTable INSTANCE = new AllStationTable();

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public void createTable(SQLiteDatabase db, boolean ifNotExists) {
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// UNION ALL requires the three SELECTs to list the same number of columns in the same
		// order, and SQLite names the result columns from the first SELECT, so a new column must
		// be added at the same position in all three. My-station rows get is_mystation 1 and sub
		// type '2' when station_type is '01', else '0'. Station rows drop type '02', take sub type
		// '1' and mystation_ordinal 2147483647, the 32-bit int maximum, so ascending sorts place
		// them after smaller ordinals. Playlist rows get type '03'. has_lyrics is 1 only when the
		// left-joined lyrics row has non-null text.
		db.execSQL(
		    "CREATE VIEW all_station_view AS "
		    + "SELECT M._id, M.station_id, M.station_station_name, M.station_type, M.station_ordinal, M.station_genre_id, M.genre_name, M.genre_display_name, "
		    + "M.genre_is_visible, -1 as genre_ordinal, M.genre_type, M.genre_last_udate_time, M.genre_is_prefethced, M.station_track_id, M.track_type, M.track_track_title, "
		    + "M.track_artist_id, M.track_artist_name, M.track_album_id, M.track_album_title, M.track_coverart_url, M.stationtrack_sequencenumber, M.track_seed_usable, "
		    + "M.track_is_explicit, M.station_prevtrack_id, M.station_nexttrack_id, M.mystation_ordinal, M.station_description, M.station_update_date, M.station_is_turned, "
		    + "M.station_tag, M.station_staying_time, M.station_is_hidden, 0 as station_track_count, 1 as is_mystation, "
		    + "CASE station_type WHEN '01' THEN '2' ELSE '0' END AS station_sub_type, "
		    + "CASE WHEN L.lyrics_lyrics IS NULL THEN 0 ELSE 1 END AS has_lyrics "
		    + "FROM mystation_view AS M LEFT OUTER JOIN lyrics AS L ON M.station_track_id=L.lyrics_track_id "
		    + "UNION ALL "
		    + "SELECT S._id, S.station_id, S.station_station_name, S.station_type, S.station_ordinal, S.station_genre_id, S.genre_name, S.genre_display_name, S.genre_is_visible, "
		    + "S.genre_ordinal, S.genre_type, S.genre_last_udate_time, S.genre_is_prefethced, S.station_track_id, S.track_type, S.track_track_title, S.track_artist_id, "
		    + "S.track_artist_name, S.track_album_id, S.track_album_title, S.track_coverart_url, S.stationtrack_sequencenumber, S.track_seed_usable, S.track_is_explicit, "
		    + "S.station_prevtrack_id, S.station_nexttrack_id, 2147483647 AS mystation_ordinal, S.station_description, S.station_update_date, S.station_is_turned, "
		    + "S.station_tag, S.station_staying_time, S.station_is_hidden, 0 as station_track_count, 0 as is_mystation, "
		    + "'1' AS station_sub_type, "
		    + "CASE WHEN L.lyrics_lyrics IS NULL THEN 0 ELSE 1 END AS has_lyrics "
		    + "FROM station_view AS S LEFT OUTER JOIN lyrics AS L ON S.station_track_id=L.lyrics_track_id WHERE station_type!='02' "
		    + "UNION ALL "
		    + "SELECT P._id, playlist_id AS station_id, playlist_title AS station_station_name, "
		    + "'03' AS station_type, playlist_ordinal AS station_ordinal, P.station_genre_id, P.genre_name, "
		    + "P.genre_display_name, P.genre_is_visible, P.genre_ordinal, P.genre_type, P.genre_last_udate_time, P.genre_is_prefethced, "
		    + "playlist_track_id AS station_track_id, P.track_type, P.track_track_title, P.track_artist_id, P.track_artist_name, P.track_album_id, "
		    + "P.track_album_title, P.track_coverart_url, P.stationtrack_sequencenumber, P.track_seed_usable, P.track_is_explicit, "
		    + "playlist_prevtrack_id AS station_prevtrack_id, playlist_nexttrack_id AS station_nexttrack_id, 1 AS mystation_ordinal, "
		    + "P.station_description, P.station_update_date, P.station_is_turned, P.station_tag, P.station_staying_time, "
		    + "P.station_is_hidden, playlist_songs_playable_count AS station_track_count, "
		    + "0 as is_mystation, playlist_type as station_sub_type, "
		    + "CASE WHEN L.lyrics_lyrics IS NULL THEN 0 ELSE 1 END AS has_lyrics "
		    + "FROM playlist_view AS P LEFT OUTER JOIN lyrics AS L ON P.playlist_track_id=L.lyrics_track_id;");
	}

	@Override
	public void onPostCreate(SQLiteDatabase db) {
		// Drops the view by name with no IF EXISTS, so SQLite raises an error if all_station_view
		// does not exist at this point.
		db.execSQL("DROP VIEW all_station_view;");
	}

	@Override
	public String getTableName() {
		// Table and view names are identical because only the view exists.
		return "all_station_view";
	}

	@Override
	public String getViewName() {
		return "all_station_view";
	}

	@Override
	public void onPreUpgrade(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onPostUpgrade(SQLiteDatabase db) {
	}

	@Override
	public void dropTable(SQLiteDatabase db, boolean ifExists) {
	}

	public String toWhereClause(Station t) {
		return null;
	}

	public ContentValues toValues(Station t) {
		return null;
	}

	protected Station toStation(Cursor cursor) {
        return Station.fromCursor(cursor);
	}

	@SuppressWarnings("unchecked")
	@Override
	public String getWhereClause(Object item) {
		// The cast throws ClassCastException for an item that is not a Station, and toWhereClause
		// returns null either way.
		return this.toWhereClause((Station) item);	
	}

	@SuppressWarnings("unchecked")
	@Override
	public ContentValues toContentValues(Object item) {
		// toValues returns null for every Station.
		return this.toValues((Station) item);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object fromCursor(Cursor cursor) {
        // Each row becomes a Station through Station.fromCursor.
        return this.toStation(cursor);
	}

	@Override
	public Uri[] getNotifyUris() {
		return null;
	}
	
    public static AllStationTable getInstance() {
        return INSTANCE;
    }

    private AllStationTable() {
    }

	@SuppressWarnings("unchecked")
	public Cursor queryAllStations(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        DatabaseManager dbManager = DatabaseManager.getInstance();

        Cursor cursor = null;

        SQLiteDatabase db = dbManager.getDatabase();

        cursor =
            db.query("all_station_view", projection, selection, selectionArgs, null, null, sortOrder);

        return cursor;
	}


    public Station getStation(String stationId, boolean isMyStation, String selection) {

        Station station = null;

        // A null stationId is logged and yields null without querying.
        if (null == stationId) {
            Logger.error(TAG, "getStation", "stationId is null");

        } else {
            // sqlEscapeString wraps the id in single quotes and doubles any inner quote; for
            // example, ab'c becomes 'ab''c'.
            String quotedId = DatabaseUtils.sqlEscapeString(stationId);
            // With ("s1", true) the clause is station_id='s1' AND is_mystation = 1. With false it
            // uses != 1, which matches station and playlist rows, because both branches of the
            // view set is_mystation to 0.
            station = (Station) findOne(isMyStation
                    ? "station_id=" + quotedId + " AND is_mystation = 1"
                    : "station_id=" + quotedId + " AND is_mystation != 1");
        }

        return station;
    }
    
}
