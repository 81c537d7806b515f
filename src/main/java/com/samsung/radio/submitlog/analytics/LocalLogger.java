/*
 * Builds Google Analytics hits (screen views and events for play, share, premium, click and gear
 * actions) from string parameter maps and sends them through one lazily created tracker. Callers
 * get the single instance through getInstance, which also stores the context later used to create
 * the tracker. Each public log method sets a category, action, label and value, fills custom
 * dimensions from the map (most through fillCommonParams), sets custom metrics and the user id on
 * the tracker, then sends. Numeric event and screen IDs are turned into readable names by private
 * lookup methods, some backed by maps that are filled on first use.
 */
package com.samsung.radio.submitlog.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.submitlog.ScreenNameRegistry;
import com.samsung.radio.util.Logger;

import java.util.HashMap;

/**
 * Sends app events to Google Analytics.
 */

public class LocalLogger extends ScreenNameRegistry {

    /**
     * Log tag taken from the class's simple name.
     */
    private static final String TAG = LocalLogger.class.getSimpleName();
    /**
     * Singleton created on the first getInstance call; the private constructor leaves getInstance
     * as the only way to get an instance.
     */
    private static LocalLogger instance = null;
    /**
     * Context for creating the tracker; it is static and replaced on every getInstance call, so
     * the last caller's context is the one used.
     */
    private static Context appContext = null;
    /**
     * Supplies the shared tracker and builds the "&cdN" and "&cmN" parameter names that the hits
     * are filled with.
     */
    private TrackerProvider trackerProvider = new TrackerProvider();

    /**
     * Screen ID to screen name map, filled on the first getClickScreenName call.
     */
    private HashMap<String, String> clickNames = null;
    /**
     * Event ID to event name map, filled on the first getClickEventName call.
     */
    private HashMap<String, String> eventNames = null;

    private LocalLogger() {
    }

    /**
     * Creates the instance only when none exists, but stores the given context on every call,
     * including calls after the first.
     */
    public static LocalLogger getInstance(Context context) {
        if (instance == null) {
            instance = new LocalLogger();
        }
        appContext = context;
        return instance;
    }

    /**
     * The four lifecycle hooks that follow do nothing; automatic activity tracking is switched on
     * when the tracker is created instead.
     */
    public void onStart(HashMap<String, String> params) {
        return;
    }

    public void onStop(HashMap<String, String> params) {
        return;
    }

    public void onActivityStart(Activity activity) {
        return;
    }

    public void onActivityStop(Activity activity) {
        return;
    }

    /**
     * The screen name comes from the inherited screenNames map, keyed by the screen object's
     * runtime class; if it is missing or empty, nothing is sent.
     */
    public void logScreenView(Object screen, HashMap<String, String> params) {
        String screenName = screenNames.get(screen.getClass());
        if (screenName != null && !screenName.isEmpty()) {
            Tracker tracker = trackerProvider.getTracker(appContext);
            tracker.setScreenName(screenName);
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

            // The same four dimensions (8, 7, 10, 14) are filled for screen views and gear events;
            // station and track dimensions are left out here.
            builder.set(trackerProvider.getCustomDimension(8), buildUserInfo(params)); // [SubscriptionUser|notification|SamsungAccount]
            builder.set(trackerProvider.getCustomDimension(7), lookupName(params, "WT.ct"));
            builder.set(trackerProvider.getCustomDimension(10), lookupName(params, "ServerCountryCode")); // $ServerCountryCode
            builder.set(trackerProvider.getCustomDimension(14), lookupName(params, "OfflineMode")); // $OfflineMode

            // The user id is set only when it is present, not empty and not "N/A" in any letter
            // case, so placeholder values are never sent as a user id.
            String UUID = lookupName(params, "UUID");
            if (UUID != null && !UUID.isEmpty() && !UUID.equalsIgnoreCase("N/A")) {
                tracker.set("&uid", UUID);
            }

            tracker.send(builder.build());
            // clear the screen name so later hits are not attributed to this screen
            tracker.setScreenName((String) null);
        }
    }

