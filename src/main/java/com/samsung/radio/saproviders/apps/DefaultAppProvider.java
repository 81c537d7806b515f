/*
 * Picks the first candidate package installed on the device, checking synchronously in array
 * order, and stores it in a static field shared by all instances; null means none is installed.
 * The callback fires on the caller's thread before resolvePackage returns.
 */
package com.samsung.radio.saproviders.apps;

import android.content.Context;

public class DefaultAppProvider implements AppProvider {

    private static String currentPackage = null;

    @Override
    public String getPackageName() {
        return currentPackage;
    }

    @Override
    public void resolvePackage(Context context, boolean clearPrefs, ResolveCallback callback) {
        boolean isPresented = false;
        for (String pkg : PACKAGE_NAMES) {
            boolean isInstalled = StoreLauncher.isPackageInstalled(context, pkg);
            if (isInstalled) {
                isPresented = true;
                currentPackage = pkg;
                break;
            }
        }

        if (!isPresented) {
            currentPackage = null;
        }

        if (callback != null) {
            callback.onResolved();
        }
    }

}
