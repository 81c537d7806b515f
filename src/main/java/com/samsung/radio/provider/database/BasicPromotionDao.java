/*
 * Maps PromotionBanner objects to rows of the basic_promotion table and back, as a singleton that
 * registers its contract path when the class loads. createTable, toContentValues and fromCursor
 * use the same nine banner columns, so a renamed column must change in all three. onUpgrade
 * creates the table only when an upgrade passes schema version 60, and the view and trigger hooks
 * do nothing. The list helpers each read the whole table through getAllPromotions and keep one
 * field per banner.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.PromotionBanner;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

/**
 *  Table of promotion banners.
 */
public class BasicPromotionDao extends BaseTable<PromotionBanner>
{
    private final static String tag = BasicPromotionDao.class.getSimpleName();
    /**
     * One-element array built once and returned as is by getNotifyUris, so every caller gets this
     * same instance.
     */
    private final static Uri[] uris = new Uri[] {RadioContract.BasicPromotion.getUri()};
    /**
     * Created eagerly when the class loads, so the constructor's registration runs once, before
     * getInstance can return anything.
     */
    private static BasicPromotionDao instance = new BasicPromotionDao();

    public static BasicPromotionDao getInstance()
    {
        return instance;
    }

    private BasicPromotionDao()
    {
        // Registers the provider authority with this table's contract path through the base class;
        // the private constructor keeps this to a single call.
        notifyChangeFor("com.samsung.radio.provider", RadioContract.BasicPromotion.getPath());
    }

    @Override
    public void createTable(SQLiteDatabase database, boolean ifNotExist)
    {
         // With ifNotExist true the format inserts 'IF NOT EXISTS ' before the name, so an
         // existing table is left as it is; with false SQLite raises an error if the table already
         // exists.
         database.execSQL(String.format("CREATE TABLE %sbasic_promotion (_id INTEGER PRIMARY KEY AUTOINCREMENT, basic_promotion_ordinal INTEGER, basic_promotion_station_id TEXT, basic_promotion_station_title TEXT, basic_promotion_image_url TEXT, basic_promotion_link_url TEXT, basic_promotion_summary TEXT, basic_promotion_description TEXT, basic_promotion_promotion_type TEXT, basic_promotion_banner_id TEXT)",
            ifNotExist ? "IF NOT EXISTS " : ""
         ));
    }

    @Override
    public void onCreate(SQLiteDatabase database)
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
    public void onPostUpgrade(SQLiteDatabase database)
    {

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // Walks every version after oldVersion up to newVersion and applies each step it passes.
        // Example: old 59, new 69 visits 60 through 69 and creates the table at 60; old 60 starts
        // at 61 and does nothing.
        int version = oldVersion + 1;
        for (; version <= newVersion; version++)
        {
            switch (version)
            {
            case 60:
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
        return "basic_promotion";
    }

    @Override
    public String getViewName()
    {
        // Same name as getTableName, matching onCreate, which defines no view.
        return "basic_promotion";
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public Uri[] getNotifyUris()
    {
        return uris;
    }

    @Override
    protected ContentValues toContentValues(PromotionBanner model)
    {
        ContentValues contentValues = new ContentValues();

        // The banner position is stored as the ordinal column; _id is left out so SQLite assigns
        // it on insert.
        contentValues.put("basic_promotion_ordinal", model.getPosition());
        contentValues.put("basic_promotion_station_id", model.getStationId());
        contentValues.put("basic_promotion_station_title", model.getStationTitle());
        contentValues.put("basic_promotion_image_url", model.getBgImageUrl());
        contentValues.put("basic_promotion_link_url", model.getLinkUrl());
        contentValues.put("basic_promotion_summary", model.getSummary());
        contentValues.put("basic_promotion_description", model.getDescription());
        contentValues.put("basic_promotion_promotion_type", model.getPromotionType());
        contentValues.put("basic_promotion_banner_id", model.getBannerId());

        return contentValues;
    }

    @Override
    protected PromotionBanner fromCursor(Cursor cursor)
    {
        // getColumnIndex gives -1 for a column the cursor lacks, so the cursor must carry all nine
        // columns; _id is not read back into the model.
        int ordinal = cursor.getInt(cursor.getColumnIndex("basic_promotion_ordinal"));
        String stationId = cursor.getString(cursor.getColumnIndex("basic_promotion_station_id"));
        String stationTitle = cursor.getString(cursor.getColumnIndex("basic_promotion_station_title"));
        String imageUrl = cursor.getString(cursor.getColumnIndex("basic_promotion_image_url"));
        String linkUrl = cursor.getString(cursor.getColumnIndex("basic_promotion_link_url"));
        String summary = cursor.getString(cursor.getColumnIndex("basic_promotion_summary"));
        String description = cursor.getString(cursor.getColumnIndex("basic_promotion_description"));
        String promotionType = cursor.getString(cursor.getColumnIndex("basic_promotion_promotion_type"));
        String bannerId = cursor.getString(cursor.getColumnIndex("basic_promotion_banner_id"));

        return new PromotionBanner(ordinal, stationId, stationTitle, imageUrl, linkUrl, summary, description, promotionType, bannerId);
    }

    @Override
    public String getWhereClause(PromotionBanner model)
    {
        if (model == null)
        {
            Logger.error(tag, "generateWhereClauseFromModel", "model null!!");
            return null;
        }
        // quotes in the id are doubled so the literal stays intact
        return String.format("basic_promotion_station_id='%s'", String.valueOf(model.getStationId()).replace("'", "''"));
    }

    public ArrayList<PromotionBanner> getAllPromotions()
    {
        // Passes a null clause and a new list to the base class's fillList and returns its result;
        // each helper below calls this again, so each makes its own read of the table.
        return fillList(null, new ArrayList<PromotionBanner>());
    }

    public ArrayList<String> getStationIds()
    {
        ArrayList<String> stationIds = new ArrayList<String>();
        ArrayList<PromotionBanner> allPromotions = getAllPromotions();

        // Keeps the order and any duplicates of the list from getAllPromotions; a null station id
        // is added as null.
        for (PromotionBanner promotionBanner : allPromotions) {
            stationIds.add(promotionBanner.getStationId());
        }

        return stationIds;
    }

    public ArrayList<String> getImageUrls()
    {
        ArrayList<String> imageUrls = new ArrayList<String>();
        ArrayList<PromotionBanner> allPromotions = getAllPromotions();

        for (PromotionBanner promotionBanner : allPromotions) {
            imageUrls.add(promotionBanner.getBgImageUrl());
        }

        return imageUrls;
    }

    public ArrayList<String> getLinkUrls()
    {
        ArrayList<String> linkUrls = new ArrayList<String>();
        ArrayList<PromotionBanner> allPromotions = getAllPromotions();

        for (PromotionBanner promotionBanner : allPromotions) {
            linkUrls.add(promotionBanner.getLinkUrl());
        }

        return linkUrls;
    }
}