    /**
     * Sends a fixed GearEvent/RunningNow event with no label, carrying only the user-info, WT.ct,
     * country and offline-mode dimensions.
     */
    public void logGearRunningNow(HashMap<String, String> params) {
        Tracker tracker = trackerProvider.getTracker(appContext);
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

        builder.setCategory("GearEvent");
        builder.setAction("RunningNow");
        builder.setLabel(null);

        builder.set(trackerProvider.getCustomDimension(8), buildUserInfo(params)); // [SubscriptionUser|notification|SamsungAccount]
        builder.set(trackerProvider.getCustomDimension(7), lookupName(params, "WT.ct"));
        builder.set(trackerProvider.getCustomDimension(10), lookupName(params, "ServerCountryCode")); // $ServerCountryCode
        builder.set(trackerProvider.getCustomDimension(14), lookupName(params, "OfflineMode")); // $OfflineMode

        String UUID = lookupName(params, "UUID");
        if (UUID != null && !UUID.isEmpty() && !UUID.equalsIgnoreCase("N/A")) {
            tracker.set("&uid", UUID);
        }

        tracker.send(builder.build());
    }

    /**
     * Fills the dimensions shared by the play, share, premium and click events: user info, WT.ct,
     * country, station, station category, genre and offline mode.
     */
    private void fillCommonParams(HitBuilders.EventBuilder builder, HashMap<String, String> params) {
        builder.set(trackerProvider.getCustomDimension(8), buildUserInfo(params)); // [SubscriptionUser|notification|SamsungAccount]
        builder.set(trackerProvider.getCustomDimension(7), lookupName(params, "WT.ct"));
        builder.set(trackerProvider.getCustomDimension(10), lookupName(params, "ServerCountryCode")); // $ServerCountryCode
        // Station dimension has the form name_(id); for example StationName "Jazz" and StationID
        // "123" give "Jazz_(123)".
        builder.set(trackerProvider.getCustomDimension(1), lookupName(params, "StationName") + "_("
                + lookupName(params, "StationID") + ")");
        builder.set(trackerProvider.getCustomDimension(2), getStationCategory(params));
        builder.set(trackerProvider.getCustomDimension(9), lookupName(params, "GenreName"));
        builder.set(trackerProvider.getCustomDimension(14), lookupName(params, "OfflineMode")); // $OfflineMode
    }

    /**
     * The action and value come from eventID: 2201 is PlayStation, 2202 PlayCount, 2203 PlayTime,
     * 2204 PlaySkip, and 2209 gets a name but no track dimensions or metrics of its own.
     */
    public void logPlayEvent(String screenID, String eventID, HashMap<String, String> params) {
        Tracker tracker = trackerProvider.getTracker(appContext);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();

        builder.setCategory("PlayEvent");
        builder.setAction(getPlayEventName(eventID));
        // The label uses "name (id)" with a space, unlike the "_(" form used in the dimensions.
        builder.setLabel(lookupName(params, "StationName") + " (" + lookupName(params, "StationID") + ")");
        builder.setValue(getPlayValue(eventID, params));

        fillCommonParams(builder, params);

        // A station play (2201) sets only metric 5; every other ID also fills the album, artist,
        // track and provider dimensions.
        if ("2201".equalsIgnoreCase(eventID)) {
            tracker.set(trackerProvider.getCustomMetric(5), "1");
        } else {
            builder.set(trackerProvider.getCustomDimension(4), lookupName(params, "TrackAlbumName") + "_("
                    + lookupName(params, "TrackAlbumID") + ")");
            builder.set(trackerProvider.getCustomDimension(5), lookupName(params, "TrackArtistName") + "_("
                    + lookupName(params, "TrackArtistID") + ")");
            builder.set(trackerProvider.getCustomDimension(3), lookupName(params, "TrackName") + "_("
                    + lookupName(params, "TrackID") + ")");
            builder.set(trackerProvider.getCustomDimension(6), lookupName(params, "TrackProviderType"));

            // Metrics are set on the tracker, not the builder: 2202 counts one play, 2203 records
            // the play time, and 2204 records both a skip count and the time played before the
            // skip.
            if ("2202".equalsIgnoreCase(eventID)) {
                tracker.set(trackerProvider.getCustomMetric(1), "1");
            } else if ("2203".equalsIgnoreCase(eventID)) {
                tracker.set(trackerProvider.getCustomMetric(2), lookupName(params, "TrackPlayTime")); // cm2_PlayTime
            } else if ("2204".equalsIgnoreCase(eventID)) {
                tracker.set(trackerProvider.getCustomMetric(4), "1"); // cm4_PlaySkip
                tracker.set(trackerProvider.getCustomMetric(3), lookupName(params, "TrackPlayTime")); // cm3_PlaySkipTime
            }
        }
        String UUID = lookupName(params, "UUID");
        if (UUID != null && !UUID.isEmpty() && !UUID.equalsIgnoreCase("N/A")) {
            tracker.set("&uid", UUID);
        }
        tracker.send(builder.build());
    }

