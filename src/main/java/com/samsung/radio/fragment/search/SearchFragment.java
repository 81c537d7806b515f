/*
 * Base for search screens that hands search-box, keypad and result work to a SearchCtrl built once
 * in onCreate from the layout, filter and default type each subclass supplies. Lifecycle methods
 * drive it: onCreate builds the controller, registers a broadcast receiver and may schedule a
 * direct search from the arguments; onCreateView attaches views and listeners; onDestroyView saves
 * keypad and controller state into mSaveInstance, which onResume restores; onDestroy releases the
 * controller. Service results, touches, back presses and auto-complete picks go to the controller,
 * and mSearchHandler applies the loading and message updates it posts back.
 */
package com.samsung.radio.fragment.search;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.MusicRadioBaseFragment;
import com.samsung.radio.fragment.dialog.playlist.PlaylistAddDialog;
import com.samsung.radio.fragment.playlist.PlaylistFragment;
import com.samsung.radio.fragment.search.SearchConst.SearchResultType;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.model.Track;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.util.Logger;

/**
 * The fragment is its own touch, global-layout and back-key listener; onCreateView registers all
 * three, and onDestroyView removes the layout and back-key ones.
 */
public abstract class SearchFragment extends MusicRadioBaseFragment implements View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener, MusicRadioMainActivity.BackKeyListener, ISearchFragment {
    private final static String LOG_TAG = "SearchFragment";

    private static final String RESTORE_KEYPAD_VISIBILITY = "RESTORE_KEYPAD_VISIBILITY";

    /**
     * Non-null means a saved state is pending: onDestroyView fills it, onResume consumes it, and
     * shouldBlockAutoComplete blocks auto-complete while it exists.
     */
    protected Bundle mSaveInstance;

    /**
     * Set when a search is started from a chosen term, and cleared only by a search response that
     * is not an auto-search response, so auto-complete stays blocked until then.
     */
    protected boolean mIsSelectedSearhResult = false;

    /**
     * Recorded in onPause so onResume can bring the keypad back if it was up when the fragment
     * paused.
     */
    protected boolean isKeypadShownOnPause = false;

    /**
     * Created in onCreate and set to null in onDestroy; most methods dereference it without a
     * check, so they are valid only between those two calls.
     */
    private SearchCtrl mControl;

    /** Opens the playlist fragment when requested by broadcast **/
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info(LOG_TAG, "onReceive", "onReceive intent: " + action);

