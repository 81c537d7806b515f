/*
 * Search screen that turns a chosen artist or track result into a new station, built on the shared
 * search fragment. A tapped result either triggers a follow-up search or, when it came from the
 * search field or the country code is AU, NZ or CN, goes through a station-limit check and then
 * starts a loader. The loader callbacks also receive the matching service events and hand the
 * created station back to the host activity. The host must implement OnMyStationsModifiedListener
 * and is also cast to the main activity for drawer and banner calls. A handler plus a polling
 * worker thread keep asking to show or hide the soft keypad until it reaches the wanted state.
 */
package com.samsung.radio.fragment.createstation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.constant.MusicRadioConstants;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.fragment.OnMyStationsModifiedListener;
import com.samsung.radio.fragment.dialog.MaximumMyStationsReachedDialog;
import com.samsung.radio.fragment.search.SearchConst;
import com.samsung.radio.fragment.search.SearchFragment;
import com.samsung.radio.loader.callback.CreateStationCallbacks;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.model.Station;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;

/**
 * Create station fragment
 */
public class CreateStationFragment extends SearchFragment {

    private static final String LOG_TAG = CreateStationFragment.class.getSimpleName();

    /**
     * Set in onAttach to the host activity; receives each newly created station.
     */
    protected OnMyStationsModifiedListener mCallback;

    /**
     * Built in onCreate; drives both station loaders and also takes the create-station service
     * events routed from onServiceResult.
     */
    private CreateStationCallbacks mLoaderCallbacks;

    private boolean mIsWaitingForStationPlayback = false;

    /**
     * Current keypad verifier thread; replaced in forceShowKeypad and told to stop in
     * onDestroyView.
     */
    private KeyPadVerifyCmd mKeyPadVerifyCmd;

    /**
     * Stays false until the first onResume, so onStart only shows the keypad the first time; the
     * superclass reads it through isInitialized().
     */
    private boolean isInitialized = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            mCallback = (OnMyStationsModifiedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + OnMyStationsModifiedListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Instantiate the loader callbacks
        mLoaderCallbacks = new CreateStationCallbacks(getActivity().getApplicationContext(), this,
                mMusicRadioServiceHelper);

        // Reset on each creation so a recreated fragment shows the keypad again on its first
        // start.
        isInitialized = false;

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Returns null when there is no container, leaving title and hint untouched.
        View view = null;
        boolean checkFeature = false;
        TextView searchHint = null;

        if (container != null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
            TextView title = setTitle(view);

            if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.Capitalization)) {
                title.setText(ToastHelper.capitalizeWords((String) title.getText()));
            }

            searchHint = (TextView) view.findViewById(R.id.mr_fake_search_hint);
            searchHint.setSelected(true);

