/*
 * Adapts a list of strings to a list view: each row is inflated from the layout ID given to the
 * constructor and shows the string at its position in the mr_subscription_info text view.
 */
package com.samsung.radio.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.samsung.radio.cn.R;

import java.util.List;

public class SubscriptionsListAdapter extends BaseAdapter
{
    public static final String LOG_TAG = SubscriptionsListAdapter.class.getSimpleName();

    private List<String> mSubscriptionList;
    private LayoutInflater mInflater;
    private int mLayout;

    /**
     * The list is stored by reference, and getCount, getItem and getView read it directly.
     */
    SubscriptionsListAdapter(Context context, int layout, List<String> list)
    {
        mLayout = layout;
        mSubscriptionList = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return mSubscriptionList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mSubscriptionList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as is and only its text is replaced.
        View v = convertView;
        if (v == null)
        {
            v = mInflater.inflate(mLayout, parent, false);
        }
        TextView tv = (TextView) v.findViewById(R.id.mr_subscription_info);
        tv.setText(mSubscriptionList.get(position));
        return v;
    }

}
