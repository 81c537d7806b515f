/*
 * Shows a swipeable first-run tutorial of one or two pages, dropping the first page when the
 * device reports a covered keyboard. onCreateView registers a login-result receiver and builds
 * TutorialPagerAdapter, which fills the shared mViewList and rebuilds the page-indicator dots. It
 * also wires a page listener that moves the active dot and shows the close button only on the last
 * page. The close button stores a don't-show preference and finishes the activity. When a
 * configuration change flips the keyboard-covered state, the old adapter's views are dropped and a
 * new adapter is built from the new state; the receiver is unregistered in onDestroyView.
 */
package com.samsung.radio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.radio.cn.R;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.broadcast.KeyboardCoveredCompat;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.util.Logger;
import com.samsung.radio.view.widget.ArcTextOverlayImageView;

import java.util.ArrayList;

/**
 * New User Tutorial screen fragment
 *
 */
public class NewUserTutorialFragment extends MusicRadioBaseFragment {
	private static final String LOG_TAG = "NewUserTutorialFragment";

    private Activity mActivity;
	/**
	 * Shared by every TutorialPagerAdapter instance: each constructor appends its pages here, so
	 * the list is cleared through notifyMobileKeyboardCovered before a new adapter is built.
	 */
	private ArrayList<View> mViewList = new ArrayList<View>();
	private Context mContext;
	private RelativeLayout mCloseBtn = null;
	private ImageView mPlayerButton = null;
	/**
	 * True only when keyboard-covered support exists and the configuration reports 1; it decides
	 * whether page 1 and the dots are shown.
	 */
	private boolean mIsMobileKeyboaredCovered = false;

	private LinearLayout mPageMark;

	private ViewPager mPager = null;
	private LayoutInflater mInflater = null;

	private LoginBroadcastReceiver mLoginReceiver = null;

	/**
	 * Index of the dot currently marked on, so onPageSelected can switch it off; initPageMark
	 * resets it to 0.
	 */
	private int mPrevPosition;
	private static final int FIRST_PAGE_INDEX = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity=this.getActivity();
		mContext = mActivity.getApplicationContext();
		mInflater = inflater;
		mLoginReceiver = new LoginBroadcastReceiver();
		// Registered with the application context and removed in onDestroyView; on a successful
		// login result it upgrades the buttons image.
		BroadcastHelper.registerReceiver(mContext, new IntentFilter("com.samsung.radio.account.ACTION_LOGIN_RESULT"), mLoginReceiver);

		final View view = inflater.inflate(R.layout.mr_newuser_fragment_tutorial_main, container, false);

		mPageMark = (LinearLayout) view.findViewById(R.id.page_mark);

