/*
 * Carries the signed request data and the product list that a billing request is built from, and
 * moves them between components as a Parcelable. Fields are filled directly or through setBaseUrl,
 * products are appended with addProductInfo, and the two getters then read only the first product
 * and that product's first pricing type.
 */
package com.samsung.radio.billing.samsungbillling;

import android.os.Parcel;
import android.os.Parcelable;

import com.samsung.radio.model.PricingType;

import java.util.ArrayList;

/**
 * This class contains entire data required for billing.
 *
 */
public class PaymentData implements Parcelable {
    public String baseUrl;
    public String subscriptionDate;
    public String paymentType;
    public String baseString;
    public String country;
    public String currency;
    public String signature;
    public String timeStamp;
    /**
     * Starts empty, so getFirstProductInfo and getPricingType throw IndexOutOfBoundsException
     * until addProductInfo has run at least once.
     */
    private ArrayList<PaymentProducInfo> productInfos = new ArrayList<PaymentProducInfo>();
    
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
    
    // -------------------------------- VARIABLES ------------------------------------------------
    public static final Creator<PaymentData> CREATOR = new Creator<PaymentData>() {
        public PaymentData createFromParcel(Parcel source) {
            return new PaymentData(source);
        }

        public PaymentData[] newArray(int size) {
            return new PaymentData[size];
        }
    };

    // The default constructor (not private).
    public PaymentData() {
    }

    // The constructor that uses Parcel.
    private PaymentData(Parcel in) {

    	// Reads in exactly the order writeToParcel writes; baseUrl and currency are not part of
    	// the parcel, so they stay null on a copy rebuilt here.
    	this.baseString = in.readString();
    	this.signature = in.readString();
    	this.timeStamp = in.readString();
        this.subscriptionDate = in.readString();
        this.paymentType = in.readString();
    	this.country = in.readString();
        in.readTypedList(productInfos, PaymentProducInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(this.baseString);
    	dest.writeString(this.signature);
    	dest.writeString(this.timeStamp);
        dest.writeString(this.subscriptionDate);
        dest.writeString(this.paymentType);
    	dest.writeString(this.country);
        dest.writeTypedList(productInfos);
    }
    
    public PaymentProducInfo getFirstProductInfo() {
        // TODO what if there is more than 1 product info?
        return productInfos.get(0);
    }
    
    /**
     * Goes through the first product, so it fails as getFirstProductInfo does on an empty list,
     * and also when that product holds no pricing types.
     */
    public PricingType getPricingType() {
        // TODO what if there is more than 1 pricingtype?
        return productInfos.get(0).getFirstPricingType();
    }
    
    public void addProductInfo(PaymentProducInfo item){
    	productInfos.add(item);
    }

}
