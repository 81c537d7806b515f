/*
 * Runs the entry screen that decides, at launch, whether to show a mobile data usage warning, show
 * the terms and conditions dialog, or go straight to the main activity. onCreate binds views, runs
 * checkStartupState, registers a connectivity receiver and sets the logo visibility. Terms button
 * clicks are posted to a Handler, which records the accepted version, may start a cold start
 * prefetch, and then launches the main activity or finishes. Service results of type 2 or 20 can
 * also show the terms dialog, or schedule a connection retry. The static termsDialog reference is
 * shared by the show methods, the Handler and the receiver, and is cleared in onDestroy.
 */
package com.samsung.radio;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.radio.broadcast.KeyboardCoveredCompat;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.dialog.DataUsageWarningDialog;
import com.samsung.radio.fragment.dialog.OKDialog;
import com.samsung.radio.fragment.dialog.terms.TermsConditionsDialog;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.platform.device.DeviceInfo2;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.PermissionHelper;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.view.widget.RadioImageView;

public class MusicRadioEntryActivity extends MusicRadioBaseActivity
{
    private final static String TAG = MusicRadioEntryActivity.class.getSimpleName();

    /**
     * Static, so it outlives a single activity instance; onResume gives it a listener bound to the
     * current instance's Handler, and onDestroy sets it back to null.
     */
    private static TermsConditionsDialog termsDialog = null;

    protected View noConnectionBanner;
    protected WiFiBroadcastReceiver wifiReceiver;
    private RadioImageView rootBackground;
    private ImageView poweredByLogo;

    private RelativeLayout samsungLogoSection;
    private RelativeLayout samsungTextSection;

    /**
     * Value 1 hides the logo and text sections in updateLogoVisibility; any other value shows
     * them. It stays 0 when the compat check reports no keyboard-covered support.
     */
    private int keyboardCoveredState = 0;

    /**
     * Set when a successful service response arrives while the data usage dialog is still on
     * screen; that dialog's positive button then shows the terms even if no country code is
     * stored.
     */
    private boolean pendingTermsShow = false;

    /** check terms & condition and if code has expired, it shows requiring popup */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        // Must run before checkStartupState, which may change noConnectionBanner's visibility, and
        // before setBackgroundImage uses rootBackground.
        bindViews();

        // May call launchMainActivity, which finishes the activity, yet the receiver below is
        // still registered; onDestroy unregisters it.
        checkStartupState();

        wifiReceiver = new WiFiBroadcastReceiver();

        // These views are looked up here because updateLogoVisibility, called at the end of
        // onCreate, dereferences them.
        poweredByLogo = (ImageView)findViewById(R.id.samsung_poweredby_logo);
        samsungLogoSection = (RelativeLayout)findViewById(R.id.samsung_logo_section);
        samsungTextSection = (RelativeLayout)findViewById(R.id.samsung_text_section);

        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(wifiReceiver, filter);

        // get initial keyboard covered state
        if (KeyboardCoveredCompat.isKeyboardCovered()) {
            keyboardCoveredState = KeyboardCoveredCompat.getKeyboardCovered(getApplicationContext().getResources().getConfiguration());
        }
        updateLogoVisibility();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If either permission group is missing, control goes back to the splash screen and exit()
        // is called.
        if (!PermissionHelper.hasPermissions(this, PermissionHelper.PermissionGroups.phonePermissions)
                || !PermissionHelper.hasPermissions(this, PermissionHelper.PermissionGroups.accountPermissions)) {
            launchSplash();
            exit();
        }

        // A dialog that survived recreation still holds a listener built for an earlier instance,
        // so a fresh one pointing at this instance's Handler is set.
        if (termsDialog != null) {
            termsDialog.setOnButtonClickListener(createTermsButtonListener());
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wifiReceiver);
        wifiReceiver = null;

        termsDialog = null;

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // check keyboard state for updating logo visibility
        if (KeyboardCoveredCompat.isKeyboardCovered()) {
            // Only the state is stored here; updateLogoVisibility below applies it.
            if (keyboardCoveredState != KeyboardCoveredCompat.getKeyboardCovered(newConfig)) {
                keyboardCoveredState = KeyboardCoveredCompat.getKeyboardCovered(newConfig);
            }
        }

