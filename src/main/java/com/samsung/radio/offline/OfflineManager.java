/*
 * Keeps the app's offline playback state in a lazily created singleton: whether the offline
 * feature is granted, whether offline mode is on, a daily auto-sync alarm, and the subscription
 * due date behind a seven-day grace period. Both flags are saved to preferences on change and read
 * back in the constructor. A mode change notifies registered OfflineModeListeners on the main
 * thread and stops a running sync when going offline. The alarm starts MusicRadioService with a
 * sync action; its time of day is saved so OfflineAutoSyncReceiver can re-register it after boot,
 * with -1 marking no schedule.
 */
package com.samsung.radio.offline;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.account.SamsungLogin;
import com.samsung.radio.broadcast.BroadcastHelper;
import com.samsung.radio.cn.R;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.fragment.SettingsFragment;
import com.samsung.radio.model.Station;
import com.samsung.radio.model.SubscriptionItem;
import com.samsung.radio.model.UserInfo;
import com.samsung.radio.prefs.MusicRadioProperties;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.RadioContract;
import com.samsung.radio.service.MusicRadioService;
import com.samsung.radio.service.manager.pizza.OfflineStationManager;
import com.samsung.radio.util.Logger;
import com.samsung.radio.util.ServerTime;
import com.samsung.radio.view.cocktail.CockTailListProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class OfflineManager {

    private static final String TAG = OfflineManager.class.getSimpleName();

    /**
     * Assigned inside the private constructor and again by getInstance, which is synchronized so
     * that concurrent first calls create only one instance.
     */
    private static OfflineManager instance = null;

    /**
     * Repeat period handed to setInexactRepeating, so after its first time the auto sync fires
     * about once a day.
     */
    private static long AUTO_SYNC_INTERVAL_MS = AlarmManager.INTERVAL_DAY; // 1 Day
    /**
     * isOfflineSyncedRecently counts a sync within the last four hours as recent.
     */
    private static long SYNC_RECENT_THRESHOLD_MS = AlarmManager.INTERVAL_HOUR * 4;

    /**
     * Granted state of the offline feature, persisted under the has_offline_feature key;
     * registering a schedule and turning offline mode on both require it.
     */
    private boolean hasOfflineFeature = false;
    /**
     * Current offline mode, persisted under the offlinemode key; while it is true,
     * registerOfflineAutoSyncSchedule refuses to set an alarm.
     */
    private boolean offlineMode = false;

    /**
     * Station given to the latest real mode change, handed to listeners when the posted
     * notification runs.
     */
    private Station currentStation = null;

    /**
     * Copy-on-write, so listeners can be added or removed while the main thread iterates over them
     * in setOfflineMode.
     */
    private CopyOnWriteArrayList<OfflineModeListener> modeListeners = null;

    /**
     * Non-null after this instance has registered an alarm; registerOfflineAutoSyncSchedule uses
     * that to cancel the old alarm first, and unregister sets it back to null.
     */
    private AlarmManager alarmManager = null;

    private OfflineManager() {
        Logger.info(TAG, "OfflineManager", "instance are created!");
        instance = this;
        modeListeners = new CopyOnWriteArrayList<OfflineModeListener>();
        // Restoring both flags from preferences lets a new process report the last known state
        // before any setter runs.
        hasOfflineFeature = PreferencesHelper.getBoolean("com.samsung.radio.has_offline_feature", false);
        offlineMode = PreferencesHelper.getBoolean("com.samsung.radio.offlinemode", false);
    }

    public static synchronized OfflineManager getInstance() {
        if (instance == null) {
            instance = new OfflineManager();
        }

        return instance;
    }

    /**
     * to set whether offline playback is supported or not according to the account
     * type.
     * 
     * @param isSupport
     *            supported or not
     */
    public void setOfflinePlaybackFeature(boolean isSupport, boolean bRegisterAutoSync) {
        Logger.info(TAG, "setOfflinePlaybackFeature", "isSupport : " + isSupport);
        
        final UserInfo userInfo = SamsungLogin.getInstance().getUserInfo();

        // Under premium-only offline, a user whose subscription lapsed but is still in the grace
        // period keeps the feature even when isSupport is false. With plain offline mode the
        // feature is on whatever isSupport says. Without either feature the method returns before
        // broadcasting, scheduling or saving anything.
        if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.OfflineModeOnlyPremium)) {
            if((userInfo != null && !isSupport && isSubscriptionInGracePeriod())) {
                hasOfflineFeature = true;
            } else {
                hasOfflineFeature = isSupport;
            }
        } else if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.OfflineMode)) {
            hasOfflineFeature = true;
        } else {
            Logger.info(TAG, "setOfflinePlaybackFeature", "offline mode is not supported in this country");
            return;
        }

        // broadcasting that feature has been changed.
        Intent intent = new Intent("com.samsung.radio.offline.offline_playback_feature_changed");
        // Receivers get the isSupport argument as passed in, not the hasOfflineFeature value
        // computed above.
        intent.putExtra("hasOfflinePlaybackFeature", isSupport);
        BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), intent);

        // if offline playback is supported and registering was requested, it will register
        // auto sync schedule, and if not, remove the schedule.
        if (isSupport && bRegisterAutoSync) {
            registerDefaultAutoSyncSchedule();
        } else {
            // Every case other than isSupport and bRegisterAutoSync both true cancels the alarm
            // and resets the saved time to -1, including grace-period users who keep the feature.
            unregisterOfflineAutoSyncSchedule();
        }
        
        // Saved last, so the early return above leaves the stored value unchanged.
        PreferencesHelper.putBoolean("com.samsung.radio.has_offline_feature", hasOfflineFeature);
    }

    public boolean hasOfflinePlaybackFeature() {
        return hasOfflineFeature;
    }
    
    /**
     * True when getOfflinePlaybackFeature returns exactly this level: 0, 1 or 2.
     */
    public boolean isPlaybackFeatureLevel(int level) {
        return getOfflinePlaybackFeature() == level;  
    }
    
    // 0: none, 1: only in the subscription grace period, 2: full
    public int getOfflinePlaybackFeature() {
        // Starts at 0, so each of these reports none: no feature, a null user under premium-only,
        // a lapsed subscription outside the grace period, or neither offline feature supported.
        int result = 0;
        if (hasOfflinePlaybackFeature()) {
        
            final UserInfo userInfo = SamsungLogin.getInstance().getUserInfo();
            if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.OfflineModeOnlyPremium)) {
                if (userInfo != null && userInfo.isSubscribed()) {
                    result = 2;
                } else if (userInfo != null && !userInfo.isSubscribed() && isSubscriptionInGracePeriod()) {
                    result = 1;
                }
    
            } else if (MusicRadioFeature.getInstance().isFeatureSupported(RadioFeature.OfflineMode)) {
                // Plain offline mode grants full access without any subscription check.
                result = 2;
            }
        } else {
            Logger.info(TAG, "getOfflinePlaybackFeature", "has no offlne playback feature");
        }
        
        return result;
    }

    /**
     * to check offline mode is currently enabled or not
     * 
     * @return is or not
     */
    public boolean isOfflineMode() {
        return this.offlineMode;
    }

    /**
     * to change offline playback state
     * 
     * @param isOffline
     *            turn on or off offline mode
     * @param currentStation
     *            playing station when mode is requested to change
     */
    public void setOfflineMode(boolean isOffline, Station currentStation) {
        // Turning offline mode on is allowed only while the feature is granted; turning it off is
        // always allowed.
        if (isOffline && !this.hasOfflineFeature) {
            Logger.info(TAG, "setOfflineMode", "due to offlineplayback is disabled, set mode to false");
            isOffline = false;
        }

        // A repeated request returns before currentStation is stored, so listeners and broadcasts
        // fire only on a real change.
        if (this.offlineMode == isOffline) {
            Logger.info(TAG, "setOfflineMode", "(return)The previous mode is same as requested mode : "
                    + this.offlineMode);
            return;
        }

        this.currentStation = currentStation;
        Logger.info(TAG, "setOfflineMode", "previous mode : " + this.offlineMode);
        this.offlineMode = isOffline;

        PreferencesHelper.putBoolean("com.samsung.radio.offlinemode", this.offlineMode);

        Logger.info(TAG, "setOfflineMode", "set current mode : " + this.offlineMode);
        // notify offline changing event from the Main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        // The post makes listeners run on the main thread after this method returns. The runnable
        // reads offlineMode and currentStation when it runs, not when it is posted.
        handler.post(new Runnable() {
            public void run() {
                CopyOnWriteArrayList<OfflineModeListener> listeners = modeListeners;
                if (listeners != null) {
                    if (listeners.size() > 0) {
                        Iterator<OfflineModeListener> iterator = listeners.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().onModeChanged(offlineMode,
                                    OfflineManager.this.currentStation);
                        }
                    }
                }
            }
        });

        // send the mode change to cocktail.
        if (MusicRadioFeature.getInstance().isCockTailSupported()) {
            Intent registerIntent = new Intent(CockTailListProvider.ACTION_COCKTAIL_REGISTER_MODE_CHANGED);
            BroadcastHelper.sendWithFlags(MusicRadioApp.getAppContext(), registerIntent);
        }

        // Going offline halts any sync already in progress, and the stop is tagged as not coming
        // from the user.
        if (offlineMode) {
            if (OfflineStationManager.getInstance().isSyncing()) {
                requestOfflineSyncStop(MusicRadioApp.getAppContext(), false);
            }
        }
    }

    /**
     * to add listener for offline state
     * 
     * @param listener
     *            listener need to be added
     */
    public void addOfflineModeStateListener(OfflineModeListener listener) {
        // Duplicates are not filtered, so a listener added twice is notified twice; a null
        // listener is stored, then fails at toString below.
        modeListeners.add(listener);
        Logger.debug(TAG, "addOfflineModeStateListener", listener.toString());
    }

    /**
     * to remove listener for offline sate
     * 
     * @param listener
     *            listener need to be removed
     */
    public void removeOfflineModeStateListener(OfflineModeListener listener) {
        // Removes one occurrence; the log shows Failed when the listener was not registered.
        boolean result = modeListeners.remove(listener);
        Logger.debug(TAG, "removeOfflineModeStateListener", listener.toString() + " - " + (result?"Removed":"Failed"));
    }

    /**
     * to register auto sync schedule with default schedule(02:00 ~ 04:59)
     * 
     * @return require result.
     */
    public boolean registerDefaultAutoSyncSchedule() {
        // Picks a random next time between 02:00:00 and 04:59:59 and registers it; inside the
        // register call, the offlineAutoSyncTime property replaces this time when it is set.
        return registerOfflineAutoSyncSchedule(getRandomAutoSyncTime());
    }


    /**
     * to register auto sync schedule
     * 
     * @param cal
     *            calendar basement for first auto sync
     * @return result for requiring schedule
     */
    public boolean registerOfflineAutoSyncSchedule(Calendar cal) {
        boolean result = false;
        Context context = MusicRadioApp.getAppContext().getApplicationContext();
        Logger.info(TAG, "registerOfflineAutoSyncSchedule", "start");

        // Needs at least one saved offline station, a non-null start time, offline mode off and
        // the feature granted; otherwise it returns false and leaves any existing alarm in place.
        if (RadioContract.OfflineStations.getOfflineStationCount(context) <= 0) {
            Logger.error(TAG, "registerOfflineAutoSyncSchedule", "no offline station saved");
            return result;
        }

        if (cal == null || offlineMode || !hasOfflineFeature) {
            Logger.error(TAG, "registerOfflineAutoSyncSchedule", "calendar is null or in offline or has no offline feature");
            return result;
        }
        
        // A non-empty offlineAutoSyncTime property in hh:mm:ss form overrides cal; for example,
        // 03:15:00 becomes the next 03:15:00.
        String jsonAutoSyncTime = getAutoSyncTimeSetting();
        // if there is jsonSetting for autoSyncTime, use it.
        if (!TextUtils.isEmpty(jsonAutoSyncTime)) {
            Calendar newCal = getAutoSyncTimeFromJson(jsonAutoSyncTime);
            if (newCal != null) {
                Calendar lastSyncTimeCal = getLastAutoSyncTime();
                if (lastSyncTimeCal != null) {
                    // If the override's computed instant equals the one rebuilt from the saved
                    // time, the call returns false and keeps the existing alarm instead of
                    // re-registering it.
                    if (lastSyncTimeCal.getTimeInMillis() == newCal.getTimeInMillis()) {
                        Logger.info(TAG, "registerOfflineAutoSyncSchedule", "reqeusted with duplicated time");
                        return result;
                    }
                }
                Logger.info(TAG, "registerOfflineAutoSyncSchedule", "change cal to calFromJson!");
                cal = newCal;
            }
        }

        int offlineUpdateOptionSetting = SettingsFragment.getOfflineUpdateOptionSetting();
        // With the update option set to never, no alarm is set and false is returned, but any
        // existing alarm stays.
        if (offlineUpdateOptionSetting != SettingsFragment.SETTING_OFFLINE_UPDATE_OPTION_NEVER) {
            if (alarmManager != null) {
                // Cancelling first also writes -1 to the saved time, which the lines below
                // overwrite with the new time.
                unregisterOfflineAutoSyncSchedule();
            }
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP wakes the device at the wall-clock time, and inexact repeating lets the
            // system shift delivery, so the first sync lands near cal and later ones about daily.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    cal.getTimeInMillis(), AUTO_SYNC_INTERVAL_MS, createSyncPendingIntent(context));

            // Only the time of day is saved; getLastAutoSyncTime rebuilds the next occurrence from
            // it after a reboot.
            PreferencesHelper.putInt("com.samsung.radio.offline.auto_sync.hour", cal.get(Calendar.HOUR_OF_DAY));
            PreferencesHelper.putInt("com.samsung.radio.offline.auto_sync.minute", cal.get(Calendar.MINUTE));
            PreferencesHelper.putInt("com.samsung.radio.offline.auto_sync.second", cal.get(Calendar.SECOND));

            // Shown whenever the override property exists, as a visible check of the time that was
            // used.
            if (jsonAutoSyncTime != null) {
                Toast.makeText(MusicRadioApp.getAppContext().getApplicationContext(),
                        "auto sync time:\n " + cal.getTime().toString(), Toast.LENGTH_LONG).show();
            }
            
            result = true;
        } else {
            Logger.info(TAG, "registerOfflineAutoSyncSchedule", "skip the schedule setting");
        }

        Logger.info(TAG, "registerOfflineAutoSyncSchedule", "result : " + (result ? "success" : "failed"));

        return result;
    }

    /**
     * to unregister auto sync schedule
     */
    public void unregisterOfflineAutoSyncSchedule() {
        // alarmManager is null after a restart, so it is fetched again to cancel an alarm set by
        // an earlier run and to clear the saved time.
        Logger.info(TAG, "unregisterOfflineAutoSyncSchedule", "requested");
        Context context = MusicRadioApp.getAppContext().getApplicationContext();
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        if (alarmManager != null) {
            // Cancels with a pending intent built the same way as at registration: same service,
            // action and request code.
            alarmManager.cancel(createSyncPendingIntent(context));
            alarmManager = null;

            // -1 in any field makes getLastAutoSyncTime report that no schedule was saved.
            PreferencesHelper.putInt("com.samsung.radio.offline.auto_sync.hour", -1);
            PreferencesHelper.putInt("com.samsung.radio.offline.auto_sync.minute", -1);
            PreferencesHelper.putInt("com.samsung.radio.offline.auto_sync.second", -1);

            Logger.info(TAG, "unregisterOfflineAutoSyncSchedule", "complete");
        }
    }

    private PendingIntent createSyncPendingIntent(Context context) {
        Intent intent = new Intent(context, MusicRadioService.class);
        intent.setAction("com.samsung.radio.service.REQUEST_START_OFFLINE_STATION_SYNC");
        // 20 is the same origin that requestOfflineSyncStop uses for requests that do not come
        // from the user.
        intent.putExtra("param_sync_from", 20);

        // The fixed request code and action make every call match the same pending intent, so the
        // alarm can be cancelled later; FLAG_CANCEL_CURRENT replaces an existing one with fresh
        // extras.
        return PendingIntent.getService(context, R.id.mr_offline_auto_sync_alarm_pending_uid, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private Calendar getRandomAutoSyncTime() {
        Calendar cal = Calendar.getInstance();
        if (cal != null) {
            cal.setTimeInMillis(System.currentTimeMillis());
            // Times before 02:00 stay on today and later ones move to tomorrow; for example, at
            // 01:30 the result is today, and at 14:00 it is tomorrow.
            if (cal.get(Calendar.HOUR_OF_DAY) >= 2) {
                cal.add(Calendar.DATE, 1);
            }

            // nextInt(3) + 2 gives hour 2, 3 or 4, so the time falls between 02:00:00 and
            // 04:59:59; milliseconds keep their current value.
            int hour = new Random().nextInt(3) + 2;
            int minute = new Random().nextInt(60);
            int second = new Random().nextInt(60);

            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, second);

            Logger.info(TAG, "getAutoSyncTimeDate", " : " + cal.getTime().toString());
        } else {
            Logger.error(TAG, "getAutoSyncTimeDate", "Calendar.getInstance() returns null.!!");
        }

        return cal;
    }
    
    private Calendar getAutoSyncTimeFromJson(String jsonTime) {
        Logger.info(TAG, "getAutoSyncTimeDateFromJson", "called");
        // Expects hh:mm:ss; a non-numeric part shows a toast and returns null, and the caller then
        // keeps its own time.
        String[] times = jsonTime.split(":");

        int hour;
        int minute;
        int second;
        try {
            hour = Integer.parseInt(times[0]);
            minute = Integer.parseInt(times[1]);
            second = Integer.parseInt(times[2]);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            Toast.makeText(MusicRadioApp.getAppContext().getApplicationContext(),
                    "Check [offlineAutoSyncTime] format : " + jsonTime, Toast.LENGTH_LONG).show();
            return null;
        }

        Calendar cal = Calendar.getInstance();
        if (cal != null) {
            cal.setTimeInMillis(System.currentTimeMillis());
            int hourNow = cal.get(Calendar.HOUR_OF_DAY);
            int minuteNow = cal.get(Calendar.MINUTE);
            int secondNow = cal.get(Calendar.SECOND);
            // Moves to tomorrow once the target time today is reached or passed. For example, a
            // target of 03:15:00 goes to tomorrow at 03:15:00 but stays on today at 03:14:59.
            if (hourNow > hour) {
                cal.add(Calendar.DATE, 1);
            } else if (hourNow == hour) {
                if (minuteNow > minute) {
                    cal.add(Calendar.DATE, 1);
                } else if (minuteNow == minute) {
                    if (secondNow >= second) {
                        cal.add(Calendar.DATE, 1);
                    }
                }
            }

            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, second);

            Logger.info(TAG, "getAutoSyncTimeDateFromJson", " : " + cal.getTime().toString());
        } else {
            Logger.error(TAG, "getAutoSyncTimeDateFromJson", "Calendar.getInstance() returns null.!!");
        }

        return cal;
    } 

    public Calendar getLastAutoSyncTime() {
        Calendar cal = null;

        int hour = PreferencesHelper.getInt("com.samsung.radio.offline.auto_sync.hour", -1);
        int minute = PreferencesHelper.getInt("com.samsung.radio.offline.auto_sync.minute", -1);
        int second = PreferencesHelper.getInt("com.samsung.radio.offline.auto_sync.second", -1);
        // If any of the three values is missing or reset to -1, no schedule was saved and null is
        // returned.
        if (hour == -1 || minute == -1 || second == -1) {
            Logger.error(TAG, "getAutoSyncTimeDateFromLastDate", "there is no saved date");
            return cal;
        }

        cal = Calendar.getInstance();
        if (cal != null) {
            cal.setTimeInMillis(System.currentTimeMillis());
            int hourNow = cal.get(Calendar.HOUR_OF_DAY);
            int minuteNow = cal.get(Calendar.MINUTE);
            int secondNow = cal.get(Calendar.SECOND);
            // Same next-occurrence rule as getAutoSyncTimeFromJson: a time already reached today
            // rolls over to tomorrow.
            if (hourNow > hour) {
                cal.add(Calendar.DATE, 1);
            } else if (hourNow == hour) {
                if (minuteNow > minute) {
                    cal.add(Calendar.DATE, 1);
                } else if (minuteNow == minute) {
                    if (secondNow >= second) {
                        cal.add(Calendar.DATE, 1);
                    }
                }
            }

            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, second);

            Logger.info(TAG, "getAutoSyncTimeDateFromLastDate", " : " + cal.getTime().toString());
        } else {
            Logger.error(TAG, "getAutoSyncTimeDateFromLastDate", "Calendar.getInstance() returns null.!!");
        }

        return cal;
    }

    public boolean isOfflineSyncedRecently(Context context) {
        boolean result = false;
        
        String jsonSetting = getAutoSyncTimeSetting();
        // With the override property set this always returns false, so the recent-sync check is
        // skipped.
        if(TextUtils.isEmpty(jsonSetting)) {
            long lastSyncTime = RadioContract.OfflineStations.getLastSyncTime(context, true);
            long now = ServerTime.getAdjustedTimeMillis();
            long diff = now - lastSyncTime;
            // Recent means under four hours since the last sync, by server-adjusted time; for
            // example, 3 hours ago gives true and exactly 4 gives false.
            result = diff >= SYNC_RECENT_THRESHOLD_MS ? false : true;
            Logger.info(TAG, "isOfflineSyncedRecently", " : " + result);
        }
        
        return result;
    }

    public void requestOfflineSyncStop(Context context, boolean isFromUser) {
        Logger.info(TAG, "requestOfflineSyncStop", "called");

        Intent syncStopIntent = new Intent(context, MusicRadioService.class);
        syncStopIntent.setAction("com.samsung.radio.service.REQUEST_STOP_OFFLINE_STATION_SYNC");
        // The origin extra is 10 for a user request and 20 otherwise.
        syncStopIntent.putExtra("param_sync_from", isFromUser ? 10 : 20);
        context.startService(syncStopIntent);
    }

    // Subscription Check.

    private long subscriptionDueDate = -1;

    public boolean isSubscriptionExpired() {
        boolean result = false;

        long now = ServerTime.getAdjustedTimeMillis();
        long currentServiceDueDate = getSubscriptionDueDate();

        // A due date of -1 means none is known, which counts as not expired.
        if (currentServiceDueDate != -1 && currentServiceDueDate < now) {
            Logger.info(TAG, "isSubscriptionExpired", "Current server time : " + ServerTime.formatTime(now));
            result = true;
        }

        return result;
    }

    public boolean isSubscriptionInGracePeriod() {
        boolean result = false;
        // no grace period in China
        if(!"CN".equalsIgnoreCase(MusicRadioFeature.getInstance().getCountryCode())) {
            long currentServiceDueDate = getSubscriptionDueDate();
            
            // Grace needs a country other than CN, a known due date that has passed, and a service
            // type of "1". It lasts seven days from the due date; for example, a due date on the
            // 1st gives grace until the same time on the 8th. The user info must be non-null at
            // this point.
            if (currentServiceDueDate != -1 && isSubscriptionExpired() && "1".equals(SamsungLogin.getInstance().getUserInfo().getServiceType())) {
                    
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(currentServiceDueDate);
                cal.add(Calendar.DAY_OF_YEAR, 7);

                if (cal.getTimeInMillis() > ServerTime.getAdjustedTimeMillis()) {
                    result = true;
                }
                
            } 
        }
        
        return result;
    }

    public void calcSubscriptionDueDate(ArrayList<SubscriptionItem> subscriptionItems) {
        // An empty list changes nothing, leaving any earlier due date in memory and in
        // preferences.
        if (!subscriptionItems.isEmpty()) {
            long dueDate = -1;
            // The latest due date among all items wins, starting from -1; for example, items due
            // in March and May give May.
            for (SubscriptionItem item : subscriptionItems) {
                long itemDueDate = ServerTime.parseTime(item.getDueDate());
                dueDate = dueDate < itemDueDate ? itemDueDate : dueDate;
            }

            subscriptionDueDate = dueDate;
            PreferencesHelper.putLong("com.samsung.radio.last_subscription_due_date", subscriptionDueDate);
            
            // The can_play_downloaded_stations flag is turned on while the subscription is
            // current. Once on, it is turned off only after the grace period has also ended, and
            // then the downloaded offline data is cleared.
            if(!PreferencesHelper.getBoolean("com.samsung.radio.can_play_downloaded_stations", false) && !isSubscriptionExpired()) {
                PreferencesHelper.putBoolean("com.samsung.radio.can_play_downloaded_stations", true);
            } else if(PreferencesHelper.getBoolean("com.samsung.radio.can_play_downloaded_stations", false) && 
                    isSubscriptionExpired() && !isSubscriptionInGracePeriod()) {
                OfflineStationManager.getInstance().clearOfflineData();
                PreferencesHelper.putBoolean("com.samsung.radio.can_play_downloaded_stations", false);
            }
            
            Logger.info(TAG, "calcSubscriptionDueDate", "Subscription due date : "
                    + ServerTime.formatTime(subscriptionDueDate));
        } else {
            Logger.info(TAG, "calcSubscriptionDueDate", "No subscription history.");
        }
    }

    public boolean hasSubscriptionDueDate() {
        return subscriptionDueDate != -1;
    }

    private long getSubscriptionDueDate() {
        // Falls back to the due date last stored in preferences while calcSubscriptionDueDate has
        // not run in this process, giving -1 when there is none.
        long dueDate = subscriptionDueDate;

        if (!hasSubscriptionDueDate()) {
            Logger.info(TAG, "getSubscriptionDueDate", "Return previous saved due date.");
            dueDate = PreferencesHelper.getLong(
                    "com.samsung.radio.last_subscription_due_date", -1L);
        }

        return dueDate;
    }

    private String getAutoSyncTimeSetting() {
        String result = null;

        // Reads the offlineAutoSyncTime property, giving null when the properties object or the
        // key is absent.
        MusicRadioProperties mp = MusicRadioProperties.getInstance(MusicRadioApp.getAppContext().getApplicationContext().getResources());
        if (mp != null) {
            result = mp.getString("offlineAutoSyncTime", null);
        }

        return result;
    }

}
