/*
 * Persists favorite tracks in the favorite_track SQLite table, one row per track-and-station pair,
 * through a single shared instance built on BaseTable. Track models become column values in
 * toContentValues and are rebuilt in fromCursor, while key-based where clauses built with quote
 * drive lookups, deletes and updates. deleteExcept prunes every row not in a given set, and above
 * 300 items it compares against keys staged in a temporary table. updateFlags rewrites the
 * seed-usable and purchasable flags in batches grouped by value. Schema creation and
 * version-by-version upgrades are handled here as well.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.Track;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.util.DateUtils;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FavoriteTrackTable extends BaseTable<Track>
{
    private static final String TAG = FavoriteTrackTable.class.getSimpleName();
    /**
     * Eagerly built sole instance; the private constructor keeps other instances from being
     * created, so callers reach the table through getInstance.
     */
    private static FavoriteTrackTable INSTANCE = new FavoriteTrackTable();
    /**
     * Returned as is by getNotifyUris, so the set covers both the favorite-track URI and the
     * play-history URI.
     */
    private static final Uri[] URIS = new Uri[] {
        RadioContract.FavoriteTracks.getUri(), RadioContract.PlayHistory.getUri()
    };

    public static FavoriteTrackTable getInstance() {
        return INSTANCE;
    }

    private FavoriteTrackTable() {
        notifyChangeFor("com.samsung.radio.provider", RadioContract.FavoriteTracks.getPath());
    }

    /**
     * @param trackId
     * @param stationId
     * @return deleted count
     */
    public int deleteTrack(String trackId, String stationId) {
        // Matches the exact track-and-station pair, so because of the UNIQUE constraint this
        // removes at most one row; deleteByTrackId below removes the track under every station.
        return super.deleteWhere("favoritetrack_track_id=" + quote(trackId) + " and favoritetrack_station_id="
                + quote(stationId));
    }

    public int deleteByTrackId(String trackId) {
        return super.deleteWhere("favoritetrack_track_id=" + quote(trackId));
    }

    private static String quote(Object value) {
        // sqlEscapeString wraps the text in single quotes and doubles embedded quotes, so O'Neil
        // becomes 'O''Neil'. String.valueOf turns a null argument into the text null, so a null id
        // is compared with that four-letter string rather than with SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public Cursor query(String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Reads the raw table directly through DatabaseManager, passing the caller's projection,
        // selection, arguments and sort order unchanged, with no grouping or having clause.
        return DatabaseManager.getInstance().getDatabase()
                .query("favorite_track", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    protected int getParamCount() {
        return 1;
    }

    public ArrayList<Track> getAll() {
        return fillList((String)null, new ArrayList<Track>());
    }

    // -------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------

    @Override
    public void createTable(SQLiteDatabase db, boolean createIfExists) {
        // Passing true for createIfExists adds IF NOT EXISTS, so the statement does nothing when
        // the table exists; with false it throws in that case. The UNIQUE pair with ON CONFLICT
        // IGNORE makes inserting an existing track and station a silent no-op that keeps the old
        // row.
        String createQuery = "CREATE TABLE "
                + (createIfExists ? "IF NOT EXISTS " : "")
                + "favorite_track (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "favoritetrack_track_id TEXT, "
                + "favoritetrack_station_id TEXT,"
                + "favoritetrack_title TEXT, "
                + "favoritetrack_artist_id TEXT, "
                + "favoritetrack_artist_name TEXT, "
                + "favoritetrack_artists TEXT, "
                + "favoritetrack_date INTEGER, "
                + "favoritetrack_date_text TEXT, "
                + "favoritetrack_explicit INTEGER DEFAULT 0, "
                + "favoritetrack_purchasable TEXT DEFAULT '0', "
                + "favoritetrack_seedusable TEXT DEFAULT '0', "
                + "UNIQUE( favoritetrack_track_id, favoritetrack_station_id)"
                + " on conflict ignore "
                + " )";
        db.execSQL(createQuery);
    } // end of createTable()

    @Override
    public void onPostCreate(SQLiteDatabase db) {

    } // end of postCreate()

    @Override
    public void onPreUpgrade(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int from, int to) {
        // Applies each intermediate version in order: upgrading from 2 to 30 runs ver 3 through
        // 30, hitting case 3 and then case 26, while versions without a case leave sql null and do
        // nothing.
        for (int ver = from + 1; ver <= to; ver++) {
            String sql = null;
            switch (ver) {
                case 3:
                    sql = "ALTER TABLE favorite_track" +
                    " ADD COLUMN "
                    + "favoritetrack_seedusable TEXT default '0'";
                    break;
                case 26:
                    // favoritetrack_artists
                    sql = "ALTER TABLE favorite_track ADD COLUMN favoritetrack_artists TEXT";
                    clearAll();
                    break;
            }

            if (sql != null) {
                Logger.info(TAG, "updateTable", "updating version(" + ver + ") is applied. ");
                Logger.debug(TAG, "updateTable", "sql - " + sql);
                // A failing ALTER, for instance when createTable already added the column, is only
                // logged at debug level, so the loop goes on to later versions instead of aborting
                // the upgrade.
                try {
                    db.execSQL(sql);
                } catch (Exception e) {
                    Logger.debug(TAG, "updateTable", "error while updating. e - " + e.toString());
                }
            }
        }
    }

    // end of
    // onUpgrade()

    @Override
    public void onPostUpgrade(SQLiteDatabase db) {

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void resetToLevel(SQLiteDatabase db, int level) {
        // Levels 1 and 2 call clearAll on this table, and any other level falls back to the
        // base-class behavior.
        switch (level) {
            case 1:
            case 2:
                clearAll();
                break;

            default:
                super.resetToLevel(db, level);
                break;
        }
    }

    @Override
    public String getTableName() {
        return "favorite_track";
    }

    @Override
    public String getViewName() {
        return "favorite_track";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Uri[] getNotifyUris() {
        return URIS;
    }

    public Track getTrack(String trackId, String stationId) {
        // Uses the same track-and-station key as buildWhereClause, so at most one row can match
        // under the UNIQUE constraint.
        return findOne("favoritetrack_track_id=" + quote(trackId) + " AND favoritetrack_station_id=" + quote(stationId));
    }

    @Override
    public String getWhereClause(Track model) {
        // Delegates so that model-based lookups and updates share buildWhereClause's key,
        // including its null result for a null model.
        return buildWhereClause(model);
    }

    @Override
    public ContentValues toContentValues(Track model) {
        // A track without an id yields null instead of values, so callers must handle a null
        // result.
        ContentValues values = null;
        String trackId = model.getTrackId();
        if (trackId != null) {
            String stationId = model.getStationId();
            values = new ContentValues();
            values.put("favoritetrack_track_id", trackId);
            values.put("favoritetrack_station_id", stationId);
            values.put("favoritetrack_title", model.getTrackTitle());
            values.put("favoritetrack_artist_id", model.getArtistNames());
            values.put("favoritetrack_artist_name", model.getReadableArtists());
            // The artists column is only written when the artist list is present; otherwise the
            // key is absent and an insert leaves the column NULL.
            if (model.getArtists() != null) {
                values.put("favoritetrack_artists", model.getArtistsText());
            }
            values.put("favoritetrack_date_text", model.getTimestamp());
            // The timestamp is stored twice, as its original text and as milliseconds from
            // DateUtils; the numeric column is the one that getUniqueTracks and getOldestTrackKeys
            // order and compare by.
            values.put("favoritetrack_date", DateUtils.parseDateToMillis(model.getTimestamp()));
            values.put("favoritetrack_explicit", model.getExplicit());
            values.put("favoritetrack_seedusable", model.getSeedUsable());
            values.put("favoritetrack_purchasable", model.getPurchasable());
        }
        return values;
    } // end of toContentValues()
    
    public int deleteExcept(Collection<Track> toSave) {
        int count = 0;
        // A null or empty set goes to the else branch, which calls clearAll instead of deleting
        // selectively.
        if (toSave != null && toSave.size() != 0) {
            // Up to 300 tracks go through deleteNotIn; above that, the keys are written to a
            // temporary table and compared against it in SQL.
            if (toSave.size() <= 300) {
                Logger.info(TAG, "deleteExcept", "under threshold. " + toSave.size());
                count = deleteNotIn(toSave);
            } else {
                ArrayList<String> list = new ArrayList<String>();
                
                // composite keys
                String key;
                for (Track record : toSave) {
                    // The key is the track id followed directly by the station id with no
                    // separator, which matches the SQL expression favoritetrack_track_id ||
                    // favoritetrack_station_id used in the subquery.
                    key = record.getTrackId() + record.getStationId();
                    list.add(key);
                }
                
                // insert in temp table
                TempRecordDao.getInstance().initTables();
                TempRecordDao.getInstance().insertAllInTransaction(list);
                
                // make sub query
                String tempSelect = buildSelect("_id, favoritetrack_track_id || favoritetrack_station_id AS temp_id", "temp_id IN ("
                        + exceptQuery("favoritetrack_track_id || favoritetrack_station_id AS temp_id", 
                                null, 
                                new String[] { TempRecordDao.getInstance().buildSelect( "temp_col_1 AS temp_id", null )})
                        + ")");
                
                // The wrapper keeps only the _id column, because a subquery used with IN must
                // return exactly one column and the inner select returns two.
                tempSelect = "SELECT _id FROM (" + tempSelect + ")";
                
                // delete main table
                Logger.startProfiling("deleteExcept_deleteByWhereClause");
                // Deleting by row id lets the key comparison stay in the subquery while the delete
                // targets individual rows.
                count = deleteWhere("_id IN (" + tempSelect + ")");
                Logger.endProfiling("deleteExcept_deleteByWhereClause", "");
            }
        } else {
            Logger.error(TAG, "deleteExcept", "model null or size 0");
            count = clearAll();
        }
        
        return count;
    } // end of deleteExcept()

    /**
     * Updates seedable and purchasable in table.
     * 
     * @param tracks - tracks with flags updated.
     * @return updated count
     */
    public int updateFlags(final Collection<Track> tracks) {
        int count = 0;
        
        // Tracks are bucketed by flag value so that each distinct value needs only one update
        // call. A null flag leaves the track out of that bucket, and contains, which relies on
        // Track.equals, keeps a track from being listed twice under one value.
        Map<String, Collection<Track>> seedMap = new HashMap<String, Collection<Track>>();
        Map<String, Collection<Track>> purMap = new HashMap<String, Collection<Track>>();
        // For track A with seed 1 and purchasable 0 and track B with 1 and 1, seedMap becomes
        // {1:[A,B]} and purMap becomes {0:[A],1:[B]}, which gives three update calls.
        for (Track track : tracks) {
            // collect by seedusable first
            String key = track.getSeedUsable();
            if (key != null) {
                Collection<Track> list = seedMap.get(key);
                if (list == null) {
                    list = new ArrayList<Track>();
                    seedMap.put(key, list);
                }
                if (!list.contains(track)) {
                    list.add(track);
                }
            }
            
            // collect by purchasable
            key = track.getPurchasable();
            if (key != null) {
                Collection<Track> list = purMap.get(key);
                if (list == null) {
                    list = new ArrayList<Track>();
                    purMap.put(key, list);
                }
                if (!list.contains(track)) {
                    list.add(track);
                }
            }
        }
        
        final WhereProvider<Track> whereProvider = new WhereProvider<Track>() {
            @Override
            public String toWhereClause(Track target) {
                // Matches by track id only, so each update touches the track's rows under every
                // station.
                return "favoritetrack_track_id=" + quote(target.getTrackId());
            }
        };
        
        // seedusable
        if (seedMap.size() > 0) {
            // Assigned rather than added, since count is still zero at this point.
            count = updateGroups("favoritetrack_seedusable", seedMap.entrySet().iterator(), whereProvider);
        }
        
        // purchasable
        if (purMap.size() > 0) {
            count += updateGroups("favoritetrack_purchasable", purMap.entrySet().iterator(), whereProvider);
        }
        
        // Integer division of the two passes' summed counts: if 3 tracks are counted in both
        // passes, the sum of 6 gives 3, and an odd sum such as 5 rounds down to 2.
        return count / 2;
    }

    private int updateGroups(final String columnKey, final Iterator<Map.Entry<String, Collection<Track>>> iterator, final WhereProvider<Track> whereProvider) {
        int count = 0;
        // Makes one updateAllWhere call per distinct flag value, writing that value into columnKey
        // for every track in the entry, and sums the results.
        while (iterator.hasNext()) {
            Map.Entry<String, Collection<Track>> entry = iterator.next();
            String flag = entry.getKey();
            Collection<Track> tracksV = entry.getValue();
            
            ContentValues row = new ContentValues();
            row.put(columnKey, flag);
            count += updateAllWhere(row, tracksV, whereProvider);
        }
        
        return count;
    }

    public String buildWhereClause(Track model) {
        String where = null;
        // A null model is logged and yields a null clause rather than throwing.
        if (model == null) {
            Logger.error(TAG, "getWhereClauseFromModel", "model is null!!");
        } else {
            where = "favoritetrack_track_id=" + quote(model.getTrackId()) + " and "
                    + "favoritetrack_station_id=" + quote(model.getStationId());
        }
        return where;
    } // end of buildWhereClause()

    @Override
    protected Track fromCursor(Cursor cursor) {
        String trackId = cursor.getString(cursor.getColumnIndex("favoritetrack_track_id"));
        String stationId = cursor.getString(cursor.getColumnIndex("favoritetrack_station_id"));
        String trackName = cursor.getString(cursor.getColumnIndex("favoritetrack_title"));
        String artists = cursor.getString(cursor.getColumnIndex("favoritetrack_artist_id"));
        String artistsName = cursor.getString(cursor.getColumnIndex("favoritetrack_artist_name"));
        String artistsv = cursor.getString(cursor.getColumnIndex("favoritetrack_artists"));
        String timestamp = cursor.getString(cursor.getColumnIndex("favoritetrack_date_text"));
        // Only the key, title, artist and date-text columns are read. The stored flag columns and
        // the numeric date are not, and fixed "0" values fill the last two arguments.
        return Track.createFromFields(trackId, stationId, trackName, artists, artistsName, artistsv, timestamp, "0", "0" );
    }

    public String[] getOldestTrackKeys() {
		// The derived table der uses a bare min(), so SQLite returns one row with the smallest
		// favoritetrack_date and the track id from that row; the join then yields that track's row
		// under each of its stations.
		StringBuilder query_stations = new StringBuilder();
		query_stations.append("SELECT ft.");
		query_stations.append("favoritetrack_track_id");
		query_stations.append(", ft.");
		query_stations.append("favoritetrack_station_id");
		query_stations.append(" from favorite_track ft INNER JOIN ");
		query_stations.append("(SELECT min(");
		query_stations.append("favoritetrack_date");
		query_stations.append("), ");
		query_stations.append("favoritetrack_track_id");
		query_stations.append(" from favorite_track)");
		query_stations.append(" der WHERE der.");
		query_stations.append("favoritetrack_track_id");
		query_stations.append(" = ft.");
		query_stations.append("favoritetrack_track_id");
		String line = query_stations.toString();

		Cursor cursor = null;
		String[] record = null;
		try {
			cursor = rawQuery(line);
			if (cursor != null) {
				record = new String[2];
				// Each row overwrites record, so the keys returned are those of the last row read.
				// A null cursor gives null, and an empty table gives an array of two nulls because
				// the derived row's NULL track id joins nothing.
				while (cursor.moveToNext()) {
					record[0] = cursor.getString(cursor
							.getColumnIndex("favoritetrack_track_id"));
					record[1] = cursor.getString(cursor
							.getColumnIndex("favoritetrack_station_id"));
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return record;
    }
    
    public ArrayList<Track> getUniqueTracks() {
        Cursor cursor = null;
        ArrayList<Track> list = new ArrayList<Track>();
        
        // Grouping by track id alone collapses a track saved under several stations into one row,
        // with SQLite choosing which row supplies the other columns; results come oldest date
        // first.
        final String sql = "SELECT * FROM favorite_track"
                + " GROUP BY favoritetrack_track_id"
                + " ORDER BY favoritetrack_date ASC";

        try
        {
            cursor = DatabaseManager.getInstance().getDatabase()
                    .rawQuery(sql, null);

            if (cursor != null && cursor.moveToFirst())
            {
                do
                {
                    Track model = fromCursor(cursor);
                    if (model != null)
                    {
                        list.add(model);
                    }

                } while (cursor.moveToNext());
            }
        }
        finally
        {
            if (cursor != null)
            {
                // Closed in finally so that the cursor is released even when fromCursor throws.
                cursor.close();
            }
        }

        return list;
    }
}
