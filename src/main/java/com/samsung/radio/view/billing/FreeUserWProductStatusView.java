/*
 * Status panel for a free user that also shows a product the user can buy. inflateView builds the
 * message area: KR gets its own heading and message, and every country gets a tappable learn-more
 * link appended. It then stores the result in contentView, which updateProduct reads later, so
 * inflateView has to run first. The first non-empty product cursor creates a country-specific
 * ProductItemView and puts it in the product slot; later cursors only refresh that same item.
 * updateStatus does nothing.
 */
package com.samsung.radio.view.billing;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.country.CountryFeature;
import com.samsung.radio.feature.country.KRFeature;
import com.samsung.radio.util.Logger;

/**
 * View to display status for Freeuser_W_Product
 *
 */
public class FreeUserWProductStatusView extends UserStatusView
{
    /** Log tag */
    private static final String TAG = FreeUserWProductStatusView.class.getSimpleName();
    /** Product item view */
    private ProductItemView productItem;

    /**
     * Constructor
     * @param context Contextreference
     * @param billingView billing view
     */
    public FreeUserWProductStatusView(Context context, View billingView)
    {
        super(context, billingView);
    }

    /**
     * Constructor
     * @param context Contextreference
     * @param attrs  attribute set
     */
    public FreeUserWProductStatusView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Constructor
     * @param context Contextreference
     * @param attrs  attribute set
     * @param defStyle style
     */
    public FreeUserWProductStatusView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getUserStatusLayout()
    {
        return R.layout.mr_freeuserproduct_status;
    }

    @Override
    protected View inflateView()
    {
        Logger.debug(TAG, "inflateView", "FreeUserWProductStatusView");

        // Passing the parent as root attaches the inflated layout to it. With a non-null parent,
        // LayoutInflater returns that parent rather than the layout, so the lookups below search
        // the parent's whole subtree.
        View view = LayoutInflater.from(context).inflate(getUserStatusLayout(), (ViewGroup) getParent());

        CountryFeature countryFeature = MusicRadioFeature.getInstance().getCountryFeature();
        TextView msgView = (TextView) view.findViewById(R.id.mr_freeuser_msg);
        
        // Only the KR feature replaces the heading and message text. Other countries keep the
        // layout's own text, and the learn-more link is appended in both cases.
        if (countryFeature instanceof KRFeature) {
            TextView global = (TextView) view.findViewById(R.id.mr_freeuser_global);
            global.setText(getResources().getString(R.string.mr_free_user));

            // The message resource is a format string whose placeholder receives the app name. The
            // name's id is passed through mapResourceId before it is resolved.
            String msg = String.format(getResources().getString(R.string.mr_freeuser_msg),
                    getResources().getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name)));

            msgView.setText(msg);
        }
        
        // Add the learn more label
        String learnMoreLabel = "  " + MusicRadioApp.getAppContext().
                                                        getString(R.string.mr_learn_more_label);
        // The two leading spaces separate the link from the message text before it.
        Spannable str = Spannable.Factory.getInstance().newSpannable(learnMoreLabel);
        // The span starts after the two spaces, so only the label is clickable. For example, a
        // 10-character label gives a 12-character string with the span over 2..12.
        str.setSpan(new LearnMoreSpan(), "  ".length(), str.length(),
                                                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgView.append(str);
        msgView.append(" ");
        // LinkMovementMethod lets the span in the text receive taps; without it the span would not
        // react to touches.
        msgView.setMovementMethod(LinkMovementMethod.getInstance());

        // updateProduct looks up the product slot inside contentView, so this assignment must
        // happen before any product cursor arrives.
        contentView = view;
        
        return view;
    }

    /**
     * Updates the Status
     * @param cursor Cursor used to update the status
     */
    @Override 
    protected void updateStatus(Cursor cursor)
    {
        // nop
    }

    /**
     * Updates the Product Item View
     * @param cursor Cursor used to update the productItemView
     */
    @Override
    protected void updateProduct(Cursor cursor)
    {
        // A null or empty cursor leaves any existing product view unchanged.
        if (cursor == null || cursor.getCount() <= 0)
        {
            return;
        }

        Logger.info(TAG, "UpdateProductItem", "product count is " + cursor.getCount());

        // The item view is created only once, and its type is fixed by the country feature at that
        // moment.
        if (productItem == null)
        {
            LinearLayout productItemView = (LinearLayout) contentView.findViewById(R.id.mr_productItem);

            CountryFeature countryFeature = MusicRadioFeature.getInstance().getCountryFeature();
            if (countryFeature instanceof KRFeature)
            {
                // KR gets the multi-panel layout; every other country gets the single-button
                // layout. The two strings become the item's groupId and itemCode, which are sent
                // with the analytics click event.
                productItem = new MultiProductItemView(context, "4060", "2165");
            }
            else
            {
                productItem = new SingleProductItemView(context, "4060", "2165");
            }

            // Clearing the slot first keeps exactly one item view in it.
            productItemView.removeAllViews();
            // bindCursor inflates the item layout and fills it from this cursor before the item is
            // added to the slot.
            productItemView.addView(productItem.bindCursor(cursor));
        }
        else
        {
            // Later cursors refill the existing item in place without inflating it again.
            productItem.updateProductItem(cursor);
        }
    }
}
