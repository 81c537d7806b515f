package com.samsung.radio.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.radio.banner.BannerTipStore;
import com.samsung.radio.cn.R;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.dialog.MaximumGenresReachedDialog;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * List of genres used to change values in the global customization dial. Uses loader callbacks
 * for database calls.
 */
public class CustomizeDialFragment extends MusicRadioBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String LOG_TAG = "CustomizeDialFragment";

    private ListView mGenresList;

    private GenresListAdapter mGenresListAdapter;

    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks;

    /**
     * Upper limit on selected genres; onCreate lowers it to 8 when DisplayPlaylist is supported.
     */
    private int mGenreMAX = 9;

    private MaximumGenresReachedDialog mMaximumGenresReachedDialog; /*
                                                                     * dialog pop up if user tries to
                                                                     * make change after reaching
                                                                     * maximum limit
                                                                     */

    private int mNumGenresSelected; // count on selected genres

    /**
     * Records in onPause whether the max-genres dialog was showing, so onResume can show it again.
     */
    private boolean ismDialogAdded = false;

    /**
     * call back for generes visibility change
     */
    private OnGenreVisibilityListener mCallback;

    /**
     * show loading...pane while waiting for prefetch response
     */
    private static RelativeLayout mLoadingForPrefetch;

    /**
     * genres list's data-holder class.
     */
    public static class GenreInfo {
        String mGenreId;

        String mName;

        boolean mIsVisible;

        /**
         * Visibility as loaded from the database; commitChanges sends only genres where this
         * differs from mIsVisible.
         */
        boolean mOrigIsVisible;

        int _id;

        GenreInfo(int id, String genreId, String name, int isVisible) {
            this._id = id;
            this.mGenreId = genreId;
            this.mName = name;
            // Any nonzero database value counts as visible.
            this.mIsVisible = isVisible != 0;
            this.mOrigIsVisible = this.mIsVisible;
        }

        /**
         * display genre name with case-sensitive issued handled.
         * 
         * @return: Genre name.
         */
        @Override
        public String toString() {
            return ToastHelper.formatCapitalization(mName);
        }
    }

    /**
     * an adapter [specialized] for displaying genres in this component.
     */
    public static class GenresListAdapter extends ArrayAdapter<GenreInfo> {
        final Context mContext;

        final int INVALID_ID = -1;

        /**
         * constructor
         * 
         * @param context
         * @param resource
         * @param textViewResourceId
         * @param objects
         */
        public GenresListAdapter(Context context, int resource, int textViewResourceId,
                List<GenreInfo> objects) {
            super(context, resource, textViewResourceId, objects);
            mContext = context;
        }

        @Override
        public long getItemId(int position) {
            // Out-of-range positions return -1 instead of throwing.
            if (position < 0 || position >= getCount()) {
                return INVALID_ID;
            }

            GenreInfo genre = getItem(position);
            return genre._id;
        }

        @Override
        public boolean hasStableIds() {
            // Stable ids hold because each id is the genre row's database _id.
            return true;
        }

        /**
         * Sets up the UI for an entry in the list of genres.
         * 
         * @param int position of the entry in the list
         * @param convertView a View object in the list that can be reused
         * @param parent the parent to which this view will eventually be added
         * @return View the generated item view
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            bindView(position, v);

            return v;
        }

        /**
         * Binds the data from a genre to the view for a row.
         * 
         * @param position position of the entry in the list
         * @param row view to bind the content to
         */
        private void bindView(int position, View row) {

            GenreInfo item = getItem(position);

            // These will be used to show check boxes and check indicators for selected items
            Drawable selectedIcon = null;
            Drawable selecIndicatorIcon = null;

            TextView text = (TextView) row;

            final float iconWidth = mContext.getResources().getDimension(
                    R.dimen.mr_dial_checkbox_height);
            selecIndicatorIcon = mContext.getResources().getDrawable(R.drawable.check_box_on);
            selectedIcon = mContext.getResources().getDrawable(R.drawable.check_box_off);

            selectedIcon.setBounds(0, 0, (int) iconWidth, (int) iconWidth);
            selecIndicatorIcon.setBounds(0, 0, (int) iconWidth, (int) iconWidth);

            StringBuilder accessibility = new StringBuilder(item.mName).append(", ")
                                                                       .append(mContext.getResources()
                                                                                       .getString(R.string.mr_accessibility_tick_box))
                                                                       .append(", ");

            if (item.mIsVisible) {
                // A visible genre gets the checked icon and the "ticked" accessibility text; the
                // row text alone carries no check state.
                selectedIcon = selecIndicatorIcon;

                text.setContentDescription(accessibility
                                               .append(mContext.getResources()
                                                               .getString(R.string.mr_accessibility_ticked)).toString());
            } else {
                text.setContentDescription(accessibility
                                               .append(mContext.getResources()
                                                               .getString(R.string.mr_accessibility_not_ticked)).toString());
            }

            // show loading..pane when prefetch request is sent.
            if (PreferencesHelper.getBoolean("com.samsung.radio.prefetch.manager.prefetch_is_requesting", false)) {
                // While a prefetch is requesting, icons are dropped and the loading pane is left
                // as it is, so rows cannot show a state that is about to change.
                text.setCompoundDrawables(null, null, null, null);

            } else {
                // if prefetch request is done , hide loading pane
                mLoadingForPrefetch.setVisibility(View.GONE);
                // Place the text and icons in the row view
                text.setCompoundDrawables(null, null, selectedIcon, null);
            }

        }

    }

    /**
     * This interface must be implemented by activities that contain this fragment to allow an
     * interaction in this fragment to be communicated to the activity and potentially other fragments
     * contained in that activity.
     */
    public interface OnGenreVisibilityListener {

        /**
         * display indicator if the display state of a genre is about to be changed
         */
        public void beforeGenreVisibilityToggled();

        /**
         * display indicator after the display state if a genre is successfully changed.
         */
        public void onGenreVisibilityToggled();

        /**
         * display indicator if the display state of a genre is cancelled.
         */
        public void onGenreVisibilityToggleCanceled();

    }

    /**
     * check if parent activity implements an interface for interaction with this fragment.
     * 
     * @param: activity [the parent activity.]
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host activity that does not implement the listener fails here at attach rather
            // than later at commit time.
            mCallback = (OnGenreVisibilityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " +
                                                 OnGenreVisibilityListener.class
                                                         .getSimpleName());
        }
    }

    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoaderCallbacks = this;
        // The loader is started before the view exists; onLoadFinished uses the adapter, which
        // depends on the loader callbacks being delivered after onCreateView.
        getLoaderManager().initLoader(R.id.mr_genres_loader, null, mLoaderCallbacks);

        if(MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.DisplayPlaylist)) {
            // Counted down on every onCreate, so the limit drops from 9 to 8 on a new instance.
            mGenreMAX--;
        }
        // Resets the shared "dialog reached" flag so a stale value from an earlier screen cannot
        // block the dialog.
        PreferencesHelper.putBoolean("com.samsung.radio.MaximumGenresReachedDialog.reached_MAXIMUM_GENRE",
                                  false);
    }

    /**
     * 
     * Called to have the fragment instantiate its user interface .
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            // We have different layouts, and in one of them this fragment's
            return null; // containing frame doesn't exist. The fragment
            // may still be created from its saved state, but there is
            // no reason to try to create its view hierarchy because it
            // won't be displayed. Note this is not needed -- we could
            // just run the code below, where we would create and return
            // the view hierarchy; it would just never be used.
        }

        View v = inflater.inflate(R.layout.mr_fragment_customize_dial, container, false);

        mLoadingForPrefetch = (RelativeLayout) v.findViewById(R.id.mr_customize_dial_loading);
        // Shown until a row is bound with no prefetch running, which hides it in bindView.
        mLoadingForPrefetch.setVisibility(View.VISIBLE);
        // drawer title..
        TextView instructions = (TextView) v.findViewById(R.id.mr_instructions_label);
        String instructionsFmtString = getString(R.string.mr_customize_dial_instructions);
        // The instructions string shows the current limit, for example 8 when DisplayPlaylist is
        // supported.
        String instructionsLabel = String.format(instructionsFmtString, mGenreMAX);
        instructions.setText(instructionsLabel);
        TextView drawerTitle = (TextView) v.findViewById(R.id.mr_drawer_title);
        int iconWidth = (int) getActivity().getResources()
                                           .getDimension(R.dimen.mr_menu_icn_height);

        Drawable customizeIcon = getResources().getDrawable(R.drawable.icn_global_customize);
        customizeIcon.setBounds(0, 0, iconWidth, iconWidth);
        drawerTitle.setCompoundDrawables(customizeIcon, null, null, null);

        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.Capitalization)) {
            // The cast assumes the title text is a plain String and not a styled CharSequence.
            String titleText = (String) drawerTitle.getText();
            titleText = ToastHelper.capitalizeWords(titleText);
            drawerTitle.setText(titleText);
        }

        mGenresListAdapter = new GenresListAdapter(getActivity(),
                R.layout.mr_drawer_customize_dial_menu_list_item, R.id.mr_element_text,
                new ArrayList<GenreInfo>(0));

        // List view of genre options
        mGenresList = (ListView) v.findViewById(R.id.mr_genres_list);
        mGenresList.setAdapter(mGenresListAdapter);

        mGenresList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Make the change
                GenreInfo item = mGenresListAdapter.getItem(position);
                // Only turning a genre on is blocked at the limit; turning one off is always
                // allowed, so the count can drop back under the limit.
                if (!item.mIsVisible && mNumGenresSelected >= mGenreMAX) {
                    // display 'max genres reached' dialog
                    // but not if a prefetch is in progress since we need to put these option
                    // choices on pause. show dialog only if a dialog is not showing
                    if (!PreferencesHelper.getBoolean("com.samsung.radio.prefetch.manager.prefetch_is_requesting", false)
                            && !PreferencesHelper.getBoolean("com.samsung.radio.MaximumGenresReachedDialog.reached_MAXIMUM_GENRE",
                                                                  false)) {

                        mMaximumGenresReachedDialog = new MaximumGenresReachedDialog();
                        mMaximumGenresReachedDialog.show(getFragmentManager(),
                                                         "MaximumGenresReachedDialog");
                    }
                } else {
                    // Changes stay local until onPause commits them; nothing is sent per tap.
                    item.mIsVisible = !item.mIsVisible;
                    if (item.mIsVisible) {
                        mNumGenresSelected++;
                    } else {
                        mNumGenresSelected--;
                    }
                    mGenresListAdapter.notifyDataSetChanged();
                }
            }

        });

        // Any dialog from an earlier view is dropped, so onResume does not show it again for a new
        // view.
        mMaximumGenresReachedDialog = null;


        return v;
    }

    /**
     * When fragment resumed, customize dial tip will be hidden. clear 'reset dial' dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        BannerTipStore.markCustomizeDialTipShown();

        // clear 'reset dial' DialogFragment if visible. DialogFragment is not cleared with fragment
        DialogFragment resetDialDialogFragment = (DialogFragment) getFragmentManager().findFragmentByTag("RESET_DIAL_DIALOG_FRAGMENT_TAG");

        if (resetDialDialogFragment !=  null) {
                // dismissAllowingStateLoss avoids an exception if the fragment state has already
                // been saved.
                resetDialDialogFragment.dismissAllowingStateLoss();
        }

        // Shows the dialog again only if it was showing at the last pause; onPause has already
        // swapped in a fresh instance for this.
        if (mMaximumGenresReachedDialog != null && ismDialogAdded) {
            if (!mMaximumGenresReachedDialog.isAdded()) {
                mMaximumGenresReachedDialog.show(getFragmentManager(),
                                                 "MaximumGenresReachedDialog");

            }
        }
    }

    /**
     * Called when the fragment is no longer resumed. Commits the genre visibility changes, or
     * asks the UI to move to the dial when too many genres are selected.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Commits whenever the count is within the limit, including when nothing changed;
        // commitChanges sends nothing for an empty change list.
        if (mNumGenresSelected <= mGenreMAX) {
            commitChanges();
        } else {
            if(MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.DisplayPlaylist)){
                if (PreferencesHelper.getBoolean("com.samsung.radio.prefetch.manager.prefetch_is_requesting", false)) {
                    Logger.debug(LOG_TAG, "onPause", "Prefetching...");
                    // With more genres selected than allowed during a prefetch, neither a commit
                    // nor a broadcast is sent, and the dialog handling below is skipped.
                    return;
                } else {
                    Intent uiManageIntent = new Intent();
                    // Asks the main page, through a UI-update broadcast, to move to the dial; the
                    // extra marks this fragment as the sender.
                    uiManageIntent.setAction(Intent.ACTION_ATTACH_DATA);
                    uiManageIntent.addCategory("com.samsung.radio.category.UI_UPDATE");
                    uiManageIntent.setData(Uri.parse("radio://com.samsung.radio.main-page/move_to_dial"));
                    uiManageIntent.putExtra("FROM_CUSTOMDIAL", true);
                    // intent to indicate it comes from the customize dial fragment
                    BroadcastHelper.sendWithFlags((Context)mCallback, uiManageIntent);
                }

            }
        }

        if (mMaximumGenresReachedDialog != null) {
            // A dialog that was showing is dismissed and replaced by a new instance, so onResume
            // can show it again without reusing a dismissed fragment.
            ismDialogAdded = mMaximumGenresReachedDialog.isAdded();
            if (ismDialogAdded) {
                mMaximumGenresReachedDialog.dismissAllowingStateLoss();
                mMaximumGenresReachedDialog = new MaximumGenresReachedDialog();
            } else {
                mMaximumGenresReachedDialog = null;
            }
        }
    }

    /**
     * Called when the view previously created by onCreateView has been detached from the fragment.
     */
    @Override
    public void onDestroyView() {

        if (mMaximumGenresReachedDialog != null) {
            mMaximumGenresReachedDialog = null;
        }
        mLoadingForPrefetch = null;
        super.onDestroyView();
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return null;
    }

    /**
     * call to create a loader impl if a loader id is supported in this class
     * 
     * @param id
     * @see{@link LoaderManager}
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            case R.id.mr_genres_loader:
                return createGenresLoader();
            default:
                // Only the genres loader id is handled; any other id is a programming error.
                throw new IllegalArgumentException("loader id not recognized: " + id);
        }
    }

    /**
     * Place a result from finished loader.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        int id = loader.getId();
        switch (id) {
            case R.id.mr_genres_loader:
                // then we just need to update list view
                List<GenreInfo> items = dataAsGenresList(cursor);
                // The adapter is replaced in full with each new cursor, and dataAsGenresList has
                // already recounted the selected genres.
                mGenresListAdapter.clear();
                mGenresListAdapter.addAll(items);
                break;

            default:
                throw new IllegalArgumentException("loader id not recognized: " + id);
        }

    }

    /**
     * Reset loader related data.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        int id = loader.getId();
        switch (id) {
            case R.id.mr_genres_loader:
                // then we just need to clear list view
                mGenresListAdapter.clear();
                // With no data, the loading pane comes back until rows are bound again.
                if (mLoadingForPrefetch != null) {
                    mLoadingForPrefetch.setVisibility(View.VISIBLE);
                }
                break;

            default:
                throw new IllegalArgumentException("loader id not recognized: " + id);
        }

    }

    /**
     * create loader for genres list.
     * 
     * @return
     */
    private Loader<Cursor> createGenresLoader() {
        // The count is reset here and again when the cursor is parsed, so it always matches the
        // latest loaded data.
        mNumGenresSelected = 0;
        return new CursorLoader(
                                       getActivity(),
                                       RadioContract.Genre.getUri(),
                                       null,
                                       "genre_type NOT NULL AND genre_type != 2 AND genre_is_prefethced=1 AND genre_is_hidden=0",
                                       null, "genre_ordinal");

    }

    /**
     * parse raw db result in cursor into a readable format in local.
     * 
     * @param genres_cursor
     * @return
     */
    private List<GenreInfo> dataAsGenresList(Cursor genres_cursor) {
        mNumGenresSelected = 0;
        List<GenreInfo> locals = new ArrayList<GenreInfo>(genres_cursor.getCount());
        // An empty cursor gives an empty list and a count of zero.
        if (genres_cursor.moveToFirst()) {
            do {
                GenreInfo genre = new GenreInfo(
                        genres_cursor.getInt(genres_cursor.getColumnIndex("_id")),
                        genres_cursor.getString(genres_cursor.getColumnIndex("genre_id")),
                        genres_cursor.getString(genres_cursor.getColumnIndex("genre_name")),
                        genres_cursor.getInt(genres_cursor.getColumnIndex("genre_is_visible")));
                if(genre.mIsVisible) mNumGenresSelected++;
                locals.add(genre);

            } while (genres_cursor.moveToNext());
        }

        return locals;
    }

    /**
     * collect the genres whose visibility changed and send hide/unhide requests to the service.
     */
    private void commitChanges() {

        // create list of items that were changed from original
        // visibility by
        // comparing their original with current visibility flag
        ArrayList<String> changed_genre_ids = new ArrayList<String>();
        // This compares against the visibility loaded from the database, so toggling a genre twice
        // sends nothing for it.
        int numGenres = mGenresListAdapter.getCount();

        for (int pos = 0; pos < numGenres; pos++) {
            GenreInfo genre = mGenresListAdapter.getItem(pos);
            if (genre.mOrigIsVisible != genre.mIsVisible) {
                changed_genre_ids.add(genre.mGenreId);
            }
        }

        if (!changed_genre_ids.isEmpty()) {

            // Called only when some genre changed, so the listener sees before and then toggled or
            // canceled once per commit.
            mCallback.beforeGenreVisibilityToggled();

            String[] array_of_hidden_genre_ids = new String[changed_genre_ids.size()];
            for (int pos = 0; pos < array_of_hidden_genre_ids.length; pos++) {
                array_of_hidden_genre_ids[pos] = changed_genre_ids.get(pos);
            }
            // The ids list every genre whose visibility flipped, in both directions, despite the
            // array name.
            if (mMusicRadioServiceHelper.toggleGenreVisibility(mMusicServiceAppID, array_of_hidden_genre_ids)) {
                mCallback.onGenreVisibilityToggled();

                int syncSettings = 2;

                UserInfo userInfo = mMusicRadioServiceHelper.getUser(mMusicServiceAppID);
                Logger.debug(LOG_TAG, "commitChanges", "syncSetting = " + syncSettings);
                // The sync setting is sent only for a user with a region; otherwise the toggle
                // stands without it.
                if (userInfo != null && userInfo.region != null) {
                    mMusicRadioServiceHelper.saveSettings(mMusicServiceAppID, syncSettings);
                }
            } else {
                // do nothing here. service should throw an error for client to handle.
                mCallback.onGenreVisibilityToggleCanceled();
            }
        }
    }

}
