package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.Station;
import com.samsung.radio.model.StationGroup;
import com.samsung.radio.model.Track;
import com.samsung.radio.provider.RadioContract.MyStations;
import com.samsung.radio.provider.RadioContract.Stations;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Station table
 */
public class StationTable extends BaseTable {
    private static final String TAG = StationTable.class.getSimpleName();
    /**
     * Default URIs notified on change. ALL_URIS is used by setTrack and setHidden.
     */
    private static final Uri[] NOTIFY_URIS = new Uri[] { Stations.getOnlyUri(), MyStations.getUri() };
    private static final Uri[] ALL_URIS = new Uri[] {Stations.getAllUri()};
    private static final String VIEW_NAME = "station_view";

    /**
     * Every join is a LEFT JOIN, so a station appears in the view even when it has no matching
     * genre or current track. In that case the genre and track columns are NULL. A track row
     * matches only when both the track id and the station id agree.
     */
    private static final String query = "CREATE VIEW station_view AS SELECT "
            + "S._id, S.station_id, S.station_track_id, S.station_prevtrack_id, S.station_nexttrack_id, S.station_station_name, "
            + "G.genre_name, G.genre_display_name, G.genre_ordinal, G.genre_type, G.genre_last_udate_time, G.genre_is_prefethced, "
            + "S.station_description, S.station_type, S.station_genre_id, S.station_ordinal, S.station_update_date, S.station_is_turned, "
            + "S.station_tag, S.station_staying_time, S.station_track_play_count, S.station_is_hidden, G.genre_is_visible, "
            + "T.track_coverart_url, T.track_artist_id, T.track_artist_name, T.track_album_id, T.track_album_title, "
            + "T.track_track_title, T.track_type, T.stationtrack_sequencenumber, T.track_seed_usable, T.track_is_explicit "
            + "FROM  station AS S LEFT JOIN genre AS G ON S.station_genre_id=G.genre_id "
            + "LEFT JOIN station_track_view AS T ON S.station_track_id=T.stationtrack_track_id AND S.station_id =T.stationtrack_station_id";

    private static final String DROP_TRIGGER = "DROP TRIGGER IF EXISTS tr_delete_station";

    private static final String[] PLAY_COUNT_COLUMNS = { "station_track_play_count" };

    private static StationTable INSTANCE = new StationTable();

    /**
     * Constructor
     */
    private StationTable() {
        // Registers the three provider paths whose observers are told about changes to this table.
        notifyChangeFor("com.samsung.radio.provider", Stations.getAllPath());
        notifyChangeFor("com.samsung.radio.provider", Stations.getOnlyPath());
        notifyChangeFor("com.samsung.radio.provider", MyStations.getPath());
    }

    /**
     * Get singleton instance of this class.
     *
     * @return StationTable
     */
    public static StationTable getInstance() {
        return INSTANCE;
    }

