package com.samsung.radio.fragment.search.result;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.search.SearchConst;

/**
 * The Class AbstractSearchResultList.
 * 
 * @param <T> the generic type
 */
public abstract class AbstractSearchResultList<T> extends ArrayAdapter<T> implements SearchConst {

    /**
     * Instantiates a new abstract search result list.
     * 
     * @param context the context
     * @param resource the resource
     * @param textViewResourceId the text view resource id
     */
    public AbstractSearchResultList(Context context, int resource, int textViewResourceId) {
        // Rows are inflated from this layout resource, and the TextView with textViewResourceId
        // receives the default item text.
        super(context, resource, textViewResourceId);

        // The application context is kept so that an adapter kept alive by a long-lived manager
        // does not hold an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        View convertedView = super.getView(position, convertView, parentView);

        // A null convertView means a freshly inflated row, so the child lookups are cached as tags
        // once and reused when the row is recycled.
        if (convertView == null) {
            TextView mainTitleText = (TextView) convertedView.findViewById(getMainTitleResID());
            if (mainTitleText != null) {
                convertedView.setTag(getMainTitleResID(), mainTitleText);
            }

            TextView subTitleText = (TextView) convertedView.findViewById(getSubTitleResID());
            if (subTitleText != null) {
                convertedView.setTag(getSubTitleResID(), subTitleText);
            }

            initAdditionalView(convertedView);
        }

        T item = getItem(position);

        // The tag is null when the row layout has no view with this id, and the main title is then
        // skipped.
        TextView mainTextView = (TextView) convertedView.getTag(getMainTitleResID());
        if (mainTextView != null) {
            String mainTitle = getMainTitle(item);
            mainTextView.setVisibility(View.VISIBLE);
            // The text is cleared on an empty title so a recycled row never keeps the previous
            // item's title.
            if (!TextUtils.isEmpty(mainTitle)) {
                mainTextView.setText(mainTitle);
            } else {
                mainTextView.setText("");
            }
        }

        TextView subTextView = (TextView) convertedView.getTag(getSubTitleResID());
        if (subTextView != null) {
            String subTitle = getSubTitle(item);
            // An empty subtitle hides the view, so rows without one collapse to the main title
            // only.
            if (TextUtils.isEmpty(subTitle)) {
                subTextView.setVisibility(View.GONE);
            } else {
                subTextView.setVisibility(View.VISIBLE);
                subTextView.setText(subTitle);
            }
        }

        // Subclasses run last and may overwrite anything set above for this item.
        setAdditionalView(item, convertedView);

        return convertedView;
    }

    /**
     * Initialize additional view.
     */
    protected abstract void initAdditionalView(View parent);

    /**
     * Sets the additional view.
     */
    protected abstract void setAdditionalView(T item, View parent);

    /**
     * Gets the main title resid.
     * 
     * @return the main title resid
     */
    protected abstract int getMainTitleResID();

    /**
     * Gets the main title.
     * 
     * @param item the item
     * @return the main title
     */
    protected abstract String getMainTitle(T item);

    /**
     * Gets the sub title resid.
     * 
     * @return the sub title resid
     */
    protected abstract int getSubTitleResID();

    /**
     * Gets the sub title.
     * 
     * @param item the item
     * @return the sub title
     */    
    protected abstract String getSubTitle(T item);

    /** The context. */
    protected Context mContext;
    
    /**
     * This is read from the feature once at construction, and subclass constructors may overwrite
     * it with the value they were given.
     */
    protected boolean hasPlayListFeatureOption = MusicRadioFeature.getInstance()
            .isFeatureSupported(MusicRadioFeature.RadioFeature.DisplayPlaylist);

}
