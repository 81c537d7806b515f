/*
 * Plain data holder for one exhibited event. It is filled either all at once through the full
 * constructor or field by field through setters after the empty constructor, and nothing is
 * validated or derived.
 */
package com.samsung.radio.model;

/**
 * One exhibited event: "Fresh This Week" station (type "1") or an event with a link (type "2").
 */
public class EventModel {
    /**
     * The ordinal is kept as given; this class never sorts by it or checks it.
     */
    private int ordinal;
    /**
     * Kept as the raw string, so any value other than "1" or "2" is stored unchanged.
     */
    private String eventType;
    private String eventId;
    private String stationId;
    private String stationTitle;
    private String imageUrl;
    private String summary;
    private String description;
    private String linkUrl;
    private String linkType;

    /**
     * Leaves every string null and the ordinal 0 until the setters run.
     */
    public EventModel() {
    }

    /**
     * Arguments are positional and all but the ordinal are Strings, so the compiler does not catch
     * two swapped strings.
     */
    public EventModel(int ordinal, String eventType, String eventId, String stationId, String stationTitle,
            String imageUrl, String summary, String description, String linkUrl, String linkType) {
        this.ordinal = ordinal;
        this.eventType = eventType;
        this.eventId = eventId;
        this.stationId = stationId;
        this.stationTitle = stationTitle;
        this.imageUrl = imageUrl;
        this.summary = summary;
        this.description = description;
        this.linkUrl = linkUrl;
        this.linkType = linkType;
    }

    /**
     * Setters overwrite without checks, and null is accepted for every string field.
     */
    public int getOrdinal() { return ordinal; }
    public void setOrdinal(int ordinal) { this.ordinal = ordinal; }
    public String getEventType() { return eventType; }
    public void setEventType(String eventType) { this.eventType = eventType; }
    public String getEventId() { return eventId; }
    public void setEventId(String eventId) { this.eventId = eventId; }
    public String getStationId() { return stationId; }
    public void setStationId(String stationId) { this.stationId = stationId; }
    public String getStationTitle() { return stationTitle; }
    public void setStationTitle(String stationTitle) { this.stationTitle = stationTitle; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getLinkUrl() { return linkUrl; }
    public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }
    public String getLinkType() { return linkType; }
    public void setLinkType(String linkType) { this.linkType = linkType; }
}
