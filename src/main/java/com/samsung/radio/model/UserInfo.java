/*
 * A user's account data that can be passed between components as a Parcelable. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, with booleans carried
 * as ints where 1 means true; adding, removing or reordering a field on one side without the other
 * shifts every later value. Several setters take strings and treat only "1" as true.
 * setDeviceRegisterDate also stores a shortened form of the date in preferences, and
 * refreshSubscriptionStatus derives subscribed from region and serviceType.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.samsung.radio.prefs.PreferencesHelper;
import com.samsung.radio.util.Logger;

/**
 * Object to hold the user's account information
 */
public class UserInfo implements Parcelable {

    protected static final String TAG = UserInfo.class.getSimpleName();

    /**
     * Standard Parcelable creator; typical implementation
     */
    public static final Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return fromParcel(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return createArray(size);
        }

        // fromParcel and createArray only wrap the constructor and array allocation used by the
        // two required Creator methods.
        public UserInfo fromParcel(Parcel source) {
            return new UserInfo(source);
        }

        public UserInfo[] createArray(int size) {
            return new UserInfo[size];
        }

    };

    /**
     * Fields are public, so callers can also assign them directly and bypass the string-to-boolean
     * setters.
     */
    public String deviceId;

    public String gender;
    public String birthYear;
    public String nickname;

    public String promoCode;
    public String carrier;

    public String accountGrade;
    public String deviceRegisterDate;

    public String language;
    public String region;
    /**
     * "-1" is also the value refreshSubscriptionStatus resets to when region is null; with it,
     * subscribed stays false.
     */
    public String serviceType = "-1";
    public String email;
    public String userId;

    public int userLevel;
    public boolean verified;
    public boolean subscribed;
    public boolean adult;

    public boolean teen;
    public boolean notificationEnabled;  // 0 or 1
    public boolean trial;
    public boolean blocked;
    
    public boolean optedIn;
    private String extraInfo;

    public UserInfo() {
    }

    /**
     * Mirror of writeToParcel. email and userId are not in the parcel, so they are null after a
     * round trip, and serviceType becomes whatever string was written, including null.
     */
    protected UserInfo(Parcel source) {
        deviceId = source.readString();
        accountGrade = source.readString();
        region = source.readString();
        serviceType = source.readString();
        language = source.readString();
        extraInfo = source.readString();
        subscribed = source.readInt() == 1;
        userLevel = source.readInt();
        adult = source.readInt() == 1;
        teen = source.readInt() == 1;
        notificationEnabled = source.readInt() == 1;
        blocked = source.readInt() == 1;
        optedIn = source.readInt() == 1;
        promoCode = source.readString();
        trial = source.readInt() == 1;
        birthYear = source.readString();
        gender = source.readString();
        nickname = source.readString();
        verified = source.readInt() == 1;
        carrier = source.readString();
        deviceRegisterDate = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(accountGrade);
        dest.writeString(region);
        dest.writeString(serviceType);
        dest.writeString(language);
        dest.writeString(extraInfo);
        dest.writeInt(subscribed ? 1 : 0);
        dest.writeInt(userLevel);
        dest.writeInt(adult ? 1 : 0);
        dest.writeInt(teen ? 1 : 0);
        dest.writeInt(notificationEnabled ? 1 : 0);
        dest.writeInt(blocked ? 1 : 0);
        dest.writeInt(optedIn ? 1 : 0);
        dest.writeString(promoCode);
        dest.writeInt(trial ? 1 : 0);
        dest.writeString(birthYear);
        dest.writeString(gender);
        dest.writeString(nickname);
        dest.writeInt(verified ? 1 : 0);
        dest.writeString(carrier);
        dest.writeString(deviceRegisterDate);
    }

    public String getDeviceId() {
        return deviceId;
    }    

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAccountGrade() {
        // A missing grade reads as "0" rather than null.
        return (accountGrade == null) ? "0" : accountGrade;
    }

    public String getServiceType() {
        return serviceType;
    }


    public String getLanguage() {
        return language;
    }
    
    public String getRegion() {
        return region;
    }
    
    public void setRegion(String region) {
        this.region = region;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
    
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
    
    /**
     * Only the exact string "1" enables; "0", "true", null or any other value gives false.
     * setAdult, setTeen, setTrial, setBlocked and setOptedIn follow the same rule.
     */
    public void setNotificationEnabled(String enabled) {
        this.notificationEnabled = "1".equals(enabled);
    }

    public String getUserId() {
        return userId;
    }
    
    public void setEmail(String email) {
        this.email = email;
    }
    
    public String getEmail() {
        return this.email;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(String birthYear) {
        this.birthYear = birthYear;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setDeviceRegisterDate(String regDate) {
        Logger.debug(TAG, "setDeviceRegisterDate", "regDate: " + regDate);

        // The short form stored by an earlier call, or null when none has been stored.
        String existDate = PreferencesHelper.getString2("com.samsung.radio.bigdata.device_register_date", null);

        // store only the date part, with '.' as separator
        if(!TextUtils.isEmpty(regDate) && (!regDate.equals(existDate) || existDate == null)) {
            // Reached only when regDate is non-empty and not equal to the stored value. The text
            // before the first space is kept and each '-' becomes '.', so "A-B-C D" is stored as
            // "A.B.C"; input without a space is kept whole before the replacement.
            String[] dateInfo = regDate.split(" ");

            String date = dateInfo[0].replace("-", ".");
            PreferencesHelper.putString2("com.samsung.radio.bigdata.device_register_date", date);

            Logger.debug(TAG, "setDeviceRegisterDate", "put Pref value : " + date);
        }
        
        // The field keeps the full string as given, even when it is null or empty, while the
        // preference holds only the shortened form.
        this.deviceRegisterDate = regDate;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
    
    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public boolean isAdult() {
        return adult;
    }
    
    public void setAdult(String adultUser) {
        this.adult = "1".equals(adultUser);
    }

    public boolean isTeen() {
        return teen;
    }
    
    public void setTeen(String teenUser) {
        this.teen = "1".equals(teenUser);
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(String trial) {
        this.trial = "1".equals(trial);
    }

    public void setBlocked(String blocked) {
        this.blocked = "1".equals(blocked);
    }

    public boolean isOptedIn() {
        return optedIn;
    }
    
    public void setOptedIn(String optIn) {
        this.optedIn = "1".equals(optIn);
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getCarrier() {
        return carrier;        
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;        
    }
    
    /**
     * subscribed is cleared first, so it ends true only when region is set and serviceType is "1"
     * or "2"; for example, a set region with serviceType "0" gives false. A null region also
     * resets serviceType to "-1" before returning.
     */
    public void refreshSubscriptionStatus() {
        subscribed = false;
        if (region == null) {
            serviceType = "-1";
            return;
        }

        if(serviceType.equals("2") || serviceType.equals("1"))
        {
        	subscribed = true;
        }
        
    }
}
