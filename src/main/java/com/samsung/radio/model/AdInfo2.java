package com.samsung.radio.model;

/**
 * Helper object for ad information.
 */
public class AdInfo2 {
    private String title;
    private String subtitle;
    private String imageUrl;
    private String linkUrl;

    private int startIndex;
    private int endIndex;

    /**
     * The index fields are stored as given; nothing here checks that startIndex is not greater
     * than endIndex.
     */
    public static AdInfo2 create(int startIndex, int endIndex, String imageUrl, String linkUrl,
            String title, String subtitle) {
        AdInfo2 newObj = new AdInfo2();
        newObj.startIndex = startIndex;
        newObj.endIndex = endIndex;
        newObj.imageUrl = imageUrl;
        newObj.linkUrl = linkUrl;
        newObj.title = title;
        newObj.subtitle = subtitle;

        return newObj;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return the subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * 
     * @return startIndex
     */
    public int getStartIndex() {
        return startIndex;
    }
    
    /**
     * 
     * @return endIndex
     */
    public int getEndIndex() {
        return endIndex;
    }
    
    /**
     * 
     * @param index set End Index
     */
    public void setEndIndex(int index) {
        endIndex = index;
    }

    /**
     * @return the imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @return the linkUrl
     */
    public String getLinkUrl() {
        return linkUrl;
    }

}
