/*
 * Stores purchased subscription orders in a subscription table whose name also serves as its view
 * name. SubscriptionItem objects are written through subscriptionToValues, matched by orderId in
 * selectionFor and rebuilt from cursor rows by the SubscriptionItem constructor; the base class
 * reaches these helpers through the Object overrides. A lazily built, synchronized singleton
 * registers the subscription path for change notification. Upgrades create the table when an older
 * database passes version 27 or 57, and add the payment method column at 69.
 */
package com.samsung.radio.provider.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.samsung.radio.model.SubscriptionItem;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

public class SubscriptionTable extends BaseTable {
    private static final String TAG = SubscriptionTable.class.getSimpleName();

    /**
     * getNotifyUris returns this array, which is built once when the class loads.
     */
    private static final Uri[] URIS = new Uri[] { RadioContract.Subscription.getUri() };

    private static SubscriptionTable instance;

    @Override
    public String getWhereClause(Object o)
    {
        return selectionFor((SubscriptionItem)o);
    }
    
    @Override
    protected ContentValues toContentValues(Object o)
    {
        return subscriptionToValues((SubscriptionItem)o);
    }
    
    @Override
    protected Object fromCursor(Cursor c)
    {
        return readSubscription(c);
    }

    private SubscriptionTable() {
        String authority = "com.samsung.radio.provider";
        notifyChangeFor(authority, RadioContract.Subscription.getPath());
    }

    /**
     * Synchronized on the class, so concurrent first calls still build only one instance.
     */
    public synchronized static SubscriptionTable getInstance() {
        if (instance == null)
            instance = new SubscriptionTable();

        return instance;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Uri[] getNotifyUris() {
        return URIS;
    }

    @Override
    public String getTableName() {
        return "subscription";
    }

    @Override
    public String getViewName() {
        // Returns the table name itself, and onCreate creates no view.
        return "subscription";
    }

    @Override
    public void createTable(SQLiteDatabase db, boolean ifNot) {
        StringBuilder createSQL = new StringBuilder();
        createSQL.append("CREATE TABLE ");
        if (ifNot) {
            createSQL.append("IF NOT EXISTS ");
        }
        createSQL.append("subscription");

        // subscriptionToValues writes these same column names. pricingTypeCode defaults to 0 when
        // a row omits it.
        createSQL.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "orderId TEXT, " + "productId TEXT, " + "productTitle TEXT, " + "productDesc TEXT, "
                + "productImgUrl TEXT, " + "pricingTypeCode INTEGER DEFAULT "
                + 0 + ", " + "orderType TEXT, " + "purchasedPrice TEXT, "
                + "startDate TEXT, " + "dueDate TEXT, " + "orderStatus TEXT, " + "paymentMethodCode TEXT");
        createSQL.append(" );");

        db.execSQL(createSQL.toString());

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onPreUpgrade(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int currVer) {
        String SQL = null;

        // An upgrade from 26 to 70 runs step 27, then step 57, then the ALTER at 69. Steps 27 and
        // 57 both call createTable with IF NOT EXISTS, so the second one changes nothing.
        for (int i = oldVer + 1; i <= currVer; i++) {
            // Reset on each pass, so a statement runs only for a version that sets SQL.
            SQL = null;
            switch (i) 
            {
            case 27:    
            case 57:
                Logger.info(TAG, "updateTable", "updating version(" + i + ") is applied. ");
                createTable(db, true);
                break;
                
            // A table built by the current createTable already has this column, so this ALTER
            // fails there; the catch below logs the error and the loop continues.
            case 69:
                SQL = "ALTER TABLE subscription ADD COLUMN paymentMethodCode TEXT ";
                break;
            }
            if (SQL != null) {
                Logger.info(TAG, "updateTable", "updating version(" + i + ") is applied. ");
                Logger.debug(TAG, "updateTable", "sql - " + SQL);
                try {
                    db.execSQL(SQL);
                }
                catch (Exception e) {
                    Logger.debug(TAG, "updateTable", "error while updating. e - " + e.toString());
                }
            }
        }
    }

    @Override
    public void onPostUpgrade(SQLiteDatabase db) {

    }

    @Override
    public void resetToLevel(SQLiteDatabase db, int level) {
        // Levels 1 and 2 empty the table through clearAll. Any other level uses the base
        // behaviour.
        switch (level) {
        case 1:
        case 2:
            clearAll();
            break;

        default:
            super.resetToLevel(db, level);
        }
    }

    @Override
    public void onPostCreate(SQLiteDatabase db) {

    }

    protected ContentValues subscriptionToValues(SubscriptionItem subscription) {
        ContentValues values = new ContentValues();
        values.put("orderId", subscription.getOrderId());
        values.put("productId", subscription.getProductId());
        values.put("productTitle", subscription.getProductTitle());
        values.put("productDesc", subscription.getProductDesc());
        values.put("pricingTypeCode", subscription.getPricingTypeCode());
        values.put("orderType", subscription.getOrderType());
        values.put("purchasedPrice", subscription.getPurchasedPrice());
        values.put("startDate", subscription.getStartDate());
        values.put("dueDate", subscription.getDueDate());
        values.put("orderStatus", subscription.getOrderStatus());
        values.put("paymentMethodCode", subscription.getPaymentMethodCode());

        return values;
    }

    protected SubscriptionItem readSubscription(Cursor cursor) {
        return new SubscriptionItem(cursor);
    }

    public String selectionFor(SubscriptionItem item) {
        // A null item returns a null clause rather than throwing.
        if (item == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("orderId");
        sb.append("=");
        // A null order id becomes the text null, giving the clause orderId='null'.
        sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(item.getOrderId())));

        return sb.toString();
    }
}
