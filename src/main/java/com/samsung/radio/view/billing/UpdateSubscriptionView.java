/*
 * Shows a single button for changing the user's current subscription, labelled with the cancel or
 * the undo text depending on the stored order status. At construction it binds to the remote
 * player client and, only when the subscription-user feature is on, starts a cursor loader over
 * subscription orders. Each load result goes through handleLoadFinished to updateButton, which
 * reads the newest matching row, stores it as the view's tag and sets the label and click
 * listener. A click hands the tagged item to the billing flow and logs an analytics event chosen
 * by the label.
 */
package com.samsung.radio.view.billing;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.billing.SubscribeItem;
import com.samsung.radio.billing.samsungbillling.BillingDataFactory;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;
import com.samsung.radio.view.InclusiveDelayButton;

/**
 * View for Cancel/Undo Subscription
 *
 */
public class UpdateSubscriptionView extends InclusiveDelayButton implements ServiceConnection {
    private static final String TAG = UpdateSubscriptionView.class.getSimpleName();

    /**
     * Kept for the Activity casts in init, onCreateLoader and the click handler, so the view must
     * be created with an Activity context or those casts throw.
     */
    private Context context = null;

    private MusicRadioRemoteClient connectionManager = null;

    public UpdateSubscriptionView(final Context c, AttributeSet attrs) {
        super(c, attrs);
        init(c);
    }

    private void init(final Context c) {
        context = c;
        connectionManager = MusicRadioRemoteClient.getInstance(context);
        // The view is bound as its own ServiceConnection, but both callbacks below are empty, so
        // binding has no effect on what is shown.
        connectionManager.bindService2(this);

        // Without the subscription-user feature no loader is started, so updateButton never runs
        // and the view stays hidden.
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.SubscriptionUser)) {
            ((Activity) context).getLoaderManager().initLoader(
                    R.id.mr_order_update_status_loader, null, loaderCallbacks);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    private void updateButton(final Cursor cursor) {
        // A null or empty cursor, which includes a subscriber with no matching order, hides the
        // button instead of leaving a stale label.
        if (cursor != null && cursor.getCount() > 0) {
            // Only the first row is read; the loader sorts by dueDate descending, so this is the
            // order with the latest due date.
            cursor.moveToFirst();

            final int iOrderStatus = cursor.getColumnIndex("orderStatus");
            final int iOrderType = cursor.getColumnIndex("orderType");
            final int iProductTitle = cursor.getColumnIndex("productId");
            final int iOrderId = cursor.getColumnIndex("orderId");

            // The item is stored as the tag and read back on click, so each new load replaces what
            // the click will submit.
            final SubscribeItem subscribeItem = SubscribeItem.create(null, cursor.getString(iProductTitle),
                    cursor.getString(iOrderId), cursor.getString(iOrderType), null, cursor.getString(iOrderStatus));

            // Both labels are resolved here because the click handler compares the current text
            // against them to pick the analytics event.
            final String cancelText =
                    MusicRadioApp.getAppContext().getApplicationContext()
                            .getString(R.string.mr_premiumuser_cancel_btn);
            final String undoText =
                    MusicRadioApp.getAppContext().getApplicationContext()
                            .getString(R.string.mr_premiumuser_cancel_undo_btn);

            // Status "02" gets the cancel label and "04" the undo label; these are the only two
            // values the loader's selection lets through.
            if ("02".equals(cursor.getString(iOrderStatus))) {
                setText(cancelText);

            } else if ("04".equals(cursor.getString(iOrderStatus))) {
                setText(undoText);
            } else {
                // Any other status keeps whatever text the button already had, and the button is
                // still made visible below.
                Logger.error(TAG, "inflateView", "unexpect order status : " + cursor.getString(iOrderStatus));
            }

            setVisibility(VISIBLE);
            setTag(subscribeItem);

            // A new listener is set on every load, replacing the one from the previous cursor.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BillingDataFactory.startSubscriptionUpdate((Activity) context, (SubscribeItem) v.getTag());

                    // The event is picked by comparing the visible label, so a label matching
                    // neither string still starts the update but logs nothing.
                    String label = (getText().toString());
                    if (label.equals(cancelText)) {
                        AnalyticsLogger.getInstance(MusicRadioApp.getAppContext().getApplicationContext())
                        .logClickEvent("4091", "2168", null);
                    } else if (label.equals(undoText)) {
                        AnalyticsLogger.getInstance(MusicRadioApp.getAppContext().getApplicationContext())
                        .logClickEvent("4091", "2169", null);
                    }
                }
            });
        } else {
            Logger.info(TAG, "UpdateButton", "cursor is null or count is 0");
            setVisibility(GONE);
        }
    }

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            handleLoadFinished(loader, cursor);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Loader<Cursor> loader = null;

            switch (id) {
                case R.id.mr_order_update_status_loader:
                    Logger.debug(TAG, "onCreateLoader", "mr_order_update_status_loader ");

                    Logger.debug(TAG, "onCreateLoader", "selection : "
                            + "( orderStatus = '02' OR orderStatus = '04' ) AND orderType = 'SUB' ");
                    // Selects subscription-type orders that have a product title and a status of
                    // "02" or "04", newest dueDate first.
                    loader =
                    new CursorLoader((Activity) context, RadioContract.Subscription
                            .getUri(), null, new StringBuilder().append("productTitle NOT NULL AND ")
                            .append("( orderStatus = '02' OR orderStatus = '04' ) AND orderType = 'SUB' ")
                            .toString(), null, "dueDate DESC");

                    break;

                default:
                    // Only the one loader id started in init is expected here.
                    throw new IllegalArgumentException("loader id not recognized: " + id);
            }

            return loader;
        }

        public void handleLoadFinished(Loader<Cursor> loader, Cursor data) {
            int loaderId = loader.getId();
            Logger.debug(TAG, "onLoadFinished", String.valueOf(loaderId));

            // Results for any other loader id are ignored.
            if (loaderId == R.id.mr_order_update_status_loader) {
                UpdateSubscriptionView.this.updateButton(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // This is called when the last Cursor provided to onLoadFinished()
            // above is about to be closed. We need to make sure we are no
            // longer using it.
            loader.getId();
            Logger.debug(TAG, "onLoaderReset", "");
        }
    };
}