    @Override
    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // @formatter:off
        String table = "CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS ":"") + "station ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "station_id TEXT UNIQUE, "
                + "station_track_id TEXT, "
                + "station_prevtrack_id TEXT, "
                + "station_nexttrack_id TEXT, "
                + "station_station_name TEXT, "
                + "station_genre_id TEXT, "
                + "station_type TEXT, "
                + "station_ordinal INTEGER, "
                + "station_description TEXT, "
                + "station_is_turned INTEGER DEFAULT 0, "
                + "station_update_date TEXT, "
                + "station_tag TEXT, "
                + "station_track_play_count INTEGER DEFAULT 0, "
                + "station_staying_time INTEGER DEFAULT 0, "
                + "station_is_hidden INTEGER DEFAULT 0,"
                + "FOREIGN KEY(station_genre_id) REFERENCES genre(genre_id) ON DELETE CASCADE)";
        // @formatter:on
        db.execSQL(table);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates the station view. getVisibleStations filters on station_view.genre_is_visible,
        // so that query depends on the view existing.
        db.execSQL(query);
    }

    @Override
    public void onPostCreate(SQLiteDatabase db) {
        // Drops the view named by getViewName(), which onCreate created. DROP VIEW has no IF
        // EXISTS here, so this fails if the view is not present.
        db.execSQL("DROP VIEW " + getViewName() + ";");
    }

    @Override
    public void onPostUpgrade(SQLiteDatabase db) {
        // Recreates the trigger that onPreUpgrade dropped, so the trigger exists again once the
        // upgrade steps have run. It runs AFTER DELETE on each station row and removes the
        // prefetch_info rows with the same station_id, so deleting a station never leaves its
        // prefetch data behind.
        db.execSQL("CREATE TRIGGER IF NOT EXISTS tr_delete_station AFTER DELETE ON " + getTableName()
                + " FOR EACH ROW  BEGIN  DELETE FROM prefetch_info WHERE station_id=old.station_id; END;");
    }

    @Override
    public void onPreUpgrade(SQLiteDatabase db) {
        // Drops the delete trigger before the upgrade steps run, so the station table can be
        // altered without it. onPostUpgrade creates it again.
        db.execSQL(DROP_TRIGGER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
        String addColumnSql = null;
        // Applies each schema version between oldversion (exclusive) and newversion (inclusive) in
        // order. For example, 20 to 41 runs steps 21, 22 and 41, and every version without a case
        // is a no-op. When oldversion is at least newversion, nothing runs.
        for (int i = oldversion + 1; i <= newversion; i++) {
            // Reset on every pass, so a version with no case does not re-run the previous ALTER
            // statement.
            addColumnSql = null;
            switch (i) {
                case 21:
                    // station tag
                    addColumnSql = "ALTER TABLE station ADD COLUMN station_tag TEXT";
                    break;
                case 22:
                    // Staying time
                    addColumnSql = "ALTER TABLE station ADD COLUMN station_staying_time INTEGER DEFAULT 0";
                    break;
                case 41:
                    // track play count
                    addColumnSql = "ALTER TABLE station ADD COLUMN station_track_play_count INTEGER DEFAULT 0";
                    break;
                case 65:
                    // isHidden
                    addColumnSql = "ALTER TABLE station ADD COLUMN station_is_hidden INTEGER DEFAULT 0";
                    break;
            }
            if (addColumnSql != null) {
                Logger.info(TAG, "updateTable", "updating version(" + i + ") is applied. ");
                Logger.debug(TAG, "updateTable", "sql - " + addColumnSql);
                // An ALTER that fails, for instance because createTable already made the column,
                // is only logged. The loop then goes on with the next version.
                try {
                    db.execSQL(addColumnSql);
                } catch (Exception e) {
                    Logger.debug(TAG, "updateTable", "error while updating. e - " + e.toString());
                }
            }
        }
    }

    @Override
    public void resetToLevel(SQLiteDatabase db, int level) {
        switch (level) {
            case 1:
            case 2:
                // Reset levels 1 and 2 remove only stations of type '02'. All other levels use the
                // base behaviour.
                String deleteName = "station_type='02'";
                deleteWhere(deleteName);
                break;
            default:
                super.resetToLevel(db, level);
                break;
        }
    }

    /**
     * Return a table name.
     *
     * @return "station"
     */
    @Override
    public String getTableName() {
        return "station";
    }

    @Override
    public String getViewName() {
        return VIEW_NAME;
    }

    /**
     * Check the availability of this table.
     * @return always true
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /*
     *****************************************************************************************************
     * Abstract methods of super class (implementation)
    *****************************************************************************************************
    */
    /** {@inheritDoc} */
    @Override
    protected Object fromCursor(Cursor cursor) {
        return toStation(cursor);
    }

    /** {@inheritDoc} */
    @Override
    public Uri[] getNotifyUris() {
        return NOTIFY_URIS;
    }

    /** {@inheritDoc} */
    @Override
    public ContentValues toContentValues(Object model) {
        return stationToValues((Station) model);
    }

    /** {@inheritDoc} */
    @Override
    public String getWhereClause(Object model) {
        return stationWhereClause((Station) model);
    }

    /** {@inheritDoc} */
    @Override
    public long insertModel(Object model, boolean notify) {
        return insertStation((Station) model, notify);
    }

    @Override
    public int updateModel(Object model) {
        return updateStation((Station) model);
    }

    /*
     *****************************************************************************************************
     * Additional methods
     *****************************************************************************************************
     */
    /**
     * Add a station and the corresponding tracks to the database.
     *
     * @param station
     *            This station information will be added to databases.
     * @param notify
     *            If this is true, change event will be send.
     * @return return a new row Id for this station.
     */
    public long insertStation(Station station, boolean notify) {
        // A station of type '02' gets its own genre if that genre does not exist yet.
        if ("02".equals(station.getStationType())) {
            if (GenreTable.getInstance().getGenreIdByName(station.getGenreName()) == null) {
                StationGroup group = StationGroup.create(station.getGenreId(), station.getGenreName(), null);
                group.setSubtitle(station.getTag());
                GenreTable.getInstance().insertGenre(group, notify);
                GenreTable.getInstance().setOrdinal(station.getGenreId(), null, 0);
                GenreTable.getInstance().setPrefetchedById(group.getId(), 1);
            }
        }

        // The station row is inserted first and its tracks after it. A station with no tracks is
        // still inserted, and only an error is logged.
        long result = super.insertModel(station, notify);
        if (station.getTracks() != null && station.getTracks().size() > 0) {
            for (Track track : station.getTracks()) {
                StationTrackTable.getInstance().insertTrack(track, notify);
            }
        } else {
            Logger.error(TAG, "insert", "tracks null!! or size is zero");
        }
        return result;
    }

    public int updateStation(Station station) {
        // The station row is updated whether or not it has tracks. Each track is deleted and then
        // inserted again (without notification).
        int result = super.updateModel(station);
        if (station.getTracks() != null && station.getTracks().size() > 0) {
            for (Track track : station.getTracks()) {
                StationTrackTable.getInstance().deleteTrack(track);
                StationTrackTable.getInstance().insertTrack(track, false);
            }
        } else {
            Logger.error(TAG, "update", "tracks null!! or size is zero");
        }
        return result;
    }

    /**
     * Accumulate the staying time for the given station id.
     *
     * @param stationId
     *            Station id for which it accumulates. Not null.
     * @param stayingTimeInSeconds
     *            Time to add.
     */
    public void accumulateStayingTime(String stationId, int stayingTimeInSeconds) {
        Logger.info(TAG, "accumulateStayingTime", stationId + " staying " + stayingTimeInSeconds + " sec");
        // The addition happens inside SQL, so the stored value is increased without being read
        // first. A negative value lowers the total. If no row has this station_id, nothing
        // changes.
        final String query = "UPDATE " +
                getTableName() + " SET " +
                "station_staying_time=station_staying_time+" + stayingTimeInSeconds + " WHERE " +
                columnEquals("station_id", stationId) + ";";
        execSql(query);
    }

    /**
     * Set is-turned column for stationId.
     *
     * @param stationId
     *            This station id will be updated.
     * @param isTurned
     *            Set this value to the is-turned column.
     * @return <code>true</code> if successful update.
     */
    public boolean setIsTurned(String stationId, boolean isTurned) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            // is_turned is written as 1 or 0 by this setter.
            values.put("station_is_turned", Integer.valueOf(isTurned ? 1 : 0));
            String where = columnEquals("station_id", stationId);
            updateRows(values, where, null, false);
            result = true;
        } catch (Exception e) {
            Logger.error(TAG, "setIsTurned", "Error in setTrack: " + e.getMessage());
        }
        return result;
    }

    /**
     * Marks the station hidden (or visible again), e.g. when the server no longer knows it.
     *
     * @return <code>true</code> if successful update.
     */
    public boolean setHidden(String stationId, boolean hidden) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            values.put("station_is_hidden", Integer.valueOf(hidden ? 1 : 0));
            String where = columnEquals("station_id", stationId);
            updateRows(values, where, null, ALL_URIS, true);
            result = true;
        } catch (Exception e) {
            Logger.error(TAG, "setHidden", "Error in setHidden: " + e.getMessage());
        }
        return result;
    }

    public boolean updateOnlyOrdinalMetadata(Station station) {
        boolean result = false;
        try {
            // A null station is ignored and returns false.
            if (station != null) {
                ContentValues values = new ContentValues();
                values.put("station_ordinal", Integer.valueOf(station.getStationNumber()));
                String where = columnEquals("station_id", station.getStationId());
                updateRows(values, where, null, false);
                result = true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "updateOnlyOrdinalMetadata", "Error in updateOnlyOrdinalMetadata: " + e.getMessage());
        }
        return result;
    }

    /**
     * @param stationId
     * @return return last updated date.
     */
    public String getLastUpdated(String stationId) {
        Station station = (Station) findOne(columnEquals("station_id", stationId));
        return (station == null) ? null : station.getLastUpdated();
    }

    /**
     * Get the current track ID for the given station id.
     *
     * @param stationId
     *            Station Id which will be searched.
     * @return Track Id.
     */
    public String getTrackById(String stationId) {
        String result = null;
        Station station = (Station) findOne(columnEquals("station_id", stationId));
        if (station != null) {
            result = station.getTrackId();
        }
        return result;
    }

    /**
     * Set the given track Id to the track Id column for stationId.
     *
     * @param stationId
     *            Station Id which will be updated.
     * @param trackId
     *            Track Id wants to update to track Id column of the station ID.
     * @param notify
     *            If it is true, the row is updated even when the current
     *            track is already trackId.
     * @return {@code true} if a row was updated, {@code false} otherwise.
     *         Returns false if the current track is already trackId and
     *         notify is false.
     */
    public boolean setTrack(String stationId, String trackId, boolean notify) {
        boolean result = false;
        try {
            String currentTrackId = getTrackById(stationId);
            // When the track is unchanged and notify is false, the method returns early with no
            // write. When notify is true, the same value is written again so that ALL_URIS
            // observers are still notified.
            if (currentTrackId != null && currentTrackId.equals(trackId)) {
                Logger.error(TAG, "setTrack", "current track is same!!. notify - " + notify);
                if (!notify) {
                    return false;
                }
            }
            ContentValues values = new ContentValues();
            values.put("station_id", stationId);
            values.put("station_track_id", trackId);
            String where = columnEquals("station_id", stationId);
            // Notifies the all-stations URI here, unlike the other setters, which pass false.
            updateRows(values, where, null, ALL_URIS, true);
            result = true;
        } catch (Exception e) {
            Logger.error(TAG, "setTrack", "Error in setTrack: " + e.getMessage());
        }
        return result;
    }

    /**
     * This function is used for updating of next track ID of the given station
     * ID.
     *
     * @param stationId
     *            Station ID will be used for updating.
     * @param trackId
     *            Next track Id will be used for updating.
     * @return Returns {@code true} if a row was updated, {@code false}
     *         otherwise.
     */
    public boolean setNextTrack(String stationId, String trackId) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            values.put("station_id", stationId);
            values.put("station_nexttrack_id", trackId);
            String where = columnEquals("station_id", stationId);
            updateRows(values, where, null, false);
            result = true;
        } catch (Exception e) {
            Logger.error(TAG, "setNextTrack", "Error in setNextTrack: " + e.getMessage());
        }
        return result;
    }

    /**
     * This function is used for updating of previous track ID and next
     * track ID of the given station ID.
     *
     * @param stationId
     *            Station ID will be used for updating.
     * @param oldPTrackId
     *            Previous track Id will be used for updating.
     * @param newNTrackId
     *            Next track Id will be used for updating.
     * @return Returns {@code true} if a row was updated, {@code false}
     *         otherwise.
     */
    public boolean setPrevNextTrack(String stationId, String oldPTrackId, String newNTrackId) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            values.put("station_id", stationId);
            values.put("station_prevtrack_id", oldPTrackId);
            values.put("station_nexttrack_id", newNTrackId);
            String where = columnEquals("station_id", stationId);
            updateRows(values, where, null, false);
            result = true;
        } catch (Exception e) {
            Logger.error(TAG, "setPrevTrack", "Error in setTracks: " + e.getMessage());
        }
        return result;
    }

    /**
     * This function is used for updating of previous track ID of the given
     * station ID.
     *
     * @param stationId
     *            Station ID will be used for updating.
     * @param trackId
     *            Previous track Id will be used for updating.
     * @return Returns {@code true} if a row was updated, {@code false}
     *         otherwise.
     */
    public boolean setPrevTrack(String stationId, String trackId) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            values.put("station_id", stationId);
            values.put("station_prevtrack_id", trackId);
            String where = columnEquals("station_id", stationId);
            updateRows(values, where, null, false);
            result = true;
        } catch (Exception e) {
            Logger.error(TAG, "setPrevTrack", "Error in setPrevTrack: " + e.getMessage());
        }
        return result;
    }

    /**
     * Get a station list that belongs to the given genre ID.
     *
     * @param genreId
     *            Genre Id which will be used for searching of stations. If it
     *            is null, return whole station list.
     * @return List of Station which has same genre ID.
     */
    public ArrayList<Station> getStationsByGenreId(String genreId) {
        String where = null;
        // A null genreId means no WHERE clause, so every station is returned.
        if (genreId != null) {
            where = columnEquals("station_genre_id", genreId);
        }
        return fillList(where, new ArrayList<Station>());
    }

    /**
     * Count the number of stations that belongs to the given genre ID.
     *
     * @param genreId
     *            Genre Id which will be used for counting of stations.
     * @return The number of stations in the given genre ID.
     */
    public int countByGenreId(String genreId) {
        String where = columnEquals("station_genre_id", genreId);
        return countWhere(where);
    }

    /**
     * Return a collection of stations.
     * @param history
     *            If true, all stations are returned; otherwise only the
     *            stations of visible genres.
     * @return stations
     */
    public Collection<Station> getVisibleStations(boolean history) {
        String where = null;
        // When history is false, only rows whose genre is visible are returned. Stations without a
        // genre have NULL there and are therefore excluded.
        if (!history) {
            where = "station_view.genre_is_visible='1'";
        }
        return fillList(where, new ArrayList<Station>());
    }

    /**
     * Rename a station method as the given name and station ID.
     *
     * @param stationId
     *            Station Id which will be changed with new station name.
     * @param stationName
     *            a new name of the station.
     * @return return {@code true} if change station name is successful.
     *         otherwise it should be false. when the database update is fail or
     *         argument errors.
     */
    public boolean renameStation(String stationId, String stationName) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            values.put("station_station_name", stationName);
            // The name is written only when the station exists. A missing station returns false,
            // without an exception.
            if (exists(stationId)) {
                String where = columnEquals("station_id", stationId);
                updateRows(values, where);
                result = true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "renameStation", "Error in renameStation: " + e.getMessage());
        }
        return result;
    }

    /**
     * Toggle the visibility of the given genre id.
     *
     * @param genreId
     *            This genre id will be used for checking of visibility and
     *            update a visibility of this.
     * @return return {@code true} if update is successful. otherwise it should
     *         be false.
     */
    public boolean toggleVisibility(String genreId) {
        int visibility = GenreTable.getInstance().getVisibility(genreId);
        // Any stored visibility other than 1, including 0, is switched to 1. Returns true only if
        // at least one genre row was updated.
        int toggleVisibility = visibility == 1 ? 0 : 1;
        return GenreTable.getInstance().setVisibility(genreId, toggleVisibility) > 0;
    }

    /**
     * Check the station existence of the given station ID.
     *
     * @param stationId
     *            This station ID will be used for search.
     * @return If the given station ID is exist, this function will return
     *         <code>true</code>.
     */
    public boolean exists(String stationId) {
        String where = columnEquals("station_id", stationId);
        return countWhere(where) > 0;
    }

    /**
     * Check the station existence with the given station name.
     *
     * @param stationName
     *            Station name which will be used for comparison.
     * @return If there is a station name, this function will return
     *         <code>true</code>.
     */
    public boolean hasStationName(String stationName) {
        return countByColumn("station_station_name", stationName) > 0;
    }

    /**
     * Return a {@link Station} instance for the given station ID.
     *
     * @param stationId
     *            This station ID will be used for search.
     * @return Station instance which has same station ID. If there is no any
     *         station for stationId it will be null.
     */
    public Station getStation(String stationId) {
        Station station;
        // A null id returns null without a query, instead of matching the literal 'null' text that
        // columnEquals would produce.
        if (stationId == null) {
            Logger.error(TAG, "getStation", "stationId is null");
            station = null;
        } else {
            station = (Station) findOne(columnEquals("station_id", stationId));
        }
        return station;
    }

    public void incrementTrackPlayCount(String stationId) {
        // The count is increased in place by SQL, in the same way as the staying time. No row is
        // created for an unknown station_id.
        final String query = "UPDATE " +
                getTableName() + " SET " +
                "station_track_play_count=station_track_play_count+1 WHERE " +
                columnEquals("station_id", stationId) + ";";
        execSql(query);
    }

    public int getTrackPlayCount(String stationId) {
        int count = 0;

        Cursor cursor = null;
        try {
            cursor = queryColumns(PLAY_COUNT_COLUMNS, columnEquals("station_id", stationId), null, null);
            // Returns 0 when no row matches, or when the query throws.
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Delete a station and count the remaining stations of its genre. If no
     * station remains, {@link GenreTable#countById(String)} is called for the genre.
     *
     * @param stationId
     */
    public void deleteStation(String stationId, boolean isRealDelete) {
        if (stationId != null) {
            Station station = StationTable.getInstance().getStation(stationId);
            if (station != null) {
                deleteModel(station);
                Logger.error(TAG, "deleteStation", "id - " + stationId);
                // The genre's stations are counted after the delete. When none remain,
                // GenreTable.countById is called for that genre. A null stationId, or an unknown
                // one, does nothing.
                int count = countByGenreId(station.getGenreId());
                if (count <= 0) {
                    Logger.info(TAG, "deleteStation", "station count under 0. genre - " + station.getGenreId());
                    GenreTable.getInstance().countById(station.getGenreId());
                }
            } else {
                Logger.error(TAG, "deleteStation", "station is null");
            }
        }
    }

    /**
     * Convert a {@link Station} to {@link ContentValues} instance.
     *
     * @param model
     *            {@link Station} which will be converted to {@link ContentValues} instance.
     * @return {@link ContentValues} instance converted from the station.
     */
    public ContentValues stationToValues(Station model) {
        ContentValues values = new ContentValues();

        values.put("station_id", model.getStationId());
        values.put("station_track_id", model.getTrackId());
        values.put("station_prevtrack_id", model.getPrevTrackId());
        values.put("station_nexttrack_id", model.getNextTrackId());
        values.put("station_station_name", model.getStationTitle());
        values.put("station_description", model.getDescription());
        // Assign genre_id only if we have genre name.
        if (model.getGenreName() != null) {
            values.put("station_genre_id", model.getGenreId());
        }
        values.put("station_type", model.getStationType());
        values.put("station_ordinal", Integer.valueOf(model.getStationNumber()));
        // is_turned is written as 1 or 0, as in setIsTurned.
        values.put("station_is_turned", Integer.valueOf(model.isTurned() ? 1 : 0));
        values.put("station_update_date", model.getLastUpdated());
        // A hidden station stores "0" as its tag instead of its own tag value.
        values.put("station_tag", model.isHidden() ? "0" : model.getTag());
        values.put("station_is_hidden", Integer.valueOf(model.isHidden() ? 1 : 0));

        return values;
    }

    /**
     * This function creates a WHERE clause for the given station.
     *
     * @param model
     * @return Where clause of the database using station ID.
     */
    public String stationWhereClause(Station model) {
        String where;
        if (model == null) {
            Logger.error(TAG, "generateWhereClauseFromModel", "model null!!");
            where = null;
        } else {
            where = columnEquals("station_id", model.getStationId());
        }
        return where;
    }

    /**
     * Builds column='value' with the value escaped as a SQL string literal. String.valueOf turns a
     * null value into the text 'null', so a null id compares against that literal text rather than
     * matching NULL rows.
     */
    private static String columnEquals(String column, String value) {
        return column + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    protected Station toStation(Cursor cursor) {
        return Station.fromCursor(cursor);
    }
}
