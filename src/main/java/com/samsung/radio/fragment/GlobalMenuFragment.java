/*
 * Builds the navigation drawer's global menu and routes taps on its rows. makeMenuList walks a
 * fixed tag order, asks getGlobalMenuTagIdList and getGlobalItemByTagID for each item, hands the
 * current promotion to promotion items and keeps only items whose visibility check passes. The
 * anonymous adapter draws each row with a sized icon and a dimmed look when disabled. The click
 * listener relies on that dimming, on a debounce and on the shared mMenuClickable flag to accept
 * one tap. If the promotion has an icon URL, a worker thread fetches the bitmap and posts a
 * main-thread update to the promotion row, and onDestroyView drops any update still queued.
 */
package com.samsung.radio.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.radio.EventSync;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.global.AbstractGlobalMenuItem;
import com.samsung.radio.fragment.global.GlobalMenuItemPromotion;
import com.samsung.radio.fragment.mystation.ManageMyStationsFragment;
import com.samsung.radio.util.Logger;
import com.samsung.radio.model.Promotion;
import com.samsung.radio.provider.CoverArtProvider;

import java.util.ArrayList;

/**
 * Implementation for Global Menu Fragment
 *
 */
public class GlobalMenuFragment extends SpawnableDrawerFragment {

	private static final String LOG_TAG = "GlobalMenuFragment";

	private ListView mDrawerList;
	private ArrayAdapter<AbstractGlobalMenuItem> mListAdapter;
	/**
	 * Shared by the adapter and the click listener: cleared on the first accepted tap so isEnabled
	 * reports every row disabled. It is set true again in onCreateView or through
	 * setMenuItemClickable.
	 */
	private boolean mMenuClickable = true;
	/**
	 * Written by the icon worker thread and read by the posted UI runnable, which does nothing
	 * while it is still null.
	 */
	private BitmapDrawable mEvtIconImage;

