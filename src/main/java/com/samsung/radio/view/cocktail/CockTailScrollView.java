/*
 * Shows a horizontal row of adapter views that appears endless by keeping a fixed set of views and
 * recycling them from one end to the other. setSelection builds the set around the adapter's
 * MIDDLE plus the selection: three spare views before the visible ones, enough to fill the width,
 * then three after. It scrolls past the leading spares. Touch moves pass pixel deltas to
 * controlView, which tracks how far the edge items have moved in mTopOver and mBottomOver and
 * recycles a view when a boundary is crossed. The movement itself is reported to OnStationControl.
 * mItems mirrors mParent's children in order, and each child's tag holds its adapter position.
 */
package com.samsung.radio.view.cocktail;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.samsung.radio.cn.R;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

public class CockTailScrollView extends HorizontalScrollView {

    private static final String LOG_TAG = CockTailScrollView.class.getSimpleName();

    /**
     * Spare views kept beyond each edge of the visible range.
     */
    private static final int MAGIN_VIEW_COUNT = 3;
    private ArrayList<STATION_ITEM> mItems = new ArrayList<STATION_ITEM>();

    private int mLastX;
    /**
     * X at ACTION_DOWN, used to tell a tap from a drag; mLastX is the last x already turned into
     * movement.
     */
    private int mClickX;
    private LinearLayout mParent;
    private int mPosition;
    /**
     * Length to fill with visible items: display width minus the bottom-margin and close-height
     * dimensions.
     */
    private int mWidth;
    private int mTopOver;
    private int mBottomOver;
    private int mPrevIndex;
    private int mNextIndex;
    private int mFirstIndex;
    private CockTailListAdapter mAdapter;

    private CockTailStationView.OnStationControl mListener;
    private OnHorizontalItemClickListener mItemClickListener;

    private Context mContext;

    public interface OnHorizontalItemClickListener {
        public void onHorizontalItemClick(int position);
    }

    public CockTailScrollView(Context context, CockTailListAdapter adapter, CockTailStationView.OnStationControl listener) {
        super(context);

        mListener = listener;
        mContext = context;

        int marginBottom = mContext.getResources().getDimensionPixelSize(R.dimen.mr_cocktail_station_mode_bottom_margin);
        mParent = (LinearLayout) View.inflate(context, R.layout.mr_cocktail_station_list, null);
        addView(mParent, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // Built once, so a display size change is not picked up here.
        mWidth = getResources().getDisplayMetrics().widthPixels - marginBottom - mContext.getResources()
                .getDimensionPixelSize(R.dimen.mr_cocktail_close_height);
        setHorizontalScrollBarEnabled(false);

        setOverScrollMode(View.OVER_SCROLL_NEVER);

        mAdapter = adapter;
    }

    public void setOnHorizontalItemClickListener(OnHorizontalItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastX = (int) ev.getX();
                mClickX = mLastX;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int curX = (int) ev.getX();
                // Positive when the finger moves left; for example 300 then 280 gives 20, sent as
                // onMoveStationMode(20, true).
                int value = mLastX - curX;
                Logger.debug(LOG_TAG, "onTouchEvent", "value: " + value);

                // A release within the click range of the down point counts as a tap. The item is
                // found at mLastX, and setOnHorizontalItemClickListener must have been called
                // first.
                if (action == MotionEvent.ACTION_UP && Math.abs(mClickX - curX) < CockTailUtils.getCockTailClickRange(mContext)) {
                    int position = getPositionFromCoord(mLastX);
                    if (position >= 0) {
                        mItemClickListener.onHorizontalItemClick(position);
                    }
                } else {
                    controlView(value);

                    if (value > 0) {
                        mListener.onMoveStationMode(value, true);
                    } else if (value < 0) {
                        mListener.onMoveStationMode(value, false);
                    }

                    mLastX = curX;
                }

                break;
        }
        // super.onTouchEvent is never called, so the scroll view's built-in dragging and flinging
        // are bypassed.
        return true;
    }

    /**
     * Returns the tag of the first child whose on-screen span includes x, with both edges
     * inclusive and scrollX subtracted, or -1 when none does.
     */
    private int getPositionFromCoord(int x) {
        int position = -1;
        if (mParent != null) {
            int count = mParent.getChildCount();
            for (int i = 0; i < count; i++) {
                View tempView = mParent.getChildAt(i);
                if (tempView != null) {
                    int orgX = (int) tempView.getX() - getScrollX();
                    int width = tempView.getWidth();

                    if (orgX <= x && (orgX + width) >= x) {
                        position = (Integer) tempView.getTag();
                        Logger.debug(LOG_TAG, "getPositionFromCoord", "position: " + position);
                        break;
                    }
                }
            }
        }
        return position;
    }

