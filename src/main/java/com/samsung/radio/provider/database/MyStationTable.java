/*
 * Stores the user's saved stations in the my_station table and reads them back through
 * mystation_view, which joins each row to station_view and to its current track in
 * station_track_view. A single shared instance gives BaseTable the table and view names, the
 * Station-to-row mapping and the where clause, so BaseTable's generic insert, update, find and
 * count calls work on this table. Every insert goes through insertStation. It may rename the
 * station to avoid a name clash, also writes type '02' stations to the station table, assigns the
 * next ordinal and then stores seeds. loadStation attaches seeds from PersonalStationSeedTable,
 * and changes are announced on the my stations, station and play history URIs.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.samsung.radio.model.Station;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.Collection;

/**
 * table API for the user stations
 */
public class MyStationTable extends BaseTable {
    private static final String TAG = MyStationTable.class.getSimpleName();
    private static MyStationTable sInstance = new MyStationTable();
    /**
     * Returned by getNotifyUris, so observers of the station and play history URIs are also told
     * when my station rows change.
     */
    private static final Uri[] uris = new Uri[] {
            RadioContract.MyStations.getUri(), 
            RadioContract.Stations.getOnlyUri(),
            RadioContract.PlayHistory.getUri()
    };
    
    /**
     * @return instance of this singleton
     */
    public static MyStationTable getInstance() {
        return sInstance;
    }
    
    /**
     * Private, so sInstance is the only instance; it registers the my stations path under the
     * provider authority with notifyChangeFor.
     */
    private MyStationTable() {
        notifyChangeFor("com.samsung.radio.provider", RadioContract.MyStations.getPath());
    }
    
