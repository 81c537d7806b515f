package com.samsung.radio.banner;

import android.content.Context;
import android.database.Cursor;

import com.samsung.radio.constant.MusicRadioConstants.Banner;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.feature.MusicRadioFeature.RadioFeature;
import com.samsung.radio.model.Station;
import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.provider.RadioContract;

/**
 * Helper class to check if tips should be shown in the banner areas
 *
 */
public class BannerTipStore {

    /**
     * Each tip keeps an int count under its key; SHOW_DIAL, CUSTOMIZE_STATION and CUSTOMIZE_DIAL
     * count as completed at 2, ADD_ARTISTS at 3.
     */
    public static final String SHARED_PREF_SHOW_DIAL_TIP = "com.samsung.radio.mainactivity.show_dial_tip";
    public static final String SHARED_PREF_CUSTOMIZE_STATION_TIP = "com.samsung.radio.mainactivity.customize_station_tip";
    public static final String SHARED_PREF_CUSTOMIZE_DIAL_TIP = "com.samsung.radio.mainactivity.customize_dial_tip";
    public static final String SHARED_PREF_ADD_ARTISTS_TIP = "com.samsung.radio.mainactivity.add_artists_tip";
    
    /**
     * Holds the id of the station claimed by claimFirstStation; its presence enables the add
     * artists tip.
     */
    public static final String SHARED_PREF_FIRST_UPDATED_SID = "com.samsung.radio.fragment.first_station_id";
    
    
    /**
     * Counts are written as 0 rather than removed, while the first station id is removed so a new
     * station can be claimed.
     */
    public static void resetTips() {
        PreferencesHelper.putInt(SHARED_PREF_SHOW_DIAL_TIP, 0);
        PreferencesHelper.putInt(SHARED_PREF_CUSTOMIZE_STATION_TIP, 0);
        PreferencesHelper.putInt(SHARED_PREF_CUSTOMIZE_DIAL_TIP, 0);
        PreferencesHelper.putInt(SHARED_PREF_ADD_ARTISTS_TIP, 0);
        
        PreferencesHelper.remove(SHARED_PREF_FIRST_UPDATED_SID);
    }
    
    /**
     * Convenience method to determine if a tip is completed or not
     * 
     * @param type Enum for the tip
     * @return Boolean if the tip was completed
     */
    @SuppressWarnings("incomplete-switch")
    public static boolean isTipCompleted(Banner type) {
        
        switch(type) {
        case EVERYTIME_LAUNCH_SIGNIN_TIP:
        case CREATE_PERSONAL_STATION_SIGNIN_TIP:
        case ADD_FAVORITE_STATION_SIGNIN_TIP:
        case EVERY_30MIN_SIGNIN_TIP:
            // Sign in tips are never completed
            return false;
            
        case CUSTOMIZE_STATION_TIP:
            // Only an exact 2 counts as completed, so a count pushed past 2 by increments reads as
            // not completed.
            return PreferencesHelper.getInt(SHARED_PREF_CUSTOMIZE_STATION_TIP, 0) == 2 ? true : false;
            
        case CUSTOMIZE_DIAL_TIP:
            return PreferencesHelper.getInt(SHARED_PREF_CUSTOMIZE_DIAL_TIP, 0) == 2 ? true : false;
            
        case SHOW_DIAL_TIP:
            return PreferencesHelper.getInt(SHARED_PREF_SHOW_DIAL_TIP, 0) == 2 ? true : false;
            
        case ADD_ARTISTS_TIP:
            // This tip completes at 3, unlike the others at 2.
            return PreferencesHelper.getInt(SHARED_PREF_ADD_ARTISTS_TIP, 0) == 3 ? true : false;
        }
        
        // Default is false anyway
        return false;
    }
    
    /**
     * Increment the show dial tip count
     */
    public static void incrementShowDialTip() {
        incrementCount(SHARED_PREF_SHOW_DIAL_TIP);
    }
    
    /**
     * Increment the customize my stations tip count
     */
    public static void incrementCustomizeStationTip() {
        incrementCount(SHARED_PREF_CUSTOMIZE_STATION_TIP);
    }
    
    /**
     * Increment the customize dial tip count
     */
    public static void incrementCustomizeDialTip() {
        incrementCount(SHARED_PREF_CUSTOMIZE_DIAL_TIP);
    }
    
    /**
     * Increment the add more artists tip count
     */
    public static void incrementAddArtistsTip() {
        incrementCount(SHARED_PREF_ADD_ARTISTS_TIP);
    }
    
    /**
     * Read and write are separate calls, so two concurrent callers can lose an update.
     */
    private static void incrementCount(String pref) {
        int count = PreferencesHelper.getInt(pref, 0);
        PreferencesHelper.putInt(pref, ++count);
    }
    
    /**
     * Decrement the show dial tip count
     */
    public static void decrementShowDialTip() {
        decrementCount(SHARED_PREF_SHOW_DIAL_TIP);
    }
    
    /**
     * Decrement the customize my stations tip count
     */
    public static void decrementCustomizeStationTip() {
        decrementCount(SHARED_PREF_CUSTOMIZE_STATION_TIP);
    }
    
    /**
     * Decrement the customize dial tip count
     */
    public static void decrementCustomizeDialTip() {
        decrementCount(SHARED_PREF_CUSTOMIZE_DIAL_TIP);
    }
    
    /**
     * Decrement the add more artists tip count
     */
    public static void decrementAddArtistsTip() {
        decrementCount(SHARED_PREF_ADD_ARTISTS_TIP);
    }
    
