/*
 * Feeds a list that looks endless: whenever there is data, getCount reports Integer.MAX_VALUE
 * rows, and every virtual position is reduced modulo the real count to pick a station. MIDDLE
 * gives callers a start position aligned to item 0 with room to scroll both ways. getView inflates
 * a station row, hides its ordinal and sizes the title from the measured text width, remembering
 * that size for getCurrentHeight. setData has to supply a non-empty list before getView or
 * getItemId run, because both divide by the real count.
 */
package com.samsung.radio.view.cocktail;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.radio.cn.R;

import java.util.ArrayList;

public class CockTailListAdapter extends BaseAdapter implements CockTailConstants {
	private ArrayList<COCKTAIL_DATA> mData;
	private Context mContext;
	private LayoutInflater mInflater;
	private int mCount;
	/**
	 * Equals 1073741823 and serves as the base for MIDDLE.
	 */
	public static final int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;
	public int MIDDLE;
	/**
	 * Pixel sizes are read once from resources and added to the last title length in
	 * getCurrentHeight.
	 */
	private int mOrdinalHeight;
	private int mOrdinalPadding;
	/**
	 * Holds the title length of whichever row getView bound most recently, not of any particular
	 * position.
	 */
	private int mCurrHeight;
	private int mOrientation;

	public CockTailListAdapter(Context contex, LayoutInflater inflater, int orientation) {
		mContext = contex;
		mInflater = inflater;
		mOrientation = orientation;
		mOrdinalHeight = mContext.getResources().getDimensionPixelSize(R.dimen.mr_cocktail_circle_width);
		mOrdinalPadding = mContext.getResources().getDimensionPixelSize(R.dimen.mr_cocktail_circle_padding);
	}

	public void setData(ArrayList<COCKTAIL_DATA> data) {
		mData = data;
		if (mData != null) {
			mCount = mData.size();
			// MIDDLE is the largest multiple of mCount not above HALF_MAX_VALUE, so position
			// MIDDLE maps to item 0; e.g. with 3 items, MIDDLE = 1073741823 - 0 = 1073741823. An
			// empty non-null list leaves MIDDLE at zero.
			MIDDLE = mCount == 0 ? 0 : HALF_MAX_VALUE - (HALF_MAX_VALUE % mCount);
		} else {
			mCount = 0;
			MIDDLE = 0;
		}
	}

	/**
	 * The number of real stations, unlike getCount, which reports the virtual row count.
	 */
	public int getRealCount() {
		return mCount;
	}

	@Override
	public int getCount() {
		// Any non-empty data reports Integer.MAX_VALUE rows; no data or an empty list reports none.
		return mCount == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Wraps the virtual position onto the real data; returns null when there is no data.
		return mData != null && mCount > 0 ? mData.get(position % mCount) : null;
	}

	@Override
	public long getItemId(int position) {
		// For example, with 3 items, position 1073741824 gives id 1.
		return position % mCount;
	}
	
	/**
	 * For example, a 160 px title with a 30 px circle and 8 px padding gives 198.
	 */
	public int getCurrentHeight() {
		return mCurrHeight + mOrdinalHeight + mOrdinalPadding;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.mr_cocktail_station_item, parent, false);
		}
		// The log shows the real index because getItemId already reduces the position.
		Log.d("CockTailListAdapter", "getView: " + getItemId(position));
		// After this reduction, the helpers below index the real list directly.
		position %= mCount;
		TextView txtOrdinal = (TextView) view.findViewById(R.id.tv_ordinal);
		txtOrdinal.setVisibility(View.GONE);
		int titleHeight = 0;
		TextView txtStationName = (TextView) view.findViewById(R.id.tv_station_name);
		String strStationName = getStationName(position);
		if (strStationName != null) {
			txtStationName.setText(strStationName);
			Rect bounds = new Rect();
			Paint textPaint = txtStationName.getPaint();
			textPaint.getTextBounds(strStationName, 0, strStationName.length(), bounds);
			// The title length is the text width plus the logo height; for example, text 120 px
			// wide with a 40 px logo gives 160.
			titleHeight = bounds.width() + mContext.getResources().getDimensionPixelSize(R.dimen.mr_cocktail_logo_height);
		} else {
			txtStationName.setText("");
			titleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.mr_cocktail_logo_height);
		}
		// Only in portrait does the title layout's height also take this length; the text view's
		// width is set in every orientation.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.station_title_layout);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
			layoutParams.height = titleHeight;
			titleLayout.setLayoutParams(layoutParams);
		}
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) txtStationName.getLayoutParams();
		layoutParams.width = titleHeight;
		txtStationName.setLayoutParams(layoutParams);
		mCurrHeight = titleHeight;
		return view;
	}

	/**
	 * Returns null when there is no data or the position is past the last station.
	 */
	public String getStationName(int position) {
		return mData != null && mData.size() > position ? mData.get(position).stationName : null;
	}

	/**
	 * Returns -1 when there is no data or the position is past the last station.
	 */
	public int getOrdinal(int position) {
		return mData != null && mData.size() > position ? mData.get(position).ordinal : -1;
	}

	public String getStationType(int position) {
		return mData != null && mData.size() > position ? mData.get(position).stationType : null;
	}

}
