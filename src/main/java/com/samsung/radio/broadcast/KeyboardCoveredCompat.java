package com.samsung.radio.broadcast;

import android.content.res.Configuration;

import java.lang.reflect.Field;

public class KeyboardCoveredCompat {
    static private Field keyboardCoveredField = null;

    static {
        try {
            keyboardCoveredField = Configuration.class.getField("mobileKeyboardCovered");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    // True when the platform's Configuration exposes the keyboard-cover field
    public static boolean isKeyboardCovered() {
        return keyboardCoveredField != null;
    }
}
