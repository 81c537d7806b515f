/*
 * Keeps one shared billing client that sends product, payment, subscription and voucher requests
 * to RadioApiClient and turns each server answer into an Intent for a single result listener.
 * Every request method passes this object as the ApiListener, so answers come back through
 * onApiHandled, which branches on the request type and treats responseType 0 as success. A
 * product-list answer also replaces the product tables and notifies observers, and a
 * subscription-check answer can start a background sign-in. Building the instance also starts an
 * update check of the billing app, whose deployed code is kept for getDeployedCode.
 */
package com.samsung.radio.billing;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.samsung.radio.AppUpdateChecker;
import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.billing.samsungbillling.PaymentData;
import com.samsung.radio.model.CheckSubscriptionUser;
import com.samsung.radio.model.ProductDisplayItem;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.net.ResponseStatus;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.net.request2.RadioApiClient;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.provider.database.ProductInformationTable;
import com.samsung.radio.provider.database.ProductTable;
import com.samsung.radio.service.RadioBaseService;
import com.samsung.radio.util.Logger;

public class BillingManager implements BillingApi, ApiListener {
    private final static String TAG = BillingManager.class.getSimpleName();
    /**
     * Created on the first getInstance call; later calls return the same object and ignore their
     * listener argument.
     */
    private static BillingManager instance; // singleton instance
    private RadioBaseService.ServiceCallback resultListener;
    /**
     * Stays -1 until the update check reports, and for good if the billing package is not
     * installed.
     */
    private int deployedCode = -1; // Samsung billing update version code

    private BillingManager(RadioBaseService.ServiceCallback listener) {
        resultListener = listener;
        // The update check runs once per process, because the constructor runs only for the first
        // instance.
        checkBillingUpdate();
    }

    /***
     * get BillingManager instance with default listener
     * as singleton pattern
     *
     * @return default BillingManager instance
     */
    public static BillingApi getDefaultInstance() {
        // Passes null, so if this is the first call the instance has no listener until
        // setResultListener supplies one.
        return getInstance(null);
    }

    /***
     * get BillingManager instance as singleton pattern
     *
     * @return BillingManager instance
     */
    public static synchronized BillingApi getInstance(RadioBaseService.ServiceCallback listener) {
        if(instance == null) {
            instance = new BillingManager(listener);
        }

        return instance;
    }

    @Override
    public void setResultListener(RadioBaseService.ServiceCallback listener) {
        // Once a listener is set, later calls leave it unchanged.
        if(resultListener == null) {
            resultListener = listener;
        }
    }

    @Override
    public void checkBillingUpdate() {
        checkSamsungBillingUpdate();
    }

    @Override
    public int getDeployedCode() {
        return deployedCode;
    }

    @Override
    public int requestProductList(int appId) {
       return RadioApiClient.getInstance().getProducts(appId, this);
    }

    @Override
    public int requestPayment(int appId, PurchasableItem item) {
        return RadioApiClient.getInstance().getPaymentData(appId, this, item);
    }

    @Override
    public int requestSubscriptionUpdate(int appId, String[] args) {
        return RadioApiClient.getInstance().updateSubscription(appId, this, args);
    }

    /**
     * Asks the server only for a signed-in user whose service type is not "-1"; otherwise returns
     * -1 without a request, so no 403 answer follows.
     */
    @Override
    public int requestSubscriptionCheck(int appId) {
        UserInfo user = SamsungLogin.getInstance().getUserInfo();
        if( user != null && !"-1".equals(user.getServiceType())) {
            return RadioApiClient.getInstance().checkSubscriptionUser(appId, this);
        }else {
            return -1;
        }
    }

    @Override
    public int requestSubscriptionChange(int appId, String subscriptionProductId) {
        return RadioApiClient.getInstance().registerVoucher(appId, this, subscriptionProductId);
    }

    @Override
    public void onApiCalled(int appId, int requestId, int requestType) {
    }

