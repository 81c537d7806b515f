package com.samsung.radio.model;

/**
 * One offline-queue event: its type, operation, track and station ids, adjustment type and track
 * plays.
 */
public class AdInfo2 {
    private String adjustmentType;
    private String trackPlays;
    private String trackId;
    private String stationId;

    private int type;
    private int operation;

    /**
     * The values are stored as given, without checks.
     */
    public static AdInfo2 create(int type, int operation, String trackId, String stationId,
            String adjustmentType, String trackPlays) {
        AdInfo2 newObj = new AdInfo2();
        newObj.type = type;
        newObj.operation = operation;
        newObj.trackId = trackId;
        newObj.stationId = stationId;
        newObj.adjustmentType = adjustmentType;
        newObj.trackPlays = trackPlays;

        return newObj;
    }

    /**
     * @return the adjustmentType
     */
    public String getAdjustmentType() {
        return adjustmentType;
    }

    /**
     * @return the trackPlays
     */
    public String getTrackPlays() {
        return trackPlays;
    }

    /**
     * 
     * @return type
     */
    public int getType() {
        return type;
    }
    
    /**
     * 
     * @return operation
     */
    public int getOperation() {
        return operation;
    }
    
    /**
     * 
     * @param operation set operation
     */
    public void setOperation(int operation) {
        this.operation = operation;
    }

    /**
     * @return the trackId
     */
    public String getTrackId() {
        return trackId;
    }

    /**
     * @return the stationId
     */
    public String getStationId() {
        return stationId;
    }

}
