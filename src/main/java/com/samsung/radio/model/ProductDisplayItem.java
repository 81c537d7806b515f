/*
 * Groups a list of product information entries with a list of category lists so both can travel in
 * one parcel. writeToParcel and the Parcel constructor handle the two lists in the same order. The
 * setters replace the lists, and the getters return the held lists themselves.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductDisplayItem implements Parcelable {
    /**
     * Both lists start empty and non-null, because the Parcel constructor reads into them.
     */
    private ArrayList<ProductInformation> productInformations  = new ArrayList<ProductInformation>();
    private ArrayList<CategoryList> categoryLists = new ArrayList<CategoryList>();

    public ProductDisplayItem() {
    }

    private ProductDisplayItem(Parcel in) {
        // Reads product information first and category lists second, matching writeToParcel;
        // swapping either side would decode with the wrong creator.
        in.readTypedList(productInformations, ProductInformation.CREATOR);
        in.readTypedList(categoryLists, CategoryList.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(productInformations);
        dest.writeTypedList(categoryLists);
    }

    public static final Creator<ProductDisplayItem> CREATOR = new Creator<ProductDisplayItem>() {
        @Override
        public ProductDisplayItem createFromParcel(Parcel in) {
            return new ProductDisplayItem(in);
        }

        @Override
        public ProductDisplayItem[] newArray(int size) {
            return new ProductDisplayItem[size];
        }
    };

    public void setProductInformations(ArrayList<ProductInformation> productInformations) {
        this.productInformations = productInformations;
    }

    public void setCategoryLists(ArrayList<CategoryList> categoryLists) {
        this.categoryLists = categoryLists;
    }

    public ArrayList<ProductInformation> getProductInformations() {
        return productInformations;
    }

    public ArrayList<CategoryList> getCategoryLists() {
        return categoryLists;
    }

}
