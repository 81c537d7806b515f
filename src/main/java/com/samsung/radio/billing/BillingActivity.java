/*
 * Runs one billing step for the subscription screen, chosen by the action of the launching intent:
 * buying a subscription, or changing the cancellation state of an existing one. Nothing starts
 * until the music service connects. onServiceConnected builds the payment helper and calls
 * handleIntent, which sends a request to the service; the answer comes back through
 * serviceCallback into handleServiceResult. A purchase then continues in the billing app and ends
 * in onActivityResult, while a status change ends when the 903 answer arrives. Every path ends in
 * finish, with RESULT_FIRST_USER on success and RESULT_CANCELED otherwise.
 */
package com.samsung.radio.billing;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import com.samsung.radio.MusicRadioBaseActivity;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.appboy.AppboyManager;
import com.samsung.radio.billing.samsungbillling.PaymentData;
import com.samsung.radio.billing.samsungbillling.BillingManager;
import com.samsung.radio.cn.R;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.fragment.dialog.SubscriptionCancelDialog;
import com.samsung.radio.fragment.dialog.SubscriptionCancelUndoDialog;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.offline.OfflineManager;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.math.BigDecimal;

public class BillingActivity extends MusicRadioBaseActivity {
    private final String TAG = BillingActivity.class.getSimpleName();
    /**
     * Created only in onServiceConnected, and only when not offline, so the 902 answer and
     * onActivityResult depend on that connection having happened first.
     */
    private BillingManager samsungBilling;
    /**
     * Kept from the 902 answer so onActivityResult can read its currency and price after the
     * payment app returns.
     */
    private PaymentData paymentData;
    /**
     * Read from the launching intent in handleIntent; its status picks the dialog here and later
     * the toast text for the 903 answer.
     */
    private SubscribeItem subscribeItem;
    private LoginBroadcastReceiver loginReceiver;
    /**
     * One tag is shared by both subscription dialogs, so LoginBroadcastReceiver can find whichever
     * one is showing.
     */
    private final String dialogTag = "DIALOG_SUBSCRIPTION_UPDATE_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a loading layout is shown here; the real work waits for the service connection.
        setContentView(R.layout.mr_activity_empty_loading);

        loginReceiver = new LoginBroadcastReceiver();
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("com.samsung.radio.account.ACTION_LOGIN_RESULT");

        // Registered on the application context, so onDestroy must unregister it with that same
        // context.
        BroadcastHelper.registerReceiver(getApplicationContext(), loginFilter, loginReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when the service never connected or the app was offline, in which case there is no
        // billing connection to release.
        if (samsungBilling != null) {
            samsungBilling.disconnectBillingService();
        }

        if (loginReceiver != null) {
            BroadcastHelper.unregisterReceiver(getApplicationContext(), loginReceiver);
            loginReceiver = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);

        Logger.info(TAG, "onServiceConnected", "component - " + name);
        // Acts only when the connected component is the music service or its remote client; any
        // other component name is logged and ignored.
        if (name != null && (name.getClassName().equals(MusicRadioService.class.getName())
                || name.getClassName().equals(MusicRadioRemoteClient.class.getName()))) {

            if(mMusicRadioServiceHelper != null) {
                // In offline mode nothing is created and handleIntent is never called; onResume
                // finishes the activity in that case.
                if (!OfflineManager.getInstance().isOfflineMode()) {
                    // The billing update version is read from the service helper, so the billing
                    // helper can only be built once the connection exists.
                    samsungBilling = new BillingManager(this, mMusicRadioServiceHelper.getBillingUpdateVersion(mMusicServiceAppID));
                    handleIntent();
                }
            }else{
                Logger.error(TAG, "onServiceConnected", "mMusicRadioServiceHelper is null");
            }
        }
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        // The base activity receives this callback, and through it the service delivers answers to
        // the requests made here.
        return serviceCallback;
    }

