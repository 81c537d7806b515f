/*
 * Base class for the app's screens that ties each activity to the two background services.
 * onCreate binds the radio and playback clients with this activity as the ServiceConnection.
 * onServiceConnected then registers the subclass's callback with the radio service and keeps the
 * returned id, and onDestroy undoes both. Subclasses supply the callback through getServiceResult
 * and may return null to skip registration. The other methods are shared entry points for dialogs,
 * exit and sign-in.
 */
package com.samsung.radio;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.dialog.ChangeCountryDialog;
import com.samsung.radio.fragment.dialog.DormancyDialog;
import com.samsung.radio.fragment.dialog.UnsupportedCountryDialog;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.service.player.PlaybackClient;
import com.samsung.radio.service.playback.PlaybackService;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.AppMarketLauncher;
import com.samsung.radio.util.Logger;

import kr.co.quatavo.AdvertisingIdHelper;

/**
 * Base of the app's activities: binds MusicRadioService (through MusicRadioRemoteClient) and
 * PlaybackService (through PlaybackClient), registers the subclass callback once the radio service
 * connects, and offers the dialogs and account calls the screens share.
 */
public abstract class MusicRadioBaseActivity extends Activity implements ServiceConnection {

    private static final String LOG_TAG = "MusicRadioBaseActivity";

    /**
     * Obtained in onCreate, so both are null before it runs.
     */
    protected MusicRadioRemoteClient mMusicRadioServiceHelper = null;
    protected PlaybackClient mPlaybackServiceHelper = null;

    /**
     * -1 means no callback is registered.
     */
    protected int mMusicServiceAppID = -1;

    /**
     * Set once the radio service is connected, so the next resume refreshes the in-app message data.
     */
    protected boolean mAppboyRefreshData = false;

    /**
     * Get {@link IMusicRadioRemoteServiceCallback} instance which shall be registered to
     * {@link MusicRadioService} after it is connected.
     */
    protected abstract IMusicRadioRemoteServiceCallback getServiceResult();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.logActivityCreate(this);
        mMusicRadioServiceHelper = MusicRadioRemoteClient.getInstance(this);
        mMusicRadioServiceHelper.bindService2(this);
        mPlaybackServiceHelper = PlaybackClient.getInstance(this);
        mPlaybackServiceHelper.bindService2(this);
    }

    @Override
    protected void onDestroy() {
        // Playback is unbound first; the radio callback is unregistered while the radio client is
        // still bound, and only then is that client unbound.
        mPlaybackServiceHelper.unbindService2(this);
        // getServiceResult is asked again here, so it must return the same callback it returned at
        // connection time for the unregister to match the register.
        IMusicRadioRemoteServiceCallback callback = getServiceResult();
        if (callback != null) {
            mMusicRadioServiceHelper.unregisterCallback(callback);
        }
        mMusicRadioServiceHelper.unbindService2(this);
        // Reset to -1 so the field again reads as having no callback registered.
        mMusicServiceAppID = -1;
        AnalyticsLogger.logActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onServiceConnected(ComponentName component, IBinder service) {
        Logger.info(LOG_TAG, "onServiceConnected", "component - " + component);
        // Both clients use this activity as their connection, so this method also runs for the
        // playback service. Only a component named after the radio service or its client registers
        // the callback, and a null component is skipped.
        if ((component != null) && (component.getClassName().equals(MusicRadioService.class.getName())
                || component.getClassName().equals(MusicRadioRemoteClient.class.getName()))) {
            IMusicRadioRemoteServiceCallback serviceResult = getServiceResult();
            if (serviceResult != null) {
                mMusicServiceAppID = mMusicRadioServiceHelper.registerCallback(serviceResult);
                Logger.info(LOG_TAG, "onServiceConnected", "Register Callback (" + mMusicServiceAppID + ")");
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only logs; mMusicServiceAppID keeps its value until onDestroy.
        Logger.info(LOG_TAG, "onServiceDisconnected", "");
    }

    /**
     * Stops playback and closes this screen.
     */
    public void exit() {
        // The exit command reaches the playback service as a start command, so it is delivered
        // whether or not that service is currently bound.
        Intent serviceIntent = new Intent(this, PlaybackService.class);
        serviceIntent.setAction("com.samsung.radio.service.playback.ACTION_PLAYER_COMMAND_EXIT");
        startService(serviceIntent);
        finish();
    }

    private void addDialog(DialogFragment dialog, String tag) {
        FragmentManager fm = getFragmentManager();
        // Checking the tag first keeps a second copy of the same dialog from being added.
        if (fm.findFragmentByTag(tag) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(dialog, tag);
            // Allows the commit even after the activity state was saved; the dialog may then be
            // lost if the activity is recreated.
            ft.commitAllowingStateLoss();
        }
    }

    public void showUnSupportedCountryDialog() {
        addDialog(new UnsupportedCountryDialog(this), "UNSUPPORTED_COUNTRY_DIALOG_FRAGMENT_TAG");
    }

    public void showChangeCountryDialog() {
        addDialog(new ChangeCountryDialog(this), "CHANGE_COUNTRY_DIALOG_FRAGMENT_TAG");
    }

    /**
     * Offers the store page of the package; a forced update closes the screen with the dialog.
     */
    public void showUpdateDialog(String packageName, boolean isForce) {
        AppMarketLauncher.showUpdatePrompt(this, packageName, isForce);
    }

    public void showDormancyDialog() {
        addDialog(new DormancyDialog(), "DORMANCY_DIALOG_FRAGMENT_TAG");
    }

    public void dismissDormancyDialog() {
        // Looks the dialog up by the same tag showDormancyDialog used; nothing happens when it is
        // not showing.
        DialogFragment dialog = (DialogFragment) getFragmentManager().findFragmentByTag(
                "DORMANCY_DIALOG_FRAGMENT_TAG");
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Signs in with the device account while the app is in front.
     */
    public void doForegroundSigning() {
        // A bound radio client handles the login through the service; otherwise the account
        // manager signs in in the background directly.
        if (mMusicRadioServiceHelper.isBound()) {
            mMusicRadioServiceHelper.requestForceLogin();
        } else {
            SamsungLogin.getInstance().backgroundSignIn();
        }
    }

    /**
     * Asks the account service for a fresh access token; the sign-in follows on its answer.
     */
    public void requestSAAccessToken() {
        SamsungLogin.getInstance().renewAccessToken();
    }

    /**
     * Shown when the sign-in notification was tapped: opens the account sign-in.
     */
    public void showSigninNotification() {
        // The notification is cleared first; only the main UI activity goes on to launch the
        // account sign-in, and other screens just clear it.
        SamsungLogin.getInstance().updateSignInNotification(false);
        if (this instanceof MusicRadioMainUIActivity) {
            ((MusicRadioMainUIActivity) this).launchSamsungAccount();
        }
    }

    public void setNoConnectionBarEnabled(boolean enabled) {
        View bar = findViewById(R.id.mr_radio_no_connection_container);
        // Layouts without the bar are left alone.
        if (bar != null) {
            bar.setEnabled(enabled);
        }
    }

    /**
     * Cost-per-action tracking: refreshes the advertising id the tracker reports with.
     */
    public void actionCPA() {
        AdvertisingIdHelper.updateAdId(getApplicationContext());
    }
}
