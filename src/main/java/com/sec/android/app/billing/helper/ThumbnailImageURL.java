/*
 * Holds thumbnail image URLs for three screen densities and serialises them through an Android
 * Parcel. CREATOR delegates to readFromParcel, which reads the strings back in the order
 * writeToParcel wrote them.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class ThumbnailImageURL implements Parcelable {
	public String mdpi;
	public String xhdpi;
	public String xxhdpi;
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ThumbnailImageURL createFromParcel(Parcel in) {
			return ThumbnailImageURL.readFromParcel(in);
		}

		public ThumbnailImageURL[] newArray(int size) {
			return new ThumbnailImageURL[size];
		}
	};
	
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mdpi);
		out.writeString(xhdpi);
		out.writeString(xxhdpi);
	}
	
	/**
	 * Swapping any two reads would silently put one density's URL into another field, since all
	 * three are plain strings.
	 */
	public static ThumbnailImageURL readFromParcel(Parcel in){
		ThumbnailImageURL thumbnailImageURL = new ThumbnailImageURL();
		thumbnailImageURL.mdpi = in.readString();
		thumbnailImageURL.xhdpi = in.readString();
		thumbnailImageURL.xxhdpi = in.readString();
		return thumbnailImageURL;
	}
}