	/**
	 * Created only when the promotion has an icon URL, so it may stay null; onDestroyView checks
	 * for that.
	 */
	private Handler mHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// Currently in a layout without a container, so no reason to create our view.
			return null;
		}
		super.onCreateView(inflater, container, savedInstanceState);

		//Inflater Layout
		View rootView = inflater.inflate(R.layout.mr_fragment_global_menu,
				container, false);

		final Activity activity = getActivity();
		// The host must be MusicRadioMainActivity or this cast fails; the promotion it returns may
		// be null and is passed as-is to makeMenuList.
		final Promotion promotion = ((MusicRadioMainActivity)activity).getPromotion();

		mDrawerLayout.setFocusableInTouchMode(true);
		mDrawerLayout.setFocusable(true);
		mDrawerLayout.requestFocus();

		resetDrawerWidth();

		mDrawerList = (ListView) rootView.findViewById(R.id.mr_global_menu_list);

		// Set the adapter for the list view
		mMenuClickable = true;
		// Rows come from makeMenuList once, here; later changes to an item reach the screen only
		// through notifyDataSetChanged.
		mListAdapter = new ArrayAdapter<AbstractGlobalMenuItem>(activity, R.layout.mr_drawer_global_menu_list_item, R.id.mr_text_element, makeMenuList(promotion)){

			private Drawable setIcon(Drawable drawable) {
				// setCompoundDrawables draws nothing without bounds, so every icon is given a
				// square bound of the menu dimension.
				int iconSize = (int) getActivity().getResources().getDimension(R.dimen.mr_global_menu_drawable_width);
				drawable.setBounds(0, 0, iconSize, iconSize);
				return drawable;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView)v.findViewById(R.id.mr_text_element);
				AbstractGlobalMenuItem item = getItem(position);
				boolean enabled = item.isEnabled();

				Drawable drawable = item.getMenuIconDrawable();
				if (drawable != null) {
					tv.setCompoundDrawables(setIcon(drawable), null, null, null);
					if (item.isAnimationDrawable()) {
						((AnimationDrawable)drawable).start();
					}
				}
				tv.setEnabled(enabled);
				// The 0.3 alpha doubles as the disabled marker that onItemClick tests, so this
				// value and that check must change together.
				tv.setAlpha(enabled ? 1f : 0.3f);
				tv.setText(item.getMenuTitle());
				return v;
			}

			@Override
			public boolean isEnabled(int position) {
				return mMenuClickable ? super.isEnabled(position) : false;
			}
		};
		mDrawerList.setAdapter(mListAdapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EventSync eventSync = EventSync.getInstance();

				// Taps within 500 ms of the last accepted event are dropped here, before
				// mMenuClickable is touched.
				if (eventSync.applySkipMode(mDrawerLayout, 500, EventSync.SkipMode.SKIP_BOTH_MODE)) {
					Logger.debug(LOG_TAG, "onItemClick", "onItemClick_Skip");
					return;
				}

				TextView tv = (TextView)view.findViewById(R.id.mr_text_element);
				// Rows drawn as disabled are ignored by reading the alpha that getView set.
				if (tv.getAlpha() != 1f) {
					return;
				}
				// to avoid click more than once, set boolean status
				mMenuClickable = false;
				AbstractGlobalMenuItem menuItem = (AbstractGlobalMenuItem) mDrawerList.getAdapter().getItem(position);
				if (menuItem == null) {
					throw new IllegalArgumentException("Unknown global menu item: ");
				}

				menuItem.onClicked();

				// The customize-dial tag is handled before any fragment lookup, so its item's
				// fragment is never shown.
				if (TextUtils.equals("CUSTOMIZE_DIAL_FRAGMENT_TAG", menuItem.getMenuTag())) {
					showCustomizeDialMenu();
				} else {
					Fragment f = menuItem.getMenuFragment();
					// if have sub fragment, show it
					if (f != null) {
						// Manage-my-stations opens without the drawer transition animation; every
						// other sub-fragment animates.
						if (f instanceof ManageMyStationsFragment) {
					        //do not animation
					        showFragmentInDrawerWithOutAnim(f, menuItem.getMenuTag());
						} else {
						    showFragmentInDrawer(f, menuItem.getMenuTag());
						}
					} else {
						// share, go super pass
						if(TextUtils.equals("SHARE_MILK_TAG", menuItem.getMenuTag())) {
							// Items without a fragment leave their action on the drawer layout's
							// tag (a fixed string or the promotion link) and then close the
							// drawer.
							mDrawerLayout.setTag("actionShare");
						} else if(TextUtils.equals("SUPER_PASS_PROMOTION_FRAGMENT_TAG", menuItem.getMenuTag())) {
							mDrawerLayout.setTag(promotion.getLinkUrl());
						} else {
							Logger.error(LOG_TAG, "onItemClick", "Unknow Defined Menu (" + menuItem.getMenuTitle() + ")");
						}

						MusicRadioMainActivity activeActivity = (MusicRadioMainActivity) getActivity();
						activeActivity.setDrawerOpen(false);
					}
				}
			}
		});
		if (promotion != null && promotion.getIconUrl() != null) {
			// Bound to the main looper so the runnable posted from the worker thread can touch
			// views.
			mHandler = new Handler(Looper.getMainLooper());
			mEvtIconImage = null;

			Thread getImageThread = new Thread() {
				public void run() {

					Logger.debug("getImageThread", "Get Promotion Icon", "url: " + promotion.getIconUrl());
					// The bitmap is fetched off the main thread; a null result posts no update.
					Bitmap promotionIconBitmap = CoverArtProvider.CoverArtCache.getInstance(activity).getIconBitmap(promotion.getIconUrl());

					if (promotionIconBitmap != null) {
						mEvtIconImage = new BitmapDrawable(activity.getResources(), promotionIconBitmap);

						Runnable mUpdateUI = new Runnable() {
							public void run() {
								// The row is not changed once the fragment is detached.
								if (mEvtIconImage == null || isDetached()) {
									return;
								}

								AbstractGlobalMenuItem superPassMenuItem = getGlobalItemByTagID("SUPER_PASS_PROMOTION_FRAGMENT_TAG");

								if (superPassMenuItem != null) {
									((GlobalMenuItemPromotion)superPassMenuItem).setIconDrawable(mEvtIconImage);
									mListAdapter.notifyDataSetChanged();
								}
							}
						};

						mHandler.post(mUpdateUI);
					}
				}
			};

			getImageThread.start();
		}

		return rootView;
	}

	public void setMenuItemClickable(boolean menuClickableState) {
		mMenuClickable = menuClickableState;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mHandler != null) {
			// Only queued updates are dropped; a worker thread already running finishes and its
			// post is discarded with the queue.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	private ArrayList<AbstractGlobalMenuItem> makeMenuList(Promotion promotion) {
		final ArrayList<AbstractGlobalMenuItem> menuList = new ArrayList<AbstractGlobalMenuItem>();

		// The list keeps this tag order. Tags that resolve to null are skipped, and items whose
		// visibility check fails are dropped.
		for (String tagID : getGlobalMenuTagIdList()) {
			AbstractGlobalMenuItem menuItem = getGlobalItemByTagID(tagID);
			if (menuItem != null) {
				// The promotion is set before checkMenuVisibility runs, so the visibility check
				// sees it.
				if (menuItem instanceof GlobalMenuItemPromotion) {
					((GlobalMenuItemPromotion)menuItem).setPromotionItem(promotion);
				}
				if (menuItem.checkMenuVisibility()) {
					menuList.add(menuItem);
				}
			}
		}

		return menuList;
	}

	/**
	 * Return list of tag id. the menu sequence will follow to below order
	 */
	private ArrayList<String> getGlobalMenuTagIdList() {
		final ArrayList<String> menuListID = new ArrayList<String>();

		menuListID.add("GO_PREMIUM_FRAGMENT");
		menuListID.add("CREATE_STATION_FRAGMENT_TAG");
		menuListID.add("MANAGE_MY_STATIONS_FRAGMENT_TAG");
		menuListID.add("PLAYLIST_FRAGMENT_TAG");
		menuListID.add("DOWNLOADED_STATIONS_FRAGMENT_TAG");
		menuListID.add("CUSTOMIZE_DIAL_FRAGMENT_TAG");
		menuListID.add("FAVORITE_SONGS_FRAGMENT_TAG");
		menuListID.add("PLAY_HISTORY_FRAGMENT_TAG");
		menuListID.add("SETTINGS_FRAGMENT_TAG");
		menuListID.add("SHARE_MILK_TAG");
		menuListID.add("SUPER_PASS_PROMOTION_FRAGMENT_TAG");

		return menuListID;
	}
}