    @Override
    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // mystation_station_id is UNIQUE, so a station can be stored only once. The foreign key
        // cascades, so deleting a station row also removes its my station entry when SQLite
        // foreign key enforcement is enabled.
        db.execSQL("CREATE TABLE " + ((ifNotExists) ? "IF NOT EXISTS " : "")
                + "my_station (_id INTEGER PRIMARY KEY AUTOINCREMENT, mystation_station_id TEXT UNIQUE, "
                + "mystation_ordinal INTEGER, mystation_date INTEGER, mystation_type TEXT , "
                + "FOREIGN KEY(mystation_station_id) REFERENCES station(station_id) ON DELETE CASCADE)");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        
        // The INNER JOIN drops my station rows that have no matching row in station_view. The LEFT
        // JOIN keeps stations whose current track has no entry in station_track_view, and leaves
        // the T columns null. _id comes from my_station, so cursors over the view are keyed by my
        // station row id.
        db.execSQL("CREATE VIEW mystation_view AS "
            + "SELECT M._id, S.station_id, S.station_track_id, S.station_prevtrack_id, S.station_nexttrack_id, "
            + "S.station_station_name, S.station_ordinal, S.station_genre_id, S.genre_name, S.genre_display_name, "
            + "S.genre_type, S.genre_last_udate_time, S.genre_is_prefethced, S.station_type, S.station_description, "
            + "S.station_update_date, S.station_is_turned, S.station_tag, S.station_staying_time, "
            + "M.mystation_ordinal, M.mystation_date, M.mystation_type, M.mystation_station_id, "
            + "T.track_track_title, T.track_artist_id, T.track_artist_name, T.track_album_id, T.track_album_title, "
            + "T.track_coverart_url, T.track_type, T.stationtrack_sequencenumber, T.track_seed_usable, "
            + "T.track_is_explicit, S.genre_is_visible, S.station_is_hidden "
            + "FROM  my_station AS M "
            + "INNER JOIN station_view AS S ON M.mystation_station_id=S.station_id "
            + "LEFT JOIN station_track_view AS T ON T.stationtrack_track_id=S.station_track_id "
            + "AND M.mystation_station_id=T.stationtrack_station_id");
    }

    @Override
    public void onPostCreate(SQLiteDatabase db) {
        db.execSQL("DROP VIEW mystation_view;");
    }
    
    @Override
    public void onPostUpgrade(SQLiteDatabase db) {
        // removing a my station entry also deletes its station row when the station type is '02'
        db.execSQL("CREATE TRIGGER tr_myStation_delete_station AFTER DELETE ON my_station BEGIN "
                + " DELETE FROM station WHERE station_type ='02' AND station_id = old.mystation_station_id ; END ;");
    }
    
    @Override
    public void onPreUpgrade(SQLiteDatabase db) {
        // Pairs with onPostUpgrade, which creates the trigger again after the upgrade steps have
        // changed my_station.
        db.execSQL("DROP TRIGGER tr_myStation_delete_station;"); 
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Visits every version after oldVersion up to newVersion, so a database several versions
        // behind gets each step. Example: upgrading from 2 to 5 visits 3, 4 and 5, and the ALTER
        // runs at 4.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            String sql = null;

            switch (i) {
            case 4:
                sql = "ALTER TABLE my_station ADD COLUMN mystation_type TEXT";
                break;
            default:
                break;
            }
            
            if (sql != null) {
                Logger.info(TAG, "updateTable", "updating version(" + i + ") is applied. ");
                Logger.debug(TAG, "updateTable", "sql - " + sql);
                
                // A failing step is logged and not rethrown, so later steps still run. If the
                // ALTER fails, fillColumns is not reached.
                try {
                    db.execSQL(sql);
                    fillColumns(db, i);
                } catch (Exception e) {
                    Logger.debug(TAG, "updateTable", "error while updating. e - " + e.toString());
                }
            }
        }
    }
    
    /**
     * Back-fills a column added by onUpgrade. For version 4 it copies each station's station_type
     * into mystation_type, and the value becomes null where no station row matches.
     */
    private void fillColumns(SQLiteDatabase db, int version) {
        String sql;
        switch (version) {
        case 4:
            try {
                sql = "UPDATE my_station SET mystation_type = (SELECT station_type from station "
                        + "WHERE my_station.mystation_station_id=station.station_id);";
                db.execSQL(sql);
                Logger.info(TAG, "fillColumns", "done");
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
    }
    
    @Override
    public String getViewName() {
        return "mystation_view";
    }
    
    @Override
    public String getTableName() {
        return "my_station";
        
    }
    
    @Override
    public boolean isAvailable() {
        return true;
    }
    
    @Override
    public String getWhereClause(Object obj) {
        return stationWhereClause((Station) obj);
    }
    
    /**
     * generate content values item out of station model object
     * 
     * @param station
     * @return
     */
    public ContentValues stationToValues(Station station) {
        ContentValues values = new ContentValues();
        values.put("mystation_station_id", station.getStationId());
        // The ordinal comes from the Station's limit field, which insertStation sets to the next
        // free ordinal just before the row is written.
        values.put("mystation_ordinal", Integer.valueOf(station.getLimit()));
        // The date is stamped when the values are built, so any update through toContentValues
        // refreshes it as well.
        values.put("mystation_date", Long.valueOf(System.currentTimeMillis()));
        values.put("mystation_type", station.getStationType());
        return values;
    }
    
    /**
     * generates where clause out of station model object
     * 
     * @param station
     * @return
     */
    public String stationWhereClause(Station station) {
        // The id is escaped as an SQL literal; a null id becomes the literal 'null'.
        return "mystation_station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(station.getStationId()));
    }
    
    @Override
    public ContentValues toContentValues(Object model) {
        return stationToValues((Station) model);
    }
    
    @Override
    protected Object fromCursor(Cursor cursor) {
        return cursorToStation(cursor);
    }
    
    @Override
    public void resetToLevel(final SQLiteDatabase db, int level) {
        // Levels 1 and 2 wipe every my station row; every other level uses BaseTable's handling.
        switch (level) {
            case 1 :
            case 2 :
                clearAll();
                break;
            default :
                super.resetToLevel(db, level);
                break;
            
        }
    }
    
    @Override
    public Object findOne(String selection) {
        return loadStation(selection);
    }
    
    /**
     * returns station by stationID if exists
     * 
     * @param stationId
     * @return
     */
    public Station findByStationId(String stationId) {
        // station_id is a column of mystation_view, not of my_station, so this selection only
        // works because the lookup reads the view.
        String selection = "station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(stationId));
        return  loadStation(selection);
    }
    
    /**
     * returns a full populated station object
     * 
     * @param selection
     * @return
     */
    public Station loadStation(String selection) {
        // The view carries no seeds, so they are loaded separately. A missing station returns null
        // and skips that lookup.
        Station station = (Station) super.findOne(selection);
        if (station != null) {
            station.setSeeds(PersonalStationSeedTable.getInstance().getSeedsForStation(station.getStationId()));
        }
        return station;
    }
    
    /**
     * @return all my stations as array list
     */
    public ArrayList <Station> getAllStations() {
        ArrayList <Station> list = new ArrayList <Station>();
        return fillList(null, list);
    }
 
    /**
     * @return my stations whose station type is "01"
     */
    public ArrayList<Station> getUserStations() {
        ArrayList<Station> list = new ArrayList<Station>();
        Cursor cursor = null;
        try {
            // Reads every row and keeps type '01' in Java. Any exception is printed, and the rows
            // gathered so far are returned.
            cursor = queryWhere(null);
            
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Station model = cursorToStation(cursor);
                    if (model != null && "01".equals(model.getStationType())) {
                        list.add(model);
                    }
                } while(cursor.moveToNext());
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return list;
    }
    
    /**
     * queries the my station view; the columns argument is ignored
     */
    public Cursor queryMyStations(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Null columns makes the query return every view column.
        return db.query("mystation_view", null, selection, selectionArgs, null, null, orderBy);
    }
    
    /**
     * Among stations in my stations, selects the longest name that starts with the bound value.
     * The bare name column takes its value from the row with that maximum length. LIKE with the
     * trailing '%' matches by prefix, case-insensitively for ASCII in SQLite.
     */
    private static String nameQuery = "SELECT s.name from ( "
        + "SELECT max(length(st.station_station_name)) as counter, st.station_station_name as name"
        + " from station st "
        + " INNER JOIN my_station ms"
        + " on ms.mystation_station_id = st.station_id"
        + " AND st.station_station_name like(?) "
        + " ORDER BY station_station_name DESC limit 1 " + " "
        + " ) s ";
    
    /**
     * returns unique station name for this sessions station 
     * to prevent storing same name on db twice
     * @param stationName Name for new station
     * @return new unique name for the station
     */
    public String uniqueStationName(String stationName) {

        SQLiteStatement statement = null;
        try {
            statement = DatabaseManager.getInstance().getDatabase().compileStatement(nameQuery);
            statement.bindString(1, stationName + "%");

            // The aggregate always yields one row, so when nothing matches the result is null and
            // stationName is returned unchanged.
            String original = statement.simpleQueryForString();

            if (original != null) {
                // Example: with 'Rock' stored, 'Rock' becomes 'Rock 2'. With 'Rock 3' stored it
                // becomes 'Rock 4'. With 'Rockabilly' or 'Rock Classic' stored, no trailing number
                // is parsed, count stays 1, and the result is 'Rock 2'.
                if (original.contentEquals(stationName)) {
                    stationName = stationName + " " + 2;
                } else {
                    String[] strings = original.split(" ");
                    int count = 1;
                    if (strings.length > 1) {
                        try {
                            count = Integer.parseInt(strings[strings.length - 1]);
                        } catch (NumberFormatException e) {
                            // not a number
                        }
                    }
                    stationName = stationName + " " + (count + 1);
                }
            }
        } catch (Exception e) {
            // Any failure returns null instead of a name.
            Logger.error(TAG, "getNewNameForStation",  "Error in updateStation SINGLE: " + e.getMessage());
            stationName = null;
        } 
        return stationName;
    }
    
    protected Station cursorToStation(Cursor cursor) {
        Station station = Station.fromCursor(cursor);
        if (station != null) {
            // Every station read through this table is given status 1.
            station.setStatus(1);
        }
        return station;
    }
    
    /**
     * inserts a unique station into the database
     * @param station Station to insert
     * @param notify True if want to nofity change about uri
     * @return id of inserted item
     */
    public long insertStation(Station station, boolean notify) {
        ContentValues values = new ContentValues();
        // Renames only when another station already uses the title and this station's id is not
        // stored yet, so re-inserting a known station keeps its name.
        if (StationTable.getInstance().hasStationName(station.getStationTitle())
                && !StationTable.getInstance().exists(station.getStationId())) {
            String name = uniqueStationName(station.getStationTitle());
            station.setStationTitle(name);
            values.put("station_station_name", name);
        } else {
            values.put("station_station_name", station.getStationTitle());
        }
        
        // Type '02' stations are also written to the station table before their my station row.
        if (station.isType02()) {
            StationTable.getInstance().insertStation(station, notify);
        }
        
        // New stations get one more than the current highest ordinal, so they sort last. Example:
        // with ordinals 1 to 5 stored, the new one gets 6.
        int order = maxAll("mystation_ordinal") + 1;
        station.setLimit(order);

        // Calls the BaseTable insert directly, because this class's insertModel override routes
        // back here and would recurse.
        long id = super.insertModel(station, notify);

        // Seeds are written only when the station has at least one artist.
        if (station.getArtists().size() > 0) {
            PersonalStationSeedTable.getInstance().insertAll(station.getSeeds());
        }

        return id;
    }
    
    /**
     * insert a station into database
     * 
     * @param station
     * @return id of inserted item
     */
    @Override
    public long insertModel(Object station, boolean notify) {
        // Generic inserts made through BaseTable land here, so renaming and ordinal assignment
        // always apply.
        return insertStation((Station) station, notify);
    }
    
    /**
     * inserts stations in database
     * 
     * @param stations
     * @return number of items inserted
     */
    public int insertStations(Collection<Station> stations) {
        int count = 0;
        try {
             // The whole batch shares one transaction. If an exception occurs,
             // setTransactionSuccessful is skipped and the batch is rolled back when the
             // transaction ends.
             DatabaseManager.getInstance().beginTransaction();
             for (Station station : stations) {
                // if not already present
                if (!containsStation(station.getStationId())) {
                    // insert
                    long inserted = insertModel(station);
                    if (inserted >= 0) {
                        count++;
                    }
                }
            }
            DatabaseManager.getInstance().setTransactionSuccessful();
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().endTransaction();
        }
        
        return count;
    }
    
    /**
     * updates ordinal of station
     * 
     * @param stationId
     * @return
     */
    public boolean updateOrdinal(String stationId, int ordinal) {
        // Inverts the given position against countDistinctAll. Example: if that returns 5,
        // position 0 stores ordinal 5 and position 4 stores 1.
        ordinal = countDistinctAll() - ordinal;
        ContentValues values = new ContentValues();
        values.put("mystation_ordinal", Integer.valueOf(ordinal));
        String whereClause = "mystation_station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(stationId));
        return (updateRows(values, whereClause) > 0);
    }
    
    /**
     * check if station is in  my stations
     * 
     * @param stationId
     * @return true if station is added
     */
    public boolean isInMyStations(String stationId) {
        boolean onMyStations = false;
        try {
            final SQLiteStatement statement = DatabaseManager.getInstance().getDatabase().compileStatement(
                    "SELECT count(mystation_station_id) from my_station WHERE mystation_station_id = ? ");
            statement.bindString(1, stationId);
            
            // Any error is logged and reported as not in my stations.
            long count = statement.simpleQueryForLong();
            onMyStations = count > 0;
            
        } catch (Exception e) {
            Logger.error(TAG, "isStationInMyStations",  "Error in isStationInFavorites: " + e.getMessage());
        } 
        return onMyStations;
    } 
    
    /**
     * @return count of all my stations
     */
    public int countMyStations() {
        final SQLiteStatement statement = DatabaseManager.getInstance().getDatabase()
                .compileStatement("SELECT count(mystation_station_id) from my_station");
        return (int) statement.simpleQueryForLong();
    }

    /**
     * @param stationId
     * @return true if my station table contains this station
     */
    public boolean containsStation(String stationId) {
        // Like findByStationId, this filters on station_id, which exists only in the view.
        String selection = "station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(stationId));
        return countWhere(selection) > 0;
    }
    
    /**
     * check if there is a station with this name in 
     * database 
     * 
     * @param name station name
     * @return true if there is a station with name
     */
    public boolean hasStationName(String name) {
        return countByColumn("station_station_name", name)  > 0;
    } 
    
    @Override
    public Uri[] getNotifyUris() {
        return uris;
    }
}