		// Must be set before the adapter is built, because the adapter constructor reads it to
		// decide whether page 1 is added.
		mIsMobileKeyboaredCovered = KeyboardCoveredCompat.isKeyboardCovered() && KeyboardCoveredCompat.getKeyboardCovered(mContext.getResources().getConfiguration()) == 1;
		final TutorialPagerAdapter pagerAdapter = new TutorialPagerAdapter(mContext,inflater);
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mCloseBtn = (RelativeLayout) view.findViewById(R.id.btn_close);
		mCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesHelper.putBoolean("com.samsung.radio.fragment.tutorial_dont_show", true);
				getActivity().finish();
			}
		});
		// With a single page, that page is also the last, so the close button shows at once; with
		// two pages it stays hidden until page 2 is selected.
		mCloseBtn.setVisibility(pagerAdapter.getCount() == 1 ? View.VISIBLE : View.GONE);

		final Animation fadeInAnim = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_in);
		fadeInAnim.setDuration(150);

		final Animation fadeOutAnim = AnimationUtils.loadAnimation(mActivity, android.R.anim.fade_out);
		fadeOutAnim.setDuration(150);

		// The listener is set before the adapter, and mPrevPosition already starts at 0 from
		// initPageMark.
		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Index of the last page. With two pages it is 1, so selecting position 1 fades
				// the button in and selecting 0 fades it out.
				final int listCount = pagerAdapter.getCount() - 1;
				mCloseBtn.setAnimation(position == listCount ? fadeInAnim : fadeOutAnim);
				mCloseBtn.setVisibility(position == listCount ? View.VISIBLE : View.GONE);
				mCloseBtn.getAnimation().start();
                // Dot children line up with page positions, because initPageMark adds one dot per
                // page in page order.
                mPageMark.getChildAt(mPrevPosition).setBackgroundResource(R.drawable.mr_flicking_off);
                mPageMark.getChildAt(position).setBackgroundResource(R.drawable.mr_flicking_on);
                mPrevPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mPager.setAdapter(pagerAdapter);
		return view;
	}

	@Override
	public void onDestroyView() {
		if (mLoginReceiver != null) {
			// Uses the same application context as registration; nulling the field stops a second
			// unregister.
			BroadcastHelper.unregisterReceiver(mContext, mLoginReceiver);
			mLoginReceiver = null;
		}
        super.onDestroyView();
	}

	@Override
	protected IMusicRadioRemoteServiceCallback getServiceResult() {
		// No Action
		return null;
	}

	private class TutorialPagerAdapter extends PagerAdapter {

    	private LayoutInflater mInflater = null;

		/**
		 * Each construction appends pages to the outer mViewList and then rebuilds the dots from
		 * the resulting count.
		 */
		TutorialPagerAdapter(final Context context, final LayoutInflater inflater) {
			mInflater = inflater;
			// page 1
			if (!mIsMobileKeyboaredCovered) {
				// Page 1 is skipped when the keyboard is covered, leaving page 2 alone.
				mViewList.add(getSubPage1());
			}
			mViewList.add(getSubPage2());

			// Dots are built after the pages are added, because initPageMark sizes the dot row
			// from getCount.
			initPageMark();
		}

        private View getSubPage1() {
            final View view = getInflatedView(R.layout.mr_newuser_fragment_tutorial_sub1);

            TextView mainTitle = (TextView) view.findViewById(R.id.mr_newuser_title);
            // The title format string is filled with the app name resolved through mapResourceId.
            mainTitle.setText(String.format(getString(R.string.mr_newuser_tutorial_page1_title), getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name))));
            TextView subTitle = (TextView) view.findViewById(R.id.mr_newuser_sub_title);
            subTitle.setText(getString(R.string.mr_newuser_tutorial_page1_content));
            ImageView imageView = (ImageView) view.findViewById(R.id.mr_newuser_device_image);
            imageView.setImageResource(R.drawable.mr_newuser_tutorial01);

            // Only page 1 sets up the dial tip overlays.
            initTurnTip(view);

            return view;
        }

        private View getSubPage2() {
            final View view = getInflatedView(R.layout.mr_newuser_fragment_tutorial_sub2);

            TextView mainTitle = (TextView) view.findViewById(R.id.mr_newuser_title);
            mainTitle.setText(getString(R.string.mr_newuser_tutorial_page2_title));

            TextView subTitle = (TextView) view.findViewById(R.id.mr_newuser_sub_title);
            String app_name=getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name));
            subTitle.setText(String.format(getString(R.string.mr_newuser_tutorial_page2_content),app_name));
            ImageView deviceImageView = (ImageView) view.findViewById(R.id.mr_newuser_device_image);
            deviceImageView.setImageResource(R.drawable.mr_newuser_tutorial02);
            // With a covered keyboard, the device image is hidden on the remaining page.
            if(mIsMobileKeyboaredCovered){
            	deviceImageView.setVisibility(View.GONE);
            }
            mPlayerButton = (ImageView) view.findViewById(R.id.mr_tutorial_buttons);
            // Switches to the four-button image when the playback client reports previous-track
            // support; the login receiver repeats this check later.
            if (mPlaybackServiceHelper.isSupportPrevious()) {
                mPlayerButton.setImageResource(R.drawable.mr_newuser_tutorial_4btn);
            }
            return view;
        }

        private View getInflatedView(int resourceId) {
            // Inflated with no parent; the pager attaches the view in instantiateItem.
            return mInflater.inflate(resourceId, null);
        }

        private void initPageMark(){
			// The side margin is 6 dp in pixels, for example 12 px at density 2.0, truncated to an
			// int for each dot.
			final float paddingFloat=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
					getResources().getDisplayMetrics());
			// Dot width and height both take this dimension in pixels.
			final int paddingSize=mContext.getResources().getDimensionPixelSize(R.dimen.mr_tutorial_flicking_circle_size);
			// Old dots are removed so a rebuilt adapter ends up with one dot per page.
			mPageMark.removeAllViews();
			final int totalPageCount = getCount();
            for(int index=0;index<totalPageCount;index++){
            	ImageView iv=new ImageView(mContext);
    			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    			params.leftMargin = ((int)(paddingFloat));
    			params.rightMargin = ((int)(paddingFloat));
    			params.width = paddingSize;
    			params.height = paddingSize;
    			iv.setLayoutParams(params);
                // Only the first dot starts on, matching the pager's initial page 0.
                iv.setBackgroundResource(index == FIRST_PAGE_INDEX ? R.drawable.mr_flicking_on : R.drawable.mr_flicking_off);
    			mPageMark.addView(iv);
    			// The dot row is made invisible rather than removed when the keyboard is covered.
    			if (mIsMobileKeyboaredCovered) {
    				mPageMark.setVisibility(View.INVISIBLE);
    			}
            }
            mPrevPosition = FIRST_PAGE_INDEX;
		}
        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public Object instantiateItem(View container, int pos) {
            // Pages are built ahead of time and reused, so this only attaches the cached view at
            // pos and returns the view itself as the page key.
            View view = mViewList.get(pos);
            if (view != null && container != null) {
                ((ViewPager) container).addView(view, 0);
            }
            return view;
        }

        /**
         * Detaches the view but keeps it in mViewList, so it can be attached again later.
         */
        @Override
        public void destroyItem(View container, int pos, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Works because instantiateItem returns the page view itself as its key.
            return view.equals(obj);
        }

		/**
		 * Detaches every cached page from the pager and empties mViewList, so the next adapter
		 * starts with no pages.
		 */
		public void notifyMobileKeyboardCovered(boolean covered) {
			for (View view : mViewList) {
				mPager.removeView(view);
			}
			mViewList.clear();
			notifyDataSetChanged();
			return;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Acts only when keyboard-covered support exists and the new state differs from the stored
		// one, for example stored false (0) and a new config of 1.
		if (KeyboardCoveredCompat.isKeyboardCovered()) {
			if ((mIsMobileKeyboaredCovered ? 1 : 0) != KeyboardCoveredCompat.getKeyboardCovered(newConfig)) {
				Logger.debug(LOG_TAG, "onConfigurationChanged", "mIsMobileKeyboaredCovered:" + mIsMobileKeyboaredCovered);
				// The flag is updated first, because the new adapter's constructor reads it.
				mIsMobileKeyboaredCovered = (KeyboardCoveredCompat.getKeyboardCovered(newConfig) == 1);
				((TutorialPagerAdapter)mPager.getAdapter()).notifyMobileKeyboardCovered(mIsMobileKeyboaredCovered);
		    	// The old views were cleared just above, so this adapter rebuilds its pages and
		    	// dots from an empty list.
		    	mPager.setAdapter(new TutorialPagerAdapter(mContext, mInflater));
				mPageMark.setVisibility(mIsMobileKeyboaredCovered ? View.INVISIBLE : View.VISIBLE);
				// Recomputed as in onCreateView, since the page count may have changed between 2
				// and 1.
				mCloseBtn.setVisibility(mPager.getAdapter().getCount() == 1 ? View.VISIBLE : View.GONE);
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	private class LoginBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.samsung.radio.account.ACTION_LOGIN_RESULT".equals(intent.getAction())) {
				// Only requestType 401 is handled; a responseType of 1 then upgrades the buttons
				// image if page 2 exists and previous is supported.
				int requestType = intent.getIntExtra("requestType", -1);
				switch(requestType) {
				case 401:
					int result = intent.getIntExtra("responseType", -1);
					if ((result == 1) && (mPlayerButton != null)
							&& (mPlaybackServiceHelper.isSupportPrevious())) {
						mPlayerButton.setImageResource(R.drawable.mr_newuser_tutorial_4btn);
					}
					break;
				}
			}
		}
	};

    private void initTurnTip(final View view) {
    	ArcTextOverlayImageView turnTipImageView = (ArcTextOverlayImageView) view.findViewById(R.id.mr_outer_dial_turn_tip);
    	turnTipImageView.setIsTextConvex(true);
    	// The outer tip uses one pixel size for the view and its text bounds, giving a square
    	// area.
    	float outerdialtip=mActivity.getResources().getDimensionPixelSize(R.dimen.mr_newuser_tutorial_outer_turn_tip_width);
    	turnTipImageView.setViewSize(outerdialtip, outerdialtip);
		turnTipImageView.setTextBoundsWidth(outerdialtip);
		turnTipImageView.setTextBoundsHeight(outerdialtip);

		// The outer text offset is 15 dp in pixels, while the inner tip below takes its offset
		// from an integer resource.
		turnTipImageView.setTextOffset(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,getResources().getDisplayMetrics()));
		turnTipImageView.setArcTextSize(getResources().getDimension(R.dimen.mr_newuser_tutorial_turn_tip_text_size));
		turnTipImageView.setTextTopPadding(getResources().getDimensionPixelSize(R.dimen.mr_newuser_outter_dial_turn_tip_top_padding));

		turnTipImageView.setArcText("" + mActivity.getString(R.string.mr_outer_dial_turn_tip_opaque));
		turnTipImageView.setArcTextColor(Color.WHITE);
		turnTipImageView.setVisibility(View.VISIBLE);
		// Called last, after every property of this overlay has been set.
		turnTipImageView.finishSetup();

		turnTipImageView = (ArcTextOverlayImageView) view.findViewById(R.id.mr_inner_dial_turn_tip);
		turnTipImageView.setIsTextConvex(true);
		float innerdialtip=mActivity.getResources().getDimensionPixelSize(R.dimen.mr_newuser_tutorial_inner_turn_tip_width);
    	turnTipImageView.setViewSize(innerdialtip, innerdialtip);
    	// Unlike the outer tip, the inner tip is set to a circle and rotated 270 degrees.
    	turnTipImageView.setCircle();
		turnTipImageView.setTextBoundsWidth(innerdialtip);
		turnTipImageView.setTextBoundsHeight(innerdialtip);
		turnTipImageView.setTextOffset(getResources().getInteger(R.integer.mr_newuser_tutorial_inner_turn_tip_offset));
		turnTipImageView.setRotation(270);

		turnTipImageView.setArcTextColor(Color.WHITE);
		turnTipImageView.setArcTextSize(getResources().getDimension(R.dimen.mr_newuser_tutorial_turn_tip_text_size));
		turnTipImageView.setTextTopPadding(getResources().getDimensionPixelSize(R.dimen.mr_newuser_inner_dial_turn_tip_top_padding));
		turnTipImageView.setArcText("" + mActivity.getString(R.string.mr_inner_dial_turn_tip));
		turnTipImageView.setVisibility(View.VISIBLE);
		turnTipImageView.finishSetup();
    }
}
