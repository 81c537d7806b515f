/*
 * Drives a search input row made of an edit text, a fake hint label shown in its place, a clear
 * button and a search button. setup must run before the other methods, since it binds the views
 * and wires the listeners that most methods then use. Typing goes through a text watcher that
 * normalises spacing, skips repeated words, caps the length and asks the callback for
 * autocomplete. The IME search action and the search button both go through clickSearchIcon, which
 * picks a result type and hands the word to the callback. Loading is shown or hidden by posting
 * messages to the supplied handler, while setCursorVisibility and setSearchBtn keep hint, buttons
 * and cursor in step.
 */
package com.samsung.radio.fragment.search.inputbox;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.search.SearchConst;
import com.samsung.radio.submitlog.AnalyticsLogger;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.view.widget.SoftKeyboardAwareEditText;

public class SearchBox implements SearchConst {

    private Context mContext;

    /**
     * Label drawn instead of a real hint; its text decides whether a custom hint is present, and
     * its tag picks the result type for hint searches.
     */
    private TextView mFakeHint;

    private View mClearBtn;

    private View mSearchBtn;

    private SoftKeyboardAwareEditText mSearchTxt;

    private ICallbackSearchBox mCallback;

    private Handler mSearchHandler;

    private SearchResultType mDefaultSearchType;

    /**
     * Last normalised word seen by the text watcher, used to skip autocomplete when the word has
     * not really changed.
     */
    private String mSearchtext = null;

    /**
     * While true, the watcher sends no autocomplete request and clickSearchIcon searches with the
     * type taken from the hint tag; inside this class it is only cleared through
     * setPrewrittenWordSearchFlag.
     */
    private boolean mIsPrewrittenWordSearch = false;

    /**
     * Set at the end of clickSearchIcon and cleared by any text edit or touch on the field.
     */
    private boolean mIsPressedSearchIcon = false;

    /**
     * Holds the result of the latest afterTextChanged; because onTextChanged runs before
     * afterTextChanged for the same edit, it reflects the length reached by the previous edit.
     */
    private boolean hasReachedMax;

    /**
     * Only stores collaborators; no views are bound until setup is called.
     */
    public SearchBox(
            Context context,
            Handler searchHandler,
            ICallbackSearchBox callback,
            SearchResultType searchResultType) {
        mContext = context;
        mSearchHandler = searchHandler;
        mCallback = callback;
        mDefaultSearchType = searchResultType;
    }

    /**
     * Binds the views from the given layout, wires all listeners, then leaves the field unfocused
     * with a hidden cursor.
     */
    public void setup(View view) {
        mFakeHint = (TextView) view.findViewById(R.id.mr_fake_search_hint);
        mClearBtn = view.findViewById(R.id.mr_cancel_button_img);
        mSearchBtn = view.findViewById(R.id.mr_search_button_img);
        mSearchTxt = (SoftKeyboardAwareEditText) view.findViewById(R.id.mr_search_text);

        initialize();

        mSearchTxt.clearFocus();
        mSearchTxt.setCursorVisible(false);
    }

    private void initialize() {
        initializeSearchTextBox();
        initializeSearchRelatedButton();
    }

