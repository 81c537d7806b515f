/*
 * Sets a platform-private window flag on an activity. Both the LayoutParams.privateFlags field and
 * the flag constant are read by reflection once at class load. setStatusBarFlag then ORs the
 * constant into the activity window's attributes and applies them. If either lookup fails,
 * setStatusBarFlag only logs an error.
 */
package com.samsung.radio.broadcast;

import android.app.Activity;
import android.view.WindowManager;

import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ReflectionHelper;

import java.lang.reflect.Field;

public class StatusBarFlagHelper {
    private static final String tag = StatusBarFlagHelper.class.getSimpleName();
    private static Field privateFlagsField = null;
    /**
     * Starts at 0 so that the positive-value check in setStatusBarFlag fails when the constant
     * could not be read.
     */
    private static Integer statusBarFlagValue = 0;

    static {
        try {
            privateFlagsField = WindowManager.LayoutParams.class.getField("privateFlags");
            statusBarFlagValue = ReflectionHelper
                    .getStaticIntField(WindowManager.LayoutParams.class, "PRIVATE_FLAG_ENABLE_STATUSBAR_OPEN_BY_NOTIFICATION");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    public static void setStatusBarFlag(Activity activity) {
        if (privateFlagsField != null && statusBarFlagValue > 0) {
            try {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                int originalFlags = privateFlagsField.getInt(params);

                // The OR keeps every flag already set. For example, existing flags 0x10 with a
                // constant of 0x4 give 0x14.
                originalFlags |= statusBarFlagValue;

                privateFlagsField.setInt(params, originalFlags);
                // The params are changed in place, but the window only applies them once they are
                // passed back through setAttributes.
                activity.getWindow().setAttributes(params);
            } catch (Exception ex) {
                Logger.logException(tag, "setWindowStatusBarFlag", "can't set window status flags",
                        ex);
            }
        } else {
            Logger.error(tag, "setWindowStatusBarFlag", "private flags is null!");
        }
    }
}
