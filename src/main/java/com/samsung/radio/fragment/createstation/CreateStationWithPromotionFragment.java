/*
 * Adds a promotion area to the create-station search screen and decides what happens when a search
 * result or promotion is picked. onCreateView shows the promotion area and, on a fresh start,
 * starts a loader; its callbacks report back through updatePromotionList (hint items for the
 * search box, rows for the list) and then resultFromLoaderCallback, which marks loading as
 * finished. Showing or hiding the promotion area always goes through one delayed runnable posted
 * to mSearchHandler, triggered by search cursor visibility and by typing the first character. The
 * last non-empty lists are kept in fields so restoreStatus can rebuild the adapter and hint.
 * Service results are routed by result code to the promotion loader or to the hidden-station
 * loader.
 */
package com.samsung.radio.fragment.createstation;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.loader.callback.HiddenStationCallbacks;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.fragment.createstation.promotion.IPromotionStation;
import com.samsung.radio.fragment.createstation.promotion.PromotionListAdapter;
import com.samsung.radio.fragment.createstation.promotion.PromotionStationLoaderCallbacks;
import com.samsung.radio.fragment.search.SearchConst;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.samsung.radio.model.SearchPromtionItem;
import com.samsung.radio.model.SearchResult;
import com.samsung.radio.model.Station;
import com.samsung.radio.platform.device.NetworkUtils;
import com.samsung.radio.submitlog.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

public class CreateStationWithPromotionFragment extends CreateStationFragment implements IPromotionStation {
    private static final String LOG_TAG = "CreateStationWithPromotionFragment";

    private PromotionStationLoaderCallbacks mPromotionLoaderCallbacks;
    /**
     * Stays null until a hidden station result with a non-empty id is clicked, and is replaced on
     * each such click; onServiceResult checks it for null.
     */
    private HiddenStationCallbacks mGetHiddenStationInfoCallbacks;

    /**
     * The two lists below hold copies of the last non-empty list and hint items for restoreStatus,
     * and are nulled in onDestroy, so every use checks them for null.
     */
    private ArrayList<SearchPromtionItem> mListTypePromotionList;
    private ArrayList<SearchPromtionItem> mHintTypePromotionList;
    private PromotionListAdapter mPromotionListAdapter;
    private ListView mPromotionList;
    private RelativeLayout mPromotionListTitile;
    private RelativeLayout mPromotionContainer;
    private Runnable mShowPromotionRunnable;
    /**
     * Picks which hint item is shown; the no-argument constructor leaves it 0, which selects the
     * first item.
     */
    private int mEnterNumber;
    /**
     * Refers to whatever list was last passed to changeHintStatementByTimer; after restoreStatus
     * this is mHintTypePromotionList itself, so clearing it in onDestroyView also empties that
     * stored list.
     */
    private List<SearchPromtionItem> mHintList;
    /**
     * Returned by isInitialized; false while the promotion loader is pending and set true by
     * resultFromLoaderCallback whatever its outcome.
     */
    private boolean mIsPromotionProcessCompleted;

    public CreateStationWithPromotionFragment() {

    }

