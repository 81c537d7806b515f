/*
 * Shows a single tip banner whose kind comes from the arguments bundle, picks its message text,
 * and wires the close icon and the tip text. Closing through the icon records the tip as finished
 * in BannerTipStore and then asks MusicRadioMainActivity to dismiss the banner. Tapping the
 * message or label first opens the matching dialog and then simulates a close. Two flags,
 * tipClosed and bannerClosing, hold the state that the IBannerFragment methods read and reset.
 */
package com.samsung.radio.banner;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.constant.MusicRadioConstants.Banner;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.fragment.IBannerFragment;
import com.samsung.radio.fragment.dialog.AddMoreArtistsDialog;
import com.samsung.radio.fragment.dialog.CustomizeDialDialog;
import com.samsung.radio.fragment.dialog.EmptyMyStationsDialog;

/**
 * Inflates the tips Music Radio feature
 *
 */
public class TipBannerFragment extends Fragment implements IBannerFragment {

    /**
     * Set to true by cancel, by the completion check in isTipClosed, or by setBannerClosed(true);
     * only setBannerClosed can set it back to false.
     */
    private boolean tipClosed;
    /**
     * Set by the close icon and by closeBanner, and cleared only by setBannerClosed.
     */
    private boolean bannerClosing;
    private View bannerView;
    private Banner bannerType;

