/*
 * Callbacks that a share implementation uses on its dialog host: the host activity and fragment,
 * deep-link building, back-key blocking, dismissal and cancelling the loading state.
 */
package com.samsung.radio.share;

import android.app.Activity;
import android.app.Fragment;

public interface ShareDialogHost {
	/**
	 * return Activity
	 */
	public Activity getHostActivity();

	/**
	 * return Fragment
	 */
	public Fragment getFragment();

	public void makeDeepLinkUrl(String url);

	public void blockBackKey(long delayMillis);

	public void dismiss();

	public void cancelLoading();
}
