/*
 * Drives the main radio screen as an abstract activity. Entry depends on the terms-accepted
 * preference. The activity builds the entrance fragment and then the dial fragment, and it reacts
 * to UI-update broadcasts by showing dialogs, toasts, banners and a loading spinner. Each
 * broadcast carries a radio-scheme data URI, whose authority and path URI_MATCHER turns into a
 * ReceiverAction ordinal; UIUpdatesBroadcastReceiver then switches on that constant. The shared
 * handler field is created once in registerUiUpdatesReceiver and runs the loading timeout and the
 * sign-in banner delays. Activities started here, such as the tutorial, notices, promotions,
 * announcements and sign-in, report back through onActivityResult by request code.
 */
package com.samsung.radio;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.cn.R;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.deeplink.DeepLinkHandler;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.EntranceFragment;
import com.samsung.radio.fragment.MusicRadioBaseFragment;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.fragment.TabletRadioDialFragment;
import com.samsung.radio.fragment.TermsAndTutorialActivity;
import com.samsung.radio.fragment.dialog.DataUsageWarningDialog;
import com.samsung.radio.fragment.dialog.DisabledDialog;
import com.samsung.radio.fragment.dialog.ErrorDialog;
import com.samsung.radio.fragment.dialog.MandatorySASignInDialog;
import com.samsung.radio.fragment.dialog.PlaybackDataUsageWarningDialog;
import com.samsung.radio.fragment.dialog.PremiumPeriodExpiredDialog;
import com.samsung.radio.fragment.dialog.RenewSubscriptionDialog;
import com.samsung.radio.fragment.dialog.offline.AirplaneModeOnDialog;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.manager.pizza.OfflineStationManager;
import com.samsung.radio.util.AppMarketLauncher;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ServerTime;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.util.TopActivityChecker;
import com.samsung.radio.model.AudioQuality;
import com.samsung.radio.model.Notice;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.view.PostRollActivity;

import java.util.ArrayList;

/**
 * Concrete subclasses give the layout through getLayoutId. That layout must hold every view
 * initViews looks up by id: loading progress, restrict-touchable layout, no-connection container
 * and banner, and the radio dial content container.
 */
public abstract class MusicRadioMainUIActivity extends MusicRadioBaseActivity implements MusicRadioConstants {

    private static final String LOG_TAG = MusicRadioMainUIActivity.class.getSimpleName();

    /**
     * Maps the authority and path of a UI-update data URI to a ReceiverAction ordinal, and match
     * returns -1 for anything else. UriMatcher compares only authority and path segments, not the
     * scheme, so the radio scheme is enforced by the receiver's IntentFilter instead.
     */
    protected static final UriMatcher URI_MATCHER;

    /**
     * Guard read by showLoadingDelayed: while it is true, show or hide requests on a ready view
     * are skipped. This class clears it on timeout, in the hide branch of setLoadingVisibleFor and
     * before the hide-loading toast action.
     */
    public boolean loadingShowing = false;
    /**
     * Handler created lazily by registerUiUpdatesReceiver, where its being non-null also marks the
     * receiver as registered. It runs the loading timeout and the sign-in banner runnables.
     */
    protected Handler handler;
    /**
     * True while timeoutRunnable is posted. setLoadingTimer uses it to drop the earlier post
     * before posting a new one.
     */
    protected boolean delayedHideScheduled = false;

    /**
     * Keeps a second change-audio-quality dialog from stacking on the first. It is set when that
     * dialog is shown and cleared only in the dialog's positive-button listener; the dialog is
     * created with DIALOG_CANCELABLE_KEY false.
     */
    protected boolean audioQualityDialogShowing = false;

    protected View loadingProgress;

    /**
     * Fires when the loading spinner has stayed up for the whole timeout. It is built in onCreate.
     */
    protected Runnable timeoutRunnable;
    /**
     * Set in onResume and onWindowFocusChanged, cleared in onPause. showNotices starts
     * NoticeActivity only while it is true, so notices received in the background wait for the
     * next resume.
     */
    protected boolean hasWindowFocus;

    protected boolean resumeAllowed = true;

    /**
     * Cached by getRadioDialFragment and replaced by showRadioDial. It stays null while the
     * entrance fragment occupies the dial container, so every use here null-checks it.
     */
    protected RadioDialFragment radioDialFragment;
    protected EntranceFragment entranceFragment;

    protected View restrictTouchableLayout;

    protected UIUpdatesBroadcastReceiver uiUpdatesReceiver;

    /**
     * Pending notices from the SHOW_NOTICES broadcast. Only the first is shown at a time, and it
     * is removed when NoticeActivity returns with request code 301, so the next attempt shows the
     * following one.
     */
    protected ArrayList<Notice> notices;

    protected boolean exhibitionPending = false;

