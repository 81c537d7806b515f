/*
 * Maps play reports, each a track and station with a play length and date stamp, to and from rows
 * of the play_history table and a joined read-only view, building on BaseTable's generic query,
 * update and delete helpers. The single instance is created at class load. createTable builds the
 * table, onCreate then builds the view that joins it to station, favorite, my-station and playlist
 * data, and onPostDrop removes that view. toContentValues and fromCursor convert between reports
 * and rows, while updatePremiumTracks groups reports by flag value to write the seed-usable and
 * purchasable flags in bulk and push premium-only flags to TrackDao.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.JsonWritable;
import com.samsung.radio.model.PlayReport;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.util.DateUtils;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Table Manager for Play History Table
 */
public class PlayHistoryTable extends BaseTable<PlayReport> {

    /**
     * Created eagerly when the class loads, so the private constructor and its notification
     * registration run once per process.
     */
    private static PlayHistoryTable INSTANCE = new PlayHistoryTable();
    private static final Uri[] URIS = {RadioContract.PlayHistory.getUri()};

    /**
     * Get singleton instance
     */
    public static PlayHistoryTable getInstance() {
        return INSTANCE;
    }

    /**
     * Constructor
     */
    private PlayHistoryTable() {
        notifyChangeFor("com.samsung.radio.provider", RadioContract.PlayHistory.getPath());
    }