        if (rootBackground != null) {
            setBackgroundImage();
        }
        updateLogoVisibility();
    }

    @SuppressWarnings("deprecation")
    /*
     * Showing and hiding samsung logo and string
     */
    private void updateLogoVisibility() {
        // keyboardCoveredState is 1 only when the compat layer reports the keyboard as covered.
        if (keyboardCoveredState == 1) {
            samsungLogoSection.setVisibility(View.GONE);

            samsungTextSection.setVisibility(View.GONE);
        } else {
            samsungLogoSection.setVisibility(View.VISIBLE);

            samsungTextSection.setVisibility(View.VISIBLE);
        }
        // The cn package shows the powered-by logo and the text logo with the cn app name; every
        // other package shows the image logo and hides the text logo.
        if ("com.samsung.radio.cn".equals(getPackageName())) {
            poweredByLogo.setVisibility(View.VISIBLE);
            findViewById(R.id.milk_logo).setVisibility(View.GONE);
            findViewById(R.id.milk_text_logo).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.milk_logo_text)).setText(R.string.mr_app_name_cn);
        } else {
            poweredByLogo.setVisibility(View.GONE);
            findViewById(R.id.milk_logo).setVisibility(View.VISIBLE);
            findViewById(R.id.milk_text_logo).setVisibility(View.GONE);
        }
    }

    private Intent createMainIntent() {
        // getIntent returns the intent this activity was started with, not a copy, so its extras
        // and data go to the main activity and the object itself is retargeted.
        Intent intent = getIntent();
        intent.setClass(this, MusicRadioMainActivity.class);
        return intent;
    }

    private void launchMainActivity() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        try {
            startActivity(createMainIntent());
        } catch (ActivityNotFoundException e) {
            // A failed start is only logged, and the activity still finishes below.
            e.printStackTrace();
        }

        finish();
    }

    private void showTermsDialog() {

        // A dialog restored by the FragmentManager is found by tag and reused; in that case no
        // listener is set here, because onResume sets it.
        termsDialog = (TermsConditionsDialog)getFragmentManager().findFragmentByTag(
                "TERMS_AND_CONDITION_DIALOG_FRAGMENT_TAG");

        if (termsDialog == null) {
            termsDialog = new TermsConditionsDialog();

            final FragmentTransaction fragmentTransaction1 = getFragmentManager()
                    .beginTransaction();

            fragmentTransaction1
                    .add(termsDialog, "TERMS_AND_CONDITION_DIALOG_FRAGMENT_TAG");

            termsDialog.setOnButtonClickListener(createTermsButtonListener());

            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved, for example from the service callback, but the add can be lost if state
            // is restored.
            fragmentTransaction1.commitAllowingStateLoss();

            noConnectionBanner.setVisibility(View.GONE);
        }
    }

    private OKDialog.OnDialogBtnClickListener createTermsButtonListener()
    {
        // Clicks only post messages, so the accept and decline work runs in the Handler's
        // handleMessage.
        return new OKDialog.OnDialogBtnClickListener() {
            @Override
            public void onPositiveButtonClicked() {
                handler.sendEmptyMessage(HANDLER_MSG_TERMS_AGREE);
            }

            @Override
            public void onNegativeButtonClicked() {
                handler.sendEmptyMessage(HANDLER_MSG_TERMS_DISAGREE);
            }
        };
    }

    private void showDataUsageWarning() {

        // Retrieve the instance again in case the fragment state was restored.
        termsDialog = (TermsConditionsDialog)getFragmentManager().findFragmentByTag(
                "TERMS_AND_CONDITION_DIALOG_FRAGMENT_TAG");

        // Any terms dialog on screen is dismissed so the data usage warning is the only dialog
        // shown.
        if (termsDialog != null) {
            // The dialog is shown already.
            termsDialog.dismiss();
            termsDialog = null;
        }

        DataUsageWarningDialog dataUsageDialog = (DataUsageWarningDialog)getFragmentManager()
                .findFragmentByTag("DATA_USAGE_WARNING_DIALOG_FRAGMENT_TAG");

        // If dialog already exists, it is need to be check if positive and negative buttons were assigned.  
        if (dataUsageDialog != null) {
            // A dialog found by tag with either listener missing is dismissed and rebuilt, so both
            // buttons get this activity's listeners.
            if (dataUsageDialog.getPositiveButtonOnClickListener() == null
                    || dataUsageDialog.getNegativeButtonOnClickListener() == null) {
                dataUsageDialog.dismiss();
                dataUsageDialog = null;
            }
        }

        if (dataUsageDialog == null) {
            dataUsageDialog = new DataUsageWarningDialog(this);
            final DataUsageWarningDialog dlg = dataUsageDialog;

            dataUsageDialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Change data connection state if using is allowed
                    NetworkUtils.setMobileDataEnabled(MusicRadioEntryActivity.this, true);
                    dlg.dismiss();

                    if (PreferencesHelper.getBoolean2("com.samsung.radio.service.terms_conditions_accepted", false)) {
                        launchMainActivity();
                    } else {
                        if (PreferencesHelper.getString2("com.samsung.radio.countrycode", null) != null || pendingTermsShow) {
                            showTermsDialog();
                        }
                    }
                }
            });

            dataUsageDialog.setNegativeButtonOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Declining closes the entry screen.
                    dlg.dismiss();
                    finish();
                }
            });

            final FragmentTransaction fragmentTransaction1 = getFragmentManager()
                    .beginTransaction();

            fragmentTransaction1.add(dataUsageDialog, "DATA_USAGE_WARNING_DIALOG_FRAGMENT_TAG");
            fragmentTransaction1.commitAllowingStateLoss();

            Logger.debug(TAG, "showDataWarningPopup", "Show data usage popup.");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Message codes used by the terms listener; they are handled by the Handler below.
     */
    private static final int HANDLER_MSG_TERMS_AGREE = 1001;
    private static final int HANDLER_MSG_TERMS_DISAGREE = 1002;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_TERMS_AGREE:
                    // Stop showing terms and conditions
                    termsDialog = null;

                    // Storing the current version code makes shouldShowTerms return false until
                    // the version code grows.
                    PreferencesHelper.putInt2("com.samsung.radio.terms.last_accepted_terms_version",
                            DeviceInfo2.getVersionCode());

                    // Only on the first acceptance: a cold start prefetch is requested if the
                    // service is bound, and a negative result sets the prefetch_failed flag. When
                    // the service is unbound, ret stays -1 but no failure flag is written, because
                    // the check is inside the bound branch. The accepted flag is set in either
                    // case.
                    if (!PreferencesHelper.getBoolean2("com.samsung.radio.service.terms_conditions_accepted", false)) {

                        int ret = -1;

                        if (mMusicRadioServiceHelper.isBound()) {
                            ret = mMusicRadioServiceHelper.doColdStartPrefetch(-1);

                            if (ret < 0) {
                                // can not request ColdStart 
                                Logger.debug(TAG,
                                        "handleMessage",
                                        "can not request Cold Start because network is not available.");

                                PreferencesHelper.putBoolean2("com.samsung.radio.prefetch.manager.prefetch_failed", true);
                            }
                        }

                        PreferencesHelper.putBoolean2("com.samsung.radio.service.terms_conditions_accepted", true);
                    }

                    // Runs whether or not this was the first acceptance.
                    launchMainActivity();

                    break;
                case HANDLER_MSG_TERMS_DISAGREE:
                    // Stop showing Terms and Conditions
                    termsDialog = null;
                    // Declining the terms closes the entry screen without recording anything.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult()
    {
        return serviceCallback;
    }

    private final IMusicRadioRemoteServiceCallback serviceCallback = new IMusicRadioRemoteServiceCallback.Stub() {

        @Override
        public void onMusicServiceResult(int tid, int msgType, Intent extras)
        {
            if (extras == null) {
                Logger.debug(TAG, "onMusicServiceResult", "Intent is empty");
                return;
            } else {
                Logger.debug(TAG, "mMusicServiceResult", "reqType : " + msgType);
            }

            // Missing extras default to -1 for result_code and 1 for responseType. For example,
            // msgType 20 with no extras set takes the failure branch, reaches the default case,
            // and schedules retry 10002.
            int tempResultCode = extras.getIntExtra("result_code", -1);
            int responseType = extras.getIntExtra("responseType", 1);

            // Only message types 2 and 20 are handled. responseType 0 is the success path, 1 is
            // the failure path keyed by result_code, and any other value is ignored.
            switch (msgType) {
                case 2:
                case 20:
                    switch (responseType) {
                        case 0:
                            ToastHelper.overrideTypefaceField("MONOSPACE");

                            // Show terms & conditions view if not accepted
                            if (!PreferencesHelper.getBoolean2("com.samsung.radio.service.terms_conditions_accepted", false)) {
                                // While the data usage dialog is on screen, terms are deferred
                                // until the user confirms it.
                                if (MusicRadioApp.isMobileDataBlocked() && getFragmentManager()
                                        .findFragmentByTag("DATA_USAGE_WARNING_DIALOG_FRAGMENT_TAG") != null) {
                                    pendingTermsShow = true;
                                } else {
                                    showTermsDialog();
                                }

                            } else {
                                // Terms that were already accepted are shown again only when
                                // ForceTermsShow is on and the stored version is older than the
                                // current one.
                                if (shouldShowTerms()) {
                                    showTermsDialog();
                                }
                            }

                            if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CostPerAction)) {
                                actionCPA();
                            }
                            break;
                        case 1:
                            switch (tempResultCode) {
                                case 2001:
                                    showUnSupportedCountryDialog();
                                    break;
                                case 2003:
                                    showUnSupportedCountryDialog();
                                    break;
                                case 10006:
                                    // Need to update Terms and Conditions
                                    showChangeCountryDialog();
                                    break;

                                case 1001:
                                    // Result 1001 schedules retry code 10009; every other unlisted
                                    // result schedules 10002. Both use the same flags and the
                                    // 4000L argument.
                                    ConnectionRetryScheduler.getInstance(MusicRadioApp.getAppContext()).scheduleRetry(
                                            10009, true, true, 4000L);
                                    break;

                                default:
                                    ConnectionRetryScheduler.getInstance(MusicRadioApp.getAppContext()).scheduleRetry(
                                            10002, true, true, 4000L);
                                    break;
                            }

                            break;
                    }

                    break;
                default:
                    break;
            }
        }

    };

    private void setBackgroundImage() {
        // set background image
        rootBackground.setImageResource(R.drawable.spl_bg);
    }

    /**
     * Decision order: if mobile data is blocked and the terms are not accepted, the warning is
     * shown. If the terms are accepted and a country code is stored, the terms are shown again or
     * the main activity starts. If the terms are accepted but no country code is stored, nothing
     * happens here. If the terms are not accepted, a stored country code shows the terms; without
     * one, the banner appears only when there is no network and the app is not in offline mode.
     */
    protected void checkStartupState() {
        // Show data usage warning if mobile data use is blocked and terms have not been agreed yet
        if (MusicRadioApp.isMobileDataBlocked()
                && !PreferencesHelper.getBoolean2("com.samsung.radio.service.terms_conditions_accepted", false)) {
            showDataUsageWarning();
        } else {
            if (PreferencesHelper.getBoolean2("com.samsung.radio.service.terms_conditions_accepted", false)) {
                if (PreferencesHelper.getString2("com.samsung.radio.countrycode", null) != null) {
                    if (shouldShowTerms()) {
                        showTermsDialog();
                    } else {
                        launchMainActivity();
                    }
                }
            } else if (PreferencesHelper.getString2("com.samsung.radio.countrycode", null) != null) {
                showTermsDialog();
            } else if (!ToastHelper.isNetworkConnected() && !OfflineManager.getInstance().isOfflineMode()) {
                noConnectionBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void bindViews() {
        // Overridable together with getLayoutResId; any replacement layout must contain the ids
        // used in this class.
        rootBackground = (RadioImageView)findViewById(R.id.root_background);
        noConnectionBanner = findViewById(R.id.mr_no_connection_banner);
        setBackgroundImage();
    }

    protected int getLayoutResId() {
        return R.layout.mr_music_radio_activity_splash;
    }

    /**
     * Runs on each Wi-Fi network state or connectivity change. The banner is hidden when the
     * device is connected or the app is in offline mode.
     */
    protected class WiFiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ToastHelper.isNetworkConnected() || OfflineManager.getInstance().isOfflineMode()) {
                noConnectionBanner.setVisibility(View.GONE);
            } else if (termsDialog == null || termsDialog.isAdded()) {
                // banner is shown only while a terms dialog exists but is not added
            } else {
                // Reached only when the device is offline, the app is not in offline mode, and
                // termsDialog is set but not yet added.
                noConnectionBanner.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The stored version defaults to -1. For example, with ForceTermsShow on and nothing stored,
     * -1 is below any positive version code, so the result is true; once the current version is
     * stored, the result is false.
     */
    private boolean shouldShowTerms() {
        int lastAcceptedVersion = PreferencesHelper.getInt2("com.samsung.radio.terms.last_accepted_terms_version", -1);

        return MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.ForceTermsShow)
                && (lastAcceptedVersion < DeviceInfo2.getVersionCode());
    }

    private void launchSplash() {
        try {
            startActivity(createSplashIntent());
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private Intent createSplashIntent() {
        // As in createMainIntent, the launching intent itself is retargeted and passed on.
        Intent intent = getIntent();
        intent.setClass(this, MusicRadioSplash.class);
        return intent;
    }
}
