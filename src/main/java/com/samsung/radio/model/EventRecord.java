package com.samsung.radio.model;

import com.samsung.radio.util.ServerTime;

public class EventRecord {

    /**
     * The ID of the event
     */
    private String eventId;
    /**
     * The type of event that occurred
     */
    private String eventType;
    /**
     * The time at which the event occurred
     */
    private String timestamp;
    /**
     * Name of the screen on which the event occurred
     */
    private String screenName;
    private String action;
    private String label;

    /**
     * The timestamp is taken at construction from ServerTime, not passed in; setTimestamp can
     * overwrite it later.
     */
    public EventRecord(String eventId, String eventType, String screen, String action, String label) {
        this.eventId = eventId;
        this.eventType = eventType;
        this.timestamp = ServerTime.getAdjustedTimeString();
        this.screenName = screen;
        this.action = action;
        this.label = label;
    }

    /**
     * Convenience form that leaves eventId and eventType null.
     */
    public EventRecord(String screen, String action, String label) {
        this(null, null, screen, action, label);
    }

    public String getEventId() {
        return eventId;
    }
    
    public String getEventType() {
        return eventType;
    }

    public String getTimestamp() {
        return timestamp;
    }

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

    public String getScreenName() {
        return screenName;
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }
}
