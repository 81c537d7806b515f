/*
 * Reads a keyboard-cover value from Configuration by reflection, so the app runs whether or not
 * the platform's Configuration has that public field. The field is looked up once, when the class
 * loads, and both methods share it.
 */
package com.samsung.radio.broadcast;

import android.content.res.Configuration;

import java.lang.reflect.Field;

public class KeyboardCoveredCompat {
    static private Field keyboardCoveredField = null;

    static {
        try {
            // getField finds public fields only. If the lookup fails, the field stays null and
            // both methods take their fallback path.
            keyboardCoveredField = Configuration.class.getField("mobileKeyboardCovered");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    // True when the platform's Configuration exposes the keyboard-cover field
    public static boolean isKeyboardCovered() {
        return keyboardCoveredField != null;
    }

    // The platform's keyboard-cover value of the configuration; 0 where the field is absent
    public static int getKeyboardCovered(Configuration config) {
        if (keyboardCoveredField == null) {
            return 0;
        }
        try {
            return keyboardCoveredField.getInt(config);
        } catch (IllegalAccessException e) {
            return 0;
        }
    }
}