    /**
     * Returns "[subscription|marketing|account]", with "n" standing in for a missing, empty or
     * "N/A" subscription or account value; for example subscription "y", account "N/A" and
     * notifications on give "[y|y|n]".
     */
    private String buildUserInfo(HashMap<String, String> params) {

        String SubscriptionUser = lookupName(params, "SubscriptionUser");
        String SamsungAccount = lookupName(params, "SamsungAccount");

        if (SubscriptionUser == null || SubscriptionUser.isEmpty() || SubscriptionUser.equalsIgnoreCase("N/A")) {
            SubscriptionUser = "n";
        }

        if (SamsungAccount == null || SamsungAccount.isEmpty() || SamsungAccount.equalsIgnoreCase("N/A")) {
            SamsungAccount = "n";
        }

        // The marketing flag is "y" only when the notification setting is
        // SETTING_NOTIFICATIONS_ON, and "n" for any other value.
        int notiSetting = SettingsFragment.getNotiSetting();
        String marketingTarget = "n";
        if (notiSetting == SettingsFragment.SETTING_NOTIFICATIONS_ON) {
            marketingTarget = "y";
        }
        return "[" + SubscriptionUser + "|" + marketingTarget + "|" + SamsungAccount + "]";
    }

    /**
     * Maps StationType to a category: "02" or "2" give "Personal", null or empty gives "N/A", and
     * any other value, such as "05", gives "Genre".
     */
    private String getStationCategory(HashMap<String, String> params) {
        String stationType = lookupName(params, "StationType");

        if (stationType == null || stationType.isEmpty()) {
            return "N/A";
        } else if (stationType.equalsIgnoreCase("02") || stationType.equalsIgnoreCase("2")) {
            return "Personal";
        } else {
            return "Genre";
        }
    }

    /**
     * Event value: 2202 and 2204 count as 1, while 2201 and 2203 parse TrackPlayTime as a long
     * (for example "180" gives 180); null, empty or other IDs give 0.
     */
    private Long getPlayValue(String opt, HashMap<String, String> params) {

        if (opt == null || opt.isEmpty()) {
            return 0L;
        } else if ("2202".equalsIgnoreCase(opt)) {
            return 1L;
        } else if ("2203".equalsIgnoreCase(opt)) { // cm2_PlayTime
            return Long.parseLong(lookupName(params, "TrackPlayTime"));
        } else if ("2204".equalsIgnoreCase(opt)) {
            return 1L;
        } else if ("2201".equalsIgnoreCase(opt)) {
            return Long.parseLong(lookupName(params, "TrackPlayTime"));
        } else
            return 0L;
    }

    /**
     * Maps a play event ID to the action name; any ID not listed, and null or empty, gives "N/A".
     */
    private String getPlayEventName(String opt) {

        if (opt == null || opt.isEmpty()) {
            return "N/A";
        } else if ("2202".equalsIgnoreCase(opt)) {
            return "PlayCount";
        } else if ("2203".equalsIgnoreCase(opt)) { // cm2_PlayTime
            return "PlayTime";
        } else if ("2204".equalsIgnoreCase(opt)) {
            return "PlaySkip";
        } else if ("2201".equalsIgnoreCase(opt)) {
            return "PlayStation";
        } else if ("2209".equalsIgnoreCase(opt)) {
            return "Play Adjustment Event";
        } else {
            return "N/A";
        }
    }