    private static void decrementCount(String pref) {
        int count = PreferencesHelper.getInt(pref, 0);
        // There is no lower bound, so decrementing from 0 stores -1.
        PreferencesHelper.putInt(pref, --count);
    }
    
    /**
     * Claim the first station update
     * 
     * @param station Station to update
     * @return Boolean if the station was claimed for first update 
     */
    public static boolean claimFirstStation(Station station) {
        boolean claim = false;
        
        // A station is claimed only once, while the add artists count is still 0 and no id is
        // stored; resetTips allows a new claim.
        if (PreferencesHelper.getInt(SHARED_PREF_ADD_ARTISTS_TIP, 0) == 0
                && !PreferencesHelper.contains(SHARED_PREF_FIRST_UPDATED_SID)) {
            
            PreferencesHelper.putInt(SHARED_PREF_ADD_ARTISTS_TIP, 0);
            PreferencesHelper.putString(SHARED_PREF_FIRST_UPDATED_SID, station.getStationId());
            claim = true;
        }
        
        return claim;
    }
    
    /**
     * Marks show dial tip as shown
     * 
     * @return Boolean if it was marked as shown
     */
    public static boolean markShowDialTipShown() {
        boolean shown = false;
        // Returns false when already at 2, so callers can tell whether this call changed anything.
        if (PreferencesHelper.getInt(SHARED_PREF_SHOW_DIAL_TIP, 0) != 2) {
            PreferencesHelper.putInt(SHARED_PREF_SHOW_DIAL_TIP, 2);
            shown = true;
        }
        return shown;
    }
    
    /**
     * Marks customize station tip as shown
     * 
     * @return Boolean if it was marked as shown
     */
    public static boolean markCustomizeStationTipShown() {
        boolean shown = false;
        if (PreferencesHelper.getInt(SHARED_PREF_CUSTOMIZE_STATION_TIP, 0) != 2) {
            PreferencesHelper.putInt(SHARED_PREF_CUSTOMIZE_STATION_TIP, 2);
            shown = true;
        }
        return shown;
    }
    
    /**
     * Marks customize dial tip as shown
     * 
     * @return Boolean if it was marked as shown
     */
    public static boolean markCustomizeDialTipShown() {
        boolean shown = false;
        if (PreferencesHelper.getInt(SHARED_PREF_CUSTOMIZE_DIAL_TIP, 0) != 2) {
            PreferencesHelper.putInt(SHARED_PREF_CUSTOMIZE_DIAL_TIP, 2);
            shown = true;
        }
        return shown;
    }
    
    /**
     * Marks add artists tip as shown
     * 
     * @return Boolean if it was marked as shown
     */
    public static boolean markAddArtistsTipShown() {
        boolean shown = false;
        // Writes 3, the add artists completion value, matching isTipCompleted.
        if (PreferencesHelper.getInt(SHARED_PREF_ADD_ARTISTS_TIP, 0) != 3) {
            PreferencesHelper.putInt(SHARED_PREF_ADD_ARTISTS_TIP, 3);
            shown = true;
        }
        return shown;
    }
    
    
    /**
     * @param context Context to execute query
     * @param skipShowDialTip Boolean to skip the show dial tip by marking it as shown
     * @return Finds the next banner tip to show, if possible
     */
    public static Banner nextBanner(Context context, boolean skipShowDialTip) {
        Cursor c = null;
        int numFavorites = 0;
        // Tips are offered in a fixed order: show dial, customize station, customize dial, then
        // add artists; the first unfinished one wins.
        if (PreferencesHelper.getInt(SHARED_PREF_SHOW_DIAL_TIP, 0) != 2) {
            // Skipping stores the show dial tip as completed, so it is not offered
            // later.
            if (skipShowDialTip) {
                BannerTipStore.markShowDialTipShown();
                
            } else {
                return Banner.SHOW_DIAL_TIP;
            }
        }
        
        if (PreferencesHelper.getInt(SHARED_PREF_CUSTOMIZE_STATION_TIP, 0) != 2) {
            try {
                c = context.getContentResolver().query(RadioContract.MyStations.getUri(),
                        new String[] { "count(_id)" }, null, null, null);

                // If the query fails or returns no row, numFavorites stays 0 and the user is
                // treated as having no stations.
                if (c != null &&
                    c.moveToFirst()) {
                    
                    numFavorites = c.getInt(0);
                }
                
            } catch (Exception e) {
                e.printStackTrace();
                
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            
            // A user who already has stations never sees this tip, so it is stored as completed;
            // with no stations and no way to create one, it is skipped without being stored and
            // checked again next time.
            if (numFavorites > 0) {
                // User already has stations
                BannerTipStore.markCustomizeStationTipShown();
                
            } else if (MusicRadioFeature.getInstance().isFeatureSupported(
                    RadioFeature.CreateStation)
                    || MusicRadioFeature.getInstance().isFeatureSupported(
                            RadioFeature.CreateStationOnlyArtist)) {
                
                // User does not have stations, and the server supports making a station
                return Banner.CUSTOMIZE_STATION_TIP;
            }
        }
        
        if (PreferencesHelper.getInt(SHARED_PREF_CUSTOMIZE_DIAL_TIP, 0) != 2) {
            return Banner.CUSTOMIZE_DIAL_TIP;
        }
        
        // The default here is 3, so a missing count reads as completed; the tip needs both a
        // stored count not equal to 3 and a claimed first station.
        if (PreferencesHelper.getInt(SHARED_PREF_ADD_ARTISTS_TIP, 3) != 3
                && PreferencesHelper.contains(SHARED_PREF_FIRST_UPDATED_SID)) {
            
            return Banner.ADD_ARTISTS_TIP;
        }
        
        // Null means no tip is left to show.
        return null;
    }
    
}
