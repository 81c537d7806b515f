/*
 * Keeps one row per station, track and bitrate that describes a preview file. PrefetchEntry
 * objects go into rows through toValues and come back through toPreviewTrack. toWhereClause
 * matches rows on those three key columns, and removeTrack deletes by the same key. getViewName
 * returns the table name, so reads go to the table itself.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.service.cache.PrefetchEntry;

public class PreviewTrackTable extends BaseTable {

    /**
     * Created when the class loads and returned by every getInstance call.
     */
    private static PreviewTrackTable instance = new PreviewTrackTable();

    @Override
    public String getWhereClause(Object object) {
        return toWhereClause((PrefetchEntry) object);
    }

    @Override
    protected ContentValues toContentValues(Object modelData) {
        return toValues((PrefetchEntry) modelData);
    }
    
    @Override
    protected Object fromCursor(Cursor c) {
        return toPreviewTrack(c);
    }
    
    public static PreviewTrackTable getInstance() {
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase dbObj, boolean ifNotExists) {
        // ON DELETE CASCADE removes the matching preview rows when a station or track row is
        // deleted, provided SQLite foreign key enforcement is on for the connection. ON CONFLICT
        // IGNORE drops inserts that repeat an existing key.
        dbObj.execSQL("CREATE TABLE "
                + (ifNotExists ? "IF NOT EXISTS " : "")
                + "preview_track"
                + " ("
                + "_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "station_id TEXT, "
                + "track_id TEXT, "
                + "bitrate INTEGER, "
                + "path TEXT, "
                + "start_time INTEGER, "
                + "start_time_byte INTEGER, "
                + "length INTEGER, "
                + "length_byte INTEGER, "
                + "FOREIGN KEY(track_id) REFERENCES track(track_id)  ON DELETE CASCADE,"
                + "FOREIGN KEY(station_id) REFERENCES station(station_id)  ON DELETE CASCADE,"
                + "UNIQUE(station_id, track_id, bitrate) ON CONFLICT IGNORE);"
        );
    }

    @Override
    public void onCreate(SQLiteDatabase dbObj) {
    }

    @Override
    public void onPostUpgrade(SQLiteDatabase dbObj) {
    }

    @Override
    public void onPostCreate(SQLiteDatabase dbObj) {
    }

    @Override
    public void onPreUpgrade(SQLiteDatabase arg0) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    @Override
    public boolean isAvailable() {
        return true;
    }
    
    @Override 
    public String getTableName() {
        return "preview_track";
    }

    @Override
    public String getViewName() {
        return "preview_track";
    }

    @Override
    public Uri[] getNotifyUris() {
        return null;
    }

    @Override
    protected int getParamCount() {
        return 2;
    }

    /**
     * The column pairing must stay in step with toPreviewTrack: start_time holds getSize,
     * start_time_byte getOriginalSize, length getMinSize and length_byte getExtra.
     */
    protected ContentValues toValues(PrefetchEntry data) {
        ContentValues values = new ContentValues();
        values.put("station_id", data.getStationId());
        values.put("track_id", data.getTrackId());
        values.put("path", data.getPath());
        values.put("bitrate", data.getBitrate());
        values.put("start_time", data.getSize());
        values.put("start_time_byte", data.getOriginalSize());
        values.put("length", data.getMinSize());
        values.put("length_byte", data.getExtra());
        return values;
    }

    /**
     * Returns null for a null entry. A null station or track id is escaped as the text 'null', and
     * bitrate is written unquoted.
     */
    public String toWhereClause(PrefetchEntry data) {
        if (data == null) {
            return null;
        }
        return "station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(data.getStationId()))
                + " AND track_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(data.getTrackId()))
                + " AND bitrate=" + data.getBitrate();
    }
    
    protected PrefetchEntry toPreviewTrack(Cursor c) {
        final String station_id = c.getString(c.getColumnIndex("station_id"));
        final String track_id = c.getString(c.getColumnIndex("track_id"));
        final String path = c.getString(c.getColumnIndex("path"));
        final long bitrate = c.getLong(c.getColumnIndex("bitrate"));
        final long start = c.getLong(c.getColumnIndex("start_time"));
        final long start_byte = c.getLong(c.getColumnIndex("start_time_byte"));
        final long len = c.getLong(c.getColumnIndex("length"));
        final long len_byte = c.getLong(c.getColumnIndex("length_byte"));

        // The four numeric columns go to create in table order, followed by bitrate. path is not a
        // create argument, so it is set afterwards.
        PrefetchEntry pti = PrefetchEntry.create(station_id, track_id, start, start_byte, len, len_byte, bitrate);
        pti.setPath(path);
        return pti;
    }

    // deletes the matching rows; true if any row was removed
    public boolean removeTrack(String stationId, String trackId, long bitrate) {
        return deleteWhere("station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(stationId))
                + " AND track_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(trackId))
                + " AND bitrate=" + bitrate) > 0;

    }

}
