/*
 * Builds the controller for the search screen's tabs. When the artist-only station feature is on,
 * it returns a single-tab controller. Otherwise it builds three tab items keyed by display order
 * and wraps them in a composable controller, falling back to the single tab if that array is null
 * or empty. Every path passes the same Handler, loader id and ISearchTab listener through, and
 * each tab item reports clicks back to that listener. The application context is kept in a static
 * field that makeSearchTab sets before getOrderArray reads it.
 */
package com.samsung.radio.fragment.search.tab;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.search.SearchConst;
import com.samsung.radio.fragment.search.tab.items.AllSearchTab;
import com.samsung.radio.fragment.search.tab.items.ArtistSearchTab;
import com.samsung.radio.fragment.search.tab.items.SearchTabItem;
import com.samsung.radio.fragment.search.tab.items.StationSearchTab;
import com.samsung.radio.fragment.search.tab.items.TrackSearchTab;
import com.samsung.radio.util.Logger;

public class SearchTabFactory implements SearchConst {
    private static final String LOG_TAG = "SearchTabFactory";

    /**
     * Overwritten on every makeSearchTab call, and getOrderArray depends on it already being set.
     * Keeping the application context here stops this static field from holding an Activity.
     */
    private static Context mContext = null;
    public interface ISearchTab {
        public  void startSearchLoader(SearchResultType type, String word);
    }

    public static AbstractSearchTab makeSearchTab(Context context, Handler callback, int loaderId, ISearchTab listener) {
        mContext = context.getApplicationContext();
        AbstractSearchTab instance = null;

        if(MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStationOnlyArtist)) {
            Logger.debug(LOG_TAG, "SearchTabFactory", "make Single Tab Instance");
            instance = new SearchSingleTab(mContext, callback, loaderId, listener);
        } else {
            Logger.debug(LOG_TAG, "SearchTabFactory", "make multi Tab Instance");
            SparseArray<SearchTabItem> orderArray = getOrderArray(listener);
            if(orderArray != null && orderArray.size() > 0) {
                instance = new SearchComposibleTab(mContext, orderArray, callback, loaderId, listener);
            } else {
                instance = new SearchSingleTab(mContext, callback, loaderId, listener);
            }

        }

        return instance;
    }

    /**
     * Keys equal the order passed to each tab, 0 to 2. With the promotion feature the order is
     * track, artist, station; otherwise it is all, artist, track.
     */
    private static SparseArray<SearchTabItem> getOrderArray(ISearchTab listener) {
        SparseArray<SearchTabItem> orderArray = new SparseArray<SearchTabItem>();
        if (orderArray != null) {
            if(MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStationPlusWithPromotion)){
                orderArray.put(0, new TrackSearchTab(mContext,0, listener));
                orderArray.put(1, new ArtistSearchTab(mContext,1, listener));
                orderArray.put(2, new StationSearchTab(mContext,2, listener));
            } else {
                orderArray.put(0, new AllSearchTab(mContext,0, listener));
                orderArray.put(1, new ArtistSearchTab(mContext,1, listener));
                orderArray.put(2, new TrackSearchTab(mContext,2, listener));
            }
        }
        return orderArray;
    }
}
