/*
 * Hosts the cocktail panel's station picker and forwards what the user does to an OnStationControl
 * listener. In portrait the stations go into a ListView backed by CockTailListAdapter, whose
 * scroll offsets become move calls; in any other orientation they go into a CockTailScrollView
 * that reports taps itself. Both paths reduce adapter positions modulo the real station count
 * before calling onSelectStation. Every touch restarts a five-second timer that calls
 * onCloseStationMode, and a CockTailFadeEdgeView laid over the list is colored by drawFadeEdge.
 */
package com.samsung.radio.view.cocktail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.samsung.radio.cn.R;

import java.util.ArrayList;

public class CockTailStationView extends LinearLayout {
    private ListView mListView = null;

    private CockTailScrollView mScrollView = null;

    private View mScrollStationList;

    private CockTailListAdapter mAdapter = null;

    private ImageView mCloseStationView = null;

    private CockTailFadeEdgeView mFadeEdgeView;

    /**
     * Top offset of the first visible row at the last scroll callback; Integer.MIN_VALUE means no
     * reading has been taken yet.
     */
    private int mLastY = Integer.MIN_VALUE;

    private Context mContext;

    private OnStationControl mListener;

    private LayoutInflater mInflater;

    private int mOrientation;

    /**
     * Set once drawFadeEdge has given the fade view its layout params, so later calls only change
     * its color.
     */
    private boolean mFadeEdgeLayout = false;

    /**
     * Used as the fade view's bottom margin in portrait and as its right margin otherwise.
     */
    private int mBottomMargin;

    private int mFadeLength;

    private View mRootView;

    public interface OnStationControl {
        public void onCloseStationMode();

        public void onMoveStationMode(int y, boolean isUp);

        public void onSelectStation(int position);
    }

    /**
     * Main-thread handler and pending runnable for the auto-close that changePlayMode schedules.
     */
    private Handler mPlayerModeThreadHandler;

    private Runnable mPlayerModeAction;

    public CockTailStationView(Context context, LayoutInflater layoutInflater,
            OnStationControl listener, int orientation) {
        super(context);
        mContext = context;
        mListener = listener;
        mInflater = layoutInflater;
        mOrientation = orientation;
        mPlayerModeThreadHandler = new Handler(Looper.getMainLooper());
        initialize();
    }