    /**
     * Create the Play History Table
     *
     * @param db
     * @param ifNotExists true to skip creation when the table already exists
     */
    @Override
    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The UNIQUE pair with ON CONFLICT IGNORE makes an insert of the same track id at the same
        // date in milliseconds a silent no-op rather than an error. The playhistory_date value is
        // derived from the date text in toContentValues.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                + "play_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, playhistory_track_id TEXT, "
                + "playhistory_track_title TEXT,playhistory_play_length INT,playhistory_station_id TEXT, "
                + "playhistory_station_name TEXT, playhistory_station_type TEXT, playhistory_station_ordinal INTEGER, "
                + "playhistory_artist_id TEXT, playhistory_artist_name TEXT, playhistory_artists TEXT, "
                + "playhistory_date INTEGER,playhistory_date_text TEXT, playhistory_explicit INTEGER DEFAULT 0, "
                + "playhistory_purchasable TEXT DEFAULT '0', playhistory_seed_usable TEXT DEFAULT '0', "
                + "UNIQUE( playhistory_date, playhistory_track_id ) on conflict ignore  )");
    }

    /**
     * Create Play History View
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every join is a LEFT JOIN, so each history row appears even when no station, favorite,
        // my-station or playlist row matches; the joined columns are then null. The favorite join
        // needs both the track id and the station id to match. The view needs all_station_view,
        // favorite_track, my_station and playlist to exist when it is created.
        db.execSQL("CREATE VIEW play_history_view AS SELECT P.*, S.station_id, "
                +
                "S.station_ordinal, S.station_station_name, S.genre_is_visible, "
                +
                "S.genre_type, F.favoritetrack_track_id, M.mystation_station_id, M.mystation_type, PL.playlist_type FROM  play_history AS P "
                +
                "LEFT JOIN all_station_view AS S ON P.playhistory_station_id=S.station_id " +
                "LEFT JOIN favorite_track AS F ON P.playhistory_track_id=F.favoritetrack_track_id and P.playhistory_station_id=F.favoritetrack_station_id "
                +
                "LEFT JOIN my_station AS M ON P.playhistory_station_id=M.mystation_station_id "
                +
                "LEFT JOIN playlist AS PL ON P.playhistory_station_id=PL.playlist_id");
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.radio.provider.database.BaseTable#onPostCreate(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onPostCreate(SQLiteDatabase db) {
        // nothing to do here
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.radio.provider.database.BaseTable#onPostDrop(android.database.sqlite.SQLiteDatabase)
     */
    @Override
    public void onPostDrop(SQLiteDatabase db) {
        // No IF EXISTS here, so this statement throws if the view was never created.
        db.execSQL("DROP VIEW play_history_view;");
    }

    @Override
    public void onPostUpgrade(SQLiteDatabase db) {
    }

    @Override
    public void onPreUpgrade(SQLiteDatabase db) {
        // nothing to do
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int currentVersion, int targetVersion) {
        String sql = null;
        // there is multiple version to check!
        for (int version = currentVersion + 1; version <= targetVersion; version++) {
            sql = null;
            switch (version) {
                case 3:
                    sql =
                            "ALTER TABLE play_history ADD COLUMN "
                                    + "playhistory_seed_usable"
                                    + " TEXT default '"
                                    + "0" + "'";
                    break;
                case 26:
                    sql =
                        "ALTER TABLE play_history ADD COLUMN "
                                + "playhistory_artists" + " TEXT";
                    // clear the data
                    clearAll();
                    break;
            }
            if (sql != null) {
                Logger.info(TAG, "updateTable", "updating version(" + version + ") is applied. ");
                Logger.debug(TAG, "updateTable", "sql - " + sql);
                // A failing step is logged and swallowed, for example when the column already
                // exists, so later version steps still run.
                try {
                    db.execSQL(sql);
                } catch (Exception e) {
                    Logger.debug(TAG, "updateTable", "error while updating. e - " + e.toString());
                }
            }
        }
    }

    @Override
    public void resetToLevel(SQLiteDatabase db, int targetVersion) {
        // Levels 1 and 2 only empty the table; every other level is handled by BaseTable.
        switch (targetVersion) {
            case 1:
            case 2:
                clearAll();
                break;
            default:
                super.resetToLevel(db, targetVersion);
                break;
        }
    }

    /**
     * Get a PlayReport by track and station ids
     *
     * @param trackId
     * @param stationId
     */
    public PlayReport findByTrackAndStation(String trackId, String stationId) {
        // Both ids go through quote. A null id becomes the text literal 'null', because
        // String.valueOf turns a null Object into "null", so it never matches SQL NULL.
        String where =
                "playhistory_track_id" + "=" + quote(trackId) + " AND "
                        + "playhistory_station_id"
                        + "="
                        + quote(stationId);
        return findOne(where);
    }

    /**
     * Quote a value as an SQL string literal
     *
     * @param value
     */
    private static String quote(Object value) {
        // sqlEscapeString wraps the text in single quotes and doubles any inner quote, so O'Neil
        // becomes 'O''Neil'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Keep only the 500 most recent items in PHT
     *
     * @return true if any item was deleted
     */
    public boolean deleteOldestTrack() {
        // Delete everything outside the first 500 records
        int count = deleteWhere("_id NOT IN (" +
                "SELECT _id FROM " + getTableName() +
                " ORDER BY " + "playhistory_date" + " DESC" +
                " LIMIT 500" +
                ")");
        // The subquery keeps the 500 rows with the latest playhistory_date. Rows that tie at the
        // cutoff date are kept or removed in whatever order SQLite returns them.
        Logger.info(TAG, "deleteOldestTrack", (count + " items are deleted"));
        return count > 0;
    }

    /**
     * Run a query on the PHT's combined view
     *
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     */
    public Cursor queryView(String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        DatabaseManager manager = DatabaseManager.getInstance();
        // The query runs against the view rather than the table, so joined columns such as
        // favoritetrack_track_id can appear in the projection and selection. The caller owns the
        // returned cursor and must close it.
        SQLiteDatabase db = manager.getDatabase();
        String table = "play_history_view";
        String groupBy = null;
        String having = null;
        Cursor cursor = db.query(table, projection, selection, selectionArgs, groupBy, having,
                sortOrder);
        return cursor;
    }

    /**
     * Rows come from queryWhere(null), and each loaded report is rebuilt through PlayReport.create
     * from its play length, date stamp, track and station. If start is beyond the last row,
     * moveToPosition fails and the list is empty.
     */
    public ArrayList<JsonWritable> loadRange(int start, int end) {
        ArrayList<JsonWritable> out = new ArrayList<JsonWritable>();
        Cursor cursor = null;
        try {
            cursor = queryWhere(null);
            if (cursor != null && cursor.moveToPosition(start)) {
                do {
                    PlayReport item = fromCursor(cursor);
                    if (item != null) {
                        out.add(PlayReport.create(item.getPlayLength(), item.getDateStamp(),
                                item.getTrack(), item.getStation()));
                    }
                    // The loop stops once the cursor position reaches end, an absolute position,
                    // not a number of rows after start. With start 10 and end 15, rows 10
                    // through 14 are returned; if end is not above start, only the row at start
                    // is returned.
                    if (cursor.moveToNext() && cursor.getPosition() < end) {
                        continue;
                    }
                    break;
                } while (true);
            }
        } catch (Exception ex) {
            // Any exception is printed and the rows gathered so far are still returned; the
            // finally block closes the cursor in every case.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return out;
    }

    @Override
    public String getTableName() {
        return "play_history";
    }

    @Override
    public String getViewName() {
        return "play_history_view";
    }

    @Override
    protected int getParamCount() {
        return 2;
    }

    @Override
    public Uri[] getNotifyUris() {
        return URIS;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    protected PlayReport fromCursor(Cursor cursor) {

        // Each column must be present in the cursor, since getColumnIndex gives -1 for a missing
        // name. The table and the view, which selects P.*, both carry all of them.
        int playLength = cursor.getInt(cursor.getColumnIndex("playhistory_play_length"));
        String dateText = cursor.getString(cursor.getColumnIndex("playhistory_date_text"));

        String trackId = cursor.getString(cursor.getColumnIndex("playhistory_track_id"));
        String trackTitle = cursor.getString(cursor.getColumnIndex("playhistory_track_title"));
        String artistId = cursor.getString(cursor.getColumnIndex("playhistory_artist_id"));
        String artistName = cursor.getString(cursor.getColumnIndex("playhistory_artist_name"));
        String artistsJson = cursor.getString(cursor.getColumnIndex("playhistory_artists"));
        String stationId = cursor.getString(cursor.getColumnIndex("playhistory_station_id"));

        String stationName = cursor.getString(cursor
                .getColumnIndex("playhistory_station_name"));

        String purchasable = cursor.getString(cursor
                .getColumnIndex("playhistory_purchasable"));

        String seedUsable = cursor.getString(cursor
                .getColumnIndex("playhistory_seed_usable"));

        int stationOrdinal = cursor
                .getInt(cursor.getColumnIndex("playhistory_station_ordinal"));

        String stationType = cursor.getString(
                cursor.getColumnIndex("playhistory_station_type"));

        // The station is built only from the columns copied into the history row, not from the
        // joined station columns of the view.
        Station station =
                Station.createStation(stationId, stationType, stationName,
                        stationOrdinal);

        // The same date text serves as the report's date stamp and is also passed into
        // Track.createFromFields.
        return PlayReport.create(playLength, dateText, Track
                .createFromFields(trackId, stationId,
                        trackTitle, artistId, artistName, artistsJson, dateText, purchasable, seedUsable),
                station);
    }


    /**
     * Converts a PlayReport to Content values
     *
     * @param item
     */
    @Override
    public ContentValues toContentValues(PlayReport item) {
        ContentValues cv = new ContentValues();
        // A null report yields empty ContentValues.
        if (item != null) {
            cv.put("playhistory_track_id", item.getTrack().getTrackId());
            cv.put("playhistory_track_title", item.getTrack().getTrackTitle());
            Station station = item.getStation();
            // Without a station, the station columns are left out, so an insert stores nulls and
            // an update leaves them unchanged.
            if (station != null) {
                cv.put("playhistory_station_id", station.getStationId());
                cv.put("playhistory_station_name", station.getStationTitle());
                cv.put("playhistory_station_type", station.getStationType());
                cv.put("playhistory_station_ordinal", station.getStationNumber());
            }
            // Artists are put only when present, so an update with no artists text does not
            // overwrite the stored value with null.
            if (item.getTrack().getArtistsText() != null) {
                cv.put("playhistory_artists", item.getTrack().getArtistsText());
            }
            cv.put("playhistory_artist_id", item.getTrack().getArtistNames());
            cv.put("playhistory_artist_name", item.getTrack().getReadableArtists());
            cv.put("playhistory_date_text", item.getDateStamp());
            // The millisecond date feeds both the unique constraint and the ordering used by
            // deleteOldestTrack.
            cv.put("playhistory_date", DateUtils.parseDateToMillis(item.getDateStamp()));
            cv.put("playhistory_play_length", item.getPlayLength());
            cv.put("playhistory_explicit", item.getTrack().getExplicit());
            cv.put("playhistory_purchasable", item.getTrack().getPurchasable());
            cv.put("playhistory_seed_usable", item.getTrack().getSeedUsable());
        }
        return cv;
    }


    /**
     * Reports are grouped by flag value so that each distinct value takes one update pass. For
     * example, A and B with seed-usable "1" and C with "0" give {"1": [A, B], "0": [C]}.
     */
    public int updatePremiumTracks(Collection<PlayReport> playHistories) {

        HashMap<String, Collection<PlayReport>> seedUsable =
                new HashMap<String, Collection<PlayReport>>();
        HashMap<String, Collection<PlayReport>> purchasable =
                new HashMap<String, Collection<PlayReport>>();
        Collection<PlayReport> collection = null;

        ArrayList<Track> premiumTrack = new ArrayList<Track>();

        for (PlayReport report : playHistories) {

            String sUsable = report.getTrack().getSeedUsable();
            if (sUsable != null) {
                collection = seedUsable.get(sUsable);
                if (collection == null) {
                    collection = new ArrayList<PlayReport>();
                    seedUsable.put(sUsable, collection);
                }
                // The contains check, which relies on PlayReport equality, keeps a report from
                // being listed twice in one group.
                if (!collection.contains(report)) {
                    collection.add(report);
                }
            }

            String pUsable = report.getTrack().getPurchasable();
            if (pUsable != null) {
                collection = purchasable.get(pUsable);
                if (collection == null) {
                    collection = new ArrayList<PlayReport>();
                    purchasable.put(pUsable, collection);
                }
                if (!collection.contains(report)) {
                    collection.add(report);
                }
            }

            // Every report's track is collected, so duplicate reports repeat the same track
            // update.
            premiumTrack.add(report.getTrack());
        }

        int updated = 0;
        WhereProvider<PlayReport> whereProvider = new WhereProvider<PlayReport>() {

            @Override
            public String toWhereClause(PlayReport item) {
                // Matching is by track id only, so the flag is written to every history row of
                // that track, across all stations and dates.
                return "playhistory_track_id" + "=" + quote(item.getTrack().getTrackId());
            }
        };

        if (seedUsable.size() > 0) {
            updated +=
                    applyUpdates("playhistory_seed_usable",
                            seedUsable.entrySet().iterator(), whereProvider);
        }
        if (purchasable.size() > 0) {
            updated +=
                    applyUpdates("playhistory_purchasable",
                            purchasable.entrySet().iterator(), whereProvider);
        }

        Logger.error(TAG, "updateVerifyTrack", "premiumTrack.size : " + premiumTrack.size());
        if (premiumTrack.size() > 0)
            updatePremiumOnly(premiumTrack);

        // The total is halved because a report with both flags set is counted once per pass. For
        // example, three reports that each match one row give 3 + 3 = 6, which returns as 3.
        return updated / 2;
    }


    /**
     * One ContentValues is built per distinct flag value, and updateAllWhere applies it to the
     * rows chosen by whereProvider for each report in that group. The per-group counts are summed.
     */
    private int applyUpdates(
            String column, Iterator<Map.Entry<String, Collection<PlayReport>>> iter,
            WhereProvider<PlayReport> whereProvider) {
        int updated = 0;
        while (iter.hasNext()) {
            Map.Entry<String, Collection<PlayReport>> ent = iter.next();
            String sValue = ent.getKey();
            Collection<PlayReport> coll = ent.getValue();
            ContentValues cv = new ContentValues();
            cv.put(column, sValue);
            updated += updateAllWhere(cv, coll, whereProvider);
        }
        return updated;
    }

    private void updatePremiumOnly(ArrayList<Track> tracks) {
        for (Track premiumTrack : tracks) {
            ContentValues cv = new ContentValues();
            cv.put("track_preminum_only_yn", premiumTrack.getPremiumOnlyYn());
            // Each track triggers a separate update in TrackDao's table, keyed by its track_id.
            TrackDao.getInstance().updateRows(cv, "track_id" + "=" + quote(premiumTrack.getTrackId()), null, true);
        }
    }

    @Override
    public String getWhereClause(PlayReport item) {
        // A row is identified by station, track and date text together, which is narrower than the
        // track-only match used by updatePremiumTracks.
        return "playhistory_station_id" + "=" + quote(item.getStationId())
                + " AND " + "playhistory_track_id" + "=" + quote(item.getTrack().getTrackId())
                + " AND " + "playhistory_date_text" + "=" + quote(item.getDateStamp());
    }

}
