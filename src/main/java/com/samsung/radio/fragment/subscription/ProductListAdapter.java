/*
 * Builds the product section: each ProductList row shows its title and description above a nested,
 * non-scrolling list of pricing options served by the inner PricingListAdapter. A pricing row
 * shows a label chosen by order type, currency signs, a struck-through selling price and a
 * discount price, and only the discount price remains when the two are equal. Tapping a row's cart
 * area sends the product and that row's pricing code to ProductListFragment.getPaymentData, so the
 * fragment given to the constructor has to be a ProductListFragment. Data flows from
 * updateProductList into getView, which pushes each product's pricing types into its nested
 * adapter.
 */
package com.samsung.radio.fragment.subscription;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samsung.radio.billing.samsungbillling.BillingDataFactory;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.ProductListFragment;
import com.samsung.radio.util.Logger;
import com.samsung.radio.model.PricingType;
import com.samsung.radio.model.ProductList;
import com.samsung.radio.view.widget.RadioNotScrollListView;

import java.util.ArrayList;

/**
 * 'Product list' on Product list fragment
 */
public class ProductListAdapter extends BaseAdapter
{
    private final String LOG_TAG = ProductListAdapter.class.getSimpleName();

    private ArrayList<ProductList> mProductList;
    private Context mContext;
    private LayoutInflater mInflater;
    private Fragment mFragment;
    private PricingListAdapter mPricingAdapter;

    /**
     * A null product list becomes an empty one; the fragment is cast to ProductListFragment only
     * when a price row is clicked.
     */
    public ProductListAdapter(Context context, LayoutInflater inflater, ArrayList<ProductList> productList,
            Fragment fragment)
    {
        mContext = context;
        mInflater = inflater;
        if (productList == null)
        {
            mProductList = new ArrayList<ProductList>();
        }
        else
        {
            mProductList = productList;
        }
        mFragment = fragment;

        Logger.debug(LOG_TAG, "ProductListAdapter", "create adapter. list count is " + getCount());
    }