    protected ViewGroup noConnectionContainer;
    /**
     * Cache of ReceiverAction.values() filled by getReceiverActions, indexed by the ordinal that
     * URI_MATCHER returns.
     */
    protected ReceiverAction[] receiverActions;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // Registering ordinal() here and reading back through values() keeps each code in step
        // with its constant even if the enum's constants are reordered.
        URI_MATCHER.addURI("com.samsung.radio.main-page", "prefetch-failed",
                ReceiverAction.UPDATE_PREFETCH_FAILED.ordinal());
        URI_MATCHER.addURI("com.samsung.radio.main-page", "exit-app",
                ReceiverAction.UPDATE_EXIT_APP.ordinal());
        URI_MATCHER.addURI("com.samsung.radio.main-page", "dormancy-dialog-uri/*",
                ReceiverAction.UPDATE_DORMANCY_DIALOG.ordinal());
        URI_MATCHER.addURI("com.samsung.radio.main-page", "connection-state-changed/*",
                ReceiverAction.UPDATE_CONNECTION_STATE_CHANGED.ordinal());
        URI_MATCHER.addURI("com.samsung.radio.main-page", "samsung-account-disabled",
                ReceiverAction.SAMSUNG_ACCOUNT_DISABLED.ordinal());
        URI_MATCHER.addURI("com.samsung.radio.main-page", "server-busy",
                ReceiverAction.SERVER_BUSY.ordinal());
        URI_MATCHER.addURI("com.samsung.radio.main-page", "login-failed",
                ReceiverAction.ACCOUNT_LOGIN_FAILED.ordinal());
        URI_MATCHER.addURI("com.samsung.radio.main-page", "toast-uri-path/*",
                ReceiverAction.SHOW_TOAST.ordinal());
        URI_MATCHER.addURI("com.samsung.radio.main-page", "show_notices",
                ReceiverAction.SHOW_NOTICES.ordinal());
        URI_MATCHER.addURI("com.samsung.radio.main-page", "show_promotion",
                ReceiverAction.SHOW_PROMOTION.ordinal());
        URI_MATCHER.addURI("com.samsung.radio.main-page", "move_to_dial",
                ReceiverAction.MOVE_TO_DIAL_SETTING.ordinal());
        URI_MATCHER.addURI("com.samsung.radio.main-page", "show_mandatory_sa_signin",
                ReceiverAction.SHOW_MANDATORY_SA_SIGNIN.ordinal());
        URI_MATCHER.addURI("com.samsung.radio.main-page", "go_deeplink", ReceiverAction.GO_DEEPLINK.ordinal());
        URI_MATCHER.addURI("com.samsung.radio.main-page", "show_airplane_dialog_uri/*",
                ReceiverAction.SHOW_AIRPLANE_DIALOG.ordinal());
        URI_MATCHER.addURI("com.samsung.radio.main-page", "change_audioquality",
                ReceiverAction.SHOW_CHANGE_AUDIOQUALITY.ordinal());
        URI_MATCHER.addURI("com.samsung.radio.main-page", "show-premium-expired-abroad-dialog",
                ReceiverAction.PREMIUM_EXPIRED_ABROAD.ordinal());
        URI_MATCHER.addURI("com.samsung.radio.main-page", "show_renew_subscription",
                ReceiverAction.SHOW_RENEW_SUBSCRIPTION.ordinal());
    }

    /**
     * Called from the MOVE_TO_DIAL_SETTING action when the dial must be reset at once rather than
     * deferred behind the signed-out dialog.
     */
    public abstract void resetDialSettings();

    /**
     * Called after a deep link is handled, both from GO_DEEPLINK and from onActivityResult when
     * the result asks to close the exhibition.
     */
    public abstract void collapseExhibition();

    /**
     * Called on connection changes. Enabling passes !isOfflineMode() on connect, disabling happens
     * on a confirmed disconnect, and every call here passes false as the second argument.
     */
    public abstract void setExhibitionSlideEnabled(boolean isEnabled, boolean isDarkMode);

    /**
     * Layout passed to setContentView in onCreate. initViews runs right after and looks up its
     * views by id.
     */
    public abstract int getLayoutId();

    /**
     * Created with no explicit looper, so it binds to the thread constructing the activity,
     * normally the main thread; its cases start activities and dialogs there. Message 2002 also
     * comes from the data usage warning's positive button.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            // Shows the data usage warning Dialog.
                case 2001:
                    // When mobile data use is blocked, the warning is shown and notices wait for its
                    // positive button, which posts 2002. Otherwise notices are shown straight
                    // away.
                    if (MusicRadioApp.isMobileDataBlocked()) {
                        showDataUsageWarning();
                    } else {
                        messageHandler.sendEmptyMessage(2002);
                    }
                    break;

                // Shows the pending notices.
                case 2002:
                    if (notices != null && !notices.isEmpty()) {
                        showNotices();
                    }
                    break;
            }
        }
    };
    /**
     * Repeats the sign-in banner. Each message schedules a runnable on handler, and that runnable
     * shows the banner and sends a new message, which schedules the next run. The runnable is
     * posted with signinBannerHandler as its token so cancelSigninBannerChecks can remove it.
     * handler must exist when a message is handled, and the uptime clock used for the delay does
     * not advance in deep sleep.
     */
    private Handler signinBannerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // 30 minutes
            handler.postAtTime(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (radioDialFragment != null) {
                            radioDialFragment.showMandatorySigninBanner(Banner.EVERY_30MIN_SIGNIN_TIP);
                        }
                        // Sending a fresh message re-enters handleMessage, which schedules the
                        // next banner 1,800,000 ms (30 × 60 × 1000) later. If the banner call
                        // throws, the catch jumps past this send, so no further run is scheduled.
                        Message msg = new Message();
                        signinBannerHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, signinBannerHandler, SystemClock.uptimeMillis() + 1800000);
        }
    };

    /**
     * Creates handler and registers the receiver the first time only; later calls do nothing
     * because handler is then non-null. The filter matches ACTION_ATTACH_DATA intents whose data
     * URI uses the radio scheme.
     */
    private void registerUiUpdatesReceiver() {
        if (handler == null) {
            handler = new Handler();
            IntentFilter uiUpdatesfilter = new IntentFilter();
            uiUpdatesfilter.addAction(Intent.ACTION_ATTACH_DATA);
            uiUpdatesfilter.addCategory("com.samsung.radio.category.UI_UPDATE");
            uiUpdatesfilter.addDataScheme("radio");
            uiUpdatesReceiver = new UIUpdatesBroadcastReceiver();
            BroadcastHelper.registerReceiver(getApplicationContext(), uiUpdatesfilter, uiUpdatesReceiver);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(LOG_TAG, "onCreate", "onCreate");
        resumeAllowed = true;
        // The service connection made in super.onCreate() asks for the notices, whose answer may
        // come before the views are set up: the receiver is there first.
        if (PreferencesHelper.getBoolean2("com.samsung.radio.service.terms_conditions_accepted", false)) {
            registerUiUpdatesReceiver();
        }
        super.onCreate(savedInstanceState);

        // Without accepted terms, the activity hands over to MusicRadioEntryActivity and finishes,
        // and none of the view setup below runs. onDestroy checks the same preference before
        // unregistering.
        if (!PreferencesHelper.getBoolean2("com.samsung.radio.service.terms_conditions_accepted", false)) {
            Intent intent = new Intent(this, MusicRadioEntryActivity.class);
            startActivity(intent);
            finish();

        } else {
            Intent intent = getIntent();
            String action = intent.getAction();
            // An explicit mandatory sign-in action goes straight to checkMandatorySASignin.
            // Otherwise the renew dialog appears when the intent asks for it, or when offline mode
            // is on with an expired subscription; && binds tighter than || here.
            if (action != null && action.equals("com.samsung.radio.ACTION_SHOW_MANDATORY_SIGNIN_DIALOG")) {
                Logger.error(LOG_TAG, "onCreate", "checkMandatorySASignin is called");
                checkMandatorySASignin();
            } else if (intent.getBooleanExtra("com.samsung.radio.EXTRA_OFFLINE_RENEW_SUBSCRIPTION", false)
                    || OfflineManager.getInstance().isOfflineMode() && OfflineManager.getInstance().isSubscriptionExpired()) {
                showRenewSubscriptionDialog();
            }

            // In airplane mode with either offline feature supported, a running offline sync is
            // stopped first. The app then enters offline mode if at least one station is synced,
            // or shows AirplaneModeOnDialog when none is.
            if (ToastHelper.isAirplaneModeOn(this)
                    && (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.OfflineMode)
                    || MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.OfflineModeOnlyPremium))) {
                if (OfflineStationManager.getInstance().isSyncing()) {
                    Logger.info(LOG_TAG, "onCreate", "stop sync because device is in airplane mode");
                    OfflineManager.getInstance().requestOfflineSyncStop(this, false);
                }

                boolean hasSyncedStation = RadioContract.OfflineStations.getSyncedStationCount(this) != 0;

                if (hasSyncedStation) {
                    OfflineManager.getInstance().setOfflineMode(true, null);
                } else {
                    AirplaneModeOnDialog dialog = new AirplaneModeOnDialog();
                    dialog.show(getFragmentManager(), null);
                }
            }

            // Does nothing when the earlier call already registered. It makes sure handler exists
            // before timeoutRunnable and the loading timer use it.
            registerUiUpdatesReceiver();

            // Runs when setLoadingTimer's delay expires. It reports error number 3 through the
            // error_report broadcast and hides the spinner; setLoadingVisible(false) also removes
            // the already-run post and resets delayedHideScheduled.
            timeoutRunnable = new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent("com.samsung.radio.service.error_report");
                    intent.putExtra("com.samsung.radio.service.errorNo", 3);
                    BroadcastHelper.sendWithFlags(MusicRadioMainUIActivity.this, intent);
                    loadingShowing = false;
                    setLoadingVisible(false);
                }
            };

            setContentView(getLayoutId());

            initViews();

            // The tutorial runs only on a fresh start with no saved state, when the don't-show
            // preference is off, and when the activity was not launched from the sign-in
            // notification. The no-connection banner is hidden meanwhile and re-evaluated when
            // request 201 returns.
            if (savedInstanceState == null
                    && !PreferencesHelper.getBoolean2("com.samsung.radio.fragment.tutorial_dont_show", false)
                    && !"com.samsung.radio.ACTION_SIGNIN_NOTIFICATION".equalsIgnoreCase(getIntent().getAction())) {
                startActivityForResult(new Intent(this, TermsAndTutorialActivity.class),
                        201);

                setNoConnectionVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is assumed on resume so that showNotices below can start NoticeActivity before
        // onWindowFocusChanged arrives.
        hasWindowFocus = true;

        // Blocked mobile data takes precedence: notices then wait until the warning's positive
        // button posts 2002.
        if (MusicRadioApp.isMobileDataBlocked()) {
            showDataUsageWarning();
        } else if (notices != null && !notices.isEmpty()) {
            showNotices();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hasWindowFocus = false;

        // Overwrites the wherefrom extra on the launch intent, so a later resume that reads
        // getIntent() does not see the value from the earlier launch.
        Intent intent = getIntent();
        if (intent != null) {
            intent.removeExtra("wherefrom");
            intent.putExtra("wherefrom", "");
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hasWindowFocus = hasFocus;
    }

    @Override
    protected void onDestroy() {
        // Unregisters only under the same preference that gated registration in onCreate. The
        // sign-in banner runnables are removed too, so none fire after the activity is gone.
        if (PreferencesHelper.getBoolean2("com.samsung.radio.service.terms_conditions_accepted", false)) {
            BroadcastHelper.unregisterReceiver(getApplicationContext(), uiUpdatesReceiver);
        }
        cancelSigninBannerChecks();
        super.onDestroy();
    }

    /** Removes the pending sign-in banner check and its 30-minute repeat. */
    private void cancelSigninBannerChecks() {
        // Clears queued banner messages first, then any runnables posted on handler with
        // signinBannerHandler as token. handler is still null if the receiver was never
        // registered, hence the check.
        signinBannerHandler.removeCallbacksAndMessages(null);
        if (handler != null) {
            handler.removeCallbacksAndMessages(signinBannerHandler);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Logger.debug(LOG_TAG, "onActivityResult", "RequestCode(" + requestCode + ") ResultCode(" + resultCode + ")");

        // 201 is the tutorial request from onCreate. On return, the no-connection banner is shown
        // if there is still no network and offline mode is off.
        if (requestCode == 201) {
            if (!NetworkUtils.isNetworkAvailable() && !OfflineManager.getInstance().isOfflineMode()) {
                setNoConnectionVisibility(View.VISIBLE);
            }
        } else if (intent != null && (requestCode == 301
                || requestCode == 302
                || requestCode == 303)) {
            // 301, 302 and 303 are the notice, promotion and announcement screens started below.
            // The returned intent goes to DeepLinkHandler with the current dial fragment, which is
            // null while the entrance fragment is shown.
            boolean shouldCloseExhibition = intent.getBooleanExtra("should_close_exhibition",
                    false);

            DeepLinkHandler.getInstance().handleDeepLink(this, intent, getRadioDialFragment(),
                    getFragmentManager());

            // Drops the notice just shown, so notices.get(0) in showNotices points at the next
            // one. For example, with three notices, two remain after the first returns.
            if (requestCode == 301 && notices != null && !notices.isEmpty()) {
                notices.remove(0);
            }

            if (shouldCloseExhibition) {
                collapseExhibition();
            }
        } else if (requestCode == 402 && intent != null) {
            // 402 is the account sign-in request started in the account launch method below. A
            // failure toast appears only when the result carries an error_code; a failed result
            // without one is only logged.
            Logger.info(LOG_TAG, "onActivityResult", "Samsung Account resultCode: " + resultCode);

            if (resultCode == RESULT_OK) {
                Logger.error(LOG_TAG, "onActivityResult", "Success to SA login!");
            } else {
                String error_message = intent.getStringExtra("error_message");
                String error_code = intent.getStringExtra("error_code");

                Logger.error(LOG_TAG, "onActivityResult", "Samsung Account Error:" + error_code + " " + error_message);

                if (error_code != null) {
                    ToastHelper.showToast(this, R.string.mr_failed_to_sign_in, Toast.LENGTH_LONG);
                }
            }
        }
    }

    protected void setLoadingVisible(boolean visible) {
        // Uses the default timeout of 45,000 ms, that is 45 s.
        setLoadingVisibleFor(visible, 45000L);
    }

    protected void setLoadingVisibleFor(boolean visible, long time) {
        // Showing needs an available network. A show request while offline falls into the hide
        // branch, which also cancels the timeout. For example, setLoadingVisibleFor(true, 10000)
        // while online shows the spinner and schedules timeoutRunnable 10 s later.
        if (visible && NetworkUtils.isNetworkAvailable()) {
            loadingProgress.setVisibility(View.VISIBLE);
            setLoadingTimer(true, time);
        } else {
            loadingShowing = false;
            loadingProgress.setVisibility(View.GONE);
            setLoadingTimer(false, time);
        }
    }

    protected void showDataUsageWarning() {
        // Nothing happens without accepted terms, when another activity is on top, or in offline
        // mode. An existing fragment under the same tag keeps a second warning from being added.
        if (PreferencesHelper.getBoolean2("com.samsung.radio.service.terms_conditions_accepted", false)
                && TopActivityChecker.isActivityOnTop(this) && !OfflineManager.getInstance().isOfflineMode()) {
            FragmentManager fragmentManager = getFragmentManager();
            DialogFragment dataUsageWarningFragmentDialog = (DialogFragment) fragmentManager
                    .findFragmentByTag("DATA_USAGE_WARNING_DIALOG_FRAGMENT_TAG");
            if (dataUsageWarningFragmentDialog == null) {
                final DataUsageWarningDialog dialog = new DataUsageWarningDialog(this);
                dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Turns mobile data on, closes the dialog and lets messageHandler show any
                        // pending notices.
                        NetworkUtils.setMobileDataEnabled(MusicRadioMainUIActivity.this, true);
                        dialog.dismissAllowingStateLoss();
                        messageHandler.sendEmptyMessage(2002);
                    }
                });
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(dialog, "DATA_USAGE_WARNING_DIALOG_FRAGMENT_TAG");
                // commitAllowingStateLoss lets this run after onSaveInstanceState, for instance
                // from a broadcast, at the cost of the dialog not being restored if that state is
                // later used.
                ft.commitAllowingStateLoss();
                Logger.debug(LOG_TAG, "showDataUsageWarningDialog", "Show data usage popup.");
            }
        }
    }

    protected void showPlaybackDataUsageWarning() {
        // Gated only by the accepted-terms preference. Display is left to the dialog's showAsync
        // with this activity's fragment manager.
        if (PreferencesHelper.getBoolean2("com.samsung.radio.service.terms_conditions_accepted", false)) {

            Logger.info(LOG_TAG, "showPlaybackDataUsageWarningDialog", "show");
            PlaybackDataUsageWarningDialog dialog = new PlaybackDataUsageWarningDialog();
            dialog.showAsync(getFragmentManager());
        }
    }

    protected void resetDataUsageDialog(String link, boolean isForbidden) {
        // Closes any data usage warning before handing the link and the forbidden flag to
        // AppMarketLauncher.
        DialogFragment datausageDialog = (DialogFragment) getFragmentManager().findFragmentByTag(
                "DATA_USAGE_WARNING_DIALOG_FRAGMENT_TAG");
        if (datausageDialog != null) {
            datausageDialog.dismissAllowingStateLoss();
        }
        AppMarketLauncher.showUpdatePrompt(this, link, isForbidden);
    }

    public boolean isLoadingVisible() {
        return loadingProgress.getVisibility() == View.VISIBLE;
    }

    /**
     * Dispatches UI-update broadcasts. The data URI is matched to an index, the index becomes a
     * ReceiverAction through the cached values() array, and the switch handles it.
     */
    protected class UIUpdatesBroadcastReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final Uri uri = intent.getData();
            int receiverActionsIndex = URI_MATCHER.match(uri);
            // URIs with an unregistered authority or path are logged and ignored.
            if (receiverActionsIndex == -1) {
                Logger.info(LOG_TAG, "onReceive", "no match");
                return;
            }
            ReceiverAction receiverAction = getReceiverActions()[receiverActionsIndex];
            // Built once per broadcast. Several cases send it just before they put a dialog,
            // warning or notice on screen.
            Intent finisLyricsADIntent = new Intent("com.samsung.radio.action_finish_lyrics");

            switch (receiverAction) {
                case UPDATE_PREFETCH_FAILED:
                    // On prefetch failure, the only way out of the non-cancelable error is its
                    // positive button, which exits the app.
                    ErrorDialog.ErrorDialogListener errorDialogListener = new ErrorDialog.ErrorDialogListener() {

                        @Override
                        public void onDialogPositiveClick(ErrorDialog dialog) {
                            exit();
                        }
                    };

                    final Bundle errorDialog_Args = new Bundle();
                    errorDialog_Args.putInt("ERROR_TITLE_RES_ID_KEY",
                            MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name));
                    errorDialog_Args.putInt("ERROR_MESSAGE_RES_ID_KEY", R.string.mr_server_error_try_later);
                    errorDialog_Args.putBoolean("DIALOG_CANCELABLE_KEY", false);

                    BroadcastHelper.sendWithFlags(MusicRadioMainUIActivity.this, finisLyricsADIntent);
                    ErrorDialog.show(errorDialog_Args, MusicRadioMainUIActivity.this.getFragmentManager(), errorDialogListener);
                    break;
                case UPDATE_EXIT_APP:
                    // The exit-app dialog first removes any pending reset-dial dialog, then shows
                    // a non-cancelable error under the signed-out tag. MOVE_TO_DIAL_SETTING later
                    // looks for it under that tag. The dialog's button reopens
                    // MusicRadioEntryActivity and then exits.
                    ErrorDialog.ErrorDialogListener errorExitApp = new ErrorDialog.ErrorDialogListener() {
                        @Override
                        public void onDialogPositiveClick(ErrorDialog dialog) {
                            Intent intent = new Intent(MusicRadioMainUIActivity.this, MusicRadioEntryActivity.class);
                            startActivity(intent);
                            exit();
                        }
                    };

                    final Bundle errorDialogArgs = new Bundle();
                    errorDialogArgs.putInt("ERROR_TITLE_RES_ID_KEY",
                            R.string.mr_samsung_account_removed_title);
                    errorDialogArgs.putInt("ERROR_MESSAGE_FORMAT_MAIN_RES_ID_KEY",
                            R.string.mr_exiting_app_2);
                    // The message is built from a format resource, with the mapped app-name string
                    // as its argument.
                    errorDialogArgs.putInt("ERROR_MESSAGE_FORMAT_ARGUMENT_RES_ID_KEY",
                            MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name));
                    errorDialogArgs.putBoolean("DIALOG_CANCELABLE_KEY", false);

                    final FragmentManager fm = MusicRadioMainUIActivity.this.getFragmentManager();

                    final DialogFragment fragment = (DialogFragment) fm
                            .findFragmentByTag("RESET_DIAL_DIALOG_FRAGMENT_TAG");
                    if (fragment != null) {
                        final FragmentTransaction ft = fm.beginTransaction();
                        ft.detach(fragment);
                        ft.remove(fragment);
                        ft.commitAllowingStateLoss();
                    }
                    BroadcastHelper.sendWithFlags(MusicRadioMainUIActivity.this, finisLyricsADIntent);
                    ErrorDialog.show(errorDialogArgs, MusicRadioMainUIActivity.this.getFragmentManager(),
                            "com.samsung.mdl.account.signedout", errorExitApp);
                    // Hides the spinner, but showLoadingDelayed skips the call while
                    // loadingShowing is true and the view exists.
                    showLoading(false);
                    break;
                case UPDATE_DORMANCY_DIALOG:
                    // With the DormancyTimer feature, the only visible effect is a toast when the
                    // segment is show-dormancy-dialog. Without it, dismiss-dormancy-dialog
                    // dismisses the dialog and any other segment shows it.
                    final String sleepMode = uri.getLastPathSegment();
                    if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.DormancyTimer)) {
                        if ("show-dormancy-dialog".equalsIgnoreCase(sleepMode)) {

                            ToastHelper.showToast(MusicRadioMainUIActivity.this, R.string.mr_sleep_timer_ended,
                                    Toast.LENGTH_LONG);
                        }
                    } else {
                        if ("dismiss-dormancy-dialog".equalsIgnoreCase(sleepMode)) {
                            dismissDormancyDialog();
                        } else {
                            BroadcastHelper.sendWithFlags(MusicRadioMainUIActivity.this, finisLyricsADIntent);
                            showDormancyDialog();
                        }
                    }
                    break;
                case UPDATE_CONNECTION_STATE_CHANGED:
                    String networkState = uri.getLastPathSegment();
                    // On connect, the banner is hidden and a failed cold-start prefetch is retried
                    // if the service is bound. The failed flag is cleared only when
                    // doColdStartPrefetch returns zero or more. After that, doForegroundSigning
                    // runs and the exhibition slide is re-enabled unless offline.
                    if ("network-connected".equalsIgnoreCase(networkState)) {

                        setNoConnectionVisibility(View.GONE);
                        if (mMusicRadioServiceHelper.isBound()) {
                            if (PreferencesHelper.getBoolean2("com.samsung.radio.prefetch.manager.prefetch_failed", false)) {
                                if (mMusicRadioServiceHelper.doColdStartPrefetch(-1) >= 0) {
                                    PreferencesHelper.putBoolean2("com.samsung.radio.prefetch.manager.prefetch_failed", false);
                                }
                            }
                        }
                        doForegroundSigning();
                        setExhibitionSlideEnabled(!OfflineManager.getInstance().isOfflineMode(), false);
                    } else if ("network-disconnected".equalsIgnoreCase(networkState)) {

                        // The banner, popup closing and slide disabling happen only if the network
                        // is still unavailable when the broadcast is handled and offline mode is
                        // off.
                        if (!NetworkUtils.isNetworkAvailable() && !OfflineManager.getInstance().isOfflineMode()) {

                            setNoConnectionVisibility(View.VISIBLE);

                            if (radioDialFragment != null) {
                                radioDialFragment.closeOptionsPopupMenu();
                                radioDialFragment.CloseSpinner();
                            }
                            setExhibitionSlideEnabled(false, false);
                        }
                    } else if ("network-data-usage-warning".equalsIgnoreCase(networkState)
                            && !OfflineManager.getInstance().isOfflineMode()) {
                        // Both data usage warnings are ignored in offline mode. This one closes
                        // the lyrics screen first and then shows the general warning.
                        BroadcastHelper.sendWithFlags(MusicRadioMainUIActivity.this, finisLyricsADIntent);
                        showDataUsageWarning();
                    } else if ("network-data-usage-warning-for-playback".equalsIgnoreCase(networkState)
                            && !OfflineManager.getInstance().isOfflineMode()) {
                        BroadcastHelper.sendWithFlags(MusicRadioMainUIActivity.this, finisLyricsADIntent);
                        showPlaybackDataUsageWarning();
                    }
                    break;

                case SAMSUNG_ACCOUNT_DISABLED:
                    // The disabled dialog gets the sign-in package name, and the spinner is hidden
                    // after it is shown.
                    BroadcastHelper.sendWithFlags(MusicRadioMainUIActivity.this, finisLyricsADIntent);
                    (new DisabledDialog(MusicRadioMainUIActivity.this, "com.osp.app.signin"))
                            .show(MusicRadioMainUIActivity.this.getFragmentManager(), null);
                    showLoading(false);

                    break;
                case SERVER_BUSY:
                    ErrorDialog.ErrorDialogListener errorServerBusy = new ErrorDialog.ErrorDialogListener() {

                        @Override
                        public void onDialogPositiveClick(ErrorDialog dialog) {
                            exit();
                        }
                    };

                    // Same non-cancelable exit-on-positive error as prefetch failure, but with a
                    // formatted message whose integer argument is fixed at 5.
                    final Bundle serverBusyError = new Bundle();
                    serverBusyError.putInt("ERROR_TITLE_RES_ID_KEY",
                            MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name));
                    serverBusyError.putInt("ERROR_MESSAGE_FORMAT_MAIN_RES_ID_KEY",
                            R.string.mr_service_busy);
                    serverBusyError.putInt("ERROR_MESSAGE_FORMAT_ARGUMENT_INT_KEY",
                            5);
                    serverBusyError.putBoolean("DIALOG_CANCELABLE_KEY", false);

                    BroadcastHelper.sendWithFlags(MusicRadioMainUIActivity.this, finisLyricsADIntent);

                    ErrorDialog.show(serverBusyError, MusicRadioMainUIActivity.this.getFragmentManager(),
                            errorServerBusy);
                    showLoading(false);
                    break;
                case ACCOUNT_LOGIN_FAILED:
                    final Bundle bundle = new Bundle();
                    bundle.putInt("ERROR_TITLE_RES_ID_KEY", R.string.mr_sign_in_connection_error_title);
                    bundle.putInt("ERROR_MESSAGE_RES_ID_KEY", R.string.mr_sign_in_connection_error_2);
                    BroadcastHelper.sendWithFlags(MusicRadioMainUIActivity.this, finisLyricsADIntent);
                    // The login failure dialog uses its own tag and no listener is passed, unlike
                    // the exit dialogs above.
                    ErrorDialog.show(bundle, getFragmentManager(), "samsung_login_failed");
                    break;
                case SHOW_TOAST:

                    // The last path segment selects the outcome. Any value other than the four
                    // named ones gives the generic failure toast, and the toasts use the
                    // application context.
                    final String toastMessage = uri.getLastPathSegment();
                    if ("toast-success".equalsIgnoreCase(toastMessage)) {
                        ToastHelper.showToast(MusicRadioApp.getAppContext(), R.string.mr_success,
                                Toast.LENGTH_LONG);
                        showLoading(false);
                    } else if ("show-loading-uri".equalsIgnoreCase(toastMessage)) {
                        showLoading(true);
                    } else if ("hide-loading-uri".equalsIgnoreCase(toastMessage)) {
                        // Clears the guard first, so showLoading(false) is not skipped by
                        // showLoadingDelayed while the view exists.
                        loadingShowing = false;
                        showLoading(false);
                    } else if ("toast-no-logs".equalsIgnoreCase(toastMessage)) {
                        ToastHelper.showToast(MusicRadioApp.getAppContext(), R.string.mr_no_logs,
                                Toast.LENGTH_LONG);
                        showLoading(false);
                    } else {
                        ToastHelper.showToast(MusicRadioApp.getAppContext(), R.string.mr_fail,
                                Toast.LENGTH_LONG);
                        showLoading(false);
                    }
                    break;
                case SHOW_NOTICES:
                    Logger.info(LOG_TAG, "onReceive", "Receive broadcast for showing notice");
                    // Replaces any earlier list. A missing extra leaves notices null, and then
                    // nothing is shown.
                    notices = intent.getParcelableArrayListExtra("notice_lists");
                    BroadcastHelper.sendWithFlags(MusicRadioMainUIActivity.this, finisLyricsADIntent);
                    if (notices != null && !notices.isEmpty()) {
                        showNotices();
                    }
                    break;
                case SHOW_PROMOTION:
                    Logger.info(LOG_TAG, "onReceive", "Receive broadcast for showing promotion");
                    String imageUrl = intent.getStringExtra("web_url");
                    showPromotion(imageUrl);
                    break;
                case MOVE_TO_DIAL_SETTING:
                    Logger.info(LOG_TAG, "onReceive", "Receive broadcast for NEED_TO_RESET_DIAL");
                    // While the customize-dial fragment is attached, a reset happens only if the
                    // extras set FROM_CUSTOMDIAL. Otherwise, if the signed-out dialog is up and
                    // FORCE is not set, the reset-dial tag is handed to that dialog through
                    // setBufferedTag instead of resetting now. With FORCE set or no such dialog,
                    // the reset happens at once; for example, extras holding FORCE=true still
                    // reset even with the dialog present.
                    final FragmentManager fragmentManager = getFragmentManager();
                    DialogFragment errorDialog = (DialogFragment) fragmentManager
                            .findFragmentByTag("com.samsung.mdl.account.signedout");
                    Bundle extra = intent.getExtras();
                    if (fragmentManager.findFragmentByTag("CUSTOMIZE_DIAL_FRAGMENT_TAG") != null) {
                        if (extra != null && extra.getBoolean("FROM_CUSTOMDIAL")) {
                            Logger.debug(LOG_TAG, "moveToDialSettings", "FROM_CUSTOMDIAL.");
                            resetDialSettings();
                        } else {
                            Logger.debug(LOG_TAG, "moveToDialSettings", "customize dial fragment is attached.");
                        }
                    } else {
                        if (errorDialog != null && (extra == null || !extra.getBoolean("FORCE"))) {
                            final ErrorDialog error = (ErrorDialog) errorDialog;
                            error.setBufferedTag("RESET_DIAL_DIALOG_FRAGMENT_TAG");
                        } else {
                            resetDialSettings();
                        }
                    }
                    break;
                case SHOW_MANDATORY_SA_SIGNIN:
                    checkMandatorySASignin();
                    break;
                case SHOW_RENEW_SUBSCRIPTION:
                    showRenewSubscriptionDialog();
                    break;
                case GO_DEEPLINK:
                    // Wraps the URI string in an ACTION_VIEW intent so it goes through the same
                    // DeepLinkHandler call as returned notices and promotions. The exhibition is
                    // collapsed afterwards whatever the handler did.
                    String deeplinkUri = intent.getStringExtra("extra_deeplink_uri");
                    Intent deeplinkIntent = new Intent();

                    deeplinkIntent.setAction(Intent.ACTION_VIEW);
                    deeplinkIntent.setData(Uri.parse(deeplinkUri));
                    DeepLinkHandler.getInstance().handleDeepLink(MusicRadioMainUIActivity.this,
                            deeplinkIntent, getRadioDialFragment(), getFragmentManager());
                    collapseExhibition();
                    break;
                case SHOW_AIRPLANE_DIALOG:
                    // One segment offers AirplaneModeOnDialog, another only hides the
                    // no-connection banner, and any other segment does nothing.
                    String airplaneModePathSegment = uri.getLastPathSegment();
                    Logger.debug(LOG_TAG, "onReceive", "SHOW_AIRPLANE_DIALOG is called");
                    if ("show_airplane_dialog_uri_path_segment".equalsIgnoreCase(airplaneModePathSegment)) {
                        AirplaneModeOnDialog dialog = new AirplaneModeOnDialog();
                        dialog.show(getFragmentManager(), null);
                        Logger.debug(LOG_TAG, "onReceive", "SHOW_AIRPLANE_DIALOG_URI_PATH_SEGMENT is called");
                    } else if ("dismiss_airplane_offer_uri_path_segment"
                            .equalsIgnoreCase(airplaneModePathSegment)) {
                        Logger.debug(LOG_TAG, "onReceive", "DISMISS_AIRPLANE_OFFER_URI_PATH_SEGMENT is called");
                        setNoConnectionVisibility(View.GONE);
                    }
                    break;
                case SHOW_CHANGE_AUDIOQUALITY:
                    Logger.error(LOG_TAG, "onReceive", "SHOW_CHANGE_AUDIOQUALITY is called");

                    // Offered only while the activity is not finishing, when the stored quality's
                    // bitrate differs from the first entry of the feature's list, and when no such
                    // dialog is already up. For example, a first entry of 64 kbps with a stored
                    // 128 kbps shows it, while a stored 64 kbps only logs.
                    if (!isFinishing()) {
                        final AudioQuality audioQuality = SettingsFragment.getAudioQuality();
                        final AudioQuality[] audioQualities = MusicRadioFeature.getInstance().getAudioQualities();
                        if (audioQuality.getBitrateKbps() != audioQualities[0].getBitrateKbps()
                                && !audioQualityDialogShowing) {

                            ErrorDialog.ErrorDialogListener changeAudioQualityPositiveListener = new ErrorDialog.ErrorDialogListener() {

                                @Override
                                public void onDialogPositiveClick(ErrorDialog dialog) {
                                    // Index 0 selects the same first entry compared against above,
                                    // and its bitrate fills the toast message.
                                    PreferencesHelper.putInt2("com.samsung.radio.settings.audioquality.index", 0);

                                    final AudioQuality[] audioQualities = MusicRadioFeature.getInstance()
                                            .getAudioQualities();

                                    String message = String.format(
                                            getApplicationContext().getString(R.string.mr_settings_audioquality_message),
                                            audioQualities[0].getBitrateKbps());
                                    ToastHelper.showToast(getApplicationContext(), message, Toast.LENGTH_SHORT);

                                    // Saving to the service with argument 4, and the change
                                    // broadcast after a successful save, happen only when a user
                                    // with a region is known. The local preference and the toast
                                    // above happen either way.
                                    final UserInfo userInfo = mMusicRadioServiceHelper.getUser(mMusicServiceAppID);
                                    if (userInfo != null && userInfo.region != null) {
                                        if (mMusicRadioServiceHelper.saveSettings(mMusicServiceAppID, 4)) {
                                            Intent intent = new Intent("com.samsung.radio.action_changed_audio_quality");
                                            BroadcastHelper.sendWithFlags(MusicRadioMainUIActivity.this, intent);
                                        }
                                    }
                                    audioQualityDialogShowing = false;
                                }
                            };

                            final Bundle arguments = new Bundle();
                            arguments.putInt("ERROR_TITLE_RES_ID_KEY",
                                    R.string.mr_change_audioquality_title);
                            arguments.putInt("ERROR_MESSAGE_RES_ID_KEY",
                                    R.string.mr_change_audioquality_msg);
                            arguments.putBoolean("DIALOG_CANCELABLE_KEY", false);

                            BroadcastHelper.sendWithFlags(MusicRadioMainUIActivity.this, finisLyricsADIntent);
                            ErrorDialog.show(arguments, getFragmentManager(), changeAudioQualityPositiveListener);
                            // Set after showing, so further broadcasts for this action are ignored
                            // until the positive button clears it.
                            audioQualityDialogShowing = true;
                        } else {
                            Logger.error(LOG_TAG, "onReceive", "SHOW_CHANGE_AUDIOQUALITY not set");
                        }
                    }
                    break;
                case PREMIUM_EXPIRED_ABROAD:
                    Logger.error(LOG_TAG, "onReceive", "PREMIUM_EXPIRED_ABROAD is called");
                    // Shown every time the broadcast arrives, with no tag check.
                    PremiumPeriodExpiredDialog dialog = new PremiumPeriodExpiredDialog();
                    dialog.show(getFragmentManager(), null);
                    break;
                default:
                    // Every ReceiverAction constant has a case above, so this is reached only if a
                    // constant is added without one.
                    throw new IllegalArgumentException("Invalid content URI: " + uri);
            }
        }
    }

    /**
     * Constant order defines the codes registered in URI_MATCHER through ordinal(). A new constant
     * needs both a URI registration and a case in onReceive.
     */
    protected enum ReceiverAction {
        UPDATE_PREFETCH_FAILED,
        UPDATE_EXIT_APP,
        UPDATE_DORMANCY_DIALOG,
        UPDATE_CONNECTION_STATE_CHANGED,
        SAMSUNG_ACCOUNT_DISABLED,
        SERVER_BUSY,
        ACCOUNT_LOGIN_FAILED,
        SHOW_TOAST,
        SHOW_NOTICES,
        MOVE_TO_DIAL_SETTING,
        SHOW_MANDATORY_SA_SIGNIN,
        GO_DEEPLINK,
        SHOW_PROMOTION,
        SHOW_AIRPLANE_DIALOG,
        SHOW_CHANGE_AUDIOQUALITY,
        PREMIUM_EXPIRED_ABROAD,
        SHOW_RENEW_SUBSCRIPTION
    }

    /**
     * Caches values(), which returns a new array on each call. The method is synchronized so
     * concurrent first calls agree on one array.
     */
    private synchronized ReceiverAction[] getReceiverActions() {
        if (receiverActions == null) {
            receiverActions = ReceiverAction.values();
        }
        return receiverActions;
    }

    public void setLoadingTimer(boolean show, long time) {
        // When showing, any earlier timeout post is removed before the new one, so only one is
        // pending and the deadline restarts. For example, shown at t=0 and again at t=30 s with 45
        // s each, the spinner times out at t=75 s. When hiding, the post is simply removed.
        // handler comes from registerUiUpdatesReceiver.
        if (show) {
            if (delayedHideScheduled) {
                handler.removeCallbacks(timeoutRunnable);
            }
            handler.postDelayed(timeoutRunnable, time);
        } else {
            handler.removeCallbacks(timeoutRunnable);
        }
        delayedHideScheduled = show;
    }

    public void showLoading(boolean show) {
        // Same 45,000 ms default as setLoadingVisible, but routed through the waiting and guard
        // logic of showLoadingDelayed.
        showLoadingDelayed(show, 45000L);
    }

    /**
     * Background thread that polls every 500 ms until initViews has set loadingProgress. It then
     * reports on the given handler with what 1 for show or 0 for hide, so the view change runs on
     * that handler's thread.
     */
    public class LoadingWaitThread extends Thread {
        private boolean resumeOnLoad = false;
        /**
         * Shadows the activity's handler field inside this class.
         */
        Handler handler;

        public LoadingWaitThread(Handler inputHandler, boolean resumeOnLoad) {
            handler = inputHandler;
            this.resumeOnLoad = resumeOnLoad;
        }

        @Override
        public void run() {
            while (loadingProgress == null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (resumeOnLoad) {
                handler.sendEmptyMessage(1);
            } else {
                handler.sendEmptyMessage(0);
            }

        }
    }

    /**
     * If the view is not ready, the request goes to LoadingWaitThread and is applied later with
     * the same timeMs. If it is ready, the request is applied only while loadingShowing is false.
     * The anonymous Handler binds to the calling thread's looper, so the caller must be on a
     * thread that has one, such as the main thread.
     */
    public void showLoadingDelayed(final boolean show, final long timeMs) {
        Logger.info(LOG_TAG, "showLoading", "show - " + show + ", time - " + timeMs);
        if (loadingProgress == null) {
            LoadingWaitThread thread = new LoadingWaitThread(new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    setLoadingVisibleFor(msg.what == 1, timeMs);
                }
            }, show);
            thread.start();
        } else if (loadingShowing == false) {
            setLoadingVisibleFor(show, timeMs);
        }

    }

    /**
     * Returns the cached dial fragment, or else looks it up in the dial container. The result is
     * null while the entrance fragment is there, and nothing is cached in that case, so a later
     * call looks again.
     */
    public RadioDialFragment getRadioDialFragment() {
        if (radioDialFragment == null) {
            final FragmentManager fm = getFragmentManager();
            MusicRadioBaseFragment fragment = (MusicRadioBaseFragment) fm
                    .findFragmentById(R.id.mr_radio_dial_content);

            if (fragment instanceof EntranceFragment) {
                return null;
            }

            radioDialFragment = (RadioDialFragment) fm.findFragmentById(R.id.mr_radio_dial_content);

            if (radioDialFragment == null) {
                Logger.debug(LOG_TAG, "getRadioDialFragment",
                        "Radio dial Fragment could not be found in the main Activity. This should never happen!");
                return null;
            }
        }

        return radioDialFragment;
    }

    protected void showNotices() {
        // Starts NoticeActivity for the first notice only, and only with window focus. Otherwise
        // the list is kept, and onResume or message 2002 tries again. Callers check that the list
        // is non-empty.
        if (hasWindowFocus) {
            Intent intent = new Intent(this, NoticeActivity.class);
            intent.putExtra("notice_lists", notices.get(0));
            startActivityForResult(intent, 301);
        }
    }

    /**
     * Result 302 comes back to onActivityResult for deep-link handling.
     */
    protected void showPromotion(String imageUrl) {
        Intent intent = new Intent(this, PromotionActivity.class);
        intent.putExtra("web_url", imageUrl);
        startActivityForResult(intent, 302);
    }

    /**
     * Result 303 comes back to onActivityResult for deep-link handling.
     */
    public void showAnnouncements(String url) {
        Intent intent = new Intent(this, AnnouncementsActivity.class);
        intent.putExtra("web_url", url);
        startActivityForResult(intent, 303);
    }

    public void showPostRoll() {
        startActivityForResult(new Intent(this, PostRollActivity.class), 601);
    }

    private void showRadioDial(Bitmap defaultCoverArt) {
        // isDestroyed exists from API 17 (JELLY_BEAN_MR1), so older releases skip the check and go
        // ahead. Exceptions while building or committing the transaction are only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && isDestroyed()) {
            return;
        }

        try {
            // Tablet devices get TabletRadioDialFragment. Either fragment replaces whatever is in
            // the dial container, such as the entrance fragment.
            if (MusicRadioFeature.getInstance().shouldHaveTabletFeature()) {
                radioDialFragment = new TabletRadioDialFragment();
            } else {
                radioDialFragment = new RadioDialFragment();
            }

            if (defaultCoverArt != null) {
                radioDialFragment.setInitCoverArtImage(defaultCoverArt);
            }

            FragmentTransaction transaction = getFragmentManager().beginTransaction();

            transaction.setCustomAnimations(R.anim.mr_radiodial_fragment_enter,
                    R.anim.mr_radiodial_fragment_exit);

            transaction.replace(R.id.mr_radio_dial_content, radioDialFragment);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the dial container with no animation. The handler passed in from initViews swaps in
     * the dial when it receives a message.
     */
    private void showEntranceFragment(Handler mHandler) {
        entranceFragment = new EntranceFragment(mHandler);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(0, 0);
        ft.replace(R.id.mr_radio_dial_content, entranceFragment);
        ft.commitAllowingStateLoss();
    }

    protected void setNoConnectionVisibility(int visibility) {
        // The banner text and tap behaviour are refreshed only when showing. Offline playback
        // needs the feature plus at least one synced station; then a tap hides the container and
        // turns offline mode on, otherwise the tap listener is cleared. Any other visibility value
        // just applies to the container.
        if (visibility == View.VISIBLE) {
            boolean offlinePlaybackAvailable = (OfflineManager.getInstance().hasOfflinePlaybackFeature()
                    && RadioContract.OfflineStations.getSyncedStationCount(this) > 0);

            ViewGroup noAnnoun = (ViewGroup) findViewById(R.id.mr_no_connection_banner);
            TextView noUsTitle = (TextView) findViewById(R.id.mr_no_network_banner_msg);
            if (offlinePlaybackAvailable) {
                noUsTitle.setText(getString(R.string.mr_no_connection_offer_offline));
                noAnnoun.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        noConnectionContainer.setVisibility(View.GONE);
                        OfflineManager.getInstance().setOfflineMode(true, null);
                    }
                });
            } else {
                noUsTitle.setText(getString(R.string.mr_no_connection));
                noAnnoun.setOnClickListener(null);
            }
        }
        noConnectionContainer.setVisibility(visibility);
    }

    /**
     * Must run after setContentView. The no-connection banner is shown at once when there is no
     * network and offline mode is off. The entrance fragment's handler turns a message into
     * showRadioDial, using msg.obj as optional cover art, unless the activity is finishing.
     */
    protected void initViews() {
        loadingProgress = findViewById(R.id.mr_loading_progress);
        restrictTouchableLayout = findViewById(R.id.mr_restrict_touchable_layout);

        noConnectionContainer = (ViewGroup) findViewById(R.id.mr_radio_no_connection_container);

        if (!NetworkUtils.isNetworkAvailable() && !OfflineManager.getInstance().isOfflineMode()) {
            setNoConnectionVisibility(View.VISIBLE);
        }

        showEntranceFragment(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (!isFinishing()) {
                    final Bitmap defaultCoverArt = (msg != null ? (Bitmap) msg.obj : null);
                    showRadioDial(defaultCoverArt);
                }
            }
        });
    }

    public void launchSamsungAccount() {
        // Without a stored account, starts the sign-in app for request 402. Packages with version
        // code below 13001 get its account view class directly, and newer ones get the add-account
        // action with this package name. If no such activity exists, ActivityNotFoundException is
        // only printed. With an account already present, a token is requested instead.
        if (mMusicRadioServiceHelper.getSamsungAccount() == null) {
            try {
                final Intent intent = new Intent();
                intent.putExtra("client_id", "YOUR_CLIENT_ID");
                intent.putExtra("client_secret", "YOUR_CLIENT_SECRET");
                intent.putExtra("OSP_VER", "OSP_02");

                if (ToastHelper.getPackageVersionCode("com.osp.app.signin")
                        < 13001) {
                    Logger.debug(LOG_TAG, "launchSamsungAccount",
                            "Samsung account doesn't support ADD_SAMSUNG_ACCOUNT.");
                    intent.setClassName("com.osp.app.signin", "com.osp.app.signin.AccountView");
                } else {
                    intent.setAction("com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT");
                    intent.putExtra("mypackage", getApplicationContext().getPackageName());
                    intent.putExtra("MODE", "ADD_ACCOUNT");
                }
                startActivityForResult(intent, 402);
                Logger.debug(LOG_TAG, "launchSamsungAccount", "Request accessToken to SA client.");

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            requestSAAccessToken();
        }
    }

    protected void checkMandatorySASignin() {
        Logger.info(LOG_TAG, "checkMandatorySASignin", "Receive broadcast for showing mandatory SA signin");

        // Both thresholds default to Long.MAX_VALUE, so a missing preference never triggers
        // anything. Past signin_valid_until, the blocking dialog is shown. Otherwise, past
        // device_signin_from, the banner flow starts. Both are compared against ServerTime's
        // adjusted clock.
        if (!MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.MandatorySignin)) {
            Logger.info(LOG_TAG, "checkMandatorySASignin", "Mandatory sign-in is not required in this country.");
        } else {
            long current = ServerTime.getAdjustedTimeMillis();

            if (current > PreferencesHelper.getLong2("com.samsung.radio.account.samsunglogin.signin_valid_until", Long.MAX_VALUE)) {
                showMandatorySASigninDialog();
                Logger.info(LOG_TAG, "checkMandatorySASignIn", " ACTION_PLAYER_COMMAND_PLAY is called");
            } else if (current > PreferencesHelper.getLong2(
                    "com.samsung.radio.account.samsunglogin.device_signin_from", Long.MAX_VALUE)) {
                // Cancelling first keeps repeated calls from running several 30-minute chains side
                // by side. The message is only queued, so registerUiUpdatesReceiver just after
                // still creates handler before signinBannerHandler.handleMessage uses it.
                cancelSigninBannerChecks();
                Message msg = new Message();
                signinBannerHandler.sendMessage(msg);
                registerUiUpdatesReceiver();
                // Shows a one-off launch banner 5,000 ms later. If radioDialFragment is still null
                // then, nothing is shown.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (radioDialFragment != null) {
                                radioDialFragment
                                        .showMandatorySigninBanner(Banner.EVERYTIME_LAUNCH_SIGNIN_TIP);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 5000);
            }
        }
    }

    protected void showMandatorySASigninDialog() {
        Logger.info(LOG_TAG, "showMandatorySASigninDialog", "is called");

        // Pauses playback through PlaybackService before the blocking dialog appears.
        Intent playbackCommandIntent = new Intent(this, PlaybackService.class);
        playbackCommandIntent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PAUSE");
        startService(playbackCommandIntent);

        final FragmentManager fragmentManager = getFragmentManager();

        DialogFragment mandatorySigninFragmetDialog = (DialogFragment) fragmentManager
                .findFragmentByTag("MANDATORY_SA_SIGNIN_DIALOG_FRAGMENT_TAG");
        // Only one mandatory sign-in dialog exists at a time, and any signed-out error dialog is
        // dismissed first so the two do not overlap. The positive button launches the sign-in flow
        // and the negative button exits the app; each then dismisses the dialog.
        if (mandatorySigninFragmetDialog == null) {
            DialogFragment signedOutDialog = (DialogFragment) fragmentManager
                    .findFragmentByTag("com.samsung.mdl.account.signedout");
            if (signedOutDialog != null) {
                signedOutDialog.dismissAllowingStateLoss();
            }
            final MandatorySASignInDialog dialog = new MandatorySASignInDialog(this);
            dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    launchSamsungAccount();
                    dialog.dismissAllowingStateLoss();
                }
            });
            dialog.setNegativeButtonOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    exit();
                    dialog.dismissAllowingStateLoss();
                }
            });
            try {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(dialog, "MANDATORY_SA_SIGNIN_DIALOG_FRAGMENT_TAG");
                fragmentTransaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger.logException(LOG_TAG, "showMandatorySASigninDialog", e.getMessage(), e);
            }
        }
    }

    protected void showRenewSubscriptionDialog() {
        Logger.info(LOG_TAG, "showRenewSubscriptionDialog", "is called");
        // In the grace period, playback keeps running and the dialog gets no negative listener.
        // Outside it, playback pauses and the negative button exits the app.
        if (!OfflineManager.getInstance().isSubscriptionInGracePeriod()) {
            Intent playbackCommandIntent = new Intent(this, PlaybackService.class);
            playbackCommandIntent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_PAUSE");
            startService(playbackCommandIntent);
        }

        final FragmentManager fragmentManager = getFragmentManager();
        DialogFragment dialogFragment = (DialogFragment) fragmentManager
                .findFragmentByTag("RENEW_SUBSCRIPTION_FRAGMENT_TAG");

        if (dialogFragment == null) {
            final RenewSubscriptionDialog dialog = new RenewSubscriptionDialog(this);
            dialog.setPositiveButtonOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Turns offline mode off, then opens subscription details on the dial fragment
                    // if one exists.
                    dialog.dismissAllowingStateLoss();
                    OfflineManager.getInstance().setOfflineMode(false, null);
                    if (radioDialFragment != null) {
                        radioDialFragment.viewSubscriptionDetail();
                    }
                }
            });

            if (!OfflineManager.getInstance().isSubscriptionInGracePeriod()) {
                dialog.setNegativeButtonOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        exit();
                        dialog.dismissAllowingStateLoss();
                    }
                });
            }
            try {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(dialog, "RENEW_SUBSCRIPTION_FRAGMENT_TAG");
                fragmentTransaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger.logException(LOG_TAG, "showRenewSubscriptionDialog", e.getMessage(), e);
            }
        }
    }
}
