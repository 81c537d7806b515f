/*
 * Shares station content through the Facebook SDK share dialog and manages the linked Facebook
 * account for settings screens. share opens the dialog at once when signed in and otherwise runs
 * startLogin, whose callback either fetches the account when an SnsAccountListener was supplied or
 * opens the dialog. Sign-in state lives both in a boolean preference and in the SDK's current
 * access token. The host activity is cast to MusicRadioMainActivity because its CallbackManager
 * routes the SDK's login and share results.
 */
package com.samsung.radio.share3;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.share.ShareDialogHost;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookShareTarget extends ShareHandler {

    private final static String logTag = FacebookShareTarget.class.getSimpleName();
    private final String titleFormat = "%1$s - %2$s";
    /**
     * Content title chosen by getShareTitle when the country code is KR.
     */
    private final String defaultTitle = "\uc138\uc0c1\uc5d0 \uc5c6\ub358 \uc0c8\ub85c\uc6b4 \uc74c\uc545 \uacbd\ud5d8, MILK";
    /**
     * Used by getShareTitle as the content title for every country code other than KR.
     */
    private final String defaultDescription = "A new radio service to enjoy the music you love all with the turn of a dial.";

    /**
     * Set by share and read later by showShareDialog and getShareTitle.
     */
    private ShareData content;
    /**
     * When non-null, a successful login goes to fetchAccountInfo and sign-in or sign-out events
     * are reported here. When null, a successful login opens the share dialog instead.
     */
    private SnsAccountListener listener = null;
    /**
     * Holds the value last passed to signIn, signOut or syncAccount. fetchAccountInfo reads it
     * only when its asynchronous Graph request completes, to decide whether to show a toast.
     */
    private boolean showToast = false;

    public FacebookShareTarget() {
        super();
    }

    public FacebookShareTarget(Activity actv) {
        super(actv);
    }

    public FacebookShareTarget(Activity actv, SnsAccountListener listener) {
        super(actv);
        this.listener = listener;
    }

    public FacebookShareTarget(ShareDialogHost host) {
        super(host);
    }

    @Override
    public void initialize() {
        // Initializes the SDK with the application context and gives the main activity a new
        // CallbackManager, replacing any earlier one.
        FacebookSdk.sdkInitialize(appContext);
        ((MusicRadioMainActivity) activity).setCallbackManager(CallbackManager.Factory.create());
    }

    public void startLogin() {
        // A manager is created on demand when none is set, so the callback registered below always
        // has a CallbackManager to attach to.
        CallbackManager cbManager = ((MusicRadioMainActivity) activity).getCallbackManager();
        if (cbManager == null) {
            cbManager = CallbackManager.Factory.create();
            ((MusicRadioMainActivity) activity).setCallbackManager(cbManager);
        }
        // Requests the profile and email read permissions; the email is what fetchAccountInfo
        // reports as the account name.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));

        // Each call registers a callback on the shared manager. Cancel and error are both reported
        // to the listener as a sign-out.
        LoginManager.getInstance().registerCallback(cbManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onSnsSignOut(getPlatformId());
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (listener != null) {
                            listener.onSnsSignOut(getPlatformId());
                        }
                        exception.printStackTrace();
                    }

                    public void handleLoginResult(LoginResult loginResult) {
                        AccessToken token = loginResult.getAccessToken();
                        if (token != null) {
                            // Records sign-in in preferences, so later isSignedIn calls wait for
                            // the SDK token instead of starting a new login.
                            if (!PreferencesHelper.getBoolean2("com.samsung.radio.settings.facebook_is_signed", false)) {
                                PreferencesHelper.putBoolean2("com.samsung.radio.settings.facebook_is_signed", true);
                            }
                            // With a listener this is an account-management login, so only the
                            // account is fetched. Without one it is a share login, and the pending
                            // content goes straight to the dialog.
                            if (listener != null) {
                                fetchAccountInfo(token);
                            } else {
                                showShareDialog();
                            }
                        }
                    }
                });
    }

    public void signIn(boolean showToast) {
        this.showToast = showToast;
        startLogin();
    }

    public void signOut(boolean showToast) {
        this.showToast = showToast;
        if (isSignedIn()) {
            LoginManager.getInstance().logOut();
            PreferencesHelper.putBoolean2("com.samsung.radio.settings.facebook_is_signed", false);
            Logger.debug(logTag, "signOut", "Facebook is signed out!");
        }
        // The listener is told of sign-out even when no account was signed in, so the account
        // screen updates either way.
        listener.onSnsSignOut(getPlatformId());
        if (this.showToast) {
            String snsName = FacebookShareTarget.getShareLabel();
            // The toast text is a resource format string that takes the Facebook label as its
            // argument.
            String message = String.format(appContext.getString(R.string.mr_manage_sns_account_remove_toast), snsName);
            ToastHelper.showToast(appContext, message, Toast.LENGTH_SHORT);
        }
    }

    public void syncAccount(boolean showToast) {
        this.showToast = showToast;
        // Refreshes the account shown to the listener from the current token. When isSignedIn is
        // false, a sign-out is reported instead.
        if (isSignedIn()) {
            fetchAccountInfo(AccessToken.getCurrentAccessToken());
        } else {
            listener.onSnsSignOut(getPlatformId());
        }
    }

    private void fetchAccountInfo(AccessToken token) {
        Bundle params = new Bundle();
        // Asks the Graph "me" request for only the id and email fields.
        params.putString("fields", "id, email");
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // Responses are dropped when no listener is attached. An error response reports a
                // sign-out and shows a failure toast.
                if (listener != null) {
                    FacebookRequestError error = response.getError();
                    if (error != null) {
                        listener.onSnsSignOut(getPlatformId());
                        ToastHelper.showToast(appContext, appContext.getString(R.string.share_fail), Toast.LENGTH_SHORT);
                        Logger.error(logTag, "getAccount", "Error to register account.");
                    } else if (object != null) {
                        Logger.debug(logTag, "getAccount", "Result is " + object.toString());
                        // optString returns an empty string for a missing key, so an account
                        // without an email falls back to its id. For example, {"id":"42"} is
                        // reported as "42".
                        String account = object.optString("email");
                        if (account == null || account.isEmpty()) {
                            account = object.optString("id");
                        }
                        listener.onSnsSignIn(getPlatformId(), account);
                        if (showToast) {
                            String snsName = FacebookShareTarget.getShareLabel();
                            String message = String.format(appContext.getString(R.string.mr_manage_sns_account_register_toast), snsName);
                            ToastHelper.showToast(appContext, message, Toast.LENGTH_SHORT);
                        }
                        Logger.debug(logTag, "getAccount", "Facebook is signed in!");
                    }
                }
            }
        });
        request.setParameters(params);
        // The request runs asynchronously, and this method returns before onCompleted fires.
        request.executeAsync();
    }

    @Override
    public void share(ShareData data) {
        this.content = data;
        if (isSignedIn()) {
            showShareDialog();
        } else {
            startLogin();
        }
    }

    private boolean isSignedIn() {
        // Wait 500ms and try to get getCurrentAccessToken() until it does not return null.
        boolean loginned = false;
        // When the preference flag is false, this returns false at once without looking at the SDK
        // token.
        if (PreferencesHelper.getBoolean2("com.samsung.radio.settings.facebook_is_signed", false)) {
            while (AccessToken.getCurrentAccessToken() == null) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Reached only once a token exists. An interrupt is printed and the loop keeps
            // polling.
            loginned = true;
        }
        return loginned;
    }

    private String getShareTitle() {
        String title = null;
        // Share types 0 to 3 get a title. Any other type leaves it null, and the link content is
        // then built with a null title.
        switch (content.getShareType()) {
            case 0:
            case 1:
            case 2:
            case 3:
                // The country code match ignores case, so "kr" and "KR" both select defaultTitle.
                if ("KR".equalsIgnoreCase(MusicRadioFeature.getInstance().getCountryCode())) {
                    title = defaultTitle;
                } else {
                    title = defaultDescription;
                }
                break;
        }

        return title;
    }

    private void showShareDialog() {
        boolean available = NetworkUtils.isNetworkAvailable();
        // With no network the dialog is never shown; a long failure toast appears instead.
        if (!available) {
            ToastHelper.showToast(appContext, appContext.getString(R.string.share_fail), Toast.LENGTH_LONG);
            Logger.debug(logTag, "shareDialog", "Network is not available.");
        } else {
            Logger.debug(logTag, "shareDialog", "Show share dialog.");
            CallbackManager cbManager = ((MusicRadioMainActivity) activity).getCallbackManager();

            // Extra text, when present, is used as the link ahead of the deep link. decodeUrl
            // keeps a null link null rather than parsing it.
            String deepLink = content.getExtraText();
            if (deepLink == null) {
                deepLink = content.getDeeplink();
            }

            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentDescription(content.getDialogText())
                    .setImageUrl(decodeUrl(content.getImageUrl()))
                    .setContentTitle(getShareTitle())
                    .setContentUrl(decodeUrl(deepLink))
                    .build();

            ShareDialog shareDialog = new ShareDialog(activity);

            shareDialog.registerCallback(cbManager,
                    new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            handleShareResult(result);
                        }

                        @Override
                        public void onCancel() {
                            Logger.debug(logTag, "shareDialog", "publish cancelled");
                        }

                        @Override
                        public void onError(FacebookException error) {
                            ToastHelper.showToast(appContext, appContext.getString(R.string.share_fail), Toast.LENGTH_LONG);
                            Logger.error(logTag, "shareDialog", "Error to share via Facebook. " + error.getMessage());
                        }

                        public void handleShareResult(Sharer.Result result) {
                            // A success result without a post id is only logged. The success toast
                            // and the share event both need a post id.
                            if (result.getPostId() == null) {
                                Logger.debug(logTag, "shareDialog", "PostId is null.");
                            } else {
                                ToastHelper.showToast(appContext, appContext.getString(R.string.share_success), Toast.LENGTH_LONG);
                                logShareEvent("FaceBook", content);
                            }
                        }
                    });

            shareDialog.show(linkContent);
        }
    }

    private Uri decodeUrl(String url) {
        return (url != null) ? Uri.parse(url) : null;
    }

    @Override
    public int getPlatformId() {
        // Matches the 1004 case in ShareTextProvider.buildShareText, which selects the Facebook
        // format.
        return 1004;
    }

    @Override
    public void doShare(ShareData data) {
        // Do nothing. Facebook provides Share Dialog.
    }

    public static String getShareLabel() {
        return MusicRadioApp.getAppContext().getApplicationContext().getString(R.string.mr_share_facebook);
    }

    public static Drawable getIcon() {
        return MusicRadioApp.getAppContext().getResources().getDrawable(R.drawable.ic_popup_share_facebook);
    }
}
