/*
 * Handles drag events on one list row to reorder rows. While a dragged row passes over, it grows a
 * drop spacer above or below this row and queues it for collapse on exit; on a drop it reports
 * source and target positions; when the drag ends it hides both spacers and, if nothing was
 * dropped, reports the dragged position. Positions come from the row's mr_list_row_position tag
 * and from the Integer local state and clip text set by RowDragStarter.
 */
package com.samsung.radio.draglist;

import android.content.Context;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.samsung.radio.cn.R;
import com.samsung.radio.view.DragScrollListener;
import com.samsung.radio.view.collapse.HeightAnimation;

public class DragEventListener implements View.OnDragListener
{
    private Context context;
    DragAndDropListener dndListener;
    DragScrollListener dropTarget;
    private int defaultItemHeight;

    public DragEventListener(Context context,
            DragAndDropListener dndListener, DragScrollListener dropTarget,
            int defaultItemHeight)
    {
        this.context = context;
        this.dndListener = dndListener;
        this.dropTarget = dropTarget;
        this.defaultItemHeight = defaultItemHeight;
    }

    @Override
    public boolean onDrag(View view, DragEvent event)
    {
        switch (event.getAction())
        {
            case DragEvent.ACTION_DRAG_STARTED:
            {
                // Returning true is what makes Android deliver this drag's later events to this
                // view.
                return true;
            }
            case DragEvent.ACTION_DROP:
            {
                int position = (Integer) view.getTag(R.id.mr_list_row_position);
                // The clip text is the dragged row's position written by RowDragStarter, so
                // dragging row 3 onto row 7 calls onDnDActionDrop(3, 7).
                int passedInPosition = Integer.parseInt(event.getClipData()
                        .getItemAt(0).getText().toString());

                dropTarget.onDnDActionDrop(passedInPosition, position);

                return true;
            }
            case DragEvent.ACTION_DRAG_ENDED:
            {
                dndListener.dequeueAllDropTargetsForCollapse();

                // Each spacer is reset and hidden even if it never expanded, so no row keeps a gap
                // after the drag.
                View[] dropTargetLocations = new View[2];
                dropTargetLocations[0] = (View) view
                        .getTag(R.id.mr_dnd_drop_location_bottom);
                dropTargetLocations[1] = (View) view
                        .getTag(R.id.mr_dnd_drop_location_top);
                // Inside this loop dropTarget is the spacer View, hiding the DragScrollListener
                // field of the same name; the Runnable below is outside the loop and uses the
                // field.
                for (View dropTarget : dropTargetLocations)
                {
                    dndListener.resetDropTargetHeight(dropTarget);
                    dropTarget.setVisibility(View.GONE);
                }

                // drag ended without a drop: notify the listener with the
                // dragged position
                if (!event.getResult() && event.getLocalState() instanceof Integer)
                {
                    final int dragPosition = ((Integer) event.getLocalState());

                    // Posted rather than called directly, so the end callback runs after this drag
                    // event has been handled.
                    view.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dropTarget.onDnDActionEnd(dragPosition);
                        }
                    });
                }
                break;
            }
            case DragEvent.ACTION_DRAG_ENTERED:
            {
                int position = (Integer) view.getTag(R.id.mr_list_row_position);
                if (event.getLocalState() instanceof Integer)
                {
                    int draggingPosition = ((Integer) event.getLocalState())
                            .intValue();
                    if (position != draggingPosition)
                    {
                        // Dragging from above opens the bottom spacer and from below the top one:
                        // row 2 over row 5 grows row 5's bottom spacer from 0 to defaultItemHeight
                        // over the short animation time.
                        View targetDropLocation = draggingPosition < position ? (View) view
                                .getTag(R.id.mr_dnd_drop_location_bottom)
                                : (View) view
                                        .getTag(R.id.mr_dnd_drop_location_top);
                        if (targetDropLocation.isShown())
                        {
                            // An already visible spacer is left alone, and this break also skips
                            // collapseQueuedDropTargets.
                            break;
                        }
                        HeightAnimation animation = new HeightAnimation(
                                targetDropLocation,
                                context.getResources().getInteger(
                                        android.R.integer.config_shortAnimTime),
                                0, defaultItemHeight);
                        animation
                                .setInterpolator(new DecelerateInterpolator());
                        animation.startNow();
                        targetDropLocation.startAnimation(animation);
                    }
                }
                // Collapses spacers queued by earlier exits, so the gap moves to the newly entered
                // row.
                dndListener.collapseQueuedDropTargets();
                break;
            }
            case DragEvent.ACTION_DRAG_EXITED:
            {
                int position = (Integer) view.getTag(R.id.mr_list_row_position);
                if (event.getLocalState() instanceof Integer)
                {
                    int draggingPosition = ((Integer) event.getLocalState())
                            .intValue();
                    if (position != draggingPosition)
                    {
                        View targetDropLocation = draggingPosition < position ? (View) view
                                .getTag(R.id.mr_dnd_drop_location_bottom)
                                : (View) view
                                        .getTag(R.id.mr_dnd_drop_location_top);
                        // Collapse is deferred, so the gap stays until another row is entered or
                        // the drag ends.
                        dndListener.queueDropTargetsForCollapse(targetDropLocation);
                    }
                    if (dndListener.isDnDScrolling() && draggingPosition == 0)
                    {
                        // stop scrolling if we exit while dragging the top element
                        dropTarget.stopScrolling();
                    }
                }
                break;
            }
            case DragEvent.ACTION_DRAG_LOCATION:
            {
                dropTarget.stopScrolling();
                break;
            }
        }
        // Every case except STARTED and DROP returns false.
        return false;
    }
}
