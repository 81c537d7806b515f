/*
 * Stores per-station fine-tune values and a boost count in the fine_tune table, one row per
 * station_id, through a single shared instance built on BaseTable. ChannelItem fields are mapped
 * onto the columns by toContentValues and read back by fromCursor. station_id, quoted with
 * sqlEscapeString, is the key for lookups, updates and resetBoost. onUpgrade rebuilds the table at
 * version 15 and adds boost_count at version 40.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.ChannelItem;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

/**
 * Table for FineTune
 */
public class FineTuneTable extends BaseTable<ChannelItem>
{
    /** The Constant URIS. */
    private static final Uri[] URIS = new Uri[]
    {
        RadioContract.FineTune.getUri()
    };

    /** INSTANCE holder for the fine tune table. */
    private static FineTuneTable INSTANCE = new FineTuneTable();

    /**
     * @return the instance for FineTuneTable
     */
    public static FineTuneTable getInstance() {
        return INSTANCE;
    }

    /**
     * Private Constructor
     */
    private FineTuneTable() {
        // do nothing
    }

    @Override
    protected ContentValues toContentValues(ChannelItem model) {
        // The getters fill the columns exactly as coded: id goes to station_id, name to popular,
        // image URL to new, description to favorite and count to boost_count. fromCursor reads
        // them back in the same order into ChannelItem.create.
        ContentValues values = new ContentValues();
        values.put("station_id", model.getId());
        values.put("popular", model.getName());
        values.put("new", model.getImageUrl());
        values.put("favorite", model.getDescription());
        values.put("boost_count", model.getCount());

        return values;
    }

    @Override
    protected ChannelItem fromCursor(Cursor c) {
        return ChannelItem.create(
                c.getString(c.getColumnIndex("station_id")),
                c.getString(c.getColumnIndex("popular")),
                c.getString(c.getColumnIndex("new")),
                c.getString(c.getColumnIndex("favorite")),
                c.getInt(c.getColumnIndex("boost_count")));
    }

    @Override
    public void createTable(final SQLiteDatabase db, final boolean createIfExists) {
        // UNIQUE(station_id) with ON CONFLICT IGNORE makes a second insert for the same station a
        // silent no-op. The foreign key deletes a row when its station row is deleted, provided
        // SQLite foreign key enforcement is on.
        db.execSQL
        (
            "CREATE TABLE " +
            (createIfExists ? "IF NOT EXISTS " : "") +
            "fine_tune (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT" + ", " +
            "station_id TEXT" + ", " +
            "popular TEXT DEFAULT 50" + ", " +
            "new TEXT DEFAULT 50" + ", " +
            "favorite TEXT DEFAULT 50"+ ", " +
            "boost_count INTEGER DEFAULT 0" + ", " +
            " FOREIGN KEY(station_id) REFERENCES " +
                "station(station_id)" +
                " ON DELETE CASCADE" + ", " +
            "UNIQUE(station_id) ON CONFLICT IGNORE" +
            ")"
        );
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
    }

    @Override
    public void onPostCreate(final SQLiteDatabase db)
    {
    }

    @Override
    public void onPreUpgrade(final SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int from, final int to) {
		for (int version = from + 1; version <= to; version++) {
			switch (version) {
				case 15:
					// Dropping and recreating loses every stored row, and the fresh schema already
					// includes boost_count.
					dropTable(db, true);
					createTable(db, true);
					Logger.info(TAG,
							"updateTable", "table is created");
					break;
				// Later steps run after earlier ones in the same upgrade; a rebuild at 15
				// already creates boost_count, so the ALTER at 40 runs only when no rebuild
				// happened in this upgrade.
				case 40:
					// For example, upgrading from 10 to 40 rebuilds at 15 and skips this ALTER,
					// while upgrading from 20 to 40 has no rebuild, so boost_count is added here.
					if (from >= 15) {
						db.execSQL("ALTER TABLE fine_tune"
								+ " ADD COLUMN boost_count"
								+ " INTEGER DEFAULT 0");
					}
					break;
			}
		}
	}

	@Override
	public void onPostUpgrade(final SQLiteDatabase db) {
	}

    // -------------------------------------------------------------------------
    // Method is for Database Management
    // -------------------------------------------------------------------------

    @Override
    public String getTableName()
    {
        return "fine_tune";
    }

    @Override
    public String getViewName()
    {
        return "fine_tune";
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public Uri[] getNotifyUris()
    {
        return URIS;
    }

    /**
     * Query.
     * 
     * @param projection the projection
     * @param selection the selection
     * @param selectionArgs the selection args
     * @param sortOrder the sort order
     * @return the cursor
     */
    public Cursor query(String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return DatabaseManager.getInstance().getDatabase()
                .query("fine_tune", null, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Insert.
     * 
     * @param channelInfo the channelInfo
     * @return the long
     */
    @Override
    public long insertModel(ChannelItem channelInfo, boolean update) {
        return super.insertModel(channelInfo, update);
    }

    public ChannelItem getStation(String id) {
        // A null id becomes the text null through String.valueOf, so it matches only a station_id
        // stored as that text.
        return findOne("station_id=" + quote(id));
    }

    private static String quote(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public boolean resetBoost(final ChannelItem model) {
        final ContentValues values = new ContentValues();
        values.put("boost_count", 0);

        final String where = "station_id=" + quote(model.getId());
        // station_id is unique, so the update touches zero or one row; true means the station
        // existed and its boost count is now 0.
        final int result = updateRows(values, where, null, true);

        return result == 1;
    }

	@Override
	public String getWhereClause(final ChannelItem model) {
        // Uses the same key clause as getStation and resetBoost, so model-based updates and
        // lookups target the single row for that station.
        return "station_id=" + quote(model.getId());
    }
}
