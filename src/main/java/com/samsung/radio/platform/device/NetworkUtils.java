/*
 * Static network helpers. Connectivity and network-type checks read the active NetworkInfo from
 * ConnectivityManager, the operator name comes from TelephonyManager, and roaming is decided
 * either from a properties file in the app resources or from the mobile NetworkInfo.
 * setMobileDataEnabled stores a preference and broadcasts the change. initDefaultTrust replaces
 * the process-wide default socket factory used by HttpsURLConnection, and openUrlInBrowser prefers
 * a fixed browser component before falling back to any handler. The no-argument variants use the
 * application context obtained from MusicRadioApp.
 */
package com.samsung.radio.platform.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.prefs.MusicRadioProperties;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.net.http.HttpConstants;
import com.samsung.radio.util.Logger;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class NetworkUtils {

    private static final String tag = NetworkUtils.class.getSimpleName();

    /**
     * Alias for {@link #isNetworkConnected(Context)}
     */
    public static boolean isNetworkAvailable() {
        return isNetworkConnected(MusicRadioApp.getAppContext().getApplicationContext());
    }

    /**
     * Simply indicates whether the device is connected to a network or not.
     * 
     * @return true Device is currently connected, false otherwise
     */
    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;

        if (context != null) {
            ConnectivityManager conManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conManager.getActiveNetworkInfo();
            // A null active network means no connection at all. Otherwise the platform's
            // isConnected decides, so a network that is still connecting reports false.
            connected = info != null ? info.isConnected() : false;
        }

        return connected;
    }

    /**
     * Returns the active network type for the device.
     * 
     * @return 1 for mobile, 2 for Wi-Fi, 0 otherwise
     */
    public static int getActiveNetworkType() {
        return getNetworkType(MusicRadioApp.getAppContext().getApplicationContext());
    }

    /**
     * Returns the active network type for the device.
     * 
     * @return 1 for mobile, 2 for Wi-Fi, 0 otherwise
     */
    public static int getNetworkType(Context context) {
        // Example: Wi-Fi gives 2, and mobile or WiMAX give 1. Ethernet or any other type is logged
        // and leaves 0, as do a null context and the absence of an active network.
        int type = 0;

        if (context != null) {
            ConnectivityManager conManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conManager.getActiveNetworkInfo();

            if (info != null) {
                switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    type = 2;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_WIMAX:
                    type = 1;
                    break;
                default:
                    Logger.error(tag, "getActiveNetworkType",
                            "getActiveNetworkType: unknown network type: " + info.getType() + " ("
                                    + info.getTypeName() + ")");
                }
            }
        }

        return type;
    }

    /**
     * Returns the network operator name associated with the device.
     */
    public static String getOperatorName(Context context) {
        String operatorName = null;

        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The result is null when the context is null; otherwise it is whatever name the
            // telephony service reports.
            operatorName = telephonyManager.getNetworkOperatorName();
        }

        return operatorName;
    }

    public static boolean setMobileDataEnabled(Context context, boolean enabled) {
        // The return value is the result of the preference write. The broadcast below is sent
        // whatever that result is, and is skipped only when the context is null.
        boolean ret = PreferencesHelper.putBoolean2("com.samsung.radio.settings.data", enabled);
        if (context != null) {
            context.sendBroadcast(new Intent("com.samsung.radio.service.action.MOBILE_NETWORK_SETTING_CHANGED"));
        }
        return ret;
    }

    /**
     * This initializes the Http Layer with the platform's default certificate validation.
     * 
     * @return true if initialization is successful, false otherwise.
     */
    public static boolean initDefaultTrust() {
        boolean initSuccess = true;
        // Install a socket factory using the platform's default trust managers
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // Null key managers and trust managers make SSLContext use the platform defaults, so
            // certificates are checked against the system trust store.
            sc.init(null, null, new java.security.SecureRandom());
            // This changes the default for every HttpsURLConnection created afterwards in the
            // process, so it has to run before HTTPS connections are opened.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            Logger.error(tag, "initializeHttpsTrustAllCerts", "SSL not supported" + e);
            // Both failure paths log and return false, leaving the previous default socket factory
            // in place.
            return false;
        } catch (KeyManagementException e) {
            Logger.error(tag, "initializeHttpsTrustAllCerts", "Unable to initialize SSL" + e);
            return false;
        }

        return initSuccess;
    }

    /**
     * Opens an url in SBrowser or the external browser.
     */
    public static void openUrlInBrowser(Context context, String url) {
        Intent actionViewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The new-task flag is needed because the context may not be an Activity, and starting an
        // activity from a non-activity context requires a new task.
        actionViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager packageManager = context.getPackageManager();
        try {
            // This throws NameNotFoundException when that browser activity is not installed. The
            // catch block then starts the same intent without an explicit component, so the system
            // picks a handler.
            packageManager.getActivityInfo(sbrowserComponent, PackageManager.GET_META_DATA);
            actionViewIntent.setComponent(sbrowserComponent);
            context.startActivity(actionViewIntent);
        } catch (PackageManager.NameNotFoundException e) {
            context.startActivity(actionViewIntent);
        }
    }

    public static final ComponentName sbrowserComponent = new ComponentName("com.sec.android.app.sbrowser",
            "com.sec.android.app.sbrowser.SBrowserMainActivity");

    public static boolean isRoaming(Context context) {
        MusicRadioProperties properties = MusicRadioProperties.getInstanceFromFile(MusicRadioApp.getAppContext()
                .getResources(), "radio_easter_egg.json");
        boolean ret = false;

        if (properties != null) {
            // When the properties resource loads, roaming is decided only by comparing these two
            // strings: it is true when nMcc is non-null and differs from mcc.
            String nMcc = properties.getString("nMcc", HttpConstants.HttpHeaders.ACCEPT);
            String simNMcc = properties.getString("mcc",
                    HttpConstants.HttpHeaders.AUTH_HEADER);
            ret = nMcc != null && !nMcc.equals(simNMcc);
        } else {
            ConnectivityManager conManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Fallback: uses the roaming status of the mobile network, and gives false when the
            // device has no mobile network info.
            NetworkInfo info = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            ret = info != null ? info.isRoaming() : false;
        }

        return ret;
    }

}
