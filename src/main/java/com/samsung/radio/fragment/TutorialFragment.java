/*
 * Builds a two-page tutorial in a ViewPager, with a row of dots that follows the selected page and
 * a close button that stores a don't-show preference and finishes the activity. The inner adapter
 * builds both pages as soon as it is constructed in onCreateView. The first is a dial demo page;
 * the second is a static player page whose back/skip guide overlays switch with the playback
 * service's skippable state. That guide is refreshed from the player view's meta and layout
 * callbacks and from a login-result receiver that is registered in onCreateView and unregistered
 * in onDestroyView. Keyboard-cover configuration changes go to the adapter, which hides the dial
 * and halves the guide arrow heights.
 */
package com.samsung.radio.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.broadcast.KeyboardCoveredCompat;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.view.widget.DefaultRadioPlayerView;
import com.samsung.radio.view.widget.DialTutorialLayout;
import com.samsung.radio.view.widget.RadioPlayerView;
import com.samsung.radio.view.widget.ScrollTextView;

import java.util.ArrayList;

public class TutorialFragment extends MusicRadioBaseFragment {
    private static final String LOG_TAG = "TutorialFragment";
    private Intent mIntent;
    /**
     * Pages built by the adapter, in display order; its size sets both the pager's page count and
     * the number of dots in mPageMark.
     */
    private ArrayList<View> mViewList = new ArrayList<View>();
    private ViewPager mPager = null;
    private LinearLayout mPageMark;
    private static final int FIRST_PAGE_INDEX = 0;
    /**
     * Index of the dot currently drawn as on, so onPageSelected can turn it off before lighting
     * the new one; initPageMark sets it to the first page.
     */
    private int mPrevPosition;
    private Activity mActivity;
    private Context mContext;
    /**
     * Guide layouts on the player page, one for the skippable state and one for the non-skippable
     * state; both stay null until getSubPage2 runs, and showPlayerButtonGuide checks for that.
     */
    private ViewGroup ll_back_skip_able;
    private ViewGroup ll_back_skip_disable;
    /**
     * True only when the keyboard-cover API exists and reports the value 1; onConfigurationChanged
     * compares each new configuration against it to detect a change.
     */
    private boolean mIsMobileKeyboaredCovered = false;
    private LoginBroadcastReceiver mLoginReceiver = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mActivity = getActivity();
        // The application context is used both here and in onDestroyView, so the receiver is
        // unregistered from the same context it was registered with.
        mContext = mActivity.getApplicationContext();
        mIntent = mActivity.getIntent();

        // Register login result receiver
        mLoginReceiver = new LoginBroadcastReceiver();
        BroadcastHelper.registerReceiver(mContext, new IntentFilter(
                "com.samsung.radio.account.ACTION_LOGIN_RESULT"), mLoginReceiver);

        // Inflated without attaching, since the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.mr_fragment_tutorial_main, container, false);

