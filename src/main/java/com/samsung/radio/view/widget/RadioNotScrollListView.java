/*
 * Rebuilds every item view from the adapter whenever the view is attached or the adapter reports a
 * change. setAdapter only swaps the adapter and drops the old observer. The observer is
 * registered, and the first build runs, in onAttachedToWindow; it is removed in
 * onDetachedFromWindow. An adapter set while the view is attached is therefore not shown until the
 * next attach.
 */
package com.samsung.radio.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical layout that adds every adapter item as a child view, without scrolling.
 */
public class RadioNotScrollListView extends LinearLayout {

    private List<View> scrapViews;
    private ListAdapter adapter;
    private AdapterDataObserver dataObserver;
    private Drawable divider;
    /**
     * Pixel height of each divider. It is 0 when the attribute is absent or the one-argument
     * constructor is used, and 0 turns dividers off even when a drawable is set.
     */
    private int dividerHeight;

    public RadioNotScrollListView(Context context) {
        super(context);

        setOrientation(VERTICAL);

        scrapViews = new ArrayList<View>();

    }

    public RadioNotScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        scrapViews = new ArrayList<View>();

        setAttributes(attrs);
    }

    public RadioNotScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scrapViews = new ArrayList<View>();

        setAttributes(attrs);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering stops the old adapter's changes from rebuilding this view. Clearing
        // dataObserver keeps onDetachedFromWindow from unregistering it from the new adapter.
        if (this.adapter != null && dataObserver != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
            dataObserver = null;
        }

        this.adapter = adapter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (adapter != null) {
            // A new observer is made on every attach; onDetachedFromWindow or setAdapter removes
            // it.
            dataObserver = new AdapterDataObserver();
            adapter.registerDataSetObserver(dataObserver);

            rebuildChildViews();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (adapter != null && dataObserver != null) {
            adapter.unregisterDataSetObserver(dataObserver);
            dataObserver = null;
        }
    }

    private void rebuildChildViews() {

        // Every rebuild discards all children and asks the adapter for each view again, so each
        // change costs work in proportion to the item count.
        removeAllViews();

        int itemCount = adapter.getCount();
        int scrapViewCount = scrapViews.size();

        ViewGroup.LayoutParams dividerLayoutParams = null;
        if (divider != null && dividerHeight > 0) {
            dividerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        }

        for (int i = 0; i < itemCount; i++) {
            View scrap = null;
            if (i < (scrapViewCount -1)) {
                scrap = scrapViews.get(i);
            }

            // With a null scrap, the adapter has to create a fresh view.
            View view = adapter.getView(i, scrap, this);

            addView(view);

            // Dividers go only between items: 3 items give 3 item views and 2 dividers, 5 children
            // in all. Each divider is a new ImageView, and all of them share one LayoutParams of
            // full width and dividerHeight pixels.
            if (divider != null && dividerHeight > 0 && i < (itemCount - 1)) {
                ImageView dividerView = new ImageView(getContext());
                dividerView.setImageDrawable(divider);
                dividerView.setLayoutParams(dividerLayoutParams);
                addView(dividerView);
            }
        }
    }

    private class AdapterDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            // Both a change and an invalidation rebuild the whole list from the adapter's current
            // count.
            rebuildChildViews();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            rebuildChildViews();
        }
    }

    private void setAttributes(AttributeSet attr) {
        // Index 0 is read as the divider drawable and index 1 as its height, following this
        // array's order; the TypedArray is recycled in finally even if reading fails.
        int[] attrsToGet = new int[] { android.R.attr.divider,
                android.R.attr.dividerHeight };
        TypedArray typedArray = getContext().obtainStyledAttributes(attr, attrsToGet);

        try {
            divider = typedArray.getDrawable(0); // divider
            dividerHeight = typedArray.getDimensionPixelSize(1, 0); // height
        } finally {
            typedArray.recycle();
        }

        // The XML constructors set the vertical orientation here, while the one-argument
        // constructor sets it directly.
        setOrientation(VERTICAL);
    }
}
