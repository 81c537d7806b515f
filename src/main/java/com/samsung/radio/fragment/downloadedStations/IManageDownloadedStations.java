package com.samsung.radio.fragment.downloadedStations;

import android.view.View;

import com.samsung.radio.fragment.OnMyStationsModifiedListener;

/**
 * This interface defines the callback actions for managing the downloaded stations.
 */
public interface IManageDownloadedStations {

    /**
     * Provide the long click position.
     *
     * @return the long click position.
     */
    int getLongClickPosition();

    /**
     * Called when a list row is clicked.
     *
     * @param position the position in the list view of the entry that was clicked.
     */
    void onItemClick(int position);

    /**
     * Called when a list row is long clicked.
     *
     * @param view the view that was clicked.
     * @param position the position in the list view of the entry that was long clicked.
     * @return true to indicate the action was handled, false to indicate it was not.
     */
    boolean onItemLongClick(View view, int position);

    /**
     * Get the OnMyStationsModifiedListener instance.
     *
     * @return the OnMyStationsModifiedListener instance.
     */
    OnMyStationsModifiedListener getOnMyStationsModifiedListener();

    /**
     * Get if list row drag and drop is enabled.
     *
     * @return a value of true if list row dragging is enabled or false if not.
     */
    boolean isListRowDragAndDropEnabled();

    /**
     * Get if list reordering should be automatically committed.
     *
     * @return a value of true if reordering is committed automatically or false if not.
     */
    boolean getReorderAutoCommit();

    /**
     * Remove the given stations from the downloaded stations.
     *
     * @param selectedStations station ids
     */
    void removeFromDownloadedStations(String[] selectedStations);
}
