// Stand-in for the accessory SDK's (obfuscated) list of the app's agent services used by
// RegisterUponInstallReceiver: the same registered agent classes as ServiceClassLocator.
package com.samsung.android.sdk.accessory;

import android.content.Context;

import java.util.List;

/**
 * Delegates to ServiceClassLocator and builds a new locator on each call.
 */
final class d {

    private final Context context;

    private d(Context context) {
        this.context = context;
    }

    static d a(Context context) {
        return new d(context);
    }

    List<String> a() {
        return ServiceClassLocator.getInstance(context).getServiceClassNames();
    }
}
