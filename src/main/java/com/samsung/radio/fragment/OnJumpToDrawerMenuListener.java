package com.samsung.radio.fragment;

import android.os.Bundle;

/**
 * {@link OnJumpToDrawerMenuListener} which is used to request opening the
 * navigation drawer
 *
 */
public interface OnJumpToDrawerMenuListener {

	/** Navigation drawer menu list */
	public static enum DrawerMenu {
		/**
		 * Order matters only to code that uses ordinal; none is shown here.
		 */
		CREATE_STATION,
		VIEW_STATION_DETAILS,
		CUSTOMIZE_DIAL,
		EDIT_STATION,
		LYRICS_SONG,
		MANAGEMENT_STATION,
		ANNOUNCEMENT,
		VIEW_FAVORITE_SONGS,
		VIEW_PLAY_HISTORY,
		VIEW_PLAYLIST_DETAIL,
		VIEW_PLAYLIST,
		VIEW_SUBSCRIPTION_DETAIL,
		VIEW_HELP_SUPPORTS,
		VIEW_PROMOTION,
		SETTINGS
	}

	/**
	 * Request action using selected drawer menu and extras parameters
	 *
	 * @param menu
	 * @param extras
	 */
	public void onJumpToDrawerMenuRequested(DrawerMenu menu, Bundle extras);

	/**
	 * @return true if navigation drawer is visible
	 */
	public boolean isMenusDrawerVisible();
}
