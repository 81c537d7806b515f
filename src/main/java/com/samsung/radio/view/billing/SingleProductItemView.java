/*
 * Renders the one-button product card used for every country except KR. updateProductItem reads
 * only the first cursor row and shows its discount price, through formatPrice, on an upgrade
 * button. It wires the button to buy that row's SubscribeItem; "SUB" orders first show an info
 * dialog whose positive button triggers the purchase. subscribe starts the purchase on the hosting
 * Activity and logs an analytics click with the inherited groupId and itemCode. An empty cursor
 * hides the button.
 */
package com.samsung.radio.view.billing;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.billing.SubscribeItem;
import com.samsung.radio.billing.samsungbillling.BillingDataFactory;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.UpgradeToSUBInfoDialog;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;

/**
 * ProductItemView to display single product item view
 * Used for countries other than KR
 */
public class SingleProductItemView extends ProductItemView
{
    /**
     * Constructor
     * @param context Contextreference
     * @param groupID Product group id
     * @param itemCode Product item code
     */
    public SingleProductItemView(Context context, String groupID, String itemCode)
    {
        super(context, groupID, itemCode);
    }

    /**
     * Constructor
     * @param context Contextreference
     * @param attrs  attribute set
     */
    public SingleProductItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected int getUserStatusLayout()
    {
        return R.layout.mr_single_product_item_layout;
    }

    @Override
    public void updateProductItem(final Cursor cursor)
    {
        // contentView is set by bindCursor, so this method only works after the layout has been
        // inflated.
        Button goPremiumButton = (Button) contentView.findViewById(R.id.mr_btn_subscribe_to_premium);

        if (cursor.getCount() > 0)
        {
            // Only the first row is used; any further products in the cursor are ignored.
            cursor.moveToFirst();
            int discountPriceIdx = cursor.getColumnIndex("discountPrice");
            int productTitleIdx = cursor.getColumnIndex("productTitle");
            int productIdIdx = cursor.getColumnIndex("productId");
            int orderTypeIdx = cursor.getColumnIndex("orderType");

            int pricingTypeCodeIdx = cursor.getColumnIndex("pricingTypeCode");

            // Setting VISIBLE here undoes an earlier empty-cursor update that hid the button.
            goPremiumButton.setVisibility(View.VISIBLE);

            // The button shows the discountPrice column; the selling price is not read by this
            // view.
            String price = formatPrice(cursor.getString(discountPriceIdx));

            Logger.debug(TAG, "updateGoPremiumButton", "price information at button  : " + price);

            // The upgrade label and the formatted price are joined with '\n', so they appear on
            // two lines of the button.
            goPremiumButton.setText(MusicRadioApp.getAppContext().getString(
                    R.string.mr_upgrade_to_premium)
                    + '\n' + price);

            // build item
            final SubscribeItem item = SubscribeItem.create(
                    cursor.getString(productTitleIdx), cursor
                            .getString(productIdIdx), null, cursor
                            .getString(orderTypeIdx), String.valueOf(cursor
                            .getInt(pricingTypeCodeIdx)), null);

            // The item is final, so the click listener keeps this row's values after the cursor
            // moves or closes.
            Logger.debug(TAG, "updateGoPremiumButton", "subscribeItem : " + SubscribeItem.describe(item));
            // Setting a listener replaces the previous one, so a refresh binds the button to the
            // new first row.
            goPremiumButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Putting the constant first means a null purchasingType simply goes to the
                    // else branch. Only an exact "SUB" shows the dialog; any other type purchases
                    // immediately.
                    if ("SUB".equals(item.purchasingType))
                    {
                        // Subscription orders show an info dialog before the purchase starts
                        UpgradeToSUBInfoDialog dialog = new UpgradeToSUBInfoDialog();
                        dialog.setPositiveButtonOnClickListener(new OnClickListener() {
                            
                            @Override
                            public void onClick(View v)
                            {
                                subscribe(item);
                            }
                        });
                        // The dialog is shown through the Activity's FragmentManager, so the
                        // context must be an Activity here as well.
                        dialog.show(((Activity) context).getFragmentManager(), "SubscriptionCancelDialog");
                    } 
                    else
                    {
                        subscribe(item);
                    }
                }
            });
        }
        else
        {
            Logger.debug(TAG, "updateGoPremiumButton", "gone");
            // An empty cursor hides the button; a later non-empty update shows it again.
            goPremiumButton.setVisibility(View.GONE);
        }
    }
    
    /**
     * Starts the purchase and logs the click
     * @param item The SubscribeItem details
     */
    private void subscribe(SubscribeItem item)
    {
        // The context is cast to Activity for startPurchase. The analytics click is logged
        // immediately after the purchase is started, using the application context.
        BillingDataFactory.startPurchase((Activity) context, item);
        
        // Log Analytics data
        AnalyticsLogger.getInstance(MusicRadioApp.getAppContext().getApplicationContext()).logClickEvent(groupId, itemCode, null);
    }
}
