/*
 * Holds one channel's id, name, image URL, description and an integer count, all fixed at
 * construction because only getters follow. Values are stored as passed, with no null or range
 * checks, so a null name or a negative count comes back unchanged.
 */
package com.samsung.radio.model;

public class ChannelItem {
	private String id;
	private String name;
	private String imageUrl;
	private String description;
	private int count;
	
    protected ChannelItem(String id, String name, String imageUrl, String description, int count) {
		this.id = id;
		this.name = name;
		this.imageUrl = imageUrl;
		this.description = description;
		this.count = count;
    }
    
	/**
	 * Static factory that forwards to the protected constructor, which subclasses can still call
	 * directly.
	 */
	public static ChannelItem create(String id, String name, String imageUrl, String description, int count) {
	    return new ChannelItem(id, name, imageUrl, description, count);
	}

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the imageUrl
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }
	
}
