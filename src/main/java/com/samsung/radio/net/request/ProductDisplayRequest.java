/*
 * Fetches product display data under the display path and gathers it into one ProductDisplayItem.
 * appendParams adds the common parameters and then the app key as channelId. parseResponse fills
 * the item's information list and category list from their arrays, takes resultCode from the
 * reply, and assigns the item to result.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.CategoryList;
import com.samsung.radio.model.ProductDisplayItem;
import com.samsung.radio.model.ProductInformation;
import com.samsung.radio.net.request2.ApiListener;

import java.io.IOException;
import java.util.ArrayList;

public class ProductDisplayRequest extends QueryRequest<CategoryList> {
    private static final String TAG = ProductDisplayRequest.class.getSimpleName();
    private int requestCode = 901;

    public ProductDisplayRequest(int apiType, int targetId, ApiListener listener) {
        super(apiType, targetId, listener);
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

    @Override
    protected String getPathPrefix() {
        return "display";
    }

    @Override
    protected void appendParams(StringBuffer buffer) {
        // channelId is appended with a leading '&', so it relies on appendCommonParams having
        // already written at least one parameter.
        appendCommonParams(buffer, true);
        buffer.append("&").append("channelId").append("=")
                        .append(MusicRadioFeature.getInstance().getAppKey());

    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        // One item is built per response; if a key is missing, the matching setter is never
        // called.
        ProductDisplayItem item = new ProductDisplayItem();
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("id")) {
                reader.skipValue();

            } else if (name.equals("resultCode")) {
                // result code
                resultCode = reader.nextInt();

            } else if (name.equals("informationList")) {
                ArrayList<ProductInformation> list = new ArrayList<ProductInformation>();

                reader.beginArray();

                while (reader.hasNext()) {
                    ProductInformation information = ProductInformation.parse(reader);

                    // only entries whose status is "1" are kept
                    if (information != null) {
                        // The status check is an exact string match, so a status such as "01" or "
                        // 1" drops the entry.
                        if(information.getStatus().equals("1"))
                            list.add(information);
                    }
                }

                reader.endArray();

                // The list is set only after the whole array has been read, so the item holds just
                // the entries that passed the filter.
                item.setProductInformations(list);

            } else if (name.equals("categoryList")) {
                ArrayList<CategoryList> list = new ArrayList<CategoryList>();

                reader.beginArray();

                while (reader.hasNext()) {
                    // Category entries are not filtered; every parsed element is added in server
                    // order.
                    list.add(CategoryList.parse(reader));
                }

                reader.endArray();

                item.setCategoryLists(list);

            }else {
                reader.skipValue();
            }
        }

        result = item;
    }

    @Override
    protected String getApiName() {
        return "products";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

}