            // In artist-only mode the hint changes to match the artist-only filter returned by
            // getSearchFilter.
            checkFeature = MusicRadioFeature.getInstance().isFeatureSupported(
                    RadioFeature.CreateStationOnlyArtist);
            if (checkFeature) {
                searchHint.setText(R.string.mr_search_text_hint_for_artist);
            }
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (isShowKeypadAtStart()) {
            // mKeyPadHandler is a field initializer, so it is set before onStart; the
            // isInitialized test limits this to the first start after creation.
            if (mKeyPadHandler != null && !isInitialized) {
                // Show the keypad on start.
                setCursorVisibility(true);
                // Message 0 makes the handler call showKeypad(true).
                mKeyPadHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isInitialized = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Destroy our Loaders to prevent leaks
        getLoaderManager().destroyLoader(R.id.mr_create_artist_station_loader);
        // These ids must match those used in createStationFromSearchResult, or a running creation
        // would outlive the view.
        getLoaderManager().destroyLoader(R.id.mr_create_song_station_loader);

        // Stops the verifier's polling loops so it no longer posts keypad messages once the view
        // is gone.
        if (null != mKeyPadVerifyCmd) {
            mKeyPadVerifyCmd.terminateThread();
        }
    }

    @Override
    public boolean isWaitingForStationPlayback() {
        return mIsWaitingForStationPlayback;
    }

    @Override
    protected SearchConst.SearchResultType getDefaultSearchType() {
        return SearchConst.SearchResultType.ALL;
    }

    @Override
    protected boolean shouldDisplaySearchTabs() {
        return true;
    }

    @Override
    protected int getLayout() {
        return R.layout.mr_fragment_create_station;
    }

    /*
     * this method is for changing keypad display when first starting an app
     */
    protected boolean isShowKeypadAtStart() {
        return true;
    }

    protected TextView setTitle(View view) {
        Drawable drawable;
        TextView title = (TextView) view.findViewById(R.id.mr_drawer_title);

        // One dimension sets both width and height, so the icon is drawn square.
        int iconSize = (int) getActivity().getResources().getDimension(
                R.dimen.mr_global_menu_drawable_width);

        // Show different ui for tablet and phone
        if (MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.DisplayPlaylist)) {
            // Only this branch overrides the title text, formatting the search string with the
            // feature-mapped app name; otherwise the layout's own title text is kept.
            final String createStationTitle = String.format(
                    getString(R.string.mr_milk_search),
                    getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name)));
            title.setText(createStationTitle);
            drawable = getResources().getDrawable(R.drawable.icn_global_search);
        } else
            drawable = getResources().getDrawable(R.drawable.icn_global_create);
        // setCompoundDrawables draws with the drawable's current bounds, so they must be set here
        // first.
        drawable.setBounds(0, 0, iconSize, iconSize);
        title.setCompoundDrawables(drawable, null, null, null);
        return title;
    }

    /**
     * Starts Create Station flow given a valid search result
     * 
     * @param searchResult
     */
    protected void createStationFromSearchResult(final SearchResult searchResult) {

        // Check if user already reached the station limit
        if (mMusicRadioServiceHelper.getMyStationCount(mMusicServiceAppID) >= MaximumMyStationsReachedDialog
                .getMyStationLimit()) {
            ((MusicRadioMainActivity) getActivity()).setDrawerOpen(false);
            // At or over the limit, no loader starts; the drawer is closed and the limit dialog is
            // shown instead.
            final MaximumMyStationsReachedDialog maximumMyStationsReachedDialog = new MaximumMyStationsReachedDialog();
            maximumMyStationsReachedDialog.show(getFragmentManager(),
                    MaximumMyStationsReachedDialog.class.getSimpleName());

        } else {

            // The seed key and loader id both follow the result type; restartLoader then drops any
            // earlier load with that id, so each tap starts a fresh creation.
            final Bundle seedBundle = new Bundle();
            int loaderId;
            final SearchResult.Type searchResultType = searchResult.getType();

            switch (searchResultType) {
                case ARTIST:
                    seedBundle.putParcelable("ARTIST_SEED_KEY", searchResult);
                    loaderId = R.id.mr_create_artist_station_loader;
                    break;
                case TRACK:
                    seedBundle.putParcelable("SONG_SEED_KEY", searchResult);
                    loaderId = R.id.mr_create_song_station_loader;
                    break;
                default:
                    // Any result type other than ARTIST or TRACK is rejected rather than loaded.
                    throw new IllegalArgumentException("type not recognized: " + searchResultType);
            }

            // Start the loading of the station.
            // The loading will continue even if we rotate the device.
            getLoaderManager().restartLoader(loaderId, seedBundle, mLoaderCallbacks);
        }
    }

    @Override
    protected void forceShowKeypad() {
        // Only one verifier runs at a time; the old one is flagged to stop before the new one
        // starts.
        if (mKeyPadVerifyCmd != null) {
            mKeyPadVerifyCmd.terminateThread();
            mKeyPadVerifyCmd = null;
        }
        mKeyPadVerifyCmd = new KeyPadVerifyCmd(true);

        if (mKeyPadVerifyCmd != null) {
            mKeyPadVerifyCmd.start();
        }
    }

    /**
     * Worker that checks whether the keypad reached the wanted state and, if not, keeps asking the
     * UI-thread handler to show or hide it. mTryCount is both the retry budget and, at -100, the
     * stop signal.
     */
    private class KeyPadVerifyCmd extends Thread {
        private int mTryCount = 5;
        private boolean shouldShow = false;

        public KeyPadVerifyCmd(boolean bShow) {
            this.shouldShow = bShow;
            mTryCount = 5;
        }

        public void terminateThread() {
            // The negative value ends both polling loops and is checked after the first one to
            // skip the resend phase.
            mTryCount = -100;
        }

        /**
         * Done when the keypad is visible for a show request, or hidden for a hide request.
         */
        private boolean isStopCondition() {
            boolean result = true;
            Logger.debug(LOG_TAG, "KeyPadVerifyCmd", "shouldShow (" + shouldShow
                    + ") KeyPad visible (" + isInputMethodShown() + ")");
            if (shouldShow) {
                result = isInputMethodShown();
            } else {
                result = isInputMethodShown() ? false : true;
            }
            return result;
        }

        /*
         * (non-Javadoc)
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {

            try {
                // First phase: wait 300 ms, then check up to 5 times 100 ms apart, about 800 ms at
                // most, before resending anything.
                Thread.sleep(300);

                while (mTryCount > 0) {
                    if (isStopCondition()) {
                        break;
                    }

                    mTryCount--;
                    Thread.sleep(100);
                }

                // Skipped when terminateThread ran; a count of 0 means the first phase ran out
                // without success.
                if (mTryCount != -100) {
                    boolean keypadVisible = false;
                    if (isStopCondition()) {
                        keypadVisible = isInputMethodShown();
                        Logger.debug(
                                LOG_TAG,
                                "KeyPadVerifyCmd",
                                "Terminate Condition(" + shouldShow
                                        + ") checking KeyPad visible (" + keypadVisible + ")");
                    } else {

                        // Second phase: up to 10 rounds, 500 ms apart, each sending 0 (show) or -1
                        // (hide) and returning as soon as the wanted state is reached; e.g. a
                        // keypad that never appears gets 10 show messages over about 5 s.
                        mTryCount = 10;

                        while (mTryCount > 0) {
                            if (isStopCondition()) {
                                return;
                            }

                            keypadVisible = isInputMethodShown();

                            mTryCount--;
                            Logger.debug(LOG_TAG, "KeyPadVerifyCmd",
                                    "Terminate Condition(" + shouldShow + ") KeyPad is showing? ("
                                            + keypadVisible + ")");
                            if (shouldShow) {
                                mKeyPadHandler.sendEmptyMessage(0);
                            } else {
                                mKeyPadHandler.sendEmptyMessage(-1);
                            }
                            Thread.sleep(500);
                        }
                    }
                }
            } catch (InterruptedException ie) {
                // An interrupt only logs the stack trace and ends the thread without further
                // messages.
                ie.printStackTrace();
            }
        }

    }

    /**
     * Created on the thread that builds the fragment, so the verifier thread's messages run there;
     * any what other than 0 hides the keypad, and nothing happens without an app context.
     */
    private Handler mKeyPadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MusicRadioApp.getAppContext() != null) {
                if (msg.what == 0) {
                    showKeypad(true);

                } else {
                    showKeypad(false);
                }
            }
        }
    };

    @Override
    protected boolean isInitialized() {
        // This returns isInitialized, so it is true after the first onResume.
        return isInitialized;
    }

    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        return mMusicServiceResult;
    }

    /**
     * Service callback stub; every event is forwarded to onServiceResult for routing.
     */
    private IMusicRadioRemoteServiceCallback mMusicServiceResult = new IMusicRadioRemoteServiceCallback.Stub() {

        @Override
        public void onMusicServiceResult(int appID, int event, Intent data) {
            CreateStationFragment.this.onServiceResult(appID, event, data);
        }
    };

    public void onServiceResult(int appID, int event, Intent data) {
        // Event 207 goes to the loader callbacks; all other events fall through to the superclass
        // handling.
        if (event == 207) {
            // Route create station-related events to the loader callbacks,
            // which will in turn pass reference to this fragment once
            // the station is correctly loaded.
            mLoaderCallbacks.onServiceResult(appID, event, data);
        } else {
            super.onMusicServiceResult(appID, event, data);
        }
    }

    @Override
    public void startTimeoutCounter(boolean applicationResume) {
        super.startTimeoutCounter(applicationResume);
    }

    @Override
    public void onNewMyStationCreated(final Station newlyCreatedStation, boolean seamlessTuning) {
        // Route the station that was just created to the main activity
        mCallback.onNewMyStationCreated(newlyCreatedStation, seamlessTuning);
    }

    @Override
    public int getAppID() {
        return mMusicServiceAppID;
    }

    @Override
    public void showBanner(MusicRadioConstants.Banner bannerType) {
        ((MusicRadioMainActivity) getActivity()).showBanner(bannerType);
    }

    @Override
    public void searchResultItemClick(SearchResult searchResult, AdapterView<?> l, View v,
            int position, long id) {
        // Example: country "US" with seed id "abc" searches again for the result; seed id
        // "search", or country "CN", "AU" or "NZ", creates the station at once. An empty code
        // counts like any other country.
        String madidCountryCode = MusicRadioFeature.getInstance().getCountryCode();

        if (searchResult == null) {
            Logger.error(LOG_TAG, "onItemClick", "item is null!!");
        } else if ((TextUtils.isEmpty(madidCountryCode)
                || (!madidCountryCode.equalsIgnoreCase("AU") && !madidCountryCode
                        .equalsIgnoreCase("NZ")
                && !madidCountryCode.equalsIgnoreCase("CN"))) && !"search".equals(searchResult.getSeedId())) {
            // If search result does not come from the search field
            // (i.e autocomplete) then search for authoritative version instead.
            searchFromAutoCompleteSearchResult(searchResult);
        } else {
            // Else, device comes from the search field or 'Recent Searches',
            // so go ahead and create station instead.
            createStationFromSearchResult(searchResult);
        }
    }

    @Override
    public void modifyGuideView(View guideView) {
        // Only with DisplayPlaylist is the first guide line replaced, by the playlist guide text
        // and the standard text separated by a blank line.
        if (guideView == null)
            return;

        if (MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.DisplayPlaylist)) {
            TextView textView = (TextView) guideView.findViewById(R.id.mr_guide_create_station_1);
            Context c = getActivity().getApplicationContext();
            if (c != null) {
                textView.setText(c.getString(R.string.mr_create_station_guide_oneline_addforplaylist)
                        + "\n\n"
                        + c.getString(R.string.mr_create_station_guide_oneline));
            }
        }
    }

    @Override
    protected int getSearchFilter() {
        // Artist-only mode restricts search to artists; otherwise the fixed filter value 6 is
        // passed to the search.
        return MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.CreateStationOnlyArtist) ? SearchConst.SEARCH_FILTER_ARTIST : 6;
    }

    @Override
    public boolean hasThumbNailImgInList() {
        return false;
    }

    @Override
    protected boolean isSupportPremimumFeature() {
        // Premium features here follow the same DisplayPlaylist flag as the tablet-style title.
        return MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.DisplayPlaylist);
    }

    @Override
    protected int getGuideLayout() {
        // The guide layout id goes through the feature mapping, so a variant layout can replace
        // the default.
        return MusicRadioFeature.getInstance().mapResourceId(R.layout.mr_create_station_guide);
    }
}