    /**
     * The action is the deep-link command and the label the share platform, and both are also
     * written to dimensions 12 and 11.
     */
    public void logShareEvent(String screenID, String eventID, HashMap<String, String> params) {
        String DeepLinkCmd = lookupName(params, "ShareDeepLinkCMD");
        String SharePlatform = lookupName(params, "SharePlatform");
        Tracker tracker = trackerProvider.getTracker(appContext);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory("ShareEvent");
        builder.setAction(DeepLinkCmd);
        builder.setLabel(SharePlatform);
        builder.setValue(1L);

        fillCommonParams(builder, params);

        // Artist and track dimensions are filled for shares, but the album dimension (4) is not.
        builder.set(trackerProvider.getCustomDimension(5), lookupName(params, "TrackArtistName") + "_("
                + lookupName(params, "TrackArtistID") + ")");
        builder.set(trackerProvider.getCustomDimension(3), lookupName(params, "TrackName") + "_("
                + lookupName(params, "TrackID") + ")");
        builder.set(trackerProvider.getCustomDimension(11), lookupName(params, "SharePlatform")); // $SharePlatform
        builder.set(trackerProvider.getCustomDimension(12), lookupName(params, "ShareDeepLinkCMD")); // $ShareDeepLinkCMD
        builder.set(trackerProvider.getCustomDimension(13), lookupName(params, "ShareDeepLinkTargetName")
                + "_(" + lookupName(params, "ShareDeepLinkTargetID") + ")"); // $ShareDeepLinkTargetName(_)$ShareDeepLinkTargetID
        builder.set(trackerProvider.getCustomDimension(14), lookupName(params, "OfflineMode")); // $OfflineMode

        // Metric 6 counts one share and is set on the tracker before the send.
        tracker.set(trackerProvider.getCustomMetric(6), "1"); // cm6_Share

        String UUID = lookupName(params, "UUID");
        if (UUID != null && !UUID.isEmpty() && !UUID.equalsIgnoreCase("N/A")) {
            tracker.set("&uid", UUID);
        }

        tracker.send(builder.build());
    }

    /**
     * Premium events have value 1, get their action from getPremiumEventName and their label from
     * getPremiumOptionLabel, and set metric 7 on the tracker.
     */
    public void logPremiumEvent(String screenID, String eventID, HashMap<String, String> params) {
        Tracker tracker = trackerProvider.getTracker(appContext);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory("PremiumEvent");
        builder.setAction(getPremiumEventName(eventID));
        builder.setLabel(getPremiumOptionLabel(eventID, params));
        builder.setValue(1L);

        fillCommonParams(builder, params);
        tracker.set(trackerProvider.getCustomMetric(7), "1"); // cm7_PremiumEvent

        String UUID = lookupName(params, "UUID");
        if (UUID != null && !UUID.isEmpty() && !UUID.equalsIgnoreCase("N/A")) {
            tracker.set("&uid", UUID);
        }

        tracker.send(builder.build());
    }

    /**
     * Only 2207 (downloaded-station update) and 2208 (sleep timer) have names; every other ID
     * gives "N/A".
     */
    private String getPremiumEventName(String opt) {
        if (opt == null || opt.isEmpty()) {
            return "N/A";
        } else if ("2207".equalsIgnoreCase(opt)) {
            return "Update Downloaded Stations";
        } else if ("2208".equalsIgnoreCase(opt)) {
            return "Sleep Timer";
        } else {
            return "N/A";
        }
    }

