package com.samsung.radio.fragment.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.model.Station;

/**
 * Callbacks the search UI uses to reach its hosting fragment; it also inherits the search
 * constants.
 */
public interface ISearchFragment extends SearchConst {

    /**
     * Modifies the guide view.
     */
    void modifyGuideView(View view);

    /**
     * Returns app id
     */
    public int getAppID();

    /**
     * When search text input passes the threshold,
     * if this function returns true, autocomplete will NOT launch
     */
    public boolean shouldBlockAutoComplete();

    /**
     * Called when item in search result list is selected.
     * @param searchResult the selected search result
     */
    public void searchResultItemClick(SearchResult searchResult,
                                                                AdapterView<?> adapter, View view,
                                                                int position, long id);

    /**
     * Shows or hides the loading indicator.
     */
    public void showLoading(boolean search);

    /**
     * called when new station is created
     * @param station
     */
    public void onNewMyStationCreated(Station station, boolean isVideo);

    /**
     * called when user clicked an item inside the dropdown menu  in the result item
     * @param data
     */
    public void onSearchResultItemIconEvent(Intent data);

    /**
     * search field cursor visibility is changed.
     * @param visible cursor visibility
     */
    public void onSearchCursorVisiblityChanged(boolean visible);

    /**
     * shows/ mutes/ hides banners of the type specified
     * @param  banner variable of the type specified
     */
    public void showBanner(MusicRadioConstants.Banner banner);

    /**
     * determines if there is a search result to show thumbnail in Track,Artist,Station list type search icon
     * @return as explained above
     */
    public boolean hasThumbNailImgInList();

    /**
     *
     * @return true if the input method is currently shown, otherwise false
     */
    public boolean isInputMethodShown();

}
