/*
 * Reports app usage to the Umeng analytics SDK through MobclickAgent. It turns the app's own event
 * tags and parameter maps into named Umeng events with readable attribute maps. initAnalytics
 * starts the SDK with a channel label derived from the package that installed the app. getInstance
 * returns one shared logger whose static context is also replaced on every getInstance, onResume
 * and onPause call, so events are sent with whichever context was stored last. Page timing
 * resolves screen names from the inherited screenNames map, keyed by the caller's class. Each log
 * method reads raw values through the inherited lookupName and rebuilds the common device,
 * carrier, version and user-level attributes before adding its own.
 */
package com.samsung.radio.submitlog.analytics2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.submitlog.ScreenNameRegistry;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Umeng analytics provider
 */
public class AnalyticsLogger extends ScreenNameRegistry {

    /**
     * Lazily created shared logger; getInstance creates it on the first call and returns the same
     * object afterwards.
     */
    private static AnalyticsLogger instance = null;
    /**
     * Context passed to every MobclickAgent.onEvent call; overwritten by getInstance, onResume and
     * onPause, so the last of these calls decides which context events use.
     */
    private static Context appContext = null;
    /**
     * Installer package name captured by initAnalytics; stays null if the application-context
     * branch that sets it is never taken.
     */
    private static String storeName;

    /**
     * Private so the only way to obtain a logger is through getInstance.
     */
    private AnalyticsLogger() {
        // Turns off the SDK's automatic per-activity page tracking, so page durations come only
        // from the explicit onPageStart and onPageEnd calls below.
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * The context argument replaces appContext on every call, not just the first, while the
     * instance itself is created only once.
     */
    public static AnalyticsLogger getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new AnalyticsLogger();
        }

