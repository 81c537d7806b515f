/*
 * Binds promotion items to list rows that hold one TextView and shows each item's name; the row's
 * TextView is cached as a view tag so recycled rows skip the lookup.
 */
package com.samsung.radio.fragment.createstation.promotion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.model.SearchPromtionItem;

import java.util.List;

/**
 * adapter to feed TextViews with promotion lists.
 */
public class PromotionListAdapter extends ArrayAdapter<SearchPromtionItem> {

    /**
     * PromotionListAdapter Constructor.
     * 
     * @param context context
     * @param objects item objects
     */
    public PromotionListAdapter(Context context, List<SearchPromtionItem> objects) {
        super(context, R.layout.mr_drawer_promotion_station_list_item, R.id.mr_text_element,
                objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or reuses the row and writes the item's toString into the text
        // view; the name set below overwrites that text.
        View ret = super.getView(position, convertView, parent);

        // Only freshly inflated rows need the tag. A recycled convertView already carries it from
        // when it was first built.
        if (null == convertView) {
            final TextView tV = (TextView) ret.findViewById(R.id.mr_text_element);
            if (null != tV) {
                ret.setTag(R.id.mr_text_element, tV);
            }
        }

        SearchPromtionItem data = getItem(position);
        final TextView tV = (TextView) ret.getTag(R.id.mr_text_element);
        // If the lookup found no TextView, no tag was stored, so getTag returns null and the row
        // keeps the superclass text.
        if ((tV != null) && (data != null)) {
            tV.setText(data.getName());
        }

        return ret;
    }
}
