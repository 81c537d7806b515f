/*
 * Carries a store's country, customer-service phone number, service URL and billing interface URLs
 * through an Android Parcel. writeToParcel and readFromParcel must handle the fields in the same
 * order: three strings, then the nested BillingInterfaceURL.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceStoreInfo implements Parcelable{
	public	String country;
	public	String telNoForCS;
	public	String	serviceURL;
	public	BillingInterfaceURL billingInterfaceURL;
	
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ServiceStoreInfo createFromParcel(Parcel in) {
			return ServiceStoreInfo.readFromParcel(in);
		}

		public ServiceStoreInfo[] newArray(int size) {
			return new ServiceStoreInfo[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(country);
		out.writeString(telNoForCS);
		out.writeString(serviceURL);
		out.writeParcelable(billingInterfaceURL, 0);
	}
	public static ServiceStoreInfo readFromParcel(Parcel in){
		ServiceStoreInfo serviceStoreInfo = new ServiceStoreInfo();
		serviceStoreInfo.country = in.readString();
		serviceStoreInfo.telNoForCS = in.readString();
		serviceStoreInfo.serviceURL = in.readString();
		// The nested type's class loader lets the Parcel find its CREATOR. A null
		// billingInterfaceURL is written as a null marker and read back as null.
		serviceStoreInfo.billingInterfaceURL = (BillingInterfaceURL) in.readParcelable(BillingInterfaceURL.class.getClassLoader());
		return serviceStoreInfo;
	}
}
