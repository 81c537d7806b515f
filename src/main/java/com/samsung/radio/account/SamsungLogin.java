/*
 * Signs the app in to its radio API server, either with an access token from the account app
 * (package com.osp.app.signin) or, when no token can be had, by registering the device alone. One
 * shared instance registers broadcast receivers for sign-in, sign-out, email validation, token
 * replies and package replacement, and binds to the account app's service, whose callback delivers
 * tokens; older account apps are asked for a token by broadcast instead. A token goes to
 * sendLoginRequest, and the server reply comes back in onApiHandled, which stores the UserInfo,
 * clears the pending flags and tells listeners and other components by broadcast. The flags
 * loginPending, registerPending, retryUsed, timeoutActive and loginAttempts keep one request of
 * each kind outstanding and bound the retries, and most failure paths end in a device-only
 * registration.
 */
package com.samsung.radio.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.msc.sa.aidl.ISACallback;
import com.msc.sa.aidl.ISAService;
import com.samsung.radio.ConnectionRetryScheduler;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.net.ResponseStatus;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.database.DatabaseManager;
import com.samsung.radio.provider.database.PlayHistoryTable;
import com.samsung.radio.provider.database.SyncTable;
import com.samsung.radio.service.manager.pizza.OfflineStationManager;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.DeviceIdentity;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ServerTime;
import com.samsung.radio.util.ToastHelper;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Handles communication with the samsung account app and Samsung CP servers.
 */
public class SamsungLogin implements SamsungAccountManager, ApiListener {
    private static final String TAG = SamsungLogin.class.getSimpleName();

    /**
     * Notification loops iterate this list directly; a copy-on-write list lets listeners be added
     * or removed while a loop runs without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<LoginListener> loginListeners;

    /**
     * True from the moment an account login is sent until onApiHandled handles the reply for
     * request type 3; while it is set, sendLoginRequest refuses to send another login.
     */
    private boolean loginPending = false;

    /**
     * Same role as loginPending, for the device registration request (request type 4) sent by
     * sendRegistrationRequest.
     */
    private boolean registerPending = false;

    /**
     * Allows a single retry per failure chain: handleLoginFailure, handleRegistrationFailure and
     * the temporary-SSL branch of SACallback retry only while this is false and then set it.
     * Successful replies and onSamsungError set it back to false.
     */
    private boolean retryUsed = false;

    /**
     * Passed as the request id on every requestAccessToken call to the bound service; no shown
     * code changes it.
     */
    private int requestId = 12345;

    /*
     * Samsung Account ID
     */
    private final static String SA_CLIENT_ID = "YOUR_SA_CLIENT_ID";

    /**
     * Sent both to registerCallback on the bound service and as an extra in the broadcast token
     * request.
     */
    private final static String SA_CLIENT_SECRET = "YOUR_SA_CLIENT_SECRET";

    /*
     * Samsung Account parameter
     */
    private static final String EXTRA_PARAM_CLIENT_ID = "client_id";

    private static final String EXTRA_PARAM_CLIENT_SECRET = "client_secret";

    private static final String EXTRA_PARAM_OSP_PACKAGE = "mypackage";

    private static final String EXTRA_PARAM_OSP_VER = "OSP_VER";

    private static final String EXTRA_PARAM_MODE = "MODE";

    /**
     * Added to a request only when a token is held, so the account app can replace that token.
     */
    private static final String EXTRA_PARAM_EXPIRED_ACCESS_TOKEN = "expired_access_token";

    /**
     * Preference holding the SHA-1 hex of the last signed-in account name; it is null when no
     * account user has been recorded, and comparing it with the current account's hash is how an
     * account switch is detected.
     */
    private static final String PREV_USER_ID_KEY = "com.samsung.radio.prev_user_id";

    /**
     * Persists the callback registration code across process restarts, so onServiceConnected can
     * unregister the old callback before registering a new one.
     */
    private static final String REG_CODE = "com.samsung.radio.account.reg_code";

    // Samsung Account version code from which the broadcast fallback is not used
    private static final int SAC_CONNECT_VERSION = 150200;

    /**
     * Typed as the interface; getInstance is the only place that assigns it.
     */
    private static SamsungAccountManager instance;

    /**
     * Set from the bindService result and cleared on disconnect; requestAccessToken uses it to
     * choose between calling the service and binding first.
     */
    private boolean boundToService = false;

    /**
     * Lazily builds the single instance. Synchronization matters because the constructor registers
     * receivers, and two instances would register them twice.
     */
    public static synchronized SamsungAccountManager getInstance() {
        if (instance == null) {
            instance = new SamsungLogin();
        }
        return instance;
    }

    /**
     * Application context, so receivers registered on it are not tied to any activity's lifetime.
     */
    private final Context context;

    /**
     * Last user record from the server; null before the first reply and after sign-out or
     * onServerBusy. onApiHandled creates an empty one when it is null.
     */
    private UserInfo userInfo;

    private String accessToken;

    /**
     * Handed to RadioApiClient.signIn with each login; null until a token bundle or sign-in intent
     * supplies a value, and cleared by signOut.
     */
    private String apiServerUrl;

    /**
     * Copied into the user record with setCarrier when an account login succeeds.
     */
    private String birthday;

    /**
     * Code returned by registerCallback; while it is null, requestAccessToken returns without
     * contacting the bound service.
     */
    private String regCode;

    private ValidationReceiver validationReceiver;

    private SamsungSignoutBroadcastReceiver signoutReceiver;

    private SigninReceiver signinReceiver;

    private TokenReceiver tokenReceiver;

    private PackageChangeReceiver packageReceiver;

    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected.
     */
    ISAService accountService;

    SACallback accountCallback;

    ServiceConnection serviceConnection;

    /**
     * A Handler made with no Looper argument binds to the thread that runs the constructor, so the
     * analytics update runs there no matter which thread reports a login.
     */
    private Handler submitLogHandler;

    private Handler timeoutHandler;

    private Runnable timeoutRunnable;

    /**
     * True while a token request waits for a reply. It makes requestAccessToken return early and
     * makes SigninReceiver ignore external sign-ins, so only one token request is in flight.
     */
    private boolean timeoutActive = false;

    /**
     * Set on each successful account login and cleared by checkSubscriptionRenewal, so the renewal
     * page is shown at most once per sign-in.
     */
    private boolean renewPending = false;

    /**
     * Counts account login requests since the last success; sendLoginRequest sends at most three,
     * then calls onServerBusy and resets the count.
     */
    private int loginAttempts = 0;

    private final int RETRY_LIMIT = 2;

    /**
     * Receives the reply to the broadcast sent by createAccessTokenRequest, the path used when the
     * service cannot be bound.
     */
    private class TokenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stops the 30 second timer first, so the timeout does not also report an error for a
            // request that has been answered.
            cancelTimeout();
            if (intent == null) {
                return;
            }
            // A missing extra reads as 0, which is not the success value -1 and so ends in
            // onSamsungError.
            int result = intent.getIntExtra("result_code", 0);

