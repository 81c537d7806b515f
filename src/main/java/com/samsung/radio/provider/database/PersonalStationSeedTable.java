/*
 * Stores the seeds attached to personal stations in the personal_station_seed table and maps them
 * to and from Seed objects. Lookups and updates build SQL where clauses from values escaped by
 * quote. toValues and toSeed convert between Seed fields and columns, and getNotifyUris names the
 * StationSeeds content URI for change notifications. A seed's station id travels in the Seed's
 * extra field, and its state travels in the action field.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.Seed;
import com.samsung.radio.provider.RadioContract;

import java.util.ArrayList;

public class PersonalStationSeedTable extends BaseTable {

    /**
     * The StationSeeds URI is the only URI reported by getNotifyUris.
     */
    private static final Uri[] NOTIFY_URIS = new Uri[] {
        RadioContract.StationSeeds.getUri()
    };

    private static PersonalStationSeedTable INSTANCE = new PersonalStationSeedTable();

    private PersonalStationSeedTable() {
    }

    public static PersonalStationSeedTable getInstance() {
        return INSTANCE;
    }

    private static String quote(Object value) {
        // String.valueOf turns null into the text null, so a null argument is compared with the
        // literal string 'null', not with SQL NULL.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @Override
    public void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // UNIQUE(station_id, seed_id, seed_type) with ON CONFLICT IGNORE turns a duplicate insert
        // into a silent no-op instead of an error. When SQLite foreign-key enforcement is on, ON
        // DELETE CASCADE removes a station's seeds once its my_station row is deleted. seed_state
        // defaults to 1, and updateSeedState sets it to 0.
        db.execSQL("CREATE TABLE " + (ifNotExists ? "IF NOT EXISTS " : "")
                + "personal_station_seed (_id INTEGER PRIMARY KEY AUTOINCREMENT"
                + ", station_id TEXT NOT NULL"
                + ", seed_id TEXT NOT NULL"
                + ", seed_name TEXT NOT NULL"
                + ", seed_type TEXT NOT NULL"
                + ", seed_state INTEGER DEFAULT 1"
                + ",  FOREIGN KEY(station_id) REFERENCES my_station(mystation_station_id)"
                + " ON DELETE CASCADE, UNIQUE(station_id,seed_id,seed_type) ON CONFLICT IGNORE)");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public String getTableName() {
        return "personal_station_seed";
    }

    @Override
    public String getViewName() {
        return "personal_station_seed";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onPostCreate(SQLiteDatabase db) {
    }

    @Override
    public void onPreUpgrade(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public Uri[] getNotifyUris() {
        return NOTIFY_URIS;
    }

    @Override
    public void onPostUpgrade(SQLiteDatabase db) {
    }

    /**
     * Marks the seed as removed when del is true, otherwise deletes its rows.
     */
    public boolean updateSeedState(String seedId, boolean del) {
        // Matches on seed_id alone, so every row with that seed is affected, across all stations
        // and seed types.
        StringBuilder where = new StringBuilder();
        where.append("seed_id");
        where.append("=");
        where.append(quote(seedId));
        if (del) {
            ContentValues values = new ContentValues();
            values.put("seed_state", 0);
            int result = updateRows(values, where.toString());

            // True when at least one row was changed, false when no row matched.
            if (result <= 0) {
                return false;
            } else {
                return true;
            }
        } else {
            // The same rule applies to deletion: true only if at least one row was removed.
            int result = deleteWhere(where.toString());

            if (result <= 0) {
                return false;
            } else {
                return true;
            }
        }
    }


    public ArrayList<Seed> getSeedsForStation(String stationId) {
        StringBuilder where = new StringBuilder();
        where.append("station_id");
        where.append("=");
        where.append(quote(stationId));

        // Returns every seed of the station, including those with seed_state 0, because the filter
        // checks only station_id.
        ArrayList<Seed> seeds = fillList(where.toString(), new ArrayList<Seed>());
        return seeds;
    }

    protected ContentValues toValues(Seed seed) {
        ContentValues values = new ContentValues();
        values.put("seed_id", seed.getSeedId());
        values.put("seed_name", seed.getSeedName());
        values.put("seed_type", seed.getSeedType());
        // station_id comes from getSeedExtra and seed_state from getAction; toSeed reverses both
        // mappings.
        values.put("station_id", seed.getSeedExtra());
        values.put("seed_state", seed.getAction());

        return values;
    }

    protected Seed toSeed(Cursor cursor) {
        String seedId = cursor.getString(cursor.getColumnIndex("seed_id"));
        String seedName = cursor.getString(cursor.getColumnIndex("seed_name"));
        String seedType = cursor.getString(cursor.getColumnIndex("seed_type"));
        int action = cursor.getInt(cursor.getColumnIndex("seed_state"));
        String stationId = cursor.getString(cursor.getColumnIndex("station_id"));

        // Arguments go in the order action, type, id, name, station id, which differs from the
        // column read order above.
        return Seed.create(action, seedType, seedId, seedName, stationId);
    }

    @SuppressWarnings("unchecked")
    public String toWhereClause(Seed t) {
        StringBuilder selection = new StringBuilder();

        // For station s1, seed 42 and type artist, this yields station_id='s1' AND seed_id='42'
        // AND seed_type='artist'. These are the three columns of the UNIQUE key, so the clause
        // matches at most one row.
        selection.append("station_id").append("=").append(quote(t.getSeedExtra()))
                .append(" AND ");
        selection.append("seed_id").append("=").append(quote(t.getSeedId())).append(" AND ");
        selection.append("seed_type").append("=").append(quote(t.getSeedType()));

        return selection.toString();
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return this.toSeed(cursor);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ContentValues toContentValues(Object item) {
        return this.toValues((Seed) item);
    }

    @SuppressWarnings("unchecked")
    @Override
    public String getWhereClause(Object item) {
        return this.toWhereClause((Seed) item);
    }

    @Override
    protected int getParamCount() {
        return 2;
    }
}
