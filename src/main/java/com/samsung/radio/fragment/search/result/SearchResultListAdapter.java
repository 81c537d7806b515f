/*
 * Maps each SearchResult to row text and an optional playlist button for the base list adapter.
 * The main title depends on the result type, and only tracks get a subtitle. The extra image view
 * becomes a button that packs the track into an intent for the callback.
 */
package com.samsung.radio.fragment.search.result;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.search.result.SearchResultFactory.ISearchResult;
import com.samsung.radio.model.Artist;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.model.SearchResult.Type;
import com.samsung.radio.model.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class SearchResultListAdapter.
 */

public class SearchResultListAdapter extends AbstractSearchResultList<SearchResult> {
    private static final String LOG_TAG = "SearchResultListAdapter";

    protected ISearchResult mCallback;

    /**
     * Instantiates a new search result list adapter.
     * 
     * @param context the context
     * @param resource the resource
     * @param textViewResourceId the text view resource id
     * @param hasPlayListFeatureOption
     */
    public SearchResultListAdapter(Context context, int resource, int textViewResourceId,
            ISearchResult callback, boolean hasPlayListFeatureOption) {
        super(context, resource, textViewResourceId);

        mCallback = callback;
        // Replaces the feature value that the base class reads when it is built, so the caller's
        // flag decides whether the playlist button can appear.
        this.hasPlayListFeatureOption = hasPlayListFeatureOption;
    }

    /**
     * Instantiates a new search result list adapter.
     * 
     * @param context the context
     * @param hasPlayListFeatureOption
     */
    public SearchResultListAdapter(Context context, ISearchResult callback,
            boolean hasPlayListFeatureOption) {
        // The main title id is the same as this text view id, so the base getView overwrites the
        // text that ArrayAdapter puts there first.
        super(context, R.layout.mr_drawer_search_results_list_item, R.id.mr_text_element);
        mCallback = callback;
        this.hasPlayListFeatureOption = hasPlayListFeatureOption;
    }

    @Override
    protected int getMainTitleResID() {
        return R.id.mr_text_element;
    }

    @Override
    protected String getMainTitle(SearchResult result) {
        // Other types yield null, which the base shows as an empty main title.
        String mainTitle = null;
        if (result.getType() == Type.ARTIST) {
            mainTitle = result.getArtistName();
        } else if (result.getType() == Type.TRACK) {
            mainTitle = result.getTrackTitle();
        } else if (result.getType() == Type.STATION) {
            mainTitle = result.getStationName();
        }

        return mainTitle;
    }

    @Override
    protected int getSubTitleResID() {
        return R.id.mr_sub_text_element;
    }

    @Override
    protected String getSubTitle(SearchResult result) {
        // Non-track results return null, so the base hides the subtitle view.
        String subTitle = null;
        if (result.getType() == Type.TRACK) {
            subTitle = result.getArtistName();
        }

        return subTitle;
    }

    @Override
    protected void initAdditionalView(View parent) {
        // Cached under its own id so recycled rows skip the lookup; it stays hidden until
        // setAdditionalView decides.
        View imageView = parent.findViewById(R.id.mr_searchresult_image);
        if (imageView != null) {
            parent.setTag(R.id.mr_searchresult_image, imageView);
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setAdditionalView(final SearchResult item, View parent) {
        // Relies on initAdditionalView having cached this view, so the row layout must contain it.
        View albumImageView = (View) parent.getTag(R.id.mr_searchresult_image);
        // Reset to hidden first because rows are recycled; a row that last showed a search-seeded
        // track would otherwise keep its button.
        albumImageView.setVisibility(View.GONE);
        if (item.getType() == Type.TRACK && this.hasPlayListFeatureOption
                && "search".equals(item.getSeedId())) {
            albumImageView.setVisibility(View.VISIBLE);
            albumImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured item is rebuilt into a Track with a single artist. The Track is
                    // handed to the callback in an intent rather than started directly.
                    Track tr = new Track();
                    Artist artist = new Artist(item.getArtistId(), item.getArtistName());
                    tr.setTrackId(item.getTrackId());
                    tr.setTrackTitle(item.getTrackTitle());
                    ArrayList<Artist> artistList = new ArrayList<Artist>();
                    artistList.add(artist);
                    tr.setArtists(artistList);
                    Intent intent = new Intent("com.samsung.radio.fragment.search.showplaylist");
                    intent.putExtra("track", tr);
                    mCallback.onSearchResultItemEvent(intent);
                }
            });
        }
    }
}
