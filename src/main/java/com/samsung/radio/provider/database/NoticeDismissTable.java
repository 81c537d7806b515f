/*
 * Records notices the user asked not to see again, one row per notice id with the time of that
 * choice, in the notices table. There is no separate view, so BaseTable's generic reads and writes
 * use the notices table directly. Rows are mapped through noticeToValues and cursorToNotice and
 * matched by notice id. No change URIs are notified. saveIfAbsent writes a notice's time,
 * getDoNotShowTime reads it back, and deleteExpiredNotices removes ids that are not in a given
 * list.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.Notice;
import com.samsung.radio.util.Logger;

/**
 * table API for dismissed notices cache
 */
public class NoticeDismissTable extends BaseTable {
    private static NoticeDismissTable sInstance = new NoticeDismissTable();

    /**
     * @return instance of this singleton
     */
    public static NoticeDismissTable getInstance() {
        return sInstance;
    }

    @Override
    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ON CONFLICT IGNORE turns a second insert with the same notice_id into a silent no-op
        // that keeps the first row.
        db.execSQL("CREATE TABLE " + ((ifNotExists) ? "IF NOT EXISTS " : "")
                + "notices (_id INTEGER PRIMARY KEY AUTOINCREMENT, notice_id TEXT, do_not_show_time LONG, "
                + "UNIQUE (notice_id) ON CONFLICT IGNORE);");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onPostCreate(SQLiteDatabase db) {
    }

    @Override
    public void onPostUpgrade(SQLiteDatabase db) {
    }

    @Override
    public void onPreUpgrade(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The table first appears at version 12. IF NOT EXISTS keeps that step from failing if the
        // table is already there.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                case 12 :
                    createTable(db, true);
                    Logger.info(TAG, "updateTable", "table is created");
                    break;
                default :
                    break;
            }
        }
    }

    @Override
    public String getViewName() {
        return getTableName();
    }

    @Override
    public String getTableName() {
        return "notices";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Uri[] getNotifyUris() {
        return null;
    }

    @Override
    public String getWhereClause(Object compare) {
        return noticeWhereClause((Notice) compare);
    }

    /**
     * generate content values item out of a notice model object
     * 
     * @param notice
     * @return
     */
    protected ContentValues noticeToValues(Notice notice) {
        ContentValues values = new ContentValues();
        if (notice != null) {
            values.put("notice_id", notice.getNoticeId());
            values.put("do_not_show_time", Long.valueOf(notice.getTimestamp()));
        }

        return values;
    }

    @Override
    protected ContentValues toContentValues(Object model) {
        return noticeToValues((Notice) model);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return cursorToNotice(cursor);
    }

    /**
     * generate notice out of read cursor item
     * 
     * @param cursor
     * @return notice
     */
    protected Notice cursorToNotice(Cursor cursor) {
        // Only the id and time are stored, so the other notice fields come back null.
        return Notice.createWithoutImage(
                cursor.getString(cursor.getColumnIndex("notice_id")),
                null, null, null, 
                cursor.getLong(cursor.getColumnIndex("do_not_show_time")));
    }

    /**
     * row matching according to sample
     * 
     * @param sample
     * @return whereclause
     */
    public String noticeWhereClause(Notice sample) {
        String whereClause = null;
        if (sample == null) {
            Logger.error(TAG, "generateWhereClauseFromModel", "model null");
        } else {
            // The id is escaped as an SQL literal; a null id becomes the literal 'null'.
            whereClause = "notice_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(sample.getNoticeId()));
        }

        return whereClause;
    }

    /**
     * get do not show again time of notice
     * 
     * @param id - notice id
     * @return time
     */
    public long getDoNotShowTime(String id) {
        // Long.MIN_VALUE is returned when no row exists, so it cannot be mistaken for a stored
        // time.
        long timestamp = Long.MIN_VALUE;

        String whereClause = "notice_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(id));

        Cursor cursor = queryWhere(whereClause);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex("do_not_show_time");
                timestamp = cursor.getLong(index);
            }
            cursor.close();
        }

        return timestamp;
    }

    /**
     * save notice if not already exists
     * 
     * @param notice
     */
    public void saveIfAbsent(Notice notice) {
        // Updates first and inserts only when no row matched. An existing notice therefore gets
        // the new time, instead of the insert being ignored by the unique rule.
        int updated = updateModel(notice);

        if (updated <= 0) {
            insertModel(notice);
        }
    }

    /**
     * delete expired notices
     * 
     * @param noticeIds
     * @return
     */
    public boolean deleteExpiredNotices(String noticeIds) {
        // noticeIds is placed into the SQL as given, so it must already be a comma-separated list
        // of quoted ids. Every row whose id is not in that list is deleted.
        String whereClause = "notice_id NOT IN(" + noticeIds + ");";
        int deletedCount = deleteWhere(whereClause);
        Logger.info(TAG, "deleteExpiredNotices", deletedCount + " items are deleted");
        return deletedCount > 0;
    }
}
