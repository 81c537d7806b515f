// Stand-in for the billing app's service (action com.sec.android.app.billing.action.BILLING), the maker's own app.
// It accepts a request that names a package, an action and its data, and answers with a pending intent to
// PaymentActivity, which reports the payment as not made unless a test's own call to PaymentActivity.setPaid
// says otherwise.
package com.sec.android.app.billing.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * requestBilling checks only that the package name and request data are present, and answers code
 * 2 when they are not. Otherwise it returns code 1 with a mutable pending intent to
 * PaymentActivity, keyed by the request code. The extra argument is ignored.
 */
public class BillingService extends Service {

    private final IBillingService.Stub binder = new IBillingService.Stub() {
        @Override
        public Bundle requestBilling(int apiVersion, Bundle request, String extra) {
            Bundle response = new Bundle();
            if (request == null || request.getString("PACKAGE_NAME") == null
                    || request.getString("REQUEST_DATA") == null) {
                response.putInt("RESPONSE_CODE", 2);
                response.putString("RESPONSE_MESSAGE", "invalid request");
                return response;
            }
            Intent intent = new Intent(BillingService.this, PaymentActivity.class);
            intent.putExtra("REQUEST_DATA", request.getString("REQUEST_DATA"));
            intent.putExtra("API_VERSION", apiVersion);
            PendingIntent pendingIntent = PendingIntent.getActivity(BillingService.this,
                    request.getInt("REQUEST_CODE"), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            response.putInt("RESPONSE_CODE", 1);
            response.putString("RESPONSE_MESSAGE", "OK");
            response.putBoolean("BILLING_INTENT_EXIST", true);
            response.putParcelable("BILLING_INTENT", pendingIntent);
            return response;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
