/*
 * Caches notice tips, each with an id, title, image, body and type, in the notice_tips table and
 * reads them back as Notice objects. The table doubles as its own view for BaseTable's generic
 * operations. Rows are converted through noticeToValues and cursorToNotice and matched by notice
 * id. Changes are announced on the notice tips URI. countByIds and countAllLogged count cached
 * tips and log the totals.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.Notice;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

/**
 * table API for open market notices cache
 */
public class NoticeTipTable extends BaseTable {
    private static NoticeTipTable sInstance = new NoticeTipTable();
    /**
     * @return instance of this singleton
     */
    public static NoticeTipTable getInstance() {
        return sInstance;
    }
    
    private static final Uri[] notifyUris = new Uri[] {RadioContract.NoticeTips.getUri()};

    @Override
    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ON CONFLICT IGNORE makes inserting an already cached notice_id a silent no-op, so the
        // stored tip keeps its first content.
        db.execSQL("CREATE TABLE " + ((ifNotExists) ? "IF NOT EXISTS " : "") 
                    + "notice_tips (_id INTEGER PRIMARY KEY AUTOINCREMENT, notice_id TEXT, notice_title TEXT, "
                    + "notice_image TEXT, notice_body TEXT, notice_type TEXT, "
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
        // The table first appears at version 43. IF NOT EXISTS keeps that step from failing if the
        // table already exists.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
            case 43 :
                createTable(db, true);
                Logger.info(TAG, "updateTable", "table is created");
                break;
            default:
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
        return "notice_tips";
        
    }
    
    @Override
    public boolean isAvailable() {
        return true;
    }
    
    @Override
    public String getWhereClause(Object tip) {
        return noticeWhereClause((Notice) tip);
    }
    
    /**
     * generate content values item out of a notice model object
     * 
     * @param notice
     * @return
     */
    protected ContentValues noticeToValues(Notice notice) {
        ContentValues values = new ContentValues();
        // A null notice yields empty values.
        if (notice != null) {
            values.put("notice_id", notice.getNoticeId());
            values.put("notice_title", notice.getNoticeTitle());
            values.put("notice_image", notice.getNoticeImage());
            values.put("notice_body", notice.getNoticeBody());
            values.put("notice_type", notice.getNoticeType());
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
        String id = cursor.getString(cursor.getColumnIndex("notice_id"));
        String title = cursor.getString(cursor.getColumnIndex("notice_title"));
        String noticeType = cursor.getString(cursor.getColumnIndex("notice_type"));
        String body = cursor.getString(cursor.getColumnIndex("notice_body"));
        String image = cursor.getString(cursor.getColumnIndex("notice_image"));
        
        // The table has no time column, so every tip read here carries timestamp 0.
        Notice  model = Notice.createWithImage(id, title, body, image,
                noticeType, 
                0L);
                
        return model;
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
     * count the notice tips whose id is in the given list
     * 
     * @param ids comma separated notice ids
     * @return number of matching notice tips
     */
    public int countByIds(String ids) {
        // ids is inserted into the SQL unchanged, so it must be a comma-separated list of quoted
        // literals. Example: "'a','b'" with both cached returns 2. Because notice_id is unique,
        // each id counts at most once.
        String whereClause = "notice_id IN(" + ids + ");";
        int totalCount = countWhere(whereClause);
        Logger.info(TAG, "existNoticeIds", "noticeIds: " + ids + ", total count: " + totalCount);

        return totalCount;
    }
    
    public int countAllLogged() {
        // A null where clause counts every cached tip.
        int totalCount = countWhere(null);
        Logger.info(TAG, "getCountOfNoticeTips", "total count: " + totalCount);
        return totalCount;
    }
    
    @Override
    public Uri[] getNotifyUris() {
        return notifyUris;
    }
}
