/*
 * Shares to Twitter. share opens the edit dialog, and doShare joins the edited message with the
 * extra text. It sends the result to the Twitter app with ACTION_SEND, or opens the web tweet page
 * when the app is not installed, and logs the share only when an activity actually started. The
 * signed-in flag is a preference derived from whether the device holds an account of the Twitter
 * app's account type. loginWithToast, refreshSignIn and signOut set that flag and notify the
 * optional listener.
 */
package com.samsung.radio.share3;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.share.ShareDialogHost;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

/**
 * Twitter target: the edited text goes to the Twitter app's composer, or to the web tweet page
 * when the app is missing. The linked account is the Twitter app's account on the device.
 */
public class TwitterShareHandler extends ShareHandler {

    private final static String logTag = TwitterShareHandler.class.getSimpleName();

    /**
     * This is null unless the two-argument constructor is used, so every notification checks it
     * first.
     */
    private SnsAccountListener listener = null;

    public TwitterShareHandler(Activity actv) {
        super(actv);
    }

    public TwitterShareHandler(Activity actv, SnsAccountListener listener) {
        super(actv);
        this.listener = listener;
    }

    public TwitterShareHandler(ShareDialogHost host) {
        super(host);
    }

    @Override
    public void initialize() {
    }

    @Override
    public void share(ShareData data) {
        showShareEditDialog(data, getTwitterLabel());
    }

    @Override
    public int getPlatformId() {
        return 1001;
    }

    @Override
    public void doShare(ShareData data) {
        StringBuffer sb = new StringBuffer();
        // The message comes first, then a space and the extra text when there is one: "Hi" and "x"
        // give "Hi x".
        sb.append(data.getMessage());
        if (data.getExtraText() != null) {
            sb.append(" ").append(data.getExtraText());
        }
        Intent intent;
        if (ToastHelper.isPackageInstalled("com.twitter.android")) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.twitter.android");
            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            intent.setType("text/plain");
        } else {
            // Uri.encode escapes spaces and reserved characters, so the whole text stays a single
            // query value.
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(sb.toString())));
        }
        try {
            activity.startActivity(intent);
            // The share is logged only after startActivity returns without throwing, so a start
            // that fails is never counted.
            logShareEvent("Twitter", data);
        } catch (ActivityNotFoundException e) {
            Logger.logException(logTag, "doShare", "No Activity found to handle Intent", e);
            ToastHelper.showToast(appContext, appContext.getString(R.string.share_fail), Toast.LENGTH_SHORT);
        }
    }

    /**
     * With no account, this starts the Twitter app's launch intent, or its store page when the app
     * has no launch intent, and then clears the flag without a toast. With an account, it sets the
     * flag, passes the first account's name to the listener, and shows a toast on request.
     */
    public void loginWithToast(boolean showToast) {
        Account account = findAccount();
        if (account == null) {
            // no Twitter account on the device: the Twitter app (or its store page) signs in
            Intent intent = appContext.getPackageManager().getLaunchIntentForPackage("com.twitter.android");
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android"));
            }
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.logException(logTag, "loginWithToast", "No Activity found to handle Intent", e);
            }
            // signOut(false) also tells the listener about the sign-out, so the listener sees a
            // sign-out even though a sign-in screen was just opened.
            signOut(false);
            return;
        }
        PreferencesHelper.putBoolean2("com.samsung.radio.settings.twitter_is_signed", true);
        if (listener != null) {
            listener.onSnsSignIn(getPlatformId(), account.name);
        }
        if (showToast) {
            String message = String.format(appContext.getString(R.string.mr_manage_sns_account_register_toast),
                    getTwitterLabel());
            ToastHelper.showToast(appContext, message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * This re-derives the flag from the accounts on the device: a found account means signed in,
     * and no account means signed out with an optional toast.
     */
    public void refreshSignIn(boolean showToast) {
        if (findAccount() != null) {
            loginWithToast(showToast);
        } else {
            signOut(showToast);
        }
    }

    public void signOut(boolean showToast) {
        PreferencesHelper.putBoolean2("com.samsung.radio.settings.twitter_is_signed", false);
        if (listener != null) {
            listener.onSnsSignOut(getPlatformId());
        }
        if (showToast) {
            String message = String.format(appContext.getString(R.string.mr_manage_sns_account_remove_toast),
                    getTwitterLabel());
            ToastHelper.showToast(appContext, message, Toast.LENGTH_SHORT);
        }
    }

    private Account findAccount() {
        // When several accounts of this type exist, only the first one is used.
        Account[] accounts = AccountManager.get(appContext).getAccountsByType("com.twitter.android.auth.login");
        return (accounts != null && accounts.length > 0) ? accounts[0] : null;
    }

    /**
     * This is static and reads the application context, so it works without a handler instance.
     */
    public static String getTwitterLabel() {
        return MusicRadioApp.getAppContext().getApplicationContext().getString(R.string.mr_share_twitter);
    }

    public static Drawable getTwitterIcon() {
        return MusicRadioApp.getAppContext().getResources().getDrawable(R.drawable.ic_popup_share_twitter);
    }
}
