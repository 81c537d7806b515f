package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.samsung.radio.model.Station;
import com.samsung.radio.provider.RadioContract.OfflineStations;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ServerTime;

import java.util.ArrayList;
import java.util.Collection;

/**
 *  Table of offline stations, keeping the current, previous and next track,
 *  the sync state and the play statistics of each station.
 */
public class OfflineStationTable extends BaseTable<Station> {
    private static final String TAG = OfflineStationTable.class.getSimpleName();

    private static OfflineStationTable instance = new OfflineStationTable();

    /**
     * Uris that must be notified of alterations in this table
     */
    private static final Uri[] notifyUris = {
            OfflineStations.getUri()
    };

    /** Uris notified when a station's track is set */
    private static final Uri[] trackNotifyUris = {
            OfflineStations.getUri()
    };
    private static final String[] playCountColumns = {
            "station_track_play_count"
    };

    private OfflineStationTable() {
        super();
        notifyChangeFor("com.samsung.radio.provider", OfflineStations.getPath());
    };

    @Override
    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "") +
                        "offline_station (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "offline_station_id TEXT UNIQUE, " +
                        "station_track_id TEXT," +
                        "station_prevtrack_id TEXT," +
                        "station_nexttrack_id TEXT," +
                        "sync_state INTEGER DEFAULT 0, " +
                        "last_sync_time INTEGER, " +
                        "station_track_play_count INTEGER DEFAULT 0, " +
                        "station_staying_time INTEGER DEFAULT 0, " +
                        "offline_station_order INTEGER DEFAULT 0, " +
                        "last_api_response INTEGER DEFAULT 0, " +
                        "station_is_turned INTEGER DEFAULT 0, " +
                        "station_created_time INTEGER DEFAULT 0, " +
                        "FOREIGN KEY(offline_station_id" +
                        ") REFERENCES station" +
                        "(station_id) ON DELETE CASCADE" +
                        ")");
    }

    @Override
    public void onPreUpgrade(SQLiteDatabase db) {
    }

    @Override
    public void onPostUpgrade(SQLiteDatabase db) {
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The view is rebuilt from station_view and offline_station_track_view, so both must exist
        // before this runs; the constant columns keep its column set in line with station_view.
        db.execSQL("CREATE VIEW offline_station_view AS " +
                   "SELECT " +
                   "O._id" +
                   ", S.station_id" +
                   ", O.station_track_id" +
                   ", O.station_prevtrack_id" +
                   ", O.station_nexttrack_id" +
                   ", S.station_station_name" +
                   ", S.station_ordinal" +
                   ", S.station_genre_id" +
                   ", S.genre_name" +
                   ", S.genre_display_name" +
                   ", S.genre_type" +
                   ", S.genre_last_udate_time" +
                   ", S.genre_is_prefethced" +
                   ", '04' AS station_type" +
                   ", '0' AS station_sub_type" +
                   ", " + Integer.MAX_VALUE + " AS mystation_ordinal" +
                   ", S.station_description" +
                   ", S.station_update_date" +
                   ", S.station_is_turned" +
                   ", S.station_tag" +
                   ", S.station_is_hidden" +
                   // OFFLINE FIELDS BELOW
                   ", O.station_staying_time" +
                   ", O.station_track_play_count" +
                   ", O.last_sync_time" +
                   ", O.sync_state" +
                   ", O.offline_station_id" +
                   ", O.offline_station_order" +
                   ", O.station_created_time" +
                   ", O.last_api_response" +
                   ", T.track_track_title" +
                   ", T.track_artist_id" +
                   ", T.track_artist_name" +
                   ", T.track_album_id" +
                   ", T.track_album_title" +
                   ", T.track_coverart_url" +
                   ", T.track_type" +
                   ", T.stationtrack_sequencenumber" +
                   ", T.track_seed_usable" +
                   ", T.track_is_explicit" +
                   // add'l fields to maintain column compat w/ Station_view
                   ", 1 as genre_is_visible" +
                   ", 0 as is_mystation" +
                   ", 0 as has_lyrics" +
                   ", 0 as station_track_count" +
                   ", -1 as genre_ordinal" +
                   " FROM  offline_station AS O" +
                   " INNER JOIN station_view AS S" +
                   // JOIN station_view with offline stations table on station ID
                   " ON O.offline_station_id=S.station_id" +
                   // LEFT JOIN the current track of the station (may be null)
                   " LEFT JOIN offline_station_track_view AS T" +
                        " ON T.stationtrack_track_id=O.station_track_id" +
                        " AND O.offline_station_id=T.stationtrack_station_id"
                   );
    }

    @Override
    public void onPostCreate(SQLiteDatabase db) {
        // The view is dropped here so that onCreate can build it again from the current table
        // shapes.
        db.execSQL("DROP VIEW IF EXISTS offline_station_view;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        boolean isApplied = false;
        boolean isRecreated = false;
        // Steps run in ascending version order, one per version; a version with no case changes
        // nothing.
        for (int nextVersion = oldVersion + 1; nextVersion <= newVersion; nextVersion++) {
            isApplied = false;
            switch (nextVersion) {
                case 42:
                    // The CREATE uses IF NOT EXISTS, so running this step on a table that already
                    // exists does no harm.
                    createTable(db, true);
                    isApplied = true;
                    isRecreated = true;
                    break;
                case 44:
                    // Dropping first discards every offline row, so a newly created table starts
                    // empty.
                    dropTable(db, true);
                    createTable(db, true);
                    isApplied = true;
                    isRecreated = true;
                    break;
                case 48:
                    // SQLite adds the column at the end of the table and fills existing rows with
                    // the default.
                    db.execSQL("ALTER TABLE offline_station" + 
                                    " ADD COLUMN last_api_response" + 
                                    " INTEGER DEFAULT 0");
                    isApplied = true;
                    break;
                case 49:
                    db.execSQL("ALTER TABLE offline_station" + 
                                    " ADD COLUMN station_is_turned" + 
                                    " INTEGER DEFAULT 0");
                    isApplied = true;
                    break;
                case 51:
                    db.execSQL("ALTER TABLE offline_station" + 
                                    " ADD COLUMN station_created_time" + 
                                    " INTEGER DEFAULT 0");
                    isApplied = true;
                    break;
                default:
                    break;
            }
            if (isApplied) {
                Logger.info(TAG, "updateTable", "updating version(" + nextVersion + ") is applied. ");
            }
            // stop once the table has been (re)created
            if (isRecreated) {
                // A recreated table already has every column in createTable, so later ALTER steps
                // would fail on a duplicate column. For example, upgrading from 43 to 51 stops
                // after step 44.
                break;
            }
        }
    }

    @Override
    public ContentValues toContentValues(Station station) {
        return stationToValues(station);
    }

    public ContentValues stationToValues(Station station) {
        ContentValues values = new ContentValues();
        values.put("offline_station_id", station.getStationId());
        values.put("last_sync_time", station.getLastSyncTime());
        // The creation time is stamped on every conversion, so an update that goes through these
        // values moves it to now.
        values.put("station_created_time", ServerTime.getAdjustedTimeMillis());
        return values;
    }
    
    @Override
    public String getWhereClause(Station station) {
        return stationWhereClause(station);
    }

    public String stationWhereClause(Station station) {
        // quoteSql writes a null id as the text 'null', so the clause matches no real id instead
        // of failing.
        return "offline_station_id=" + quoteSql(station.getStationId());
    }

    @Override
    protected Station fromCursor(Cursor cursor) {
        return stationFromCursor(cursor);
    }

    /**
     * Builds a station object from the cursor
     * @param cursor Cursor
     * @return Station
     */
    protected Station stationFromCursor(Cursor cursor) {
        return Station.fromCursor(cursor);
    }

    /**
     * Returns an array of the Uris notified when this content table is altered.
     * 
     * @return Uri[]
     */
    @Override
    public Uri[] getNotifyUris() {
        return notifyUris;
    }

    /**
     * Returns the database table name for this table.
     * 
     * @return String
     */
    @Override
    public String getTableName() {
        return "offline_station";
    }

    /**
     * Clears the table for levels 1 and 2, otherwise defers to the base table.
     * 
     * @param db The open database
     * @param dbLevel  Database level to revert to
     */
    @Override
    public void resetToLevel(SQLiteDatabase db, int dbLevel) {
        // Levels 1 and 2 clear only this table's rows; any other level is handled by the base
        // table.
        switch (dbLevel) {
            case 1:
             // intentional fall-through
            case 2:
                clearAll();
                break;
            default:
                super.resetToLevel(db, dbLevel);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getViewName() {
        return "offline_station_view";
    }
    
    public static OfflineStationTable getInstance() {
        return instance;
    }

    /**
     * Add a staying time portion to the database.
     * @param stationId
     * @param secs The duration of the staying time of the station
     */
    public void addStayingTime(String stationId, int secs) {
        Logger.info(TAG, "accumulateStayingTime",  stationId + " staying " + secs + " sec");
        // secs is written into the SQL as is, so a negative value lowers the stored total.
        String sql =
                "UPDATE offline_station SET "
                        + "station_staying_time="
                        + "station_staying_time+" + secs + " WHERE "
                        + "offline_station_id=" + quoteSql(stationId) + ";";
        execSql(sql);
    }

    @Override
    public long insertValues(ContentValues values, boolean replaceOnConflict) {
        // special logic for station order
        if (!values.containsKey("offline_station_order")) {
            // A new station without an explicit order goes after the current highest order.
            int maxOrder = maxAll("offline_station_order");
            values.put("offline_station_order", maxOrder+1);
        }

        return super.insertValues(values, replaceOnConflict);
    }

    /**
     * Increments the track play count of the station.
     */
    public void incrementPlayCount(String stationId) {
            String sql = "UPDATE offline_station" +
                            " SET " + 
                            "station_track_play_count=station_track_play_count+1" +
                            " WHERE " +
                            "offline_station_id=" + quoteSql(stationId) + ";";
            execSql(sql);
    }

    /**
     * Find a station object by ID
     * @param stationIdArg String
     * @return Station
     */
    public Station findStation(String stationIdArg) {
        Station theStation = null;
        String whereClause = "offline_station_id=" + quoteSql(stationIdArg);
        theStation = findOne(whereClause);
        return theStation;
    }

    /**
     * Get The Station's Current Track ID
     * @param stationId String
     * @return String 
     */
    public String getTrackId(String stationId) {
        String whereClause = "offline_station_id=" + quoteSql(stationId);
        Station theStation = findOne(whereClause);
        return theStation == null ? null : theStation.getTrackId();
    }

    /**
     * Set The Station's Track ID
     * @param stationId String
     * @param trackId String
     * @param force set to true to update even if the track is already current
     * @return boolean 
     */
    public boolean setTrack(String stationId, String trackId, boolean force) {
        try {
            // The current track is read before writing, which lets an unchanged track skip the
            // update and its notification.
            String current = getTrackId(stationId);
            if (null != current && current.equals(trackId)) {
                Logger.error(TAG, "setTrack", "current track is same!!. notify - " + force);
                // With force, an unchanged track is written again so that observers of
                // trackNotifyUris are still notified.
                if (!force) {
                    return false;
                }
            }
            ContentValues values = new ContentValues();
            values.put("station_track_id", trackId);
            // Only this update notifies trackNotifyUris; the previous and next track updates below
            // pass false.
            updateRows(values, "offline_station_id=" + quoteSql(stationId), null,
                            trackNotifyUris, true);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "setTrack", "Error in setTrack: " + e.getMessage());
        }
        return false;
    }
    
    public boolean setPrevNextTrack(String stationId, String prevTrackId, String nextTrackId) {
        try {
            ContentValues values = new ContentValues();
            values.put("station_prevtrack_id", prevTrackId);
            values.put("station_nexttrack_id", nextTrackId);
            updateRows(values, "offline_station_id=" + quoteSql(stationId), null, false);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "setPrevTrack", "Error in setTracks: " + e.getMessage());
        }
        return false;
    }

    /** 
     * Set the is-turned flag of the offline station
     * @param stationId
     * @param val
     * @return true if the update succeeded
     */
    public boolean setIsTurned(String stationId, boolean val) {
        try {
            ContentValues values = new ContentValues();
            int tmpVal = val ? 1 : 0;
            values.put("station_is_turned", tmpVal);
            updateRows(values, "offline_station_id=" + quoteSql(stationId), null, false);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "setIsTurned", "Error in setTrack: " + e.getMessage());
        }
        return false;
    }

    public void updateSyncState(String stationId, int state) {
        ContentValues values = new ContentValues();
        values.put("sync_state", state);
        switch (state) {
            // State 30 stamps a new sync time and clears the current, previous and next track ids,
            // so the station has no current track until one is set again.
            case 30:
                // give this station an updated sync date and clear its track ids
                values.put("last_sync_time", ServerTime.getAdjustedTimeMillis());
                values.putNull("station_prevtrack_id");
                values.putNull("station_nexttrack_id");
                values.putNull("station_track_id");
                break;
            default:
                break;
        } 
        // Every other state changes only sync_state.
        updateRows(values, "offline_station_id=" + quoteSql(stationId));
    }
    
    /** Update Last Api Response server time
     * @param stationId
     * @param lastResponseTime
     */
    public void updateLastApiResponse(String stationId, long lastResponseTime) {
        ContentValues values = new ContentValues();
        values.put("last_api_response", lastResponseTime);
        updateRows(values, "offline_station_id=" + quoteSql(stationId));
    }

    /** Get List (collection) of stations with the given sync state
     * @param syncState
     * @return Collection of stations
     */
    public Collection<Station> getStationsBySyncState(int syncState) {
        // The state is compared as a quoted literal; SQLite's column affinity turns it back into
        // an integer before the comparison.
        String whereClause = "sync_state='" + syncState + "'";
        return fillList(whereClause, new ArrayList<Station>());
    }

    /**
     * Get The Station's sync state
     * @param stationId String
     * @return int sync state, or -1 if the id is null or the station has no row
     */
    public int getSyncState(String stationId) {
        int status = -1;
        SQLiteStatement programQuery = null;
        // A null id skips the query and returns -1.
        if (stationId != null) {
            try {
                String query = "SELECT sync_state"
                        + " FROM offline_station"
                        + " WHERE offline_station_id = ? ";
                SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
                programQuery = db.compileStatement(query);
                programQuery.bindString(1, stationId);
                // When no row matches, simpleQueryForLong throws SQLiteDoneException and the
                // status stays -1.
                status = (int) programQuery.simpleQueryForLong();

            } catch (SQLiteDoneException ex) {
                Logger.error(TAG, "getOfflineStationState",
                                "Error: Can't get offlineStationState :" + ex.getMessage());
            } finally {
                if (programQuery != null) {
                    programQuery.close();
                }
            }
        }
        return status;
    }

    /** Quotes a value as an SQL string literal, writing null as 'null'. */
    private static String quoteSql(String value) {
        // sqlEscapeString wraps the value in single quotes and doubles any quote inside it.
        return value == null ? "'null'" : DatabaseUtils.sqlEscapeString(value);
    }

}