    /**
     * Requires setSelection to have filled mItems. The indices are read before the list shifts, so
     * mNextIndex + 1 and mPrevIndex + 1 become the items at mNextIndex and mPrevIndex afterwards.
     * An overshoot is added, not lost: mBottomOver 10 with value 25 becomes -15, then the new
     * width plus 15.
     */
    private void controlView(int value) {
        mTopOver += value;
        mBottomOver -= value;
        // LEFT
        if (value > 0) {
            if (mBottomOver <= 0) {
                // The recycled first view takes the position after the current last item.
                int position = mItems.get(mItems.size() - 1).position + 1;
                mFirstIndex++;

                mBottomOver = mItems.get(mNextIndex + 1).width - mBottomOver;
                mTopOver = mItems.get(mPrevIndex + 1).width;

                mParent.removeViewAt(0);
                STATION_ITEM item = mItems.get(0);
                View convertView = mAdapter.getView(position, item.view, mParent);
                int height = mAdapter.getCurrentHeight();
                mItems.remove(0);
                item.init(convertView, height, position);
                mItems.add(item);
                convertView.setTag(position);
                mParent.addView(convertView);
            }
        }
        // RIGHT
        else if (value < 0) {
            if (mTopOver <= 0) {
                // Last index
                int index = mItems.size() - 1;
                mFirstIndex--;

                mBottomOver = mItems.get(mNextIndex - 1).width;
                mTopOver = mItems.get(mPrevIndex - 1).width - mTopOver;

                mParent.removeViewAt(index);
                STATION_ITEM item = mItems.get(index);

                View convertView = mAdapter.getView(mFirstIndex, item.view, mParent);
                int height = mAdapter.getCurrentHeight();
                mItems.remove(index);
                item.init(convertView, height, mFirstIndex);
                mItems.add(0, item);
                convertView.setTag(mFirstIndex);
                mParent.addView(convertView, 0);
            }
        }
    }

    /**
     * Only hands data to the adapter; the views already shown are rebuilt by the next
     * setSelection.
     */
    public void setData(ArrayList<CockTailConstants.COCKTAIL_DATA> data) {
        mAdapter.setData(data);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setSelection(int position) {
        mPosition = mAdapter.MIDDLE + position;
        mTopOver = 0;
        mBottomOver = 0;
        int width = mWidth;
        int temp = -MAGIN_VIEW_COUNT;
        int scrollX = 0;

        mItems.clear();
        mParent.removeAllViews();

        mFirstIndex = mPosition - MAGIN_VIEW_COUNT;
        // Example: with mWidth 1000 and 300 px items, positions -3 to -1 add 900 to scrollX.
        // Positions 0 to 3 take the budget to -200 and end the loop. Three spares follow, giving
        // 10 items, mPrevIndex 2, mNextIndex 7, mTopOver 300 and mBottomOver 300 + 200.
        do {
            View convertView = mAdapter.getView(mPosition + temp, null, mParent);
            int height = mAdapter.getCurrentHeight();
            STATION_ITEM item = new STATION_ITEM(convertView, height, mPosition + temp);
            mItems.add(item);
            convertView.setTag(mPosition + temp);
            mParent.addView(convertView);

            Log.d("HJ", "setSelection: width: " + width + ", mAdapter.getCurrentHeight(): " +
                    height);

            // Items before the selection only widen the hidden scroll offset; from the selection
            // on they use up the visible budget.
            if (temp >= 0) {
                width -= height;
            } else {
                scrollX += height;
            }

            temp++;
        } while (width >= 0);

        // Extra margin views after the visible ones
        for (int i = 0; i < MAGIN_VIEW_COUNT; i++) {
            View convertView = mAdapter.getView(mPosition + temp, null, mParent);
            int height = mAdapter.getCurrentHeight();
            STATION_ITEM item = new STATION_ITEM(convertView, height, mPosition + temp);
            mItems.add(item);
            convertView.setTag(mPosition + temp);
            mParent.addView(convertView);
            temp++;
        }

        // Scrolls the leading spare views out of sight.
        scrollTo(scrollX, 0);
        mPrevIndex = MAGIN_VIEW_COUNT - 1;
        mNextIndex = mItems.size() - MAGIN_VIEW_COUNT;
        mTopOver = mItems.get(mPrevIndex).width;
        int top = Math.abs(width);
        mBottomOver = mItems.get(mNextIndex).width + top;
    }

    /**
     * Holder for one recycled child. Its width field receives the adapter's getCurrentHeight
     * value, and init reuses the holder when its view is rebound.
     */
    private static class STATION_ITEM {
        View view;
        int position;
        int width;

        public STATION_ITEM(View view, int width, int position) {
            this.view = view;
            this.width = width;
            this.position = position;
        }

        public void init(View view, int width, int position) {
            this.view = view;
            this.width = width;
            this.position = position;
        }
    };

}
