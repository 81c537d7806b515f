/*
 * Process-wide store for the post-roll ads: setAdInfoList replaces the list, getAdInfo hands the
 * ads out in turn, and the nested controller combines the "shown this session" flag with whether
 * any ad is held. All access to the list and the index is synchronized on the single AdInfoManager
 * instance.
 */
package com.samsung.radio.ad;

import com.samsung.radio.model.AdInfo;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;

/**
 * Holds the post-roll ads of the last store-data reply and whether the post-roll of this session
 * was shown.
 */
public class AdInfoManager {
    private static final String TAG = AdInfoManager.class.getSimpleName();

    private static AdInfoManager instance;

    /**
     * One controller for the process, created with the class and never replaced.
     */
    private static final PostRollController postRollController = new PostRollController();

    private final ArrayList<AdInfo> adInfoList = new ArrayList<AdInfo>();

    /**
     * Index of the ad handed out next; the ads take turns.
     */
    private int nextIndex = 0;

    public static synchronized AdInfoManager getInstance() {
        if (instance == null) {
            instance = new AdInfoManager();
        }
        return instance;
    }

    public static PostRollController getPostRollController() {
        return postRollController;
    }

    /**
     * Replaces the ads; entries that failed to parse (null) are dropped.
     */
    public synchronized void setAdInfoList(ArrayList<AdInfo> list) {
        // The list is rebuilt element by element, so later changes to the caller's list do not
        // reach it; a null list leaves it empty.
        adInfoList.clear();
        if (list != null) {
            for (AdInfo adInfo : list) {
                if (adInfo != null) {
                    adInfoList.add(adInfo);
                }
            }
        }
        nextIndex = 0;
        Logger.debug(TAG, "setAdInfoList", "ads : " + adInfoList.size());
    }

    /**
     * The next ad to show, or null when the store data carried none.
     */
    public synchronized AdInfo getAdInfo() {
        if (adInfoList.isEmpty()) {
            return null;
        }
        // Round robin over the held ads: with three ads the calls return indexes 0, 1, 2, then 0
        // again.
        AdInfo adInfo = adInfoList.get(nextIndex % adInfoList.size());
        nextIndex = (nextIndex + 1) % adInfoList.size();
        return adInfo;
    }

    synchronized boolean hasAdInfo() {
        return !adInfoList.isEmpty();
    }

    /**
     * The post-roll is shown once a session, when leaving the main screen, if there is an ad.
     */
    public static class PostRollController {
        private boolean postRollCompleted = false;

        public synchronized void setPostRollCompleted(boolean completed) {
            postRollCompleted = completed;
        }

        public synchronized boolean isPostRollRequired() {
            // Locks the controller and then the manager; the manager never locks the controller,
            // so the lock order runs one way only.
            return !postRollCompleted && AdInfoManager.getInstance().hasAdInfo();
        }
    }
}