            try {
                if ("com.samsung.radio.fragment.search.addstackplaylist".equalsIgnoreCase(action)) {
                    PlaylistFragment fragment = new PlaylistFragment();
                    addtoFragment(fragment, "PLAYLIST_FRAGMENT_TAG", "WIDE_MENU_BACKSTACK_STATE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Term and type for a search requested through the fragment arguments; both are cleared once
     * the scheduled direct search runs.
     */
    private String mDirectSearchWords;

    private Runnable mDirectSearchRunnable;

    private SearchResultType mDirectSearchType;

    protected abstract boolean shouldDisplaySearchTabs();

    protected abstract int getGuideLayout();

    protected abstract int getLayout();

    /**
     * The same value sets the controller's mode and is stored in preferences under the search
     * filter key on every onCreate.
     */
    protected abstract int getSearchFilter();

    protected abstract boolean isSupportPremimumFeature();

    /**
     * Polled by the direct-search runnable to choose between re-posting itself and starting the
     * search.
     */
    protected abstract boolean isInitialized();

    protected abstract SearchResultType getDefaultSearchType();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The check keeps one controller per fragment instance across repeated onCreate calls.
        if (mControl == null) {
            int mode = getSearchFilter();
            mControl = new SearchCtrl(this.getActivity().getApplicationContext(), this, mode, mSearchHandler,
                    isSupportPremimumFeature(), getDefaultSearchType());
        }

        if (mMusicRadioServiceHelper != null) {
            mControl.setLoaderModuleSetup(mMusicRadioServiceHelper, SearchFragment.this, getLoaderManager());
        }

        // Stored before the arguments are read, so the preference matches this screen's filter
        // even when no direct search is requested.
        PreferencesHelper.putInt("com.samsung.radio.search.filter", getSearchFilter());

        Bundle intentBundle = getArguments();

        if (intentBundle != null) {
            mDirectSearchWords = intentBundle.getString("SEARCH_TERM_KEY");
            mDirectSearchType = null;

            String strType = intentBundle.getString("SEARCH_TYPE");
            if (!TextUtils.isEmpty(strType)) {
                // SEARCH_TYPE must be the exact name of a SearchResultType constant, since valueOf
                // throws for any other non-empty string.
                mDirectSearchType = SearchResultType.valueOf(strType);
            }

            // A direct search is scheduled only when both the term and the type are non-empty; a
            // term alone sets the fields but posts nothing.
            if (!TextUtils.isEmpty(mDirectSearchWords) && !TextUtils.isEmpty(strType)) {
                // Any runnable from an earlier onCreate is removed first, so at most one direct
                // search is pending on the handler.
                if (mDirectSearchRunnable != null) {
                    mSearchHandler.removeCallbacks(mDirectSearchRunnable);
                    mDirectSearchRunnable = null;
                }

                // Retries while the subclass reports it is initialized
                mDirectSearchRunnable = new Runnable() {

                    @Override
                    public void run() {
                        // The mControl null check only guards the retry branch. If the subclass
                        // is not initialized and mControl is null, the else branch would dereference it.
                        if (isInitialized() && mControl != null) {
                            // While the subclass reports it is initialized, the same
                            // runnable re-posts itself every 500 ms. It has no retry limit, so it
                            // stops only when isInitialized() turns false or onDestroyView clears the
                            // handler.
                            mSearchHandler.postDelayed(mDirectSearchRunnable, 500);
                        } else {
                            String eqWords = mDirectSearchWords;

                            setCursorVisibility(false);
                            mControl.setPressedSearchIcon(true);
                            mIsSelectedSearhResult = true;
                            mControl.setSearchText(eqWords, true);
                            mControl.startSearch(mDirectSearchType, eqWords);
                            mDirectSearchWords = null;
                            mDirectSearchType = null;
                        }
                    }
                };
                // The first attempt runs 500 ms after onCreate, giving onCreateView time to attach
                // the controller's views before setSearchText touches them.
                mSearchHandler.postDelayed(mDirectSearchRunnable, 500);
            }
        } else {
            mDirectSearchWords = null;
            mDirectSearchType = null;
        }

        // Discards any state saved before this onCreate, so the first onResume takes the keypad
        // branch instead of restoreStatus.
        mSaveInstance = null;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.radio.fragment.search.addstackplaylist");
        BroadcastHelper.registerReceiver(getActivity().getApplicationContext(), filter, mBroadcastReceiver);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayout(), container, false);
        v.getViewTreeObserver().addOnGlobalLayoutListener(this);

        // The controller receives the inflated root and the guide layout here; methods that touch
        // the search box depend on this having run.
        mControl.setComponents(inflater, v, getGuideLayout(), shouldDisplaySearchTabs());
        mControl.setOnTouchListener(this);
        v.setOnTouchListener(this);

        // The cast fails when the host is not MusicRadioMainActivity; the exception is printed,
        // and back presses then never reach onBackKeyPressed.
        try {
            ((MusicRadioMainActivity)getActivity()).registerBackKeyListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public void onPause() {
        // Focus is dropped only when the cursor is not blinking, so a box the user is typing in
        // keeps focus across the pause.
        if (!mControl.isSearchBoxCursorBlinking()) {
            setFocusableInTouchMode(false);
            clearSearchBoxFocus();
        }
        // Sampled before super.onPause, while the window still shows the keypad.
        isKeypadShownOnPause = isInputMethodShown();
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        setFocusableInTouchMode(true);

        // A pending saved state wins over the pause flag; otherwise the keypad is reopened only if
        // it is not already up, which avoids a second show request.
        if (mSaveInstance != null) {
            restoreStatus();
        } else {
            if (mControl.isSearchBoxCursorBlinking() || isKeypadShownOnPause) {
                if (!isInputMethodShown()) {
                    mControl.requestSearchBoxFocus();
                    forceShowKeypad();
                }
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Up to API 15 only the deprecated removeGlobalOnLayoutListener exists; later releases use
        // removeOnGlobalLayoutListener.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

        showLoading(false);
        // State is saved before showKeypad(false), so RESTORE_KEYPAD_VISIBILITY records whether
        // the keypad was up before this method hides it.
        saveStatus();
        // Clears every pending message and the direct-search runnable, so nothing from this view
        // fires after it is destroyed.
        mSearchHandler.removeCallbacksAndMessages(null);
        showKeypad(false);
        try {
            ((MusicRadioMainActivity)getActivity()).unregisterBackKeyListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The controller is released and nulled here. Handler branches that check mControl for
        // null tolerate messages arriving afterwards, but the SEARCH_UI_UPDATE_TOUCH_TAB branch does not check.
        mControl.release();
        mControl = null;

        if (mSaveInstance != null) {
            mSaveInstance.clear();
            mSaveInstance = null;
        }

        BroadcastHelper.unregisterReceiver(getActivity().getApplicationContext(), mBroadcastReceiver);

        super.onDestroy();
    }

    protected void setCursorVisibility(boolean visible) {
        mControl.setCursorVisibility(visible);
    }

    protected boolean hasSearchWords() {
        return mControl.hasSearchWords();
    }

    @Override
    public void onSearchCursorVisiblityChanged(boolean visible) {

    }

    protected void setSearchBtn(boolean enable, boolean reset) {
        mControl.setSearchBtn(enable, reset);
    }

    /**
     * True for codes 301 to 307 and 310, and false for 308, 309 and any other value.
     */
    private boolean isSearchResponse(int responseCode) {
        if ((responseCode == 303)
                || (responseCode == 302)
                || (responseCode == 304)
                || (responseCode == 307)
                || (responseCode == 305)
                || (responseCode == 306)
                || (responseCode == 301)
                || (responseCode == 310)) {
            return true;
        }
        return false;
    }

    /**
     * A subset of the search responses (302, 304 and 307) that leaves mIsSelectedSearhResult
     * unchanged.
     */
    private boolean isAutoSearchResponse(int responseCode) {
        if ((responseCode == 302)
                || (responseCode == 304)
                || (responseCode == 307)) {
            return true;
        }
        return false;
    }

    /**
     * Only the first back-stack name is used and any further ones are ignored; with none, the
     * entry is added unnamed.
     */
    private void addtoFragment(Fragment fragment, String fragmentTag, String... backStack) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setCustomAnimations(R.anim.mr_drawer_fragment_enter, R.anim.mr_drawer_fragment_exit,
                R.anim.mr_drawer_fragment_enter, R.anim.mr_drawer_fragment_exit);
        ft.replace(R.id.mr_drawer, fragment, fragmentTag);
        ft.addToBackStack(backStack != null && backStack.length > 0 ? backStack[0] : null);
        // Committing with state loss allowed keeps this from throwing after the activity has saved
        // its state, and executePendingTransactions applies the replacement at once instead of on
        // a later loop pass.
        ft.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    protected Handler mSearchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages for a detached fragment are logged and dropped before any view or
            // controller is touched.
            if (isDetached()) {
                Logger.debug(LOG_TAG, "handleMessage", "SearchFragment is detached");
                return;
            }

            switch (msg.what) {
            case SearchConst.SEARCH_UI_UPDATE_HIDE_LOADING:
                showLoading(false);
                break;
            case SearchConst.SEARCH_UI_UPDATE_SHOW_LOADING:
                showLoading(true);
                break;
            case SearchConst.SEARCH_UI_UPDATE_NO_RESULT:
                if (mControl != null) {
                    mControl.noResultFromServer();
                }
                break;

            case SearchConst.SEARCH_UI_UPDATE_CLEAR_MESSAGE:
                if (mControl != null) {
                    mControl.clearBodyMsg();
                }
                break;

            case SearchConst.SEARCH_UI_UPDATE_TOUCH_TAB:
                mControl.setPressedSearchIcon(true);
                setCursorVisibility(false);
                setSearchBtn(hasSearchWords(), false);
                break;
            }
        }
    };

    protected void onMusicServiceResult(int requestType, int resultType, Intent receivedIntent) {
        // Codes outside isSearchResponse are ignored here. For example, 303 clears
        // mIsSelectedSearhResult and reaches the controller, while 302 reaches the controller with
        // the flag unchanged.
        if (isSearchResponse(resultType)) {

            if (!isAutoSearchResponse(resultType)) {
                mIsSelectedSearhResult = false;
            }

            if (mControl != null) {
                mControl.setPrewrittenWordSearchFlag(false);
                mControl.onMusicServiceResult(requestType, resultType, receivedIntent);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        int screenHeight = 0;
        Rect r = new Rect();
        if (getActivity() != null && getActivity().getWindow() != null) {

            View contentView = getActivity().getWindow().getDecorView();

            contentView.getWindowVisibleDisplayFrame(r);
            screenHeight = contentView.getRootView().getHeight();

            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            int keypadHeight = screenHeight - (r.bottom - r.top);

            mControl.onGlobalLayout(contentView, keypadHeight);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch hides the cursor, and the button is then enabled only when words are
        // present.
        setCursorVisibility(false);

        // The second setSearchBtn argument is true only when the search icon was not pressed (and,
        // with no words, the default hint is not set), so a touch after a submitted search does
        // not reset the button.
        if (hasSearchWords()) {
            if (mControl.isPressedSearchIcon()) {
                setSearchBtn(true, false);
            } else {
                setSearchBtn(true, true);
            }
        } else {
            // In [NULL or Default Hint] state
            if (mControl.isSetDefaultHint() || mControl.isPressedSearchIcon()) {
                setSearchBtn(false, false);
            } else {
                setSearchBtn(false, true);
            }
        }
        // Returning false leaves the touch unconsumed, so the touched views still handle it
        // themselves.
        return false;
    }

    @Override
    public boolean onBackKeyPressed() {
        return mControl.onBackKeyPressed();
    }

    protected void searchFromAutoCompleteSearchResult(SearchResult result) {
        SearchResult.Type type = result.getType();
        SearchResultType searchType = null;
        String term = null;

        switch (type) {
        case ARTIST:
            searchType = SearchResultType.ARTIST;
            term = result.getArtistName();
            break;

        case TRACK:
            searchType = SearchResultType.SONG;
            term = result.getTrackTitle();
            break;

        case STATION:
            searchType = SearchResultType.STATION;
            term = result.getStationName();
            break;

        // Types other than artist, track and station search all categories. The track title is
        // used when present; for example, an empty title with artist "A" searches for "A".
        default:
            searchType = SearchResultType.ALL;
            if (TextUtils.isEmpty(result.getTrackTitle())) {
                term = result.getArtistName();
            } else {
                term = result.getTrackTitle();
            }
            break;
        }

        // The button is enabled from the words already in the box, before setSearchText puts the
        // chosen term there.
        if (hasSearchWords()) {
            setSearchBtn(true, false);
        } else {
            setSearchBtn(false, false);
        }

        setCursorVisibility(false);
        mControl.setPressedSearchIcon(true);
        // Setting this flag before setSearchText makes shouldBlockAutoComplete return true, so the
        // text change does not open the auto-complete list again.
        mIsSelectedSearhResult = true;

        mControl.setSearchText(term, true);
        mControl.startSearch(searchType, term);
    }

    protected void restoreStatus() {
        // A saved visible keypad also reopens the result view through forceShowKeypad; otherwise
        // the keypad is hidden only if it is currently shown.
        if (mSaveInstance.getBoolean(RESTORE_KEYPAD_VISIBILITY)) {
            forceShowKeypad();
        } else {
            showKeypad(false);
        }

        mControl.restoreStatus(mSaveInstance);

        // Clearing the bundle ends the pending state, so shouldBlockAutoComplete stops blocking
        // and a later onResume does not restore again.
        mSaveInstance.clear();
        mSaveInstance = null;
    }

    /**
     * Any earlier bundle is dropped, so each save holds only the current keypad flag and
     * controller state.
     */
    protected void saveStatus() {
        if (mSaveInstance != null) {
            mSaveInstance.clear();
            mSaveInstance = null;
        }

        mSaveInstance = new Bundle();

        mSaveInstance.putBoolean(RESTORE_KEYPAD_VISIBILITY, isInputMethodShown());

        mControl.saveStatus(mSaveInstance);

    }

    protected void setSearchText(String text, boolean putCursorAtEnd) {
        mControl.setSearchText(text, putCursorAtEnd);
    }

    protected void addTextChangedListener(TextWatcher watcher) {
        mControl.addTextChangedListener(watcher);
    }

    private boolean isInputMethodShownByGlobalLayout() {
        int screenHeight = 0;
        Rect r = new Rect();
        if (getActivity() != null && getActivity().getWindow() != null) {

            View contentView = getActivity().getWindow().getDecorView();
            contentView.getWindowVisibleDisplayFrame(r);
            screenHeight = contentView.getRootView().getHeight();
        }
        // With no activity or window, screenHeight and the rect stay zero, so the difference is 0
        // and the keypad counts as hidden.
        int keyhight = screenHeight - (r.bottom - r.top);
        // Differences above 100 pixels count as a shown keypad; for example, 1920 minus a visible
        // height of 1100 gives 820, which counts as shown.
        boolean isShowned = (keyhight > 100) ? true : false;

        Logger.debug("Search", "isInputMethodShownByGlobalLayout", "Screen(" + screenHeight + ") Difference ("
                + keyhight + ")");
        return isShowned;
    }

    @Override
    public boolean isInputMethodShown() {

        boolean ret = false;

        try {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            // Both the normal and the NoSuchMethodError paths return the visible-frame
            // measurement, so the result never comes from the InputMethodManager.
            ret = isInputMethodShownByGlobalLayout(); // no isInputMethodShown() in this SDK
        } catch (NoSuchMethodError e) {
            ret = isInputMethodShownByGlobalLayout();
            Logger.debug("Search", "isInputMethodShown", "Exception is happened isShown(" + ret + ")");
        }

        return ret;
    }

    @Override
    public boolean shouldBlockAutoComplete() {
        if (!isAdded()) {
            return true;
        }

        if (mSaveInstance != null) {
            return true;
        }
        if (mIsSelectedSearhResult) {
            // Block Auto-Complete right after the user select an item from AC
            // list.
            return true;
        }
        return false;
    }

    @Override
    public void onSearchResultItemIconEvent(Intent intent) {
        if (intent == null) {
            Logger.error(LOG_TAG, "onReceive", "onReceive intent is null");
            return;
        }

        String action = intent.getAction();
        Logger.info(LOG_TAG, "onReceive", "onReceive intent: " + action);

        try {
            // The dialog opens only when the action string is a suffix of the show-playlist
            // constant, including the whole constant, and the intent carries a track extra. A null
            // action throws inside the try and is only printed.
            if ("com.samsung.radio.fragment.search.showplaylist".endsWith(action) && intent.hasExtra("track")) {
                PlaylistAddDialog.newInstance((Track)intent.getParcelableExtra("track")).show(
                        getFragmentManager(), "");
                mControl.loseSearchBoxTalkbackMark();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isTabShown() {
        return mControl.isTabShown();
    }

    protected void showSearchResultView(boolean show) {
        mControl.showSearchResultView(show);
    }

    /**
     * Unlike showKeypad(true), this skips the is-shown check and also makes the result view
     * visible.
     */
    protected void forceShowKeypad() {

        mControl.showSearchResultView(true);
        mControl.showKeypad(true);
    }

    protected void showKeypad(boolean isShow) {
        if (isShow) {
            if (!isInputMethodShown()) {
                mControl.showKeypad(true);
            }
        } else {
            if (isInputMethodShown()) {
                mControl.showKeypad(false);
            }
        }
    }

    protected void setHintText(String text) {
        mControl.setHintText(text);
    }

    protected void setHintTag(String tag) {
        mControl.setHintTag(tag);
    }

    protected void clearSearchBoxFocus() {
        mControl.clearSearchBoxFocus();
    }

    protected void setFocusableInTouchMode(boolean focusable) {
        mControl.setFocusableInTouchMode(focusable);
    }

}
