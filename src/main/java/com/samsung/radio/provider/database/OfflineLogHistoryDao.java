/*
 * Maps BigDataEntry log records to rows of the offline_loghistory table and back, as a singleton.
 * It declares no constructor, so no notify path is registered, and getNotifyUris returns null. The
 * row id read in fromCursor is kept with setLevel and is what getWhereClause matches, so an entry
 * read from the table can address its own row. onUpgrade creates the table when an upgrade passes
 * version 43.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.submitlog.BigDataEntry;
import com.samsung.radio.util.Logger;

public class OfflineLogHistoryDao extends BaseTable<BigDataEntry>
{
    private final static String tag = OfflineLogHistoryDao.class.getSimpleName();
    /**
     * Built at class load; with no constructor declared, no notifyChangeFor call is made.
     */
    private static OfflineLogHistoryDao instance = new OfflineLogHistoryDao();

    public static OfflineLogHistoryDao getInstance()
    {
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase database, boolean ifNotExist)
    {
        // log_type defaults to 0 when an insert leaves it out; 'IF NOT EXISTS ' is added only when
        // ifNotExist is true.
        database.execSQL(String.format("CREATE TABLE %soffline_loghistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, log_type INTEGER DEFAULT 0, page_id TEXT, event_id TEXT, hash_context TEXT, entry TEXT, obj1 TEXT, obj2 TEXT );",
            ifNotExist ? "IF NOT EXISTS " : ""
        ));
    }

    @Override
    public void onCreate(SQLiteDatabase database)
    {

    }

    @Override
    public void onPostUpgrade(SQLiteDatabase database)
    {

    }

    @Override
    public void onPostCreate(SQLiteDatabase database)
    {

    }

    @Override
    public void onPreUpgrade(SQLiteDatabase database)
    {

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Example: old 42, new 69 creates the table at step 43; old 43 or later skips it.
        int version = oldVersion + 1;
        for (; version <= newVersion; version++)
        {
            switch (version)
            {
            case 43:
                createTable(database, true);
                Logger.info(tag, "updateTable", "updating version(" + version + ") is applied. ");
                break;
            default:
                break;
            }
        }
    }

    @Override
    public String getTableName()
    {
        return "offline_loghistory";
    }

    @Override
    public String getViewName()
    {
        return "offline_loghistory";
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public Uri[] getNotifyUris()
    {
        return null;
    }

    @Override
    protected ContentValues toContentValues(BigDataEntry model)
    {
        ContentValues contentValues = new ContentValues();

        // Category goes to page_id, action to event_id and label to entry, and fromCursor reads
        // them back the same way; _id is left to SQLite.
        contentValues.put("log_type", model.getType());
        contentValues.put("page_id", model.getCategory());
        contentValues.put("event_id", model.getAction());
        contentValues.put("entry", model.getLabel());
        contentValues.put("hash_context", model.serializeContext());
        contentValues.put("obj1", model.getPayloadClassName());
        contentValues.put("obj2", model.getExtraClassName());

        return contentValues;
    }

    @Override
    protected BigDataEntry fromCursor(Cursor cursor)
    {
        BigDataEntry entry = new BigDataEntry(cursor.getInt(cursor.getColumnIndex("log_type"))); // set type
        // The row id travels in the level field so getWhereClause can build its _id clause from
        // it.
        entry.setLevel(cursor.getInt(cursor.getColumnIndex("_id"))); // set id
        entry.setLabel(cursor.getString(cursor.getColumnIndex("entry"))); // set label
        entry.setAction(cursor.getString(cursor.getColumnIndex("event_id"))); // set action
        entry.setCategory(cursor.getString(cursor.getColumnIndex("page_id"))); // set category
        entry.parseContext(cursor.getString(cursor.getColumnIndex("hash_context"))); // set params
        entry.ignoreAction(cursor.getString(cursor.getColumnIndex("obj1"))); // set payload class
        entry.ignoreLabel(cursor.getString(cursor.getColumnIndex("obj2"))); // set extra class
        return entry;
    }

    public BigDataEntry readEntry(Cursor cursor)
    {
        // Public entry to the protected fromCursor; the cursor must sit on a row that has all
        // eight columns.
        return fromCursor(cursor);
    }

    @Override
    public String getWhereClause(BigDataEntry model)
    {
        // Example: an entry read from row 12 has level 12 and gives _id='12'. An entry never read
        // from the table carries whatever level it was built with.
        return String.format("_id='%s'", model.getLevel());
    }
}
