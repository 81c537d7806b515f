/*
 * Maps Track objects to and from a SQLite table named track, on top of the generic helpers in
 * BaseTable. createTable, onUpgrade and a delete trigger define the schema. createValues and
 * buildWhereClause turn a Track into column values and a track_id match, which BaseTable reaches
 * through toContentValues and getWhereClause, while fromCursor turns rows back into Track objects.
 * Lookups by track id use findOne, and lookups by lyrics URL query the shared database from
 * DatabaseManager directly. One instance is created eagerly and shared.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.Track;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

public class TrackDao extends BaseTable {

    /**
     * The field is public and non-final, so callers may reach the shared object through it as well
     * as through getInstance.
     */
    public static TrackDao INSTANCE = new TrackDao();

    public static TrackDao getInstance() {
        return INSTANCE;
    }

    private TrackDao() {
        // Registers the stations path under the provider authority for change notification as soon
        // as the singleton is built.
        notifyChangeFor("com.samsung.radio.provider", RadioContract.Stations.getAllPath());
    }

    @Override
    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // track_id is unique with ON CONFLICT IGNORE, so inserting a track whose id is already
        // stored keeps the old row and silently drops the new one.
        String sql = "CREATE TABLE "
                + (ifNotExists ? "IF NOT EXISTS " : "")
                + "track (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                // PK
                + " track_id TEXT,"
                + " track_type TEXT,"
                + " track_provider_type TEXT,"
                + " track_track_title TEXT,"
                // track title
                + " track_album_title TEXT,"
                // album title
                + " track_artist_name TEXT,"
                + " track_artists TEXT,"
                + " track_coverart_url TEXT,"
                // cover art url
                + " track_album_id TEXT,"
                // album id
                + " track_artist_id TEXT," + " track_lyrics_url TEXT,"
                + " track_seed_usable TEXT DEFAULT '0',"
                // set default value
                + " track_is_explicit INTEGER DEFAULT 0,"
                // set default value
                + " track_preminum_only_yn TEXT DEFATUL '0', "
                + " UNIQUE(track_id) ON CONFLICT IGNORE)";

        db.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Runs each version step above oldVersion up to newVersion in order; upgrading from 2 to
        // 67, for example, runs steps 3, 26 and 66 but not 68.
        for (int i = oldVersion + 1; i <= newVersion; ++i) {
            String sql = null;

            switch (i) {
                case 3:
                    sql = "ALTER TABLE track ADD COLUMN track_seed_usable TEXT default '0'";
                    break;
                case 26:
                    // This step runs at once instead of setting sql, so it skips the logging and
                    // the try block below, and an exception here leaves onUpgrade.
                    db.execSQL("ALTER TABLE track ADD COLUMN track_artists TEXT");
                    break;
                case 66:
                    sql = "ALTER TABLE track ADD COLUMN " + "track_lyrics_url"
                            + " TEXT DEFAULT '0'";
                    break;
                case 68:
                    sql = "ALTER TABLE " + getTableName() + " ADD COLUMN "
                            + "track_preminum_only_yn" + " TEXT DEFAULT '0'";
                    break;
                default:
                    break;
            }

            // A failed ALTER is logged and swallowed so the later steps still run, for example
            // when the column already exists.
            if (sql != null) {
                Logger.info(TAG, "updateTable", "updating version(" + i + ") is applied. ");
                Logger.debug(TAG, "updateTable", "sql - " + sql);

                try {
                    db.execSQL(sql);
                } catch (Exception e) {
                    Logger.debug(TAG, "updateTable", "error while updating. e - " + e.toString());
                }
            }

        }
    }

    @Override
    public void onPostCreate(SQLiteDatabase db) {
    }

    @Override
    public void onPostUpgrade(SQLiteDatabase db) {
        // create trigger
        String sql = "CREATE TRIGGER" + " IF NOT EXISTS" + " tr_delete_track AFTER DELETE ON "
                + getTableName() + " FOR EACH ROW " + " BEGIN "
                + " DELETE FROM prefetch_info WHERE track_id=old.track_id;" + " END;";
        // After a row of track is deleted, the trigger deletes the prefetch_info rows that carry
        // the same track_id.
        db.execSQL(sql);
    }

    @Override
    public void onPreUpgrade(SQLiteDatabase db) {
        // The trigger is dropped before an upgrade and recreated in onPostUpgrade, so the schema
        // changes in between run without it.
        String sql = "DROP TRIGGER IF EXISTS tr_delete_track";
        db.execSQL(sql);
    }

    @Override
    public Uri[] getNotifyUris() {
        return null;
    }

    @Override
    public String getTableName() {
        return "track";
    }

    public int countByTrackId(String id) {
        String whereClause = "track_id" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(id));
        return deleteWhere(whereClause);
    }

    /**
     * id로 Track을 구함
     */
    public Track getTrackByTrackId(String id) {
        // sqlEscapeString wraps the id in single quotes and doubles any quote inside it;
        // String.valueOf turns a null id into the text null.
        String whereClause = "track_id" + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(id));
        Track result = (Track) findOne(whereClause);
        return result;
    }

    public String getTrackIdFromLyricUrl(String lyricsUrl) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        Cursor c = null;
        String id = null;
        try {
            // The URL is passed as a bound argument, and only the track_id of the first matching
            // row is read.
            c = db.query(getTableName(), new String[] {
                    "track_id"
            }, "track_lyrics_url=?", new String[] {
                    String.valueOf(lyricsUrl)
            }, null, null, null);
            if (c != null && c.moveToFirst()) {
                id = c.getString(0);
            } else {
                // Logged both when the cursor is null and when no row matches; in either case the
                // method returns null.
                Logger.error( TAG, "getTrackIdFromLyricUrl","cursor is null");
            }
        } finally {
            if (c != null)
                c.close();
        }

        return id;
    }

    /**
     * Track 에서 ContentValues 생성
     */
    public ContentValues createValues(Track model) {
        ContentValues values = new ContentValues();
        values.put("track_id", model.getTrackId());
        values.put("track_type", model.getTrackType());
        values.put("track_provider_type", model.getProviderType());
        values.put("track_track_title", model.getTrackTitle());
        values.put("track_album_title", model.getAlbumTitle());
        values.put("track_artist_name", model.getReadableArtists());
        // track_artists is put only when the artist list exists, so for a track without artists
        // that column is left out of the values, while track_artist_id is still put as null.
        if (model.getArtists() != null)
        	values.put("track_artists", model.getArtistsText());
        // the artists' ids, comma delimited as Artist.zipArtists reads them back
        String artistIds = null;
        if (model.getArtists() != null) {
            artistIds = "";
            // Artists with ids a1 and a2 give "a1,a2", and an empty list gives an empty string.
            for (int i = 0; i < model.getArtists().size(); i++) {
                artistIds += (i > 0 ? "," : "") + model.getArtists().get(i).getArtistId();
            }
        }
        values.put("track_artist_id", artistIds);
        values.put("track_coverart_url", model.getAlbumArtUrl());
        values.put("track_album_id", model.getAlbumId());
        values.put("track_is_explicit", model.getExplicit());
        values.put("track_seed_usable", model.getSeedUsable());
        values.put("track_lyrics_url", model.getLyricsUrl());
        values.put("track_preminum_only_yn", model.getPremiumOnlyYn());
        return values;
    }

    /**
     * Track 에서 WhereClause 생성
     */
    public String buildWhereClause(Track model) {
        // Matches on track_id alone, the table's unique key, so it picks out at most one row.
        String whereClause = "track_id" + "="
                + DatabaseUtils.sqlEscapeString(String.valueOf(model.getTrackId()));
        return whereClause;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    protected Track fromCursor(Cursor cursor) {
        return Track.fromTrackCursor(cursor);
    }

    @Override
    public String getViewName() {
        return "track";
    }

    @Override
    public String getWhereClause(Object model) {
        // Any model that is not a Track fails here with a ClassCastException, as in
        // toContentValues.
        return buildWhereClause((Track) model);
    }

    @Override
    public ContentValues toContentValues(Object model) {
        return createValues((Track) model);
    }

    public String getPremiumOnlyYn(String id) {
        Track track = (Track) findOne("track_id" + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(id)));
        // A track that is not stored reads as "0", the same value the upgrade gives as the column
        // default.
        return track == null ? "0" : track.getPremiumOnlyYn();
    }
}