            // If no Samsung account was configured, post an error during sign in
            Account[] accounts = SamsungLogin.this.getAccountsByType("com.osp.app.signin");
            // Without an account name no login can be built, so any result, even success, is
            // treated as an error and falls back to device registration.
            if (accounts == null || accounts.length <= 0 || accounts[0].name == null) {
                SamsungLogin.this.onSamsungError(result);
                return;
            }

            switch (result) {
                case -1:
                    // Success
                    SamsungLogin.this.setAccessToken(intent.getStringExtra("access_token"));

                    UserInfo info = new UserInfo();
                    // The region field carries the account name and the extra-info field carries
                    // the token; sendLoginRequest only sends the extra info, together with
                    // apiServerUrl.
                    info.setRegion(SamsungLogin.this.getAccountName());
                    info.setExtraInfo(accessToken);
                    SamsungLogin.this.sendLoginRequest(info);
                    break;

                // The account app's version is logged only for diagnostics; the outcome is error 1
                // whether or not the version can be read.
                case 1:
                    String errorMessage = intent.getStringExtra("error_message");
                    Logger.error(TAG, "onReceive", "Samsung Accounts:"+errorMessage);
                    
                    // NameNotFoundException is thrown if the account app is not installed; the
                    // error below is still reported.
                    try {
                        PackageInfo packageInfo = SamsungLogin.this.context.getPackageManager()
                                .getPackageInfo("com.osp.app.signin", 0);
                        String version = packageInfo.versionName;
                        Logger.info(TAG, "onReceive", "Samsung Accounts version:"+version);
                    } catch (PackageManager.NameNotFoundException e) {
                        Logger.error(TAG, "onReceive", "Unable to get Samsung Accounts version");
                    }
                    SamsungLogin.this.onSamsungError(1);
                    break;
                // Handled exactly like the default branch.
                case 3:
                    SamsungLogin.this.onSamsungError(result);
                    break;
                default:
                    SamsungLogin.this.onSamsungError(result);
                    break;
            }
        }
    }

    /**
     * Reacts to a sign-in completed in the account app itself. While our own token request is
     * pending, the broadcast is ignored so the reply to that request drives the login.
     */
    private class SigninReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.debug(TAG, "onReceive", "[performanceLog] Receive SigninBroadcast from SA client.");
            if (!timeoutActive) {
                SamsungLogin.this.loginToSamsung();
            } else {
                Logger.debug(TAG, "onReceive",
                        "Samsung Account APK external signin but waiting for our own");
            }
        }
    }

    /**
     * After email validation finishes in the account app, any pending wait is dropped and login
     * starts again, with the stored token or a new token request.
     */
    private class ValidationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelTimeout();
            SamsungLogin.this.loginToSamsung();
        }
    }

    /**
     * Default constructor.
     */
    private SamsungLogin() {
        // Runs once bindService in requestAccessToken succeeds; after registering a callback it
        // calls backgroundSignIn, which issues the token request the bind path itself did not
        // send.
        serviceConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                // Turns the raw binder into the service interface; a null result skips
                // registration and sign-in entirely.
                accountService = ISAService.Stub.asInterface(service);
                accountCallback = new SACallback();
                if (accountService != null) {
                    try {
                        // The code is read from preferences because this process may not have
                        // registered the previous callback; unregistering it first keeps only one
                        // callback registered for this package.
                        regCode = PreferencesHelper.getString2(
                                SamsungLogin.REG_CODE, null);
                        if (regCode != null) {
                            accountService.unregisterCallback(regCode);
                        }
                        // A second attempt is made when the first returns null; the result is
                        // stored either way, so a null code is persisted too.
                        regCode = accountService.registerCallback(SA_CLIENT_ID, SA_CLIENT_SECRET,
                                context.getPackageName(), accountCallback);
                        if (regCode == null) {
                            regCode = accountService.registerCallback(SA_CLIENT_ID,
                                    SA_CLIENT_SECRET, context.getPackageName(), accountCallback);
                        }
                        PreferencesHelper.putString2(SamsungLogin.REG_CODE, regCode);
                        // boundToService is already true here, so the loginToSamsung call inside
                        // reaches the service call branch of requestAccessToken.
                        backgroundSignIn();

                    } catch (Exception e) {
                        Logger.error(TAG, "onServiceConnected",
                                "Exception using Samsung Account service:" + e);
                    }
                }
            }

            // Clearing the service, code and bound flag makes the next requestAccessToken bind
            // again instead of calling a dead service.
            public void onServiceDisconnected(ComponentName className) {
                Logger.info(TAG, "onServiceDisconnected", "Samsung Account service is disconnected");
                accountService = null;
                regCode = null;
                boundToService = false;
                // Checks about once a second for four seconds whether the account disappeared
                // while a previous user is still recorded; if so the app signs out. onFinish does
                // nothing.
                new CountDownTimer(4000L, 1000L) {
                    public void onTick(long millisUntilFinished) {
                        if (ToastHelper.getSamsungAccountName() == null
                                && PreferencesHelper.getString2(
                                        SamsungLogin.PREV_USER_ID_KEY, null) != null) {
                            signOut();
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
            }
        };
        // The message content is ignored; any message pushes the current userInfo to the analytics
        // logger.
        submitLogHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                AnalyticsLogger analyticslogger = AnalyticsLogger
                        .getInstance(SamsungLogin.this.context);
                analyticslogger.updateUserInfo(userInfo);
            }
        };
        context = MusicRadioApp.getAppContext().getApplicationContext();
        // Receivers below are registered after the listener list exists, since their callbacks
        // lead to notify methods that read it.
        loginListeners = new CopyOnWriteArrayList<SamsungAccountManager.LoginListener>();
        validationReceiver = new ValidationReceiver();
        IntentFilter validationFilter = new IntentFilter(
                "com.osp.app.signin.action.EMAIL_VALIDATION_COMPLETED");
        context.registerReceiver(validationReceiver, validationFilter);
        signoutReceiver = new SamsungSignoutBroadcastReceiver();
        IntentFilter signoutFilter = new IntentFilter(
                "android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED");
        context.registerReceiver(signoutReceiver, signoutFilter);
        IntentFilter signinFilter = new IntentFilter(
                "android.intent.action.SAMSUNGACCOUNT_SIGNIN_COMPLETED");
        signinReceiver = new SigninReceiver();
        context.registerReceiver(signinReceiver, signinFilter);

        tokenReceiver = new TokenReceiver();
        final IntentFilter receiverFilter = new IntentFilter(
                "com.msc.action.ACCESSTOKEN_V02_RESPONSE");
        context.registerReceiver(tokenReceiver, receiverFilter);

        // Receiver for package updates
        packageReceiver = new PackageChangeReceiver();
        // Package-replaced broadcasts carry a package: URI, and a filter without a data scheme
        // does not match intents that have data, so addDataScheme is required for this receiver to
        // fire.
        final IntentFilter packageReceiverFilter = new IntentFilter(
                Intent.ACTION_PACKAGE_REPLACED);
        packageReceiverFilter.addDataScheme("package");
        context.registerReceiver(packageReceiver, packageReceiverFilter);

        timeoutHandler = new Handler();
        // Fires 30 seconds after startTimeout if no token reply arrived and treats it as error 1,
        // which leads to device registration.
        timeoutRunnable = new Runnable() {
            public void run() {
                Logger.error(TAG, "SamsungLogin", "Samsung Accounts timed out");
                cancelTimeout();
                onSamsungError(1);
            }
        };
    }

    /**
     * The listener must not be null, since its class name is logged first. The same listener can
     * be added twice and is then notified twice.
     */
    @Override
    public void addLoginListener(LoginListener listener) {
        Logger.info(TAG, "addLoginListener", listener.getClass().getSimpleName());
        loginListeners.add(listener);
    }

    /**
     * Removes one occurrence; a listener added twice stays registered once.
     */
    @Override
    public void removeLoginListener(SamsungAccountManager.LoginListener listener) {
        loginListeners.remove(listener);
    }

    /**
     * True whenever getAccountName finds a named account, regardless of whether a token is held.
     */
    private boolean hasAccount() {
        return (getAccountName() != null);
    }

    /**
     * Find the Samsung account (if any) associated with this device.
     * 
     * @return account name
     */
    @Override
    public String getAccountName() {
        String accountName = null;
        // Only the first account of the type is used; the result is null when the manager is
        // missing, no account exists, or its name is null.
        Account[] accounts = getAccountsByType("com.osp.app.signin");
        if (accounts != null && accounts.length > 0) {
            if (accounts[0].name != null) {
                accountName = accounts[0].name;
            }
        }
        return accountName;
    }

    /**
     * Query login state.
     * 
     * @return true if the user info does not match the account state or no matching
     *         login/registration is in progress, false otherwise
     */
    @Override
    public boolean needsSignIn() {

        // With a server record in hand, sign-in is needed only when the record disagrees with the
        // device: region holds the account name after an account login and stays null after device
        // registration. Example: registered by device (region null), then the user adds an
        // account, so the result is true.
        if (userInfo != null && userInfo.deviceId != null) {
            if ((getAccountName() != null && userInfo.region == null)
                    || (getAccountName() == null && userInfo.region != null)) {
                return true;
            }
        } else {
            // Without a server record, sign-in is needed unless a pending request still fits the
            // account state; a pending login with no account, or a pending registration while an
            // account exists, counts as needing sign-in.
            if (!loginPending && !registerPending) {
                Logger.info(TAG, "isNotSigned", "There is no pending request.");
                return true;
            } else if (loginPending && getAccountName() == null) {
                Logger.info(TAG, "isNotSigned",
                        "It is waiting response regarding account siging, but there is no samsung account.");
                return true;
            } else if (registerPending && getAccountName() != null) {
                Logger.info(TAG, "isNotSigned",
                        "It is waiting response regarding registraion, but there is samsung account.");
                return true;
            }
        }
        return false;
    }

    /**
     * Removing the old callback first keeps only one timer; two requests sent 10 seconds apart
     * time out 30 seconds after the second one.
     */
    protected void startTimeout() {
        if (timeoutHandler != null) {
            // Ensure oldest timeout is not active first
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutHandler.postDelayed(timeoutRunnable, 30000);
            timeoutActive = true;
        }
    }

    /**
     * Leaves timeoutActive false even when nothing was posted, which lets requestAccessToken and
     * SigninReceiver start new requests.
     */
    protected void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
            timeoutActive = false;
        }
    }

    @Override
    public void updateSignInNotification(boolean show) {

        // Cancels by the same id the notification is posted with below.
        if (!show) {
            // Remove Notification
            NotificationManager notificationManager = (NotificationManager) MusicRadioApp
                    .getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(123456);
        } else {
            // Shown only when the device has no account.
            if (hasAccount() == false) {
                // The count is persisted, so the reminder appears at most twice in total: count 0
                // posts and stores 1, count 1 posts and stores 2, and from count 2 on nothing is
                // posted.
                int nCount = PreferencesHelper.getInt2("com.samsung.mdl.signin.count", 0);
                if (nCount < 2) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    NotificationManager notificationManager = (NotificationManager) MusicRadioApp
                    .getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    builder.setSmallIcon(R.drawable.ic_stat_notify_message1);
                    builder.setOngoing(false);
                    // Title and text are format strings filled with the app name, after
                    // MusicRadioFeature maps the name resource.
                    builder.setContentTitle(String.format(MusicRadioApp.getAppContext()
                            .getString(R.string.mr_notification_signin_title), MusicRadioApp
                            .getAppContext().getString(
                                    MusicRadioFeature.getInstance().mapResourceId(
                                            R.string.mr_app_name))));
                    CharSequence expandedText = String.format(MusicRadioApp.getAppContext()
                            .getString(R.string.mr_notification_signin_text),
                            MusicRadioApp.getAppContext().getString(
                                    MusicRadioFeature.getInstance().mapResourceId(
                                            R.string.mr_app_name)));
                    builder.setContentText(expandedText);
                    builder.setStyle(new NotificationCompat.BigTextStyle().bigText(expandedText));
                    builder.setAutoCancel(true);

                    // CLEAR_TOP with SINGLE_TOP brings an existing main activity forward instead
                    // of stacking a new one; the custom action lets it recognize a tap on this
                    // notification.
                    Intent signinIntent = new Intent(context, MusicRadioMainActivity.class);
                    signinIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    signinIntent.setAction("com.samsung.radio.ACTION_SIGNIN_NOTIFICATION");
                    PendingIntent signinPendingIntent = PendingIntent.getActivity(context, 0,
                            signinIntent, 0);
                    builder.setContentIntent(signinPendingIntent);
                    notificationManager.notify(123456, builder.build());

                    nCount++;
                    PreferencesHelper.putInt2("com.samsung.mdl.signin.count", nCount);
                }
            }
        }
    }

    /**
     * Each receiver field is nulled after unregistering, so calling this twice does not unregister
     * the same receiver again, which would throw IllegalArgumentException.
     */
    public void unregisterReceivers() {
        if (tokenReceiver != null) {
            context.unregisterReceiver(tokenReceiver);
            tokenReceiver = null;
        }
        if (validationReceiver != null) {
            context.unregisterReceiver(validationReceiver);
            validationReceiver = null;
        }
        if (signoutReceiver != null) {
            context.unregisterReceiver(signoutReceiver);
            signoutReceiver = null;
        }
        if (signinReceiver != null) {
            context.unregisterReceiver(signinReceiver);
            signinReceiver = null;
        }
        if (packageReceiver != null) {
            context.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    /*
     * Signs in with the stored access token, or requests one when there is none.
     */
    private void loginToSamsung() {
        // With a stored token this logs in straight away. Without one, a token is requested only
        // when the network is available; otherwise nothing happens and no error is reported.
        if (accessToken != null) {
            Logger.info(TAG, "loginToSamsung",
                    "[performanceLog] Start login to Samsung");
            UserInfo info = new UserInfo();
            info.setRegion(getAccountName());
            info.setExtraInfo(accessToken);
            this.sendLoginRequest(info);
        } else {
            if (NetworkUtils.isNetworkAvailable()) {
                requestAccessToken(new Bundle());
                Logger.info(TAG, "loginToSamsung",
                        "[performanceLog] Requested accessToken");
            }
        }
    }

    /**
     * Requests an access token from the Samsung Account service.
     * 
     * @param bundle token parameters
     */
    private void requestAccessToken(Bundle bundle) {
        // When bound, the token is requested directly from the service; otherwise the method binds
        // and leaves the request to onServiceConnected, falling back to a broadcast for older
        // account apps.
        if (boundToService) {

            // The timeoutActive check stops a second token request while one is still waiting for
            // its reply.
            if (regCode == null || timeoutActive) {
                Logger.error(TAG, "requestAccessToken",
                        "mRegCode is null. Please wait until SA is connected");
                return;
            }
            try {
                // Asks for two extra fields that SACallback reads from the reply bundle.
                String[] additional = { "api_server_url", "birthday" };
                bundle.putStringArray("additional", additional);
                // If the call throws, the method returns before startTimeout, so no timeout error
                // follows that failure.
                accountService.requestAccessToken(requestId, regCode, bundle);
            } catch (Exception e) {
                Logger.error(TAG, "requestAccessToken", "Exception using Samsung Account service:" + e);
                return;
            }
            startTimeout();

        } else {
            // Binding does not send the token request; onServiceConnected registers the callback
            // and then calls backgroundSignIn, which requests it.
            Intent bindIntent = new Intent();
            bindIntent.setAction("com.msc.action.samsungaccount.REQUEST_SERVICE");
            bindIntent.setClassName("com.osp.app.signin",
                    "com.msc.sa.service.RequestService");

            boundToService = context.bindService(bindIntent, serviceConnection,
                    Context.BIND_AUTO_CREATE);
            Logger.info(TAG, "requestAccessToken", "Samsung Account Service launch result:"
                    + boundToService);
            // Version result 0 (an older app is installed) uses the broadcast request; 1 (a newer
            // app that should have been bindable) reports error 4; -1 (not installed) does
            // nothing.
            if (!boundToService) {
                // Could not bind to service, fallback to broadcasting an access
                // token request
                int version = getServiceVersion();
                switch (version) {
                    case 0:
                        context.sendBroadcast(createAccessTokenRequest());
                        startTimeout();
                        break;
                    case 1:
                        // Service not available to bind to
                        onSamsungError(4);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Creates a Intent to request access token via broadcast.
     * 
     * @return intent
     */
    private Intent createAccessTokenRequest() {
        // The reply arrives as com.msc.action.ACCESSTOKEN_V02_RESPONSE and is handled by
        // TokenReceiver.
        Intent intent = new Intent("com.msc.action.ACCESSTOKEN_V02_REQUEST");
        intent.putExtra(EXTRA_PARAM_CLIENT_ID, SA_CLIENT_ID);
        intent.putExtra(EXTRA_PARAM_CLIENT_SECRET, SA_CLIENT_SECRET);
        intent.putExtra(EXTRA_PARAM_OSP_PACKAGE, context.getPackageName());
        intent.putExtra(EXTRA_PARAM_OSP_VER, "OSP_02");
        // Background mode asks the account app to answer without bringing up its own screens.
        intent.putExtra(EXTRA_PARAM_MODE, "BACKGROUND");
        if (accessToken != null) {
            intent.putExtra(EXTRA_PARAM_EXPIRED_ACCESS_TOKEN, accessToken);
        }
        return intent;
    }

    /**
     * @return -1 if Samsung Account is not installed, 1 if its version is at least
     *         SAC_CONNECT_VERSION, 0 otherwise
     */
    private int getServiceVersion() {
        // Examples: a version code of 150199 gives 0, 150200 or more gives 1, and -1 (not
        // installed) gives -1.
        int version = ToastHelper.getPackageVersionCode("com.osp.app.signin");
        if (version == -1) {
            return -1;
        } else if (version >= SAC_CONNECT_VERSION) {
            return 1;
        }
        return 0;
    }

    private void checkAccountChange() {
        // Local data is reset only when a previous user is recorded and its hash differs from the
        // current account's. Example: user A recorded, account B now on the device, so
        // resetUserData is called with B.
        String accountName = getAccountName();
        if ((PreferencesHelper.getString2(PREV_USER_ID_KEY, null) != null) && isDifferentAccount()) {
            resetUserData(accountName);
        }
    }

    private boolean isDifferentAccount() {
        // Account names are compared by their SHA-1 hex, the same form in which PREV_USER_ID_KEY
        // is stored.
        String currentUserHash = DeviceIdentity.sha1Hex(getAccountName());
        String prevUserId = PreferencesHelper.getString2(PREV_USER_ID_KEY, null);
        return prevUserId == null || !prevUserId.equals(currentUserHash);
    }

    private void resetUserData(String newAccountName) {
        // No account: audio quality, explicit-content setting and certified date go back to
        // defaults, and the database is reset with mode 1; with a new account it is reset with
        // mode 2.
        if (newAccountName == null) {
            PreferencesHelper.putInt2("com.samsung.radio.settings.audioquality.index", 0);
            PreferencesHelper.putInt2("com.samsung.radio.settings.explicitcontent", 0);
            PreferencesHelper.remove2("com.samsung.radio.certified.date");
            DatabaseManager.getInstance().resetDatabase(1);
        } else {
            DatabaseManager.getInstance().resetDatabase(2);
        }
        // Records the new account's hash so later checks compare against it.
        PreferencesHelper.putString2(PREV_USER_ID_KEY, DeviceIdentity.sha1Hex(newAccountName));
        PreferencesHelper.putLong2("com.samsung.radio.last_subscription_due_date", -1L);
        OfflineStationManager.getInstance().clearOfflineData();
        Logger.info(TAG, "resetUserData", "Reset user data!!");
    }

    /**
     * The error code is only logged. retryUsed is cleared so the device registration that follows
     * still gets its own retry.
     */
    private void onSamsungError(int errorCode) {
        Logger.error(TAG, "onSamsungError", "Error on samsung account login:" + errorCode);
        navigateMainPage("login-failed");
        retryUsed = false;
        sendRegistrationRequest();
    }

    @Override
    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Listeners are notified on every call, even when the new token is null or unchanged.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        notifyAccessTokenUpdated();
    }

    private void setApiServerUrl(String url) {
        this.apiServerUrl = url;
        Logger.info(TAG, "setApiServerUrl", "Api server url : " + this.apiServerUrl);
    }

    /**
     * Returns true when a request was attempted, not when a token arrived; the new token comes
     * later through SACallback or TokenReceiver. Returns false without any request when there is
     * no account or the account service is unavailable.
     */
    @Override
    public boolean renewAccessToken() {
        boolean result = true;
        if (getAccountName() == null || !ToastHelper.isSamsungAccountAvailable()) {
            Logger.error(TAG, "renewAccessToken",
                    "The state of SA is signed out or service is invalid.");
            result = false;
            return result;
        }
        Bundle bundle = new Bundle();
        // The expired token goes into the request bundle so the service can replace it.
        bundle.putString("expired_access_token", accessToken);
        requestAccessToken(bundle);
        return result;
    }

    @Override
    public void handleAccessTokenResult(String token) {
        // The account check runs first, so any user data reset happens before a login is sent with
        // the new token.
        checkAccountChange();
        if (token != null) {
            setAccessToken(token);
        } else {
            // if no token, but an account is associated with the device
            if ((getAccountName() != null) && (getServiceVersion() == 0)) {
                // Fallback to using broadcast
                context.sendBroadcast(createAccessTokenRequest());
                startTimeout();
                return;
            } else if (getAccountName() != null) {
                // trigger Samsung account error
                onSamsungError(1);
                return;
            }
            // else no account, trigger device-based signin
        }
        signInWithStoredToken();
    }

    @Override
    public void handleSignInIntent(Intent signInAccountIntent) {
        // Runs the account check before the token is stored, just as handleAccessTokenResult does.
        checkAccountChange();
        String token = signInAccountIntent.getStringExtra("access_token");
        String apiServerUrl = signInAccountIntent.getStringExtra("api_server_url");
        // Overwritten even when the intent has no birthday, which clears an earlier value.
        birthday = signInAccountIntent.getStringExtra("birthday");
        if (token != null) {
            setAccessToken(token);
            setApiServerUrl(apiServerUrl);
        } else {
            // With no token and an app that is not an older version, the method falls through to
            // signInWithStoredToken, which uses any token already held or registers the device.
            if ((getAccountName() != null) && (getServiceVersion() == 0)) {
                // Fallback to using broadcast
                context.sendBroadcast(createAccessTokenRequest());
                startTimeout();
                return;
            }
        }
        signInWithStoredToken();
    }

    /**
     * Try to sign in using previously retrieved information
     */
    @Override
    public void backgroundSignIn() {
        // Data is reset first if the account changed since the last run.
        checkAccountChange();
        Logger.info(TAG, "backgroundSigning", "Do background signing.");
        // Both an account and a usable account service are required; otherwise the device signs in
        // by registration only.
        if (hasAccount() && ToastHelper.isSamsungAccountAvailable()) {
            this.loginToSamsung();
        } else {
            // no usable account, device-only signin
            this.sendRegistrationRequest();
        }
    }

    private void signInWithStoredToken() {
        // Prefers an account login with the token already held; without one it registers the
        // device instead of requesting a token.
        if (accessToken != null) {
            UserInfo info = new UserInfo();
            info.setRegion(getAccountName());
            info.setExtraInfo(accessToken);
            this.sendLoginRequest(info);
        } else {
            this.sendRegistrationRequest();
        }
    }

    protected boolean sendLoginRequest(UserInfo info) {
        boolean success = false;
        // Returns true only when a request was sent. Example: loginAttempts 0, 1 and 2 each send a
        // request; a fourth call without a success in between finds 3, calls onServerBusy and
        // resets the count to 0.
        if (!loginPending) {
            if (loginAttempts < 3) {
                loginAttempts++;
                loginPending = true;
                long response = RadioApiClient.getInstance().signIn(0, this,
                        info.getExtraInfo(), apiServerUrl);
                // A return of -1 means nothing was sent, so loginPending is cleared again;
                // otherwise the next login would be refused forever.
                if (response != -1) {
                    Logger.info(TAG,
                            "loginRequest",
                            "[performanceLog] Requested to server for account signing");
                    success = true;
                } else {
                    loginPending = false;
                    Logger.error(TAG, "loginRequest", "Error occurs when sending json to server.");
                }
            } else {
                Logger.error(TAG, "loginRequest", "Attempted to many logins, stopping app");
                onServerBusy();
                loginAttempts = 0;
            }
        } else {
            Logger.error(TAG, "loginRequest", "Attempted login while waiting on pending reg/login");
        }
        return success;
    }

    /**
     * Drops the user record and reports failure (-1) with no user info to listeners, then shows
     * the server-busy page.
     */
    private void onServerBusy() {
        retryUsed = false;
        userInfo = null;

        notifyLoginResult(-1, null);

        navigateMainPage("server-busy");
    }

    /**
     * Unlike sendLoginRequest there is no attempt limit; the only guard is the pending flag.
     * Returns true only when the request was sent.
     */
    protected boolean sendRegistrationRequest() {
        Logger.info(TAG, "regRequest", "Start login with device ID only");
        if (!registerPending) {
            registerPending = true;
            long response = RadioApiClient.getInstance().registerDevice(0, this);
            if (response != -1) {
                Logger.info(TAG, "regRequest", "Requested to server for device signing");
                return true;
            } else {
                // Cleared again when sending fails, so a later registration is not blocked.
                registerPending = false;
                Logger.error(TAG, "regRequest", "Error occurs when sending json to server.");
            }
        } else {
            Logger.error(TAG, "regRequest", "Attempted register while waiting on pending reg/login");
        }
        return false;
    }

    private Account[] getAccountsByType(String type) {
        AccountManager am = AccountManager.get(context);
        // Returns null instead of throwing when no AccountManager exists; callers treat null like
        // an empty array.
        if (am == null) {
            return null;
        }
        return am.getAccountsByType(type);
    }

    /**
     * Callback registered with the bound service in onServiceConnected; it receives the result of
     * requestAccessToken.
     */
    public class SACallback extends ISACallback.Stub {

        @Override
        public void onReceiveAccessToken(int requestType, boolean isSuccess, Bundle bundle) {

            Logger.info(TAG, "onReceiveAccessToken", "[Background] Receive AccessToken");

            // Clearing the timeout here also resets timeoutActive, which the SSL retry below
            // needs, because requestAccessToken returns early while it is true.
            cancelTimeout();

            // Without an account or a reply bundle no login can be built, so this counts as an
            // error and the device registers instead.
            if (getAccountName() == null || bundle == null) {
                onSamsungError(1);
                return;
            }

            if (isSuccess == true) {
                // A successful token resets the retry allowance, so the login that follows gets
                // its own retry.
                retryUsed = false;
                setAccessToken(bundle.getString("access_token"));
                setApiServerUrl(bundle.getString("api_server_url"));
                birthday = bundle.getString("birthday");
                String email = getAccountName();
                UserInfo info = new UserInfo();
                info.setRegion(email);
                info.setExtraInfo(accessToken);
                sendLoginRequest(info);
            } else {
                String message = bundle.getString("error_message");
                String code = bundle.getString("error_code");
                Logger.error(TAG, "onReceiveAccessToken", "Samsung Accounts Error:"
                        + code + " " + message);
                try {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                            "com.osp.app.signin", 0);
                    String version = packageInfo.versionName;
                    Logger.error(TAG, "onReceiveAccessToken", "Samsung Accounts version:"+version);
                    // The first of these codes is retried once with a new token request, since the
                    // log treats it as a temporary SSL error; a second one falls through to error
                    // 1.
                    if (!retryUsed && ("SAC_0302".equals(code) || "SAC_0301".equals(code))) {
                        Logger.info(TAG, "onReceiveAccessToken",
                                "Retry SA signing because SSL error is temporary");
                        requestAccessToken(new Bundle());
                        retryUsed = true;
                        return;
                    } else if ("SAC_0203".equals(code) || "SAC_0204".equals(code)
                            || "SAC_0402".equals(code)) {
                        Logger.error(TAG, "onReceiveAccessToken",
                                "Run MILK app by essential requirement from SA.");
                        // These codes bring up the main activity with a flag that asks for
                        // foreground sign-in, and no error is reported. FLAG_ACTIVITY_NEW_TASK is
                        // needed because the context is not an activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("radio://main?action=launch"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("com.samsung.radio.NEED_FOREGROUND_SIGNING", true);
                        context.startActivity(intent);
                        return;
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    // If the account app's version cannot be read, the retry and launch checks are
                    // skipped and error 1 is reported directly.
                    Logger.error(TAG, "onReceiveAccessToken", "Unable to get Samsung Accounts version");
                }
                onSamsungError(1);
            }
        }
    }

    /**
     * Any sign-out broadcast from the account app triggers a full local sign-out followed by
     * device registration.
     */
    public class SamsungSignoutBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            signOut();
        }
    }

    /**
     * Requires a non-null userInfo. The email and user id fields are parsed as times here and
     * treated as a window in which the mandatory sign-in message applies.
     */
    public void checkMandatorySignIn() {

        long deviceInfoServerTime = ServerTime.getTimeMillisOrDevice(true);
        long deviceInfoSigninValidUntil = ServerTime.parseTime(userInfo.getEmail());
        long deviceInfoSigninFrom = ServerTime.parseTime(userInfo.getUserId());

        Logger.debug(TAG, "checkMandatorySASignIn", "serverTime : " + deviceInfoServerTime + "   validUntil : "
                + deviceInfoSigninValidUntil
                + "signinFrom : " + deviceInfoSigninFrom);

        // The first call ever only clears the new-user flag and shows nothing; later calls check
        // the window.
        if (PreferencesHelper.getBoolean2("com.samsung.radio.account.samsunglogin.new_device_user", true)) {
            PreferencesHelper.putBoolean2("com.samsung.radio.account.samsunglogin.new_device_user", false);
            Logger.debug(TAG, "checkMandatorySASignIn", "Do not show mandatory signin message in case of new user.");
        } else if ((deviceInfoSigninValidUntil != 0) && (deviceInfoSigninFrom != 0)) {
            Logger.info(TAG, "checkMandatorySASignIn", " put in signinFrom and validUntil");
            // Both bounds are exclusive. Example: from 100, until 200: a server time of 150 shows
            // the message, while 100 or 200 does not.
            if (deviceInfoServerTime < deviceInfoSigninValidUntil && deviceInfoServerTime > deviceInfoSigninFrom) {
                navigateMainPage("show_mandatory_sa_signin");
            }
        }
    }

    /**
     * Only logs; all handling happens in onApiHandled.
     */
    @Override
    public void onApiCalled(int requestId, int apiId, int requestType) {
        Logger.debug(TAG, "onApiCalled", "onApiCalled requestType :" + requestType);
    }

    /**
     * Request type 3 is the account login and 4 the device registration; response type 0 is
     * handled as success, 1 as failure, 2 as cancellation and 3 to 5 as further failures. Other
     * request types are ignored.
     */
    @Override
    public void onApiHandled(int requestId, int apiId, int requestType, int responseType,
            Object responseObject, Object errorThrowable) {
       
        Logger.debug(TAG, "onApiHandled", "onApiHandled requestId : " + requestId 
               + " requestType : " + requestType + " responseType : " + responseType);
        
        // After any reply userInfo is non-null, though a record created here has no device id;
        // hasValidUserInfo checks for one.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        switch (requestType) {
            case 3: // account login
                switch (responseType) {
                    case 0:

                        if (responseObject instanceof UserInfo) {
                            userInfo = (UserInfo) responseObject;
                            // login with Account success.
                            Logger.info(TAG, "onApiHandled", "[performanceLog] Success to Account signin");
                            // Clearing the pending flag, retry flag and attempt count lets later
                            // logins start fresh.
                            loginPending = false;
                            retryUsed = false;
                            loginAttempts = 0;
                            renewPending = true;

                            // Stores the account name in region, which needsSignIn compares with
                            // the device's account state.
                            userInfo.region = getAccountName();
                            userInfo.setCarrier(birthday);

                            // Runs only when no previous user is recorded, that is, the first
                            // account login on this device or the first after sign-out. An
                            // opted-in user gets every data category marked for sync; otherwise
                            // the database is reset with mode 2.
                            if (PreferencesHelper.getString2(PREV_USER_ID_KEY, null) == null) {
                                if (userInfo.isOptedIn()) {
                                    Logger.info(TAG, "onApiHandled",
                                            "Need to sync user data because user is new SA user.");
                                    SyncTable.getInstance().clearAll();
                                    PreferencesHelper.putBoolean2(
                                            "com.samsung.radio.sync.favorite_tracks", true);
                                    PreferencesHelper
                                            .putInt2(
                                                    "com.samsung.radio.sync.recently_played_tracks",
                                                    PlayHistoryTable.getInstance().countAll());
                                    PreferencesHelper.putBoolean2(
                                            "com.samsung.radio.sync.settings", true);
                                    PreferencesHelper.putBoolean2(
                                            "com.samsung.radio.sync.favorite_stations",
                                            true);
                                    PreferencesHelper.putBoolean2(
                                            "com.samsung.radio.sync.personal_stations", true);
                                } else {
                                    DatabaseManager.getInstance().resetDatabase(2);
                                }
                                // Records this account's hash so checkAccountChange can spot a
                                // switch later.
                                PreferencesHelper.putString2(PREV_USER_ID_KEY,
                                        DeviceIdentity.sha1Hex(userInfo.region));
                            }

                            userInfo.refreshSubscriptionStatus();
                            userInfo.setVerified(true);
                            // The stored subscription flag and country code are read before
                            // listeners hear of the login and are compared with the new values
                            // below.
                            boolean prevUserSubscription = PreferencesHelper.getBoolean2(
                            		MusicRadioFeature.RadioFeature.SubscriptionUser.name(), false);
                            String prevCountry = PreferencesHelper.getString2("com.samsung.radio.countrycode",
                                    null);
                            notifyLoginResult(1, userInfo);
                            // The reminder notification is removed only when region holds an
                            // account name.
                            if (userInfo.getRegion() != null) {
                                updateSignInNotification(false);
                            }
                            if (MusicRadioFeature.getInstance().isFeatureSupported(
                                    MusicRadioFeature.RadioFeature.Appsflyer)) {
                                AppsFlyerLib.getInstance().logEvent(context.getApplicationContext(), "registration",
                                        Collections.<String, Object>singletonMap(
                                                AFInAppEventParameterName.REGSITRATION_METHOD, "SamsungAccount"));
                            }
                            boolean currentUserSubscription = userInfo.subscribed;
                            String currentCountry = PreferencesHelper.getString2(
                                    "com.samsung.radio.current_geo_country", null);

                            if (MusicRadioFeature.getInstance().isFeatureSupported(
                                    MusicRadioFeature.RadioFeature.AllowServiceOutsideCountry)) {
                               
                                Logger.info(TAG, "SamsungLogin.ResponseType.SUCCESS", "prevUserSubscription="
                                        + prevUserSubscription + " currentUserSubscription=" + currentUserSubscription);
                                // Acts only on a change from subscribed to not subscribed.
                                // Example: previously subscribed, now not, stored country X and
                                // current country Y, so the premium-expired dialog is shown.
                                if (prevUserSubscription && prevUserSubscription != currentUserSubscription) {
                                   Logger.info(TAG, "SamsungLogin.ResponseType.SUCCESS", 
                                           "prevCountry=" + prevCountry + " currentCountry=" + currentCountry);
                                    if (prevCountry != null && currentCountry != null && 
                                            !prevCountry.equals(currentCountry)) {
                                        Logger.error(TAG, "SamsungLogin",
                                                "User premium period has been expired. Can't use in abroad.");
                                        navigateMainPage("show-premium-expired-abroad-dialog");
                                    }
                                }
                                
                            }

                        }
                        break;
                        
                    case 1:
                    	// A subscriber whose stored country differs from the current one gets its
                    	// receivers unregistered and the reply handling stops there, with no retry
                    	// or fallback.
                    	if (MusicRadioFeature.getInstance().isFeatureSupported(
                                MusicRadioFeature.RadioFeature.AllowServiceOutsideCountry)) {
                    		boolean subcriptionUser = PreferencesHelper.getBoolean2(
                    				MusicRadioFeature.RadioFeature.SubscriptionUser.name(), false);
                    		String prevCountry = PreferencesHelper.getString2("com.samsung.radio.countrycode",
                        			 null);
                    		String currentCountry = PreferencesHelper.getString2("com.samsung.radio.current_geo_country", 
                        			 null);
                    		Logger.info(TAG, "SamsungLogin.ResponseType.FAILURE", "prevCountry=" + prevCountry 
                    				+ " subscrptionUser=" + subcriptionUser);
                    		if (subcriptionUser && prevCountry != null && currentCountry != null && !prevCountry.equals(currentCountry)) {
                    			Logger.error(TAG, "onApiHandled", "Login filed. " + prevCountry + " user access in "
                        				+ currentCountry + ". Finish application.");
                        		unregisterReceivers();
                        		break;
                        	}
                    	}
                    	
                        // A failure without an error object goes through the one-retry path in
                        // handleLoginFailure.
                        if (errorThrowable == null) {
                            Logger.error(TAG, "onApiHandled", "Login failed");
                            loginPending = false;
                            handleLoginFailure();
                            break;
                        }
                        // For account logins the error object is a ResponseStatus, and its code
                        // decides the action; listeners hear of the failure before any retry.
                        Integer errorcode = ((ResponseStatus) errorThrowable).getCode();
                        loginPending = false;
                        notifyLoginResult(-1, null);
                        // The expired token goes in the bundle before the field is cleared, so the
                        // renewal request still carries it. loginAttempts is not reset here, so
                        // repeated rejections still reach the limit in sendLoginRequest.
                        if (errorcode == 3101) {
                            Logger.error(TAG, "onApiHandled", "Login failed: " + errorcode);
                            // The token was rejected; renew it first.
                            Bundle bundle = new Bundle();
                            bundle.putString(EXTRA_PARAM_EXPIRED_ACCESS_TOKEN, accessToken);
                            // Drop the current token before requesting a new one.
                            accessToken = null;
                            requestAccessToken(bundle);
                        } else if (errorcode == 3200
                                || errorcode == 5001
                                || errorcode == 3100) {
                            Logger.error(TAG, "onApiHandled", "Login failed: " + errorcode);
                            handleLoginFailure();
                        } else {
                            Logger.error(TAG, "onApiHandled", "Login failed:Unknown login failure:"
                                    + errorcode);
                            handleLoginFailure();
                        }
                        break;
                    case 2:
                        Logger.error(TAG, "onApiHandled", "Login cancelled");
                        loginPending = false;
                        break;
                    // Each of these codes clears loginPending and takes the failure path; control
                    // then falls into default, which only breaks.
                    case 3:
                    case 4:
                    case 5:
                        loginPending = false;
                        handleLoginFailure();
                    default:
                        break;
                }
                break;
            case 4: // device registration
                switch (responseType) {

                    // A device-only record is marked unverified, with account grade "0" and no
                    // subscription, before listeners are told.
                    case 0:
                        if (responseObject instanceof UserInfo) {
                            userInfo = (UserInfo) responseObject;
                            // registration (login with device ID) success.
                            Logger.info(TAG, "onApiHandled", "Success to Device registration");
                            registerPending = false;
                            retryUsed = false;
                            loginAttempts = 0;
                            userInfo.refreshSubscriptionStatus();
                            userInfo.setVerified(false);
                            userInfo.accountGrade = "0";
                            userInfo.subscribed = false;
                            notifyLoginResult(1, userInfo);

                            // The window is stored only when both times parse to nonzero values,
                            // so a partial reply leaves the earlier stored values in place.
                            long singinValidUntil = ServerTime.parseTime(userInfo.getEmail());
                            long signinFromTime = ServerTime.parseTime(userInfo.getUserId());
                            if ((singinValidUntil != 0) && (signinFromTime != 0)) { 
                                    PreferencesHelper.putLong2("com.samsung.radio.account.samsunglogin.device_signin_from", signinFromTime);
                                    PreferencesHelper.putLong2("com.samsung.radio.account.samsunglogin.signin_valid_until", singinValidUntil);
                            }

                            // The mandatory sign-in check runs only for device-only users, when
                            // the feature is on.
                            if (MusicRadioFeature.getInstance().isFeatureSupported(
                                    MusicRadioFeature.RadioFeature.MandatorySignin) 
                                    && getAccountName() == null) {
                                checkMandatorySignIn();
                            }
                        }
                        break;

                    case 1:
                        if (errorThrowable == null) {
                            Logger.error(TAG, "onApiHandled", "Login failed");
                            registerPending = false;
                            handleRegistrationFailure();
                            break;
                        }

                        // Register failure.
                        Integer errorcode = (Integer) errorThrowable;
                        registerPending = false;
                        if (errorcode == 5001) {
                            Logger.error(TAG, "onApiHandled", "CP Server error:" + errorcode);
                        } else {
                            Logger.error(TAG, "onApiHandled",
                                    "Registration failed:Unknown registration failure:" + errorcode);
                        }
                        handleRegistrationFailure();
                        break;
                    case 2:
                        // Registration cancelled
                        Logger.error(TAG, "onApiHandled", "Registraion cancelled");
                        registerPending = false;
                        break;
                    // Same as a failure with an error code: the pending flag is cleared and the
                    // one-retry path runs.
                    case 3:
                    case 4:
                    case 5:
                        registerPending = false;
                        handleRegistrationFailure();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * The first failure retries through signInWithStoredToken, which logs in again if a token is
     * held or else registers. On a later failure, a subscriber abroad gets its receivers
     * unregistered; anyone else sees the login-failed page and the device registers. retryUsed
     * stays true in that case, so a failing registration goes straight to onServerBusy.
     */
    private void handleLoginFailure() {
        if (!retryUsed) {
            retryUsed = true;
            signInWithStoredToken();
        } else {
        	boolean subcriptionUser = PreferencesHelper.getBoolean2(
        			MusicRadioFeature.RadioFeature.SubscriptionUser.name(), false);
        	String prevCountry = PreferencesHelper.getString2("com.samsung.radio.countrycode",
        			 null);
        	String currentCountry = PreferencesHelper.getString2("com.samsung.radio.current_geo_country", 
        			 null);
        	
        	if (MusicRadioFeature.getInstance().isFeatureSupported(
                    MusicRadioFeature.RadioFeature.AllowServiceOutsideCountry)	
        			&& subcriptionUser && prevCountry != null && currentCountry != null && !prevCountry.equals(currentCountry)) {
        		Logger.error(TAG, "onApiHandled", "Login filed. " + prevCountry + " user access in "
        				+ currentCountry + ". Finish application.");
        		unregisterReceivers();
        	} else {
        		navigateMainPage("login-failed");
                sendRegistrationRequest();
        	}
        }
    }

    /**
     * One repeat of the registration is allowed; a second failure ends in onServerBusy, which
     * clears the user record and reports the failure.
     */
    private void handleRegistrationFailure() {
        if (!retryUsed) {
            retryUsed = true;
            sendRegistrationRequest();
        } else {
            onServerBusy();
        }
    }

    private void navigateMainPage(String action) {
        Intent uiIntent = new Intent();
        uiIntent.setAction(Intent.ACTION_ATTACH_DATA);
        uiIntent.addCategory("com.samsung.radio.category.UI_UPDATE");
        Uri uri = Uri.parse("radio://com.samsung.radio.main-page/" + action);
        uiIntent.setData(uri);
        BroadcastHelper.sendWithFlags(context, uiIntent);
    }

    private void signOut() {
        Logger.info(TAG, "doSignout", "signed out!!");
        // Listeners hear of the sign-out before the token, server URL and user record are cleared.
        notifySignOut();
        accessToken = null;
        apiServerUrl = null;
        userInfo = null;
        RadioApiClient.getInstance().initAsync();
        // Resets the database with mode 1, as resetUserData does when no account remains, and
        // marks the account as signed out.
        DatabaseManager.getInstance().resetDatabase(1);
        PreferencesHelper.putBoolean2("com.samsung.mdl.account.signedout", true);
        // Clearing the previous user means the next account login is treated as a first login by
        // onApiHandled.
        PreferencesHelper.putString2(PREV_USER_ID_KEY, null); //Remove the latest user id information. 
        PreferencesHelper.putLong2("com.samsung.radio.last_subscription_due_date", -1L);

        navigateMainPage("exit-app");
        // After sign-out the app keeps running as a device-only user through registration.
        sendRegistrationRequest();
    }

    /**
     * Listeners receive the raw result code, while the broadcast maps 1 to state 1 and anything
     * else to state 2. On success, info must not be null, because its notificationEnabled flag is
     * read.
     */
    private void notifyLoginResult(int resultCode, UserInfo info) { 
        CopyOnWriteArrayList<LoginListener> listeners = loginListeners;
        if (listeners != null && listeners.size() > 0) {
            for (LoginListener listener : listeners) {
                listener.onSignIn(resultCode, info);
            }
        }

        Intent stateIntent = new Intent();
        stateIntent.setAction("com.samsung.radio.account.ACTION_LOGIN_RESULT");
        if (1 == resultCode) {
            stateIntent.putExtra("com.samsung.radio.account.EXTRA_STATE", 1);
        } else {
            stateIntent.putExtra("com.samsung.radio.account.EXTRA_STATE", 2);
        }
        stateIntent.putExtra("requestType", 401);
        stateIntent.putExtra("responseType", resultCode);
        stateIntent.putExtra("com.samsung.radio.account.EXTRA_USER_INFO", info);
        BroadcastHelper.sendWithPermission(context, stateIntent);
        Logger.debug(TAG, "onSignIn", "[performanceLog] Sent the result of signing to setting.");

        if (1 == resultCode) {
            // The message only wakes submitLogHandler, which sends the current userInfo to
            // analytics on its own thread.
            submitLogHandler.sendEmptyMessage(0);
        
            Logger.error(TAG, "onSignIn", "onSignIn(success) checking VIP");
            if (info.notificationEnabled) {
                Logger.error(TAG, "onSignIn", "onSignIn(success) VIP user. by pass!");
            } else if (MusicRadioApp.isEasterEggAvailable() || 
                    MusicRadioApp.easterEggValidityDays != 0) { 
                Logger.error(TAG, "onSignIn", "onSignIn(success) Tester user. check to validate!");

                if (!MusicRadioApp.isEasterEggEnabled()) {
                    ConnectionRetryScheduler.getInstance(context).scheduleRetry(
                            10001, true, true, 4000L);
                }
            } else {
                Logger.error(TAG, "onSignIn", "onSignIn(success) Normal user. by pass!");
            }
        } 
    }

    /**
     * Listeners are called first, then a broadcast with state 3 and request type 402 goes to other
     * components.
     */
    private void notifySignOut() {
        Logger.info(TAG, "onSignOut", "signed out");
        CopyOnWriteArrayList<LoginListener> listeners = loginListeners;
        if (listeners != null && listeners.size() > 0) {
            for (LoginListener listener : listeners) {
                listener.onSignOut();
            }
        }
        Intent stateIntent = new Intent();
        stateIntent.setAction("com.samsung.radio.account.ACTION_LOGIN_RESULT");
        stateIntent.putExtra("com.samsung.radio.account.EXTRA_STATE", 3);
        stateIntent.putExtra("requestType", 402);
        BroadcastHelper.sendWithPermission(context, stateIntent);
    }

    /**
     * Every listener receives the current field value, which may be null.
     */
    private void notifyAccessTokenUpdated() {
        Logger.info(TAG, "onAccessTokenUpdated", "token refreshed.");
        CopyOnWriteArrayList<LoginListener> listeners = loginListeners;
        if (listeners != null && listeners.size() > 0) {
            for (LoginListener listener : listeners) {
                listener.onAccessTokenUpdated(accessToken);
            }
        }
    }

    @Override
    public boolean hasValidUserInfo() {
        return userInfo != null && userInfo.deviceId != null;
    }

    /**
     * Shows the renew-subscription page once after an account sign-in if the subscription
     * has expired.
     */
    @Override
    public void checkSubscriptionRenewal() {
        // Shows the renewal page only for the first check after an account login, and only when
        // the offline manager reports an expired subscription; later calls do nothing until the
        // next successful login.
        if (renewPending && OfflineManager.getInstance().isSubscriptionExpired()) {
            renewPending = false;
            navigateMainPage("show_renew_subscription");
        }
    }

}
