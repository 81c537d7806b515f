/*
 * Plain holder for one entry of the share picker: final identity fields, a mutable last-used time,
 * and a fixed list of default keys for use before any share has been made.
 */
package com.samsung.radio.share3;

import android.graphics.drawable.Drawable;

/**
 * One entry of the share picker: a built-in target (index 1000-1006) or an app answering
 * ACTION_SEND (1005, 1012).
 */
public class ShareTarget {

    public final int index;
    public final Drawable icon;
    public final String packageName;
    public final String label;
    public final String className;
    /**
     * This is the only non-final field, so the time can be updated on the same instance.
     */
    public long lastUsed;

    public ShareTarget(int index, Drawable icon, String packageName, String label, String className,
            long lastUsed) {
        this.index = index;
        this.icon = icon;
        this.packageName = packageName;
        this.label = label;
        this.className = className;
        this.lastUsed = lastUsed;
    }

    /**
     * Keys (package names) shown as recent targets before any share was made.
     */
    public static String[] getDefaultAppKeys() {
        // A new array is built on every call, so a caller can change its copy without affecting
        // others.
        return new String[] {
                "com.kakao.talk", "com.facebook.katana", "com.twitter.android"
        };
    }
}
