/*
 * Concrete radio player built on RadioPlayerView: it names its layout, binds the option,
 * play/pause, next and previous containers and a skip counter, and hands them out through the base
 * getters. Callbacks for metadata, network, mode and next-button state refresh the option button's
 * image and enabled state and the skip counter, and add an upgrade dialog when a station's last
 * skip is used. The enableButtonUpdate flag gates dispatchEnableButton; mode changes, and network
 * changes while offline, set it back to true. bindViews has to run before these callbacks, since
 * several dereference the views it finds.
 */
package com.samsung.radio.view.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.dialog.UpgradeToPremiumDialog;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

/**
 * Presents a radio player UI
 */
public class DefaultRadioPlayerView extends RadioPlayerView {

    private static final String logTag2 = DefaultRadioPlayerView.class.getSimpleName();

    private ViewGroup optionButtonContainer;

    private ImageView optionImage;

    private ViewGroup playPauseContainer;

    private ImageView playPauseIcon;

    private ViewGroup nextButtonContainer;

    private ViewGroup prevButtonContainer;

    private TextView songTitleView;

    private TextView artistNameView;

    private TextView stationTitleView;

    private TextView albumTitleView;

    private TextView skipCountView;

    /**
     * Station id from the last update that had both ids; null until then, so the first update
     * never opens the dialog.
     */
    private String lastStationId;

    /**
     * Skips remaining recorded with lastStationId; the dialog needs this to be nonzero, and the -1
     * start satisfies that.
     */
    private int lastNextCount = -1;

    /**
     * Holds the four containers that onButtonLayoutChanged resizes together; refilled on each
     * bind.
     */
    private ArrayList<View> buttonList;

    private boolean enableButtonUpdate = true;

    /**
     * Cast to Activity when the upgrade dialog is shown, so that path needs an Activity context.
     */
    private Context context;

    /**
     * Entry point for view
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public DefaultRadioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Beyond storing the context, the constructor only logs screen size and density.
        super(context, attrs, defStyleAttr);
        this.context = context;

        int deviceWidth = this.getResources().getDisplayMetrics().widthPixels;
        /* Returns current height of the device screen */
        int deviceHeight = this.getResources().getDisplayMetrics().heightPixels;
        /* Returns current DPI of the device screen */
        int deviceDPI = this.getResources().getDisplayMetrics().densityDpi;
        /* Returns current density of the device screen */
        float deviceDensity = this.getResources().getDisplayMetrics().density;

