package com.samsung.radio.view.billing;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.billing.samsungbillling.BillingDataFactory;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.country.CNFeature;
import com.samsung.radio.feature.country.CountryFeature;

/**
 * View used to create view based on product list returned by server
 */
public abstract class ProductItemView extends LinearLayout
{
    /** Log tag */
    protected static final String TAG = ProductItemView.class.getSimpleName();

    /** Context */
    protected Context context;
    
    /** Used to update the elements */
    protected View contentView;
    
    /** Group id of current view */
    protected String groupId;
    
    /** Item code of the current view */
    protected String itemCode;
    
    /**
     * Constructor
     * 
     * @param context Contextreference
     * @param groupID Group id
     * @param itemCode Item code
     */
    public ProductItemView(Context context, String groupID, String itemCode)
    {
        super(context);
        this.context = context;
        this.groupId = groupID;
        this.itemCode = itemCode;
    }
    
    /**
     * Constructor
     * 
     * @param context Contextreference
     * @param attrs attribute set
     */
    public ProductItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    /**
     * Constructor
     * 
     * @param context Contextreference
     * @param attrs attribute set
     * @param defStyle style
     */
    public ProductItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    /**
     * Inflates the layout and fills it from the cursor
     * @param cursor Cursor used to update this ProductItemView
     * @return Inflated view
     */
    public View bindCursor(Cursor cursor)
    {
        // inflate view
        contentView = LayoutInflater.from(context).inflate(getUserStatusLayout(), this);
        
        // Subclasses rely on contentView being set before updateProductItem runs.
        updateProductItem(cursor);
        
        return contentView;
    }
    
    /**
     * Get the UserStatusLayout
     * @return Current Layout
     */
    protected abstract int getUserStatusLayout();
    
    /**
     * Update ProductItem View
     * 
     * @param cursor Cursor used to update this ProductItemView
     */
    public abstract void updateProductItem(Cursor cursor);

    /**
     * Formats a price with currency sign and the per-month label.
     * For CN the currency sign follows the price, otherwise it precedes it.
     * @param price Price to display
     * @return Formatted string to display
     */
    protected String formatPrice(String price)
    {
        CountryFeature feature = MusicRadioFeature.getInstance().getCountryFeature();
        // CN puts the currency sign after the price and other countries before it. For example, a
        // price of 10 gives "10" + sign + month label in CN and sign + "10" + month label
        // elsewhere.
        if (feature instanceof CNFeature)
        {
            return String.format("%s%s%s", BillingDataFactory.formatPriceString(price),
                    BillingDataFactory.getCurrencySign(),
                    MusicRadioApp.getAppContext().getString(R.string.mr_pricing_month2));
        }
        else
        {
            return String.format("%s%s%s", BillingDataFactory.getCurrencySign(),
                    BillingDataFactory.formatPriceString(price),
                    MusicRadioApp.getAppContext().getString(R.string.mr_pricing_month2));
        }
    }

}
