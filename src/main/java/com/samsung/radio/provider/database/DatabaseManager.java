/*
 * Owns the app's single SQLite database and drives schema creation and upgrade over a fixed list
 * of DAO entries. getDatabase opens the file lazily through the inner SQLiteOpenHelper, which
 * calls onCreate for a new file or onUpgrade when the stored version is below 69. Each DaoEntry
 * carries a table, view and trigger order, and the creation passes walk indexes 1 to the list
 * size, calling the matching DAO hook at each. Upgrade runs the per-DAO version steps, then
 * rebuilds views and triggers, then tells the listener. The transaction wrappers act on the cached
 * database field, so getDatabase must have run first.
 */
package com.samsung.radio.provider.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

/**
 * This class manages (creation, upgrading) schema of the database.
 */
public class DatabaseManager
{
    public static String tag = DatabaseManager.class.getSimpleName();

    /**
     * List order sets the order of the upgrade, reset and hook loops; the three numbers on each
     * entry only order the creation passes.
     */
    private static final ArrayList<DaoEntry> daoEntries = new ArrayList<DaoEntry>();

    static
    {
        // Arguments are table, view and trigger order. Table and trigger orders run 1 to 28 in
        // list order, while view orders are swapped in places: StationTrackTable has view order 3
        // and StationTable 4, so StationTrackTable's onCreate runs first. An order above the list
        // size is never reached, so that entry's hook would be skipped.
        daoEntries.add(DaoEntry.of(GenreTable.getInstance(), 1, 1, 1));
        daoEntries.add(DaoEntry.of(TrackDao.getInstance(), 2, 2, 2));
        daoEntries.add(DaoEntry.of(StationTable.getInstance(), 3, 4, 3));
        daoEntries.add(DaoEntry.of(StationTrackTable.getInstance(), 4, 3, 4));
        daoEntries.add(DaoEntry.of(MyStationTable.getInstance(), 5, 5, 5));
        daoEntries.add(DaoEntry.of(FavoriteTrackTable.getInstance(), 6, 6, 6));
        daoEntries.add(DaoEntry.of(PlayHistoryTable.getInstance(), 7, 10, 7));
        daoEntries.add(DaoEntry.of(PlaylistTable.getInstance(), 8, 8, 8));
        daoEntries.add(DaoEntry.of(PlaylistTrackTable.getInstance(), 9, 7, 9));
        daoEntries.add(DaoEntry.of(AllStationTable.getInstance(), 10, 9, 10));
        daoEntries.add(DaoEntry.of(PrefetchInfoTable.getInstance(), 11, 11, 11));
        daoEntries.add(DaoEntry.of(SyncTable.getInstance(), 12, 12, 12));
        daoEntries.add(DaoEntry.of(PersonalStationSeedTable.getInstance(), 13, 13, 13));
        daoEntries.add(DaoEntry.of(PreviewTrackTable.getInstance(), 14, 14, 14));
        daoEntries.add(DaoEntry.of(NoticeDismissTable.getInstance(), 15, 15, 15));
        daoEntries.add(DaoEntry.of(FineTuneTable.getInstance(), 16, 16, 16));
        daoEntries.add(DaoEntry.of(LyricsTable.getInstance(), 17, 17, 17));
        daoEntries.add(DaoEntry.of(SubscriptionTable.getInstance(), 18, 18, 18));
        daoEntries.add(DaoEntry.of(OfflineStationTable.getInstance(), 19, 20, 19));
        daoEntries.add(DaoEntry.of(OfflineStationTrackTable.getInstance(), 20, 19, 20));
        daoEntries.add(DaoEntry.of(NoticeTipTable.getInstance(), 21, 21, 21));
        daoEntries.add(DaoEntry.of(OfflineLogHistoryDao.getInstance(), 22, 22, 22));
        daoEntries.add(DaoEntry.of(OfflineQueueTable.getInstance(), 23, 23, 23));
        daoEntries.add(DaoEntry.of(ProductTable.getInstance(), 24, 24, 24));
        daoEntries.add(DaoEntry.of(ProductInformationTable.getInstance(), 25, 25, 25));
        daoEntries.add(DaoEntry.of(BasicPromotionDao.getInstance(), 26, 26, 26));
        daoEntries.add(DaoEntry.of(EventsExhibitionDao.getInstance(), 27, 27, 27));
        daoEntries.add(DaoEntry.of(PromotionHomeTable.getInstance(), 28, 28, 28));
    }

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static DatabaseManager instance = null;

    /**
     * Called only after an upgrade, never on first creation; it must be set before the first
     * getDatabase call to hear about that upgrade.
     */
    private UpgradeListener upgradeListener;
    /**
     * Cached by getDatabase; the transaction methods use it directly and throw
     * NullPointerException if getDatabase has not run yet.
     */
    protected SQLiteDatabase database;

