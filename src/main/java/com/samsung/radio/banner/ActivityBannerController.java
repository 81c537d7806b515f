/*
 * Decides whether and when the main screen shows a tip banner or a sign-in banner, and swaps the
 * chosen fragment into the mr_tips_drawer container. The constructor asks BannerTipStore for the
 * next pending tip and passes it to the host's showBanner. showBanner then gates the request on
 * offline mode, accessibility and host state before counting the tip and committing a
 * TipBannerFragment. showMandatorySigninBanner instead undoes the count of any tip on screen and
 * closes it. It then hands off to a base-class wait thread that commits a BannerFragment on the
 * main looper once the screen is free. Both paths record the committed fragment so the base-class
 * queries act on it.
 */
package com.samsung.radio.banner;

import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.accessibility.AccessibilityManager;

import com.samsung.radio.cn.R;
import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.fragment.IBannerFragment;
import com.samsung.radio.fragment.dialog.OKDialog;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

/**
 * Controller for the application main screen tool tips
 */
public class ActivityBannerController extends BannerController {

    private static final String TAG = ActivityBannerController.class.getSimpleName();
    private Context appContext;
    private Host host;
    /**
     * Static, so every instance runs its host checks and fragment commits in showBanner under the
     * same monitor.
     */
    private static final Object LOCK2 = new Object();
    /**
     * Read only by showBanner; while it stays false, each tip that passes the host checks has its
     * BannerTipStore counter bumped before it is committed.
     */
    private boolean initialized;
    /**
     * Last banner type handed to a fragment by either show path; showMandatorySigninBanner reads
     * it to decide which counter to undo.
     */
    private MusicRadioConstants.Banner currentBanner;
    /**
     * The fragment most recently committed, returned by getBannerFragment so the base-class status
     * and close methods reach it; null until the first commit.
     */
    private IBannerFragment bannerFragment = null;
    
    /**
     * Creates the controller and asks the host to show the next pending banner, if any.
     */
    public ActivityBannerController(Context context, Host host, boolean isTablet) {
        super(host);
        // Keeps the application context, so the controller does not hold on to the caller's
        // activity.
        this.appContext = context.getApplicationContext();
        this.initialized = false;
        this.host = host;
        // A null result means no tip is due, and the host is not called.
        MusicRadioConstants.Banner toShow = BannerTipStore
                .nextBanner(this.appContext, isTablet);
        Logger.debug(TAG, "onCreate", "Banner: " + toShow + ", airView: " + isTablet);
        if (toShow != null) {
            this.host.showBanner(toShow);
        }
    }

    /**
     * Sets the banner and shows it on the UI when the host is ready for it.
     */
    public void showBanner(MusicRadioConstants.Banner banner) {
        AccessibilityManager am = (AccessibilityManager)appContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Nothing is shown while offline or while an accessibility service is enabled; the request
        // is dropped, not queued.
        if (OfflineManager.getInstance().isOfflineMode() || am.isEnabled()) {
            Logger.debug(TAG, "showBanner", "Offline mode Enabled or AccessibilityManager Enabled ");
        } else {
            synchronized (LOCK2) {
                // Every condition must hold: host visible, drawer hidden, no banner already shown,
                // exhibition panel collapsed, no loading indicator, a dial fragment present and
                // not dialing, and no OK dialog. If any fails, the banner is simply not shown on
                // this call.
                if (host.isHostVisible() &&
                        !host.isMenuDrawerShowing() &&
                        !isBannerShown() &&
                        !host.isExhibitionPanelExpanded() &&
                        !host.isLoadingShown() &&
                        host.getDialFragment() != null &&
                        !host.getDialFragment().isDialing() &&
                        !OKDialog.isDialogShowing()) {
                    currentBanner = banner;
                    if (!initialized) {
                        // Only the four tip types are counted here. Any other type, including the
                        // sign-in ones, throws before a transaction starts, with currentBanner
                        // already overwritten, so sign-in banners must go through
                        // showMandatorySigninBanner.
                        switch (banner) {
                            case SHOW_DIAL_TIP:
                                BannerTipStore.incrementShowDialTip();
                                break;
                            case CUSTOMIZE_STATION_TIP:
                                BannerTipStore.incrementCustomizeStationTip();
                                break;
                            case CUSTOMIZE_DIAL_TIP:
                                BannerTipStore.incrementCustomizeDialTip();
                                break;
                            case ADD_ARTISTS_TIP:
                                BannerTipStore.incrementAddArtistsTip();
                                break;
                            default:
                                throw new IllegalArgumentException(
                                        "Unrecognized banner type: " + banner);
                        }
                    }
                    FragmentTransaction ft = host.getFragmentManager2().beginTransaction();
                    Bundle bannerData = new Bundle();
                    switch (currentBanner) {
                        case SHOW_DIAL_TIP:
                        case CUSTOMIZE_STATION_TIP:
                        case CUSTOMIZE_DIAL_TIP:
                        case ADD_ARTISTS_TIP:
                            // The fragment reads the type back from this BANNER_KEY argument in
                            // its onCreateView.
                            bannerData.putSerializable("BANNER_KEY", currentBanner);
                            TipBannerFragment tipFragment = new TipBannerFragment();
                            tipFragment.setArguments(bannerData);
                            bannerFragment = tipFragment;
                            ft.replace(R.id.mr_tips_drawer, tipFragment);
                            // commitAllowingStateLoss lets the replace go through even after the
                            // activity has saved its state, where plain commit would throw;
                            // onBannerShown is sent right after the commit is queued.
                            ft.commitAllowingStateLoss();
                            host.onBannerShown();
                            break;
                        default:
                            throw new IllegalArgumentException(currentBanner
                                    + " not recognized as a valid Banner enum.");
                    }
                }
            }
        }
    }

