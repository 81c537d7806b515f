/*
 * Keeps promotion entries, one row per promotion in promotion_home, and converts rows to and from
 * PromotionHome objects. toWhereClause matches rows by promotion id. getAll reads every row into a
 * list, and the id, image URL and link URL getters each build on a fresh getAll call. Construction
 * registers change notification for the PromotionHome2 path, and upgrades add the table at version
 * 66.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.PromotionHome;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

public class PromotionHomeTable extends BaseTable {


    private static final String LOG_TAG = PromotionHomeTable.class.getSimpleName();

    /**
     * Created when the class loads and returned by every getInstance call.
     */
    private static PromotionHomeTable instance = new PromotionHomeTable();
    
    @Override
    public String getWhereClause(Object object) {
        return toWhereClause((PromotionHome) object);
    }

    @Override
    protected ContentValues toContentValues(Object modelData) {
        return toValues((PromotionHome) modelData);
    }
    
    @Override
    protected Object fromCursor(Cursor c) {
        return toPromotionHome(c);
    }
    
    public static PromotionHomeTable getInstance() {
        return instance;
    }
    
    static private final Uri[] uris = {
        RadioContract.PromotionHome2.getUri(),
    };
    
    /**
     * Registers change notification for the PromotionHome2 path under the provider authority;
     * getNotifyUris reports the matching URI.
     */
    public PromotionHomeTable() {
        notifyChangeFor(
                "com.samsung.radio.provider",
                RadioContract.PromotionHome2.getPath());
    }

    @Override
    public void createTable(SQLiteDatabase dbObj, boolean ifNotExists) {
        dbObj.execSQL("CREATE TABLE "
                + (ifNotExists ? "IF NOT EXISTS " : "")
                + "promotion_home"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "promtion_home_ordinal INTEGER, "
                + "promtion_home_promotion_type TEXT, "
                + "promtion_home_display_count TEXT, "
                + "promtion_home_promotion_id TEXT, "
                + "promtion_home_title TEXT, "
                + "promtion_home_image_url TEXT, "
                + "promtion_home_station_id TEXT, "
                + "promtion_home_genre_name TEXT, "
                + "promtion_home_description TEXT, "
                + "promtion_home_link_url TEXT, "
                + "promtion_home_link_type TEXT"
                + ")");
    }

    @Override
    public void onCreate(SQLiteDatabase dbObj) {

    }

    @Override
    public void onPostCreate(SQLiteDatabase arg0) {
    }

    @Override
    public void onPostUpgrade(SQLiteDatabase arg0) {
    }
    
    @Override
    public void onPreUpgrade(SQLiteDatabase dbObj) {
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase dbObj, int oldVersion, int newVersion) {
        // Version 66 creates the table if it does not exist. An upgrade starting below 66 adds it,
        // and one starting at 66 or later leaves it alone.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch(i) {
            case 66:

                createTable(dbObj, true);

                Logger.info(LOG_TAG, "updateTable", "updating version(" + i + ") is applied. ");
                break;
            default:
                break;

            }
        }

    }

    @Override
    public String getTableName() {
        return "promotion_home";
    }

    @Override
    public String getViewName() {
        return "promotion_home";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Uri[] getNotifyUris() {
        return uris;
    }

    /**
     * The column pairing must match toPromotionHome. promtion_home_display_count holds
     * getSubtitle, and the two type columns store the string values from getPromotionTypeValue and
     * getLinkTypeValue.
     */
    protected ContentValues toValues(PromotionHome data) {

        ContentValues values = new ContentValues();
        
        values.put("promtion_home_ordinal", data.getIndex());
        values.put("promtion_home_promotion_type", data.getPromotionTypeValue());
        values.put("promtion_home_display_count", data.getSubtitle());
        values.put("promtion_home_promotion_id", data.getPromotionId());
        values.put("promtion_home_title", data.getTitle());
        values.put("promtion_home_image_url", data.getBackgroundImageUrl());
        values.put("promtion_home_station_id", data.getStationId());
        values.put("promtion_home_genre_name", data.getGenreName());
        values.put("promtion_home_description", data.getDescription());
        values.put("promtion_home_link_url", data.getLinkUrl());
        values.put("promtion_home_link_type", data.getLinkTypeValue());
        
        return values;
    }

    protected PromotionHome toPromotionHome(Cursor cursor) {
        // Reads all eleven columns and passes them to the PromotionHome constructor in the same
        // order as they appear in the table.
        final int index = cursor.getInt(cursor.getColumnIndex("promtion_home_ordinal"));
        final String promotionType = cursor.getString(cursor.getColumnIndex("promtion_home_promotion_type"));
        final String subTitle = cursor.getString(cursor.getColumnIndex("promtion_home_display_count"));
        final String promotionId = cursor.getString(cursor.getColumnIndex("promtion_home_promotion_id"));
        final String title = cursor.getString(cursor.getColumnIndex("promtion_home_title"));
        final String backgroundImageUrl = cursor.getString(cursor.getColumnIndex("promtion_home_image_url"));
        final String stationId = cursor.getString(cursor.getColumnIndex("promtion_home_station_id"));
        final String genreName = cursor.getString(cursor.getColumnIndex("promtion_home_genre_name"));
        final String description = cursor.getString(cursor.getColumnIndex("promtion_home_description"));
        final String linkUrl = cursor.getString(cursor.getColumnIndex("promtion_home_link_url"));
        final String linkType = cursor.getString(cursor.getColumnIndex("promtion_home_link_type"));

        return new PromotionHome(index, promotionType, subTitle, promotionId, title, backgroundImageUrl, stationId, genreName, description, linkUrl, linkType);
    }

    /**
     * Matches only on promotion id, so every row sharing that id matches. A null model is logged
     * and gives null.
     */
    public String toWhereClause(PromotionHome data) {
        String whereClause = null;
        if (data == null) {
            Logger.error(LOG_TAG, "generateWhereClauseFromModel", "model null!!");
        } else {
            whereClause = "promtion_home_promotion_id=" + DatabaseUtils.sqlEscapeString(String.valueOf(data.getPromotionId()));
        }

        return whereClause;
    }
    
    public ArrayList<PromotionHome> getAll() {
        ArrayList<PromotionHome> list = new ArrayList<PromotionHome>();
        
        // Passes a null selection and a new empty list to fillList, and returns its result.
        return fillList((String) null, list);
    }
    
    /**
     * Each of these getters runs its own getAll, so the three lists come from separate reads.
     * Entries keep getAll's order, and a null field gives a null entry; two stored promotions give
     * a two-element list.
     */
    public ArrayList<String> getPromotionIds() {
        ArrayList<String> list = new ArrayList<String>();
        
        for(PromotionHome promo : getAll()) {
            list.add(promo.getPromotionId());
        }
        return list;
    }
    
    public ArrayList<String> getImageUrls() {
        ArrayList<String> list = new ArrayList<String>();
        
        for(PromotionHome promo : getAll()) {
            list.add(promo.getBackgroundImageUrl());
        }
        return list;
    }
    
    public ArrayList<String> getLinkUrls() {
        ArrayList<String> list = new ArrayList<String>();
        
        for(PromotionHome promo : getAll()) {
            list.add(promo.getLinkUrl());
        }
        return list;
    }

}