    private IMusicRadioRemoteServiceCallback serviceCallback = new IMusicRadioRemoteServiceCallback.Stub() {
        @Override
        public void onMusicServiceResult(int appId, int reqType, Intent intent) {
            // Every service answer, both 902 payment data and 903 status updates, goes through
            // handleServiceResult, with reqType choosing the branch.
            handleServiceResult(appId, reqType, intent);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // finish with canceled result when offline or without network
        if(OfflineManager.getInstance().isOfflineMode() || !NetworkUtils.isNetworkAvailable()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            Logger.info(TAG, "onResume", "finish activity because of network issue");
        }
    }

    /**
     * Always returns 0. It either asks the service for payment data, answered as 902, or shows a
     * confirmation dialog whose positive button sends a status update, answered as 903. An action
     * that matches neither leaves the activity open, with only an error log.
     */
    public int handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // For the update action, the item's status, subscriptionId and productId are all read, so
        // the intent must carry this extra.
        subscribeItem = intent.getParcelableExtra("billing_purchasable_item");

        if ("com.samsung.radio.action.buy.subscription".equals(action)) {
            Logger.info(TAG, "handleIntent", "request get payment data ");
            mMusicRadioServiceHelper.getPaymentData(mMusicServiceAppID, subscribeItem);
        }else if("com.samsung.radio.action.update.subscription".equals(action)) {
            Logger.info(TAG, "handleIntent", "update Subscription status : " + subscribeItem.status);

            Bundle billingItem = new Bundle();
            billingItem.putParcelable("billing_purchasable_item", subscribeItem);

            // Status "04" shows the undo dialog, which sends "01"; any other status, including
            // null, shows the cancel dialog, which sends "00".
            if("04".equals(subscribeItem.status)) {
                // undo subscription cancellation
                SubscriptionCancelUndoDialog undoDialog = new SubscriptionCancelUndoDialog();
                // The button only sends the request; the toast and finishing the activity wait for
                // the 903 answer in handleServiceResult.
                undoDialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMusicRadioServiceHelper.updateSubscriptionStatus(mMusicServiceAppID, subscribeItem.subscriptionId, subscribeItem.productId,
                                "01");
                    }
                });
                // Cancelling the dialog ends the activity as cancelled, without any server call.
                undoDialog.setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
                // The dialog gets the item through its arguments bundle, under the same key used
                // in the launching intent.
                undoDialog.setArguments(billingItem);
                undoDialog.show(getFragmentManager(), dialogTag);
            }else {
                // subscription cancellation
                SubscriptionCancelDialog cancelDialog = new SubscriptionCancelDialog();
                cancelDialog.setPositiveButtonOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMusicRadioServiceHelper.updateSubscriptionStatus(mMusicServiceAppID, subscribeItem.subscriptionId, subscribeItem.productId,
                                "00");
                    }
                });
                cancelDialog.setCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
                cancelDialog.setArguments(billingItem);
                cancelDialog.show(getFragmentManager(), dialogTag);
            }
        }else {
            Logger.error(TAG, "handleIntent", "unexpect action  ");
        }

        return 0;
    }

    /**
     * @param errorCode error code for Billing
     * @return 1 when the item is already purchased, otherwise 0
     */
    public int handleErrorCode(int errorCode) {
        boolean needFinish = false;
        String errorMsg = "";

        // Every code shows a long toast, and only 6001 asks to finish as purchased. For example,
        // 6001 returns 1, which handleServiceResult passes to setResult and which equals
        // Activity.RESULT_FIRST_USER; 1201 or any other code returns 0, the value of
        // RESULT_CANCELED.
        switch(errorCode) {
            case 1201:
                // can not get access token
                SamsungLogin.getInstance().renewAccessToken();
                errorMsg = getResources().getString(R.string.mr_server_error_try_later);
                break;
            case 6001:
                // already purchased
                needFinish = true;
                // Forces a new login before the toast, the same step taken after a successful
                // payment.
                mMusicRadioServiceHelper.requestForceLogin();
                errorMsg = getResources().getString(R.string.mr_already_purchased);
                break;
            default:
                errorMsg = getResources().getString(R.string.mr_server_error_try_later);
                break;
        }

        ToastHelper.showToast(this, errorMsg, Toast.LENGTH_LONG);

        return needFinish?1:0;
    }

    /**
     * responseType 0 means success and 1 means failure. needFinish starts at 0 and intentResult at
     * RESULT_CANCELED, so only a failure, a refused billing request or an unknown request type
     * reaches the shared finish at the end. Any other responseType, including a missing one read
     * as -1, leaves the activity open.
     */
    public void handleServiceResult(int appId, int reqType, Intent theIntent) {
        Logger.debug(TAG, "onServiceResult", "reqType : " + reqType);

        // A null intent returns at once, leaving the activity open on its loading screen.
        if(null == theIntent) {
            Logger.error(TAG, "onServiceResult", "object is null!!");
            return;
        }

        int needFinish = 0;
        int result = theIntent.getIntExtra("responseType", -1);
        Logger.debug(TAG, "onServiceResult", "result : " + result);
        int intentResult = Activity.RESULT_CANCELED;

        switch (reqType) {
            case 902:
                if (result == 0) {
                    paymentData = (PaymentData)theIntent.getParcelableExtra("responseData");
                    // When the billing request is accepted, the activity stays open and waits for
                    // onActivityResult; when it is refused, the activity finishes as cancelled.
                    if(!samsungBilling.requestPayment(paymentData)){
                        Logger.debug(TAG, "onServiceResult", "fail to request Billing");
                        needFinish = 1;
                    }
                }else if(result == 1) {
                    int errorCode = theIntent.getIntExtra("responseClientError", -1);
                    needFinish = 1;
                    // A 6001 error turns the cancelled default into RESULT_FIRST_USER through the
                    // return value of handleErrorCode.
                    intentResult = handleErrorCode(errorCode);
                }
                break;
            case 903:
                if (result == 0) {
                    // The toast mirrors which dialog was shown, since status "04" got the undo
                    // dialog.
                    if("04".equals(subscribeItem.status)) {
                        ToastHelper.showToast(this, getString(R.string.mr_msg_subscription_cancelled_undo), Toast.LENGTH_LONG);
                    }else {
                        ToastHelper.showToast(this, getString(R.string.mr_msg_subscription_cancelled), Toast.LENGTH_LONG);
                    }
                    mMusicRadioServiceHelper.loadSettings(mMusicServiceAppID); // update user info
                    // RESULT_FIRST_USER tells the caller the status changed; needFinish stays 0,
                    // so the shared finish below does not run a second time.
                    setResult(Activity.RESULT_FIRST_USER);
                    finish();
                }else if(result == 1) {
                    int errorCode = theIntent.getIntExtra("responseClientError", -1);
                    needFinish = 1;
                    intentResult = handleErrorCode(errorCode);
                }
                break;
            default:
                // Unknown request types finish as cancelled.
                needFinish = 1;
                Logger.error(TAG, "onServiceResult", "unexpect req type : " + reqType);
                break;
        }

        if(needFinish == 1) {
            setResult(intentResult);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Starts as cancelled, and only resultCode 1 from the billing app changes it; the activity
        // finishes after any request code, even one matched by neither branch.
        int activityResult = Activity.RESULT_CANCELED;

        if(requestCode == samsungBilling.getRequestId()) { // for Samsung Billing
            Logger.info(TAG, "onActivityResultForSamsungBilling", " request Code : " + requestCode + "  result Code : " + resultCode);
            switch (resultCode) {
                // Result code 1 is payment success: a toast is shown, an analytics event is logged
                // with a label for the item, and a forced login follows.
                case 1: {
                    String paymentReceipt = data.getStringExtra("PAYMENT_RECEITE");
                    String paymentSignature = data.getStringExtra("SIGNATURE");
                    Logger.debug(TAG, "onActivityResultForSamsungBilling", "paymentReceipt : " + paymentReceipt + " paymentSignature : " + paymentSignature);

                    ToastHelper.showResourceToast(this, R.string.mr_toast_message_payment_success, Toast.LENGTH_LONG);

                    Logger.debug(TAG, "onActivityResultForSamsungBilling", "try to signed in again");

                    String label = "";
                    // Purchasing type "POS" or "SUB" chooses the event label; any other value logs
                    // an empty label.
                    if ("POS".equals(subscribeItem.purchasingType)) {
                        label = "Purchased Product-One-time Subscriber";
                    } else if ("SUB".equals(subscribeItem.purchasingType)) {
                        label = "Purchased Product-Subscriber";
                    }
                    // BigDecimal.valueOf(double) goes through Double.toString, so a price of 4.99
                    // becomes exactly 4.99 rather than its binary expansion; currency and price
                    // come from the paymentData stored at the 902 answer.
                    AppboyManager.getHandler().logEvent(getApplicationContext(), 5, label, paymentData.currency ,
                            BigDecimal.valueOf(Double.valueOf(paymentData.getPricingType().getPaymentPrice())));

                    mMusicRadioServiceHelper.requestForceLogin();

                    activityResult = Activity.RESULT_FIRST_USER;
                    break;
                }
                // Result code 3 carries the error id as a string, which is parsed and passed to
                // handleErrorCode for the toast; its return value is ignored here, so the result
                // stays cancelled even for 6001.
                case 3: {
                    String error_id = data.getStringExtra("ERROR_ID");
                    String error_msg = data.getStringExtra("ERROR_MESSAGE");

                    Logger.error(TAG, "onActivityResult", "failure!!. error_code - " + error_id + ", reason - " + error_msg);
                    handleErrorCode(Integer.parseInt(error_id));
                    break;
                }
                default:
                    break;
            }
        } else if(requestCode == BillingManager.requestDelay) { // for Samsung Account
            Logger.info(TAG, "onActivityResult", "Samsung Account resultCode: " + resultCode);

            if (resultCode == RESULT_OK) {
                Logger.error(TAG, "onActivityResult", "Success to SA login!");
            } else if (resultCode == RESULT_CANCELED) {
                Logger.info(TAG, "onActivityResult", "SA canceled !");
            } else { // result code is error.
                // An error result without data shows no toast.
                if (data != null) {
                    String errorMsg = data.getStringExtra("error_message");
                    String errorCode = data.getStringExtra("error_code");
                    Logger.error(TAG, "onActivityResult","Samsung Account Error:" + errorCode + " " + errorMsg);
                    ToastHelper.showResourceToast(this, R.string.mr_failed_to_sign_in, Toast.LENGTH_LONG);
                }
            }
        }

        setResult(activityResult);
        finish();
    }

    /***
     * get user information instance
     *
     * @return user information instance
     */
    public UserInfo getUserInfo() {
        // Delegates to the service helper for the current app id.
        return mMusicRadioServiceHelper.getUser(mMusicServiceAppID);
    }

    /**
     * get access token for Samsung Account
     *
     * @return access token of Samsung Account
     */
    public String getSamsungAccessToken() {
        return mMusicRadioServiceHelper.getSamsungAccount();
    }

    /***
     * launch Samsung Account sign-in, or request an access token when one is already present
     */
    public void launchSamsungAccount() {
        // With no stored token, launches the sign-in app with request code 402; otherwise asks for
        // a token through requestSAAccessToken.
        if (getSamsungAccessToken() == null) {

            try {
                Intent intent = new Intent();
                intent.putExtra("client_id", "YOUR_CLIENT_ID");
                intent.putExtra("client_secret", "YOUR_CLIENT_SECRET");
                intent.putExtra("OSP_VER", "OSP_02");

                // Sign-in app versions below 13001 lack the add-account action, so the older
                // account view class is opened by name instead.
                if (ToastHelper.getPackageVersionCode("com.osp.app.signin") < 13001) {
                    Logger.debug(TAG, "launchSamsungAccount", "Samsung account doesn't support ADD_SAMSUNG_ACCOUNT.");
                    intent.setClassName("com.osp.app.signin", "com.osp.app.signin.AccountView");
                }else {
                    intent.setAction("com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT");

                    intent.putExtra("mypackage", getApplicationContext().getPackageName());
                    intent.putExtra("MODE", "ADD_ACCOUNT");
                }

                startActivityForResult(intent, 402);

                Logger.debug(TAG, "launchSamsungAccount", "Request accessToken to SA client.");

            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }
        else {
            requestSAAccessToken();
        }
    }

    /**
     * Closes the flow when a login result broadcast arrives with requestType 401 and responseType
     * 1 while a subscription dialog is showing.
     */
    public class LoginBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if("com.samsung.radio.account.ACTION_LOGIN_RESULT".equals(action)) {
                int reqType = intent.getIntExtra("requestType", -1);

                switch (reqType) {
                    case 401:
                        int result = intent.getIntExtra("responseType", -1);

                        if(result == 1) {
                            Logger.debug(TAG, "LoginBroadcastReceiver", "dismiss dialog");
                            DialogFragment dialog = (DialogFragment)getFragmentManager().findFragmentByTag(dialogTag);
                            if(dialog != null) {
                                // dismissAllowingStateLoss also works after the activity state has
                                // been saved, where a plain dismiss would throw. Without a showing
                                // dialog the broadcast is ignored, so it never ends a purchase in
                                // progress.
                                dialog.dismissAllowingStateLoss();
                                BillingActivity.this.setResult(Activity.RESULT_CANCELED);
                                finish();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