        Logger.debug(logTag2, "DefaultRadioPlayerView", "w - " + deviceWidth + ", h - "
                + deviceHeight + ", densityDpi - " + deviceDPI + " , density - " + deviceDensity);
    }

    /**
     * Entry point for view
     *
     * @param context
     * @param attrs
     */
    public DefaultRadioPlayerView(Context context, AttributeSet attrs) {
        // Delegates with defStyleAttr 0.
        this(context, attrs, 0);
    }

    public View getOptionButton() {
        return optionButtonContainer;
    }

    @Override
    public View getNextButton() {
        return nextButtonContainer;
    }

    @Override
    public View getPrevButton() {
        return prevButtonContainer;
    }

    @Override
    public View getPlayPauseButton() {
        return playPauseContainer;
    }

    @Override
    public TextView getSongTitleView() {
        return songTitleView;
    }

    @Override
    public TextView getStationTitleView() {
        return stationTitleView;
    }

    @Override
    public TextView getArtistNameView() {
        return artistNameView;
    }

    @Override
    public TextView getAlbumTitleView() {
        return albumTitleView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mr_layout_default_player;
    }

    @Override
    public TextView getStationOrdinalView() {
        // This player has no ordinal view, so callers get null.
        return null;
    }

    public void setSongTitleView(TextView songTitleView) {
        this.songTitleView = songTitleView;
    }

    public void setArtistNameView(TextView artistNameView) {
        this.artistNameView = artistNameView;
    }

    public View getOptionsMenuView() {
        return optionButtonContainer;
    }

    /**
     * Shows or hides the skip count depending on the user's level.
     */
    public void updateSkipCountVisibility() {
        // Hidden only when user info exists and its level is negative, e.g. -1; a null user info
        // or level 0 shows the counter.
        UserInfo userInfo = SamsungLogin.getInstance().getUserInfo();

        if (userInfo != null && userInfo.getUserLevel() < 0) {
            skipCountView.setVisibility(GONE);
        } else {
            skipCountView.setVisibility(VISIBLE);
        }

    }

    @Override
    protected void updatePlayingUi(boolean isPlaying, boolean isLoading) {


            // Skipped when called before bindViews sets the icon; the image follows isPlaying
            // alone.
            if (playPauseIcon != null) {
                if (isPlaying) {
                    // Show the pause button
                    playPauseIcon.setImageResource(R.drawable.mr_btn_pause);
                } else {
                    // Show the play button
                    playPauseIcon.setImageResource(R.drawable.mr_btn_play);
                }
            }

    }

    @Override
    protected void bindViews(View parent) {

        // The option and play/pause icons are looked up inside their containers, so those
        // containers must be in the layout.
        optionButtonContainer = (ViewGroup) parent.findViewById(R.id.mr_option_button_container);

        optionImage = (ImageView) optionButtonContainer.findViewById(R.id.mr_btn_option_menu);

        playPauseContainer = (ViewGroup) parent
                .findViewById(R.id.mr_play_pause_button_container);

        playPauseIcon = (ImageView) playPauseContainer.findViewById(R.id.mr_btn_play_icon);

        nextButtonContainer = (ViewGroup) parent
                .findViewById(R.id.mr_skip_button_container);

        prevButtonContainer = (ViewGroup) parent
                .findViewById(R.id.mr_prev_button_container);

        skipCountView = (TextView) parent.findViewById(R.id.mr_skip_count);

        // Cleared before refilling so binding again does not add the same buttons twice.
        if (buttonList == null) {
            buttonList = new ArrayList<View>();
        }
        buttonList.clear();
        buttonList.add(optionButtonContainer);
        buttonList.add(playPauseContainer);
        buttonList.add(nextButtonContainer);
        buttonList.add(prevButtonContainer);



        // Next and previous start disabled after every bind.
        nextButtonContainer.setEnabled(false);
        prevButtonContainer.setEnabled(false);

    }

    @Override
    protected void dispatchEnableButton() {
        // While updates are disabled, this leaves the buttons unchanged; network or mode
        // changes set the flag back.
        if (enableButtonUpdate) {
            // Skip counter visibility first, then the base class's enabling, then the option image
            // for the current track.
            updateSkipCountVisibility();
            super.dispatchEnableButton();
            updateOptionImage(getCurrentTrack());
        } else {
            Logger.error(logTag2, "dispatchEnableButton", "do not update button!");
        }
    }

    /**
     * Disables the next button
     */
    public void disableNextButton() {
        View nextButton = getNextButton();
        // Null before bindViews has run.
        if (nextButton != null) {
            nextButton.setEnabled(false);
        }
    }

    @Override
    protected void updateContentDescriptions() {
        super.updateContentDescriptions();
        View optionButton = getOptionButton();
        if (optionButton != null) {
            // Adds a label for the option button on top of the base descriptions.
            optionButton.setContentDescription(getResources().getString(R.string.mr_accessibility_more_option));
        }

    }

    @Override
    protected void onButtonLayoutChanged(boolean showFourButton) {
        super.onButtonLayoutChanged(showFourButton);
        // -1 only as a start; both branches assign the dimensions, so a zero dimension is what
        // skips the resize loop while the bottom padding still applies.
        int size = -1;
        int margin = -1;

        if (showFourButton) {
            size = getResources().getDimensionPixelSize(R.dimen.mr_player_button_size_4_button);
            margin = getResources().getDimensionPixelSize(R.dimen.mr_player_margin_bottom_4_button);
        } else {
            size = getResources().getDimensionPixelSize(R.dimen.mr_player_button_size_3_button);
            margin = getResources().getDimensionPixelSize(R.dimen.mr_player_margin_bottom_3_button);
        }

        Logger.info(logTag2, "onButtonLayoutChanged", "previous - " + showFourButton + ", size - "
                + size + ", margin - " + margin);

        DisplayMetrics dMetrics = getResources().getDisplayMetrics();
        /* Returns current width of the device screen */
        int deviceWidth = dMetrics.widthPixels;
        /* Returns current height of the device screen */
        int deviceHeight = dMetrics.heightPixels;
        /* Returns current DPI of the device screen */
        int deviceDPI = dMetrics.densityDpi;
        /* Returns current density of the device screen */
        float deviceDensity = dMetrics.density;

        Logger.debug(logTag2, "onButtonLayoutChanged", "w - " + deviceWidth + ", h - "
                + deviceHeight + ", densityDpi - " + deviceDPI + " , density - " + deviceDensity);

        if (size > 0) {

            for (View view : buttonList) {

                int padding = 0;

                ViewGroup.LayoutParams param = view.getLayoutParams();
                if (showFourButton) {
                    // Only buttons that already have a left margin get the four-button one; a
                    // button at 0 keeps 0. The cast requires margin-capable params on each
                    // container.
                    if (((ViewGroup.MarginLayoutParams) param).leftMargin != 0) {
                        ((ViewGroup.MarginLayoutParams) param).leftMargin = getResources()
                                .getDimensionPixelSize(R.dimen.mr_player_margin_left_4_button);
                    }

                    // Three-button mode leaves padding at 0, so the views keep whatever padding
                    // they had.
                    padding = getResources().getDimensionPixelSize(R.dimen.mr_player_padding_4_button);

                }

                // Buttons are square: both sides take the same size.
                param.width = size;
                param.height = size;

                if (padding != 0) {
                    // Padding is set to the four-button value, so repeated four-button layout
                    // changes keep it the same.
                    view.setPadding(padding, padding, padding, padding);
                }
                // Setting the params again is what makes the change take effect in layout.
                view.setLayoutParams(param);

            }
        }

        // Sets only bottom padding, zeroing the view's left, top and right padding.
        this.setPadding(0, 0, 0, margin);

    }

    @Override
    protected void onMetaChanged(Station station, Track track) {
        super.onMetaChanged(station, track);
        // Runs after the base update so the option button reflects the new track.
        updateOptionMenu(track);
    }

    protected void updateOptionMenu(Track track) {
        // A null track is logged and leaves the option button as it was.
        if (track == null) {
            Logger.error(logTag2, "updateOptionMenu", "track is null");
        } else {

            updateOptionImage(track);

            // Offline, the option button is always enabled; online it is enabled only for track
            // types other than "1" and "2" with network available, e.g. type "3" online enables
            // it, type "1" disables it.
            if (OfflineManager.getInstance().isOfflineMode()) {
                optionButtonContainer.setEnabled(true);
            } else {
                if (!"1".equals(track.getTrackType()) && !"2".equals(track.getTrackType())
                        && NetworkUtils.isNetworkAvailable()) {
                    optionButtonContainer.setEnabled(true);
                } else {
                    optionButtonContainer.setEnabled(false);
                }
            }

        }
    }

    private void updateOptionImage(Track track) {
        // Tablets and an unbound view are left alone.
        if (!MusicRadioFeature.getInstance().isTablet() && optionImage != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) optionImage
                    .getLayoutParams();
            // Purchasable "2" picks the free-options image; both sides use a width dimension, so
            // the image is square in either case.
            if (track != null && "2".equals(track.getPurchasable())) {
                params.height = getResources()
                        .getDimensionPixelSize(R.dimen.mr_option_free_image_width);
                params.width = getResources()
                        .getDimensionPixelSize(R.dimen.mr_option_free_image_width);
                optionImage.setImageResource(R.drawable.mr_btn_free_options);
            } else {
                params.height = getResources().getDimensionPixelSize(R.dimen.mr_option_image_width);
                params.width = getResources().getDimensionPixelSize(R.dimen.mr_option_image_width);
                optionImage.setImageResource(R.drawable.mr_btn_options);
            }
            optionImage.setLayoutParams(params);
        }
    }

    /**
     * dispatchEnableButton does nothing but log while this is false.
     */
    public void setEnableButtonUpdate(boolean enableButtonUpdate) {
        this.enableButtonUpdate = enableButtonUpdate;
    }

    @Override
    public void onNextButtonUpdated(String stationId, String trackId, boolean userIsAllowedToSkip,
            int skipsRemaining) {
        super.onNextButtonUpdated(stationId, trackId, userIsAllowedToSkip, skipsRemaining);

        Logger.info(logTag2, "onNextButtonStateChanged", "is called");

        // The counter text updates on every call, even when an id is null.
        skipCountView.setText(String.valueOf(skipsRemaining));

        // E.g. station A with 1 skip left then A with 0 opens it; A with 0 again does not, nor
        // does switching to B at 0.
        if (stationId != null && trackId != null) {
            // Show the upgrade dialog when the last skip on the same station is used
            if (stationId.equals(lastStationId) && lastNextCount != 0 && skipsRemaining == 0) {

                Activity activity = (Activity) context;
                FragmentManager fm = activity.getFragmentManager();
                // An existing fragment tagged "dialog" prevents adding another.
                DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("dialog");

                if (dialog == null) {
                    UpgradeToPremiumDialog dialogUpgrade = new UpgradeToPremiumDialog();
                    try {
                        FragmentTransaction ft = fm.beginTransaction();

                        ft.add(dialogUpgrade, "UPGRADE_TO_PREMIUM_DIALOG_FRAGMENT_TAG");
                        // commitAllowingStateLoss lets the add go through even after the activity
                        // saved its state; an IllegalStateException from the transaction is logged
                        // instead of thrown.
                        ft.commitAllowingStateLoss();
                    } catch (IllegalStateException e) {
                        Logger.logException(logTag2, "onNextButtonStateChanged", e.getMessage(), e);
                    }
                } else {
                    Logger.debug(logTag2, "onNextButtonStateChanged", "dialog is not null");
                }
            }
            // Recorded only when both ids are present, after the check has read the previous
            // values.
            lastStationId = stationId;
            lastNextCount = skipsRemaining;
        } else {
            Logger.debug(logTag2, "onNextButtonStateChanged", "stationId or trackId is null");
        }
    }

    @Override
    public void onNetworkStateChanged(NetworkInfo networkInfo, NetworkInfo.State state) {

        // Set before super runs, so any button dispatch inside it is not blocked.
        if (OfflineManager.getInstance().isOfflineMode()) {
            setEnableButtonUpdate(true);
        }

        super.onNetworkStateChanged(networkInfo, state);
        updateOptionMenu(getCurrentTrack());
    }

    @Override
    public void onModeChanged(boolean offlineMode, Station station) {
        Logger.info(logTag2, "onModeChanged", "update button");
        // Every mode change re-enables button updates before refreshing the option menu and
        // calling the base handler.
        setEnableButtonUpdate(true);
        updateOptionMenu(getCurrentTrack());
        super.onModeChanged(offlineMode, station);
    }

}
