/*
 * Carries a set of configuration values, such as limits, current time and time zone, package and
 * update versions, currency, and promotions, through plain setters and getters with no validation.
 * It declares Parcelable, and setDormancyCount is the one setter whose effect reaches beyond this
 * object.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.radio.feature.MusicRadioFeature;

import java.util.ArrayList;

public class StoreData implements Parcelable{
    private int myStationsMaxLimit;
    private String curTime;
    private String timeZone;
    private String packageName;
    private String forceUpdateVersion;
    private String partnerAppPackageName;
    private String partnerAppVersion;
    private int dormancyCount;
    private String genreEditorUrl;
    private String currencyCode;
    private String prefetchUpdateDate = null;

    /**
     * Starts as an empty list so getPromotions returns a list before any setter runs.
     * setPromotions replaces the reference, and any null passed there is returned as is.
     */
    private ArrayList<Promotion> promotions = new ArrayList<Promotion>();
    
    private int shopAgeLimit;
    private String currencySign;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        
    }

    public void setMyStationsMaxLimit(int myStationsMaxLimit)
    {
        this.myStationsMaxLimit = myStationsMaxLimit;
    }

    public void setCurTime(String curTime)
    {
        this.curTime = curTime;
    }

    public void setTimeZone(String timeZone)
    {
        this.timeZone = timeZone;
    }

    public void setShopAgeLimit(int shopAgeLimit)
    {
        this.shopAgeLimit = shopAgeLimit;
    }

    public String getPrefetchUpdateDate()
    {
        return this.prefetchUpdateDate;
    }
    
    public void setPrefetchUpdateDate(String prefetchUpdateDate)
    {
        this.prefetchUpdateDate = prefetchUpdateDate;
    }
    
    public String getPackageName()
    {
        return packageName;
    }
    
    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }
    
    public String getForceUpdateVersion()
    {
        return forceUpdateVersion;
    }
    
    public void setForceUpdateVersion(String forceUpdateVersion)
    {
        this.forceUpdateVersion = forceUpdateVersion;
    }
    
    public String getPartnerAppPackageName()
    {
        return partnerAppPackageName;
    }
    
    public void setPartnerAppPackageName(String partnerAppPackageName)
    {
        this.partnerAppPackageName = partnerAppPackageName;
    }
    
    public void setPartnerAppVersion(String partnerAppVersion)
    {
        this.partnerAppVersion = partnerAppVersion;
    }

    public void setGenreEditorUrl(String genreEditorUrl)
    {
         this.genreEditorUrl = genreEditorUrl;
    }
    
    public void setCurrencySign(String currencySign)
    {
        this.currencySign = currencySign;
    }

    public String getCurrencySign()
    {
        return currencySign;
    }

    
    public ArrayList<Promotion> getPromotions() {
        return promotions;
    }

    public void setPromotions(ArrayList<Promotion> newPromos){
         promotions = newPromos;
    }

    public String getGenreEditorUrl()
    {
        return genreEditorUrl;
    } 

    public void setCurrencyCode(String currencyCode){
        this.currencyCode = currencyCode;
    }
    
    public String getCurrencyCode(){
        return this.currencyCode;
    }
    
    /**
     * Setting dormancyCount also pushes the same value to the feature singleton as the forced
     * dormancy song count, so this has a global side effect beyond this object.
     */
    public void setDormancyCount(int dormancyCount)
    {
        this.dormancyCount = dormancyCount;
        // The singleton is updated on every call, even when the value equals the one already
        // stored.
        MusicRadioFeature.getInstance().setForcedDormancySongCount(dormancyCount);
        
    }
}
