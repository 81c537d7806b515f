/*
 * Feeds the product information section: each ProductInformation becomes a row with an optional
 * title and a description. The list starts empty when null is passed and is swapped out whole by
 * updateProductInfoList, which ProductListFragment calls once the product list reply arrives.
 */
package com.samsung.radio.fragment.subscription;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.util.Logger;
import com.samsung.radio.model.ProductInformation;

import java.util.ArrayList;

/**
 * 'Product information list' on Product list fragment
 */
public class ProductInfoListAdapter extends BaseAdapter
{
    private final String LOG_TAG = ProductInfoListAdapter.class.getSimpleName();

    private ArrayList<ProductInformation> mInfoList;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * A null list becomes an empty one, so getCount returns 0 before any data arrives.
     */
    public ProductInfoListAdapter(Context context, LayoutInflater inflater, ArrayList<ProductInformation> infoList)
    {
        mContext = context;
        mInflater = inflater;
        if (infoList == null)
        {
            mInfoList = new ArrayList<ProductInformation>();
        }
        else
        {
            mInfoList = infoList;
        }
        Logger.debug(LOG_TAG, "ProductInfoListAdapter", "create adapter. list count is " + getCount());
    }

    @Override
    public int getCount()
    {
        return mInfoList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mInfoList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Logger.debug(LOG_TAG, "getView", "");

        View v = convertView;
        // A recycled row keeps its inflated views; only the texts are set again.
        if (v == null)
        {
            v = mInflater.inflate(R.layout.mr_product_information_list_item, parent, false);
        }
        String title = mInfoList.get(position).getTitle();
        TextView infoTitle= (TextView)v.findViewById(R.id.information_title);
        // A null or empty title hides the title view instead of showing a blank line.
        if(TextUtils.isEmpty(title))
        {
            infoTitle.setVisibility(View.GONE);             
        }
        else
        {
            infoTitle.setText(title);
        }
        ((TextView) v.findViewById(R.id.information_desc)).setText(mInfoList.get(position).getDescription());
        return v;
    }

    /**
     * Replaces the list reference without copying it, and notifyDataSetChanged makes the attached
     * list view ask for rows again.
     */
    public void updateProductInfoList(ArrayList<ProductInformation> productList)
    {
        mInfoList = productList;
        Logger.debug(LOG_TAG, "updateProductInfoList", "update adapter. list count is " + getCount());
        notifyDataSetChanged();
    }
}
