/*
 * Callbacks for a drag-and-drop reorder: the drop with both positions, then the end.
 */
package com.samsung.radio.view;

public interface DragAndDropListener {
    public void onDnDActionDrop(int fromPosition, int toPosition);
    public void onDnDActionEnd(int position);
}
