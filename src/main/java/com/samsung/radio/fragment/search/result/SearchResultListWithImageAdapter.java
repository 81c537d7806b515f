package com.samsung.radio.fragment.search.result;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.search.result.SearchResultFactory.ISearchResult;
import com.samsung.radio.fragment.search.result.thumb.SearchThumbnailManager;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.model.SearchResult.Type;
import com.samsung.radio.util.Logger;

/**
 * The same adapter with a thumbnail image per row, loaded through the shared thumbnail manager.
 */
public class SearchResultListWithImageAdapter extends SearchResultListAdapter {

    private static final String LOG_TAG = "SearchResultListWithImageAdapter";
    private SearchThumbnailManager mThumbManager;

    /**
     * Instantiates a new search result list with image adapter.
     * 
     * @param context the context
     * @param callback the callback
     * @param hasPlayListFeatureOption the has play list feature option
     */
    public SearchResultListWithImageAdapter(Context context, ISearchResult callback,
            boolean hasPlayListFeatureOption) {
        // The image row layout is used in place of the default one.
        super(context, R.layout.mr_drawer_search_results_list_item_withimage, R.id.mr_text_element,
                callback, hasPlayListFeatureOption);
        mThumbManager = SearchThumbnailManager.getInstance(context);
    }

    /**
     * Instantiates a new search result list with image adapter.
     * 
     * @param context the context
     * @param resource the resource
     * @param textViewResourceId the text view resource id
     * @param callback the callback
     * @param hasPlayListFeatureOption the has play list feature option
     */
    public SearchResultListWithImageAdapter(Context context, int resource, int textViewResourceId,
            ISearchResult callback, boolean hasPlayListFeatureOption) {
        super(context, resource, textViewResourceId, callback, hasPlayListFeatureOption);
        mThumbManager = SearchThumbnailManager.getInstance(context);
    }

    @Override
    protected void initAdditionalView(View parent) {
        super.initAdditionalView(parent);
        ImageView imageView = (ImageView) parent.findViewById(R.id.mr_search_result_list_item_img_zone);
        if (imageView != null) {
            parent.setTag(R.id.mr_search_result_list_item_img_zone, imageView);
            // The image stays hidden until setAdditionalView decides the item has a thumbnail.
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setAdditionalView(SearchResult item, View parent) {
        // A null item returns before the superclass would dereference it, so the playlist button
        // is also left unset.
        if (item == null) {
            Logger.error(LOG_TAG, "setAdditionalView", "Item is null");
            return;
        }
        
        super.setAdditionalView(item, parent);

        ImageView imageView = (ImageView) parent
                .getTag(R.id.mr_search_result_list_item_img_zone);
        if (imageView != null) {
            // Autocomplete suggestions and stations never show a thumbnail, and the match on the
            // source is case-insensitive.
            if ("autoComplete".equalsIgnoreCase(item.getSeedId())
                    || item.getType() == Type.STATION || item == null) {
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                // The image view is passed to the manager, which fills it when the thumbnail is
                // ready and then triggers the delayed list refresh.
                mThumbManager.loadThumbnail(item, imageView);
            }
        }
    }
}
