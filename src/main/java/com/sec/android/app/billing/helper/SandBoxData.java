/*
 * An empty Parcelable: writeToParcel writes nothing and CREATOR reads nothing back, so a parcel
 * round trip always yields a fresh instance and uses no bytes.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sandbox (test payment) part of a payment request; the app sends none (the field stays null), so it carries no fields.
 */
public class SandBoxData implements Parcelable {

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		// Reads nothing because writeToParcel writes nothing; a field added later must be written
		// and read in the same order in both.
		public SandBoxData createFromParcel(Parcel in) {
			return new SandBoxData();
		}

		public SandBoxData[] newArray(int size) {
			return new SandBoxData[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
	}
}