    public CreateStationWithPromotionFragment(int enter) {
        this.mEnterNumber = enter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here, with both lists, so they exist before onCreateView starts the loader and
        // before any loader result can arrive.
        mPromotionLoaderCallbacks = new PromotionStationLoaderCallbacks(getActivity()
                .getApplicationContext(), this, mMusicRadioServiceHelper, this);
        mListTypePromotionList = new ArrayList<>();
        mHintTypePromotionList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mPromotionContainer = (RelativeLayout)rootView.findViewById(R.id.mr_promotion_zone);
        mPromotionListTitile = (RelativeLayout)rootView.findViewById(R.id.mr_promotion_title_zone);
        mPromotionList = (ListView)rootView.findViewById(R.id.mr_promotion_list);

        setupListeners();
        setupPromotionList();

        // force to show promotions
        showPromotionComponents(true, false);

        // Load List
        if (mSaveInstance == null) {
            // Only runs when mSaveInstance is null; otherwise the loader is not restarted and the
            // completion flag is not reset here.
            getLoaderManager().restartLoader(R.id.mr_promotion_station_loader, null, mPromotionLoaderCallbacks);
            // set flag to wait Promotion List ready
            mIsPromotionProcessCompleted = false;
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(null != mHintList) {
            mHintList.clear();
        }

        // Destroying the loader together with the views stops it from delivering promotion results
        // to views that no longer exist.
        getLoaderManager().destroyLoader(R.id.mr_promotion_station_loader);
    }

    @Override
    public void onDestroy() {
        if(null != mListTypePromotionList) {
            mListTypePromotionList.clear();
            mListTypePromotionList = null;
        }

        if(null != mHintTypePromotionList) {
            mHintTypePromotionList.clear();
            mHintTypePromotionList = null;
        }

        super.onDestroy();
    }

    @Override
    public void onServiceResult(int requestId, int resultCode, Intent intent) {
        // Result code 309 goes to the promotion loader callbacks, 224 to the hidden-station
        // callbacks, and any other code to the parent; each target is checked for null, because
        // the hidden-station callbacks exist only after a click.
        switch (resultCode) {
            case 309:
                if(null != mPromotionLoaderCallbacks) {
                    mPromotionLoaderCallbacks.onMusicServiceResult(requestId, resultCode, intent);
                }
                break;
            case 224:
                if(null != mGetHiddenStationInfoCallbacks) {
                    mGetHiddenStationInfoCallbacks.onServiceResult(requestId, resultCode, intent);
                }
                break;
            default:
                super.onServiceResult(requestId, resultCode, intent);
                break;
        }
    }

    @Override
    public boolean hasThumbNailImgInList() {
        return true;
    }

    @Override
    protected int getGuideLayout() {
        return -1;
    }

    /***********************************************
     * Override Methods for CreateStationFragment
     ***********************************************/
    @Override
    protected TextView setTitle(View view) {
        /** Set fragment title */
        TextView title = (TextView)view.findViewById(R.id.mr_drawer_title);
        String milkSearchText = String.format(getString(R.string.mr_milk_search)
                , getString(MusicRadioFeature.getInstance().mapResourceId(R.string.mr_app_name)));
        // Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
        // draws nothing without them; the square of width by width makes the icon the configured
        // size.
        Drawable drawableImg = getResources().getDrawable(R.drawable.icn_global_search);
        int width = (int)getActivity().getResources().getDimension(R.dimen.mr_global_menu_drawable_width);
        drawableImg.setBounds(0, 0, width, width);
        title.setCompoundDrawables(drawableImg, null, null, null);
        title.setText(milkSearchText);

        title.requestFocus();
        title.setOnTouchListener(this);
        return title;
    }

    @Override
    public void modifyGuideView(View view) {
        // nothing is required to create station with promotion
    }

    @Override
    public void searchResultItemClick(SearchResult searchResult, AdapterView<?> parent, View clickedView, int position, long id) {
        // A null result is only logged. When the country code is AU or NZ, or the seed id is
        // "search", the result is acted on directly; otherwise a new search is run from the
        // autocomplete entry.
        String saleCode = MusicRadioFeature.getInstance().getCountryCode();
        if (searchResult == null) {
            Logger.error(LOG_TAG, "onItemClick", "item is null!!");
        } else if ((!TextUtils.isEmpty(saleCode) && (saleCode.equalsIgnoreCase("AU") || saleCode.equalsIgnoreCase("NZ"))) || TextUtils.equals(searchResult.getSeedId(), "search")) {
            if (searchResult.getType() == SearchResult.Type.STATION) {
                if (searchResult.isHidden()) {
                    Logger.debug(LOG_TAG, "onItemClick", "Hidden Station (" + searchResult.getStationName() + ")");
                    // Get the Hidden Station information.
                    String stationId = searchResult.getStationId();
                    // A hidden station with an empty id falls through to the toast below.
                    if (!TextUtils.isEmpty(stationId)) {
                        mGetHiddenStationInfoCallbacks = new HiddenStationCallbacks(getActivity()
                                .getApplicationContext(), this, mMusicRadioServiceHelper, stationId);
                        // The callbacks are replaced either way, but the loader starts only
                        // without a saved instance; the method returns in both cases.
                        if (mSaveInstance == null) {
                            getLoaderManager().restartLoader(R.id.mr_get_hidden_station_loader, null, mGetHiddenStationInfoCallbacks);
                        }
                        return;
                    }
                } else {
                    // Only stations the service helper already knows are played, through the same
                    // deep-link broadcast that executeStation uses.
                    Station station = mMusicRadioServiceHelper.getStationById(mMusicServiceAppID, searchResult.getStationId());
                    if (station != null) {
                        executeDeepLinkReq("radio://main?action=play&stationid=" + station.getStationId());
                        ((MusicRadioMainActivity) getActivity()).setDrawerOpen(false);
                        return;
                    }
                }
                // Reached when a hidden station has no id or a visible station is not found.
                ToastHelper.showToast(getActivity(), R.string.mr_unableto_add_to_mystation, Toast.LENGTH_LONG);
            } else {
                createStationFromSearchResult(searchResult);
            }
        } else {
            searchFromAutoCompleteSearchResult(searchResult);
        }
    }

    @Override
    protected int getSearchFilter() {
        // With the artist-only feature the search is limited to artists; otherwise the fixed
        // filter value 14 is used.
        if (MusicRadioFeature.getInstance().isFeatureSupported(MusicRadioFeature.RadioFeature.CreateStationOnlyArtist)) {
            // For create station only support "ARTISTS"
            return SearchConst.SEARCH_FILTER_ARTIST;
        } else {
            return 14;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.mr_fragment_create_station_with_promotion;
    }

    // Defines the default search type for this particular view
    @Override
    protected SearchConst.SearchResultType getDefaultSearchType () {
        return SearchConst.SearchResultType.SONG;
    }

    @Override
    public void onSearchCursorVisiblityChanged(boolean show) {
        // Promotions are hidden while the cursor is shown or search words are present, and shown
        // again only when both are false.
        if ((show || hasSearchWords())) {
            showPromotionComponents(false, false);
        } else {
            showPromotionComponents(true, false);
        }
    }

    @Override
    protected void restoreStatus() {
        super.restoreStatus();

        // Restore List
        if(null != mPromotionListAdapter && null != mListTypePromotionList) {
            // Clearing first keeps restored rows from being appended after rows already in the
            // adapter.
            mPromotionListAdapter.clear();
            if(mListTypePromotionList.size() > 0) {
                mPromotionListAdapter.addAll(mListTypePromotionList);
            }
            mPromotionListAdapter.notifyDataSetChanged();
        }

        // Restore Hint
        changeHintStatementByTimer(mHintTypePromotionList);
    }

    /**************************************
     * Override Methods for IPromotionStation
     **************************************/
    @Override
    public void updatePromotionList(int promotionType, List<SearchPromtionItem> itemList) {
        // A null or empty list only logs and returns, leaving both the shown promotions and the
        // stored copies unchanged.
        if(null != itemList && itemList.size() != 0) {
            Logger.debug(LOG_TAG, "updatePromotionList", "Type(" + promotionType + ") List(" + itemList.toString() + ")");
        } else {
            Logger.debug(LOG_TAG, "updatePromotionList", "List is empty");
            return;
        }

        switch(promotionType) {
            case PROMOTION_TYPE_SEARCH_ZONE:
                // The hint is applied from the incoming list first; the copy kept in
                // mHintTypePromotionList is used only on restore.
                changeHintStatementByTimer(itemList);
                if(itemList.size() > 0 && null != mHintTypePromotionList) {
                    mHintTypePromotionList.clear();
                    mHintTypePromotionList.addAll(itemList);
                }
                break;
            case PROMOTION_TYPE_LIST_ZONE:
                if(itemList.size() > 0) {
                    // Rows are appended to the adapter, while the stored copy is replaced with the
                    // new list.
                    setPomotionListZone(true);
                    mPromotionListAdapter.addAll(itemList);
                    mPromotionListAdapter.notifyDataSetChanged();
                    if(null != mListTypePromotionList) {
                        mListTypePromotionList.clear();
                        mListTypePromotionList.addAll(itemList);
                    }
                } else {
                    setPomotionListZone(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void resultFromLoaderCallback(int loaderId, int reqListCnt, int errorCode, String message) {
        Logger.debug(LOG_TAG, "resultFromLoaderCallback", "Loader Result => " + message);
        // Loading is hidden and the flag set before the loader id is checked, so isInitialized
        // returns true after an error as well as after success.
        showLoading(false);

        mIsPromotionProcessCompleted = true;

        switch (loaderId) {
            // For loader id 3000 the error is broadcast and both the hint and the list zone are
            // cleared.
            case 3000:
                reportErrorFromServer(reqListCnt, errorCode, message);
                setHintText(null);
                setPomotionListZone(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean isInitialized() {
        return mIsPromotionProcessCompleted;
    }

    @Override
    protected boolean isShowKeypadAtStart() {
        return false;
    }

    private void setPomotionListZone(boolean active) {
        // The title bar and the list are always shown or hidden together.
        mPromotionListTitile.setVisibility(active ? View.VISIBLE : View.GONE);
        mPromotionList.setVisibility(active ? View.VISIBLE : View.GONE);
    }

    private void changeHintStatementByTimer(List<SearchPromtionItem> list) {
        mHintList = list;
        // Example: with mEnterNumber 5 and three hint items the index is 5 % 3 = 2, the third
        // item; with one item the index is 0 without the modulo.
        if (null != mHintList && mHintList.size() > 0) {
            int index = 0;
            if (mHintList.size() > 1) {
                index = (mEnterNumber % mHintList.size());
            }

            setHintText(mHintList.get(index).getTitle());
            setHintTag(mHintList.get(index).getTag());

            setSearchBtn(false, true);
        } else {
            // A null or empty list clears both the hint text and its tag.
            setHintText(null);
            setHintTag(null);
        }
    }

    private void showPromotionComponents(final boolean show, final boolean initStatus) {
        Logger.debug(LOG_TAG, "showPromotionComponents", "show (" + show + ")");

        // Removing a pending runnable makes only the latest show or hide request take effect.
        if (mShowPromotionRunnable != null) {
            mSearchHandler.removeCallbacks(mShowPromotionRunnable);
            mShowPromotionRunnable = null;
        }

        // The runnable captures show and initStatus, so a retry keeps the original request.
        mShowPromotionRunnable = new Runnable() {
            @Override
            public void run() {
                if (show) {
                    if (isTabShown()) {
                        // While a tab is shown, showing is retried every 200 ms by reposting
                        // through the field, which still refers to this runnable unless a newer
                        // call has replaced it.
                        mSearchHandler.postDelayed(mShowPromotionRunnable, 200);
                        return;
                    }

                    showSearchResultView(false);
                    mPromotionContainer.setVisibility(View.VISIBLE);
                    setPomotionListZone(true);
                    if (initStatus) {
                        showKeypad(false);
                        clearSearchBoxFocus();
                    }
                } else {
                    setPomotionListZone(false);
                    mPromotionContainer.setVisibility(View.GONE);
                    showSearchResultView(true);
                    setFocusableInTouchMode(true);
                }
                // Clearing the field after running keeps the next call from removing a runnable
                // that has already finished.
                mShowPromotionRunnable = null;
            }
        };

        // The first run waits 100 ms.
        mSearchHandler.postDelayed(mShowPromotionRunnable, 100);
    }

    private boolean isDeepLink(String serverUri) {
        return !TextUtils.isEmpty(serverUri) &&
                (serverUri.startsWith("radio://main") || serverUri.startsWith
                        ("radio://notice") || serverUri.startsWith
                        ("radio://service") || serverUri.startsWith
                        ("radio://app") || serverUri.startsWith
                        ("radio://announcement") || serverUri.startsWith
                        ("radio://menu"));
    }

    private void executeStation(String stationId) {
        // Plays the station only if the service helper finds it by id; otherwise a toast reports
        // that it cannot be added.
        Station station = mMusicRadioServiceHelper.getStationById(mMusicServiceAppID, stationId);
        if (station != null) {
            String deeplinkURL = "radio://main?action=play&stationid=" + stationId;
            executeDeepLinkReq(deeplinkURL);
            ((MusicRadioMainActivity) getActivity()).setDrawerOpen(false);
        } else {
            ToastHelper.showToast(getActivity(), R.string.mr_unableto_add_to_mystation, Toast.LENGTH_LONG);
        }
    }

    private void executeDeepLinkReq(String serverUri) {
        // The deep link travels in a UI-update broadcast with a fixed action, category and data
        // URI; the target URI itself goes in the extra.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_ATTACH_DATA);
        intent.addCategory("com.samsung.radio.category.UI_UPDATE");
        intent.setData(Uri.parse("radio://com.samsung.radio.main-page/go_deeplink"));

        intent.putExtra("extra_deeplink_uri", serverUri);
        BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), intent);
    }

    private void executeLaunchBrowser(String url) {
        NetworkUtils.openUrlInBrowser(getActivity().getApplicationContext(), url);
    }

    private void setupPromotionList() {
        // The adapter starts empty; rows arrive later through updatePromotionList or
        // restoreStatus.
        mPromotionListAdapter = new PromotionListAdapter(getActivity(), new ArrayList<SearchPromtionItem>(0));
        mPromotionList.setAdapter(mPromotionListAdapter);
        mPromotionList.setOnTouchListener(this);
        mPromotionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An item with an empty URL plays its station by id; otherwise the URL is sent as
                // a deep link or opened in the browser.
                SearchPromtionItem itemInfo = mPromotionListAdapter.getItem(position);
                String url = itemInfo.getUrl();

                if (TextUtils.isEmpty(url)) {
                    Logger.debug(LOG_TAG, "onItemClick", "Position(" + position + ") Item(" + itemInfo.getTitle() + ") url is Empty");
                    executeStation(itemInfo.getStationId());
                } else {
                    Logger.debug(LOG_TAG, "onItemClick", "Position(" + position + ") Item(" + itemInfo.getTitle()
                            + ") url is " + url);

                    if (isDeepLink(url)) {
                        executeDeepLinkReq(url);
                        Logger.info(LOG_TAG, "onItemClick", "excuete DeepLink");
                    } else {
                        executeLaunchBrowser(url);
                        Logger.info(LOG_TAG, "onItemClick", "excuete Launch Browser");
                    }
                }
                // The click is logged after every branch.
                AnalyticsLogger.getInstance(getActivity().getApplicationContext()).logClickEvent(
                        "4010", "2174", null);
            }
        });
    }

    private void setupListeners() {
        mPromotionContainer.setOnTouchListener(this);

        // Only beforeTextChanged acts: typing into an empty box (length 0, after greater than 0)
        // hides the promotions, for example on the first character typed. Deleting text does not
        // show them again here; that happens through onSearchCursorVisiblityChanged.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.length() == 0 && after > 0) {
                    showPromotionComponents(false, false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void reportErrorFromServer(int errorType, int errorCode, String errorMsg) {
        // resultFromLoaderCallback passes its list count as errorType; type 3 forces error number
        // 3, and any other type uses the server error code.
        Intent errorIntent = new Intent("com.samsung.radio.service.error_report");
        // For error type 3, the error number is fixed to 3
        if (errorType == 3) {
            errorIntent.putExtra("com.samsung.radio.service.errorNo", 3);
        } else {
            errorIntent.putExtra("com.samsung.radio.service.errorNo", errorCode);
        }
        errorIntent.putExtra("com.samsung.radio.service.errorMsg", errorMsg);

        // The broadcast is skipped when the fragment has no activity.
        if (getActivity() != null) {
            BroadcastHelper.sendWithFlags(getActivity().getApplicationContext(), errorIntent);
        }
    }

}
