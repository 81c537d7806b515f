/*
 * Splash screen that holds the app back until runtime permissions are settled, then opens
 * MusicRadioEntryActivity. Each onResume checks permissions: with all held, or below Jelly Bean,
 * it opens the entry screen at once and closes itself; otherwise it shows either a custom popup or
 * the system request with code 3, chosen by a stored flag. onRequestPermissionsResult opens the
 * entry screen once everything is granted, and otherwise sets that flag when the phone or account
 * permission may no longer be asked for, so the next start uses the custom popup.
 */
package com.samsung.radio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.PermissionHelper;

/**
 * The activity used to show the splash screen.
 *
 */
public class MusicRadioSplash extends AppCompatActivity {

    private final static String logTag = MusicRadioSplash.class.getSimpleName();

    private boolean permissionsChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Logger.debug(logTag, "onCreate", "is called");

        this.setContentView(R.layout.mr_activity_splash);

        // Tablet builds follow the sensor; all others are fixed to portrait.
        if( MusicRadioFeature.getInstance().shouldHaveTabletFeature() ) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.debug(logTag, "onResume", "is called");

        // If the app doesn't have essential permission, check it
        if (!PermissionHelper.hasAllPermissions(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The flag defaults to false and is set in onRequestPermissionsResult when the phone
            // or account permission was denied with no rationale to show.
            boolean needPopup
                         = PreferencesHelper.getBoolean2("com.samsng.radio.need_custom_popup", false);
            if(needPopup) {
                // Show our custom popup to notify that essential permissions must be required
                PermissionHelper.showPermissionPopup(this);
            } else {
                // Show the default popup to request permissions
                PermissionHelper.requestPermissions(this, PermissionHelper.getMissingPermissions(this), 3);
            }
        } else {
            // go to next screen immediately
            PreferencesHelper.putBoolean2("com.samsng.radio.need_custom_popup", false);
            launchEntryActivity();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // Only request code 3, the one onResume uses, is handled; other codes go straight to the
        // superclass.
        switch (requestCode) {
        case 3:
            Logger.debug(logTag, "onRequestPermissionResult", "permission length : "+permissions.length);
            // permissions and grantResult are read at the same index, and each entry is matched
            // against the first permission of the phone, account and storage groups; any other
            // permission is skipped.
            for(int i=0; i < permissions.length; i++) {
                String permission = permissions[i];
                int result = grantResult[i];
                if(permission.equals(PermissionHelper.PermissionGroups.phonePermissions[0])) {
                    if(result == PackageManager.PERMISSION_GRANTED) {
                        Logger.debug(logTag, "onRequestPermissionResult", "PERMISSION_REQUEST_ALL - Phone Permission granted");
                        // Runs within this callback as soon as the phone permission is seen as
                        // granted.
                        MusicRadioApp.getUniqueId();
                    } else {
                        Logger.debug(logTag, "onRequestPermissionResult", "PERMISSION_REQUEST_ALL - Phone Permission denied");
                    }
                } else if(permission.equals(PermissionHelper.PermissionGroups.accountPermissions[0])) {
                    if(result == PackageManager.PERMISSION_GRANTED) {
                        Logger.debug(logTag, "onRequestPermissionResult", "PERMISSION_REQUEST_ALL - Contacts Permission granted");
                    } else {
                        Logger.debug(logTag, "onRequestPermissionResult", "PERMISSION_REQUEST_ALL - Contacts Permission denied");
                    }
                } else if(permission.equals(PermissionHelper.PermissionGroups.storagePermissions[0])) {
                    if(result == PackageManager.PERMISSION_GRANTED) {
                        Logger.debug(logTag, "onRequestPermissionResult", "PERMISSION_REQUEST_ALL - Storage Permission granted");
                    } else {
                        Logger.debug(logTag, "onRequestPermissionResult", "PERMISSION_REQUEST_ALL - Storage Permission denied");
                    }
                }
            }
            // Re-checks the whole set rather than the results array, so permissions granted
            // earlier also count.
            if(PermissionHelper.hasAllPermissions(this)) {
                PreferencesHelper.putBoolean2("com.samsng.radio.need_custom_popup", false);
                launchEntryActivity();
                finish();
            } else {
                Logger.debug(logTag, "onRequestPermissionResult", "Don't have essential permission");

                boolean needPopup
                        = PreferencesHelper.getBoolean2("com.samsng.radio.need_custom_popup", false);

                // With the flag already true the splash stays open here; with it false the splash
                // closes, after possibly setting the flag for the next start.
                if(!needPopup) {
                    Logger.debug(logTag, "onRequestPermissionResult", "finished");
                    // When the user has chosen Never Ask Again in the default popup,
                    // the custom popup is used from now on.
                    if((ActivityCompat.checkSelfPermission(this, PermissionHelper.PermissionGroups.phonePermissions[0]) != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, PermissionHelper.PermissionGroups.phonePermissions[0]))
                       || (ActivityCompat.checkSelfPermission(this, PermissionHelper.PermissionGroups.accountPermissions[0]) != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(this, PermissionHelper.PermissionGroups.accountPermissions[0]))) {
                        Logger.debug(logTag, "onRequestPermissionResult", "need force popup");
                        PreferencesHelper.putBoolean2("com.samsng.radio.need_custom_popup", true);
                    }
                    finish();
                }
            }
            break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
    }

    /**
     * If no activity matches, the exception is only printed, and callers still finish the splash.
     */
    private void launchEntryActivity() {
        try {
            startActivity(createEntryIntent());
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the launching intent aimed at MusicRadioEntryActivity, so its action, data and extras
     * reach the entry screen.
     */
    private Intent createEntryIntent() {
        Intent intent = getIntent();
        intent.setClass(this, MusicRadioEntryActivity.class);
        return intent;
    }
}
