/*
 * Exposes the drag-and-drop enablement and reorder auto-commit flags that a playlist adapter reads
 * and toggles.
 */
package com.samsung.radio.fragment.playlist;

public interface IPlaylistBase {

    public boolean isListRowDragAndDropEnabled();

    public void setListRowDragAndDropEnabled(boolean b);

    public boolean getReorderAutoCommit();

    public void setReorderAutoCommit(boolean b);
}
