/*
 * Shows each cursor row as a pair of title and description texts, inflating a configurable row
 * layout that defaults to the product information item.
 */
package com.samsung.radio.fragment.subscription;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.samsung.radio.cn.R;

public class PremiumInfoListAdapter extends CursorAdapter {

    /**
     * Replaced only by the four-argument constructor. Any layout used must contain
     * information_title and information_desc, since bindView looks both up unconditionally.
     */
    private int mLayoutId = R.layout.mr_product_information_list_item;

    public PremiumInfoListAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    public PremiumInfoListAdapter(Context context, Cursor cursor, int flags, int layoutId) {
        super(context, cursor, flags);
        mLayoutId = layoutId;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Column indexes are looked up on every bind, so the cursor must expose columns named
        // title and desc.
        int titleIdx = cursor.getColumnIndex("title");
        int infoIdx = cursor.getColumnIndex("desc");

        TextView titleTV = (TextView) view.findViewById(R.id.information_title);
        titleTV.setText(cursor.getString(titleIdx));
        TextView infoTV = (TextView) view.findViewById(R.id.information_desc);
        infoTV.setText(cursor.getString(infoIdx));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Only inflates here; CursorAdapter then calls bindView to fill the new row.
        return LayoutInflater.from(context).inflate(getLayout(), parent, false);
    }

    private int getLayout() {
        return mLayoutId;
    }
}