    /**
     * @return instance.
     */
    public static DatabaseManager getInstance()
    {
        // Locking the class object makes the null check and construction one step, so concurrent
        // first calls share one instance.
        synchronized (DatabaseManager.class)
        {
            if (instance == null)
            {
                instance = new DatabaseManager();
            }
            return instance;
        }
    }

    /**
     * @return current schema version.
     */
    public int getSchemaVersion()
    {
        // Must equal the version passed to SQLiteOpenHelper in DatabaseOpenHelper, since that
        // number decides whether onUpgrade runs.
        return 69;
    }

    /**
     * Creates and returns a writable database.
     * @return Sqlite database
     */
    public synchronized SQLiteDatabase getDatabase()
    {
        if (database != null)
        {
            return database;
        }

        Context context = MusicRadioApp.getAppContext().getApplicationContext();
        DatabaseOpenHelper openHelper = new DatabaseOpenHelper(context, "samsung.radio.pizza.db", null);
        // getWritableDatabase runs the helper's onCreate or onUpgrade before returning; the method
        // is synchronized so two threads do not open two helpers.
        database = openHelper.getWritableDatabase(); // create or upgrade
        return database;
    }

    /**
     * Sets upgrade listener.
     */
    public void setUpgradeListener(UpgradeListener upgradeListener)
    {
        this.upgradeListener = upgradeListener;
    }

    public void beginTransaction()
    {
        Logger.debug(tag, "beginTransaction", "start");
        this.database.beginTransaction();
    }

    /**
     * end of the transaction or rollback.
     */
    public void endTransaction()
    {
        Logger.debug(tag, "endTransaction", "end");
        this.database.endTransaction();
    }

    /**
     * set a transaction is success.
     */
    public void setTransactionSuccessful()
    {
        Logger.debug(tag, "setTransactionSuccessful", "success");
        this.database.setTransactionSuccessful();
    }

    /**
     * Deletes track rows that no station, offline station, offline station track, playlist track
     * or prefetch row refers to, and returns the number removed. Each part aliases its id column
     * as track_id so the parts line up in one combined query; subqueries 0 to 7 are handed to the
     * PrefetchInfoTable call, which yields that combined query.
     */
    public int cleanupTrackRecords()
    {
        // select delete track query
        String subQueryUnion0 = StationTable.getInstance().unionQuery(
            "station_track_id AS track_id", null, new String[0]);
        String subQueryUnion1 = StationTable.getInstance().unionQuery(
            "station_prevtrack_id AS track_id", null, new String[0]);
        String subQueryUnion2 = StationTable.getInstance().unionQuery(
            "station_nexttrack_id AS track_id", null, new String[0]);

        String subQueryUnion3 = OfflineStationTable.getInstance().unionQuery(
            "station_track_id AS track_id", null, new String[0]);
        String subQueryUnion4 = OfflineStationTable.getInstance().unionQuery(
            "station_prevtrack_id AS track_id", null, new String[0]);
        String subQueryUnion5 = OfflineStationTable.getInstance().unionQuery(
            "station_nexttrack_id AS track_id", null, new String[0]);

        String subQueryUnion6 = OfflineStationTrackTable.getInstance().unionQuery(
            "stationtrack_track_id AS track_id", null, new String[0]);

        String subQueryUnion7 = PlaylistTrackTable.getInstance().unionQuery(
            "playlisttrack_track_id AS track_id", null, new String[0]);

        String subQueryUnion8 = PrefetchInfoTable.getInstance().unionQuery(
            "track_id AS track_id", null, subQueryUnion0, subQueryUnion1, 
            subQueryUnion2, subQueryUnion3, subQueryUnion4, subQueryUnion5, subQueryUnion6, subQueryUnion7);

        String unionQuery = "SELECT * FROM (" + 
            subQueryUnion8 + ")";
        // The clause keeps track ids from TrackDao's exceptQuery against the referenced ids, and
        // deleteWhere removes the matching rows.
        String query = "track_id IN (" + TrackDao.getInstance().exceptQuery("track_id", null, unionQuery) + ")";
        Logger.debug(tag, "cleanupTrackRecord", "delete query - " + query);

        int affectedRows = TrackDao.getInstance().deleteWhere(query);
        return affectedRows;
    }

    /**
     * Resets all daos to the given level.
     * @param level you want to recreate
     */
    public void resetDatabase(int level)
    {
        Logger.info(tag, "resetDatabase", "reset level - " + level);
        // Runs in list order, not table order; getDatabase returns the cached database after the
        // first call.
        for (DaoEntry daoEntry : daoEntries)
        {
            Logger.info(tag, "resetDatabase", daoEntry.getDao().getClass().getSimpleName() + ", reset level - " + level);
            daoEntry.getDao().resetToLevel(getDatabase(), level);
        }
    }

