/*
 * Holds a timestamp, base string and signature, and moves them through an Android Parcel as three
 * strings. CREATOR rebuilds an instance via readFromParcel, whose read order must match
 * writeToParcel's write order.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class SignatureInfo implements Parcelable{

	public String timeStamp;
	public String baseString;
	public String signature;
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public SignatureInfo createFromParcel(Parcel in) {
			return SignatureInfo.readFromParcel(in);
		}

		public SignatureInfo[] newArray(int size) {
			return new SignatureInfo[size];
		}
	};
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(timeStamp);
		out.writeString(baseString);
		out.writeString(signature);
	}
	/**
	 * Null strings survive the round trip, because Parcel writes a null marker for them.
	 */
	public static SignatureInfo readFromParcel(Parcel in){
		SignatureInfo signatureInfo = new SignatureInfo();
		signatureInfo.timeStamp = in.readString();
		signatureInfo.baseString = in.readString();
		signatureInfo.signature = in.readString();
		return signatureInfo;
	}
}
