package com.samsung.radio.view;

import android.view.View;

public interface DragScrollListener extends DragAndDropListener {
    /**
     * Stops the scrolling effect.
     */
    public void stopScrolling();

    /**
     * Tells whether scrolling is in progress during drag and drop.
     */
    boolean isScrollingDuringDnD();

    /**
     * Called when the visibility of a child changes while scrolling during drag and drop.
     */
    void onDnDScrollChildVisibilityChanged(View view, int position);
}
