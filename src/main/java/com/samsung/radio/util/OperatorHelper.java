/*
 * Works out the mobile country and network codes for the device, first from a JSON override file,
 * then from the SIM's operator string and finally from the network operator. One lazily created
 * instance keeps the application context and loaded config in static fields. The SIM path picks
 * its source by platform level: below Lollipop it asks a TelephonyManager chosen by a system
 * property, from Lollipop on it calls MultiSimManager through reflection. The operator string is
 * split after its third character, the first three being the country code and the rest the network
 * code.
 */
package com.samsung.radio.util;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.samsung.android.telephony.MultiSimManager;
import com.samsung.radio.net.http.HttpConstants;
import com.samsung.radio.prefs.MusicRadioProperties;

import java.lang.reflect.InvocationTargetException;

public class OperatorHelper {
    private static final String tag = OperatorHelper.class.getSimpleName();
    private static Context appContext;
    private static MusicRadioProperties config;
    private static OperatorHelper instance;

    private OperatorHelper(Context appContext) {
        OperatorHelper.appContext = appContext;
        config = MusicRadioProperties.getInstanceFromFile(appContext.getResources(), "radio_easter_egg.json");
    }

    /**
     * Later calls ignore their context argument; the first context and the config loaded from it
     * are kept.
     */
    public static OperatorHelper getInstance(Context appContext) {
        if (instance == null)
            instance = new OperatorHelper(appContext);

        return instance;
    }
    /**
     * Returns the config's mcc when set, else the SIM's, else the network's. The config value is
     * compared by identity with the default constant passed in, so only that very object means not
     * configured. The result may be null when no source has a usable operator.
     */
    public String getMcc() {
        String mcc = null;

        if (config != null) {
            mcc = config.getString("mcc", HttpConstants.HttpHeaders.AUTH_HEADER);
            if (mcc != HttpConstants.HttpHeaders.AUTH_HEADER)
                return mcc;
        }
        mcc = getSimMcc();

        if (mcc == null || TextUtils.isEmpty(mcc)) {
            mcc = getNetworkMcc();
        }

        return mcc;
    }

    /**
     * Same order as getMcc, with the mnc key and its own default constant.
     */
    public String getMnc() {
        String mnc = null;

        if (config != null) {
            mnc = config.getString("mnc", HttpConstants.HttpHeaders.CONTENT_TYPE);
            if (mnc != HttpConstants.HttpHeaders.CONTENT_TYPE)
                return mnc;
        }

        mnc = getSimMnc();

        if (mnc == null || TextUtils.isEmpty(mnc)) {
            mnc = getNetworkMnc();
        }

        return mnc;
    }


