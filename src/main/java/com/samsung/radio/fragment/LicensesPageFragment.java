/*
 * Shows the licenses string resource as HTML in a TextView whose links respond to taps. init does
 * the setup and reports failure only when given a null view.
 */
package com.samsung.radio.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.util.Logger;

public class LicensesPageFragment extends Fragment {
	private static final  String TAG = "LicensesPageFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.mr_fragment_licenses_page, container, false);

		if (!init(root)) {
			Logger.debug(TAG, "onCreateView", "Failure on initlization: " + TAG);
		}

		return root;
	}

	private boolean init(View view)
	{
		if (view == null) {
			return false;
		}
		// Opaque grey in ARGB form, used as the highlight shown while a link is pressed.
		final int TEXT_COLOR = 0xFF888888;
	    TextView aboutContent = (TextView) view.findViewById(R.id.mr_licenses_content);
	    aboutContent.setText(Html.fromHtml(getString(R.string.mr_licenses_content)));
	    aboutContent.setMovementMethod(LinkMovementMethod.getInstance());
	    aboutContent.setHighlightColor(TEXT_COLOR);

		return true;

	}
}
