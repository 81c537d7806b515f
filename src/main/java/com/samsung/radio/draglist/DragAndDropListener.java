/*
 * Lets drag handlers queue drop spacers for deferred collapse, reset their height and check drag
 * scrolling.
 */
package com.samsung.radio.draglist;

import android.view.View;

public interface DragAndDropListener
{
    public void collapseQueuedDropTargets();

    public boolean isDnDScrolling();

    public void queueDropTargetsForCollapse(View... views);

    public void dequeueAllDropTargetsForCollapse();

    public void resetDropTargetHeight(View dropTarget);
}
