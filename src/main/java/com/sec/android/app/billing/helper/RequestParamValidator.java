/*
 * Validates billing request data by requiring a non-blank userID, userEmail and accessToken in the
 * embedded UserInfo. Each data-type overload hands its userInfo to the UserInfo check, which logs
 * and throws a plain Exception.
 */
package com.sec.android.app.billing.helper;

import android.content.Context;
import android.util.Log;

public class RequestParamValidator {

	private static final String TAG = "RequestParamValidator";

	public static void check(UnifiedPaymentData data, Context context)
			throws Exception {
		check(data.userInfo, context);
	}

	public static void check(UserInfo userInfo, Context context)
			throws Exception {
		// The checks run in this order, so only the first missing field is reported: a blank
		// userID hides a missing email.
		if (isNullOrEmpty(userInfo.userID)) {
			String msg = "The value of userID is null or empty.";
			Log.v(TAG, msg);
			throw new Exception(msg);
		}
		if (isNullOrEmpty(userInfo.userEmail)) {
			String msg = "The value of userEmail is null or empty.";
			Log.v(TAG, msg);
			throw new Exception(msg);
		}
		if (isNullOrEmpty(userInfo.accessToken)) {
			String msg = "The value of accessToken is null or empty.";
			Log.v(TAG, msg);
			throw new Exception(msg);
		}
	}
	
	public static void check(CreditCardData data, Context context) throws Exception {
		check(data.userInfo, context);
	}
	public static void check(GiftCardData data, Context context) throws Exception {
		check(data.userInfo, context);
	}
	
	public static boolean isNullOrEmpty(String value) {
		// Whitespace-only values count as empty: "  " trims to "" and returns true.
		if (value == null || value.trim().equals("")) {
			return true;
		}
		return false;
	}

}