    private void initializeSearchTextBox() {
        if (MusicRadioFeature.getInstance().isFeatureSupported(
                MusicRadioFeature.RadioFeature.CreateStationOnlyArtist)) {
            mFakeHint.setText(R.string.mr_search_text_hint_for_artist);
        }

        mSearchTxt.setPrivateImeOptions("disableEmoticonInput=true;inputType=filename");
        // Hard cap of 101 characters at input time; afterTextChanged separately trims to
        // SEARCH_MAX_WORD.
        mSearchTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(101) });
        mSearchTxt.setLongClickable(true);

        // Returning false leaves the long press unconsumed, so the default text selection handling
        // still runs.
        mSearchTxt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        mSearchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCallback.shouldBlockAutoComplete()) {
                    return;
                }
                // Normalising first means typing "abc " after "abc" yields "abc" again, so no new
                // request is made; isSameSearchWord also stores the new word as a side effect.
                String searchWord = getVerifiedString(s.toString());
                if (isSameSearchWord(searchWord)) {
                    return;
                }

                if (hasReachedMax) {
                    return;
                }
                
                if (searchWord != null) {
                    if (!mIsPrewrittenWordSearch) {
                        // Any loading shown for an earlier request is hidden before the new
                        // autocomplete request is sent.
                        if (mCallback.isSearchRequesting()) {
                            showLoading(false);
                        }
                        mCallback.reqAutoCompeletedSearch(s, searchWord);

                        setCursorVisibility(true);
                        // After the request, non-empty text shows the clear button and enables
                        // search, and loading is shown only if the callback reports a request
                        // still in flight.
                        if (s.length() > 0) {
                            setSearchBtn(true, true);
                            if (mCallback.isSearchRequesting()) {
                                showLoading(true);
                            } else {
                                showLoading(false);
                            }
                        } else {
                            setSearchBtn(false, false);
                            showLoading(false);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // When the first character is about to go into an empty box, both buttons are
                // reset here and onTextChanged enables them again once the text is in.
                mIsPressedSearchIcon = false;
                if (s.length() == 0 && after > 0) {
                    setSearchBtn(false, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                Context context = MusicRadioApp.getAppContext().getApplicationContext();

                // Text exactly at the limit also shows the toast; characters from index
                // SEARCH_MAX_WORD to the end are then removed, which is an empty delete at that
                // length.
                if (s.toString().length() >= SEARCH_MAX_WORD && context != null) {
                    ToastHelper
                            .showToast(context,
                                    String.format(
                                            context.getString(R.string.mr_up_to_characters_available),
                                            SEARCH_MAX_WORD), Toast.LENGTH_SHORT);
                    s.delete(SEARCH_MAX_WORD, s.length());
                    hasReachedMax = true;
                } else {
                    hasReachedMax = false;
                }
            }
        });

        // Only the IME search action is consumed; any other action returns false and gets default
        // handling.
        mSearchTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean returnValue = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        clickSearchIcon();
                        returnValue = true;
                        break;
                }

                return returnValue;
            }
        });

        // Touching the field activates it: cursor shown, pressed flag reset, buttons matched to
        // the content and keyboard opened.
        mSearchTxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setCursorVisibility(true);
                mIsPressedSearchIcon = false;
                if (hasSearchWords()) {
                    setSearchBtn(true, true);
                } else {
                    setSearchBtn(false, false);
                }
                showKeypad(true);

                // return true : onClicklistener is ignored, but OnLongclickListener is not
                // return false : onClicklistener is called.
                return false;
            }
        });

    }

    private void initializeSearchRelatedButton() {
        mClearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null text runs the text watcher before the rest of the clear steps.
                mSearchTxt.setText(null);
                setCursorVisibility(true);
                showKeypad(true);
                setSearchBtn(false, false);
                mCallback.onClickCancelBtn();
                showLoading(false);
            }
        });

        mSearchBtn.setContentDescription(mContext.getResources().getString(
                android.R.string.search_go));
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSearchIcon();
            }
        });
        // The search button starts disabled at 40% alpha until text is typed.
        mSearchBtn.setEnabled(false);
        mSearchBtn.setAlpha(0.4f);
    }

    /**
     * The first flag controls only the clear button's visibility; the search button is always made
     * visible, and the second flag sets both its enabled state and its alpha of 1.0 or 0.4.
     */
    public void setSearchBtn(boolean isVisible, boolean isEnable) {
        if (isVisible) {
            mClearBtn.setVisibility(View.VISIBLE);
        } else {
            mClearBtn.setVisibility(View.GONE);
        }
        mSearchBtn.setVisibility(View.VISIBLE);
        mSearchBtn.setEnabled(isEnable);

        if (isEnable) {
            mSearchBtn.setAlpha(1.0f);
        } else {
            mSearchBtn.setAlpha(0.4f);
        }
    }

    public boolean hasSearchWords() {
        String words = mSearchTxt.getText().toString();
        return words.length() > 0;
    }

    /**
     * Showing the cursor also focuses the field; hiding it also closes the keyboard when the
     * callback reports it is open.
     */
    public void setCursorVisibility(boolean isVisible) {
        if (isVisible) {
            mSearchTxt.requestFocus();
            mSearchTxt.setCursorVisible(true);
        } else {
            mSearchTxt.setCursorVisible(false);
            if (mCallback.isInputMethodShown()) {
                showKeypad(false);
            }
        }

        // The fake hint is shown only for an empty box, except that in an active empty box it is
        // hidden when the country code is KR; with a custom hint, the content description mirrors
        // the hint only while the box is inactive and empty, and is cleared otherwise.
        if (isVisible) {
            if (hasSearchWords()) {
                mFakeHint.setVisibility(View.GONE);
            } else {
                if (MusicRadioFeature.getInstance().getCountryCode().equalsIgnoreCase("KR")) {
                    mFakeHint.setVisibility(View.GONE);
                } else {
                    mFakeHint.setVisibility(View.VISIBLE);
                }

            }
            if (!isDefaultHintStatement()) {
                mSearchTxt.setContentDescription(null);
            }
        } else {
            if (hasSearchWords()) {
                mFakeHint.setVisibility(View.GONE);
                if (!isDefaultHintStatement()) {
                    mSearchTxt.setContentDescription(null);
                }
            } else {
                mFakeHint.setVisibility(View.VISIBLE);
                if (!isDefaultHintStatement()) {
                    mSearchTxt.setContentDescription(mFakeHint.getText().toString());
                }
            }
        }

        mCallback.onSearchCursorVisiblityChanged(isVisible);
    }

    /**
     * Nothing happens when no input method manager is available; focus is requested first so the
     * keyboard attaches to this field.
     */
    public void showKeypad(boolean isShown) {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (isShown) {
                mSearchTxt.requestFocus();
                imm.showSoftInput(mSearchTxt, 0);
            } else {
                imm.hideSoftInputFromWindow(mSearchTxt.getWindowToken(), 0);
            }
        }
    }

    /**
     * Null or empty text restores the default hint without touching the content description; any
     * other text becomes a custom hint and is copied into the content description.
     */
    public void setHintText(String str) {
        if (TextUtils.isEmpty(str)) {
            setDefaultFakeHint();
        } else {
            mFakeHint.setText(str);
            mSearchTxt.setContentDescription(mFakeHint.getText().toString());
        }
    }

    /**
     * Read by clickSearchIcon: "01" selects artist, "02" selects song, and anything else selects
     * station.
     */
    public void setHintTag(String tag) {
        mFakeHint.setTag(tag);
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
    }

    /**
     * Does nothing before setup or for a null bundle; stores cursor state, current text and search
     * button state.
     */
    public void saveStatus(Bundle outstate) {
        if (outstate != null) {
            if (mSearchTxt != null) {
                outstate.putBoolean("RESTORE_SEARCH_BOX_BLINKING", mSearchTxt.isCursorVisible());
                outstate.putString("RESTORE_SEARCH_WORDS", mSearchTxt.getText().toString());
                outstate.putBoolean("RESTORE_SEARCH_ICON_ENABLE", mSearchBtn.isEnabled());
            }
        }
    }

    /**
     * Reads back only the cursor and search button flags, defaulting to false for missing keys,
     * and always shows the clear button.
     */
    public void restoreStatus(Bundle savedState) {
        if (null != savedState) {
            boolean enableEditText = savedState.getBoolean("RESTORE_SEARCH_BOX_BLINKING");
            setCursorVisibility(enableEditText);
            setSearchBtn(true, savedState.getBoolean("RESTORE_SEARCH_ICON_ENABLE"));
        }
    }

    /**
     * A null watcher, or a call made before setup, is ignored.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        if (watcher != null && mSearchTxt != null) {
            mSearchTxt.addTextChangedListener(watcher);
        }
    }

    /**
     * setText runs the text watcher; when selecting, the caret is moved to the end of the new
     * text.
     */
    public void setSearchText(String str, boolean isSelect) {
        if (mSearchTxt != null) {
            mSearchTxt.setText(str);
            mSearchTxt.setSelected(isSelect);
            if (isSelect) {
                mSearchTxt.setSelection(mSearchTxt.length());
            }
        }
    }

    public void clearSearchBoxFocus() {
        if (mSearchTxt != null) {
            mSearchTxt.clearFocus();
        }
    }

    public void requestSearchBoxFocus() {
        if (mSearchTxt != null) {
            mSearchTxt.requestFocus();
        }
    }

    public void setFocusableInTouchMode(boolean isFocusable) {
        if (mSearchTxt != null) {
            mSearchTxt.setFocusableInTouchMode(isFocusable);
        }
    }

    public boolean isSearchBoxCursorBlinking() {
        return mSearchTxt != null ? mSearchTxt.isCursorVisible() : false;
    }

    /**
     * Before setup the hint is treated as the default.
     */
    public boolean isSetDefaultHint() {
        return mSearchTxt != null ? isDefaultHintStatement() : true;
    }

    public void setPrewrittenWordSearchFlag(boolean isPrewrittenWordSearch) {
        mIsPrewrittenWordSearch = isPrewrittenWordSearch;
    }

    /**
     * Turning focusability off drops any focus the field holds; turning it back on leaves it
     * focusable again but unfocused.
     */
    public void loseSearchBoxTalkbackMark() {
        if (mSearchTxt != null) {
            mSearchTxt.setFocusableInTouchMode(false);
            mSearchTxt.setFocusable(false);
            mSearchTxt.setFocusableInTouchMode(true);
            mSearchTxt.setFocusable(true);
        }
    }

    public boolean isPressedSearchIcon() {
        return mIsPressedSearchIcon;
    }

    public void setPressedSearchIcon(boolean isPressed) {
        mIsPressedSearchIcon = isPressed;
    }

    /**
     * Handle back key
     * 
     * @return true : back key action is consumed. <br/>
     *         false : back key action is not consumed.
     */
    public boolean onBackKeyPressed() {
        // With text present, the text is cleared, results are closed and the box is deactivated;
        // search stays enabled only when a custom hint could still be searched.
        if (hasSearchWords()) {
            mSearchTxt.setText(null);
            mCallback.closeSearchResultUI();
            setCursorVisibility(false);
            if (isDefaultHintStatement()) {
                setSearchBtn(false, false);
            } else {
                setSearchBtn(false, true);
            }
        } else if (mCallback.isSearchResultShown()) {
            mCallback.closeSearchResultUI();
            if (isDefaultHintStatement()) {
                setSearchBtn(false, false);
                if (isSearchBoxCursorBlinking()) {
                    setCursorVisibility(false);
                } else {
                    return false;
                }
            } else {
                setCursorVisibility(false);
                setSearchBtn(false, true);
            }
        } else if (!mSearchTxt.isCursorVisible()) {
            return false;
        } else {
            setCursorVisibility(false);
            if (isDefaultHintStatement()) {
                setSearchBtn(false, false);
            } else {
                setSearchBtn(false, true);
            }
        }
        return true;
    }

    /**
     * Shared by the IME search action and the search button.
     */
    private void clickSearchIcon() {
        // A visible custom hint becomes the search word; the flag is set before setText so that
        // the text watcher sends no autocomplete for it.
        if (mFakeHint.getVisibility() == View.VISIBLE && !isDefaultHintStatement()) {
            mIsPrewrittenWordSearch = true;
            mSearchTxt.setText(mFakeHint.getText().toString());
        }

        // Search is disabled in both branches; only the clear button depends on whether text is
        // present.
        if (hasSearchWords()) {
            setSearchBtn(true, false);
        } else {
            setSearchBtn(false, false);
        }

        // Whitespace-only text counts as empty here, even though hasSearchWords sees it as text.
        if (!mSearchTxt.getText().toString().trim().isEmpty()) {
            showLoading(true);
            String searchWord = getVerifiedString(mSearchTxt.getText().toString());

            if (mIsPrewrittenWordSearch) {
                String tag = (String) mFakeHint.getTag();
                SearchResultType searchType = SearchResultType.STATION;
                // Hint searches take their type from the tag; for example tag "02" searches songs,
                // and an absent tag falls back to station.
                if (TextUtils.equals("01", tag)) {
                    searchType = SearchResultType.ARTIST;
                } else if (TextUtils.equals("02", tag)) {
                    searchType = SearchResultType.SONG;
                }

                // Loading is shown before the call and hidden again when the callback returns
                // false.
                if (!mCallback.onClickSearchBtn(searchType, searchWord, true)) {
                    showLoading(false);
                }
                AnalyticsLogger.getInstance(mContext).logClickEvent("4010", "2173", null);
            } else {
                if (!mCallback.onClickSearchBtn(mDefaultSearchType, searchWord, false)) {
                    showLoading(false);
                }
            }

            setCursorVisibility(false);
        } else {
            // For blank input the callback gets a null word, and the hint and description are
            // refreshed as when the cursor is hidden, but onSearchCursorVisiblityChanged is not
            // called.
            showLoading(false);
            mCallback.onClickSearchBtn(mDefaultSearchType, null, false);
            if (hasSearchWords()) {
                mFakeHint.setVisibility(View.GONE);
                if (!isDefaultHintStatement()) {
                    mSearchTxt.setContentDescription(null);
                }
            } else {
                mFakeHint.setVisibility(View.VISIBLE);
                if (!isDefaultHintStatement()) {
                    mSearchTxt.setContentDescription(mFakeHint.getText().toString());
                }
            }

            mSearchTxt.setCursorVisible(false);

            if (mCallback.isInputMethodShown()) {
                showKeypad(false);
            }
        }
        // Set in both branches; the next edit or touch clears it.
        mIsPressedSearchIcon = true;
    }

    /**
     * Loading is only requested by message, so the handler's owner updates the UI later on its own
     * thread.
     */
    private void showLoading(boolean isShow) {
        if (isShow) {
            mSearchHandler.sendEmptyMessage(SEARCH_UI_UPDATE_SHOW_LOADING);
        } else {
            mSearchHandler.sendEmptyMessage(SEARCH_UI_UPDATE_HIDE_LOADING);
        }
    }

    /**
     * Comparison ignores case, so "Abc" after "abc" counts as the same word and is not stored; an
     * empty stored word never matches, so after clearing the box the next word always counts as
     * new.
     */
    private boolean isSameSearchWord(String searchWord) {
        boolean isSame = false;
        if (mSearchtext != null && !mSearchtext.isEmpty()) {
            if (mSearchtext.equalsIgnoreCase(searchWord)) {
                isSame = true;
            } else {
                mSearchtext = searchWord;
            }
        } else {
            mSearchtext = searchWord;
        }
        return isSame;
    }

    /**
     * Null or empty input is returned unchanged; otherwise splitting on single spaces and joining
     * the non-empty pieces drops leading spaces and collapses runs of them, for example "  a   b "
     * splits to "", "", "a", "", "", "b" and joins to "a b", while text of only spaces gives an
     * empty string.
     */
    private String getVerifiedString(String originalString) {
        String verifiedString = originalString;

        if (originalString == null || originalString.isEmpty()) {
            return verifiedString;
        }

        String[] seperatedWord = originalString.split(" ");
        verifiedString = "";
        for (int i = 0; i < seperatedWord.length; i++) {
            if (!seperatedWord[i].isEmpty()) {
                verifiedString += seperatedWord[i];
                if (!(i == seperatedWord.length - 1)) {
                    verifiedString += " ";
                }
            }
        }
        // Logs every normalised word at warn level.
        Logger.warn("SearchFragment", "getVerifiedString", "Search words => " + verifiedString);

        return verifiedString;
    }

    /**
     * True when the hint text equals any of the three default hint strings; any other hint text
     * counts as a custom hint that can be searched.
     */
    private boolean isDefaultHintStatement() {
        boolean isDefaultHintStatement = false;
        String curHintString = mFakeHint.getText().toString();

        boolean isSetCuttentHint = TextUtils.equals(curHintString,
                mContext.getResources().getString(R.string.mr_search_text_hint_for_artist));
        isSetCuttentHint |= TextUtils.equals(curHintString,
                mContext.getResources().getString(R.string.mr_search_text_hint));
        isSetCuttentHint |= TextUtils.equals(curHintString,
                mContext.getResources().getString(R.string.mr_add_new_seed_hint));

        if (isSetCuttentHint) {
            isDefaultHintStatement = true;
        }

        return isDefaultHintStatement;
    }

    /**
     * Uses the artist-only default hint when that feature is supported, otherwise the general
     * search hint.
     */
    private void setDefaultFakeHint() {
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStationOnlyArtist)) {
            mFakeHint.setText(R.string.mr_search_text_hint_for_artist);
        } else {
            mFakeHint.setText(R.string.mr_search_text_hint);
        }
    }

}
