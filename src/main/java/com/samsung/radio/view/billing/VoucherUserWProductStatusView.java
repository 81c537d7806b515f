/*
 * Voucher-user status panel that fills the voucher layout from the two cursors loaded by the base
 * class and offers an upgrade to a subscription. updateStatus uses the active-order row to show
 * the voucher period, attach the "learn more" link, wire the upgrade button and dim everything in
 * offline mode. updateProduct builds the SubscribeItem that the upgrade purchases from the first
 * product row. The two loads can finish in either order, so the shared fields subscribeItem and
 * upgradeButton decide whether the button is hidden or shown.
 */
package com.samsung.radio.view.billing;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.billing.SubscribeItem;
import com.samsung.radio.billing.samsungbillling.BillingDataFactory;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.UpgradeToSUBInfoDialog;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;

/**
 * Voucher user view in "MY MUSIC"
 *
 */
public class VoucherUserWProductStatusView extends UserStatusView {
    private final static String TAG = VoucherUserWProductStatusView.class.getSimpleName();

    /**
     * Stays null until updateProduct runs; the upgrade confirmation passes whatever value it holds
     * at click time to startPurchase.
     */
    private SubscribeItem subscribeItem = null;

    /**
     * Stays null until updateStatus finds the button, so a product load that arrives first cannot
     * show it.
     */
    private Button upgradeButton = null;

    public VoucherUserWProductStatusView(final Context context, View v) {
        super(context, v);
    }

    public VoucherUserWProductStatusView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoucherUserWProductStatusView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getUserStatusLayout() {
        return R.layout.mr_voucheruser_product_status;
    }

    /**
     * Update voucher(order) status view based on retrieved cursor from db
     *
     * @param data
     *            cursor containing ORDER_STATUS ,START_DATE,DUE_DATE
     */
    @Override
    protected void updateStatus(Cursor data) {
        Logger.debug(TAG, "UpdateSubscriptionStatus", "");

        // With no active order nothing in the layout is changed.
        if (data != null && data.getCount() > 0) {
            data.moveToFirst();

            // Update "LEARN MORE"
            TextView learnmore = (TextView) contentView.findViewById(R.id.mr_learn_more);
            // The span covers the whole link text, and LinkMovementMethod is set below because a
            // TextView does not deliver ClickableSpan clicks without it.
            Spannable wordtoSpan = Spannable.Factory.getInstance().newSpannable(learnmore.getText());
            wordtoSpan.setSpan(new LearnMoreSpan(), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            learnmore.setText(wordtoSpan);
            learnmore.setMovementMethod(LinkMovementMethod.getInstance());

            // Update voucher period
            int iStart = data.getColumnIndex("startDate");
            int iDue = data.getColumnIndex("dueDate");

            // Joins the date label, start date and due date as "label start ~ due"; formatDate
            // keeps the part before the first space and turns dashes into dots.
            String voucherPeriod =
                    new StringBuilder().append(context.getString(R.string.mr_premiumuser_date)).append(" ")
                            .append(formatDate(data.getString(iStart))).append(" ~ ")
                            .append(formatDate(data.getString(iDue))).toString();

            TextView subcriptPeriod = (TextView) contentView.findViewById(R.id.mr_voucher_period);
            subcriptPeriod.setText(voucherPeriod);

            upgradeButton = (Button) contentView.findViewById(R.id.mr_btn_upgrade_to_premium);

            // If the product cursor has not arrived yet the button is hidden; updateProduct shows
            // it again once an item exists. If products loaded first, the layout's own visibility
            // is left as is.
            if (subscribeItem == null) {
                upgradeButton.setVisibility(View.GONE);
                Logger.debug(TAG, "UpdateSubscriptionStatus", "mGoPremium is gone");
            }

            upgradeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    UpgradeToSUBInfoDialog subscriptionCancelDialog = new UpgradeToSUBInfoDialog();

                    // The purchase starts only from the dialog's positive button, not from the
                    // upgrade button itself.
                    subscriptionCancelDialog.setPositiveButtonOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            BillingDataFactory.startPurchase((Activity) context, subscribeItem);

                            AnalyticsLogger.getInstance(MusicRadioApp.getAppContext().getApplicationContext())
                                    .logClickEvent("4060", "2165", null);

                        }
                    });

                    FragmentManager fm = (((Activity) context).getFragmentManager());
                    subscriptionCancelDialog.show(fm, "SubscriptionCancelDialog");

                }
            });

            // Control offline mode
            TextView title = (TextView) contentView.findViewById(R.id.voucher_container_title);

            // In offline mode the period and button are disabled and faded to 20% opacity; online
            // they are fully re-enabled, since a later load may follow a mode change.
            if (OfflineManager.getInstance().isOfflineMode()) {
                title.setEnabled(false);
                learnmore.setEnabled(false);
                subcriptPeriod.setEnabled(false);
                subcriptPeriod.setAlpha(0.2f);
                upgradeButton.setEnabled(false);
                upgradeButton.setAlpha(0.2f);
            } else {
                title.setEnabled(true);
                learnmore.setEnabled(true);
                subcriptPeriod.setEnabled(true);
                subcriptPeriod.setAlpha(1.0f);
                upgradeButton.setEnabled(true);
                upgradeButton.setAlpha(1.0f);
            }

        } else {
            Logger.debug(TAG, "UpdateSubscriptionStatus", " cursor is null or count is 0");
        }
    }

    @Override
    protected void updateProduct(Cursor data) {
        // The base class calls this only with a non-null cursor holding at least one row, so
        // moveToFirst has a row to land on.
        Logger.debug(TAG, "UpdateProductItem", " cursor count : " + data.getCount());
        data.moveToFirst();

        final int iProductTitle = data.getColumnIndex("productTitle");
        final int iProductId = data.getColumnIndex("productId");

        final int iOrderType = data.getColumnIndex("orderType");
        final int iPricingType = data.getColumnIndex("pricingTypeCode");

        // Only the first product row is used; the pricing type is read as an int and passed on as
        // its decimal string.
        subscribeItem = SubscribeItem.create(data.getString(iProductTitle), data.getString(iProductId), null,
                data.getString(iOrderType), String.valueOf(data.getInt(iPricingType)), null);

        // Handles the case where the status load ran first and hid the button for lack of an item.
        if (upgradeButton != null) {
            upgradeButton.setVisibility(View.VISIBLE);
        } else {
            Logger.debug(TAG, "UpdateSubscriptionStatus", "mGoPremium is null");
        }

    }
}
