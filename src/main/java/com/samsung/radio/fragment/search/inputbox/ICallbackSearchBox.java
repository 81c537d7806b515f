/*
 * Callback contract the search box calls into: it reports search and cancel clicks and cursor
 * changes, asks about keyboard, result and request state, and forwards autocomplete requests and
 * result closing.
 */
package com.samsung.radio.fragment.search.inputbox;

import com.samsung.radio.fragment.search.SearchConst;

public interface ICallbackSearchBox {
    /**
     * A false return makes the search box hide its loading indicator again.
     */
    boolean onClickSearchBtn(SearchConst.SearchResultType type, String searchString, boolean prewrittenWord);

    void onClickCancelBtn();

    void onSearchCursorVisiblityChanged(boolean isVisible);

    boolean isInputMethodShown();

    boolean isSearchResultShown();

    boolean shouldBlockAutoComplete();

    boolean isSearchRequesting();

    void reqAutoCompeletedSearch(CharSequence str, String searchWord);

    void closeSearchResultUI();
}
