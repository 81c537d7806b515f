/*
 * Renders the KR product card, which has two pricing panels: one for "POS" orders and one for
 * every other order type. updateProductItem walks all cursor rows and builds a SubscribeItem for
 * each. It writes each row's prices into the panel that matches the row's order type. It then
 * wires that panel's click to start the purchase and log an analytics click with the inherited
 * groupId and itemCode. contentView must already be inflated by bindCursor. Rows with the same
 * order type write to the same panel, so the last such row is the one shown and bought.
 */
package com.samsung.radio.view.billing;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.billing.SubscribeItem;
import com.samsung.radio.billing.samsungbillling.BillingDataFactory;
import com.samsung.radio.cn.R;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;
import com.samsung.radio.view.widget.ProductItemPricingLayout;

/**
 * ProductItemView to display multi product item view
 * For KR
 */
public class MultiProductItemView extends ProductItemView
{
    /** Pricing layout for subscription */
    private ProductItemPricingLayout subscriptionLayout;
    /** Pricing layout for POS */
    private ProductItemPricingLayout posLayout;

    /** Unused flag */
    private static boolean initialized = false;
    
    /**
     * Constructor 
     * @param context Context
     * @param groupID GroupID
     * @param itemCode ItemId
     */
    public MultiProductItemView(Context context, String groupID, String itemCode)
    {
        super(context, groupID, itemCode);
    }
    
    /**
     * Constructor 
     * @param context Context
     * @param attrs AttributeSet
     */
    public MultiProductItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    protected int getUserStatusLayout()
    {
        return R.layout.mr_multi_product_item_view;
    }
    