    @Override
    public void onApiHandled(int appId, int requestId, int requestType, int responseType, Object result, Object error) {
        Logger.debug(TAG, "onApiHandled", "onApiHandled requestId : " + requestId
                + " requestType : " + requestType + " responseType : " + responseType );

        // On success, each case wraps the result in an Intent under "responseType" and
        // "responseData", the keys BillingActivity reads.
        if (responseType == 0) {
            switch (requestType) {
                case 901:
                    if (result != null) {
                        // The product tables are replaced before the listener hears of the list,
                        // so anything the listener triggers sees the new rows.
                        updateProductData((ProductDisplayItem)result);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("responseType", responseType);
                    intent.putExtra("responseData", (ProductDisplayItem)result);
                    resultListener.onActivityResult(appId, requestId, requestType, intent);

                    break;
                case 902:
                    // The server base URL is attached to the payment data before it reaches the
                    // listener; a null result is forwarded as is.
                    if (result != null) {
                        ((PaymentData)result).setBaseUrl(RadioApiClient.getInstance().getServerUrl());
                    }

                    Intent intent2 = new Intent();
                    intent2.putExtra("responseType", responseType);
                    intent2.putExtra("responseData", (PaymentData)result);
                    resultListener.onActivityResult(appId, requestId, requestType, intent2);
                    break;
                case 403: // check subscription
                    // The 403 answer is never forwarded to the listener; when the stored service
                    // type differs from the value returned by getUserId, a background sign-in
                    // follows.
                    if (result != null) {
                        CheckSubscriptionUser cu = (CheckSubscriptionUser) result;
                        Logger.info(TAG, "onApiHandled", "CheckSubscriptionUser : " + cu.getUserId());
                        // if subscriptin changed, requet sign in again
                        if (!SamsungLogin.getInstance().getUserInfo().getServiceType().equals(cu.getUserId())) {
                            Logger.info(TAG, "onApiHandled", "subscription is changed. try to sign in again");
                            SamsungLogin.getInstance().backgroundSignIn();
                        }

                    }
                    break;
                case 903:
                // Both 903 and 905 carry an Integer result, which is forwarded unchanged.
                case 905:
                    Intent intent3 = new Intent();
                    intent3.putExtra("responseType", responseType);
                    intent3.putExtra("responseData", (Integer) result);
                    resultListener.onActivityResult(appId, requestId, requestType, intent3);
                    break;
                default:
                    // Unknown types are only logged, and the listener is not called.
                    Logger.error(TAG, "onApiHandled", "unexpect req type : " + requestType);
            }
        }
        else {
            Intent intent = new Intent();
            intent.putExtra("responseType", responseType);
            // Failures of every type are forwarded. A 403 failure carries no responseClientError;
            // the others carry the ResponseStatus code, or -1 when no error object came back,
            // which handleErrorCode treats as a generic server error.
            if (requestType == 403) {
                Logger.warn(TAG, "onApiHandled", "fail to Check Subscription");
            }
            else {
                ResponseStatus status = error != null ? (ResponseStatus) error : null;
                intent.putExtra("responseClientError", status != null ? status.getCode() : -1);
            }
            resultListener.onActivityResult(appId, requestId, requestType, intent);
        }
    }

    /*
     * update products in DB, retrieved from response of Query Product request
     */
    public synchronized void updateProductData (ProductDisplayItem productDisplayItem) {
        // Each table is cleared and then refilled, and synchronized keeps two updates from mixing
        // their rows; only the products of the first category are stored.
        ProductTable.getInstance().clearAll();
        ProductTable.getInstance().insertAllInTransaction(productDisplayItem.getCategoryLists().get(0).getProducts());

        ProductInformationTable.getInstance().clearAll();
        ProductInformationTable.getInstance().insertAllInTransaction(productDisplayItem.getProductInformations());

        // Now Setting UI has linked on product table.
        MusicRadioApp.getAppContext().getContentResolver().notifyChange(RadioContract.Product.getUri(),null);
    }

    /**
     * check the Samsung billing app for an update and keep its deployed code
     */
    private void checkSamsungBillingUpdate () {
        // The listener stores the deployed code only when the reported package matches the billing
        // app.
        AppUpdateChecker checker = new AppUpdateChecker(MusicRadioApp.getAppContext().getApplicationContext(), "com.sec.android.app.billing");
        checker.setListener(new AppUpdateChecker.AppUpdateListener() {
            @Override
            public void onUpdateChecked(String packageName, boolean hasUpdate, boolean isForced, String latestVersion, int deployedCode) {
                if(packageName.equals("com.sec.android.app.billing")) {
                    Logger.debug(TAG, "checkSamsungBillingUpdate", "hasUpdate : " + hasUpdate + "   deployedCode : " + deployedCode);
                    BillingManager.this.deployedCode = deployedCode;
                } else {
                    Logger.debug(TAG, "checkSamsungBillingUpdate", "target package name is different with context package name.");
                }
            }

            @Override
            public void onCheckFailed() {
                Logger.debug(TAG, "checkSamsungBillingUpdate", "onFailed");
            }
        });

        try {
            // If the billing app is missing, getPackageInfo throws, the check never runs and
            // deployedCode stays -1.
            PackageInfo pkgInfo = MusicRadioApp.getAppContext().getApplicationContext().getPackageManager().getPackageInfo("com.sec.android.app.billing", 0);
            checker.checkUpdate(pkgInfo.versionName, pkgInfo.versionCode, "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
