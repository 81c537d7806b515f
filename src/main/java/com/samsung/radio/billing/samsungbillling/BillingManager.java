package com.samsung.radio.billing.samsungbillling;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.billing.BillingActivity;
import com.samsung.radio.fragment.dialog.DisabledDialog;
import com.samsung.radio.fragment.dialog.OKDialog;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.util.AppMarketLauncher;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.sec.android.app.billing.helper.RequestParamValidator;
import com.sec.android.app.billing.helper.UPHelper;
import com.sec.android.app.billing.helper.UnifiedPaymentData;

import java.util.ArrayList;

public class BillingManager {

	private static final String TAG = BillingManager.class.getSimpleName();

	/**
	 * Public and mutable; nothing in this class reads it.
	 */
	public static int requestDelay = 500;

	/**
	 * Static, so it is shared by all instances and getRequestId returns the id of the most recent
	 * request from any manager.
	 */
	private static int requestId;
	private UnifiedPaymentData paymentData;

	private Activity activity;

	/**
	 * A negative value turns off the update check in isBillingUpdateNeeded.
	 */
	private int deployedVersionCode = -1;

	/**
	 * Instantiates a new billing manager.
	 *
	 * @param activity the main activity of the app for callbacks 
	 * @param deployedVersionCode the minimum required version code of the Billing app, or negative if unknown
	 */
	public BillingManager(Activity activity, int deployedVersionCode) {
		this.activity = activity;
		this.deployedVersionCode = deployedVersionCode;
	}

