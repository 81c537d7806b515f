// Stand-in for the billing app's payment screen, the maker's own app. Nothing is charged: it answers
// "cancelled" (result 2), so the purchase is not made, unless a test has called setPaid(true); then it answers
// "paid" (result 1) with a receipt made from the request it was given.
package com.sec.android.app.billing.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * setPaid sets one static flag that every later payment reads. The signature is only the hex hash
 * of the request data.
 */
public class PaymentActivity extends Activity {

    private static boolean paid = false;

    /** For tests only: whether the next payments succeed. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent();
        if (paid) {
            String receipt = request.getStringExtra("REQUEST_DATA");
            result.putExtra("PAYMENT_RECEITE", receipt);
            result.putExtra("SIGNATURE", Integer.toHexString(String.valueOf(receipt).hashCode()));
            setResult(1, result);
        } else {
            setResult(2, result);
        }
        finish();
    }
}
