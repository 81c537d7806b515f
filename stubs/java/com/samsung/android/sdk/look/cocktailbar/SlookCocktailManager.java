// Stand-in for the device maker's edge-panel SDK class
// com.samsung.android.sdk.look.cocktailbar.SlookCocktailManager (not served by any registry):
// keeps the cocktail ids of each provider and, for each id, what was last sent: a RemoteViews,
// or a bundle naming a panel class ("content"), which is loaded once in this process and given
// every bundle.
package com.samsung.android.sdk.look.cocktailbar;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.samsung.android.cocktailbar.AbsCocktailLoadablePanel;

import java.util.HashMap;

/**
 * One process-wide instance keeps the ids last set for each provider and, for each id, the last
 * RemoteViews and a loaded panel. Setting a provider's ids closes and drops the panels and views
 * of its old ids. updateCocktail loads the named panel class through the app's class loader with
 * its Context constructor. It reuses the panel while the class name matches and passes every
 * bundle to setData. A bundle without "content" loads no panel.
 */
public class SlookCocktailManager {
    private static SlookCocktailManager sInstance;

    private final Context mContext;
    private final HashMap<ComponentName, int[]> mIds = new HashMap<ComponentName, int[]>();
    private final SparseArray<RemoteViews> mViews = new SparseArray<RemoteViews>();
    private final SparseArray<AbsCocktailLoadablePanel> mPanels = new SparseArray<AbsCocktailLoadablePanel>();

    private SlookCocktailManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized SlookCocktailManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SlookCocktailManager(context);
        }
        return sInstance;
    }

    synchronized void setCocktailIds(ComponentName provider, int[] ids) {
        int[] old = mIds.get(provider);
        if (old != null) {
            for (int id : old) {
                AbsCocktailLoadablePanel panel = mPanels.get(id);
                if (panel != null) {
                    panel.onClosePanel();
                    mPanels.remove(id);
                }
                mViews.remove(id);
            }
        }
        mIds.put(provider, ids.clone());
    }

    public synchronized int[] getCocktailIds(ComponentName provider) {
        int[] ids = mIds.get(provider);
        return ids != null ? ids.clone() : new int[0];
    }

    public synchronized void updateCocktail(int cocktailId, CocktailInfo info) {
        if (info.mViews != null) {
            mViews.put(cocktailId, info.mViews);
        }
        Bundle data = info.mContent;
        if (data == null || data.getString("content") == null) {
            return;
        }
        AbsCocktailLoadablePanel panel = mPanels.get(cocktailId);
        if (panel == null || !panel.getClass().getName().equals(data.getString("content"))) {
            // the host runs in the provider's own process here, so the panel gets its context
            try {
                panel = (AbsCocktailLoadablePanel) mContext.getClassLoader().loadClass(data.getString("content"))
                        .getConstructor(Context.class).newInstance(mContext);
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot load panel " + data.getString("content"), e);
            }
            mPanels.put(cocktailId, panel);
        }
        panel.setData(data);
    }

    /** The host's view of a cocktail: the panel loaded for it, or null. */
    public synchronized AbsCocktailLoadablePanel getPanel(int cocktailId) {
        return mPanels.get(cocktailId);
    }

    /** The host's view of a cocktail: the remote views last sent for it, or null. */
    public synchronized RemoteViews getRemoteViews(int cocktailId) {
        return mViews.get(cocktailId);
    }

    public static class CocktailInfo {
        final RemoteViews mViews;
        final Bundle mContent;

        CocktailInfo(RemoteViews views, Bundle content) {
            mViews = views;
            mContent = content;
        }

        public static class Builder {
            private final RemoteViews mViews;
            private final Bundle mContent;

            public Builder(RemoteViews views) {
                mViews = views;
                mContent = null;
            }

            public Builder(Bundle content) {
                mViews = null;
                mContent = content;
            }

            public CocktailInfo build() {
                return new CocktailInfo(mViews, mContent);
            }
        }
    }
}