    @Override
    public int getCount()
    {
        return mProductList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mProductList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * A new row is inflated without a parent, which the lint suppression covers, and gets a holder
     * and its own PricingListAdapter; a recycled row keeps that nested adapter and only gets new
     * data.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Logger.debug(LOG_TAG, "getView", "");

        View v;

        ViewHolder holder = null;
        if (null == convertView)
        {
            v = mInflater.inflate(R.layout.mr_product_list_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.desc = (TextView) v.findViewById(R.id.desc);
            holder.pricingList = (RadioNotScrollListView) v.findViewById(R.id.pricingList);

            // The inner-class instance is bound to this adapter, so it shares mInflater, mContext
            // and mFragment.
            holder.pricingList.setAdapter(this.new PricingListAdapter());

            holder.position = position;
            v.setTag(holder);
        }
        else
        {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        // Check list data
        if (getCount() == 0)
        {
            return v;
        }

        ProductList pro = mProductList.get(position);
        // 显示title和desc
        holder.title.setText(pro.getTitle());
        holder.desc.setText(pro.getDescription());
        ((PricingListAdapter)holder.pricingList.getAdapter()).updatePricingList(pro.getPricingTypes(), pro);
        return v;
    }

    /**
     * Replaces the list reference and refreshes the view; the list is not copied.
     */
    public void updateProductList(ArrayList<ProductList> productList)
    {
        mProductList = productList;
        Logger.debug(LOG_TAG, "updateCategoryList", "update adapter. list count is " + getCount());
        notifyDataSetChanged();
    }

    /**
     * The holder of item view
     */
    public static class ViewHolder
    {
        public TextView title;
        public TextView desc;
        public RadioNotScrollListView pricingList;
        public int position;
    }

    /**
     * Pricing list inner of Product list.
     */
    class PricingListAdapter extends BaseAdapter
    {
        /**
         * Starts empty, so the nested list shows no rows until updatePricingList runs.
         */
        private ArrayList<PricingType> mPricingTypeList = new ArrayList<PricingType>();
        /**
         * Product whose pricing types are shown; each click listener is built with it.
         */
        private ProductList mProduct = null;

        public void updatePricingList(ArrayList<PricingType> pricingTypeList, ProductList product)
        {
            mPricingTypeList = pricingTypeList;
            mProduct = product;

            Logger.debug(LOG_TAG, "updatePricingList", "update adapter. list count is " + getCount());
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return mPricingTypeList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mPricingTypeList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Logger.debug(LOG_TAG, "PricingListAdapter", "getView");

            View v;

            ViewPricingHolder holder;
            if (null == convertView)
            {
                // 装载布局文件
                v = mInflater.inflate(R.layout.mr_product_item_pricing, null);

                // 实例化holder
                holder = new ViewPricingHolder();
                // 实例化textview
                holder.pricingType = (TextView) v.findViewById(R.id.subscription_pricing_type);
                holder.sellingPricing = (TextView) v.findViewById(R.id.sellingPrice_1);
                // Strike-through is ORed into the existing paint flags once at inflation, so
                // recycled rows keep it.
                holder.sellingPricing.setPaintFlags(holder.sellingPricing.getPaintFlags()
                        | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.discountPricing = (TextView) v.findViewById(R.id.sellingPrice_2);
                holder.cart = v.findViewById(R.id.layout_pricing);
                holder.month = v.findViewById(R.id.pring_month);
                holder.currency1 = (TextView) v.findViewById(R.id.pring_currency1);
                holder.currency2 = (TextView) v.findViewById(R.id.pring_currency2);
                holder.position = position;
                v.setTag(holder);
            }
            else
            {
                v = convertView;
                holder = (ViewPricingHolder) v.getTag();
            }

            // Check list data
            if (getCount() == 0)
            {
                return v;
            }

            PricingType pricing = mPricingTypeList.get(position);
            String pricingCode = pricing.getOrderType();
            // The label defaults to the subscription string; an order type of "POS" swaps in the
            // 30-day string.
            String pringType = mContext.getResources().getString(R.string.mr_subscription_pricing_type_sub);
            // If pricing is no auto pay, it means this is non-subscription.
            if(pricingCode.equals("POS"))
            {
                pringType = mContext.getResources().getString(R.string.mr_30day);
            }
            holder.pricingType.setText(pringType);
            String currency = BillingDataFactory.getCurrencySign();
            // A null or empty currency sign hides both currency views.
            if (TextUtils.isEmpty(currency))
            {
                holder.currency1.setVisibility(View.GONE);
                holder.currency2.setVisibility(View.GONE);
            }
            else
            {
                holder.currency1.setText(currency);
                holder.currency2.setText(currency);
            }

            holder.sellingPricing.setText(BillingDataFactory.formatPriceString(pricing.getSellingPrice()));
            holder.discountPricing.setText(BillingDataFactory.formatPriceString(pricing.getDiscountPrice()));
            // When the selling and discount prices are equal, the struck selling price, the month
            // view and currency1 are hidden, leaving the discount price with currency2; for
            // example, two equal prices of 9.9 show only one 9.9.
            if (pricing.getSellingPrice().equals(pricing.getDiscountPrice()))
            {
                holder.sellingPricing.setVisibility(View.GONE);
                holder.month.setVisibility(View.GONE);
                holder.currency1.setVisibility(View.GONE);
            }

            // A new listener is made on every bind and holds the current product, while the tag
            // set just after carries the pricing code that onClick reads back.
            holder.cart.setOnClickListener(this.new OnItemClickListener(mProduct));
            holder.cart.setTag(pricingCode);
            
            return v;
        }

        /**
         * Holds its own product reference, fixed when the row was bound.
         */
        private class OnItemClickListener implements View.OnClickListener
        {
            ProductList mProduct;

            OnItemClickListener(ProductList product)
            {
                mProduct = product;
            }

            @Override
            public void onClick(View v)
            {
                // The clicked view carries the pricing code as its tag
                String pricingCode = (String)v.getTag();
                ((ProductListFragment)mFragment).getPaymentData(mProduct, pricingCode);
            }


        }
        
    }

    /**
     * The holder of pricing list inner of Product list, it could be reused.
     */
    public static class ViewPricingHolder
    {
        public TextView pricingType;
        public TextView sellingPricing;
        public TextView discountPricing;
        /**
         * month and currency1 belong with the selling price and are hidden with it when the prices
         * match.
         */
        public View month;
        public TextView currency1;
        public TextView currency2;
        /**
         * Click target whose tag holds the row's pricing code.
         */
        public View cart;
        public int position;
    }
}
