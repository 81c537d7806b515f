package com.samsung.radio.fragment.search;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.samsung.radio.fragment.search.inputbox.ICallbackSearchBox;
import com.samsung.radio.fragment.search.inputbox.SearchBox;
import com.samsung.radio.fragment.search.loader.SearchLoaderFactory;
import com.samsung.radio.fragment.search.result.SearchResultFactory;
import com.samsung.radio.fragment.search.tab.AbstractSearchTab;
import com.samsung.radio.fragment.search.tab.SearchTabFactory;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.service.player.MusicRadioRemoteClient;

/**
 * Wires the search box, search tabs, result views and search loaders together.
 */
public class SearchCtrl implements SearchConst {
	private static final String LOG_TAG = "SearchCtrl";
	private ISearchFragment mCallback;
	private Context mContext;
	private SearchBox mSearchBox;
	private SearchLoaderFactory mSearchLoader;
	private AbstractSearchTab mSearchTab;
	private SearchResultFactory mResultContainer;
	private TabHost mTabHost;

	/**
	 * Constructor
	 * 
	 * @param mContext The activity context
	 * @param mCallback The callback listener
	 * @param mTabMode The type of search tab
	 * @param tabBtnEnableBitMap The handler shared by the search modules
	 * @param mIsVoiceSearch Passed to the search result container
	 * @param mActionBarOption The search result type passed to the search box
	 */
	public SearchCtrl(Context mContext, ISearchFragment mCallback, int mTabMode, Handler tabBtnEnableBitMap,
			boolean mIsVoiceSearch, SearchResultType mActionBarOption) {
		this.mContext = mContext;
		this.mCallback = mCallback;
		initialize(this.mContext, mTabMode, tabBtnEnableBitMap, mIsVoiceSearch, mActionBarOption);
	}