    /**
     * Also honours the config override, so it gives the same answer as getMcc whenever mcc is
     * configured. Otherwise takes the first three characters of the SIM operator; for 12345 that
     * is 123. An empty operator gives null, and one shorter than three characters throws inside
     * substring and also gives null.
     */
    public String getSimMcc() {
        if (config != null) {
            String m = config.getString("mcc", HttpConstants.HttpHeaders.AUTH_HEADER);
            if (m != HttpConstants.HttpHeaders.AUTH_HEADER)
                return m;
        }
        String mcc = null;
        String operator = getSimOperator();
        try {
            if (!TextUtils.isEmpty(operator))
                mcc = operator.substring(0, 3);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return mcc;
    }

    /**
     * Takes everything after the third character: 12345 gives 45, and an operator of exactly three
     * characters gives an empty string.
     */
    public String getSimMnc() {
        if (config != null) {
            String m = config.getString("mnc", HttpConstants.HttpHeaders.CONTENT_TYPE);
            if (m != HttpConstants.HttpHeaders.CONTENT_TYPE)
                return m;
        }
        String mnc = null;
        String operator = getSimOperator();
        try {
            if (!TextUtils.isEmpty(operator))
                mnc = operator.substring(3);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return mnc;
    }

    /**
     * Like getSimMcc but reads the registered network's operator and has no config override; logs
     * an error when it is empty.
     */
    public String getNetworkMcc() {

        String mcc = null;
        try {
            String operator = getNetworkOperator();
            if (!TextUtils.isEmpty(operator))
                mcc = operator.substring(0, 3);
            else
                Logger.error(tag, "getMccNetworkOperator", "operator is empty!");
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return mcc;
    }

    public String getNetworkMnc() {

        String mnc = null;
        try {
            String operator = getNetworkOperator();
            if (!TextUtils.isEmpty(operator))
                mnc = operator.substring(3);
            else
                Logger.error(tag, "getMncNetworkOperator", "operator is empty!");
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return mnc;
    }

    /**
     * Picks the telephony service from the persist.sys.dataprefer.simid property: 0 uses the
     * default phone service, 1 the service named phone2, and any other value returns null, which
     * makes callers return an empty operator.
     */
    private TelephonyManager getTelephonyManager() {
        TelephonyManager telephonyManager = null;
        int simId = SystemProperties.getInt("persist.sys.dataprefer.simid", 0);

        if (simId == 0) {
            telephonyManager = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
        } else if (simId == 1) {
            telephonyManager = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE + 2);
        }
        return telephonyManager;
    }

    /**
     * Any reflection failure leaves -1, which does not equal SIM_STATE_READY, so
     * getSimOperatorAboveL then returns empty.
     */
    private int getSimState() {
        int simState = -1;
        try {
            simState = (Integer) MultiSimManager.class.getDeclaredMethod("getSimState", int.class).invoke(null,
                    getDefaultPhoneId());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return simState;
    }

    /**
     * Reflective lookup; returns -1 when the method is missing or the call fails.
     */
    private int getDefaultPhoneId() {
        int defaultPhoneId = -1;
        try {
            defaultPhoneId = (Integer) MultiSimManager.class.getDeclaredMethod("getDefaultPhoneId", int.class).invoke(
                    null, 3);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return defaultPhoneId;
    }

    private String getNetworkOperator() {
        String operator = "";

        TelephonyManager telephonyManager = getTelephonyManager();
        if (telephonyManager == null) {
            return operator;
        }
        // CDMA phones give an empty operator without reading the network value.
        int phoneType = telephonyManager.getPhoneType();
        if (phoneType == TelephonyManager.PHONE_TYPE_CDMA)
            return operator;
        operator = telephonyManager.getNetworkOperator();

        if (operator == null) {
            operator = "";
        }

        Logger.debug(tag, "getNetworkOperator", "operator : " + operator + ", phoneType : " + phoneType);

        return operator;
    }

    private String getSimOperator() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return getSimOperatorBelowL();
        else
            return getSimOperatorAboveL();
    }

    /**
     * Reads the operator only when the SIM is ready; any other state, or a null or empty value,
     * gives an empty string.
     */
    private String getSimOperatorBelowL() {
        String operator = "";

        TelephonyManager telephonyManager = getTelephonyManager();
        if (telephonyManager != null) {
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                operator = telephonyManager.getSimOperator();
                if (operator == null || operator.isEmpty()) {
                    return "";
                }
                Logger.debug(tag, "getSimOperatorBelowL", "operator : " + operator);
            }
        }
        return operator;
    }

    /**
     * Same rule as the pre-Lollipop path, but reads state and operator via MultiSimManager for the
     * default phone id; reflection failures are printed and leave the string empty.
     */
    private String getSimOperatorAboveL() {
        String operator = "";

        int simState = getSimState();
        if (simState == TelephonyManager.SIM_STATE_READY) {
            try {
                operator = (String) MultiSimManager.class.getDeclaredMethod("getSimOperator", int.class).invoke(null,
                        getDefaultPhoneId());
                if (operator == null || operator.isEmpty()) {
                    return "";
                }
                Logger.debug(tag, "getSimMncAboveL", "operator : " + operator);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return operator;
    }
}