    @Override
    public void updateProductItem(final Cursor cursor)
    {
        // The cursor must be non-null, because getCount is called on it directly.
        Logger.info(TAG, "updateProductItem", "item count is " + cursor.getCount());

        if (cursor.getCount() > 0) {
            // Rewinding makes the loop start at the first row even if an earlier pass left the
            // cursor at the end.
            cursor.moveToFirst();
            // Column indexes are resolved by name once and reused for every row.
            int productTitleIdx = cursor.getColumnIndex("productTitle");
            int productDescIdx = cursor.getColumnIndex("productDesc");
            int orderTypeIdx = cursor.getColumnIndex("orderType");
            int sellingPriceIdx = cursor.getColumnIndex("sellingPrice");
            int discountPriceIdx = cursor.getColumnIndex("discountPrice");
            int productIdIdx = cursor.getColumnIndex("productId");
            int pricingTypeCodeIdx = cursor.getColumnIndex("pricingTypeCode");
                
            ((TextView) contentView.findViewById(R.id.title)).setText(cursor.getString(productTitleIdx));
            ((TextView) contentView.findViewById(R.id.desc)).setText(cursor.getString(productDescIdx));
           
            // Both panels are looked up again on every call, inside the multi-product layout.
            subscriptionLayout = (ProductItemPricingLayout) contentView.findViewById(R.id.item_sub);
            posLayout = (ProductItemPricingLayout) contentView.findViewById(R.id.item_pos);

            // One currency sign, fetched once, fills both currency slots of each panel.
            String currencySign = BillingDataFactory.getCurrencySign();
            
            // A do-while loop is used because moveToFirst has already placed the cursor on a row,
            // and the count check guarantees that row exists.
            do {
                // build item
                final SubscribeItem item = SubscribeItem.create(
                        cursor.getString(productTitleIdx), cursor
                                .getString(productIdIdx), null, cursor
                                .getString(orderTypeIdx), String.valueOf(cursor
                                .getInt(pricingTypeCodeIdx)), null);

                // The item is final and built from the current row, so each click listener keeps
                // that row's values even after the cursor has moved on.
                Logger.info(TAG, "updateProductItem", "build SubscribeItem :  " + item.toString());

                // fill in the layout
                if (cursor.getString(orderTypeIdx).equals("POS"))
                {
                    // POS rows fill the panel labelled with the 30-day string. Any other order
                    // type goes to the subscription panel below.
                    TextView productPricingTypeName = ((TextView) posLayout.findViewById(R.id.product_pricing_type));
                    productPricingTypeName.setText(getResources().getString(R.string.mr_30day));

                    TextView currency1 = (TextView) posLayout.findViewById(R.id.pring_currency1);
                    currency1.setText(currencySign);

                    TextView currency2 = (TextView) posLayout.findViewById(R.id.pring_currency2);
                    currency2.setText(currencySign);

                    // sellingPrice_1 shows the original price struck through, and sellingPrice_2
                    // shows the discount price. Both pass through formatPriceString.
                    TextView sellingPriceView = (TextView) posLayout.findViewById(R.id.sellingPrice_1);
                    // adding strike through on original price
                    sellingPriceView.setPaintFlags(sellingPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    sellingPriceView.setText(BillingDataFactory.formatPriceString(cursor.getString(sellingPriceIdx)));
                    ((TextView) posLayout.findViewById(R.id.sellingPrice_2)).setText(BillingDataFactory.formatPriceString(cursor.getString(discountPriceIdx)));

                    // The discount check compares the raw column strings before formatting. For
                    // "9900" vs "9900" the struck-through price, its month label and its first
                    // currency sign are hidden; for "9900" vs "7900" everything stays visible.
                    boolean isDiscounted = !cursor.getString(sellingPriceIdx).equals(cursor.getString(discountPriceIdx));
                    if (!isDiscounted) {
                        // GONE, unlike INVISIBLE, also frees the layout space those views took.
                        sellingPriceView.setVisibility(View.GONE);
                        TextView pricingMonth = (TextView) posLayout.findViewById(R.id.pring_month);
                        pricingMonth.setVisibility(View.GONE);
                        currency1.setVisibility(View.GONE);
                    }

                    // Setting a listener replaces any earlier one, so the panel buys the most
                    // recently bound row of its type.
                    posLayout.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The context is cast to Activity for startPurchase, so this view must
                            // be created with an Activity context.
                            BillingDataFactory.startPurchase((Activity) context, item);

                            // Log Analytics data
                            AnalyticsLogger.getInstance(MusicRadioApp.getAppContext().getApplicationContext()).logClickEvent(groupId, itemCode, null);
                        }
                    });
                }
                else
                {
                    // Same filling as the POS panel, but labelled with the subscription
                    // pricing-type string.
                    TextView productPricingTypeName = (TextView) subscriptionLayout.findViewById(R.id.product_pricing_type);
                    productPricingTypeName.setText(getResources().getString(R.string.mr_subscription_pricing_type_sub));

                    TextView currency1 = (TextView) subscriptionLayout.findViewById(R.id.pring_currency1);
                    currency1.setText(currencySign);

                    TextView currency2 = (TextView) subscriptionLayout.findViewById(R.id.pring_currency2);
                    currency2.setText(currencySign);

                    TextView sellingPriceView = (TextView) subscriptionLayout.findViewById(R.id.sellingPrice_1);
                    // adding strike through on original price
                    sellingPriceView.setPaintFlags(sellingPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    sellingPriceView.setText(BillingDataFactory.formatPriceString(cursor.getString(sellingPriceIdx)));
                    ((TextView) subscriptionLayout.findViewById(R.id.sellingPrice_2)).setText(BillingDataFactory.formatPriceString(cursor.getString(discountPriceIdx)));
                    
                    // Same raw-string discount rule as the POS panel: equal prices hide the
                    // struck-through price, its month label and the first currency sign.
                    boolean isDiscounted = !cursor.getString(sellingPriceIdx).equals(cursor.getString(discountPriceIdx));
                    if (!isDiscounted) {
                        sellingPriceView.setVisibility(View.GONE);
                        
                        TextView pricingMonth = (TextView) subscriptionLayout.findViewById(R.id.pring_month);
                        pricingMonth.setVisibility(View.GONE);
                        
                        currency1.setVisibility(View.GONE);
                    }

                    // This replaces the subscription panel's previous listener, so the latest
                    // non-POS row is the one purchased.
                    subscriptionLayout.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            BillingDataFactory.startPurchase((Activity) context, item);

                            // Log Analytics data
                            AnalyticsLogger.getInstance(MusicRadioApp.getAppContext().getApplicationContext()).logClickEvent(groupId, itemCode, null);
                        }

                    });
                }
            } while (cursor.moveToNext());
        }
        else
        {
            // With no rows, the whole card is hidden.
            contentView.setVisibility(View.GONE);
            Logger.error(TAG, "updateProductItem", "item count is 0 ");
        }
    }    
}
