/*
 * Fills a list with one TextView per label, each showing the matching icon left of black,
 * vertically centred text. Both arrays are indexed by position, so icons needs at least as many
 * entries as labels.
 */
package org.brickred.socialauth.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Control logo layout.
 *
 */
public class IconLabelAdapter extends BaseAdapter {

	private final Context context;
	String[] labels;
	int[] icons;

	public IconLabelAdapter(final Context context, final String[] labels, final int icons[]) {
		super();
		this.context = context;
		this.labels = labels;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(final int position) {
		// The item is just its position, not a label or icon.
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		TextView imView = null;
		if (convertView == null) {
			imView = new TextView(context);
		} else {
			// Recycled views are cast to TextView, the only view type this adapter creates.
			imView = (TextView) convertView;
		}
		imView.setText(labels[position]);
		final Drawable dbld = context.getResources().getDrawable(icons[position]);
		// On 320- or 240-wide screens the icon gets 50x50 bounds, otherwise 30x30, and
		// setCompoundDrawables keeps them as given.
		if (ScreenSize.width == 320 || ScreenSize.width == 240) {
			dbld.setBounds(0, 0, 50, 50);
		}else{
			dbld.setBounds(0, 0, 30, 30);
		}
		imView.setCompoundDrawables(dbld, null, null, null);
		imView.setPadding(14, 7, 7, 7);
		imView.setTextColor(Color.BLACK);
		imView.setCompoundDrawablePadding(10);
		imView.setGravity(Gravity.CENTER_VERTICAL);
		return imView;
	}

}
