/*
 * Bundles what one payment request needs so it can be passed between Android components as a
 * Parcel: request identifiers, versions, and user, product, device, payment, subscription, sandbox
 * and signature details. Nested objects are written with writeParcelable and read back with their
 * own class loaders. Every field is written and read in one fixed sequence that differs from the
 * declaration order. readFromParcel must mirror writeToParcel exactly, and CREATOR routes
 * unparcelling through it.
 */
package com.sec.android.app.billing.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class UnifiedPaymentData implements Parcelable{

	/**
	 * newArray lets the framework build typed arrays when several of these are unparcelled
	 * together.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public UnifiedPaymentData createFromParcel(Parcel in) {
			return UnifiedPaymentData.readFromParcel(in);
		}

		public UnifiedPaymentData[] newArray(int size) {
			return new UnifiedPaymentData[size];
		}
	};
	public String isFullScreen;
	public String uxVersion;
	public String appServiceID;
	public String storeRequestID;
	public String libraryVersion;
	public String samsungAccountType;
	public String timeOffset;
	public ProductInfo productInfo;
	public UserInfo userInfo;
	public BillingServerInfo billingServerInfo;
	public ServiceStoreInfo serviceStoreInfo;
	public DeviceInfo deviceInfo;
	public PaymentInfo paymentInfo;
	public SignatureInfo signatureInfo;
	/**
	 * Private and preset to "A" for newly built objects; readFromParcel replaces it with whatever
	 * string the parcel carries.
	 */
	private String platformCode = "A";
	public SubscriptionInfo subscriptionInfo;
	public SandBoxData sandBoxData;
	public String appCacheVersion;
	
	public String httpMethod;
	public int describeContents() {
		return 0;
	}

	/**
	 * To add a field, append a write here and the matching read at the same position in
	 * readFromParcel. Inserting it anywhere else shifts every later value into the wrong field.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(appServiceID);
		out.writeString(storeRequestID);
		// Nested objects are always written with flags 0, not the flags passed in.
		out.writeParcelable(productInfo, 0);
		out.writeParcelable(userInfo, 0);
		out.writeParcelable(billingServerInfo, 0);
		out.writeParcelable(serviceStoreInfo, 0);
		out.writeParcelable(deviceInfo, 0);
		out.writeParcelable(paymentInfo, 0);
		out.writeParcelable(signatureInfo, 0);
		out.writeString(platformCode);
		out.writeParcelable(subscriptionInfo, 0);
		out.writeString(timeOffset);
		out.writeString(uxVersion);
		out.writeString(libraryVersion);
		out.writeParcelable(sandBoxData, 0);
		out.writeString(samsungAccountType);
		out.writeString(isFullScreen);
		out.writeString(httpMethod);
		out.writeString(appCacheVersion);
	}

	/**
	 * Starts from a fresh instance, so platformCode holds "A" until the parcel's value overwrites
	 * it. Nested objects written as null come back as null.
	 */
	public static UnifiedPaymentData readFromParcel(Parcel in) {
		UnifiedPaymentData unifiedPaymentData = new UnifiedPaymentData();
		unifiedPaymentData.appServiceID = in.readString();
		unifiedPaymentData.storeRequestID = in.readString();
		unifiedPaymentData.productInfo = (ProductInfo) in
				.readParcelable(ProductInfo.class.getClassLoader());
		unifiedPaymentData.userInfo = (UserInfo) in
				.readParcelable(UserInfo.class.getClassLoader());
		unifiedPaymentData.billingServerInfo = (BillingServerInfo) in
				.readParcelable(BillingServerInfo.class.getClassLoader());
		unifiedPaymentData.serviceStoreInfo = (ServiceStoreInfo) in
				.readParcelable(ServiceStoreInfo.class.getClassLoader());
		unifiedPaymentData.deviceInfo = (DeviceInfo) in
				.readParcelable(DeviceInfo.class.getClassLoader());
		unifiedPaymentData.paymentInfo = (PaymentInfo) in
				.readParcelable(PaymentInfo.class.getClassLoader());
		unifiedPaymentData.signatureInfo = (SignatureInfo) in
				.readParcelable(SignatureInfo.class.getClassLoader());
		unifiedPaymentData.platformCode = in.readString();
		unifiedPaymentData.subscriptionInfo = (SubscriptionInfo) in
				.readParcelable(SubscriptionInfo.class.getClassLoader());
		unifiedPaymentData.timeOffset = in.readString();
		unifiedPaymentData.uxVersion = in.readString();
		unifiedPaymentData.libraryVersion = in.readString();
		unifiedPaymentData.sandBoxData = (SandBoxData) in
				.readParcelable(SandBoxData.class.getClassLoader());
		unifiedPaymentData.samsungAccountType = in.readString();
		unifiedPaymentData.isFullScreen = in.readString();
		unifiedPaymentData.httpMethod = in.readString();
		unifiedPaymentData.appCacheVersion = in.readString();
				
		return unifiedPaymentData;
	}
}
