// Stand-in for the device maker's multi-SIM telephony manager (com.samsung.android.telephony.MultiSimManager),
// which only the maker's devices carry. Written from OperatorHelper's reflective calls; it answers from
// the platform TelephonyManager of the running application (one SIM slot: slot 0).
package com.samsung.android.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Every non-negative slot id reads the same TelephonyManager of the current application. Without
 * one, the answers are -1, SIM_STATE_UNKNOWN and an empty operator.
 */
public class MultiSimManager {

    private static TelephonyManager telephony() {
        Context context = ActivityThread.currentApplication();
        return context != null ? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null;
    }

    /** The phone id used by default for the given service type; -1 without telephony. */
    public static int getDefaultPhoneId(int type) {
        TelephonyManager tm = telephony();
        return (tm != null && tm.getPhoneCount() > 0) ? 0 : -1;
    }

    /** The SIM state of the slot, as TelephonyManager.SIM_STATE_*. */
    public static int getSimState(int slotId) {
        TelephonyManager tm = telephony();
        return (tm != null && slotId >= 0) ? tm.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /** MCC+MNC of the SIM in the slot, or "" when there is none. */
    public static String getSimOperator(int slotId) {
        TelephonyManager tm = telephony();
        String operator = (tm != null && slotId >= 0) ? tm.getSimOperator() : null;
        return operator != null ? operator : "";
    }
}
