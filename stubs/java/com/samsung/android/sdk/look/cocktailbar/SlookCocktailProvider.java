// Stand-in for the device maker's edge-panel SDK class
// com.samsung.android.sdk.look.cocktailbar.SlookCocktailProvider (not served by any registry):
// a receiver that turns the edge host's broadcasts into onEnabled / onUpdate / onDisabled calls.
package com.samsung.android.sdk.look.cocktailbar;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive stores the broadcast ids under this receiver's own class before calling onUpdate, and
 * clears them before onDisabled. An update without an id array is ignored, and the three callbacks
 * do nothing here.
 */
public class SlookCocktailProvider extends BroadcastReceiver {
    public static final String ACTION_COCKTAIL_UPDATE = "com.samsung.android.cocktail.action.COCKTAIL_UPDATE";
    public static final String ACTION_COCKTAIL_ENABLED = "com.samsung.android.cocktail.action.COCKTAIL_ENABLED";
    public static final String ACTION_COCKTAIL_DISABLED = "com.samsung.android.cocktail.action.COCKTAIL_DISABLED";
    public static final String EXTRA_COCKTAIL_IDS = "cocktailIds";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SlookCocktailManager manager = SlookCocktailManager.getInstance(context);
        ComponentName provider = new ComponentName(context.getPackageName(), getClass().getName());
        if (ACTION_COCKTAIL_UPDATE.equals(action)) {
            int[] ids = intent.getIntArrayExtra(EXTRA_COCKTAIL_IDS);
            if (ids != null) {
                manager.setCocktailIds(provider, ids);
                onUpdate(context, manager, ids);
            }
        } else if (ACTION_COCKTAIL_ENABLED.equals(action)) {
            onEnabled(context);
        } else if (ACTION_COCKTAIL_DISABLED.equals(action)) {
            manager.setCocktailIds(provider, new int[0]);
            onDisabled(context);
        }
    }

    public void onUpdate(Context context, SlookCocktailManager cocktailManager, int[] cocktailIds) {
    }

    public void onEnabled(Context context) {
    }

    public void onDisabled(Context context) {
    }
}
