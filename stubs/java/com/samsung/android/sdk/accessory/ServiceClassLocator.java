// Stand-in for the accessory SDK's lookup of the app's agent services (an SDK internal): the agent
// classes registered (by SAAgent) in the "AccessoryPreferences" preferences, keyed by provider key.
package com.samsung.android.sdk.accessory;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers the distinct string values of the preferences in map order and skips values of other
 * types.
 */
final class ServiceClassLocator {

    static final String PREFERENCES = "AccessoryPreferences";

    private final Context context;

    private ServiceClassLocator(Context context) {
        this.context = context.getApplicationContext();
    }

    static ServiceClassLocator getInstance(Context context) {
        return new ServiceClassLocator(context);
    }

    List<String> getServiceClassNames() {
        List<String> names = new ArrayList<String>();
        for (Object name : context.getSharedPreferences(PREFERENCES, 0).getAll().values()) {
            if (name instanceof String && !names.contains(name)) {
                names.add((String) name);
            }
        }
        return names;
    }
}
