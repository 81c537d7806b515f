/*
 * Collects, in create, the operator's mcc and mnc, the language and country codes from
 * MusicRadioFeature and a service URL from MusicRadioProperties into one Parcelable object. Each
 * operator code is kept twice: parsed as an int in primaryCode or secondaryCode, and as the
 * original text in primaryCodeText or secondaryCodeText. The Parcel constructor and writeToParcel
 * both put secondaryCode before primaryCode, and the two must change together.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.prefs.MusicRadioProperties;
import com.samsung.radio.util.OperatorHelper;

public class ServiceInfo implements Parcelable {

    /**
     * Package-private, so code outside the package gets instances only through create or CREATOR.
     */
    ServiceInfo() {
    }

    private int primaryCode;

    private int secondaryCode;

    /**
     * Holds MusicRadioFeature's language code, set in create.
     */
    private String platformName;

    /**
     * Holds MusicRadioFeature's country code, set in create.
     */
    private String featureName;

    private String serviceUrl;

    private String primaryCodeText;

    private String secondaryCodeText;

    ServiceInfo( Parcel in ) {
        this.secondaryCode = in.readInt();
        this.primaryCode = in.readInt();
        this.platformName = in.readString();
        this.featureName = in.readString();
        this.serviceUrl = in.readString();
        this.primaryCodeText = in.readString();
        this.secondaryCodeText = in.readString();
    }

    public static final Parcelable.Creator<ServiceInfo> CREATOR =
            new Parcelable.Creator<ServiceInfo>() {

                @Override
                public ServiceInfo createFromParcel(Parcel in) {
                    return new ServiceInfo( in );
                }

                @Override
                public ServiceInfo[] newArray(int size) {
                    return new ServiceInfo[size];
                }
            };

    /**
     * Get country code
     * 
     * @return featureName
     */
    public String getFeatureName() {
        return featureName;
    }

    /**
     * Get service url
     * 
     * @return service url
     */
    public String getServiceUrl() {
        return serviceUrl;
    }

    /**
     * primary code text
     * 
     * @return primary code text
     */
    public String getPrimaryCodeText() {
        return primaryCodeText;
    }

    /**
     * Secondary code text
     * 
     * @return Secondary code text
     */
    public String getSecondaryCodeText() {
        return secondaryCodeText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt( this.secondaryCode);
        dest.writeInt( this.primaryCode);
        dest.writeString( this.platformName);
        dest.writeString( this.featureName);
        dest.writeString( this.serviceUrl);
        dest.writeString( this.primaryCodeText);
        dest.writeString( this.secondaryCodeText);
    }
    
    public static ServiceInfo create() {
        ServiceInfo master = new ServiceInfo();
        String mcc = OperatorHelper.getInstance( MusicRadioApp.getAppContext()).getMcc();
        String mnc = OperatorHelper.getInstance( MusicRadioApp.getAppContext()).getMnc();
        // A null code leaves the int at 0 and the text field null; a non-numeric code makes
        // Integer.parseInt throw NumberFormatException out of create.
        if( mcc != null ) {
            master.primaryCode = Integer.parseInt( mcc );
        }
        if( mnc != null ) {
            master.secondaryCode = Integer.parseInt( mnc );
        }
        master.platformName = MusicRadioFeature.getInstance().getLanguageCode();
        master.featureName = MusicRadioFeature.getInstance().getCountryCode();
        // Looked up under the networkTransportStartclient key of MusicRadioProperties, which is
        // also passed a literal URL as its second argument.
        master.serviceUrl = MusicRadioProperties.getInstance( MusicRadioApp.getAppContext().getApplicationContext().getResources()).getString( "networkTransportStartclient", "http://api.radio.example/");
        master.primaryCodeText = mcc;
        master.secondaryCodeText = mnc;
        return master;
    }

}
