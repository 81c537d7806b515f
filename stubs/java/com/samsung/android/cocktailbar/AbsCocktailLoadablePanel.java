// Stand-in for the device maker's edge-panel class com.samsung.android.cocktailbar.AbsCocktailLoadablePanel
// (not served by any registry): the base of a panel that the edge host loads by class name and
// feeds with the bundles its provider sends (see SlookCocktailManager in this folder).
package com.samsung.android.cocktailbar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public abstract class AbsCocktailLoadablePanel {
    public AbsCocktailLoadablePanel(Context context) {
    }

    public abstract View getView();

    public abstract void setData(Bundle data);

    public void onPanelVisibilityChanged(int visibility) {
    }

    public void onOrientationChanged(int orientation) {
    }

    public void onClosePanel() {
    }
}
