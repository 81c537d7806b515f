/*
 * Carries a user id and a user type between components as a Parcel; only the id has a getter.
 * Instances come from either public constructor or from CREATOR, which rebuilds one through the
 * protected parcel constructor.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 멤버십 유저 확인 모델.
 */
public class CheckSubscriptionUser implements Parcelable {
    /** 유저 id **/
    private String userId;
    /** 사용자 타입 **/
    private String userType;

    public CheckSubscriptionUser() {
    }

    /**
     * constructor
     * @param id 유저 id
     * @param type 유저 타입
     */
    public CheckSubscriptionUser(String id, String type) {
        // Both values are stored as given, with no null or format check.
        userId = id;
        userType = type;
    }

    /**
     * constructor
     * @param in parcel
     */
    protected CheckSubscriptionUser(Parcel in) {
        // Reads userId then userType, the order writeToParcel writes them; swapping either side
        // alone would exchange the two values.
        userId = in.readString();
        userType = in.readString();
    }

    /**
     * get user id
     * @return 유저 id
     */
    public String getUserId(){
        return userId;
    }

    @Override
    public int describeContents(){
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags){
        dest.writeString(userId);
        dest.writeString(userType);
    }

    /**
     * {@link Creator}.
     */
    public static final Parcelable.Creator<CheckSubscriptionUser> CREATOR = new Parcelable.Creator() {
        @Override
        public CheckSubscriptionUser createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public CheckSubscriptionUser[] newArray(int size) {
            return createArray(size);
        }

        public CheckSubscriptionUser readFromParcel(Parcel in) {
            return new CheckSubscriptionUser(in);
        }

        public CheckSubscriptionUser[] createArray(int size) {
            return new CheckSubscriptionUser[size];
        }
    };

}
