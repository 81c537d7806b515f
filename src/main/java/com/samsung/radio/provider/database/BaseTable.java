package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 
 * Base class for which wraps database table. <br>
 * Searches and insertions extract model from cursor or model from content values, respectively. <br>
 * {@link #fromCursor(Cursor)}, {@link #toContentValues(Object)}, {@link #getWhereClause(Object)} <br>
 * must be implemented.<br>
 * <br> 
 * In case of update, the model should have primary key in it to make appropriate where clause.<br>
 * If not, you should implement {@link #updateRows(ContentValues, String, String[], Uri[], boolean)}<br>
 * yourself
 */
public abstract class BaseTable<T> {
    /**
     * Shared by all subclasses, so log lines from this class carry "BaseTable" rather than the
     * subclass name.
     */
    protected static final String TAG = BaseTable.class.getSimpleName();
    
    /**
     * Static, so every table shares one notifier and its registered URIs.
     */
    private static UriNotifier uriNotifier = new UriNotifier();

    /**
     * Drops the table if it is available.
     */
    public void dropTable(SQLiteDatabase db, boolean isIfExists) {
        // When the table is not available no SQL is run, even with isIfExists.
        if(isAvailable()) {
            db.execSQL("DROP TABLE " + (isIfExists ? "IF EXISTS " : "") + getTableName());
            onPostDrop(db);
        }
    }

    /**
     * Called after the table was dropped, e.g. to drop a view reading from it.
     */
    public void onPostDrop(SQLiteDatabase db) {
    }
    
    // Queries
    protected static Cursor rawQuery(String query) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        return db.rawQuery(query, null);
    }
    
    protected static void execSql(String command) {
        try {
            DatabaseManager.getInstance().getDatabase().execSQL(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Get current time in Unix timestamp (Jan 1, 1970 - seconds)
     */
    public int now() {
        // Seconds since the epoch cast to int; this holds until the value passes Integer.MAX_VALUE
        // in 2038.
        return (int) (System.currentTimeMillis() / 1000);
    }
    
    /**
     * Get count of records which satisfy the given where clause
     * 
     * @param whereClause "LIKE '%abc%' AND col2 = '1'"
     */
    public int countWhere(String whereClause) {
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            // Counts on the view, not the base table; a null whereClause counts every row.
            c = db.query(getViewName(), new String[] { "count(_id)" }, whereClause, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        // 0 is also returned when the query throws, so a failure cannot be told apart from an
        // empty result.
        return 0;
    }
    
    /**
     * Count records whose given column equals the given value.
     */
    public int countByColumn(String colName, String value) {
        // colName is joined into the SQL text unescaped; only value is bound as an argument.
        String query = "SELECT COUNT(*) FROM " + getViewName() + " WHERE " + colName + " =?";
        Cursor cursor = null;
        try {
            cursor = DatabaseManager.getInstance().getDatabase().rawQuery(query, new String[] {value});
            if(cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }
    
    public int countDistinct(String whereClause) {
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            c = db.query(getViewName(), new String[] { "count(distinct _id)" }, whereClause, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return 0;
    }
    
    public int countAll() {
        return countWhere(null);
    }
    
    public int countDistinctAll() {
        return countDistinct(null);
    }

    public int maxWhere(String column, String where) {
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            c = db.query(getViewName(), new String[] { "max(" + column + ")" }, where, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                // max() over no rows gives SQL NULL, which getInt reads as 0.
                return c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return 0;
    }
    
    public int maxAll(String column) {
        return maxWhere(column, null);
    }
    
    public int sumWhere(String column, String where) {
        Cursor c = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
            c = db.query(getViewName(), new String[] { "sum(" + column + ")" }, where, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                // sum() over no rows gives NULL, read as 0; getInt cuts a sum too large for int.
                return c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return 0;
    }
    
    /**
     * Get all records
     */
    public Cursor queryAll() {
        return queryWhere(null);
    }
    
    /**
     * Get cursor which has records for given where clause
     */
    public Cursor queryWhere(String whereClause) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // The caller owns the returned cursor and must close it.
        return db.query(getViewName(), null, whereClause, null, null, null, null);
    }
    
    public Cursor queryOrdered(String whereClause, String sortOrder) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        return db.query(getViewName(), null, whereClause, null, null, null, sortOrder);
    }
    
    public Cursor queryColumns(String[] cols, String whereClause, String[] whereArgs, String orderBy) {
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        return db.query(getViewName(), cols, whereClause, whereArgs, null, null, orderBy);
    }
    
    public T findOne(String whereClause) {
        return findOne(whereClause, null);
    }
    
    /**
     * Get model extracted from cursor which has records of given where clause
     */
    public T findOne(String whereClause, String sortOrder) {
        Cursor c = null;
        try {
            c = queryOrdered(whereClause, sortOrder);
            if (c != null && c.moveToFirst()) {
                // Only the first row is mapped; the sort order decides which one it is.
                return fromCursor(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return null;
    }
    
    /**
     * Create model from cursor and add it to list
     */
    public ArrayList<T> fillList(String whereClause, ArrayList<T> list) {
        Cursor c = null;
        try {
            c = queryWhere(whereClause);
            if (c != null && c.moveToFirst()) {
                do {
                    T model = fromCursor(c);
                    // Rows that fromCursor maps to null are skipped, so the list can hold fewer
                    // entries than the cursor. Models are appended to the given list, which is not
                    // cleared first.
                    if (model != null) {
                        list.add(model);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return list;
    }
    
    public ArrayList<T> fillList(String whereClause, ArrayList<T> list, String orderBy) {
        Cursor c = null;
        try {
            c = queryOrdered(whereClause, orderBy);
            if (c != null && c.moveToFirst()) {
                do {
                    T model = fromCursor(c);
                    if (model != null) {
                        list.add(model);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
        return list;
    }
    
    public long insertValues(ContentValues value, boolean autoNotify) {
        long id = -1;
        if (isAvailable()) {
            try {
                if (value != null) {
                    id = DatabaseManager.getInstance().getDatabase().insert(getTableName(), null, value);
                } else {
                    Logger.error(TAG, "insertContentValues", "value is null");
                }
            } catch (Exception e) {
                Logger.error(TAG, "insertContentValues", e.toString());
            }
        }

        // Observers are notified only for a successful insert; insert() returns -1 on failure, and
        // id stays -1 when the table is unavailable or value is null.
        if (id >= 0 && autoNotify) {
            notifyUris(getNotifyUris());
        }
        return id;
    }
    
    public long insertValues(ContentValues value) {
        return insertValues(value, true);
    }
    
    public long insertModel(T model) {
        return insertModel(model, true);
    }
    
    /**
     * Add a given model to DB
     */
    public long insertModel(T model, boolean autoNotify) {
        return insertValues(toContentValues(model), autoNotify);
    }
    
    /**
     * Add all models in list to DB
     */
    public int insertAll(Collection<T> list) {
        int count = 0;
        // Each insert skips notifying so observers get a single notification after the loop, and
        // only when at least one row went in.
        for (T model : list) {
            // notify url separately
            long result = insertModel(model, false);
            if (result >= 0) {
                count++;
            }
        }
        
        Logger.info(getClass().getSimpleName(), "insert", count + " items are inserted");
        if (count > 0) {
            notifyUris(getNotifyUris());
        }
        
        return count;
    }
    
    public int insertAllInTransaction(Collection<T> list) {
        int insertedRows = 0;
        // A null or empty list is logged and returns 0 with no transaction opened.
        if (list != null && list.size() > 0) {
            try {
                // Wrapping the inserts in one transaction makes SQLite commit once instead of once
                // per row; an exception from insertAll rolls back everything.
                DatabaseManager.getInstance().beginTransaction();
                insertedRows = insertAll(list);
                DatabaseManager.getInstance().setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseManager.getInstance().endTransaction();
            }
        } else {
            Logger.error(TAG, "insertWithTx", "null or size 0");
        }
        
        return insertedRows;
    }
    
    /**
     * Update all items in list
     */
    public int updateAllInTransaction(Collection<T> list) {
        int updatedRows = 0;
        try {
            DatabaseManager.getInstance().beginTransaction();
            updatedRows = updateAll(list);
            DatabaseManager.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().endTransaction();
        }
        
        return updatedRows;
    }
    
    /**
     * Update or insert the given model.
     */
    public boolean insertOrUpdate(T model) {
        long insertCount = -1;
        long updateCount = 0;
        // Insert is tried first; a failed insert, such as a primary-key conflict, returns -1 and
        // falls back to an update by primary key.
        insertCount = insertModel(model);
        // insert fails and update.
        if (insertCount < 0) {
            Logger.debug(TAG, "insertOrupdate", "insertOrUpdate");
            updateCount = updateModel(model);
        }
        // True when the insert gave a row id, or when the update changed at least one row.
        return (insertCount >= 0) || (updateCount > 0);
    }
    
    /**
     * Delete a given model from DB
     * 
     * @return number of deleted rows, 0 if no where clause could be generated
     */
    public int deleteModel(T model) {
        int count = 0;
        // need primary key on where clause.
        String whereClause = getWhereClause(model);
        if(whereClause != null) {
            count = deleteWhere(whereClause);
        } else {
            Logger.error(TAG, "delete", "generated where clause is null!!");
        }
        return count;
    }
    
    /**
     * 
     * Delete given models from the DB
     */
    public int deleteAll(Collection<T> list) {
        // All batches share one transaction, so a batch delete that throws inside deleteWhere is
        // caught there and the others still commit; only an exception escaping to this catch rolls
        // back every batch.
        int count = 0;
        try {
            DatabaseManager.getInstance().beginTransaction();

            int batchSize = getBatchSize();
            int processedCount = 0;
            Collection<T> tempList = new ArrayList<T>();
            for (T t : list) {
                tempList.add(t);
                ++processedCount;
                // Each batch becomes one OR-joined clause, keeping the statement within the batch
                // size from getBatchSize().
                if (processedCount >= batchSize) {
                    Logger.info(TAG, "delete", "over threshold. " + processedCount);
                    String whereClause = buildWhereClause(tempList, null);
                    if (whereClause != null) {
                        count += deleteWhere(whereClause);
                    }
                    // init temp tree and count
                    tempList.clear();
                    processedCount = 0;
                }
            }

            // Deletes the remaining models that did not fill a whole batch.
            if (tempList.size() > 0) {
                String whereClause = buildWhereClause(tempList, null);
                if (whereClause != null) {
                    count += deleteWhere(whereClause);
                }
                tempList.clear();
            }
            DatabaseManager.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().endTransaction();
        }

        return count;
    }
    
    /**
     * Delete models, don't exist in the list and return number of deleted rows.
     */
    public int deleteNotIn(Collection<T> list) {
        return deleteNotIn(list, null);
    }
    
    /**
     * Delete models, don't exist in the list(with extra where clause) and return number of deleted rows.
     */
    public int deleteNotIn(Collection<T> list, String extraWhereClause) {
        Logger.startProfiling("deleteNotIn_makeWhereClause");
        String whereClause = buildWhereClause(list, null);
        Logger.endProfiling("deleteNotIn_makeWhereClause", "");
        String subquery = buildSelect("_id", whereClause);
        Logger.startProfiling("deleteNotIn_deleteByWhereClause");
        // Rows whose _id is missing from the SELECT over the list's primary-key clauses are
        // deleted. An empty list makes buildWhereClause return null, so the subquery selects every
        // _id and nothing is deleted.
        String deleteClause = "_id NOT IN (" + subquery + ")";
        if (extraWhereClause != null) {
            deleteClause += " AND (" + extraWhereClause + ")";
        }
        int delCount = deleteWhere(deleteClause);
        Logger.endProfiling("deleteNotIn_deleteByWhereClause", "");
        return delCount;
    }
    
    /**
     * Delete models from db which match given where clause
     */
    public int deleteWhere(String whereClause) {
        return deleteRows(whereClause, null);
    }
    
    /**
     * Delete models from db which match given where clause
     */
    public int deleteRows(String whereClause, String[] selectionArgs) {
        int deletedRows = 0;
        if (isAvailable()) {
            try {
                deletedRows = DatabaseManager.getInstance().getDatabase().delete(getTableName(), whereClause, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Notifies only when rows were removed, so a delete that matched nothing or threw
            // sends no change.
            if (deletedRows > 0) {
                notifyUris(getNotifyUris());
            }
        }
        return deletedRows;
    }
    
    /**
     * Remove all rows of the table
     */
    public int clearAll() {
        return deleteRows(null, null);
    }
    
    /**
     * Update rows for given model
     * 
     * @return number of updated rows, 0 if no where clause could be generated
     */
    public int updateModel(T model) {
        // Without a primary-key clause nothing is updated, since a null where clause would update
        // every row.
        int count = 0;
        ContentValues value = toContentValues(model);
        String whereClause = getWhereClause(model);
        if(whereClause != null) {
            count = updateRows(value, whereClause);
        } else {
            Logger.error(TAG, "update", "generated where clause is null!!");
        }
        return count;
    }
    
    /**
     * Update all items - should have primary key
     */
    public int updateAll(Collection<T> list) {
        int count = 0;
        for (T model : list) {
            long result = updateModel(model);
            // updateModel never returns a negative number, so this counts every model in the list,
            // including ones that matched no row.
            if (result >= 0) {
                count++;
            }
        }
        
        return count;
    }
    
    public int updateModel(ContentValues value, T model) {
        String whereClause = getWhereClause(model);
        if (whereClause == null) {
            Logger.error(TAG, "update", "generated where clause is null!!");
            return 0;
        }
        return updateRows(value, whereClause);
    }
    
    /**
     * Update all items in list with where clause generated by the provider, or from items primary key
     */
    public int updateAllWhere(ContentValues value, Collection<T> list, WhereProvider<T> whereProvider) {
        int updatedCount = 0;
        try {
            DatabaseManager.getInstance().beginTransaction();

            int batchSize = getBatchSize();
            int processedCount = 0;
            Collection<T> tempList = new ArrayList<T>();
            for (T t : list) {
                tempList.add(t);
                ++processedCount;
                if (processedCount >= batchSize) {
                    String whereClause = buildWhereClause(tempList, whereProvider);
                    if (whereClause != null) {
                        updatedCount += updateRows(value, whereClause);
                    }
                    // init temp tree and count
                    tempList.clear();
                    processedCount = 0;
                }
            }

            // The clause is built before the size check, so an empty remainder only logs an error
            // from buildWhereClause and issues no update; with a full last batch the remainder is
            // always empty.
            String whereClause = buildWhereClause(tempList, whereProvider);
            if (tempList.size() > 0) {
                if (whereClause != null) {
                    updatedCount += updateRows(value, whereClause);
                }
                tempList.clear();
            }
            DatabaseManager.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseManager.getInstance().endTransaction();
        }

        return updatedCount;
    }
    
    public int updateRows(ContentValues value, String whereClause) {
        return updateRows(value, whereClause, null, true);
    }
    
    /**
     * Update given values for given where clause. <br>
     * And send notification about table change
     */
    public int updateRows(ContentValues value, String whereClause, String[] whereArgs, boolean autoNotify) {
        return updateRows(value, whereClause, whereArgs, getNotifyUris(), autoNotify);
    }
    
    public int updateRows(ContentValues value, String whereClause, String[] whereArgs, Uri[] uris, boolean autoNotify) {
        int updatedRows = 0;
        if (isAvailable()) {
            try {
                updatedRows = DatabaseManager.getInstance().getDatabase().update(getTableName(), value, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // uris are notified only when rows changed and autoNotify is set.
            if (updatedRows > 0 && autoNotify) {
                notifyUris(uris);
            }
        }
        return updatedRows;
    }
    
    // ////////
    // QueryBuilder
    // ////////
    public String exceptQuery(String cols, String clause, String... subClause) {
        return buildCompound(cols, clause, "EXCEPT", subClause);
    }
    
    public String unionQuery(String cols, String clause, String... subClause) {
        return buildCompound(cols, clause, "UNION", subClause);
    }
    
    public String buildSelect(String cols, String whereClause) {
        StringBuilder query = new StringBuilder();
        // Selects from the base table, not the view, unlike the query helpers above.
        query.append("SELECT ").append(cols).append(" FROM ").append(getTableName());
        if (whereClause != null) {
            query.append(" WHERE ").append(whereClause);
        }
        return query.toString();
    }
    
    /**
     * Construct compound query
     * 
     * @param operation EXCEPT, UNION, INTERSECT, ...
     */
    private String buildCompound(String cols, String baseClause, String operation, String... subClause) {
        StringBuilder query = new StringBuilder();
        query.append(buildSelect(cols, baseClause));
        if (subClause.length > 0) {
            for (String subQuery : subClause) {
                // Each sub-clause must be a whole SELECT; they are joined in order with the
                // operator between them.
                query.append(" ").append(operation).append(" ").append(subQuery).append("");
            }
        }
        
        return query.toString();
    }
    
    
    /**
     * Get the count of extra params each model adds to a WHERE clause.
     * Used to size the batches.
     */
    protected int getParamCount() {
        return 0;
    }
    
    /*
     * WHERE clause helpers
     */
    
    /**
     * Returns batch size for processing with where clause 
     */
    protected int getBatchSize() {
        // 999 is SQLite's default limit on bound parameters per statement; 9 are held back. With
        // getParamCount() of 2 each model uses 3 slots, so a batch holds 990 / 3 = 330 models.
        int batch_size = 999 - 9;
        int paramCount = getParamCount();
        // When getParamCount() is 0 the batch stays at 990; a negative count from a subclass
        // leaves it at 990 as well.
        if(paramCount + 1 > 1) { 
            batch_size = batch_size / (paramCount + 1);
        }

        return batch_size;
    }
    
    public String buildWhereClause(Collection<T> data, WhereProvider<T> provider) {
        String whereClause = null;
        if (data == null || data.size() <= 0) {
            Logger.error(getClass().getSimpleName(), "generateWhereclauseFromModels", "models is null or size 0");
            return whereClause;
        }
        

        StringBuffer buffer = new StringBuffer();
        
        buffer.append("(");
        int count = 0;
        for (T model : data) {
            // if not the first model, append 'OR'
            String subClause = null;
            
            if(provider != null) {
                subClause = provider.toWhereClause(model);
            } else {
                subClause = getWhereClause(model);
            }
            
            // A null sub-clause adds nothing and does not advance count. If every sub-clause is
            // null the result is "()", which SQLite rejects, and the caller's catch swallows it.
            if(subClause != null) {
                if (count != 0) {
                    buffer.append(" OR ");
                }
                buffer.append("(").append(subClause).append(")");
                // count holds sub-clauses written, so only clauses after the first are preceded
                // by " OR ".
                ++count;
            }
        }
        whereClause = buffer.append(")").toString();
        return whereClause;
    }
    
    /**
     * Build new table scheme
     * Create temp table + copy records into temp + drop and recreate table + copy records back
     * 
     * @param db
     * @param tempTableName	Temp table name
     * @param newScheme	Create table Scheme
     * @param columns	Columns
     */
    protected void rebuildTable(SQLiteDatabase db, String tempTableName, String newScheme, String columns) {
        Logger.info(TAG, "createNewScheme", "scheme - " + newScheme);
        Logger.startProfiling("createNewScheme_create_temp");
        // The temp table takes the new scheme so the copied columns fit it; columns must exist in
        // both the old and new table.
        db.execSQL("CREATE TEMP TABLE " + tempTableName + " " + newScheme);
        Logger.endProfiling("createNewScheme_create_temp", "");
        
        Logger.startProfiling("createNewScheme_backup_record");
        copyRecords(db, getTableName(), tempTableName, columns);
        Logger.endProfiling("createNewScheme_backup_record", "");
        
        Logger.startProfiling("createNewScheme_recreate");
        // Drop and recreate happen between the two copies; if either copy fails, rows held only in
        // the temp table are lost when the connection closes.
        dropTable(db, true);
        createTable(db, true);
        Logger.endProfiling("createNewScheme_recreate", "");
        
        Logger.startProfiling("createNewScheme_restore_record");
        copyRecords(db, tempTableName, getTableName(), columns);
        Logger.endProfiling("createNewScheme_restore_record", "");
        
        db.execSQL("DROP TABLE " + tempTableName);
    }
    
    private static void copyRecords(SQLiteDatabase db, String srcTable, String destTable, String columns) {
        String query = "INSERT INTO " + destTable + " (" + columns + ") SELECT " + columns + " FROM " + srcTable;
        db.execSQL(query);
    }
    
    /**
     * Reset data of this table for the given reset level
     */
    public void resetToLevel(SQLiteDatabase db, int resetLevel) {
        Logger.info(TAG, "resetDatabase", getClass().getSimpleName() + ", resetLevel - " + resetLevel);
        switch (resetLevel) {
            // Level 0 clears every row and falls through to default; any other level leaves the
            // table untouched.
            case 0:
                clearAll();
            default:
                break;
        }
    }
    
    protected void notifyUris(Uri[] uris) {
        // A null or empty array sends no notification.
        if (uris != null && uris.length > 0) {
            for(Uri uri: uris) {
                uriNotifier.notifyUri(uri);
            }
        }
    }
    
    protected void notifyUri(Uri uri) {
        uriNotifier.internalNotifyUri(uri);
    }
    
    protected final void notifyChangeFor(String tableName, String uri) {
        uriNotifier.registerUri(tableName, uri);
    }
  
    /**
     * Return primary key clause (e.g. " uri = 'http://xxxx'")
     */
    public abstract String getWhereClause(T model);    
    
    public abstract boolean  isAvailable();
    
    /**
     * Return the table that should be used for search. e.g. view of history_table
     */
    public abstract String getViewName();
    
    /**
     * Return the table that should be used for insert / update. e.g. base table;
     */
    public abstract String getTableName();
    
    
    public abstract void onPreUpgrade(SQLiteDatabase db);
    /**
     * Creates new table if it doesn't exist
     * Used when upgrading DB
     */
    public abstract void createTable(SQLiteDatabase db, boolean isIfNotExists);
    /**
     * Creates corresponding DataColumn
     * Used when created DB
     */
    public abstract void onCreate(SQLiteDatabase db);
    public abstract void onPostCreate(SQLiteDatabase db);
    /**
     * Upgrades DB scheme
     * Alters DB scheme or creates new one if not exist
     * Creates new table after deleting old one
     * 
     * Don't delete/change column if it is not required!!
     */
    public abstract void onUpgrade(SQLiteDatabase db, final int oldVersion, int nextVersion);
    
    public abstract void onPostUpgrade(SQLiteDatabase db);
    public abstract Uri[] getNotifyUris();
    /**
     * Create ContentValue from object
     */
    protected abstract ContentValues toContentValues(T obj);
    /**
     * Create object from Cursor
     * This is called only when query has actually retrieved rows
     */
    protected abstract T fromCursor(Cursor c);
    
    public interface WhereProvider<T> {
        public String toWhereClause(T model);
    }
}
