/*
 * Queues pending sync work in a sync table. Each row holds a type, an operation, an optional
 * station id and track id, an extras string and a request id that starts at -1. Callers add
 * entries at track, station, settings or all-data scope, later tag matching rows with a request id
 * through the update methods, and then delete them by type and request id through removeRequest.
 * Track and station adds skip the insert when an identical entry already exists, but settings and
 * all-data adds do not check. PreviewInfo carries a row to and from the base class, and most
 * methods catch exceptions, log them and return false.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.samsung.radio.model.PreviewInfo;
import com.samsung.radio.model.Track;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.Collection;

public class SyncTable extends BaseTable
{
	private static final String TAG = SyncTable.class.getSimpleName();
	
    /**
     * Built eagerly when the class loads and shared through getInstance.
     */
    private static SyncTable INSTANCE = new SyncTable(); 

    private static final String SETTINGS_SELECTION;
    static
    {
    	// Settings rows use type 5, the same value addSettings stores. The operation is bound to
    	// the single ? placeholder.
    	SETTINGS_SELECTION =  "sync_type" + " = " + String.valueOf(5) + " AND "  
    	+ "sync_operation" + " = ?";
    }
	
	@Override
	public String getWhereClause(Object o)
	{
		return syncItemSelection((PreviewInfo) o);
	}

	@Override
	public ContentValues toContentValues(Object o)
	{
		return syncItemToValues((PreviewInfo) o);
	}

	@Override
	protected Object fromCursor(Cursor c)
	{
		return readSyncItem(c);
	}

	public static SyncTable getInstance()
	{
		return INSTANCE;
	}

	private SyncTable()
	{
	}

    @Override
    protected int getParamCount()
    {
        return 3;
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
		return "sync";
	}

	@Override
	public void createTable(SQLiteDatabase db, boolean ifNot)
	{
		StringBuilder createSQL = new StringBuilder();
		createSQL.append("CREATE TABLE ");
		if(ifNot) createSQL.append("IF NOT EXISTS ");
		createSQL.append("sync");
		createSQL.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
				", sync_type INTEGER" +
				", sync_station_id TEXT" + 
				", sync_track_id TEXT" + 
				", sync_operation INTEGER" + 
				", sync_extras TEXT" +
				", sync_request_id INTEGER" +				
				")");

		db.execSQL(createSQL.toString());
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onPreUpgrade(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int currVer)
	{
	}

	@Override
	public void onPostUpgrade(SQLiteDatabase db)
	{
	}

	@Override
	public void onPostCreate(SQLiteDatabase db)
	{		
	}

	/**
	 * Passes an empty extras string, so both the duplicate check and the new row match only other
	 * entries whose extras are empty.
	 */
	public boolean addTrack(String trackId, String stationId, int type, int operation){
		return addTrackWithExtras(trackId, stationId, type, operation, "");
	}
	
	public boolean addTrackWithExtras(String trackId, String stationId, int type, int operation, String extras){
		boolean result = false;
		try{
			// A null id returns false without touching the database. An identical existing row
			// also returns false, and nothing is inserted.
			if(trackId != null && stationId != null){
				if(!existsTrackWithExtras(trackId, stationId, type, operation, extras)){
					// New entries carry request id -1 until an update method tags them.
					PreviewInfo si = PreviewInfo.create(type, operation, trackId, stationId, extras, -1);
					long id = insertModel(si);
					result = (id >= 0);
				}
			}
		} catch(Exception e){
			Logger.error(TAG, "addTrackToSync", e.getMessage());
		} finally {
		}
		return result;
	}
	
	
	/**
	 * No row is added; it tags an existing entry with extras "" and is false if
	 * none matches.
	 */
	public boolean updateTrackRequestId(String trackId, String stationId, int type, int operation, int requestId){
		return updateTrackRequestId(trackId, stationId, type, operation, "", requestId);
	}

	public boolean updateTrackRequestId(String trackId, String stationId, int type, int operation, String extras, int requestId){
		boolean result = false;
		try{
			if(trackId != null && stationId != null){
				ContentValues values = new ContentValues();
                values.put("sync_request_id", requestId);
                // Every bound value must match exactly, so an entry added with different extras
                // keeps its request id. All matching rows are tagged, not just one.
                int numRows = updateRows(values, 
                        "sync_type = ? AND sync_station_id = ? AND sync_track_id = ? AND "  
                                + "sync_operation = ? AND sync_extras = ?",  
                        new String[]{String.valueOf(type), stationId, trackId, String.valueOf(operation), extras}, true);
				result = (numRows > 0);
			}
		} catch(Exception e){
			Logger.error(TAG, "updateSyncTrackRequestId", e.getMessage());
		} finally {
		}
		return result;
	}
	
	public boolean addStation(String stationId, int type, int operation){
		return addStationWithExtras(stationId, type, operation, "");
	}
	
	public boolean addStationWithExtras(String stationId, int type, int operation, String extras){
		boolean result = false;
		try{
			if(stationId != null){
				if(!existsTrackWithExtras("", stationId, type, operation, extras)){
					ContentValues values = new ContentValues();
					values.put("sync_type", type);
					values.put("sync_station_id", stationId);
					// An empty track id marks a station-level entry; the check above matches only
					// such entries with equal type, operation and extras.
					values.put("sync_track_id", "");
					values.put("sync_operation", operation);
					values.put("sync_extras", extras);
					values.put("sync_request_id", -1);
					long id = insertValues(values);
					result = (id >= 0);
				}
			}
		} catch(Exception e){
			Logger.error(TAG, "addStationToSync", e.getMessage());
		} finally {
		}
		return result;
	}

	
	public boolean updateStationRequestId(String stationId, int type, int operation, String extras, int requestId){
		boolean result = false;
		try{
			if(stationId != null){
				ContentValues values = new ContentValues();
                values.put("sync_request_id", requestId);
                // There is no track filter, so track rows for this station with the same type,
                // operation and extras are tagged too. Station-level rows hold the track id "".
                int numRows = updateRows(values,
                        "sync_type = ? AND sync_station_id = ? AND sync_operation = ? AND sync_extras = ?",
                        new String[]{String.valueOf(type), stationId, String.valueOf(operation), extras}, true);
				result = (numRows > 0);
			}
		} catch(Exception e){
			Logger.error(TAG, "updateSyncStationRequestId", e.getMessage());
		} finally {
		}
		return result;
	}
	
	public boolean updateStationRequestId(String stationId, int type, int operation, int requestId){
		return updateStationRequestId(stationId, type, operation, "", requestId);
	}
	
	/**
	 * Does not check for an existing row, so each call adds another one. The station and track ids
	 * stay NULL.
	 */
	public boolean addSettings(int operation){
		boolean result = false;
		try{
				ContentValues values = new ContentValues();
				values.put("sync_type", 5);
				values.put("sync_operation", operation);
				values.put("sync_extras", "");
				values.put("sync_request_id", -1);

				result = (insertValues(values) >= 0);
		} catch(Exception e){
			Logger.error(TAG, "addSettingsToSync", e.getMessage() + e);
		} finally {
		}
		return result;		
	}
	
	public boolean updateSettingsRequestId(int operation, int requestId){
		boolean result = false;
		try{
            ContentValues values = new ContentValues();
            values.put("sync_request_id", requestId);
            String[] selectionArgs = { String.valueOf(operation) };
            // Tags every settings row with this operation, including duplicates left by repeated
            // addSettings calls.
            int numRows = updateRows(values, SETTINGS_SELECTION, selectionArgs, true);
			result = (numRows > 0);
		} catch(Exception e){
			Logger.error(TAG, "updateSyncSettingsRequestId", e.getMessage());
		} finally {
		}
		return result;
	}

	public boolean addAllData(int type, int operation){
		return addAllDataWithExtras(type, operation, "");
	}
	
	/**
	 * Like addSettings, adds a row on every call and leaves the station and track ids NULL.
	 */
	public boolean addAllDataWithExtras(int type, int operation, String extras){
		boolean result = false;
		try{
				ContentValues values = new ContentValues();
				values.put("sync_type", type);
				values.put("sync_operation", operation);
				values.put("sync_extras", extras);
				values.put("sync_request_id", -1);

				
				result = (insertValues(values) >= 0);
		} catch(Exception e){
			Logger.error(TAG, "addAllDataToSync", e.getMessage() + e);
		}
		return result;		
	}
	
	public boolean updateAllDataRequestId(int type, int operation, int requestId){
		return updateAllDataRequestId(type, operation, "", requestId);
	}

	public boolean updateAllDataRequestId(int type, int operation, String extras, int requestId){
		boolean result = false;
		try{
            ContentValues values = new ContentValues();
            values.put("sync_request_id", requestId);

            // There is no station or track filter. For type 2, operation 1 and extras "", every
            // such row is tagged, including track-level and station-level rows with those values.
            String where = "sync_type = ? AND sync_operation = ? AND sync_extras = ?";
            String[] whereArgs = { String.valueOf(type), String.valueOf(operation), extras };

            int numRows = updateRows(values, where, whereArgs, true);
			result = (numRows > 0);
		} catch(Exception e){
		    Logger.error(TAG, "updateSyncAllDataRequestId", e.getMessage());
		}
		return result;
	}


	public boolean removeRequest(int type, int requestId){
		boolean result = false;
		try{
				// Deletes every row of this type that carries the request id. Untagged rows keep
				// -1, so they are removed only when -1 is passed.
				String where = "sync_type = ? AND sync_request_id = ?";
				String[] whereArgs = { String.valueOf(type), String.valueOf(requestId) };
				int numRows = deleteRows(where, whereArgs);
				result = (numRows > 0);
		} catch(Exception e){
			Logger.error(TAG, "removeRequestFromSync", e.getMessage());
		} finally {
		}
		return result;		
	}
	
	public Collection<PreviewInfo> getAllItems(){
		// Passes a null selection and a new list to fillList.
		return fillList((String) null, new ArrayList<PreviewInfo>());
	}
	
	private boolean existsTrack(String trackId, String stationId, int type, int operation){
		return existsTrackWithExtras(trackId, stationId, type, operation, "");
	}

	private boolean existsTrackWithExtras(String trackId, String stationId, int type, int operation, String extras){
        // EXISTS yields 1 or 0, which simpleQueryForLong reads as the single result, and LIMIT 1
        // stops at the first hit. A track id of "" matches station-level rows.
        String sql = "SELECT EXISTS(" + "SELECT 1 FROM sync" 
                + " WHERE " 
                + "sync_type = ? AND "  
                + "sync_station_id = ? AND " 
                + "sync_track_id = ? AND " 
                + "sync_operation = ? AND " 
                + "sync_extras = ?" + " LIMIT 1)";

        DatabaseManager magic = DatabaseManager.getInstance();
        // Compiles against the database held by DatabaseManager. bindString throws
        // IllegalArgumentException when given a null value.
        SQLiteStatement query = magic.getDatabase().compileStatement(sql);
        query.bindLong(1, type);
        query.bindString(2, stationId);
        query.bindString(3, trackId);
        query.bindLong(4, operation);
        query.bindString(5, extras);
        long res = query.simpleQueryForLong();

		return res > 0;
	}
	
	private boolean existsStation(String stationId, int type, int operation){
		return existsStationWithExtras(stationId, type, operation, "");
	}
	
	private boolean existsStationWithExtras(String stationId, int type, int operation, String extras){
        // The same check without the track column, so any row for the station counts, whether
        // track-level or station-level.
        String sql = "SELECT EXISTS(" + "SELECT 1 FROM sync" 
                + " WHERE " 
                + "sync_type = ? AND "  
                + "sync_station_id = ? AND " 
                + "sync_operation = ? AND " 
                + "sync_extras = ?" + " LIMIT 1)";

        DatabaseManager magic = DatabaseManager.getInstance();
        SQLiteStatement query = magic.getDatabase().compileStatement(sql);
        query.bindLong(1, type);
        query.bindString(2, stationId);
        query.bindLong(3, operation);
        query.bindString(4, extras);
        long res = query.simpleQueryForLong();

		return res > 0;
	}
	
	public ContentValues syncItemToValues(PreviewInfo item)
	{
		ContentValues values = new ContentValues();
		// Field mapping: getState is the type, getParentKey the station id, getTrackData the track
		// id and getResult the operation. readSyncItem reverses this mapping.
		values.put("sync_type", item.getState());
		values.put("sync_station_id", item.getParentKey());
		values.put("sync_track_id", item.getTrackData());
		values.put("sync_operation", item.getResult());
		values.put("sync_extras", item.getExtras());
		values.put("sync_request_id", item.getRequestId());
		return values;
	}

	public String syncItemSelection(PreviewInfo item)
	{
        StringBuilder sb = new StringBuilder();
        
        // Type and operation are written as bare numbers and the ids are escaped. For example, 2,
        // 1, t and s give sync_type=2 AND sync_operation=1 AND sync_track_id='t' AND
        // sync_station_id='s'. Extras and request id are not compared, so entries that differ only
        // in those columns all match.
        sb.append("sync_type").append("=").append(item.getState()).append(" AND ").
            append("sync_operation").append("=").append(item.getResult()).append(" AND ").
            append("sync_track_id").append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(item.getTrackData()))).append(" AND ").
            append("sync_station_id").append("=").append(DatabaseUtils.sqlEscapeString(String.valueOf(item.getParentKey())));

        return sb.toString();
	}

	@Override
	public void resetToLevel(SQLiteDatabase db, int level)
	{
		// Levels 1 and 2 empty the table through clearAll. Any other level uses the base
		// behaviour.
		switch (level)
		{
		case 1:
		case 2:
			clearAll();
			break;

		default:
			super.resetToLevel(db, level);
		}
	}

	protected PreviewInfo readSyncItem(Cursor cursor)
	{
        // The cursor must carry all six sync columns, because each one is looked up by name.
        int type = cursor.getInt(cursor.getColumnIndex("sync_type"));
        int op = cursor.getInt(cursor.getColumnIndex("sync_operation"));
        String station = cursor.getString(cursor.getColumnIndex("sync_station_id"));
        String track = cursor.getString(cursor.getColumnIndex("sync_track_id"));
        String extras = cursor.getString(cursor.getColumnIndex("sync_extras"));
        int reqId = cursor.getInt(cursor.getColumnIndex("sync_request_id"));

		// The arguments are type, operation, track, station, extras and request id, in the same
		// order as the create call in addTrackWithExtras.
		return PreviewInfo.create(type, op, track, station, extras, reqId);
	}

	@Override
	public String getViewName()
	{
		return "sync";
	}

	/**
	 * Find all Tracks for Synchronization.
	 * @param syncType sync type to match
	 * @param syncOperation sync operation to match
	 * @return all Tracks for Synchronization.
	 */
	public Collection<Track> getTracksForSync(int syncType, int syncOperation)
	{
		Collection<Track> trackList = new ArrayList<Track>();
		// Both ints are written directly into the clause; for example, 3 and 1 give sync_type = 3
		// and sync_operation = 1.
		String whereClause = "sync_type" + " = " +
                syncType + " and " + "sync_operation" + " = " + syncOperation;
		
		Cursor c = null;
		try
		{
			c = queryWhere(whereClause);
			// A null or empty cursor returns an empty list, and the finally block still closes a
			// non-null cursor on this early return.
			if (c == null || c.getCount() == 0)
			{
				return trackList;
			}
			
			c.moveToFirst();
			do
			{
				// Copies only the track and station ids. Station-level rows give a track id of "",
				// and settings or all-data rows give null ids.
				trackList.add(Track.create(c.getString(c.getColumnIndex("sync_track_id")),
						c.getString(c.getColumnIndex("sync_station_id"))));
				
			} while (c.moveToNext());
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
		}

		return trackList;
	}
}
