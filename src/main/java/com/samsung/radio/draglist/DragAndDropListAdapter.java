package com.samsung.radio.draglist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.samsung.radio.view.DragScrollListener;

import java.util.List;

public abstract class DragAndDropListAdapter<T> extends ArrayAdapter<T>
{
    protected Context mContext;
    protected DragAndDropListener mDndListener;
    protected DragScrollListener mDropTarget;

    public DragAndDropListAdapter(Context context, int resource,
            int textViewResourceId, List<T> objects,
            DragAndDropListener dragAndDropListener,
            DragScrollListener dragScrollListener)
    {
        super(context, resource, textViewResourceId, objects);
        mContext = context;
        mDndListener = dragAndDropListener;
        mDropTarget = dragScrollListener;
    }

    /**
     * Inflates a list row and caches its context menu, drag handle and row
     * views as tags for future reference.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        View rowView = super.getView(position, view, parent);

        // Tags are cached only on freshly inflated rows; recycled rows keep the tags they already
        // have.
        if (view == null)
        {
            initializeListRow(rowView);
            rowView.setTag(getListRowContextMenuID(),
                    rowView.findViewById(getListRowContextMenuID()));
            rowView.setTag(getListRowDragHandleID(),
                    rowView.findViewById(getListRowDragHandleID()));
            rowView.setTag(getListRowViewID(),
                    rowView.findViewById(getListRowViewID()));
        }

        bindListRowView(position, rowView);
        handleDndView(rowView, position);
        return rowView;
    }

    private void handleDndView(View rowView, int position)
    {
        View dragHandle = (View) rowView
                .getTag(getListRowDragHandleID());

        final View dragListView = (View) rowView.getTag(getListRowViewID());
        View dragContextItemsLayout = (View) rowView
                .getTag(getListRowContextMenuID());

        if (isListRowDragAndDropEnabled())
        {
            // The inner check repeats this condition, so the long-clicked row always takes the
            // else branch and shows the drag handle.
            if (getReorderAutoCommit()
                    && position != getLongClickPosition())
            {
                // reorder is committed immediately: show the context menu
                // instead of the drag handle
                if (position != getLongClickPosition())
                {
                    if (dragHandle != null)
                    {
                        dragHandle.setVisibility(View.GONE);
                    }

                    if (dragContextItemsLayout != null)
                    {
                        dragContextItemsLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            else
            {
                if (dragHandle != null)
                {
                    dragHandle.setVisibility(View.VISIBLE);
                }
                if (dragContextItemsLayout != null)
                {
                    dragContextItemsLayout.setVisibility(View.GONE);
                }
            }

            if (dragHandle != null)
            {
                if (dragListView != null)
                {
                    // A new listener is attached on every bind because the position changes when
                    // the row view is recycled.
                    dragHandle.setOnTouchListener(new RowDragStarter(
                            dragListView, position));
                }
            }

            // The drop listener is attached to every row, not just the dragged one, so each row
            // can act as a drop target.
            rowView.setOnDragListener(new DragEventListener(mContext,
                    mDndListener, mDropTarget, getDefaultItemHeight()));

            // mDropTarget must not be null when drag and drop is enabled, or this call throws.
            if (mDropTarget.isScrollingDuringDnD())
            {
                // Rows rebound during a drag scroll are reported visible so the scroll listener
                // can track them.
                mDropTarget.onDnDScrollChildVisibilityChanged(rowView, View.VISIBLE);
            }
        }
        else
        {
            if (dragContextItemsLayout != null)
            {
                dragContextItemsLayout.setVisibility(View.VISIBLE);
            }
            if (dragHandle != null)
            {
                dragHandle.setVisibility(View.GONE);
                // The touch listener is cleared so a recycled row cannot start a drag when drag
                // and drop is disabled.
                dragHandle.setOnTouchListener(null);
            }
        }
    }

    /**
     * Initialize list row
     */
    abstract protected void initializeListRow(View view);

    /**
     * Bind list row view, common works such as binding data should do
     */
    abstract protected void bindListRowView(int position, View view);

    /**
     * Get resource id of the dnd drag handle in a list row
     * 
     * @return resource id of the dnd drag handle in a list row
     */
    abstract protected int getListRowDragHandleID();

    /**
     * Get resource id of the context menu in a list row
     * 
     * @return resource id of the context menu in a list row
     */
    abstract protected int getListRowContextMenuID();

    /**
     * Get resource id of View locating in row which is visible and draggable
     * area
     * 
     * @return resource id of View locating in row which is visible and draggable
     *         area
     */
    abstract protected int getListRowViewID();

    /**
     * Whether reordering is committed immediately, depending on the derived class
     */
    abstract protected boolean getReorderAutoCommit();

    /**
     * Get long clicked position depends from derived class implementation
     * 
     * @return long clicked position
     */
    abstract protected int getLongClickPosition();

    /**
     * Whether enable drag and drop list row
     * 
     * @return whether enable drag and drop list row
     */
    abstract protected boolean isListRowDragAndDropEnabled();

    /**
     * Get default item height depends from derived class implementation
     * 
     * @return default item height
     */
    protected abstract int getDefaultItemHeight();
}