        return instance;
    }

    /**
     * Starts the SDK with the app key read from the "UMENG_APPKEY" metadata and a channel label
     * chosen from where the app was installed.
     */
    public static void initAnalytics(Activity activity) {
        MobclickAgent.setDebugMode(false);

        // Without an application context the installer cannot be looked up, so the channel is
        // reported as "Unknown".
        if (MusicRadioApp.getAppContext().getApplicationContext() == null) {
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(activity, ToastHelper.getMetaData("UMENG_APPKEY"), "Unknown"));
        } else {
            // Get the install app store name
            storeName = ToastHelper.getInstallerPackageName( MusicRadioApp.getAppContext().getApplicationContext()
                    .getPackageName());
            // A null or empty installer name falls back to the "Umeng" channel label.
            if (storeName == null || storeName.isEmpty()) {
                MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(activity, ToastHelper.getMetaData("UMENG_APPKEY"), "Umeng"));
            } else if (storeName.equalsIgnoreCase("com.sec.android.app.samsungapps")) {
                // SAMSUNG APPS
                MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(activity, ToastHelper.getMetaData("UMENG_APPKEY"), "Galaxy Apps"));
            } else if (storeName.equalsIgnoreCase("com.tencent.android.qqdownloader")) {
                // Known installer package names are matched case-insensitively and mapped to
                // fixed, readable channel labels.
                MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(activity, ToastHelper.getMetaData("UMENG_APPKEY"), "Tencent"));
            } else if (storeName.equalsIgnoreCase("com.baidu.appsearch")) {
                MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(activity, ToastHelper.getMetaData("UMENG_APPKEY"), "Baidu"));
            } else if (storeName.equalsIgnoreCase("com.qihoo.appstore")) {
                // Each branch differs only in the channel label, while the activity and app key
                // are the same.
                MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(activity, ToastHelper.getMetaData("UMENG_APPKEY"), "360"));
            } else if (storeName.equalsIgnoreCase("com.android.vending")) {
                // This is the last named installer; a match here still yields a fixed label rather
                // than the raw package name.
                MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(activity, ToastHelper.getMetaData("UMENG_APPKEY"), "Google Play"));
            } else {
                // other cases
                MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(activity, ToastHelper.getMetaData("UMENG_APPKEY"), storeName));
            }
        }
    }

    public static void onActivityPause(Activity activity) {
    }

    /**
     * Starts a page timer named by the screen name registered for obj's exact runtime class; a
     * subclass without its own entry gets no timer.
     */
    public void onPageStart(Object obj) {
        String screenName = screenNames.get(obj.getClass());
        // Classes with no entry or an empty entry send nothing, so registering a screen name is
        // what enables page timing.
        if (screenName != null && !screenName.isEmpty()) {
            MobclickAgent.onPageStart(screenName);
        } else {
            String className = obj.getClass().getSimpleName();
        }
    }

    /**
     * Must be called with an object of the same class passed to onPageStart, so the SDK receives a
     * matching start and end name for the page.
     */
    public void onPageEnd(Object obj) {
        String screenName = screenNames.get(obj.getClass());
        if (screenName != null && !screenName.isEmpty()) {
            MobclickAgent.onPageEnd(screenName);
        } else {
            String className = obj.getClass().getSimpleName();
        }
    }

    /**
     * Storing the activity here makes it the context for later events until the next onPause or
     * getInstance call replaces it.
     */
    public void onResume(Object obj, Activity act) {
        appContext = act;
        // The SDK's session tracking relies on each onResume being paired with an onPause for the
        // same activity.
        MobclickAgent.onResume(act);
    }

    public void onPause(Object obj, Activity act) {
        appContext = act;
        MobclickAgent.onPause(act);
    }

    /**
     * Builds the app-start attributes. The device model comes from Build.MODEL on this device, not
     * from the "WT.dm" entry in params that the other log methods use.
     */
    public void logAppStart(HashMap<String, String> params) {
        Map paramsUmeng = new HashMap<String, String>();
        paramsUmeng.put("Carrier", lookupName(params, "WT.dc"));
        paramsUmeng.put("App version", lookupName(params, "WT.av"));
        // The user level is "SA Login" only when the "SamsungAccount" value equals "y" in either
        // case; any other value gives the anonymous label.
        if (lookupName(params, "SamsungAccount").equalsIgnoreCase("y")) {
            paramsUmeng.put("User Level", "SA Login");
        } else {
            paramsUmeng.put("User Level", "Non-login(Anonymous)");
        }
        paramsUmeng.put("Device Model Name", Build.MODEL);
        MobclickAgent.onEvent(appContext, "App Start Event", paramsUmeng);
    }

    /**
     * Same attribute set as logAppStart; only the event name sent to the SDK differs.
     */
    public void logAppFinish(HashMap<String, String> params) {
        Map paramsUmeng = new HashMap<String, String>();
        paramsUmeng.put("Carrier", lookupName(params, "WT.dc"));
        paramsUmeng.put("App version", lookupName(params, "WT.av"));
        if (lookupName(params, "SamsungAccount").equalsIgnoreCase("y")) {
            paramsUmeng.put("User Level", "SA Login");
        } else {
            paramsUmeng.put("User Level", "Non-login(Anonymous)");
        }
        paramsUmeng.put("Device Model Name", Build.MODEL);
        MobclickAgent.onEvent(appContext, "App Finish Event", paramsUmeng);
    }

    /**
     * Sends a "PageView" event carrying the screen name registered for obj's class as an
     * attribute.
     */
    public void logPageView(Object obj, HashMap<String, String> params) {
        String screenName = screenNames.get(obj.getClass());
        // Unregistered classes are skipped before any attributes are built, so no event and no
        // debug log are produced for them.
        if (TextUtils.isEmpty(screenName)) {
            return;
        }
        Map paramsUmeng = new HashMap<String, String>();
        paramsUmeng.put("PageView", screenName);
        paramsUmeng.put("Device Model Name", lookupName(params, "WT.dm"));
        paramsUmeng.put("Carrier", lookupName(params, "WT.dc"));
        paramsUmeng.put("App version", lookupName(params, "WT.av"));
        if (lookupName(params, "SamsungAccount").equalsIgnoreCase("y")) {
            paramsUmeng.put("User Level", "SA Login");
        } else {
            paramsUmeng.put("User Level", "Non-login(Anonymous)");
        }
        MobclickAgent.onEvent(appContext, "PageView", paramsUmeng);
        Logger.debug("UmengAnalytics", "logPage", "PageView(" + screenName + ")" + " "
                + paramsUmeng.toString());
    }

    /**
     * Maps a numeric click tag to a readable event name and sends it together with the four common
     * attributes. The obj argument is not read.
     */
    public void logClickEvent(String obj, String eventTag, HashMap<String, String> params) {
        Map paramsUmeng = new HashMap<String, String>();
        paramsUmeng.put("Device Model Name", lookupName(params, "WT.dm"));
        paramsUmeng.put("Carrier", lookupName(params, "WT.dc"));
        paramsUmeng.put("App version", lookupName(params, "WT.av"));
        if (lookupName(params, "SamsungAccount").equalsIgnoreCase("y")) {
            paramsUmeng.put("User Level", "SA Login");
        } else {
            paramsUmeng.put("User Level", "Non-login(Anonymous)");
        }

        String eventName = null;

        // Tags are compared case-insensitively against fixed strings. For example, eventTag "2141"
        // selects "Play Click Event" and sends only the common attributes.
        if (eventTag.equalsIgnoreCase("2177")) {
            eventName = "Notification Push Message Click Event";
        } else if (eventTag.equalsIgnoreCase("2178")) {
            eventName = "Push Popup Message Click Event";
        } else if (eventTag.equalsIgnoreCase("2110")) {
            eventName = "Station List Click Event";
        } else if (eventTag.equalsIgnoreCase("2140")) {
            eventName = "Dial Click(Slide) Event";
        } else if (eventTag.equalsIgnoreCase("2141")) {
            eventName = "Play Click Event";
        } else if (eventTag.equalsIgnoreCase("2142")) {
            eventName = "Pause Click Evnet";
        } else if (eventTag.equalsIgnoreCase("2143")) {
            eventName = "FineTune Click Event";
        } else if (eventTag.equalsIgnoreCase("2154")) {
            eventName = "Manage My Stations Click Event";
        } else if (eventTag.equalsIgnoreCase("2155")) {
            eventName = "Cutomize Dial Click Event";
        } else if (eventTag.equalsIgnoreCase("2156")) {
            eventName = "Favorite Songs Click Event";
        } else if (eventTag.equalsIgnoreCase("2157")) {
            eventName = "History Click Event";
        } else if (eventTag.equalsIgnoreCase("2158")) {
            eventName = "Settings Click Event";
        } else if (eventTag.equalsIgnoreCase("2159")) {
            eventName = "Help Click Event";
        } else if (eventTag.equalsIgnoreCase("2160")) {
            eventName = "Share MILK Click Event";
        } else if (eventTag.equalsIgnoreCase("2111")) {
            eventName = "Store Icon Click Event";
        } else if (eventTag.equalsIgnoreCase("2112")) {
            eventName = "Subscription Icon Click Event";
        } else if (eventTag.equalsIgnoreCase("2150")) {
            eventName = "Create Station Click Event";
        } else if (eventTag.equalsIgnoreCase("2151")) {
            eventName = "Create Station All Tab Click Event";
        } else if (eventTag.equalsIgnoreCase("2152")) {
            eventName = "Create Station Artist Tab Click Event";
        } else if (eventTag.equalsIgnoreCase("2153")) {
            eventName = "Create Station Song Tab Click Event";
        } else if (eventTag.equalsIgnoreCase("2124")) {
            eventName = "Create Station Base on Song Click Event";
        } else if (eventTag.equalsIgnoreCase("2126")) {
            eventName = "Buy Song Click Event";
        } else if (eventTag.equalsIgnoreCase("2127")) {
            eventName = "Lyrics Icon Click Event";
        } else if (eventTag.equalsIgnoreCase("2161")) {
            eventName = "Playlist Click Event";
        } else if (eventTag.equalsIgnoreCase("2129")) {
            eventName = "Add to Playlist Click Event";
        } else if (eventTag.equalsIgnoreCase("2130")) {
            eventName = "Fine Tune Station Click Event";
        } else if (eventTag.equalsIgnoreCase("2162")) {
            eventName = "Create Playlist Click Event";
        } else if (eventTag.equalsIgnoreCase("2163")) {
            eventName = "Downloaded Stations Click Event";
        } else if (eventTag.equalsIgnoreCase("2164")) {
            eventName = "Go Premium Click Event";
        } else if (eventTag.equalsIgnoreCase("2165")) {
            eventName = "Upgrade to Premium in Settings Click Event";
        } else if (eventTag.equalsIgnoreCase("2166")) {
            eventName = "Learn More in Settings Click Event";
        } else if (eventTag.equalsIgnoreCase("2167")) {
            eventName = "Upgrade to Premium in Go Premium Click Event";
        } else if (eventTag.equalsIgnoreCase("2168")) {
            eventName = "Cancel Subscription Click Event";
        } else if (eventTag.equalsIgnoreCase("2169")) {
            eventName = "Revoke Cancelleation Click Event";
        } else if (eventTag.equalsIgnoreCase("2170")) {
            eventName = "Play in Fresh This Week Click Event";
        } else if (eventTag.equalsIgnoreCase("2171")) {
            eventName = "Go Premium in Downloaded Stations for Free User Click Event";
        } else if (eventTag.equalsIgnoreCase("2172")) {
            eventName = "Create Station Stations Tab Click Event";
        } else if (eventTag.equalsIgnoreCase("2173")) {
            eventName = "MILK Search with Pre-writen Keyword Click Event";
        } else if (eventTag.equalsIgnoreCase("2174")) {
            eventName = "MILK Search Recommend Station List Click Event";
        } else if (eventTag.equalsIgnoreCase("2113")) {
            eventName = "Promotion Banner Click Event";
        } else if (eventTag.equalsIgnoreCase("2114")) {
            eventName = "Floating Banner Icon Click Event";
        } else if (eventTag.equalsIgnoreCase("2115")) {
            eventName = "Floating Banner Contents List Click Event";
        } else if (eventTag.equalsIgnoreCase("2116")) {
            eventName = "Marketing Fresh This Week List Click Event";
        } else if (eventTag.equalsIgnoreCase("2117")) {
            eventName = "Marketing Event Link Click Event";
        } else if (eventTag.equalsIgnoreCase("2175")) {
            eventName = "Setting Facebook Account Click Event";
        } else if (eventTag.equalsIgnoreCase("2176")) {
            eventName = "Setting Twitter Account Click Event";
        } else if (eventTag.equalsIgnoreCase("2179")) {
            eventName = "Voucher Code Registration via Settings Click Event";
        } else if (eventTag.equalsIgnoreCase("2180")) {
            eventName = "Voucher Code Registration via Go Premium Click Event";
        } else if (eventTag.equalsIgnoreCase("2120")) {
            eventName = "Add to Favorite Songs Click Event";
            // Song-level tags such as this one also attach the current station and track names,
            // read from the "StationName" and "TrackName" entries.
            paramsUmeng.put("Station Name", lookupName(params, "StationName"));
            paramsUmeng.put("Track Name", lookupName(params, "TrackName"));
        } else if (eventTag.equalsIgnoreCase("2121")) {
            eventName = "Block Song Click Event";
            paramsUmeng.put("Station Name", lookupName(params, "StationName"));
            paramsUmeng.put("Track Name", lookupName(params, "TrackName"));
        } else if (eventTag.equalsIgnoreCase("2122")) {
            eventName = "Add to My Stations Click Event";
            // Station-level tags attach only the station name; no track name is added.
            paramsUmeng.put("Station Name", lookupName(params, "StationName"));
        } else if (eventTag.equalsIgnoreCase("2123")) {
            eventName = "Remove from My stations Click Event";
            paramsUmeng.put("Station Name", lookupName(params, "StationName"));
        } else if (eventTag.equalsIgnoreCase("2125")) {
            eventName = "View Station Details Click Event";
            paramsUmeng.put("Station Name", lookupName(params, "StationName"));
        } else if (eventTag.equalsIgnoreCase("2128")) {
            eventName = "Song Share Click Event";
            paramsUmeng.put("Station Name", lookupName(params, "StationName"));
            paramsUmeng.put("Track Name", lookupName(params, "TrackName"));
        } else if (eventTag.equalsIgnoreCase("undefined eventID")) {
            // This branch matches the literal text "undefined eventID" rather than a number, and
            // adds the promotion name from "PromotionName".
            eventName = "Promotion Click Event";
            paramsUmeng.put("Promotion Name", lookupName(params, "PromotionName"));
        } else {
            // could not find event tag id
            eventName = null;
        }

        // A tag that matched no branch leaves eventName null, so nothing is sent or logged for it.
        if (!TextUtils.isEmpty(eventName)) {
            MobclickAgent.onEvent(appContext, eventName, paramsUmeng);
            Logger.debug("UmengAnalytics", "logClickEvent", eventName + "  "
                    + paramsUmeng.toString());
        }
    }

    /**
     * Sends playback events. Station playback is a plain event, while song-level events also carry
     * the track name and a play duration taken from "TrackPlayTime". The obj argument is not read.
     */
    public void logPlayEvent(String obj, String eventTag, HashMap<String, String> params) {
        Map paramsUmeng = new HashMap<String, String>();
        paramsUmeng.put("Device Model Name", lookupName(params, "WT.dm"));
        paramsUmeng.put("Carrier", lookupName(params, "WT.dc"));
        paramsUmeng.put("App version", lookupName(params, "WT.av"));
        if (lookupName(params, "SamsungAccount").equalsIgnoreCase("y")) {
            paramsUmeng.put("User Level", "SA Login");
        } else {
            paramsUmeng.put("User Level", "Non-login(Anonymous)");
        }
        // Station and genre names are added for every playback tag, including the station event
        // that returns early below.
        paramsUmeng.put("Station Name", lookupName(params, "StationName"));
        paramsUmeng.put("Genre Name", lookupName(params, "GenreName"));
        
        // The constant is the receiver of equalsIgnoreCase, so a null eventTag simply matches no
        // branch instead of throwing.
        if ("2201".equalsIgnoreCase(eventTag)) {
            // station playback event
            MobclickAgent.onEvent(appContext, "Station Playback Event",paramsUmeng);
            // Returning here keeps the station event free of any track name or duration value.
            return;
        }
        
        String eventName = null;
        // Only 2202, 2203, 2204 and 2209 name an event; any other tag leaves eventName null and
        // sends nothing.
        if ("2202".equalsIgnoreCase(eventTag)) {
            // song playback start event
            eventName = "Song Playback Start Event";
            paramsUmeng.put("Track Name", lookupName(params, "TrackName"));
        } else if ("2203".equalsIgnoreCase(eventTag)) {
            // song playback finish event
            eventName = "Song Playback Finish Event";
            paramsUmeng.put("Track Name", lookupName(params, "TrackName"));
        } else if ("2204".equalsIgnoreCase(eventTag)) {
            // Song skip event
            eventName = "Song Skip Event";
            paramsUmeng.put("Track Name", lookupName(params, "TrackName"));
        } else if ("2209".equalsIgnoreCase(eventTag)) {
            // Play Adjustment
            eventName = "Play Adjustment Event";
            paramsUmeng.put("Track Name", lookupName(params, "TrackName"));
        }

        if (!TextUtils.isEmpty(eventName)) {
            // The play time is read only for the song events that reached this point.
            String strPlayTime = lookupName(params, "TrackPlayTime");
            int playTime = 0;
            try{
                // A missing or non-numeric value makes Integer.parseInt throw, which is caught, so
                // playTime stays 0 and the event is still sent.
                playTime = Integer.parseInt(strPlayTime);
            }catch(Exception ex){
                    //skip it
            }
            // The value passed is playTime times 1000; for example, a "TrackPlayTime" of "180"
            // gives 180000.
            MobclickAgent.onEventValue(appContext, eventName, paramsUmeng,playTime*1000);
            Logger.debug("UmengAnalytics", "logPlayEvent",eventName + "  " + paramsUmeng.toString() + "Play Time (" + playTime +")");
        }
    }

    /**
     * Assembles the same four common attributes the log methods build, in a map local to this
     * method. obj and eventTag are not read.
     */
    public void buildCommonParams(String obj, String eventTag, HashMap<String, String> params) {
        Map paramsUmeng = new HashMap<String, String>();
        paramsUmeng.put("Device Model Name", lookupName(params, "WT.dm"));
        paramsUmeng.put("Carrier", lookupName(params, "WT.dc"));
        paramsUmeng.put("App version", lookupName(params, "WT.av"));
        if (lookupName(params, "SamsungAccount").equalsIgnoreCase("y")) {
            paramsUmeng.put("User Level", "SA Login");
        } else {
            paramsUmeng.put("User Level", "Non-login(Anonymous)");
        }
    }
    
    /**
     * Sends a "Gear connected" event with only the common attributes; no tag is involved, so the
     * event name is fixed.
     */
    public void logGearConnected(HashMap<String, String> params) {
        Map paramsUmeng = new HashMap<String, String>();
        paramsUmeng.put("Device Model Name", lookupName(params, "WT.dm"));
        paramsUmeng.put("Carrier", lookupName(params, "WT.dc"));
        paramsUmeng.put("App version", lookupName(params, "WT.av"));
        if (lookupName(params, "SamsungAccount").equalsIgnoreCase("y")) {
            paramsUmeng.put("User Level", "SA Login");
        } else {
            paramsUmeng.put("User Level", "Non-login(Anonymous)");
        }

        String eventName = "Gear connected";

        if (!TextUtils.isEmpty(eventName)) {
            MobclickAgent.onEvent(appContext, eventName, paramsUmeng);
            Logger.debug("UmengAnalytics", "logGearEvent", eventName + "  "
                    + paramsUmeng.toString());
        }
    }

    /**
     * Handles the two option events, turning a two-digit "Option" code into a readable "Option"
     * attribute.
     */
    public void logPremiumEvent(String obj, String eventTag, HashMap<String, String> params) {
        Map paramsUmeng = new HashMap<String, String>();
        paramsUmeng.put("Device Model Name", lookupName(params, "WT.dm"));
        paramsUmeng.put("Carrier", lookupName(params, "WT.dc"));
        paramsUmeng.put("App version", lookupName(params, "WT.av"));
        if (lookupName(params, "SamsungAccount").equalsIgnoreCase("y")) {
            paramsUmeng.put("User Level", "SA Login");
        } else {
            paramsUmeng.put("User Level", "Non-login(Anonymous)");
        }
    
        String eventName = null;
        // The option code is read once and then interpreted according to which of the two tags was
        // given.
        String optionStr = lookupName(params, "Option");
        if ("2207".equalsIgnoreCase(eventTag)) {
            // DownloandedStation Option Event
            eventName = "Update Downloaded Stations Option Event";
            // Wi-Fi and charging('03'), Wi-Fi''02') and Always('01') and NA('00')
            // Never('04')
            if (optionStr.equalsIgnoreCase("00")) {
                // An option code outside the listed values adds no "Option" attribute, but the
                // event is still sent with the common attributes.
                paramsUmeng.put("Option", "N/A");
            } else if (optionStr.equalsIgnoreCase("01")) {
                paramsUmeng.put("Option", "Always");
            } else if (optionStr.equalsIgnoreCase("02")) {
                paramsUmeng.put("Option", "Wi-Fi");
            } else if (optionStr.equalsIgnoreCase("03")) {
                paramsUmeng.put("Option", "Wi-Fi and charging");
            } else if (optionStr.equalsIgnoreCase("04")) {
                paramsUmeng.put("Option", "Never");
            }
        } else if ("2208".equalsIgnoreCase(eventTag)) {
            // sleep timer event
            eventName = "Sleep Timer Option Event";
            // 30 minutes'01'), 60 minutes('02'), 90 minutes('03'), 120
            // minutes('04'), and TUrned Off('05')
            if (optionStr.equalsIgnoreCase("00")) {
                // The sleep timer accepts one more code, "05", than the downloaded-stations branch
                // above. For example, tag "2208" with option "03" records "90 minutes".
                paramsUmeng.put("Option", "N/A");
            } else if (optionStr.equalsIgnoreCase("01")) {
                paramsUmeng.put("Option", "30 minutes");
            } else if (optionStr.equalsIgnoreCase("02")) {
                paramsUmeng.put("Option", "60 minutes");
            } else if (optionStr.equalsIgnoreCase("03")) {
                paramsUmeng.put("Option", "90 minutes");
            } else if (optionStr.equalsIgnoreCase("04")) {
                paramsUmeng.put("Option", "120 minutes");
            } else if (optionStr.equalsIgnoreCase("05")) {
                paramsUmeng.put("Option", "Turned off");
            }
        } 
        // Tags other than 2207 and 2208 leave eventName null, so no event is sent for them.
        if (!TextUtils.isEmpty(eventName)) {
            MobclickAgent.onEvent(appContext, eventName, paramsUmeng);
            Logger.debug("UmengAnalytics", "logPremiumEvent", eventName + "  "
                    + paramsUmeng.toString());
        }
    }
}
