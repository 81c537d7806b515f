/*
 * Keeps a set of account-dependent radio features in step with the signed-in user. The constructor
 * registers the manager with the login singleton, so each successful sign-in or sign-out reaches
 * updateFeatures. updateFeatures recomputes the flags from a UserInfo, writes each flag to
 * preferences under the feature's enum name, and then notifies the FeatureListener. loadFeatures
 * restores features from those same preference keys. The set is static, so every instance reads
 * and writes the same features.
 */
package com.samsung.radio.feature.account;

import android.os.Bundle;

import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.account.listener.LoginListener;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.util.Logger;

import java.util.EnumSet;

/**
 * Account feature manager class
 * 
 */
public class AccountFeatureManager implements LoginListener, FeatureSupport {
    private final static String TAG = AccountFeatureManager.class.getSimpleName();
    /**
     * Static and shared by every instance. loadFeatures only ever adds to it, while updateFeatures
     * adds or removes each flag it decides.
     */
    private static EnumSet<RadioFeature> supportedFeatures = EnumSet.noneOf(RadioFeature.class);
    /**
     * Called without a null check at the end of every updateFeatures run, so it must be set before
     * a login callback arrives.
     */
    private FeatureListener listener;

    /**
     * Class constructor
     */
    public AccountFeatureManager(FeatureListener _listener) {
        // add signin listener
        SamsungLogin.getInstance().addLoginListener(this);
        this.listener = _listener;
    }

    @Override
    public boolean isSupported(RadioFeature _feature) {
        return supportedFeatures.contains(_feature);
    }

    /**
     * The argument is cast to UserInfo, so any other type throws ClassCastException.
     */
    public void updateFeatures(Object _user_info) {
        UserInfo user_info = (UserInfo)_user_info;

        if (user_info.isTrial()) {
            supportedFeatures.add(RadioFeature.DisplayPlaylist);
        } else {
            supportedFeatures.remove(RadioFeature.DisplayPlaylist);
        }
        PreferencesHelper.putBoolean2(RadioFeature.DisplayPlaylist.name(), isSupported(RadioFeature.DisplayPlaylist));

        // A negative user level grants unlimited skips, while zero or any positive level removes
        // them. Each flag is persisted right after it is decided, so the preferences mirror the
        // set.
        if (user_info.getUserLevel() < 0) {
            supportedFeatures.add(RadioFeature.UnlimitedSkip);
        } else {
            supportedFeatures.remove(RadioFeature.UnlimitedSkip);
        }
        PreferencesHelper.putBoolean2(RadioFeature.UnlimitedSkip.name(), isSupported(RadioFeature.UnlimitedSkip));

        if (user_info.isAdult()) {
            supportedFeatures.add(RadioFeature.FullStreaming);
        } else {
            supportedFeatures.remove(RadioFeature.FullStreaming);
        }
        PreferencesHelper.putBoolean2(RadioFeature.FullStreaming.name(), isSupported(RadioFeature.FullStreaming));

        if (user_info.isTeen()) {
            supportedFeatures.add(RadioFeature.PreviousPlay);
        } else {
            supportedFeatures.remove(RadioFeature.PreviousPlay);
        }
        PreferencesHelper.putBoolean2(RadioFeature.PreviousPlay.name(), isSupported(RadioFeature.PreviousPlay));

        // VoucherUser is cleared first, so it survives only when the subscribed branch adds it
        // back for service type "2".
        supportedFeatures.remove(RadioFeature.VoucherUser);
        if (user_info.isSubscribed() == false) {
            supportedFeatures.remove(RadioFeature.SubscriptionUser);

            // Unsubscribed users get exactly one dormancy mode: the timer when the country code
            // equals CN in any case, otherwise the song count. Subscribers always get the timer.
            if (MusicRadioFeature.getInstance().getCountryCode().equalsIgnoreCase("CN")) {
                supportedFeatures.add(RadioFeature.DormancyTimer);
                supportedFeatures.remove(RadioFeature.DormancyCount);
            } else {
                supportedFeatures.remove(RadioFeature.DormancyTimer);
                supportedFeatures.add(RadioFeature.DormancyCount);
            }
        } else {
            supportedFeatures.add(RadioFeature.SubscriptionUser);
            supportedFeatures.add(RadioFeature.DormancyTimer);
            supportedFeatures.remove(RadioFeature.DormancyCount);

            // Calling equals on the literal means a null service type simply leaves VoucherUser
            // off.
            if ("2".equals(user_info.getServiceType())) {
                supportedFeatures.add(RadioFeature.VoucherUser);
            }
        }
        PreferencesHelper.putBoolean2(RadioFeature.SubscriptionUser.name(),
                isSupported(RadioFeature.SubscriptionUser));

        PreferencesHelper.putBoolean2(RadioFeature.VoucherUser.name(), isSupported(RadioFeature.VoucherUser));

        // Offline playback is updated only when the country allows either offline mode. The
        // subscription state is passed through, so an unsubscribed user still triggers the call,
        // with false.
        boolean isOfflineSupported = MusicRadioFeature.getInstance().isFeatureSupported(
                RadioFeature.OfflineMode)
                || MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.OfflineModeOnlyPremium);
        if (isOfflineSupported) {
            OfflineManager.getInstance().setOfflinePlaybackFeature(user_info.isSubscribed(), true);
        }

        if (supportedFeatures != null) {
            Logger.debug(TAG, "updateFeatureBySignedin", supportedFeatures.toString());
        }

        // The Bundle is empty, so listeners have to query isSupported to see what changed.
        Bundle _bundle = new Bundle();
        listener.onFeatureChanged(_bundle);
    }

    @Override
    public void loadFeatures() {
        // Only features stored as true are added. Nothing is removed, so entries already in the
        // set stay even when their stored value is false or missing.
        for (RadioFeature feature : RadioFeature.values()) {
            boolean is_added = PreferencesHelper.getBoolean2(feature.name(), false);
            if (is_added) {
                supportedFeatures.add(feature);
                Logger.info(TAG, "loadSavedFeature", "feature - " + feature);
            }
        }
    }

    @Override
    public void onAccessTokenUpdated(String _token) {
        // nothing
    }

    @Override
    public void onSignIn(int _status, UserInfo _user_info) {
        Logger.info(TAG, "onSignIn", "status : " + _status);

        // A null user is ignored whatever the status, and only status 1 leads to an update.
        if (_user_info == null) {
            return;
        }

        // 1 means signed in successfully
        if (_status == 1) {
            updateFeatures(_user_info);
        }
    }

    @Override
    public void onSignOut() {
        Logger.info(TAG, "onSignOut", "singed out!");

        // Builds a default UserInfo with trial, adult and teen off and userLevel 0, then runs it
        // through updateFeatures so the flags are recomputed and persisted for the signed-out
        // state.
        UserInfo user_info = new UserInfo();
        user_info.trial = false;
        user_info.userLevel = 0;
        user_info.adult = false;
        user_info.teen = false;

        updateFeatures(user_info);
    }

}
