/*
 * Stores product offers as one row per pricing type. Each row repeats the product's id, title and
 * description beside that pricing type's code, order type and prices. insertModel is redirected to
 * insertPricing, which fans a ProductList out into those rows. The instance is built lazily and
 * registers change notification for the Product path. Upgrades add the table at version 56, and
 * reset levels 1 and 2 leave it in place.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.PricingType;
import com.samsung.radio.model.ProductList;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

public class ProductTable extends BaseTable {

    private static final String LOG_TAG = ProductTable.class.getSimpleName();

    /**
     * Declared volatile so that the double-checked test in getInstance sees a fully built instance
     * from any thread.
     */
    private static volatile ProductTable instance = null;

    @Override
    public long insertModel(Object object, boolean isUiThread) {
        return insertPricing((ProductList) object, isUiThread);
    }
    
    @Override
    public String getWhereClause(Object object) {
        return toWhereClause((ProductList) object);
    }

    @Override
    protected ContentValues toContentValues(Object modelData) {
        return toValues((ProductList) modelData);
    }
    
    @Override
    protected Object fromCursor(Cursor c) {
        return toProductList(c);
    }

    private ProductTable() {
        notifyChangeFor(
                "com.samsung.radio.provider",
                RadioContract.Product.getPath());
    }
    static private final Uri[] uris = {
        RadioContract.Product.getUri(),
    };

    public static ProductTable getInstance() {

        if (instance == null) {
            // critical section begin
            synchronized (ProductTable.class) {
                if (instance == null) {
                    instance = new ProductTable();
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
                + "product"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "productId TEXT, "
                + "productTitle TEXT, "
                + "productDesc TEXT, "
                + "productImgUrl TEXT, "
                + "pricingTypeCode INTEGER DEFAULT 0, "
                + "orderType TEXT, "
                + "periodType TEXT, "
                + "periodValue INTEGER DEFAULT 0, "
                + "sellingPrice TEXT, "
                + "discountPrice TEXT"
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
        // Version 56 creates the table if it does not exist; upgrades starting at 56 or later skip
        // it.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            switch(i) {
            case 56:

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
        return "product";
    }
    
    @Override 
    public String getViewName() {
        return "product";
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
        switch(level) {
            case 1:
            case 2:
                break;
            default:
                super.resetToLevel(dbObj, level);
        }
    }

    /**
     * Inserts one row per pricing type and returns the id of the last insert, or -1 when the list
     * is empty. For three pricing types, three rows share the same productId and the third row's
     * id is returned. Columns not set here keep their defaults: 0 for periodValue and NULL for the
     * other text columns.
     */
    public long insertPricing(ProductList product, boolean isUiThread) {
        
        long id = -1; 
        
        for(PricingType pricing : product.getPricingTypes()) {
            ContentValues values = new ContentValues();
            values.put("productId", product.getProductId());
            values.put("productTitle", product.getTitle());
            values.put("productDesc", product.getDescription());
            values.put("pricingTypeCode", pricing.getPricingTypeCode());
            values.put("orderType", pricing.getOrderType());
            values.put("sellingPrice", pricing.getSellingPrice());
            values.put("discountPrice", pricing.getDiscountPrice());
            id = insertValues(values, isUiThread);
        }
        return id;
    }

    protected ContentValues toValues(ProductList data) {
        return null;
    }
    
    protected ProductList toProductList(Cursor cursor) {
        return null;
    }

    @Override
    public Cursor queryColumns(String[] columns, String selection,
            String[] selectionArgs, String sortOrder) {
        // Queries the table on the database directly with no grouping. The caller's columns,
        // selection, arguments and sort order are passed on unchanged.
        return DatabaseManager.getInstance().getDatabase().query(getViewName(), columns, selection, selectionArgs, null, null, sortOrder);
    }
    
    public String toWhereClause(ProductList data) {
        return null;
    }

}
