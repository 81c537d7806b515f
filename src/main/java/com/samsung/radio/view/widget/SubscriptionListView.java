/*
 * Shows the user's subscriptions as a list fed by a CursorLoader over RadioContract.Subscription.
 * init builds the list, the adapter and the empty-state view, then starts the loader with
 * loaderCallbacks. The query keeps rows with a product title that match getSelection, newest due
 * date first. When a load finishes, the cursor goes into SubscriptionAdapter, which binds the
 * title, a date range and, if displayPrice is set, a formatted price. Both XML attributes are read
 * before init runs, so they shape the first query and binding, and the context must be an Activity
 * because its LoaderManager is used.
 */
package com.samsung.radio.view.widget;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.radio.billing.samsungbillling.BillingDataFactory;
import com.samsung.radio.cn.R;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.util.Logger;

public class SubscriptionListView extends LinearLayout {

    private static final String logTag = SubscriptionListView.class.getSimpleName();

    private SubscriptionAdapter adapter;

    private Context context;

    private RadioNotScrollListView listView;

    private LinearLayout emptyView;

    /**
     * From the displayMode attribute, default 0; only the value 3 changes the selection.
     */
    private int displayMode;
    
    /**
     * From the displayPrice attribute, default false; bindView uses it to decide whether the price
     * row is shown.
     */
    private boolean displayPrice;
    
    /**
     * Called on each finished load before the cursor is swapped in; it is empty here, so a
     * subclass can override it.
     */
    public void onDataLoaded() {
    }

