/*
 * Holds a category title and its list of ProductList entries. Both constructors are private, so
 * instances come only from parse reading JSON or from CREATOR reading a Parcel. The parcel
 * constructor reads the title and then the typed list, the same order writeToParcel writes them.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.JsonReader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 카테고리 제목과 상품 목록 정보
 * 
 */
public class CategoryList implements Parcelable {

    private String title;
    /**
     * Starts as an empty list, so getProducts does not return null when the JSON has no
     * productList key, and the parcel path can fill it in place.
     */
    private ArrayList<ProductList> products = new ArrayList<ProductList>();

    private CategoryList() {

    }

    private CategoryList(Parcel in) {
        title = in.readString();
        // readTypedList fills the already-created list through ProductList.CREATOR.
        in.readTypedList(products, ProductList.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(products);
    }

    /**
     * {@link #products}.
     *
     * @return {@link #products}
     */
    public ArrayList<ProductList> getProducts() {
        return products;
    }

    /**
     * {@link Creator}.
     */
    public static final Parcelable.Creator<CategoryList> CREATOR = new Parcelable.Creator() {
        @Override
        public CategoryList createFromParcel(Parcel source) {
            return readFromParcel(source);
        }
        @Override
        public CategoryList[] newArray(int size) {
            return createArray(size);
        }
        public CategoryList readFromParcel(Parcel in) {
            return new CategoryList(in);
        }
        public CategoryList[] createArray(int size) {
            return new CategoryList[size];
        }
    };

    /**
     * Reads categoryTitle and the productList array, handing each array element to
     * ProductList.parse and replacing the default list with the result; other keys are skipped.
     * Returns null on an IOException, so callers must check the result.
     */
    public static CategoryList parse(JsonReader jsonReader){
        CategoryList categoryList = new CategoryList();
        try {
	        jsonReader.beginObject();
	        while(jsonReader.hasNext()){
	            String name = jsonReader.nextName();
	            if("categoryTitle".equals(name)) {
	                categoryList.title = jsonReader.nextString();
	            } else if("productList".equals(name)){
	                final ArrayList<ProductList> products = new ArrayList<ProductList>();
	                jsonReader.beginArray();
	                while(jsonReader.hasNext()) {
	                    final ProductList productList = ProductList.parse(jsonReader);
	                    products.add(productList);
	                }
	                jsonReader.endArray();
	                categoryList.products = products;
	            } else {
	                jsonReader.skipValue();
	            }
	        }
	        jsonReader.endObject();
        } catch (IOException e) {
        	e.printStackTrace();
        	categoryList = null;
        }
        return categoryList;
    }
}
