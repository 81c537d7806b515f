/*
 * Holds the paying user's account details (IDs, name, email, access token and auth app ID) and
 * serialises them as six strings through an Android Parcel. RequestParamValidator requires userID,
 * userEmail and accessToken to be non-blank.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable{

	public String userID;
	public String userName;
	public String userEmail;
	public String accessToken;
	public String authAppID;
	public String storeUserID;
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public UserInfo createFromParcel(Parcel in) {
			return UserInfo.readFromParcel(in);
		}

		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(userID);
		out.writeString(userName);
		out.writeString(userEmail);
		out.writeString(accessToken);
		out.writeString(authAppID);
		out.writeString(storeUserID);
	}
	/**
	 * Reads the six strings in writeToParcel's order. Reading one out of place would, for example,
	 * put the email value into userName.
	 */
	public static UserInfo readFromParcel(Parcel in){
		UserInfo userInfo = new UserInfo();
		userInfo.userID = in.readString();
		userInfo.userName = in.readString();
		userInfo.userEmail = in.readString();
		userInfo.accessToken = in.readString();
		userInfo.authAppID = in.readString();
		userInfo.storeUserID = in.readString(); 
		
		return userInfo;
	}
}
