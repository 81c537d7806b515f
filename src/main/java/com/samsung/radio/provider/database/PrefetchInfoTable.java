/*
 * Stores, looks up and prunes cache records for prefetched and offline track files, one row per
 * station, track, bitrate and offline flag. Rows are written from a CachedTrack through toValues
 * and read back through toPrefetchInfo. Reading back needs columns that only prefetch_info_view
 * supplies, by joining each row to its station. The delete queries pick ids from that view, so
 * they can filter on station data such as the current track, and then delete those ids. onUpgrade
 * applies schema changes per database version, and version 57 rebuilds the table from
 * columnDefinitions.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.Track;
import com.samsung.radio.service.cache.CachedTrack;
import com.samsung.radio.service.crypto.CryptoFactory;
import com.samsung.radio.util.Logger;

public class PrefetchInfoTable extends BaseTable {

    /**
     * Created when the class loads and returned by every getInstance call.
     */
    private static PrefetchInfoTable instance = new PrefetchInfoTable();
    
    @Override
    public String getWhereClause(Object object) {
        return toWhereClause((CachedTrack) object);
    }

    @Override
    public ContentValues toContentValues(Object modelData) {
        return toValues((CachedTrack) modelData);
    }

    @Override
    protected Object fromCursor(Cursor c) {
        return toPrefetchInfo(c);
    }

    public static PrefetchInfoTable getInstance() {
        return instance;
    }

    private PrefetchInfoTable() {
    }

    /**
     * Shared by createTable and migrateFromTemp, so a rebuilt table has the same schema as a new
     * one. ON CONFLICT IGNORE makes SQLite drop an insert that repeats an existing station, track,
     * bitrate and offline combination instead of failing. Rows holding NULL in any of those
     * columns never count as duplicates. last_access_time defaults to Unix seconds at insert time.
     */
    private static final String columnDefinitions =
        " (" +
          "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
          "station_id TEXT, " +
          "track_id TEXT, " +
          "prefetch_path TEXT, " +
          "prefetch_start_time INTEGER, " +
          "prefetch_start_byte_offset INTEGER, " +
          "prefetch_len INTEGER, " +
          "prefetch_len_bytes INTEGER, " +
          "prefetch_next_chunk_offset INTEGER, " +
          "is_full_prefetched INTEGER, " +
          "bitrate INTEGER, " +
          "is_offline_track INTEGER, " +
          "encrypt_type INTEGER DEFAULT " + CryptoFactory.Algorithm.INVALID.getType() + "," +
          "last_access_time INTEGER DEFAULT (strftime('%s','now')), " +
          "UNIQUE(station_id, track_id, bitrate, is_offline_track) ON CONFLICT IGNORE);";

    @Override
    public void createTable(SQLiteDatabase dbObj, boolean ifNotExists) {
        dbObj.execSQL("CREATE TABLE "
                + (ifNotExists ? "IF NOT EXISTS " : "")
                + "prefetch_info" + columnDefinitions);
    }

    @Override
    public void onCreate(SQLiteDatabase dbObj) {
        // The LEFT OUTER JOIN keeps prefetch rows whose station has no match in all_station_view,
        // with their station columns and is_current_track left NULL. Otherwise is_current_track is
        // 1 when the station's station_track_id equals this row's track_id, and 0 when it differs.
        dbObj.execSQL("CREATE VIEW prefetch_info_view AS SELECT "
            + " P._id, S.station_station_name, S.station_ordinal, S.track_type, S.genre_is_visible, S.station_staying_time,"
            + " station_track_id=P.track_id AS is_current_track"
            + ", P.*"
            + " FROM prefetch_info"
            + " AS P "
            + " LEFT OUTER JOIN all_station_view"
            + " AS S "
            + " ON P.station_id"
            + "=S.station_id");
    }

    @Override
    public void onPostUpgrade(SQLiteDatabase dbObj) {
    }

    @Override
    public void onPostCreate(SQLiteDatabase dbObj) {
        dbObj.execSQL("DROP VIEW prefetch_info_view;");
        
    }

    @Override
    public void onPreUpgrade(SQLiteDatabase arg0) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sQuery = null;
        boolean needReload = false;
        // Walks each version after oldVersion up to newVersion. Going from 12 to 50 runs the
        // statements for 13, 22 and 48 in that order, while going from 56 to 60 rebuilds at 57 and
        // stops.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch(i) {
                case 13:
                    sQuery = "ALTER TABLE prefetch_info ADD COLUMN prefetch_next_chunk_offset INTEGER "; 
                    break;
                case 22:
                    sQuery = "DROP TRIGGER tr_last_update_time;";
                    break;
                case 48:
                    sQuery = "ALTER TABLE prefetch_info ADD COLUMN is_offline_track INTEGER "; 
                    break;
                case 57:
                    // rebuild the table; later versions are not applied one by one after this
                    migrateFromTemp(db);
                    needReload = true;
                    break;
                default:
                    break;
            }
            if(sQuery != null) {
                Logger.info(TAG, "updateTable", "updating version(" + i + ") is applied. ");
                Logger.debug(TAG, "updateTable", "sql - " + sQuery);
                // A failing statement is only logged, so later versions still run; for example,
                // DROP TRIGGER at 22 fails when the trigger does not exist, and the upgrade goes
                // on.
                try {
                    db.execSQL(sQuery);
                } catch (Exception e) {
                    Logger.debug(TAG, "updateTable", "error while updating. e - " + e.toString());
                }
                
            }
            if(needReload) {
                break;
            }
            // Cleared so that a version with no case does not re-run the previous version's
            // statement.
            sQuery = null; 
        }

    }

    public void migrateFromTemp(SQLiteDatabase dbObj) {
        // The carried column list names every data column but leaves out _id.
        rebuildTable(dbObj, "temp_prefetch", columnDefinitions, 
                "station_id, track_id, bitrate, prefetch_path, prefetch_start_time, prefetch_start_byte_offset, "
                + "prefetch_len, prefetch_len_bytes, prefetch_next_chunk_offset, is_full_prefetched, last_access_time, "
                + "is_offline_track, encrypt_type");
    }
        
    /**
     * Deletes rows last accessed more than olderThanSec before now(), but only streaming rows that
     * are not the station's current track and whose station has track_type 0. Rows with no
     * matching station have NULL in those view columns, so the tests fail and the rows are kept.
     * With olderThanSec 3600 and now() 10000, a row accessed at 6000 is removed and one at 7000 is
     * kept.
     */
    public int deleteStale(int olderThanSec) {
        return deleteWhere("_id IN ("
                + "SELECT _id FROM " + getViewName()
                + " WHERE is_current_track = 0"
                + " AND is_offline_track=0"
                + " AND track_type=0"
                + " AND last_access_time < (" + now() + "-" + olderThanSec + "))" ) ;
    }
    
    /**
     * Removes only the offline rows of the given station. A null stationId becomes the text 'null'
     * through String.valueOf, so it matches only that literal.
     */
    public int deleteByStation(String stationId) {        
        return deleteWhere("_id IN ("
                + "SELECT _id FROM " + getViewName()
                + " WHERE is_offline_track = 1"
                + " AND station_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(stationId)) + ")" ) ;
    }

    /**
     * Removes the offline rows of every station and leaves streaming prefetch rows in place.
     */
    public int deleteAllOffline() {        
        Logger.error(TAG, "deleteAllStationPrefetchInfo", "delete all!");
        return deleteWhere("_id IN ("
                + "SELECT _id FROM " + getViewName()
                + " WHERE is_offline_track = 1 )" ) ;
    }
    
    public int deleteTrack(String stationId, String trackId, long bitrate, boolean isOffline) {
        // toWhereClause reads only the station, track, bitrate and offline flag, so a default
        // model holding just those fields is enough to pick the row.
        return deleteModel(CachedTrack.createDefault(stationId, trackId, bitrate, isOffline));
    }

    /**
     * Stamps last_access_time with now() on the row matching ct's key, which keeps that row out of
     * deleteStale's cutoff for longer. Returns false for a null model or when no row matched.
     */
    public boolean touch(CachedTrack ct) {
        boolean bRet = false;
        if(ct == null) {
            Logger.error(TAG, "touchPrefetchInfo", "model null!");
        } else {
            ContentValues values = new ContentValues();
            values.put("last_access_time", now());
            if (updateModel(values, ct) > 0) {
                bRet = true;
            }
        }

        return bRet;
    }
    
    public CachedTrack findByTrack(Track trk, boolean isOffline) {
        return queryTrack(trk.getStationId(), trk.getTrackId(), trk.getBitrate(), isOffline);
    }
    
    public CachedTrack queryTrack(String stationId, String trackId, long bitrate, boolean isOffline) {
        
        // The quoted bitrate still matches the INTEGER column, because SQLite applies the column's
        // numeric affinity to the literal. The offline flag is stored as 1 or 0.
        String where = "station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(stationId)) + " AND "
                    + "track_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(trackId)) + " AND "
                    + "bitrate='" + bitrate + "' AND "
                    + "is_offline_track=" + (isOffline ? 1 : 0);
        
        return (CachedTrack) findOne(where);
    }

    public long getPrefetchLenBytes(String stationId) {
        return sumWhere("prefetch_len_bytes", stationId);
    }

    @Override
    public Uri[] getNotifyUris() {
        return null;
    }
    
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    protected int getParamCount() {
        return 3;
    }
    @Override
    public String getTableName() {
        return "prefetch_info";
    }
    
    /**
     * Besides building the values, it stamps the model itself with now() when its last access time
     * is zero or negative. The caller's object and the stored row then carry the same time.
     */
    public ContentValues toValues(CachedTrack data) {
        ContentValues values = new ContentValues();
        values.put("station_id", data.getStationId());
        values.put("track_id", data.getTrackId());
        values.put("prefetch_path", data.getFilePath());
        values.put("prefetch_start_time", data.getPrimaryOffset());
        values.put("prefetch_start_byte_offset", data.getStartOffset());
        values.put("prefetch_len", data.getSecondaryOffset());
        values.put("prefetch_len_bytes", data.getLength());
        values.put("is_full_prefetched", data.getCached());
        values.put("bitrate", data.getBitrate());
        values.put("encrypt_type", data.getAlgorithm().getType());
        values.put("prefetch_next_chunk_offset", data.getReadOffset());
        values.put("is_offline_track", data.getOffline());
        if( data.getLastAccessTime() <= 0 ) {
            data.setLastAccessTime(now());
        }
        values.put("last_access_time", data.getLastAccessTime());
        return values;

    }

    /**
     * Returns null for a null model; otherwise it matches the same four key columns as queryTrack.
     */
    public String toWhereClause(CachedTrack data) {

        if (data == null) {
            return null;
        }

        return "station_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(data.getStationId())) + " AND "
                + "track_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(data.getTrackId())) + " AND "
                + "bitrate='" + data.getBitrate() + "' AND "
                + "is_offline_track=" + (data.getOffline() ? 1 : 0);
    }

    /**
     * The cursor row must carry is_current_track, genre_is_visible and track_type, which exist in
     * prefetch_info_view but not in the prefetch_info table.
     */
    protected CachedTrack toPrefetchInfo(Cursor c) {
        final String stationId = c.getString(c.getColumnIndex("station_id"));
        final String trackId = c.getString(c.getColumnIndex("track_id"));
        final String path = c.getString(c.getColumnIndex("prefetch_path"));
        final long startTime = c.getLong(c.getColumnIndex("prefetch_start_time"));
        final long startByte = c.getLong(c.getColumnIndex("prefetch_start_byte_offset"));
        final long len = c.getLong(c.getColumnIndex("prefetch_len"));
        final long len_byte = c.getLong(c.getColumnIndex("prefetch_len_bytes"));
        final boolean isFullPrefetched = c.getInt(c.getColumnIndex("is_full_prefetched")) != 0;
        final long bitRate = c.getLong(c.getColumnIndex("bitrate"));
        final long lastAccessTime = c.getLong(c.getColumnIndex("last_access_time"));
        final boolean isCurrent = c.getInt(c.getColumnIndex("is_current_track")) == 1;
        final int algorithm = c.getInt(c.getColumnIndex("encrypt_type"));
        final boolean isFamiliar = (c.getInt(c.getColumnIndex("genre_is_visible")) == 1) ? true : false;
        final long next_offset = c.getLong(c.getColumnIndex("prefetch_next_chunk_offset"));
        // A next-chunk offset of zero or less falls back to the byte length, so a row with offset
        // 0 and 5000 bytes gets a read offset of 5000.
        final long read_offset = next_offset > 0 ? next_offset : len_byte;
        final String encryptionKey = c.getString(c.getColumnIndex("track_type"));
        
        final int is_offline_col = c.getInt(c.getColumnIndex("is_offline_track"));
        final boolean isOffline = is_offline_col == 0 ? false : true;
        
        CachedTrack pi = CachedTrack.create(stationId, trackId, path, startTime, startByte, len, len_byte, bitRate, isOffline, encryptionKey);
        
        // When create returns null, the setters are skipped and null is returned.
        // secondsSinceAccess is now() minus the stored time, for example 10000 - 9400 = 600.
        if (pi != null) {
            pi.setCached(isFullPrefetched);
            pi.setLastAccessTime(lastAccessTime);
            pi.setSecondsSinceAccess(now() - lastAccessTime);
            pi.setCurrentTrack(isCurrent);
            pi.setAlgorithm(CryptoFactory.Algorithm.getAlgorithm(algorithm));
            pi.setGenreVisible(isFamiliar);
            pi.setReadOffset(read_offset);
            pi.setOffline(isOffline);
            pi.setEncryptionKey(encryptionKey);
        }

        return pi;
    }

    @Override
    public String getViewName() {
        return "prefetch_info_view";
    }
}
