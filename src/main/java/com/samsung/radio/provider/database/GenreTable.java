/*
 * Stores genres in the SQLite "genre" table and converts rows to and from StationGroup objects
 * through one shared instance returned by getInstance. Reads go straight to DatabaseManager's
 * database through queries or a compiled statement. Writes go through the inherited updateRows,
 * countWhere and insertModel helpers. The genre_is_visible flag is the main shared state:
 * setVisibleGenres, setDefaultVisibility, setVisibility and resetToLevel rewrite it, and the
 * visible lists and counts read it back. Rows of genre_type "2" are left out of most of those
 * visibility rules.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import com.samsung.radio.model.StationGroup;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GenreTable extends BaseTable {
    private static final String TAG = GenreTable.class.getSimpleName();
    /**
     * Created when the class loads; the private constructor registers the genre path for change
     * notification at that point.
     */
    private static GenreTable INSTANCE = new GenreTable();
    /**
     * Returned as-is by getNotifyUris, so both the genre URI and the stations-only URI are
     * reported for this table.
     */
    private static final Uri[] URIS = {RadioContract.Genre.getUri(), RadioContract.Stations.getOnlyUri()};
    /**
     * Get Genre id by genre name
     */
    public String getGenreIdByName(String genreName) {
        // Returns genre_id of the first row whose genre_name matches, or null when nothing matches
        // or the query throws; any exception is printed and swallowed rather than rethrown.
        SQLiteDatabase db;
        Cursor c = null;

        Logger.debug(TAG, "getGenreId", "genre name : " + genreName);

        String genre_id = null;
        try {
            String[] COLUMNS = {"genre_id"};

            String whereClause = "genre_name = ? ";
            String args[] = {genreName};

            db = DatabaseManager.getInstance().getDatabase();
            c = db.query("genre", COLUMNS, whereClause, args, null, null,
                    null);

            if (c != null && c.moveToFirst()) {
                genre_id = c.getString(c.getColumnIndex("genre_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor on both the found and the failed path.
            if (c != null) {
                c.close();
            }
        }

        return genre_id;
    }



    /**
     * get count of genre id
     */
    public int countById(String genreid) {
        // String.valueOf turns a null id into the text null, so sqlEscapeString yields 'null' and
        // the count compares against that literal instead of failing.
        return countWhere("genre_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(genreid)));
    }

    public long insertGenre(StationGroup genre, boolean replace) {
        // Display name is overwritten with the title, so rows inserted through this path always
        // store genre_display_name equal to genre_name.
        genre.setDisplayName(genre.getTitle());
        // Calls the base implementation directly; calling this.insertModel would go through the
        // override below and route straight back here.
        return super.insertModel(genre, replace);
    }

    /**
     * @return visibility (0 or 1), 0 if the genre is not found
     */

    public int getVisibility(String genreid) {
        // simpleQueryForLong throws SQLiteDoneException when no row matches; that is caught, so an
        // unknown id yields 0, while other SQLite errors still propagate.
        int ret = 0;

        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            String mquery = "SELECT genre_is_visible from genre WHERE genre_id = ? ";

            SQLiteStatement stmt = db.compileStatement(mquery);
            stmt.bindString(1, genreid);

            ret = (int) stmt.simpleQueryForLong();
        } catch (SQLiteDoneException e) {
            e.printStackTrace();
        }
        
        return ret;
    }

    public int setVisibility(String genreid, int visibility) {
        ContentValues updateValues = new ContentValues();
        int ret = 0;

        updateValues.put("genre_is_visible", visibility);
        // Returns the value updateRows reports for the single escaped genre_id match.
        ret = updateRows(updateValues, "genre_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(genreid)));

        return ret;
    }

    /**
     * Count hidden default genres
     */
    public int countInvisibleDefaults() {
        // Counts type 3 rows that are not visible; a NULL genre_is_visible makes the != test NULL,
        // so such rows are not counted.
        SQLiteDatabase db = null;
        Cursor c = null;
        int sum = 0;

        try {
            String[] COLUMNS = {
                "genre_id"
            };

            // genre_type is a TEXT column, so SQLite applies text affinity and the literal 3 is
            // compared as '3'.
            String whereClause = "genre_type not null AND genre_type = 3 AND genre_is_visible != 1";

            db = DatabaseManager.getInstance().getDatabase();
            c = db.query("genre", COLUMNS, whereClause, null, null, null,
                    null);
            // A null cursor is logged and reported as a count of 0, not as an error.
            if (c == null) {
                Logger.error(TAG, "getInvisibleDefaultGenres", "cursor is null");
                return sum;
            }
            sum = c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return sum;
    }

    /**
     * Get all visible genres
     */
    public Collection<String> getVisibleGenres() {
        // Returns ids of visible rows except type 2; returns null only when the cursor is null and
        // an empty list when no row matches, so callers must handle both.
        SQLiteDatabase db = null;
        Cursor c = null;
        Collection<String> list = new ArrayList<String>();
        try {
            db = DatabaseManager.getInstance().getDatabase();

            String[] COLUMNS = {
                "genre_id"
            };

            String whereClause = "genre_type not null AND genre_type != 2 AND genre_is_visible = 1";

            c = db.query("genre", COLUMNS, whereClause, null, null, null,
                    null);
            if (c == null) {
                Logger.error(TAG, "getVisibleGenres", "cursor is null");
                return null;
            }

            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    /**
     * get all visible genre's ID
     */
    public Collection<String> getVisibleGenreIds() {
        // Same as getVisibleGenres but keeps type 2 rows, so the result can hold more ids than
        // that method returns.
        SQLiteDatabase db = null;
        Cursor c = null;
        Collection<String> list = new ArrayList<String>();
        try {
            db = DatabaseManager.getInstance().getDatabase();

            String[] COLUMNS = {
                "genre_id"
            };

            String whereClause = "genre_type not null AND genre_is_visible = 1";

            c = db.query("genre", COLUMNS, whereClause, null, null, null,
                    null);
            if (c == null) {
                Logger.error(TAG, "getVisibleGenreIDs", "cursor is null");
                return null;
            }

            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    public void setVisibleGenres(List<String> selectedGenreList) {
        // A null or empty selection returns at once and leaves every visibility flag unchanged.
        if (selectedGenreList == null || selectedGenreList.size() == 0) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("genre_is_visible", 0);

        // Builds an escaped, comma-separated IN list; for example ["rock","jazz"] becomes
        // 'rock','jazz'.
        StringBuffer sb = new StringBuffer("");
        sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(selectedGenreList.get(0))));
        for (int i = 1; i < selectedGenreList.size(); i++) {
            sb.append(",").append(DatabaseUtils.sqlEscapeString(String.valueOf(selectedGenreList.get(i))));
        }

        Logger.info(TAG, "setGenreVisibility", "genre - " + sb.toString());

        // First hides every typed genre outside the selection except type 2, whose visibility this
        // step never touches.
        updateRows(values, "genre_id NOT IN (" + sb.toString()
                + ") AND genre_type not null AND genre_type != 2", null, true);

        values.clear();
        values.put("genre_is_visible", 1);
        // Then shows every selected id, type 2 ones included.
        updateRows(values, "genre_id IN (" + sb.toString() + ")");

        // keep at most 9 visible genres, hiding from the end of the selection
        for (int i = selectedGenreList.size() - 1; countWhere("genre_type not null AND genre_type != 2"
                        + " AND genre_is_visible = 1") > 9
                && i >= 0; i--) {
            // Replaces the value 1 put earlier. Each pass hides one id, walking back from the last
            // selected. With 12 non-type-2 selections, indices 11, 10 and 9 are hidden, leaving 9.
            // Hiding a type 2 id lowers no count, so the loop simply moves to the next index.
            values.put("genre_is_visible", 0);
            updateRows(values, "genre_id=? AND genre_type not null AND genre_type != 2",
                    new String[] { String.valueOf(selectedGenreList.get(i)) }, true);
        }

        return;
    }
    @Override
    public void resetToLevel(SQLiteDatabase db, int level) {
        // Level 1 restores default visibility, level 2 changes nothing, and any other level goes
        // to the base class; placing default first does not change which case matches.
        switch (level) {
            default:
                super.resetToLevel(db, level);
                break;
            case 2:
                break;
            case 1:
                setDefaultVisibility(true);
                break;
        }
    }

    public void setDefaultVisibility(boolean isAll) {
        ContentValues values = new ContentValues();

        // With isAll, type '1' rows are hidden and rows whose type is null, '2' or '3' are shown;
        // rows of any other type keep their current flag.
        if (isAll) {
            values.put("genre_is_visible", 0);
            updateRows(values, "genre_type = '1'");

            values.put("genre_is_visible", 1);
            updateRows(values, "genre_type is null OR "
                    + "genre_type = '2' OR "
                    + "genre_type = '3'");
        } else {
            // Without isAll, every typed row except type 2 is hidden, and rows with a null type
            // are left unchanged.
            values.put("genre_is_visible", 0);
            updateRows(values, "genre_type not null AND genre_type != 2");
        }
    }

    public String getLastUpdateTime(String genreId) {
        // Returns the stored genre_last_udate_time string, or null when no row matches or the
        // cursor is null. genre_id is unique, so the loop reads at most one row.
        String lastTime = null;
        SQLiteDatabase db = null;
        Cursor c = null;

        try {
            db = DatabaseManager.getInstance().getDatabase();
            c = db.query("genre", new String[] {"genre_last_udate_time"},
                    "genre_id = ?", new String[] {genreId}, null, null, null);
            if (c == null) {
                Logger.error(TAG, "getGenreLastUpdateTime", "cursor is null");
                return null;
            } else {
                while(c.moveToNext()) {
                    lastTime = c.getString(0);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return lastTime;
    }

    /**
     * Get all genres
     * 
     * @return list of genre ( {@link StationGroup} )
     */
    public ArrayList<StationGroup> getAllGenres() {
        // Rows with a NULL genre_type are left out; fillList is inherited and fills the passed
        // list.
        String whereClause = "genre_type not null";
        ArrayList<StationGroup> genreList = new ArrayList<StationGroup>();

        return fillList(whereClause, genreList);
    }

    /**
     * Checks whether a genre row with the given genre id exists
     */
    public boolean exists(String genreId) {
        // Same escaped match as countById, reduced to a boolean.
        return countWhere("genre_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(genreId))) > 0;
    }

    @Override
    protected Object fromCursor(Cursor c) {
        // Casting bridges: the generic base-class hooks below assume every model is a
        // StationGroup, and any other type raises ClassCastException.
        return readGenre(c);
    }

    @Override
    public ContentValues toContentValues(Object genre) {
        return buildValues((StationGroup) genre);
    }

    @Override
    public String getWhereClause(Object genre) {
        return buildWhereClause((StationGroup) genre);
    }

    @Override
    public long insertModel(Object genre, boolean replace) {
        return insertGenre((StationGroup) genre, replace);
    }

    public Cursor queryGenres(String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Hands back the raw cursor with no grouping; the caller owns it and must close it.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();

        return db.query("genre", projection, selection, selectionArgs, null,
                null, sortOrder);
    }

    public int setOrdinal(String genreId, String type, int ordinal) {
        // Type "2" genres are forced to Integer.MAX_VALUE, the column default, so an ascending
        // sort on genre_ordinal places them last.
        if (type != null && type.equals("2")) {
            ordinal = Integer.MAX_VALUE;
        }

        ContentValues values = new ContentValues();
        values.put("genre_ordinal", ordinal);

        return updateRows(values, "genre_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(genreId)));
    }


    @Override
    public Uri[] getNotifyUris() {
        return URIS;
    }

    @Override
    public String getTableName() {
        return "genre";
    }

    public ContentValues buildValues(StationGroup genre) {
        ContentValues values = new ContentValues();

        // Note the field mapping: getCount carries visibility, getSubtitle the last update time,
        // getImageUrl the type and isSelected the hidden flag.
        values.put("genre_id", genre.getId());

        // type "2" genres are always stored as visible
        if ("2".equals(genre.getImageUrl())) {
            values.put("genre_is_visible", 1);
        } else {
            values.put("genre_is_visible", genre.getCount());
        }

        values.put("genre_name", genre.getTitle());
        values.put("genre_display_name", genre.getDisplayName());
        values.put("genre_last_udate_time", genre.getSubtitle());
        values.put("genre_type", genre.getImageUrl());
        // A Boolean in ContentValues is written as 1 or 0, which readGenre tests with == 1.
        values.put("genre_is_hidden", genre.isSelected());

        // The prefetch flag is only ever set to 1 here; otherwise the key is absent, so a fresh
        // insert gets the column default 0.
        if (genre.isSelected()) {
            values.put("genre_is_prefethced", 1);
        }

        return values;
    }

    public String buildWhereClause(StationGroup genre) {
        String where = null;
        // A null model is logged and yields a null where clause instead of throwing.
        if (genre == null) {
            Logger.error(TAG, "generateWhereClauseFromModel", "model null");
        } else {
            where = "genre_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(genre.getId()));
        }

        return where;
    }

    @Override
    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // UNIQUE(genre_id) ON CONFLICT IGNORE makes a second insert of the same genre_id a silent
        // no-op; new rows start visible with ordinal Integer.MAX_VALUE.
        String CREATE_GENRE = "CREATE TABLE "
                + (ifNotExists ? "IF NOT EXISTS " : "")
                + "genre"
                + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "genre_id TEXT NOT NULL, "
                + "genre_name TEXT, "
                + "genre_display_name TEXT, "
                + "genre_ordinal INTEGER DEFAULT " + Integer.MAX_VALUE + ","
                + "genre_is_visible INTEGER DEFAULT 1,"
                + "genre_last_udate_time TEXT, "
                + "genre_type TEXT, "
                + "genre_is_prefethced INTEGER DEFAULT 0, "
                + "genre_is_hidden INTEGER DEFAULT 0,"
                + "UNIQUE(genre_id) ON CONFLICT IGNORE);";

        db.execSQL(CREATE_GENRE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onPostCreate(SQLiteDatabase db) {
    }

    @Override
    public void onPreUpgrade(SQLiteDatabase db) {
    }

    @Override
    public void onPostUpgrade(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int currVersion) {
        // Applies each version step from oldVersion + 1 up to currVersion in order. From 4 to 70:
        // step 5 adds genre_is_prefethced, step 11 drops and recreates the table with every column
        // and loses its rows, then step 65's ALTER fails on the existing column and is only
        // logged.
        for (int version = oldVersion + 1; version <= currVersion; version++) {
            String UPGRADE_GENRE = null;
            switch (version) {
            case 65:
                UPGRADE_GENRE = "ALTER TABLE genre ADD COLUMN genre_is_hidden INTEGER DEFAULT 0";
                break;
            case 5:
                UPGRADE_GENRE = "ALTER TABLE genre ADD COLUMN genre_is_prefethced INTEGER DEFAULT 1";
                break;

            case 11:
                dropTable(db, true);
                createTable(db, true);
                Logger.info(TAG, "updateTable", "updating version(" + version
                        + ") is applied. re creating table");
                break;
            }

            if (UPGRADE_GENRE != null) {
                Logger.info(TAG, "updateTable", "updating version(" + version
                        + ") is applied. ");
                Logger.debug(TAG, "updateTable", "sql - " + UPGRADE_GENRE);
                // A failed ALTER is logged at debug level and the loop continues, so one failed
                // step does not stop later steps.
                try {
                    db.execSQL(UPGRADE_GENRE);
                } catch (Exception e) {
                    Logger.debug(TAG, "updateTable", "error while updating. e - " + e.toString());
                }
            }
        }
    }

    @Override
    public String getViewName() {
        return "genre";
    }

    public static GenreTable getInstance() {
        return INSTANCE;
    }

    private GenreTable() {
        // Registers this table's path under the provider authority so that its changes are
        // announced.
        notifyChangeFor("com.samsung.radio.provider", RadioContract.Genre.getPath());
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
    
  public boolean setPrefetched(int prefetched) {
      ContentValues values = new ContentValues();
      values.put("genre_is_prefethced", prefetched);

      // A null where clause targets every row; returns true when updateRows reports more than
      // zero.
      return updateRows(values, (String) null) > 0;
  }

  public boolean setPrefetchedById(String genreId, int prefetched) {
      ContentValues values = new ContentValues();
      values.put("genre_is_prefethced", prefetched);

      return updateRows(values, "genre_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(genreId))) > 0;
  }
    
  protected StationGroup readGenre(Cursor c) {
      // Expects the cursor to include genre_id, genre_name, genre_type, genre_is_visible,
      // genre_last_udate_time and genre_is_hidden, as the full-row reads of fillList provide.
      StationGroup genre = StationGroup.create(
                  c.getString(c.getColumnIndex("genre_id")), // id
                  c.getString(c.getColumnIndex("genre_name")), // title
                  c.getString(c.getColumnIndex("genre_type"))); // type

      // Visibility travels in the count field and the hidden flag in selected, mirroring
      // buildValues.
      genre.setCount(c.getInt(c.getColumnIndex("genre_is_visible")));
      genre.setSubtitle(c.getString(c.getColumnIndex("genre_last_udate_time")));
      genre.setSelected(c.getInt(c.getColumnIndex("genre_is_hidden")) == 1);

      return genre;
  }
}
