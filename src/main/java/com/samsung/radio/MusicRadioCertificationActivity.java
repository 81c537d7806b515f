/*
 * Answers the certification request at once and shows no screen: onCreate sets a result marked not
 * certified and finishes.
 */
package com.samsung.radio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.radio.util.Logger;

/**
 * Adult certification for explicit content, started for result by Settings. The identity
 * verification it hands the user to is not available here, so it answers "not certified" (result
 * 1, "isCertified" false) and closes; nothing passes the check.
 */
public class MusicRadioCertificationActivity extends Activity {
    private static final String TAG = MusicRadioCertificationActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate", "certification is not available");
        Intent result = new Intent();
        result.putExtra("isCertified", false);
        // Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK, so callers must read the
        // extra rather than test for success.
        setResult(1, result);
        finish();
    }
}
