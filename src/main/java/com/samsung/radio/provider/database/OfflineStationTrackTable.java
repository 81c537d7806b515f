/*
 * Keeps offline copies of station tracks, extending the station track table with an integer status
 * column and keying rows to the offline_station table through a single eagerly built instance.
 * trackToValues and readTrack carry that status through the Track's position field on write and
 * read. The update methods change the status for one track, one station, a list of tracks or the
 * whole table, and countByStatus counts a station's rows. onUpgrade applies schema steps version
 * by version and stops after any step that creates or recreates the table.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.Track;
import com.samsung.radio.provider.RadioContract.OfflineStations;
import com.samsung.radio.util.Logger;

import java.util.Collection;

public class OfflineStationTrackTable extends StationTrackTable {
    private static final String TAG = OfflineStationTrackTable.class.getSimpleName();
    /**
     * Created when the class loads; the private constructor keeps it the only instance, reached
     * through getInstance.
     */
    private static OfflineStationTrackTable instance = new OfflineStationTrackTable();

   private OfflineStationTrackTable() {
        // Registers change notification for the offline stations path, the same path
        // OfflineStationTable registers.
        notifyChangeFor("com.samsung.radio.provider", OfflineStations.getPath());
    };

    @Override
    public ContentValues toContentValues(Object track) {
        // The cast throws ClassCastException for anything other than a Track.
        return trackToValues((Track) track);
    }

    @Override
    protected Track fromCursor(Cursor cursor) {
        return readTrack(cursor);
    }

    public static OfflineStationTrackTable getInstance() {
        return instance;
    }

    @Override
    protected String getStationKeyColumn() {
        return "offline_station_id";
    }
    
    @Override
    protected String getStationTable() {
        return "offline_station";
    }

    @Override
    protected String extraColumnDefs() {
        // Trailing comma because this text is spliced into a longer column list; new rows start
        // with status 0.
        return "offline_station_track_status INTEGER default 0,";
    }

    @Override
    public String getViewName() {
        return "offline_station_track_view";
    }

    @Override
    public Uri[] getNotifyUris() {
        return null;
    }

    @Override
    public String getTableName() {
        return "offline_station_track";
    }

    @Override
    public void onPostCreate(SQLiteDatabase db) {
        // Drops offline_station_track_view, which OfflineStationTable's view joins as T to get
        // each station's current track.
        db.execSQL("DROP VIEW IF EXISTS offline_station_track_view;");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        boolean applied= false;
        boolean recreated = false;
        // Example: from 50 to 62, version 53 drops and recreates the table and the loop ends, so
        // the ALTER for 62 does not run in that pass; from 41, version 42 ends it at once.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            applied = false;
            switch (version) {
                case 42:
                    createTable(db, true);
                    applied = true;
                    recreated = true;
                    break;
                case 45:
                    dropTable(db, true);
                    createTable(db, true);
                    applied = true;
                    recreated = true;
                    break;
                case 53:
                    dropTable(db, true);
                    createTable(db, true);
                    applied = true;
                    recreated = true;
                    break;
                case 62:
                    db.execSQL("ALTER TABLE offline_station_track"
                                    + " ADD COLUMN offline_station_track_status"
                                    + " INTEGER default 0");
                    applied = true;
                    break;
                default:
                    break;
            }
            if (applied) {
                Logger.info(TAG, "updateTable", "updating version(" + version + ") is applied. ");
            }
            // stop once the table has been (re)created
            if (recreated) {
                break;
            }
        }
    }
    
    @Override
    protected String conflictAction() {
        return "REPLACE";
    }

    /**
     * Build the content values for this track, as appropriate for a station track in the offline database
     * @param track Track
     * @return ContentValues
     */
    @Override
    public ContentValues trackToValues(Track track) {
        ContentValues values = super.trackToValues(track);
        // The status travels in the Track's position field; readTrack reads it back into the same
        // field, so both must change together.
        values.put("offline_station_track_status", track.getPosition());
        return values;
    }
    
    /**
     * Read a track's attributes from the cursor, including its offline status if present
     * 
     * @param cursor Cursor
     * @return Track
     */
    @Override
    protected Track readTrack(Cursor cursor) {
        Track track = super.readTrack(cursor);
        int index = cursor.getColumnIndex("offline_station_track_status");
        // A cursor without this column gives -1, leaving position as the superclass set it.
        if (index >= 0) {
            track.setPosition(cursor.getInt(index));
        }
        return track;
    }

    public void updateStatusForStation(String stationId, int status) {
        ContentValues values = new ContentValues();
        values.put("offline_station_track_status", status);
        // A null or empty id updates every row in the table, not none.
        if (stationId == null || stationId.isEmpty()) {
            updateRows(values, null);
        } else {
            String whereClause = "stationtrack_station_id="
                            + quoteSql(stationId);
            updateRows(values, whereClause);
        }
    }
    
    public void updateStatusForTracks(Collection<Track> list, int status) {
        ContentValues values = new ContentValues();
        values.put("offline_station_track_status", status);
        updateAllWhere(values, list, null);
    }
    
    public int updateStatus(String stationId, String trackId, int status) {
        ContentValues values = new ContentValues();
        values.put("offline_station_track_status", status);
        // A null id becomes the literal 'null' and matches only rows storing that text.
        String whereClause = "stationtrack_station_id=" + quoteSql(stationId) 
                        + " AND stationtrack_track_id=" + quoteSql(trackId);
        return updateRows(values, whereClause);
    }
    
    public int countByStatus(String stationId, int status) {
        // -1 counts all of the station's tracks whatever their status; any other value, such as 2,
        // adds "AND offline_station_track_status=2".
        if (status == -1) {
            String whereClause = "stationtrack_station_id="
                            + quoteSql(stationId);
            return countWhere(whereClause);
        } else {
            String whereClause = "stationtrack_station_id="
                            + quoteSql(stationId)
                            + " AND "
                            + "offline_station_track_status"
                            + "="
                            + status;
            return countWhere(whereClause);
        }
    }

    /** Quotes a value as an SQL string literal, writing null as 'null'. */
    private static String quoteSql(String value) {
        // sqlEscapeString wraps the value in single quotes and doubles any inner quote, so it's
        // becomes 'it''s'.
        return value == null ? "'null'" : DatabaseUtils.sqlEscapeString(value);
    }
}
