/*
 * Lets the exhibition panel expand, collapse and enable sliding on its hosting activity, and
 * report the panel's views once they are created.
 */
package com.samsung.radio.fragment.exhibition;

import android.view.View;

/**
 * Calls from the exhibition panel (fragment.ExhibitionFragment) to the activity that hosts its
 * sliding panel.
 */
public interface IExhibitionCallback {

    void expandExhibition();

    void collapseExhibition();

    void setExhibitionSlideEnabled(boolean enabling, boolean isAudioInterruption);

    void onSlidingPanelCreated(View imgTop, View imgBottom, int initPoint);
}