    /**
     * Show mandatory signin banner and close current banner if it's exist.
     */
    public void showMandatorySigninBanner(final MusicRadioConstants.Banner banner) {
        AccessibilityManager am = (AccessibilityManager)appContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Same gate as showBanner: offline mode or an enabled accessibility service drops the
        // request.
        if (OfflineManager.getInstance().isOfflineMode() || am.isEnabled()) {
            Logger.debug(TAG, "showMandatorySigninBanner",
                    "Offline mode Enabled or AccessibilityManager Enabled ");
        } else {
            // A tip on screen has its counter decremented, reversing the increment made when it
            // was shown, so the interrupted tip stays due; a sign-in banner on screen changes no
            // counter. An unknown type throws before anything is closed.
            if (isBannerShown()) {
                switch (currentBanner) {
                    case SHOW_DIAL_TIP:
                        BannerTipStore.decrementShowDialTip();
                        break;
                    case CUSTOMIZE_STATION_TIP:
                        BannerTipStore.decrementCustomizeStationTip();
                        break;
                    case CUSTOMIZE_DIAL_TIP:
                        BannerTipStore.decrementCustomizeDialTip();
                        break;
                    case ADD_ARTISTS_TIP:
                        BannerTipStore.decrementAddArtistsTip();
                        break;
                    case EVERYTIME_LAUNCH_SIGNIN_TIP:
                    case CREATE_PERSONAL_STATION_SIGNIN_TIP:
                    case ADD_FAVORITE_STATION_SIGNIN_TIP:
                    case EVERY_30MIN_SIGNIN_TIP:
                        break;
                    default:
                        throw new IllegalArgumentException(currentBanner
                                + " not recognized as a valid Banner enum.");
                }
                // The wait thread below keeps polling while isBannerShown is true, so the sign-in
                // banner opens only after this one reports itself closed.
                closeBanner2();
            }
            Logger.debug(TAG, "showMandatorySigninBanner", "Mandatory signin banner will show.");
            openMandatorySigninBanner(banner);
        }
    }

    private void openMandatorySigninBanner(final MusicRadioConstants.Banner banner) {
        // The BannerOpenWaitThread polls off the main thread until the drawer is closed, no banner
        // is shown and the exhibition panel is collapsed. It then posts to this main-looper
        // handler, so the fragment work below runs on the UI thread.
        this.new BannerOpenWaitThread(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The account is checked again at delivery time because the wait may be long; a
                // non-null account name means the user signed in meanwhile, and nothing is shown.
                if (ToastHelper.getSamsungAccountName() != null) {
                    Logger.debug(TAG, "openMandatorySigninBanner",
                            "SA was signed while waiting showing banner.");
                } else {
                    currentBanner = banner;
                    FragmentTransaction ft = host.getFragmentManager2().beginTransaction();
                    Bundle bannerData = new Bundle();
                    switch (currentBanner) {
                        // Tip types are accepted but commit nothing here, though currentBanner has
                        // already been set to them.
                        case SHOW_DIAL_TIP:
                        case CUSTOMIZE_STATION_TIP:
                        case CUSTOMIZE_DIAL_TIP:
                        case ADD_ARTISTS_TIP:
                            break;
                        case EVERYTIME_LAUNCH_SIGNIN_TIP:
                        case CREATE_PERSONAL_STATION_SIGNIN_TIP:
                        case ADD_FAVORITE_STATION_SIGNIN_TIP:
                        case EVERY_30MIN_SIGNIN_TIP:
                            bannerData.putSerializable("BANNER_KEY",
                                    currentBanner);
                            // Sign-in types use BannerFragment, which builds its text from the
                            // BANNER_KEY type and replaces whatever is in mr_tips_drawer.
                            BannerFragment signinFragment = new BannerFragment();
                            signinFragment.setArguments(bannerData);
                            bannerFragment = signinFragment;
                            ft.replace(R.id.mr_tips_drawer, signinFragment);
                            ft.commitAllowingStateLoss();
                            host.onBannerShown();
                            Logger.debug(TAG, "showBanner", "Mandatory signin banner is shown");
                            break;
                        default:
                            throw new IllegalArgumentException(currentBanner
                                    + " not recognized as a valid Banner enum.");
                    }
                }
            }
        }).start();
    }

    @Override
    protected IBannerFragment getBannerFragment() {
        return bannerFragment;
    }
}
