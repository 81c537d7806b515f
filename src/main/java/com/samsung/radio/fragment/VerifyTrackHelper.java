/*
 * Collects the track ids shown in a ListView and sends each id not sent before to the remote music
 * client for verification, joined into one semicolon-separated string. initVerifyTrackHelper
 * installs a scroll listener once. Verification runs when scrolling stops, and also on scroll
 * events that arrive while idle if the visible ids differ from the last batch. mDisplayedMap maps
 * list positions to track ids and comes from the adapter, while mVerifiedSet grows across calls so
 * each id is sent at most once per helper.
 */
package com.samsung.radio.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.samsung.radio.service.player.MusicRadioRemoteClient;
import com.samsung.radio.util.Logger;

import java.util.HashMap;
import java.util.HashSet;

public class VerifyTrackHelper {
    public static String LOG_TAG = "VerifyTrackHelper";
    public static final int VERIFY_FAVORITE = 0;
    public static final int VERIFY_HISTORY = 1;
    public static final int VERIFY_PLAYLIST_SONGS = 2;
    private Activity mActivity;
    private int mMusicServiceAppId;
    private int mVerifyType; // favorite, history, playlist
    /**
     * Map from list position to track id, taken from the adapter at initialisation or replaced
     * later through setDisplayedMap.
     */
    private HashMap<Integer, String>    mDisplayedMap;
    private ListView mListView;
    /**
     * Together with mVisibleItemCount, the window of positions that verifyTracks scans; onScroll
     * updates both on every call.
     */
    private int mFirstVisibleItem = 0;
    private int mVisibleItemCount = 0;
    /**
     * Every id already sent; it is never cleared.
     */
    private HashSet<String> mVerifiedSet = new HashSet<String>();
    /**
     * Ids newly sent in the latest batch, which onScroll compares against the ids now on screen.
     */
    private HashSet<String> mPreviousScreenTrackIdSet = new HashSet<String>();
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Ensures the scroll listener is installed only once.
     */
    private boolean     mIsInitVerifyTrackHelper = false;

    public interface VerifyAdapter {
        HashMap<Integer, String> getDisplayedMap();
    }

    public VerifyTrackHelper() {
        mFirstVisibleItem = 0;
        mVisibleItemCount = 0;
    }

    public void setDisplayedMap (HashMap<Integer, String> displayedmap) {
        mDisplayedMap = displayedmap;
    }

    public void initVerifyTrackHelper(Activity activity, int MusicServiceAppId, ListView listview,
            VerifyAdapter adapter, int verifyType) {
        // Only the first call takes effect; later calls are ignored, even if they pass a different
        // list or adapter.
        if (mIsInitVerifyTrackHelper == false) {
            mDisplayedMap = adapter.getDisplayedMap();
            mListView = listview;
            mActivity = activity;
            mMusicServiceAppId = MusicServiceAppId;
            mVerifyType = verifyType;
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    mScrollState = scrollState;
                    Logger.debug(LOG_TAG, "setOnScrollListener", "VerifyTrackHandler scrollState: "
                            + scrollState);
                    // Scrolling has stopped, so the window recorded by the last onScroll is
                    // verified.
                    if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        Logger.debug(LOG_TAG, "onScrollStateChanged",
                                "VerifyTrackHandler verifyTrack Trigger");
                        verifyTracks();
                    }

                    // Clear the current focus when the user starts scrolling
                    if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                        View focusView = mActivity.getCurrentFocus();
                        if (focusView != null) {
                            focusView.clearFocus();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount) {
                    Logger.debug(LOG_TAG, "onScroll", "VerifyTrackHandler enterance");

                    // verify track is not called when current screen displays same tracks
                    // with the previous screen
                    if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // Gathers the ids of the visible positions from the map and skips
                        // positions that have no entry. Because the previous set holds only ids
                        // newly sent in the last batch, a screen of ids that were all verified
                        // earlier still counts as different; verifyTracks then runs, finds nothing
                        // new and sends nothing.
                        HashSet<String> currentScreenTrackIdSet = new HashSet<String>();
                        int firstItem = mListView.getFirstVisiblePosition();
                        int lastItem = mListView.getLastVisiblePosition();
                        for (int i = firstItem; i <= lastItem; i++) {
                            if (mDisplayedMap.size() != 0) {
                                if (mDisplayedMap.containsKey(i)) {
                                    currentScreenTrackIdSet.add(mDisplayedMap.get(i));
                                }
                            }
                        }

                        if (mPreviousScreenTrackIdSet.equals(currentScreenTrackIdSet) != true) {
                            Logger.debug(LOG_TAG, "onScroll",
                                    "VerifyTrackHandler verifyTrack Trigger");
                            // The window is updated before verifyTracks runs so that it scans the
                            // current positions rather than the previous ones.
                            mFirstVisibleItem = firstVisibleItem;
                            mVisibleItemCount = visibleItemCount;
                            verifyTracks();
                        }
                    }
                    mFirstVisibleItem = firstVisibleItem;
                    mVisibleItemCount = visibleItemCount;
                }
            });

            mIsInitVerifyTrackHelper = true;
        }
    }

    /**
     * Walks mVisibleItemCount positions starting at mFirstVisibleItem and keeps only ids not yet
     * verified. For example, first 10 and count 3 with position 11 already verified gives
     * "t10;t12", since the separator is added after every position except the last.
     */
    private void verifyTracks() {
        StringBuilder trackIds = new StringBuilder();
        mPreviousScreenTrackIdSet.clear();
        for (int i = 0; i < mVisibleItemCount; i++) {
            int index = mFirstVisibleItem + i;
            String trackId = mDisplayedMap.get(index);
            if (mVerifiedSet.contains(trackId) == false) {
                trackIds.append(trackId);
                if (i < mVisibleItemCount - 1) {
                    trackIds.append(";");
                }
                mVerifiedSet.add(trackId);
                mPreviousScreenTrackIdSet.add(trackId);
            }
        }
        // The remote call is made only when at least one new id was found, and it passes the
        // service app id and the verify type along with the ids.
        if ("".equals(trackIds.toString()) == false) {
            Logger.debug(LOG_TAG, "verifyTracks", "VerifyTrackHandler trackIds: "
                    + trackIds.toString());
            MusicRadioRemoteClient.getInstance(mActivity).verifyTracks(mMusicServiceAppId,
                    trackIds.toString(), mVerifyType);

        }
    }
}
