/*
 * Collects device, network and app details as plain strings: the network operator name, network
 * country code, default time-zone display name, active network type name, model, OS release and
 * the app's version name. Each getter reads a platform service or build constant on demand. The
 * only state kept between calls is the last network type seen, which getNetworkType falls back to
 * when no active network is reported.
 */
package com.samsung.radio.submitlog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.samsung.radio.util.Logger;

import java.util.TimeZone;

public class DeviceInfo2 {

    /**
     * Holds the last non-empty network type returned. It is seeded with "mobile" and only ever
     * replaced by a non-empty value, so a call with no active network still returns the stored
     * type.
     */
    private String networkType = "mobile";

    public String getOperatorName(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String name = tm.getNetworkOperatorName();
        // A percent-encoded spelling of one operator name is replaced by its plain form, compared
        // case-insensitively; any other name is returned exactly as reported.
        if(name.equalsIgnoreCase("AT%26T")) {
            name = "AT&T";
        }

        return name;
    }

    public String getCountryIso(Context context){
        TelephonyManager mTM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // "NA" is returned only when the telephony service is unavailable; an empty code from the
        // service is passed through unchanged.
        return (mTM == null ? "NA" : mTM.getNetworkCountryIso());
    }

    public String getTimeZoneName(){
        return TimeZone.getDefault().getDisplayName();
    }

    public String getNetworkType(Context context) {

        // Start from the last known network type
        String networkType = null;

        if(this.networkType != null && !this.networkType.isEmpty()) {
            networkType = this.networkType;
        }

        ConnectivityManager mCm  = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        //#################################
        // Check Active Network
        //#################################
        if(mCm.getActiveNetworkInfo() != null){
            // The active network's type name overrides the cached value, e.g. "WIFI" replaces
            // "mobile" and is stored below for later calls.
            networkType = mCm.getActiveNetworkInfo().getTypeName();
        }

        // Only non-empty results are cached, so the field keeps its last good value if a type name
        // comes back empty.
        if(networkType != null&&!networkType.isEmpty()){
            this.networkType = networkType;
        }
        return networkType;
    }

    public String getModel() {

        String model = Build.MODEL;

        return model;
    }

    public String getOsVersion() {

        String version = android.os.Build.VERSION.RELEASE;

        return version;
    }

    public String getAppVersion(Context context) {

        PackageManager manager = context.getPackageManager();
        String name = context.getPackageName();
        String version = null;

        try {
            PackageInfo info = manager.getPackageInfo(name, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the error is logged and null is returned instead of a
            // version name.
            Logger.logException("SubmitLogUtil", "getAppVersion", "getAppVersion: name not found", e);
        }

        return version;

    }

}
