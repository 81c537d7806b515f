/*
 * Keeps the station_track rows that link a track to a station and hold per-station playback data
 * such as stream URL, bitrate, offset and flags, on top of BaseTable. The generic Object overrides
 * cast to Track and forward to typed helpers: trackToValues turns a Track into columns,
 * selectionFor builds the key clause from the station and track id pair, and readTrack hands
 * cursor rows to Track.fromStationCursor. Inserts and deletes call TrackDao first, so the track
 * record and this link row change together. One eagerly built instance is shared through
 * getInstance, and subclasses can override the station table, its key column, the conflict action
 * and the extra columns.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.Track;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

public class StationTrackTable extends BaseTable{
	private static final String TAG = StationTrackTable.class.getSimpleName();
	/**
	 * Built when the class loads, so getInstance needs no locking and never returns null.
	 */
	private static StationTrackTable INSTANCE = new StationTrackTable();

	@Override
	public long insertModel(Object o, boolean replace)
	{
		// An argument that is not a Track fails here with ClassCastException, and so do the other
		// Object overrides below.
		return insertTrack((Track)o, replace);
	}
	
	@Override
	public String getWhereClause(Object o)
	{
		return selectionFor((Track)o);
	}

	@Override
	public ContentValues toContentValues(Object o)
	{
		return trackToValues((Track)o);
	}

	@Override
	protected Object fromCursor(Cursor c)
	{
		return readTrack(c);
	}
	
	@Override
	public int deleteModel(Object o)
	{
		return deleteTrack((Track)o);
	}

	public static StationTrackTable getInstance()
	{

		return INSTANCE;
	}

	/**
	 * Passes the provider authority and the stations path to notifyChangeFor. It is protected, so
	 * subclasses can call it.
	 */
	protected StationTrackTable()
	{
		String authority = "com.samsung.radio.provider";
		notifyChangeFor(authority, RadioContract.Stations.getAllPath());
	}

	@Override
	protected int getParamCount()
	{
		return 1;
	}

	@Override
	public boolean isAvailable()
	{
		return true;
	}

	@Override
	public Uri[] getNotifyUris()
	{
		return null;
	}

	@Override
	public String getTableName()
	{
		return "station_track";
	}

	@Override
	public String getViewName()
	{
		return "station_track_view";
	}

	@Override
	public void createTable(SQLiteDatabase db, boolean ifNot)
	{
		StringBuilder createSQL = new StringBuilder();
		createSQL.append("CREATE TABLE ");
		if (ifNot)
		{
			createSQL.append("IF NOT EXISTS ");
		}
		createSQL.append(getTableName());

		// SQLite assigns _id. A row inserted without the defaulted columns reads skippable '1',
		// expired 'false', purchasable '0', threshold_adj -1 and adjustmented 0.
		createSQL.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		        + " stationtrack_station_id TEXT, stationtrack_track_id TEXT, stationtrack_url TEXT,"
		        + " stationtrack_url_exp TEXT, stationtrack_offset INTEGER, stationtrack_track_exp LONG,"
		        + " stationtrack_duration INTEGER, stationtrack_bitrate INTEGER, stationtrack_encoding TEXT,"
		        + " stationtrack_sequencenumber TEXT, stationtrack_is_skippable TEXT default '1', stationtrack_is_expired TEXT DEFAULT 'false', stationtrack_is_purchasable TEXT default '0',"
		        + " stationtrack_settle_ext TEXT, stationtrack_threshold_adj INTEGER default -1, stationtrack_adjustmented INTEGER default 0, stationtrack_lyrics_url TEXT, ");
		// This text goes right after the trailing comma of the last fixed column, so a non-empty
		// value must itself end with a comma and a space before UNIQUE follows.
		createSQL.append(extraColumnDefs());
		// A second insert for the same station and track pair follows conflictAction(). With
		// IGNORE, the new row is dropped and the existing one stays.
		createSQL.append("UNIQUE ( stationtrack_station_id, stationtrack_track_id) ON CONFLICT " + conflictAction() + ","
		        + " FOREIGN KEY(stationtrack_station_id) REFERENCES ");
		// When SQLite enforces foreign keys, deleting a station row or a track row also deletes
		// its station_track rows.
		createSQL.append(getStationTable());
		createSQL.append("(");
		createSQL.append(getStationKeyColumn());
		createSQL.append(") ON DELETE CASCADE," + " FOREIGN KEY(stationtrack_track_id) REFERENCES track(track_id) ON DELETE CASCADE"
		        + " );");
		db.execSQL(createSQL.toString());
	}

	/**
	 * The returned text is placed directly into the ON CONFLICT clause, so it must be a SQLite
	 * conflict keyword such as IGNORE or REPLACE.
	 */
	protected String conflictAction()
	{
		return "IGNORE";
	}

	protected String extraColumnDefs()
	{
		return "";
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		StringBuilder createSQL = new StringBuilder();

		createSQL.append("CREATE VIEW ");
		createSQL.append(getViewName());
		createSQL.append(" AS SELECT * ");

		createSQL.append(" FROM  ");
		createSQL.append(getTableName());
		// The LEFT JOIN keeps station_track rows that have no matching track and leaves the track
		// columns NULL. SELECT * exposes the columns of both tables.
		createSQL.append(" AS A LEFT JOIN track AS B ON A.stationtrack_track_id=B.track_id");

		db.execSQL(createSQL.toString());

	}

	@Override
	public void onPostCreate(SQLiteDatabase db)
	{
		// Drops the view that onCreate built. Without IF EXISTS, this statement throws if the view
		// is absent.
		db.execSQL("DROP VIEW " + getViewName() + ";");
	}

	@Override
	public void onPreUpgrade(SQLiteDatabase db)
	{

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int currVer)
	{
		// Visits every version after oldVer up to currVer, so the cases run in ascending version
		// order regardless of their order in the switch. Upgrading from 11 to 21 applies 12, 14,
		// 20 and then 21; versions without a case do nothing.
		for (int i = oldVer + 1; i <= currVer; i++)
		{
			switch (i)
			{

				case 12:
					
					// Only this step catches failures, such as a column that already exists. An
					// error in cases 14, 20 or 21 escapes onUpgrade as an exception.
					try
					{
						db.execSQL("ALTER TABLE station_track ADD COLUMN stationtrack_settle_ext TEXT;");
						db.execSQL("ALTER TABLE station_track ADD COLUMN stationtrack_threshold_adj INTEGER default -1;");
						Logger.info(TAG, "updateTable", "updating version(" + i + ") is applied. ");
					}
					catch (Exception e)
					{
						Logger.debug(TAG, "updateTable", "error while updating. e - " + e.toString());
					}
					
					break;
				case 21:
					// Sets skippable to 1 on every existing row, whatever value was stored.
					db.execSQL("UPDATE station_track SET stationtrack_is_skippable = 1;");
					break;
					
				case 14:
					db.execSQL("ALTER TABLE station_track ADD COLUMN stationtrack_adjustmented INTEGER default 0;");
					break;
					
				case 20:
					db.execSQL("ALTER TABLE station_track ADD COLUMN stationtrack_lyrics_url TEXT;");
					break;	

			}
		}
	}

	@Override
	public void onPostUpgrade(SQLiteDatabase db)
	{

	}

	public int deleteTrack(Track track)
	{
		// Updates the track record through TrackDao before removing the link row. Only the count
		// from the base delete is returned.
		TrackDao.getInstance().updateModel(track);
		return super.deleteModel(track);
	}
	
	public long insertTrack(Track track, boolean notify){
	    // Inserts the track row first, which the foreign key on stationtrack_track_id requires
	    // when SQLite enforces foreign keys. Only the id from this table's insert is returned.
	    TrackDao.getInstance().insertModel(track, notify);	
	    return super.insertModel(track, notify);
	}

	public Track getTrack(String trackID, String stationID, int sound_quality)
	{

		// Null ids are logged and return null without a query.
		if (trackID == null || stationID == null)
		{
			Logger.error(TAG, "getTrack", "track or station is null. track - " + trackID + ", station - " + stationID);
			return null;
		}

		// All three columns must match. For example, track t1, station s1 and quality 128 give
		// stationtrack_track_id='t1' AND stationtrack_station_id='s1' AND
		// stationtrack_bitrate=128, so a row stored at another bitrate is not found.
		// sqlEscapeString adds quotes and doubles any single quote in the ids.
		String where =
		        "stationtrack_track_id=" + DatabaseUtils.sqlEscapeString(trackID) + " AND " + "stationtrack_station_id="
		                + DatabaseUtils.sqlEscapeString(stationID) + " AND " + "stationtrack_bitrate" + "=" + sound_quality;

		Track track = (Track) findOne(where);
		return track;
	}

	public Track getTrackByStation(String trackId, String stationId)
	{
		if (trackId == null || stationId == null)
		{
			Logger.error(TAG, "getTrack", "track or station is null. track - " + trackId + ", station - " + stationId);
			return null;
		}

		String where =
		        "stationtrack_track_id=" + DatabaseUtils.sqlEscapeString(trackId) + " AND " + "stationtrack_station_id="
		                + DatabaseUtils.sqlEscapeString(stationId);

		Track track = (Track) findOne(where);
		return track;
	}

	public Track getTrackById(String trackId)
	{
		if (trackId == null)
			return null;

		// Only the track id is compared, so a track linked to several stations matches several
		// rows, yet a single Track comes back.
		String where = "stationtrack_track_id=" + DatabaseUtils.sqlEscapeString(trackId);
		Track track = (Track) findOne(where);
		return track;
	}

	public boolean updateDuration(Track track)
	{
		ContentValues values = new ContentValues();
		values.put("stationtrack_duration", track.getLength());
		return updateRow(track.getTrackId(), track.getStationId(), values);
	}

	public boolean updateTrackFlags(Track track)
	{
		// Writes exactly the columns that Track.getFlagValues puts into the values.
		ContentValues values = track.getFlagValues();
		return updateRow(track.getTrackId(), track.getStationId(), values);
	}

	public boolean updateOffset(String station, String track, long offset)
	{
		ContentValues values = new ContentValues();
		values.put("stationtrack_offset", offset);
		// The argument order differs from updateRow: this method takes the station first but
		// passes the track first.
		return updateRow(track, station, values);
	}
	
	public boolean updateAdjustment(Track track)
	{
		ContentValues values = new ContentValues();
		values.put("stationtrack_adjustmented", track.getAdjustment());
		return updateRow(track.getTrackId(), track.getStationId(), values);
	}
	
	public boolean updateTrack(Track track){
		// Writes only the stream and settlement fields. The offset, duration, sequence, skippable,
		// expired and adjustment columns keep their stored values.
		ContentValues values = new ContentValues();
		values.put("stationtrack_url", track.getAudioUrl());
		values.put("stationtrack_url_exp", track.getAudioExpiredTime());
		values.put("stationtrack_bitrate", track.getBitrate());
		values.put("stationtrack_encoding", track.getCodec());
		values.put("stationtrack_is_purchasable", track.getPurchasable());
		values.put("stationtrack_settle_ext", track.getSettlementExt());
		values.put("stationtrack_threshold_adj", track.getSettlementThreshold());		
		values.put("stationtrack_lyrics_url", track.getLyricsUrl());
		return updateRow(track.getTrackId(), track.getStationId(), values);
	}

	private boolean updateRow(String track, String station, ContentValues values)
	{
		// String.valueOf turns a null id into the text null, so the clause then matches the
		// literal 'null' rather than SQL NULL.
		String selection =
		        "stationtrack_station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(station)) + " AND " + "stationtrack_track_id="
		                + DatabaseUtils.sqlEscapeString(String.valueOf(track));

		// Returns true when at least one row changed. If no row exists for the station and track
		// pair, it returns false.
		return updateRows(values, selection, null, false) >= 1;
	}

	protected String getStationTable()
	{
		return "station";
	}

	protected String getStationKeyColumn()
	{
		return "station_id";
	}

	public ContentValues trackToValues(Track track)
	{
		ContentValues values = new ContentValues();
		values.put("stationtrack_station_id", track.getStationId());
		values.put("stationtrack_track_id", track.getTrackId());
		values.put("stationtrack_url", track.getAudioUrl());
		values.put("stationtrack_url_exp", track.getAudioExpiredTime());
		values.put("stationtrack_track_exp", track.getExpiryTimestamp());
		values.put("stationtrack_duration", track.getLength());
		values.put("stationtrack_bitrate", track.getBitrate());
		values.put("stationtrack_sequencenumber", track.getSequence());
		values.put("stationtrack_is_skippable", track.getSkippable());
		// Stored as the text true or false, which matches the column's 'false' default.
		values.put("stationtrack_is_expired", String.valueOf(track.isCached()));
		values.put("stationtrack_is_purchasable", track.getPurchasable());
		values.put("stationtrack_encoding", track.getCodec());
		values.put("stationtrack_threshold_adj", track.getSettlementThreshold());
		values.put("stationtrack_settle_ext", track.getSettlementExt());
		values.put("stationtrack_adjustmented", track.getAdjustment());
		values.put("stationtrack_lyrics_url", track.getLyricsUrl());
		

		return values;
	}

	public String selectionFor(Track track)
	{
		// Uses the same pair as the UNIQUE constraint, so at most one row can match.
		return "stationtrack_station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(track.getStationId())) + " AND "
		        + "stationtrack_track_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(track.getTrackId()));
	}

	protected Track readTrack(Cursor cursor)
	{
		return Track.fromStationCursor(cursor);
	}

}
