/*
 * Opens secondary pages inside the app's side drawer and sizes the drawer panel to fit them.
 * Callers pass a tag string, and getGlobalItemByTagID turns it into a menu item from a static
 * cache, building the item through getNewGlobalItem on first use. The item's fragment is then
 * shown. The animated path widens the panel to the menu width first, and only when that animation
 * ends does it replace the mr_drawer content, push a back stack entry and adjust focus. The
 * one-shot path does the replace at once, with no width change. mCtx must be set by onAttach, and
 * mDrawerPanel by onCreateView or setDrawerPanel, before any show call.
 */
package com.samsung.radio.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.samsung.radio.MusicRadioMainActivity;
import com.samsung.radio.cn.R;
import com.samsung.radio.fragment.global.AbstractGlobalMenuItem;
import com.samsung.radio.fragment.global.GlobalMenuItemCreateStation;
import com.samsung.radio.fragment.global.GlobalMenuItemCustomDail;
import com.samsung.radio.fragment.global.GlobalMenuItemDownloadedStations;
import com.samsung.radio.fragment.global.GlobalMenuItemEditStation;
import com.samsung.radio.fragment.global.GlobalMenuItemFavoriteSongs;
import com.samsung.radio.fragment.global.GlobalMenuItemManageMyStation;
import com.samsung.radio.fragment.global.GlobalMenuItemPlayHistory;
import com.samsung.radio.fragment.global.GlobalMenuItemPlayList;
import com.samsung.radio.fragment.global.GlobalMenuItemPlayListDetail;
import com.samsung.radio.fragment.global.GlobalMenuItemPromotion;
import com.samsung.radio.fragment.global.GlobalMenuItemSettings;
import com.samsung.radio.fragment.global.GlobalMenuItemShareMilk;
import com.samsung.radio.fragment.global.GlobalMenuItemSubscribePremium;
import com.samsung.radio.fragment.global.GlobalMenuItemViewAnnouncement;
import com.samsung.radio.fragment.global.GlobalMenuItemViewLyric;
import com.samsung.radio.fragment.global.GlobalMenuItemViewStationDetail;
import com.samsung.radio.fragment.global.IGlobalMenuConst;
import com.samsung.radio.util.Logger;
import com.samsung.radio.service.aidl.IMusicRadioRemoteServiceCallback;

import java.util.HashMap;

/**
 * Subclasses call the protected show helpers, and outside code calls the public showX methods.
 * Each public method maps to one fixed tag string.
 */
public class SpawnableDrawerFragment extends MusicRadioBaseFragment implements IGlobalMenuConst {
    private final static String TAG = "SpawnableDrawerFragment";
    
    protected DrawerLayout mDrawerLayout;
    protected View mDrawerPanel;
    /**
     * Static, so one cache is shared by every instance of this class and its subclasses. Detaching
     * any instance empties it for all of them.
     */
    protected static HashMap<String, AbstractGlobalMenuItem> mGlobalMenu = new HashMap<String, AbstractGlobalMenuItem>();

    // Set while a drawer fragment is being shown, to ignore overlapping requests.
    private boolean mIsDisplaying = false;

