/*
 * Per-user session state (member id, session token, favorite station ids, last login, service
 * area, language and subscriptions), carried as a Parcelable. The private Parcel constructor and
 * writeToParcel must keep the same field order: favorites, memberId, sessionToken, lastLogin,
 * serviceArea, language, then subscriptions. getActiveSubscription scans the subscription list for
 * the first entry whose status marks it active.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.radio.util.Logger;

import java.util.ArrayList;

public class UserSettings implements Parcelable {

    private static final String TAG = UserSettings.class.getSimpleName();


    private String sessionToken;

    /**
     * List of IDs of the user's favorite stations
     */
    private ArrayList<String> favoriteIds = new ArrayList<String>();

    private String memberId;

    /**
     * Creates a new, empty UserSettings object
     */
    public UserSettings() {
    }

    /**
     * Create a new UserSettings object from the values held in source, which were previously
     * created with {@link UserSettings#writeToParcel(Parcel, int)}
     * 
     * @param source the parcel to create the settings from
     */
    private UserSettings(Parcel source) {
        // favoriteIds and subscriptions are created by their field initializers, which run before
        // this body even though subscriptions is declared further down, so these reads fill lists
        // that already exist.
        source.readStringList(favoriteIds);
        memberId = source.readString();
        sessionToken = source.readString();
        lastLogin = source.readString();
        serviceArea = source.readString();
        language = source.readString();
        source.readTypedList(subscriptions, SubscriptionItem.CREATOR);
    }

    /**
     * @return {@link ArrayList} listing the IDs of the user's favorite stations
     */
    public ArrayList<String> getFavoriteIds() {
        // Returns the list itself, not a copy, so callers that add or remove ids change this
        // object's state.
        return favoriteIds;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
    
    public String getSessionToken() {
        return sessionToken;
    }
    
    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * lastLogin and serviceArea have setters only; their values travel just through the parcel.
     */
    private String lastLogin;
    
    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    private String language;
    
    public String getLanguage() {
    	return language;
    }
    
    public void setLanguage(String language) {
    	this.language = language;
    }
    
    private String serviceArea;
    
    public void setServiceArea(String serviceArea) {
    	this.serviceArea = serviceArea;
    }
    
    private ArrayList<SubscriptionItem> subscriptions = new ArrayList<SubscriptionItem>();

    /**
     * The list may be replaced with null; getActiveSubscription treats null like an empty list.
     */
    public void setSubscriptions(ArrayList<SubscriptionItem> sInfo) {
    	this.subscriptions = sInfo;
    }
    
    public ArrayList<SubscriptionItem> getSubscriptions() {
    	return this.subscriptions;
    }

    /**
     * Return current active subscription item. if subscription time is expired, null will return
     * 
     * @return current activated subscription item
     */
    public SubscriptionItem getActiveSubscription() {
        // A null or empty list returns null at once, without logging.
        if (subscriptions == null || subscriptions.size() == 0) {
            return null;
        }

        // Returns the first item with status "02" in list order; any later active item is never
        // returned.
        for (SubscriptionItem item : subscriptions) {
            // status "02" marks the active subscription
            if (item.getStatus().equals("02")) {
                Logger.info(TAG, "getActiveSubscription", "Active Subscription");
                return item;
            }
        }

        // Reached when no item has status "02", whatever statuses the other items carry.
        Logger.info(TAG, "getActiveSubscription", "All Subscription is expired ");
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the private constructor; a change on
        // one side needs the same change on the other.
        dest.writeStringList(favoriteIds);
        dest.writeString(memberId);
        dest.writeString(sessionToken);
        dest.writeString(lastLogin);
        dest.writeString(serviceArea);
        dest.writeString(language);
        dest.writeTypedList(subscriptions);
    }

    public static final Parcelable.Creator<UserSettings> CREATOR =
            new Parcelable.Creator<UserSettings>() {
                @Override
                public UserSettings createFromParcel(Parcel source) {
                    return fromParcel(source);
                }

                @Override
                public UserSettings[] newArray(int size) {
                    return createArray(size);
                }

                public UserSettings fromParcel(Parcel source) {
                    return new UserSettings(source);
                }

                public UserSettings[] createArray(int size) {
                    return new UserSettings[size];
                }

            };

}
