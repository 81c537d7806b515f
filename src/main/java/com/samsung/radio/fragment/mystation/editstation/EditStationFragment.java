/*
 * Drives the edit-station screen: it loads one station by the ID given under STATION_ID_KEY in the
 * arguments, shows its title and description above a list of its seeds, and lets the user rename
 * the station or add and remove seeds. Seed additions and removals are sent by restarting loaders
 * run through EditSearchLoaderCallbacks, with the station and the seed in a Bundle. Renames go to
 * the music radio service, and the reply comes back through onServiceResult, which also forwards
 * some results to the loader callbacks and passes the rest to the superclass. The inherited search
 * box switches the view between the seed list and search results, and a picked artist or track
 * result becomes a new seed after duplicate and six-seed checks. Shared flags such as
 * isRenameTextViewFocused tie focus, touch handling and a keyboard-polling thread together so the
 * right soft keyboard is shown.
 */
package com.samsung.radio.fragment.mystation.editstation;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.dialog.DuplicateStationNameDialog;
import com.samsung.radio.fragment.dialog.ErrorDialog;
import com.samsung.radio.fragment.dialog.MaximumSeedReachDialog;
import com.samsung.radio.fragment.search.SearchConst;
import com.samsung.radio.fragment.search.SearchFragment;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.model.Seed;
import com.samsung.radio.model.Station;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.view.widget.SoftKeyboardAwareEditText;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Edit Station screen
 */