    private void createAllTables(SQLiteDatabase database, boolean ifNotExist)
    {
        // For each index from 1 to the list size, scans every entry for that table order, so 28
        // entries mean 784 checks and tables are created in order 1, 2, 3 and on.
        for (int index = 1; index <= daoEntries.size(); index ++)
        {
            for (DaoEntry daoEntry : daoEntries)
            {
                if (daoEntry.getTableOrder() == index)
                {
                    Logger.debug(tag, "createAllTables", "match index - " + index + ", dao - " + daoEntry.getDao().getClass().getSimpleName());
                    daoEntry.getDao().createTable(database, ifNotExist);
                }
            }
        }
    }

    private void createAllViews(SQLiteDatabase database)
    {
        // Same scan by view order, calling each DAO's onCreate hook.
        for (int index = 1; index <= daoEntries.size(); index ++)
        {
            for (DaoEntry daoEntry : daoEntries)
            {
                if (daoEntry.getViewOrder() == index)
                {
                    Logger.debug(tag, "createAllViews", "match index - " + index + ", dao - " + daoEntry.getDao().getClass().getSimpleName());
                    daoEntry.getDao().onCreate(database);
                }
            }
        }
    }

    private void createAllTriggers(SQLiteDatabase database)
    {
        // Same scan by trigger order, calling each DAO's onPostUpgrade hook.
        for (int index = 1; index <= daoEntries.size(); index ++)
        {
            for (DaoEntry daoEntry : daoEntries)
            {
                if (daoEntry.getTriggerOrder() == index)
                {
                    Logger.debug(tag, "createAllTriggers", "match index - " + index + ", dao - " + daoEntry.getDao().getClass().getSimpleName());
                    daoEntry.getDao().onPostUpgrade(database);
                }
            }
        }
    }

    private void upgradeDaos(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Each DAO gets the full version range and picks its own steps; they run in list order
        // rather than table order.
        for (DaoEntry daoEntry : daoEntries)
        {
            daoEntry.getDao().onUpgrade(database, oldVersion, newVersion);
        }
    }

    private void recreateTriggers(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        for (DaoEntry daoEntry : daoEntries)
        {
            // Every onPreUpgrade hook runs before the ordered onPostUpgrade pass starts.
            daoEntry.getDao().onPreUpgrade(database);
        }

        createAllTriggers(database);
    }

    private void recreateViews(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        for (DaoEntry daoEntry : daoEntries)
        {
            // Every onPostCreate hook runs before the ordered onCreate pass starts.
            daoEntry.getDao().onPostCreate(database);
        }

        createAllViews(database);
    }

    /**
     * Upgrade listener.
     */
    public interface UpgradeListener
    {
        void onSchemaUpgraded(int oldVersion, int newVersion);
    }

    private class DatabaseOpenHelper extends SQLiteOpenHelper
    {
        private DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
        {
            super(context, name, factory, 69);
        }

        @Override
        public void onOpen(SQLiteDatabase database)
        {
            super.onOpen(database);
            database.execSQL("PRAGMA foreign_keys=ON;");
        }

        @Override
        public void onCreate(SQLiteDatabase database)
        {
            try
            {
                // Tables, then views, then triggers inside one transaction; an exception skips
                // setTransactionSuccessful, so endTransaction rolls the whole creation back.
                database.beginTransaction();
                Logger.info(tag, "onCreate", "Creating tables for schema version 69");
                createAllTables(database, false);
                createAllViews(database);
                createAllTriggers(database);

                database.setTransactionSuccessful();
            }
            finally
            {
                database.endTransaction();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
        {
            Logger.info(tag, "onUpgrade", "Upgrading schema from version " + oldVersion + " to " + newVersion);
            // Per-DAO version steps run first, then the view and trigger passes, and the listener
            // is told last with the same two versions.
            upgradeDaos(database, oldVersion, newVersion);
            recreateViews(database, oldVersion, newVersion);
            recreateTriggers(database, oldVersion, newVersion);

            if (upgradeListener != null)
            {
                upgradeListener.onSchemaUpgraded(oldVersion, newVersion);
            }
        }
    }

    /**
     * Pairs a DAO with its three creation orders; the fields are set once in the constructor and
     * only read afterwards.
     */
    private static class DaoEntry
    {
        private BaseTable<?> dao;

        /**
         * order of creating table.
         */
        private int tableOrder;

        /**
         * order of creating view.
         */
        private int viewOrder;

        /**
         * order of creating trigger.
         */
        private int triggerOrder;

        private DaoEntry(BaseTable<?> dao, int tableOrder, int viewOrder, int triggerOrder) {
            this.dao = dao;
            this.tableOrder = tableOrder;
            this.triggerOrder = triggerOrder;
            this.viewOrder = viewOrder;
        }

        public static DaoEntry of(BaseTable<?> dao, int tableOrder, int viewOrder, int triggerOrder)
        {
            return new DaoEntry(dao, tableOrder, viewOrder, triggerOrder);
        }

        public int getTableOrder() {
            return tableOrder;
        }

        public int getViewOrder() {
            return viewOrder;
        }

        public int getTriggerOrder() {
            return triggerOrder;
        }

        public BaseTable<?> getDao() {
            return dao;
        }
    }
}
