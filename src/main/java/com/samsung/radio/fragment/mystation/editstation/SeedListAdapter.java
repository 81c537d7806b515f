package com.samsung.radio.fragment.mystation.editstation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.samsung.radio.model.Seed;

import java.util.List;

/**
 * <code>Adapter</code> for Seed list Layout used in MyStation
 * 
 */
public class SeedListAdapter extends ArrayAdapter<Seed> {
    private ISeedListAdapter mCallback;

    /**
     * Initialize the <code>SeedListAdapter</code>
     * 
     * @param context
     *            the context of the application
     * @param resource
     *            the layout id the contains the row item
     * @param textViewResourceId
     *            the textview id for the row item
     * @param objects
     *            the list of {@link Seed} to hold
     * @param data
     *            call back interface data for adapter getView()
     */
    public SeedListAdapter(Context context, int resource,
            int textViewResourceId, List<Seed> objects, ISeedListAdapter data) {
        super(context, resource, textViewResourceId, objects);
        mCallback = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (convertView == null) {
            // The remove button is looked up once, when a row is first inflated, and stored as a
            // tag keyed by its own resource id. Recycled rows reuse that tag without calling
            // findViewById again.
            final int resID = mCallback.getListItemRemoveBtnResID();
            view.setTag(resID, view.findViewById(resID));
        }
        bindView(position, view);
        return view;

    }

    // bind the remove button of the row
    private void bindView(final int position, View view) {
        final int resID = mCallback.getListItemRemoveBtnResID();
        View mRemoveImgBtn = (View) view.getTag(resID);
        // The listener reads the item at click time by position, so it follows whatever sits at
        // that row when the click happens.
        mRemoveImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Seed selectedSeed = getItem(position);
                mCallback.removeArtistSeed(selectedSeed);
            }
        });

        // The last remaining seed cannot be removed: the button is shown only while the list holds
        // two or more seeds.
        if (getCount() > 1) {
            mRemoveImgBtn.setVisibility(View.VISIBLE);
        } else {
            mRemoveImgBtn.setVisibility(View.GONE);
        }
    }

}
