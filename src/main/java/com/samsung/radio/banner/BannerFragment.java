/*
 * Builds the sign-in banner view from the banner type stored under BANNER_KEY in its arguments. It
 * tracks two flags the controllers query: bannerClosing while a dismissal is under way, and
 * tipClosed once the banner is done. Both the close icon and closeBanner ask the host activity to
 * dismiss the banner, and tapping the message launches account sign-in and then acts as a close
 * tap. setBannerClosed ends a closing phase and records the final state, while isTipClosed also
 * reports closed once BannerTipStore marks the type completed. The hosting activity must be a
 * MusicRadioMainActivity, since every dismissal casts getActivity to it.
 */
package com.samsung.radio.banner;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.IBannerFragment;
import com.samsung.radio.util.Logger;

/**
 * Main controller for a sign-in banner. Uses the layout mr_fragment_tips_sa_banner, and sets all
 * values for a specific banner when passed in from BannerController using arguments
 */
public class BannerFragment extends Fragment implements IBannerFragment {
    private static final String TAG = BannerFragment.class.getSimpleName();
    /**
     * Read from the arguments in onCreateView, so it stays null until the view is first created.
     */
    private MusicRadioConstants.Banner bannerType;
    /**
     * Once set true by cancel or by a completed tip, only setBannerClosed can clear it.
     */
    private boolean tipClosed = false;
    private boolean bannerClosing = false;
    private View rootView;

    /**
     * Builds the banner message for the banner type passed in the arguments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mr_fragment_tips_sa_banner, container, false);
        
        // The controller stores the enum as a Serializable under this key; a missing key yields
        // null, which falls through to the exception below.
        bannerType = (MusicRadioConstants.Banner) getArguments().getSerializable("BANNER_KEY");
        
        final View mCloseBtn = rootView
                .findViewById(R.id.mr_close_icon);
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the banner as closing before dismissal lets isBannerClosing report the
                // pending close while the activity removes it.
                bannerClosing = true;
                ((MusicRadioMainActivity) getActivity()).dismissBanner();
            }
        });
        
        StringBuilder bannerMessage = new StringBuilder();
        // Launch and 30-minute types share one text with the app name substituted, and the
        // personal-station and favorite-station types share another. Any other type, including the
        // tip banners, throws.
        if (bannerType == MusicRadioConstants.Banner.EVERYTIME_LAUNCH_SIGNIN_TIP) {
            bannerMessage.append(String.format(getString(R.string.mr_sa_signin_every_launch_and_30min_text), getString(MusicRadioFeature.getInstance()
                    .mapResourceId(R.string.mr_app_name))));
        } else if (bannerType == MusicRadioConstants.Banner.CREATE_PERSONAL_STATION_SIGNIN_TIP) {
            bannerMessage.append(getResources().getString(R.string.mr_sa_signin_add_my_station_text));
        } else if (bannerType == MusicRadioConstants.Banner.ADD_FAVORITE_STATION_SIGNIN_TIP) {
            bannerMessage.append(getResources().getString(R.string.mr_sa_signin_add_my_station_text));
        } else if (bannerType == MusicRadioConstants.Banner.EVERY_30MIN_SIGNIN_TIP) {
            bannerMessage.append(String.format(getString(R.string.mr_sa_signin_every_launch_and_30min_text), getString(MusicRadioFeature.getInstance()
                    .mapResourceId(R.string.mr_app_name))));
        } else {
            throw new IllegalArgumentException(bannerType + " not recognized as a valid banner enum.");
        }
        final TextView tipText = (TextView) rootView.findViewById(R.id.mr_tip_message);
        tipText.setText(bannerMessage.toString());
        tipText.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((MusicRadioMainActivity)getActivity()).launchSamsungAccount();
                // Reusing the close button's click sets bannerClosing and dismisses the banner
                // exactly as a close tap does.
                mCloseBtn.performClick();
            }
        });
        
        return rootView;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // rootView is null until onCreateView runs, so a configuration change before then does
        // nothing.
        if (rootView != null) {
            // Reapply the bottom margin on tablet layouts.
            if (MusicRadioFeature.getInstance().shouldHaveTabletFeature()) {
                // The cast assumes the container gave the root view margin layout params.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
                layoutParams.bottomMargin = getResources()
                        .getDimensionPixelSize(R.dimen.mr_tips_banner_margin_bottom);
                rootView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void cancel() {
        ((MusicRadioMainActivity) getActivity()).dismissBanner();
        // cancel leaves bannerClosing untouched and marks the tip closed at once, so isBannerShown
        // turns false without a closing phase.
        tipClosed = true;
    }
    
    @Override
    public boolean isTipClosed() {
        // The completion check runs on each query, so a type finished in BannerTipStore reads as
        // closed even if this fragment was never dismissed.
        if (bannerType != null && BannerTipStore.isTipCompleted(bannerType)) {
            tipClosed = true;
        }
        Logger.debug(TAG, "isTipClosed", "Tip is closed : " + tipClosed);
        return tipClosed;
    }
    
    @Override
    public void closeBanner() {
        bannerClosing = true;
        ((MusicRadioMainActivity) getActivity()).dismissBanner();
    }
    
    @Override
    public boolean isBannerClosing() {
        return bannerClosing;
    }
    
    @Override
    public MusicRadioConstants.Banner getBannerType() {
        return this.bannerType;
    }
    
    @Override
    public void setBannerClosed(boolean tipClosed) {
        Logger.debug(TAG, "setBannerClosed", "Set " + tipClosed);
        // Clearing the closing flag ends the dismissal phase whatever the new closed state is.
        bannerClosing = false;
        this.tipClosed = tipClosed;
    }
}
