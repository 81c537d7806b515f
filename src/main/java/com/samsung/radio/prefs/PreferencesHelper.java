/*
 * Static shortcuts over the app's default SharedPreferences. Each call fetches the preferences
 * through the application context. Every write or removal opens a new editor and commits it on the
 * spot, returning whether the commit succeeded. The methods ending in 2 forward unchanged to the
 * plain ones, so both sets of names use one store.
 */
package com.samsung.radio.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.samsung.radio.MusicRadioApp;

public class PreferencesHelper {
    static private SharedPreferences getPreferences() {
        // Fetched on every call rather than cached, so MusicRadioApp's context must be ready
        // before any method here runs.
        return PreferenceManager.getDefaultSharedPreferences(MusicRadioApp.getAppContext());
    }

    static private SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    static public boolean contains(String key) {
        return getPreferences().contains(key);
    }

    static public boolean remove(String key) {
        // commit writes on the calling thread and returns false if the write fails.
        return getEditor().remove(key).commit();
    }

    static public boolean clear() {
        // Removes every key in the default store, including the country values MusicRadioFeature
        // saves and restores at startup.
        return getEditor().clear().commit();
    }

    static public boolean getBoolean(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    static public int getInt(String key, int defaultValue) {
        return getPreferences().getInt(key, defaultValue);

    }

    static public long getLong(String key, long defaultValue) {
        return getPreferences().getLong(key, defaultValue);

    }

    static public String getString(String key, String defaultValue) {
        // The type must match what was stored; reading a key saved by a different put method
        // throws ClassCastException.
        return getPreferences().getString(key, defaultValue);

    }

    static public boolean putBoolean(String key, boolean value) {
        return getEditor().putBoolean(key, value).commit();
    }

    static public boolean putInt(String key, int value) {
        return getEditor().putInt(key, value).commit();
    }

    static public boolean putLong(String key, long value) {
        return getEditor().putLong(key, value).commit();
    }

    static public boolean putString(String key, String value) {
        // Each put uses its own editor and commit, so several related values are not written as
        // one unit.
        return getEditor().putString(key, value).commit();
    }

    // The same store under the names most callers use.
    static public boolean contains2(String key) { return contains(key); }
    static public boolean remove2(String key) { return remove(key); }
    static public boolean clear2() { return clear(); }
    static public boolean getBoolean2(String key, boolean defaultValue) { return getBoolean(key, defaultValue); }
    static public int getInt2(String key, int defaultValue) { return getInt(key, defaultValue); }
    static public long getLong2(String key, long defaultValue) { return getLong(key, defaultValue); }
    static public String getString2(String key, String defaultValue) { return getString(key, defaultValue); }
    static public boolean putBoolean2(String key, boolean value) { return putBoolean(key, value); }
    static public boolean putInt2(String key, int value) { return putInt(key, value); }
    static public boolean putLong2(String key, long value) { return putLong(key, value); }
    static public boolean putString2(String key, String value) { return putString(key, value); }
}