    /**
     * A field initializer runs before the constructor body, so these callbacks already exist when
     * init calls initLoader.
     */
    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            handleLoadFinished(loader, data);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            String quary;
            // Only mr_order_status_loader is known; any other id falls through and throws.
            switch (id) {
                case R.id.mr_order_status_loader: {
                    Logger.debug(logTag, "onCreateLoader", "mr_order_status_loader ");
                    // select only valid Subscription
                    quary = "productTitle NOT NULL AND "
                            + getSelection();
                    // Passes no projection (all columns) and no selection args, and sorts by
                    // dueDate descending.
                    CursorLoader cursorLoader = new CursorLoader(context,
                            RadioContract.Subscription.getUri(), null, quary, null,
                            "dueDate DESC");
                    return cursorLoader;
                }
            }
            throw new IllegalArgumentException("loader id not recognized: " + id);
        }

        public void handleLoadFinished(final Loader<Cursor> loader, final Cursor data) {
            // Loaders with other ids are ignored.
            switch (loader.getId()) {
                case R.id.mr_order_status_loader: {
                    Logger.debug(logTag, "onLoadFinished", "");
                    onDataLoaded();
                    // The empty view is hidden once a load returns rows; a zero count leaves its
                    // visibility as it was.
                    if (emptyView != null) {
                        if (data.getCount() > 0) {
                            emptyView.setVisibility(GONE);
                        }
                    }
                    // changeCursor also closes the previous cursor, unlike the swapCursor used on
                    // reset.
                    adapter.changeCursor(data);
                    adapter.notifyDataSetChanged();
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            switch (loader.getId()) {
                case R.id.mr_order_status_loader: {
                    // swapCursor(null) detaches the cursor without closing it, leaving it to the
                    // loader after a reset.
                    adapter.swapCursor(null);
                    Logger.debug(logTag, "onLoaderReset", "");
                    break;
                }
                default:
                    break;
            }
        }
    };

    public SubscriptionListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both styled attributes come from the same SubscriptionView array: the price flag and the
     * display mode.
     */
    public SubscriptionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray arr = context
                .obtainStyledAttributes(attrs, R.styleable.SubscriptionView);
        displayPrice = arr.getBoolean(R.styleable.SubscriptionView_displayPrice, false);
        
        arr = context
                .obtainStyledAttributes(attrs, R.styleable.SubscriptionView);
        displayMode = arr.getInt(R.styleable.SubscriptionView_displayMode, 0);
        
        init();
    }

    private void init() {
        context = getContext();
        
        Logger.debug(logTag, "init ", "misDisplayPrice : " + displayPrice + ", mProperty  : " + displayMode);
        listView = new RadioNotScrollListView(context);
        listView.setOrientation(VERTICAL);
        // The adapter starts with a null cursor and shows nothing until the loader delivers.
        adapter = new SubscriptionAdapter(context, null, LayoutInflater.from(context));
        listView.setAdapter(adapter);

        addView(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mr_my_subscription_empty, null);
        // The empty view is added after the list, and the loader is started last, once the adapter
        // it feeds exists.
        addView(emptyView);
        ((Activity) context).getLoaderManager().initLoader(R.id.mr_order_status_loader, null,
                loaderCallbacks);
    }

    private String getSelection() {
        // selects orderStatus '02' or '04'; display mode 3 also selects orderStatus '01'
        String orderCondition = "orderStatus = '02' OR orderStatus = '04'";
        // Example: with displayMode 3 the result is "( orderStatus = '02' OR orderStatus = '04' OR
        // orderStatus = '01'  )AND ( paymentMethodCode = '00' )"; the parentheses keep the OR
        // terms under the AND once the loader prefixes the productTitle test.
        String selection = "( " + orderCondition;
        if (displayMode == 3)
            selection += (" OR orderStatus = '01'");
        selection += "  )";
        selection += "AND ( paymentMethodCode = '00' )";
        return selection;
    }

    /**
     * Keeps the text before the first space and turns dashes into dots, so "YYYY-MM-DD hh:mm"
     * becomes "YYYY.MM.DD"; null input returns null.
     */
    private String formatDate(String text) {
        if (text != null) {
            String[] dateFull = text.split(" ");
            return dateFull[0].replace("-", ".");
        }
        return null;
    }

    private String formatPrice(String price) {
        // The result is the currency sign followed by the formatted price, all inside parentheses.
        String purchasedPrice = String.format("(%s%s)", BillingDataFactory.getCurrencySign(),
                BillingDataFactory.formatPriceString(price));
        return purchasedPrice;
    }

    public class SubscriptionAdapter extends CursorAdapter {

        private LayoutInflater inflater;

        public SubscriptionAdapter(Context context, Cursor c, LayoutInflater inflater) {
            super(context, c);
            this.inflater = inflater;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Column indexes are looked up by name on every bind.
            int titlePos = cursor.getColumnIndex("productTitle");
            int startDatePos = cursor.getColumnIndex("startDate");
            int endDatePos = cursor.getColumnIndex("dueDate");
            int pricePos = cursor.getColumnIndex("purchasedPrice");
            int orderStatusPos = cursor.getColumnIndex("orderStatus");

            String title = cursor.getString(titlePos);
            // Builds the label, a space, the formatted start date, " ~ ", then the formatted due
            // date.
            String date = mContext.getString(R.string.mr_premiumuser_date) + " "
                    + formatDate(cursor.getString(startDatePos)) + " ~ "
                    + formatDate(cursor.getString(endDatePos));

            TextView titleTxt = (TextView) view.findViewById(R.id.mr_subs_title);
            TextView expTxt = (TextView) view.findViewById(R.id.mr_subs_expiration);
            titleTxt.setText(title);
            expTxt.setText(date);

            cursor.getString(orderStatusPos);
            TextView priceTxt = (TextView) view.findViewById(R.id.mr_subs_price);
            // GONE rather than INVISIBLE, so a hidden price row takes no space.
            if (displayPrice) {
                priceTxt.setVisibility(View.VISIBLE);
                String price = cursor.getString(pricePos);
                priceTxt.setText(formatPrice(price));
            } else {
                priceTxt.setVisibility(View.GONE);
            }
        }

        /** Views inflated using LayoutInflater */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Passing parent with attachToRoot false lets the item's layout params resolve against
            // the list while the adapter's caller attaches the view.
            return inflater.inflate(R.layout.mr_subscription_item, parent, false);
        }
    }
}