	/**
	 * Initialize values
	 * 
	 * @param context The activity context
	 * @param tabMode The type of search tab
	 * @param tabBtnEnableBitMap The handler shared by the search modules
	 * @param isVoiceSearch Passed to the search result container
	 * @param mActionBarOption The search result type passed to the search box
	 */
	private void initialize(Context context, int tabMode, Handler tabBtnEnableBitMap, boolean isVoiceSearch,
			SearchResultType mActionBarOption) {
		// SearchBox is built first, so its callbacks must tolerate mSearchLoader, mSearchTab and
		// mResultContainer still being null; every callback that reaches them checks for null
		// first.
		mSearchBox = new SearchBox(context, tabBtnEnableBitMap, new ICallbackSearchBox() {
			@Override
			public boolean shouldBlockAutoComplete() {
				if (mCallback != null) {
					return mCallback.shouldBlockAutoComplete();
				}

				return false;
			}

			@Override
			public boolean isInputMethodShown() {
				if (mCallback != null) {
					return mCallback.isInputMethodShown();
				}

				return false;
			}

			@Override
			public boolean isSearchResultShown() {
				if (mCallback != null) {
					// The guard checks mCallback but reads mResultContainer, which is assigned
					// after SearchBox is built; an early call returns false only while mCallback
					// is null.
					return mResultContainer.isSearchResultShown();
				}

				return false;
			}

			@Override
			public void reqAutoCompeletedSearch(CharSequence s, String result) {
				// Before a new auto-complete search the tab state is released, then the loader is
				// started and the result view updated; if any module is missing or already
				// released, nothing happens.
				if (mSearchTab != null && mSearchLoader != null && mResultContainer != null) {
					mSearchTab.release();
					mSearchLoader.reqAutoCompeletedSearch(result);
					mResultContainer.reqAutoCompeletedSearch(s, result);
				}
			}

			@Override
			public void onClickCancelBtn() {
				// Cancel clears the tab, the result view and the loader together, so none of them
				// keeps showing or loading the previous keyword.
				if (mSearchTab != null && mSearchLoader != null && mResultContainer != null) {
					mSearchTab.release();
					mResultContainer.clickBtnClear();
					mSearchLoader.clickBtnClear();
				}
			}

			@Override
			public boolean onClickSearchBtn(SearchResultType type, String result, boolean isSkipPreSearch) {
				boolean isPossibleSendSearchReq = false;
				// A null result means a blank search: tabs are shown with no search words, loader
				// and result view switch to the blank state, and false is returned so no search
				// request is reported.
				if (result == null) {
					if (mSearchLoader != null) {
						mSearchLoader.clickBtnBlankSearch();
					}
					if (mSearchTab != null) {
						mSearchTab.setSearchWords(null);
						mSearchTab.showSearchTabs();
					}
					if (mResultContainer != null) {
						mResultContainer.clickBtnBlankSearch();
					}
					isPossibleSendSearchReq = false;
				} else {
					// pre-search only when it is not skipped and a specific tab is requested
					if (false == isSkipPreSearch && type != SearchResultType.ALL) {
						// A specific tab with pre-search enabled first asks the loader for counts;
						// startSearch then runs from the loader's callback, not here.
						isPossibleSendSearchReq = startPreSearchCount(type, result);
					} else {
						// The ALL type, or a skipped pre-search, goes straight to the full search.
						isPossibleSendSearchReq = startSearch(type, result);
					}
				}

				return isPossibleSendSearchReq;
			}

			@Override
			public void closeSearchResultUI() {
				if (mSearchLoader != null) {
					mSearchLoader.closeSearchResultUI();
				}
				if (mSearchTab != null) {
					mSearchTab.release();
				}
				if (mResultContainer != null) {
					mResultContainer.closeSearchResultUI();
				}
			}

			@Override
			public boolean isSearchRequesting() {
				if (mSearchLoader != null) {
					return mSearchLoader.isSearchRequesting();
				} else {
					return false;
				}
			}

			@Override
			public void onSearchCursorVisiblityChanged(boolean isCursorVisible) {
				if (mCallback != null) {
					mCallback.onSearchCursorVisiblityChanged(isCursorVisible);
				}
			}
		}, mActionBarOption);

		// The loader, tab and result container are built after SearchBox; the tab and result
		// callbacks read mSearchLoader and mCallback without null checks, so they must not fire
		// after release().
		mSearchLoader = new SearchLoaderFactory(context, tabBtnEnableBitMap);

		mSearchTab = SearchTabFactory.makeSearchTab(context, tabBtnEnableBitMap, tabMode,
				new SearchTabFactory.ISearchTab() {
					@Override
					public void startSearchLoader(SearchResultType tab, String key) {
						// Tab switches send their searches straight to the loader, bypassing
						// startSearch, so tab and result state are left unchanged here.
						mSearchLoader.startSearch(tab, key);
					}
				});

		mResultContainer = new SearchResultFactory(context, tabBtnEnableBitMap, new SearchResultFactory.ISearchResult() {
			@Override
			public void modifyGuideView(View view) {
				// These result callbacks do not check mCallback, so a result event after release()
				// throws NullPointerException.
				mCallback.modifyGuideView(view);
			}

			@Override
			public void onSearchResultItemClick(SearchResult item, AdapterView<?> parent, View convertView,
					int position, long id) {
				mCallback.searchResultItemClick(item, parent, convertView, position, id);
			}

			@Override
			public void onSearchResultItemEvent(Intent intent) {
				mCallback.onSearchResultItemIconEvent(intent);
			}

			@Override
			public boolean hasThumbNailImgInList() {
				return mCallback.hasThumbNailImgInList();
			}
		}, isVoiceSearch);
	}

	/**
	 * Release UI & Dependent modules 
	 */
	public void release() {
		// Modules are released only when all three exist, yet every field is nulled either way, so
		// a second release() is a no-op; every method that reads these fields without a check must
		// not be called afterwards.
		if (mSearchTab != null && mResultContainer != null && mSearchLoader != null) {
			mSearchTab.release();
			mResultContainer.release();
			mSearchLoader.release();
		}

		mSearchLoader = null;
		mResultContainer = null;
		mSearchTab = null;
		mTabHost = null;

		mContext = null;
		mCallback = null;
	}

	/**
	 * Set-up UI components
	 * 
	 * @param layoutInflater The LayoutInflater Object
	 * @param view The fragment view
	 * @param radioMakeOption Passed to the result container set-up
	 * @param isPlayingRadioPlayer Passed to the search tab set-up
	 */
	public void setComponents(LayoutInflater layoutInflater, View view, int radioMakeOption,
			boolean isPlayingRadioPlayer) {
		mSearchBox.setup(view);

		// The layout must contain a TabHost with id android.R.id.tabhost; without one, setup stops
		// here and tabs and results are never composed.
		mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		if (mTabHost != null) {
			// TabHost.setup() must run before tabs are added to it, so it comes before the tab and
			// result setup.
			mTabHost.setup();
		} else {
			//ASSERT
			return;
		}

		if (mSearchTab != null && mResultContainer != null) {
			mSearchTab.setup(layoutInflater, mTabHost, view, isPlayingRadioPlayer);
			mResultContainer.setup(layoutInflater, mTabHost, view, radioMakeOption);
		} else {
			//ASSERT!
			return;
		}
		// Tabs are composed last because their content comes from the result container's factory,
		// which exists only once the container is set up.
		mSearchTab.composeTab(mResultContainer.getTabContentFactory());

	}