    public TipBannerFragment() 
    { 
        tipClosed = false;
        bannerClosing = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        bannerView = inflater.inflate(R.layout.mr_fragment_tips_banner, container,
                false);
        
        // Get the type of banner this is
        Bundle args = getArguments();
        // The fragment must be created with an arguments bundle holding a Banner under
        // "BANNER_KEY"; if getArguments returns null, this line throws.
        bannerType = (Banner) args.getSerializable("BANNER_KEY");
        
        // Close icon
        final View closeIcon = bannerView.findViewById(R.id.mr_close_icon);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signin tips will never complete via the close icon
                // The close icon simply dismisses the banner
                bannerClosing = true;
                
                // The values written here are the ones isTipCompleted tests: 2 for the dial and
                // station tips, 3 for add artists. After a close, isTipClosed therefore reports
                // true, while sign-in types store nothing and can appear again.
                switch (bannerType) {
                case SHOW_DIAL_TIP:
                    BannerTipStore.markShowDialTipShown();
                    break;
                    
                case CUSTOMIZE_STATION_TIP:
                    BannerTipStore.markCustomizeStationTipShown();
                    break;
                    
                case CUSTOMIZE_DIAL_TIP:
                    BannerTipStore.markCustomizeDialTipShown();
                    break;
                    
                case ADD_ARTISTS_TIP:
                    BannerTipStore.markAddArtistsTipShown();
                    break; 
                default:
                    // We do nothing for sign in banner
                    break;
                }
                
                // Assumes the hosting activity is a MusicRadioMainActivity, otherwise the cast
                // throws.
                MusicRadioMainActivity activity = (MusicRadioMainActivity) getActivity();
                activity.dismissBanner();
            }
        });
        
        // This label and message is conditionally shown/hidden and changed
        // depending on the banner
        final TextView learnMoreLabel = (TextView) bannerView.findViewById(R.id.mr_learn_more_label);
        // ORing the flag keeps the paint flags the label already has and only adds the underline.
        learnMoreLabel.setPaintFlags(learnMoreLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        
        TextView messageView = (TextView) bannerView.findViewById(R.id.mr_tip_message);
                
        if (bannerType == Banner.SHOW_DIAL_TIP) {
            messageView.setText(R.string.mr_show_dial_tip);
            learnMoreLabel.setVisibility(View.GONE);
            
        } else if (bannerType == Banner.CUSTOMIZE_STATION_TIP) {
            messageView.setText(R.string.mr_customize_my_stations_tip);
            learnMoreLabel.setVisibility(View.VISIBLE);
            
        } else if (bannerType == Banner.CUSTOMIZE_DIAL_TIP) {
            messageView.setText(R.string.mr_customize_dial_tip);
            learnMoreLabel.setVisibility(View.VISIBLE);
            
        } else if (bannerType == Banner.ADD_ARTISTS_TIP) {
            MusicRadioFeature mrFeature = MusicRadioFeature.getInstance();
            if (mrFeature.isFeatureSupported(RadioFeature.CreateStationOnlyArtist)) {
                // Stations can only be created from artists
                messageView.setText(R.string.mr_add_more_only_artists_tip);
            } else {
                // Use the general version of the text
                messageView.setText(R.string.mr_add_more_artists_tip);
            }
            learnMoreLabel.setVisibility(View.VISIBLE);
        } else {
            // Any other type, sign-in tips and null included, is rejected here, so this fragment
            // can only host the four tip banners.
            throw new IllegalArgumentException(bannerType + " not recognized as a valid banner enum.");
        }
        
        // The show dial tip has no dialog to open
        if (bannerType != Banner.SHOW_DIAL_TIP) {
            // The label and the message share this listener. After the dialog is shown,
            // performClick runs the close icon's handler, so the tip is recorded as completed and
            // the banner is dismissed exactly as if the user had tapped close.
            OnClickListener dialogClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment fragment;
                    String dialogName;
                    if (bannerType == Banner.CUSTOMIZE_STATION_TIP) {
                        fragment = new EmptyMyStationsDialog();
                        dialogName = "EmptyMyStationsDialog";
                        
                    } else if (bannerType == Banner.CUSTOMIZE_DIAL_TIP) {
                        fragment = new CustomizeDialDialog();
                        dialogName = "CustomizeDialDialog";
                        
                    } else if (bannerType == Banner.ADD_ARTISTS_TIP) {
                        fragment = new AddMoreArtistsDialog();
                        dialogName = "AddMoreArtistsDialog";
                        
                    } else {
                        throw new IllegalArgumentException(bannerType + " not recognized as a valid banner enum.");
                    }
                    
                    fragment.show(getFragmentManager(), dialogName);
                    
                    // Close the banner
                    closeIcon.performClick();
                }
            };
            
            // Set up the action if user clicks on the label
            learnMoreLabel.setOnClickListener(dialogClickListener);
            
            // Set up the action if user clicks on the message
            messageView.setOnClickListener(dialogClickListener);
        }
        
        return bannerView;
    }
    

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // bannerView is null until onCreateView has run. The margin is read again from resources
        // so it follows the new configuration, and only on tablet layouts.
        if (bannerView != null && MusicRadioFeature.getInstance().shouldHaveTabletFeature()) {
            // Set the bottom margin dynamically
            MarginLayoutParams margins = (MarginLayoutParams) bannerView.getLayoutParams();
            final Resources res = getResources();
            margins.bottomMargin = res.getDimensionPixelSize(R.dimen.mr_tips_banner_margin_bottom);
            bannerView.setLayoutParams(margins);
        }
    }


    @Override
    public void cancel() {
        // Every tip counter is reset to 0 and the stored first station id is removed, not just the
        // state of this banner, so the whole sequence from nextBanner can start over.
        BannerTipStore.resetTips();
        ((MusicRadioMainActivity) getActivity()).dismissBanner();
        this.tipClosed = true;
    }

    /**
     * Once the store reports the tip completed, tipClosed stays true even if the counter later
     * changes. For example, an add artists counter of 3 returns true here until
     * setBannerClosed(false) is called.
     */
    @Override
    public boolean isTipClosed() {
        
        // Live check
        if (bannerType != null
            && BannerTipStore.isTipCompleted(bannerType)) {
            
            tipClosed = true;
        }
        
        return this.tipClosed;
    }


    /**
     * Nothing is written to BannerTipStore, so the same tip can be offered again later.
     */
    @Override
    public void closeBanner() {
        
        // Temporary close of banner
        this.bannerClosing = true;
        
        MusicRadioMainActivity activity = (MusicRadioMainActivity) getActivity();
        activity.dismissBanner();
    }


    @Override
    public Banner getBannerType() {
        return bannerType;
    }


    @Override
    public boolean isBannerClosing() {
        return bannerClosing;
    }


    /**
     * Ends a pending close by clearing bannerClosing and records whether the tip now counts as
     * closed.
     */
    @Override
    public void setBannerClosed(boolean closed) {
        this.bannerClosing = false;
        this.tipClosed = closed;
    }
}
