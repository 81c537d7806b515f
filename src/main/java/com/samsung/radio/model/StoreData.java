package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.radio.feature.MusicRadioFeature;

import java.util.ArrayList;

/**
 * writeToParcel writes nothing, so parcelling an instance carries no data.
 */
public class StoreData implements Parcelable{
    private int type;
    private String name;
    private String code;
    private String region;
    private String locale;
    private String country;
    private String language;
    private int volume;
    private String session;
    private String email;
    private String token = null;

    private ArrayList<Promotion> promotions = new ArrayList<Promotion>();
    
    private int state;
    private String label;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setState(int state)
    {
        this.state = state;
    }

    public String getToken()
    {
        return this.token;
    }
    
    public void setToken(String token)
    {
        this.token = token;
    }
    
    public String getRegion()
    {
        return region;
    }
    
    public void setRegion(String region)
    {
        this.region = region;
    }
    
    public String getLocale()
    {
        return locale;
    }
    
    public void setLocale(String locale)
    {
        this.locale = locale;
    }
    
    public String getCountry()
    {
        return country;
    }
    
    public void setCountry(String country)
    {
        this.country = country;
    }
    
    public void setLanguage(String language)
    {
        this.language = language;
    }

    public void setSession(String session)
    {
         this.session = session;
    }
    
    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    
    public ArrayList<Promotion> getPromotions() {
        return promotions;
    }

    public void setPromotions(ArrayList<Promotion> newPromos){
         promotions = newPromos;
    }

    public String getSession()
    {
        return session;
    } 

    public void setEmail(String email){
        this.email = email;
    }
    
    public String getEmail(){
        return this.email;
    }
    
    /**
     * Setting volume also pushes the same value to the feature singleton as the forced country id,
     * so this has a global side effect beyond this object.
     */
    public void setVolume(int volume)
    {
        this.volume = volume;
        MusicRadioFeature.getInstance().setForcedCountryId(volume);
        
    }
}