	/**
	 * Set-up SearchLoaderFactory
	 * 
	 * @param remoteMusicPlayer The RemoteMusic Player
	 * @param mActivity The search fragment
	 * @param loadManager The loader manager
	 */
	public void setLoaderModuleSetup(MusicRadioRemoteClient remoteMusicPlayer, ISearchFragment mActivity,
			LoaderManager loadManager) {
		//Loader
		if (mSearchLoader == null || mResultContainer == null) {
			//ASSERT
			return;
		}

		mSearchLoader.setup(remoteMusicPlayer, mActivity, loadManager);
		// The loader feeds the result container's adapter, so setComponents must have set up the
		// result container first.
		mSearchLoader.linkToAdapter(mResultContainer.getResultAdpater());
	}

	/**
	 * Receive the result activity
	 * @param requestCode The request Code
	 * @param resultCode The result Code
	 * @param data The data Intent
	 */
	public void onMusicServiceResult(int requestCode, int resultCode, Intent data) {
		mSearchLoader.onMusicServiceResult(requestCode, resultCode, data);
		mResultContainer.onMusicServiceResult(requestCode, resultCode, data);
	}

	/**
	 * Starts pre-search, then the search itself once the pre-search is done
	 * @param tab The tab type
	 * @param key The search keyword
	 * @return True if possible to execute search req, otherwise False
	 */
	public boolean startPreSearchCount(SearchResultType tab, String key) {
		// The loader decides whether the pre-search can be sent; the full search for the tab it
		// picks runs later through executeSearch, and that later return value is discarded.
		return mSearchLoader.startPreSearchCount(tab, key, new SearchLoaderFactory.IfAfterPreSearchCount() {
			@Override
			public void executeSearch(SearchResultType startTab, String key) {
				startSearch(startTab, key);
			}
		});
	}

	/**
	 * Starts full-search for a specific tab
	 * @param tab The tab type
	 * @param key The search keyword
	 * @return True if possible to execute search req, otherwise False
	 */
	public boolean startSearch(SearchResultType tab, String key) {
		//send search Req  & refresh values
		boolean isPossibleSendSearchReq = mSearchLoader.startSearch(tab, key);

		// Tab selection and words are updated only when the loader accepts the request; otherwise
		// the tab state is reset so stale keywords are not shown.
		if (isPossibleSendSearchReq) {
			mSearchTab.setSearchTab(tab);
			mSearchTab.setSearchWords(key);
			mSearchTab.showSearchTabs();
		} else {
			//Reset search tab values
			mSearchTab.release();
		}
		// The result container learns of every outcome, accepted or not, so it can switch between
		// results and its empty state.
		mResultContainer.startSearch(isPossibleSendSearchReq);

		return isPossibleSendSearchReq;
	}

	/**
	 *  Save status
	 *  
	 * @param bundle The Bundle Object to save values
	 */
	public void saveStatus(Bundle bundle) {
		// Save and restore visit the modules in the same order; keep both lists in step when
		// adding a module.
		mSearchBox.saveStatus(bundle);
		mResultContainer.saveStatus(bundle);
		mSearchLoader.saveStatus(bundle);
		mSearchTab.saveStatus(bundle);
	}

	/**
	 * Restore status 
	 * 
	 * @param savedInstanceState The Bundle Object to be restore
	 */
	public void restoreStatus(Bundle savedInstanceState) {
		mSearchBox.restoreStatus(savedInstanceState);
		mResultContainer.restoreStatus(savedInstanceState);
		mSearchLoader.restoreStatus(savedInstanceState);
		mSearchTab.restoreStatus(savedInstanceState);
	}

	/** 
	 * Puts the result view into the blank-search state when the server returned nothing
	 */
	public void noResultFromServer() {
		mResultContainer.clickBtnBlankSearch();
	}

	/**
	 * Hide message on body  
	 */
	public void clearBodyMsg() {
		mResultContainer.clearBodyMsg();
	}

	/**
	 * Show server error message on body
	 */
	public void setServerErrMsg() {
		mResultContainer.setServerErrMsg();
	}

	/**
	 * Forwards a global layout event to the result container
	 */
	public void onGlobalLayout(View mBodyView, int searchSubTitleHeight) {
		mResultContainer.onGlobalLayout(mBodyView, searchSubTitleHeight);
	}