        // Close button
        RelativeLayout rl_close = (RelativeLayout) view.findViewById(R.id.btn_close);
        rl_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sets the don't-show flag first, then finishes the hosting activity.
                PreferencesHelper.putBoolean("com.samsung.radio.fragment.tutorial_dont_show", true);
                getActivity().finish();
            }
        });

        mPageMark = (LinearLayout) view.findViewById(R.id.page_mark);
        // Computed before the adapter is built, because the adapter constructor reads this flag to
        // decide whether to hide the dial straight away.
        mIsMobileKeyboaredCovered = KeyboardCoveredCompat.isKeyboardCovered()
                && (KeyboardCoveredCompat.getKeyboardCovered(mContext.getResources().getConfiguration())
                        == 1);


        // The constructor builds both pages and adds the dots to mPageMark, so mPageMark has to be
        // looked up before this line.
        TutorialPagerAdapter tutorialMainPagerAdapter = new TutorialPagerAdapter(mContext,
                inflater);


        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


            }

            @Override
            public void onPageSelected(int position) {
                // Turns the old dot off and the new one on; for example, swiping from page 0 to
                // page 1 sets child 0 off and child 1 on, then records 1 for the next change.
                mPageMark.getChildAt(mPrevPosition).setBackgroundResource(
                        R.drawable.mr_flicking_off);
                mPageMark.getChildAt(position).setBackgroundResource(
                        R.drawable.mr_flicking_on);

                mPrevPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        mPager.setAdapter(tutorialMainPagerAdapter);

        return view;

    }

    /**
     * Lets a host report whether a background is present and restore one when it is missing.
     */
    public interface OnBackgroundStateListener {
        /**
         * Test if background is exists ?
         */
        public boolean isBackgroundExist();

        /**
         * If background is missing, use this to retrieve background.
         */
        public void setBackground();
    }

    /**
     * Refreshes the player guide after a login result, using the service's current skippable
     * state. Only requestType 401 with responseType 1 is handled; missing extras default to -1 and
     * are ignored like any other value.
     */
    private class LoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.samsung.radio.account.ACTION_LOGIN_RESULT".equals(action)) {
                int requestType = intent.getIntExtra("requestType", -1);
                switch (requestType) {
                    case 401:
                        int responseType_success = intent.getIntExtra(
                                "responseType", -1);
                        if (responseType_success == 1) {
                            showPlayerButtonGuide(mPlaybackServiceHelper.isSkipable());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * To destroy receivers
     */
    @Override
    public void onDestroyView() {
        // The null check and the reset stop a second call from unregistering the receiver twice.
        if (mLoginReceiver != null) {
            BroadcastHelper.unregisterReceiver(mContext, mLoginReceiver);
            mLoginReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Pager adapter over the prebuilt mViewList; pages are never rebuilt, and instantiateItem just
     * adds the stored view back into the pager.
     */
    private class TutorialPagerAdapter extends PagerAdapter {
        private LayoutInflater mInflater = null;
        private DialTutorialLayout mDialView = null;
        private View page2 = null;

        /**
         * The list is cleared first so that a rebuilt fragment view does not add pages to those
         * left by an earlier adapter. Page 1 must exist before notifyMobileKeyboardCovered so that
         * mDialView is set, and initPageMark runs last because it counts mViewList.
         */
        TutorialPagerAdapter(Context context, LayoutInflater inflater) {
            mInflater = inflater;

            // Add all the page you need
            mViewList.clear();
            mViewList.add(getSubPage1());
            mViewList.add(getSubPage2());

            if (mIsMobileKeyboaredCovered) {
                notifyMobileKeyboardCovered(mIsMobileKeyboaredCovered);
            }
            initPageMark();

        }


        /**
         * Builds the dial page: a DialTutorialLayout in the container, plus a two-finger guide on
         * the same side as the dial on tablets, plus an exhibition block inflated from a stub when
         * that feature is on.
         */
        private View getSubPage1() {
            View view = getInflatedView(R.layout.mr_fragment_tutorial_sub1);
            mDialView = new DialTutorialLayout(mContext, getActivity());

            ViewGroup page1Container = (ViewGroup) view
                    .findViewById(R.id.mr_tutorial_sub1_container);
            page1Container.addView(mDialView);


            if (MusicRadioFeature.getInstance().shouldHaveTabletFeature()) {
                // A missing tablet guide layout raises Resources.NotFoundException, which is only
                // logged, so the page keeps the dial alone. The IllegalArgumentException thrown
                // for an unknown dial setting is not caught here and escapes.
                try {
                    View twoFingersGuide = getInflatedView(R.layout.mr_tutorial_two_fingers_guide);
                    ViewGroup left = (ViewGroup) twoFingersGuide
                            .findViewById(R.id.mr_two_fingers_guide_dial_left);
                    ViewGroup right = (ViewGroup) twoFingersGuide
                            .findViewById(R.id.mr_two_fingers_guide_dial_right);

                    // Left alignment calls setDialPosition(false) and shows only the left guide,
                    // right alignment does the reverse, and any other stored value throws.
                    switch (SettingsFragment.getDialSetting()) {
                        case SettingsFragment.SETTING_DIAL_ALIGNMENT_LEFT:
                            mDialView.setDialPosition(false);
                            left.setVisibility(View.VISIBLE);
                            right.setVisibility(View.GONE);
                            break;
                        case SettingsFragment.SETTING_DIAL_ALIGNMENT_RIGHT:
                            mDialView.setDialPosition(true);
                            left.setVisibility(View.GONE);
                            right.setVisibility(View.VISIBLE);
                            break;
                        default:
                            throw new IllegalArgumentException(
                                    "Unrecognized dial alignment setting in shared preferences. "
                                            + "Use only "
                                            + "HandednessSettingsFragment.SETTING_DIAL_ALIGN_LEFT"
                                            + " or "
                                            + "HandednessSettingsFragment.SETTING_DIAL_ALIGN_RIGHT"
                                            );
                    }

                    page1Container.addView(twoFingersGuide, ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                } catch (Resources.NotFoundException e) {
                    // for prevent any mistake.
                    // if there is no layout file, occurs Resources.NotFoundException.
                    Logger.error(LOG_TAG, "getSubPage1",
                            "Device is tablet but there is no layout file!!!");
                }


            }

            if (MusicRadioFeature.getInstance().isFeatureSupported(
                    MusicRadioFeature.RadioFeature.Exhibition)) {
                ViewStub vs = (ViewStub) view.findViewById(R.id.mr_exhibition_container);
                // A ViewStub can be inflated only once, which holds here because each page is
                // built a single time.
                vs.inflate();
            }

            return view;
        }

        /**
         * Builds the player page as a mock that does not respond to input: a fake playing layout,
         * a placeholder station title, hidden song and artist labels, and buttons that cannot be
         * clicked.
         */
        private View getSubPage2() {

            page2 = getInflatedView(R.layout.mr_fragment_tutorial_sub2);

            // Fake Views on Playing status layout
            ((LinearLayout) page2.findViewById(R.id.mr_fake_view)).setVisibility(View.VISIBLE);

            // Declared final because the meta listener below captures it to replace the
            // placeholder title.
            final TextView tv_stationTitle = (TextView) page2.findViewById(R.id.mr_element_text);
            tv_stationTitle.setText(mActivity.getString(MusicRadioFeature.getInstance()
                    .mapResourceId(R.string.mr_tutorial_dummy_station_title)));

            ((ScrollTextView) page2.findViewById(R.id.mr_song_label)).setVisibility(View.GONE);
            ((ScrollTextView) page2.findViewById(R.id.mr_artist_label)).setVisibility(View.GONE);

            ll_back_skip_able = (ViewGroup) page2
                    .findViewById(R.id.mr_tutorial_back_skip_able_guide_layout);
            ll_back_skip_disable = (ViewGroup) page2
                    .findViewById(R.id.mr_tutorial_back_skip_disable_guide_layout);

            DefaultRadioPlayerView rpb = (DefaultRadioPlayerView) page2
                    .findViewById(R.id.mr_radio_player_view);
            rpb.setOnRadioPlayerChangedListener(new RadioPlayerView.OnRadioPlayerChangedListener() {

                @Override
                public void onPlayingStatusChanged(boolean isPlaying, boolean enablePlayer) {
                    Logger.debug(LOG_TAG, "getSubPage2", "onPlayingStatusChanged");
                }

                @Override
                public void onMetaChanged(Station station, Track track) {
                    Logger.debug(LOG_TAG, "getSubPage2", "onMetaChanged");
                    // Nothing happens until the service is bound. After that the guide is
                    // refreshed, and the title is replaced only when both a current station and a
                    // current track exist.
                    if(mPlaybackServiceHelper.isBound()) {
                        showPlayerButtonGuide(mPlaybackServiceHelper.isSkipable());
                        if(mPlaybackServiceHelper.getCurrentStation3() != null && mPlaybackServiceHelper.getCurrentTrack3() != null){
                            String title = mPlaybackServiceHelper.getCurrentStation3().getStationTitle();
                            // For stations that ToastHelper reports as type 03, the ids "103" and
                            // "102" take their titles from string resources; other ids keep the
                            // station's own title.
                            if (ToastHelper.isStationType03(mPlaybackServiceHelper.getCurrentStation3()
                                    .getStationType()) == true) {
                                String guid = mPlaybackServiceHelper.getCurrentStation3().getStationId();
                                if (guid
                                        .equals("103")) {
                                    title = mContext
                                            .getString(R.string.mr_playlist_free_playlist);
                                } else if (guid
                                        .equals("102")) {
                                    title = mContext
                                            .getString(R.string.mr_playlist_favourite_songs);
                                }
                            }

                            tv_stationTitle.setText(title);
                        }
                    }
                }

                @Override
                public void onSkipableOrSourceChanged(Station station, Track track) {
                }
            });

            rpb.setOnLayoutChangedListener(new RadioPlayerView.OnLayoutChangedListener() {
                @Override
                public void onButtonLayoutChanged(boolean prevButtonVisible) {
                    Logger.info(LOG_TAG, "getSubPage2", "onButtonLayoutChanged called");
                    showPlayerButtonGuide(mPlaybackServiceHelper.isSkipable());
                }
            });

            rpb.setEnableButtonUpdate(false);
            // Prev and next are set enabled so they draw as active, while the setClickable(false)
            // calls below stop all three buttons from reacting to taps.
            rpb.getPrevButton().setEnabled(true);
            rpb.getNextButton().setEnabled(true);

            rpb.pause();
            rpb.getPlayPauseButton().setClickable(false);
            rpb.getPrevButton().setClickable(false);
            rpb.getNextButton().setClickable(false);
            // On tablets the player view and both guides are pinned to the parent edge that
            // matches the dial setting. The casts require all three to sit in a RelativeLayout in
            // this page's layout.
            if (MusicRadioFeature.getInstance().shouldHaveTabletFeature()) {
                RelativeLayout.LayoutParams rlp1 = (RelativeLayout.LayoutParams) rpb
                        .getLayoutParams();
                RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams) ll_back_skip_able
                        .getLayoutParams();
                RelativeLayout.LayoutParams rlp3 = (RelativeLayout.LayoutParams) ll_back_skip_disable
                        .getLayoutParams();

                switch (SettingsFragment.getDialSetting()) {
                    case SettingsFragment.SETTING_DIAL_ALIGNMENT_LEFT:
                        rlp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        rlp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        rlp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        rpb.setLayoutParams(rlp1);
                        ll_back_skip_able.setLayoutParams(rlp2);
                        ll_back_skip_disable.setLayoutParams(rlp3);
                        break;
                    case SettingsFragment.SETTING_DIAL_ALIGNMENT_RIGHT:
                        rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        rlp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        ll_back_skip_able.setLayoutParams(rlp2);
                        ll_back_skip_disable.setLayoutParams(rlp3);
                        rpb.setLayoutParams(rlp1);
                        break;
                    default:
                        throw new IllegalArgumentException(
                                "Unrecognized dial alignment setting in shared preferences. "
                                        + "Use only "
                                        + "HandednessSettingsFragment.SETTING_DIAL_ALIGN_LEFT"
                                        + " or "
                                        + "HandednessSettingsFragment.SETTING_DIAL_ALIGN_RIGHT");
                }
            }
            Logger.info(LOG_TAG, "getSubPage2", "display dummy data on tutorial.");
            // Sets the initial guide state. It changes nothing until the service is bound, and
            // after that the meta and layout callbacks keep it current.
            showPlayerButtonGuide(mPlaybackServiceHelper.isSkipable());
            return page2;
        }

        /**
         * Inflates with no parent; each caller attaches the result itself, either through the
         * pager or through a container.
         */
        private View getInflatedView(int resId) {
            return mInflater.inflate(resId, null);
        }

        /**
         * Adds one dot per page, each circleSize square with a 6dp margin on both sides; on a
         * screen with density 2.0 that margin is 12px on each side. The dot at FIRST_PAGE_INDEX
         * starts on, to match the pager's starting page.
         */
        private void initPageMark() {
            float fDip = 6f;
            float fPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fDip,
                    getResources().getDisplayMetrics());
            float circleSize = mContext.getResources().getDimensionPixelSize(
                    R.dimen.mr_tutorial_flicking_circle_size);

            for (int i = 0; i < mViewList.size(); i++) {
                ImageView imageView = new ImageView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = (int) fPixel;
                params.rightMargin = (int) fPixel;
                params.width = (int) circleSize;
                params.height = (int) circleSize;

                imageView.setLayoutParams(params);
                imageView
                        .setBackgroundResource(i == FIRST_PAGE_INDEX ? R.drawable.mr_flicking_on
                                : R.drawable.mr_flicking_off);
                mPageMark.addView(imageView);
            }
            mPrevPosition = FIRST_PAGE_INDEX;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Returns the stored page itself as the item key, which isViewFromObject then compares
            // by equality; the view goes in at child index 0 of the pager.
            View v = mViewList.get(position);
            if (v != null && container != null) {
                if ((container instanceof ViewPager))
                    ((ViewPager) container).addView(v, 0);
            }

            return v;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * While covered, the dial is set to INVISIBLE, which keeps its space, and the seven guide
         * arrows shrink to half height; uncovering restores both. Any arrow id missing from the
         * page's layout is passed on as null and skipped by resizeHeight.
         */
        public void notifyMobileKeyboardCovered(boolean isCovered) {
            if(mDialView != null) {
                mDialView.setVisibility(isCovered ? View.INVISIBLE : View.VISIBLE);
            }
            if(page2 != null) {
                ImageView arrow = (ImageView) page2.findViewById(R.id.mr_4btn_more_button_arrow);
                resizeHeight(arrow, isCovered);
                arrow = (ImageView) page2.findViewById(R.id.mr_3btn_more_button_arrow);
                resizeHeight(arrow, isCovered);
                arrow = (ImageView) page2.findViewById(R.id.mr_4btn_prev_button_arrow);
                resizeHeight(arrow, isCovered);
                arrow = (ImageView) page2.findViewById(R.id.mr_4btn_toggle_button_arrow);
                resizeHeight(arrow, isCovered);
                arrow = (ImageView) page2.findViewById(R.id.mr_3btn_toggle_button_arrow);
                resizeHeight(arrow, isCovered);
                arrow = (ImageView) page2.findViewById(R.id.mr_4btn_skip_button_arrow);
                resizeHeight(arrow, isCovered);
                arrow = (ImageView) page2.findViewById(R.id.mr_3btn_skip_button_arrow);
                resizeHeight(arrow, isCovered);
            }
        }
    }

    /**
     * Sets the height to half the arrow dimension when call is true and to the full value
     * otherwise; because of integer division, a 41px dimension becomes 20px while covered. The
     * cast requires the arrow's parent to be a LinearLayout.
     */
    private void resizeHeight(View view, boolean call) {
        if(view != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
            int resizeDimenId = R.dimen.mr_tutorial_player_guide_arrow_height;
            int size = mContext.getResources().getDimensionPixelSize(resizeDimenId);
            lp.height = call ? size/2 : size;
            view.setLayoutParams(lp);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return null;
    }

    /**
     * Shows exactly one of the two guides: the skippable guide when isSkipable is true, the other
     * guide when it is false. Nothing changes before the service is bound or before page 2 has set
     * both layouts.
     */
    private void showPlayerButtonGuide(boolean isSkipable) {
        if(mPlaybackServiceHelper.isBound()
                && (ll_back_skip_able != null & ll_back_skip_disable != null)) {
            ll_back_skip_able.setVisibility(isSkipable ? View.VISIBLE : View.GONE);
            ll_back_skip_disable.setVisibility(isSkipable ? View.GONE : View.VISIBLE);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Acts only when the reported cover value differs from the stored flag. For example, a
        // stored false (0) followed by a config reporting 1 sets the flag to true and hides the
        // dial, while a repeat report of 1 does nothing. The flag is updated before the adapter is
        // notified.
        if (KeyboardCoveredCompat.isKeyboardCovered()
                && ((mIsMobileKeyboaredCovered ? 1 : 0) != KeyboardCoveredCompat.getKeyboardCovered(config))) {
            Logger.debug(LOG_TAG, "onConfigurationChanged", "mIsMobileKeyboaredCovered:"
                    + mIsMobileKeyboaredCovered);

            mIsMobileKeyboaredCovered = KeyboardCoveredCompat.getKeyboardCovered(config)
                    == 1;
            TutorialPagerAdapter adapter = ((TutorialPagerAdapter) mPager.getAdapter());
            adapter.notifyMobileKeyboardCovered(mIsMobileKeyboaredCovered);
        }

        super.onConfigurationChanged(config);

    }
}