    /**
     * Reads the label from the Option parameter, interpreted per event: for 2207, "02" gives
     * "Wi-Fi"; for 2208, "02" gives "60 minutes".
     */
    private String getPremiumOptionLabel(String eventID, HashMap<String, String> params) {
        String optionID = lookupName(params, "Option");

        // A missing or empty option gives "N/A" before the event ID is checked.
        if (optionID == null || optionID.isEmpty()) {
            return "N/A";
        }

        if ("2207".equalsIgnoreCase(eventID)) {
            if (optionID.equalsIgnoreCase("00")) {
                return "N/A";
            }
            else if (optionID.equalsIgnoreCase("01")) {
                return "Always";
            }
            else if (optionID.equalsIgnoreCase("02")) {
                return "Wi-Fi";
            }
            else if (optionID.equalsIgnoreCase("03")) {
                return "Wi-Fi and charging";
            }
            else if (optionID.equalsIgnoreCase("04")) {
                return "Never";
            }
        }
        else if ("2208".equalsIgnoreCase(eventID)) {
            if (optionID.equalsIgnoreCase("00")) {
                return "N/A";
            }
            else if (optionID.equalsIgnoreCase("01")) {
                return "30 minutes";
            }
            else if (optionID.equalsIgnoreCase("02")) {
                return "60 minutes";
            }
            else if (optionID.equalsIgnoreCase("03")) {
                return "90 minutes";
            }
            else if (optionID.equalsIgnoreCase("04")) {
                return "120 minutes";
            }
            else if (optionID.equalsIgnoreCase("05")) {
                return "Turned off";
            }
        }
        // Reached for "00", for unlisted options, and for event IDs other than 2207 and 2208.
        return "N/A";
    }

    /**
     * For click events the screen name becomes the action and the event name becomes the label,
     * both from the lazily filled maps, with value 1.
     */
    public void logClickEvent(String screenID, String eventID, HashMap<String, String> params) {

        Logger.debug(TAG, "logClickEvent", screenID + ":" + eventID);
        Tracker tracker = trackerProvider.getTracker(appContext);

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory("ClickEvent");
        builder.setAction(getClickScreenName(screenID));
        builder.setLabel(getClickEventName(eventID));
        builder.setValue(1L);

        fillCommonParams(builder, params);

        String UUID = lookupName(params, "UUID");
        if (UUID != null && !UUID.isEmpty() && !UUID.equalsIgnoreCase("N/A")) {
            tracker.set("&uid", UUID);
        }

        tracker.send(builder.build());
    }

    /**
     * Fills the map once, then looks up each ID; unknown IDs give "N/A". The maps are created
     * without synchronization.
     */
    private String getClickScreenName(String opt) {

        if (clickNames == null) {
            clickNames = new HashMap<String, String>();
            clickNames.put("1000", "Radio Main");
            clickNames.put("1010", "FineTune");
            clickNames.put("2000", "Notification Panel");
            clickNames.put("2100", "Push Popup");
            clickNames.put("4000", "Global Main Menu");
            clickNames.put("4010", "Global Create Station");
            clickNames.put("4011", "Global Create Station (All Tab)");
            clickNames.put("4012", "Global Create Station (Artist Tab)");
            clickNames.put("4013", "Global Create Station (Song Tab)");
            clickNames.put("4014", "Global Create Station (Station Tab)");
            clickNames.put("4020", "Global Management Station");
            clickNames.put("4030", "Global Customize Dial");
            clickNames.put("4040", "Global Favorite Song");
            clickNames.put("4050", "Global History");
            clickNames.put("4060", "Global Settings");
            clickNames.put("4070", "Global Help");
            clickNames.put("4080", "Global PlayList");
            clickNames.put("4081", "Create PlayList Dialog");
            clickNames.put("4090", "Global Downloaded Stations");
            clickNames.put("4091", "Global GO PREMIUM");
            clickNames.put("4092", "Fresh This Week Main");
            clickNames.put("4093", "Fresh This Week Content List");
            clickNames.put("4094", "Global Downloaded Stations For Free User");
            clickNames.put("4200", "Floating Banner Main");
            clickNames.put("4210", "Marketing Main");
            clickNames.put("4061", "Voucher Registration");
        }

        // HashMap.get returns null for an unknown key, and null is turned into "N/A" below.
        String res = clickNames.get(opt);

        if (res == null) {
            return "N/A";
        }

        return res;
    }

