/*
 * Adapts a list of share targets to a grid, showing each target's icon and label. The child views
 * are cached on each row, so recycled rows skip the lookups.
 */
package com.samsung.radio.share;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.share3.ShareTarget;

import java.util.List;

public class ShareChooserAdapter extends BaseAdapter {
	protected Activity mActivity;
	protected List<ShareTarget> mItems;

	/**
	 * Leaves mActivity and mItems null; both must be assigned before the adapter is used, or
	 * getCount and getView fail.
	 */
	public ShareChooserAdapter() {
		super();
	}

	/**
	 * Constructs a new ShareChooserAdapter
	 */
	public ShareChooserAdapter(Activity activity, List<ShareTarget> items) {
		super();

		mActivity = activity;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		ShareTarget item = mItems.get(position);
		// The id is the hash of the package name followed by the label, so a given target keeps
		// the same id when the list changes.
		return (item.packageName + item.label).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView icon;
		TextView text;

		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity)
					.inflate(
							R.layout.mr_share_chooser_grid_view,
							parent, false);

			icon = (ImageView) convertView.findViewById(R.id.share_grid_item_image);
			// Children are cached as keyed tags, using their own view ids as keys, and are read
			// back in the else branch when a row is recycled.
			convertView.setTag(R.id.share_grid_item_image, icon);

			text = (TextView) convertView.findViewById(R.id.share_grid_item_text);
			convertView.setTag(R.id.share_grid_item_text, text);
		} else {
			icon = (ImageView) convertView.getTag(R.id.share_grid_item_image);
			text = (TextView) convertView.getTag(R.id.share_grid_item_text);
		}

		ShareTarget item = mItems.get(position);
		String label = item.label;
		Drawable res = item.icon;

		text.setText(label);
		icon.setImageDrawable(res);
        // The label also serves as the row's accessibility description.
        convertView.setContentDescription(label);
		return convertView;
	}
}