	/**return 'isTabShown' state
	 * @return true if Search tab is shown
	 */
	public boolean isTabShown() {
		// Returns false once release() has nulled the tab instead of throwing.
		if (mSearchTab == null) {
			return false;
		}
		return mSearchTab.isTabShown();
	}

	/**
	 * Set Listener when user touches a view 
	 * @param touchListener The listener on a view
	 */
	public void setOnTouchListener(View.OnTouchListener touchListener) {
		mSearchBox.setOnTouchListener(touchListener);
		mSearchTab.setOnTouchListener(touchListener);
		mResultContainer.setOnTouchListener(touchListener);
	}

	/**
	 * @param isSearchmode Whether the search result view is shown
	 */
	public void showSearchResultView(boolean isSearchmode) {
		mResultContainer.showSearchResultView(isSearchmode);
	}

	//////////////////////////////////////////////////////////////////////////////////
	//
	//Utill 
	//
	//////////////////////////////////////////////////////////////////////////////////
	/**
	 * @see SearchBox#setSearchBtn 
	 */
	public void setSearchBtn(boolean isEnable, boolean isClickListenerNeeded) {
		mSearchBox.setSearchBtn(isEnable, isClickListenerNeeded);
	}

	/**
	 * @see SearchBox#hasSearchWords
	 */
	public boolean hasSearchWords() {
		return mSearchBox.hasSearchWords();
	}

	/**
	 * @see SearchBox#setCursorVisibility
	 */
	public void setCursorVisibility(boolean isFocused) {
		mSearchBox.setCursorVisibility(isFocused);
	}

	/**
	 * @see SearchBox#showKeypad
	 */
	public void showKeypad(boolean isShown) {
		mSearchBox.showKeypad(isShown);
	}

	/**
	 * @see SearchBox#setHintText
	 */
	public void setHintText(String hintText) {
		mSearchBox.setHintText(hintText);
	}

	/**
	 * @see SearchBox#setHintTag
	 */
	public void setHintTag(String hintTag) {
		mSearchBox.setHintTag(hintTag);
	}

	/**
	 * @see SearchBox#addTextChangedListener
	 */
	public void addTextChangedListener(TextWatcher watcher) {
		mSearchBox.addTextChangedListener(watcher);
	}

	/**
	 * @see SearchBox#setSearchText
	 */
	public void setSearchText(String s, boolean bFlag) {
		mSearchBox.setSearchText(s, bFlag);
	}

	/**
	 * @see SearchBox#clearSearchBoxFocus
	 */
	public void clearSearchBoxFocus() {
		mSearchBox.clearSearchBoxFocus();
	}

	/**
	 * @see SearchBox#requestSearchBoxFocus
	 */
	public void requestSearchBoxFocus() {
		mSearchBox.requestSearchBoxFocus();
	}

	/**
	 * @see SearchBox#setFocusableInTouchMode
	 */
	public void setFocusableInTouchMode(boolean b) {
		mSearchBox.setFocusableInTouchMode(b);
	}

	/**
	 * @see SearchBox#isSearchBoxCursorBlinking
	 */
	public boolean isSearchBoxCursorBlinking() {
		return mSearchBox.isSearchBoxCursorBlinking();
	}

	/**
	 * @see SearchBox#isSetDefaultHint
	 */
	public boolean isSetDefaultHint() {
		return mSearchBox.isSetDefaultHint();
	}

	/**
	 * @see SearchBox#setPrewrittenWordSearchFlag
	 */
	public void setPrewrittenWordSearchFlag(boolean b) {
		mSearchBox.setPrewrittenWordSearchFlag(b);
	}

	/**
	 * @see SearchBox#loseSearchBoxTalkbackMark
	 */
	public void loseSearchBoxTalkbackMark() {
		mSearchBox.loseSearchBoxTalkbackMark();
	}

	/**
	 * @see SearchBox#isPressedSearchIcon
	 */
	public boolean isPressedSearchIcon() {
		return mSearchBox.isPressedSearchIcon();
	}

	/**
	 * @see SearchBox#setPressedSearchIcon
	 */
	public void setPressedSearchIcon(boolean isPressedSearchIcon) {
		mSearchBox.setPressedSearchIcon(isPressedSearchIcon);
	}

	/**
	 * @see SearchBox#onBackKeyPressed
	 */
	public boolean onBackKeyPressed() {
		return mSearchBox.onBackKeyPressed();
	}

}
