/*
 * Runs the app's main screen: a drawer layout wraps the radio dial fragment, with a menu drawer at
 * the start edge, a tips/banner drawer at the end edge, and optional finetune and exhibition
 * sliding panels whose lock modes, alphas and positions are kept in step as any one of them moves.
 * Lifecycle methods register broadcast receivers, start a polling thread that waits for the dial
 * fragment and a user with a device id before deep links are handled, and run a timer that
 * refreshes notice banners while the screen is resumed. Results from the bound radio service
 * arrive through a remote callback and drive retry scheduling, country and update dialogs,
 * promotions and partner links. A request to jump to a drawer menu is stored in fields, consumed
 * when the drawer finishes opening, and cleared when it closes or settles shut. Most station and
 * genre callbacks are forwarded to the dial fragment, and many steps first ask a shared event-skip
 * helper whether the input should be dropped.
 */
package com.samsung.radio;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.samsung.radio.ad.AdInfoManager;
import com.samsung.radio.appboy.AppboyManager;
import com.samsung.radio.banner.ActivityBannerController;
import com.samsung.radio.banner.BannerController;
import com.samsung.radio.banner.NoticeBannerController;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.deeplink.DeepLinkHandler;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.CustomizeDialFragment;
import com.samsung.radio.fragment.FavoriteSongsDataCache;
import com.samsung.radio.fragment.FineTuningFragment;
import com.samsung.radio.fragment.GlobalMenuFragment;
import com.samsung.radio.fragment.OnJumpToDrawerMenuListener;
import com.samsung.radio.fragment.OnMyStationsModifiedListener;
import com.samsung.radio.fragment.OnStationRemovedListener;
import com.samsung.radio.fragment.PartnerApplication;
import com.samsung.radio.fragment.PlayHistoryFragment;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.fragment.TabletRadioDialFragment;
import com.samsung.radio.fragment.dialog.ErrorDialog;
import com.samsung.radio.fragment.dialog.ResetDialDialog;
import com.samsung.radio.fragment.ExhibitionFragment;
import com.samsung.radio.fragment.exhibition.IExhibitionCallback;
import com.samsung.radio.model.Artist;
import com.samsung.radio.model.Promotion;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.Track;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.offline.OfflineModeListener;
import com.samsung.radio.platform.device.DeviceInfo2;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.provider.database.GenreTable;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.PermissionHelper;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.view.widget.ExhibitionSlidingUpPanelLayout;
import com.samsung.radio.view.widget.FinetuneSlidingUpPanel;
import com.samsung.radio.view.widget.RadioSlidingUpPanelLayout;
import com.samsung.radio.view.widget.RestrictTouchableRelativeLayout;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main activity of MusicRadio.
 * <p>
 * Hosts the radio dial, the menu drawer, the tips drawer and the finetune / exhibition sliding panels.
 * </p>
 */
