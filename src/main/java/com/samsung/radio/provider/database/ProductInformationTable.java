/*
 * Defines the product_information table of type, title and description rows and maps
 * ProductInformation models into it. The single instance is built lazily and registers a change
 * notification for the ProductInfo2 path on the provider authority, and getNotifyUris reports the
 * matching URI. Upgrades add the table at version 53, and reset levels 1 and 2 leave it in place.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.ProductInformation;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

public class ProductInformationTable extends BaseTable {

    private static final String LOG_TAG = ProductInformationTable.class.getSimpleName();
    /**
     * Declared volatile so that the double-checked test in getInstance sees a fully built instance
     * from any thread.
     */
    private static volatile ProductInformationTable instance = null;

    @Override
    public String getWhereClause(Object object) {
        return toWhereClause((ProductInformation) object);
    }

    @Override
    protected ContentValues toContentValues(Object modelData) {
        return toValues((ProductInformation) modelData);
    }
    
    @Override
    protected Object fromCursor(Cursor c) {
        return toProductInformation(c);
    }

    private ProductInformationTable() {
        notifyChangeFor(
                "com.samsung.radio.provider",
                RadioContract.ProductInfo2.getPath());
    }
    
    static private final Uri[] uris = {
        RadioContract.ProductInfo2.getUri(),
    };

    /**
     * Tests once without the lock and again inside it. The lock is then only taken until the
     * instance exists, and two threads racing on the first call still build a single instance.
     */
    public static ProductInformationTable getInstance() {

        if (instance == null) {
            // critical section begin
            synchronized (ProductInformationTable.class) {
                if (instance == null) {
                    instance = new ProductInformationTable();
                }
            }
            // critical section end
        }
        return instance;
    }

    @Override
    public void createTable(SQLiteDatabase dbObj, boolean ifNotExists) {
        dbObj.execSQL("CREATE TABLE "
                + (ifNotExists ? "IF NOT EXISTS " : "")
                + "product_information"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "type TEXT, "
                + "title TEXT, "
                + "desc TEXT"
                + ");");
    }
    
    @Override
    public void onCreate(SQLiteDatabase dbObj) {
    }

    @Override
    public void onPostUpgrade(SQLiteDatabase arg0) {
    }

    @Override
    public void onPostCreate(SQLiteDatabase dbObj) {
    }
    
    @Override
    public void onPreUpgrade(SQLiteDatabase dbObj) {
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase dbObj, int oldVersion, int newVersion) {
        // Version 53 creates the table with IF NOT EXISTS. An upgrade starting below 53 adds it,
        // one starting at 53 or later does nothing, and an existing table is left as it is.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch(i) {
            case 53:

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
        return "product_information";
    }
    
    @Override 
    public String getViewName() {
        return "product_information";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Uri[] getNotifyUris() {
        return uris;
    }
    
    @Override
    public void resetToLevel(SQLiteDatabase dbObj, int level) {
        // Levels 1 and 2 leave this table untouched; any other level takes the base class
        // behavior.
        switch(level) {
            case 1:
            case 2:
                break;
            default:
                super.resetToLevel(dbObj, level);
        }
    }

    protected ContentValues toValues(ProductInformation data) {
        ContentValues values = new ContentValues();
        values.put("type", data.getType());
        values.put("title", data.getTitle());
        values.put("desc", data.getDescription());
        return values;
    }

    protected ProductInformation toProductInformation(Cursor cursor) {
        return null;
    }

    public String toWhereClause(ProductInformation data) {
        return null;
    }

}