public class EditStationFragment extends SearchFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, MusicRadioConstants,
        IEditSearchLoaderCallback, ISeedListAdapter {

    private final static String LOG_TAG = "EditStationFragment";

    /**
     * This station should be the one taken from keyword "STATION_ID_KEY" in the
     * argument bundle. If there is no such Id, do not do any station related
     * operations
     */
    private Station mStation = null;

    /**
     * Adapter providing the seeds to the seed ListView
     */
    private ArrayAdapter<Seed> mSeedsAdapter;

    /** Station ID inside the Bundle argument for creating this fragment */
    private String mStationId = null;

    /** Button that clears the rename text box */
    private View mRenameCancelBtn;
    /** container of the station rename controls */
    private View mRenameContainer;
    /** ui element to show {@link #mStation} title */
    private TextView mStationNameTxt;
    /**
     * Holds the title text and edit icon; it is hidden while the rename box is open and faded back
     * in when the rename box closes.
     */
    private LinearLayout mStationNameLayout;
    /**
     * Clicking this icon opens the rename box prefilled with the current title; its touches are
     * also routed through onTouch.
     */
    private ImageView mStationNameEditIcon;
    /** rename-station text box */
    private SoftKeyboardAwareEditText mRenameTxt;
    /** list of the station seeds */
    private ListView mSeedsList;
    /** ui element to show {@link #mStation} description */
    private TextView mStationDescription;
    /**
     * Footer of the seed list that holds the description text; it is inflated only when the
     * arguments carry STATION_ID_KEY, and setupListeners attaches a touch listener to it, so that
     * key must be present.
     */
    private View mStationDescriptionContainer;

    /**
     * Mirrors the rename box's focus as reported by its focus listener; onTouch, onResume and
     * mKeyPadHandler use it to decide whether the rename keyboard or the search keypad belongs on
     * screen.
     */
    private boolean isRenameTextViewFocused = false;

    /**
     * Becomes true once the station loader has delivered its result; a missing cursor row still
     * sets it, but a row that fails to become a Station does not. Exposed through isInitialized().
     */
    private boolean isInitialized = false;
    /**
     * Set when the edit icon opens the rename box, so the text change caused by prefilling the
     * title shows no length toast; the rename watcher resets it after every change, so only the
     * first change after the click is silent.
     */
    private boolean mIsRenameStationClicked = false;

    /**
     * Runs the seed loaders (load, add, remove) and also receives the service results for request
     * types 209 and 210 forwarded from onServiceResult.
     */
    private EditSearchLoaderCallbacks mEditSearchLoaderCallbacks;

    /**
     * A station may hold at most this many seeds; searchResultItemClick refuses to add one once
     * the seed adapter already holds six.
     */
    private static final int MAX_SEEDS = 6;
    /**
     * Non-null while the maximum-seed dialog is showing; this keeps a second dialog from being
     * stacked on top, and the dialog's OK button resets it.
     */
    private MaximumSeedReachDialog mMaximumSeedReachDialog;
    /**
     * Current keyboard-polling thread started by forceShowKeypad; a new request signals the old
     * one to stop before replacing it.
     */
    private KeyPadVerifyCmd mKeyPadVerifyCmd;

    /**
     * Upper bound on a station name; the rename box accepts one extra character so the watcher can
     * detect the overflow and warn.
     */
    private static final int MAX_RENAME_STATION_LENGTH = 50;

    /**
     * Builds the loader callbacks with this fragment as both the search loader callback and the
     * seed list host, and starts the seed loader with the whole argument Bundle when it carries a
     * station ID. getArguments() must be non-null here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        mEditSearchLoaderCallbacks = new EditSearchLoaderCallbacks(getActivity()
                .getApplicationContext(), this, this, mMusicRadioServiceHelper);

        if (args.containsKey("STATION_ID_KEY")) {
            getLoaderManager().initLoader(R.id.mr_personal_station_artist_seeds_loader, args,
                    mEditSearchLoaderCallbacks);
        }

        // Resets per-instance state, so a recreated fragment starts with no dialog tracked and not
        // yet initialized.
        mMaximumSeedReachDialog = null;

        this.isInitialized = false;
    }

    /**
     * Builds the views on top of the superclass layout, wires the rename box, attaches the
     * description footer and the seed adapter, and starts the station loader; it returns null when
     * there is no container to attach to.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = null;
        if (container == null) {
            return v;
        }
        v = super.onCreateView(inflater, container, savedInstanceState);

        mStationNameTxt = (TextView) v.findViewById(R.id.mr_station_name_content);
        mStationNameLayout = (LinearLayout) v.findViewById(R.id.mr_station_name_content_layout);
        mStationNameEditIcon = (ImageView) v
                .findViewById(R.id.mr_station_name_content_edit_image);
        mStationNameTxt.setSelected(true);

        mRenameContainer = v.findViewById(R.id.mr_rename_station_container);
        // Search results start hidden; the seed list is the initial view.
        showSearchResultView(false);

        mRenameTxt = ((SoftKeyboardAwareEditText) v.findViewById(R.id.mr_rename_text));
        mRenameTxt.setPrivateImeOptions("disableEmoticonInput=true");
        // The length filter allows 51 characters rather than 50 so the watcher below sees the
        // overflow and can warn before removing the extra character; the emoji filter rejects any
        // insertion containing surrogate characters.
        mRenameTxt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(
                MAX_RENAME_STATION_LENGTH + 1), getEditTextFilterEmoji()});

        mRenameTxt.addTextChangedListener(new TextWatcher() {

            // Start offset of the pending change, recorded in beforeTextChanged so
            // afterTextChanged knows which character to remove on overflow.
            int beforeCount = 0;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the box holds text.
                if (s.length() == 0) {
                    mRenameCancelBtn.setVisibility(View.GONE);
                } else {
                    mRenameCancelBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeCount = start;
            }

            @Override
            public void afterTextChanged(Editable s) {
                Context context = MusicRadioApp.getAppContext().getApplicationContext();
                // Only exceeding 50 characters counts as overflow here, so typing the 51st
                // character triggers the warning and deletion.
                if ((s.toString().length() > MAX_RENAME_STATION_LENGTH) && (context != null)) {
                    String msg = String.format(
                            context.getString(R.string.mr_up_to_characters_available),
                            MAX_RENAME_STATION_LENGTH);

                    if (!mIsRenameStationClicked) {
                        ToastHelper.showToast(context, msg, Toast.LENGTH_SHORT);
                    }
                    // Removes the single character at the start of the change. Example: with 50
                    // characters and the cursor at the end, typing one more gives start 50 and
                    // length 51, so delete(50, 51) removes exactly the typed character.
                    s.delete(beforeCount, beforeCount + 1);
                }
                mIsRenameStationClicked = false;
            }
        });
        // Show paste menu
        mRenameTxt.setLongClickable(true);

        mRenameCancelBtn = v.findViewById(R.id.mr_rename_cancel_button);

        mSeedsList = (ListView) v.findViewById(R.id.mr_seeds_list);

        // get station description when receiving bundle
        Bundle args = this.getArguments();
        // The station ID and the description footer both come only from the arguments; without the
        // key, neither the station loader nor the footer is set up.
        if (args.containsKey("STATION_ID_KEY")) {
            mStationId = args.getString("STATION_ID_KEY");
            mStationDescriptionContainer = inflater.inflate(
                    R.layout.mr_drawer_station_description, mSeedsList, false);
            mStationDescription = (TextView) mStationDescriptionContainer
                    .findViewById(R.id.mr_station_description);
            mSeedsList.addFooterView(mStationDescriptionContainer, null, false);
        }

        // The station loader queries by the ID read just above; its result arrives in
        // onLoadFinished.
        if (mStationId != null) {
            getLoaderManager().initLoader(R.id.mr_edit_station_loader, null, this);
        }

        TextView fakeSearchHint = (TextView) v.findViewById(R.id.mr_fake_search_hint);
        fakeSearchHint.setSelected(true);
        MusicRadioFeature feature = MusicRadioFeature.getInstance();
        // In the artist-only configuration, the search hint asks for a new seed instead of showing
        // the default hint.
        if (feature.isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStationOnlyArtist)) {
            fakeSearchHint.setText(R.string.mr_add_new_seed_hint);
        }
        // Starts empty; the seed loader callbacks fill it through getSeedListAdapter.
        mSeedsAdapter = new SeedListAdapter(getActivity(),
                R.layout.mr_drawer_edit_station_artist_seed_list_item, R.id.mr_text_element,
                new ArrayList<Seed>(0), this);
        mSeedsList.setAdapter(mSeedsAdapter);

        // Must run after every view field above is assigned, since it attaches listeners to them.
        setupListeners();

        // Starting state: seed list shown, search results hidden, keyboard closed and search focus
        // cleared.
        showArtistSearchComponents(false, true);


        // Set a touch listener that will clear focus from the station rename text view.
        v.findViewById(R.id.mr_drawer_title).setOnTouchListener(this);
        // Set a touch listener that will clear focus from the station rename text view.
        v.findViewById(R.id.mr_seeds_title).setOnTouchListener(this);


        return v;
    }

    /**
     * Only the station loader uses this callback, so the id and args are ignored and the loader
     * always queries by mStationId.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return RadioContract.Stations.createStationLoader(getActivity(), mStationId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // This fragment is the callback only for the station loader; the id check keeps any other
        // loader's cursor away from the views.
        if (loader.getId() == R.id.mr_edit_station_loader) {
            if ((null != cursor) && cursor.moveToFirst()) {
                // Reads only the first row; if the row cannot be turned into a station, the method
                // returns before marking the fragment initialized.
                mStation = Station.fromCursor(cursor);
                if (null == mStation) {
                    Logger.error(LOG_TAG, "onLoadFinished",
                            "station is not exist!");
                    return;
                }
                mStationNameTxt.setText(mStation.getStationTitle());

                //  title text view for Accessibility support
                String title = mStation.getStationTitle();
                String suffix = getActivity().getApplicationContext().getString(
                        R.string.mr_accessibility_edit_station_name);
                // The content description is the title followed by the localized edit-name suffix,
                // so accessibility services announce that the title can be edited.
                String tvContentDescription = title + suffix;
                mStationNameTxt.setContentDescription(tvContentDescription);

                MusicRadioFeature feature = MusicRadioFeature.getInstance();
                // Artist-only builds show a fixed seed explanation instead of the station's own
                // description.
                if (feature.isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStationOnlyArtist)) {
                    mStationDescription.setText(R.string.mr_edit_station_seed_description);
                } else {
                    mStationDescription.setText(mStation.getDescription());
                }
            } else {
                Logger.error(LOG_TAG, "onLoadFinished",
                        "cursor is null or move to first is failed!");
            }

            // set initialized flag
            this.isInitialized = true;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Logger.info(LOG_TAG, "onLoaderReset", "loader reset - " + loader.getId());
    }

    /**
     * Attaches the touch, click, keyboard, focus, editor-action and search-text listeners; it
     * relies on onCreateView having assigned every view, including the description footer.
     */
    private void setupListeners() {
        mSeedsList.setOnTouchListener(this);

        mStationNameTxt.setOnTouchListener(this);
        mStationNameEditIcon.setOnTouchListener(this);
        mStationDescriptionContainer.setOnTouchListener(this);

        mStationNameEditIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Open the rename components for the current station.
                if (mStation != null) {
                    // Marks the next text change as programmatic, so the watcher does not toast
                    // while the current title is filled in.
                    mIsRenameStationClicked = true;
                    showStationRenameComponents(mStation.getStationTitle());
                }
            }
        });
        /*
         * Add a SoftKeyboardListener to the rename EditText TextView that we
         * can use to determine when the soft keyboard is dismissed.
         */
        this.mRenameTxt.setOnSoftKeyboardListener(new SoftKeyboardAwareEditText.SoftKeyboardListener() {

            @Override
            public void onDismissed() {
                // Dismissing the keyboard closes the rename box, which also clears its focus.
                onSoftKeyboardHidden();
                showKeypad(false);
            }
        });

        this.mRenameTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus, whether through onTouch, the Done action or the keyboard closing,
                // collapses the rename box back to the title.
                if (!hasFocus) {
                    dismissStationRenameComponents();
                }
                isRenameTextViewFocused = hasFocus;
                Logger.debug(LOG_TAG, "onFocusChange", "Rename Focus ("
                        + isRenameTextViewFocused + ")");
            }
        });

        /*
         * Set a EditorActionListener on the station rename TextView.
         */
        this.mRenameTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the Done action is consumed; returning false for other actions leaves them
                // to the default editor handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // entered name
                    String renamedText = textView.getText().toString().trim();
                    // name before the edit
                    String originalName = (String) textView
                            .getTag(R.id.mr_rename_station_current_station_name);

                    // An empty name after trimming, or an unchanged one, just closes the box; a
                    // different name is capped at 50 characters and sent to the service. The
                    // original name comes from the tag stored by showStationRenameComponents, so
                    // that method must have run first.
                    if (renamedText.isEmpty()) {
                        dismissStationRenameComponents();
                    } else if (!originalName.equals(renamedText)) {
                        String newStationName = renamedText;
                        // Example: a 53-character trimmed name is cut to its first 50 characters
                        // before the request.
                        if (renamedText.length() > MAX_RENAME_STATION_LENGTH) {
                            newStationName = renamedText.substring(0, MAX_RENAME_STATION_LENGTH);
                        }
                        // rename station if the name different to original name
                        renameStation(originalName, mStationId, newStationName);

                        //clear search
                        clearSearchBoxFocus();
                    } else {
                        dismissStationRenameComponents();
                    }
                    // The keypad is hidden for every Done outcome, including the rename request,
                    // whose reply in onServiceResult hides the keyboard again.
                    showKeypad(false);

                    handled = true;
                }
                return handled;
            }
        });

        /*
         * If the user clicks the cancel edit button in the rename edit comp,
         * then clear the rename text.
         */
        this.mRenameCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting null empties the box, and the rename watcher then hides this button.
                mRenameTxt.setText(null);
            }

        });

        /**
         * When searching seeds, show the search result once the user starts
         * typing into an empty search box.
         */
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Fires on the change from an empty search box to a non-empty one: s still holds the
            // old text, so a length of 0 with after greater than 0 means the first characters are
            // arriving, and the seed list is swapped for search results.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // switch to the search results when the first characters are typed
                if (s.length() == 0 && after > 0) {
                    // hide seed list
                    showArtistSearchComponents(true, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * @return Get maximum number of seeds belongs to station
     *
     */
    private int getSeedMaximum() {
        // Fixed at MAX_SEEDS and compared against the raw seed adapter count, which does not
        // include the footer.
        return MAX_SEEDS;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // When the rename box had focus, the inherited keypad-on-pause flag is cleared before the
        // superclass resumes, and the rename keyboard is requested through mKeyPadHandler below
        // instead.
        if (isRenameTextViewFocused && isKeypadShownOnPause) {
            isKeypadShownOnPause = false;
        }
        super.onResume();
        // Posting to the handler defers the keyboard request until the message loop runs, after
        // the resume has finished.
        if (mRenameContainer.getVisibility() == View.VISIBLE
                && isRenameTextViewFocused) {
            mKeyPadHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the seed loader is destroyed here; the keyboard is then hidden using the rename
        // box's window token.
        getLoaderManager().destroyLoader(R.id.mr_personal_station_artist_seeds_loader);
        if (null != mRenameTxt) {
            InputMethodManager immForHide = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            immForHide.hideSoftInputFromWindow(mRenameTxt.getWindowToken(), 0);
        }
    }

    /**
     * Check if {@link #mSeedsAdapter} has any items that shares the same seed
     * ID as the supplied input
     *
     * @param seed
     * @return true if there is an item that have the same seed ID as the input
     *         parameter, false otherwise
     */
    private boolean isDuplicatedSeed(Seed seed) {
        // Linear scan comparing seed IDs only, so the same ID with a different name still counts
        // as a duplicate; returns false when the adapter has not been created yet.
        if (mSeedsAdapter != null) {
            for (int i = 0; i < mSeedsAdapter.getCount(); ++i) {
                if (mSeedsAdapter.getItem(i).getSeedId().equals(seed.getSeedId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isWaitingForStationPlayback() {
        return false;
    }

    @Override
    protected int getLayout() {
        return R.layout.mr_fragment_edit_station;
    }

    @Override
    protected SearchConst.SearchResultType getDefaultSearchType() {
        return SearchConst.SearchResultType.ALL;
    }

    @Override
    protected boolean shouldDisplaySearchTabs() {
        return false;
    }

    @Override
    public void onSearchCursorVisiblityChanged(boolean isVisible) {
        // When the search box loses its cursor and holds no words, the seed list returns; in every
        // other case search results stay on screen. The keyboard is left as it is in both cases.
        if (!isVisible && !hasSearchWords()) {
            // hide seed list
            showArtistSearchComponents(false, false);
        } else {
            // show search seed list
            showArtistSearchComponents(true, false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // when station name edit is displayed then touch other place except
        // station name edit, the keyboard and station name edit are hidden.
        super.onTouch(v, event);

        // A touch on any view other than the rename box removes that box's focus, which through
        // the focus listener closes the rename box. The method always returns false, so the
        // touched view still handles the event.
        if (null != v && null != mRenameTxt) {
            if (isRenameTextViewFocused) {
                if (v.getId() != mRenameTxt.getId()) {
                    mRenameTxt.clearFocus();
                }
            }
            return false;
        }

        return false;
    }

    @Override
    protected boolean isInitialized() {
        return this.isInitialized;
    }

    /**
     * Show the text editing components for editing the station name. This
     * should happen when the rename station edit icon is clicked.
     *
     * @param title
     *            The title of the station that is being edited
     *
     * @see {@link #dismissStationRenameComponents()}
     */
    private void showStationRenameComponents(String title) {
        // Swaps the title row for the rename box: the title is hidden, the box slides in, and the
        // keyboard is requested only when the slide-in animation ends.
        mStationNameLayout.setVisibility(View.INVISIBLE);

        Animation slideIn = null;
        slideIn = AnimationUtils.loadAnimation(MusicRadioApp.getAppContext(),
                R.anim.mr_slide_in_station_rename_text);

        slideIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Do nothing.
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing.
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                InputMethodManager m = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                m.showSoftInput(mRenameTxt, 0);
            }
        });
        mRenameContainer.startAnimation(slideIn);
        mRenameContainer.setVisibility(View.VISIBLE);
        // The tag keeps the title as it was when renaming began; the Done handler compares the
        // entered name with it.
        mRenameTxt.setTag(R.id.mr_rename_station_current_station_name, title);
        mRenameTxt.setText(title);
        // Selecting all lets the first keystroke replace the whole old title.
        mRenameTxt.selectAll();
        // Focusing the box triggers the focus listener, which sets isRenameTextViewFocused.
        mRenameTxt.requestFocus();
    }

    /**
     * Hide the text editing components for editing the station name.
     *
     * @see {@link #showStationRenameComponents(String)}
     */
    private void dismissStationRenameComponents() {
        // Focus is cleared first so the rename box's focus state is released before the title row
        // fades back in and the rename box slides out.
        mRenameTxt.clearFocus();

        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        mStationNameLayout.startAnimation(fadeIn);
        mStationNameLayout.setVisibility(View.VISIBLE);

        Animation slideOut = AnimationUtils.loadAnimation(getActivity(),
                R.anim.mr_slide_out_station_rename_text);
        mRenameContainer.startAnimation(slideOut);
        mRenameContainer.setVisibility(View.GONE);
    }

    private void onSoftKeyboardHidden() {
        dismissStationRenameComponents();
    }

    /**
     * Requests renaming the station and shows the new title on success.
     *
     * @param stationTitle
     *            The new station name.
     */
    private void renameStation(String originalStationTitle, String stationId, String stationTitle) {
        // A true return leaves the screen unchanged; the title changes only when the service reply
        // reaches onServiceResult with response type 0. A false return is logged, and the rename
        // box stays as it is.
        if (mMusicRadioServiceHelper.renameMyStation(mMusicServiceAppID, stationId, stationTitle)) {
            // The station title and its view are updated once the service confirms the rename
        } else {
            Logger.error(
                    LOG_TAG,
                    "renameStation",
                    "Renaming station (id: ) to " + stationTitle
                            + " was unsuccessful." + (new Throwable()).fillInStackTrace());
        }
    }

    /**
     * Remove the seed from this station {@link #mStation} by restarting the
     * update loader.
     *
     * @param seed
     */
    @Override
    public void removeArtistSeed(Seed seed) {
        // The station carries only the seed being removed, marked unselected, so the update loader
        // receives just that change.
        mStation.clearSeeds();
        mStation.addUnselectedSeed(seed);

        LoaderManager mgr = getLoaderManager();
        Bundle args = new Bundle();
        args.putParcelable("UPDATE_STATION_KEY", mStation);
        args.putParcelable("SEED_KEY", seed);
        // restartLoader replaces any earlier load under this id, so each removal runs with the new
        // Bundle instead of reusing a finished result.
        mgr.restartLoader(R.id.mr_update_station_remove_artist_seed_loader,
                args, mEditSearchLoaderCallbacks);
    }

    @Override
    public int getListItemRemoveBtnResID() {
        return R.id.mr_remove_button;
    }

    @Override
    public ArrayAdapter<Seed> getSeedListAdapter() {
        return mSeedsAdapter;
    }


    @Override
    public void sortSeedListAdapter(ArrayAdapter<Seed> seedAdapter) {
        // Sorts by seed name, ignoring case. Example: beta, Alpha, gamma becomes Alpha, beta,
        // gamma; a null seed or a null name compares equal to anything.
        seedAdapter.sort(new Comparator<Seed>() {
            public int compare(Seed left, Seed right) {
                if (left == null || left.getSeedName() == null || right == null
                        || right.getSeedName() == null) {
                    return 0;
                }
                return left.getSeedName().compareToIgnoreCase(right.getSeedName());
            }
        });
    }

    @Override
    public void clearSearchTxt() {
        // Empties the search box without the extra behavior the false flag turns off, and hides
        // its cursor.
        this.setSearchText(null, false);
        this.setCursorVisibility(false);
    }

    /**
     * Show artist search result list be displayed or seed list for removing
     *
     * @param showSearchComponent
     *            display search result list instead of removing seed
     * @param hideKeyboard
     *            close keyboard
     */
    @Override
    public void showArtistSearchComponents(boolean showSearchComponent, boolean hideKeyboard) {
        // Search mode hides the seed list and makes the search view focusable by touch.
        if (showSearchComponent) {
            mSeedsList.setVisibility(View.GONE);
            showSearchResultView(true);
            setFocusableInTouchMode(true);
        } else {
             showSearchResultView(false);
             // When a footer was added before setAdapter, ListView.getAdapter returns the wrapping
             // adapter, whose count includes the footer, so the list reappears even with zero
             // seeds; the keyboard and search focus are dropped only when hideKeyboard is true.
             if (mSeedsList.getAdapter().getCount() > 0) {
                 mSeedsList.setVisibility(View.VISIBLE);
             }
            if (hideKeyboard) {
                showKeypad(false);
                clearSearchBoxFocus();
            }
        }
    }

    @Override
    public void onNewMyStationCreated(Station newStation, boolean isSeedUpdate) {
        // Do nothing
    }

    @Override
    public int getAppID() {
        return mMusicServiceAppID;
    }

    @Override
    public void showBanner(Banner type) {
        ((MusicRadioMainActivity) getActivity()).showBanner(type);
    }

    @Override
    public void modifyGuideView(View guideView) {
        // EditStationFragment does not use guide view
    }

    @Override
    public boolean hasThumbNailImgInList() {
        return false;
    }

    @Override
    protected boolean isSupportPremimumFeature() {
        return false;
    }

    @Override
    public void searchResultItemClick(SearchResult result, AdapterView<?> av, View v, int pos,
            long id) {
        // Requires the station from the station loader; until it arrives, clicks are only logged.
        if ( mStation != null) {
            Seed selectedSearchResultSeed;
            SearchResult.Type type = result.getType();
            // Only artist and track results become seeds, each with its own type code and the
            // result's ID and name; any other result type stops the loading indicator and returns.
            if (type == SearchResult.Type.ARTIST) {
                selectedSearchResultSeed = Seed.create(1, "01",
                        result.getArtistId(), result.getArtistName(), mStation.getStationId());
            } else if (type == SearchResult.Type.TRACK) {
                selectedSearchResultSeed = Seed.create(1, "02",
                        result.getTrackId(), result.getTrackTitle(), mStation.getStationId());
            } else {
                showLoading(false);
                return;
            }
            // Checks run in order. A seed already in the list is refused with a toast, and the
            // search text is cleared. Otherwise, a list already holding MAX_SEEDS seeds shows the
            // maximum dialog. Only then is the seed added. Example: with six seeds, a seventh new
            // artist shows the dialog and nothing is sent.
            if (isDuplicatedSeed(selectedSearchResultSeed)) {
                ToastHelper.showResourceToast(MusicRadioApp.getAppContext().getApplicationContext(),
                        R.string.mr_unable_to_add_seed, Toast.LENGTH_SHORT);
                // clear the search text
                clearSearchTxt();
                showLoading(false);
            } else if ((mSeedsAdapter != null ? mSeedsAdapter.getCount() : 0) >= getSeedMaximum()) {
                // show maximum dialog if seeds reach limitation
                if (mMaximumSeedReachDialog == null) {
                    mMaximumSeedReachDialog = new MaximumSeedReachDialog();
                    mMaximumSeedReachDialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Forgetting the dialog lets the next over-limit attempt show it
                            // again.
                            mMaximumSeedReachDialog = null;
                        }
                    });
                    mMaximumSeedReachDialog.show(getFragmentManager(), null);
                }
            } else {
                // As with removal, the station sent to the loader carries only the new seed, added
                // through addSeedRaw.
                mStation.clearSeeds();
                mStation.addSeedRaw(selectedSearchResultSeed);

                // call loader and request add Seed

                LoaderManager mgr = getLoaderManager();
                Bundle args = new Bundle();
                args.putParcelable("UPDATE_STATION_KEY", mStation);
                args.putParcelable("SEED_KEY", selectedSearchResultSeed);
                // restartLoader makes each addition run with its own Bundle rather than reuse the
                // previous load.
                mgr.restartLoader(R.id.mr_update_station_add_artist_seed_loader, args,
                        mEditSearchLoaderCallbacks);
            }
        } else {
            Logger.logException(LOG_TAG, "onItemClick", "Null station. Did you remember to include"
                    + " STATION_ID_KEY in the argument Bundle when creating this fragment?",
                    (new Throwable()).fillInStackTrace());
        }
    }

    /**
     * @return the callback receiving the service results
     */
    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return mMusicServiceResult;
    }

    /** handle music radio service callback. */
    private IMusicRadioRemoteServiceCallback mMusicServiceResult = new IMusicRadioRemoteServiceCallback.Stub() {
        @Override
        public void onMusicServiceResult(int appId,
                int reqType, Intent result) {

            // Every service reply is handled by onServiceResult, including the ones passed on to
            // the superclass.
            onServiceResult(appId, reqType, result);
        }
    };

    /** handle music radio service result callback */
    public void onServiceResult(int appId, int reqType, Intent result) {
        Logger.info(LOG_TAG, "onServiceResult", "reqType - " + reqType);

        // A missing result Intent is logged and dropped, whatever the request type.
        if (null == result) {
            Logger.error(LOG_TAG, "onServiceResult", "intent is empty");
            return;
        }
        switch (reqType) {
        case 215: {
            // Missing extras read as -1, which falls to the default branches below: a missing
            // response type changes nothing on screen, and an unknown client error code shows the
            // generic error dialog.
            int responseType = result.getIntExtra("responseType", -1);
            int responseClientErrorCode =
                result.getIntExtra("responseClientError", -1);
            String responseData = result.getStringExtra("responseData");

            // Hide the keyboard.
            InputMethodManager immForHide = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden for every reply of this type, before the response is
            // examined.
            immForHide.hideSoftInputFromWindow(mRenameContainer.getWindowToken(), 0);

            switch (responseType) {
            case 0:
                // update ui with responseData - Station name
                mStation.setStationTitle(responseData);
                // On success, the station object and the title view take the name the service
                // returned, and the rename box closes.
                mStationNameTxt.setText(mStation.getStationTitle());
                dismissStationRenameComponents();
                break;
            case 1:
                switch (responseClientErrorCode) {
                // A duplicate name opens a dialog given the returned name; its button reopens the
                // rename box with the current title so the user can try another name.
                case 1: // Duplicate station name
                {
                    Bundle args = new Bundle();
                    args.putString("DUPLICATE_STATION_NAME_KEY",
                            responseData);

                    DuplicateStationNameDialog duplicateStationNameErrorDialog =
                            new DuplicateStationNameDialog();
                    duplicateStationNameErrorDialog
                            .setPositiveButtonOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showStationRenameComponents(mStation.getStationTitle());
                                }
                            });
                    duplicateStationNameErrorDialog.setArguments(args);
                    duplicateStationNameErrorDialog.show(getFragmentManager(), null);
                }
                    break;
                default:
                {
                    Bundle args = new Bundle();
                    args.putInt("ERROR_TITLE_RES_ID_KEY",
                            MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name));
                    args.putInt("ERROR_MESSAGE_RES_ID_KEY", R.string.mr_server_error_try_later);
                    // Any other client error shows a non-cancelable server error dialog whose
                    // positive button likewise reopens the rename box.
                    args.putBoolean("DIALOG_CANCELABLE_KEY", false);

                    ErrorDialog.show(args, getFragmentManager(), new ErrorDialog.ErrorDialogListener() {
                        @Override
                        public void onDialogPositiveClick(ErrorDialog dialog) {
                            showStationRenameComponents(mStation.getStationTitle());
                        }
                    });
                }
                break;
                }
                break;
            default:
                break;
            }
        }
            break;
        case 205:
        case 211:
        case 213:
            // These request types end the edit screen by popping the activity's fragment back
            // stack.
            getActivity().getFragmentManager().popBackStack();
            break;
        case 209:
        case 210:
            // These results belong to the seed loaders, so they go to the loader callbacks.
            mEditSearchLoaderCallbacks.onMusicServiceResult(appId, reqType, result);
            break;
        default:
            // Every other request type is left to the superclass handler.
            super.onMusicServiceResult(appId, reqType, result);
            break;
        }

    }

    @Override
    protected int getGuideLayout() {

        return -1;
    }

    @Override
    protected int getSearchFilter() {
        MusicRadioFeature feature = MusicRadioFeature.getInstance();

        // Artist-only builds restrict the search to artists; otherwise the fixed filter value
        // below is returned.
        if (feature.isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStationOnlyArtist)) {
            return SearchConst.SEARCH_FILTER_ARTIST;
        }

        return 6;
    }


    @Override
    protected void forceShowKeypad() {
        // Signals any earlier polling thread to stop before a new one is created and started.
        if (mKeyPadVerifyCmd != null) {
            mKeyPadVerifyCmd.terminateThread();
            mKeyPadVerifyCmd = null;
        }
        mKeyPadVerifyCmd = new KeyPadVerifyCmd();
        if (mKeyPadVerifyCmd != null) {
            mKeyPadVerifyCmd.start();
        }
    }

    /**
     * Polls from a background thread until the soft keyboard is visible. It first checks up to 10
     * times, 100 ms apart (about one second), without acting; if the keyboard is still hidden, it
     * posts a show request to mKeyPadHandler and waits 500 ms, up to 10 more times.
     */
    private class KeyPadVerifyCmd extends Thread {

        /**
         * Remaining poll attempts; terminateThread overwrites it with the sentinel -100, which
         * ends both loops because they run only while the count is positive.
         */
        private int mTryCount = 10;

        public void terminateThread() {
            mTryCount = -100;
        }

        @Override
        public void run() {
            try {
                int maxWait = 10;
                while (mTryCount > 0 && !isInputMethodShown()) {
                    // Wait up to one second for the keyboard to appear.
                    mTryCount--;
                    Thread.sleep(100);
                }

                // The sentinel means another request replaced this thread, so it returns without
                // posting anything.
                if (mTryCount == -100) {
                    return;
                }

                if (isInputMethodShown()) {
                    Logger.debug(LOG_TAG, "KeyPadVerifyCmd", "checking KeyPad visible ("
                            + isInputMethodShown() + ")");
                } else {
                    // Restarts the counter for the second phase, which actively asks for the
                    // keyboard.
                    mTryCount = maxWait;
                    // Give it half a second between poll attempts.
                    while (mTryCount > 0 && !isInputMethodShown()) {
                        mTryCount--;
                        Logger.debug(LOG_TAG, "KeyPadVerifyCmd", "KeyPad is showing? ("
                                + isInputMethodShown() + ")");
                        // The request goes through the handler, so the keyboard call runs on the
                        // handler's thread rather than on this background thread.
                        mKeyPadHandler.sendEmptyMessage(0);
                        Thread.sleep(500);
                    }

                }
            } catch (InterruptedException e) {
                // An interrupt ends the polling; the stack trace is only printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the thread that built
     * the fragment. Each message shows the rename keyboard when that box has focus, otherwise the
     * search keypad, and does nothing if a keyboard is already up.
     */
    private Handler mKeyPadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (MusicRadioApp.getAppContext() != null) {
                InputMethodManager
                        mgr = (InputMethodManager) MusicRadioApp.getAppContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);

                if (!isInputMethodShown()) {
                    if (isRenameTextViewFocused) {
                        mRenameTxt.requestFocus();
                        mgr.showSoftInput(mRenameTxt, 0);
                    } else {
                        showKeypad(true);
                    }
                }
            }
        }
    };

    /**
     * Filter for the EditText box that rejects input containing surrogate
     * characters such as emoji.
     */
    private InputFilter getEditTextFilterEmoji() {

        // Rejects the whole inserted text if any of its chars is a UTF-16 surrogate, which is how
        // characters outside the Basic Multilingual Plane, such as most emoji, are encoded.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.getType(source.charAt(i)) == Character.SURROGATE) {
                        // Returning an empty string replaces the insertion with nothing, so the
                        // edit is dropped.
                        return "";
                    }
                }
                // Returning null keeps the inserted text unchanged.
                return null;
            }
        };

        return filter;
    }
}
