/*
 * Stores per-track lyrics in the SQLite "lyrics" table, one row per lyrics_track_id, linked by a
 * foreign key to track.track_id. One shared instance from getInstance routes the base class's
 * generic hooks (insertModel, toContentValues, fromCursor, getWhereClause) to the Lyrics-specific
 * builders at the end. Reads through queryLyrics use lyrics_view, which onCreate builds by
 * left-joining track titles and artist names onto each lyrics row; onPostCreate drops that view if
 * it exists.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.Lyrics;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

public class LyricsTable extends BaseTable{

    /**
     * Returned by getNotifyUris, so the lyrics URI and the all-stations URI are both reported for
     * this table.
     */
    private static final Uri URIS[] = { RadioContract.Lyrics.getUri(),
            RadioContract.Stations.getAllUri() };
	private static LyricsTable INSTANCE = new LyricsTable();

	@Override
	public long insertModel(Object dto, boolean replace) {
		return insertLyrics((Lyrics) dto, replace);
	}

	@Override
	public String getWhereClause(Object dto) {
		return buildWhereClause((Lyrics) dto);
	}

	@Override
	protected ContentValues toContentValues(Object dto) {
		return buildValues((Lyrics) dto);
	}

	@Override
	protected Object fromCursor(Cursor cursor) {
		return readLyrics(cursor);
	}
	public static LyricsTable getInstance() {
		return INSTANCE;
	}

	private LyricsTable() {
		notifyChangeFor("com.samsung.radio.provider", RadioContract.Lyrics.getPath());
	}
	
	 @Override
	    public void createTable(SQLiteDatabase db,boolean upgrade) {
	        // The upgrade flag only adds IF NOT EXISTS. ON DELETE CASCADE removes a track's lyrics
	        // when the track row is deleted while SQLite foreign-key enforcement is on, and UNIQUE
	        // ... ON CONFLICT IGNORE drops a second insert for the same track.
	        String CREATE_LYRICS = "CREATE TABLE "
	                + (upgrade ? "IF NOT EXISTS " : "")
                    + "lyrics"
	                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
	                + "lyrics_track_id TEXT, "
	                + "lyrics_url TEXT, "
	                + "lyrics_lyrics TEXT, "
	                + "lyrics_sync_support INTEGER, "
	                + " FOREIGN KEY(lyrics_track_id) " 
	                + "REFERENCES track(track_id) " 
	                + "ON DELETE CASCADE, "
	                + "UNIQUE(lyrics_track_id) ON CONFLICT IGNORE)";
	        
	        db.execSQL(CREATE_LYRICS);
	    }

	    @Override
	    public void onCreate(SQLiteDatabase db) {
            // LEFT JOIN keeps lyrics rows whose track is missing, with the track columns NULL.
            String CREATE_LYRICS_VIEW = "CREATE VIEW lyrics_view"
                    + " AS SELECT P.*, T.track_id, T."
                    + "track_track_title, T."
                    + "track_artist_name"
                    + " FROM  lyrics AS P " 
                    + "LEFT JOIN track AS T "
                    + "ON P.lyrics_track_id=T.track_id";
	        db.execSQL(CREATE_LYRICS_VIEW);
	    }

        @Override
        public void onPostCreate(SQLiteDatabase db) {
            String DROP_LYRICS_VIEW = "DROP VIEW IF EXISTS lyrics_view;";
            db.execSQL(DROP_LYRICS_VIEW);
        }

        @Override
        public void onPreUpgrade(SQLiteDatabase db) {
        }

        @Override
        public void onPostUpgrade(SQLiteDatabase db) {

        }
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currVersion) {
	        String UPGRADE_LYRICS = "";
	        int bSkip = 0;
	        // Steps through each version after oldVersion; ALTER failures are not caught here and
	        // reach the caller.
	        for (int version = oldVersion + 1; version <= currVersion; version++) {
	            bSkip = 0;
	            switch (version) {
                case 18:
                    // recreating the table already yields the latest schema
                    bSkip = 1;
                    // Recreating at 18 builds the table with both later columns, and bSkip then
                    // ends the loop. From 10 to 70, steps 66 and 67 never run; from 20 to 70, both
                    // ALTERs run.
                    dropTable(db, true);
                    createTable(db, true);
                    Logger.info(TAG, "updateTable", "table is created");
                    break;
                case 66:
                    UPGRADE_LYRICS = "ALTER TABLE lyrics ADD COLUMN lyrics_url String DEFAULT 0";
                    db.execSQL(UPGRADE_LYRICS);
                    Logger.info(TAG, "updateTable", "updating version(" + version
                            + ") is applied. ");
                    break;
                case 67:
                    UPGRADE_LYRICS = "ALTER TABLE lyrics ADD COLUMN lyrics_sync_support INTEGER DEFAULT 0";
                    db.execSQL(UPGRADE_LYRICS);
                    Logger.info(TAG, "updateTable", "updating version(" + version
                            + ") is applied. ");
                    break;
                }
	            if (bSkip == 1) {
	                break;
	            }
	        }
	    }

	    public Cursor queryLyrics(String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

            // Reads the joined view rather than the table, so callers may select track title and
            // artist columns; the caller must close the cursor.
            return db.query("lyrics_view", projection, selection,
                    selectionArgs, null, null, sortOrder);
        }

	    @Override
	    public String getTableName() {
	        return "lyrics";
	    }
	    
	    @Override
	    public String getViewName() {
	        // Reports the base table name; only queryLyrics reads lyrics_view.
	        return "lyrics";
	    }
	    
	    @Override
	    public boolean isAvailable() {
	        return true;
	    }
	    @Override
	    public Uri[] getNotifyUris() {
	        return URIS;
	    }
	    
	    public long insertLyrics(Lyrics mLyrics, boolean replace) {
	        // Calls the base implementation directly, because the insertModel override above
	        // routes back here.
	        return super.insertModel(mLyrics, replace);
	    }
	    
        protected  ContentValues buildValues(Lyrics lyrics) {
            ContentValues values = new ContentValues();
            values.put("lyrics_track_id", lyrics.getTrackId());
            values.put("lyrics_url", lyrics.getLyricsUrl());
            values.put("lyrics_lyrics", lyrics.getLyricsText());
            // The boolean is stored as 1 or 0, and readLyrics treats only 1 as supported.
            values.put("lyrics_sync_support", lyrics.isSyncSupported()? 1 : 0);
    
    
            return values;
        };

        protected Lyrics readLyrics(Cursor cursor) {
            String trackId = cursor.getString(cursor
                    .getColumnIndex("lyrics_track_id"));
            String url = cursor.getString(cursor
                    .getColumnIndex("lyrics_url"));
            String Source = cursor.getString(cursor
                    .getColumnIndex("lyrics_lyrics"));
            // Any value other than 1, NULL included, reads as not supported.
            boolean syncSupported = cursor.getInt(
                    cursor.getColumnIndex("lyrics_sync_support")) == 1;

            return Lyrics.create(trackId, Source, syncSupported);
        };
        
        public String buildWhereClause(Lyrics mLyrics) {
            // The track id is escaped; a null id becomes the literal 'null' through
            // String.valueOf.
            return "lyrics_track_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(mLyrics.getTrackId()));
        }

}
