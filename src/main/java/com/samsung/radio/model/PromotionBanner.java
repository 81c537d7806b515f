/*
 * Promotion banner model, filled either by the full constructor or by parse from one JSON object.
 * parse reads known keys into the protected fields and leaves a field at its default when its
 * value is JSON null or absent. FloatingPromotion extends this class and sets the protected fields
 * directly; position is private and is set only by the full constructor or setPosition.
 */
package com.samsung.radio.model;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

/**
 * Model object for promotion data
 */
public class PromotionBanner {
    /**
     * Not read from JSON; parsed banners keep 0 until setPosition is called.
     */
    private int position;
    protected String stationId;
    protected String stationTitle;
    protected String bgImageUrl;
    protected String linkUrl;
    protected String summary;
    protected String description;
    protected String promotionType;
    protected String bannerId;

    /**
     * Creates an empty promotion banner.
     */
    public PromotionBanner() {}

    public PromotionBanner(int position, String stationId, String stationTitle, String bgImageUrl,
            String linkUrl, String summary, String description, String promotionType,
            String bannerId) {
        super();
        this.position = position;
        this.stationId = stationId;
        this.stationTitle = stationTitle;
        this.bgImageUrl = bgImageUrl;
        this.linkUrl = linkUrl;
        this.summary = summary;
        this.description = description;
        this.promotionType = promotionType;
        this.bannerId = bannerId;
    }

    /**
     * Returns null when the reader throws IOException. The image URL comes from the key bgImgUrl,
     * and in it and in linkUrl each literal space becomes %20, so "a b.png" is stored as
     * "a%20b.png"; other characters are left as they are. Unknown keys are skipped, so extra
     * server fields do not stop parsing.
     */
    public static PromotionBanner parse(JsonReader src) {
        PromotionBanner promotionData = new PromotionBanner();

        try {
            src.beginObject();

            String key;
            while (src.hasNext()) {
                key = src.nextName();

                // A JSON null is consumed with skipValue so the reader stays aligned, and the
                // field keeps its default.
                if (src.peek().equals(JsonToken.NULL)) {
                    src.skipValue();
                } else if (key.equals("stationId")) {
                    promotionData.stationId = src.nextString();
                } else if (key.equals("stationTitle")) {
                    promotionData.stationTitle = src.nextString();
                } else if (key.equals("bgImgUrl")) {
                    // Change string to url type.
                    promotionData.bgImageUrl = src.nextString().replaceAll(" ", "%20");
                } else if (key.equals("linkUrl")) {
                    // Change string to url type.
                    promotionData.linkUrl = src.nextString().replaceAll(" ", "%20");
                } else if (key.equals("summary")) {
                    promotionData.summary = src.nextString();
                } else if (key.equals("description")) {
                    promotionData.description = src.nextString();
                } else if (key.equals("promotionType")) {
                    promotionData.promotionType = src.nextString();
                } else if (key.equals("bannerId")) {
                    promotionData.bannerId = src.nextString();
                } else {
                    // for something new, skip
                    src.skipValue();
                }
            }

            // Consumes the closing brace so the caller's reader is positioned after this banner
            // and can go on reading.
            src.endObject();
        } catch (IOException e) {
            // A failed read yields null instead of a partly filled banner.
            promotionData = null;
            e.printStackTrace();
        }

        return promotionData;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getStationId() {
        return stationId;
    }

    public String getStationTitle() {
        return stationTitle;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public String getBannerId() {
        return bannerId;
    }
}
