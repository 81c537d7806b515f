package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Current status data
 * 
 */
public class SAPStatusData implements Parcelable {

    /**
     * Snapshot of the current status; the tracks are copied on construction so later changes to
     * the caller's tracks are not seen here.
     */
    protected int statusCode;

    protected Track primaryTrack;

    protected Track secondaryTrack;

    protected Track tertiaryTrack;

    protected String title;

    protected String subtitle;

    protected String message;

    protected boolean available = false;

    protected boolean active = false;
    
    /**
     * -1 means no index has been assigned yet.
     */
    protected int index = -1;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so a parceled instance carries none of its fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Constructor
     * 
     * @param statusCode
     * @param primaryTrack
     * @param secondaryTrack
     * @param tertiaryTrack
     * @param title
     * @param subTitle
     * @param message
     * @param isAvailable
     * @param isActive
     */
    protected SAPStatusData(int statusCode, Track primaryTrack, Track secondaryTrack,
            Track tertiaryTrack, String title, String subTitle, String message, boolean isAvailable, boolean isActive) {
        this.statusCode = statusCode;
        // Null tracks stay null rather than being copied; the getters can return null.
        if (primaryTrack != null)
            this.primaryTrack = new Track(primaryTrack);
        if (secondaryTrack != null)
            this.secondaryTrack = new Track(secondaryTrack);
        if (tertiaryTrack != null)
            this.tertiaryTrack = new Track(tertiaryTrack);
        this.title = title;
        this.subtitle = subTitle;
        this.active = isActive;
        this.available = isAvailable;
        this.message = message;
    }

    /**
     * Create status data
     * 
     * @param statusCode
     * @param primaryTrack
     * @param secondaryTrack
     * @param tertiaryTrack
     * @param title
     * @param subTitle
     * @param message
     * @param available
     * @param active
     * @return
     */
    public static SAPStatusData create(int statusCode, Track primaryTrack, Track secondaryTrack,
            Track tertiaryTrack, String title, String subTitle,
            String message, boolean available, boolean active) {
        // Passes available before active, the same order as the constructor parameters.
        return new SAPStatusData(statusCode, primaryTrack, secondaryTrack, tertiaryTrack, title,
                subTitle, message, available, active);
    }
    
    /**
     * set index 
     * 
     * @param index
     */
    public void setIndex(int index) {
    	this.index = index;
    }
    
    /**
     * get index
     * 
     * @return
     */
    public int getIndex() {
    	return this.index;
    }
    
    /**
     * Get status code
     * 
     * @return statusCode
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Get primary track
     * 
     * @return primary track
     */
    public Track getPrimaryTrack() {
        return primaryTrack;
    }

    /**
     * Get secondary track
     * 
     * @return secondary track
     */
    public Track getSecondaryTrack() {
        return secondaryTrack;
    }

    /**
     * Get ternary track
     * 
     * @return ternary track
     */
    public Track getTertiaryTrack() {
        return tertiaryTrack;
    }

    /**
     * Get title
     * 
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get subtitle
     * 
     * @return subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Get message
     * 
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Get active status
     * 
     * @return true if active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Get availability
     * 
     * @return true if available
     */
    public boolean isAvailable() {
        return available;
    }

}
