package com.samsung.radio.fragment.mystation;

import android.os.Bundle;
import android.view.View;

import com.samsung.radio.fragment.OnMyStationsModifiedListener;

/**
 * This interface defines the callback actions for managing my stations.
 */
public interface IManageMyStations {

    /**
     * Provide the long click position.
     *
     * @return the long click position.
     */
    int getLongClickPosition();

    /**
     * Called when a list row in the menu is clicked.
     *
     * @param position the position in the list view of the entry that was clicked.
     */
    void onItemClick(int position);

    /**
     * Called when a list row in the menu is long clicked.
     *
     * @param view the view that was clicked.
     * @param position the position in the list view of the entry that was long clicked.
     * @return true to indicate the action was handled, false to indicate it was not.
     */
    boolean onItemLongClick(View view, int position);

    /**
     * Show the station rename components.
     *
     * @param fragmentView the fragment view to use.
     * @param inputName the station name.
     * @param stationType the station type.
     */
    void showStationRenameComponents(View fragmentView, String inputName, String stationType);

    /**
     * Show edit station.
     *
     * @param saveInstanceState the data for editing the station.
     */
    void showEditStation(Bundle saveInstanceState);

    /**
     * Show view station details.
     *
     * @param bundle the data for the station details.
     */
    void showViewStationDetails(Bundle bundle);

    /**
     * Get the OnMyStationsModifiedListener instance.
     *
     * @return the OnMyStationsModifiedListener instance.
     */
    OnMyStationsModifiedListener getOnMyStationsModifiedListener();
    
    /**
     * Show customize dial settings.
     *
     * @param bundle the data for the dial settings.
     */
    void showCustomizeDialSetting(Bundle bundle);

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
     * Mark list of stations for offline use
     * 
     * @param nameList
     */
    public void markOfflineStation(String[] nameList);

	/**
	 * Remove list of station from offline
	 * 
	 * @param nameList
	 */
	public void unmarkOfflineStation(String[] nameList);
}