    private void initialize() {

        mBottomMargin = mContext.getResources().getDimensionPixelSize(
                R.dimen.mr_cocktail_station_mode_bottom_margin);
        mFadeLength = mContext.getResources().getDimensionPixelSize(
                R.dimen.mr_cocktail_station_mode_fade_length);

        mFadeEdgeView = new CockTailFadeEdgeView(mContext, mFadeLength,
                mOrientation);
        mRootView = View.inflate(mContext,
                R.layout.mr_cocktail_station_layout, null);

        this.addView(mRootView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        mCloseStationView = (ImageView) mRootView.findViewById(R.id.close_button);
        mCloseStationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCloseStationMode();
            }
        });

        mAdapter = new CockTailListAdapter(mContext, mInflater, mOrientation);

        // Only one of mListView and mScrollView is created, so setData and setPosition must branch
        // on the same orientation test.
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mListView = (ListView) mRootView
                    .findViewById(R.id.widgetlist);

            setupListView();
        } else {
            setupScrollView();
        }

        ((ViewGroup) mRootView.findViewById(R.id.station_list))
                .addView(mFadeEdgeView);
    }

    private void setupListView() {

        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                View c = mListView.getChildAt(0);

                if (c == null) {
                    return;
                }

                // Changes under 100 pixels are reported as currY minus mLastY: readings of 20 then
                // 50 give 30 with isUp true, and a zero change is not reported. Larger jumps, such
                // as when a different row becomes first, only reset the baseline.
                int currY = Math.abs(c.getTop());

                if (mLastY != Integer.MIN_VALUE) {
                    if (Math.abs(mLastY - currY) < 100) {
                        int distance = (mLastY - currY) * (-1);

                        if (distance > 0) {
                            mListener.onMoveStationMode(distance, true);
                        } else if (distance < 0) {
                            mListener.onMoveStationMode(distance, false);
                        }

                        mLastY = currY;

                    } else {
                        mLastY = currY;
                    }
                } else {
                    mLastY = currY;
                }
            }
        });
        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The adapter exposes more positions than there are stations, so the position is
                // reduced modulo getRealCount; with 5 stations, position 12 selects station 2.
                mListener.onSelectStation(position
                        % mAdapter.getRealCount());

            }
        });

        mListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false keeps the list handling the touch while the close timer
                // restarts.
                changePlayMode();

                return false;
            }
        });
    }

    private void setupScrollView() {
        mScrollView = new CockTailScrollView(mContext, mAdapter,
                mListener);

        mScrollStationList = mRootView.findViewById(R.id.station_list);
        ((ViewGroup) mScrollStationList).addView(mScrollView);
        mScrollStationList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Reading the layout params works only after the addView above has given the scroll view
        // its parent's params; the cast assumes station_list is a FrameLayout.
        int bottomRightMargin = mContext.getResources().
                getDimensionPixelSize(R.dimen.mr_cocktail_station_mode_bottom_margin);

        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams)mScrollView.getLayoutParams();

        params.rightMargin = bottomRightMargin;
        mScrollView.setLayoutParams(params);

        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changePlayMode();
                return false;
            }
        });

        mScrollView.setOnHorizontalItemClickListener(new CockTailScrollView.OnHorizontalItemClickListener() {
            @Override
            public void onHorizontalItemClick(int position) {
                mListener.onSelectStation(position
                        % mAdapter.getRealCount());
                mScrollStationList.performClick();
            }
        });
    }

    /**
     * Routes the data to whichever view initialize built for the orientation.
     */
    public void setData(ArrayList<CockTailConstants.COCKTAIL_DATA> data) {

        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            mAdapter.setData(data);
        } else {
            mScrollView.setData(data);
        }
    }

    public void setPosition(int position) {
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // In the list, station positions are shifted by the adapter's MIDDLE constant; the
            // scroll view takes the station position unchanged.
            mListView.setSelection(position + mAdapter.MIDDLE);
        } else {
            mScrollView.setSelection(position);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels a pending auto-close so the listener is not asked to close a view that is no
        // longer attached.
        if (mPlayerModeAction != null) {
            mPlayerModeThreadHandler.removeCallbacks(mPlayerModeAction);
            mPlayerModeAction = null;
        }
    }

    /**
     * Restarts the five-second countdown to onCloseStationMode. Each touch on the list or the
     * scroll view calls this, so the close fires five seconds after the last touch.
     */
    public void changePlayMode() {
        if (mPlayerModeAction != null) {
            mPlayerModeThreadHandler.removeCallbacks(mPlayerModeAction);
            mPlayerModeAction = null;
        }

        mPlayerModeAction = new Runnable() {
            @Override
            public void run() {
                mListener.onCloseStationMode();
            }
        };
        mPlayerModeThreadHandler.postDelayed(mPlayerModeAction, 5000L);
    }

    /**
     * Portrait places the fade along the bottom, full width and mFadeLength tall; otherwise it
     * sits on the right edge, full height and mFadeLength wide. The placement is set on the first
     * call only, while the color is applied on every call.
     */
    @SuppressLint("RtlHardcoded")
    public void drawFadeEdge(int length, int red, int green, int blue) {
        if (mFadeEdgeLayout == false) {
            FrameLayout.LayoutParams params;

            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        mFadeLength);
                params.bottomMargin = mBottomMargin;
                params.gravity = Gravity.BOTTOM;
            } else {
                params = new FrameLayout.LayoutParams(mFadeLength,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.rightMargin = mBottomMargin;
                params.gravity = Gravity.RIGHT;
            }

            mFadeEdgeView.setLayoutParams(params);
            mFadeEdgeLayout = true;
        }

        mFadeEdgeView.setColor(red, green, blue);
        // Redraws the fade so the new color shows at once.
        mFadeEdgeView.invalidate();
    }
}