    /**
     * Same lazy-fill-then-lookup pattern as getClickScreenName, with "N/A" for unknown event IDs.
     */
    private String getClickEventName(String opt) {

        if (eventNames == null) {
            eventNames = new HashMap<String, String>();
            eventNames.put("0100", "Start App");
            eventNames.put("0101", "Finish App");
            eventNames.put("0102", "PageView");
            eventNames.put("2177", "Click Notification Push Message");
            eventNames.put("2178", "Click Push Popup Message");
            eventNames.put("2110", "Click Station");
            eventNames.put("2111", "Click Store icon");
            eventNames.put("2112", "Click Subscription icon");
            eventNames.put("2140", "Click Dial Btn");
            eventNames.put("2141", "Click Play Btn");
            eventNames.put("2142", "Click Pause Btn");
            eventNames.put("2143", "Click FineTune Btn");
            eventNames.put("2150", "Click Global Create Station Menu");
            eventNames.put("2151", "Click Global Create Station All Tab");
            eventNames.put("2152", "Click Global Create Station Artist Tab");
            eventNames.put("2153", "Click Global Create Station Song Tab");
            eventNames.put("2172", "Click Global Create Station Stations Tab");
            eventNames.put("2154", "Click Global Management Station Menu");
            eventNames.put("2155", "Click Global Customize Dial Menu");
            eventNames.put("2156", "Click Global Favorite Song Menu");
            eventNames.put("2157", "Click Global History Menu");
            eventNames.put("2158", "Click Global Settings Menu");
            eventNames.put("2163", "Click Global Downloaded Stations");
            eventNames.put("2159", "Click Global Help Menu");
            eventNames.put("2120", "Click MainMenu Favorite Menu");
            eventNames.put("2121", "Click MainMenu Ban Song Menu");
            eventNames.put("2122", "Click MainMenu Add to MyStation Menu");
            eventNames.put("2123", "Click MainMenu Remove MyStation Menu");
            eventNames.put("2124", "Click MainMenu Create Station Base on song Menu");
            eventNames.put("2125", "Click MainMenu Detail Station");
            eventNames.put("2126", "Click MainMenu Buy Song");
            eventNames.put("2160", "Click Global Share Milk");
            eventNames.put("2128", "Click MainMenu Share Milk");
            eventNames.put("undefined eventID", "Click Global Promotion Event");
            eventNames.put("2161", "Click Global PlayList Event");
            eventNames.put("2162", "Click Dialog Create PlayList");
            eventNames.put("2129", "Click MainMenu Add to PlayList");
            eventNames.put("2130", "Click MainMenu Fine Tune Station");
            eventNames.put("2164", "Click Global Go Premium Menu");
            eventNames.put("2165", "Click Upgrade to Premium Btn in Settings page");
            eventNames.put("2166", "Click Learn more Btn in Settings page");
            eventNames.put("2167", "Click Upgrade to Premium Btn in Go Premium page");
            eventNames.put("2168", "Click Cancel subscription Btn");
            eventNames.put("2169", "Click Revoke cancellation Btn");
            eventNames.put("2170", "Click Play Btn in Fresh This Week");
            eventNames.put("2171", "Click Go Premium Btn in Downloaded Stations For Free page");
            eventNames.put("2173", "MILK Search with pre-written keyword");
            eventNames.put("2174", "MILK Search with clicked station list");
            eventNames.put("2113", "Click Promotion Banner in main page");
            eventNames.put("2114", "Click Floating Banner in main page");
            eventNames.put("2115", "Click Floating Banner contents list");
            eventNames.put("2127", "Click Lyrics icon");
            eventNames.put("2116", "Click Marketing Fresh This Week List");
            eventNames.put("2117", "Click Marketing Event Link");
            eventNames.put("2175", "Click Setting Facebook Account");
            eventNames.put("2176", "Click Setting Twitter Account");
            eventNames.put("2179", "Click Voucher Code Registration via Settings");
            eventNames.put("2180", "Click Voucher Code Registration via Go Premium");
        }

        // Looks up the event ID in the filled map; a null result for an unknown ID becomes "N/A"
        // below.
        String res = eventNames.get(opt);

        if (res == null) {
            return "N/A";
        }

        return res;
    }
}