	/**
	 * Checks whether the respective Billing is installed locally
	 *
	 * @return true, if it is installed locally
	 */
	private boolean isBillingInstalled() {
		// Any exception from the lookup, not only a missing package, is reported as not installed.
		boolean installed = false;

		try {
			MusicRadioApp.getAppContext().getApplicationContext()
					.getPackageManager()
					.getApplicationInfo("com.sec.android.app.billing", PackageManager.GET_META_DATA);
			installed = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return installed;
	}

	/**
	 * Launch app store, install or update
	 */
	public void launchAppStoreInstall() {
		Intent intent = new Intent();
		intent.setClassName("com.sec.android.app.samsungapps",
				"com.sec.android.app.samsungapps.Main");

		intent.putExtra("directcall", true);
		intent.putExtra("CallerType", 1);
		intent.putExtra("GUID", "com.sec.android.app.billing"); // "com.sec.android.app.billing"
		// = package name of
		// selected app

		if (Build.VERSION.SDK_INT >= 12) {
			// FLAG_INCLUDE_STOPPED_PACKAGES only exists from API 12, hence the version split.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}

		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The activity is finished whether or not the store could be launched.
			activity.finish();
		}
	}

	/**
	 * Request payment.
	 * @param object the PaymentData to pay for
	 * @return true, if successful, and false if it was not possible
	 */
	public boolean requestPayment(Object object) {

		// true means the flow was handled (a dialog shown or billing requested); the install and
		// update branches leave it false.
		boolean success = false;

		// Check whether user is logged in
		boolean userLoggedIn = isUserLoggedIn();
		// Order matters: install presence is checked before the disabled flag, because
		// isBillingDisabled also returns false when the package is missing.
		if (userLoggedIn) {

			// check if Billing is installed
			if (!isBillingAvailable()) {
				if (isAppsDisabled()) {
					showAppsDisabledDialog();
					success = true;
				} else {
					installBilling();
				}

				// Check if Billing App is Disabled
			} else if (isBillingDisabled()) {
				showBillingDisabledDialog();
				success = true;

			} else if (isBillingUpdateNeeded()) {
				if (isAppsDisabled()) {
					showAppsDisabledDialog();
					success = true;
				} else {
					// Send the user to the store to update Billing
					AppMarketLauncher.launchSamsungApps(activity, "com.sec.android.app.billing",
							null);
				}

			} else {
				// Billing is available and needs no updates :) CHARGE AWAY!
				startBillingSetup();
				// Any failure here, including a ClassCastException when object is not a
				// PaymentData, is caught and leaves success false.
				try {
					Logger.info(TAG,
							"requestBilling", object.toString());
					ArrayList<PaymentData> passedData = new ArrayList<PaymentData>();
					passedData.add((PaymentData) object);
					paymentData = BillingDataFactory
							.buildUnifiedPaymentData(passedData);

					RequestParamValidator.check(paymentData, activity);
					// Derived from the current time's string hash; abs keeps it non-negative
					// except for Integer.MIN_VALUE, whose abs stays negative.
					requestId = Long.toString(
							System.currentTimeMillis()).hashCode();
					requestId = Math.abs(requestId);
					UPHelper.getInstance(
							MusicRadioApp.getAppContext().getApplicationContext())
							.requestBilling(activity, 20023,
									requestId, "PAYMENT",
									paymentData, "", startupHandler);
					success = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {

			success = runFallbackPurchase();
		}

		return success;
	}

	/**
	 * Checks if is billing available.
	 *
	 * @return true, if is billing available
	 */
	public boolean isBillingAvailable() {
		return isBillingInstalled();
	}

	/**
	 * Install billing (Samsung Apps).
	 */
	public void installBilling() {
		Logger.info(TAG,
				"doInstalledBilling", "try to install Samsung Billing");
		launchAppStoreInstall();
	}

	/**
	 * Start billing setup (Billing InApp).
	 */
	public void startBillingSetup() {
		try {
			UPHelper.getInstance(
					MusicRadioApp.getAppContext().getApplicationContext()).startSetup(
							startupHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disconnect billing service (Billing InApp).
	 */
	public void disconnectBillingService() {
		UPHelper.getInstance(
				MusicRadioApp.getAppContext().getApplicationContext()).dispose();
		Logger.info(TAG,
				"disconnectBillingService", "");
	}

	/**
	 * Gets the request id.
	 *
	 * @return the request id
	 */
	public int getRequestId() {
		return requestId;
	}

	/**
	 * Checks if is user logged in.
	 *
	 * @return true, if is user logged in
	 */
	public boolean isUserLoggedIn() {
		// Assumes the activity is a BillingActivity; any other activity throws ClassCastException.
		// A service type of "-1" counts as logged out.
		UserInfo userInfo = ((BillingActivity) activity).getUserInfo();
		boolean userLoggedIn = (userInfo != null)
				&& (userInfo.getDeviceId() != null)
				&& (!"-1".equals(userInfo.getServiceType()));
		return userLoggedIn;
	}

	/**
	 * Launch the Samsung account sign-in when possible.
	 */
	public boolean runFallbackPurchase() {
		boolean success = false;
		// Without a network the sign-in is not started and false is returned.
		if (ToastHelper.isNetworkConnected()) {
			((BillingActivity) activity).launchSamsungAccount();
			success = true;
		}
		return success;
	}

	/**
	 * Check if Billing is disabled.
	 * @return true, if is Billing disabled
	 */
	public boolean isBillingDisabled() {
		// A missing package is logged and reported as not disabled.
		Boolean disabledBilling = false;
		try {
			disabledBilling = MusicRadioApp.getAppContext().getApplicationContext()
					.getPackageManager()
					.getPackageInfo("com.sec.android.app.billing", 0)
					.applicationInfo.enabled == false ? true : false;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(TAG,
					"isDisabledBilling", "Billing service is not available");
		}

		return disabledBilling;
	}

	/**
	 * Show dialog informing that Billing is disabled.
	 */
	public boolean showBillingDisabledDialog() {

		DisabledDialog dialog = new DisabledDialog(activity,
				"com.sec.android.app.billing");
		dialog.setOnDialogStateListener(new OKDialog.OnDialogStateListener() {

			@Override
			public void onDismissed() {
				// Dismissing the dialog ends the billing activity.
				activity.finish();
			}

			@Override
			public void onDisplayed() {
			}
		});
		dialog.show(activity.getFragmentManager(), null);
		return true;
	}

	/**
	 * Check if Apps is disabled.
	 * @return true, if is Apps disabled
	 */
	private boolean isAppsDisabled() {
		Boolean disabledApps = false;
		try {
			disabledApps = MusicRadioApp.getAppContext().getApplicationContext()
					.getPackageManager()
					.getPackageInfo("com.sec.android.app.samsungapps", 0)
					.applicationInfo.enabled == false ? true : false;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(TAG,
					"isDisabledApps", "Apps service is not available");
		}

		return disabledApps;
	}

	/**
	 * Show dialog informing that Apps is disabled.
	 */
	public boolean showAppsDisabledDialog() {

		DisabledDialog dialog = new DisabledDialog(activity,
				"com.sec.android.app.samsungapps");
		dialog.setOnDialogStateListener(new OKDialog.OnDialogStateListener() {

			@Override
			public void onDismissed() {
				activity.finish();
			}

			@Override
			public void onDisplayed() {
			}
		});
		dialog.show(activity.getFragmentManager(), null);
		return true;
	}

	/**
	 * Check if Billing requires update.
	 * @return true, if is billing update needed
	 */
	private boolean isBillingUpdateNeeded() {

		boolean needsUpdate = false;

		// Skipped when no minimum version was given.
		if (this.deployedVersionCode >= 0) {
			try {
				PackageInfo billingInfo =
						MusicRadioApp.getAppContext().getApplicationContext().getPackageManager()
						.getPackageInfo("com.sec.android.app.billing", 0);
				String billingVersionName = billingInfo.versionName;
				int versionCode = billingInfo.versionCode;

				// An update is needed only when the installed versionCode is strictly below the
				// required one; equal passes.
				if (this.deployedVersionCode > versionCode) {
					Logger.debug(TAG, "isBillingUpdate", "current versioCode : " + versionCode
							+ "   deployedCode : "
							+ this.deployedVersionCode);
					Logger.info(TAG, "isBillingUpdate", "Samsung billing needs to update");
					needsUpdate = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return needsUpdate;
	}

	/**
	 * Handler for billing action callers
	 */
	Handler startupHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Logger.debug(TAG, "mStartupHandler", "");
			if (msg == null) {
				Logger.error(TAG, "mStartupHandler", "null");
			} else {
				Bundle bundle = msg.getData();
				if (bundle != null) {
					// The response code and message are read but not used.
					int respose_code = bundle.getInt("RESPONSE_CODE");
					String resopnse_message = bundle.getString("RESPONSE_MESSAGE");
				}

				Logger.debug(
						TAG, "mStartupHandler",
						" message : " + msg.what);
				switch (msg.what) {

				case 1:
				case 2:
					break;

				// Only offers the install if billing is still absent when the message arrives.
				case 3:
					// Billing client missing: offer the install
					if (!isBillingAvailable()) {
						installBilling();
					}
					break;

				case 10:
					Logger.debug(TAG, "mStartupHandler",
							"UP_CLIENT_OK");
					break;

				default:
					Logger.error(
							TAG, "mStartupHandler", " message : " + msg.what);

				}
			}
		};
	};
}