public class MusicRadioMainActivity extends MusicRadioMainUIActivity implements
        CustomizeDialFragment.OnGenreVisibilityListener, PlayHistoryFragment.OnStationPlayListener,
        OnMyStationsModifiedListener, FineTuningFragment.FineTuneSetting, BannerController.Host,
        OnJumpToDrawerMenuListener, TabletRadioDialFragment.OnDialMoveListener, IExhibitionCallback,
        OfflineModeListener {

    /**
     * Log tag; it is static so the static nested download receiver can use it too.
     */
    private static final String TAG = MusicRadioMainActivity.class.getSimpleName();

    /**
     * The drawer layout.
     */
    private DrawerLayout mDrawerLayout;

    /**
     * The Drawer toggle.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Polling thread started by onResume. Its own result handler or onDestroy sets this back to
     * null, so a non-null value means a wait is already running and onResume must not start a
     * second one.
     */
    private ServiceReadyThread mServiceReadyThread;

    /**
     * The finetune grab image.
     */
    private ImageView mImgFineTune;

    /**
     * The Context.
     */
    protected Context mContext;
    /**
     * Assigned in initViews only when the Finetune feature is supported, so it can stay null. Code
     * here treats isFinetuneAvailable() as "panel is open": collapse paths run when it is true and
     * expand paths when it is false.
     */
    private FinetuneSlidingUpPanel mFinetuneSlidingUpPanel;
    /**
     * Assigned in initViews only when the Exhibition feature is supported; it is the main content
     * container, which also hosts the exhibition fragment.
     */
    private ExhibitionSlidingUpPanelLayout mExhibitionSlidingUpPanel;
    /**
     * Top grab image from onSlidingPanelCreated; the exhibition slide listener fades it out as the
     * panel rises.
     */
    private View mExhibitionImageTop;
    /**
     * Bottom grab image from onSlidingPanelCreated; it is the panel's drag view, its grab bar
     * fades in as the panel rises, and the menu drawer slide moves it down.
     */
    private View mExhibitionImageBottom;
    /**
     * Banner controller that shows tips and notices in the end drawer. onCreate and onNewIntent
     * create one only when none exists and the NoticeBanner feature is off, so it may be null and
     * banner helpers check it first.
     */
    private BannerController mHandler;

    /**
     * Menu drawer panel.
     */
    private RelativeLayout mRightDrawer;

    /**
     * Drawer menu to be shown when the drawer is opened.
     */
    private DrawerMenu mJumpToDrawerMenu;

    /**
     * Hold the extra bundle from the menu item selected.
     */
    private Bundle mMenuExtraBundle;

    /**
     * True once the global menu has been placed while the drawer slides open. Prevents placing it again.
     */
    private boolean mLeftDrawerOpenPending = false;

    /**
     * Receivers are registered on the application context in onCreate, so onDestroy must
     * unregister them by hand and set them to null.
     */
    private LoginBroadcastReceiver mLoginReceiver;
    private NetworkChangeReceiver mNwReceiver;
    private RadioMainActivityReceiver mRadioMainReceiver;

    /**
     * Lock shared by onNoticesLoaded and onNoticesError so the timer and its task are created or
     * torn down as one pair.
     */
    private final Object timerLock = new Object();

    /**
     * Created together with refreshTimer in onNoticesLoaded and cancelled together in
     * onNoticesError; either being null makes onNoticesLoaded build a fresh pair.
     */
    private TimerTask refreshTask;
    private Timer refreshTimer;

    /**
     * Last promotion list received from the service; the VIEW_PROMOTION drawer jump reads its
     * link, and getPromotion hands it out.
     */
    private Promotion promotion;

    /**
     * Set through setDrawerOpenBlocked. It only stops setDrawerOpen(true); closing goes ahead, and
     * the user can still drag the drawer because that does not go through setDrawerOpen.
     */
    private boolean mIsDrawerOpenRestricted = false;

    /**
     * Set by the radio dial while it loads the station lists.
     */
    public boolean mIsLoadingStations = false;

    /**
     * Set by setCallbackManager; onActivityResult forwards two request codes to it only while it
     * is non-null.
     */
    private CallbackManager mCallbackManager;

    /**
     * Callback the superclass receives from getServiceResult. It branches on the request type,
     * then on responseType and result_code carried in the intent, to schedule retries, show
     * country or update dialogs, keep promotions or show partner links.
     */
    private IMusicRadioRemoteServiceCallback mMusicServiceResult = new IMusicRadioRemoteServiceCallback.Stub() {

        @Override
        public void onMusicServiceResult(int clientId, int requestType, Intent intent) {
            // Each branch below reads extras, so a null intent is logged and dropped.
            if (intent == null) {
                Logger.error(TAG, "mMusicServiceResult", "Intent is empty");
                return;
            }
            // Defaults matter: with no responseType the value is 1, which leads to the resultCode
            // switch, and with no result_code that is -1, which matches no case, so nothing
            // happens.
            int responseType = intent.getIntExtra("responseType", 1);
            int resultCode = intent.getIntExtra("result_code", -1);
            Logger.debug(TAG, "mMusicServiceResult", "reqType : " + requestType);
            // Only request types 2, 20, 8 and 9 are handled; any other type is ignored.
            switch (requestType) {
                case 2:
                case 20:
                    // For types 2 and 20, responseType 0 may trigger the cost-per-action step, 1
                    // is examined by resultCode, and any other value schedules a retry.
                    switch (responseType) {
                        case 0:
                            if (MusicRadioFeature.getInstance().isFeatureSupported(
                                    MusicRadioFeature.RadioFeature.CostPerAction)) {
                                actionCPA();
                            }
                            break;
                        case 1:
                            switch (resultCode) {
                                case 1001:
                                    // Result code 1001 asks the retry scheduler for retry 10009,
                                    // passing two true flags and a 4000 ms delay.
                                    ConnectionRetryScheduler.getInstance(MusicRadioApp.getAppContext()).scheduleRetry(10009,
                                            true, true, 4000L);
                                    break;
                                case 2001:
                                    // Result codes 2001 and 2003 both show the unsupported-country
                                    // dialog; 10006 shows the change-country dialog instead.
                                    showUnSupportedCountryDialog();
                                    break;
                                case 2003:
                                    showUnSupportedCountryDialog();
                                    break;
                                case 10006:
                                    showChangeCountryDialog();
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            // Any responseType other than 0 or 1 asks for retry 10002 with the
                            // same flags and 4000 ms delay.
                            ConnectionRetryScheduler.getInstance(MusicRadioApp.getAppContext()).scheduleRetry(10002, true,
                                    true, 4000L);
                            break;
                    }
                    break;
                case 8:
                case 9:
                    // For types 8 and 9 only responseType 0 does anything. The result may carry a
                    // promotion list or describe the radio package or the partner package.
                    if (responseType == 0) {
                        boolean hasUpdate = intent.getBooleanExtra("has_update", false);
                        String radioPackageName = intent.getStringExtra("radio_package_name");
                        String partnerPackageName = intent.getStringExtra("partner_package_name");
                        String packageName = intent.getStringExtra("package_name");
                        Promotion promotionList = (Promotion) intent.getParcelableExtra("promotion_list");
                        // A promotion list wins: it is stored and the switch ends, so the package
                        // checks below are skipped even if a package name is present.
                        if (promotionList != null) {
                            Logger.debug(TAG, "mMusicServiceResult", "Set promotion list.");
                            promotion = promotionList;
                            break;
                        }
                        // Radio package case. Example: has_update true, is_force false and the
                        // "don't show minor update" preference true gives no dialog and stores
                        // false; with is_force true the dialog shows whatever that preference
                        // says.
                        if (packageName != null && packageName.equals(radioPackageName)) {
                            boolean isForce;
                            if (hasUpdate) {
                                isForce = intent.getBooleanExtra("is_force", false);
                                if (isForce || !PreferencesHelper.getBoolean2(
                                        "com.samsung.radio.update.minor_update_popup_dont_show", false)) {
                                    showUpdateDialog(radioPackageName, isForce);
                                }
                            } else {
                                isForce = false;
                            }
                            // The force flag is written every time this branch runs; with no
                            // update it is written as false, which clears a true value left from
                            // before.
                            PreferencesHelper.putBoolean2("com.samsung.radio.milk.update.force", isForce);
                            break;
                        }
                        if (packageName != null && packageName.equals(partnerPackageName)) {
                            String packageVersion = intent.getStringExtra("package_version");
                            // Partner package case: the partner helper is set up with this
                            // activity and the reported store version before the dial is asked to
                            // show partner link icons, which the dial skips if it is not present.
                            PartnerApplication.getInstance().init(MusicRadioMainActivity.this);
                            PartnerApplication.getInstance().initStoreVersion(packageName, packageVersion);
                            RadioDialFragment fragment = getRadioDialFragment();
                            if (fragment != null) {
                                fragment.showPartnerLinkIcons();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers three receivers, clears any old menu back stack, and, once terms are accepted,
        // starts favourite-song caching, the banner controller and offline-mode listening.
        Logger.debug(TAG, "onCreate", "onCreate");
        super.onCreate(savedInstanceState);

        // The back-key listener map starts empty; onDestroy clears it again.
        m_backKeyListeners.clear();
        mContext = this;
        // The deep-link handler is bound to this activity here and released in onDestroy.
        DeepLinkHandler.getInstance().init(this);
        mLoginReceiver = new LoginBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.radio.account.ACTION_LOGIN_RESULT");
        // Login results; LoginBroadcastReceiver dismisses sign-in dialogs or leaves offline mode.
        BroadcastHelper.registerReceiver(getApplicationContext(), filter, mLoginReceiver);

        mNwReceiver = new NetworkChangeReceiver();
        IntentFilter filterNw = new IntentFilter();
        filterNw.addAction("com.samsung.radio.service.system_state_changed");
        // System state changes; NetworkChangeReceiver collapses the finetune panel on network
        // state 2.
        BroadcastHelper.registerReceiver(getApplicationContext(), filterNw, mNwReceiver);

        mRadioMainReceiver = new RadioMainActivityReceiver();
        IntentFilter filterRadio = new IntentFilter();
        filterRadio.addAction("com.samsung.radio.action_prefetch_for_ui");
        // UI prefetch completion; RadioMainActivityReceiver may open the guide dial settings.
        BroadcastHelper.registerReceiver(getApplicationContext(), filterRadio, mRadioMainReceiver);

        // Pop all items in the back stack before adding fragments.
        FragmentManager fragmentManager = getFragmentManager();
        // popBackStackImmediate pops at once, so the loop condition sees the new count each time
        // and ends with an empty stack; entries restored from an earlier instance would otherwise
        // sit above the dial.
        while (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
            Logger.debug(TAG, "onCreate", "onCreate BackStackEntryCount: " + fragmentManager.getBackStackEntryCount());
        }

        // Caching, banners, offline listening and the post-roll reset all wait until the terms
        // have been accepted.
        if (PreferencesHelper.getBoolean2("com.samsung.radio.service.terms_conditions_accepted", false)) {
            // Starts favorite songs caching on initialization
            FavoriteSongsDataCache.getInstance().startFavoriteSongsCaching(this);
            // The controller is built once; tabletMode is true if either the app check or the
            // feature check reports a tablet.
            if (mHandler == null
                    && !MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.NoticeBanner)) {
                boolean tabletMode = MusicRadioApp.isTablet(this) || MusicRadioFeature.getInstance().isTablet() ? true : false;
                mHandler = new ActivityBannerController(this, this, tabletMode);
            }

            // Registered only here under the terms check, while onDestroy removes this listener in
            // every case.
            OfflineManager.getInstance().addOfflineModeStateListener(this);
            // Clears the completed mark so this run can ask for a post-roll again;
            // onActivityResult sets it when request 601 returns 1000.
            AdInfoManager.getPostRollController().setPostRollCompleted(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The branches are checked in order and at most one runs: sign-in notification action,
        // foreground-signing extra, mandatory sign-in action, offline renewal extra.
        super.onNewIntent(intent);
        if (intent != null) {
            String action = intent.getAction();
            if ((action != null) && action.equals("com.samsung.radio.ACTION_SIGNIN_NOTIFICATION")
                    && ToastHelper.isSigninRequired()) {
                // The notification is shown only while the toast helper says sign-in is still
                // required; otherwise the later branches are tried.
                showSigninNotification();
            } else if (intent.getBooleanExtra("com.samsung.radio.NEED_FOREGROUND_SIGNING", false)) {
                Logger.info(TAG, "onNewIntent", "Do foreground signing.");
                // Asks for an access token while the activity is in the foreground.
                requestSAAccessToken();
            } else if ((action != null) && (action.equals("com.samsung.radio.ACTION_SHOW_MANDATORY_SIGNIN_DIALOG"))) {
                Logger.info(TAG, "onNewIntent", "checkMandatorySASignin is called");
                // The mandatory sign-in check may show a banner, so the controller is created
                // first if onCreate did not make one.
                if (mHandler == null
                        && !MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.NoticeBanner)) {
                    boolean tabletMode = MusicRadioApp.isTablet(MusicRadioMainActivity.this)
                            || MusicRadioFeature.getInstance().isTablet() ? true : false;
                    mHandler = new ActivityBannerController(this, this, tabletMode);
                }
                checkMandatorySASignin();
            } else if (intent.getBooleanExtra("com.samsung.radio.EXTRA_OFFLINE_RENEW_SUBSCRIPTION", false)) {
                Logger.info(TAG, "onNewIntent", "Show renew subscription popup.");
                // Shows the dialog for renewing the offline subscription.
                showRenewSubscriptionDialog();
            }

            // Replacing the stored intent makes later getIntent calls, in the polling thread's
            // handler and in onServiceConnected, see this intent rather than the launch intent.
            setIntent(intent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        // Sends the user back to the splash screen if permissions were revoked, starts the
        // deep-link wait if none is running, registers the offline download receiver, does a
        // pending data refresh and restarts the notice timer.
        Logger.debug(TAG, "onResume", "onResume");
        super.onResume();
        // Both the phone and the account permission groups must be granted; if either is missing
        // the splash activity is started and exit() is called.
        if (!PermissionHelper.hasPermissions(this, PermissionHelper.PermissionGroups.phonePermissions)
                || !PermissionHelper.hasPermissions(this, PermissionHelper.PermissionGroups.accountPermissions)) {
            startSplashActivity();
            exit();
        }

        // Only one polling thread at a time; the field is cleared when the thread reports back or
        // in onDestroy.
        if (mServiceReadyThread == null) {
            // The Handler is made here on the UI thread, so handleMessage runs on the main thread
            // even though the worker thread sends the message.
            mServiceReadyThread = new ServiceReadyThread(new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // When the deep link is handled, app start is logged with source "992", the
                    // intent is also passed to the manager's handler, and the stored intent is
                    // cleared so a later resume or service connection does not handle it again.
                    if (DeepLinkHandler.getInstance().handleDeepLink(MusicRadioMainActivity.this, getIntent(),
                            getRadioDialFragment(), getFragmentManager())) {
                        AnalyticsLogger.getInstance(getApplicationContext()).logAppStart("992");
                        AppboyManager.getHandler().handleIntent(MusicRadioMainActivity.this, getIntent());
                        setIntent(null);
                    }
                    // Cleared whether or not a deep link was handled, so the next resume polls
                    // again.
                    mServiceReadyThread = null;
                }
            });
            // The thread polls every 500 ms until the dial fragment and a user with a device id
            // exist.
            mServiceReadyThread.start();

        }

        // Registered on every resume and unregistered in onPause, so download toasts appear only
        // while this screen is in front.
        IntentFilter filterOffline = new IntentFilter();
        filterOffline.addAction("com.samsung.radio.service.ACTION_OFFLINE_STATION_SYNC_COMPLETED");
        filterOffline.addAction("com.samsung.radio.service.ACTION_OFFLINE_STATION_SYNC_NOTIFY");
        BroadcastHelper.registerReceiver(getApplicationContext(), filterOffline, offlinePlayDownloadReceiver);

        // Set in onServiceConnected; the refresh runs once on the next resume and then the flag is
        // cleared.
        if(mAppboyRefreshData) {
            AppboyManager.getHandler().refreshData(this);
            mAppboyRefreshData = false;
        }

        // Starts or keeps the notice refresh timer; onPause stops it through onNoticesError.
        onNoticesLoaded();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Routes results by request code; each code only acts on the result codes listed in its
        // branch.
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.warn(TAG, "onActivityResult", "requestCode: " + requestCode + ", resultCode: " + resultCode);

        // Codes 64206 and 64207 go to the callback manager and the method returns; if no manager
        // is set, the if-chain ends here and nothing else happens.
        if ((requestCode == 64206) || (requestCode == 64207)) {
            if(mCallbackManager != null) {
                mCallbackManager.onActivityResult(requestCode, resultCode, intent);
                return;
            }
        } else if (requestCode == 101) {
            // Request 101: the dial is told lyrics closed, and the tips drawer is reopened if a
            // banner is still shown.
            RadioDialFragment dialFragment = getRadioDialFragment();
            if (dialFragment != null) {
                dialFragment.lyricsClosed();
                if (mHandler != null && mHandler.isBannerShown()) {
                    onBannerShown();
                }
            }

            // Result 2 for request 101 opens the menu drawer; for request 501, result 1 closes it.
            if (resultCode == 2) {
                setDrawerOpen(true);
            }

        } else if (requestCode == 501) {
            if (resultCode == 1) {
                setDrawerOpen(false);
            }

        } else if (requestCode == 502) {
            // Request 502 is only logged.
            Logger.info(TAG, "onActivityResult", "SUBSCRIPTION_UPDATE_REQUEST_CODE");
        } else if (requestCode == 601) {
            Logger.info(TAG, "onActivityResult", "Post Roll result code : " + resultCode);
            // Request 601: 1000 marks the post-roll completed, 1001 finishes the activity, and
            // other results are only logged.
            if (resultCode == 1000) {
                AdInfoManager.getPostRollController().setPostRollCompleted(true);
            } else if (resultCode == 1001) {
                finish();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        // Stops the notice refresh timer and removes the offline download receiver before the
        // pause; onResume restores both.
        onNoticesError();
        BroadcastHelper.unregisterReceiver(getApplicationContext(), offlinePlayDownloadReceiver);
        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // Releases the deep-link handler, unregisters the three onCreate receivers, stops the
        // polling thread, saves the current notice id, dismisses the reset-dial dialog and clears
        // listeners and pending handler work.
        DeepLinkHandler.getInstance().release();

        if (mLoginReceiver != null) {
            BroadcastHelper.unregisterReceiver(getApplicationContext(), mLoginReceiver);
            mLoginReceiver = null;
        }
        if (mNwReceiver != null) {
            BroadcastHelper.unregisterReceiver(getApplicationContext(), mNwReceiver);
            mNwReceiver = null;
        }
        if (mRadioMainReceiver != null) {
            BroadcastHelper.unregisterReceiver(getApplicationContext(), mRadioMainReceiver);
            mRadioMainReceiver = null;
        }
        // Device registration is logged on teardown only once terms are accepted.
        if (PreferencesHelper.getBoolean2("com.samsung.radio.service.terms_conditions_accepted", false)) {
            AnalyticsLogger.getInstance(getApplicationContext()).logDeviceRegister();
        }

        // With the count at 0 the polling loop ends at its next check, and because run sends its
        // message only while the count is above 0, no deep-link message follows.
        if (mServiceReadyThread != null) {
            mServiceReadyThread.setRetryCount(0);
            mServiceReadyThread = null;
        }

        // Only a notice controller has a target notice id; a non-null id is saved in preferences.
        if (mHandler instanceof NoticeBannerController) {
            String noticeId = ((NoticeBannerController) mHandler).getTargetNoticeId();
            if (noticeId != null) {
                PreferencesHelper.putString2("com.samsung.radio.tips.notice_id", noticeId);
            }
        }

        FragmentManager fragmentManager = getFragmentManager();
        DialogFragment resetDialDialog = (DialogFragment) fragmentManager
                .findFragmentByTag("RESET_DIAL_DIALOG_FRAGMENT_TAG");
        if (resetDialDialog != null) {
            // Dismissed allowing state loss, since state has been saved by the time the activity
            // is destroyed.
            resetDialDialog.dismissAllowingStateLoss();
        }
        OfflineManager.getInstance().removeOfflineModeStateListener(this);

        m_backKeyListeners.clear();

        super.onDestroy();
        // Runs after super.onDestroy; a null token removes every pending callback and message,
        // including the delayed banner runnables from showBanner, showBannerDelayed and
        // refreshBanner.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sets the finetune panel expanded/collapsed state.
     * 
     * @param expand
     *            True to expand the finetune panel; False to collapse the finetune panel.
     * @return True if the panel state was changed, otherwise False.
     */
    public boolean setFinetunePanelExpanded(boolean expand) {
        // Expanding is done only when the panel reports not available (closed): a shown banner is
        // hidden first, then the panel expands. Collapsing is done only when it reports available
        // (open).
        if (mFinetuneSlidingUpPanel != null) {
            if (expand) {
                if (!mFinetuneSlidingUpPanel.isFinetuneAvailable()) {
                    if (isBannerShown()) {
                        dismissBanner();
                    }
                    mFinetuneSlidingUpPanel.expandPanel();
                    return true;
                }
            } else {
                if (mFinetuneSlidingUpPanel.isFinetuneAvailable()) {
                    mFinetuneSlidingUpPanel.collapsePanel();
                    return true;
                }
            }
        }

        // False when the panel does not exist or is already in the requested state, so callers can
        // tell whether anything moved.
        return false;
    }

    /**
     * Shows the finetune panel.
     */
    public void showFinetunePanel() {
        if (mFinetuneSlidingUpPanel != null) {
            // No-op when the Finetune feature is off and the panel was never found.
            mFinetuneSlidingUpPanel.showPanel();
        }
    }

    /**
     * Collapses the finetune panel.
     */
    public void collapseFinetunePanel() {
        if (mFinetuneSlidingUpPanel != null) {
            mFinetuneSlidingUpPanel.collapsePanel();
        }
    }

    /**
     * Reset the finetune sliding panel.
     */
    public void resetFinetunePanel() {
        if (mFinetuneSlidingUpPanel != null) {
            // Ends the panel's current slide.
            mFinetuneSlidingUpPanel.finishSlide();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.radio.fragment.exhibition.IExhibitionCallback#expandExhibition()
     */
    @Override
    public void expandExhibition() {
        // Blurs and hides the dial and hides any banner before the panel expands. The banner comes
        // back from the collapse listener, not from collapseExhibition.
        if (mExhibitionSlidingUpPanel != null) {
            final RadioDialFragment fragment = getRadioDialFragment();
            if (fragment != null) {
                fragment.hideDialAndWallpaerBlur(true);
            }

            if (mHandler != null) {
                mHandler.notifyBannerHidden();
            }

            mExhibitionSlidingUpPanel.expandPane();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.radio.fragment.exhibition.IExhibitionCallback#collapseExhibition()
     */
    @Override
    public void collapseExhibition() {
        if (mExhibitionSlidingUpPanel != null) {
            final RadioDialFragment fragment = getRadioDialFragment();
            if (fragment != null) {
                // Unblurs the dial before collapsing; the collapse listener then resets locks,
                // sliding and the banner.
                fragment.hideDialAndWallpaerBlur(false);
            }

            mExhibitionSlidingUpPanel.collapsePane();
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.radio.fragment.exhibition.IExhibitionCallback#setExhibitionSlideEnabled(boolean,
     * boolean)
     */
    @Override
    public void setExhibitionSlideEnabled(boolean enabling, boolean isAudioInterruption) {
        // Enables or disables dragging the exhibition panel, and runs or cancels the grab hint
        // animation to match.
        Logger.debug(TAG, "setExhibitionSlideEnabled", "Enabling : " + enabling + ", Audio interruption : "
                + isAudioInterruption);
        if (mExhibitionSlidingUpPanel != null) {
            ExhibitionFragment fragment = getExhibitionFragment();
            if (fragment != null) {
                // With no exhibition items, dragging is turned off and the method returns before
                // the audio-interruption flag is updated.
                if (!fragment.isExhibitionItemExist()) {
                    Logger.debug(TAG, "setExhibitionSlideEnabled", "No exhibition items >> Disabled");
                    mExhibitionSlidingUpPanel.setSlidingEnabled(false);
                    return;
                }
                // The grab hint runs only when enabling and the panel is not expanded; in every
                // other case it is cancelled.
                if (enabling && !mExhibitionSlidingUpPanel.isExpanded()) {
                    fragment.runGrabAnimation();
                } else {
                    fragment.cancelGrabAnimation();
                }
            }
            // Disabling while expanded collapses the panel instead of turning dragging off; the
            // collapse listener then decides dragging from offline mode, network and the audio
            // flag.
            if (!enabling && mExhibitionSlidingUpPanel.isExpanded()) {
                collapseExhibition();
            } else {
                mExhibitionSlidingUpPanel.setSlidingEnabled(enabling);
            }
            // Recorded after the enable step; the collapse listener reads it to keep the menu
            // drawer locked and dragging off during an interruption.
            mExhibitionSlidingUpPanel.setAudioInterrupted(isAudioInterruption);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.radio.fragment.exhibition.IExhibitionCallback#onSlidingPanelCreated(android.view
     * .View, android.view.View, int)
     */
    @Override
    public void onSlidingPanelCreated(View imgTop, View imgBottom, int initPoint) {
        // The images are stored before the panel is set up because the slide listener and the menu
        // drawer slide both change them.
        mExhibitionImageTop = imgTop;
        mExhibitionImageBottom = imgBottom;
        if (mExhibitionSlidingUpPanel != null) {
            mExhibitionSlidingUpPanel.setActivity(this);
            mExhibitionSlidingUpPanel.setDragView(mExhibitionImageBottom);
            // The anchor comes from the panel's own init point and the collapsed height from
            // initPoint; the fade colour is fully transparent ARGB, so nothing behind the panel is
            // dimmed.
            mExhibitionSlidingUpPanel.setAnchorPoint(mExhibitionSlidingUpPanel.getInitPoint());
            mExhibitionSlidingUpPanel.setCoveredFadeColor(0x00000000);
            mExhibitionSlidingUpPanel.setPanelHeight(initPoint);
        }
        Logger.info(TAG, "onSlidingPanelCreated", "Created");
    }

    /**
     * Determines if the exhibition panel is open.
     * 
     * @return {@code true} if exhibition panel is open; otherwise, {@code false}.
     */
    public boolean isExhibitionPanelOpen() {
        // Counts as open when expanded, or when resting at the anchor; being at the anchor while
        // still dragging does not count.
        return (mExhibitionSlidingUpPanel != null)
                && (mExhibitionSlidingUpPanel.isExpanded() || (mExhibitionSlidingUpPanel.isAnchored() && !mExhibitionSlidingUpPanel.isDragging()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // If the back stack could not be popped, close the open panels before leaving.
        boolean isBackProcessed = true;
        // isBackProcessed starts true, so if popping throws, the back press counts as handled and
        // no panel, post-roll or exit step runs.
        try {
            isBackProcessed = getFragmentManager().popBackStackImmediate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With nothing to pop: an open finetune panel collapses first, else an open exhibition
        // panel collapses with the dial unblurred, else the post-roll is shown or the default back
        // action runs.
        if (!isBackProcessed) {
            if (mFinetuneSlidingUpPanel != null && mFinetuneSlidingUpPanel.isFinetuneAvailable())
                mFinetuneSlidingUpPanel.collapsePanel();
            else if (isExhibitionPanelOpen()) {
                if (mExhibitionSlidingUpPanel != null) {
                    RadioDialFragment fragment = getRadioDialFragment();
                    if (fragment != null) {
                        fragment.hideDialAndWallpaerBlur(false);
                    }
                    mExhibitionSlidingUpPanel.collapsePane();
                }
            } else {
				// Check if PostRoll is required?
                if (AdInfoManager.getPostRollController().isPostRollRequired()) {
                    // A required post-roll is shown instead of leaving; its result comes back as
                    // request 601 in onActivityResult.
                    showPostRoll();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before initViews has found the drawer views, keys go straight to the default handling
        // and are reported as handled.
        if (mRightDrawer == null || mDrawerLayout == null) {
            Logger.debug(TAG, "onKeyDown", "mDrawer = null ");
            super.onKeyDown(keyCode, event);
            return true;
        }
        Logger.debug(TAG, "onKeyDown", "onKeyDown mDrawer.getRight(): " + mRightDrawer.getRight());
        // With two back-stack entries the skip helper is asked for touch and then click skipping
        // with a 500 ms window; otherwise only click skipping with 100 ms. A true answer consumes
        // the key.
        if (getFragmentManager().getBackStackEntryCount() == 2) {
            if (EventSync.getInstance().applySkipMode(mDrawerLayout, 500, EventSync.SkipMode.SKIP_TOUCH_MODE)) {
                Logger.debug(TAG, "onKeyDown", "getBackStackEntryCount() 2: "
                        + getFragmentManager().getBackStackEntryCount());
                return true;
            } else if (EventSync.getInstance().applySkipMode(mDrawerLayout, 500, EventSync.SkipMode.SKIP_CLICK_MODE)) {
                return true;
            }
        } else {
            if (EventSync.getInstance().applySkipMode(mDrawerLayout, 100, EventSync.SkipMode.SKIP_CLICK_MODE)) {
                return true;
            }
        }

        Logger.debug(TAG, "onKeyDown", "onKeyDown");
        // The menu key toggles the menu drawer unless the dial's current track type is "1" or "2",
        // which shows the interruption message instead.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            final RadioDialFragment fragment = getRadioDialFragment();
            String currentTrackType = null;
            if (fragment != null) {
                currentTrackType = fragment.getCurrentTrackType();
            }
            if ("1".equals(currentTrackType) || "2".equals(currentTrackType)) {
                ToastHelper.showToast(this, R.string.mr_interruption_disable_msg, 1000);
            } else if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                setDrawerOpen(false);

            } else {
                setDrawerOpen(true);
            }
        }

        // The back key is offered to registered listeners first, then closes the menu drawer,
        // before default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            boolean hasHandled = false;

            // Every listener is called, even after one returns true; any true answer consumes the
            // key once all have run.
            if (m_backKeyListeners != null && m_backKeyListeners.size() > 0) {
                for (int hashcode : m_backKeyListeners.keySet()) {
                    if (m_backKeyListeners.get(hashcode).onBackKeyPressed()) {
                        hasHandled = true;
                    }
                }
                if (hasHandled) {
                    return true;
                }
            }

            // Closes the drawer only when the back stack holds exactly one entry; with more
            // entries the key goes to default handling.
            if (mDrawerLayout.isDrawerOpen(Gravity.START) && getFragmentManager().getBackStackEntryCount() == 1) {
                mDrawerLayout.closeDrawer(Gravity.START);
                return true;
            }
        }

        // On tablet builds the volume keys adjust the dial's volume seek bar and are consumed;
        // without a dial fragment they fall through to default handling.
        if (MusicRadioFeature.getInstance().shouldHaveTabletFeature()
                && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            RadioDialFragment fragment = getRadioDialFragment();
            if (fragment != null) {
                fragment.displayVolumeSeekWithKeycode(keyCode);
                return true;
            }

        }
        return super.onKeyDown(keyCode, event);

    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.radio.fragment.OnJumpToDrawerMenuListener#onJumpToDrawerMenuRequested(com.samsung
     * .radio.fragment.OnJumpToDrawerMenuListener.DrawerMenu, android.os.Bundle)
     */

    @Override
    public void onJumpToDrawerMenuRequested(final DrawerMenu menu, Bundle extra) {
        // Pop any back state to "clear" the menu
        final FragmentManager fm = getFragmentManager();
        // Clears the drawer's screens so the requested menu replaces whatever was shown.
        while (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        }
        // The drawer is widened to the menu width; onDrawerStateChanged puts back the normal width
        // once the drawer settles fully closed.
        ViewGroup.LayoutParams params = mRightDrawer.getLayoutParams();
        params.width = (int) getResources().getDimension(R.dimen.mr_drawer_menu_width);
        mRightDrawer.setLayoutParams(params);

        // Consumed by onDrawerOpened, which builds the requested screen, and cleared when the
        // drawer closes.
        mJumpToDrawerMenu = menu;
        mMenuExtraBundle = extra;
        setDrawerOpen(true);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.radio.fragment.OnJumpToDrawerMenuListener#isMenusDrawerVisible()
     */

    @Override
    public boolean isMenusDrawerVisible() {
        // Visible includes partly open, unlike isDrawerOpen.
        return mDrawerLayout.isDrawerVisible(Gravity.START);
    }

    /*
     * (non-Javadoc)
     * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName,
     * android.os.IBinder)
     */

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Reacts only when the radio service or remote client connects: signs in, retries a failed
        // prefetch, sends online requests, shows a signed-out dialog or sign-in notification, logs
        // app start once and asks for a data refresh.
        super.onServiceConnected(className, service);
        // Connections of any other class are only logged.
        if ((className != null)
                && (className.getClassName().equals(MusicRadioService.class.getName()) || className.getClassName()
                        .equals(MusicRadioRemoteClient.class.getName()))) {
            Logger.debug(TAG, "onServiceConnected", "Radio Srv is connected => " + className);
            // Sign-in waits until the tutorial's "don't show" preference is set; otherwise the
            // tutorial does it.
            if (PreferencesHelper.getBoolean2("com.samsung.radio.fragment.tutorial_dont_show", false)) {
                // do login
                doForegroundSigning();
            } else {
                Logger.info(TAG, "onServiceConnected",
                        "Do not request signing because it will be progressed on Tutorial page.");
            }

            if (mMusicRadioServiceHelper.isBound()) {
                // The cold-start prefetch is retried only when the last one failed and none is in
                // flight; the failed flag is cleared only if the retry call returns 0 or more.
                if (PreferencesHelper.getBoolean2("com.samsung.radio.prefetch.manager.prefetch_failed", false)
                        && !PreferencesHelper.getBoolean2("com.samsung.radio.prefetch.manager.prefetch_is_requesting", false)) {
                    // Retry the cold start prefetch because the previous one failed.
                    if(mMusicRadioServiceHelper.doColdStartPrefetch(-1) >= 0){
                        PreferencesHelper.putBoolean2("com.samsung.radio.prefetch.manager.prefetch_failed", false);
                    }
                }
            }

            // Online only requests.
            boolean isOffline = OfflineManager.getInstance().isOfflineMode();
            // Notices, store data and subscription status are requested only while bound and not
            // in offline mode.
            if(mMusicRadioServiceHelper.isBound() && !isOffline) {
                mMusicRadioServiceHelper.requestNotice(mMusicServiceAppID);
                mMusicRadioServiceHelper.getStoreData(mMusicServiceAppID);
                mMusicRadioServiceHelper.checkSubscriptionUser(mMusicServiceAppID);
            }

            // Display a dialog if the samsung account was signed out.
            if (mMusicRadioServiceHelper.getSamsungAccount() == null
                    && PreferencesHelper.getBoolean2("com.samsung.mdl.account.signedout", false)) {
                // The signed-out flag is cleared before the dialog is shown, so it appears once
                // per sign-out; its tag lets the login receiver dismiss it.
                PreferencesHelper.putBoolean2("com.samsung.mdl.account.signedout", false);
                Bundle bundle = new Bundle();
                bundle.putInt("ERROR_TITLE_RES_ID_KEY", R.string.mr_samsung_account_removed_title);
                bundle.putInt("ERROR_MESSAGE_RES_ID_KEY", R.string.mr_logged_out_msg);
                ErrorDialog.show(bundle, getFragmentManager(), "com.samsung.mdl.account.signedout");
            }

            Intent intent = getIntent();
            // With no pending sign-in notification, a terms-accepted user gets the login
            // notification through the helper.
            if ((intent != null) && "com.samsung.radio.ACTION_SIGNIN_NOTIFICATION".equalsIgnoreCase(intent.getAction())
                    && ToastHelper.isSigninRequired()) {
                showSigninNotification();
            } else if (PreferencesHelper.getBoolean2("com.samsung.radio.service.terms_conditions_accepted", false)) {
                mMusicRadioServiceHelper.showNotificationForSamsungLogin(true);
            }

            // resumeAllowed limits app-start logging to once; it is set false after a log is
            // written.
            if (resumeAllowed) {
                try {
                    UserInfo userInfo = mMusicRadioServiceHelper.getUser(mMusicServiceAppID);
                    AnalyticsLogger.getInstance(getApplicationContext()).updateUserInfo(userInfo);

                    Intent activeIntent = getIntent();
                    if (activeIntent != null) {
                        String fromWhere = activeIntent.getStringExtra("wherefrom");
                        String action = activeIntent.getAction();
                        // if app was started from the launcher
                        if ((action != null) && action.equals(Intent.ACTION_MAIN)
                                && (activeIntent.hasCategory(Intent.CATEGORY_LAUNCHER))) {
                            // Example: a launcher start with no "wherefrom" extra logs "999",
                            // while any other start with "wherefrom" set to "widget" logs
                            // "widget"; a launcher start that has "wherefrom" logs nothing.
                            if (fromWhere == null) {
                                AnalyticsLogger.getInstance(getApplicationContext()).logAppStart("999");
                                resumeAllowed = false;
                            }
                        }
                        // from Applications
                        else {
                            if ((fromWhere != null) && (!fromWhere.isEmpty())) {
                                AnalyticsLogger.getInstance(getApplicationContext()).logAppStart(fromWhere);
                                resumeAllowed = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Consumed by the next onResume, which refreshes data once.
            mAppboyRefreshData = true;
        } else {
            Logger.debug(TAG, "onServiceConnected", "Play Srv is connected => " + className);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
     */

    @Override
    public void onServiceDisconnected(ComponentName className) {
        super.onServiceDisconnected(className);
        Logger.debug(TAG, "onServiceConnected", "Service is Disconnected => " + className);
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.radio.MusicRadioMainUIActivity#getServiceResult()
     */

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        // Hands the superclass the callback that receives service results.
        return mMusicServiceResult;
    }

    /**
     * Determines if is left drawer visible.
     * 
     * @return true if left drawer visible.
     */
    public boolean isLeftDrawerVisible() {
        // True while any part of the start drawer is on screen.
        return mDrawerLayout.isDrawerVisible(Gravity.START);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.radio.fragment.PlayHistoryFragment.OnStationPlayListener#onStationPlayed(java
     * .lang.String, int)
     */

    @Override
    public void onStationPlayed(String trackId, int reasonForStopping) {
    }

    /**
     * Checks whether the left drawer open.
     * 
     * @return true if the left drawer open otherwise false.
     */
    public boolean isLeftDrawerOpen() {
        // True only once the start drawer is fully open.
        return mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * Example: with a drawer width of 300 px, a layout right edge of 150 gives true; 0 or 300 and
     * above give false.
     */
    public boolean isDrawerPartiallyOpen() {
        return (mDrawerLayout.getRight() > 0)
                && (mDrawerLayout.getRight() < getResources().getDimension(R.dimen.mr_drawer_width));
    }

    /**
     * Sets the drawer state to open or close.
     * 
     * @param open
     *            True to open, False to close.
     */
    public void setDrawerOpen(boolean open) {
        // Opening collapses an open finetune panel and hides the banner; closing has no such side
        // effects.
        if (open) {
            // A blocked drawer ignores open requests silently; setDrawerOpenBlocked clears the
            // block.
            if (!mIsDrawerOpenRestricted) {
                // Collapse finetune panel when drawer is opened.
                if (mFinetuneSlidingUpPanel != null && mFinetuneSlidingUpPanel.isFinetuneAvailable()) {
                    setFinetunePanelExpanded(false);
                }
                mDrawerLayout.openDrawer(Gravity.START);

                if (mHandler != null) {
                    mHandler.notifyBannerHidden();
                }

            }
        } else {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Controls only programmatic opening through setDrawerOpen.
     */
    public void setDrawerOpenBlocked(boolean isBlocked) {
        mIsDrawerOpenRestricted = isBlocked;
    }

    /**
     * INVISIBLE rather than GONE keeps the grab image's space, so the panel layout does not shift.
     */
    public void setPanelBottomVisible(boolean visible) {
        if (mExhibitionImageBottom != null) {
            if (visible) {
                mExhibitionImageBottom.setVisibility(View.VISIBLE);
            } else {
                mExhibitionImageBottom.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets the drawer listeners to monitor the drawer events and updates the dial accordingly.
     */
    private void setupListeners() {
        // When the last back-stack entry is popped while the menu drawer is open, the drawer is
        // made focusable again and closed, so leaving the last menu screen also closes the drawer.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                if ((getFragmentManager().getBackStackEntryCount() == 0) && (mDrawerLayout.isDrawerOpen(Gravity.START))) {
                    mDrawerLayout.setFocusableInTouchMode(true);
                    mDrawerLayout.setFocusable(true);
                    setDrawerOpen(false);
                }
            }
        });

        if (mFinetuneSlidingUpPanel != null) {
            // Fades the finetune grab image as the panel slides and locks or unlocks the menu
            // drawer and banner as it settles.
            mFinetuneSlidingUpPanel.setPanelSlideListener(new RadioSlidingUpPanelLayout.PanelSlideListener() {
                float enabledX, alpha;

                @Override
                public void onPanelSlide(View view, float slidePosition) {
                    // The zero-alpha point depends on whether the panel is in its enabled or
                    // disabled state.
                    if (mFinetuneSlidingUpPanel.isEnabledState())
                        enabledX = mFinetuneSlidingUpPanel.getEnabledPoint();
                    else
                        enabledX = mFinetuneSlidingUpPanel.getDisabledPoint();

                    // Example: with enabledX 0.5, slide 0.75 gives 0.75 − 1 × 0.25 = 0.5; slide
                    // 0.5 gives 0; slide 1 gives 1. Below enabledX the value goes negative and is
                    // clamped to 0.
                    alpha = (slidePosition - (enabledX / (1 - enabledX) * (1 - slidePosition)));
                    alpha = Math.max(alpha, 0);
                    mImgFineTune.setAlpha(alpha);
                }

                @Override
                public void onPanelCollapsed(View view) {
                    // A collapsed panel unlocks the menu drawer and reopens the tips drawer if a
                    // banner is shown.
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                    if ((mHandler != null) && mHandler.isBannerShown()) {
                        onBannerShown();
                    }
                }

                @Override
                public void onPanelExpanded(View view) {
                    // While expanded, the menu drawer cannot be opened by the user.
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                }

                @Override
                public void onPanelHidden(View view) {
                    // A hidden panel resets its slide, locks the menu drawer and closes the tips
                    // drawer.
                    mFinetuneSlidingUpPanel.resetSlide();
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                    onBannerHidden();
                }
            });
        }

        if (mExhibitionSlidingUpPanel != null) {
            mExhibitionSlidingUpPanel.setPanelSlideListener(new RadioSlidingUpPanelLayout.PanelSlideListener() {
                // disabledX is always 0, so the formula reduces to alpha = slidePosition. Example:
                // slide 0.25 gives top image alpha 0.75 and bottom grab bar alpha 0.25.
                float disabledX = 0, alpha;

                @Override
                public void onPanelSlide(View view, float slidePosition) {
                    alpha = (slidePosition - (disabledX / (1 - disabledX) * (1 - slidePosition)));
                    alpha = Math.max(alpha, 0);
                    mExhibitionImageTop.setAlpha(1 - alpha);
                    mExhibitionImageBottom.findViewById(R.id.mr_exhibition_grab_bar_bottom).setAlpha(alpha);

                    // Any movement cancels the grab hint and hides a shown banner.
                    if (getExhibitionFragment() != null) {
                        getExhibitionFragment().cancelGrabAnimation();
                    }

                    if (mHandler != null && mHandler.isBannerShown()) {
                        mHandler.notifyBannerHidden();
                    }
                }

                @Override
                public void onPanelCollapsed(View view) {
                    // Collapsing unlocks the menu drawer unless audio is interrupted, and allows
                    // dragging again only when online, on a network and not interrupted.
                    if(!mExhibitionSlidingUpPanel.isAudioInterrupted())
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
                    mExhibitionSlidingUpPanel
                            .setSlidingEnabled(!OfflineManager.getInstance().isOfflineMode()
                                    && NetworkUtils.isNetworkAvailable()
                                    && !mExhibitionSlidingUpPanel.isAudioInterrupted());
                    if (getExhibitionFragment() != null) {
                        getExhibitionFragment().setSlideExpanded(false);
                    }
                    // The dial is told the exhibition closed and is unblurred, then the tips
                    // drawer returns if a banner is shown.
                    if (getRadioDialFragment() != null) {
                        getRadioDialFragment().onExhibitionClosed();
                        getRadioDialFragment().hideDialAndWallpaerBlur(false);
                    }

                    if ((mHandler != null) && mHandler.isBannerShown()) {
                        onBannerShown();
                    }
                }

                @Override
                public void onPanelExpanded(View view) {
                    // Expanding locks the menu drawer shut, marks the fragment expanded, blurs the
                    // dial and logs a page view with "2".
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                    if (getExhibitionFragment() != null) {
                        getExhibitionFragment().setSlideExpanded(true);
                    }
                    if (getRadioDialFragment() != null) {
                        getRadioDialFragment().onExhibitionOpened();
                        getRadioDialFragment().hideDialAndWallpaerBlur(true);
                    }

                    AnalyticsLogger.getInstance(getApplicationContext()).logPageView(getExhibitionFragment(), "2");
                }

                @Override
                public void onPanelHidden(View view) {
                    // A hidden panel keeps the menu drawer locked and closes the tips drawer.
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
                    onBannerHidden();
                }
            });
        }

        mDrawerLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }

                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    dismissBanner();
                    return true;
                }

                return false;
            }
        });

        // Back key with either drawer open, on key release: a skipped event is consumed; an open
        // end drawer hides the banner and consumes the key; an open start drawer returns false so
        // other handling runs.
        mDrawerLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.END) || mDrawerLayout.isDrawerOpen(Gravity.START)) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (EventSync.getInstance().applySkipMode(mDrawerLayout, 500, EventSync.SkipMode.SKIP_CLICK_MODE)) {
                                Logger.debug(TAG, "onKey", "onKey ACTION_UP");
                                return true;
                            }
                            if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                                if (mHandler != null) {
                                    mHandler.notifyBannerHidden();
                                }
                                return true;
                            }
                            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                                return false;
                            }
                        }
                    } else {
                        Logger.debug(TAG, "onKey", "onKey not opened");
                    }
                }
                return false;
            }
        });

        // A finger lifted to the right of the drawer width is consumed when the skip helper asks
        // for a 300 ms touch skip; any other touch passes through.
        mDrawerLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                Logger.debug(TAG, "onTouch", "onTouchEvent evnet.getAction(): " + event.getAction());
                if (((int) event.getX() > getResources().getDimension(R.dimen.mr_drawer_width))
                        && event.getAction() == MotionEvent.ACTION_UP
                        && EventSync.getInstance().applySkipMode(mDrawerLayout, 300, EventSync.SkipMode.SKIP_TOUCH_MODE)) {
                    Logger.debug(TAG, "onTouch", "mr_drawer_width ACTION_UP" + event.getX());
                    return true;
                } else {
                    Logger.debug(TAG, "onTouch", "ACTION_UP");
                    return false;
                }
            }
        });

        // The toggle is also the drawer listener; both description resources are 0.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.mr_btn_menu_indicator, 0, 0) {

            // Slide state machine flags used by onDrawerSlide so the dial's controls slide off
            // once when crossing above 0.33 and back on once when dropping to 0.33 or below.
            boolean openningFull = false;
            boolean openningIntermediate = false;
            boolean closing = false;

            /*
             * (non-Javadoc)
             * @see android.support.v4.widget.DrawerLayout.SimpleDrawerListener#onDrawerStateChanged(int)
             */

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                Logger.debug(TAG, "onDrawerSlide", "onDrawerSlide mDrawerState: " + newState);
                // On settling idle with the drawer fully off-screen (right edge at or below 0),
                // the normal width is restored and pending menu state is cleared, undoing the
                // widening from a jump request.
                if (newState == DrawerLayout.STATE_IDLE) {
                    Logger.debug(TAG, "onDrawerSlide", "onDrawerSlide getRight():" + mRightDrawer.getRight());
                    if (mRightDrawer.getRight() <= 0) {
                        ViewGroup.LayoutParams params = mRightDrawer.getLayoutParams();
                        params.width = (int) getResources().getDimension(R.dimen.mr_drawer_width);
                        mRightDrawer.setLayoutParams(params);
                        Logger.debug(TAG, "onDrawerSlide", "onDrawerSlide getRight():" + mRightDrawer.getRight());
                        mLeftDrawerOpenPending = false;
                        mJumpToDrawerMenu = null;
                        mMenuExtraBundle = null;
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Makes the platform call onPrepareOptionsMenu again.
                invalidateOptionsMenu(); // Creates call to onPrepareOptions Menu()

                // Menu drawer closed: dial controls slide back, an offline dialog may be
                // dismissed, blur is removed and the drawer's back-stack entries are popped.
                if (drawerView.getId() == R.id.mr_drawer) {
                    Logger.debug(TAG, "onDraswerClosed", "Drawer is closed.");
                    final RadioDialFragment fragment = getRadioDialFragment();
                    if (fragment != null) {
                        fragment.slideAllControls(RadioDialFragment.ControlsSlide.SLIDE_ON);
                        fragment.onDrawerClosed();
                    }
                    // With an offline feature and offline playback available, the maximum-genres
                    // dialog is dismissed once at least one station has been synced.
                    if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.OfflineMode)
                            || MusicRadioFeature.getInstance().isFeatureSupported(
                                    MusicRadioFeature.RadioFeature.OfflineModeOnlyPremium)) {
                        if (OfflineManager.getInstance().hasOfflinePlaybackFeature()) {
                            boolean hasDownloadedStation = (RadioContract.OfflineStations
                                    .getSyncedStationCount(mContext) == 0) ? false : true;
                            Logger.debug(TAG, "onDraswerClosed", "hasDownloadedStation: " + hasDownloadedStation);
                            if (hasDownloadedStation) {

                                FragmentManager fm = getFragmentManager();
                                DialogFragment dlg = (DialogFragment) fm.findFragmentByTag("MaximumGenresReachedDialog");
                                if (dlg != null) {
                                    dlg.dismiss();
                                }
                            }

                        }
                    }
                    Logger.debug(TAG, "setupListeners", "onDrawerxxx Start onDrawerClosed");
                    setWallpaperBlur(false);
                    try {
                        Logger.debug(TAG, "onDrawerClosed",
                                "try_onDrawerClosed_backStackError " + "IllegalStateException in popBackStack");
                        // Each named pop removes that entry and everything above it; the global
                        // menu and jump-menu names cover both ways the drawer gets filled.
                        // popBackStack is asynchronous and throws IllegalStateException once state
                        // is saved, so that is caught.
                        getFragmentManager().popBackStack("GLOBAL_MENU_BACKSTACK_STATE",
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        getFragmentManager().popBackStack("WIDE_MENU_BACKSTACK_STATE",
                                FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } catch (IllegalStateException e) {
                        Logger.debug(TAG, "onDrawerClosed",
                                "catch_onDrawerClosed_backStackError " + "IllegalStateException in popBackStack");
                        e.printStackTrace();
                    }
                    // Reset pending actions since they are cancelled
                    mLeftDrawerOpenPending = false;
                    mJumpToDrawerMenu = null;
                    mMenuExtraBundle = null;
                } else if (drawerView.getId() == R.id.mr_tips_drawer) {
                    Logger.debug(TAG, "onDrawerClosed", "Tips drawer is closed.");
                    // Closing the tips drawer marks the banner closed only when it was being
                    // closed; a banner hidden for the menu stays, to come back when the menu closes.
                    if (mHandler != null && mHandler.isBannerClosing2()) {
                        mHandler.setBannerClosed2(true);
                    }
                }

                // The tag is read and cleared before acting, so each queued action runs only once,
                // after the drawer finishes closing.
                String tag = (String) mDrawerLayout.getTag();
                mDrawerLayout.setTag(null);
                if (tag != null) {
                    // "actionShare" opens a chooser for a plain-text share of the mapped share
                    // body; any other tag is passed to showPromotion.
                    if ("actionShare".equals(tag)) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        int resId = MusicRadioFeature.getInstance().mapResourceId(R.string.mr_share_body_kr);
                        StringBuffer sbuffer = new StringBuffer();
                        sbuffer.append(getString(resId));
                        intent.putExtra(Intent.EXTRA_TEXT, sbuffer.toString());
                        intent.setType("text/plain");
                        startActivity(Intent.createChooser(intent, getString(R.string.mr_share_menu_item)));

                    } else { // Promotion
                        showPromotion(tag);
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Notifies the dial, collapses the exhibition panel and, for the menu drawer,
                // blurs the wallpaper and shows either the requested jump menu or the global menu.
                super.onDrawerOpened(drawerView);

                RadioDialFragment fragment = getRadioDialFragment();

                // The tips drawer opening is not reported to the dial.
                if (fragment != null && drawerView.getId() != R.id.mr_tips_drawer) {
                    fragment.onDrawerOpened();
                }

                // Opening any drawer collapses an open exhibition panel and unblurs the dial.
                if (isExhibitionPanelOpen()) {
                    if (mExhibitionSlidingUpPanel != null) {
                        RadioDialFragment fragment2 = getRadioDialFragment();
                        if (fragment2 != null) {
                            fragment2.hideDialAndWallpaerBlur(false);
                        }
                        mExhibitionSlidingUpPanel.collapsePane();
                    }
                }

                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()

                if (drawerView.getId() == R.id.mr_drawer) {
                    setWallpaperBlur(true);
                    final FragmentManager fm = getFragmentManager();

                    GlobalMenuFragment menuFragment = (GlobalMenuFragment) fm
                            .findFragmentByTag("GLOBAL_MENU_FRAGMENT_TAG");
                    // Focus goes to the drawer layout so its key listener receives the back key
                    // while the menu is open.
                    mDrawerLayout.setFocusableInTouchMode(true);
                    mDrawerLayout.setFocusable(true);
                    mDrawerLayout.requestFocus();

                    // Jump path for every menu except VIEW_PROMOTION, which takes the else branch.
                    if (mJumpToDrawerMenu != null && mJumpToDrawerMenu != DrawerMenu.VIEW_PROMOTION) {
                        Logger.debug(TAG, "onDrawerOpened", "mJumpToDrawerMenu != null");
                        // Pop any back state to "clear" any screen on the left drawer
                        while (fm.getBackStackEntryCount() > 0) {
                            fm.popBackStackImmediate();
                        }

                        GlobalMenuFragment newFragment = new GlobalMenuFragment();
                        // The menu fragment is built and attached directly rather than through a
                        // transaction, then given the drawer layout and panel before a show method
                        // is called.
                        newFragment.onAttach(MusicRadioMainActivity.this);
                        newFragment.setDrawerLayout(mDrawerLayout);
                        newFragment.setDrawerPanel(mRightDrawer);

                        // Tags the extras with the name onDrawerClosed pops, so screens opened
                        // from a jump are removed when the drawer closes.
                        if (mMenuExtraBundle != null) {
                            mMenuExtraBundle.putString("BACK_STACK_STATE_NAME_KEY", "WIDE_MENU_BACKSTACK_STATE");
                        }

                        // Show the requested drawer menu to user
                        switch (mJumpToDrawerMenu) {
                            case CREATE_STATION:
                                newFragment.showCreateStationMenu(mMenuExtraBundle);
                                break;
                            case VIEW_STATION_DETAILS:
                                newFragment.showViewStationDetails(mMenuExtraBundle);
                                break;
                            case EDIT_STATION:
                                newFragment.showEditStation(mMenuExtraBundle);
                                break;
                            case CUSTOMIZE_DIAL:
                                // Do not open the drawer if Customize dial is already in the stack.
                                Fragment customizeDialFragment = getFragmentManager().findFragmentByTag(
                                        "CUSTOMIZE_DIAL_FRAGMENT_TAG");
                                // Customize dial is not opened again if its fragment is already
                                // present.
                                if (customizeDialFragment == null) {
                                    newFragment.showCustomizeDialMenu(mMenuExtraBundle);
                                }
                                break;
                            case LYRICS_SONG:
                                newFragment.showViewLyricsSong(mMenuExtraBundle);
                                break;
                            case MANAGEMENT_STATION:
                                newFragment.showViewManageMyStations(mMenuExtraBundle);
                                break;
                            case ANNOUNCEMENT:
                                newFragment.showViewAnnouncement(mMenuExtraBundle);
                                break;
                            case VIEW_FAVORITE_SONGS:
                                newFragment.showViewFavoriteSongs(mMenuExtraBundle);
                                break;
                            case VIEW_PLAY_HISTORY:
                                newFragment.showViewPlayHistory(mMenuExtraBundle);
                                break;
                            case VIEW_PLAYLIST_DETAIL:
                                newFragment.showViewPlaylistDetail(mMenuExtraBundle);
                                break;
                            case VIEW_PLAYLIST:
                                newFragment.showViewPlaylist(mMenuExtraBundle);
                                break;
                            case VIEW_SUBSCRIPTION_DETAIL:
                                newFragment.showSubscriptionDetail(mMenuExtraBundle);
                                break;
                            case SETTINGS:
                                newFragment.showSettings(mMenuExtraBundle);
                                break;
                            case VIEW_HELP_SUPPORTS:
                                newFragment.showHelp(mMenuExtraBundle);
                                break;
                            default:
                                // Any menu value without a case throws.
                                throw new IllegalArgumentException("Unrecognized drawer menu enum: " + mJumpToDrawerMenu);
                        }
                    } else {
                        // The swipe path in onDrawerSlide may already have placed the global menu;
                        // it is added here only when absent.
                        if (menuFragment == null) { // Empty Global menu
                            Logger.debug(TAG, "onDrawerSlide", "onDrawerSlide 4");
                            // Pop any back state to "clear" any screen on the left drawer
                            while (fm.getBackStackEntryCount() > 0) {
                                fm.popBackStackImmediate();
                            }
                            FragmentTransaction transaction = fm.beginTransaction();
                            transaction.replace(R.id.mr_drawer, new GlobalMenuFragment(), "GLOBAL_MENU_FRAGMENT_TAG");
                            // Named back-stack entry that onDrawerClosed pops.
                            transaction.addToBackStack("GLOBAL_MENU_BACKSTACK_STATE");
                            transaction.commitAllowingStateLoss();
                            // Runs the transaction now so the fragment exists before this callback
                            // returns.
                            fm.executePendingTransactions();
                        }

                        if (mJumpToDrawerMenu == DrawerMenu.VIEW_PROMOTION) {
                            // VIEW_PROMOTION opens the stored promotion's link instead of a menu
                            // screen.
                            showPromotion(promotion.getLinkUrl());
                        }
                    }
                    // Opening the menu hides a shown banner.
                    if ((mHandler != null) && mHandler.isBannerShown()) {
                        mHandler.notifyBannerHidden();
                    }
                } else if (drawerView.getId() == R.id.mr_tips_drawer) {
                    Logger.debug(TAG, "setupListeners", "onDrawerxxx End onDrawerOpened");
                }
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                if (drawerView.getId() == R.id.mr_drawer) {
                    // A negative offset closes the drawer.
                    if (slideOffset < 0) {
                        setDrawerOpen(false);
                    }
                    // At offset 0 with a banner shown, the menu drawer is closed and the tips
                    // drawer reopened.
                    if (slideOffset == 0) {
                        Logger.debug(TAG, "setupListeners", "onDrawerxxx Start onDrawerSlide slideOffset: "
                                + slideOffset);
                        if ((mHandler != null) && mHandler.isBannerShown()) {
                            setDrawerOpen(false);
                            onBannerShown();
                        }
                    }

                    {
                        // Past 0.33 the global menu is placed once per opening;
                        // mLeftDrawerOpenPending blocks repeats until it is reset on close or
                        // settle, and a pending jump menu skips this.
                        if (slideOffset > 0.33) {
                            if (!mLeftDrawerOpenPending && mJumpToDrawerMenu == null) {
                                Logger.debug(TAG, "onDrawerSlide", "onDrawerSlide 1");
                                mLeftDrawerOpenPending = true;
                                // Pop any back state to "clear" any screen on the left drawer
                                final FragmentManager fm = getFragmentManager();

                                while (fm.getBackStackEntryCount() > 0) {
                                    fm.popBackStackImmediate();
                                }
                                final FragmentTransaction ft = fm.beginTransaction();
                                ft.replace(R.id.mr_drawer, new GlobalMenuFragment(), "GLOBAL_MENU_FRAGMENT_TAG");
                                ft.addToBackStack("GLOBAL_MENU_BACKSTACK_STATE");
                                ft.commitAllowingStateLoss();
                                fm.executePendingTransactions();
                            }
                        }
                    }
                    // Trace: at 0.2 the first branch runs onDrawerOpenning; at 0.4 controls slide
                    // off and closing becomes true; more frames above 0.33 do nothing; at 0.3
                    // controls slide on and closing becomes false, so the first branch runs again.
                    if (!closing && !openningFull) {

                        final RadioDialFragment fragment = getRadioDialFragment();
                        if (fragment == null) {
                            Logger.debug(TAG, "onDrawerSlide", "DialFragmet is not initialized");
                            return;
                        }

                        if (slideOffset > 0.33) {
                            Logger.debug(TAG, "onDrawerSlide", "onDrawerSlide_intermediate 2");
                            // Full slide-off when the back stack has more than one entry or a jump
                            // menu is pending; intermediate only for a plain global menu.
                            if (getFragmentManager().getBackStackEntryCount() > 1) {
                                fragment.slideAllControls(RadioDialFragment.ControlsSlide.SLIDE_OFF_FULL);
                            } else {
                                if (mJumpToDrawerMenu == null) {
                                    fragment.slideAllControls(RadioDialFragment.ControlsSlide.SLIDE_OFF_INTERMEDIATE);
                                } else {
                                    fragment.slideAllControls(RadioDialFragment.ControlsSlide.SLIDE_OFF_FULL);
                                }
                            }
                            openningFull = true;
                            openningIntermediate = false;
                            closing = true;
                        } else {
                            fragment.onDrawerOpenning();
                        }
                    } else if (!openningIntermediate && closing) {

                        if (slideOffset <= 0.33) {
                            Logger.debug(TAG, "onDrawerSlide", "onDrawerSlide 3");
                            final RadioDialFragment fragment = getRadioDialFragment();
                            if (fragment == null) {
                                Logger.debug(TAG, "onDrawerSlide", "DialFragmet is not initialized");
                                return;
                            }
                            fragment.slideAllControls(RadioDialFragment.ControlsSlide.SLIDE_ON);
                            openningFull = false;
                            openningIntermediate = true;
                            closing = false;
                        }
                    }

                    // Example: a 120 px grab image at offset 0.5 moves to y 60, so the grab image
                    // tracks the drawer.
                    if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Finetune)
                            && mFinetuneSlidingUpPanel != null && mImgFineTune != null) {
                        float slideY = slideOffset * mImgFineTune.getHeight();
                        mImgFineTune.setY(slideY);
                        mFinetuneSlidingUpPanel.getChildAt(1).setAlpha(1 - slideY);
                    }

                    // The exhibition's bottom grab image moves the same way, scaled by its own
                    // height.
                    if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Exhibition)
                            && mExhibitionSlidingUpPanel != null && mExhibitionImageTop != null
                            && mExhibitionImageBottom != null) {
                        float slideY = slideOffset * mExhibitionImageBottom.getHeight();
                        mExhibitionImageBottom.setY(slideY);
                        mExhibitionSlidingUpPanel.getChildAt(1).setAlpha(1 - slideY);
                    }
                }
            }
        };

        // The toggle becomes the layout's single drawer listener, so all drawer callbacks above
        // come from it.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Does nothing when the dial fragment is not present.
     */
    private void setWallpaperBlur(boolean blur) {
        RadioDialFragment fragment = getRadioDialFragment();
        if (fragment == null) {
            Logger.debug(TAG, "setWallPaper", "DialFragmet is not initialized");
            return;
        }
        fragment.setWallpaperBlur(blur);
    }
    // ========= OnMyStationsModifiedListener implementation ==========//

    /*
     * (non-Javadoc)
     * @see com.samsung.radio.fragment.OnMyStationsModifiedListener#beforeMyStationsReordered()
     */

    @Override
    public void beforeMyStationsReordered() {
        // Nothing to do before reordering.
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.radio.fragment.OnMyStationsModifiedListener#onMyStationsReorderCanceled()
     */

    @Override
    public void onMyStationsReorderCanceled() {
        // Nothing to restore because beforeMyStationsReordered() does nothing.
    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.radio.fragment.OnMyStationsModifiedListener#onNewMyStationCreated(com.samsung
     * .radio.model.Station, boolean)
     */

    @Override
    public void onNewMyStationCreated(Station station, boolean activateNew) {
        // Adds the created station to the dial, then closes the drawer from a posted runnable so
        // the close runs after the current work on this thread's looper.
        RadioDialFragment fragment = getRadioDialFragment();
        if (fragment == null) {
            Logger.debug(TAG, "onNewMyStationCreated", "DialFragmet is not initialized");
            return;
        }
        fragment.addToMyStations(station, null, true);
        // Now close the drawer in the Ui thread
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                // When the skip helper reports a recent event, the drawer stays open.
                if (!EventSync.getInstance().applySkipMode(mDrawerLayout, 500, EventSync.SkipMode.SKIP_BOTH_MODE)) {
                    setDrawerOpen(false);
                }
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.radio.fragment.OnMyStationsModifiedListener#onAddExistingMyStationRequested
     * (com.samsung.radio.model.Station, boolean)
     */

    @Override
    public void onAddExistingMyStationRequested(Station station, boolean activateNew) {
        // Adds an existing station with the caller's activation choice and closes the drawer
        // unless the skip helper says to skip.
        RadioDialFragment fragment = getRadioDialFragment();
        if (fragment == null) {
            Logger.debug(TAG, "onAddExistingMyStationRequested", "DialFragmet is not initialized");
            return;
        }
        fragment.addToMyStations(station, null, activateNew);
        if (!EventSync.getInstance().applySkipMode(mDrawerLayout, 500, EventSync.SkipMode.SKIP_BOTH_MODE)) {
            setDrawerOpen(false); // Close the drawer
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.radio.fragment.OnMyStationsModifiedListener#onRemoveMyStationRequested(java.
     * lang.String, java.lang.String,
     * com.samsung.radio.fragment.OnStationRemovedListener[])
     */

    @Override
    public void onRemoveMyStationRequested(String userStationID, String caller, OnStationRemovedListener... listeners) {
        // The dial removes the station and notifies the given listeners.
        RadioDialFragment fragment = getRadioDialFragment();
        if (fragment == null) {
            Logger.debug(TAG, "onRemoveMyStationRequested", "DialFragmet is not initialized");
            return;
        }
        fragment.removeFromMyStations(userStationID, caller, listeners);
    }

    /**
     * Starts playback through the playback client, then closes the drawer and shows the dial
     * unless the skip helper says to skip.
     */
    @Override
    public boolean playStation(Station station, boolean isFromSlideMenu, boolean isFirstGuide) {
        if (station == null) {
            Logger.debug(TAG, "playStation", "station is NULL");
            return false;
        }
        Logger.debug(TAG, "playStation", "station id: " + station.getStationId() + ", isMyStation: "
                + isFromSlideMenu + ", forcePlay: " + isFirstGuide);
        // Example: from the slide menu with first guide gives type 2 and play mode 1; otherwise
        // type 1 and mode 0.
        int type = isFromSlideMenu ? 2 : 1;

        int playMode = isFirstGuide ? 1 : 0;
        PlaybackClient.getInstance(this)
                .playStation(station.getStationId(), station.getTrackId(), playMode, type, null);
        if (!EventSync.getInstance().applySkipMode(mDrawerLayout, 500, EventSync.SkipMode.SKIP_BOTH_MODE)) {
            setDrawerOpen(false); // Close the left drawer
            if (getRadioDialFragment() != null) {
                getRadioDialFragment().showRadioDialView();
            }
        }
        // Returns true once playback was requested, whether or not the drawer closed.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.radio.fragment.OnMyStationsModifiedListener#onCreateNewMyStationRequested(
     * com.samsung.radio.model.Track)
     */

    @Override
    public void onCreateNewMyStationRequested(Track trackInfo) {
        // The dial creates a station from the track, then the drawer closes unless skipped.
        RadioDialFragment fragment = getRadioDialFragment();
        if (fragment == null) {
            Logger.debug(TAG, "onCreateNewMyStationRequested", "DialFragmet is not initialized");
            return;
        }
        fragment.createSongStation(trackInfo);
        if (!EventSync.getInstance().applySkipMode(mDrawerLayout, 500, EventSync.SkipMode.SKIP_BOTH_MODE)) {
            setDrawerOpen(false); // Close the drawer
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.radio.fragment.OnMyStationsModifiedListener#onCreateNewMyStationRequestedByArtist
     * (com.samsung.radio.model.Artist)
     */

    @Override
    public void onCreateNewMyStationRequestedByArtist(Artist artist) {
        // The dial creates a station from the artist, then the drawer closes unless skipped.
        RadioDialFragment fragment = getRadioDialFragment();
        if (fragment == null) {
            Logger.debug(TAG, "onCreateNewMyStationRequested", "DialFragmet is not initialized");
            return;
        }
        fragment.createArtistStation(artist);
        if (!EventSync.getInstance().applySkipMode(mDrawerLayout, 500, EventSync.SkipMode.SKIP_BOTH_MODE)) {
            setDrawerOpen(false); // Close the drawer
        }
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.radio.fragment.CustomizeDialFragment.OnGenreVisibilityListener#beforeGenreVisibilityToggled()
     */

    @Override
    public void beforeGenreVisibilityToggled() {
        // Lets the dial prepare before a genre's visibility changes.
        RadioDialFragment fragment = getRadioDialFragment();
        if (fragment == null) {
            Logger.debug(TAG, "beforeGenreVisibilityToggled", "DialFragmet is not initialized");
            return;
        }
        fragment.prepareForGenreVisibilityToggle();
    }

    /**
     * Callback method from {@link com.samsung.radio.fragment.CustomizeDialFragment.OnGenreVisibilityListener
     * OnGenreVisibilityListener} to handle the state change of customizing dial genre.
     */
    @Override
    public void onGenreVisibilityToggled() {
        // After a toggle the dial shows its controls again.
        RadioDialFragment fragment = getRadioDialFragment();
        if (fragment == null) {
            Logger.debug(TAG, "onGenreVisibilityToggled", "DialFragmet is not initialized");
            return;
        }
        fragment.showDialControls();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.radio.fragment.CustomizeDialFragment.OnGenreVisibilityListener#onGenreVisibilityToggleCanceled()
     */
    @Override
    public void onGenreVisibilityToggleCanceled() {
        // A cancelled toggle is passed to the dial so it can undo its preparation.
        RadioDialFragment fragment = getRadioDialFragment();
        if (fragment == null) {
            Logger.debug(TAG, "onGenreVisibilityToggleCanceled", "DialFragmet is not initialized");
            return;
        }
        fragment.onGenreVisibilityToggleCanceled();
    }

    @Override
    public void onFineTuneViewInflated(ImageView imgView) {
        // Receives the finetune grab image and sets it as the panel's drag view.
        mImgFineTune = imgView;
        if (mFinetuneSlidingUpPanel != null) {
            mFinetuneSlidingUpPanel.setDragView(mImgFineTune);
            mFinetuneSlidingUpPanel.setAnchorPoint(mFinetuneSlidingUpPanel.getInitPoint());
            mFinetuneSlidingUpPanel.setCoveredFadeColor(0x00000000);
            // Example: a drawable 80 px tall with 10 px top padding gives a collapsed height of 90
            // px.
            mFinetuneSlidingUpPanel.setPanelHeight(mImgFineTune.getDrawable().getIntrinsicHeight()
                    + mImgFineTune.getPaddingTop());

            // The panel then asks this activity for the current station id and panel state.
            mFinetuneSlidingUpPanel.setFineTuneSetting(this);
        }
        Logger.info(TAG, "onFineTuneViewInflated", "inflated");
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.radio.fragment.FineTuningFragment.FineTuneSetting#getCurrentStationId()
     */
    @Override
    public String getCurrentStationId() {
        // Null when the dial fragment is not present.
        final RadioDialFragment fragment = getRadioDialFragment();
        if (fragment != null) {
            return fragment.getCurrentStationId();
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.radio.fragment.FineTuningFragment.FineTuneSetting#getPanelState()
     */
    @Override
    public RadioSlidingUpPanelLayout.PanelState getPanelState() {
        // DISABLED_STATE unless the dial fragment reports its current station type.
        RadioSlidingUpPanelLayout.PanelState ret = RadioSlidingUpPanelLayout.PanelState.DISABLED_STATE;
        final RadioDialFragment fragment = getRadioDialFragment();
        if (fragment != null) {
            ret = fragment.getCurrentStationType();
        }
        return ret;
    }

    public boolean isMainReady() {
        // Main screen counts as ready while the window has focus.
        return hasWindowFocus;
    }

    public boolean isBannerShown() {
        // False when no banner controller exists.
        return (mHandler != null) ? mHandler.isBannerShown() : false;
    }

    public void clearBanner() {
        if (mHandler != null) {
            mHandler.closeBanner2();
        }
    }

    public void closeDialTip() {
        if (mHandler != null) {
            mHandler.closeDialTip();
        }
    }

    public void stopBanner() {
        if (mHandler != null) {
            // Cancels the controller's scheduled banner work.
            mHandler.scheduleCancel();
        }
    }

    public void dismissBanner() {
        if (mHandler != null) {
            // Hiding goes through the controller, which then closes the tips drawer through
            // onBannerHidden.
            mHandler.notifyBannerHidden();
        }
    }

    @Override
    public boolean isExhibitionPanelExpanded() {
        return (mExhibitionSlidingUpPanel != null) ? mExhibitionSlidingUpPanel.isExpanded() : false;
    }

    @Override
    public boolean isMenuDrawerOpen() {
        return isLeftDrawerOpen();
    }

    @Override
    public void onBannerShown() {
        // Opens the end drawer, which initViews locks closed so only code can open it; in offline
        // mode no banner is shown.
        if (!OfflineManager.getInstance().isOfflineMode()) {
            mDrawerLayout.openDrawer(Gravity.END);
        }
    }

    @Override
    public void onBannerHidden() {
        mDrawerLayout.closeDrawer(Gravity.END);
    }

    @Override
    public boolean isHostVisible() {
        // The banner host counts as visible while the window has focus.
        return isMainReady();
    }

    @Override
    public RadioDialFragment getDialFragment() {
        return getRadioDialFragment();
    }

    /**
     * Keyed by hashCode: registering the same object twice keeps one entry, and two objects with
     * equal hash codes replace each other.
     */
    private HashMap<Integer, BackKeyListener> m_backKeyListeners = new HashMap<Integer, BackKeyListener>();

    /**
     * Returns true when the listener consumed the back key.
     */
    public interface BackKeyListener {
        public boolean onBackKeyPressed();
    }

    public void registerBackKeyListener(BackKeyListener listener) {
        if (m_backKeyListeners != null && listener != null) {
            m_backKeyListeners.put(listener.hashCode(), listener);
        }
    }

    public void unregisterBackKeyListener(BackKeyListener listener) {
        if (m_backKeyListeners != null && listener != null) {
            m_backKeyListeners.remove(listener.hashCode());
        }
    }

    /**
     * After duration ms on the shared handler, the controller shows the sign-in banner; a failed
     * cast or call is caught and printed.
     */
    public void showBannerDelayed(final MusicRadioConstants.Banner banner, int duration) {
        if (mHandler != null) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        ((ActivityBannerController) mHandler).showMandatorySigninBanner(banner);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, duration);
        }
    }

    public void showMandatorySigninBanner(MusicRadioConstants.Banner banner) {
        // Casts and shows at once, without the delayed version's catch.
        if (mHandler != null) {
            ((ActivityBannerController) mHandler).showMandatorySigninBanner(banner);
        }
    }

    @Override
    public void showBanner(final MusicRadioConstants.Banner banner) {
        // Shows the banner 20000 ms later, and only if the controller is an activity banner
        // controller at that time.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (mHandler instanceof ActivityBannerController) {
                        ((ActivityBannerController) mHandler).showBanner(banner);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 20000);
    }

    public void refreshBanner() {
        // Called from the timer thread; posting moves the work to the handler so the notice
        // controller shows its next notice there.
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    if (mHandler instanceof NoticeBannerController) {
                        ((NoticeBannerController) mHandler).showNextNotice();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean isMenuDrawerShowing() {
        return isMenusDrawerVisible();
    }

    @Override
    public boolean isLoadingShown() {
        return isLoadingVisible();
    }

    @Override
    public FragmentManager getFragmentManager2() {
        return getFragmentManager();
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public ExhibitionFragment getExhibitionFragment() {
        // Looks up the fragment in the main content container; returns null when none is there.
        ExhibitionFragment fragment = (ExhibitionFragment) getFragmentManager().findFragmentById(R.id.mr_main_content);
        if (fragment == null) {
            Logger.debug(TAG, "getExhibitionFragment", "Exhibition Fragment could not be found in the main Activity. This should never happen!");
            fragment = null;
        }
        return fragment;
    }

    @Override
    public int getLayoutId() {
        // Layout the superclass inflates.
        return R.layout.mr_music_radio_activity_main;
    }

    @Override
    protected void initViews() {
        // Finds the drawer views, adds the finetune and exhibition fragments when their features
        // are on, locks the end drawer and installs all listeners.
        super.initViews();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.mr_drawer_layout);
        // A transparent scrim keeps the dial from being dimmed under an open drawer.
        mDrawerLayout.setScrimColor(0x00000000); // Pevent dialpad being dimmed
        mDrawerLayout.setDrawerShadow(R.drawable.mr_overlay_shadow2, Gravity.START);
        mRightDrawer = (RelativeLayout) findViewById(R.id.mr_drawer);
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Finetune)) {
            mFinetuneSlidingUpPanel = (FinetuneSlidingUpPanel) findViewById(R.id.mr_drawer_content);
            // The tag check stops a second fragment being added when fragments are restored after
            // recreation.
            if (getFragmentManager().findFragmentByTag("FineTuningFragment") == null) {
                getFragmentManager().beginTransaction().add(R.id.mr_drawer_content, new FineTuningFragment(), "FineTuningFragment").commit();
            }
        }
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Exhibition)) {
            mExhibitionSlidingUpPanel = (ExhibitionSlidingUpPanelLayout) findViewById(R.id.mr_main_content);
            if (getFragmentManager().findFragmentByTag("EXHIBITION_FRAGMENT_TAG") == null) {
                getFragmentManager().beginTransaction().add(R.id.mr_main_content, new ExhibitionFragment(), "EXHIBITION_FRAGMENT_TAG").commit();
            }
        }
        // The user cannot drag the end drawer; onBannerShown opens it in code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        // Listeners are installed after the views are found, since they use the drawer layout and
        // panels.
        setupListeners();
        setNoConnectionBarEnabled(false);
        // Only the play/pause container accepts touches through the restricting layout.
        if (restrictTouchableLayout instanceof RestrictTouchableRelativeLayout) {
            ((RestrictTouchableRelativeLayout) restrictTouchableLayout).setTouchableViewId(R.id.mr_play_pause_button_container);
        }
    }

    /**
     * Resets the dial settings.
     */
    @Override
    public void resetDialSettings() {
        // A reset opens the non-guide dial settings dialog.
        moveToDialSettings(false);
    }

    /**
     * Moves to dial settings.
     * 
     * @param isGuideSetting
     *            the is guide setting
     */
    public void moveToDialSettings(boolean isGuideSetting) {
        // Shows the reset-dial dialog unless one is already showing, replacing a guide dialog when
        // normal settings are requested.
        DialogFragment df = (DialogFragment) getFragmentManager().findFragmentByTag(
                "RESET_DIAL_DIALOG_FRAGMENT_TAG");
        Logger.debug(TAG, "moveToDialSettings", "dialog = " + df + ", isGuide = " + isGuideSetting);

        // Example: a guide dialog is showing and normal settings are asked for, so it is dismissed
        // and a new one added; if a normal dialog is showing, nothing new is added.
        if ((df != null) && !isGuideSetting && ((ResetDialDialog) df).getDialogTypeGuideGenreSetting()) {
            df.dismissAllowingStateLoss();
            df = null;
        }

        if (df == null) {
            ResetDialDialog dialog = ResetDialDialog.newInstance(isGuideSetting);
            // Lyrics are told to finish before the dialog appears.
            BroadcastHelper.sendWithFlags(this, new Intent("com.samsung.radio.action_finish_lyrics"));
            try {
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                ft.add(dialog, "RESET_DIAL_DIALOG_FRAGMENT_TAG");
                // Committed allowing state loss; an IllegalStateException while adding is logged.
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger.debug(TAG, "moveToDialSettings", "IllegalStateException in adding ResetDialDialog");
                e.printStackTrace();
            }
        }

    }

    /**
     * Checks if is drawer open.
     * 
     * @param gravity
     *            the gravity
     * @return true, if is drawer open
     */
    public boolean isDrawerOpen(int gravity) {
        return mDrawerLayout.isDrawerOpen(gravity);
    }

    /**
     * Sets the drawer lock enabled.
     * 
     * @param enabled
     *            the enabled
     */
    public void setDrawerLockEnabled(boolean enabled) {
        // Enabling locks both drawers closed while the exhibition panel is expanded, else unlocks
        // only the start drawer, leaving the end drawer locked; disabling locks both.
        if (enabled) {
            if (mExhibitionSlidingUpPanel != null && mExhibitionSlidingUpPanel.isExpanded()) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
            }
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.samsung.radio.fragment.TabletRadioDialFragment.OnDialMoveListener#onDialMoved()
     */
    @Override
    public void onDialMoved() {
        // The restricting layout recomputes where touches are allowed after the dial moves.
        if (restrictTouchableLayout instanceof RestrictTouchableRelativeLayout) {
            ((RestrictTouchableRelativeLayout) restrictTouchableLayout).invalidateTouchableRect();
        }
    }
    
    /**
     * Sets the finetune updated.
     * 
     * @param isUpdated
     *            the new finetune updated
     */
    public void setFinetuneUpdated(boolean isUpdated) {
        if (mFinetuneSlidingUpPanel != null) {
            // Passed to the finetune panel when it exists.
            mFinetuneSlidingUpPanel.setIsFinetuneUpdated(isUpdated);
        }
    }

    /**
     * Static, so it holds no activity reference. It shows toasts for offline station sync results
     * by action and stop reason.
     */
    public static class OfflinePlaybackDownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // A missing reason is -1, which counts as a failure in the notify case.
            int stopReason = intent.getIntExtra("param_reason", -1);
            Logger.warn(TAG, "OfflinePlaybackDownloadReceiver", "stopReason:" +stopReason);
            
            if ("com.samsung.radio.service.ACTION_OFFLINE_STATION_SYNC_COMPLETED".equals(action)) {
                Logger.warn(TAG, "OfflinePlaybackDownloadReceiver", "ACTION_OFFLINE_STATION_SYNC_COMPLETED");
                // Completion shows a success toast only for reason 11; other reasons are only
                // logged.
                if (stopReason == 11) { // shows a toast that the download is successful.
                    Logger.warn(TAG, "OfflinePlaybackDownloadReceiver", "DOWNLOAD SUCCESS");
                    ToastHelper.showToast(context, R.string.mr_success_add_to_download_stations, Toast.LENGTH_SHORT);
                }else {
                    Logger.warn(TAG, "OfflinePlaybackDownloadReceiver", "NOT SUCCESS");
                }
            } else if ("com.samsung.radio.service.ACTION_OFFLINE_STATION_SYNC_NOTIFY".equals(action)) {
                Logger.warn(TAG, "OfflinePlaybackDownloadReceiver", "ACTION_OFFLINE_STATION_SYNC_NOTIFY");
                // Notify case: reason 11 shows no toast, 14 shows the sync-finished toast, and
                // anything else shows the download-failed toast.
                if (stopReason == 11) { // No toast if downloaded successfully
                    Logger.warn(TAG, "OfflinePlaybackDownloadReceiver", "DOWNLOAD SUCCESS");
                } else if(stopReason == 14){ // Toast that the download was skipped, not NETWORK FAIL
                	Logger.warn(TAG, "OfflinePlaybackDownloadReceiver", "DOWNLOAD SKIP");
                    ToastHelper.showToast(MusicRadioApp.getAppContext().getApplicationContext(), R.string.mr_offline_byuser_sync_finish, Toast.LENGTH_SHORT);
                } else {
                    Logger.warn(TAG, "OfflinePlaybackDownloadReceiver", "NETWORK FAIL");
                    ToastHelper.showToast(MusicRadioApp.getAppContext().getApplicationContext(), R.string.mr_failed_download_staion_msg, Toast.LENGTH_SHORT);
                }
            }
        }
    }
    /**
     * One receiver per activity, registered in onResume and unregistered in onPause on the
     * application context.
     */
    private OfflinePlaybackDownloadReceiver offlinePlayDownloadReceiver = new OfflinePlaybackDownloadReceiver();
    
    /**
     * Reacts to prefetch completion only while the plain main screen is in front.
     */
    protected class RadioMainActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored while the exhibition or finetune panel is open, the menu drawer is visible
            // or the window lacks focus.
            if ((mExhibitionSlidingUpPanel != null && mExhibitionSlidingUpPanel.isExpanded())
                    || !hasWindowFocus
                    || isLeftDrawerVisible()
                    || (mFinetuneSlidingUpPanel != null && mFinetuneSlidingUpPanel.isFinetuneAvailable())) {

                Logger.info(TAG, "RadioMainActivityReceiver_______", "it is not main screen ");
                return;
            }

            if ("com.samsung.radio.action_prefetch_for_ui".equals(intent.getAction())) {
                // With no invisible default genres counted, the guide dial settings dialog opens.
                int cnt = GenreTable.getInstance().countInvisibleDefaults();
                Logger.info(TAG, "RadioMainActivityReceiver_______", "ACTION_RADIO_UI_PREFETCH_DONE__cnt = " + cnt);
                if (cnt == 0) {
                    moveToDialSettings(true);
                }
                // Guide marked done whenever the prefetch action arrives here, whatever the count.
                PreferencesHelper.putBoolean2("com.samsung.radio.dialset.guide.done", true);
            }

        }

    }

    /*
     * (non-Javadoc)
     * @see
     * com.samsung.radio.offline.OfflineModeListener#onModeChanged(boolean, com.samsung.radio.model.Station)
     */
    @Override
    public void onModeChanged(boolean started, Station stationTobePlayed) {

        // Closes the drawer, tells the dial, hides or restores the banner, refreshes the
        // no-connection bar and enables exhibition dragging only when on a network and not
        // offline.
        Logger.debug(TAG, "onModeChanged", "mode changed to " + (started ? "Offline" : "Online"));

        setDrawerOpen(false);

        RadioDialFragment fragment = getRadioDialFragment();
        if (fragment != null) {
            fragment.offlineModeChanged(started);
        }

        // Entering offline mode hides a shown banner; leaving it reopens the tips drawer for a
        // shown banner.
        if (started) {
            if (isBannerShown()) {
                dismissBanner();
            }
        } else {
            if (isBannerShown()) {
                onBannerShown();
            }

            // for refresh no connection error bar
            if(!NetworkUtils.isNetworkAvailable()){
                // The bar is shown when leaving offline mode without a network.
                if (!OfflineManager.getInstance().isOfflineMode()) {
	                setNoConnectionVisibility(View.VISIBLE);
	            }
            }
        }

        // Disable expansion of exhibition panel under Offline mode.
        // Enable expansion of exhibition panel after End of Offline mode
        setExhibitionSlideEnabled(NetworkUtils.isNetworkAvailable() && !started, false);
    }

    @Override
    public void onNoticesError() {

        // Cancels the task, then cancels and purges the timer and nulls both, so onNoticesLoaded
        // will build a new pair.
        synchronized (timerLock) {

            if (refreshTask != null) {
                refreshTask.cancel();
                refreshTask = null;
            }

            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
            }

        }

    }

    @Override
    public void onNoticesLoaded() {

        synchronized (timerLock) {
            // A pair is created only when one is missing, so repeated calls do not stack timers.
            if (refreshTimer == null || refreshTask == null) {
                refreshTimer = new Timer();
                refreshTask = new TimerTask() {

                    @Override
                    public void run() {
                        refreshBanner();
                    }
                };

                // Example: loaded at time 0, the banner refreshes at 20 s, 30 s, 40 s and so on
                // until onNoticesError or onPause.
                refreshTimer.schedule(refreshTask, 20000, 10000);
            }
        }

    }

    public void setCallbackManager(CallbackManager mCallbackManager) {
        // Needed for onActivityResult to forward the two callback request codes.
        this.mCallbackManager = mCallbackManager; 
    }
    
    public CallbackManager getCallbackManager() {
        return mCallbackManager; 
    }
    
    /**
     * Worker that waits for the dial fragment and a user with a device id, then messages the
     * handler given by onResume.
     */
    private class ServiceReadyThread extends Thread {
        private Handler resultHandler;
        /**
         * 120 tries of 500 ms each allow about 60 seconds of waiting.
         */
        private int retryCount = 120;

        public ServiceReadyThread(Handler resultHandler) {
            this.resultHandler = resultHandler;
        }

        @Override
        public void run() {

            // The loop goes on while tries remain and the dial, the user or its device id is
            // missing.
            UserInfo user = mMusicRadioServiceHelper.getUser(mMusicServiceAppID);
            while ((retryCount > 0)
                    && ((getRadioDialFragment() == null) || (user == null) || TextUtils.isEmpty(user.getDeviceId()))) {

                try {
                    Thread.sleep(500);
                    // Interrupted sleeps skip the decrement and the refetch, so those passes do
                    // not use a try.
                    retryCount--;
                    user = mMusicRadioServiceHelper.getUser(mMusicServiceAppID);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The handler gets a message only while tries remain; running out or onDestroy setting
            // the count to 0 sends nothing.
            if (retryCount > 0) {
                Message msg = new Message();
                msg.obj = getRadioDialFragment();
                resultHandler.sendMessage(msg);
            }
        }

        public void setRetryCount(int count) {
            // Setting 0 ends the loop at its next check.
            retryCount = count;
        }

    }

    /**
     * A missing splash activity is caught and printed.
     */
    private void startSplashActivity() {
        try {
            startActivity(createSplashIntent());
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private Intent createSplashIntent() {
        // Reuses the current intent, changing only its target, so action and extras reach the
        // splash screen.
        Intent intent = getIntent();
        intent.setClass(this, MusicRadioSplash.class);
        return intent;
    }

    /**
     * Handles Sign-in result from the Accounts launcher activity.
     */
    public class LoginBroadcastReceiver extends BroadcastReceiver {
        /**
         * Handles login results by request type.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.samsung.radio.account.ACTION_LOGIN_RESULT".equals(intent.getAction())) {
                switch (intent.getIntExtra("requestType", -1)) {
                    case 401:
                        int result = intent.getIntExtra("responseType", -1);
                        UserInfo userInfo = intent.getParcelableExtra("com.samsung.radio.account.EXTRA_USER_INFO");
                        // Request 401 with response 1 and a service type other than "-1" clears
                        // the banner and dismisses the signed-out and mandatory sign-in dialogs.
                        if ((result == 1) && !"-1".equals(userInfo.getServiceType())) {
                            Logger.info(TAG, "LoginBroadcastReceiver", "Close banner and dialog regarding of no account user.");
                            clearBanner();

                            FragmentManager fm = getFragmentManager();
                            DialogFragment signedoutDialog = (DialogFragment) fm.findFragmentByTag("com.samsung.mdl.account.signedout");
                            if (signedoutDialog != null) {
                                signedoutDialog.dismissAllowingStateLoss();
                            }

                            DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("MANDATORY_SA_SIGNIN_DIALOG_FRAGMENT_TAG");
                            if (dialog != null) {
                                dialog.dismissAllowingStateLoss();
                            }
                        }
                        break;
                    case 402:
                        // Request 402 leaves offline mode when it is active.
                        if (OfflineManager.getInstance().isOfflineMode()) {
                            Logger.info(TAG, "LoginBroadcastReceiver", "Offline mode finished. user signed out");
                            OfflineManager.getInstance().setOfflineMode(false, null);
                        }
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on a network-type change; the state defaults to -1, which matches no case.
            String extType = intent.getStringExtra("ext_type");
            int extState = intent.getIntExtra("ext_state", -1);

            if ("network".equals(extType)) {
                switch (extState) {
                    // Network state 2 collapses the finetune panel through collapseFinetunePanel.
                    case 2:
                        Logger.info(TAG, "NetworkChangeReceiver", "Sliding panel is collapsed");
                        collapseFinetunePanel();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
