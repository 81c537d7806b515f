/*
 * Maps playlist rows between the SQLite "playlist" table and Playlist objects, and keeps the
 * table's schema, view and delete trigger in step with database creation and upgrades. A single
 * eagerly built instance is handed out, and most reads and writes go through the base table's
 * helpers (findOne, fillList, updateRows, insertModel, deleteWhere) with a where clause that
 * matches one escaped playlist_id. Row counts come from PlaylistTrackTable, and changes are
 * announced to the playlist and station content URIs so observers can refresh. Batch edits of
 * ordinals and deletions run inside DatabaseManager transactions.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.Playlist;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.Collection;

public class PlaylistTable extends BaseTable {
    private static final String TAG = PlaylistTable.class.getSimpleName();

    /**
     * Created when the class loads, so the constructor's notification registration runs once,
     * before any caller can reach getInstance.
     */
    private static PlaylistTable INSTANCE = new PlaylistTable();

    /**
     * Returned by getNotifyUris, so a batch insert that adds at least one row notifies both the
     * playlist list and the stations-only URI.
     */
    private static final Uri[] changeUris = { RadioContract.Playlists.getUri(), RadioContract.Stations.getOnlyUri() };
    private static final Uri[] playlistUris = { RadioContract.Playlists.getUri() };
    /**
     * playlistUris is used by the song total count updates, and trackUris only by setTrack, whose
     * change affects the track shown for a playlist.
     */
    private static final Uri[] trackUris = { RadioContract.Stations.getAllUri() };

    /**
     * These base-class hooks cast their argument to Playlist, so passing any other model type
     * throws ClassCastException instead of being ignored.
     */
    @Override
    public String getWhereClause(Object object) {
        return getWhereClauseFromModel((Playlist) object);
    }

    @Override
    protected ContentValues toContentValues(Object object) {
        return playlistToValues((Playlist) object);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return playlistFromCursor(cursor);
    }

    @Override
    public long insertModel(Object object) {
        return insertPlaylist((Playlist) object);
    }

    // Disable
    private PlaylistTable() {
        // Registers the playlists path under the provider authority with the base class, so writes
        // made through it notify observers of that path.
        notifyChangeFor("com.samsung.radio.provider", RadioContract.Playlists.getPath());
    }

    public static PlaylistTable getInstance() {
        return INSTANCE;
    }

    /**
     * With isCreate true the statement gets IF NOT EXISTS, so a call on a table that already
     * exists does nothing. The UNIQUE(playlist_id) ON CONFLICT IGNORE clause keeps the existing
     * row when a second row with the same playlist_id is inserted. playlist_songs_playable_count
     * defaults to 0 because playlistToValues never writes it.
     */
    @Override
    public void createTable(SQLiteDatabase db, boolean isCreate) {
        /* playlist_songs_playable_count holds the number of playable songs of the playlist */
        final String createTable = "CREATE TABLE "
                + (isCreate ? "IF NOT EXISTS " : "")
                + "playlist"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "playlist_id TEXT, playlist_title TEXT, playlist_ordinal INTEGER, "
                + "playlist_songs_total_count INTEGER, playlist_skippable_count INTEGER, "
                + "playlist_track_id TEXT, playlist_prevtrack_id TEXT, "
                + "playlist_nexttrack_id TEXT, playlist_song_seq_id TEXT, "
                + "playlist_type TEXT, playlist_regist_date TEXT, playlist_update_date TEXT, "
                + "playlist_songs_playable_count INTEGER DEFAULT 0, "
                + " UNIQUE(playlist_id) ON CONFLICT IGNORE)";
        db.execSQL(createTable);
    }

    /**
     * Builds playlist_view with every playlist column plus constant placeholder values for the
     * genre and station columns, so the view exposes those column names even though no station
     * data exists for a playlist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String viewName = "playlist_view";
        String tableName = "playlist";
        String columnName = "";
        columnName = "P._id, P.playlist_id, P.playlist_title, P.playlist_ordinal, "
                + "P.playlist_songs_total_count, P.playlist_skippable_count, "
                + "P.playlist_track_id, P.playlist_prevtrack_id, "
                + "P.playlist_nexttrack_id, P.playlist_song_seq_id, "
                + "P.playlist_type, P.playlist_regist_date, P.playlist_update_date, "
                + "P.playlist_songs_playable_count, "
                + "'playlist dummy' AS station_genre_id, "
                + "'playlist dummy' AS genre_name, 'playlist dummy' AS genre_display_name, "
                + "0 AS genre_ordinal, "
                + "'playlist dummy' AS genre_type, 'playlist dummy' AS genre_last_udate_time, 1 AS genre_is_prefethced, "
                + "'playlist dummy' AS station_description, "
                + "'playlist dummy' AS station_update_date, "
                + "'playlist dummy' AS station_type, 'playlist dummy' AS station_genre_id, "
                + "0 AS station_is_turned, 'playlist dummy' AS station_tag, "
                + "0 AS station_staying_time, "
                + "'playlist dummy' AS station_is_hidden, 1 AS genre_is_visible, "
                + "T.track_coverart_url, T.track_artist_id, "
                + "T.track_artist_name, T.track_album_id, T.track_album_title, "
                + "T.track_track_title, T.track_type, 'playlist dummy' AS stationtrack_sequencenumber, "
                + "T.track_seed_usable, "
                + "T.track_is_explicit";

        // The LEFT JOIN keeps every playlist row. When no playlist_track_view row matches all
        // three keys (track id, playlist id and song sequence id), the T columns come back null
        // rather than dropping the playlist.
        String viewTable = tableName + " AS P LEFT JOIN " + "playlist_track_view" + " AS T "
                + "ON P.playlist_track_id = T.playlisttrack_track_id "
                + "AND P.playlist_id = T.playlisttrack_playlist_id "
                + "AND P.playlist_song_seq_id = T.playlisttrack_song_seq_id";

        String createView = "CREATE VIEW " + viewName + " AS SELECT " + columnName + " FROM  " + viewTable;
        db.execSQL(createView);
    }

    /**
     * After any row is deleted from playlist, the trigger deletes the prefetch_info rows whose
     * station_id equals the deleted playlist_id. IF NOT EXISTS lets this run again without
     * failing.
     */
    @Override
    public void onPostUpgrade(SQLiteDatabase db) {
        // Create trigger that removes the prefetch info of a deleted playlist
        String createTrigger = "CREATE TRIGGER IF NOT EXISTS " + "tr_delete_playlist AFTER DELETE ON "
                + getTableName() + " FOR EACH ROW " + " BEGIN "
                + " DELETE FROM prefetch_info WHERE station_id=old.playlist_id;" + " END;";

        db.execSQL(createTrigger);
    }

    /**
     * Paired with onPostUpgrade: the trigger is dropped before upgrade steps change the table and
     * is created again afterwards.
     */
    @Override
    public void onPreUpgrade(SQLiteDatabase db) {
        // Drop the delete trigger
        String dropTrigger = "DROP TRIGGER IF EXISTS tr_delete_playlist";
        db.execSQL(dropTrigger);
    }

    /**
     * Removes playlist_view if it exists; the view is built again only by onCreate.
     */
    @Override
    public void onPostCreate(SQLiteDatabase db) {
        // Drop the playlist view
        db.execSQL("DROP VIEW IF EXISTS playlist_view");
    }

    /**
     * Each version between oldVersion+1 and newVersion runs in ascending order. Version 40 drops
     * the table, stores "OLD" as the saved playlist update date, then falls into 27 to recreate
     * it. For example, an upgrade from 26 to 41 runs case 27 (create if missing), then case 40
     * (drop, flag, recreate); every other version does nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            switch (version) {
                case 40:
                    // Recreate the table and mark the stored playlist update date as old
                    dropTable(db, true);
                    PreferencesHelper.putString2("com.samsung.radio.playlist.manager.playlist_old_update_date",
                            "OLD");
                    // falls through
                case 27:
                    createTable(db, true);
                    Logger.info(TAG, "updateTable", "updating version(" + version + ") is applied. ");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String getTableName() {
        return "playlist";
    }

    @Override
    public String getViewName() {
        return "playlist_view";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Uri[] getNotifyUris() {
        return changeUris;
    }

    // For Cursor

    /**
     * This will return the ContentValues object which will contain the values of the playlist passed in
     */
    protected ContentValues playlistToValues(Playlist playlist)
    {

        // Each model getter fills one column. The song sequence id is taken from getImageUrl, the
        // same getter that getSongSeqId reads back, and playlistFromCursor hands the columns back
        // to Playlist.create in this same order.
        ContentValues values = new ContentValues();
        values.put("playlist_id", playlist.getPlaylistId());
        values.put("playlist_title", playlist.getPlaylistTitle());
        values.put("playlist_ordinal", playlist.getOrder());
        values.put("playlist_songs_total_count", playlist.getTotalCount());
        values.put("playlist_skippable_count", playlist.getItemCount());
        values.put("playlist_track_id", playlist.getCoverArtUrl());
        values.put("playlist_prevtrack_id", playlist.getDescription());
        values.put("playlist_nexttrack_id", playlist.getCreatorName());
        values.put("playlist_song_seq_id", playlist.getImageUrl());
        // The type is stored as decimal text, which is what the string comparisons in
        // getPlaylistIdOfType102 and getPlaylistIdOfType103 and the parse in playlistFromCursor
        // depend on.
        values.put("playlist_type", String.valueOf(playlist.getType()));
        values.put("playlist_regist_date", playlist.getRegistDate());
        values.put("playlist_update_date", playlist.getUpdateDate());

        return values;
    }

    /**
     * Function to return a playlist from cursor
     */
    protected Playlist playlistFromCursor(Cursor cursor)
    {
        final String uri = cursor.getString(cursor.getColumnIndex("playlist_id"));
        final String title = cursor.getString(cursor.getColumnIndex("playlist_title"));
        final int order = cursor.getInt(cursor.getColumnIndex("playlist_ordinal"));
        final int songtotalcount = cursor.getInt(cursor.getColumnIndex("playlist_songs_total_count"));
        final int skippablecount = cursor.getInt(cursor.getColumnIndex("playlist_skippable_count"));
        final String representativetrack = cursor.getString(cursor.getColumnIndex("playlist_track_id"));
        final String previoustrack = cursor.getString(cursor.getColumnIndex("playlist_prevtrack_id"));
        final String nexttrack = cursor.getString(cursor.getColumnIndex("playlist_nexttrack_id"));
        final String seqid = cursor.getString(cursor.getColumnIndex("playlist_song_seq_id"));
        // Integer.valueOf throws NumberFormatException when playlist_type is null or not a decimal
        // number, so the whole read fails for such a row.
        final int type = Integer.valueOf(cursor.getString(cursor.getColumnIndex("playlist_type")));
        final String registdate = cursor.getString(cursor.getColumnIndex("playlist_regist_date"));
        final String updatedate = cursor.getString(cursor.getColumnIndex("playlist_update_date"));

        // create playlist object.
        Playlist playlist = Playlist.create(uri, title, order, songtotalcount, skippablecount, representativetrack,
                previoustrack, nexttrack, seqid, type, registdate, updatedate);

        return playlist;
    }

    /**
     * This function will check which field of the model to form the where clause
     */
    public String getWhereClauseFromModel(Playlist model) {
        // A null model logs an error and yields a null where clause instead of throwing.
        if (model == null) {
            Logger.error(TAG, "getWhereClauseFromModel", "model is null!!");
            return null;
        }
        String whereClause = playlistIdSelection(model.getPlaylistId());
        return whereClause;
    }

    private static String playlistIdSelection(String playlistId) {
        // sqlEscapeString wraps the value in single quotes and doubles inner quotes, so ab'c
        // becomes 'ab''c'. String.valueOf turns a null id into the text null, which is then
        // matched as an ordinary quoted string.
        return "playlist_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(playlistId));
    }

    /**
     * This function will return list of all playlist present in the database
     * 
     * @return List<Playlist>
     */
    public ArrayList<Playlist> getAll() {
        // A null selection asks fillList for every row in the table.
        return (fillList((String) null, new ArrayList<Playlist>()));
    }

    /**
     * This function will perform a query in the database.
     * 
     * @param projection, selection, selectionArgs, orderBy
     * @return Cursor
     */
    public Cursor queryPlaylists(String[] projection, String selection, String[] selectionArgs, String orderBy) {
        // get the database
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // Queries the raw playlist table rather than playlist_view, so the joined track columns
        // are not available here.
        return db.query("playlist", projection, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * This will insert the playlist in the Database and will return the result of the insert
     * 
     * @param playlist
     * @return long
     */
    public long insertPlaylist(Playlist playlist) {
        // insertAll calls insertModel with false and sends one notification itself after its loop.
        return insertModel(playlist, true);
    }

    /**
     * Counts the existing rows first so new playlists get ordinals after them. For example, with 3
     * stored rows and 2 playlists to add, the new rows get ordinals 4 and 5. The ordinal is
     * written into each model before insertModel is called, so the caller's objects keep the
     * assigned order.
     */
    @Override
    public int insertAll(Collection collection) {
        /*
         * Initializing counters
         */
        int initOrdinal = 0, count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            cursor = db.rawQuery("SELECT playlist_id FROM playlist", null);

            if (cursor != null) {
                initOrdinal = cursor.getCount();
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // New playlists get ordinals after the existing rows
        initOrdinal++;

        for (Object obj : collection) {
            Playlist model = (Playlist) obj;
            /*
             * Setting the ordinal of playlist.
             */
            model.setOrder(initOrdinal);

            // inserting model
            if (insertModel(model, false) >= 0) {
                // Updating counts
                count++;
                // The ordinal advances only after an insert returns a non-negative result, so a
                // failed insert leaves its ordinal for the next playlist and no gap is left.
                initOrdinal++;
            }

        }
        Logger.info(getClass().getSimpleName(), "insert", count + " items are inserted");

        // Observers are notified once for the whole batch, and only when at least one row was
        // inserted.
        if (count > 0) {
            notifyUris(getNotifyUris());
        }

        return count;
    }

    /**
     * This will delete all the playlists present in the database whose playlist ids match the ids passed in the
     * argument
     * 
     * @param ids
     *            ids of the playlists which need to be deleted
     */
    public void deleteByIds(ArrayList<String> ids) {
        // All deletes share one transaction. If any delete throws, setTransactionSuccessful is
        // skipped and the exception is only printed, so the caller gets no signal. Deleting a row
        // also fires tr_delete_playlist, which clears the matching prefetch_info rows.
        try {
            DatabaseManager.getInstance().beginTransaction();

            for (String id : ids) {
                deleteWhere(playlistIdSelection(id));
            }

            DatabaseManager.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().endTransaction();
        }
    }

    /**
     * This will update ordinals of playlist
     * 
     * @param list
     */
    public void updateOrdinals(ArrayList<Playlist> list)
    {
        // Writes only playlist_ordinal for each playlist, matched by id, inside one transaction. A
        // failure skips setTransactionSuccessful and is printed rather than rethrown.
        try {
            DatabaseManager.getInstance().beginTransaction();
            for (Playlist playlist : list)
            {
                /*
                 * Created values(key-value pair) to pass to database.
                 */
                ContentValues values = new ContentValues();

                values.put("playlist_ordinal", playlist.getOrder());

                updateRows(values, playlistIdSelection(playlist.getPlaylistId()));
            }
            DatabaseManager.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().endTransaction();
        }

    }

    /**
     * This will update playlist title
     * 
     * @param playlist
     */
    public boolean updateTitle(Playlist playlist) {
        /*
         * Created values(key-value pair) to pass to database.
         */
        ContentValues values = new ContentValues();

        values.put("playlist_title", playlist.getPlaylistTitle());

        // Returns true only when at least one row matched the playlist id; an unknown id gives
        // false.
        int count = updateRows(values, playlistIdSelection(playlist.getPlaylistId()));

        return count > 0 ? true : false;
    }

    /**
     * This will return the song sequence id of playlist
     * 
     * @param playlistId
     */
    public String getSongSeqId(String playlistId) {
        // Returns null when no row matches. The value is read through getImageUrl because that
        // model slot carries the song sequence id (see playlistToValues).
        Playlist playlistTemp = (Playlist) findOne(playlistIdSelection(playlistId));
        return playlistTemp == null ? null : playlistTemp.getImageUrl();
    }

    /**
     * This will set our track in playlist
     * 
     * @param playlistId
     * @param songSeqId
     * @param trackId
     */
    public boolean setTrack(String playlistId, String songSeqId, String trackId, boolean forcefullyNotify) {
        // Returns false without writing when the stored sequence id equals songSeqId and
        // forcefullyNotify is false. With forcefullyNotify true the same values are written again
        // so the track URIs are notified. A missing playlist does not stop the update, so true
        // means only that no exception was thrown, not that a row changed.
        boolean success = false;
        try {
            String currentSongSeqId = getSongSeqId(playlistId);
            if (currentSongSeqId != null) {
                if (currentSongSeqId.equals(songSeqId)) {
                    Logger.error(TAG, "setTrack", "current track is same!!. notify - " + forcefullyNotify);
                    if (!forcefullyNotify)
                        return false;
                }
            }
            /*
             * Created values(key-value pair) to pass to database.
             */
            ContentValues values = new ContentValues();
            values.put("playlist_song_seq_id", songSeqId);

            values.put("playlist_track_id", trackId);

            // Notifies trackUris instead of the default playlist URIs, because the track a
            // playlist points to has changed.
            updateRows(values, playlistIdSelection(playlistId), null, trackUris, true);

            success = true;
        } catch (Exception e) {
            Logger.error(TAG, "setTrack", "Error in setTrack: " + e.getMessage());
        }

        return success;
    }

    /**
     * This will set previous and next tracks of playlist
     * 
     * @param playlistId
     * @param prevTrackId
     * @param nextTrackId
     */
    public boolean setPrevNextTrack(String playlistId, String prevTrackId, String nextTrackId)
    {
        boolean success = false;
        try {

            ContentValues values = new ContentValues();
            values.put("playlist_prevtrack_id", prevTrackId);
            values.put("playlist_nexttrack_id", nextTrackId);

            // Both columns are written in one update with notification turned off. true means only
            // that no exception was thrown.
            updateRows(values, playlistIdSelection(playlistId), null, false);

            success = true;
        } catch (Exception e) {
            Logger.error(TAG, "setPrevTrack", "Error in setTracks: " + e.getMessage());
        }

        return success;
    }

    public Playlist getPlaylist(String playlistId)
    {

        // A null id is rejected here, because playlistIdSelection would otherwise turn it into a
        // match on the text null.
        if (playlistId == null) {
            Logger.error(TAG, "getPlaylist", "playlistID is null");
            return null;
        }
        Playlist playlistTemp = (Playlist) findOne(playlistIdSelection(playlistId));
        return playlistTemp;
    }

    public boolean setPrevTrack(String playlistId, String prevTrackId)
    {

        boolean success = false;
        try {
            ContentValues values = new ContentValues();
            // Writing playlist_id back with the same value leaves the key unchanged; only
            // playlist_prevtrack_id really changes. No notification is sent.
            values.put("playlist_id", playlistId);
            values.put("playlist_prevtrack_id", prevTrackId);

            updateRows(values, playlistIdSelection(playlistId), null, false);

            success = true;
        } catch (Exception e) {
            Logger.error(TAG, "setPrevTrack", "Error in setPrevTrack: " + e.getMessage());
        }

        return success;
    }

    public boolean setNextTrack(String playlistId, String nextTrackId)
    {

        boolean success = false;
        try {
            ContentValues values = new ContentValues();
            // Like setPrevTrack, but it writes playlist_nexttrack_id, and it logs under the
            // setPrevTrack tag.
            values.put("playlist_id", playlistId);
            values.put("playlist_nexttrack_id", nextTrackId);

            updateRows(values, playlistIdSelection(playlistId), null, false);

            success = true;
        } catch (Exception e) {
            Logger.error(TAG, "setPrevTrack", "Error in setPrevTrack: " + e.getMessage());
        }

        return success;
    }

    public String getPlaylistIdOfType102() {
        // Compares against the text '102' because the type is stored as a string. findOne returns
        // one matching row, and the method gives null when none exists.
        Playlist playlistTemp = (Playlist) findOne("playlist_type" + " = \'102\'");
        return playlistTemp == null ? null : playlistTemp.getPlaylistId();
    }

    public int getSongTotalCount(String playlistId) {
        Cursor cursor = null;
        int totalCount = 0;
        try {
            String selection = playlistIdSelection(playlistId);
            String[] columns = new String[] { "playlist_songs_total_count" };
            // Reads just the total count column. The method returns 0 when no row matches or the
            // cursor is null, and the finally block closes the cursor on every path.
            cursor = queryColumns(columns, selection, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    totalCount = cursor.getInt(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return totalCount;
    }

    /**
     * Updates the song total count for a playlist
     * 
     * @param playlistId
     * @param currentThreadCount
     * @param newThreadCount
     */
    @Deprecated
    private void updateSongTotalCount(String playlistId, int currentThreadCount, int newThreadCount) {

        // The total is always written and playlistUris notified. The stations-only URI is notified
        // as well only when the count crosses zero: 0 to 5 or 3 to 0 notifies it, but 3 to 5 does
        // not.
        ContentValues values = new ContentValues();

        values.put("playlist_songs_total_count", newThreadCount);
        boolean notify = false;
        if (currentThreadCount > 0 && newThreadCount <= 0) {
            // became empty
            notify = true;
        }
        if (currentThreadCount <= 0 && newThreadCount > 0) {
            // became non-empty
            notify = true;
        }

        Logger.info(TAG, "updateSongTotalCount", "notify - " + notify);
        updateRows(values, playlistIdSelection(playlistId), null, playlistUris, true);

        if (notify) {
            notifyUri(RadioContract.Stations.getOnlyUri());
        }

    }

    public void refreshSongTotalCount(String playlistId) {
        ContentValues values = new ContentValues();

        // Takes the count from the playlist's tracks in PlaylistTrackTable rather than from a
        // model. Unlike updateSongTotalCount, it always notifies the stations-only URI after the
        // write.
        int trackcount = PlaylistTrackTable.getInstance().getTotalSongCount(playlistId);

        values.put("playlist_songs_total_count", trackcount);
        updateRows(values, playlistIdSelection(playlistId), null, playlistUris, true);
        notifyUri(RadioContract.Stations.getOnlyUri());
    }

    @Deprecated
    public void syncSongTotalCount(Playlist playlist) {
        // Compares the stored total, which is 0 when the row is missing, with the model's total so
        // updateSongTotalCount can tell whether the count crossed zero.
        int count = getSongTotalCount(playlist.getPlaylistId());
        int newCount = playlist.getTotalCount();

        updateSongTotalCount(playlist.getPlaylistId(), count, newCount);
    }

    public void resetOrdinals() {
        // Renumbers the playlists 1..n in their current ascending ordinal order. For example,
        // ordinals 2, 5, 9 become 1, 2, 3. Each row is updated separately, with no enclosing
        // transaction.
        ArrayList<Playlist> list = fillList("", new ArrayList<Playlist>(), "playlist_ordinal"
                                                                                   + " ASC");
        int ordinal = 1;
        for (Playlist playlist : list) {
            ContentValues values = new ContentValues();
            values.put("playlist_ordinal", ordinal);
            updateRows(values, playlistIdSelection(playlist.getPlaylistId()));

            ordinal++;
        }
    }

    public void updatePlaylist(Playlist playlist) {
        // Overwrites only the title, the two dates and the ordinal. Counts, track ids, sequence id
        // and type keep their stored values.
        ContentValues values = new ContentValues();

        values.put("playlist_title", playlist.getPlaylistTitle());

        values.put("playlist_regist_date", playlist.getRegistDate());
        values.put("playlist_update_date", playlist.getUpdateDate());
        values.put("playlist_ordinal", playlist.getOrder());

        updateRows(values, playlistIdSelection(playlist.getPlaylistId()));

    }

    public boolean isEmpty() {
        Cursor cursor = null;
        int count = 0;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // Loads every playlist_id just to count the rows; a null cursor is treated as zero
            // rows, so the method returns true.
            cursor = db.rawQuery("SELECT playlist_id FROM playlist", null);

            if (cursor != null) {
                count = cursor.getCount();

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count == 0 ? true : false;

    }

    public void clear()
    {
        clearAll();
    }

    public String getPlaylistIdOfType103() {
        // Same lookup as getPlaylistIdOfType102, matching the stored type text '103'.
        Playlist playlistTemp = (Playlist) findOne("playlist_type" + " = \'103\'");
        return playlistTemp == null ? null : playlistTemp.getPlaylistId();
    }

    public boolean hasValidIds()
    {

        Cursor cursor = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // Returns false at the first null or empty playlist_id, and true for an empty table.
            // The finally block closes the cursor even on the early return.
            cursor = db.rawQuery("SELECT playlist_id FROM playlist", null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String str = cursor.getString(0);
                        // checking that playlist id is not null
                        // Empty string comparison
                        if (str == null || str.equals("") || str.length() == 0) {
                            return false;
                        }

                    } while (cursor.moveToNext());
                }

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    public String getTypeById(String playlistId) {
        Playlist temp = (Playlist) findOne(playlistIdSelection(playlistId));
        // Gives the stored type back as decimal text, or null when no playlist has that id.
        return temp != null ? String.valueOf(temp.getType()) : null;
    }

    /**
     * Updates the playable song count of a playlist
     */
    public void updatePlayableCount(String playlistId) {
        // Recomputes the playable count from PlaylistTrackTable and stores it with the
        // two-argument updateRows, unlike refreshSongTotalCount, which also notifies the
        // stations-only URI.
        int playable = PlaylistTrackTable.getInstance().getPlayableCount(playlistId);

        ContentValues values = new ContentValues();
        values.put("playlist_songs_playable_count", playable);
        String selection = playlistIdSelection(playlistId);
        updateRows(values, selection);
    }
}
