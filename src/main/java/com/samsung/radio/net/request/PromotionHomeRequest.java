/*
 * Loads the promotion home layout under the radio path and flattens its grouped promotions into
 * one list. promotionHomeList is an array of group objects, each with a promotionType, a
 * displayCount and a promotionList. parseResponse parses each group's items and numbers them with
 * a counter that runs across all groups. It then stamps the group's type and count onto those
 * items before appending them. The flat list becomes result and is written to the debug log.
 */
package com.samsung.radio.net.request;

import android.util.JsonReader;

import com.samsung.radio.MusicRadioApp;
import com.samsung.radio.feature.MusicRadioFeature;
import com.samsung.radio.model.PromotionHome;
import com.samsung.radio.net.request2.ApiListener;
import com.samsung.radio.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Promotion home
 */
public class PromotionHomeRequest extends QueryRequest<ArrayList<PromotionHome>> {
    private static final String TAG = PromotionHomeRequest.class.getSimpleName();
    private int requestCode = 222;

    public PromotionHomeRequest(int apiType, int targetId, ApiListener listener) {
        super(apiType, targetId, listener);
    }

    @Override
    protected String getPathPrefix() {
        return "radio";
    }

    @Override
    protected void appendParams(StringBuffer buffer) {
        // The access token comes first, with no leading '&', followed by the target id, the
        // language code and the device model.
        buffer.append("access_token").append("=")
                .append(MusicRadioApp.getEncodedUserId());
        buffer.append("&").append("id").append("=")
                .append(targetId);

        buffer.append("&").append("shopId").append("=")
                .append(MusicRadioFeature.getInstance().getLanguageCode());

        buffer.append("&").append("deviceId").append("=")
                .append(MusicRadioApp.getDeviceModel());

    }

    @Override
    protected void parseResponse(JsonReader reader) throws IOException {
        ArrayList<PromotionHome> entries = new ArrayList<PromotionHome>();

        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("id")) {
                reader.skipValue();

            } else if (name.equals("resultCode")) {
                // result code
                resultCode = reader.nextInt();

            } else if (name.equals("promotionHomeList")) {
                reader.beginArray();

                // The counter is declared outside the group loop so numbering continues from group
                // to group: two items in the first group get 0 and 1, and three in the next group
                // get 2, 3 and 4.
                int index = 0;
                while (reader.hasNext()) {
                    reader.beginObject();
                    // A group that lacks promotionType or displayCount gives its items an empty
                    // string for that value.
                    String promotionType = "";
                    String displayCount = "";

                    // Items are held per group so the group's type and count can be applied after
                    // every key of the object has been read, whatever order the keys arrive in.
                    ArrayList<PromotionHome> list = new ArrayList<PromotionHome>();
                    while (reader.hasNext()) {
                        String key = reader.nextName();
                        if (key.equals("promotionType")) {
                            promotionType = reader.nextString();
                        } else if (key.equals("displayCount")) {
                            displayCount = reader.nextString();
                        } else if (key.equals("promotionList")) {
                            reader.beginArray();
                            while (reader.hasNext()) {
                                PromotionHome item = PromotionHome.parse(reader);
                                if (item != null) {
                                    // Only non-null items consume an index, so dropped items leave
                                    // no gaps in the numbering.
                                    item.setIndex(index++);
                                    list.add(item);
                                }
                            }
                            reader.endArray();
                        } else {
                            reader.skipValue();
                        }
                    }

                    for (PromotionHome home : list) {
                        home.setPromotionTypeValue(promotionType);
                        // The group's displayCount becomes each item's subtitle.
                        home.setSubtitle(displayCount);
                    }

                    entries.addAll(list);
                    // The inner loop has already consumed every key of the group, so the reader is
                    // at the object's end here.
                    reader.endObject();
                }

                reader.endArray();
            } else {
                reader.skipValue();
            }
        }

        result = entries;

        Logger.debug(TAG, "decodeResult", "PromotionHome response - " + entries.toString());
    }

    @Override
    protected String getApiName() {
        return "promotion/home";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public int getRequestCode() {
        return requestCode;
    }

}
