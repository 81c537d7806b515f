/*
 * Keeps a singleton data-access object for a SQLite TEMP table named temp_record, whose rows hold
 * one text column, temp_col_1, next to an autoincrement key. Plain strings are the model:
 * toContentValues and getWhereClause cast the model to String, and fromCursor reads temp_col_1
 * back as a String. initTables drops the table and creates it again on the database from
 * DatabaseManager, so the table starts empty. The schema lifecycle hooks are left empty.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.util.Logger;

import java.util.Collection;

public class TempRecordDao extends BaseTable {
    private static final String TAG = TempRecordDao.class.getSimpleName();

    /**
     * Eager singleton built when the class loads; with the private constructor, getInstance is the
     * only way to reach it.
     */
    private static TempRecordDao INSTANCE = new TempRecordDao();

    public static TempRecordDao getInstance() {
        return INSTANCE;
    }

    private TempRecordDao() {
    }

    /**
     * 데이터 베이스를 drop & create <br>
     * 기존 테이블이 있을경우 없애고 새로 생성
     */
    public void initTables() {
        Logger.startProfiling("initTable");
        // The drop runs before the create, so any existing table and its rows are thrown away and
        // the table always starts empty.
        getInstance().dropTable(DatabaseManager.getInstance().getDatabase(), true);
        getInstance().createTable(DatabaseManager.getInstance().getDatabase(), true);
        Logger.endProfiling("initTable", "done");
    }

    @Override
    public int insertAllInTransaction(Collection values) {
        Logger.startProfiling("insertWithTx_TempRecordDAO");
        try {
            return super.insertAllInTransaction(values);
        } finally {
            // The profiling section ends in finally, so it closes even when the base insert
            // throws.
            Logger.endProfiling("insertWithTx_TempRecordDAO", "done");
        }
    }

    @Override
    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // A SQLite TEMP table lasts only as long as its database connection, so it has to be
        // created again for each connection.
        String sql = "CREATE TEMP TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                + "temp_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, temp_col_1 TEXT)";
        db.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onPostUpgrade(SQLiteDatabase db) {
    }

    @Override
    public void onPreUpgrade(SQLiteDatabase db) {
    }

    @Override
    public void onPostCreate(SQLiteDatabase db) {
    }

    @Override
    public Uri[] getNotifyUris() {
        return null;
    }

    /**
     * ContentValues 생성
     */
    public ContentValues createValues(String stationId) {
        ContentValues values = null;
        // A null id gives null instead of empty ContentValues, so callers must check the result
        // before inserting.
        if (stationId != null) {
            values = new ContentValues();
            values.put("temp_col_1", stationId);
        }
        return values;
    }

    /**
     * WhereClause 생성
     */
    public String buildWhereClause(String id) {
        if (id == null) {
            Logger.error(TAG, "getWhereClauseFromModel", "model is null!!");
            return null;
        }

        // sqlEscapeString quotes the id and doubles any inner quote, so O'Neil becomes
        // temp_col_1='O''Neil'.
        String whereClause = "temp_col_1" + "=" + DatabaseUtils.sqlEscapeString(id);

        return whereClause;
    }

    @Override
    public String getTableName() {
        return "temp_record";
    }

    @Override
    public void resetToLevel(SQLiteDatabase db, int level) {

        switch (level) {
            // levels 1 and 2 only clear the rows
            case 1:
            // Levels 1 and 2 delete every row but keep the table. Any other level goes to
            // BaseTable's reset.
            case 2:
                clearAll();
                break;
            default:
                super.resetToLevel(db, level);
                break;
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getViewName() {
        return "temp_record";
    }

    @Override
    protected String fromCursor(Cursor cursor) {
        // The column is looked up by name, so the cursor's projection must include temp_col_1.
        return cursor.getString(cursor.getColumnIndex("temp_col_1"));
    }

    @Override
    public String getWhereClause(Object model) {
        return buildWhereClause((String) model);
    }

    @Override
    public ContentValues toContentValues(Object model) {
        return createValues((String) model);
    }
}
