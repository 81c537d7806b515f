/*
 * Models one home-screen promotion entry. parse fills it from a JSON object, while index,
 * promotionTypeValue and subtitle are never read from JSON and are set only through the full
 * constructor or the setters. The raw type codes are kept as strings and turned into the nested
 * LinkType and PromotionType enums on demand by getLinkType and getPromotionType. Each of those
 * returns null for a code with no matching constant.
 */
package com.samsung.radio.model;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public class PromotionHome {
    

    private int index;
    private String promotionTypeValue;
    private String subtitle;

    private String promotionId;
    private String title;
    private String backgroundImageUrl;
    private String stationId;
    private String genreName;
    private String description;
    private String linkUrl;
    private String linkTypeValue;
    
    /**
     * These empty-string defaults are what parse leaves in any field the JSON omits or sends as
     * null; the full constructor sets no defaults and stores whatever it is given, null included.
     */
    public PromotionHome() {
        index = 0;
        promotionTypeValue = "";
        subtitle = "";

        promotionId = "";
        title = "";
        backgroundImageUrl = "";
        stationId = "";
        genreName = "";
        description = "";
        linkUrl = "";
        linkTypeValue = "";
    }

    public PromotionHome(int index, String promotionTypeValue, String subtitle, String promotionId,
            String title, String backgroundImageUrl, String stationId, String genreName,
            String description, String linkUrl, String linkTypeValue) {
        this.index = index;
        this.promotionTypeValue = promotionTypeValue;
        this.subtitle = subtitle;

        this.promotionId = promotionId;
        this.title = title;
        this.backgroundImageUrl = backgroundImageUrl;
        this.stationId = stationId;
        this.genreName = genreName;
        this.description = description;
        this.linkUrl = linkUrl;
        this.linkTypeValue = linkTypeValue;
    }

    /**
     * Create promotion home data from json reader
     * 
     * @return object
     */
    public static PromotionHome parse(JsonReader reader) {
        PromotionHome promotionHome = new PromotionHome();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Null values are skipped before dispatching on the name, since nextString would
                // throw on a null token; the field keeps its empty-string default.
                if (reader.peek().equals(JsonToken.NULL)) {
                    reader.skipValue();
                    continue;
                }

                if (name.equals("promotionId")) {
                    promotionHome.promotionId = reader.nextString();
                } else if (name.equals("title")) {
                    promotionHome.title = reader.nextString();
                } else if (name.equals("bgImgUrl")) {
                    // The JSON key bgImgUrl fills backgroundImageUrl and linkType fills
                    // linkTypeValue; the other recognised keys match their field names.
                    promotionHome.backgroundImageUrl = reader.nextString();
                } else if (name.equals("stationId")) {
                    promotionHome.stationId = reader.nextString();
                } else if (name.equals("genreName")) {
                    promotionHome.genreName = reader.nextString();
                } else if (name.equals("description")) {
                    promotionHome.description = reader.nextString();
                } else if (name.equals("linkUrl")) {
                    promotionHome.linkUrl = reader.nextString();
                } else if (name.equals("linkType")) {
                    promotionHome.linkTypeValue = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException discards the partly parsed object and the caller gets null.
            promotionHome = null;
        }
        return promotionHome;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getPromotionTypeValue() {
        return promotionTypeValue;
    }

    /**
     * With the default empty code this yields null, because no PromotionType constant has an empty
     * value.
     */
    public PromotionType getPromotionType() {
        return PromotionType.getPromotionType(promotionTypeValue);
    }

    public void setPromotionTypeValue(String promotionType) {
        this.promotionTypeValue = promotionType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getPromotionId() {
        return promotionId;
    }

    public String getTitle() {
        return title;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getStationId() {
        return stationId;
    }

    public String getGenreName() {
        return genreName;
    }

    public String getDescription() {
        return description;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLinkTypeValue() {
        return linkTypeValue;
    }
    
    /**
     * For example "2" gives DEEPLINK, while "" or any unknown code gives null.
     */
    public LinkType getLinkType() {
        return LinkType.getLinkType(linkTypeValue);
    }


    public enum LinkType {
        WEBLINK("1"), DEEPLINK("2");

        private String typeValue = "";

        LinkType(String typeValue) {
            this.typeValue = typeValue;
        }

        private String getLinkTypeValue() {
            return typeValue;
        }

        /**
         * Scans every constant and keeps the one whose code equals typeValue; the codes are
         * distinct, so at most one matches, and a null argument matches none because equals is
         * called on the constant's code.
         */
        public static LinkType getLinkType(String typeValue) {
            LinkType returnType = null;
            LinkType[] linkTypeEnumList = LinkType.values();

            for (LinkType type : linkTypeEnumList) {
                if (type.getLinkTypeValue().equals(typeValue)) {
                    returnType = type;
                }
            }

            return returnType;
        }
    }

    public enum PromotionType {
        TODAY("1"), SPECIAL("2"), HOT("3"), NEW("4");

        private String typeValue = "";

        PromotionType(String typeValue) {
            this.typeValue = typeValue;
        }

        private String getPromotionTypeValue() {
            return typeValue;
        }

        /**
         * Same lookup as LinkType.getLinkType: "3" gives HOT, and an unknown, empty or null code
         * gives null.
         */
        public static PromotionType getPromotionType(String type) {
            PromotionType returnType = null;
            PromotionType[] promotionTypeEnumList = PromotionType.values();

            for (PromotionType promotionType : promotionTypeEnumList) {
                if (promotionType.getPromotionTypeValue().equals(type)) {
                    returnType = promotionType;
                }
            }

            return returnType;
        }
    }

}
