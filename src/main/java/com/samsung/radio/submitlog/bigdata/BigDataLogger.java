/*
 * Static entry point that turns screen changes and user actions into big-data events and hands
 * them to one shared BigDataLogManager. init must run first: it creates the manager and, while the
 * persisted registration flag is false, asks it to register. Each log method builds an event
 * object, merges the caller's params into it and sends it. The last page logged is held in
 * currentPage, and its id becomes the key of the next event. Only logPage and logEvent move
 * currentPage, and logEvent with a null id clears it.
 */
package com.samsung.radio.submitlog.bigdata;

import android.content.Context;

import com.samsung.radio.FloatingBannerActivity;
import com.samsung.radio.appboy.AppboyBroadcastReceiver;
import com.samsung.radio.deeplink.DeepLinkHandler.StationSeed;
import com.samsung.radio.fragment.CustomizeDialFragment;
import com.samsung.radio.fragment.DownloadedStationsFragment;
import com.samsung.radio.fragment.FavoriteSongsFragment;
import com.samsung.radio.fragment.GlobalMenuFragment;
import com.samsung.radio.fragment.GoPremiumFragment;
import com.samsung.radio.fragment.HelpAndSupportFragment;
import com.samsung.radio.fragment.InputVoucherCodeFragment;
import com.samsung.radio.fragment.PlayHistoryFragment;
import com.samsung.radio.fragment.RadioDialFragment;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.fragment.createstation.CreateStationFragment;
import com.samsung.radio.fragment.createstation.CreateStationWithPromotionFragment;
import com.samsung.radio.fragment.dialog.PushPopupDialog;
import com.samsung.radio.fragment.dialog.playlist.PlaylistCreateDialog;
import com.samsung.radio.fragment.ExhibitionFragment;
import com.samsung.radio.fragment.mystation.ManageMyStationsFragment;
import com.samsung.radio.fragment.playlist.PlaylistFragment;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.submitlog.bigdata.send.BigDataLogManager;
import com.samsung.radio.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BigDataLogger {
    private static final String TAG = BigDataLogger.class.getSimpleName();

    /**
     * Cached copy of the persisted registration flag; once it is true, init neither rereads the
     * preference nor registers again.
     */
    private static boolean registered = false;
    /**
     * Created once by init. Each event class skips sending when it is handed a null manager.
     */
    private static BigDataLogManager sender = null;
    /**
     * Last page logged. Its pageId is passed as the key of the next event, and an empty string is
     * used while this is null.
     */
    private static PageInfo currentPage = null;

    /**
     * Page ids keyed by exact runtime class. logPage ignores any object whose class is absent
     * here, so subclasses are not matched. Both station-creation screens share 4010.
     */
    private static Map<Class<?>, String> pageIds = new HashMap<Class<?>, String>();
    /**
     * Action code that each page must be logged with; logPage drops a call whose action differs,
     * compared ignoring case.
     */
    private static Map<Class<?>, String> pageActions = new HashMap<Class<?>, String>();

    static {
        pageIds.put(RadioDialFragment.class, "1000"); // RadioDial
        pageIds.put(GlobalMenuFragment.class, "4000"); // GlobalMenu
        pageIds.put(CreateStationFragment.class, "4010"); // CreateStation
        pageIds.put(CreateStationWithPromotionFragment.class, "4010"); // CreateStation

        pageIds.put(ManageMyStationsFragment.class, "4020"); // MyStation
        pageIds.put(CustomizeDialFragment.class, "4030"); // Customize Dial
        pageIds.put(FavoriteSongsFragment.class, "4040"); // Favorite Songs
        pageIds.put(PlayHistoryFragment.class, "4050"); // Play History
        pageIds.put(SettingsFragment.class, "4060"); // Settings
        pageIds.put(HelpAndSupportFragment.class, "4070"); // Help & Suppport
        pageIds.put(PlaylistFragment.class, "4080"); // PlayList
        pageIds.put(PlaylistCreateDialog.class, "4081"); // Playlist Create
        pageIds.put(DownloadedStationsFragment.class, "4090"); // Downloaded Stations
        pageIds.put(GoPremiumFragment.class, "4091"); // GO PREMIUM
        pageIds.put(FloatingBannerActivity.class, "4200"); // FLOATING POPUP
        pageIds.put(ExhibitionFragment.class, "4210"); // Exhibition
        pageIds.put(AppboyBroadcastReceiver.class, "2000");
        pageIds.put(PushPopupDialog.class, "2100");
        pageIds.put(InputVoucherCodeFragment.class, "4061"); // Input Voucher Code

        pageActions.put(RadioDialFragment.class, "1"); // RadioDial
        pageActions.put(GlobalMenuFragment.class, "1"); // GlobalMenu
        pageActions.put(CreateStationFragment.class, "1"); // CreateStation
        pageActions.put(CreateStationWithPromotionFragment.class, "1"); // CreateStation

        pageActions.put(ManageMyStationsFragment.class, "1"); // MyStation
        pageActions.put(CustomizeDialFragment.class, "1"); // Customize Dial
        pageActions.put(FavoriteSongsFragment.class, "1"); // Favorite Songs
        pageActions.put(PlayHistoryFragment.class, "1"); // Play History
        pageActions.put(SettingsFragment.class, "1"); // Settings
        pageActions.put(HelpAndSupportFragment.class, "1"); // Help Suppport
        pageActions.put(PlaylistFragment.class, "1"); // PlayList
        pageActions.put(PlaylistCreateDialog.class, "2"); // PlayList Create
        pageActions.put(DownloadedStationsFragment.class, "1"); // Downloaded Stations
        pageActions.put(GoPremiumFragment.class, "1"); // Go Premium
        pageActions.put(FloatingBannerActivity.class, "1"); // FLOATING POPUP
        pageActions.put(ExhibitionFragment.class, "2"); // Exhibition
        pageActions.put(AppboyBroadcastReceiver.class, "1"); // Push Notification
        pageActions.put(PushPopupDialog.class, "1"); // Push Popup
        pageActions.put(InputVoucherCodeFragment.class, "1"); // InputVoucherCode
    }

    /**
     * Repeated calls reuse the first manager, so only the Context from the first call is kept.
     * While the stored flag is still false, every call runs registerSpp again; setRegistered(true)
     * stops that.
     */
    public static void init(Context mContext) {
        if (sender == null) {
            sender = new BigDataLogManager(mContext);
        }

        if (!registered) {
            registered = PreferencesHelper.getBoolean2("com.samsung.radio.bigdata.register", false);
        }
        if (!registered) {
            sender.registerSpp();
        }
    }

    /**
     * Updates the cached flag and persists it under the same preference key that init reads, so a
     * later init call with a fresh cache skips registration.
     */
    public static void setRegistered(boolean regist) {
        registered = regist;
        PreferencesHelper.putBoolean2("com.samsung.radio.bigdata.register", registered);
    };

    // 커스텀대한 로깅한다
    public static void logCustom(HashMap<String, String> params) {
        // Null params send nothing. Otherwise this sends event id 0100 with no page id, and
        // CustomEvent sends it under the fixed page id 1000.
        if (params != null) {
            BigDataEvent event = new CustomEvent(null, "0100");
            event.addParams(params);
            event.send(sender);
        }
    }

    /**
     * Sends event 0101 like logCustom, then unregisters the manager even when params is null.
     * sender is dereferenced directly here, so init must have run before this call.
     */
    public static void logCustomAndFlush(HashMap<String, String> params) {
        if (params != null) {
            BigDataEvent event = new CustomEvent(null, "0101");
            event.addParams(params);
            event.send(sender);
        }
        sender.unregisterSpp();
    }



    // PageView에 대한 로깅한다
    public static void logPage(Object page, HashMap<String, String> params, String action) {

        if (page != null) {
            Logger.debug(TAG, "logPage", "Page => " + page.getClass().getSimpleName().toString());

            // Lookup is by getClass(): for example, a RadioDialFragment yields page id 1000 and
            // action 1.
            String pageId = pageIds.get(page.getClass());
            String pageAction = pageActions.get(page.getClass());
            if (pageId == null || pageId.isEmpty()) {
                Logger.debug(TAG, "logPage", "No PageView found for logging");
                return;
            }

            // For example, a PlaylistCreateDialog has action 2, so logPage(dialog, params, "1")
            // returns here without sending anything or changing currentPage.
            if (pageAction == null || pageAction.isEmpty() || (!pageAction.equalsIgnoreCase(action))) {
                Logger.debug(TAG, "logPage", "Log action is not matched");
                return;
            }

            // Every page view uses event id 0102. newPage is never null, so the checks below only
            // guard against null params.
            PageInfo newPage = new PageInfo(pageIds.get(page.getClass()), "0102");
            if (newPage != null && params != null) {
                BigDataEvent event = null;
                // The previous page's id becomes the event key; the first page after start or
                // after a reset gets an empty key.
                if (currentPage != null) {
                    event = new PageViewEvent(currentPage.pageId, newPage.pageId, newPage.eventId);
                } else {
                    event = new PageViewEvent("", newPage.pageId, newPage.eventId);
                }

                Logger.debug(TAG, "logPage", "pageId: " + newPage.pageId + ", eventId: " + newPage.eventId);
                event.addParams(params);
                event.send(sender);
            }

            // currentPage moves to the new page even when params was null and nothing was sent.
            if (newPage != null) {
                currentPage = newPage;
            }
        }
    }

    public static void logEvent(String pageId, String eventId, HashMap<String, String> params) {
        // A null id sends nothing and forgets the current page, so the next event gets an empty
        // key.
        if (pageId == null || eventId == null) {
            currentPage = null;
        } else {
            BigDataEvent event = null;
            if (currentPage != null) {
                event = new PageViewEvent(currentPage.pageId, pageId, eventId);
            } else {
                event = new PageViewEvent("", pageId, eventId);
            }

            event.addParams(params);
            event.send(sender);

            // pageId is non-null in this branch, so the new page and event ids always become
            // currentPage for later events.
            if (pageId != null) {
                currentPage = new PageInfo(pageId, eventId);
            }
        }

    }

    /**
     * Track, share, premium and station logging follow the same pattern: null ids drop the call,
     * the current page id becomes the key, and currentPage is left unchanged.
     */
    public static void logTrack(String pageId, String eventId, HashMap<String, String> params) {
        if (pageId != null && eventId != null) {
            BigDataEvent event = null;
            if (currentPage != null) {
                event = new TrackEvent(currentPage.pageId, pageId, eventId);
            } else {
                event = new TrackEvent("", pageId, eventId);
            }

            event.addParams(params);
            event.send(sender);
        }
    }

    /**
     * shareInfos is handed to ShareEvent as is; that event fills up to four seed slots from it
     * when the payload is built.
     */
    public static void logShare(String pageId, String eventId, HashMap<String, String> params, ArrayList<StationSeed> shareInfos) {
        if (pageId != null && eventId != null) {
            BigDataEvent event = null;
            if (currentPage != null) {
                event = new ShareEvent(currentPage.pageId, pageId, eventId, shareInfos);
            } else {
                event = new ShareEvent("", pageId, eventId, shareInfos);
            }

            event.addParams(params);
            event.send(sender);
        }
    }

    public static void logPremium(String pageId, String eventId, HashMap<String, String> params) {
        if (pageId != null && eventId != null) {
            BigDataEvent event = null;
            if (currentPage != null) {
                event = new PremiumEvent(currentPage.pageId, pageId, eventId);
            } else {
                event = new PremiumEvent("", pageId, eventId);
            }

            event.addParams(params);
            event.send(sender);
        }
    }

    public static void logStation(String pageId, String eventId, HashMap<String, String> params) {
        if (pageId != null && eventId != null) {
            BigDataEvent event = null;
            if (currentPage != null) {
                event = new StationEvent(currentPage.pageId, pageId, eventId);
            } else {
                event = new StationEvent("", pageId, eventId);
            }

            event.addParams(params);
            event.send(sender);
        }
    }
}
