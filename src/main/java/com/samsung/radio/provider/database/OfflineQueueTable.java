/*
 * Queues pending events in offline_queue. Each row is an AdInfo2 with a numeric type and
 * operation, plus text for the track id, station id, adjustment type and track plays. Adding and
 * removing a favorite for the same track cancel each other: each checks for the opposite pending
 * event and deletes it instead of queuing a new row. Played tracks and station adjustments are
 * appended without merging. The delete methods clear entries by type and by track or station ids.
 * Rows are matched through itemWhereClause, and no change URIs are notified.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.AdInfo2;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

/**
 * table API for Offline queue.
 */
public class OfflineQueueTable extends BaseTable {
    private static final String TAG = OfflineQueueTable.class.getSimpleName();

    private static OfflineQueueTable sInstance = new OfflineQueueTable();

    /**
     * Private, so sInstance is the only instance.
     */
    private OfflineQueueTable() {
        // intentionally blank
    }

    /**
     * @return instance of this singleton
     */
    public static OfflineQueueTable getInstance() {
        return sInstance;
    }

    @Override
    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // No column is unique, so the same event can be queued more than once.
        db.execSQL("CREATE TABLE " + ((ifNotExists) ? "IF NOT EXISTS " : "")
                + "offline_queue (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, operation INTEGER, "
                + "track_Id TEXT, station_Id TEXT, adjustment_type TEXT, track_plays TEXT)");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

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
        boolean applied = false;
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch (i) {
                case 48:
                    // Add a table.
                    createTable(db, true);
                    applied = true;
                    break;

                default:
                    break;
            }
            // Once step 48 has run, the loop stops, because applied stays true; no later version
            // has a case here.
            if (applied) {
                Logger.info(TAG, "updateTable", "updating version(" + i + ") is applied. ");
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
        return "offline_queue";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getWhereClause(Object tip) {
        return itemWhereClause((AdInfo2) tip);
    }

    /**
     * generate content values item out of Item model object
     * 
     * @param item
     * @return
     */
    protected ContentValues itemToValues(AdInfo2 item) {
        ContentValues values = new ContentValues();

        values.put("type", Integer.valueOf(item.getType()));
        values.put("operation", Integer.valueOf(item.getOperation()));
        values.put("track_Id", item.getTrackId());
        values.put("station_Id", item.getStationId());
        values.put("adjustment_type", item.getAdjustmentType());
        values.put("track_plays", item.getTrackPlays());

        return values;
    }

    @Override
    protected ContentValues toContentValues(Object model) {
        return itemToValues((AdInfo2) model);
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return cursorToItem(cursor);
    }

    /**
     * generate Item out of read cursor item
     * 
     * @param cursor
     * @return queue item
     */
    protected AdInfo2 cursorToItem(Cursor cursor) {

        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int operation = cursor.getInt(cursor
                .getColumnIndex("operation"));
        String trackId = cursor.getString(cursor
                .getColumnIndex("track_Id"));
        String stationId = cursor.getString(cursor
                .getColumnIndex("station_Id"));
        String adjType = cursor.getString(cursor
                .getColumnIndex("adjustment_type"));
        String trackPlays = cursor.getString(cursor
                .getColumnIndex("track_plays"));

        return AdInfo2.create(type, operation, trackId, stationId, adjType, trackPlays);
    }

    /**
     * row matching according to model
     * 
     * @param sample
     * @return whereclause
     */
    public String itemWhereClause(AdInfo2 sample) {
        StringBuffer sb = new StringBuffer();
        // Type and operation are always matched. Track and station ids are added only when
        // non-null, so a sample with both null matches every row of that type and operation.
        sb.append("type = " + sample.getType() + " and operation = " + sample.getOperation());

        if (sample.getTrackId() != null) {
            sb.append(" and track_Id = " + DatabaseUtils.sqlEscapeString(sample.getTrackId()));
        }

        if (sample.getStationId() != null) {
            sb.append(" and station_Id = " + DatabaseUtils.sqlEscapeString(sample.getStationId()));

        }

        String whereClause = sb.toString();
        return whereClause;
    }

    /**
     * register favorite track like event.
     * 
     * @param trackId
     * @return
     */
    public boolean addFavoriteTrack(String trackId) {
        if (trackId != null) {
            try {
                // type 1 (track), operation 1 (add)
                AdInfo2 value = AdInfo2.create(1, 1, trackId, null, null, null);

                // The existence check and the insert or delete share one transaction, so they act
                // on the same state.
                DatabaseManager.getInstance().beginTransaction();

                // Finding a pending remove for this track means an add would undo it, so the
                // remove row is deleted instead. Example: remove, then add, leaves no row. The
                // operation is switched to 2 so that deleteModel's where clause targets the remove
                // row.
                if (exists(1, 2, trackId)) {
                    // cancel the pending remove event of the track
                    value.setOperation(2);
                    deleteModel(value);
                } else {
                    insertModel(value);
                }

                DatabaseManager.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseManager.getInstance().endTransaction();
            }
            // Returns true for any non-null id, even when the database work threw.
            return true;
        } else {
            Logger.debug(TAG, "addFavoriteTrack()", "trackId is null!!");
        }
        return false;
    }

    /**
     * register unfavorite track event
     * 
     * @param trackId
     * @return
     */
    public boolean removeFavoriteTrack(String trackId) {
        if (trackId != null) {
            try {
                // type 1 (track), operation 2 (remove)
                AdInfo2 value = AdInfo2.create(1, 2, trackId, null, null, null);

                DatabaseManager.getInstance().beginTransaction();

                // A pending add for this track is deleted instead of queuing a remove. Example:
                // add, then remove, leaves no row.
                if (exists(1, 1, trackId)) {
                    // cancel the pending add event of the track
                    value.setOperation(1);
                    deleteModel(value);
                } else {
                    insertModel(value);
                }

                DatabaseManager.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseManager.getInstance().endTransaction();
            }
            return true;
        } else {
            Logger.debug(TAG, "removeFavoriteTrack()", "trackId is null!!");
        }
        return false;
    }

    /**
     * add queue for passed played event
     * 
     * @param stationId
     * @param trackId
     * @return true if added
     */
    public boolean queueTrackPlays(String stationId, String trackId) {
        if (stationId != null && trackId != null) {
            // Each play appends its own row; repeated plays of a track are never merged.
            AdInfo2 queue = AdInfo2.create(2, 3, trackId, stationId, null, null);
            insertModel(queue);
            return true;
        }

        return false;
    }

    /**
     * Add queue for station adjustment
     * 
     * @param stationId
     * @param trackId
     * @param adjustmentType adjustment type
     * @param trackPlays played tracks array
     * @return true if added
     */
    public boolean queueAdjustment(String stationId, String trackId, String adjustmentType, String trackPlays) {
        if (stationId != null && trackId != null) {
            // Operation is fixed at 0 for adjustments. Each call appends a row, which
            // deleteAdjustments later clears by station.
            AdInfo2 queue = AdInfo2.create(3, 0, trackId, stationId, adjustmentType, trackPlays);

            insertModel(queue);
            return true;
        }

        return false;
    }

    /**
     * check if event exists
     * 
     * @param type
     * @param operation
     * @param trackId
     * @return true if exists
     */
    public boolean exists(final int type, final int operation, final String trackId) {
        // Unlike itemWhereClause, this always filters on track id; a null id is matched as the
        // literal 'null'.
        String whereClause = "type = " + type + " and operation = " + operation
                + " and track_Id = " + DatabaseUtils.sqlEscapeString(String.valueOf(trackId));
        return countWhere(whereClause) > 0;
    }

    /**
     * delete tracks from offline queue
     * @param queue Track ids to delete
     * @return affected items count
     */
    public int deleteTracks(ArrayList<String> queue) {
        int count = 0;
        // Null or empty input deletes nothing and returns 0.
        if (queue != null && queue.size() > 0) {
            StringBuffer sb = new StringBuffer();
            // Example: ids a and b build "type = 1 and track_Id in ('a', 'b')", which clears both
            // add and remove events for those tracks.
            sb.append("type = 1 and track_Id in (");
            boolean isFirst = true;
            for (String item : queue) {
                if (!isFirst) {
                    sb.append(", ");
                }
                sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(item)));
                isFirst = false;
            }
            sb.append(")");
            count = deleteWhere(sb.toString());
        }

        return count;
    }

    public int deleteStations(ArrayList<String> queue) {
        int count = 0;
        if (queue != null && queue.size() > 0) {
            StringBuffer sb = new StringBuffer();
            // Same list building as deleteTracks, but it matches type 2 rows by station id,
            // whichever track they hold.
            sb.append("type = 2 and station_Id in (");
            boolean isFirst = true;
            for (String item : queue) {
                if (!isFirst) {
                    sb.append(", ");
                }
                sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(item)));
                isFirst = false;
            }
            sb.append(")");
            count = deleteWhere(sb.toString());
        }

        return count;
    }

    /**
     * delete all adjustments for station
     * @param stationId
     * @return rows count
     */
    public int deleteAdjustments(String stationId) {
        int count = 0;
        if (stationId != null) {
            // Clears every queued adjustment of this station; a null id deletes nothing.
            String whereClause = "type = 3 and station_Id = " + DatabaseUtils.sqlEscapeString(stationId);
            count = deleteWhere(whereClause.toString());
        }

        return count;
    }

    @Override
    public Uri[] getNotifyUris() {
        return null;
    }
}