    /**
     * Used for resources, the activity's FragmentManager and the application context. It stays
     * null until onAttach runs, so show calls made before attachment would fail.
     */
    private Activity mCtx;

    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCtx = activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.mr_drawer_layout);
        // A non-null container from the parent becomes the panel whose width is animated.
        // Otherwise the activity's mr_drawer view is used, which is the same id the transactions
        // replace into.
        mDrawerPanel = container == null ? getActivity().findViewById(R.id.mr_drawer) : container;
        return view;
    }

    @Override
    public void onDetach() {
    	// Clearing here means menu items are rebuilt, with a fresh context, by the next
    	// getGlobalItemByTagID call.
    	if(null != mGlobalMenu) {
    		mGlobalMenu.clear();
    	}
        super.onDetach();
    }
    
    @Override
    protected IMusicRadioRemoteServiceCallback getServiceResult() {
        // This fragment registers no remote service callback.
        return null;
    }
    
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    public void setDrawerPanel(View view) {
        mDrawerPanel = view;
    }
    
    /**
     * Adjust drawer width back to the default drawer width
     */
    protected void resetDrawerWidth() {
        // Reads the width currently in the layout params. If it already equals mr_drawer_width,
        // nothing runs, so the dial controls are not slid either.
        int startWidth = mDrawerPanel.getLayoutParams().width;
        int endWidth = (int) getResources().getDimension(R.dimen.mr_drawer_width);
        
        if(startWidth != endWidth) {
            // Animate 
            ValueAnimator widthAnim = ValueAnimator.ofInt(startWidth, endWidth);
            widthAnim.setInterpolator(new DecelerateInterpolator());
            // The duration is the platform's short animation time, the same as in
            // showFragmentInDrawer.
            widthAnim.setDuration(mCtx.getResources().getInteger(android.R.integer.config_shortAnimTime));
            widthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = mDrawerPanel.getLayoutParams();
                    // Writing the width and then reassigning the params on every frame makes the
                    // panel lay itself out again at the new size.
                    layoutParams.width = value;
                    mDrawerPanel.setLayoutParams(layoutParams);
                    // Invalidate layout
                    if(null != mDrawerLayout) {
                        mDrawerLayout.invalidate();
                    }
                }
            });
            widthAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if(mCtx instanceof MusicRadioMainActivity) {
                    }
                }
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once back at the default width, the dial controls slide to the intermediate
                    // position. The animated show path slides them fully off instead.
                    if(mCtx instanceof MusicRadioMainActivity) {
                        RadioDialFragment dialFragment = ((MusicRadioMainActivity)mCtx).getRadioDialFragment();
                        if(dialFragment != null) {
                            dialFragment.slideAllControls(RadioDialFragment.ControlsSlide.SLIDE_OFF_INTERMEDIATE);
                        }
                    }
                }
            });
            widthAnim.start();
        }
    }
    
    /**
     * Unlike showFragmentInDrawer, this path does no width animation and ignores mIsDisplaying. It
     * always applies the drawer enter and exit animations.
     */
    protected void showFragmentInDrawerOneShot(Fragment fragment, String tag, String... backStackStateName) {
        FragmentManager fm = mCtx.getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.mr_drawer_fragment_enter, R.anim.mr_drawer_fragment_exit, R.anim.mr_drawer_fragment_enter, R.anim.mr_drawer_fragment_exit);

        fragmentTransaction.replace(R.id.mr_drawer, fragment, tag);
        String backStackStateNameString = null;
        // Only the first varargs element is used. A null or empty array gives a null name, which
        // still adds an unnamed back stack entry.
        if (backStackStateName != null && backStackStateName.length > 0) {
            backStackStateNameString = backStackStateName[0];
        }

        fragmentTransaction.addToBackStack(backStackStateNameString);

        fragmentTransaction.commitAllowingStateLoss();
        // Running the pending transaction now means the new fragment is in place before focus is
        // moved to the drawer layout below.
        fm.executePendingTransactions();
        // Change the focus to the drawer layout when fragment is changed.
        if(mDrawerLayout != null) {
            mDrawerLayout.setFocusable(true);
            mDrawerLayout.setFocusableInTouchMode(true);
            mDrawerLayout.requestFocus();
        }
    }
    
    /**
     * Animated variant: the drawer width animates and the fragment transaction uses the custom
     * enter and exit animations.
     */
    protected void showFragmentInDrawer(Fragment fragment, String tag, String... backStackStateName) {
        showFragmentInDrawer(fragment, tag, true, backStackStateName);
    }

    /**
     * The width animation still runs here. Only the fragment transaction's custom animations are
     * left off.
     */
    protected void showFragmentInDrawerWithOutAnim(Fragment fragment, String tag, String... backStackStateName) {
        showFragmentInDrawer(fragment, tag, false, backStackStateName);
    }

    /**
     * Spawn a fragment in the drawer. Replace the old spawned fragment with the
     * current one.
     * 
     * @param f Fragment to spawn
     * @param tag Fragment tag
     * @param hasAmin Whether the fragment transaction is animated
     * @param backStackStateName The back stack state name.
     */
    private void showFragmentInDrawer(final Fragment f, final String tag, final boolean hasAmin, final String... backStackStateName) {
        // Drops any request that arrives while a previous show is still waiting for its width
        // animation to end. The request is not queued.
        if (mIsDisplaying == true) {
            return;
        }
        mIsDisplaying = true;
        Logger.debug(TAG, "showFragmentInDrawer", "showFragmentInDrawer start");
        if (mDrawerPanel == null) {
            Logger.error(TAG, "showFragmentInDrawer","Null drawer panel");
            // The flag must be reset on every early return. Otherwise all later show calls would
            // be ignored for the life of this instance.
            mIsDisplaying = false;
            return;
        }

        ViewGroup.LayoutParams layoutParams = mDrawerPanel.getLayoutParams();
        if (layoutParams == null) {
            Logger.error(TAG, "showFragmentInDrawer", "Null layout params for drawer panel");
            mIsDisplaying = false;
            return;
        }
        // If the drawer is open and other drawer fragment is called,
        // then add it to back stack to return to these fragments when
        // using back key

        int startWidth = layoutParams.width;
        // The target is mr_drawer_menu_width, not the mr_drawer_width that resetDrawerWidth
        // returns to. The animator runs even when the start and end widths are equal, so the
        // transaction below is always deferred until the animation ends.
        int endWidth = (int) mCtx.getResources().getDimension(R.dimen.mr_drawer_menu_width);
        Logger.debug(TAG, "showFragmentInDrawer", "showFragmentInDrawer startWidth :" + startWidth + " endWidth : " + endWidth);
        ValueAnimator widthAnim = ValueAnimator.ofInt(startWidth, endWidth);
        widthAnim.setInterpolator(new DecelerateInterpolator());
        widthAnim.setDuration(mCtx.getResources().getInteger(android.R.integer.config_shortAnimTime));
        widthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mDrawerPanel.getLayoutParams();
                layoutParams.width = value;
                Logger.debug(TAG, "showFragmentInDrawer", "onAnimationUpdate called width : " + value);
                mDrawerPanel.setLayoutParams(layoutParams);
            }
        });

        widthAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (mCtx instanceof MusicRadioMainActivity) {
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.debug(TAG, "showFragmentInDrawer", "onAnimationEnd called");
                if (mCtx instanceof MusicRadioMainActivity) {
                    RadioDialFragment dialFragment = ((MusicRadioMainActivity) mCtx).getRadioDialFragment();
                    if (dialFragment != null) {
                        dialFragment.slideAllControls(RadioDialFragment.ControlsSlide.SLIDE_OFF_FULL);
                    }
                }
                // The fragment swap happens only after the panel reaches its final width, inside
                // the end callback.
                FragmentManager fm = mCtx.getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // With hasAmin false, no custom animations are set, so the replace uses the
                // default transition.
                if (hasAmin == true) {
                    fragmentTransaction.setCustomAnimations(R.anim.mr_drawer_fragment_enter, 
                        R.anim.mr_drawer_fragment_exit, R.anim.mr_drawer_fragment_enter, R.anim.mr_drawer_fragment_exit);
                }
                // replace removes whatever fragment currently sits in mr_drawer. The back stack
                // entry added next lets the back key restore it.
                fragmentTransaction.replace(R.id.mr_drawer, f, tag);
                String backStackStateNameString = null;
                if (backStackStateName != null && backStackStateName.length > 0) {
                    backStackStateNameString = backStackStateName[0];
                }

                fragmentTransaction.addToBackStack(backStackStateNameString);
                
                fragmentTransaction.commitAllowingStateLoss();
                fm.executePendingTransactions();

                // Get the last entry of the back stack and set the drawer 
                // to be focusable or not. This is to change the focus from 
                // drawer layout when the drawer is shown and back key is 
                // pressed so that the focus is now on the fragment under 
                // the drawer (if the back key is not handled already).
                int backStackCount = fm.getBackStackEntryCount();
                // Example: if the first drawer page is shown, the count is 1 and the drawer
                // layout's focusability is left as it is. Opening a second page makes the count 2,
                // so the drawer layout stops being focusable.
                if(backStackCount > 1 && mDrawerLayout != null) {
                    // This is not the initial fragment, change the focus
                    // to the fragment under the drawer layout.
                    mDrawerLayout.setFocusable(false);
                }
                
                if (mCtx instanceof MusicRadioMainActivity) {
                }
                // This is the only place the guard is cleared after a successful start. The next
                // show request is therefore accepted only once this callback has run.
                mIsDisplaying = false;
            }
        });
        widthAnim.start();
    }

    /**
     * The bundle must be non-null whenever menuFragment is non-null, because it is attached as the
     * fragment's arguments and then read for the back stack name and the one-shot flag. A missing
     * SHOW_DRAWER_ONE_SHOT key defaults to false, which selects the animated path.
     */
    protected void showPage(Bundle bundle, String TagID, Fragment menuFragment) {
        if( null != menuFragment ) {
            menuFragment.setArguments(bundle);
            String BackStackName = null;
            if (bundle.containsKey("BACK_STACK_STATE_NAME_KEY")) {
                BackStackName = bundle.getString("BACK_STACK_STATE_NAME_KEY");
            }

            // Now show the fragment in the drawer.
            boolean show_drawer_oneshot = bundle.getBoolean("SHOW_DRAWER_ONE_SHOT", false);
            if (show_drawer_oneshot) {
                showFragmentInDrawerOneShot(menuFragment, TagID, BackStackName);
            } else {
                showFragmentInDrawer(menuFragment, TagID, BackStackName);
            }
        }
    }
    protected void showGlobalMenuItem(Bundle bundle, String TagID) {
        // hasFragment looks in this fragment's own FragmentManager. If a fragment with the tag is
        // found there, the request is only logged.
        if (hasFragment(TagID)) {
            Logger.debug(TAG, "showGlobalMenuItem", "Fragment(" + TagID + ") is aleady showing");
        } else {
            AbstractGlobalMenuItem menuItem = this.getGlobalItemByTagID(TagID);
            if(null != menuItem) {
                // getMenuFragment is called once per show. Its result then gets the bundle as
                // arguments inside showPage.
                showPage(bundle, TagID, menuItem.getMenuFragment());
            }
        }
    }

    /**
     * This overload skips the hasFragment check and does not set arguments on the fragment. The
     * optional bundle is read only for its back stack name, and the animated path is always taken.
     */
    protected void showGlobalMenuItem(String TagID, Bundle... menuSpec) {
        AbstractGlobalMenuItem menuItem = this.getGlobalItemByTagID(TagID);

        if(null != menuItem) {
            String BackStackName = null;
            if (menuSpec != null && menuSpec.length > 0) {
                Bundle inBundle = menuSpec[0];
                if (inBundle.containsKey("BACK_STACK_STATE_NAME_KEY")) {
                    BackStackName = inBundle.getString("BACK_STACK_STATE_NAME_KEY");
                }
            }
            showFragmentInDrawer(menuItem.getMenuFragment(), TagID, BackStackName);
        }
    }
    public void showViewStationDetails(Bundle bundle) {
        showGlobalMenuItem( bundle, "VIEW_STATION_DETAILS_FRAGMENT_TAG" );
    }
    
    public void showEditStation(Bundle bundle) {
        showGlobalMenuItem( bundle, "EDIT_MY_STATIONS_FRAGMENT_TAG" );
    }
    
    public void showViewLyricsSong(Bundle bundle) {
        showGlobalMenuItem( bundle, "VIEW_LYRICS_TRACK_FRAGMENT_TAG" );
    }

    public void showViewManageMyStations(Bundle bundle) {
        showGlobalMenuItem( bundle, "MANAGE_MY_STATIONS_FRAGMENT_TAG" );
    }

    public void showViewAnnouncement(Bundle bundle) {
        showGlobalMenuItem( bundle, "VIEW_ANNOUNCEMENT_FRAGMENT_TAG" );
    }

    public void showCreateStationMenu(Bundle... menuSpec) {
        showGlobalMenuItem( "CREATE_STATION_FRAGMENT_TAG", menuSpec);
    }
    
    public void showViewFavoriteSongs(Bundle bundle){
        showGlobalMenuItem( bundle, "FAVORITE_SONGS_FRAGMENT_TAG" );
    }

    public void showViewPlayHistory(Bundle bundle) {
        showGlobalMenuItem( bundle, "PLAY_HISTORY_FRAGMENT_TAG" );
    }
    
    public void showViewPlaylist(Bundle bundle) {
        showGlobalMenuItem( bundle, "PLAYLIST_FRAGMENT_TAG" );
    }
    
    public void showCustomizeDialMenu(Bundle... menuSpec) {
        showGlobalMenuItem("CUSTOMIZE_DIAL_FRAGMENT_TAG", menuSpec);
    }
    
    public void showViewPlaylistDetail(Bundle bundle) {
        // This overwrites any caller-supplied one-shot flag, so playlist details always go through
        // the animated width path. It also changes the caller's bundle.
        bundle.putBoolean("SHOW_DRAWER_ONE_SHOT", false);
        showGlobalMenuItem( bundle, "VIEW_PLAYLIST_DETAILS_FRAGMENT_TAG" );
    }
    
    public void showSubscriptionDetail(Bundle bundle) {
        showGlobalMenuItem( bundle, "GO_PREMIUM_FRAGMENT" );
    }
    
    public void showSettings(Bundle bundle) {
        showGlobalMenuItem( bundle, "SETTINGS_FRAGMENT_TAG" );
    }
    
    public void showHelp(Bundle bundle) {
        // A new fragment is built on every call, bypassing the menu cache and the hasFragment
        // check. The bundle parameter is not used.
        showFragmentInDrawer(new HelpAndSupportFragment(), "HELP_PAGE_FRAGMENT_TAG");
    }

    /**
     * Check if a fragment with the given tag is in the fragment manager.
     * @param tag Fragment tag.
     * @return True if the fragment is found.
     */
    private boolean hasFragment(String tag) {
        FragmentManager fm = getFragmentManager();
        // Returns false when this fragment has no FragmentManager, for example when it is not
        // attached.
        return fm != null && fm.findFragmentByTag(tag) != null;
    }

    protected AbstractGlobalMenuItem getGlobalItemByTagID(String TagID) {
        AbstractGlobalMenuItem menuItem;

        // Only non-null items are cached. An unknown tag therefore goes through getNewGlobalItem,
        // and logs its error, on every call.
        if(mGlobalMenu.containsKey(TagID)) {
            menuItem = mGlobalMenu.get(TagID);
        }
        else {
            menuItem = getNewGlobalItem(TagID);
            if(null != menuItem) {
                mGlobalMenu.put(TagID, menuItem);                
            }
        }
        return menuItem;
    }
    
    private AbstractGlobalMenuItem getNewGlobalItem(String TagID) {
        AbstractGlobalMenuItem abstractMenu = null;
        // Items receive the application context, so they do not hold this activity. The
        // downloaded-stations item is the exception and gets getActivity() instead.
        Context ctx = mCtx.getApplicationContext();
        if( TextUtils.equals("VIEW_STATION_DETAILS_FRAGMENT_TAG", TagID) ) {
            abstractMenu = new GlobalMenuItemViewStationDetail(ctx);
        }
        else if( TextUtils.equals("VIEW_LYRICS_TRACK_FRAGMENT_TAG", TagID) ) {
            abstractMenu = new GlobalMenuItemViewLyric(ctx);
        }
        else if( TextUtils.equals("CREATE_STATION_FRAGMENT_TAG", TagID) ) {
            abstractMenu = new GlobalMenuItemCreateStation(ctx);
        }
        else if( TextUtils.equals("CUSTOMIZE_DIAL_FRAGMENT_TAG", TagID) ) {
            abstractMenu = new GlobalMenuItemCustomDail(ctx);
        }
        else if( TextUtils.equals("VIEW_ANNOUNCEMENT_FRAGMENT_TAG", TagID) ) {
            abstractMenu = new GlobalMenuItemViewAnnouncement(ctx);
        }
        else if( TextUtils.equals("VIEW_PLAYLIST_DETAILS_FRAGMENT_TAG", TagID) ) {
            abstractMenu = new GlobalMenuItemPlayListDetail(ctx);
        }
        else if( TextUtils.equals("FAVORITE_SONGS_FRAGMENT_TAG", TagID) ) {
            abstractMenu = new GlobalMenuItemFavoriteSongs(ctx);
        }
        else if( TextUtils.equals("PLAY_HISTORY_FRAGMENT_TAG", TagID) ) {
            abstractMenu = new GlobalMenuItemPlayHistory(ctx);
        }
        else if( TextUtils.equals("MANAGE_MY_STATIONS_FRAGMENT_TAG", TagID) ) {
            abstractMenu = new GlobalMenuItemManageMyStation(ctx);
        }
        else if( TextUtils.equals("PLAYLIST_FRAGMENT_TAG", TagID) ) {
            abstractMenu = new GlobalMenuItemPlayList(ctx);
        }
        else if( TextUtils.equals("SETTINGS_FRAGMENT_TAG", TagID) ) {
            abstractMenu = new GlobalMenuItemSettings(ctx);
        }
        else if( TextUtils.equals("GO_PREMIUM_FRAGMENT", TagID) ) {
            abstractMenu = new GlobalMenuItemSubscribePremium(ctx);
        }
        else if( TextUtils.equals("DOWNLOADED_STATIONS_FRAGMENT_TAG", TagID) ) {
            // getActivity() returns null when this fragment is detached, so this item can receive
            // a null context where the others receive the application context.
            abstractMenu = new GlobalMenuItemDownloadedStations(getActivity());
        }
        else if( TextUtils.equals("SUPER_PASS_PROMOTION_FRAGMENT_TAG", TagID) ) {
            abstractMenu = new GlobalMenuItemPromotion(ctx);
        }
        else if(TextUtils.equals("SHARE_MILK_TAG", TagID)) {
        	abstractMenu = new GlobalMenuItemShareMilk(ctx);
        }
        else if(TextUtils.equals("EDIT_MY_STATIONS_FRAGMENT_TAG", TagID) ) {
            abstractMenu = new GlobalMenuItemEditStation(ctx);
        }
        else {
            // Unknown tags produce null. Both showGlobalMenuItem overloads then do nothing.
            Logger.error(TAG, "getNewGlobalItem", "TagID("+TagID+") is not defined!!!");
        }
        
        return abstractMenu;
    }

}
