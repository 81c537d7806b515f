/*
 * Defines how the radio app's package is chosen from a fixed list of candidates. Callers start
 * resolution, wait for the callback, and then read the result. Implementations may resolve
 * asynchronously, so getPackageName only has a meaningful value after onResolved.
 */
package com.samsung.radio.saproviders.apps;

import android.content.Context;

/**
 * Interface which retrieves default app package
 */
public interface AppProvider {

    /**
     * Candidates are listed in priority order. Both providers walk this array from the start and
     * stop at the first accepted entry, so reordering it changes which package wins.
     */
    public static final String[] PACKAGE_NAMES = {"com.samsung.radio", "com.samsung.radio.au",
            "com.samsung.radio.cn"};

    /**
     * Resolves the package name
     *
     * @param context information about call state
     * @param clearPrefs flag whose use is up to the implementation
     * @param callback will be called when package name is resolved
     */
    void resolvePackage(Context context, boolean clearPrefs, ResolveCallback callback);

    /**
     *
     * @return Resolved package name
     */
    String getPackageName();

    /**
     * Callback for package name resolving
     */
    public interface ResolveCallback {
        /** Called after package name resolved */
        void onResolved();
    }
}
